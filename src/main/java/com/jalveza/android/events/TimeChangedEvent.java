package com.jalveza.android.events;

/**
 * Posted when the phone's time or time zone changes.
 */
public class TimeChangedEvent {
}
