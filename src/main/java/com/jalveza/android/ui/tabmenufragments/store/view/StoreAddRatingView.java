/*
 * Callbacks that the rating presenter uses to drive the add-rating screen: progress display,
 * alerts, the saved rating and the loaded ratings list.
 */
package com.jalveza.android.ui.tabmenufragments.store.view;

import com.jalveza.android.ui.tabmenufragments.store.cloud.model.RatingItemPostData;
import com.jalveza.android.ui.tabmenufragments.store.model.RatingItem;

import java.util.List;

public interface StoreAddRatingView {

    void showProgress();

    void hideProgress();

    void displayAlert(String text, int delayTime);

    void onRatingAdded(RatingItemPostData postData);

    void onRatingsLoaded(List<RatingItem> data);

}
