/*
 * Response wrapper holding a message and the downloaded app's details under data.app. StoreAppType
 * lists four app types and is not used by the fields here.
 */
package com.jalveza.android.models;

public class DownloadedAppContainer {

    public enum StoreAppType {
        WATCHFACE,
        CLOUD,
        SYSTEM_WATCHFACE,
        SYSTEM_APP
    }

    public String message;
    public DownloadedAppData data;

    public class DownloadedAppData {
        public DownloadedAppDetails app;
    }
}
