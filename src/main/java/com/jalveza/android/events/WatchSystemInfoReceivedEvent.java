/*
 * Wraps one SystemInfo from the watch for subscribers; it is set at construction and has no
 * setter.
 */
package com.jalveza.android.events;

import com.jalveza.com.android.vos.update.SystemInfo;

/**
 * System info the watch reported.
 */
public class WatchSystemInfoReceivedEvent {

    private SystemInfo systemInfo;

    public WatchSystemInfoReceivedEvent(SystemInfo systemInfo) {
        this.systemInfo = systemInfo;
    }

    public SystemInfo getSystemInfo() {
        return systemInfo;
    }
}
