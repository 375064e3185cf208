package com.jalveza.android.models;

/**
 * Login answer: the token and the account data.
 */
public class LoginResponseModel {

    /**
     * The account's update channel, stored as its value under "account_update_type".
     */
    public enum UpdateType {
        PRODUCTION("PRODUCTION"),
        STAGE("STAGE"),
        DEV("DEV");

        private final String val;

        UpdateType(String val) {
            this.val = val;
        }

        public String getVal() {
            return val;
        }
    }

    public static class Data {
        private String username;
        private String updateType;

        public String getUsername() {
            return username;
        }

        public String getUpdateType() {
            return updateType;
        }
    }

    private String message;
    private String token;
    private Data data;

    public String getToken() {
        return token;
    }

    public Data getData() {
        return data;
    }
}
