/*
 * Pairs a VersionMonitor compatibility status with a server message string. Both fields are
 * assigned in the constructor and are package-private, so code in this package may read them
 * directly as well as through the getters.
 */
package com.jalveza.android.events;

import com.jalveza.android.service.VersionMonitor;

public class CheckCompatibilityResultEvent {

    VersionMonitor.CompatibilityStatus compatibilityStatus;
    String serverMessage;

    public CheckCompatibilityResultEvent(VersionMonitor.CompatibilityStatus compatibilityStatus, String serverMessage) {
        this.compatibilityStatus = compatibilityStatus;
        this.serverMessage = serverMessage;
    }

    public VersionMonitor.CompatibilityStatus getCompatibilityStatus() {
        return compatibilityStatus;
    }

    public String getServerMessage() {
        return serverMessage;
    }
}
