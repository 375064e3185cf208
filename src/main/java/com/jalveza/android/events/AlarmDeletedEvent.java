/*
 * Declares no fields or methods; its class alone carries the meaning.
 */
package com.jalveza.android.events;

public class AlarmDeletedEvent {
}
