package com.jalveza.android.ui.tabmenufragments.settings;

import android.os.Bundle;

import com.jalveza.android.ui.BaseActivity;

/**
 * Hosts AboutFragment, the hidden developer screen opened by tapping the version row of the
 * Settings tab.
 */
public class AboutActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // replace() also swaps out a fragment restored into the container on recreation.
        getFragmentManager().beginTransaction().replace(android.R.id.content, new AboutFragment()).commit();
    }
}
