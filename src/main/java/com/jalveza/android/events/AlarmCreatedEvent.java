/*
 * Empty class; only its type distinguishes it from other events.
 */
package com.jalveza.android.events;

public class AlarmCreatedEvent {
}
