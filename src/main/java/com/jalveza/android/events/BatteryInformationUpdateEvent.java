/*
 * Both values are Java bytes, which are signed (-128 to 127), so callers treating them as unsigned
 * must widen them with & 0xFF.
 */
package com.jalveza.android.events;

public class BatteryInformationUpdateEvent {

    private byte mPercentage;
    private byte mStatus;

    public BatteryInformationUpdateEvent(byte percentage, byte status) {
        mPercentage = percentage;
        mStatus = status;
    }

    public byte getPercentage() {
        return mPercentage;
    }

    public byte getStatus() {
        return mStatus;
    }
}
