package com.jalveza.android.events;

/**
 * Posted when a watch update fails; carries the last progress reached.
 */
public class WatchUpdateBrokenEvent {

    private int lastProgress;

    public WatchUpdateBrokenEvent(int lastProgress) {
        this.lastProgress = lastProgress;
    }

    public int getLastProgress() {
        return lastProgress;
    }
}
