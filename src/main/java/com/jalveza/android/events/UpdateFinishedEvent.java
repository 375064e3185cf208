package com.jalveza.android.events;

/**
 * Posted when a watch OS update has finished.
 */
public class UpdateFinishedEvent {
}
