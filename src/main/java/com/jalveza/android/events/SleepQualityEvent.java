package com.jalveza.android.events;

/**
 * Last night's sleep quality; -1 means none.
 */
public class SleepQualityEvent {

    private int sleepQuality;

    public SleepQualityEvent(int sleepQuality) {
        this.sleepQuality = sleepQuality;
    }

    public int getSleepQuality() {
        return sleepQuality;
    }
}
