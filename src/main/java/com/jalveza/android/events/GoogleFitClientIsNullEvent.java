package com.jalveza.android.events;

/**
 * Event sent when the GoogleFitClient is null.
 */
public class GoogleFitClientIsNullEvent {
}
