package com.jalveza.android.events;

import com.jalveza.android.models.CloudElementSummary;

/**
 * Event sent when an app is uninstalled from the watch.
 */
public class AppUninstalledFromWatchEvent {
    /**
     * Unlike AppUninstallCommandSentEvent, this carries the full app summary rather than only an
     * id.
     */
    private CloudElementSummary elementSummary;

    public AppUninstalledFromWatchEvent(CloudElementSummary elementSummary) {
        this.elementSummary = elementSummary;
    }

    public CloudElementSummary getElementSummary() {
        return elementSummary;
    }
}
