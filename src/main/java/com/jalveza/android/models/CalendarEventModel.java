package com.jalveza.android.models;

import java.util.Date;

/**
 * A calendar event sent to the watch, with its position in the sent list.
 */
public class CalendarEventModel {

    private String name;
    private String location;
    private Date startTimestamp;
    private Date endTimestamp;
    private byte index;

    public CalendarEventModel(String name, String location, Date startTimestamp, Date endTimestamp) {
        this.name = name;
        this.location = location;
        this.startTimestamp = startTimestamp;
        this.endTimestamp = endTimestamp;
    }

    public String getName() {
        return name;
    }

    public String getLocation() {
        return location;
    }

    public Date getStartTimestamp() {
        return startTimestamp;
    }

    public Date getEndTimestamp() {
        return endTimestamp;
    }

    public byte getIndex() {
        return index;
    }

    public void setIndex(byte index) {
        this.index = index;
    }

    /**
     * Changes whenever anything sent to the watch changes, so a changed event counts as new.
     */
    public String getUniqueLabel() {
        return name + "|" + location + "|" + startTimestamp.getTime() + "|" + endTimestamp.getTime();
    }
}
