package com.jalveza.android.events;

/**
 * Asks the watch maker to reload its apps and streams.
 */
public class RefreshWatchmakerUi {
}
