package com.jalveza.android.events;

/**
 * The app order payload the watch sent.
 */
public class ReceivedAppOrderEvent {

    private byte[] data;

    public ReceivedAppOrderEvent(byte[] data) {
        this.data = data;
    }

    public byte[] getData() {
        return data;
    }
}
