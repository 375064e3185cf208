package com.jalveza.android.events;

/**
 * Posted when the cloud pushes new activity alerts.
 */
public class RefreshActivityAlertsEvent {
}
