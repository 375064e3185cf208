/*
 * Full-screen, untitled screen listing stored activity alerts from a Realm opened in onCreate and
 * closed in onDestroy. The list adapter and the Clear buttons share one live RealmResults. Each
 * Clear tap deletes up to NUMBER_OF_VISIBLE_ALERTS alerts from the front of that result set. Three
 * Clear taps inside a 15-second window reveal Clear All, which deletes every alert and closes the
 * screen. A tap on the background behaves like Back.
 */
package com.jalveza.android.ui.tabmenufragments.activity.view;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.jalveza.android.R;
import com.jalveza.android.database.DatabaseManager;
import com.jalveza.android.ui.BaseActivity;
import com.jalveza.android.ui.tabmenufragments.activity.adapter.NotificationAlertListAdapter;
import com.jalveza.android.ui.tabmenufragments.activity.models.ActivityAlert;
import com.jalveza.android.ui.tabmenufragments.activity.util.ActivityAlertUtil;

import io.realm.Realm;
import io.realm.RealmResults;

import java.util.Calendar;

public class NotificationsAlertActivity extends BaseActivity {

    private Realm mRealm;

    @Bind(R.id.listView)
    ListView mListView;

    @Bind(R.id.btnClearAll)
    Button mBtnClearAll;

    @Bind(R.id.btnClear)
    Button mBtnClear;

    @Bind(R.id.emptyText)
    TextView mEmptyText;

    @Bind(R.id.activity_notifications_alert)
    RelativeLayout mainLayout;


    private RealmResults<ActivityAlert> mActivityAlertsList;
    private NotificationAlertListAdapter mNotificationAlertListAdapter;

    /**
     * A value of 0 means no Clear tap has started a timing window yet.
     */
    private long initialTime;
    private int count;


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Window features must be requested before any content is set, so this call precedes
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notifications_alert);
        // Binding has to come after setContentView, because it looks views up in the inflated
        // layout.
        ButterKnife.bind(this);

        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        // Opened here and closed in onDestroy; mActivityAlertsList is a live result set of this
        // Realm.
        mRealm = Realm.getDefaultInstance();

        mActivityAlertsList = DatabaseManager.getInstance().getAllActivityAlerts(mRealm);


        mNotificationAlertListAdapter = new NotificationAlertListAdapter(this, mActivityAlertsList);
        mListView.setAdapter(mNotificationAlertListAdapter);
        // The list swaps to mEmptyText whenever the adapter has no rows.
        mListView.setEmptyView(mEmptyText);

        // With no alerts, Clear has nothing to delete, so it starts hidden.
        if (mActivityAlertsList.size() == 0) {
            mBtnClear.setVisibility(View.INVISIBLE);
        }

        count = 0;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        mRealm.close();
    }

    @OnClick(R.id.activity_notifications_alert)
    public void onMainViewClicked() {
        onBackPressed();
    }

    @OnClick(R.id.btnClear)
    public void onClearButtonClicked() {


        long currentTime = Calendar.getInstance().getTimeInMillis();

        // The first tap of a session opens the window at its own time.
        if (initialTime == 0) {
            initialTime = currentTime;
        }

        // Three clicks within 15 seconds reveal the "clear all" button
        if (currentTime - initialTime < 15 * 1000) {
            count++;
        } else {
            count = 1;
            initialTime = currentTime;
        }

        // The count keeps rising past 3, but nothing here hides the button again once it is shown.
        if (count == 3) {

            mBtnClearAll.setVisibility(View.VISIBLE);
        }

        mRealm.beginTransaction();

        // Takes the smaller of the alert count and the limit. Eight alerts give 5 deletions on
        // this tap and 3 on the next.
        int size = mActivityAlertsList.size() > ActivityAlertUtil.NUMBER_OF_VISIBLE_ALERTS ? ActivityAlertUtil.NUMBER_OF_VISIBLE_ALERTS : mActivityAlertsList.size();

        for (int i=0; i < size;  i++) {
            // Index 0 is deleted on each pass, which relies on the live results moving the next
            // alert to the front after each removal.
            mActivityAlertsList.deleteFromRealm(0);

        }

        mRealm.commitTransaction();

        // The adapter wraps the same live results, so a refresh is enough to show the removals.
        mNotificationAlertListAdapter.notifyDataSetChanged();

        if (mActivityAlertsList.size() == 0) {
            mBtnClear.setVisibility(View.INVISIBLE);
        }
    }


    @OnClick(R.id.btnClearAll)
    public void onClearAllButtonClicked() {

        mRealm.beginTransaction();
        // Removes every alert in the result set within one transaction, then the screen closes.
        mActivityAlertsList.deleteAllFromRealm();
        mRealm.commitTransaction();

        finish();
    }
}
