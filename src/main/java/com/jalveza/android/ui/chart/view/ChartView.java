/*
 * Display contract the presenter drives: interval labels, totals, no-data states, progress, arrow
 * state, alerts and the loaded points.
 */
package com.jalveza.android.ui.chart.view;

import android.support.v4.content.Loader;
import android.util.SparseArray;

import com.jalveza.android.ui.chart.model.PointValueWithTimestamp;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public interface ChartView {

	void setInterval(SimpleDateFormat dateFormat, Calendar cal, int fDataInterval, int pageNumber, int fDataType);
	void setTotal(DecimalFormat dfDecimal, float total, String unitIndicator, String unitIndicatorTwo, int fDataInterval, int fDataType);
	void setInterval(Calendar finalStartCal, long finalStartToDisplay, long finalEndToDisplay, int fDataInterval, int pageNumber);
    void setNoData();
    void showProgress();
    void hideProgress();
    /**
     * The count is pages back from the current period, with 0 meaning the most recent.
     */
    void updateArrowsView(int numberOfPagesScrolled);

    /**
     * In ChartPresenterImpl, average is the mean of the strictly positive y values, or 0 when
     * there are none.
     */
    void onDataFetched(Loader<SparseArray<PointValueWithTimestamp>> arg0, SparseArray<PointValueWithTimestamp> data,
                       int dataInterval, int dataType, float average);

    void displayAlert(String fMessage, int fAlertMessageLevel);

    void setNoPersonalData();
}
