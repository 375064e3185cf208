/*
 * Presenter for the report-abuse screen. It forwards a report for an element to an interactor it
 * creates, with itself as the callback target. The only path back is an alert, which is passed
 * straight to the view; no progress indicator is involved.
 */
package com.jalveza.android.ui.tabmenufragments.store.presenter;

import android.content.Context;

import com.jalveza.android.models.StoreElement;
import com.jalveza.android.ui.tabmenufragments.store.interactor.StoreReportAbuseInteractor;
import com.jalveza.android.ui.tabmenufragments.store.interactor.StoreReportAbuseInteractorImpl;
import com.jalveza.android.ui.tabmenufragments.store.view.StoreReportAbuseView;

public class StoreReportAbusePresenterImpl implements StoreReportAbusePresenter.View,StoreReportAbusePresenter.Interactor {
    private Context mContext;
    private StoreReportAbuseView mStoreReportAbuseView;
    private StoreReportAbuseInteractor mInteractor;

    public StoreReportAbusePresenterImpl(Context context, StoreReportAbuseView storeReportAbuseView) {
        this.mContext = context;
        this.mStoreReportAbuseView = storeReportAbuseView;
        // The view is stored before the interactor is built, so an alert raised from the
        // interactor already has a view to reach.
        this.mInteractor = new StoreReportAbuseInteractorImpl(mContext,this);
    }

    @Override
    public void displayAlert(String text,int duration) {
        mStoreReportAbuseView.displayAlert(text,duration);
    }

    @Override
    public void reportAbuse(StoreElement storeElement, String text) {
        mInteractor.reportAbuse(storeElement, text);
    }
}
