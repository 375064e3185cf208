/*
 * Polls the device location on a shared timer and sends GPS readings (latitude, longitude, speed,
 * pace, altitude) to the watch as stream values. refreshLiveStreamManager builds one LiveStream
 * per user setting of the active streams for an app and watchface pair, and each addLiveStream
 * call reschedules the tick through refreshStreams. Each tick subtracts the elapsed delay from
 * every stream's countdown, formats values for the streams that reached zero, pushes the pending
 * updates over Bluetooth, and reposts itself while any stream remains. mStreamList,
 * mLiveStreamHash and the Handler are shared state that removal, clearing and link loss all reset.
 */
package com.jalveza.android.managers;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Handler;
import android.support.v4.content.ContextCompat;

import com.squareup.otto.Subscribe;
import com.jalveza.android.R;
import com.jalveza.android.VectorApplication;
import com.jalveza.android.events.LinkStateChangedEvent;
import com.jalveza.android.managers.incoming_data_handlers.AppHelper;
import com.jalveza.android.models.LiveStream;
import com.jalveza.android.models.PushUpdateRoute;
import com.jalveza.android.models.Stream;
import com.jalveza.android.models.settings.Setting;
import com.jalveza.android.service.ble.BluetoothManager;
import com.jalveza.android.utils.Helpers;
import com.jalveza.android.utils.LocationHelper;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LiveStreamManager extends StreamsManager implements LiveStreamManagerInterface {

    public static final String LATITUDE_KEY = "GPS_LAT";
    public static final String LONGITUDE_KEY = "GPS_LON";
    public static final String SPEED_KEY = "GPS_SPD";
    public static final String PACE_KEY = "GPS_PACE";
    public static final String ALTITUDE_KEY = "GPS_ALT";

    public static final double NUMBER_OF_FEET_PER_METER = 3.28084;

    /**
     * Speed and pace are only computed when the fix's reported accuracy is below this many meters.
     */
    private static final float MIN_ACC = 20f;
    private static final int PACE_MULT = 60;

    private static final float METER_PER_SECOND_TO_MILES_PER_HOUR = 2.23694f;
    /**
     * In meters per second; 0.278 * 3.6 = 1.0008 km/h.
     */
    private static final float SPEED_MIN_LIMIT = 0.278f;

    /**
     * Streams currently ticking, one entry per user setting, possibly several per app and
     * watchface pair.
     */
    private List<LiveStream> mStreamList;
    /**
     * Holds "appId:watchfaceId" keys, e.g. app 3 and watchface 7 give "3:7"; the set drops
     * duplicates, so one key stands for all settings of that pair.
     */
    private Set<String> mLiveStreamHash;
    private LocationHelper mLocationHelper;
    private Context mContext;

    private static final float GPS_LOCATION_TIMEOUT = 10.f;
    /**
     * Delay in ms between ticks. It starts at Integer.MAX_VALUE and setNextUpdateTime only takes
     * the minimum with it, so the value can only decrease over the object's life.
     */
    private int mNextUpdate = Integer.MAX_VALUE;

    private static final Logger log = LoggerFactory.getLogger(LiveStreamManager.class);

    /**
     * The Handler is created with the constructing thread's Looper, so the runnable runs on that
     * thread.
     */
    private Handler mLiveStreamHandler;
    private Runnable mLiveStreamRunnable;

    /**
     * Set by refreshLiveStreamManager and used by pushDataToWatch to pick which updates to send.
     */
    private Integer currentApplicationId;
    private Integer currentWatchfaceId;

    /**
     * Pads pace minutes and seconds to two digits, e.g. 6 becomes "06".
     */
    private DecimalFormat formatter = new DecimalFormat("00");

    public LiveStreamManager(Context context) {
        mContext = context;
        mLocationHelper = new LocationHelper(mContext);
        mStreamList = new ArrayList<>();
        mLiveStreamHash = new HashSet<>();

        mLiveStreamHandler = new Handler();
        mLiveStreamRunnable = new Runnable() {
            @Override
            public void run() {

                // Must run before the due check: it charges the delay just waited against every
                // countdown.
                computeTimers();

                // Streams created with a countdown of 0 turn negative after the first subtraction,
                // which still counts as due, so they produce a value on the first tick.
                for (int i = 0; i < mStreamList.size(); ++i) {
                    if (mStreamList.get(i).getNextUpdate() <= 0) {
                        LiveStream toPush = mStreamList.get(i);

                        getDataForWatch(toPush);

                        // Restarts the countdown, in ms like mNextUpdate, only for streams that
                        // produced a value on this tick.
                        toPush.setNextUpdate(toPush.getRefreshInterval() * 1000);
                    }
                }

                // Sends once per tick after all due values are stored, even if no stream was due
                // on this tick.
                pushDataToWatch();

                // Stops the loop once the list is empty; refreshStreams starts it again on the
                // next add.
                if(mStreamList.size() > 0) {

                    mLiveStreamHandler.postDelayed(mLiveStreamRunnable, mNextUpdate);
                }
            }
        };

        // Register on Otto bus to receive link state changes
        VectorApplication.getEventBus().register(this);
    }

    @Override
    public void addLiveStream(LiveStream liveStream) {

        if (liveStream == null) {
            log.error("Live stream add - stream is null");
            return;
        }

        // Location updates are started only with fine-location permission; the callbacks do
        // nothing because getDataForWatch reads the latest fix later through getLocation.
        if (isPermissionGranted(Manifest.permission.ACCESS_FINE_LOCATION, mContext)) {

            mLocationHelper.startLocationUpdates((new LocationHelper.VectorLocationCallback() {
                @Override
                public void onAccurateLocation(Location location) {}

                @Override
                public void onLocation(final Location location) {}

                @Override
                public void onTimeoutError() {}
            }));
        }

        // Adding reschedules the tick, so adding many streams in a row keeps cancelling and
        // reposting it, and only the last post stays pending.
        mStreamList.add(liveStream);

        refreshStreams();
    }

    public static boolean isPermissionGranted(String permission, Context context) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Valid when non-null and less than 10 s old; the age in ms is integer-divided first, so 9999
     * ms gives 9 (valid) while 10000 ms gives 10 (stale).
     */
    private boolean isLocationValid(Location location){

        return (location != null && ( ((System.currentTimeMillis() - location.getTime()) / 1000) < GPS_LOCATION_TIMEOUT));
    }

    /**
     * Checks the stream value for each key in the order latitude, longitude, speed, pace,
     * altitude, and the first one contained wins. For every key except pace, the value with the
     * key removed is used as a String.format pattern. Each branch stores a string for the stream's
     * label: the GPS-off text when GPS is unavailable, the no-data text for a stale or unusable
     * fix, otherwise the formatted reading.
     */
    private void getDataForWatch(LiveStream liveStream) {

        if (liveStream.getValue().contains(LATITUDE_KEY)) {

            if (mLocationHelper.isGPSAvailable()) {

                // For example, a value of "%.4fGPS_LAT" leaves the pattern "%.4f", which gets the
                // latitude.
                String format = liveStream.getValue().replace(LATITUDE_KEY, "");
                Location location = mLocationHelper.getLocation();
                if(isLocationValid(location)){

                    String result = String.format(format, location.getLatitude());
                    StreamsManager.setUpdateData(liveStream.getChannelSettings().getUniqueLabel(),
                            result, -1, mContext);

                }else{
                    StreamsManager.setUpdateData(liveStream.getChannelSettings().getUniqueLabel(),
                            mContext.getString(R.string.no_gps_data), -1, mContext);
                }
            } else {

                StreamsManager.setUpdateData(liveStream.getChannelSettings().getUniqueLabel(),
                        mContext.getString(R.string.gps_off), -1, mContext);
            }
        } else if (liveStream.getValue().contains(LONGITUDE_KEY)) {

            if (mLocationHelper.isGPSAvailable()) {

                String format = liveStream.getValue().replace(LONGITUDE_KEY, "");
                Location location = mLocationHelper.getLocation();
                if(isLocationValid(location)){

                    String result = String.format(format, location.getLongitude());
                    StreamsManager.setUpdateData(liveStream.getChannelSettings().getUniqueLabel(),
                            result, -1, mContext);
                }else{
                    StreamsManager.setUpdateData(liveStream.getChannelSettings().getUniqueLabel(),
                            mContext.getString(R.string.no_gps_data), -1, mContext);
                }
            } else {

                StreamsManager.setUpdateData(liveStream.getChannelSettings().getUniqueLabel(),
                        mContext.getString(R.string.gps_off), -1, mContext);
            }
        } else if (liveStream.getValue().contains(SPEED_KEY)) {

            if (mLocationHelper.isGPSAvailable()) {

                String format = liveStream.getValue().replace(SPEED_KEY, "");
                Location location = mLocationHelper.getLocation();
                // Speed also requires a reported speed and accuracy under MIN_ACC; failing either
                // gives the same no-data text as a stale fix.
                if(isLocationValid(location) && location.hasSpeed() && (location.getAccuracy() < MIN_ACC )){

                    //min speed limit of 1km/h
                    if(location.getSpeed() > SPEED_MIN_LIMIT) {
                        if (Helpers.isMetricFormat(mContext)) {
                            // m/s to km/h: 2.5 m/s * 3.6 = 9.0 km/h.
                            final float kmSpeed = location.getSpeed() * 3.6f;

                            String result = String.format(format, kmSpeed);
                            StreamsManager.setUpdateData(liveStream.getChannelSettings().getUniqueLabel(),
                                    result + " km/h", -1, mContext);
                        } else {
                            final float mileSpeed = location.getSpeed() * METER_PER_SECOND_TO_MILES_PER_HOUR;

                            String result = String.format(format, mileSpeed);

                            StreamsManager.setUpdateData(liveStream.getChannelSettings().getUniqueLabel(),
                                    result + " mph", -1, mContext);
                        }
                    }else{
                        if (Helpers.isMetricFormat(mContext)) {
                            StreamsManager.setUpdateData(liveStream.getChannelSettings().getUniqueLabel(),
                                    mContext.getString(R.string.no_value_speed) + "km/h", -1, mContext);
                        } else {
                            StreamsManager.setUpdateData(liveStream.getChannelSettings().getUniqueLabel(),
                                    mContext.getString(R.string.no_value_speed) + "mph", -1, mContext);
                        }
                    }
                }else{
                    StreamsManager.setUpdateData(liveStream.getChannelSettings().getUniqueLabel(),
                            mContext.getString(R.string.no_gps_data), -1, mContext);
                }
            } else {

                StreamsManager.setUpdateData(liveStream.getChannelSettings().getUniqueLabel(),
                        mContext.getString(R.string.gps_off), -1, mContext);
            }
        } else if (liveStream.getValue().contains(PACE_KEY)) {


            // Pace ignores any format text in the stream value and always builds "mm:ss" plus a
            // unit.
            if (mLocationHelper.isGPSAvailable()) {

                Location location = mLocationHelper.getLocation();

                if(isLocationValid(location) && location.hasSpeed() && (location.getAccuracy() < MIN_ACC) ){

                    //min speed limit of 1km/h
                    if(location.getSpeed() > SPEED_MIN_LIMIT) {

                        //pace(min/km) = 60 / speed(km/h)
                        //pace(min/mile) = 60 / speed(mile/h)

                        if (Helpers.isMetricFormat(mContext)) {
                            // Worked example: 2.5 m/s gives 9 km/h and pace 60 / 9 = 6.667, so min
                            // = 6, frac = 0.667, hundredParts = 66, seconds = 60 * 66 / 100 = 39
                            // with integer division, shown as "06:39/km".
                            final float kmSpeed = location.getSpeed() * 3.6f;

                            //25.2 min/km -> should become 25:12min/km
                            float pace = PACE_MULT / kmSpeed;
                            int min = (int) pace;
                            float frac = pace - (float)min;

                            // Seconds come from the first two decimals of the fraction, so any
                            // part finer than 1/100 of a minute is dropped.
                            int hundredParts = (int)(100.0*frac);
                            int seconds = 60 * hundredParts / 100;

                            //limit of 59 min/km
                            if(pace < 59) {
                                StreamsManager.setUpdateData(liveStream.getChannelSettings().getUniqueLabel(),
                                        "" + formatter.format(min) + ":" + formatter.format(seconds) + "/km", -1, mContext);
                            }else{
                                StreamsManager.setUpdateData(liveStream.getChannelSettings().getUniqueLabel(),
                                        mContext.getString(R.string.no_value_pace) + "/km", -1, mContext);
                            }
                        } else {
                            // The same conversion as the metric branch, with miles per hour;
                            // speeds above SPEED_MIN_LIMIT can still give a pace of 59 or more,
                            // which shows the no-value text instead.
                            final float mileSpeed = location.getSpeed() * METER_PER_SECOND_TO_MILES_PER_HOUR;

                            //25.2 min/mile -> should become 25:12 min/mile
                            float pace = PACE_MULT / mileSpeed;

                            int min = (int) pace;
                            float frac = pace - (float)min;
                            int hundredParts = (int)(100.0*frac);

                            int seconds = 60 * hundredParts / 100;

                            //limit of 59 min/mile
                            if(pace < 59) {
                                StreamsManager.setUpdateData(liveStream.getChannelSettings().getUniqueLabel(),
                                    "" + formatter.format(min) + ":" + formatter.format(seconds) + "/mi", -1, mContext);
                            }else{
                                StreamsManager.setUpdateData(liveStream.getChannelSettings().getUniqueLabel(),
                                    mContext.getString(R.string.no_value_pace) + "/mi", -1, mContext);
                            }
                        }
                    }else{
                        if (Helpers.isMetricFormat(mContext)) {
                            StreamsManager.setUpdateData(liveStream.getChannelSettings().getUniqueLabel(),
                                    mContext.getString(R.string.no_value_pace) + "/km", -1, mContext);
                        } else {
                            StreamsManager.setUpdateData(liveStream.getChannelSettings().getUniqueLabel(),
                                    mContext.getString(R.string.no_value_pace) + "/mi", -1, mContext);
                        }
                    }
                }else {
                    StreamsManager.setUpdateData(liveStream.getChannelSettings().getUniqueLabel(),
                            mContext.getString(R.string.no_gps_data), -1, mContext);
                }
            } else {

                StreamsManager.setUpdateData(liveStream.getChannelSettings().getUniqueLabel(),
                        mContext.getString(R.string.gps_off), -1, mContext);
            }
        } else if (liveStream.getValue().contains(ALTITUDE_KEY)) {

            if (mLocationHelper.isGPSAvailable()) {

                // Altitude is formatted in meters or, in imperial format, feet: 100 m * 3.28084 =
                // 328.084 ft; the unit is appended right after the formatted number.
                String format = liveStream.getValue().replace(ALTITUDE_KEY, "");
                Location location = mLocationHelper.getLocation();
                if(isLocationValid(location) && location.hasAltitude() ){

                    if (Helpers.isMetricFormat(mContext)) {
                        final double meters = location.getAltitude();

                        String result = String.format(format, meters);
                        StreamsManager.setUpdateData(liveStream.getChannelSettings().getUniqueLabel(),
                                result+"m", -1, mContext);

                    } else {
                        final double meters = location.getAltitude();
                        final double feet = meters * NUMBER_OF_FEET_PER_METER;

                        String result = String.format(format, feet);
                        StreamsManager.setUpdateData(liveStream.getChannelSettings().getUniqueLabel(),
                                result+"ft", -1, mContext);
                    }
                }else{
                    StreamsManager.setUpdateData(liveStream.getChannelSettings().getUniqueLabel(),
                            mContext.getString(R.string.no_gps_data), -1, mContext);
                }
            } else {

                StreamsManager.setUpdateData(liveStream.getChannelSettings().getUniqueLabel(),
                        mContext.getString(R.string.gps_off), -1, mContext);
            }
        }
    }

    /**
     * Fetches the updates queued for the current app and watchface and sends each route
     * separately.
     */
    private void pushDataToWatch() {

        List<PushUpdateRoute> mRoutes = StreamsManager.getUpdatesForLiveStream(mContext, currentApplicationId, currentWatchfaceId);
        for (PushUpdateRoute route : mRoutes) {

            BluetoothManager.sendStreamValue(mContext, route);

        }
    }

    /**
     * Subtracts the last scheduled delay from every countdown; with intervals of 5 s and 15 s the
     * delay is 5000 ms, so the 15 s stream goes 15000, 10000, 5000, 0 and is due on every third
     * tick after it last produced a value.
     */
    private void computeTimers(){
        for(int i = 0 ; i < mStreamList.size(); ++i){

            LiveStream tempTimer = mStreamList.get(i);

            tempTimer.setNextUpdate(tempTimer.getNextUpdate() - mNextUpdate);
        }
    }

    /**
     * Lowers mNextUpdate to the shortest refresh interval in ms among current streams; it is not
     * raised again when a short-interval stream is removed.
     */
    private void setNextUpdateTime(){
        for(int i = 0 ; i < mStreamList.size(); ++i){

            mNextUpdate = Math.min(mNextUpdate, (mStreamList.get(i).getRefreshInterval() * 1000));
        }
    }

    @Override
    public void removeLiveStream(int appId, int watchfaceId) {

        // The key is dropped even when no matching stream is in the list.
        mLiveStreamHash.remove("" + appId + ":" + watchfaceId);

        if ((mStreamList != null) && (mStreamList.size() > 0)) {
            // Matches are gathered first and removed together, so the index loop never runs over a
            // list that shrinks under it.
            List<LiveStream> liveStreamList = new ArrayList<>();
            for (int i = 0; i < mStreamList.size(); ++i) {
                if (mStreamList.get(i).getAppId() == appId && mStreamList.get(i).getWatchfaceId() == watchfaceId) {
                    liveStreamList.add(mStreamList.get(i));
                }
            }

            mStreamList.removeAll(liveStreamList);
            // Only runs when the list had entries before removal, so removing from an empty list
            // leaves the timer and location updates untouched.
            refreshStreams();
        }

    }

    /**
     * Recomputes the delay, then either stops location updates and the tick when no streams are
     * left, or replaces any pending tick with one fresh post so at most one is queued.
     */
    private void refreshStreams(){

        setNextUpdateTime();

        if(mStreamList.size() == 0){

            mLocationHelper.stopLocationUpdates();
            mLiveStreamHandler.removeCallbacks(mLiveStreamRunnable);
        }else {
            mLiveStreamHandler.removeCallbacks(mLiveStreamRunnable);
            mLiveStreamHandler.postDelayed(mLiveStreamRunnable, mNextUpdate);
        }
    }

    /**
     * Uses the same "appId:watchfaceId" key as refreshLiveStreamManager.
     */
    public boolean containsKey (int appId, int watchfaceId){

        String key = "" + appId + ":" + watchfaceId;
        return mLiveStreamHash.contains(key);
    }

    /**
     * Empties both collections, cancels the pending tick and stops location updates.
     */
    public void clearLiveStreamManager(){
        if(mLiveStreamHash != null) {
            mLiveStreamHash.clear();
        }
        if(mLiveStreamHandler != null) {
            mLiveStreamHandler.removeCallbacks(mLiveStreamRunnable);
        }
        if(mStreamList != null) {
            mStreamList.clear();
        }
        if(mLocationHelper != null) {
            mLocationHelper.stopLocationUpdates();
        }
    }

    /**
     * Rebuilds the pair's streams from the stored active streams: old entries for the pair are
     * removed, the pair becomes the one pushDataToWatch sends for, and one LiveStream is added per
     * user setting.
     */
    @Override
    public synchronized void refreshLiveStreamManager(int appId, int watchfaceId) {

        log.debug("Debug - Refresh stream live");
        mLiveStreamHandler.removeCallbacks(mLiveStreamRunnable);
        final String liveHash = "" + appId + ":" + watchfaceId;

        // Also reschedules through refreshStreams, or stops location updates when nothing else is
        // left.
        removeLiveStream(appId, watchfaceId);

        currentApplicationId = appId;
        currentWatchfaceId = watchfaceId;

        List<Stream> streams = StreamsManager.getActiveLiveStreamsForAppAndWatchface(mContext, appId, watchfaceId);
        log.debug("Debug - Refresh stream live size: " + streams.size() + " " + mStreamList.size());
        for (int i = 0; i < streams.size(); ++i){

            Stream stream = streams.get(i);
            // Streams without channel settings or user settings contribute no LiveStream.
            if ((stream.getChannelSettings() != null) && (stream.getChannelSettings().getUserSettings() != null)) {
                Setting[] settings = stream.getChannelSettings().getUserSettings().values().toArray(new Setting[stream.getChannelSettings().getUserSettings().values().size()]);

                for (Setting setting : settings) {

                    LiveStream streamItem = new LiveStream();

                    streamItem.setStream(streams.get(i));
                    streamItem.setAppId(appId);
                    streamItem.setWatchfaceId(watchfaceId);
                    // A countdown of 0 makes the new stream due on the next tick.
                    streamItem.setNextUpdate(0);
                    // Clamped to at least AppHelper.MIN_REFRESH_TIME seconds; a setting equal to
                    // the minimum takes the minimum branch, which gives the same value.
                    streamItem.setRefreshInterval(setting.refreshInterval > AppHelper.MIN_REFRESH_TIME ? setting.refreshInterval : AppHelper.MIN_REFRESH_TIME);
                    streamItem.setValue(setting.value);

                    // Added per setting, but the set keeps one copy of the key.
                    mLiveStreamHash.add(liveHash);

                    // Goes through the application-wide manager rather than this instance, so the
                    // stream lands in that manager's list and timer.
                    VectorApplication.getLiveStreamManager().addLiveStream(streamItem);
                }
            }
        }
    }

    /**
     * Balances the registration made in the constructor.
     */
    public void closeEventBus(){
        VectorApplication.getEventBus().unregister(this);
    }

    /**
     * Otto calls this on each link-state event; only the disconnected case acts, resetting the
     * same state as clearLiveStreamManager.
     */
    @Subscribe
    public void handleLinkStateChangedEvent(final LinkStateChangedEvent event) {
        if (!Helpers.isWatchConnected()) {
            mLiveStreamHandler.removeCallbacks(mLiveStreamRunnable);
            mLiveStreamHash.clear();
            mStreamList.clear();
            mLocationHelper.stopLocationUpdates();
        }
    }
}
