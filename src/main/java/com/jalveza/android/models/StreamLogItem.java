/*
 * Records a long lastReceived value for one channel label and stream uuid; all three are set in
 * the constructor and can be replaced through setters.
 */
package com.jalveza.android.models;

public class StreamLogItem {

    private String channelLabel;
    private String streamUuid;
    /**
     * Stored exactly as passed; no unit or range is checked.
     */
    private long lastReceived;

    public StreamLogItem(String channelLabel, String streamUuid, long lastReceived) {
        this.channelLabel = channelLabel;
        this.streamUuid = streamUuid;
        this.lastReceived = lastReceived;
    }

    public String getChannelLabel() {
        return channelLabel;
    }

    public void setChannelLabel(String channelLabel) {
        this.channelLabel = channelLabel;
    }

    public String getStreamUuid() {
        return streamUuid;
    }

    public void setStreamUuid(String streamUuid) {
        this.streamUuid = streamUuid;
    }

    public long getLastReceived() {
        return lastReceived;
    }

    public void setLastReceived(long lastReceived) {
        this.lastReceived = lastReceived;
    }
}
