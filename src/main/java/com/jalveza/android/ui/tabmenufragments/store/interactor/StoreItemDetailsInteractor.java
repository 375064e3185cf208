/*
 * Contract for the item details screen: compute the action button and spinner state, and handle a
 * tap on the action.
 */
package com.jalveza.android.ui.tabmenufragments.store.interactor;

import com.jalveza.android.models.StoreElement;

public interface StoreItemDetailsInteractor {

    void updateViewState(StoreElement storeElement);

    void onActionClick(StoreElement storeElement);
}
