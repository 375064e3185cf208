package com.jalveza.android.events;

/**
 * The update of part crtPart of totalParts is being verified.
 */
public class VerifyUpdateEvent {

    private int crtPart;
    private int totalParts;

    public VerifyUpdateEvent(int crtPart, int totalParts) {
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
