package com.jalveza.android.events;

/**
 * Posted when the supported-apps list is shown or hidden.
 */
public class SupportedAppsListVisibilityChangeEvent {

    private boolean visible;

    public SupportedAppsListVisibilityChangeEvent(boolean visible) {
        this.visible = visible;
    }

    public boolean isVisible() {
        return visible;
    }
}
