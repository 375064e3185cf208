package com.jalveza.android.events;

/**
 * CPU id the watch sent, with the message version (0 = old id).
 */
public class WatchUuidInfoReceivedEvent {

    private byte[] uuidInfo;
    private short version;

    public WatchUuidInfoReceivedEvent(byte[] uuidInfo, short version) {
        this.uuidInfo = uuidInfo;
        this.version = version;
    }

    public byte[] getUuidInfo() {
        return uuidInfo;
    }

    public short getVersion() {
        return version;
    }
}
