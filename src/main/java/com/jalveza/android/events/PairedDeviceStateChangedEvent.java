package com.jalveza.android.events;

/**
 * Posted when the bonded watch changes.
 */
public class PairedDeviceStateChangedEvent {
}
