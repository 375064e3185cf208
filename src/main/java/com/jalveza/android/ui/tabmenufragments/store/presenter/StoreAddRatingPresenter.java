/*
 * Contract between the add-rating screen and its interactor. The View side starts the work: it
 * submits a comment and a star rating, or it fetches the user's existing rating for an element.
 */
package com.jalveza.android.ui.tabmenufragments.store.presenter;

import com.jalveza.android.models.StoreElement;
import com.jalveza.android.ui.tabmenufragments.store.cloud.model.RatingItemPostData;
import com.jalveza.android.ui.tabmenufragments.store.model.RatingItem;

import java.util.List;

public interface StoreAddRatingPresenter {
    interface View {

        void addRating(StoreElement storeElement, String comment, float rating);

        void loadOwnRating(StoreElement storeElement);
    }

    /**
     * Callbacks the interactor invokes when a rating has been posted, when a message must be shown
     * with a delay, or when rating items arrive.
     */
    interface Interactor {
        void onRatingAdded(RatingItemPostData ratingAddPostData);

        void displayAlert(String text, int delayTime);

        void onRatingsLoaded(List<RatingItem> ratingItems);
    }
}
