package com.jalveza.android.events;

/**
 * Posted when the phone's location services are switched on or off.
 */
public class LocationServicesChangedEvent {
}
