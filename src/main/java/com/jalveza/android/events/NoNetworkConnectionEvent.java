package com.jalveza.android.events;

/**
 * Posted when a cloud request fails for lack of a network connection.
 */
public class NoNetworkConnectionEvent {

    private String message;

    public NoNetworkConnectionEvent(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
