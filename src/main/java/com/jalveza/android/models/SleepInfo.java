/*
 * Holds three int values for a sleep record: start, stop and a timestamp, with no checks on range
 * or order.
 */
package com.jalveza.android.models;

public class SleepInfo {

    private int sleepStart;
    private int sleepStop;
    private int timestamp;

    /**
     * Argument order is start, stop, timestamp; nothing requires start to come before stop.
     */
    public SleepInfo(int sleepStart, int sleepStop, int timestamp) {
        this.sleepStart = sleepStart;
        this.sleepStop = sleepStop;
        this.timestamp = timestamp;
    }

    public int getSleepStop() {
        return sleepStop;
    }

    public void setSleepStop(int sleepStop) {
        this.sleepStop = sleepStop;
    }

    public int getSleepStart() {
        return sleepStart;
    }

    public void setSleepStart(int sleepStart) {
        this.sleepStart = sleepStart;
    }

    public int getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(int timestamp) {
        this.timestamp = timestamp;
    }
}
