/*
 * Declares an IntentService whose worker thread is named GeofenceTransitionsService.
 */
package com.jalveza.android.managers.location_manager;

import android.app.IntentService;
import android.content.Intent;

public class GeofenceTransitionsIntentService extends IntentService {

    public GeofenceTransitionsIntentService() {
        super("GeofenceTransitionsService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
    }
}
