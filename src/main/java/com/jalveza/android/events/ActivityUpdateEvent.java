/*
 * Has no fields, so a receiver learns nothing beyond its type.
 */
package com.jalveza.android.events;

public class ActivityUpdateEvent {
}
