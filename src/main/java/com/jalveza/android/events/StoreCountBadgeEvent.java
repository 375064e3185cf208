package com.jalveza.android.events;

/**
 * Posted when the cloud pushes a new store badge count.
 */
public class StoreCountBadgeEvent {
}
