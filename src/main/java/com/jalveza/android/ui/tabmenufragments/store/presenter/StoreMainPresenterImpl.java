/*
 * Presenter for the store's main screen. It links a view, an interactor it creates, and the
 * application event bus. The view pulls store places synchronously. The recommended-slides and
 * store-query results arrive through callbacks that drive the slideshow and the image list.
 * onDestroy clears the view reference and unregisters from the bus; after that, the callbacks that
 * null-check the view do nothing.
 */
package com.jalveza.android.ui.tabmenufragments.store.presenter;

import android.content.Context;

import com.squareup.otto.Subscribe;
import com.jalveza.android.VectorApplication;
import com.jalveza.android.events.LinkStateChangedEvent;
import com.jalveza.android.events.LoadedStoreAppsEvent;
import com.jalveza.android.models.StoreQuery;
import com.jalveza.android.models.cloud.AppsOption;
import com.jalveza.android.ui.tabmenufragments.store.cloud.model.RecommendQuery;
import com.jalveza.android.ui.tabmenufragments.store.cloud.model.RecommendSlide;
import com.jalveza.android.ui.tabmenufragments.store.interactor.StoreMainInteractor;
import com.jalveza.android.ui.tabmenufragments.store.interactor.StoreMainInteractorImpl;
import com.jalveza.android.ui.tabmenufragments.store.view.StoreMainView;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class StoreMainPresenterImpl implements StoreMainPresenter.View, StoreMainPresenter.Interactor {

    private StoreMainView mStoreMainView;
    private StoreMainInteractor mStoreMainInteractor;
    private Context mContext;

    public StoreMainPresenterImpl(Context context, StoreMainView storeMain) {
        this.mStoreMainView = storeMain;
        this.mStoreMainInteractor = new StoreMainInteractorImpl(context, this);
        this.mContext = context;

        // While registered, handleLinkStateChangedEvent receives bus events; this lasts until
        // onDestroy.
        VectorApplication.getEventBus().register(this);
    }

    @Override
    public void getStorePlaces() {
        if (mStoreMainView != null) {
            // The interactor returns the places directly rather than through a callback, so they
            // reach the view within this same call.
            mStoreMainView.populateStorePlaces(mStoreMainInteractor.getStorePlaces());
        }
    }

    @Override
    public void onDestroy() {
        // The view is cleared first, so a network callback arriving after teardown sees null and
        // skips its view updates.
        mStoreMainView = null;
        VectorApplication.getEventBus().unregister(this);
    }

    @Override
    public void onRecommendedSuccess(RecommendQuery serverResponse, Response response) {
        if (mStoreMainView != null) {
            mStoreMainView.hideProgress();
            mStoreMainView.populateSlideshowViewPager(serverResponse);
        }

    }

    @Override
    public void onRecommendedFail(RetrofitError error) {
        if (mStoreMainView != null) {
            mStoreMainView.hideProgress();
            // On failure, the slider is hidden rather than left empty.
            mStoreMainView.hideSlider();
        }

    }

    @Override
    public void onStoreQuerySuccess(StoreQuery storeQuery, Response response, AppsOption type) {
        if (mStoreMainView != null) {
            // The query and its list type are wrapped together in a LoadedStoreAppsEvent for the
            // view.
            mStoreMainView.populateImageList(new LoadedStoreAppsEvent(type, storeQuery));
        }
    }

    @Override
    public void onStoreQueryFailure(RetrofitError error) {
        if (mStoreMainView != null) {
            // A failed query passes null, so populateImageList receives null as the failure case.
            mStoreMainView.populateImageList(null);
        }
    }

    @Override
    public void recommendedOfflineSlide(RecommendSlide recommendSlide) {
        mStoreMainView.onRecommendedOfflineSlide(recommendSlide);
    }

    @Subscribe
    public void handleLinkStateChangedEvent(LinkStateChangedEvent event) {
        mStoreMainView.handleLinkStateChanged(event);
    }
}
