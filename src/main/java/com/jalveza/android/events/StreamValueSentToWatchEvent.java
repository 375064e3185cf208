package com.jalveza.android.events;

/**
 * Posted when a stream value is sent to a watch face field.
 */
public class StreamValueSentToWatchEvent {

    private Integer appId;
    private Integer watchfaceId;
    private Integer fieldId;

    public StreamValueSentToWatchEvent(Integer appId, Integer watchfaceId, Integer fieldId) {
        this.appId = appId;
        this.watchfaceId = watchfaceId;
        this.fieldId = fieldId;
    }

    public Integer getAppId() {
        return appId;
    }

    public Integer getWatchfaceId() {
        return watchfaceId;
    }

    public Integer getFieldId() {
        return fieldId;
    }
}
