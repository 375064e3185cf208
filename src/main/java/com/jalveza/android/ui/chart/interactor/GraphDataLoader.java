/*
 * Builds the points of a steps, distance, calories or sleep chart over a day, week, month or year,
 * keyed by slot index in a SparseArray. fetchLoaderData reads the interval, data type and pages
 * scrolled from the presenter and turns them into a start and end time in epoch seconds. It then
 * reads activity records from Realm, sleep rows from the content provider, or the summaries passed
 * to setParameters, and may instead start a cloud request and return null with no points. Records
 * are bucketed into fixed-width slots and turned into points, with a start point at key 0 and a
 * final point at the current period. A headline total or best value is pushed to the presenter
 * along the way. setParameters must run before a load, because its flag and lists decide between
 * cloud, Realm and summary data.
 */
package com.jalveza.android.ui.chart.interactor;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;
import android.util.SparseArray;

import com.jalveza.android.R;
import com.jalveza.android.cloud_communication.CloudManagerHandler;
import com.jalveza.android.database.DatabaseManager;
import com.jalveza.android.database.VectorContentProvider;
import com.jalveza.android.models.SleepInfo;
import com.jalveza.android.ui.chart.loaders.AbstractSparseDataLoader;
import com.jalveza.android.ui.chart.model.CloudActivityDay;
import com.jalveza.android.ui.chart.model.CloudActivityResponse;
import com.jalveza.android.ui.chart.model.CloudActivitySummary;
import com.jalveza.android.ui.chart.model.CloudSleep;
import com.jalveza.android.ui.chart.model.PointValueWithTimestamp;
import com.jalveza.android.ui.chart.presenter.ChartPresenter;
import com.jalveza.android.ui.chart.util.ChartUtil;
import com.jalveza.android.utils.DateTimeUtils;
import com.jalveza.android.utils.Helpers;

import io.realm.Realm;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

// Data intervals: 0 = day, 1 = week, 2 = month, 3 = year.
// Data types: 0 = steps, 1 = distance, 2 = calories, 3 = sleep.
public class GraphDataLoader extends AbstractSparseDataLoader<PointValueWithTimestamp> {

    private static final Logger log = LoggerFactory.getLogger(GraphDataLoader.class);

    /**
     * Shared across loads. Each fetchLoaderData resets its time to now but keeps the zone and
     * first day of week set by earlier loads, and the populate methods read its fields afterwards
     * to place the final point. It starts in GMT, and the week, month and year paths switch it to
     * UTC, which has the same zero offset.
     */
    Calendar mCalendar = Calendar.getInstance(TimeZone.getTimeZone("GMT"));

    private Context mContext;
    private retrofit.Callback<CloudActivityResponse> mCallback;
    
    /**
     * Calorie baseline, read once in the constructor. When sHasBase is true it is the floor of
     * calorie charts and the value of their start point.
     */
    private double sCaloriesBaseline;
    /**
     * True only for a baseline strictly between 1000 and 3500: 2000 enables it, while 1000 or 900
     * do not. When false, calorie floors and start points use 0.
     */
    private boolean sHasBase;
    /**
     * Y of the last calorie point before it was raised to the baseline in a week, month or year
     * chart. NaN means no raise happened. It is reset at the start of every fetch and read when
     * the calorie total is summed.
     */
    private float mLastPointBeforeBase = Float.NaN;

    private ChartPresenter.Interactor mPresenter;

    /**
     * When true, sparse local data triggers a cloud request. When false, week, month and year
     * charts plot mSummary instead of Realm records.
     */
    private boolean mGoToCloud;

    /**
     * Fed to populateChartDataWithSummary when the cloud is not used; may be null, which yields no
     * points from it.
     */
    private List<CloudActivitySummary> mSummary;
    /**
     * When non-empty, replaces the provider sleep rows for the day sleep chart; its start and end
     * values are divided by 1000 on the way in.
     */
    private List<CloudSleep> mSleep;

    /**
     * Keeps the callback that receives cloud activity responses and the presenter that supplies
     * chart settings and receives labels and totals. The realm argument is not stored; each load
     * opens and closes its own default instance.
     */
    public GraphDataLoader(Context context, retrofit.Callback<CloudActivityResponse> cbActivity,
                           Realm realm, ChartPresenter.Interactor presenter) {
        super(context);

        mContext = context;
        mCallback = cbActivity;

        sCaloriesBaseline = Helpers.getCaloriesBase(context);
        sHasBase = sCaloriesBaseline > 1000.0 && sCaloriesBaseline < 3500.0;

        mPresenter = presenter;
    }



    /**
     * Returns null whenever fetchLoaderData started a cloud request instead of building points.
     */
    @Override
    protected SparseArray<PointValueWithTimestamp> onLoadInBackground() {
        return fetchLoaderData();
    }

    /**
     * The next fetchLoaderData reads these values, so call this before the load starts. The lists
     * are kept by reference, not copied.
     */
    public void setParameters(boolean goToCloud, List<CloudActivitySummary> summary, List<CloudSleep> sleep) {
        mGoToCloud = goToCloud;
        mSummary = summary;
        mSleep = sleep;
    }

    /**
     * Works in epoch seconds. startDate and endDate bound the window, dateInterval is the slot
     * width in seconds and valuesNormalizestoDivideTo the slot count, so a record at time t lands
     * in slot (t - startDate) / dateInterval. Point timestamps are stored in milliseconds.
     */
    public SparseArray<PointValueWithTimestamp> fetchLoaderData() {

        log.debug("CHARTS_LOAD", "fetch_data " + mPresenter.getDataType() + " " + mPresenter.getDataInterval());

        // Restarts from the current time on every load, since earlier loads moved the calendar by
        // pages and periods.
        mCalendar.setTimeInMillis(System.currentTimeMillis());
        // Cleared so a baseline raise recorded in a previous load cannot leak into this calorie
        // total.
        mLastPointBeforeBase = Float.NaN;

        //Initial loader values
        int dateInterval = 1;
        int valuesNormalizestoDivideTo = 0;

        SparseArray<PointValueWithTimestamp> data = new SparseArray<>();

        List<Long> valuesPerIntervalList;

        long startDate = 0;
        long endDate = mCalendar.getTimeInMillis() / 1000L;

        TimeZone tz = TimeZone.getDefault();
        Date now = new Date();
        // Local zone offset in seconds at this instant, with daylight saving included; UTC+2 gives
        // 7200. It is subtracted from calendar times and sent with cloud requests.
        int offsetFromUtc = tz.getOffset(now.getTime()) / 1000;

        switch (mPresenter.getDataInterval()) {
            case ChartUtil.DataInterval.TODAY:
                //Per day, 15 minutes (in seconds) per point
                dateInterval = 15 * 60;
                // 96 slots of 900 s cover 24 hours; a record 12000 s after startDate lands in slot
                // 12000 / 900 = 13.
                valuesNormalizestoDivideTo = 24 * 4;

                mCalendar.set(Calendar.MINUTE, 0);
                mCalendar.set(Calendar.SECOND, 0);
                // Page 0 is the current day and each page scrolled counts one day back, so page 3
                // moves the calendar three days earlier.
                mCalendar.add(Calendar.DAY_OF_YEAR, (mPresenter.getNumberOfPagesScrolled() * -1)); //go back by one day per page scrolled

                if(mPresenter.getNumberOfPagesScrolled() != 0) { // if you're not on the first card
                    if(mPresenter.getDataType() != ChartUtil.DataType.SLEEP) {
                        // Hour 24 on the lenient calendar rolls over to midnight at the start of
                        // the next day, so a past non-sleep day ends where the selected day
                        // closes.
                        mCalendar.set(Calendar.HOUR_OF_DAY, 24);
                    }
                }
                else {
                    // Minutes and seconds were zeroed above, so on the current page 14:37 GMT
                    // becomes an end of 17:00 GMT.
                    mCalendar.add(Calendar.HOUR, 3); //add three hours
                }

                Calendar cal = Calendar.getInstance();
                cal.setTimeInMillis(mCalendar.getTimeInMillis());

                SimpleDateFormat formater = new SimpleDateFormat("E - dd");
                mPresenter.setInterval(formater, cal);

                // mCalendar is in GMT. On past pages, subtracting the local offset moves the end by
                // the zone offset: at UTC+2 it moves 7200 s earlier.
                endDate = mCalendar.getTimeInMillis() / 1000L - (mPresenter.getNumberOfPagesScrolled() != 0 ? offsetFromUtc : 0);

                if(mPresenter.getDataType() == ChartUtil.DataType.SLEEP) {
                    Calendar calSleep = Calendar.getInstance();
                    // Goes back one extra day. The hour is set to 17 below, while the minutes and
                    // seconds stay those of the current time.
                    calSleep.add(Calendar.DAY_OF_YEAR, (mPresenter.getNumberOfPagesScrolled() * -1) - 1); //start at 17:00 of the day before the selected day

                    calSleep.set(Calendar.HOUR_OF_DAY, 17);

                    startDate = calSleep.getTimeInMillis() / 1000L;
                }
                else if(mPresenter.getNumberOfPagesScrolled() == 0) { //if you're on the first day show only the hours that have passed and not the ones in the future
                    Calendar calStart = Calendar.getInstance();
                    // The current day starts at local midnight of today.
                    calStart.set(Calendar.HOUR_OF_DAY, 0); calStart.set(Calendar.MINUTE, 0);

                    startDate = calStart.getTimeInMillis() / 1000L;
                }
                else { //if you're viewing any past day show a whole day
                    // A past day spans one DAY_INTERVAL that ends at endDate.
                    startDate = endDate - ChartUtil.DAY_INTERVAL;
                }

                log.debug("YEAR=========start " + startDate);
                log.debug("YEAR=========end " + endDate);

                if(mPresenter.getDataType() != ChartUtil.DataType.SLEEP) {
                    Realm realm = Realm.getDefaultInstance();
                    List<CloudActivityDay> activityDayList = DatabaseManager.getInstance().getActivity(realm, startDate, endDate);
                    log.debug("get_activity: " + activityDayList.size());

                    // With fewer than 90 stored records in the window and the cloud allowed, a day
                    // request is sent with mCallback. The realm is closed and the loader returns
                    // null with no points.
                    if(activityDayList.size() < 90 && mGoToCloud) {
                        CloudManagerHandler.getActivityFromCloud(mContext, "DAY", endDate, offsetFromUtc, mCallback);
                        realm.close();
                        return null;
                    }

                    // The day's headline total is set inside getActivityValuesPerInterval; no
                    // later step in fetchLoaderData replaces it for this interval.
                    valuesPerIntervalList = getActivityValuesPerInterval(activityDayList, startDate, dateInterval, valuesNormalizestoDivideTo);
                    populateChartData(valuesPerIntervalList, data, startDate, dateInterval, mPresenter.getDataType(), mPresenter.getDataInterval());

                    realm.close();
                }
                break;

            case ChartUtil.DataInterval.WEEK:
                //Per week
                dateInterval = ChartUtil.DAY_INTERVAL;
                valuesNormalizestoDivideTo = 8; // 7 days in a week + one day because first value of an array is 0 and is skipped when translated into points

                mCalendar.setTimeZone(TimeZone.getTimeZone("UTC"));

                // With Monday as the first day, the Sunday set below is the last day of that week.
                // The setting stays on mCalendar for later loads.
                mCalendar.setFirstDayOfWeek(Calendar.MONDAY);

                //set to the end of the day
                mCalendar.set(Calendar.HOUR_OF_DAY, 23);
                mCalendar.set(Calendar.MINUTE, 59);
                mCalendar.set(Calendar.SECOND, 59);

                mCalendar.add(Calendar.DAY_OF_YEAR, (mPresenter.getNumberOfPagesScrolled() * -1 * 7)); //if page 4 clicked, go 4 weeks * 7 days back

                if(mPresenter.getNumberOfPagesScrolled() != 0) { // if you're not on the first card
                    // Past weeks end on the Sunday of the Monday-based week reached above. The
                    // current week keeps today as its end.
                    mCalendar.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
                }

                // Example: 23:59:59 UTC on a Sunday minus an offset of 3600 gives 22:59:59 UTC,
                // which is 23:59:59 local in a UTC+1 zone.
                endDate = ((mCalendar.getTimeInMillis() / 1000L) - offsetFromUtc);
                // Eight slots of DAY_INTERVAL, and the +1 makes startDate + 8 * DAY_INTERVAL - 1
                // equal endDate exactly.
                startDate = (endDate - (dateInterval * valuesNormalizestoDivideTo) + 1);

                // The presenter takes this range in milliseconds.
                long fStartDate = startDate * 1000;
                long fEndDate = endDate * 1000;

                mPresenter.setInterval(this.mCalendar, fStartDate, fEndDate);

                log.debug("YEAR=========start " + startDate);
                log.debug("YEAR=========end " + endDate);

                if(mPresenter.getDataType() != ChartUtil.DataType.SLEEP) {
                    Realm realm = Realm.getDefaultInstance();
                    List<CloudActivityDay> activityDayList = DatabaseManager.getInstance().getActivity(realm, startDate,endDate);
                    log.debug("get_activity: " + activityDayList.size());

                    // The week threshold is 90 * 7 = 630 records.
                    if(activityDayList.size() < 90 * 7 && mGoToCloud) {
                        CloudManagerHandler.getActivityFromCloud(mContext, "WEEK", endDate, offsetFromUtc, mCallback);
                        realm.close();
                        return null;
                    }

                    // With the cloud allowed and enough local records, slots come from Realm.
                    // Without the cloud, the summaries from setParameters are plotted and the
                    // Realm records read above are not used.
                    if(mGoToCloud) { //from cloud
                        valuesPerIntervalList = getActivityValuesPerInterval(activityDayList, startDate, dateInterval, valuesNormalizestoDivideTo);
                        populateChartData(valuesPerIntervalList, data, startDate, dateInterval, mPresenter.getDataType(), mPresenter.getDataInterval());
                    }
                    else {
                        populateChartDataWithSummary(mSummary, data, startDate, dateInterval, mPresenter.getDataType(), mPresenter.getDataInterval());
                    }

                    realm.close();
                }
                else {
                    // For the week sleep chart a cloud request is sent whenever the cloud is
                    // allowed, with no check of local records, and the sleep block below is not
                    // reached.
                    if (mGoToCloud) {
                        CloudManagerHandler.getActivityFromCloud(mContext, "WEEK", endDate, offsetFromUtc, mCallback);
                        return null;
                    }
                    else {
                        // Without the cloud, summaries are plotted here first. The sleep block
                        // below then writes its own points into the same array.
                        populateChartDataWithSummary(mSummary, data, startDate, dateInterval, mPresenter.getDataType(), mPresenter.getDataInterval());
                    }
                }
                break;

            case ChartUtil.DataInterval.MONTH:
                //Per month - starts with this month and goes back in time by the number of months passed with the page scroll
                dateInterval = ChartUtil.DAY_INTERVAL;
                // The month window is a fixed 30 slots of DAY_INTERVAL, whatever the length of the
                // month.
                valuesNormalizestoDivideTo = 30;

                log.debug("Month actual maximum count days = " + valuesNormalizestoDivideTo);

                //set to the end of the day in UTC
                mCalendar.setTimeZone(TimeZone.getTimeZone("UTC"));
                mCalendar.set(Calendar.HOUR_OF_DAY, 23);
                mCalendar.set(Calendar.MINUTE, 59);
                mCalendar.set(Calendar.SECOND, 59);

                mCalendar.add(Calendar.MONTH, (mPresenter.getNumberOfPagesScrolled() * -1));
                if(mPresenter.getNumberOfPagesScrolled() != 0) { // if you're not on the first card
                    // Past months end on their last day at 23:59:59 UTC, before the offset is
                    // subtracted.
                    mCalendar.set(Calendar.DATE, mCalendar.getActualMaximum(Calendar.DAY_OF_MONTH)); //last day of the month
                }

                endDate = ((mCalendar.getTimeInMillis() / 1000L) - offsetFromUtc);
                // No +1 here, so startDate + 30 * DAY_INTERVAL equals endDate.
                startDate = (endDate - (dateInterval * valuesNormalizestoDivideTo));

                SimpleDateFormat formater2 = new SimpleDateFormat("MMM yyyy");
                mPresenter.setInterval(formater2, this.mCalendar);

                log.debug("YEAR=========start " + startDate);
                log.debug("YEAR=========end " + endDate);

                if(mPresenter.getDataType() != ChartUtil.DataType.SLEEP) {
                    Realm realm = Realm.getDefaultInstance();
                    List<CloudActivityDay> activityDayList = DatabaseManager.getInstance().getActivity(realm, startDate, endDate);
                    log.debug("get_activity: " + activityDayList.size());

                    // The month threshold is 90 * 7 * 30 = 18900 records.
                    if(activityDayList.size() < 90 * 7 * 30 && mGoToCloud) {
                        CloudManagerHandler.getActivityFromCloud(mContext, "MONTH", endDate, offsetFromUtc, mCallback);
                        realm.close();
                        return null;
                    }

                    if(mGoToCloud) { //from cloud
                        valuesPerIntervalList = getActivityValuesPerInterval(activityDayList, startDate, dateInterval, valuesNormalizestoDivideTo);
                        populateChartData(valuesPerIntervalList, data, startDate, dateInterval, mPresenter.getDataType(), mPresenter.getDataInterval());
                    }
                    else {
                        populateChartDataWithSummary(mSummary, data, startDate, dateInterval, mPresenter.getDataType(), mPresenter.getDataInterval());
                    }
                    realm.close();
                }

                float best = 0;
                for(int i = 0; i < data.size(); i++) {
                    best = Math.max(best, data.valueAt(i).getY());
                }
                break;

            case ChartUtil.DataInterval.YEAR:
                //Per year - starts with this year and goes back in time by the number of years passed with the page scroll
                dateInterval = ChartUtil.MONTH_INTERVAL; //month
                valuesNormalizestoDivideTo = 13; //12 months + 1 (first value is 0 in the array and it is skipped when translated in points)

                mCalendar.setTimeZone(TimeZone.getTimeZone("UTC"));

                mCalendar.set(Calendar.HOUR_OF_DAY, 23);
                mCalendar.set(Calendar.MINUTE, 59);
                mCalendar.set(Calendar.SECOND, 59);

                mCalendar.add(Calendar.YEAR, (mPresenter.getNumberOfPagesScrolled() * -1)); //how many years from today would we like to see

                if(mPresenter.getNumberOfPagesScrolled() != 0) { // if you're not on the first card
                    // A past year ends on 1 January of the following year. From current year Y,
                    // one page back gives Y-1, the next two lines step to Y and its first day, and
                    // the time stays 23:59:59.
                    mCalendar.set(Calendar.MONTH, 0); //january
                    mCalendar.add(Calendar.YEAR, 1); //next year
                    mCalendar.set(Calendar.DAY_OF_YEAR, 1); //first day in january
                }

                endDate = ((mCalendar.getTimeInMillis() / 1000L) - offsetFromUtc);
                // One YEAR_INTERVAL window cut into MONTH_INTERVAL slots.
                startDate = (endDate - ChartUtil.YEAR_INTERVAL);

                SimpleDateFormat formater3 = new SimpleDateFormat("yyyy");

                log.debug("YEAR=========start " + startDate);
                log.debug("YEAR=========end " + endDate);

                if(mPresenter.getDataType() != ChartUtil.DataType.SLEEP) {
                    Realm realm = Realm.getDefaultInstance();
                    List<CloudActivityDay> activityDayList = DatabaseManager.getInstance().getActivity(realm, startDate, endDate);
                    log.debug("get_activity: " + activityDayList.size());

                    // The year threshold is 90 * 7 * 30 * 12 = 226800 records.
                    if(activityDayList.size() < 90 * 7 * 30 * 12 && mGoToCloud) {
                        CloudManagerHandler.getActivityFromCloud(mContext, "YEAR", endDate, offsetFromUtc, mCallback);
                        realm.close();
                        return null;
                    }

                    if(mGoToCloud) { //from cloud
                        valuesPerIntervalList = getActivityValuesPerInterval(activityDayList, startDate, dateInterval, valuesNormalizestoDivideTo);
                        populateChartData(valuesPerIntervalList, data, startDate, dateInterval, mPresenter.getDataType(), mPresenter.getDataInterval());
                    }
                    else {
                        populateChartDataWithSummary(mSummary, data, startDate, dateInterval, mPresenter.getDataType(), mPresenter.getDataInterval());
                    }
                    realm.close();
                }

                // Set after loading, from the calendar at the year's end point.
                mPresenter.setInterval(formater3, this.mCalendar);
                break;
        }

        /*
         *   SLEEP CHART EXCEPTION
         */
        if(mPresenter.getDataType() == ChartUtil.DataType.SLEEP) {
            //retrieve sleep info separately
            List<SleepInfo> sleepInfoList = getSleepForInterval(mContext.getContentResolver(), startDate, endDate);

            // For the day sleep chart the window is refit around the stored sleeps, 5100 s before
            // the first row's start and 5200 s after the last row's stop. One sleep of 28800 s
            // gives a span of 39100 s, which is 10 whole hours, so 40 slots of 900 s.
            if(mPresenter.getDataInterval() == ChartUtil.DataInterval.TODAY && sleepInfoList.size() > 0) {
                startDate = sleepInfoList.get(0).getSleepStart() - 3600 - 25*60;
                endDate = sleepInfoList.get(sleepInfoList.size() - 1).getSleepStop() + 7200 - 2000;
                valuesNormalizestoDivideTo = (int) (((endDate - startDate) / 3600) * 4); //4 points per hour, one every 15 minutes
            }

            // Activity records are read over the final window, which for the day chart may be the
            // refit one.
            Realm realm = Realm.getDefaultInstance();
            List<CloudActivityDay> activityDayList = DatabaseManager.getInstance().getActivity(realm, startDate, endDate);
            log.debug("get_activity: " + activityDayList.size());

            List<Float> valuesSleepPerInterval = new ArrayList<>();

            switch (mPresenter.getDataInterval()) {
                case ChartUtil.DataInterval.TODAY:
                    // The day sleep chart asks the cloud only when local records are few, the
                    // cloud is allowed and no provider sleep rows were found.
                    if(activityDayList.size() < 90 && mGoToCloud && (sleepInfoList == null || sleepInfoList.size() == 0)){
                        CloudManagerHandler.getActivityFromCloud(mContext, "DAY", endDate, offsetFromUtc, mCallback);
                        realm.close();
                        return null;
                    }

                    // Sessions from setParameters replace the provider rows, with starts and ends
                    // divided by 1000. The window above was still computed from the provider rows.
                    if(mSleep != null && mSleep.size() > 0) {
                        sleepInfoList = new ArrayList<>();
                        for (int i = 0; i < mSleep.size(); i++) {
                            sleepInfoList.add(new SleepInfo((int) (mSleep.get(i).getId().getStartTs() / 1000), (int) (mSleep.get(i).getEndTs() / 1000), (int) (mSleep.get(i).getId().getStartTs() / 1000)));
                        }
                    }

                    valuesSleepPerInterval = getActivityValuesForSleep(sleepInfoList, startDate, endDate, dateInterval, valuesNormalizestoDivideTo, activityDayList);
                    // Day sleep slots go through the Float overload with currentInterval 0, which
                    // for a day chart places one point per slot.
                    populateChartData(valuesSleepPerInterval, data, startDate, dateInterval, 0);
                    break;
                case ChartUtil.DataInterval.WEEK:
                    valuesSleepPerInterval = getActivityValuesForSleep(sleepInfoList, startDate, endDate, dateInterval, valuesNormalizestoDivideTo, activityDayList);
                    populateChartData(valuesSleepPerInterval, data, startDate, dateInterval, 0);
                    break;
                case ChartUtil.DataInterval.MONTH:
                    valuesSleepPerInterval = getActivityValuesForSleep(sleepInfoList, startDate, endDate, dateInterval, valuesNormalizestoDivideTo, activityDayList);
                    populateChartData(valuesSleepPerInterval, data, startDate, dateInterval, 0);
                    break;
                case ChartUtil.DataInterval.YEAR:
                    // The year sleep chart is built month by month. Each MONTH_INTERVAL chunk from
                    // startDate is queried on its own, split into 30 day slots and reduced to one
                    // point at key i by the Float populateChartData.
                    long copyStartDate = startDate;
                    long copyEndDate = startDate + ChartUtil.MONTH_INTERVAL;

                    int i = 0;
                    dateInterval = ChartUtil.DAY_INTERVAL;
                    // The last chunk may run past endDate. The loop stops once a chunk would start
                    // at or after it.
                    while(copyStartDate < endDate) {
                        sleepInfoList = getSleepForInterval(mContext.getContentResolver(), copyStartDate, copyEndDate);
                        valuesNormalizestoDivideTo = 30;
                        // activityDayList is passed, but the year branch of
                        // getActivityValuesForSleep reads only the sleep rows.
                        valuesSleepPerInterval = getActivityValuesForSleep(sleepInfoList, copyStartDate, copyEndDate, dateInterval, valuesNormalizestoDivideTo, activityDayList);

                        populateChartData(valuesSleepPerInterval, data, copyStartDate, dateInterval, i);

                        copyStartDate = copyEndDate;
                        copyEndDate = copyEndDate + ChartUtil.MONTH_INTERVAL;

                        i++;
                    }
                    break;
            }
            realm.close();
        }

        /*
         * ANYTHING ELSE BUT NOT SLEEP
         */
        else {
            DecimalFormat format = DateTimeUtils.getVectorDecimalFormat();

            switch (mPresenter.getDataInterval()) {
                case ChartUtil.DataInterval.TODAY:
                    break;

                case ChartUtil.DataInterval.WEEK:
                case ChartUtil.DataInterval.MONTH:
                    // For steps and distance the headline is the largest plotted Y, already in
                    // steps, km or miles. It is sent after any setTotal made inside
                    // getActivityValuesPerInterval.
                    if (mPresenter.getDataType() == ChartUtil.DataType.STEPS || mPresenter.getDataType() == ChartUtil.DataType.DISTANCE) {

                        float best1 = 0;
                        for(int i = 0; i < data.size(); i++) {
                            best1 = Math.max(best1, data.valueAt(i).getY());
                        }

                        String unitLabel;

                        if (mPresenter.getDataType() == ChartUtil.DataType.DISTANCE) {
                            if (Helpers.isMetricFormat(mContext)) {
                                unitLabel = mContext.getString(R.string.km_short);
                            } else {
                                unitLabel = mContext.getString(R.string.miles);
                            }
                            log.debug("SET_TOTAL: W/M " + best1 + " - " + unitLabel);
                            mPresenter.setTotal(format, best1, unitLabel, mContext.getString(R.string.best_charts));
                        }
                        else {
                            unitLabel = mContext.getString(R.string.steps);
                            mPresenter.setTotal(format, best1, unitLabel, mContext.getString(R.string.best_charts));
                        }
                    }
                    else {
                        // Calories sum the plotted Y of every point except key 0. For the last
                        // entry, mLastPointBeforeBase is used when set, so the total counts that
                        // point's value before the raise. The compound += narrows each running sum
                        // to long.
                        long total = 0;
                        for(int i = 0; i < data.size(); i++) {
                            if(data.keyAt(i) == 0) {
                                continue;
                            }
                            total += (i == data.size() - 1 && !Float.isNaN(mLastPointBeforeBase)) ? mLastPointBeforeBase : data.valueAt(i).getY();
                        }
                        mPresenter.setTotal(format, total, "", mContext.getString(R.string.total));
                    }

                    break;

                // For the year this is the highest monthly value.
                case ChartUtil.DataInterval.YEAR:
                    // Includes the start and final points added by populateChartData, which for
                    // calories hold the baseline when it is enabled.
                    float best = 0;
                    for(int i = 0; i < data.size(); i++) {
                        best = Math.max(best, data.valueAt(i).getY());
                    }

                    float finalValue = best;
                    DecimalFormat format3 = DateTimeUtils.getVectorDecimalFormat();
                    mPresenter.setTotal(format3, finalValue, "", mContext.getString(R.string.best_charts));

                    break;
            }
        }
        return data;
    }

    // Need to adjust Y values for sleep
    private List<Float> getActivityValuesForSleep(List<SleepInfo> sleepInfoList, long startDate, long endDate, int dateInterval, int valuesNormalizestoDivideTo, List<CloudActivityDay> activityDayList) {

        // A zero or negative slot count yields null instead of slots.
        if(valuesNormalizestoDivideTo <= 0) {
            return null;
        }
        Float[] values = new Float[valuesNormalizestoDivideTo];
        for(int i = 0; i < values.length; i++) {
            values[i] = 0F;
        }

        int index;
        switch(mPresenter.getDataInterval()) {
            case ChartUtil.DataInterval.TODAY:
                // Each activity record adds to the slot of its timestamp: its adjusted effTime
                // when it lies inside a sleep, or 90 when awake. adjustSleepValue never exceeds
                // 60, so awake slots plot above any sleep slot.
                for(int i = 0; i < activityDayList.size(); i++) {
                    long timestamp = activityDayList.get(i).getTimestamp();
                    long difference = timestamp - startDate;

                    index = (int)(difference / dateInterval);
                    // Records at or past the last slot are skipped.
                    if(index < valuesNormalizestoDivideTo) {
                        long effTime = activityDayList.get(i).getEffTime();
                        if(isSleepTime(timestamp, sleepInfoList)) {
                            values[index] += adjustSleepValue(effTime);
                        }
                        else {
                            values[index] += 90; // AWAKE
                        }
                    }
                }

                // The total is the summed length of the sleep rows, not of the slots; rows of 7.5
                // h and 0.5 h give 8.0.
                float totalHours = 0;
                for(int i = 0; i < sleepInfoList.size(); i++) {
                    totalHours += (float)(sleepInfoList.get(i).getSleepStop() - sleepInfoList.get(i).getSleepStart()) / 3600F; // in hours
                }

                DecimalFormat format = DateTimeUtils.getVectorDecimalFormat();

                format.setGroupingUsed(true);
                format.setGroupingSize(3);
                // With pattern #00 the total prints whole hours with at least two digits, so 8.0
                // shows as 08.
                format.applyPattern("#00");

                float finalValue = totalHours;
                mPresenter.setTotal(format, finalValue, mContext.getString(R.string.hours_short), mContext.getString(R.string.total));
                break;

            case ChartUtil.DataInterval.WEEK:
                // Each sleep counts toward the day slot holding its stop time. A 6 h sleep that
                // stops 2.5 DAY_INTERVAL after startDate adds 6.0 to slot 2.
                for(int i = 0; i < sleepInfoList.size(); i++) {
                    long timestamp = sleepInfoList.get(i).getSleepStop();
                    long difference = timestamp - startDate;

                    index = (int)(difference / dateInterval);
                    if(index < valuesNormalizestoDivideTo) {
                        values[index] += (float)(sleepInfoList.get(i).getSleepStop() - sleepInfoList.get(i).getSleepStart()) / 3600F; // in hours
                    }
                }
                mPresenter.setTotal(null, -2, "", "");
                break;

            case ChartUtil.DataInterval.MONTH:
                // Same as the week, over 30 day slots.
                for(int i = 0; i < sleepInfoList.size(); i++) {
                    long timestamp = sleepInfoList.get(i).getSleepStop();
                    long difference = timestamp - startDate;

                    index = (int)(difference / dateInterval);
                    if(index < valuesNormalizestoDivideTo) {
                        values[index] += (float)(sleepInfoList.get(i).getSleepStop() - sleepInfoList.get(i).getSleepStart()) / 3600F; // in hours
                    }
                }

                mPresenter.setTotal(null, -2, "", "");
                break;

            case ChartUtil.DataInterval.YEAR:
                // Sleeps are averaged per day slot. The divider counts a row only when its
                // timestamp differs from the previous counted row, so consecutive rows sharing a
                // timestamp count once; two 4 h rows with one timestamp give 8 / 1 = 8.
                int lastTimeStampUsed = 0;

                Long[] divider = new Long[valuesNormalizestoDivideTo];
                for(int i = 0; i < divider.length; i++) {
                    divider[i] = 0L;
                }

                for(int i = 0; i < sleepInfoList.size(); i++) {
                    long timestamp = sleepInfoList.get(i).getSleepStop();
                    long difference = timestamp - startDate;

                    index = (int)(difference / dateInterval);

                    if(index < valuesNormalizestoDivideTo) {

                        float currentSleepDuration = (float)(sleepInfoList.get(i).getSleepStop() - sleepInfoList.get(i).getSleepStart()) / 3600F;

                        // Rows of zero or negative length add nothing and are not counted.
                        if(currentSleepDuration > 0) {
                            if (sleepInfoList.get(i).getTimestamp() != lastTimeStampUsed) {
                                divider[index] = divider[index] + 1;
                                lastTimeStampUsed = sleepInfoList.get(i).getTimestamp();
                            }

                            values[index] += currentSleepDuration;
                        }
                    }
                }

                // Slots with no counted sleep stay at 0 instead of being divided.
                for(int i = 0; i < values.length; i++) {
                    if(divider[i] != 0) {
                        values[i] = values[i] / divider[i];
                    }
                }

                mPresenter.setTotal(null, -2, "", "");
                break;
        }
        // The slot values are copied into a new ArrayList, which callers may change.
        return new ArrayList<>(Arrays.asList(values));
    }

    /**
     * Linear scan with both bounds inclusive, so a record at exactly a stop time counts as sleep.
     * An empty list gives false.
     */
    private static boolean isSleepTime(long timestamp, List<SleepInfo> sleepInfoList) {
        boolean isSleep = false;

        for(int i = 0; i < sleepInfoList.size(); i++) {
            if(timestamp >= sleepInfoList.get(i).getSleepStart() && timestamp <= sleepInfoList.get(i).getSleepStop()) {
                isSleep = true;
                break;
            }
        }
        return isSleep;
    }

    /**
     * Maps an efficiency reading to a depth of at most 60 with integer arithmetic. For example, 7
     * gives 210 / 10 = 21, 55 gives 1320 / 88 + 30 = 45, and anything above 99 gives 60. Both 10
     * and 11 map to 30, so the two ranges meet.
     */
    private long adjustSleepValue(long value) {
        if(value <= 10) {
            // 10 ==> 30
            // 1 ==> 3
            return value * 30 / 10;
        }
        else if(value > 10 && value <= 99){
            return ((value - 11) * 30) / (99 - 11) + 30; // linear function from (11, 30) to (99, 60)
        }
        else {
            return 60; // above 99, you get the max
        }
    }

    /**
     * Sleep values: fills the chart points, averaging per month for the year interval.
     */
    private void populateChartData(List<Float> valuesPerIntervalList, SparseArray<PointValueWithTimestamp> data, long startDate, int dateInterval, int currentInterval) {

        // Year only: metricValue sums the slot values and totalsDividedCount counts slots whose
        // raw value is positive. Their ratio becomes one point at key currentInterval.
        float metricValue = 0;
        int totalsDividedCount = 0;

        for (int i = 0; i < valuesPerIntervalList.size(); i++) {

            Float value = valuesPerIntervalList.get(i);
            float valueToPlotOnY = 0;

            /*
             * FORMAT Y RELATIVE TO GRAPH TYPE AND SCALE OR UNITS
             */

            float zeroValue = 0;

            // zeroValue is the calorie baseline when it is enabled and 0 otherwise. For calories,
            // a zero slot plots this value.
            if(sHasBase) {
                zeroValue = (float) sCaloriesBaseline;
            }

            if(mPresenter.getDataType() == ChartUtil.DataType.CALORIES) {
                // Float division here, so 250000 gives 2.5.
                float value_with_base = (value / 100000);

                if(value > 0) {
                    valueToPlotOnY = value_with_base;
                }
                else { // IF VALUE IS 0, AND HAS BASE, YOU WANT TO DRAW THE BASE AND NOT 0
                    valueToPlotOnY = zeroValue;
                }
            }
            else {
                if(value < 0) {
                    valueToPlotOnY = 0;
                }
                else {
                    valueToPlotOnY = value;
                }
            }

            // Slot i is stamped 1 s after its start. With startDate S and 900 s slots, slot 3 gets
            // S + 2701 s, stored in milliseconds.
            long timestamp = (i * dateInterval) + (startDate) + 1;
            log.debug("Timestamp on X-axis: " + timestamp);

            if(mPresenter.getDataInterval() == ChartUtil.DataInterval.YEAR) {
                metricValue += valueToPlotOnY; //sum up all values
                if(value > 0) {
                    totalsDividedCount++;
                }
            }
            // Outside the year view each slot becomes a point at key i. In the year view no
            // per-slot point is written, only the mean below.
            if(data.indexOfKey(i) > 0 && mPresenter.getDataInterval() != ChartUtil.DataInterval.YEAR) {
                PointValueWithTimestamp pointValueWithTimestamp = data.get(i);
                pointValueWithTimestamp.set(i, valueToPlotOnY);
                pointValueWithTimestamp.setTimestamp(timestamp * 1000).setYValue(valueToPlotOnY);
                data.append(i, pointValueWithTimestamp);
            }
            else if(mPresenter.getDataInterval() != ChartUtil.DataInterval.YEAR) {
                final PointValueWithTimestamp newPointValueWithTimestamp = new PointValueWithTimestamp(i, valueToPlotOnY);
                newPointValueWithTimestamp.setTimestamp(timestamp * 1000).setYValue(valueToPlotOnY);
                data.append(i, newPointValueWithTimestamp);
            }
        }

        // Example: slot values 6, 0 and 9 give 15 / 2 = 7.5, since the zero slot is not counted.
        if(mPresenter.getDataInterval() == ChartUtil.DataInterval.YEAR) {
            if(totalsDividedCount > 0) {
                metricValue = metricValue / totalsDividedCount;
            }

            // A calorie year chunk with nothing recorded plots the baseline instead of 0.
            if(sHasBase && metricValue == 0 && mPresenter.getDataType() == ChartUtil.DataType.CALORIES) {
                metricValue = (float) sCaloriesBaseline; // total should have base if there aren't any other values added
            }

            if(data.indexOfKey(currentInterval) > 0) {
                PointValueWithTimestamp pointValueWithTimestamp = data.get(currentInterval);
                pointValueWithTimestamp.set(currentInterval, metricValue);
                // The month point is stamped with the chunk's start.
                pointValueWithTimestamp.setTimestamp(startDate * 1000).setYValue(metricValue);
                data.append(currentInterval, pointValueWithTimestamp);
            }
            else {
                final PointValueWithTimestamp newPointValueWithTimestamp = new PointValueWithTimestamp(currentInterval, metricValue);
                newPointValueWithTimestamp.setTimestamp(startDate * 1000).setYValue(metricValue);
                data.append(currentInterval, newPointValueWithTimestamp);
            }
        }
    }

    /**
     * Turns per-slot sums into points keyed by slot index. It then adds a start point at key 0 and
     * a final point at the current period index when that is missing, and for calories raises low
     * points to the baseline. Here currentInterval is the presenter's interval, while in the Float
     * overload it is the target key.
     */
    private void populateChartData(List<Long> valuesPerIntervalList, SparseArray<PointValueWithTimestamp> data, long startDate, int dateInterval, int chartDataType, int currentInterval) {

        float metricValue = 0;
        int totalsDividedCount = 0;

        for (int i = 0; i < valuesPerIntervalList.size(); i++) {

            Long value = valuesPerIntervalList.get(i);
            float valueToPlotOnY = 0F;

            if(value < 0) {
                valueToPlotOnY = 0F;
            }
            else {
                valueToPlotOnY = value;
            }

            /*
            * FORMAT Y RELATIVE TO GRAPH TYPE AND SCALE OR UNITS
             */
            switch (chartDataType) {
                case ChartUtil.DataType.STEPS:
                    valueToPlotOnY = value;
                    break;

                // Distance slots are in centimetres. Helpers converts them to km or miles,
                // depending on Helpers.isMetricFormat.
                case ChartUtil.DataType.DISTANCE:
                    if(Helpers.isMetricFormat(mContext)) {
                        valueToPlotOnY = Helpers.convertCmToKm(value); //from cm to km
                    }
                    else {
                        valueToPlotOnY = Helpers.convertCmToMiles(value); //from cm to miles
                    }
                    break;

                case ChartUtil.DataType.CALORIES:
                    // value is a Long, so this is long division before widening to float; 312345
                    // gives 3.
                    float value_with_base = (value / 100000);

                    valueToPlotOnY = value_with_base;
                    break;

                case ChartUtil.DataType.SLEEP:
                    valueToPlotOnY = value;
                    break;
            }

            long timestamp = (i * dateInterval) + (startDate) + 1;
            log.debug("Timestamp on X-axis: " + timestamp);

            // For sleep in the year view, slots are not plotted one by one. They collapse into a
            // single point at currentInterval that holds the mean of the slots whose raw value is
            // positive.
            if(currentInterval == ChartUtil.DataInterval.YEAR && chartDataType == ChartUtil.DataType.SLEEP) {
                metricValue += valueToPlotOnY; //sum up all values
                if(value > 0) {
                    totalsDividedCount++;
                }
            }
            else if(data.indexOfKey(i) > 0) {
                PointValueWithTimestamp pointValueWithTimestamp = data.get(i);
                pointValueWithTimestamp.set(i, valueToPlotOnY);
                pointValueWithTimestamp.setTimestamp(timestamp * 1000).setYValue(valueToPlotOnY);
                data.append(i, pointValueWithTimestamp);
            }
            else {
                final PointValueWithTimestamp newPointValueWithTimestamp = new PointValueWithTimestamp(i, valueToPlotOnY);
                newPointValueWithTimestamp.setTimestamp(timestamp * 1000).setYValue(valueToPlotOnY);
                data.append(i, newPointValueWithTimestamp);
            }
        }

        if(currentInterval == ChartUtil.DataInterval.YEAR && chartDataType == ChartUtil.DataType.SLEEP) {
            if(totalsDividedCount > 0) {
                metricValue = metricValue / totalsDividedCount;
            }

            if(data.indexOfKey(currentInterval) > 0) {
                PointValueWithTimestamp pointValueWithTimestamp = data.get(currentInterval);
                pointValueWithTimestamp.set(currentInterval, metricValue);
                pointValueWithTimestamp.setTimestamp(startDate * 1000).setYValue(metricValue);
                data.append(currentInterval, pointValueWithTimestamp);
            }
            else {
                final PointValueWithTimestamp newPointValueWithTimestamp = new PointValueWithTimestamp(currentInterval, metricValue);
                newPointValueWithTimestamp.setTimestamp(startDate * 1000).setYValue(metricValue);
                data.append(currentInterval, newPointValueWithTimestamp);
            }
        }

        //Add a starting point at index 0
        if(chartDataType == ChartUtil.DataType.SLEEP) {
            // The start point at key 0 replaces whatever slot 0 produced, since append on an
            // existing key acts as put. Day sleep starts at 90, the awake level, and every other
            // sleep view starts at 0.
            if(currentInterval == ChartUtil.DataInterval.TODAY) {
                data.append(0, new PointValueWithTimestamp(0, 90).setTimestamp(startDate * 1000));
            }
            else {
                data.append(0, new PointValueWithTimestamp(0, 0).setTimestamp(startDate * 1000));
            }
        }
        else if(chartDataType == ChartUtil.DataType.CALORIES) {
            switch (currentInterval) {
                case ChartUtil.DataInterval.TODAY:
                    // The day view scales the baseline by 100, so a baseline of 2000 starts the
                    // chart at 20. The other views use the baseline unscaled.
                    data.append(0, new PointValueWithTimestamp(0, sHasBase ? (float) sCaloriesBaseline / 100 : 0).setTimestamp(startDate * 1000));
                    break;
                case ChartUtil.DataInterval.WEEK:
                    data.append(0, new PointValueWithTimestamp(0, sHasBase ? (float) sCaloriesBaseline : 0).setTimestamp(startDate * 1000));
                    break;
                case ChartUtil.DataInterval.MONTH:
                    data.append(0, new PointValueWithTimestamp(0, sHasBase ? (float) sCaloriesBaseline : 0).setTimestamp(startDate * 1000));
                    break;
                case ChartUtil.DataInterval.YEAR:
                    data.append(0, new PointValueWithTimestamp(0, sHasBase ? (float) sCaloriesBaseline : 0).setTimestamp(startDate * 1000));
                    break;
            }
        }
        else {
            data.append(0, new PointValueWithTimestamp(0, 0).setTimestamp(startDate * 1000));
        }

        //Add a final point at the current index if it is missing
        int lastItemIndex = currentInterval == ChartUtil.DataInterval.TODAY ? mCalendar.get(Calendar.HOUR_OF_DAY) : (currentInterval == ChartUtil.DataInterval.WEEK ? mCalendar.get(Calendar.DAY_OF_WEEK) - 1 : (currentInterval == ChartUtil.DataInterval.MONTH ? mCalendar.get(Calendar.WEEK_OF_MONTH) - 1 : mCalendar.get(Calendar.MONTH)));

        // lastItemIndex comes from mCalendar as fetchLoaderData left it: the GMT hour for the day
        // view (on the current page 14:05 GMT becomes 17:00 after the three-hour push, giving key
        // 17), weekday minus one for the week (Sunday 0, Monday 1), week of month minus one for
        // the month, and the zero-based month for the year. A point is added only if none exists
        // at that key.
        if(data.indexOfKey(lastItemIndex) < 0) {
            if(chartDataType == ChartUtil.DataType.CALORIES) { //for calories the base is drawn as the value
                switch (currentInterval) {
                    case ChartUtil.DataInterval.TODAY:
                        data.append(lastItemIndex, new PointValueWithTimestamp(lastItemIndex, sHasBase ? (float) sCaloriesBaseline / 100 : 0).setTimestamp(startDate * 1000));
                        break;
                    case ChartUtil.DataInterval.WEEK:
                        data.append(lastItemIndex, new PointValueWithTimestamp(lastItemIndex, sHasBase ? (float) sCaloriesBaseline : 0).setTimestamp(startDate * 1000));
                        break;
                    case ChartUtil.DataInterval.MONTH:
                        data.append(lastItemIndex, new PointValueWithTimestamp(lastItemIndex, sHasBase ? (float) sCaloriesBaseline : 0).setTimestamp(startDate * 1000));
                        break;
                    case ChartUtil.DataInterval.YEAR:
                        data.append(lastItemIndex, new PointValueWithTimestamp(lastItemIndex, sHasBase ? (float) sCaloriesBaseline : 0).setTimestamp(startDate * 1000));
                        break;
                }
            }
            else {
                if(chartDataType == ChartUtil.DataType.SLEEP) {
                    // Non-calorie final points carry the calendar time, while the calorie ones
                    // above carry startDate. A missing sleep point gets the awake level 90.
                    data.append(lastItemIndex, new PointValueWithTimestamp(lastItemIndex, 90).setTimestamp(mCalendar.getTimeInMillis()));
                }
                else {
                    data.append(lastItemIndex, new PointValueWithTimestamp(lastItemIndex, 0).setTimestamp(mCalendar.getTimeInMillis()));
                }
            }
        }

        if(chartDataType == ChartUtil.DataType.CALORIES) {
            PointValueWithTimestamp pointValueWithTimestamp;

            switch (currentInterval) {
                case ChartUtil.DataInterval.TODAY:
                    // Day calories: every point below baseline / 100 is raised to it, so with a
                    // baseline of 2000 a point at 12 becomes 20.
                    for(int i = 0; i < data.size(); i++) {
                        pointValueWithTimestamp = data.valueAt(i);
                        if(pointValueWithTimestamp.getY() < (sCaloriesBaseline / 100) && sHasBase) {
                            pointValueWithTimestamp.setYValue((float)(sCaloriesBaseline / 100));
                            pointValueWithTimestamp.set( pointValueWithTimestamp.getX(), (float)(sCaloriesBaseline / 100) );

                            data.setValueAt(i, pointValueWithTimestamp);
                        }
                    }
                    break;
                case ChartUtil.DataInterval.WEEK:
                case ChartUtil.DataInterval.MONTH:
                case ChartUtil.DataInterval.YEAR:
                    // Week, month and year calories: only the entry with the highest key is
                    // checked, since SparseArray keeps keys sorted. Its old Y is kept in
                    // mLastPointBeforeBase for the total in fetchLoaderData.
                    pointValueWithTimestamp = data.valueAt(data.size() - 1);
                    if(pointValueWithTimestamp.getY() < sCaloriesBaseline && sHasBase) {
                        mLastPointBeforeBase = pointValueWithTimestamp.getY();
                        pointValueWithTimestamp.setYValue((float) sCaloriesBaseline);
                        pointValueWithTimestamp.set( pointValueWithTimestamp.getX(), (float) sCaloriesBaseline );

                        data.setValueAt(data.size() - 1, pointValueWithTimestamp);
                    }
                    break;
            }
        }
    }

    /**
     * Builds points from cloud summaries instead of slot sums, one point per summary item, stamped
     * with the item's own timestamp. A null list returns at once, so no start or final point is
     * added either.
     */
    private void populateChartDataWithSummary(List<CloudActivitySummary> valuesPerIntervalList, SparseArray<PointValueWithTimestamp> data, long startDate, int dateInterval, int chartDataType, int currentInterval) {

        float valueToPlotOnY = 0F;

        if(valuesPerIntervalList == null) {
            log.debug("Activity value list - null");
            return;
        }

        for (int i = 0; i < valuesPerIntervalList.size(); i++) {

            // value starts at 0 and is replaced only inside the per-type switch, so the sleep type
            // plots 0 for every item.
            Long value = 0L;

            if(value < 0) {
                valueToPlotOnY = 0F;
            }
            else {
                valueToPlotOnY = value;
            }

            /*
             * FORMAT Y RELATIVE TO GRAPH TYPE AND SCALE OR UNITS
             */
            switch (chartDataType) {
                case ChartUtil.DataType.STEPS:
                    value = Long.valueOf(valuesPerIntervalList.get(i).getSteps());
                    valueToPlotOnY = value;
                    break;

                case ChartUtil.DataType.DISTANCE:
                    value = (long) valuesPerIntervalList.get(i).getDist();
                    if(Helpers.isMetricFormat(mContext)) {
                        valueToPlotOnY = Helpers.convertCmToKm(value); //from cm to km
                    }
                    else {
                        valueToPlotOnY = Helpers.convertCmToMiles(value); //from cm to miles
                    }
                    break;

                case ChartUtil.DataType.CALORIES:
                    value = Long.valueOf(valuesPerIntervalList.get(i).getCal());
                    // Long division, so a calorie reading of 312345 gives 3.
                    float value_with_base = Long.valueOf(value / 100000);

                    valueToPlotOnY = value_with_base;
                    break;

                case ChartUtil.DataType.SLEEP:
                    valueToPlotOnY = value;
                    break;
            }

            // Outside the year view the summary timestamp is stored as given and item i goes to
            // key i. The start point added below then replaces the point at key 0.
            long timestamp = valuesPerIntervalList.get(i).getTs();
            if(mPresenter.getDataInterval() != ChartUtil.DataInterval.YEAR) {
                if(data.indexOfKey(i) > 0) {
                    PointValueWithTimestamp pointValueWithTimestamp = data.get(i);
                    pointValueWithTimestamp.set(i, valueToPlotOnY);
                    pointValueWithTimestamp.setTimestamp(timestamp).setYValue(valueToPlotOnY);
                    data.append(i, pointValueWithTimestamp);
                }
                else {
                    final PointValueWithTimestamp newPointValueWithTimestamp = new PointValueWithTimestamp(i, valueToPlotOnY);

                    if(mPresenter.getDataInterval() == ChartUtil.DataInterval.YEAR) {
                        newPointValueWithTimestamp.setTimestamp(timestamp).setYValue(valueToPlotOnY);
                    }
                    else {
                        newPointValueWithTimestamp.setTimestamp(timestamp).setYValue(valueToPlotOnY);
                    }

                    data.append(i, newPointValueWithTimestamp);
                }
            }
            else {
                // In the year view item i goes to key i + 1, so key 0 stays free for the start
                // point and the first summary keeps its own point.
                if(data.indexOfKey((i + 1)) > 0) {
                    PointValueWithTimestamp pointValueWithTimestamp = data.get(i);
                    pointValueWithTimestamp.set(i + 1, valueToPlotOnY);
                    pointValueWithTimestamp.setTimestamp(timestamp * 1000).setYValue(valueToPlotOnY);
                    data.append(i + 1, pointValueWithTimestamp);
                }
                else {
                    final PointValueWithTimestamp newPointValueWithTimestamp = new PointValueWithTimestamp(i + 1, valueToPlotOnY);

                    if(mPresenter.getDataInterval() == ChartUtil.DataInterval.YEAR) {
                        newPointValueWithTimestamp.setTimestamp(timestamp).setYValue(valueToPlotOnY);
                    }
                    else {
                        newPointValueWithTimestamp.setTimestamp(timestamp * 1000).setYValue(valueToPlotOnY);
                    }

                    data.append(i + 1, newPointValueWithTimestamp);
                }
            }


        }


        //Add a starting point at index 0
        if(chartDataType == ChartUtil.DataType.SLEEP) {
            // Same start-point rules as the slot-based overload: 90 for the day sleep chart, the
            // baseline for calories and 0 otherwise.
            if(currentInterval == ChartUtil.DataInterval.TODAY) {
                data.append(0, new PointValueWithTimestamp(0, 90).setTimestamp(startDate * 1000));
            }
            else {
                data.append(0, new PointValueWithTimestamp(0, 0).setTimestamp(startDate * 1000));
            }
        }
        else if(chartDataType == ChartUtil.DataType.CALORIES) {
            switch (currentInterval) {
                case ChartUtil.DataInterval.TODAY:
                    data.append(0, new PointValueWithTimestamp(0, sHasBase ? (float) sCaloriesBaseline / 100 : 0).setTimestamp(startDate * 1000));
                    break;
                case ChartUtil.DataInterval.WEEK:
                    data.append(0, new PointValueWithTimestamp(0, sHasBase ? (float) sCaloriesBaseline : 0).setTimestamp(startDate * 1000));
                    break;
                case ChartUtil.DataInterval.MONTH:
                    data.append(0, new PointValueWithTimestamp(0, sHasBase ? (float) sCaloriesBaseline : 0).setTimestamp(startDate * 1000));
                    break;
                case ChartUtil.DataInterval.YEAR:
                    data.append(0, new PointValueWithTimestamp(0, sHasBase ? (float) sCaloriesBaseline : 0).setTimestamp(startDate * 1000));
                    break;
            }
        }
        else {
            data.append(0, new PointValueWithTimestamp(0, 0).setTimestamp(startDate * 1000));
        }

        //Add a final point at the current index if it is missing
        int lastItemIndex = currentInterval == ChartUtil.DataInterval.TODAY ? mCalendar.get(Calendar.HOUR_OF_DAY) : (currentInterval == ChartUtil.DataInterval.WEEK ? mCalendar.get(Calendar.DAY_OF_WEEK) - 1 : (currentInterval == ChartUtil.DataInterval.MONTH ? mCalendar.get(Calendar.WEEK_OF_MONTH) - 1 : mCalendar.get(Calendar.MONTH)));

        if(data.indexOfKey(lastItemIndex) < 0) {
            if(chartDataType == ChartUtil.DataType.CALORIES) { //for calories the base is drawn as the value
                switch (currentInterval) {
                    case ChartUtil.DataInterval.TODAY:
                        data.append(lastItemIndex, new PointValueWithTimestamp(lastItemIndex, sHasBase ? (float) sCaloriesBaseline / 100 : 0).setTimestamp(startDate * 1000));
                        break;
                    case ChartUtil.DataInterval.WEEK:
                        data.append(lastItemIndex, new PointValueWithTimestamp(lastItemIndex, sHasBase ? (float) sCaloriesBaseline : 0).setTimestamp(startDate * 1000));
                        break;
                    case ChartUtil.DataInterval.MONTH:
                        data.append(lastItemIndex, new PointValueWithTimestamp(lastItemIndex, sHasBase ? (float) sCaloriesBaseline : 0).setTimestamp(startDate * 1000));
                        break;
                    case ChartUtil.DataInterval.YEAR:
                        data.append(lastItemIndex, new PointValueWithTimestamp(lastItemIndex, sHasBase ? (float) sCaloriesBaseline : 0).setTimestamp(startDate * 1000));
                        break;
                }
            }
            else {
                // Unlike the slot-based overload, a missing final point is 0 for sleep as well.
                data.append(lastItemIndex, new PointValueWithTimestamp(lastItemIndex, 0).setTimestamp(mCalendar.getTimeInMillis()));
            }
        }

        if(chartDataType == ChartUtil.DataType.CALORIES) {
            PointValueWithTimestamp pointValueWithTimestamp;

            switch (currentInterval) {
                case ChartUtil.DataInterval.TODAY:
                    for(int i = 0; i < data.size(); i++) {
                        pointValueWithTimestamp = data.valueAt(i);
                        if(pointValueWithTimestamp.getY() < (sCaloriesBaseline / 100) && sHasBase) {
                            pointValueWithTimestamp.setYValue((float)(sCaloriesBaseline / 100));
                            pointValueWithTimestamp.set( pointValueWithTimestamp.getX(), (float)(sCaloriesBaseline / 100) );

                            data.setValueAt(i, pointValueWithTimestamp);
                        }
                    }
                    break;
                case ChartUtil.DataInterval.WEEK:
                case ChartUtil.DataInterval.MONTH:
                case ChartUtil.DataInterval.YEAR:
                    pointValueWithTimestamp = data.valueAt(data.size() - 1);
                    if(pointValueWithTimestamp.getY() < sCaloriesBaseline && sHasBase) {
                        mLastPointBeforeBase = pointValueWithTimestamp.getY();
                        pointValueWithTimestamp.setYValue((float) sCaloriesBaseline);
                        pointValueWithTimestamp.set( pointValueWithTimestamp.getX(), (float) sCaloriesBaseline );

                        data.setValueAt(data.size() - 1, pointValueWithTimestamp);
                    }
                    break;
            }
        }
    }


    /**
     * Sums the chosen measure of each activity record into its time slot and pushes a headline to
     * the presenter. That headline is the total for a day, the best slot for steps or distance
     * over a week or month, or the calorie total for a week or month. Returns null for a
     * non-positive slot count.
     */
    private List<Long> getActivityValuesPerInterval(List<CloudActivityDay> dataList, long startDate, int dateInterval, int valuesNormalizestoDivideTo) {

        if(valuesNormalizestoDivideTo <= 0) {
            Log.e("Charts", "Invalid interval count.");
            return null;
        }

        Long[] values = new Long[valuesNormalizestoDivideTo];
        for(int i = 0; i < values.length; i++) {
            values[i] = (long) 0;
        }

        Long[] divider = new Long[valuesNormalizestoDivideTo];
        for(int i = 0; i < divider.length; i++) {
            divider[i] = 0L;
        }

        int index;
        // For a non-sleep year, each 30-day bucket is a plain sum and is plotted as its own
        // point in populateChartData.
        if(mPresenter.getDataType() != ChartUtil.DataType.SLEEP && mPresenter.getDataInterval() == ChartUtil.DataInterval.YEAR) {
            // A null or empty list leaves every slot at 0 here.
            if (dataList != null) {
                if (dataList.size() > 0) {
                    for (int i = 0; i < dataList.size(); i++) {
                        long timestamp = dataList.get(i).getTimestamp();
                        long difference = timestamp - startDate;

                        index = (int) (difference / dateInterval);
                        if (index < valuesNormalizestoDivideTo) {
                            switch (mPresenter.getDataType()) {
                                case ChartUtil.DataType.STEPS:
                                    values[index] += dataList.get(i).getVal();
                                    break;
                                case ChartUtil.DataType.DISTANCE:
                                    values[index] += dataList.get(i).getDist();
                                    break;
                                case ChartUtil.DataType.CALORIES:
                                    values[index] += dataList.get(i).getCal();
                                    break;
                            }
                        }
                    }
                }
            }
        }
        else {
            // A record also counts toward divider when its measure is positive; the per-slot mean
            // below uses these counts.
            for (int i = 0; i < dataList.size(); i++) {
                long timestamp = dataList.get(i).getTimestamp();
                long difference = timestamp - startDate;

                index = (int) (difference / dateInterval);
                if (index < valuesNormalizestoDivideTo) {
                    switch (mPresenter.getDataType()) {
                        case ChartUtil.DataType.STEPS:
                            values[index] += dataList.get(i).getVal();
                            if (dataList.get(i).getVal() > 0) {
                                divider[index]++;
                            }
                            break;
                        case ChartUtil.DataType.DISTANCE:
                            values[index] += dataList.get(i).getDist();
                            if (dataList.get(i).getDist() > 0) {
                                divider[index]++;
                            }
                            break;
                        case ChartUtil.DataType.CALORIES:
                            values[index] += dataList.get(i).getCal();
                            if (dataList.get(i).getCal() > 0) {
                                divider[index]++;
                            }
                            break;
                    }
                }
            }


            // Reached for the year interval only with the sleep type, since non-sleep years took
            // the branch above. Each slot becomes its mean over counted records, so 300 over 3
            // records gives 100.
            if (mPresenter.getDataInterval() == ChartUtil.DataInterval.YEAR) {
                for (int i = 0; i < values.length; i++) {
                    if (divider[i] != 0) {
                        values[i] = values[i] / divider[i];
                    }
                }
            }
        }


        DecimalFormat format = DateTimeUtils.getVectorDecimalFormat();
        switch (mPresenter.getDataInterval()) {
            case ChartUtil.DataInterval.TODAY:
                // Totals cover every slot, slot 0 included, before populateChartData replaces that
                // slot's point. int += Long narrows each running sum to int.
                int total = 0;
                for(int i = 0; i < values.length; i++) {
                    total += values[i];
                }
                float finalValue = 0;

                String unitLabel;
                if (mPresenter.getDataType() == ChartUtil.DataType.CALORIES) {
                    // Integer division before widening to float, so 250000 gives 2.
                    finalValue = total / 100000;
                    unitLabel = mContext.getString(R.string.calories);
                } else if (mPresenter.getDataType() == ChartUtil.DataType.DISTANCE) {
                    if (Helpers.isMetricFormat(mContext)) {
                        finalValue = Helpers.convertCmToKm(total);
                        unitLabel = mContext.getString(R.string.km_short);
                    } else {
                        finalValue = Helpers.convertCmToMiles(total);
                        unitLabel = mContext.getString(R.string.miles);
                    }
                } else {  // steps
                    finalValue = total;
                    unitLabel = mContext.getString(R.string.steps);
                }

                mPresenter.setTotal(format, finalValue, unitLabel, mContext.getString(R.string.total));
                break;

            case ChartUtil.DataInterval.WEEK:
            case ChartUtil.DataInterval.MONTH:
                if (mPresenter.getDataType() == ChartUtil.DataType.STEPS || mPresenter.getDataType() == ChartUtil.DataType.DISTANCE) {

                    // The best slot is found in raw units, and for distance it is converted only
                    // afterwards.
                    long best1 = 0;
                    for (int i = 0; i < values.length; i++) {
                        best1 = Math.max(best1, values[i]);
                    }

                    float finalValue2 = best1;
                    String unitLabel2;

                    if (mPresenter.getDataType() == ChartUtil.DataType.DISTANCE) {
                        if (Helpers.isMetricFormat(mContext)) {
                            unitLabel2 = mContext.getString(R.string.km_short);
                            finalValue2 = Helpers.convertCmToKm(best1);
                        } else {
                            unitLabel2 = mContext.getString(R.string.miles);
                            finalValue2 = Helpers.convertCmToMiles(best1);
                        }

                        mPresenter.setTotal(format, finalValue2, unitLabel2, mContext.getString(R.string.best_charts));
                    } else {
                        unitLabel2 = mContext.getString(R.string.steps);
                        mPresenter.setTotal(format, finalValue2, unitLabel2, mContext.getString(R.string.best_charts));
                    }
                } else {
                    long total2 = 0;
                    for (int i = 0; i < values.length; i++) {
                        total2 += values[i];
                    }

                    // Long division by 100000 drops the remainder before widening to float.
                    float finalValue2 = total2 / 100000;
                    String unitLabel2 = mContext.getString(R.string.calories);

                    mPresenter.setTotal(format, finalValue2, unitLabel2, mContext.getString(R.string.total));
                }
                break;
        }
        return new ArrayList<>(Arrays.asList(values));
    }

    /**
     * Returns provider sleep rows as SleepInfo values in seconds. AND binds tighter than OR, so
     * the selection matches rows whose stop lies strictly between startTime and stopTime, or whose
     * start does. For example, a sleep from startTime - 10 to startTime + 100 matches by its stop.
     */
    private List<SleepInfo> getSleepForInterval(ContentResolver contentResolver, long startTime, long stopTime) {

        List<SleepInfo> sleepList = new ArrayList<>();

        Cursor cursor = contentResolver.query(VectorContentProvider.CONTENT_URI_SLEEP, new String[] {"start_time", "stop_time", "timestamp"}, "stop_time"+">"+startTime+" AND "+stopTime+">"+"stop_time" + " OR "+stopTime+">"+"start_time"+" AND "+startTime+"<"+"start_time",null, null);
        // On an empty cursor isAfterLast is already true, so the loop body never runs and an empty
        // list is returned.
        cursor.moveToFirst();
        while(!cursor.isAfterLast()){
            // Columns are read as int seconds, in the start, stop, timestamp order that the
            // SleepInfo constructor takes.
            SleepInfo sleep = new SleepInfo(cursor.getInt(cursor.getColumnIndex("start_time")), cursor.getInt(cursor.getColumnIndex("stop_time")), cursor.getInt(cursor.getColumnIndex("timestamp")));
            sleepList.add(sleep);
            cursor.moveToNext();
        }
        cursor.close();

        return sleepList;
    }
}
