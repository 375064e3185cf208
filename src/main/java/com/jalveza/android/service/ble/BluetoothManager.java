/*
 * Turns app requests into Intents for BleService, the background service that talks to the watch
 * over Bluetooth LE. Lifecycle calls such as connect or forgetWatch send only a small integer
 * under "service_command". Every other public method builds one command object, fills its fields
 * and hands it to sendCommand, which stamps the time, packs the command into a Bundle and calls
 * startService. Each command method logs and absorbs any exception thrown while sending, then
 * returns the UUID the command object reports; sendActivityRequest instead returns null when no
 * system info is stored. The class keeps no state, and every member is static.
 */
package com.jalveza.android.service.ble;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.jalveza.android.VectorApplication;
import com.jalveza.android.managers.transfer_manager.VftpFile;
import com.jalveza.android.models.CalendarEventModel;
import com.jalveza.android.models.ChangeComplicationModel;
import com.jalveza.android.models.GoalModel;
import com.jalveza.android.models.InstallMessageModel;
import com.jalveza.android.models.PushUpdateRoute;
import com.jalveza.android.service.ble.queue.BaseCommand;
import com.jalveza.android.service.ble.queue.commands.BootloaderUpdateCommand;
import com.jalveza.android.service.ble.queue.commands.ChangeWatchFaceCommand;
import com.jalveza.android.service.ble.queue.commands.DeleteStreamsCommand;
import com.jalveza.android.service.ble.queue.commands.EraseWatchLogsCommand;
import com.jalveza.android.service.ble.queue.commands.GetAppsCommand;
import com.jalveza.android.service.ble.queue.commands.GetBatteryCommand;
import com.jalveza.android.service.ble.queue.commands.GetSerialNumberCommand;
import com.jalveza.android.service.ble.queue.commands.GetSystemInfoCommand;
import com.jalveza.android.service.ble.queue.commands.GetUuidCommand;
import com.jalveza.android.service.ble.queue.commands.GetWatchLogsCommand;
import com.jalveza.android.service.ble.queue.commands.InstallAppFinishedCommand;
import com.jalveza.android.service.ble.queue.commands.KernelUpdateCommand;
import com.jalveza.android.service.ble.queue.commands.PushDataCommand;
import com.jalveza.android.service.ble.queue.commands.StartBootloaderUpdateCommand;
import com.jalveza.android.service.ble.queue.commands.StartKernelUpdateCommand;
import com.jalveza.android.service.ble.queue.commands.SyncActiveAppCommand;
import com.jalveza.android.service.ble.queue.commands.SyncActivityCommand;
import com.jalveza.android.service.ble.queue.commands.SyncActivityOptionsCommand;
import com.jalveza.android.service.ble.queue.commands.SyncAlarmsCommand;
import com.jalveza.android.service.ble.queue.commands.SyncAlertCommand;
import com.jalveza.android.service.ble.queue.commands.SyncAppInstallCommand;
import com.jalveza.android.service.ble.queue.commands.SyncAppOrderCommand;
import com.jalveza.android.service.ble.queue.commands.SyncAppUninstallCommand;
import com.jalveza.android.service.ble.queue.commands.SyncBacklightIntensityCommand;
import com.jalveza.android.service.ble.queue.commands.SyncBacklightTimeoutCommand;
import com.jalveza.android.service.ble.queue.commands.SyncCalendarCommand;
import com.jalveza.android.service.ble.queue.commands.SyncDisplaySecondHandCommand;
import com.jalveza.android.service.ble.queue.commands.SyncGoalsCommand;
import com.jalveza.android.service.ble.queue.commands.SyncLocalizationCommand;
import com.jalveza.android.service.ble.queue.commands.SyncSettingsCommand;
import com.jalveza.android.service.ble.queue.commands.SyncStreamChangeComplicationCommand;
import com.jalveza.android.service.ble.queue.commands.SyncStreamUpdateCommand;
import com.jalveza.android.service.ble.queue.commands.SyncTimeCommand;
import com.jalveza.android.service.ble.queue.commands.SyncTypeNotificationsModeCommand;
import com.jalveza.android.service.ble.queue.commands.SyncWarningOptionsCommand;
import com.jalveza.android.service.ble.queue.commands.VftpDataCommand;
import com.jalveza.android.service.ble.queue.commands.VftpPutCommand;
import com.jalveza.android.service.ble.queue.commands.VftpRequestCommand;
import com.jalveza.android.service.ble.queue.commands.VftpStatusCommand;
import com.jalveza.android.ui.tabmenufragments.settings.models.Alarm;
import com.jalveza.android.utils.Constants;
import com.jalveza.android.utils.DateTimeUtils;
import com.jalveza.android.utils.Helpers;
import com.jalveza.android.utils.SharedPreferencesHelper;
import com.jalveza.com.android.vos.update.SystemInfo;

import java.io.IOException;
import java.util.List;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Starts, stops and controls {@link BleService} and hands it the commands to send to the watch.
 */
public class BluetoothManager {
    private final static Logger log = LoggerFactory.getLogger(BluetoothManager.class);
    /**
     * Both constants hold -1, which lies outside every count or index of zero or more, so it
     * cannot be mistaken for a real packet count or position.
     */
    public final static int UNKNOWN_TOTAL_PACKETS_COUNT = -1;
    public final static int UNKNOWN_PACKET_INDEX = -1;

    /**
     * Shared dispatch path for every command method in this class. It only builds and posts an
     * Intent and does not wait for the watch, so a normal return means the request reached the
     * service queue, not that the watch acted on it.
     */
    private static void sendCommand(final Context  context, BaseCommand command) throws IOException, IllegalAccessException {
        // The timestamp is set here, at dispatch, rather than by each caller, so every command
        // gets one the same way. It is in milliseconds, unlike the seconds value that sendTime
        // puts in its payload.
        command.setTimestamp(System.currentTimeMillis());
        final Intent intent = new Intent(context, BleService.class);
        Bundle bundle = new Bundle();
        // The command travels as a Parcelable, so every command class passed here must be
        // Parcelable. The inner key "serialized_command" and the outer key
        // "serialized_command_bundle" are the only link to whatever reads this Intent, so renaming
        // either one means changing that reader as well.
        bundle.putParcelable("serialized_command", command);
        intent.putExtra("serialized_command_bundle", bundle);
        // If the service is not running, startService creates it; if it is already running, the
        // Intent goes to that instance. Each call is a separate delivery, so two quick calls post
        // two commands. A runtime failure here, for example when the platform refuses to start a
        // service, is caught by the generic catch in each caller.
        context.startService(intent);
    }

    /**
     * Unlike the command senders further down, the six lifecycle methods have no try block, so any
     * exception from startService reaches their caller. They also skip sendCommand: no command
     * object, no timestamp and no UUID is produced.
     */
    public static void connect(final Context context) {
        log.debug("BLE CALLS: connect");
        final Intent intent = new Intent(context, BleService.class);
        // Each lifecycle method sends a different integer: connect 0, disconnect 1, close 2,
        // reconnect 3, forgetWatch 4, stop 5. The values do not follow the order of the methods in
        // the file, so check the value itself before adding or changing one, and keep all six
        // distinct.
        intent.putExtra("service_command", 0);
        context.startService(intent);
    }

    public static void disconnect(final Context context) {
        log.debug("BLE CALLS: disconnect");
        final Intent intent = new Intent(context, BleService.class);
        intent.putExtra("service_command", 1);
        context.startService(intent);
    }

    /**
     * Uses code 3, not the next number after disconnect; close holds 2 further down.
     */
    public static void reconnect(final Context context) {
        log.debug("BLE CALLS: reconnect");
        final Intent intent = new Intent(context, BleService.class);
        intent.putExtra("service_command", 3);
        context.startService(intent);
    }

    public static void close(final Context  context) {
        log.debug("BLE CALLS: close");
        final Intent intent = new Intent(context, BleService.class);
        intent.putExtra("service_command", 2);
        context.startService(intent);
    }

    /**
     * Uses code 5, the highest of the six lifecycle values.
     */
    public static void stop(final Context  context) {
        log.debug("BLE CALLS: stop");
        final Intent intent = new Intent(context, BleService.class);
        intent.putExtra("service_command", 5);
        context.startService(intent);
    }

    /**
     * Uses code 4. Like the other lifecycle calls it only posts the request; whatever the service
     * does for it happens later and is not reported back here.
     */
    public static void forgetWatch(final Context  context) {
        log.debug("BLE CALLS: forget watch");
        final Intent intent = new Intent(context, BleService.class);
        intent.putExtra("service_command", 4);
        context.startService(intent);
    }

    /**
     * Sends the phone's current time and the matching DST information to the watch. The return
     * value is the command's UUID whether or not the send threw.
     */
    public static UUID sendTime(final Context context) {
        log.debug("BLE CALLS: sync time");
        final SyncTimeCommand syncTimeCommand = new SyncTimeCommand();
        // Reading the clock once and passing the same seconds value to both setters keeps the time
        // and the DST data describing the same instant. Two separate clock reads could fall on
        // opposite sides of a DST change and disagree.
        final long crtTime = com.jalveza.android.utils.DateTimeUtils.getCurrentTimeInSeconds();
        syncTimeCommand.setCrtTime(crtTime);
        syncTimeCommand.setDstInfo(DateTimeUtils.getDstInfo(crtTime));
        try {
            sendCommand(context, syncTimeCommand);
        } catch (IOException e) {
            // Each catch logs and carries on without rethrowing, so the caller never learns of a
            // failed send except through the log. The later catch for Exception also covers
            // runtime errors, for example from startService.
            e.printStackTrace();
            log.error("Send Time - IOException - "+ e.getMessage());
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            log.error("Send Time - IllegalAccessException - "+ e.getMessage());
        } catch (Exception e) {
            log.error("Send time - random error " + e.getMessage());
        }
        // The UUID is read after the try block, so it is returned even when sendCommand failed. A
        // caller waiting on this UUID for a result may then wait for a reply to a request that was
        // never posted.
        return syncTimeCommand.getUuid();
    }

    /**
     * First of four VFTP methods (request, status, put, data). Each sets its own message-type
     * constant, which is the only field that tells the four kinds apart, because all of them reach
     * the service through the same sendCommand path.
     */
    public static UUID sendVftpRequest(Context context, Constants.VftpFileType fileType,int fileId) {
        log.debug("BLE CALLS: vftp request");
        VftpRequestCommand vftpRequestCommand = new VftpRequestCommand();
        vftpRequestCommand.setMsgType(Constants.VftpMessageType.VFTP_MESSAGE_TYPE_REQ);
        vftpRequestCommand.setFileType(fileType);
        // fileType and fileId together name the file requested; both are passed through unchecked.
        vftpRequestCommand.setFileId(fileId);
        try {
            sendCommand(context, vftpRequestCommand);
        } catch (IOException e) {
            e.printStackTrace();
            log.error("Send VftpReq - IOException - "+ e.getMessage());
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            log.error("Send VftpReq - IllegalAccessException - "+ e.getMessage());
        } catch (Exception e) {
            log.error("Send VftpReq - random error " + e.getMessage());
        }
        return vftpRequestCommand.getUuid();
    }

    /**
     * Sends a VFTP status value, tagged with the STATUS message type.
     */
    public static UUID sendVftpStatus(Context context, Constants.VftpStatus status) {
        log.debug("BLE CALLS: vftp status");
        VftpStatusCommand vftpStatusCommand = new VftpStatusCommand();
        vftpStatusCommand.setMsgType(Constants.VftpMessageType.VFTP_MESSAGE_TYPE_STATUS);
        vftpStatusCommand.setStatus(status);
        try {
            sendCommand(context, vftpStatusCommand);
        } catch (IOException e) {
            e.printStackTrace();
            log.error("Send VftpStatus - IOException - "+ e.getMessage());
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            log.error("Send VftpStatus - IllegalAccessException -" + e.getMessage());
        } catch (Exception e) {
            log.error("Send VftpStatus - random error " + e.getMessage());
        }
        return vftpStatusCommand.getUuid();
    }

    /**
     * Announces a VFTP file before its data. Both sizes are Java shorts, so callers can only
     * express sizes from -32768 to 32767; a larger int narrowed to short by the caller wraps, for
     * example 40000 becomes -25536.
     */
    public static UUID sendVftpPut(Context context, short realSize, short compressedSize, boolean isCompressed, boolean isForced, Constants.VftpFileType fileType, int fileId) {
        log.debug("BLE CALLS: vftp put");
        VftpPutCommand vftpPutCommand = new VftpPutCommand();
        vftpPutCommand.setMsgType(Constants.VftpMessageType.VFTP_MESSAGE_TYPE_PUT);
        vftpPutCommand.setRealSize(realSize);
        vftpPutCommand.setCompressedSize(compressedSize);
        // isCompressed and isForced are independent flags. realSize and compressedSize are stored
        // as given, even when isCompressed is false.
        vftpPutCommand.setIsCompressed(isCompressed);
        vftpPutCommand.setIsForced(isForced);
        vftpPutCommand.setFileType(fileType);
        vftpPutCommand.setFileId(fileId);
        try {
            sendCommand(context, vftpPutCommand);
        } catch (IOException e) {
            e.printStackTrace();
            log.error("Send VftpPut - IOException - "+ e.getMessage());
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            log.error("Send VftpPut - IllegalAccessException -" + e.getMessage());
        } catch (Exception e) {
            log.error("Send VftpPut - random error " + e.getMessage());
        }
        return vftpPutCommand.getUuid();
    }

    /**
     * Sends the data for a VFTP transfer. The VftpFile object is handed to the command whole, and
     * the command is then carried inside the Intent.
     */
    public static UUID sendVftpData(Context context, VftpFile file) {
        log.debug("BLE CALLS: vftp data");
        VftpDataCommand vftpDataCommand = new VftpDataCommand();
        vftpDataCommand.setMsgType(Constants.VftpMessageType.VFTP_MESSAGE_TYPE_DATA);
        vftpDataCommand.setFile(file);
        try {
            sendCommand(context, vftpDataCommand);
        } catch (IOException e) {
            e.printStackTrace();
            log.error("Send VftpData - IOException - "+ e.getMessage());
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            log.error("Send VftpData - IllegalAccessException -" + e.getMessage());
        } catch (Exception e) {
            log.error("Send VftpData - random error " + e.getMessage());
        }
        return vftpDataCommand.getUuid();
    }

    /**
     * Sends one stream value update described by the given route. The log text in the catch blocks
     * below reads "VftpStatus", so search the log for that text when tracing failures of this
     * method.
     */
    public static UUID sendStreamValue(Context context, PushUpdateRoute route) {
        log.debug("BLE CALLS: stream value update");
        SyncStreamUpdateCommand syncStreamUpdateCommand = new SyncStreamUpdateCommand();
        syncStreamUpdateCommand.setRoute(route);
        try {
            sendCommand(context, syncStreamUpdateCommand);
        } catch (IOException e) {
            e.printStackTrace();
            log.error("Send VftpStatus - IOException - "+ e.getMessage());
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            log.error("Send VftpStatus - IllegalAccessException -" + e.getMessage());
        } catch (Exception e) {
            log.error("Send VftpStatus - random error " + e.getMessage());
        }
        return syncStreamUpdateCommand.getUuid();
    }

    /**
     * Sends a complication change. Apart from the command class and the log text it follows the
     * same build, send, return-UUID pattern as the other senders.
     */
    public static UUID sendSyncComplication(Context context, ChangeComplicationModel complication) {
        log.debug("BLE CALLS: sync complication");
        SyncStreamChangeComplicationCommand syncStreamChangeComplicationCommand = new SyncStreamChangeComplicationCommand();
        syncStreamChangeComplicationCommand.setComplication(complication);
        try {
            sendCommand(context, syncStreamChangeComplicationCommand);
        } catch (IOException e) {
            e.printStackTrace();
            log.error("Send sync complication - IOException - "+ e.getMessage());
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            log.error("Send sync complication - IllegalAccessException -" + e.getMessage());
        } catch (Exception e) {
            log.error("Send sync complication - random error " + e.getMessage());
        }
        return syncStreamChangeComplicationCommand.getUuid();
    }

    /**
     * The settings type constant marks the payload as localization; fileId is the only other field
     * set.
     */
    public static UUID sendLocalization(Context context, int fileId) {
        log.debug("BLE CALLS: localization");
        SyncLocalizationCommand syncLocalizationCommand = new SyncLocalizationCommand();
        syncLocalizationCommand.setFileId(fileId);
        syncLocalizationCommand.setSettingsType(Constants.SettingsType.SETTING_LOCALIZATION);
        try {
            sendCommand(context, syncLocalizationCommand);
        } catch (IOException e) {
            e.printStackTrace();
            log.error("Send localization - IOException - "+ e.getMessage());
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            log.error("Send localization - IllegalAccessException -" + e.getMessage());
        } catch (Exception e) {
            log.error("Send localization - random error " + e.getMessage());
        }
        return syncLocalizationCommand.getUuid();
    }

    /**
     * The goal list is passed to the command as given. No copy or size check happens here, so
     * changes a caller makes to the list before the command is packed into the Intent may be
     * picked up.
     */
    public static UUID sendGoals(Context context, List<GoalModel> currentGoals) {
        log.debug("BLE CALLS: sync goals");
        SyncGoalsCommand syncGoalsCommand = new SyncGoalsCommand();
        syncGoalsCommand.setGoals(currentGoals);
        try {
            sendCommand(context, syncGoalsCommand);
        } catch (IOException e) {
            e.printStackTrace();
            log.error("Send goals - IOException - "+ e.getMessage());
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            log.error("Send goals - IllegalAccessException -" + e.getMessage());
        } catch (Exception e) {
            log.error("Send goals - random error " + e.getMessage());
        }
        return syncGoalsCommand.getUuid();
    }

    /**
     * Sends the second-hand display setting as a single-setting settings message.
     */
    public static UUID sendDisplaySecondHand(Context context, boolean isEnabled) {
        log.debug("BLE CALLS: display second hand");
        SyncDisplaySecondHandCommand syncDisplaySecondHandCommand = new SyncDisplaySecondHandCommand();
        syncDisplaySecondHandCommand.setSettingsType(Constants.SettingsType.SETTING_TYPE_SHOW_SECOND_HAND);
        // The count is 1 because this message carries exactly one setting, the second-hand flag;
        // sendBacklightTimeout sets no count at all.
        syncDisplaySecondHandCommand.setSettingsCount((byte) 0x01);
        syncDisplaySecondHandCommand.setIsEnabled(isEnabled);
        try {
            sendCommand(context, syncDisplaySecondHandCommand);
        } catch (IOException e) {
            e.printStackTrace();
            log.error("Send display second hand - IOException - "+ e.getMessage());
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            log.error("Send display second hand - IllegalAccessException -" + e.getMessage());
        } catch (Exception e) {
            log.error("Send display second hand - random error " + e.getMessage());
        }
        return syncDisplaySecondHandCommand.getUuid();
    }

    /**
     * The boolean from Helpers.isSystemInfoWith4Decimals is read at call time and passed to the
     * constructor. sendSystemInfoRequest and sendSerialNumberRequest use the same flag, so all
     * three requests agree on it.
     */
    public static UUID sendBatteryRequest(Context context) {
        log.debug("BLE CALLS: battery req");
        GetBatteryCommand getBatteryCommand = new GetBatteryCommand(
                Helpers.isSystemInfoWith4Decimals()
        );
        try {
            sendCommand(context, getBatteryCommand);
        } catch (IOException e) {
            e.printStackTrace();
            log.error("Send battery req - IOException - "+ e.getMessage());
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            log.error("Send battery req - IllegalAccessException -" + e.getMessage());
        } catch (Exception e) {
            log.error("Send battery req - random error " + e.getMessage());
        }
        return getBatteryCommand.getUuid();
    }

    /**
     * Asks the watch for its app list. The command takes no parameters, and the log lines in this
     * method say "battery req", so failures of this call show up under that text.
     */
    public static UUID getAppOrder(Context context) {
        log.debug("BLE CALLS: battery req");
        GetAppsCommand getAppsCommand = new GetAppsCommand();

        try {
            sendCommand(context, getAppsCommand);
        } catch (IOException e) {
            e.printStackTrace();
            log.error("Send battery req - IOException - "+ e.getMessage());
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            log.error("Send battery req - IllegalAccessException -" + e.getMessage());
        } catch (Exception e) {
            log.error("Send battery req - random error " + e.getMessage());
        }
        return getAppsCommand.getUuid();
    }

    /**
     * The intensity int is passed on without a range check here; any limit must be enforced by the
     * caller or by the command class.
     */
    public static UUID sendBacklightIntensity(Context context, int intensity) {
        log.debug("BLE CALLS: backlight intensity");
        SyncBacklightIntensityCommand syncBacklightIntensityCommand = new SyncBacklightIntensityCommand();
        syncBacklightIntensityCommand.setIntensity(intensity);
        try {
            sendCommand(context, syncBacklightIntensityCommand);
        } catch (IOException e) {
            e.printStackTrace();
            log.error("Send backlight intensity - IOException - "+ e.getMessage());
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            log.error("Send backlight intensity - IllegalAccessException -" + e.getMessage());
        } catch (Exception e) {
            log.error("Send backlight intensity - random error " + e.getMessage());
        }
        return syncBacklightIntensityCommand.getUuid();
    }

    /**
     * Sends the backlight timeout in seconds, tagged with the backlight-timeout settings type.
     */
    public static UUID sendBacklightTimeout(Context context, int seconds) {
        log.debug("BLE CALLS: backlight timeout");
        SyncBacklightTimeoutCommand syncBacklightTimeoutCommand = new SyncBacklightTimeoutCommand();
        syncBacklightTimeoutCommand.setTimeout(seconds);
        syncBacklightTimeoutCommand.setSettingsType(Constants.SettingsType.SETTING_TYPE_BACKLIGHT_TIMEOUT);

        try {
            sendCommand(context, syncBacklightTimeoutCommand);
        } catch (IOException e) {
            e.printStackTrace();
            log.error("Send backlight timeout - IOException - "+ e.getMessage());
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            log.error("Send backlight timeout - IllegalAccessException -" + e.getMessage());
        } catch (Exception e) {
            log.error("Send backlight timeout - random error " + e.getMessage());
        }
        return syncBacklightTimeoutCommand.getUuid();
    }

    /**
     * Uninstall goes through the app-install message family, marked with the REMOVE install type,
     * and the removed app id is its only other field. The debug log says "app install", so
     * uninstall requests are logged under that text.
     */
    public static  UUID sendAppUninstall(Context context, int appId) {
        log.debug("BLE CALLS: app install");
        SyncAppUninstallCommand syncAppUninstallCommand = new SyncAppUninstallCommand();
        syncAppUninstallCommand.setRemovedAppId(appId);
        syncAppUninstallCommand.setInstallType(Constants.MessageInstallType.INSTALL_MESSAGE_TYPE_REMOVE);
        try {
            sendCommand(context, syncAppUninstallCommand);
        } catch (IOException e) {
            e.printStackTrace();
            log.error("Send app uninstall - IOException - "+ e.getMessage());
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            log.error("Send app uninstall - IllegalAccessException -" + e.getMessage());
        } catch (Exception e) {
            log.error("Send app uninstall - random error " + e.getMessage());
        }
        return syncAppUninstallCommand.getUuid();
    }

    /**
     * The list order is the order sent: index 0 is the first app. Duplicate or missing ids are not
     * checked here.
     */
    public static UUID sendAppsOrder(Context context, List<Integer> ids) {
        log.debug("BLE CALLS: app order");
        SyncAppOrderCommand syncAppOrderCommand = new SyncAppOrderCommand();
        syncAppOrderCommand.setAppIdsInOrder(ids);

        try {
            sendCommand(context, syncAppOrderCommand);
        } catch (IOException e) {
            e.printStackTrace();
            log.error("Send apps order - IOException - "+ e.getMessage());
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            log.error("Send apps order - IllegalAccessException -" + e.getMessage());
        } catch (Exception e) {
            log.error("Send apps order - random error " + e.getMessage());
        }
        return syncAppOrderCommand.getUuid();
    }

    /**
     * Removes the streams for one app id; the debug and error log text in this method says "app
     * order", so failures appear under that text in the log.
     */
    public static  UUID deleteStreamsCoommand(Context context, int mAppid) {
        log.debug("BLE CALLS: app order");
        DeleteStreamsCommand deleteStreamsCommand = new DeleteStreamsCommand();
        deleteStreamsCommand.setAppId(mAppid);

        try {
            sendCommand(context, deleteStreamsCommand);
        } catch (IOException e) {
            e.printStackTrace();
            log.error("Send apps order - IOException - "+ e.getMessage());
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            log.error("Send apps order - IllegalAccessException -" + e.getMessage());
        } catch (Exception e) {
            log.error("Send apps order - random error " + e.getMessage());
        }
        return deleteStreamsCommand.getUuid();
    }

    /**
     * The whole InstallMessageModel is attached to the command; no fields are read or checked
     * here.
     */
    public static UUID sendAppInstall(Context context, InstallMessageModel app) {
        log.debug("BLE CALLS: app install");
        SyncAppInstallCommand syncAppInstallCommand = new SyncAppInstallCommand();
        syncAppInstallCommand.setInstallMessageModel(app);
        try {
            sendCommand(context, syncAppInstallCommand);
        } catch (IOException e) {
            e.printStackTrace();
            log.error("Send app install - IOException - "+ e.getMessage());
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            log.error("Send app install - IllegalAccessException -" + e.getMessage());
        } catch (Exception e) {
            log.error("Send app install - random error " + e.getMessage());
        }
        return syncAppInstallCommand.getUuid();
    }

    /**
     * The alert must already be packed into bytes by the caller; this method adds no encoding and
     * passes the array to the command as is.
     */
    public static UUID sendAlert(Context context, byte[] alert) {
        log.debug("BLE CALLS: alert");
        SyncAlertCommand syncAlertCommand = new SyncAlertCommand();
        syncAlertCommand.setPackedAlert(alert);
        try {
            sendCommand(context, syncAlertCommand);
        } catch (IOException e) {
            e.printStackTrace();
            log.error("Send alert - IOException - "+ e.getMessage());
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            log.error("Send alert - IllegalAccessException -" + e.getMessage());
        } catch (Exception e) {
            log.error("Send alert - random error " + e.getMessage());
        }
        return syncAlertCommand.getUuid();
    }

    /**
     * Sends the full alarm list in one command. The list is passed as given, with no filtering or
     * sorting here.
     */
    public static UUID sendAlarms(Context context, List<Alarm> alarmList) {
        log.debug("BLE CALLS: alarms");
        SyncAlarmsCommand syncAlarmsCommand = new SyncAlarmsCommand();
        syncAlarmsCommand.setAlarmList(alarmList);
        try {
            sendCommand(context, syncAlarmsCommand);
        } catch (IOException e) {
            e.printStackTrace();
            log.error("Send alarms - IOException - "+ e.getMessage());
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            log.error("Send alarms - IllegalAccessException -" + e.getMessage());
        } catch (Exception e) {
            log.error("Send alarms - random error " + e.getMessage());
        }
        return syncAlarmsCommand.getUuid();
    }

    /**
     * Requests activity data for the time range startTime to endTime. Of all the command senders
     * in this class, it alone reads stored state before building its command, and it alone can
     * return null.
     */
    public static UUID sendActivityRequest(Context context, int startTime, int endTime) {
        log.debug("BLE CALLS: activity request");

        // Reads the last system info the app stored under "last_known_system_info". The kernel
        // version inside it decides the flag passed to SyncActivityCommand below.
        SystemInfo systemInfo = VectorApplication.getPrefInstance().getObject("last_known_system_info", SystemInfo.class);
        // Returns before any command is built, so nothing is sent and the caller gets null instead
        // of a UUID; callers must check for null before using the result.
        if (systemInfo == null) {
            log.error("Send activity request: - System info missing");
            return null;
        }

        // kernel version compared against 0.7.7 by major, then minor, then hotfix
        boolean isVosBuildOver77 = systemInfo.getKernelInfo().getMajorVersion() > 0
                || (systemInfo.getKernelInfo().getMajorVersion() == 0 && (systemInfo.getKernelInfo().getMinorVersion() > 7
                || (systemInfo.getKernelInfo().getMinorVersion() == 7 && systemInfo.getKernelInfo().getHotfixVersion() > 7)));

        // Worked values for the flag above: kernel 0.7.7 gives false, while 0.7.8 and 0.8.0 both
        // give true. Only kernels past 0.7.7 build the command with the flag set. Minor and hotfix
        // are compared as whole numbers, so two-digit parts are ordered correctly.
        SyncActivityCommand syncActivityCommand = new SyncActivityCommand(isVosBuildOver77);
        // Start and end are ints, and their unit is whatever the caller uses. Neither their order
        // nor their range is checked here.
        syncActivityCommand.setStartTime(startTime);
        syncActivityCommand.setEndTime(endTime);
        try {
            sendCommand(context, syncActivityCommand);
        } catch (IOException e) {
            e.printStackTrace();
            log.error("Send activity req - IOException - "+ e.getMessage());
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            log.error("Send activity req - IllegalAccessException -" + e.getMessage());
        } catch (Exception e) {
            log.error("Send activity req - random error " + e.getMessage());
        }

        return syncActivityCommand.getUuid();
    }

    /**
     * The option enum picks the kind of change, and optionDetails is an int whose meaning depends
     * on that option. Both are passed straight to the command.
     */
    public static UUID sendActiveApp(Context context, Constants.CurrentAppOption option, int optionDetails) {
        log.debug("BLE CALLS: active app");

        SyncActiveAppCommand syncActiveAppCommand = new SyncActiveAppCommand();
        syncActiveAppCommand.setOption(option);
        syncActiveAppCommand.setOptionDetails(optionDetails);
        try {
            sendCommand(context, syncActiveAppCommand);
        } catch (IOException e) {
            e.printStackTrace();
            log.error("Send active app - IOException - "+ e.getMessage());
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            log.error("Send active app - IllegalAccessException -" + e.getMessage());
        } catch (Exception e) {
            log.error("Send active app - random error " + e.getMessage());
        }

        return syncActiveAppCommand.getUuid();
    }

    /**
     * Starts a kernel update. No file path is set here; the path goes in a later call to
     * sendKernelUpdate.
     */
    public static UUID sendKernelUpdateStart(Context context) {
        log.debug("BLE CALLS: kernel update start");
        StartKernelUpdateCommand startKernelUpdateCommand = new StartKernelUpdateCommand();
        try {
            sendCommand(context, startKernelUpdateCommand);
        } catch (IOException e) {
            e.printStackTrace();
            log.error("Send kernel update start - IOException - "+ e.getMessage());
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            log.error("Send kernel update start - IllegalAccessException -" + e.getMessage());
        } catch (Exception e) {
            log.error("Send kernel update start - random error " + e.getMessage());
        }
        return startKernelUpdateCommand.getUuid();
    }

    /**
     * Starts a bootloader update, the bootloader counterpart of sendKernelUpdateStart.
     */
    public static UUID sendBootloaderUpdateStart(Context context) {
        log.debug("BLE CALLS: boot update start");
        StartBootloaderUpdateCommand startBootUpdateCommand = new StartBootloaderUpdateCommand();
        try {
            sendCommand(context, startBootUpdateCommand);
        } catch (IOException e) {
            e.printStackTrace();
            log.error("Send bootloader update start - IOException - "+ e.getMessage());
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            log.error("Send bootloader update start - IllegalAccessException -" + e.getMessage());
        } catch (Exception e) {
            log.error("Send bootloader update start - random error " + e.getMessage());
        }
        return startBootUpdateCommand.getUuid();
    }

    /**
     * Only the file path is put in the command, not the file's contents. Whatever reads the
     * command must open the path, so the file must still exist when the service handles it, which
     * may be after this method has returned.
     */
    public static UUID sendBootloaderUpdate(Context context, String pathToFile) {
        log.debug("BLE CALLS: boot update");
        BootloaderUpdateCommand bootloaderUpdateCommand = new BootloaderUpdateCommand();
        bootloaderUpdateCommand.setPathToFile(pathToFile);
        try {
            sendCommand(context, bootloaderUpdateCommand);
        } catch (IOException e) {
            e.printStackTrace();
            log.error("Send bootloader update - IOException - "+ e.getMessage());
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            log.error("Send bootloader update - IllegalAccessException -" + e.getMessage());
        } catch (Exception e) {
            log.error("Send bootloader update - random error " + e.getMessage());
        }
        return bootloaderUpdateCommand.getUuid();
    }

    /**
     * Same shape as sendBootloaderUpdate: the command carries a path string, and the path must
     * still be readable when the service runs the command.
     */
    public static UUID sendKernelUpdate(Context context, String pathToFile) {
        log.debug("BLE CALLS: kernel update");
        KernelUpdateCommand kernelUpdateCommand = new KernelUpdateCommand();
        kernelUpdateCommand.setPathToFile(pathToFile);
        try {
            sendCommand(context, kernelUpdateCommand);
        } catch (IOException e) {
            e.printStackTrace();
            log.error("Send kernel update - IOException - "+ e.getMessage());
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            log.error("Send kernel update - IllegalAccessException -" + e.getMessage());
        } catch (Exception e) {
            log.error("Send kernel update - random error " + e.getMessage());
        }
        return kernelUpdateCommand.getUuid();
    }

    /**
     * Unlike the other commands, this one is also given the Context, in addition to the app id.
     */
    public static UUID sendInstallFinish(Context context, int appId) {
        log.debug("BLE CALLS: install finish");
        InstallAppFinishedCommand installAppFinishedCommand = new InstallAppFinishedCommand();
        installAppFinishedCommand.setAppId(appId);
        installAppFinishedCommand.setContext(context);
        try {
            sendCommand(context, installAppFinishedCommand);
        } catch (IOException e) {
            e.printStackTrace();
            log.error("Send install finish - IOException - "+ e.getMessage());
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            log.error("Send install finish - IllegalAccessException -" + e.getMessage());
        } catch (Exception e) {
            log.error("Send install finish - random error " + e.getMessage());
        }
        return installAppFinishedCommand.getUuid();

    }

    /**
     * Asks the watch for its logs; the command has no fields set beyond what sendCommand adds.
     */
    public static UUID sendWatchLogsRequest(Context context) {
        log.debug("BLE CALLS: watch log req");
        GetWatchLogsCommand getWatchLogsCommand = new GetWatchLogsCommand();
        try {
            sendCommand(context, getWatchLogsCommand);
        } catch (IOException e) {
            e.printStackTrace();
            log.error("Send watch logs req - IOException - "+ e.getMessage());
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            log.error("Send watch logs req - IllegalAccessException -" + e.getMessage());
        } catch (Exception e) {
            log.error("Send watch logs req - random error " + e.getMessage());
        }
        return getWatchLogsCommand.getUuid();

    }

    /**
     * The local variable is named getWatchLogsCommand but holds a GetUuidCommand; the UUID
     * returned is that command's own id, not the watch's reply.
     */
    public static UUID sendUuidRequest(Context context) {
        log.debug("BLE CALLS: uuid req");
        GetUuidCommand getWatchLogsCommand = new GetUuidCommand();
        try {
            sendCommand(context, getWatchLogsCommand);
        } catch (IOException e) {
            e.printStackTrace();
            log.error("Send uuid req - IOException - "+ e.getMessage());
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            log.error("Send uuid req - IllegalAccessException -" + e.getMessage());
        } catch (Exception e) {
            log.error("Send uuid req - random error " + e.getMessage());
        }
        return getWatchLogsCommand.getUuid();

    }


    /**
     * isSystemInfoWith4Decimals is called twice, once for the log and once for the constructor, so
     * the logged value matches what is sent only if the helper returns the same result both times.
     */
    public static UUID sendSystemInfoRequest(Context context) {
        log.debug("BLE CALLS: sys info req. isSystemWith4 = " + Helpers.isSystemInfoWith4Decimals());
        GetSystemInfoCommand getSystemInfoCommand = new GetSystemInfoCommand(Helpers.isSystemInfoWith4Decimals());
        try {
            sendCommand(context, getSystemInfoCommand);
        } catch (IOException e) {
            e.printStackTrace();
            log.error("Send sys info req - IOException - "+ e.getMessage());
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            log.error("Send sys info req - IllegalAccessException -" + e.getMessage());
        } catch (Exception e) {
            log.error("Send sys info req - random error " + e.getMessage());
        }
        return getSystemInfoCommand.getUuid();

    }

    /**
     * Builds the serial number request with the same system-info flag as the battery and
     * system-info requests.
     */
    public static UUID sendSerialNumberRequest(Context context) {
        log.debug("BLE CALLS: serial no req");
        GetSerialNumberCommand getSerialNumberCommand = new GetSerialNumberCommand(Helpers.isSystemInfoWith4Decimals());

        try {
            sendCommand(context, getSerialNumberCommand);
        } catch (IOException e) {
            e.printStackTrace();
            log.error("Send serial no req - IOException - "+ e.getMessage());
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            log.error("Send serial no req - IllegalAccessException -" + e.getMessage());
        } catch (Exception e) {
            log.error("Send serial no req - random error " + e.getMessage());
        }
        return getSerialNumberCommand.getUuid();

    }

    /**
     * Sends a request to erase the watch's crash logs; this method itself has no check or
     * confirmation step.
     */
    public static UUID sendEraseWatchCrashLogs(Context context) {
        log.debug("BLE CALLS: erase crash logs");
        EraseWatchLogsCommand eraseWatchLogsCommand = new EraseWatchLogsCommand();
        try {
            sendCommand(context, eraseWatchLogsCommand);
        } catch (IOException e) {
            e.printStackTrace();
            log.error("Send erase watch logs - IOException - "+ e.getMessage());
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            log.error("Send erase watch logs - IllegalAccessException -" + e.getMessage());
        } catch (Exception e) {
            log.error("Send erase watch logs - random error " + e.getMessage());
        }
        return eraseWatchLogsCommand.getUuid();

    }

    /**
     * Builds a ChangeWatchFaceCommand from the app id, watch face id, animation type and the
     * forced and vibration flags. The setters are named, so their order here has no effect.
     */
    public static UUID sendChangeActiveAppRequest(Context context, int appId, int watchfaceId, int animationType, boolean forced, boolean vibration) {
        log.debug("BLE CALLS: change active app");
        ChangeWatchFaceCommand changeWatchFaceCommand = new ChangeWatchFaceCommand();
        changeWatchFaceCommand.setAnimationType(animationType);
        changeWatchFaceCommand.setAppId(appId);
        changeWatchFaceCommand.setForced(forced);
        changeWatchFaceCommand.setVibration(vibration);
        changeWatchFaceCommand.setWatchFaceId(watchfaceId);

        try {
            sendCommand(context, changeWatchFaceCommand);
        } catch (IOException e) {
            e.printStackTrace();
            log.error("Send change active face - IOException - "+ e.getMessage());
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            log.error("Send change active face - IllegalAccessException -" + e.getMessage());
        } catch (Exception e) {
            log.error("Send change active face - random error " + e.getMessage());
        }
        return changeWatchFaceCommand.getUuid();

    }

    /**
     * Sends raw command bytes for one element of one app and watch face. ttl, ttlType and dataId
     * are ints passed through unchanged, and appElementType gives the kind of element.
     */
    public static UUID sendPushData(Context context, byte[] commandBytes, int appId, int watchfaceId, int elementId, Constants.AppElementType appElementType, int ttl, int dataId, int ttlType) {
        log.debug("BLE CALLS: push data");
        PushDataCommand syncStreamDataCommand = new PushDataCommand();
        syncStreamDataCommand.setAppId(appId);
        syncStreamDataCommand.setWatchfaceId(watchfaceId);
        syncStreamDataCommand.setElementId(elementId);
        syncStreamDataCommand.setAppElementType(appElementType);
        syncStreamDataCommand.setTtl(ttl);
        syncStreamDataCommand.setDataId(dataId);
        syncStreamDataCommand.setTtlType(ttlType);
        // The bytes are set last, but no setter here depends on another, so the order of these
        // calls does not matter.
        syncStreamDataCommand.setCommandBytes(commandBytes);

        try {
            sendCommand(context, syncStreamDataCommand);
        } catch (IOException e) {
            e.printStackTrace();
            log.error("Send push data - IOException - "+ e.getMessage());
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            log.error("Send push data - IllegalAccessException -" + e.getMessage());
        } catch (Exception e) {
            log.error("Send push data - random error " + e.getMessage());
        }
        return syncStreamDataCommand.getUuid();

    }

    /**
     * Sends the list of upcoming calendar events as given by the caller, with no filtering or
     * sorting in this method.
     */
    public static UUID sendCalendarEvents(Context context, List<CalendarEventModel> upcomingEventsList) {

        log.debug("BLE CALLS: send calendar");
        SyncCalendarCommand syncCalendarCommand = new SyncCalendarCommand();
        syncCalendarCommand.setEvents(upcomingEventsList);
        try {
            sendCommand(context, syncCalendarCommand);
        } catch (IOException e) {
            e.printStackTrace();
            log.error("Send calendar event - IOException - "+ e.getMessage());
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            log.error("Send calendar event - IllegalAccessException -" + e.getMessage());
        } catch (Exception e) {
            log.error("Send calendar event - random error " + e.getMessage());
        }
        return syncCalendarCommand.getUuid();
    }


    /**
     * The parameters arrive in the order link-lost icon, low-battery icon, link-lost notification,
     * low-battery notifications. The setters below run in a different order, which is harmless
     * because each value goes to its own named setter.
     */
    public static UUID sendWarningOption(Context context, boolean defaultLinkLostIcon, boolean defaultLowBatteryIcon, boolean defaultLinkLostNotification, boolean defaultLowBatteryNotifications) {
        log.debug("BLE CALLS: warning");
        SyncWarningOptionsCommand syncWarningOptionsCommand = new SyncWarningOptionsCommand();
        syncWarningOptionsCommand.setDefaultLinkLostIcon(defaultLinkLostIcon);
        syncWarningOptionsCommand.setDefaultLinkLostNotification(defaultLinkLostNotification);
        syncWarningOptionsCommand.setDefaultLowBatteryIcon(defaultLowBatteryIcon);
        syncWarningOptionsCommand.setDefaultLowBatteryNotifications(defaultLowBatteryNotifications);

        try {
            sendCommand(context, syncWarningOptionsCommand);
        } catch (IOException e) {
            e.printStackTrace();
            log.error("Send warning options - IOException - "+ e.getMessage());
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            log.error("Send warning options - IllegalAccessException -" + e.getMessage());
        } catch (Exception e) {
            log.error("Send warning options - random error " + e.getMessage());
        }
        return syncWarningOptionsCommand.getUuid();
    }

    /**
     * Sends three activity alert switches. All three values appear in the debug log, which helps
     * check what was actually sent.
     */
    public static UUID sendActivityOptions(Context context, boolean goalAchievementAlert, boolean goalAlmostAlert, boolean activityReminder) {

        log.debug("BLE CALLS: activityOptions: goalAchievement - " + goalAchievementAlert + " goalAlmost: " + goalAlmostAlert + " activityReminder: " + activityReminder);
        SyncActivityOptionsCommand syncActivityOptionsCommand = new SyncActivityOptionsCommand();
        syncActivityOptionsCommand.setGoalAchievementAlert(goalAchievementAlert);
        syncActivityOptionsCommand.setGoalAlmostAlert(goalAlmostAlert);
        syncActivityOptionsCommand.setActivityReminder(activityReminder);

        try {
            sendCommand(context, syncActivityOptionsCommand);
        } catch (IOException e) {
            e.printStackTrace();
            log.error("Send activity options - IOException - "+ e.getMessage());
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            log.error("Send activity options - IllegalAccessException -" + e.getMessage());
        } catch (Exception e) {
            log.error("Send activity options - random error " + e.getMessage());
        }
        return syncActivityOptionsCommand.getUuid();
    }

    /**
     * Collects the user and contextual settings from SharedPreferences into one command, using
     * per-field dirty flags to mark which values changed. The flags are read here but nothing in
     * this method clears them.
     */
    public static UUID sendSettings(Context context) {
        log.debug("BLE CALLS: send settings");
        SyncSettingsCommand syncSettingsCommand = new SyncSettingsCommand();

        // values that are not dirty are sent as null / -1
        if (SharedPreferencesHelper.getDirtyField("settings_greeting_name_dirty", context)) {
            String nameToSend = SharedPreferencesHelper.getGreetingUserName(context);
            syncSettingsCommand.setName(nameToSend);
        } else {
            syncSettingsCommand.setName(null);
        }

        if (SharedPreferencesHelper.getDirtyField("activity_info_age_dirty", context)) {
            // Age is computed at send time from the stored birth date in milliseconds, not read as
            // a stored number. For example, a birth date 30 years and 2 days ago gives age 30,
            // sent as (short) 30.
            int age = Helpers.calculateAgeBasedOnBirthdayInMillis(SharedPreferencesHelper.getActivityInfoDateOfBirth(context));
            syncSettingsCommand.setAge((short) age);
        } else {
            syncSettingsCommand.setAge((short) -1);
        }

        if (SharedPreferencesHelper.getDirtyField("activity_info_gender_dirty", context)){
            int gender = SharedPreferencesHelper.getActivityInfoGender(context);
            // Example: gender dirty with stored value 1 sends 1; gender not dirty sends -1
            // whatever value is stored.
            syncSettingsCommand.setGender((short) gender);
        } else {
            syncSettingsCommand.setGender((short) -1);
        }

        if (SharedPreferencesHelper.getDirtyField("activity_info_weight_dirty", context)) {
            int weight = SharedPreferencesHelper.getActivityInfoWeight(context);
            syncSettingsCommand.setWeight((short) weight);
        } else {
            syncSettingsCommand.setWeight((short) -1);
        }

        if (SharedPreferencesHelper.getDirtyField("activity_info_height_dirty", context)) {
            int height = SharedPreferencesHelper.getActivityInfoHeight(context);
            syncSettingsCommand.setHeight((short) height);
        } else {
            syncSettingsCommand.setHeight((short) -1);
        }

        if (SharedPreferencesHelper.getDirtyField("settings_unit_system_format_dirty", context)) {
            int unitSystem = SharedPreferencesHelper.getUnitSystemFormatPreference(context);
            syncSettingsCommand.setUnitSystem((short) unitSystem);
        } else {
            syncSettingsCommand.setUnitSystem((short) -1);
        }

        if (SharedPreferencesHelper.getDirtyField("settings_time_format_dirty", context)) {
            int hourMode = SharedPreferencesHelper.getTimeFormatPreference(context);
            syncSettingsCommand.setHourMode((short) hourMode);
        } else {
            syncSettingsCommand.setHourMode((short) -1);
        }

        // A boolean has no spare value that could mean "unchanged", so from here on each flag is
        // always sent together with a separate dirty boolean instead of using a -1 marker.
        boolean morningGreet = SharedPreferencesHelper.getContextualMorningFaceSettings(context);
        syncSettingsCommand.setMorningGreet(morningGreet);
        boolean isDirty = SharedPreferencesHelper.getDirtyField("settings_contextual_morning_face_dirty", context);
        syncSettingsCommand.setDirtyMorningGreet(isDirty);

        boolean autoDiscreet = SharedPreferencesHelper.getContextualAutoDiscreetSettings(context);
        syncSettingsCommand.setAutoDiscreet(autoDiscreet);
        isDirty = SharedPreferencesHelper.getDirtyField("settings_contextual_auto_discreet_dirty", context);
        syncSettingsCommand.setDirtyAutoDiscreet(isDirty);

        boolean autoSleep = SharedPreferencesHelper.getContextualAutoSleepSettings(context);
        syncSettingsCommand.setAutoSleep(autoSleep);
        isDirty = SharedPreferencesHelper.getDirtyField("settings_contextual_auto_sleep_dirty", context);
        syncSettingsCommand.setDirtyAutoSleep(isDirty);

        // Preference defaults matter when a key was never written: drop mode and glance mode
        // default to true, and DND defaults to false.
        boolean dropMode = SharedPreferencesHelper.getBooleanPreference("drop_notification_option", true, context);
        syncSettingsCommand.setDropMode(dropMode);
        // The variable isDirty is reused for each flag. Each read must come right before its own
        // setter, or a flag would be sent with the previous field's dirty state.
        isDirty = SharedPreferencesHelper.getDirtyField("drop_notification_option_dirty", context);
        syncSettingsCommand.setDirtyDropMode(isDirty);

        boolean isDndOn = SharedPreferencesHelper.getBooleanPreference("dnd_button", false, context);
        syncSettingsCommand.setDndOn(isDndOn);
        isDirty = SharedPreferencesHelper.getDirtyField("dnd_dirty", context);
        syncSettingsCommand.setDirtyDnd(isDirty);

        boolean isGlanceOn = SharedPreferencesHelper.getBooleanPreference("glance_mode", true, context);
        syncSettingsCommand.setGlanceOn(isGlanceOn);
        isDirty = SharedPreferencesHelper.getDirtyField("glance_dirty", context);
        syncSettingsCommand.setDirtyGlance(isDirty);

        try {
            sendCommand(context, syncSettingsCommand);
        } catch (IOException e) {
            e.printStackTrace();
            log.error("Send settings - IOException - "+ e.getMessage());
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            log.error("Send settings - IllegalAccessException -" + e.getMessage());
        } catch (Exception e) {
            log.error("Send settings - random error " + e.getMessage());
        }

        // As in the other senders, the UUID is returned even when the send threw, so a caller
        // cannot tell from the return value alone whether the settings left the phone.
        return syncSettingsCommand.getUuid();
    }

    /**
     * Sends the notification mode. The variable and the log text reuse names from sendTime, so
     * failures of this method appear in the log as "Send Time" or "Send time" messages.
     */
    public static UUID sendNotificationMode(Context context, Constants.NotificationMode notificationMode) {
        log.debug("BLE CALLS: sync time");
        final SyncTypeNotificationsModeCommand syncTimeCommand = new SyncTypeNotificationsModeCommand();
        syncTimeCommand.setNotificationMode(notificationMode);

        try {
            sendCommand(context, syncTimeCommand);
        } catch (IOException e) {
            e.printStackTrace();
            log.error("Send Time - IOException - "+ e.getMessage());
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            log.error("Send Time - IllegalAccessException - "+ e.getMessage());
        } catch (Exception e) {
            log.error("Send time - random error " + e.getMessage());
        }
        return syncTimeCommand.getUuid();
    }

}
