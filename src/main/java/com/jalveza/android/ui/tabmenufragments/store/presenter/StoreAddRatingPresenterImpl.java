/*
 * Presenter for the add-rating screen. It sits between a view and an interactor that it creates
 * itself. Requests from the view go to the interactor, and results come back through the
 * Interactor callbacks, which forward them to the view. Posting a rating shows a progress
 * indicator. That indicator is hidden by either the success callback or the alert callback,
 * whichever outcome the interactor reports.
 */
package com.jalveza.android.ui.tabmenufragments.store.presenter;

import android.content.Context;

import com.jalveza.android.models.StoreElement;
import com.jalveza.android.ui.tabmenufragments.store.cloud.model.RatingItemPostData;
import com.jalveza.android.ui.tabmenufragments.store.interactor.StoreAddRatingInteractor;
import com.jalveza.android.ui.tabmenufragments.store.interactor.StoreAddRatingInteractorImpl;
import com.jalveza.android.ui.tabmenufragments.store.model.RatingItem;
import com.jalveza.android.ui.tabmenufragments.store.view.StoreAddRatingView;

import java.util.List;

public class StoreAddRatingPresenterImpl implements StoreAddRatingPresenter.View, StoreAddRatingPresenter.Interactor {

    private StoreAddRatingView mStoreAddRatingView;
    private Context mContext;
    private StoreAddRatingInteractor mInteractor;

    public StoreAddRatingPresenterImpl(Context context, StoreAddRatingView storeAddRatingView) {
        this.mContext = context;
        this.mStoreAddRatingView = storeAddRatingView;
        // The interactor receives this presenter as its callback target. The view field is
        // assigned before this line, so any callback the interactor makes already finds a view to
        // forward to.
        this.mInteractor = new StoreAddRatingInteractorImpl(mContext,this);
    }

    @Override
    public void onRatingsLoaded(List<RatingItem> ratingItems) {
        // This callback leaves the progress indicator alone, because loadOwnRating never shows it.
        mStoreAddRatingView.onRatingsLoaded(ratingItems);
    }

    @Override
    public void onRatingAdded(RatingItemPostData ratingAddPostData) {
        mStoreAddRatingView.hideProgress();
        mStoreAddRatingView.onRatingAdded(ratingAddPostData);
    }

    @Override
    public void displayAlert(String text, int delayTime) {
        mStoreAddRatingView.hideProgress();
        mStoreAddRatingView.displayAlert(text, delayTime);
    }

    @Override
    public void loadOwnRating(StoreElement storeElement) {
        mInteractor.loadOwnRating(storeElement);
    }

    @Override
    public void addRating(StoreElement storeElement, String comment, float rating) {
        // Progress is shown before the request starts. If the interactor calls back at once, its
        // hideProgress therefore runs after this show and is not overridden by it.
        mStoreAddRatingView.showProgress();
        mInteractor.addRating(storeElement, comment, rating);
    }
}
