package com.jalveza.android.events;

/**
 * Posted when the watch did not send its OS data during an update.
 */
public class WatchNoOsDataEvent {
}
