/*
 * Computes a sleep quality score from 0 to 5 for the latest night and posts it as a
 * SleepQualityEvent, using -1 when there is no data. doInBackground queries the sleep content
 * provider for sessions overlapping a window from 17:00 the previous day until now, widens the
 * span from the first returned session to the last, loads activity entries for it from Realm and
 * scores them with getScore. The Realm instance is opened and closed within doInBackground.
 */
package com.jalveza.android.utils.asyncTasks;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;

import com.jalveza.android.VectorApplication;
import com.jalveza.android.database.DatabaseManager;
import com.jalveza.android.database.VectorContentProvider;
import com.jalveza.android.events.SleepQualityEvent;
import com.jalveza.android.models.SleepInfo;
import com.jalveza.android.ui.chart.model.CloudActivityDay;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class SleepScoreAsyncTask extends AsyncTask<Void,Void,Integer> {

    private Context mContext;
    private final int HOUR_IN_SEC = 3600;

    public SleepScoreAsyncTask(Context context) {
        super();
        this.mContext = context;
    }

    @Override
    protected Integer doInBackground(Void... params) {

        Calendar cal = Calendar.getInstance();
        // The end of the search window is the current time in epoch seconds.
        long endDate = cal.getTimeInMillis() / 1000;

        TimeZone tz = TimeZone.getDefault();

        Date now = new Date();
        int offsetFromUtc = tz.getOffset(now.getTime()) / 1000;
        // "now" stays in epoch seconds, the same basis as the start of the search window.

        Calendar calSleep = Calendar.getInstance();
        // Only the hour is set, so minutes and seconds keep the current values: at 07:42:10 on the
        // 10th the window starts at 17:42:10 on the 9th.
        calSleep.add(Calendar.DAY_OF_YEAR,-1);
        calSleep.set(Calendar.HOUR_OF_DAY,17);

        long startDate = calSleep.getTimeInMillis() / 1000;

        List<SleepInfo> sleepInfoList = this.getSleepForInterval(mContext.getContentResolver(), startDate, endDate);

        // No sleep session means no score, and -1 is still posted by onPostExecute.
        if (sleepInfoList.size() == 0) {
            return -1;
        }

        // The activity window runs from 75 minutes before the first returned session's start to
        // two hours after the last one's stop; a start of 82800 gives 82800 - 3600 - 900 = 78300.
        startDate = sleepInfoList.get(0).getSleepStart() - HOUR_IN_SEC;
        startDate -= 15 * 60;
        endDate = sleepInfoList.get(sleepInfoList.size() - 1).getSleepStop() + 2 * HOUR_IN_SEC;

        int score;

        Realm realm = Realm.getDefaultInstance();
        List<CloudActivityDay> activityDayList = DatabaseManager.getInstance()
                .getActivity(realm, startDate, endDate);

        // Realm is closed on this early return as well as after scoring.
        if (activityDayList.size() == 0) {
            realm.close();
            return -1;
        }

        score = getScore(activityDayList);

        realm.close();

        return score;

    }

    /**
     * Walks consecutive pairs from index 1, each step worth 15 minutes. For an entry at 10 or
     * below, SCY grows if the previous one is 11 to 99, DSM if the previous is 10 or below, and
     * TSM if the previous is under 100. At 100 or more, AWS grows when the previous is under 100
     * and TSM is already positive. Between 11 and 99, TSM grows when the previous is under 100.
     */
    private int getScore(List<CloudActivityDay> activityDayList) {
        int TSM = 0;
        int DSM = 0;
        int SCY = 0;
        int AWS = 0;
        for(int i = 1 ; i < activityDayList.size() ; i++){
            int value = activityDayList.get(i).getEffTime();
            if(value <= 10) {
                if (activityDayList.get(i - 1).getEffTime() > 10 && activityDayList.get(i-1).getEffTime() <= 99) {
                    SCY++;
                }
                if(activityDayList.get(i-1).getEffTime() <= 10){
                    DSM += 15;
                }
                if(activityDayList.get(i-1).getEffTime() < 100) {
                    TSM += 15;
                }
            }else if(value >= 100) {
                if (activityDayList.get(i - 1).getEffTime() < 100 && TSM > 0) {
                    AWS++;
                }
            }else {
                if(activityDayList.get(i-1).getEffTime() < 100) {
                    TSM += 15;
                }
            }
        }

        // One more step is added because the first entry is never scored as the current one, so
        // TSM is at least 15.
        TSM += 15;
        float score;
        // Below 200, DSM costs a penalty instead of earning the 2-point bonus; DSM 100 subtracts
        // (200 - 100) / 5 = 20.
        if(DSM < 200){
            score = ((TSM / 7f) + (SCY * 6f) - (AWS * 5f) - ((200 - DSM)/5f));
        }else{
            score = (2f + (TSM / 7f) + (SCY * 6f) - (AWS * 5f));
        }
        // Divided by 20, rounded and kept between 0 and 5. For example, 2 + 420/7 +
        // 4*6 - 2*5 = 76, and 76/20 = 3.8 rounds to 4.
        return (int)Math.max(0, Math.min(5, Math.round((score / 20f))));
    }

    /**
     * The system calls this to perform work in the UI thread and delivers
     * the result from doInBackground()
     */
    protected  void onPostExecute(Integer sleepQuality) {
        super.onPostExecute(sleepQuality);
        // The event carries -1 as well when no sleep or activity was found.
        VectorApplication.getEventBus().post(new SleepQualityEvent(sleepQuality));
    }

    private List<SleepInfo> getSleepForInterval(ContentResolver mContentResolver, long startTime,
                                              long stopTime){
        List<SleepInfo> sleepList = new ArrayList<>();
        // SQL gives AND priority over OR, so a row matches when its stop_time lies strictly inside
        // the window or its start_time does.
        Cursor cursor = mContentResolver.query(VectorContentProvider.CONTENT_URI_SLEEP,
                new String[]{"start_time","stop_time",
                        "timestamp"},
                "stop_time"+">"+startTime +" AND "+stopTime+">"+ "stop_time" + " OR "+stopTime+
                        ">"+ "start_time"+" AND "+startTime +
                        "<"+"start_time"

                , null,
                null);

        // On an empty cursor moveToFirst leaves it after the last row, so the loop is skipped and
        // an empty list is returned.
        cursor.moveToFirst();
        while(!cursor.isAfterLast()){
            SleepInfo sleep = new SleepInfo(
                    cursor.getInt(cursor.getColumnIndex("start_time")),
                    cursor.getInt(cursor.getColumnIndex("stop_time")),
                    cursor.getInt(cursor.getColumnIndex("timestamp")));
            sleepList.add(sleep);

            cursor.moveToNext();
        }
        cursor.close();
        return sleepList;
    }

}
