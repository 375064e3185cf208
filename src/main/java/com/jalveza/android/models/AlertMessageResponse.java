package com.jalveza.android.models;

/**
 * Error body of an app call whose login is missing: {message, data:{alert}}.
 */
public class AlertMessageResponse {

    public static class Data {
        private AlertMessage alert;

        public AlertMessage getAlert() {
            return alert;
        }
    }

    private String message;
    private Data data;

    public Data getData() {
        return data;
    }
}
