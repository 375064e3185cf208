/*
 * Drives chart loading for a presenter through loader 0 of the hosting ChartActivity, and also
 * acts as the Retrofit callback for a cloud activity request. fetchData either reports missing
 * personal data or sets this call's arguments on a GraphDataLoader and starts it, and non-null
 * results reach the presenter through onLoadFinished. For the TODAY interval, a successful cloud
 * response is first written locally as day rows and sleep records and then reloaded. For every
 * other interval, its summaries go straight to the loader.
 */
package com.jalveza.android.ui.chart.interactor;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.util.SparseArray;

import com.jalveza.android.database.DatabaseManager;
import com.jalveza.android.database.VectorDatabaseHelper;
import com.jalveza.android.ui.chart.model.CloudActivityDay;
import com.jalveza.android.ui.chart.model.CloudActivityDayCloud;
import com.jalveza.android.ui.chart.model.CloudActivityResponse;
import com.jalveza.android.ui.chart.model.CloudActivitySummary;
import com.jalveza.android.ui.chart.model.CloudSleep;
import com.jalveza.android.ui.chart.model.PointValueWithTimestamp;
import com.jalveza.android.ui.chart.presenter.ChartPresenter;
import com.jalveza.android.ui.chart.util.ChartUtil;
import com.jalveza.android.ui.chart.view.ChartActivity;
import com.jalveza.android.utils.Helpers;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class ChartInteractorImpl implements ChartInteractor, LoaderManager.LoaderCallbacks<SparseArray<PointValueWithTimestamp>>, Callback<CloudActivityResponse> {

    private static final Logger log = LoggerFactory.getLogger(ChartInteractorImpl.class);

    private ChartPresenter.Interactor mPresenter;
    /**
     * fetchData casts this to ChartActivity to get its support LoaderManager, so any other context
     * fails there with a ClassCastException.
     */
    private Context mContext;

    public ChartInteractorImpl(Context context, ChartPresenter.Interactor presenter) {
        mPresenter = presenter;
        mContext = context;
    }

    @Override
    public Loader<SparseArray<PointValueWithTimestamp>> onCreateLoader(int id, Bundle args) {
        // Always creates a GraphDataLoader with null in its third argument; fetchData sets its own
        // arguments on the loader afterwards.
        return new GraphDataLoader(mContext, this, null, mPresenter);
    }

    @Override
    public void onLoadFinished(Loader<SparseArray<PointValueWithTimestamp>> loader, SparseArray<PointValueWithTimestamp> data) {
        // A null result is dropped, so the presenter only receives real arrays.
        if (data != null) {
            mPresenter.onLoadFinished(loader, data);
        }
    }

    @Override
    public void onLoaderReset(Loader<SparseArray<PointValueWithTimestamp>> loader) {

    }

    @Override
    public void fetchData(boolean getFromCloud, List<CloudActivitySummary> activitySummaryList, List<CloudSleep> sleepList) {

        boolean hasPersonalInfo = Helpers.hasPersonalInfo(mContext);

        // Reads as no personal info and a data type of DISTANCE or CALORIES; every other type
        // loads whether or not personal info exists.
        if(!hasPersonalInfo && mPresenter.getDataType() == ChartUtil.DataType.DISTANCE
                || !hasPersonalInfo && mPresenter.getDataType() == ChartUtil.DataType.CALORIES) {

            mPresenter.setNoPersonalData();

        } else {

            LoaderManager loaderManager = ((ChartActivity)mContext).getSupportLoaderManager();
            Loader loader = loaderManager.getLoader(0);

            if (loader != null) {
                loader.abandon();
                // reset() drops the cached array, so onStartLoading forces a fresh load instead of
                // delivering the old one again.
                loader.reset();

                ((GraphDataLoader)loader).setParameters(getFromCloud, activitySummaryList, sleepList);
                // After reset() the loader is not started, so in the support Loader this only
                // records a pending change that the following start can consume.
                loader.onContentChanged();
                loader.startLoading();
            } else {
                // On first use the loader is created through onCreateLoader, which does not
                // receive this call's arguments, so they are set on it here.
                Loader newLoader = loaderManager.initLoader(0, null, this);
                ((GraphDataLoader)newLoader).setParameters(getFromCloud, activitySummaryList, sleepList);
                // If initLoader already started the loader, this forces a new load that uses the
                // parameters just set; otherwise the change is kept for the next start.
                newLoader.onContentChanged();
            }
        }
    }

    @Override
    public void onStop() {

    }

    @Override
    public void success(CloudActivityResponse cloudActivityResponse, Response response) {

        // Only TODAY stores the response locally before reloading; every other interval passes the
        // response's summaries straight on.
        switch (mPresenter.getDataInterval()){
            case ChartUtil.DataInterval.TODAY:

                log.debug("get_activity_from_cloud: " + cloudActivityResponse.getData().getActivity().getDataPointsForDays().size() + " activity from cloud size");

                // Each getDefaultInstance call needs a matching close, which is done after both
                // inserts.
                Realm realm = Realm.getDefaultInstance();

                List<CloudActivityDay> activityDayRealmList = new ArrayList<>();

                // Each cloud day becomes a new CloudActivityDay with the same numbers, the type
                // ACTIVITY and all four dirty flags false.
                for(int i = 0; i < cloudActivityResponse.getData().getActivity().getDataPointsForDays().size(); i++){

                    CloudActivityDayCloud obj = cloudActivityResponse.getData().getActivity().getDataPointsForDays().get(i);

                    CloudActivityDay activDayRealmObject = new CloudActivityDay();
                    activDayRealmObject.setAvgAmpl(obj.getAvgAmpl());
                    activDayRealmObject.setAvgPeriod(obj.getAvgPeriod());
                    activDayRealmObject.setCal(obj.getCal());
                    activDayRealmObject.setDist(obj.getDist());
                    activDayRealmObject.setEffTime(obj.getEffTime());
                    activDayRealmObject.setOffset(obj.getOffset());
                    // The primary key comes from the nested id's ts, not from the cloud object's
                    // own timestamp field.
                    activDayRealmObject.setTimestamp(obj.getId().getTs());
                    activDayRealmObject.setTimezone(obj.getTimezone());
                    activDayRealmObject.setVal(obj.getVal());
                    activDayRealmObject.setActivityType(VectorDatabaseHelper.ActivityType.ACTIVITY.toString());

                    activDayRealmObject.setDirtyCloud(false);
                    activDayRealmObject.setDirtyCalories(false);
                    activDayRealmObject.setDirtyDistance(false);
                    activDayRealmObject.setDirtySteps(false);

                    activityDayRealmList.add(activDayRealmObject);
                }

                DatabaseManager.getInstance().insertActivityDataList(realm, activityDayRealmList);
                DatabaseManager.getInstance().insertSleepList(mContext, cloudActivityResponse.getData().getSleep());

                realm.close();

                // Reloads with getFromCloud false and no summary list; only the sleep list from
                // the response is passed along.
                fetchData(false, null, cloudActivityResponse.getData().getSleep());
                break;

            default:
                // Nothing is stored for these intervals; the loader gets the response's summary
                // and sleep lists directly.
                fetchData(false, cloudActivityResponse.getData().getActivity().getDataSummary(), cloudActivityResponse.getData().getSleep());
                break;
        }
    }

    @Override
    public void failure(RetrofitError error) {
        log.debug("get_activity_from_cloud: fail " + error.getMessage());

        // A failed request only logs the message and marks the chart as having no data; there is
        // no retry.
        mPresenter.setNoData();
    }
}
