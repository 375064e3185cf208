/*
 * Builds the store home screen's three fixed sections and starts the requests that fill them.
 * getStorePlaces returns the faces, streams and apps places at once. When online, it fires the
 * carousel request, whose answer returns through this class's success and failure, and one query
 * per app type, whose answers return through anonymous callbacks; results reach the presenter only
 * through its callbacks. When offline, it fills each place's three images from stored data and
 * gives the presenter an offline slide instead.
 */
package com.jalveza.android.ui.tabmenufragments.store.interactor;

import android.content.Context;

import com.jalveza.android.R;
import com.jalveza.android.cloud_communication.CloudManagerHandler;
import com.jalveza.android.models.StoreElement;
import com.jalveza.android.models.StoreQuery;
import com.jalveza.android.models.cloud.AppsOption;
import com.jalveza.android.ui.tabmenufragments.store.cloud.model.RecommendQuery;
import com.jalveza.android.ui.tabmenufragments.store.cloud.model.RecommendSlide;
import com.jalveza.android.ui.tabmenufragments.store.model.StorePlace;
import com.jalveza.android.ui.tabmenufragments.store.presenter.StoreMainPresenter;
import com.jalveza.android.utils.OfflineUtils;
import com.jalveza.android.utils.SharedPreferencesHelper;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Acts as the callback only for the carousel request; the three store queries use their own
 * callbacks.
 */
public class StoreMainInteractorImpl implements StoreMainInteractor, Callback<RecommendQuery> {

    //***************************: class TAG :***************************//
    private static final Logger log = LoggerFactory.getLogger(StoreMainInteractorImpl.class);


    //***************************: variables :***************************//
    private Context mContext;
    private StoreMainPresenter.Interactor mPresenter;


    //***************************: constructors/s :***************************//
    public StoreMainInteractorImpl(Context ctx, StoreMainPresenter.Interactor presenter) {
        this.mContext = ctx;
        this.mPresenter = presenter;
    }


    //***************************: public :***************************//
    @Override
    public List<StorePlace> getStorePlaces() {
        // The insertion order (faces, streams, apps at indexes 0, 1, 2) is relied on by the
        // offline branch, which addresses places by index.
        List<StorePlace> storePlaces = new ArrayList<>();

        // Adding watchfaces store place.
        storePlaces.add(new StorePlace(mContext.getString(R.string.tab_store_faces),
                                       mContext.getString(R.string.customize_watch),
                                       "", "", "", false));

        // Adding streams store place.
        storePlaces.add(new StorePlace(mContext.getString(R.string.tab_store_streams),
                                       mContext.getString(R.string.glanceble_info),
                                       "", "", "", false));

        // Adding apps store place.
        storePlaces.add(new StorePlace(mContext.getString(R.string.tab_store_apps),
                                       mContext.getString(R.string.apps_summary),
                                       "", "", "", false));


        // Making requests to the cloud
        if(!SharedPreferencesHelper.getIsOfflineMode(mContext)) {

            // Fetching the latest additions for store carousel.
            CloudManagerHandler.getStoreSlideshow(mContext,this);

            // Sending query requests to the cloud
            CloudManagerHandler.queryStore(mContext, AppsOption.APP, 0, "", new Callback<StoreQuery>() {
                @Override
                public void success(StoreQuery storeQuery, Response response) {
                    // A result counts as usable only with more than two apps: a list of 2 is
                    // treated as a failure, while 3 passes, the same count the offline branch
                    // reads.
                    if(storeQuery.getData() != null
                            && storeQuery.getData().getApps() != null
                            && storeQuery.getData().getApps().size() > 2) {

                        mPresenter.onStoreQuerySuccess(storeQuery, response, AppsOption.APP);

                    } else {
                        // Here this is the anonymous callback, so the synthetic error goes to
                        // onStoreQueryFailure rather than to the class's own carousel failure
                        // handler.
                        this.failure(RetrofitError.unexpectedError("Unexpected", new Throwable()));
                    }
                }

                @Override
                public void failure(RetrofitError error) {
                    mPresenter.onStoreQueryFailure(error);
                }
            });

            // Same pattern as the apps query, for watch faces.
            CloudManagerHandler.queryStore(mContext,AppsOption.WATCHFACE,0,"", new Callback<StoreQuery>() {
                @Override
                public void success(StoreQuery storeQuery, Response response) {
                    if(storeQuery.getData() != null
                            && storeQuery.getData().getApps() != null
                            && storeQuery.getData().getApps().size() > 2){

                        mPresenter.onStoreQuerySuccess(storeQuery, response, AppsOption.WATCHFACE);

                    } else {
                        this.failure(RetrofitError.unexpectedError("Unexpected", new Throwable()));
                    }
                }

                @Override
                public void failure(RetrofitError error) {
                    mPresenter.onStoreQueryFailure(error);
                }
            });


            // Same pattern for streams; the three requests are started one after another, and this
            // method waits for none of them.
            CloudManagerHandler.queryStore(mContext,AppsOption.STREAM,0,"", new Callback<StoreQuery>() {
                @Override
                public void success(StoreQuery storeQuery, Response response) {
                    if(storeQuery.getData() != null
                            && storeQuery.getData().getApps() != null
                            && storeQuery.getData().getApps().size() > 2){

                        mPresenter.onStoreQuerySuccess(storeQuery, response, AppsOption.STREAM);

                    } else {
                        this.failure(RetrofitError.unexpectedError("Unexpected", new Throwable()));
                    }
                }

                @Override
                public void failure(RetrofitError error) {
                    mPresenter.onStoreQueryFailure(error);
                }
            });

        } else {
            // Each offline list must hold at least three apps, since items 0, 1 and 2 supply the
            // three preview image URLs of the matching place.
            StoreQuery storeQuery = OfflineUtils.getOfflineApps(mContext,AppsOption.WATCHFACE);
            StorePlace storeItem = storePlaces.get(0);
            storeItem.setImageUrl1(((StoreElement) storeQuery.getData().getApps().get(0)).getImage());
            storeItem.setImageUrl2(((StoreElement) storeQuery.getData().getApps().get(1)).getImage());
            storeItem.setImageUrl3(((StoreElement) storeQuery.getData().getApps().get(2)).getImage());

            // Index 1 is the streams place, matching the insertion order above.
            storeQuery = OfflineUtils.getOfflineApps(mContext,AppsOption.STREAM);
            storeItem = storePlaces.get(1);
            storeItem.setImageUrl1(((StoreElement) storeQuery.getData().getApps().get(0)).getImage());
            storeItem.setImageUrl2(((StoreElement) storeQuery.getData().getApps().get(1)).getImage());
            storeItem.setImageUrl3(((StoreElement) storeQuery.getData().getApps().get(2)).getImage());

            // Index 2 is the apps place.
            storeQuery = OfflineUtils.getOfflineApps(mContext, AppsOption.APP);
            storeItem = storePlaces.get(2);
            storeItem.setImageUrl1(((StoreElement) storeQuery.getData().getApps().get(0)).getImage());
            storeItem.setImageUrl2(((StoreElement) storeQuery.getData().getApps().get(1)).getImage());
            storeItem.setImageUrl3(((StoreElement) storeQuery.getData().getApps().get(2)).getImage());

            // The offline slide carries only the offline text, with null for the other two
            // constructor arguments, and goes to the presenter directly because no carousel
            // request is made.
            RecommendSlide offlineSlide = new RecommendSlide(mContext.getString(R.string.offline_slide),null,null);
            mPresenter.recommendedOfflineSlide(offlineSlide);
        }


        // The same list object is returned in both modes; only in offline mode do its places
        // already hold image URLs.
        return storePlaces;
    }



    //***************************: implementations :***************************//
    @Override
    public void success(RecommendQuery serverResponse, Response response) {
        // The carousel counts as loaded only with at least one slide; missing data or an empty
        // list goes to onRecommendedFail with a synthetic error, the same path as a network
        // failure.
        if( serverResponse.getData() != null
                && serverResponse.getData().getSlides() != null && serverResponse.getData().getSlides().size() > 0){
            mPresenter.onRecommendedSuccess(serverResponse, response);
        }else{
            mPresenter.onRecommendedFail(RetrofitError.unexpectedError("Unexpected",new Throwable()));
        }
    }

    @Override
    public void failure(RetrofitError error) {
        mPresenter.onRecommendedFail(error);
    }
}
