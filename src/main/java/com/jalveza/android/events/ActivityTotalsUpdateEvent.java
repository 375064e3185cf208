package com.jalveza.android.events;

/**
 * Event for when the activity totals are updated.
 */
public class ActivityTotalsUpdateEvent {
}
