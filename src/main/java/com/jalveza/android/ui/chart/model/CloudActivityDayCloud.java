/*
 * Plain per-day activity record as carried in a cloud response, with a nested id and the same
 * eight ints as CloudActivityDay. ChartInteractorImpl.success copies the ints and the id's ts into
 * a CloudActivityDay, and it does not read the separate timestamp field here.
 */
package com.jalveza.android.ui.chart.model;

public class CloudActivityDayCloud {

    /**
     * Independent of id; only the full constructor or setTimestamp fills it.
     */
    private long timestamp;
    private CloudActivityDayIdCloud id;

    private int effTime;
    private int avgAmpl;
    private int avgPeriod;
    private int cal;
    private int dist;
    private int timezone;
    private int val;
    private int offset;

    /**
     * Leaves every number at 0 and id null until the setters run.
     */
    public CloudActivityDayCloud() {

    }

    /**
     * All eight int parameters have the same type, so swapping two of them still compiles.
     */
    public CloudActivityDayCloud(long timestamp, CloudActivityDayIdCloud id, int effTime, int avgAmpl, int avgPeriod, int cal, int dist, int timezone, int val, int offset) {
        this.timestamp = timestamp;
        this.id = id;
        this.effTime = effTime;
        this.avgAmpl = avgAmpl;
        this.avgPeriod = avgPeriod;
        this.cal = cal;
        this.dist = dist;
        this.timezone = timezone;
        this.val = val;
        this.offset = offset;
    }

    /**
     * Returns null for an object built with the no-argument constructor and never given an id.
     */
    public CloudActivityDayIdCloud getId() {
        return id;
    }

    public void setId(CloudActivityDayIdCloud id) {
        this.id = id;
    }

    public int getEffTime() {
        return effTime;
    }

    public void setEffTime(int effTime) {
        this.effTime = effTime;
    }

    public int getAvgAmpl() {
        return avgAmpl;
    }

    public void setAvgAmpl(int avgAmpl) {
        this.avgAmpl = avgAmpl;
    }

    public int getAvgPeriod() {
        return avgPeriod;
    }

    public void setAvgPeriod(int avgPeriod) {
        this.avgPeriod = avgPeriod;
    }

    public int getCal() {
        return cal;
    }

    public void setCal(int cal) {
        this.cal = cal;
    }

    public int getDist() {
        return dist;
    }

    public void setDist(int dist) {
        this.dist = dist;
    }

    public int getTimezone() {
        return timezone;
    }

    public void setTimezone(int timezone) {
        this.timezone = timezone;
    }

    public int getVal() {
        return val;
    }

    public void setVal(int val) {
        this.val = val;
    }

    public int getOffset() {
        return offset;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }
}
