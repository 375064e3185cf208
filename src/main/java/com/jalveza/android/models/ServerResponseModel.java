package com.jalveza.android.models;

/**
 * Plain cloud answer: a message and, for sign-up and watch registration, a token.
 */
public class ServerResponseModel {

    private String message;
    private String token;

    public String getMessage() {
        return message;
    }

    public String getToken() {
        return token;
    }
}
