/*
 * No fields or methods; its type is its only content.
 */
package com.jalveza.android.events;

public class BleTrulyConnectedReceivedEvent {
}
