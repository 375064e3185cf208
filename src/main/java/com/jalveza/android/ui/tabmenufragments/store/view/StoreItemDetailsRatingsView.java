/*
 * Callbacks a ratings presenter uses to drive the ratings list screen: toggling the loading
 * indicator, showing an alert with a message and type, and delivering the loaded ratings.
 */
package com.jalveza.android.ui.tabmenufragments.store.view;

import com.jalveza.android.ui.tabmenufragments.store.model.RatingItem;

import java.util.List;

public interface StoreItemDetailsRatingsView {

    void showProgress();

    void hideProgress();

    void displayAlert(String message, int type);

    void onRatingsLoaded(List<RatingItem> data);
}
