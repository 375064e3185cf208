/*
 * The no-argument constructor leaves the app null, so receivers must handle getApp returning null.
 */
package com.jalveza.android.events;

import com.jalveza.android.models.CloudElementSummary;

public class AppListReloadEvent extends AppEvent {

    public AppListReloadEvent(CloudElementSummary element) {
        super(element);
    }

    public AppListReloadEvent() {
        super (null);
    }
}
