/*
 * Installs a list of firmware images on a connected watch over Bluetooth, one after another, on
 * the IntentService worker thread, and reports each stage to a ResultReceiver taken from the start
 * intent. The worker sends a command and then blocks on one of four EventStatus monitors (system
 * info, progress, reconnect, reconnect after a forced connect). Handlers subscribed on the
 * application event bus wake it by setting that monitor's type and calling notifyAll. For each
 * kernel or bootloader image, the worker decodes it from Base64 into update.vos in the app's files
 * directory, sends that path to the watch, and reads progress up to a threshold. After the watch
 * reconnects, the worker compares the version the watch reports with the image's version. The
 * static flag sUpdateInProgress gates system-info signalling, and sHasSentForceConnect decides
 * which reconnect monitor a reconnect event wakes.
 */
package com.jalveza.com.android.vos.update;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.util.Base64;
import android.util.Log;

import com.squareup.otto.Subscribe;
import com.jalveza.android.VectorApplication;
import com.jalveza.android.events.BleTrulyConnectedReceivedEvent;
import com.jalveza.android.events.UpdateProgress;
import com.jalveza.android.events.WatchSystemInfoReceivedEvent;
import com.jalveza.android.models.SoftwareUpdateData;
import com.jalveza.android.models.SoftwareUpdateModel;
import com.jalveza.android.service.ble.BluetoothManager;
import com.jalveza.android.utils.Helpers;
import com.jalveza.android.utils.SharedPreferencesHelper;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

// TODO this needs major refactoring:
// - state machine implementation
// - define model and "actions that happen when the state of the model changes"
public class UpdateService extends IntentService {

    private final static Logger log = LoggerFactory.getLogger(UpdateService.class);

    private static final String TAG = "UpdateIntentService";

    /**
     * Preference file and keys written once an image has been fully decoded to disk; the type is
     * stored as the UpdateType ordinal, so reordering that enum changes what stored values mean.
     */
    private static final String VECTOR_PREF_FILE = "vector_preferences";
    private static final String PREFS_SYS_UPDATE_READY = "system_update_ready";
    private static final String PREFS_SYS_UPDATE_TYPE = "system_update_type";
    // !!EXPLAIN WHY 40 sec
    private static final int WAIT_BETWEEN_UPDATE_ACK = 40000;

    /**
     * Result codes passed to receiver.send; the receiving side tells stages apart only by these
     * integers, so they must stay distinct and stable.
     */
    public static final int STATUS_NOT_SET = -1;
    public static final int STATUS_RUNNING = 0;
    public static final int STATUS_FINISHED = 1;
    public static final int STATUS_ERROR = 2;
    public static final int STATUS_UPDATE_PROGRESS = 3;
    public static final int STATUS_NOT_CONNECTED = 4;
    public static final int STATUS_WAIT_WATCH = 5;
    public static final int STATUS_VERIFY_UPDATE = 6;
    /*
     * Pentru update-uri multiple:
     * UpdateService trimite statusul asta daca nu este ultimul update care se instaleaza
     * STATUS_FINISHED este trimis doar in cazul update-ului final
     */
    public static final int STATUS_FINISHED_PART = 7;
    /**
     * Sent once progress reaches the finishing threshold, before waiting for the watch to
     * reconnect for verification.
     */
    public static final int STATUS_WAIT_WATCH_FOR_VERIFY_UPDATE = 8;
    /**
     * Sent after the optional system-info check and before the start command for the image.
     */
    public static final int STATUS_SET_INSTALLING_UPDATE_IN_PROGRESS = 9;

    // !!EXPLAIN WHY 40 sec
    private static final int WAIT_BEFORE_SYSTEM_INFO_RECEIVED = 40000;
    /**
     * Milliseconds waitForWatchReconnectEvent blocks (140 s) before falling back to a forced
     * connect, which can add up to another 30 s.
     */
    private static final int WAIT_BEFORE_REBOOT_DETECTED = 140000;

    /**
     * Taken from the start intent, then replaced by the saved last_known_system_info before each
     * start command; its getCurrent() value decides whether a kernel image waits for a reconnect.
     */
    private SystemInfo currentWatchSystemInfo;

    /**
     * Maps an image's type string to its install path; NOT_SET covers null or unrecognised
     * strings, which reach the switch's default branch and are skipped.
     */
    public enum UpdateType {
        KERNEL("kernel"),
        BOOTLOADER("bootloader"),
        NOT_SET("not_set");

        private final String name;

        UpdateType(String name) {
            this.name = name;
        }

        /**
         * Case-sensitive, unlike fromString; a null argument returns false rather than throwing.
         */
        public boolean equalsName(String otherName) {
            return (otherName == null) ? false : name.equals(otherName);
        }

        public String getValue() {
            return this.name;
        }

        /**
         * Case-insensitive match against each constant's string, e.g. "Kernel" gives KERNEL and
         * "recovery" or null gives NOT_SET.
         */
        public static UpdateType fromString(String text) {
            if (text != null) {
                for (UpdateType type : UpdateType.values()) {
                    if (text.equalsIgnoreCase(type.getValue())) {
                        return type;
                    }
                }
            }
            return UpdateType.NOT_SET;
        }

        @Override
        public String toString() {
            return this.name;
        }
    }

    /**
     * Set per image in onHandleIntent and read by the later steps of the same image.
     */
    private UpdateType updateType;

    private ResultReceiver receiver;

    /**
     * Static, so shared by every instance; handleWatchSystemInfoReceivedEvent signals only while
     * it is true, so it is set before an image's system-info request and cleared when an image
     * finishes or fails.
     */
    private static boolean sUpdateInProgress = false;

    /**
     * Monitors shared between the worker thread and the bus handlers: a handler sets the type and
     * calls notifyAll under the object's lock; the worker resets the type to NONE before a command
     * and checks it after waiting, so the type, not the wake-up, tells whether the event came.
     */
    private EventStatus updateProgressEvent = new EventStatus();
    private EventStatus waitForSystemInfoEvent = new EventStatus();
    private EventStatus waitForReconnectEvent = new EventStatus();


    // TODO remove those who belond to the model
    private String mUpdateVersionName;
    /**
     * Read from the lastSynced extra; when its getData() is null the image list stays empty and
     * nothing is installed.
     */
    private SoftwareUpdateModel softwareUpdate;

    /*
     * Constructor
     */
    public UpdateService() {
        // IntentService uses this name for its worker thread.
        super(UpdateService.class.getName());
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Registered for the service's whole lifetime so the @Subscribe handlers can wake the
        // worker thread while it blocks.
        VectorApplication.getEventBus().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Mirrors the registration in onCreate; after this, no bus events reach the monitors.
        VectorApplication.getEventBus().unregister(this);
    }

    /**
     * Treats a truly-connected event while the watch is connected as the watch having rebooted
     * after an install step; sHasSentForceConnect decides whether waitForReconnectEvent or
     * waitAfterForceConnect is woken.
     */
    @Subscribe
    public void handleBleTrulyConnectedReceivedEvent(BleTrulyConnectedReceivedEvent event) {
        // TODO evalutate whether this should also check for Helpers.isWatchBonded

        log.info("UPDATE: handle Ble truly connected event.");
        // Events that arrive while the watch reports itself disconnected are ignored and wake
        // nothing.
        if (Helpers.isWatchConnected()) {
            log.info("UPDATE: Reboot detected.");
            // The flag is read under waitForReconnectEvent's lock, where the worker sets it, so
            // exactly one of the two waits is signalled.
            boolean forceConnectPending;
            synchronized (waitForReconnectEvent) {
                forceConnectPending = sHasSentForceConnect;
                if (!forceConnectPending) {
                    // Set new status event: reboot detected
                    waitForReconnectEvent.setType(UpdateEventType.REBOOT_DETECTED);
                    waitForReconnectEvent.notifyAll();
                }
            }
            if (forceConnectPending) {
                log.info("UPDATE: Reboot detected after force connect.");
                synchronized (waitAfterForceConnect) {
                    waitAfterForceConnect.setType(UpdateEventType.REBOOT_DETECTED);
                    waitAfterForceConnect.notifyAll();
                }
            }
        }
    }

    /**
     * Runs on bus delivery with a status parsed from the watch and forwards its progress and error
     * code to the loop in onHandleIntent.
     */
    @Subscribe
    public void handleUpdateProgress(UpdateProgress event) {
        setUpdateProgress(event.getUpdateStatus().getProgress(), event.getUpdateStatus().getStatus());

        log.debug("UpdateWatchActivity - Progress update " + event.getUpdateStatus().getProgress());
    }

    /**
     * Overwrites any unread progress, so if two reports arrive before the worker reads, only the
     * later value is seen.
     */
    public void setUpdateProgress(int updateProgress, UpdateStatus.UpdateStatusErrors status) {
        // Set new update progress event
        synchronized (updateProgressEvent) {
            updateProgressEvent.setValue(updateProgress);
            updateProgressEvent.setErrorNo(status.getValue());
            updateProgressEvent.setType(UpdateEventType.PROGRESS_AVAILABLE);
            updateProgressEvent.notifyAll();

            log.debug("UPDATE: WatchUpdateThread - Received notify on progress " + status.getValue());
        }
    }

    /**
     * Runs on the worker thread, so the blocking waits don't stall the main thread. For each image
     * it checks the connection, records part numbers, runs the install steps and, on any failed
     * step, calls stopSelf and returns, so the remaining images are skipped.
     */
    @Override
    protected void onHandleIntent(Intent workIntent) {
        // Gets data from the incoming Intent
        log.info("UPDATE: Service started.");

        receiver = workIntent.getParcelableExtra("receiver");
        // The casts throw ClassCastException if these extras hold other types, before any status
        // is sent.
        currentWatchSystemInfo = (SystemInfo)workIntent.getSerializableExtra("deviceInfo");
        softwareUpdate = (SoftwareUpdateModel) workIntent.getSerializableExtra("lastSynced");
        List<SoftwareUpdateData> updatesFromServer = new ArrayList<SoftwareUpdateData>();


        if(softwareUpdate.getData() != null) {
            updatesFromServer = softwareUpdate.getData().getImages();
        }

        for (SoftwareUpdateData currentUpdate : updatesFromServer) {
            // Part numbers are 1-based: with three images the second gives crtPart 2 of totalParts
            // 3; indexOf uses equals, so equal duplicate entries both report the first index.
            int totalParts = updatesFromServer.size();
            int crtPart = updatesFromServer.indexOf(currentUpdate) + 1;

            log.info("UPDATE: Crt update = " + crtPart + " of total = " + totalParts + ". Update type = " + currentUpdate.getType());

            // Checked before every image, so a disconnect between parts reports
            // STATUS_NOT_CONNECTED and abandons the rest.
            if(!Helpers.isWatchConnected()) {
                receiver.send(STATUS_NOT_CONNECTED, new Bundle());
                log.debug("WatchUpdateThread - Watch not connected, exit update");
                stopSelf();
                return;
            }

            SharedPreferencesHelper.setIntPreference("crt_install_part", crtPart, this);
            SharedPreferencesHelper.setIntPreference("total_install_parts", totalParts, this);

            try {
                // Set before the system-info request so handleWatchSystemInfoReceivedEvent will
                // signal the reply.
                sUpdateInProgress = true;
                // Choose update type
                String type = currentUpdate.getType().toLowerCase();
                updateType = UpdateType.fromString(type);

                switch (updateType) {
                    case KERNEL:
                    case BOOTLOADER:
                        // Only the first image requests fresh system info; later images rely on
                        // the saved value read below.
                        if (crtPart == 1) {
                            // Reset before the request so a reply left over from an earlier
                            // request doesn't satisfy this wait.
                            prepareWaitForSystemInfo();

                            log.debug("UPDATE: Send get system info.");
                            BluetoothManager.sendSystemInfoRequest(this);
                            log.debug("UPDATE: wait for system info.");

                            // wait for system info
                            receiver.send(STATUS_WAIT_WATCH, null);
                            // Blocks up to 40 s; on failure waitForWatchSystemInfo has already
                            // sent STATUS_ERROR, so this path only stops.
                            if (!waitForWatchSystemInfo()) {
                                sUpdateInProgress = false;
                                log.debug("UPDATE: system info not received.");
                                stopSelf();
                                return;
                            }
                        }

                        // set installing update in progress
                        receiver.send(STATUS_SET_INSTALLING_UPDATE_IN_PROGRESS, null);

                        // Replaces the intent's copy with the saved system info; the getCurrent()
                        // check below reads this value.
                        currentWatchSystemInfo = VectorApplication.getPrefInstance().getObject(
                                "last_known_system_info",
                                SystemInfo.class
                        );

                        if(updateType == UpdateType.KERNEL){
                            log.info("UPDATE: send START_KERNEL_UPDATE cmd");
                            // Reset before the start command so only a reconnect that follows it
                            // satisfies the wait below.
                            prepareWaitForReconnect();
                            BluetoothManager.sendKernelUpdateStart(this);
                        } else if(updateType == UpdateType.BOOTLOADER) {
                            log.info("UPDATE: send START_BOOTLOADER_UPDATE cmd");
                            prepareWaitForReconnect();
                            BluetoothManager.sendBootloaderUpdateStart(this);
                        }

                        // && binds tighter than ||, so this reads (KERNEL and getCurrent() returns
                        // 2) or BOOTLOADER: bootloader images always wait, kernel images only in
                        // that case.
                        if(updateType == UpdateType.KERNEL && currentWatchSystemInfo.getCurrent() == 2
                                || updateType == UpdateType.BOOTLOADER){
                            // wait for disconnection here
                            log.info("UPDATE: wait for watch disconnect");
                            // Waits up to 140 s, then up to 30 s more after a forced connect;
                            // STATUS_ERROR is sent inside on failure.
                            if(!waitForWatchReconnectEvent()) {
                                sUpdateInProgress = false;
                                log.error("UPDATE: timeout expired for wait for watch to reconnect.");
                                stopSelf();
                                return;
                            }
                        }

                        // update progress at the beginning of the update
                        receiver.send(STATUS_RUNNING, null);

                        // Kept for verifyUpdate, which compares it with the version the watch
                        // reports after reboot.
                        mUpdateVersionName = currentUpdate.getVersion();
                        // Write errors are logged inside and rethrown, so the send below is
                        // skipped.
                        writeUpdateDetailsToFile(currentUpdate, this);
                        // openFileOutput places update.vos in getFilesDir(), so this is the path
                        // just written.
                        String updateLocationToSend = getFilesDir() + File.separator + "update.vos";

                        // Cleared before the update command, so only progress sent after it counts.
                        synchronized (updateProgressEvent) {
                            updateProgressEvent.setType(UpdateEventType.NONE);
                        }

                        if(updateType == UpdateType.KERNEL){
                            log.info("UPDATE: send UPDATE KERNEL cmd");
                            BluetoothManager.sendKernelUpdate(this, updateLocationToSend);
                        } else if(updateType == UpdateType.BOOTLOADER) {
                            log.info("UPDATE: send UPDATE BOOTLOADER cmd");
                            BluetoothManager.sendBootloaderUpdate(this, updateLocationToSend);
                        }

                        // Reset per image so a previous image's final value doesn't skip the loop.
                        updateProgress = 0;

                        // Every value at or above the type's threshold breaks out before reaching
                        // 100, so the loop ends by that break or by a return.
                        while (updateProgress < 100) {
                            synchronized (updateProgressEvent) {
                                // Waits only if no progress is pending. If 40 s pass with no
                                // progress, the type stays NONE and the else branch reports
                                // STATUS_ERROR.
                                try {
                                    if (updateProgressEvent.getType() != UpdateEventType.PROGRESS_AVAILABLE) {
                                        // wait for NEW status event // !!EXPLAIN WHY 40 sec
                                        updateProgressEvent.wait(WAIT_BETWEEN_UPDATE_ACK);
                                    }
                                } catch (Exception e) {
                                    // An interrupted wait falls through to the type check below,
                                    // which reports STATUS_ERROR if no progress had arrived.
                                    sUpdateInProgress = false;
                                    e.printStackTrace();
                                }
                                log.debug("UPDATE: Got notify and type is " + updateProgressEvent.getType() + " " + updateProgressEvent.getValue());
                                if (updateProgressEvent.getType() == UpdateEventType.PROGRESS_AVAILABLE) {
                                    // Non-null here because setUpdateProgress sets the value
                                    // before marking PROGRESS_AVAILABLE.
                                    updateProgress = updateProgressEvent.getValue();
                                    // Marked as consumed so the next pass waits for a new report
                                    // instead of rereading this one.
                                    updateProgressEvent.setType(UpdateEventType.NONE);

                                    log.debug("WatchUpdateThread - progress ");

                                    Bundle b = new Bundle();
                                    b.putInt("update", updateProgress);

                                    receiver.send(STATUS_UPDATE_PROGRESS, b);

                                    // Kernel images finish at 99 and bootloader images at 98, e.g.
                                    // bootloader progress 97 continues and 98 breaks; the
                                    // reconnect monitor is reset here, before the reboot, so only
                                    // a later reconnect counts.
                                    if( (updateType == UpdateType.KERNEL && updateProgress >= 99) ||
                                            (updateType == UpdateType.BOOTLOADER && updateProgress >= 98)) {
                                        prepareWaitForReconnect();
                                        break;
                                    }
                                } else {
                                    receiver.send(STATUS_ERROR, null);
                                    log.error("UPDATE: Status broken - Expected to have progress event but it isn't.");

                                    sUpdateInProgress = false;
                                    stopSelf();
                                    return;
                                }
                            }
                        }

                        // Reached with a value past the threshold after the break, e.g. a kernel
                        // image that reported 99.
                        if ((updateType == UpdateType.KERNEL && updateProgress >= 99) ||
                                (updateType == UpdateType.BOOTLOADER && updateProgress >= 98)) {

                            receiver.send(STATUS_WAIT_WATCH_FOR_VERIFY_UPDATE, null);

                            // wait for received
                            if(!waitForWatchReconnectEvent()) {
                                log.info("UPDATE: At VERIFY UPDATE - timeout expired for wait for watch to reconnect.");
                                sUpdateInProgress = false;
                                stopSelf();
                                return;
                            }

                            // verify update
                            if (!verifyUpdate(mUpdateVersionName, updateType)) {
                                sUpdateInProgress = false;
                                stopSelf();
                                return;
                            }

                            // Sends STATUS_FINISHED for the last image and STATUS_FINISHED_PART
                            // for earlier ones.
                            sendFinishedStatus(currentUpdate, crtPart, totalParts);

                            sUpdateInProgress = false;
                        } else if (updateProgress < 98) {
                            log.error("UPDATE: Status broken - Update progress less than 98%");
                            receiver.send(STATUS_ERROR, null);
                        }

                        sUpdateInProgress = false;
                        break;

                    // Unknown types are only logged; the loop moves on to the next image.
                    default:
                        log.error("Unknown update type.");
                        break;
                }
            } catch (Exception e) {
                // Any exception, including the IllegalStateException from
                // writeUpdateDetailsToFile, reports STATUS_ERROR and ends the whole run.
                log.error("UPDATE: Status broken - Single update went wrong - " + e.getMessage());
                receiver.send(STATUS_ERROR, null);

                sUpdateInProgress = false;
                stopSelf();
                return;
            }
        }

        log.info("UPDATE: Service stopping.");
        stopSelf();
    }

    /**
     * Resets the reconnect monitor so a later REBOOT_DETECTED means a reconnect after this call.
     */
    private void prepareWaitForReconnect(){
        waitForReconnectEvent.setType(UpdateEventType.NONE);
    }

    /**
     * Resets the system-info monitor so a later SYSTEM_INFO_RECEIVED means a reply after this
     * call.
     */
    private void prepareWaitForSystemInfo(){
        waitForSystemInfoEvent.setType(UpdateEventType.NONE);
    }

    //write fragments of the large bytes array into update.vos file
    private void writeUpdateDetailsToFile(SoftwareUpdateData updateFromServer, Context context) {
        // If we found an update - we write it to file
        FileOutputStream fos = null;
        // Decodes the Base64 text in slices of at most 1024 bytes and appends each decoded slice
        // to update.vos, which openFileOutput with MODE_PRIVATE replaces; e.g. 2500 bytes of text
        // decode as slices of 1024, 1024 and 452.
        String updateBase64 = updateFromServer.getContentBase64();
        // Parsed from the image's own type string so its ordinal can be recorded below.
        UpdateType updateType = UpdateType.fromString(updateFromServer.getType());
        int bytesRead = 0;
        int startPosition = 0;
        final int STEP = 1024;          // Step for reading string

        try {
            fos = openFileOutput("update.vos", MODE_PRIVATE);
            // Counted in bytes because Base64.decode takes a byte array with an offset and a
            // length.
            int length = updateBase64.getBytes().length;
            while (startPosition < length) {
                if (length - startPosition < STEP) {
                    bytesRead = length - startPosition;
                } else {
                    bytesRead = STEP;
                }
                byte[] decodedBytes = Base64.decode(updateBase64.getBytes(), startPosition, bytesRead, Base64.DEFAULT);

                fos.write(decodedBytes, 0, decodedBytes.length);

                startPosition += bytesRead;
            }
            fos.flush();

            // The ready flag and type are written only after the whole file is flushed; a failure
            // earlier leaves them unchanged.
            SharedPreferences sharedPrefs = context.getSharedPreferences(VECTOR_PREF_FILE, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPrefs.edit();
            editor.putBoolean(PREFS_SYS_UPDATE_READY, true);
            editor.putInt(PREFS_SYS_UPDATE_TYPE, updateType.ordinal());
            editor.commit();
        } catch (FileNotFoundException ef) {
            log.error("UpdateWatchActivity - File download failed: " + ef.getMessage());
            // Rethrown unchecked so onHandleIntent's catch reports STATUS_ERROR and stops before
            // the file path is sent.
            throw new IllegalStateException(ef);
        } catch (IOException eio) {
            log.error("UpdateWatchActivity - Writing update to file failed: " + eio.getMessage());
            throw new IllegalStateException(eio);
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e2) {
                    Log.e("Software update", "Failed to close output stream: " + e2.getMessage());
                }
            }
        }
    }

    private void sendFinishedStatus(SoftwareUpdateData currentUpdate, int crtPart, int totalParts) {

        boolean isLastUpdate = (crtPart == totalParts);
        Bundle b = new Bundle();
        // The finished image travels with either status under the key software_update.
        b.putSerializable("software_update", currentUpdate);

        if (isLastUpdate) {
            receiver.send(STATUS_FINISHED, b);
        } else {
            receiver.send(STATUS_FINISHED_PART, b);
        }
    }

    private boolean verifyUpdate(String updateToBeMade, UpdateType updateType) {
        boolean verifyWentFine = false;

        // reset the event status to be able to detect if any
        // changes to that event are made
        prepareWaitForSystemInfo();

        log.debug("UPDATE: Send get system info.");
        BluetoothManager.sendSystemInfoRequest(this);

        // VERIFY NEW SOFTWARE VERSION - retrieve software version from watch
        receiver.send(STATUS_VERIFY_UPDATE, null);

        // wait for received
        if (!waitForWatchSystemInfo()) {
            log.info("UPDATE: At VERIFY UPDATE - system info not received.");
        } else {
            // Check if software version received is same as update version made
            // Take the received system info from saved prefs
            SystemInfo crtSystemInfo = VectorApplication.getPrefInstance().getObject(
                    "last_known_system_info",
                    SystemInfo.class
            );

            log.info("UPDATE: crt watch info = " +
                    crtSystemInfo.getKernelInfo().getMajorVersion() + "." +
                    crtSystemInfo.getKernelInfo().getMinorVersion() + "." +
                    crtSystemInfo.getKernelInfo().getHotfixVersion() + "." +
                    crtSystemInfo.getKernelInfo().getBuildVersion());

            String versionShownOnWatch = null;
            if (updateType == UpdateType.KERNEL) {
                versionShownOnWatch = "v" + Helpers.getSystemInfoAsString(crtSystemInfo, "kernel");
            } else if (updateType == UpdateType.BOOTLOADER) {
                versionShownOnWatch = "v" + Helpers.getSystemInfoAsString(crtSystemInfo, "bootloader");
            }
            // When either string is null no trimming happens, and the check below fails unless
            // updateToBeMade matches a null-free comparison.
            if(versionShownOnWatch != null && updateToBeMade != null) {
                // remove the extra characters if watch info is shorter than the update made
                if(versionShownOnWatch.length() < updateToBeMade.length()) {
                    updateToBeMade = updateToBeMade.substring(0, versionShownOnWatch.length());
                } else if(versionShownOnWatch.length() > updateToBeMade.length()) {
                    versionShownOnWatch = versionShownOnWatch.substring(0, updateToBeMade.length());
                }
            }

            // Check versions
            if (updateToBeMade != null && updateToBeMade.equalsIgnoreCase(versionShownOnWatch)) {
                verifyWentFine = true;
            } else {
                log.debug("UPDATE: At VERIFY UPDATE - version on watch is not the same as the one installed: W = " + versionShownOnWatch + " C = " + updateToBeMade);
                receiver.send(STATUS_ERROR, null);
            }
        }

        return verifyWentFine;
    }

    /**
     * Wakes the worker only while an update is running; the event's content isn't read, as the
     * worker reads last_known_system_info from preferences afterwards.
     */
    @Subscribe
    public void handleWatchSystemInfoReceivedEvent(WatchSystemInfoReceivedEvent si) {
        if (sUpdateInProgress) {
            log.debug("UPDATE: System info received while update in progress.");
            synchronized (waitForSystemInfoEvent) {
                // Set new status event waiting for system info received
                waitForSystemInfoEvent.setType(UpdateEventType.SYSTEM_INFO_RECEIVED);
                waitForSystemInfoEvent.notifyAll();
            }
        }
    }

    /**
     * Waits up to 40 s and then decides by the type alone, so a reply that arrived after the reset
     * but before this call still counts once the wait ends. STATUS_ERROR is sent here on failure,
     * so callers only stop.
     */
    private boolean waitForWatchSystemInfo() {
        synchronized (waitForSystemInfoEvent) {
            try {
                log.debug("UPDATE: wait for system info");
                // wait for new event
                waitForSystemInfoEvent.wait(WAIT_BEFORE_SYSTEM_INFO_RECEIVED);
            } catch (InterruptedException e) {
                // An interrupt ends the wait early; the type check below then decides as usual.
                e.printStackTrace();
            }

            log.debug("UPDATE: timeout expired for system info - " + waitForSystemInfoEvent.getType().name());
            if (waitForSystemInfoEvent.getType() == UpdateEventType.SYSTEM_INFO_RECEIVED) {
                return true;
            } else {
                receiver.send(STATUS_ERROR, null);
                return false;
            }
        }
    }

    /**
     * Two-stage wait: up to 140 s for a reconnect, then a forced connect with up to 30 s more;
     * STATUS_ERROR is sent only when both stages fail.
     */
    private boolean waitForWatchReconnectEvent() {
        synchronized (waitForReconnectEvent) {
            try {
                log.debug("UPDATE: wait for reboot detected");
                // wait for new event
                waitForReconnectEvent.wait(WAIT_BEFORE_REBOOT_DETECTED);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            log.debug("UPDATE: timeout expired for reboot detected - " + waitForReconnectEvent.getType().name());
            if (waitForReconnectEvent.getType() == UpdateEventType.REBOOT_DETECTED) {
                return true;
            }
            // Set under this lock so the reconnect handler routes to waitAfterForceConnect.
            sHasSentForceConnect = true;
        }
        // Runs after waitForReconnectEvent's lock is released.
        boolean tryOnce = waitForPossibleReconnectAtForceConnect();
        if(!tryOnce) {
            receiver.send(STATUS_ERROR, null);
            return false;
        } else {
            return tryOnce;
        }
    }

    /**
     * Holds waitAfterForceConnect's lock while connecting, so a reconnect event during connect
     * blocks in the handler until wait releases the lock and cannot be missed. The flag is cleared
     * on both outcomes so later reconnects go to waitForReconnectEvent again.
     */
    private boolean waitForPossibleReconnectAtForceConnect() {
        synchronized (waitAfterForceConnect) {
            try {
                // Set before connecting, so the reconnect handler routes to waitAfterForceConnect.
                sHasSentForceConnect = true;
                // connect is called only when the watch isn't already connected; the wait runs
                // either way.
                if(!Helpers.isWatchConnected()) {
                    log.debug("UPDATE: Force reconnect (before verify)");
                    BluetoothManager.connect(this);
                }
                log.debug("UPDATE: wait for reboot detected after force connect");
                // wait for new event
                waitAfterForceConnect.wait(WAIT_BEFORE_REBOOT_DETECTED_AFTER_FORCE_CONNECT);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            log.debug("UPDATE: timeout expired for reboot detected after force connect - " + waitAfterForceConnect.getType().name());
            if (waitAfterForceConnect.getType() == UpdateEventType.REBOOT_DETECTED) {
                sHasSentForceConnect = false;
                return true;
            } else {
                sHasSentForceConnect = false;
                return false;
            }
        }
    }

    /**
     * Monitor for the reconnect after a forced connect; handleBleTrulyConnectedReceivedEvent wakes
     * it only while sHasSentForceConnect is true.
     */
    private EventStatus waitAfterForceConnect = new EventStatus();
    /**
     * volatile because the bus handler reads it on another thread; static, so shared by every
     * instance.
     */
    private static volatile boolean sHasSentForceConnect = false;
    // !!EXPLAIN WHY 30
    private static final int WAIT_BEFORE_REBOOT_DETECTED_AFTER_FORCE_CONNECT = 30000;
    /**
     * Last progress value the worker read for the current image.
     */
    private int updateProgress = 0;


    /*
     * Helper classes
     */
    public enum UpdateEventType {
        NONE,
        REBOOT_DETECTED,
        SYSTEM_INFO_RECEIVED,
        UPDATE_FINISHED,
        PROGRESS_AVAILABLE
    }

    /**
     * Used both as event data and as the monitor guarding it; the handlers and waits read and
     * write it inside synchronized blocks on the instance.
     */
    private class EventStatus {
        private UpdateEventType type = UpdateEventType.NONE;
        /**
         * Null until setUpdateProgress first runs.
         */
        private Integer value;
        private Integer errorNo;

        public EventStatus() {

        }

        public UpdateEventType getType() {
            return type;
        }

        public void setType(UpdateEventType type) {
            this.type = type;
        }

        public Integer getValue() {
            return value;
        }

        public void setValue(Integer value) {
            this.value = value;
        }

        public void setErrorNo(Integer errorNumber){
            this.errorNo = errorNumber;
        }
    }
}
