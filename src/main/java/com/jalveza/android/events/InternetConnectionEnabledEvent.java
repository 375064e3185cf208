package com.jalveza.android.events;

/**
 * Posted when the phone gains or loses its internet connection.
 */
public class InternetConnectionEnabledEvent {

    private boolean enabled;

    public InternetConnectionEnabledEvent(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
