/*
 * Holds two mutable flags, forced and silent, for an alert.
 */
package com.jalveza.android.models;

public class AlertWatchFlags {

    private boolean silent;
    private boolean forced;

    /**
     * The constructor takes forced first and silent second, the reverse of the field order.
     */
    public AlertWatchFlags(boolean isForced, boolean isSilent) {
        this.forced = isForced;
        this.silent = isSilent;
    }

    public boolean getSilent() {
        return silent;
    }

    public void setSilent(boolean mSilent) {
        this.silent = mSilent;
    }

    public boolean getForced() {
        return forced;
    }

    public void setForced(boolean mForced) {
        this.forced = mForced;
    }
}
