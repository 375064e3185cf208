/*
 * Contract for the store item details screen. The View side asks for an item's saved or download
 * state, triggers the item's action, or tears down. The Interactor side reports that state or an
 * error with its duration.
 */
package com.jalveza.android.ui.tabmenufragments.store.presenter;

import com.jalveza.android.models.StoreElement;

public interface StoreItemDetailsPresenter {

    interface View {

        void updateViewState(StoreElement mStoreElement);

        void onActionClick(StoreElement mStoreElement);

        void onDestroy();
    }

    interface Interactor {
        void onViewUpdated(boolean isSaved, boolean isInTransit);

        void onErrorReceived(String errorText, int duration);
    }
}
