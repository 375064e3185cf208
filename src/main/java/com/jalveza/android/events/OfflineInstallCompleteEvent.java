package com.jalveza.android.events;

/**
 * Posted when the apps reported by the watch are saved during offline setup.
 */
public class OfflineInstallCompleteEvent {
}
