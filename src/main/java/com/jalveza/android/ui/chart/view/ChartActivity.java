/*
 * Shows a line chart of steps, distance, calories or sleep for a day, week, month or year, and
 * acts as the view side of a presenter. onCreate binds the views, makes the window immersive and
 * creates the presenter. On a fresh start, init then adds the interval tabs and checks the first
 * radio button, which sends the first data-type choice to the presenter. Taps on tabs, paging
 * arrows and radio buttons go to the presenter, which calls back into setInterval, setTotal and
 * onDataFetched. onDataFetched pads gaps in the series, builds the data sets and draws average,
 * goal, baseline or sleep-band limit lines. Turning the device to portrait closes the activity.
 */
package com.jalveza.android.ui.chart.view;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.TabLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.Loader;
import android.util.SparseArray;
import android.view.View;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.jalveza.android.R;
import com.jalveza.android.ui.BaseActivity;
import com.jalveza.android.ui.chart.model.AxisValue;
import com.jalveza.android.ui.chart.model.PointValueWithTimestamp;
import com.jalveza.android.ui.chart.presenter.ChartPresenter;
import com.jalveza.android.ui.chart.presenter.ChartPresenterImpl;
import com.jalveza.android.ui.chart.util.ChartUtil;
import com.jalveza.android.ui.helper.OrientationManager;
import com.jalveza.android.ui.view.widgets.SpokeProgressDialog;
import com.jalveza.android.utils.AnalyticsHelper;
import com.jalveza.android.utils.Constants;
import com.jalveza.android.utils.Helpers;
import com.jalveza.android.utils.MenuConfig;
import com.jalveza.android.utils.SharedPreferencesHelper;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Registers itself as the orientation, radio-button and tab listener, so each of those callbacks
 * below arrives on this instance.
 */
public class ChartActivity extends BaseActivity implements ChartView,
    OrientationManager.OrientationListener,
    CompoundButton.OnCheckedChangeListener,
    TabLayout.OnTabSelectedListener {

    @Bind(R.id.chart1)
    LineChart mActivityChart;

    @Bind(R.id.tabLayout)
    TabLayout mTabLayout;

    @Bind(R.id.btPageLeft)
    ImageView mBtPageLeft;
    @Bind(R.id.btPageRight)
    ImageView mBtPageRight;

    @Bind(R.id.leftDate)
    TextView leftDate;
    @Bind(R.id.centerDate)
    TextView centerDate;
    @Bind(R.id.rightDate)
    TextView rightDate;
    @Bind(R.id.totalInfoTxt)
    TextView txtTotalInfo;

    @Bind(R.id.noDataSetText)
    TextView mNoDataTextView;

    /**
     * Order matches radio1 to radio4; onCheckedChanged checks radioButtons[0] to [3] by these
     * positions.
     */
    @Bind({R.id.radio1, R.id.radio2, R.id.radio3, R.id.radio4})
    RadioButton[] radioButtons;

    /**
     * Created in onCreate before init, because init checks the first radio button and that choice
     * reaches this presenter through onCheckedChanged.
     */
    private ChartPresenter.View mPresenter;

    /**
     * Shared with getDataLabels. onDataFetched replaces its pattern on every fetch, so the labels
     * follow the current interval.
     */
    final SimpleDateFormat mDateFormatter = (SimpleDateFormat) SimpleDateFormat.getDateTimeInstance();
    /**
     * Used instead of mDateFormatter for the day view when the device is not set to 24-hour time.
     */
    final SimpleDateFormat formatAMPM = new SimpleDateFormat("h:mm aa");
    private OrientationManager mOrientationManager;

    /**
     * True between onResume and onPause; orientation changes close the screen only while this is
     * set.
     */
    private boolean mIsInForegroundMode;

    private int currentApiVersion;
    /**
     * Immersive-sticky full-screen flags, applied only on API 19 and above. They are reapplied on
     * focus and whenever the fullscreen bit is cleared.
     */
    private final int flags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
            | View.SYSTEM_UI_FLAG_FULLSCREEN
            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
    /**
     * Set from the sensor_delay intent extra. While true, portrait readings do not finish the
     * activity; onCreate clears it after six seconds.
     */
    private boolean mIsSensorDelay = false;

    private SpokeProgressDialog mSpokeProgressDialog;

    /**
     * Static, so all instances share it; each onCreate recomputes it from the stored calories
     * base.
     */
    private static double sCaloriesBaseline;
    /**
     * True only when the baseline lies strictly between 1000 and 3500. For example, a base of 900
     * or 3500 means addBaseLineLimit draws nothing.
     */
    private static boolean sHasBase;

    /**
     * Minimum point counts that fillMissingData pads a week, month or year series up to.
     */
    private final int WEEK_INTERVAL_COUNT = 8;
    private final int MONTH_INTERVAL_COUNT = 30;
    private final int YEAR_INTERVAL_COUNT = 12;

    private static final Logger log = LoggerFactory.getLogger(ChartActivity.class);
    /**
     * Reassigned on each onDataFetched, so the label positions can be set after the line has been
     * added to the axis.
     */
    private LimitLine goalLineLimit;
    private LimitLine baseLineLimit;
    private LimitLine avgLineLimit;

    /**
     * Overriden activity's method which is called on creation of the activity.
     *
     * @param savedInstanceState - instance of the state.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Hides the status bar on every API level; the system UI flags below also hide navigation
        // from API 19 on.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_chart);

        ButterKnife.bind(this);

        // Starts listening for orientation changes at once; onDestroy disables it again.
        mOrientationManager = new OrientationManager(this, 3, this);
        mOrientationManager.enable();

        AnalyticsHelper.logEvent(ChartActivity.this, AnalyticsHelper.AnalyticsCategory.ANALYTICS_CATEGORY_ACTIVITY_CHART, AnalyticsHelper.AnalyticsAction.ANALYTICS_ACTION_OPENED, (String) null);

        mIsSensorDelay = getIntent().getBooleanExtra("sensor_delay", false);

        // Opens a six-second window in which onOrientationChange ignores portrait. The runnable is
        // posted through a Handler created on the main thread, so the flag is only changed there.
        if (mIsSensorDelay) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    mIsSensorDelay = false;
                }
            }, 6 * 1000);
        }

        currentApiVersion = Build.VERSION.SDK_INT;
        // Immersive sticky mode needs API 19; older versions keep only the FLAG_FULLSCREEN window
        // flag.
        if(currentApiVersion >= 19){
            getWindow().getDecorView().setSystemUiVisibility(flags);

            // Re-apply the immersive flags whenever the status bar becomes visible again
            final View decorView = getWindow().getDecorView();
            decorView
                    .setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {

                        @Override
                        public void onSystemUiVisibilityChange(int visibility) {
                            // Acts only once the fullscreen bit has been cleared, so flags are not
                            // reset on every visibility callback.
                            if((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0){
                                decorView.setSystemUiVisibility(flags);
                            }
                        }
                    });
        }

        // Must run before any data arrives, because addBaseLineLimit reads sHasBase.
        sCaloriesBaseline = Helpers.getCaloriesBase(this);
        sHasBase = sCaloriesBaseline > 1000 && sCaloriesBaseline < 3500;

        // Created before init so that the first radio-button check in init has a presenter to
        // notify.
        mPresenter = new ChartPresenterImpl(this, this);

        init(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();

        mIsInForegroundMode = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        mIsInForegroundMode = false;
    }

    @Override
    protected void onStop() {
        super.onStop();

        mPresenter.onStop();
    }

    @Override
    protected void onDestroy() {
        // Disabled before super, so no further orientation callback reaches the activity while it
        // is being destroyed.
        mOrientationManager.disable();
        super.onDestroy();
    }

    /**
     * Paging is handled in the presenter; this view keeps no page index of its own.
     */
    @OnClick(R.id.btPageRight)
    public void buttonRight() {
        mPresenter.onButtonRight();
    }

    @OnClick(R.id.btPageLeft)
    public void buttonLeft() {
        mPresenter.onButtonLeft();
    }

    @Override
    public void showProgress() {
        // Creates at most one dialog. While one is showing, further calls do nothing, and
        // hideProgress must run before another can appear. The dialog cannot be cancelled, so only
        // hideProgress or setNoData removes it.
        if (mSpokeProgressDialog == null) {
            mSpokeProgressDialog = new SpokeProgressDialog(this);
            mSpokeProgressDialog.setCancelable(false);
            mSpokeProgressDialog.show();
        }
    }

    @Override
    public void updateArrowsView(int selectedPage) {

        // Page 0 is the newest page and has nothing to its right. The right arrow is therefore
        // GONE, and the right date is INVISIBLE, which keeps the date row's spacing.
        if (selectedPage == 0) {
            mBtPageRight.setVisibility(View.GONE);
            rightDate.setVisibility(View.INVISIBLE);
        } else {
            mBtPageRight.setVisibility(View.VISIBLE);
            rightDate.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void hideProgress() {
        if (mSpokeProgressDialog != null) {
            mSpokeProgressDialog.dismiss();
            // Cleared so that the next showProgress builds a fresh dialog.
            mSpokeProgressDialog = null;
        }
    }

    @Override
    public void setNoData() {
        // Clears the chart but leaves the no-data text as it is; setNoPersonalData is the call
        // that shows that text.
        hideProgress();
        mActivityChart.clear();
    }

    @Override
    public void setNoPersonalData() {
        // The next onDataFetched makes this GONE again.
        mNoDataTextView.setVisibility(View.VISIBLE);
        mActivityChart.clear();
    }

    @Override
    public void displayAlert(String text, int delay) {

    }

    /**
     * Turns the fetched series into chart data. For week, month and year it first fills gaps, then
     * leaves out points with a negative y value. The kept points are renumbered 0..n-1 as chart x
     * indexes, with their timestamps stored as entry data. Limit lines depend on the interval and
     * data type, and the goal-based cases get an extra transparent data set. A null data leaves
     * the chart untouched apart from hiding the no-data text.
     */
    @Override
    public void onDataFetched(Loader<SparseArray<PointValueWithTimestamp>> loader,
                              SparseArray<PointValueWithTimestamp> data,
                              int dataInterval,
                              int dataType,
                              float average) {

        if (dataInterval != ChartUtil.DataInterval.TODAY && data != null) {
            data = fillMissingData(data, dataInterval);
        }
        mNoDataTextView.setVisibility(View.GONE);
        // Must come before getDataLabels, which formats every label with this formatter.
        mDateFormatter.applyPattern(ChartUtil.getDataFormat(dataInterval));
        if (data != null) {

            final List<AxisValue> xAxisValues = getDataLabels(data, dataInterval, dataType);

            List<PointValueWithTimestamp> chartLineData = new ArrayList<>();
            List<AxisValue> chartLineLabels = new ArrayList<>();
            PointValueWithTimestamp pointValueWithTimestamp;
            for (int i = 0; i < data.size(); i++) {
                pointValueWithTimestamp = data.valueAt(i);
                log.debug("max y = " + pointValueWithTimestamp.getYValue());
                // A negative y marks a point to skip, and the label at the same position is
                // skipped with it, so labels stay aligned. For example, y values 5, -1 and 7
                // become entries 0 and 1, carrying the first and third labels.
                if (pointValueWithTimestamp.getY() >= 0f) {
                    chartLineData.add(pointValueWithTimestamp);
                    chartLineLabels.add(xAxisValues.get(i));
                }
            }

            ArrayList<Entry> yVals = new ArrayList<>();
            ArrayList<String> xValsSet = new ArrayList<>();

            // add data
            for (int i = 0; i < chartLineData.size(); i++) {
                Entry e = new Entry(chartLineData.get(i).getY(), i);
                e.setData(chartLineData.get(i).getTimestamp());
                yVals.add(e);
                xValsSet.add(String.valueOf(chartLineLabels.get(i).getLabelAsChars()));
            }

            // Built before the limit lines but added to dataSets last, so any helper set comes
            // first and this line is drawn after it.
            LineDataSet set1 = new LineDataSet(yVals, "DataSet 1");
            initDataSet(set1);

            List<ILineDataSet> dataSets = new ArrayList<>();

            // Axis styling is reapplied on every fetch, before the limit lines below are added.
            initChartAxis();

            // axis init for steps, calories, and distance
            YAxis leftAxis = mActivityChart.getAxisLeft();
            // Limit-line labels use the presenter's number format, so their precision follows what
            // the presenter returns for the current type.
            DecimalFormat formatF = mPresenter.getLimitFormatText();

            switch (dataInterval) {
                // For a single day, sleep shows fixed band labels and steps and distance show an
                // average line. Any other type shows only the calories baseline, scaled down by
                // 100; for example, a base of 2000 is drawn at 20.
                case ChartUtil.DataInterval.TODAY:
                    if (dataType == ChartUtil.DataType.SLEEP) {
                        setSleepChartLimits(leftAxis);
                    } else if (dataType == ChartUtil.DataType.STEPS || dataType == ChartUtil.DataType.DISTANCE) {
                        leftAxis.removeAllLimitLines();
                        avgLineLimit = new LimitLine(average, getString(R.string.avg) + " " + formatF.format(average));
                        addAvgLineLimit(avgLineLimit, leftAxis);
                    } else {
                        leftAxis.removeAllLimitLines();
                        addBaseLineLimit((float) sCaloriesBaseline / 100f, formatF, leftAxis);
                    }
                    break;
                case ChartUtil.DataInterval.WEEK:
                case ChartUtil.DataInterval.MONTH:
                case ChartUtil.DataInterval.YEAR:
                    if (dataType == ChartUtil.DataType.SLEEP) {
                        leftAxis.removeAllLimitLines();
                        // Sleep average is hours with a fraction; the fraction becomes minutes,
                        // e.g. 7.25 gives averageMinutes 15 and a label ending ":15".
                        float averageHours = average;
                        float averageMinutes = (float) ((averageHours - Math.floor(averageHours)) * 60);
                        avgLineLimit = new LimitLine(average, getString(R.string.avg) + " " + formatF.format(Math.floor(averageHours))+ ":" + formatF.format(averageMinutes));
                        addAvgLineLimit(avgLineLimit, leftAxis);

                        // Sleep goal read from preferences. It shares the axis with the average
                        // line, so the two labels are separated below.
                        float currentGoal = SharedPreferencesHelper.getActiveGoal(Constants.GoalType.SLEEP, this);
                        goalLineLimit = new LimitLine(currentGoal, getString(R.string.goal_charts) + " " + formatF.format(currentGoal));
                        addGoalLineLimit(goalLineLimit, leftAxis);

                        // Puts the two labels on opposite sides so they do not overlap. For
                        // example, with an average of 6 below a goal of 8, the goal label goes
                        // above its line and the average label below its own. This must follow the
                        // add calls, which reset the positions.
                        if (average < currentGoal) {
                            goalLineLimit.setLabelPosition(LimitLine.LimitLabelPosition.LEFT_TOP);
                            avgLineLimit.setLabelPosition(LimitLine.LimitLabelPosition.LEFT_BOTTOM);
                        } else {
                            goalLineLimit.setLabelPosition(LimitLine.LimitLabelPosition.LEFT_BOTTOM);
                            avgLineLimit.setLabelPosition(LimitLine.LimitLabelPosition.LEFT_TOP);
                        }



                        // UI HELPER LINE FOR BEAUTY
                        ArrayList<Entry> yVal2s = new ArrayList<>();
                        ArrayList<String> xValsSet2 = new ArrayList<>();

                        // add data
                        for (int i = 0; i < chartLineData.size(); i++) {
                            // Each helper point sits 10% above the goal, so a goal of 8 gives 8.8.
                            // The set is transparent, so it only widens the data range the y axis
                            // is scaled to, keeping the goal line and its label inside the chart.
                            Entry e = new Entry(currentGoal + ((10 * currentGoal) / 100), i);
                            yVal2s.add(e);
                            xValsSet2.add(String.valueOf(xAxisValues.get(i).getLabelAsChars()));
                        }

                        LineDataSet set2 = new LineDataSet(yVal2s, "DataSet 2");
                        setUiHelperDataSet(set2);
                        dataSets.add(set2);

                    } else if (dataType == ChartUtil.DataType.STEPS || dataType == ChartUtil.DataType.DISTANCE) {
                        leftAxis.removeAllLimitLines();
                        avgLineLimit = new LimitLine(average, getString(R.string.avg) + " " + formatF.format(average));
                        addAvgLineLimit(avgLineLimit, leftAxis);

                        float currentGoal;

                        // Steps use the stored goal as it is. Distance converts the stored goal
                        // for the unit setting so that it matches the plotted values.
                        if (dataType == ChartUtil.DataType.STEPS) {
                            currentGoal = SharedPreferencesHelper.getActiveGoal(Constants.GoalType.STEPS, this);
                        } else {
                            if (Helpers.isMetricFormat(this)) {
                                // Metric goal divided by 1000; for example, 5000 becomes 5.0.
                                currentGoal = SharedPreferencesHelper.getActiveGoal(Constants.GoalType.DISTANCE, this) / 1000f;
                            } else {
                                // Imperial goal is multiplied by 100, truncated to a long and
                                // passed as centimetres. For example, 5000 becomes 500000 before
                                // the miles conversion.
                                currentGoal = (float) Helpers.convertCmToMiles(
                                        (long) (SharedPreferencesHelper.getActiveGoal(Constants.GoalType.DISTANCE, this) * 100f)
                                );
                            }
                        }
                        goalLineLimit = new LimitLine(currentGoal, getString(R.string.goal_charts) + " " + formatF.format(currentGoal));
                        addGoalLineLimit(goalLineLimit, leftAxis);

                        if (average < currentGoal) {
                            goalLineLimit.setLabelPosition(LimitLine.LimitLabelPosition.LEFT_TOP);
                            avgLineLimit.setLabelPosition(LimitLine.LimitLabelPosition.LEFT_BOTTOM);
                        } else {
                            goalLineLimit.setLabelPosition(LimitLine.LimitLabelPosition.LEFT_BOTTOM);
                            avgLineLimit.setLabelPosition(LimitLine.LimitLabelPosition.LEFT_TOP);
                        }

                        // UI HELPER LINE FOR BEAUTY
                        ArrayList<Entry> yVal2s = new ArrayList<>();
                        ArrayList<String> xValsSet2 = new ArrayList<>();

                        // add data
                        for (int i = 0; i < chartLineData.size(); i++) {
                            // Same 10% lift as the sleep branch; a goal of 10000 steps puts the
                            // helper points at 11000.
                            Entry e = new Entry(currentGoal + ((10 * currentGoal) / 100), i);
                            yVal2s.add(e);
                            xValsSet2.add(String.valueOf(xAxisValues.get(i).getLabelAsChars()));
                        }

                        LineDataSet set2 = new LineDataSet(yVal2s, "DataSet 2");
                        setUiHelperDataSet(set2);
                        dataSets.add(set2);

                    } else {
                        leftAxis.removeAllLimitLines();
                        // Unlike the day view, the baseline is drawn unscaled here, and still only
                        // when sHasBase holds.
                        addBaseLineLimit((float) sCaloriesBaseline, formatF, leftAxis);

                        avgLineLimit = new LimitLine(average, getString(R.string.avg) + " " + formatF.format(average));
                        addAvgLineLimit(avgLineLimit, leftAxis);

                        // Calories goal used as stored, then placed against the average in the
                        // same way as steps.
                        float currentGoal = SharedPreferencesHelper.getActiveGoal(Constants.GoalType.CALORIES, this);

                        goalLineLimit = new LimitLine(currentGoal, getString(R.string.goal_charts) + " " + formatF.format(currentGoal));
                        addGoalLineLimit(goalLineLimit, leftAxis);

                        if (average < currentGoal) {
                            goalLineLimit.setLabelPosition(LimitLine.LimitLabelPosition.LEFT_TOP);
                            avgLineLimit.setLabelPosition(LimitLine.LimitLabelPosition.LEFT_BOTTOM);
                        } else {
                            goalLineLimit.setLabelPosition(LimitLine.LimitLabelPosition.LEFT_BOTTOM);
                            avgLineLimit.setLabelPosition(LimitLine.LimitLabelPosition.LEFT_TOP);
                        }

                        // UI HELPER LINE FOR BEAUTY
                        ArrayList<Entry> yVal2s = new ArrayList<>();
                        ArrayList<String> xValsSet2 = new ArrayList<>();

                        // add data
                        for (int i = 0; i < chartLineData.size(); i++) {
                            // Helper points again sit 10% above the calories goal.
                            Entry e = new Entry(currentGoal + ((10 * currentGoal) / 100), i);
                            yVal2s.add(e);
                            xValsSet2.add(String.valueOf(xAxisValues.get(i).getLabelAsChars()));
                        }

                        LineDataSet set2 = new LineDataSet(yVal2s, "DataSet 2");
                        setUiHelperDataSet(set2);
                        dataSets.add(set2);
                    }
                    break;
            }

            dataSets.add(set1);

            // The x labels come from the main set. The helper set has one entry per kept point, so
            // both sets share the same x indexes.
            LineData dataNew = new LineData(xValsSet, dataSets);
            mActivityChart.setData(dataNew);
            mActivityChart.invalidate();
            // Animates the y values in over one second each time new data is set.
            mActivityChart.animateY(1000, Easing.EasingOption.EaseInOutCubic);

        }
    }

    /**
     * Edits the array in place and returns it. Each pass finds the first pair of neighbours whose
     * timestamps are too far apart, shifts every later point up one slot, and puts a zero-valued
     * filler one step after the earlier point. It then starts over. When no gap is left, the
     * series is padded at the end to the interval's minimum count. The shift treats positions as
     * keys, so it relies on keys running 0..n-1.
     */
    private SparseArray<PointValueWithTimestamp> fillMissingData(SparseArray<PointValueWithTimestamp> data, int dataInterval) {
        boolean insertedFiller = true;
        while (insertedFiller) {
            insertedFiller = false;
            if (dataInterval == ChartUtil.DataInterval.WEEK) {
                for (int i = 0; i < data.size() - 1; i++) {
                    // A gap over 169200000 ms (47 hours) counts as missing days. For example,
                    // points on day 1 and day 4 get a filler on day 2; the next pass adds day 3,
                    // and the 24-hour gap from day 3 to day 4 ends the loop.
                    if (data.valueAt(i + 1).getTimestamp() - data.valueAt(i).getTimestamp() > 169200000L) {
                        //prepare timestamps!!
                        for (int k = data.size() - 1; k > i; k--) {
                            PointValueWithTimestamp point = data.valueAt(k);
                            point.set(point.getX(), point.getY());
                            data.append(k + 1, point);
                        }
                        // The filler has y 0 and a timestamp 86400000 ms (one day) after the
                        // earlier point.
                        PointValueWithTimestamp newPoint = new PointValueWithTimestamp(i + 1, 0f);
                        newPoint.setTimestamp(data.valueAt(i).getTimestamp() + 86400000L);
                        data.append(i + 1, newPoint);
                        insertedFiller = true;
                        break;
                    }
                }

                // Padding runs only on a pass that found no gap. It adds WEEK_INTERVAL_COUNT minus
                // the current size, so 5 points get 3 more, each one day after the last point then
                // present. It needs at least one point to extend from.
                if (!insertedFiller && data.size() < (WEEK_INTERVAL_COUNT)) {
                    int dataSize = data.size();
                    for (int i = 0; i < (WEEK_INTERVAL_COUNT) - dataSize; i++) {
                        PointValueWithTimestamp referencePoint = data.valueAt(data.size() - 1);
                        PointValueWithTimestamp point = new PointValueWithTimestamp(referencePoint.getX() + i + 1, 0f);
                        point.setTimestamp(referencePoint.getTimestamp() + 86400000L);
                        data.append(data.size() + i, point);
                    }
                }
            } else if (dataInterval == ChartUtil.DataInterval.MONTH) {
                // Month uses the same 47-hour gap test and one-day fillers as week, padding up to
                // MONTH_INTERVAL_COUNT.
                for (int i = 0; i < data.size() - 1; i++) {
                    if (data.valueAt(i + 1).getTimestamp() - data.valueAt(i).getTimestamp() > 169200000L) {
                        //prepare timestamps!!
                        for (int k = data.size() - 1; k > i; k--) {
                            PointValueWithTimestamp point = data.valueAt(k);
                            point.set(point.getX(), point.getY());
                            data.append(k + 1, point);
                        }
                        PointValueWithTimestamp newPoint = new PointValueWithTimestamp(i + 1, 0f);
                        newPoint.setTimestamp(data.valueAt(i).getTimestamp() + 86400000L);
                        data.append(i + 1, newPoint);
                        insertedFiller = true;
                        break;
                    }
                }

                if (!insertedFiller && data.size() < (MONTH_INTERVAL_COUNT)) {
                    int dataSize = data.size();
                    for (int i = 0; i < (MONTH_INTERVAL_COUNT) - dataSize; i++) {
                        PointValueWithTimestamp referencePoint = data.valueAt(data.size() - 1);
                        PointValueWithTimestamp point = new PointValueWithTimestamp(referencePoint.getX() + i + 1, 0f);
                        point.setTimestamp(referencePoint.getTimestamp() + 86400000L);
                        data.append(data.size() + i, point);
                    }
                }
            } else if (dataInterval == ChartUtil.DataInterval.YEAR) {
                for (int i = 0; i < data.size() - 1; i++) {
                    // Year compares the absolute gap with 2851200000 ms (33 days), so a jump in
                    // either direction counts. The filler goes 30 days after the earlier point.
                    if (Math.abs(data.valueAt(i + 1).getTimestamp() - data.valueAt(i).getTimestamp()) > 2851200000L) {
                        //prepare timestamps!!
                        for (int k = data.size() - 1; k > i; k--) {
                            PointValueWithTimestamp point = data.valueAt(k);
                            point.set(point.getX(), point.getY());
                            data.append(k + 1, point);
                        }
                        PointValueWithTimestamp newPoint = new PointValueWithTimestamp(i + 1, 0f);
                        long newTimestamp = data.valueAt(i).getTimestamp() + 2592000000L; //adding 30 days
                        newPoint.setTimestamp(newTimestamp);
                        data.append(i + 1, newPoint);
                        insertedFiller = true;
                        break;
                    }
                }

                // Pads to YEAR_INTERVAL_COUNT points, each 31 days after the last; for example, 10
                // monthly points get 2 more.
                if (!insertedFiller && data.size() < (YEAR_INTERVAL_COUNT)) {
                    int dataSize = data.size();
                    for (int i = 0; i < (YEAR_INTERVAL_COUNT) - dataSize; i++) {
                        PointValueWithTimestamp referencePoint = data.valueAt(data.size() - 1);
                        PointValueWithTimestamp point = new PointValueWithTimestamp(referencePoint.getX() + i + 1, 0f);
                        long newTimestamp = referencePoint.getTimestamp() + 2592000000L + 86400000L; //adding 31 days
                        point.setTimestamp(newTimestamp);
                        data.append(data.size() + i, point);
                    }
                }
            }

        }
        return data;
    }

    /**
     * Does nothing for a null line. It sets the label to LEFT_TOP, so callers that want another
     * position must set it after this call, as onDataFetched does.
     */
    private void addGoalLineLimit(LimitLine goalLineLimit, YAxis leftAxis) {
        if (goalLineLimit != null) {
            goalLineLimit.setLineWidth(2f);
            goalLineLimit.setLineColor(Color.WHITE);
            // Dashes of length 15 with gaps of 10 set the goal line apart from the solid average
            // line.
            goalLineLimit.enableDashedLine(15f, 10f, 0f);
            goalLineLimit.setLabelPosition(LimitLine.LimitLabelPosition.LEFT_TOP);
            goalLineLimit.setTextSize(10f);
            goalLineLimit.setTextColor(Color.WHITE);
            leftAxis.addLimitLine(goalLineLimit);
        }
    }

    private void addBaseLineLimit(float baseLineValue, DecimalFormat formatF, YAxis leftAxis) {
        // Skipped entirely when the stored baseline is outside the accepted range, so no base
        // label appears.
        if (sHasBase) {
            LimitLine baseLineLimit = new LimitLine(baseLineValue, getString(R.string.base) + " " + formatF.format(baseLineValue));
            baseLineLimit.setLineWidth(2f);
            baseLineLimit.setLineColor(Color.LTGRAY);
            baseLineLimit.setLabelPosition(LimitLine.LimitLabelPosition.RIGHT_TOP);
            baseLineLimit.setTextSize(10f);
            baseLineLimit.setTextColor(Color.LTGRAY);
            leftAxis.addLimitLine(baseLineLimit);
        }
    }

    /**
     * Solid white line whose label sits below it by default. onDataFetched moves the label above
     * when the average is at or over the goal.
     */
    private void addAvgLineLimit(LimitLine avgLineLimit, YAxis leftAxis) {
        avgLineLimit.setLineWidth(2f);
        avgLineLimit.setLineColor(Color.WHITE);
        avgLineLimit.setLabelPosition(LimitLine.LimitLabelPosition.LEFT_BOTTOM);
        avgLineLimit.setTextSize(10f);
        avgLineLimit.setTextColor(Color.WHITE);
        leftAxis.addLimitLine(avgLineLimit);
    }

    @Override
    public void onOrientationChange(OrientationManager.ScreenOrientation screenOrientation) {

        // Only portrait and reversed portrait close the screen, and only while the activity is in
        // the foreground and the sensor_delay window has ended. Landscape readings are ignored.
        if (!mIsSensorDelay && isInForeground()) {
            switch (screenOrientation) {

                case PORTRAIT:
                case REVERSED_PORTRAIT:
                    finish();
                    break;
                default:
                    break;
            }
        }
    }

    public boolean isInForeground() {
        return mIsInForegroundMode;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        // Reapplies the immersive flags each time focus returns, on API 19 and above.
        if (currentApiVersion >= 19 && hasFocus) {
            getWindow().getDecorView().setSystemUiVisibility(flags);
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
        // Listeners are removed first so that the setChecked calls below do not call back into
        // this method.
        setListenersEnable(false);

        // Clearing all four and checking one by hand keeps exactly one checked, because the
        // buttons are managed individually here.
        for (int i = 0; i < radioButtons.length; i++) {
            radioButtons[i].setChecked(false);
        }

        final int newValue;
        // Maps the tapped button to a data type. An unknown id falls back to STEPS without
        // checking any button.
        switch(compoundButton.getId()) {
            case R.id.radio1:
                newValue = ChartUtil.DataType.STEPS;
                radioButtons[0].setChecked(true);
                break;
            case R.id.radio2:
                newValue = ChartUtil.DataType.DISTANCE;
                radioButtons[1].setChecked(true);
                break;
            case R.id.radio3:
                newValue = ChartUtil.DataType.CALORIES;
                radioButtons[2].setChecked(true);
                break;
            case R.id.radio4:
                newValue = ChartUtil.DataType.SLEEP;
                radioButtons[3].setChecked(true);
                break;
            default:
                newValue = ChartUtil.DataType.STEPS;
                break;
        }
        mPresenter.onChartTypeChange(newValue);

        setListenersEnable(true);
    }

    /**
     * Passing false detaches this activity from all four buttons; true reattaches it.
     */
    private void setListenersEnable(boolean b) {
        for (int i = 0; i < radioButtons.length; i++) {
            radioButtons[i].setOnCheckedChangeListener(b ? this : null);
        }
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        // hide right page button.
        mBtPageRight.setVisibility(View.INVISIBLE);
        // The tag is the Integer interval that init sets from ChartUtil.getInterval; a tab without
        // such a tag would fail this cast.
        mPresenter.onTabSelected((Integer) tab.getTag());
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }

    /**
     * Writes the three date labels for day, month and year pages; the other setInterval overload
     * labels week pages. It moves the passed Calendar in place, so the caller's instance ends on
     * the date of the last label written. runOnUiThread lets the presenter call this from any
     * thread.
     */
    @Override
    public void setInterval(final SimpleDateFormat formater,
                            final Calendar cal,
                            final int dataInterval,
                            final int pagesScrolledBack,
                            final int dataType) {

        ChartActivity.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                switch (dataInterval) {
                    case ChartUtil.DataInterval.TODAY: {
                        // When an earlier day of a non-sleep type is shown, the calendar first
                        // moves back one day before the centre label is drawn.
                        if (pagesScrolledBack != 0 && dataType != ChartUtil.DataType.SLEEP) {
                            cal.add(Calendar.DAY_OF_YEAR, -1);
                        }
                        centerDate.setText(formater.format(cal.getTime()));
                        // The right label is the next day, with the hour set to 1. The left label,
                        // two days back from there, is the previous day; for example, a centre on
                        // day 10 gives day 11 and day 9.
                        cal.set(Calendar.HOUR_OF_DAY, 1);
                        cal.add(Calendar.DAY_OF_MONTH, 1);
                        rightDate.setText(formater.format(cal.getTime()));
                        cal.add(Calendar.DAY_OF_MONTH, -2);
                        leftDate.setText(formater.format(cal.getTime()));


                        // The newest page has no later page, so the right label is hidden but
                        // keeps its space.
                        if (pagesScrolledBack == 0) {
                            rightDate.setVisibility(View.INVISIBLE);
                        } else {
                            rightDate.setVisibility(View.VISIBLE);
                        }
                        break;
                    }
                    case ChartUtil.DataInterval.WEEK: {
                        break;
                    }
                    case ChartUtil.DataInterval.MONTH: {

                        // The centre is the first of the month. Going back 10 days lands in the
                        // previous month for the left label, and forward two months from there
                        // lands in the month after the centre for the right label.
                        cal.set(Calendar.DAY_OF_MONTH, cal.getActualMinimum(Calendar.DAY_OF_MONTH));
                        centerDate.setText(formater.format(cal.getTime()));
                        cal.add(Calendar.DAY_OF_YEAR, -10);
                        leftDate.setText(formater.format(cal.getTime()));
                        cal.add(Calendar.MONTH, 2);
                        rightDate.setText(formater.format(cal.getTime()));
                        if (pagesScrolledBack == 0) {
                            rightDate.setVisibility(View.INVISIBLE);
                        } else {
                            rightDate.setVisibility(View.VISIBLE);
                        }
                        break;
                    }
                    case ChartUtil.DataInterval.YEAR: {
                        // The centre is seven days before the given date; the right and left
                        // labels are one year after and one year before the centre.
                        cal.add(Calendar.DAY_OF_YEAR, -7);
                        centerDate.setText(formater.format(cal.getTime()));
                        cal.add(Calendar.YEAR, 1);
                        rightDate.setText(formater.format(cal.getTime()));
                        cal.add(Calendar.YEAR, -2);
                        leftDate.setText(formater.format(cal.getTime()));
                        if (pagesScrolledBack == 0) {
                            rightDate.setVisibility(View.INVISIBLE);
                        } else {
                            rightDate.setVisibility(View.VISIBLE);
                        }
                        break;
                    }

                }
            }
        });
    }

    /**
     * Writes the summary line under the chart on the UI thread. Sleep values are hours with a
     * fraction, shown as hours:minutes, so 7.5 gives 7:30; a value of 0 or less hides the line.
     * The day view shows other types even at 0, while longer intervals hide the line at 0 and pick
     * their own pattern and unit.
     */
    @Override
    public void setTotal(final DecimalFormat format,
                         final float finalValue,
                         final String unitLabel2,
                         final String message,
                         final int dataInterval,
                         final int dataType) {
        ChartActivity.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (dataType == ChartUtil.DataType.SLEEP) {
                    if (finalValue > 0) {
                        txtTotalInfo.setVisibility(View.VISIBLE);
                        float minutes = (float) ((finalValue - Math.floor(finalValue)) * 60);
                        txtTotalInfo.setText(message + " " + format.format(Math.floor(finalValue)) + ":" + format.format(minutes) + " " + unitLabel2);
                    } else {
                        txtTotalInfo.setVisibility(View.INVISIBLE);
                    }
                } else {
                    if (dataInterval == ChartUtil.DataInterval.TODAY) {
                        txtTotalInfo.setVisibility(View.VISIBLE);
                        // Without a unit, the value is cast to long first, dropping any fraction;
                        // for example, 1234.9 shows as 1234.
                        if (unitLabel2 == null) {
                            txtTotalInfo.setText(message + " " + format.format((long) finalValue));
                        } else {
                            txtTotalInfo.setText(message + " " + format.format(finalValue) + " " + unitLabel2);
                        }
                    } else {
                        if (finalValue > 0) {
                            txtTotalInfo.setVisibility(View.VISIBLE);
                            if (dataType == ChartUtil.DataType.STEPS) {
                                // applyPattern changes the passed format object itself, so the
                                // caller's instance keeps this pattern after the call.
                                format.applyPattern("#0");
                                txtTotalInfo.setText(message + " " + format.format(finalValue) + " " + getString(R.string.steps));
                            } else if (dataType == ChartUtil.DataType.DISTANCE) {
                                // Distance keeps two decimals and picks km or miles from the unit
                                // setting; unitLabel2 is not used on this path.
                                format.applyPattern("#0.00");
                                String unitLabel;
                                if (Helpers.isMetricFormat(ChartActivity.this)) {
                                    unitLabel = getString(R.string.km_short);
                                } else {
                                    unitLabel = getString(R.string.miles);
                                }
                                txtTotalInfo.setText(message + " " + format.format(finalValue) + " " + unitLabel);
                            } else if (dataType == ChartUtil.DataType.CALORIES) {
                                format.applyPattern("#0");
                                txtTotalInfo.setText(message + " " + format.format(finalValue) + " " + getString(R.string.calories_charts));
                            }
                        } else {
                            txtTotalInfo.setVisibility(View.INVISIBLE);
                        }
                    }
                }
            }
        });
    }
    
    /**
     * Labels week pages with date ranges and does nothing for any other interval. fStartDate and
     * fEndDate bound the shown week in milliseconds. mCalendar's day of week shifts the
     * neighbouring ranges when they touch the current week.
     */
    @Override
    public void setInterval(final Calendar mCalendar, final long fStartDate, final long fEndDate,
                            final int dataInterval, final int pagesScrolledBack) {
        ChartActivity.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                switch (dataInterval) {
                    case ChartUtil.DataInterval.WEEK: {
                        final SimpleDateFormat formater = new SimpleDateFormat("dd MMM");

                        //get the extra offset, if user has other timezone than UTC;
                        TimeZone tz = TimeZone.getDefault();
                        Date now = new Date();
                        // For example, at UTC+2 the end date moves back 7200000 ms before the
                        // centre label is formatted.
                        int offsetFromUtc = tz.getOffset(now.getTime());

                        final Date date = new Date(fStartDate);
                        final Date date2 = new Date(fEndDate - offsetFromUtc);
                        centerDate.setText(formater.format(date) + " - " + formater.format(date2));

                        Calendar cal = Calendar.getInstance();
                        cal.setTimeZone(TimeZone.getTimeZone("UTC"));
                        cal.setFirstDayOfWeek(Calendar.MONDAY);
                        cal.set(Calendar.HOUR_OF_DAY, 24);
                        cal.set(Calendar.MINUTE, 0);
                        cal.set(Calendar.SECOND, 0);
                        cal.add(Calendar.WEEK_OF_YEAR, -1 * pagesScrolledBack);
                        cal.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);

                        long timeToAdd;

                        // On the current page, the left range is counted back from fEndDate by 6
                        // days plus the day of week, which Calendar numbers from Sunday as 1. For
                        // example, on a Wednesday (4) it runs from 10 days to 3 days before the
                        // end.
                        if (pagesScrolledBack == 0) {
                            // current week
                            timeToAdd = mCalendar.get(Calendar.DAY_OF_WEEK) * 3600 * 1000 * 24;
                            date.setTime(fEndDate - 518400000L - timeToAdd);
                            date2.setTime(fEndDate + 86400000L - timeToAdd);
                        } else {
                            // week-1 ... week-n
                            date.setTime(fEndDate - 1209600000L);
                            date2.setTime(fEndDate - 604800000L);
                        }
                        leftDate.setText(formater.format(date) + " - " + formater.format(date2));

                        // One page back, the right range is the current week. It is shifted
                        // forward by 7 days plus one day less than the day of week, so a Friday
                        // (6) adds 5 extra days.
                        if (pagesScrolledBack - 1 == 0) {
                            // current week
                            timeToAdd = (mCalendar.get(Calendar.DAY_OF_WEEK) - 1) * 3600 * 1000 * 24;
                            date.setTime(fStartDate + 604800000L + timeToAdd);
                            date2.setTime(fEndDate + 604800000L + timeToAdd);
                            rightDate.setText(formater.format(date) + " - " + formater.format(date2));
                        } else {
                            // Otherwise the right range is the centre range moved 7 days later.
                            date.setTime(fStartDate + 604800000L);
                            date2.setTime(fEndDate + 604800000L);
                            rightDate.setText(formater.format(date) + " - " + formater.format(date2));

                        }

                        if (pagesScrolledBack == 0) {
                            rightDate.setVisibility(View.INVISIBLE);
                        } else {
                            rightDate.setVisibility(View.VISIBLE);
                        }
                    }
                    default: {
                        break;
                    }
                }
            }
        });
    }

    /**
     * Adds one tab per menu entry, tagged with its interval, then wires up the listeners. The tab
     * listener is set after the tabs are added, so the selection TabLayout makes when the first
     * tab is added does not reach onTabSelected. On a fresh start, checking the first radio button
     * fires onCheckedChanged and selects STEPS in the presenter.
     */
    private void init(Bundle savedState) {

        String[] menuData = MenuConfig.getInstance().getChartsTabMenu(getApplicationContext());
        for (int i = 0; i < menuData.length; i++) {
            mTabLayout.addTab(mTabLayout.newTab()
                            .setText(menuData[i])
                            .setTag(ChartUtil.getInterval(i))
            );
        }

        mBtPageRight.setVisibility(View.GONE); // initial page-selection is always cur date!
        mBtPageLeft.setVisibility(View.VISIBLE);

        mTabLayout.setOnTabSelectedListener(this);

        // class implements such as listeners
        for (RadioButton radioButton : radioButtons) {
            radioButton.setOnCheckedChangeListener(this);
        }

        if (savedState == null) {
            radioButtons[0].setChecked(true);
        }

        initChart();
    }

    /**
     * An empty description and an empty custom legend hide both. The marker view shown on a tapped
     * point gets the presenter, and all zoom and scaling gestures are turned off.
     */
    private void initChart() {
        mActivityChart.setDescription("");
        mActivityChart.getLegend().setCustom(new int[]{}, new String[]{});

        //setting custom marker on press of each dot in chart
        ChartMarkerView mv = new ChartMarkerView(this, R.layout.custom_marker_view, mPresenter);
        mActivityChart.setMarkerView(mv);

        //disable zoom
        mActivityChart.setPinchZoom(false);
        mActivityChart.setDoubleTapToZoomEnabled(false);
        mActivityChart.setScaleXEnabled(false);
        mActivityChart.setScaleYEnabled(false);
    }

    /**
     * Main line style: yellow, thin and cubic-smoothed, filled beneath with the fade_yellow
     * drawable. Circles of radius zero and value text of size zero mean no dots or numbers are
     * drawn.
     */
    private void initDataSet(LineDataSet set) {
        //Setting colors for the dataSet representing LINE on the chart
        set.setColor(getResources().getColor(R.color.vector_yellow_color));
        set.setCircleColor(getResources().getColor(R.color.vector_yellow_color));
        set.setHighLightColor(getResources().getColor(R.color.vector_yellow_color));
        set.setLineWidth(1f);
        set.setCircleRadius(0f);
        set.setDrawCubic(true);
        set.setHighlightEnabled(true);
        set.setDrawCircleHole(false);
        set.setValueTextSize(0f);
        set.setValueTextColor(getResources().getColor(R.color.vector_yellow_color));

        Drawable drawable = ContextCompat.getDrawable(this, R.drawable.fade_yellow);
        set.setFillDrawable(drawable);
        set.setDrawFilled(true);
    }

    private void initChartAxis() {
        XAxis xAxis = mActivityChart.getXAxis();
        xAxis.setTextSize(10f);
        xAxis.setTextColor(getResources().getColor(R.color.vector_yellow_color));
        xAxis.setDrawGridLines(true);
        xAxis.setDrawAxisLine(true);
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);

        YAxis leftAxis = mActivityChart.getAxisLeft();
        // Left axis text is transparent, so the values are hidden while the axis still carries the
        // limit lines.
        leftAxis.setTextColor(getResources().getColor(R.color.transparent));
        leftAxis.setDrawGridLines(false);
        leftAxis.setGranularityEnabled(true);
    }

    /**
     * The sleep day view draws bands instead of numbers. Text-only labels at 15, 45 and 75 sit
     * between two white separator lines at 30 and 60. Each label's line colour is set twice, and
     * the later TRANSPARENT call wins. Existing limit lines are removed first.
     */
    private void setSleepChartLimits(YAxis leftAxis) {
        leftAxis.removeAllLimitLines();
        LimitLine deep = new LimitLine(15f, getString(R.string.deep) + "\n" + getString(R.string.sleep_label));
        deep.setLineWidth(2f);
        deep.setLineColor(Color.WHITE);
        deep.setLabelPosition(LimitLine.LimitLabelPosition.LEFT_BOTTOM);
        deep.setLineColor(Color.TRANSPARENT);
        deep.setTextSize(15f);
        deep.setTextColor(Color.WHITE);
        LimitLine light = new LimitLine(45f, getString(R.string.light) + "\n" + getString(R.string.sleep_label));
        light.setLineWidth(2f);
        light.setLineColor(Color.WHITE);
        light.setLabelPosition(LimitLine.LimitLabelPosition.LEFT_BOTTOM);
        light.setLineColor(Color.TRANSPARENT);
        light.setTextSize(15f);
        light.setTextColor(Color.WHITE);
        LimitLine awake = new LimitLine(75f, getString(R.string.awake));
        awake.setLineWidth(2f);
        awake.setLineColor(Color.WHITE);
        awake.setLabelPosition(LimitLine.LimitLabelPosition.LEFT_BOTTOM);
        awake.setLineColor(Color.TRANSPARENT);
        awake.setTextSize(15f);
        awake.setTextColor(Color.WHITE);

        LimitLine bottom = new LimitLine(30, "");
        bottom.setLineWidth(2f);
        bottom.setLineColor(Color.WHITE);
        LimitLine top = new LimitLine(60, "");
        top.setLineWidth(2f);
        top.setLineColor(Color.WHITE);
        leftAxis.addLimitLine(deep);
        leftAxis.addLimitLine(light);
        leftAxis.addLimitLine(awake);

        leftAxis.addLimitLine(bottom);
        leftAxis.addLimitLine(top);
    }

    /**
     * Builds one label per point, in array order, from each point's timestamp; onDataFetched
     * indexes this list by the same positions. The day view uses the h:mm aa format when the
     * device is not on 24-hour time. mDateFormatter must already hold the interval's pattern.
     */
    private List<AxisValue> getDataLabels(final SparseArray<PointValueWithTimestamp> data, int dataInterval, final int dataType) {
        final List<AxisValue> xAxisValues = new ArrayList<>();
        TimeZone tz = TimeZone.getDefault();
        Date now = new Date();
        int offsetFromUtc = tz.getOffset(now.getTime());


        PointValueWithTimestamp pointValueWithTimestamp;
        for (int i = 0; i < data.size(); i++) {
            pointValueWithTimestamp = data.valueAt(i);
            String label = mDateFormatter.format(new Date(pointValueWithTimestamp.getTimestamp()));
            if (dataInterval == ChartUtil.DataInterval.TODAY) {
                if (!Helpers.is24hFormat(this)) {
                    label = formatAMPM.format(new Date(pointValueWithTimestamp.getTimestamp()));
                }
                if (dataType == ChartUtil.DataType.SLEEP) {
                    xAxisValues.add(new AxisValue(pointValueWithTimestamp.getX()).setLabel(label));
                } else {
                    xAxisValues.add(new AxisValue(pointValueWithTimestamp.getX()).setLabel(label));
                }
            } else {
                xAxisValues.add(new AxisValue(pointValueWithTimestamp.getX()).setLabel(label));
            }
        }
        return xAxisValues;
    }

    /**
     * Styles the helper set fully transparent with no dots or values, so it affects the axis range
     * without being seen.
     */
    private void setUiHelperDataSet(LineDataSet set2) {
        set2.setColor(getResources().getColor(R.color.transparent));
        set2.setCircleColor(getResources().getColor(R.color.transparent));
        set2.setHighLightColor(getResources().getColor(R.color.transparent));
        set2.setLineWidth(1f);
        set2.setCircleRadius(0f);
        set2.setDrawCubic(true);
        set2.setHighlightEnabled(true);
        set2.setDrawCircleHole(false);
        set2.setValueTextSize(0f);
    }
}
