/*
 * Describes a change to one element on a watchface: the app id, the watchface and element ids, the
 * element type, a new string value and a length byte.
 */
package com.jalveza.android.models;

import com.jalveza.android.utils.Constants;

public class ChangeComplicationModel {

    private int appId;
    /**
     * watchfaceId and elementId are signed bytes, so ids above 127 read back negative.
     */
    private byte watchfaceId;
    private byte elementId;
    private Constants.ElementType elementType;
    private String value;
    /**
     * length is set separately and is not computed from value.
     */
    private byte length;

    public int getAppId() {
        return appId;
    }

    public void setAppId(int id) {
        this.appId = id;
    }

    public byte getWatchfaceId() {
        return watchfaceId;
    }

    public void setWatchfaceId(byte id) {
        this.watchfaceId = id;
    }

    public byte getElementId() {
        return elementId;
    }

    public void setElementId(byte id) {
        this.elementId = id;
    }

    public Constants.ElementType getElementType() {
        return elementType;
    }

    public void setElementType(Constants.ElementType type) {
        this.elementType = type;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public byte getLength() {
        return length;
    }

    public void setLength(byte length) {
        this.length = length;
    }
}
