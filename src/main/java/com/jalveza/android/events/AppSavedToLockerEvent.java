/*
 * Wraps one cloud element summary, set at construction and read back through getCloudApp; a null
 * argument is stored as given.
 */
package com.jalveza.android.events;

import com.jalveza.android.models.CloudElementSummary;

public class AppSavedToLockerEvent {

    private CloudElementSummary mCloudElementSummary;

    public AppSavedToLockerEvent(CloudElementSummary cloudElementSummary) {
        mCloudElementSummary = cloudElementSummary;
    }

    public CloudElementSummary getCloudApp() {
        return mCloudElementSummary;
    }
}
