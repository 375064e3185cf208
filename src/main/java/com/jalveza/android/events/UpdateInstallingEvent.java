/*
 * Reports the watch's install step as a current part and a total, both fixed by the constructor
 * and read only through the getters.
 */
package com.jalveza.android.events;

/**
 * The watch is installing part crtPart of totalParts.
 */
public class UpdateInstallingEvent {

    private int crtPart;
    private int totalParts;

    public UpdateInstallingEvent(int crtPart, int totalParts) {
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
