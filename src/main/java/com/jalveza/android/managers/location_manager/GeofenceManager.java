/*
 * Registers one circular geofence around the device's last known location with Google Play
 * Services geofencing, and stores it in app preferences under a single key so it survives
 * restarts. initialSetup logs any stored geofence, gets the last location through the fused API on
 * mApiClient, builds a 2 km never-expiring geofence for dwell and exit transitions, saves it, then
 * passes it to addGeofences. Add and remove requests record the operation in mGeofenceRequestState
 * and send their results to this object's onResult. Both the add request and the remove-all
 * request use one cached PendingIntent that broadcasts a package-scoped action. Static helpers
 * read and clear the same preference key, and checkForLocationPermission attaches the stored
 * coordinates to a channel settings change when a setting asks for LOCATION_GEO_FENCING.
 */
package com.jalveza.android.managers.location_manager;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.location.LocationServices;
import com.squareup.otto.Subscribe;
import com.jalveza.android.VectorApplication;
import com.jalveza.android.events.GeofenceDwellEvent;
import com.jalveza.android.events.GeofenceErrorEvent;
import com.jalveza.android.events.GeofenceExitEvent;
import com.jalveza.android.events.LocationServicesChangedEvent;
import com.jalveza.android.models.ChannelSettingsChange;
import com.jalveza.android.models.LocationCloudRequestModel;
import com.jalveza.android.models.StreamPermission;
import com.jalveza.android.models.settings.Setting;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GeofenceManager implements
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener,
        ResultCallback {

    private static final Logger log = LoggerFactory.getLogger(GeofenceManager.class);

    public static final int CONNECTION_FAILURE_RESOLUTION_REQUEST = 9000;
    /**
     * NEVER_EXPIRE keeps the geofence registered until it is explicitly removed.
     */
    public static final long GEOFENCE_EXPIRATION_TIME = Geofence.NEVER_EXPIRE;
    /**
     * 15 * 60 * 1000 = 900000 ms, i.e. fifteen minutes.
     */
    public static final int LOITERING_DELAY_MILLIS = 15 * 60 * 1000;

    /**
     * 2000 m gives a 2 km radius around the last known location.
     */
    private static final float GEOFENCE_RADIUS_IN_METERS = 2000f;

    private Context mMainActivityContext;
    private GoogleApiClient mApiClient;

    /**
     * Records which geofencing request was issued last; it starts as NO_REQUEST, and addGeofences
     * and removeGeofences set it before sending.
     */
    private enum RequestState {ADD_GEOFENCE_REQUEST, REMOVE_GEOFENCE_REQUEST, NO_REQUEST}

    private enum GeofenecEvent {GEOFENCE_EVENT_ENTER, GEOFENCE_EVENT_DWELL, GEOFENCE_EVENT_EXIT}

    private RequestState mGeofenceRequestState = RequestState.NO_REQUEST;

    /**
     * Replaced by a fresh one-element list on each successful initialSetup run.
     */
    private ArrayList<Geofence> geofencesToMonitor;
    /**
     * Created lazily by getGeofencePendingIntent and then reused, so adding and removing by intent
     * target the same PendingIntent.
     */
    private PendingIntent mGeofencePendingIntent;

    private long timestamp_dwell = 0;
    private long timestamp_exit = 0;

    public GeofenceManager(Context context) {
    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {
        log.debug("[GEOFENCE_MNGR]: Connected!");
    }

    @Override
    public void onConnectionSuspended(int i) {
        log.debug("[GEOFENCE_MNGR]: Suspended!");
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        log.debug("[GEOFENCE_MNGR]: Failed!");
    }

    @Override
    public void onResult(@NonNull Result result) {
    }

    public void destroy() {
    }

    private void initialSetup() {
        SimpleGeofence storedGeofence = getGeofenceFromPreferences();

        // The stored geofence is only logged here; if a location is found, a new geofence
        // overwrites it.
        if (storedGeofence != null) {
            log.debug("[GEOFENCE_MNGR]: Last saved geofence details lat = " + storedGeofence.getLatitude()
                    + " long = " + storedGeofence.getLongitude());
        }

        Location loc = getLastKnownLocation();

        // With no cached fix, no geofence is created or saved, and the stored one is left in
        // place; the log only separates "GPS disabled" from "no fix yet".
        if (loc == null) {
            log.error("[GEOFENCE_MNGR]: No last location found.");
            if (!((LocationManager) mMainActivityContext.getSystemService(Context.LOCATION_SERVICE)).isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                log.error("[GEOFENCE_MNGR]: Location provider (GPS) disabled");
            } else {
                log.error("[GEOFENCE_MNGR]: Location provider did not get the last location yet");
            }
        } else {
            log.debug("[GEOFENCE_MNGR]: Last known location = " + loc.getLatitude() + " long = "
                    + loc.getLongitude());

            //create a new geofence
            SimpleGeofence geofence = new SimpleGeofence(UUID.randomUUID().toString(),
                    loc.getLatitude(),
                    loc.getLongitude(),
                    GEOFENCE_RADIUS_IN_METERS,
                    GEOFENCE_EXPIRATION_TIME,
                    Geofence.GEOFENCE_TRANSITION_DWELL | Geofence.GEOFENCE_TRANSITION_EXIT);

            //save in sharedprefs so we don't loose it between boots
            saveGeofenceToPreferences(geofence);

            //finally add the geofence to the services
            Geofence currentGeofence = geofence.toGeofence();
            geofencesToMonitor = new ArrayList<>();
            geofencesToMonitor.add(currentGeofence);
            addGeofences(geofencesToMonitor);
        }
    }

    private boolean isGooglePlayServicesAvailable(Context context) {
        GoogleApiAvailability googleApiAvailability = GoogleApiAvailability.getInstance();
        int status = googleApiAvailability.isGooglePlayServicesAvailable(context);
        // Only SUCCESS counts as available; every other status returns false.
        return status == ConnectionResult.SUCCESS;
    }

    /**
     * Registration is asynchronous and its result arrives in onResult; unlike removeGeofences,
     * there is no connection check before sending.
     */
    private void addGeofences(List<Geofence> geofences) {
        log.debug("[GEOFENCE_MNGR]: Adding geofences.");

        mGeofenceRequestState = RequestState.ADD_GEOFENCE_REQUEST;

        LocationServices.GeofencingApi.addGeofences(
                mApiClient,
                getGeofencingRequest(geofences),
                getGeofencePendingIntent()
        ).setResultCallback(this);
    }

    public void removeGeofences(List<String> geofencesIds) {
        // The state becomes REMOVE_GEOFENCE_REQUEST even when the client is disconnected and
        // nothing is sent.
        mGeofenceRequestState = RequestState.REMOVE_GEOFENCE_REQUEST;

        if (!mApiClient.isConnected()) {
            return;
        }

        LocationServices.GeofencingApi.removeGeofences(
                mApiClient,
                geofencesIds
        ).setResultCallback(this); // Result processed in onResult()
    }


    private void stopGeofenceMonitoring() {
        log.debug("[GEOFENCE_MNGR]: removing all geofences.");

        // Removes every geofence registered with the cached PendingIntent; no result callback is
        // attached and mGeofenceRequestState is not changed.
        LocationServices.GeofencingApi.removeGeofences(mApiClient, getGeofencePendingIntent());
    }

    private GeofencingRequest getGeofencingRequest(List<Geofence> geofences) {
        log.debug("[GEOFENCE_MNGR]: Get geofencing req.");

        GeofencingRequest.Builder builder = new GeofencingRequest.Builder();

        // With INITIAL_TRIGGER_DWELL, a device already inside the fence that stays for the
        // loitering delay gets a dwell transition soon after registration.
        builder.setInitialTrigger(GeofencingRequest.INITIAL_TRIGGER_DWELL);

        // Add the geofences to be monitored by geofencing service.
        builder.addGeofences(geofences);

        // Return a GeofencingRequest.
        return builder.build();
    }

    private PendingIntent getGeofencePendingIntent() {
        // Reuse the PendingIntent if we already have it.
        if (mGeofencePendingIntent != null) {
            log.debug("[GEOFENCE_MNGR]: Pending intent reused.");
            return mGeofencePendingIntent;
        }
        log.debug("[GEOFENCE_MNGR]: Pending intent created.");
        // Broadcast by action, limited to this app's package, so only its receivers for this action get it.
        Intent intent = new Intent("com.aol.android.geofence.ACTION_RECEIVE_GEOFENCE");
        intent.setPackage(mMainActivityContext.getPackageName());
        // Request code 0 with FLAG_UPDATE_CURRENT maps repeated creations to the same system
        // PendingIntent, updating its extras instead of making a new one.
        mGeofencePendingIntent = PendingIntent.getBroadcast(mMainActivityContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        return mGeofencePendingIntent;
    }

    /**
     * Static, so it shares the key "pref_geofence_last_known_location" with
     * removeGeofenceFromPrefs, getRegisteredGeofence and checkForLocationPermission.
     */
    private static void saveGeofenceToPreferences(SimpleGeofence geofence) {
        log.debug("[GEOFENCE_MNGR]: Save to preferences id = " + geofence.getId());
        VectorApplication.getPrefInstance().putObject("pref_geofence_last_known_location", geofence);
    }

    private void removeGeofenceFromPreferences() {
        log.debug("[GEOFENCE_MNGR]: Remove from preferences");
        VectorApplication.getPrefInstance().remove("pref_geofence_last_known_location");
    }

    private SimpleGeofence getGeofenceFromPreferences() {
        log.debug("[GEOFENCE_MNGR]: Get from preferences");
        // Callers treat a null result as "nothing stored".
        return VectorApplication.getPrefInstance().getObject("pref_geofence_last_known_location", SimpleGeofence.class);
    }

    private Location getLastKnownLocation() {
        // getLastLocation returns null when no location is cached; the null goes back to
        // initialSetup unchanged.
        Location lastLocation = LocationServices.FusedLocationApi.getLastLocation(mApiClient);
        if (lastLocation != null) {
            log.debug("[GEOFENCE_MNGR]: Get last known location. It is lat = " + lastLocation.getLatitude()
                    + " long = " + lastLocation.getLongitude());
        }

        return lastLocation;
    }

    @Subscribe
    public void handleGeofenceDwellEventEvent(GeofenceDwellEvent geofenceDwellEvent) {
    }

    @Subscribe
    public void handleGeofenceExitEventEvent(GeofenceExitEvent geofenceExitEvent) {
    }

    @Subscribe
    public void handleGeofenceErrorEvent(GeofenceErrorEvent geofenceErrorEvent) {
    }

    @Subscribe
    public void handleLocationServicesChangedEvent(LocationServicesChangedEvent locationServicesChangedEvent) {
    }

    /**
     * Clears the same key as removeGeofenceFromPreferences, but is static and does not log.
     */
    public static void removeGeofenceFromPrefs() {
        VectorApplication.getPrefInstance().remove("pref_geofence_last_known_location");
    }

    public static SimpleGeofence getRegisteredGeofence() {
        // Returns the stored geofence as is, or null, logging only the null case.
        SimpleGeofence geofence = VectorApplication.getPrefInstance().getObject("pref_geofence_last_known_location", SimpleGeofence.class);

        if (geofence == null) {
            log.debug("[GEOFENCE] : The last know geofence is null");
        }
        return geofence;
    }

    public static void checkForLocationPermission(ChannelSettingsChange channelSettingsChange) {
        // The flag becomes true on any match and never goes back to false, so the outcome does not
        // depend on key order; the loop does not stop early.
        boolean isLocationNeeded = false;

        Map<String, Setting> settings = channelSettingsChange.getNewChannelSettings().getUserSettings();
        Set<String> keys = settings.keySet();

        for (String key : keys) {
            Setting setting = settings.get(key);
            // Null settings and null permission lists are skipped instead of ending the scan.
            if (setting != null && setting.permissions != null) {
                for (StreamPermission permission : setting.permissions) {
                    if (permission.getName().equals("LOCATION_GEO_FENCING")) {
                        isLocationNeeded = true;
                    }
                }
            }
        }

        if (isLocationNeeded) {
            // The location sent is the stored geofence centre, i.e. the fix from the last
            // initialSetup, not a fresh reading. Example: a stored centre at 40.0, -3.7 sets a
            // LocationCloudRequestModel(40.0, -3.7). With nothing stored, the change is left
            // untouched.
            SimpleGeofence currentGeofence = VectorApplication.getPrefInstance().getObject("pref_geofence_last_known_location", SimpleGeofence.class);
            if (currentGeofence != null) {
                LocationCloudRequestModel location = new LocationCloudRequestModel(currentGeofence.getLatitude(), currentGeofence.getLongitude());
                channelSettingsChange.setLocation(location);
            }
        }
    }
}
