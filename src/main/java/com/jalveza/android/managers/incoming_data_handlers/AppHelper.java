/*
 * Turns data messages from the watch into actions on the phone, and builds the alert payloads sent
 * back to it. handleButtonPressed decodes a button event and finds the bound action in the app's
 * stored watchface definition. It then runs a local media or camera action, or passes the press to
 * AppDataRequesterHelper as a cloud request. handleDataRequest resolves the requested element and
 * either pushes the cached artist and track streams through StreamsManager and BluetoothManager,
 * or enqueues a cloud request. packMessageForAlerts writes the little-endian alert format into a
 * buffer whose size comes from getSizeForDataAlerts, so the two methods must change together.
 * handleWatchfaceRequest starts or stops a live stream for one watchface.
 */
package com.jalveza.android.managers.incoming_data_handlers;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.KeyEvent;

import com.commonsware.cwac.cam2.AbstractCameraActivity;
import com.commonsware.cwac.cam2.CameraActivity;
import com.commonsware.cwac.cam2.Facing;
import com.commonsware.cwac.cam2.FlashMode;
import com.commonsware.cwac.cam2.FocusMode;
import com.commonsware.cwac.cam2.ZoomStyle;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.jalveza.android.VectorApplication;
import com.jalveza.android.database.CloudAppsDatabaseHandler;
import com.jalveza.android.managers.StreamsManager;
import com.jalveza.android.models.AlertCallbacks;
import com.jalveza.android.models.AlertMessage;
import com.jalveza.android.models.AlertMessageResponse;
import com.jalveza.android.models.AlertWatchFlags;
import com.jalveza.android.models.DownloadedAppDetails;
import com.jalveza.android.models.Element;
import com.jalveza.android.models.EventDestination;
import com.jalveza.android.models.PushUpdateRoute;
import com.jalveza.android.models.Watchface;
import com.jalveza.android.receivers.scheduler.NoMusicTrigger;
import com.jalveza.android.service.ble.BluetoothManager;
import com.jalveza.android.service.ble.messages.DataMessage;
import com.jalveza.android.utils.AppDataRequesterHelper;
import com.jalveza.android.utils.Constants;
import com.jalveza.android.utils.DateTimeUtils;
import com.jalveza.android.utils.SharedPreferencesHelper;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import retrofit.RetrofitError;
import retrofit.mime.TypedByteArray;

/**
 * Every member is static, so callers use the class directly; the only shared state is the
 * constants, the logger and the static fields of VectorApplication and CameraActivity that the
 * methods read.
 */
public class AppHelper {

    /**
     * Values of the button byte in a button event; handleButtonPressed maps 0, 1 and 2 to the UP,
     * MIDDLE and DOWN names and to the BTN1, BTN2 and BTN3 binding lists.
     */
    private static final int BUTTON_1 = 0;
    private static final int BUTTON_2 = 1;
    private static final int BUTTON_3 = 2;

    /**
     * Values of the action byte; each one selects two strings, one sent to the cloud and one
     * matched against a binding's event type.
     */
    private static final int ACTION_KEY_PRESS = 0;
    private static final int ACTION_KEY__DB_PRESS = 1;
    private static final int ACTION_KEY_L_PRESS = 2;

    /**
     * Action names passed to callCloudForButtonPress as buttonAction.
     */
    private static final String APPLICATION_WATCH_BUTTON_ACTION_PRESS = "PRESS";
    private static final String APPLICATION_WATCH_BUTTON_ACTION_DOUBLE_PRESS = "DOUBLE_PRESS";
    private static final String APPLICATION_WATCH_BUTTON_ACTION_LONG_PRESS = "LONG_PRESS";

    /**
     * Event type names, compared case-insensitively with ButtonWatch.getEventType() to find the
     * binding for a press.
     */
    private static final String APPLICATION_ACTION_KEY_PRESS = "PRESS";
    private static final String APPLICATION_ACTION_KEY_DB_PRESS = "DB_PRESS";
    private static final String APPLICATION_ACTION_KEY_L_PRESS = "L_PRESS";

    /**
     * Button names passed with cloud requests, chosen from the button byte.
     */
    private static final String APPLICATION_WATCH_BUTTON_UP = "UP";
    private static final String APPLICATION_WATCH_BUTTON_MIDDLE = "MIDDLE";
    private static final String APPLICATION_WATCH_BUTTON_DOWN = "DOWN";

    /**
     * Destination types that pick local handling or a cloud request; button bindings compare them
     * case-insensitively, element datasources with exact equals.
     */
    private static final String APPLICATION_ACTION_DESTINATION_TYPE_MOBILE = "MOBILE";
    private static final String APPLICATION_ACTION_DESTINATION_TYPE_CLOUD = "CLOUD";

    /**
     * Endpoints that reach testForCameraButtonAction once no media endpoint matches.
     */
    private static final String APPLICATION_ACTION_DESTINATION_TAKE_PHOTO = "takePhoto";
    private static final String APPLICATION_ACTION_DESTINATION_OPEN_CAMERA = "openCamera";

    // Music
    private static final String APPLICATION_ACTION_DESTINATION_ENDPOINT_PLAY_PAUSE = "UID_FOR_PLAY/PAUSE";
    private static final String APPLICATION_ACTION_DESTINATION_ENDPOINT_VOL_DOWN = "UID_FOR_VOL_DOWN";
    private static final String APPLICATION_ACTION_DESTINATION_ENDPOINT_VOL_UP = "UID_FOR_VOL_UP";
    private static final String APPLICATION_ACTION_DESTINATION_ENDPOINT_PREV_TRACK = "UID_FOR_PREV_TRACK";
    private static final String APPLICATION_ACTION_DESTINATION_ENDPOINT_NEXT_TRACK = "UID_FOR_NEXT_TRACK";
    /**
     * Remote method name in an element datasource that asks for the current artist or track to be
     * pushed to the watch from VectorApplication's cached values.
     */
    private static final String APPLICATION_ACTION_DESTINATION_ENDPOINT_UPDATE = "UID_UPDATE_MUSIC_DATA";

    /**
     * Unique stream labels for the artist and track streams; the play/pause handlers and
     * handleRemoteMethod write the cached values under these labels.
     */
    public static final String MUSIC_AUTHOR_UUID = "3906BFAD46D7E6E1BF757891F26AEFB1";
    public static final String MUSIC_NAME_UUID = "6375B098967A1B6F1C37C891B02295F2";

    public static int MIN_REFRESH_TIME = 4;
    /**
     * Seconds added to the current Unix time to build the expiry passed with each music stream
     * update.
     */
    public static final int TTL_INTERVAL_SECONDS = 50;

    public static final String BATTERY_STREAM_UUID = "560e9eb0e48057d1360d3700b9c77777";
    public static final String BATTERY_STREAM_CHANNEL_LABEL = "21F1FC164BE69DA33A39BDE17402A120";

    /**
     * Broadcast action and extras for the music service command path, used by
     * takeActionForButtonPressFor43 below API 19.
     */
    public static final String SERVICECMD = "com.android.music.musicservicecommand";
    public static final String CMDNAME = "command";
    public static final String CMDTOGGLEPAUSE = "togglepause";
    public static final String CMDSTOP = "stop";
    public static final String CMDPAUSE = "pause";
    public static final String CMDPREVIOUS = "previous";
    public static final String CMDNEXT = "next";

    /**
     * Values of the first byte of a watchface data message, read in handleWatchfaceRequest.
     */
    public static final int WATCHFACE_DATA_MESSAGE_TYPE_REQUEST = 0;
    public static final int WATCHFACE_DATA_MESSAGE_TYPE_CANCEL = 1;

    /**
     * Preference keys read by openCamera; facing and mirroring are booleans, while flash and zoom
     * are strings parsed to int.
     */
    public static final String PREF_FFC = "ffc";
    public static final String PREF_MIRROR_PREVIEW = "mirrorPreview";

    public static final String PREF_ZOOM_STYLE = "zoomStyle";
    /**
     * Focus mode is read as an int through SharedPreferencesHelper, not from the default
     * preferences object as a string.
     */
    public static final String PREF_FOCUS_MODE = "focusMode";
    public static final String PREF_FLASH_MODE = "flashMode";

    /**
     * Folder under external storage where openCamera writes each photo.
     */
    private static final String VECTOR_PATH_DIRECTORY = "/JalveZa/";

    private static final Logger log = LoggerFactory.getLogger(AppHelper.class);

    /**
     * Expects a little-endian payload of 15 bytes: 4-byte app id, 1-byte watchface index, 1-byte
     * button id, 1-byte action, 4-byte refresh time and 4-byte TTL; a shorter array makes
     * ByteBuffer throw BufferUnderflowException.
     */
    public static void handleButtonPressed(Context context, DataMessage dataMsg) {
        ByteBuffer buttonDataBuffer = ByteBuffer.wrap(dataMsg.getData()).order(ByteOrder.LITTLE_ENDIAN);

        int eventAppId = buttonDataBuffer.getInt();
        // The watchface index and the button and action codes are signed Java bytes, compared as
        // ints in the switches and the size check below.
        byte eventWfId = buttonDataBuffer.get();

        byte buttonId = buttonDataBuffer.get();
        byte action = buttonDataBuffer.get();
        int refreshTime = buttonDataBuffer.getInt();
        int ttlTime = buttonDataBuffer.getInt();

        log.debug(" App Button press" + eventAppId + " " + eventWfId + " " + buttonId + " " + action);
        String applicationActionButtonAction;
        String applicationActionStreamAction;

        // An unknown action code ends handling here, before any database lookup.
        switch(action) {
            case ACTION_KEY_PRESS:
                applicationActionButtonAction = APPLICATION_WATCH_BUTTON_ACTION_PRESS;
                applicationActionStreamAction = APPLICATION_ACTION_KEY_PRESS;
                break;
            case ACTION_KEY__DB_PRESS:
                applicationActionButtonAction = APPLICATION_WATCH_BUTTON_ACTION_DOUBLE_PRESS;
                applicationActionStreamAction = APPLICATION_ACTION_KEY_DB_PRESS;
                break;
            case ACTION_KEY_L_PRESS:
                applicationActionButtonAction = APPLICATION_WATCH_BUTTON_ACTION_LONG_PRESS;
                applicationActionStreamAction = APPLICATION_ACTION_KEY_L_PRESS;
                break;
            default:
                log.debug("Invalid event id: " + action + " App for button: " + eventAppId);
                return;
        }

        // Loads the stored app definition by id; a missing app or one without content only logs.
        DownloadedAppDetails appWatchface = CloudAppsDatabaseHandler.getFullAppDetails(eventAppId, context);

        if (appWatchface != null && appWatchface.content != null) {

            List<Watchface> watchfaces = appWatchface.content.watchfaces;

            // The index must be below the watchface count, so 2 is rejected when the app has two
            // watchfaces (indices 0 and 1).
            if (watchfaces != null && watchfaces.size() > eventWfId) {

                // The button byte is mapped to a name for cloud requests and to actionButton,
                // which picks the binding list.
                int actionButton = 0;

                EventDestination eventDestination = watchfaces.get(eventWfId).getEventsDestination();

                if (eventDestination != null) {
                    String buttonName;
                    switch (buttonId) {

                        case BUTTON_1:
                            buttonName = APPLICATION_WATCH_BUTTON_UP;
                            actionButton = BUTTON_1;
                            break;
                        case BUTTON_2:
                            buttonName = APPLICATION_WATCH_BUTTON_MIDDLE;
                            actionButton = BUTTON_2;
                            break;
                        case BUTTON_3:
                            buttonName = APPLICATION_WATCH_BUTTON_DOWN;
                            actionButton = BUTTON_3;
                            break;
                        default:
                            log.debug("Invalid button id: " + buttonId + " App for button: " + eventAppId);
                            return;
                    }

                    // The second switch repeats the button mapping to pick that button's binding
                    // list; its default case cannot be reached once the first switch has passed.
                    List<EventDestination.ButtonWatch> buttonWatches;

                    //Verify if there is an action for that button/stream
                    switch (actionButton) {

                        case BUTTON_1:
                            buttonWatches = eventDestination.getBTN1();
                            break;
                        case BUTTON_2:
                            buttonWatches = eventDestination.getBTN2();
                            break;
                        case BUTTON_3:
                            buttonWatches = eventDestination.getBTN3();
                            break;
                        default:
                            log.debug("Invalid button id: " + buttonId + " App for button: " + eventAppId);
                            return;
                    }

                    // Only the first binding whose event type matches the press is acted on,
                    // because of the break after it; an empty list or no match does nothing.
                    for (int i = 0; i < buttonWatches.size(); i++) {

                        if (buttonWatches.get(i).getEventType().equalsIgnoreCase(applicationActionStreamAction)) {

                            //Check what type of action
                            if (buttonWatches.get(i).getDestinationType().equalsIgnoreCase(APPLICATION_ACTION_DESTINATION_TYPE_MOBILE)) {

                                //MOBILE CASE
                                if (Build.VERSION.SDK_INT >= 19) {
                                    //KITKAT and Above cases
                                    takeActionForButtonPress(context, buttonWatches.get(i).getDestinationEndpoint());
                                } else {
                                    // dispatchMediaKeyEvent exists only from API 19, so older
                                    // devices go through the broadcast-based handler.
                                    takeActionForButtonPressFor43(context, buttonWatches.get(i).getDestinationEndpoint());
                                }

                            } else if (buttonWatches.get(i).getDestinationType().equalsIgnoreCase(APPLICATION_ACTION_DESTINATION_TYPE_CLOUD)) {
                                //CLOUD
                                callCloudForButtonPress(context, eventAppId, eventWfId, buttonWatches.get(i), refreshTime, ttlTime, buttonName, applicationActionButtonAction);
                            }
                            // Ends the scan after the first matching binding, even if its
                            // destination type is neither MOBILE nor CLOUD.
                            break;
                        }
                    }

                }
            } else {
                log.debug("App was no watchfaces or invalid id: " + eventAppId);
            }
        } else {
                log.debug("No app content for app: " + eventAppId);
        }
    }

    /**
     * Pre-KitKat mapping of a mobile endpoint to a local action: play/pause, previous and next go
     * out as music service command broadcasts, volume changes use AudioManager on the music stream
     * and show the system volume UI, and any other endpoint falls through to the camera check,
     * which ignores names it does not know.
     */
    private static void takeActionForButtonPressFor43(Context context, String destination) {
        PreferenceManager.getDefaultSharedPreferences(context);
        if (destination.equals(APPLICATION_ACTION_DESTINATION_ENDPOINT_PLAY_PAUSE)) {
            //Simulate Play/pause
            final AudioManager manager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            Intent i = new Intent(SERVICECMD);
            i.putExtra(CMDNAME, CMDTOGGLEPAUSE);
            context.sendBroadcast(i);

            // Runs 1500 ms after the toggle on the calling thread's Looper, because new Handler()
            // binds to the current thread; it does nothing when no music is playing at that point.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    boolean music = manager.isMusicActive();
                    if (music) {
                        // Needs at least one of the cached artist or track to be non-empty; when
                        // both are empty, NoMusicTrigger.setAlarm is called instead of pushing
                        // streams.
                        if((VectorApplication.sLastArtist != null && !VectorApplication.sLastArtist.equals(""))
                                || (VectorApplication.sLastTrack != null && !VectorApplication.sLastTrack.equals(""))) {
                            // Expiry is the current Unix seconds plus 50, converted by
                            // DateTimeUtils; at 1,000,000,000 s the value passed in is
                            // 1,000,000,050.
                            int ttlForStream = DateTimeUtils.getVectorTimeFromUnixTime((int) ((Calendar.getInstance().getTimeInMillis() / 1000) + AppHelper.TTL_INTERVAL_SECONDS));
                            StreamsManager.setUpdateData(AppHelper.MUSIC_AUTHOR_UUID, VectorApplication.sLastArtist, ttlForStream, context);
                            StreamsManager.setUpdateData(AppHelper.MUSIC_NAME_UUID, VectorApplication.sLastTrack, ttlForStream, context);

                            // Sends every pending route that StreamsManager returns, so updates
                            // queued earlier by other code go out as well.
                            List<PushUpdateRoute> routeList = StreamsManager.getUpdates(context);

                            for (PushUpdateRoute route : routeList) {
                                BluetoothManager.sendStreamValue(context, route);
                            }
                        } else {
                            NoMusicTrigger.setAlarm(context);
                        }
                    }
                }
            }, 1500);

        } else if (destination.equals(APPLICATION_ACTION_DESTINATION_ENDPOINT_VOL_DOWN)) {
            //Vol-Down
            AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
        } else if (destination.equals(APPLICATION_ACTION_DESTINATION_ENDPOINT_VOL_UP)) {
            //Vol-Up
            AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
        } else if (destination.equals(APPLICATION_ACTION_DESTINATION_ENDPOINT_PREV_TRACK)) {
            //Previous
            Intent i = new Intent(SERVICECMD);
            i.putExtra(CMDNAME, CMDPREVIOUS);
            context.sendBroadcast(i);
        } else if (destination.equals(APPLICATION_ACTION_DESTINATION_ENDPOINT_NEXT_TRACK)) {
            //Next
            Intent i = new Intent(SERVICECMD);
            i.putExtra(CMDNAME, CMDNEXT);
            context.sendBroadcast(i);
        } else {
            testForCameraButtonAction(context, destination);
        }
    }

    /**
     * openCamera starts the camera only when the camera fragment is absent, hidden or not resumed,
     * so a repeated press does not start a second one. takePhoto captures only when the fragment
     * is visible and resumed, and otherwise opens the camera instead. Other destinations are
     * ignored.
     */
    private static void testForCameraButtonAction(Context context, String destination) {

        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        //Camera
        if (destination.equals(APPLICATION_ACTION_DESTINATION_OPEN_CAMERA)) {

            if (CameraActivity.cameraFrag == null || (!CameraActivity.cameraFrag.isVisible() || !CameraActivity.cameraFrag.isResumed())) {
                tryOpenCamera(context, pref);
            }

        } else if (destination.equals(APPLICATION_ACTION_DESTINATION_TAKE_PHOTO)) {
            //Take Photo
            if (CameraActivity.cameraFrag != null && CameraActivity.cameraFrag.isVisible() && CameraActivity.cameraFrag.isResumed()) {

                CameraActivity.cameraFrag.takePicture();
            } else {

                tryOpenCamera(context, pref);
            }
        }

    }

    /**
     * KitKat and later: play/pause, previous and next are each sent as an ACTION_DOWN KeyEvent
     * followed by an ACTION_UP through dispatchMediaKeyEvent. Volume works as in the pre-KitKat
     * path, and unmatched endpoints go to the camera check.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    private static void takeActionForButtonPress(Context context, String destination) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

        if (destination.equals(APPLICATION_ACTION_DESTINATION_ENDPOINT_PLAY_PAUSE)) {
            KeyEvent event = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
            audioManager.dispatchMediaKeyEvent(event);
            event = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
            audioManager.dispatchMediaKeyEvent(event);


            // A final reference is needed for the anonymous Runnable to capture; the delayed
            // stream push matches the pre-KitKat path, with the same 1500 ms delay, TTL and
            // empty-value fallback.
            final AudioManager manager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    boolean music = manager.isMusicActive();
                    if (music) {
                        if((VectorApplication.sLastArtist != null && !VectorApplication.sLastArtist.equals(""))
                                || (VectorApplication.sLastTrack != null && !VectorApplication.sLastTrack.equals(""))) {
                            int ttlForStream = DateTimeUtils.getVectorTimeFromUnixTime((int) ((Calendar.getInstance().getTimeInMillis() / 1000) + AppHelper.TTL_INTERVAL_SECONDS));

                            StreamsManager.setUpdateData(MUSIC_AUTHOR_UUID, VectorApplication.sLastArtist, ttlForStream, context);
                            StreamsManager.setUpdateData(MUSIC_NAME_UUID, VectorApplication.sLastTrack, ttlForStream, context);

                            List<PushUpdateRoute> routeList = StreamsManager.getUpdates(context);

                            for (PushUpdateRoute route : routeList) {
                                BluetoothManager.sendStreamValue(context, route);
                            }
                        } else {
                            NoMusicTrigger.setAlarm(context);
                        }
                    }
                }
            }, 1500);

        } else if (destination.equals(APPLICATION_ACTION_DESTINATION_ENDPOINT_VOL_DOWN)) {
            //Vol-Down
            audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
        } else if (destination.equals(APPLICATION_ACTION_DESTINATION_ENDPOINT_VOL_UP)) {
            //Vol-Up
            audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
        } else if (destination.equals(APPLICATION_ACTION_DESTINATION_ENDPOINT_PREV_TRACK)) {
            //Previous
            KeyEvent event = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PREVIOUS);
            audioManager.dispatchMediaKeyEvent(event);
            event = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MEDIA_PREVIOUS);
            audioManager.dispatchMediaKeyEvent(event);

        } else if (destination.equals(APPLICATION_ACTION_DESTINATION_ENDPOINT_NEXT_TRACK)) {
            //Next
            KeyEvent event = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_NEXT);
            audioManager.dispatchMediaKeyEvent(event);
            event = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MEDIA_NEXT);
            audioManager.dispatchMediaKeyEvent(event);

        } else {
            testForCameraButtonAction(context, destination);
        }

    }

    /**
     * First starts the camera from the context as it is; if that throws, for example because
     * startActivity from a non-Activity context without FLAG_ACTIVITY_NEW_TASK raises
     * AndroidRuntimeException, it builds the intent again with that flag. The retry gets a new
     * timestamped file name, and an exception from the retry propagates to the caller.
     */
    public static void tryOpenCamera(Context context, SharedPreferences pref) {

        try {

            openCamera(context, false, pref);
        } catch (Exception exception) {
            openCamera(context,true,pref);
        }

    }

    /**
     * Hands all press details to a new AppDataRequesterHelper and enqueues the request; the signed
     * watchface byte arrives here widened to int.
     */
    private static void callCloudForButtonPress(Context context, int appId, int watchfaceId, EventDestination.ButtonWatch buttonWatch, int refreshTime, int ttlTime, String buttonName, String buttonAction) {

        AppDataRequesterHelper helper = new AppDataRequesterHelper(context);
        helper.setData(appId,watchfaceId,buttonWatch,refreshTime,ttlTime,buttonName,buttonAction).enqueueRequest();

    }



    /**
     * The helper parses the binary payload and exposes mAppId, watchfaceId and elementId, which
     * select the app, watchface and element. The same helper is passed on so a CLOUD datasource
     * can enqueue it directly. Out-of-range watchface or element indices are dropped without a
     * log.
     */
    public static void handleDataRequest(Context context, DataMessage dataMsg) {

        AppDataRequesterHelper helper = new AppDataRequesterHelper(context);
        helper.setBinaryData(dataMsg.getData());

        DownloadedAppDetails app = CloudAppsDatabaseHandler.getFullAppDetails(helper.mAppId, context);

        if (app == null || app.content == null) {
            log.error("Request for details, yet app with id " + helper.mAppId + " is null in DB.");
        } else {
            if (helper.watchfaceId < app.content.watchfaces.size()) {
                Watchface watchface = app.content.watchfaces.get(helper.watchfaceId);

                if (helper.elementId < watchface.getElements().size()) {
                    Element element = watchface.getElements().get(helper.elementId);

                    // Any exception from handling the element is printed and not passed to the
                    // caller.
                    try {
                        handleRemoteMethod(context, helper, element);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * A null element does nothing, and a null datasource or label throws inside the try and is
     * only printed.
     */
    private static void handleRemoteMethod(Context context, AppDataRequesterHelper helper, Element element) {
        /*
            Check element datasource
         */
        if (element != null) {
            try {
                Element.DataSource datasource = element.getDatasource();
                // MOBILE with the update method writes the artist or the track, depending on the
                // element's stream label, and then sends every pending update even when the label
                // matches neither. MOBILE with any other method does nothing, and CLOUD enqueues
                // the helper's request.
                if (datasource.destinationType.equals(APPLICATION_ACTION_DESTINATION_TYPE_MOBILE)) {
                    String label = element.getDefaultStreamChannelSettings().getUniqueLabel();

                    // Unlike the button handlers, the values are written even when empty or null
                    // and whether or not music is playing.
                    if(datasource.remoteMethod.method.equals(APPLICATION_ACTION_DESTINATION_ENDPOINT_UPDATE)) {
                        if(label.equals(MUSIC_AUTHOR_UUID)) {
                            int ttlForStream = DateTimeUtils.getVectorTimeFromUnixTime((int) ((Calendar.getInstance().getTimeInMillis() / 1000) + AppHelper.TTL_INTERVAL_SECONDS));
                            StreamsManager.setUpdateData(MUSIC_AUTHOR_UUID, VectorApplication.sLastArtist, ttlForStream, context);
                        }
                        if(label.equals(MUSIC_NAME_UUID)) {
                            int ttlForStream = DateTimeUtils.getVectorTimeFromUnixTime((int) ((Calendar.getInstance().getTimeInMillis() / 1000) + AppHelper.TTL_INTERVAL_SECONDS));
                            StreamsManager.setUpdateData(MUSIC_NAME_UUID, VectorApplication.sLastTrack, ttlForStream, context);
                        }

                        List<PushUpdateRoute> routeList = StreamsManager.getUpdates(context);

                        for (PushUpdateRoute route : routeList) {
                            BluetoothManager.sendStreamValue(context, route);
                        }
                    }

                } else if (datasource.destinationType.equals(APPLICATION_ACTION_DESTINATION_TYPE_CLOUD)) {
                    helper.enqueueRequest();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds an alert with display time 0 and three callbacks. A middle press changes watchface
     * with eval "0", while the middle-start press and the down press refresh an element using an
     * eval that holds both watchface orders. The result is packed by packMessageForAlerts.
     */
    public static byte[] packCustomAlert(int appId, int csWatchfaceOrder, int actWatchfaceOrder, String title, String content, String label) {

        // The first order goes in the high byte and the second in the low byte: orders 2 and 5
        // give 2 * 256 + 5 = 517, written as "517".
        String eval = String.format("%d", (csWatchfaceOrder) * 0x100 + actWatchfaceOrder);

        List<AlertCallbacks> callbacks = new ArrayList<>();
        callbacks.add(new AlertCallbacks("0", Constants.SystemButtonCallbackIndex.BUTTON_CALLBACK_CHANGE_WATCHFACE.ordinal(), Constants.ButtonCallbackIndex.BUTTON_CALLBACK_ON_MIDDLE_PRESS.ordinal()));
        callbacks.add(new AlertCallbacks(eval, Constants.SystemButtonCallbackIndex.BUTTON_CALLBACK_REFRESH_ELEMENT.ordinal(), Constants.ButtonCallbackIndex.BUTTON_CALLBACK_ON_MIDDLE_START_PRESS.ordinal()));
        callbacks.add(new AlertCallbacks(eval, Constants.SystemButtonCallbackIndex.BUTTON_CALLBACK_REFRESH_ELEMENT.ordinal(), Constants.ButtonCallbackIndex.BUTTON_CALLBACK_ON_DOWN_PRESS.ordinal()));

        AlertMessage alertMessage = new AlertMessage(appId, title, content, label, 0, new AlertWatchFlags(true, false), callbacks);

        return AppHelper.packMessageForAlerts(alertMessage);
    }

    /*
        Packs an alert message into the byte format sent to the watch
     */
    public static byte[] packMessageForAlerts(AlertMessage alertMessage) {

        // The body buffer is sized by getSizeForDataAlerts, so every byte written here must match
        // that count or put() throws BufferOverflowException. Each string is a length byte equal
        // to its byte count plus one, then its bytes in the platform default charset, then a 0
        // terminator; null or empty strings become 01 00. The length is cast to a byte, so a
        // 255-byte string gives 256, which is stored as 0.
        ByteBuffer bufferBundle = ByteBuffer.allocate(getSizeForDataAlerts(alertMessage)).order(ByteOrder.LITTLE_ENDIAN);

        if (alertMessage.getTitle() != null && alertMessage.getTitle().length() > 0) {
            bufferBundle.put((byte) (alertMessage.getTitle().getBytes().length + 1));
            bufferBundle.put(alertMessage.getTitle().getBytes());
            bufferBundle.put((byte) 0x00);
        } else {
            bufferBundle.put((byte) 0x01);
            bufferBundle.put((byte) 0x00);
        }

        if (alertMessage.getContent() != null && alertMessage.getContent().length() > 0) {
            bufferBundle.put((byte) (alertMessage.getContent().getBytes().length + 1));
            bufferBundle.put(alertMessage.getContent().getBytes());
            bufferBundle.put((byte) 0x00);
        } else {
            bufferBundle.put((byte) 0x01);
            bufferBundle.put((byte) 0x00);
        }

        if (alertMessage.getLabel() != null && alertMessage.getLabel().length() > 0) {
            bufferBundle.put((byte) (alertMessage.getLabel().getBytes().length + 1));
            bufferBundle.put(alertMessage.getLabel().getBytes());
            bufferBundle.put((byte) 0x00);
        } else {
            bufferBundle.put((byte) 0x01);
            bufferBundle.put((byte) 0x00);
        }

        // Writes a count byte, then for each callback a key byte, an index byte and its eval in
        // the same string format; a null list writes only a count of 0.
        if (alertMessage.getCallbacks() != null) {
            bufferBundle.put((byte) (alertMessage.getCallbacks().size()));
            for (int i = 0; i < alertMessage.getCallbacks().size(); i++) {
                AlertCallbacks callbacks = alertMessage.getCallbacks().get(i);
                bufferBundle.put((byte) callbacks.getKey());
                bufferBundle.put((byte) callbacks.getIndex());
                if (callbacks.getEval() != null && callbacks.getEval().length() > 0) {
                    bufferBundle.put((byte) (callbacks.getEval().getBytes().length + 1));
                    bufferBundle.put(callbacks.getEval().getBytes());
                    bufferBundle.put((byte) 0x00);
                } else {
                    bufferBundle.put((byte) 0x01);
                    bufferBundle.put((byte) 0x00);
                }
            }
        } else {
            bufferBundle.put((byte) 0x00);
        }


        // Adds a 7-byte header in front of the body: 4-byte app id, 2-byte display time and 1 flag
        // byte. array() returns the whole backing array, which is exactly the body because its
        // size matches what was written.
        ByteBuffer bufferBundleWrapper = ByteBuffer.allocate(bufferBundle.limit() + 7).order(ByteOrder.LITTLE_ENDIAN);

        bufferBundleWrapper.putInt(alertMessage.getAppId());
        bufferBundleWrapper.putShort((short) alertMessage.getDisplayTime());
        // Bit 1 holds silent and bit 0 holds forced, so silent true and forced false give 0b10 =
        // 2.
        byte flagByte = (byte) ((byte) ((((alertMessage.getFlags().getSilent() ? 1 : 0) << 1)) | (byte) (((alertMessage.getFlags().getForced() ? 1 : 0) << 0))));
        bufferBundleWrapper.put(flagByte);

        bufferBundleWrapper.put(bufferBundle.array());

        return bufferBundleWrapper.array();
    }


    /**
     * Reads the error body as JSON in the AlertMessageResponse shape and returns data.alert. It
     * returns null when there is no response or no body, or when parsing or getData() throws. The
     * body is cast to TypedByteArray before the try, so the cast runs unguarded.
     */
    public static AlertMessage getAlertFromRetrofitError(RetrofitError error) {
        AlertMessage resp = null;

        if (error.getResponse() == null) {
            log.error("getAlertFromRetrofitError: getResponse is null!");
        } else if (error.getResponse().getBody() == null) {
            log.error("getAlertFromRetrofitError: getResponse's body is null!");
        } else {
            // new String uses the platform default charset to decode the body bytes.
            String bodyJson= (new String(((TypedByteArray) (error.getResponse().getBody())).getBytes()));

            Gson gson = new GsonBuilder()
                    .serializeNulls()
                    .create();

            try {
                AlertMessageResponse errorResponse = gson.fromJson(bodyJson, AlertMessageResponse.class);
                resp = errorResponse.getData().getAlert();
                return resp;
            } catch (Exception e) {
                return null;
            }
        }

        return resp;
    }

    /**
     * Mirrors packMessageForAlerts: each string costs its bytes plus 2 (only 2 if null or empty),
     * the callback count costs 1, and each callback costs 4 plus its eval bytes. Title "Hi", null
     * content, label "L" and evals "0", "517", "517" give 4 + 2 + 3 + 1 + 5 + 7 + 7 = 29 body
     * bytes, which is 36 with the header.
     */
    public static int getSizeForDataAlerts(AlertMessage alertMessage) {

        int size = 0;

        if (alertMessage.getTitle() != null)
            size += (alertMessage.getTitle().getBytes().length + 2);
        else
            size += 2;

        if (alertMessage.getContent() != null)
            size += (alertMessage.getContent().getBytes().length + 2);
        else
            size += 2;

        if (alertMessage.getLabel() != null)
            size += (alertMessage.getLabel().getBytes().length + 2);
        else
            size += 2;

        //callbacks length
        size += 1;
        if (alertMessage.getCallbacks() != null && alertMessage.getCallbacks().size() > 0) {

            for (int i = 0; i < alertMessage.getCallbacks().size(); i++) {

                if (alertMessage.getCallbacks().get(i).getEval() != null && alertMessage.getCallbacks().get(i).getEval().length() > 0)
                    size += (2+2 + alertMessage.getCallbacks().get(i).getEval().getBytes().length);
                else
                    size += 4;
            }
        }

        return size;
    }

    /**
     * Builds a cwac-cam2 camera intent that skips the confirmation screen, adds the photo to the
     * media store and uses high quality. Facing, mirroring, focus, flash and zoom come from
     * preferences, and a value outside the known cases leaves that option unset on the builder.
     * isException adds FLAG_ACTIVITY_NEW_TASK before starting the activity.
     */
    public static void openCamera(Context context, boolean isException, SharedPreferences pref) {

        CameraActivity.IntentBuilder builder = new CameraActivity.IntentBuilder(context);
        builder.skipConfirm();

        if (pref.getBoolean(PREF_FFC, false)) {

            builder.facing(Facing.FRONT);
        } else {

            builder.facing(Facing.BACK);
        }

        builder.updateMediaStore();

        if (pref.getBoolean(PREF_MIRROR_PREVIEW, false)) {
            builder.mirrorPreview();
        }

        builder.quality(AbstractCameraActivity.Quality.HIGH);

        // The default of -1 matches no case, so focus is left to the library unless 0, 1 or 2 is
        // stored.
        int focusMode = SharedPreferencesHelper.getIntPreference(PREF_FOCUS_MODE, -1, context);

        switch (focusMode) {
            case 0:
                builder.focusMode(FocusMode.CONTINUOUS);
                break;
            case 1:
                builder.focusMode(FocusMode.OFF);
                break;
            case 2:
                builder.focusMode(FocusMode.EDOF);
                break;
            default:
                break;
        }

        // Flash is stored as a string; a non-numeric value makes parseInt throw
        // NumberFormatException before any activity starts.
        int flashMode = Integer.parseInt(pref.getString(PREF_FLASH_MODE, "-1"));

        switch (flashMode) {
            case 0:
                builder.flashMode(FlashMode.OFF);
                break;
            case 1:
                builder.flashMode(FlashMode.ALWAYS);
                break;
            case 2:
                builder.flashMode(FlashMode.AUTO);
                break;
            case 3:
                builder.flashMode(FlashMode.REDEYE);
                break;
            default:
                break;
        }

        int zoomStyle = Integer.parseInt(pref.getString(PREF_ZOOM_STYLE, "0"));

        // 0 falls through to 1, so both values give pinch zoom; the default of "0" therefore also
        // gives pinch.
        switch (zoomStyle) {
            case 0:
                //NONE - but we go on Pinch
            case 1:
                builder.zoomStyle(ZoomStyle.PINCH);
                break;
            case 2:
                builder.zoomStyle(ZoomStyle.SEEKBAR);
                break;
            default:
                break;
        }

        // The current time in milliseconds names the file, so each capture gets a distinct name
        // under the JalveZa folder.
        File output = new File(Environment.getExternalStorageDirectory(), VECTOR_PATH_DIRECTORY + Calendar.getInstance().getTimeInMillis() + ".jpg");
        builder.to(output);

        Intent intent = builder.build();

        // The activity starts as usual when isException is false; when it is true,
        // FLAG_ACTIVITY_NEW_TASK is added first.
        if (!isException) {

            context.startActivity(intent);
        } else {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    /**
     * Payload: 1-byte message type, 4-byte little-endian app id and 1-byte watchface index. A
     * request starts a live stream only if the live stream manager does not already hold that app
     * and watchface, so duplicate requests are ignored. A cancel removes the stream, and any other
     * type does nothing.
     */
    public static void handleWatchfaceRequest(Context context, DataMessage dataMsg) {
        ByteBuffer dataBuffer = ByteBuffer.wrap(dataMsg.getData()).order(ByteOrder.LITTLE_ENDIAN);
        byte messageType = dataBuffer.get();
        int appId = dataBuffer.getInt();
        byte watchfaceId = dataBuffer.get();

        switch (messageType) {
            case WATCHFACE_DATA_MESSAGE_TYPE_REQUEST:
                if (!VectorApplication.getLiveStreamManager().containsKey(appId, watchfaceId)) {

                    log.debug("DATA_MESSAGE_TYPE_REQUEST Request for " + appId + " watchfaceId " + watchfaceId);
                    VectorApplication.getLiveStreamManager().refreshLiveStreamManager(appId, watchfaceId);
                }
                break;

            case WATCHFACE_DATA_MESSAGE_TYPE_CANCEL:
                // The cancel branch logs with the same DATA_MESSAGE_TYPE_REQUEST prefix as
                // requests, so the word Cancel in the message is what tells the two apart in logs.
                log.debug("DATA_MESSAGE_TYPE_REQUEST Cancel for " + appId + " watchfaceId " + watchfaceId);
                VectorApplication.getLiveStreamManager().removeLiveStream(appId, watchfaceId);
                break;
        }
    }
}
