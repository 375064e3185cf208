package com.jalveza.android.events;

/**
 * Posted when a watch update has completed.
 */
public class WatchUpdateCompletedEvent {
}
