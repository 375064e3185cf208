package com.jalveza.android.events;

/**
 * Posted when sign-up is refused because the account already exists.
 */
public class DuplicateAccountEvent {

    private String message;

    public DuplicateAccountEvent(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
