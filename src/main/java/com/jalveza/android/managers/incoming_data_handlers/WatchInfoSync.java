/*
 * Handles identity and firmware data reported by the watch. syncSerialNumber decodes a serial
 * number and stores it as a base-36 string. syncWatchSystemInfo saves the received system info and
 * then either requests it again or publishes it, records the OS version string and may start
 * compatibility checks.
 */
package com.jalveza.android.managers.incoming_data_handlers;

import android.content.Context;

import com.jalveza.android.VectorApplication;
import com.jalveza.android.events.WatchSystemInfoReceivedEvent;
import com.jalveza.android.service.VersionMonitor;
import com.jalveza.android.service.ble.BluetoothManager;
import com.jalveza.android.service.ble.messages.DataMessage;
import com.jalveza.android.utils.ByteManipulationUtils;
import com.jalveza.android.utils.Helpers;
import com.jalveza.android.utils.SharedPreferencesHelper;
import com.jalveza.com.android.vos.update.SystemInfo;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WatchInfoSync {

    private static final Logger log = LoggerFactory.getLogger(WatchInfoSync.class);

    public static void syncSerialNumber(DataMessage message, Context context) {

        byte[] data = message.getData();
        log.debug("SERIAL_NO: Payload = " + ByteManipulationUtils.byteArrayToString(data));

        ByteBuffer buffer = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);
        // The serial is the first four payload bytes, read as a little-endian int.
        int serialNumberBase10 = buffer.getInt();
        // Masking to a long gives the unsigned value: an int of -1 becomes 4294967295, which is
        // "1z141z3" in base 36.
        long serialNumberBase36L = serialNumberBase10 & 0xFFFFFFFFL; // To make it unsigned.
        log.debug("SERIAL_NO: Serial number base36 = " + serialNumberBase10 + " " + Long.toString(serialNumberBase36L, 36) );

        // Long.toString writes base-36 digits in lowercase.
        SharedPreferencesHelper.setStringPreference("pref_serial_number", Long.toString(serialNumberBase36L, 36), context);
    }


    public static void syncWatchSystemInfo(SystemInfo systemInfo, Context context) {

        // The info is saved before the null check, so a null value is stored too.
        VectorApplication.getPrefInstance().putObject("last_known_system_info", systemInfo);

        if (systemInfo != null) {

            log.debug("SYS_INFO: Version K " + Helpers.getSystemInfoAsString(systemInfo, "kernel") +
                    " Version B: " + Helpers.getSystemInfoAsString(systemInfo, "bootloader"));

            // When both major versions are at least 1 and the kernel build version is -1, the info
            // is requested again instead of being published or saved as the OS version.
            if (systemInfo.getKernelInfo().getMajorVersion() >= 1 &&
                    systemInfo.getBootloaderInfo().getMajorVersion() >= 1 && systemInfo.getKernelInfo().getBuildVersion() == -1) {

                log.debug("SYS_INFO: Sys info v2 Version with 4. Request with v2. Get system info again because version > = 1");
                BluetoothManager.sendSystemInfoRequest(context);

            } else {
                VectorApplication.getEventBus().post(new WatchSystemInfoReceivedEvent(systemInfo));
                // The recorded version has the form "K:<kernel> B:<bootloader>", using each info's
                // toString.
                String systemInfoUpdateRequest = "K:" + systemInfo.getKernelInfo().toString() + " B:" + systemInfo.getBootloaderInfo().toString();


                SharedPreferencesHelper.setWatchOSVersion(systemInfoUpdateRequest, context);

                // Compatibility checks start only when the check_compatibility preference is set
                // (default false) and the update state is inactive or broken.
                if (SharedPreferencesHelper.getBooleanPreference("check_compatibility", false, context)) {

                    if (Helpers.getCurrentUpdateState(context) == SharedPreferencesHelper.STATE_INACTIVE || Helpers.getCurrentUpdateState(context) == SharedPreferencesHelper.STATE_UPDATE_BROKEN) {
                        VersionMonitor.startCompatibilityChecks(context);
                    }
                }
            }
        } else {
            // Missing system info triggers another request to the watch.
            BluetoothManager.sendSystemInfoRequest(context);
        }

    }
}
