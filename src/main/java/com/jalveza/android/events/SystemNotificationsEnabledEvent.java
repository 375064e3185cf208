package com.jalveza.android.events;

/**
 * Posted when system notifications are enabled.
 */
public class SystemNotificationsEnabledEvent {
}
