/*
 * Contains nothing; its class is the whole message to receivers.
 */
package com.jalveza.android.events;

public class AlarmsRefreshedByWatchEvent {
}
