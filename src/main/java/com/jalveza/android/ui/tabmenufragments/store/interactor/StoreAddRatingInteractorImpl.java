/*
 * Connects the add-rating presenter to the cloud layer. Each call sends one asynchronous request
 * through CloudManagerHandler, keyed by the element's uuid and type, and reports back through the
 * presenter's Interactor callbacks. A response that lacks the expected payload is sent into the
 * same failure path as a network error. So for each request the presenter gets either a data
 * callback or the server-error alert.
 */
package com.jalveza.android.ui.tabmenufragments.store.interactor;

import android.content.Context;

import com.jalveza.android.R;
import com.jalveza.android.cloud_communication.CloudManagerHandler;
import com.jalveza.android.models.StoreElement;
import com.jalveza.android.ui.tabmenufragments.store.cloud.model.RatingCloudItem;
import com.jalveza.android.ui.tabmenufragments.store.cloud.model.RatingItemGetResponse;
import com.jalveza.android.ui.tabmenufragments.store.cloud.model.RatingItemPostResponse;
import com.jalveza.android.ui.tabmenufragments.store.presenter.StoreAddRatingPresenter;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class StoreAddRatingInteractorImpl implements StoreAddRatingInteractor {

    private Context mContext;
    private StoreAddRatingPresenter.Interactor mPresenter;

    public StoreAddRatingInteractorImpl(Context context, StoreAddRatingPresenter.Interactor presenter) {
        this.mContext = context;
        this.mPresenter = presenter;
    }

    @Override
    public void loadOwnRating(StoreElement ratingElement) {

        // Retrofit runs the callback when the request completes, so results arrive after this
        // method has returned.
        CloudManagerHandler.getRating(mContext, ratingElement.getUuid(), ratingElement.getType(), new Callback<RatingItemGetResponse>() {
            @Override
            public void success(RatingItemGetResponse ratingItemGetResponse, Response response) {
                // A missing body, data object or ratings list each counts as an error. Calling
                // failure directly reuses the alert path instead of handing null to the presenter.
                if(ratingItemGetResponse == null || ratingItemGetResponse.getData() ==null || ratingItemGetResponse.getData().getRatings() == null) {
                    failure(RetrofitError.unexpectedError("Unexpected", new Throwable()));
                    return;
                }

                mPresenter.onRatingsLoaded(ratingItemGetResponse.getData().getRatings());
            }

            @Override
            public void failure(RetrofitError error) {
                // The RetrofitError details are not used. Every failure, real or synthesized,
                // becomes the same localized server-error text with the value 1500.
                mPresenter.displayAlert(mContext.getString(R.string.server_error), 1500);
            }
        });

    }

    @Override
    public void addRating(StoreElement ratingElement, String feedback, float rating) {
        // The feedback and score go into the request body as given. No range check against
        // MAX_RATING happens here.
        RatingCloudItem ratingCloudItem = new RatingCloudItem(feedback, rating);

        CloudManagerHandler.addRating(mContext, ratingElement.getUuid(), ratingElement.getType(), ratingCloudItem, new Callback<RatingItemPostResponse>() {
            @Override
            public void success(RatingItemPostResponse ratingItemPostResponse, Response response) {
                // Only the body and its data are checked. Whatever data holds is passed on to
                // onRatingAdded unchanged.
                if(ratingItemPostResponse == null || ratingItemPostResponse.getData() == null) {
                    failure(RetrofitError.unexpectedError("Unexpected", new Throwable()));
                    return;
                }

                mPresenter.onRatingAdded(ratingItemPostResponse.getData());

            }

            @Override
            public void failure(RetrofitError error) {
                // Same handling as in loadOwnRating: a single localized message, whatever the
                // cause.
                mPresenter.displayAlert(mContext.getString(R.string.server_error), 1500);
            }
        });

    }
}
