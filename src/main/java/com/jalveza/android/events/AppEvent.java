package com.jalveza.android.events;

import com.jalveza.android.models.CloudElementSummary;

/**
 * Base class for events that carry a cloud app.
 */

public class AppEvent {

    /**
     * May be null, since AppListReloadEvent's no-argument constructor passes null.
     */
    private CloudElementSummary app;

    public AppEvent(CloudElementSummary app) {
        this.app = app;
    }

    public CloudElementSummary getApp() {
        return app;
    }
}
