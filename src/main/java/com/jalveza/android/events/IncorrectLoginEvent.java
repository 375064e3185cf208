package com.jalveza.android.events;

/**
 * Posted when the cloud refuses the login credentials.
 */
public class IncorrectLoginEvent {

    private String message;

    public IncorrectLoginEvent(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
