/*
 * A mutable alarm record whose setters store each value as given. Nothing checks that hours and
 * minutes fall in clock range.
 */
package com.jalveza.android.models;

import java.io.Serializable;
import java.util.List;

/**
 * An alarm as synced with the cloud. The repeat days are names like "MON" (see AlarmHelpers).
 */
public class AlarmCloudDetailsModel implements Serializable {

    private long id;
    private String name;
    private int hours;
    private int minutes;
    private boolean enabled;
    /**
     * Serializing the alarm also writes this list, so its implementation must be Serializable or
     * writing throws NotSerializableException. The setter keeps the caller's list and the getter
     * returns that same list, so changes made through either reference show in the model.
     */
    private List<String> weekDays;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getHours() {
        return hours;
    }

    public void setHours(int hours) {
        this.hours = hours;
    }

    public int getMinutes() {
        return minutes;
    }

    public void setMinutes(int minutes) {
        this.minutes = minutes;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public List<String> getWeekDays() {
        return weekDays;
    }

    public void setWeekDays(List<String> weekDays) {
        this.weekDays = weekDays;
    }
}
