/*
 * Presenter for an item's ratings list. It creates its own interactor with itself as the callback
 * target. A load request starts the interactor and shows progress. Either the loaded-list callback
 * or the alert callback hides progress again.
 */
package com.jalveza.android.ui.tabmenufragments.store.presenter;

import android.content.Context;

import com.jalveza.android.models.StoreElement;
import com.jalveza.android.ui.tabmenufragments.store.interactor.StoreItemDetailsRatingsInteractor;
import com.jalveza.android.ui.tabmenufragments.store.interactor.StoreItemDetailsRatingsInteractorImpl;
import com.jalveza.android.ui.tabmenufragments.store.model.RatingItem;
import com.jalveza.android.ui.tabmenufragments.store.view.StoreItemDetailsRatingsView;

import java.util.List;

public class StoreItemDetailsRatingsPresenterImpl implements StoreItemDetailsRatingsPresenter.View,StoreItemDetailsRatingsPresenter.Interactor {

    private Context mContext;
    private StoreItemDetailsRatingsView mStoreItemDetailsRatingsView;
    private StoreItemDetailsRatingsInteractor mInteractor;

    public StoreItemDetailsRatingsPresenterImpl(Context context, StoreItemDetailsRatingsView storeItemDetailsRatingsView) {
        this.mContext = context;
        this.mStoreItemDetailsRatingsView = storeItemDetailsRatingsView;
        // The view field is assigned before the interactor is built, because the interactor holds
        // this presenter and calls back into the view through it.
        this.mInteractor = new StoreItemDetailsRatingsInteractorImpl(mContext,this);
    }

    @Override
    public void onRatingsLoaded(List<RatingItem> ratings) {
        mStoreItemDetailsRatingsView.onRatingsLoaded(ratings);
        // Progress is hidden after the list is handed over, whereas the alert path below hides it
        // before showing the message.
        mStoreItemDetailsRatingsView.hideProgress();
    }

    @Override
    public void displayAlert(String string,int delayTime) {
        mStoreItemDetailsRatingsView.hideProgress();
        mStoreItemDetailsRatingsView.displayAlert(string,delayTime);
    }

    @Override
    public void loadRatings(StoreElement storeElement) {
        mInteractor.loadRatingsList(storeElement);
        mStoreItemDetailsRatingsView.showProgress();
    }
}
