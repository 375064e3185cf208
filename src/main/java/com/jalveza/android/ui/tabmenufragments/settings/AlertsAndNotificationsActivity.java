/*
 * Opens the alerts and notifications settings screen: onCreate titles the activity, shows the
 * action bar's up arrow, fills the content area with the settings fragment and logs a screen
 * event.
 */
package com.jalveza.android.ui.tabmenufragments.settings;

import android.os.Bundle;

import com.jalveza.android.R;
import com.jalveza.android.ui.BaseActivity;
import com.jalveza.android.utils.AnalyticsHelper;

/**
 * Hosts AlertsAndNotificationsFragment (per-app notification switches, mirror phone).
 */
public class AlertsAndNotificationsActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitle(R.string.label_notifications);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // replace() also swaps out a fragment restored into the container on recreation.
        getFragmentManager().beginTransaction().replace(android.R.id.content, new AlertsAndNotificationsFragment()).commit();

        // Logged on every onCreate, so a recreation such as a rotation logs the screen again.
        AnalyticsHelper.logEvent(this, AnalyticsHelper.AnalyticsCategory.ANALYTICS_CATEGORY_SCREEN,
                AnalyticsHelper.AnalyticsAction.ANALYTICS_ACTION_SET,
                AnalyticsHelper.AnalyticsLabel.ANALYTICS_LABEL_SETTINGS_ALERTS_NOTIFICATIONS);
    }
}
