/*
 * Holds no payload, so receivers react to its type alone.
 */
package com.jalveza.android.events;

public class AlarmSyncFromCloudEvent {
}
