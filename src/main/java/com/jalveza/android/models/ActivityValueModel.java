/*
 * A mutable holder for one activity interval, filled field by field through its setters. Nothing
 * here checks that the end comes after the start, or that the value suits the activity type.
 */
package com.jalveza.android.models;

import com.jalveza.android.utils.Constants;

/**
 * One activity interval for Google Fit: start and end in seconds, the data type and its value.
 */
public class ActivityValueModel {

    /**
     * Until their setters run, the times and the value stay 0 and activityType stays null.
     */
    private long startTime;
    private long endTime;
    private Constants.GoogleFitData activityType;
    private int value;

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public Constants.GoogleFitData getActivityType() {
        return activityType;
    }

    public void setActivityType(Constants.GoogleFitData activityType) {
        this.activityType = activityType;
    }

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }
}
