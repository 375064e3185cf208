/*
 * Contract for loading the ratings list of one store element.
 */
package com.jalveza.android.ui.tabmenufragments.store.interactor;

import com.jalveza.android.models.StoreElement;

public interface StoreItemDetailsRatingsInteractor {
    void loadRatingsList(StoreElement storeElement);
}
