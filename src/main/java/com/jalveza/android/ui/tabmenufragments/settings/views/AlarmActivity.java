/*
 * Shows the alarm list screen and passes user actions to an AlarmsPresenterImpl, which calls back
 * through AlarmsActivityView to refresh the list, open the editor or show notices. onCreate
 * registers on the event bus, binds views, builds presenter and adapter, then asks for all alarms;
 * onDestroy undoes this. A text badge reports a lost link, offline mode or the progress of a
 * language-file upload to the watch.
 */
package com.jalveza.android.ui.tabmenufragments.settings.views;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.squareup.otto.Subscribe;
import com.jalveza.android.R;
import com.jalveza.android.VectorApplication;
import com.jalveza.android.events.LanguageFileProgress;
import com.jalveza.android.ui.BaseActivity;
import com.jalveza.android.ui.tabmenufragments.settings.adapters.AlarmsListAdapter;
import com.jalveza.android.ui.tabmenufragments.settings.models.Alarm;
import com.jalveza.android.ui.tabmenufragments.settings.presenters.AlarmsPresenter;
import com.jalveza.android.ui.tabmenufragments.settings.presenters.AlarmsPresenterImpl;
import com.jalveza.android.utils.Helpers;
import com.jalveza.android.utils.SharedPreferencesHelper;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AlarmActivity extends BaseActivity implements AlarmsActivityView, AlarmsListAdapter.AlarmsListListener {
	private static final Logger log = LoggerFactory.getLogger(AlarmActivity.class);

	public static final int MAX_ALARMS_ALLOWED = 5;

	/**
	 * Intent extra key under which a long alarm id is passed to EditAlarmActivity.
	 */
	public static final String EXTRA_ALARM_ID = "extra_alarm_position";
	/**
	 * Sent in place of an id to open EditAlarmActivity for creating a new alarm.
	 */
	public static final long ALARM_ID_NOT_SET = -1L;

	public static final int TIME_OF_DAY_PM = 1;
	public static final int TIME_OF_DAY_AM = -1;

	@Bind(R.id.alarms_alert)
	TextView mAlert;

	@Bind(R.id.alarms_list)
	RecyclerView mAlarmList;

	@Bind(R.id.link_lost)
    TextView mLinkStateImage;

	private AlarmsPresenter.View mPresenter;
	private AlarmsListAdapter mAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Paired with the unregister call in onDestroy.
		VectorApplication.getEventBus().register(this);

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		setContentView(R.layout.settings_alarms);
		// Binding must follow setContentView so the ids exist, and precede setup, which uses
		// mAlarmList.
		ButterKnife.bind(this);

		setup();

        // Sets the badge from the current connection state at once, without waiting for a
        // callback.
        updateLinkLostStatus(Helpers.isWatchConnected());
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.settings_alarms, menu);
		return true;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unbinding nulls the view fields; unregistering first stops bus events from reaching them
		// afterwards.
		VectorApplication.getEventBus().unregister(this);
		ButterKnife.unbind(this);
		mPresenter.onStop();
	}

	@Override
	public void updateAlarmsList(List<Alarm> alarmList) {
		mAdapter.updateList(alarmList);

		// Null and empty lists both show the empty-state alert; any alarm shows the list instead.
		boolean shouldDisplayAlert = alarmList == null ||
				alarmList.size() <= 0;

		updateScreen(shouldDisplayAlert == false);
		mAdapter.triggerUpdateList();
	}

	@Override
	public void startEditAlarmMode(long alarmId) {
		Intent intent = new Intent(this, EditAlarmActivity.class);
		intent.putExtra(EXTRA_ALARM_ID, alarmId);
		startActivity(intent);
	}

	@Override
	public void displayAlert(String message, int messageLength) {
        Helpers.displayNotificationAlertDialog(message, messageLength, this);
	}

	@Override
	public void updateAlarm(long alarmId) {
		mAdapter.triggerUpdateList();
	}

	@Override
	public void updateLinkLostStatus(boolean watchConnected) {
        // Guards against calls made before bind or after unbind, when the field is null.
        if(mLinkStateImage != null) {
            setUpLinkLostState(watchConnected);
            mLinkStateImage.invalidate();
        }
	}

	@Override
	public void startCreateAlarmMode() {
		Intent intent = new Intent(this, EditAlarmActivity.class);
		intent.putExtra(EXTRA_ALARM_ID, ALARM_ID_NOT_SET);
		startActivity(intent);
	}

	@Override
	public void onAlarmClicked(long alarmId) {
		mPresenter.onAlarmClicked(alarmId);
	}

	@Override
	public void onAlarmStatusChanged(long alarmId, byte status, boolean shouldSendDataOverBle) {
		mPresenter.onAlarmStatusChanged(alarmId, status, shouldSendDataOverBle);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// action_add starts creation through the presenter; any other item, including the home
		// arrow enabled in onCreate, closes the screen. Every item is reported as handled.
		switch (item.getItemId()) {
			case R.id.action_add:
				actionAdd();
				break;
			default:
				finish();
		}

		return true;
	}

	//Private methods
	private void setup() {
		//Header setup
		setTitle(R.string.label_alarms);

		//Presenter setup
		mPresenter = new AlarmsPresenterImpl(this, this);
        // The presenter exists before the list and adapter, but getAllAlarms waits until both are
        // set, since its result updates the adapter.
        mPresenter.setLinkLostStatus();

		//Recycler view setup
		mAlarmList.setHasFixedSize(true);
		mAlarmList.setLayoutManager(new LinearLayoutManager(this));

		//Adapter setup
		mAdapter = new AlarmsListAdapter(this);
		mAlarmList.setAdapter(mAdapter);

		//Start fetching data
		mPresenter.getAllAlarms();
	}

	private void actionAdd() {
		mPresenter.createAlarmPressed();
	}

	private void updateScreen(boolean isAlarmsListPopulated) {
		if(isAlarmsListPopulated) {
			mAlert.setVisibility(View.GONE);
			mAlarmList.setVisibility(View.VISIBLE);
		} else {
			mAlert.setVisibility(View.VISIBLE);
			mAlarmList.setVisibility(View.GONE);
		}
	}

    private void setUpLinkLostState(boolean watchConnected) {
        // Connected: the badge is hidden, unless offline mode is on and prefs_offline_badge is
        // false, in which case it shows the offline text. Disconnected: it shows the link-lost
        // text.
        if(watchConnected && mLinkStateImage != null) {
            mLinkStateImage.setVisibility(View.INVISIBLE);
            if(SharedPreferencesHelper.getIsOfflineMode(this)
                    && !SharedPreferencesHelper.getBooleanPreference("prefs_offline_badge", false, this)) {
                mLinkStateImage.setVisibility(View.VISIBLE);
                mLinkStateImage.setText(R.string.offline_mode);
            }
        }
        else {
            mLinkStateImage.setVisibility(View.VISIBLE);
            mLinkStateImage.setText(getString(R.string.link_lost));
        }
    }

    @Subscribe
    public void handleLanguageFileProgress(LanguageFileProgress event) {
        // Current equal to total means the upload is finished: the badge returns to the hidden or
        // offline state, with the link-lost text preset for later.
        if (event.getTotalPackets() - event.getCurrentPackage() == 0) {
            mLinkStateImage.setVisibility(View.INVISIBLE);
            mLinkStateImage.setText(getString(R.string.link_lost));
            if (SharedPreferencesHelper.getIsOfflineMode(this)
                    && !SharedPreferencesHelper.getBooleanPreference("prefs_offline_badge", false, this)) {
                mLinkStateImage.setVisibility(View.VISIBLE);
                mLinkStateImage.setText(R.string.offline_mode);
            }
        } else {
            mLinkStateImage.setVisibility(View.VISIBLE);
            // Example: 30 of 120 packets gives 25%; 1 of 3 gives 33.33, shown as 33 because the
            // cast truncates.
            float percent = (float)event.getCurrentPackage() / event.getTotalPackets() * 100;
            mLinkStateImage.setText(getString(R.string.update_language_watch) + ": " + (int)percent + "%");
        }
    }
}
