/*
 * Cloud request that carries a stream channel's settings from before and after a change, plus a
 * location model, alongside the inherited device fields.
 */
package com.jalveza.android.models;

public class ChannelSettingsChange extends BaseCloudRequestModel {
    private StreamChannelSettings oldChannelSettings;
    private StreamChannelSettings newChannelSettings;
    /**
     * All three fields start null and are set only through the setters. Nothing here checks that
     * the old and new settings differ.
     */
    private LocationCloudRequestModel location;

    public StreamChannelSettings getOldChannelSettings() {
        return oldChannelSettings;
    }

    public void setOldChannelSettings(StreamChannelSettings oldChannelSettings) {
        this.oldChannelSettings = oldChannelSettings;
    }

    public StreamChannelSettings getNewChannelSettings() {
        return newChannelSettings;
    }

    public void setNewChannelSettings(StreamChannelSettings newChannelSettings) {
        this.newChannelSettings = newChannelSettings;
    }

    public LocationCloudRequestModel getLocation() {
        return location;
    }

    public void setLocation(LocationCloudRequestModel location) {
        this.location = location;
    }
}
