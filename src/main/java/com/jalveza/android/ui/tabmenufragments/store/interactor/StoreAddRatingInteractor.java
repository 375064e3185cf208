/*
 * Contract for loading a store element's ratings and submitting a rating with text feedback.
 */
package com.jalveza.android.ui.tabmenufragments.store.interactor;

import com.jalveza.android.models.StoreElement;

public interface StoreAddRatingInteractor {
    void loadOwnRating(StoreElement ratingElement);
    void addRating(StoreElement ratingElement, String feedback, float rating);
}
