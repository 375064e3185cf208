/*
 * Contract for reporting an element. The View side submits the report text, and the Interactor
 * side can only reply with an alert and its duration.
 */
package com.jalveza.android.ui.tabmenufragments.store.presenter;

import com.jalveza.android.models.StoreElement;

public interface StoreReportAbusePresenter {

    interface View {

        void reportAbuse(StoreElement storeElement, String text);
    }

    interface Interactor {
        void displayAlert(String text,int duration);
    }
}
