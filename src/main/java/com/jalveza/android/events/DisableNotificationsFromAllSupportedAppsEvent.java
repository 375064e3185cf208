/*
 * Declares nothing; receivers respond to its type alone.
 */
package com.jalveza.android.events;

public class DisableNotificationsFromAllSupportedAppsEvent {
}
