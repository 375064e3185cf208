package com.jalveza.android.models;

/**
 * Daylight saving period of the phone's time zone: start, end and offset, in milliseconds.
 */
public class DstInfoModel {

    private long start;
    private long end;
    private long dstOffset;

    public long getStart() {
        return start;
    }

    public void setStart(long start) {
        this.start = start;
    }

    public long getEnd() {
        return end;
    }

    public void setEnd(long end) {
        this.end = end;
    }

    public long getDstOffset() {
        return dstOffset;
    }

    public void setDstOffset(long dstOffset) {
        this.dstOffset = dstOffset;
    }
}
