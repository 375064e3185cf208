package com.jalveza.android.events;

/**
 * Posted when the user leaves a stream's login page without logging in.
 */
public class StreamAuthCanceledEvent {

    private String streamUuid;

    public StreamAuthCanceledEvent(String streamUuid) {
        this.streamUuid = streamUuid;
    }

    public String getStreamUuid() {
        return streamUuid;
    }
}
