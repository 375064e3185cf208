package com.jalveza.android.events;

/**
 * Event sent when the crash logs have been received from the watch.
 */
public class CrashLogsReceivedEvent {
}
