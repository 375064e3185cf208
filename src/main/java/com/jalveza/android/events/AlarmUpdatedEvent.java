/*
 * Field-less class; receivers identify it only by its type.
 */
package com.jalveza.android.events;

public class AlarmUpdatedEvent {
}
