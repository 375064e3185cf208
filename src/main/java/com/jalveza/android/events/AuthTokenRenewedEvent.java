package com.jalveza.android.events;

/**
 * Event sent when the auth token of the user profile is renewed.
 */
public class AuthTokenRenewedEvent {

    /**
     * Holds only the renewed token string; no expiry or user id travels with it.
     */
    private String authToken;

    public AuthTokenRenewedEvent(String authToken) {
        this.authToken = authToken;
    }

    public String getAuthToken() {
        return authToken;
    }
}
