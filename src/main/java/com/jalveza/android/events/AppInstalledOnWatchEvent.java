/*
 * Stores an app id and a position; the constructor takes the id first, then the position.
 */
package com.jalveza.android.events;

public class AppInstalledOnWatchEvent {

    private int mPosition;
    private int appId;

    public AppInstalledOnWatchEvent(int appId, int position) {
        mPosition = position;
        this.appId = appId;
    }

    public int getPosition() {
        return mPosition;
    }

    public int getAppId() {
        return appId;
    }
}
