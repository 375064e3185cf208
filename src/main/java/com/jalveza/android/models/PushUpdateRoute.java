/*
 * Describes one pushed update: the stream type, the update data, the channel label, the app,
 * watchface and field it targets, a seconds-to-live count and the element type. It is a plain bean
 * with a no-argument constructor and a getter and setter for each field, with no checks.
 */
package com.jalveza.android.models;

public class PushUpdateRoute {

    private String streamType;

    private String updateData;

    private String channelUniqueLabel;

    /**
     * The ids and secondsToLive are boxed Integers, so an unset value reads back as null; unboxing
     * one into an int without a check would throw NullPointerException.
     */
    private Integer appId;

    private Integer watchfaceId;

    private Integer fieldId;

    private Integer secondsToLive;

    private String elementType;

    public PushUpdateRoute() {

    }

    public String getStreamType() {
        return streamType;
    }

    public void setStreamType(String streamType) {
        this.streamType = streamType;
    }

    public String getUpdateData() {
        return updateData;
    }

    public void setUpdateData(String updateData) {
        this.updateData = updateData;
    }

    public String getChannelUniqueLabel() {
        return channelUniqueLabel;
    }

    public void setChannelUniqueLabel(String channelUniqueLabel) {
        this.channelUniqueLabel = channelUniqueLabel;
    }

    public Integer getAppId() {
        return appId;
    }

    public void setAppId(Integer appId) {
        this.appId = appId;
    }

    public Integer getWatchfaceId() {
        return watchfaceId;
    }

    public void setWatchfaceId(Integer watchfaceId) {
        this.watchfaceId = watchfaceId;
    }

    public Integer getFieldId() {
        return fieldId;
    }

    public void setFieldId(Integer fieldId) {
        this.fieldId = fieldId;
    }

    public Integer getSecondsToLive() {
        return secondsToLive;
    }

    public void setSecondsToLive(Integer secondsToLive) {
        this.secondsToLive = secondsToLive;
    }

    public String getElementType() {
        return elementType;
    }

    public void setElementType(String elementType) {
        this.elementType = elementType;
    }
}
