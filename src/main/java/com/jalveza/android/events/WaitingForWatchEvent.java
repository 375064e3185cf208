package com.jalveza.android.events;

/**
 * Waiting for the watch after part crtPart of totalParts.
 */
public class WaitingForWatchEvent {

    private int crtPart;
    private int totalParts;

    public WaitingForWatchEvent(int crtPart, int totalParts) {
        this.crtPart = crtPart;
        this.totalParts = totalParts;
    }

    public int getCrtPart() {
        return crtPart;
    }

    public int getTotalParts() {
        return totalParts;
    }
}
