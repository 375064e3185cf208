/*
 * Carries no data; receivers can tell this event apart only by its class.
 */
package com.jalveza.android.events;

public class ActivityTabSelectedEvent {
}
