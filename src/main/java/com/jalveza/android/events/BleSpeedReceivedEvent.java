/*
 * Carries one BleSpeedInfo reference, stored at construction and returned unchanged by getInfo.
 */
package com.jalveza.android.events;

import com.jalveza.android.service.ble.speed_control.BleSpeedInfo;

public class BleSpeedReceivedEvent {
    private BleSpeedInfo info;

    public BleSpeedReceivedEvent(BleSpeedInfo info) {
        this.info = info;
    }

    public BleSpeedInfo getInfo() {
        return info;
    }
}
