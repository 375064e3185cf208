/*
 * Pairs a page of store elements with the AppsOption it was loaded for; both are set by the
 * constructor and only read through getters afterwards.
 */
package com.jalveza.android.events;

import com.jalveza.android.models.StoreQuery;
import com.jalveza.android.models.cloud.AppsOption;

/**
 * One page of store elements of the given kind.
 */
public class LoadedStoreAppsEvent {

    private AppsOption option;
    private StoreQuery storeElements;

    public LoadedStoreAppsEvent(AppsOption option, StoreQuery storeElements) {
        this.option = option;
        this.storeElements = storeElements;
    }

    public AppsOption getOption() {
        return option;
    }

    public StoreQuery getStoreElements() {
        return storeElements;
    }
}
