/*
 * Empty class; its type is its only meaning.
 */
package com.jalveza.android.events;

public class GeofenceErrorEvent {
}
