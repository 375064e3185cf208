/*
 * Declares the call that sends a user's abuse report for a store item.
 */
package com.jalveza.android.ui.tabmenufragments.store.interactor;

import com.jalveza.android.models.StoreElement;

public interface StoreReportAbuseInteractor {
    void reportAbuse(StoreElement store, String message);
}
