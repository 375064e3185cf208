/*
 * Loads a store item's ratings from the cloud and hands them to the presenter. loadRatingsList
 * starts the request with this object as the Retrofit callback, so the answer comes back through
 * success or failure. success forwards the ratings list only when the response, its data and its
 * ratings are all present. Any gap is routed into failure, which shows the server-error alert.
 */
package com.jalveza.android.ui.tabmenufragments.store.interactor;

import android.content.Context;

import com.jalveza.android.R;
import com.jalveza.android.cloud_communication.CloudManagerHandler;
import com.jalveza.android.models.StoreElement;
import com.jalveza.android.ui.tabmenufragments.store.cloud.model.RatingItemGetResponse;
import com.jalveza.android.ui.tabmenufragments.store.presenter.StoreItemDetailsRatingsPresenter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class StoreItemDetailsRatingsInteractorImpl implements StoreItemDetailsRatingsInteractor,
        Callback<RatingItemGetResponse> {

    //***************************: class TAG :***************************//
    private static final  Logger log = LoggerFactory.getLogger(StoreItemDetailsRatingsInteractorImpl.class);


    //***************************: variables :***************************//
    private Context mContext;
    private StoreItemDetailsRatingsPresenter.Interactor mPresenter;



    //***************************: constructor/s :***************************//
    public StoreItemDetailsRatingsInteractorImpl(Context ctx, StoreItemDetailsRatingsPresenter.Interactor presenter) {
        this.mContext = ctx;
        this.mPresenter = presenter;
    }



    //***************************: public :***************************//
    @Override
    public void loadRatingsList(StoreElement store) {
        // Uses the element's uuid and type as the request keys, so store must not be null.
        CloudManagerHandler.getRating(mContext, store.getUuid(), store.getType(), this);
    }



    //***************************: implementation :***************************//
    @Override
    public void success(RatingItemGetResponse ratingDetailsResponse, Response response) {
        if(ratingDetailsResponse != null && ratingDetailsResponse.getData() != null && ratingDetailsResponse.getData().getRatings() != null){
            mPresenter.onRatingsLoaded(ratingDetailsResponse.getData().getRatings());
        }else{
            // Reuses failure so that an empty or partial response shows the same server-error
            // alert as a network error.
            this.failure(RetrofitError.unexpectedError("Unexpected", new Throwable()));
        }
    }

    @Override
    public void failure(RetrofitError error) {
        // Ignores the error's details, so every failure shows one message, passing 1500 as the
        // alert value.
        mPresenter.displayAlert(this.mContext.getString(R.string.server_error), 1500);
    }
}
