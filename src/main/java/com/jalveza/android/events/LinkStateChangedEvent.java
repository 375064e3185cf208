package com.jalveza.android.events;

/**
 * Posted when the link to the watch goes up or down; receivers read the state from BleService.
 */
public class LinkStateChangedEvent {
}
