package com.jalveza.android.ui.tabmenufragments.settings;

import android.os.Bundle;

import com.jalveza.android.R;
import com.jalveza.android.ui.BaseActivity;
import com.jalveza.android.utils.AnalyticsHelper;

/**
 * Hosts ContextualFragment (morning face, auto sleep, glance and the other contextual toggles).
 */
public class ContextualActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitle(R.string.label_contextual);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // replace() also swaps out a fragment restored into the container on recreation.
        getFragmentManager().beginTransaction().replace(android.R.id.content, new ContextualFragment()).commit();

        AnalyticsHelper.logEvent(this, AnalyticsHelper.AnalyticsCategory.ANALYTICS_CATEGORY_SCREEN,
                AnalyticsHelper.AnalyticsAction.ANALYTICS_ACTION_SET,
                AnalyticsHelper.AnalyticsLabel.ANALYTICS_LABEL_SETTINGS_CONTEXTUAL);
    }
}
