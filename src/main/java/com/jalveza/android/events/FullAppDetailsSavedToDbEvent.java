package com.jalveza.android.events;

import com.jalveza.android.models.DownloadedAppDetails;

/**
 * Event sent when the full app details are saved in the database.
 */
public class FullAppDetailsSavedToDbEvent {

    private DownloadedAppDetails app;
    private int position;

    /**
     * The position is stored next to the details unchanged; this class gives it no meaning of its
     * own.
     */
    public FullAppDetailsSavedToDbEvent(DownloadedAppDetails app, int position) {
        this.app = app;
        this.position = position;
    }

    public DownloadedAppDetails getApp() {
        return app;
    }

    public int getPosition() {
        return position;
    }
}
