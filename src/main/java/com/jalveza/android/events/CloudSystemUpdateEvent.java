package com.jalveza.android.events;

import com.jalveza.android.models.SoftwareUpdateModel;

/**
 * Event sent when a new system update is available.
 */
public class CloudSystemUpdateEvent {
    /**
     * This field is package-private; getSoftwareUpdate returns the model passed to the
     * constructor.
     */
    SoftwareUpdateModel softwareUpdateModel;

    public CloudSystemUpdateEvent(SoftwareUpdateModel systemUpdate) {
        softwareUpdateModel = systemUpdate;
    }

    public SoftwareUpdateModel getSoftwareUpdate() {
        return softwareUpdateModel;
    }
}
