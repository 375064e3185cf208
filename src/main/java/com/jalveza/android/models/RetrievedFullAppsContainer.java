/*
 * Wraps a list of DownloadedAppDetails one level down, under data.apps; both public fields start
 * null.
 */
package com.jalveza.android.models;

import java.util.List;

public class RetrievedFullAppsContainer {

    public FullCloudAppsList data;

    public RetrievedFullAppsContainer() {
    }

    /**
     * An inner class, so each instance belongs to an enclosing RetrievedFullAppsContainer.
     */
    public class FullCloudAppsList {

        public List<DownloadedAppDetails> apps;

        public FullCloudAppsList() {
        }
    }
}
