/*
 * Contract that StoreMainFragment implements for the store main presenter. It covers progress
 * hooks, navigation to the three store sections, and callbacks that deliver store places,
 * recommendation slides, section images, slider hiding and link-state changes.
 */
package com.jalveza.android.ui.tabmenufragments.store.view;

import com.jalveza.android.events.LinkStateChangedEvent;
import com.jalveza.android.events.LoadedStoreAppsEvent;
import com.jalveza.android.ui.tabmenufragments.store.cloud.model.RecommendQuery;
import com.jalveza.android.ui.tabmenufragments.store.cloud.model.RecommendSlide;
import com.jalveza.android.ui.tabmenufragments.store.model.StorePlace;

import java.util.List;

public interface StoreMainView {

    void showProgress();

    void hideProgress();

    void navigateToApps();

    void navigateToStreams();

    void navigateToWatchfaces();

    void populateSlideshowViewPager(RecommendQuery recommendQuery);

    void populateStorePlaces(List<StorePlace> storePlaceList);

    /**
     * The fragment's implementation accepts a null event, still counts it, and shows the sections
     * without images.
     */
    void populateImageList(LoadedStoreAppsEvent event);

    void hideSlider();

    void handleLinkStateChanged(LinkStateChangedEvent event);

    void onRecommendedOfflineSlide(RecommendSlide recommendSlide);
}
