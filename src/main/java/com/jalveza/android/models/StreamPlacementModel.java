/*
 * Identifies where a stream is placed by app id, element id, watch face id and app uuid, all boxed
 * and null until set.
 */
package com.jalveza.android.models;

public class StreamPlacementModel {

    /**
     * Integer rather than int, so null can mark an id that was never given, distinct from 0.
     */
    private Integer appId;

    private Integer elementId;

    private Integer watchFaceId;

    private String appUuid;

    public StreamPlacementModel() {
    }


    public String getAppUuid() {
        return appUuid;
    }

    public void setAppUuid(String appUuid) {
        this.appUuid = appUuid;
    }

    public Integer getAppId() {
        return appId;
    }

    public void setAppId(Integer appId) {
        this.appId = appId;
    }

    public Integer getElementId() {
        return elementId;
    }

    public void setElementId(Integer elementId) {
        this.elementId = elementId;
    }

    public Integer getWatchFaceId() {
        return watchFaceId;
    }

    public void setWatchFaceId(Integer watchFaceId) {
        this.watchFaceId = watchFaceId;
    }
}
