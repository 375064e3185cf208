/*
 * Carries a single percentage; the constructor stores it without checks, so keeping it within
 * range is left to the poster.
 */
package com.jalveza.android.events;

/**
 * Update progress in percent.
 */
public class WatchUpdateProgressIncreasedEvent {

    private int progressPercentage;

    public WatchUpdateProgressIncreasedEvent(int progressPercentage) {
        this.progressPercentage = progressPercentage;
    }

    public int getProgressPercentage() {
        return progressPercentage;
    }
}
