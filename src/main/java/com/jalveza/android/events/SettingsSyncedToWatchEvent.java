package com.jalveza.android.events;

/**
 * Posted when the settings command has been built for the watch.
 */
public class SettingsSyncedToWatchEvent {
}
