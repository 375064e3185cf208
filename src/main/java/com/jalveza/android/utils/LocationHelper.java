package com.jalveza.android.utils;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.widget.Toast;

import com.jalveza.android.R;
import com.jalveza.android.models.CloudElementSummary;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * LocationHelper class is used to request and retrieve device's location. The class adds some
 * extra conditions/parameters to classic LocationManager.
 *
 * LH registers for location updates and periodically queries the last known location. Locations
 * are collected in a pool; when the most recent ones are all accurate, the latest one is sent as
 * accurate. After a predefined period of time the search times out and the last retrieved
 * location (if any) is sent.
 *
 * If the first location found is already accurate and USE_LOCATION_CACHE_IF_AVAILABLE is set,
 * the search can stop there.
 */
public class LocationHelper implements LocationListener {

    private static final Logger log = LoggerFactory.getLogger(LocationHelper.class);

    /**
     * Should the first retrieved location be used directly if it is already accurate?
     */
    public static boolean USE_LOCATION_CACHE_IF_AVAILABLE = true;

    /**
     * Accuracy we require before we can use it
     */
    public static float ACCURACY_THRESHOLD = 10;

    /**
     * The size of the pool where locations are added.
     * All the most recent locations from the pool are required to be accurate.
     */
    public static float LOCATION_TESTING_POOL_SIZE = 2;

    /**
     * The delay between two queries at the location provider.
     */
    public static float LOCATION_QUERY_TIME_SECONDS = 3;

    /**
     * The timeout of the GPS update. All queries will be stopped if time expires.
     */
    public static float LOCATION_TIMEOUT_SECONDS = 15;

    /**
     * Used to mark that "Location Settings" activity has started.
     */
    public static boolean STARTED_LOCATION_SETTINGS_ACTIVITY = false;

    /**
     * The application context.
     */
    Context context;

    /**
     * Non-null while a search is running. stopLocationUpdates clears it, and every pending polled
     * query then does nothing.
     */
    VectorLocationCallback callback;
    /**
     * Used for displaying messages on a toast to provide feedback.
     */
    Context feedbackContext;

    /**
     * The locations retrieved so far.
     */
    List<Location> retrievedLocations;

    /**
     * The location manager
     */
    LocationManager locationManager;

    /**
     * The time of when the request was started
     */
    private long startTime = 0;

    /**
     * The recording mode.
     * Normal accuracy -> network provider
     * Accurate -> network and GPS providers
     *
     * Defaults to accurate
     */
    public static enum RequestAccuracy {
        /**
         * NORMAL_WIFI uses only the network provider. ACCURATE_GPS registers both network and GPS
         * for updates, but polls the last known fix from GPS only.
         */
        NORMAL_WIFI(LocationManager.NETWORK_PROVIDER), ACCURATE_GPS(LocationManager.GPS_PROVIDER);

        /**
         * The location provider used by this level of accuracy
         */
        private String locationProvider;

        /**
         * Constructor for RequestAccuracy
         * @param locationProvider the provider
         */
        RequestAccuracy(String locationProvider) {
            this.locationProvider = locationProvider;
        }

        /**
         * Get the location provider the level of accuracy needed
         * @return the location provider
         */
        String getLocationProvider() {
            return this.locationProvider;
        }
    }

    /**
     * The requested accuracy level.
     */
    private RequestAccuracy requestAccuracy = RequestAccuracy.ACCURATE_GPS;

    public LocationHelper(Context context) {
        // Keeps the application context, so the helper does not hold the caller's Activity. Toasts
        // and dialogs use other contexts.
        this.context = context.getApplicationContext();
        this.locationManager = (LocationManager) this.context.getSystemService(Context.LOCATION_SERVICE);
        this.retrievedLocations = new ArrayList<Location>();
    }

    /**
     * Set the requested location accuracy.
     * @param value normal or accurate
     * @return the current object
     */
    public LocationHelper setRequestAccuracy(RequestAccuracy value) {
        this.requestAccuracy = value;
        return this;
    }

    /**
     * Set a context to be used to show user messages about the process.
     * The feedback messages are shown as short toasts.
     * @param feedbackContext the context related to a UI object
     * @return the current object
     */
    public LocationHelper setFeedbackContext(Context feedbackContext) {
        this.feedbackContext = feedbackContext;
        return this;
    }

    /**
     * Shows a toast only when a feedback context is set. Null or empty text is ignored.
     */
    private void setFeedbackText(String feedback) {
        if (feedbackContext != null
                && feedback != null
                && !feedback.isEmpty()) {
            Toast.makeText(feedbackContext, feedback, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Check if the location is accurate
     * @return true is accurate (at ACCURACY_THRESHOLD at least).
     */
    public boolean isAccurate(Location l) {
        // Accuracy is a radius in meters, so lower is better. With the threshold at 10, an 8 m fix
        // is accurate, a 12 m fix is not, and exactly 10 counts as accurate.
        return (l.getAccuracy() <= ACCURACY_THRESHOLD);
    }

    /**
     * Check is location service is available for the requested accuracy.
     * @return true if the provider of the requested accuracy is enabled
     */
    public boolean isAvailable() {
        return this.locationManager.isProviderEnabled(this.requestAccuracy.getLocationProvider());
    }

    /**
     * Check if the GPS is active
     * @return true if the GPS location source is enabled
     */
    public boolean isGPSAvailable() {
        return this.locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    /**
     * Display UI dialog asking to enable GPS or location in order to continue.
     */
    public static void triggerGPSDisabledDialogWithApp(CloudElementSummary app, Activity context) {
        LocationHelper.triggerGPSDisabledDialogWithApp(app, context, null);
    }

    /**
     * This function triggers notifications that location services are not enabled on device.
     *
     * @param app app caller
     * @param context activity used to show the dialog and start the settings screen
     * @param dismissClickListener listener for when cancel/dismiss buttons are tapped by the user
     */
    public static void triggerGPSDisabledDialogWithApp(CloudElementSummary app, final Activity context, final DialogInterface.OnClickListener dismissClickListener) {
        // Needs an Activity both to show the dialog and to start the settings screen. The app name
        // is the title and is also passed into the message.
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(app.getName())
                .setMessage(context.getString(R.string.label_gps_disabled_confirm_text, app.getName()))
                .setPositiveButton(R.string.label_gps_disabled_confirm_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Set before the settings screen opens so a caller can check it when the
                        // user returns. Nothing in this class resets it.
                        STARTED_LOCATION_SETTINGS_ACTIVITY = true;
                        Intent i = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        context.startActivity(i);
                    }
                })
                .setNegativeButton(R.string.dismiss, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (dismissClickListener != null) {
                            dismissClickListener.onClick(dialog, which);
                        } else {
                            dialog.dismiss();
                        }
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        if (dismissClickListener != null) {
                            dismissClickListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                        }
                    }
                })
                .setIcon(android.R.drawable.ic_dialog_alert)
                .show();
    }

    /**
     * Start listening to the location updates.
     * It is strongly advised to call stopLocationUpdates() when the processing is finished.
     * For example: call stopLocationUpdates() in the callback one of the callback's calls.
     * Be sure that one of the callbacks will be called. The delay to accept a location might be short,
     * but the location should be trigger as fast as possible.
     * @param callback callback that gets called when location activity finishes
     * @return the current object
     */
    public LocationHelper startLocationUpdates(VectorLocationCallback callback) {
        log.debug("LOCATION HELPER: Starting location updates");

        // A null callback registers no listeners, and the scheduled query does nothing unless a
        // callback from an earlier start is still set. The Handler below and
        // requestLocationUpdates both bind to the calling thread's Looper, so call this from a
        // thread that has one.
        if (callback != null) {
            this.callback = callback;

            // Network updates are registered in both modes. ACCURATE_GPS adds GPS on top.
            locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, this);
            if (requestAccuracy == RequestAccuracy.ACCURATE_GPS) {
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, this);
            }

        }

        setFeedbackText("Requesting location...");


        // The first poll runs one query delay after start, not immediately.
        queryLocationManagerWithDelay();
        return this;
    }

    /**
     * We query for last known location.
     * This method will be called few (numerous) times in order to decide when the location should be sent.
     */
    private void queryLocationManagerWithDelay() {
        // let's wait!
        new Handler().postDelayed(new Runnable() {
            // The cast applies before the multiply, so a fractional LOCATION_QUERY_TIME_SECONDS is
            // truncated: 2.5 gives 2000 ms and 3 gives 3000 ms.
            @Override
            public void run() {
                // Each run reschedules itself only from inside this check. Once the callback is
                // cleared, the chain of queries ends.
                if (callback != null) {

                    log.debug("LOCATION HELPER: Location query");

                    // check if it's set
                    if (startTime == 0) {
                        // The timeout window starts at the first poll, not at the start call. With
                        // the defaults the first poll runs at about 3 s and the timeout about 15 s
                        // after that.
                        startTime = System.currentTimeMillis();
                        log.debug("LOCATION HELPER: First location query");
                    }

                    // query the natural way
                    Location location = locationManager.getLastKnownLocation(requestAccuracy.getLocationProvider());

                    setFeedbackText("Requesting location...");
                    if (location == null) {
                        log.debug("LOCATION HELPER: Last known location is null");

                        // At most one pair of single-update requests is pending at a time. The
                        // flag is cleared by onLocationChanged or by stopLocationUpdates.
                        if (!isRequestingSingleLocationUpdate) {
                            isRequestingSingleLocationUpdate = true;
                            // no cached location, request a single update
                            locationManager.requestSingleUpdate(LocationManager.NETWORK_PROVIDER, LocationHelper.this, null);
                            if (requestAccuracy == RequestAccuracy.ACCURATE_GPS) {
                                locationManager.requestSingleUpdate(LocationManager.GPS_PROVIDER, LocationHelper.this, null);
                            }
                        }
                    } else {
                        // The first fix is always added. Later polled fixes are added only when
                        // they differ from the newest pool entry (distance not 0), so re-reading
                        // the same cached fix does not fill the pool.
                        if (!retrievedLocations.isEmpty() &&
                                (retrievedLocations.isEmpty() ||
                                        retrievedLocations.get(retrievedLocations.size() - 1).distanceTo(location) == 0)) {
                            // same location
                            log.debug("LOCATION HELPER: Last known location is the same as last one");
                        } else {
                            // location exists!
                            // store it where you can and compare it
                            log.debug("LOCATION HELPER: Last known location is retrieved");
                            retrievedLocations.add(location);

                            // send location even though it's occasional
                            if (callback != null) {
                                // onLocation fires for every new fix, accurate or not, before any
                                // accuracy decision.
                                callback.onLocation(location);
                            }

                            // let's see if we should use it already
                            if (retrievedLocations.size() == 1
                                    && USE_LOCATION_CACHE_IF_AVAILABLE
                                    && isAccurate(location)) {
                                // If the very first pool entry is already accurate, the pool test
                                // is skipped.
                                if (callback != null) {
                                    callback.onAccurateLocation(location);
                                }
                            } else {
                                // new location added ... it might be accurate!
                                onNewLocationAdded();
                            }
                        }
                    }

                    // we make a security check here to see if we timed out
                    if (System.currentTimeMillis() - startTime < LOCATION_TIMEOUT_SECONDS * 1000) {
                        // re-run the query
                        log.debug("LOCATION HELPER: Location query will run again next time");
                        // Polling continues after onAccurateLocation has fired. Only
                        // stopLocationUpdates or the timeout ends it, so callers should stop in
                        // the callback.
                        queryLocationManagerWithDelay();
                    } else {
                        // we timeout out. notify after if there are any results
                        if (callback != null) {
                            if (!retrievedLocations.isEmpty()) {
                                log.debug("LOCATION HELPER: TIMEOUT - Sent last location retrieved");
                                // At timeout the newest pool entry is sent as accurate whatever
                                // its accuracy. The caller gets either this or onTimeoutError, and
                                // polling then ends.
                                callback.onAccurateLocation(retrievedLocations.get(retrievedLocations.size() - 1));
                            } else {
                                log.debug("LOCATION HELPER: TIMEOUT - No location retrieved");
                                setFeedbackText("Location timeout");
                                callback.onTimeoutError();
                            }
                        }
                    }
                }
            }
        }, (long) LOCATION_QUERY_TIME_SECONDS * 1000);
    }

    /**
     * Stop processing location
     * @return the current object
     */
    public LocationHelper stopLocationUpdates() {
        log.debug("LOCATION HELPER: Stoping location updates");

        // A single removeUpdates covers continuous and single-update registrations, since all of
        // them use this listener.
        locationManager.removeUpdates(this);
        if (isRequestingSingleLocationUpdate) {
            isRequestingSingleLocationUpdate = false;
        }

        // reset listener
        startTime = 0;
        retrievedLocations.clear();
        // Resetting startTime gives the next start a fresh timeout window.
        callback = null;

        return this;
    }

    /**
     * Is there a process checking for location?
     * @return true if there is an existing process running
     */
    public boolean isRequestingLocationUpdates() {
        // True from a start with a non-null callback until stopLocationUpdates.
        return callback != null;
    }

    private boolean isRequestingSingleLocationUpdate = false;
    /**
     * Trigger when device has actually sent location update
     * @param location location to update
     */
    @Override
    public void onLocationChanged(Location location) {
        // Any update ends a pending single request, so a later null last-known fix can ask again.
        if (isRequestingSingleLocationUpdate) {
            isRequestingSingleLocationUpdate = false;
        }

        if (location != null) {
            log.debug("LOCATION HELPER: Location retrieved by the system");
            // Fixes delivered by the system are added without the duplicate check applied to
            // polled fixes.
            retrievedLocations.add(location);

            if (callback != null) {
                callback.onLocation(location);
            }

            // new location added
            onNewLocationAdded();
        }
    }

    @Override
    public void onStatusChanged(String s, int i, Bundle bundle) {}
    @Override
    public void onProviderEnabled(String s) {}
    @Override
    public void onProviderDisabled(String s) {}

    /**
     * Checks whether the most recent locations in the pool are all accurate and, if so, sends
     * the latest one as accurate.
     */
    protected void onNewLocationAdded() {
        // The pool size is a float. With 2, at least two entries are needed before testing.
        if (retrievedLocations.size() >= LOCATION_TESTING_POOL_SIZE) {
            log.debug("LOCATION HELPER: Location was added to pool, making comparison");
            boolean canSendAccurateLocation = true;

            // Tests the newest LOCATION_TESTING_POOL_SIZE entries. With accuracies 25, 8, 6, the
            // last two (8 and 6) pass and the 6 m fix is sent. With 25, 6, 12 nothing is sent.
            for (int i = 1; i <= LOCATION_TESTING_POOL_SIZE; i++) {
                // recent first
                Location location = retrievedLocations.get(retrievedLocations.size() - i);
                canSendAccurateLocation &= isAccurate(location);
            }

            if (canSendAccurateLocation) {
                log.debug("LOCATION HELPER: We found accurate location");
                setFeedbackText("Location found");
                // prepare for sending last (recent) location
                if (callback != null) {
                    // Can fire again on each later fix while the newest entries stay accurate.
                    // Stop updates to receive it once.
                    callback.onAccurateLocation(retrievedLocations.get(retrievedLocations.size() - 1));
                }
            } else {
                // let's wait some more
                log.debug("LOCATION HELPER: Location not accurate enough");
            }
        } else {
            // not enough to make comparisons
            log.debug("LOCATION HELPER: Location was added to pool, still not enough location objects to make a comparison");
        }
    }

    /**
     * Callback interface to be sent when location search is done (or timeout).
     */
    public static interface VectorLocationCallback {
        public void onLocation(Location location);
        public void onAccurateLocation(Location location);
        public void onTimeoutError();
    }

    @Override
    protected void finalize() throws Throwable {
        this.retrievedLocations.clear();
        if (this.isRequestingLocationUpdates()) {
            this.stopLocationUpdates();
        }

        // finish by finalizing
        super.finalize();
    }

    /**
     * Returns at once with the last known fix, preferring GPS over network when GPS has one. It
     * also registers this listener on each enabled provider (1 ms, 1 m), and that stays registered
     * until stopLocationUpdates, feeding the pool and any callback. Returns null when both
     * providers are off, no fix is cached, or an exception such as a missing-permission
     * SecurityException is thrown.
     */
    public Location getLocation() {

        Location location = null;
        try {
            boolean isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);

            // getting network status
            boolean isNetworkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

            if (isGPSEnabled || isNetworkEnabled) {
                if (isNetworkEnabled) {
                    locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER,
                            1,
                            1, this);
                    if (locationManager != null) {
                        location = locationManager
                                .getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                        log.debug("LocationHelper: get location from network");
                    }
                }

                if (isGPSEnabled) {
                    locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER,
                            1,
                            1, this);
                    if (locationManager != null) {
                        Location locGps = locationManager
                                .getLastKnownLocation(LocationManager.GPS_PROVIDER);

                        if (locGps != null) {
                            log.debug("LocationHelper: get location from gps");
                            location = locGps;
                        }
                    }
                }

            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        if(location != null) {
            log.debug("GPS location latitude " + location.getLatitude() + " longitude " + location.getLongitude()
                            + " hasSpeed " + location.hasSpeed() + " speed " + location.getSpeed() + " "
                            + location.getAltitude()
            );
        }

        return location;

    }
}
