package com.jalveza.android.events;

/**
 * Posted on login (true) and logout (false).
 */
public class LoginStateChangedEvent {

    private boolean loggedIn;

    public LoginStateChangedEvent(boolean loggedIn) {
        this.loggedIn = loggedIn;
    }

    public boolean isLoggedIn() {
        return loggedIn;
    }
}
