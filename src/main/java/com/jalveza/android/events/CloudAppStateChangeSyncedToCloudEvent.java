package com.jalveza.android.events;

/**
 * Event sent after the state change of an app has been synced to the cloud.
 */
public class CloudAppStateChangeSyncedToCloudEvent {

    /**
     * The app state travels as a raw String, not an enum, so receivers get the text exactly as
     * passed.
     */
    private int mAppId;
    private String mAppState;

    public CloudAppStateChangeSyncedToCloudEvent(int appId, String appState) {
        mAppId = appId;
        mAppState = appState;
    }

    public int getAppId() {
        return mAppId;
    }

    public String getAppState() {
        return mAppState;
    }
}
