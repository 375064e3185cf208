/*
 * Presenter that holds the selected data type, interval and page offset, asks ChartInteractorImpl
 * for data, and forwards the results to the ChartView with that state attached. The action methods
 * adjust the selection fields and then call fetchData, which shows progress before the request;
 * onLoadFinished or setNoPersonalData hides it. Interactor callbacks read the current state
 * through the getters, so the fields must be set before fetching.
 */
package com.jalveza.android.ui.chart.presenter;

import android.content.Context;
import android.support.v4.content.Loader;
import android.util.SparseArray;

import com.jalveza.android.ui.chart.interactor.ChartInteractor;
import com.jalveza.android.ui.chart.interactor.ChartInteractorImpl;
import com.jalveza.android.ui.chart.model.PointValueWithTimestamp;
import com.jalveza.android.ui.chart.util.ChartUtil.DataInterval;
import com.jalveza.android.ui.chart.util.ChartUtil.DataType;
import com.jalveza.android.ui.chart.view.ChartView;
import com.jalveza.android.utils.DateTimeUtils;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class ChartPresenterImpl implements ChartPresenter.View, ChartPresenter.Interactor {

    private Context mContext;
    private ChartInteractor mInteractor;
    private ChartView mChartsView;
    private int mSelectedDataType;
    private int mSelectedDataInterval;
    /**
     * Counts pages back from the most recent data: 0 is the current period, each left press adds
     * one, and it never goes below 0.
     */
    private int mNumberOfPagesScrolled;

    public ChartPresenterImpl(Context context, ChartView chartsView) {
        mContext = context;
        mChartsView = chartsView;
        mInteractor = new ChartInteractorImpl(context, this);
        mNumberOfPagesScrolled = 0;
    }

    /**
     * Methods invoked from the View.
     */

    @Override
    public void fetchData() {
        mChartsView.showProgress();
        mInteractor.fetchData(true, null, null);
    }

    @Override
    public void onStop() {
        mInteractor.onStop();
    }
    
    @Override
    public void onButtonRight() {
        //move one page towards more recent data, never past the current one
        if (mNumberOfPagesScrolled > 0) {
            // At 0 the count stays 0, but the data is still fetched again.
            mNumberOfPagesScrolled--;
        } 

        fetchData();

        mChartsView.updateArrowsView(mNumberOfPagesScrolled);
    }

    @Override
    public void onButtonLeft() {
        //move one page back towards older data
        mNumberOfPagesScrolled++;

        fetchData();
        
        mChartsView.updateArrowsView(mNumberOfPagesScrolled);
    }

    @Override
    public void onChartTypeChange(int tabPosition) {
        // The tab position is stored directly as the data type, so the tab order must match the
        // DataType values (0 steps, 1 distance, 2 calories, 3 sleep); the page offset is kept.
        mSelectedDataType = tabPosition;

        fetchData();
    }

    @Override
    public void onTabSelected(Integer dataInterval) {
        // Unboxing a null interval throws NullPointerException.
        mSelectedDataInterval = dataInterval;

        //reset view when changing from one tab to another
        mNumberOfPagesScrolled = 0;

        fetchData();
    }

    @Override
    public DecimalFormat getLimitFormatText() {
        DecimalFormat decimalFormat = DateTimeUtils.getVectorDecimalFormat();
        decimalFormat.setGroupingSize(3);
        decimalFormat.setGroupingUsed(true);
        // Steps and calories show whole numbers. Distance uses two decimals, so 3.456 becomes
        // 3.46. Any other type, such as sleep, shows at least two integer digits, so 7 becomes 07.
        if(mSelectedDataType == DataType.STEPS) {//steps
            decimalFormat.applyPattern("#");
        } else if (mSelectedDataType == DataType.DISTANCE) {//distance
            decimalFormat.applyPattern("#0.00");
        } else if (mSelectedDataType == DataType.CALORIES) {//calories
            decimalFormat.applyPattern("#");
        } else{
            decimalFormat.applyPattern("#00");
        }

        return decimalFormat;
    }

    @Override
    public void onLoadFinished(Loader<SparseArray<PointValueWithTimestamp>> arg0, SparseArray<PointValueWithTimestamp> data) {
        mChartsView.hideProgress();

        float total = 0;

        int dataSetSize = 0;
        // Only strictly positive y values count toward the total and the count; zero and negative
        // points are skipped. For y values 0, 100, 300 and -1, the total is 400 over 2 points.
        for(int i = 0; i < data.size(); i++) {
            PointValueWithTimestamp pointValueWithTimestamp = data.valueAt(i);
            if (pointValueWithTimestamp.getY() >= 0) {
                if (mSelectedDataInterval == DataInterval.TODAY && (mSelectedDataType == DataType.STEPS ||
                        mSelectedDataType == DataType.CALORIES)) {
                    if (pointValueWithTimestamp.getY() > 0) {
                        total += pointValueWithTimestamp.getY();
                        dataSetSize++;
                    }
                } else {
                    if (pointValueWithTimestamp.getY() > 0) {
                        total += pointValueWithTimestamp.getY();
                        dataSetSize++;
                    }
                }
            }
        }

        // With no positive points the average falls back to the total, which is then 0; otherwise
        // 400 / 2 gives 200.
        float div = total;
        if (dataSetSize > 0)
            div = total / dataSetSize;

        // The full data set, including the skipped points, goes to the view along with the
        // average.
        mChartsView.onDataFetched(arg0, data, mSelectedDataInterval, mSelectedDataType, div);
    }

    @Override
    public void setInterval(SimpleDateFormat formater, Calendar cal) {
        // Interactor callbacks like this one add the current interval, page offset and type before
        // passing on to the view.
        mChartsView.setInterval(formater, cal, mSelectedDataInterval, mNumberOfPagesScrolled, mSelectedDataType);
    }

    @Override
    public void setTotal(DecimalFormat format, float finalValue, String distanceInd2, String message) {
        mChartsView.setTotal(format, finalValue, distanceInd2, message, mSelectedDataInterval, mSelectedDataType);
    }

    @Override
    public void setInterval(Calendar finalStartCal, long finalStartToDisplay,
                            long finalEndToDisplay) {
        mChartsView.setInterval(finalStartCal, finalStartToDisplay, finalEndToDisplay, mSelectedDataInterval, mNumberOfPagesScrolled);
    }

    @Override
    public void setNoData() {
        mChartsView.setNoData();
    }

    @Override
    public int getDataInterval() {
        return mSelectedDataInterval;
    }

    @Override
    public int getDataType() {
        return mSelectedDataType;
    }

    @Override
    public int getNumberOfPagesScrolled() {
        return mNumberOfPagesScrolled;
    }

    @Override
    public void setNoPersonalData() {
        mChartsView.setNoPersonalData();
        // Besides showing the message, this path also hides the progress indicator that fetchData
        // showed.
        mChartsView.hideProgress();
    }

}
