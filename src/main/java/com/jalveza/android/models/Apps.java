/*
 * Wraps a list of store elements. The list passed in is stored by reference.
 */
package com.jalveza.android.models;

import java.util.List;

public class Apps {
    private List<StoreElement> apps;

    public Apps(List<StoreElement> elements) {
        apps = elements;
    }

    public List<StoreElement> getApps() {
        return apps;
    }

    public void setApps(List<StoreElement> apps) {
        this.apps = apps;
    }
}
