/*
 * Wraps a message and a nested data object holding the auth method.
 */
package com.jalveza.android.models;

public class AuthMethodResponse {
    private String message;
    private AuthMethodData data;

    public String getMessage() {
        return message;
    }

    /**
     * Returns null when data is absent instead of throwing.
     */
    public AuthMethod getAuthMethod() {
        return data != null ? data.getAuthMethod() : null;
    }

    /**
     * AuthMethodData is a non-static inner class, so creating it needs an enclosing instance.
     */
    public class AuthMethodData {
        private AuthMethod authInfo;

        public AuthMethod getAuthMethod() {
            return this.authInfo;
        }
    }
}
