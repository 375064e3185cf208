/*
 * fetchData requests chart data with a cloud flag and optional summary and sleep lists; onStop is
 * a lifecycle hook.
 */
package com.jalveza.android.ui.chart.interactor;

import com.jalveza.android.ui.chart.model.CloudActivitySummary;
import com.jalveza.android.ui.chart.model.CloudSleep;

import java.util.List;

public interface ChartInteractor {

    void fetchData(boolean getFromCloud, List<CloudActivitySummary> activitySummaryList, List<CloudSleep> sleepList);

    void onStop();
}
