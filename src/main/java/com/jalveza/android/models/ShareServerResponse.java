package com.jalveza.android.models;

/**
 * Share answer: {message, data:{url}}, the address of the shared page.
 */
public class ShareServerResponse {

    public static class Data {
        private String url;

        public String getUrl() {
            return url;
        }
    }

    private String message;
    private Data data;

    public Data getData() {
        return data;
    }
}
