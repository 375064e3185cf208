package com.jalveza.android.events;

/**
 * Event sent when an app is removed by the phone.
 */
public class AppUninstallCommandSentEvent {
    /**
     * Only the numeric id is kept, not a summary of the removed app.
     */
    private int removedAppId;

    public AppUninstallCommandSentEvent(int removedAppId) {
        this.removedAppId = removedAppId;
    }

    public int getRemovedAppId() {
        return removedAppId;
    }
}
