/*
 * Contract for the ratings list on an item's details screen. The View side requests ratings for an
 * element, and the Interactor side returns them or an alert text with its duration.
 */
package com.jalveza.android.ui.tabmenufragments.store.presenter;

import com.jalveza.android.models.StoreElement;
import com.jalveza.android.ui.tabmenufragments.store.model.RatingItem;

import java.util.List;

public interface StoreItemDetailsRatingsPresenter {
    interface View {

        void loadRatings(StoreElement storeElement);
    }

    interface Interactor {
        void onRatingsLoaded(List<RatingItem> ratings);

        void displayAlert(String text,int duration);
    }
}
