/*
 * Marker popup shown over a highlighted chart entry. It builds its text from the entry value, the
 * presenter's current data type and interval, and the entry's timestamp. The date formatter's
 * pattern is reapplied on every refresh, so one formatter serves all intervals. Candle entries
 * show only their high value; other entries show value, unit and time, with sleep handled
 * separately.
 */
package com.jalveza.android.ui.chart.view;

import android.content.Context;
import android.widget.TextView;

import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.CandleEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.Utils;
import com.jalveza.android.R;
import com.jalveza.android.ui.chart.presenter.ChartPresenter;
import com.jalveza.android.ui.chart.util.ChartUtil;
import com.jalveza.android.ui.chart.util.ChartUtil.DataInterval;
import com.jalveza.android.ui.chart.util.ChartUtil.DataType;
import com.jalveza.android.utils.Helpers;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Custom implementation of the MarkerView.
 */
public class ChartMarkerView extends MarkerView {

    /**
     * SimpleDateFormat is mutable, and this instance is re-patterned on every refresh.
     */
    final SimpleDateFormat mDateFormatter;
    final SimpleDateFormat formatAMPM;
    private TextView tvContent;
    private Context mContext;
    private ChartPresenter.View mPresenter;

	public ChartMarkerView(Context context, int layoutResource, ChartPresenter.View presenter) {
		super(context, layoutResource);

        mDateFormatter = (SimpleDateFormat) SimpleDateFormat.getDateTimeInstance();
        formatAMPM = new SimpleDateFormat("h:mm aa");

        tvContent = (TextView) findViewById(R.id.tvContent);

        mPresenter = presenter;
        mContext = context;
	}

	@Override
	public void refreshContent(Entry e, Highlight highlight) {
        mDateFormatter.applyPattern(ChartUtil.getDataFormat(mPresenter.getDataInterval()));
        // Entry data must be a Long holding epoch milliseconds; any other type throws
        // ClassCastException, and null throws NullPointerException on unboxing.
        String label = mDateFormatter.format(new Date((Long)e.getData()));
		if (e instanceof CandleEntry) {
			CandleEntry ce = (CandleEntry) e;
			// Candle entries ignore the date label and show the high rounded to no decimals.
			tvContent.setText("" + Utils.formatNumber(ce.getHigh(), 0, true));

        } else {

            // For the day view on a device set to 12-hour time, the label becomes a 12-hour time
            // with an AM/PM marker.
            if(mPresenter.getDataInterval() == DataInterval.TODAY
                    && !Helpers.is24hFormat(mContext)){
                label = formatAMPM.format(new Date((Long)e.getData()));
            }

            // If the data type matches none of the branches, the text view keeps its previous
            // content.
            if(mPresenter.getDataType() == DataType.STEPS) {//steps
                tvContent.setText(Utils.formatNumber(e.getVal(), 0, true) + " " + mContext.getString(R.string.steps) + "\n" + label);

            } else if (mPresenter.getDataType()  == DataType.DISTANCE) {//distance
                if (Helpers.isMetricFormat(mContext)) {
                    tvContent.setText(Utils.formatNumber(e.getVal(), 1, true) + " " + mContext.getString(R.string.km_short) + "\n" + label);
                } else {
                    tvContent.setText(Utils.formatNumber(e.getVal(), 1, true) + " " + mContext.getString(R.string.miles_short) + "\n" + label);
                }

            } else if (mPresenter.getDataType()  == DataType.CALORIES) {//calories
                tvContent.setText(Utils.formatNumber(e.getVal(), 0, true) + " " + mContext.getString(R.string.calories) + "\n" + label);

            } else if (mPresenter.getDataType()  == DataType.SLEEP){//sleep

                if(mPresenter.getDataInterval() == DataInterval.TODAY){
                    // Day-view sleep values are bucketed: below 30 is deep sleep, 30 up to 60 is
                    // light sleep, and 60 or above is awake.
                    if(e.getVal() < 30){
                        tvContent.setText(mContext.getString(R.string.deep_sleep) + "\n" + label);
                    }else if(e.getVal() < 60){
                        tvContent.setText(mContext.getString(R.string.light_sleep) + "\n" + label);
                    } else {
                        tvContent.setText(mContext.getString(R.string.awake) + "\n" + label);
                    }
                } else {
                    // Other intervals hold sleep as decimal hours: 7.5 gives 7 hours and 0.5 * 60
                    // = 30 minutes, shown as 7:30.
                    int hours = (int)Math.floor(e.getVal());
                    float minsFloat = e.getVal() - hours;
                    int mins = (int)((float)60 * minsFloat);
                    // Single-digit minutes are zero-padded, so 7.05 gives 3 minutes and shows as
                    // 7:03.
                    if(mins < 10){
                        tvContent.setText(hours + ":0" + mins + " " + mContext.getString(R.string.hours_short)+ "\n" + label);
                    } else{
                        tvContent.setText(hours + ":" + mins + " " + mContext.getString(R.string.hours_short)+ "\n" + label);
                    }
                }

            }
		}
	}

	@Override
	public int getXOffset(float xpos) {
		// this will center the marker-view horizontally
		return -(getWidth() / 2);
	}

	@Override
	public int getYOffset(float ypos) {
		// this will cause the marker-view to be above the selected value
		return -getHeight();
	}
}
