/*
 * Hosts the support screen: it turns on the action bar's up arrow, puts a SupportFragment over the
 * whole content area on first creation, and logs a screen analytics event. The fragment handles
 * the report form and the sending.
 */
package com.jalveza.android.ui.bug_reporting;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;

import com.jalveza.android.ui.BaseActivity;
import com.jalveza.android.utils.AnalyticsHelper;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SupportActivity extends BaseActivity {

    private ImageButton mAttachFile;
    private EditText mBugSummary;
    private EditText mBugDetails;
    private EditText mOtherEmail;
    private CheckBox mIsUsingLoginEmail;
    private ListView mAttachedFiles;
    private Button mSendBugReport;
    private Context mContext;
    private Uri URI = null;
    private final static int FILE_SELECT_CODE = 0;
    private final static Logger log = LoggerFactory.getLogger(SupportActivity.class);


    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // replace() on android.R.id.content makes the fragment fill the screen. On recreation the
        // fragment restored into that container is kept, so no second one is added.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction().replace(android.R.id.content, new SupportFragment()).commit();
        }

        // This runs on every onCreate, including a recreation after rotation, so one screen event
        // is logged per activity creation and not once per visit.
        AnalyticsHelper.logEvent(this, AnalyticsHelper.AnalyticsCategory.ANALYTICS_CATEGORY_SCREEN,
                AnalyticsHelper.AnalyticsAction.ANALYTICS_ACTION_SET,
                AnalyticsHelper.AnalyticsLabel.ANALYTICS_LABEL_SUPPORT);
    }

}
