/*
 * Contract for the store's main screen. The View side fetches store places and tears down. The
 * Interactor side reports the recommended-slides request and a store query, each as a Retrofit
 * result with response or a RetrofitError, and also supplies a slide for offline use.
 */
package com.jalveza.android.ui.tabmenufragments.store.presenter;

import com.jalveza.android.models.StoreQuery;
import com.jalveza.android.models.cloud.AppsOption;
import com.jalveza.android.ui.tabmenufragments.store.cloud.model.RecommendQuery;
import com.jalveza.android.ui.tabmenufragments.store.cloud.model.RecommendSlide;

import retrofit.RetrofitError;
import retrofit.client.Response;

public interface StoreMainPresenter {

    interface View {
        void getStorePlaces();

        void onDestroy();
    }

    interface Interactor {
        void onRecommendedSuccess(RecommendQuery serverResponse, Response response);

        void onRecommendedFail(RetrofitError error);

        /**
         * The AppsOption type travels with the result so the receiver can tell which list the
         * query belongs to.
         */
        void onStoreQuerySuccess(StoreQuery storeQuery, Response response, AppsOption type);

        void onStoreQueryFailure(RetrofitError error);

        void recommendedOfflineSlide(RecommendSlide recommendSlide);
    }
}
