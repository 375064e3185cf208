/*
 * Contract for the store list: toggle install or removal of one element, and load one page of
 * items for an option.
 */
package com.jalveza.android.ui.tabmenufragments.store.interactor;

import com.jalveza.android.models.StoreElement;
import com.jalveza.android.models.cloud.AppsOption;

public interface StoreInteractor {

    void onSaveAction(StoreElement storeElement, int storeListSize, AppsOption appsOption);
    void loadFacesInList(int page, AppsOption appsOption);
}
