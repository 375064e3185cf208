/*
 * Contract between the chart screen and its presenter. View lists the actions the screen triggers.
 * Interactor lists the callbacks that deliver loaded points, totals, interval labels and no-data
 * states back to the screen. ChartPresenterImpl implements both.
 */
package com.jalveza.android.ui.chart.presenter;

import android.support.v4.content.Loader;
import android.util.SparseArray;

import com.jalveza.android.ui.chart.model.PointValueWithTimestamp;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public interface ChartPresenter {

    interface View {
        void fetchData();
        
        void onStop();
        
        int getDataType();

        int getDataInterval();

        void onButtonLeft();

        void onButtonRight();

        void onChartTypeChange(int dataType);

        void onTabSelected(Integer interval);

        DecimalFormat getLimitFormatText();
    }

    interface Interactor {
        void onLoadFinished(Loader<SparseArray<PointValueWithTimestamp>> loader, SparseArray<PointValueWithTimestamp> points);

        /**
         * There are two setInterval overloads: this one takes a formatter and a calendar, and the
         * other takes a start calendar and a display range.
         */
        void setInterval(SimpleDateFormat formater, Calendar cal);

        void setTotal(DecimalFormat format, float finalValue, String distanceInd2, String message);

        void setInterval(Calendar finalStartCal, long finalStartToDisplay, long finalEndToDisplay);

        void setNoData();
        
        void setNoPersonalData();

        int getDataType();

        int getDataInterval();

        int getNumberOfPagesScrolled();
    }
}
