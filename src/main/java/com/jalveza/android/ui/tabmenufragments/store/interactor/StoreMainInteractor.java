/*
 * Declares the call that builds the store's top-level place list.
 */
package com.jalveza.android.ui.tabmenufragments.store.interactor;

import com.jalveza.android.ui.tabmenufragments.store.model.StorePlace;

import java.util.List;

public interface StoreMainInteractor {
    List<StorePlace> getStorePlaces();
}
