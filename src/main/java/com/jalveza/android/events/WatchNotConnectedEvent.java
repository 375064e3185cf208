package com.jalveza.android.events;

/**
 * Posted when an update step needs the watch and it is not connected.
 */
public class WatchNotConnectedEvent {
}
