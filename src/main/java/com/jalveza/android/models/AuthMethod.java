package com.jalveza.android.models;

/**
 * How an app or stream logs in to its third-party service: the auth type and the login page.
 */
public class AuthMethod {

    private String type;
    private String loginUrl;

    public String getLoginUrl() {
        return loginUrl;
    }
}
