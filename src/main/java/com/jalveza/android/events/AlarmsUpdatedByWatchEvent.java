package com.jalveza.android.events;

/**
 * Event sent when the alarm status is updated by the watch.
 */
public class AlarmsUpdatedByWatchEvent {
}
