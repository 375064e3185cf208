/*
 * Collects crash logs from the watch. An announcement triggers a request for the logs, each
 * incoming packet appends its log bytes to the current watch log file, and the last packet
 * finishes the transfer. That final step bumps a stored counter, closes and renames the file for
 * upload, uploads pending files, asks the watch to erase its logs and posts
 * CrashLogsReceivedEvent.
 */
package com.jalveza.android.managers.incoming_data_handlers;

import android.content.Context;

import com.jalveza.android.VectorApplication;
import com.jalveza.android.cloud_communication.FileManager;
import com.jalveza.android.events.CrashLogsReceivedEvent;
import com.jalveza.android.service.ble.BluetoothManager;
import com.jalveza.android.service.ble.messages.DataMessage;
import com.jalveza.android.utils.FileUtils;
import com.jalveza.android.utils.SharedPreferencesHelper;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SyncWatchLogs {

    private static final Logger log = LoggerFactory.getLogger(SyncWatchLogs.class);

    /**
     * We see a log report from the watch so we request all crash logs.
     */
    public static void receivedCrashAnnouncement(Context context) {

        log.debug("Received crash report command.");
        BluetoothManager.sendWatchLogsRequest(context);
    }

    /**
     * When we receive a crash log from the watch we write it to an internal storage.
     */
    public static void receivedCrashLogs(Context context, DataMessage dataMessage) {
        byte[] payload = dataMessage.getData();

        ByteBuffer buffer = ByteBuffer.wrap(payload).order(ByteOrder.LITTLE_ENDIAN);
        // The first byte is the total packet count and the second is this packet's zero-based
        // index.
        byte totalPackets = buffer.get();
        byte crtPacket = buffer.get();
        // Always 128 bytes: a payload shorter than 130 bytes is padded with zeros by copyOfRange.
        byte[] logs = Arrays.copyOfRange(payload, 2, 130);

        File currentWatchLog = FileUtils.getCurrentWatchLogFile();
        FileManager.performWriteToFile(currentWatchLog, logs);

        // Masking reads both bytes as unsigned, so a count above 127 still compares correctly;
        // with total 3 and index 2 this is the last packet.
        if((totalPackets & 0xFF) == ((crtPacket & 0xFF) + 1)) {
            log.debug("WATCH CRASH LOGS: end file.");

            int counter = SharedPreferencesHelper.getCounterWatchCrashLogs(context);
            counter++;
            SharedPreferencesHelper.setCounterWatchCrashLogs(counter, context);

            boolean isClosed = FileManager.closeFile(currentWatchLog);
            log.debug("WATCH CRASH LOGS: closed file? " + isClosed);

            // Renaming is skipped if the close fails, but the upload, the erase request and the
            // event still run.
            if(isClosed) {
                String newFileName = FileManager.generateUploadFileName();
                boolean isRenamed = FileManager.renameFile(FileUtils.getUploadDir(), currentWatchLog.getName(), newFileName);
                log.debug("WATCH CRASH LOGS: renamed file to: " + newFileName + " worked? " + isRenamed);

                if(!isRenamed) {
                    log.error("WATCH CRASH LOGS: Couldn't rename file.");
                }
            }

            FileManager.uploadAllFilesToCloud(context);

            BluetoothManager.sendEraseWatchCrashLogs(context);

            VectorApplication.getEventBus().post(new CrashLogsReceivedEvent());

        }

    }
}
