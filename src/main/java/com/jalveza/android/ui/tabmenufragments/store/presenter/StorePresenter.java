/*
 * Contract for a paged store list. The View side loads a page of a given type, saves an element
 * together with the current list size, and tears down. The Interactor side reports the query
 * outcome or an alert text.
 */
package com.jalveza.android.ui.tabmenufragments.store.presenter;

import com.jalveza.android.models.StoreElement;
import com.jalveza.android.models.StoreQuery;
import com.jalveza.android.models.cloud.AppsOption;

import retrofit.RetrofitError;
import retrofit.client.Response;

public interface StorePresenter {

    interface View {
        void loadFacesInList(int page, AppsOption type);

        void onSaveAction(StoreElement element, int currentListSize, AppsOption type);

        void onDestroy();
    }

    interface Interactor {
        void onStoreQuerySuccess(StoreQuery storeQuery, Response response, AppsOption type);

        void onStoreQueryFailure(RetrofitError error);

        void displayAlert(String text);
    }
}
