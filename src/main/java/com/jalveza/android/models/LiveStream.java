/*
 * Extends Stream with the ids, timing values and current value of a live stream, and can take over
 * the descriptive fields of an existing Stream through setStream.
 */
package com.jalveza.android.models;

public class LiveStream extends Stream {

    private int appId;
    private int watchfaceId;
    private int nextUpdate;
    private int refreshInterval;
    private String value;

    /**
     * Leaves every field at its default: the ints at 0 and value null.
     */
    public LiveStream() {

    }

    public int getAppId() {
        return appId;
    }

    public void setAppId(int appId) {
        this.appId = appId;
    }

    public int getWatchfaceId() {
        return watchfaceId;
    }

    /**
     * Copies the Stream fields one by one; object fields such as streamData and
     * streamPossibleSettings are shared by reference, not duplicated. Channel settings, the auth
     * and dynamic flags and the auth method go through the superclass setters. appId, watchfaceId,
     * nextUpdate, refreshInterval and value are left as they were.
     */
    public void setStream(Stream stream) {
        this.id = stream.id;
        this.uuid = stream.uuid;
        this.name = stream.name;
        this.labelText = stream.labelText;
        this.description = stream.description;
        this.img = stream.img;
        this.contentVersion = stream.contentVersion;
        this.streamPossibleSettings = stream.streamPossibleSettings;
        this.streamType = stream.streamType;
        this.supportedType = stream.supportedType;
        this.streamData = stream.streamData;
        super.setChannelSettings( stream.getChannelSettings());
        super.setRequireUserAuth(stream.getRequireUserAuth());
        super.setDynamic(stream.getDynamic());
        super.setAuthMethod(stream.getAuthMethod());
    }

    public void setWatchfaceId(int watchfaceId) {
        this.watchfaceId = watchfaceId;
    }

    public int getNextUpdate() {
        return nextUpdate;
    }

    public void setNextUpdate(int nextUpdate) {
        this.nextUpdate = nextUpdate;
    }

    public int getRefreshInterval() {
        return refreshInterval;
    }

    public void setRefreshInterval(int refreshInterval) {
        this.refreshInterval = refreshInterval;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
