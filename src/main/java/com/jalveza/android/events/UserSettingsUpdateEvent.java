package com.jalveza.android.events;

/**
 * Posted when user settings have been updated from the cloud.
 */
public class UserSettingsUpdateEvent {
}
