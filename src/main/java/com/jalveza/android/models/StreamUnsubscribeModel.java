/*
 * Gathers a Stream, its StreamChannelSettings, a StreamPlacementModel subscription and a stream
 * uuid, each set and read independently.
 */
package com.jalveza.android.models;

public class StreamUnsubscribeModel {

    private Stream stream;
    /**
     * Separate from stream.getChannelSettings(); setting one does not change the other.
     */
    private StreamChannelSettings channelSettings;
    private StreamPlacementModel subscriptionModel;
    /**
     * Independent of stream: setStream does not update it, and nothing checks that it matches
     * stream.getUuid().
     */
    private String streamUuid;

    public StreamUnsubscribeModel() {
    }

    public Stream getStream() {
        return stream;
    }

    public StreamChannelSettings getChannelSettings() {
        return channelSettings;
    }

    public String getStreamUuid() {
        return streamUuid;
    }

    public StreamPlacementModel getSubscriptionModel() {
        return subscriptionModel;
    }

    public void setStreamUuid(String streamUuid) {
        this.streamUuid = streamUuid;
    }

    public void setSubscriptionModel(StreamPlacementModel subscriptionModel) {
        this.subscriptionModel = subscriptionModel;
    }

    public void setStream(Stream stream) {
        this.stream = stream;
    }

    public void setChannelSettings(StreamChannelSettings channelSettings) {
        this.channelSettings = channelSettings;
    }
}
