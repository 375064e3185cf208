/*
 * Mutable holder that pairs a StreamChannelSettings object with a stream identifier string; it has
 * only a no-argument constructor and plain accessors, so both fields stay null until their setters
 * run.
 */
package com.jalveza.android.models;

public class UpdateStreamChannelModel {

    private StreamChannelSettings streamChannelSettings;
    private String streamUuid;

    public UpdateStreamChannelModel() {

    }

    public void setStreamChannelSettings(StreamChannelSettings streamChannelSettings) {
        this.streamChannelSettings = streamChannelSettings;
    }

    public void setStreamUuid(String streamUuid) {
        this.streamUuid = streamUuid;
    }

    public StreamChannelSettings getStreamChannelSettings() {
        return streamChannelSettings;
    }

    public String getStreamUuid() {
        return streamUuid;
    }
}
