package com.jalveza.android.ui.tabmenufragments.settings;

import android.os.Bundle;

import com.jalveza.android.R;
import com.jalveza.android.ui.BaseActivity;
import com.jalveza.android.utils.AnalyticsHelper;

/**
 * Hosts ActivityInfoFragment (profile, activity alerts, Google Fit). Started from the Settings tab and from the Activity tab when a goal needs personal info.
 */
public class ActivityInfoActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitle(R.string.tab_activity);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // replace() also swaps out a fragment restored into the container on recreation.
        getFragmentManager().beginTransaction().replace(android.R.id.content, new ActivityInfoFragment()).commit();

        AnalyticsHelper.logEvent(this, AnalyticsHelper.AnalyticsCategory.ANALYTICS_CATEGORY_SCREEN,
                AnalyticsHelper.AnalyticsAction.ANALYTICS_ACTION_SET,
                AnalyticsHelper.AnalyticsLabel.ANALYTICS_LABEL_SETTINGS_ACTIVITY_INFO);
    }
}
