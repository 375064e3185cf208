/*
 * The alarm list presenter sits between AlarmsActivityView and AlarmsInteractorImpl. User actions
 * first check the watch link, then either go to the interactor or end in a "not connected" alert.
 * The presenter registers on the event bus when it is constructed. Alarm create, update, delete,
 * watch-refresh and cloud-sync events all reload the full list, which reaches the view through
 * sendAlarms. onStop must be called to unregister.
 */
package com.jalveza.android.ui.tabmenufragments.settings.presenters;

import android.content.Context;

import com.squareup.otto.Subscribe;
import com.jalveza.android.R;
import com.jalveza.android.VectorApplication;
import com.jalveza.android.events.AlarmCreatedEvent;
import com.jalveza.android.events.AlarmDeletedEvent;
import com.jalveza.android.events.AlarmSyncFromCloudEvent;
import com.jalveza.android.events.AlarmUpdatedEvent;
import com.jalveza.android.events.AlarmsRefreshedByWatchEvent;
import com.jalveza.android.events.LinkStateChangedEvent;
import com.jalveza.android.ui.tabmenufragments.settings.helpers.AlarmHelpers;
import com.jalveza.android.ui.tabmenufragments.settings.interactors.AlarmsInteractor;
import com.jalveza.android.ui.tabmenufragments.settings.interactors.AlarmsInteractorImpl;
import com.jalveza.android.ui.tabmenufragments.settings.models.Alarm;
import com.jalveza.android.ui.tabmenufragments.settings.views.AlarmsActivityView;
import com.jalveza.android.utils.Helpers;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The same object acts as the screen's presenter and as the interactor's callback target.
 */
public class AlarmsPresenterImpl implements AlarmsPresenter.View, AlarmsPresenter.Interactor {

    private AlarmsActivityView mView;
    private Context mContext;
    private AlarmsInteractor mInteractor;

    private static final Logger log = LoggerFactory.getLogger(AlarmsPresenterImpl.class);

    public AlarmsPresenterImpl(Context context, AlarmsActivityView view) {
        mView = view;
        mContext = context;
        mInteractor = new AlarmsInteractorImpl(context, this);
        // This registration stays in place until onStop, so the bus keeps a reference to the
        // presenter and keeps delivering to it until then.
        VectorApplication.getEventBus().register(this);
    }

    @Override
    public void getAllAlarms() {
        mInteractor.getAllAlarms();
    }

    @Override
    public void onAlarmClicked(long id) {
        if (!Helpers.isWatchConnected()) {
            mView.displayAlert(mContext.getResources().getString(R.string.alert_watch_not_connected), 3000);
        } else {
            mView.startEditAlarmMode(id);
        }
    }

    /**
     * Only bit 0 of currentVal changes. The repeat-day bits in bits 1 to 7 pass through unchanged
     * to updateAlarmStatus.
     */
    @Override
    public void onAlarmStatusChanged(long id, byte currentVal, boolean isActive) {
        byte enable;
        if (Helpers.isWatchConnected()) {
            if (isActive) {
                enable = Helpers.setBit(currentVal, (byte) 0);
            } else {
                enable = Helpers.clearBit(currentVal, (byte) 0);
            }
            log.debug("ALARMS - ID = " + id + " Status = " + isActive + " Enabled value = " + enable);
            updateAlarmStatus(id, enable);
        } else {
            mView.displayAlert(mContext.getResources().getString(R.string.alert_watch_not_connected), 3000);

            // When disconnected, nothing is stored; the view is just asked to update that alarm's
            // row.
            mView.updateAlarm(id);

        }

    }

    @Override
    public void setLinkLostStatus() {
        mView.updateLinkLostStatus(Helpers.isWatchConnected());
    }

    @Override
    public void createAlarmPressed() {
        if (!Helpers.isWatchConnected()) {
            mView.displayAlert(mContext.getResources().getString(R.string.alert_watch_not_connected), 3000);
        } else {
            log.debug("ALARMS - Trying to add new alarms. Checking for limit first.");
            // The interactor answers through notifyAlarmLimitStatus. Create mode opens only when
            // the limit has not been reached.
            mInteractor.createAlarmPressed();
        }
    }

    @Override
    public void onStop() {
        mInteractor.onStop();
        VectorApplication.getEventBus().unregister(this);
    }

    @Override
    public void notifyAlarmLimitStatus(boolean isLimit) {
        if (isLimit) {
            mView.displayAlert(mContext.getResources().getString(R.string.alarms_limit_reached), 3000);
        } else {
            mView.startCreateAlarmMode();
        }
    }

    @Override
    public void sendAlarms(List<Alarm> alarmList) {
        mView.updateAlarmsList(alarmList);
    }

    @Subscribe
    public void handleAlarmDeletedEvent(AlarmDeletedEvent event) {
        getAllAlarms();
    }

    @Subscribe
    public void handleAlarmUpdatedEvent(AlarmUpdatedEvent event) {
        getAllAlarms();
    }

    @Subscribe
    public void handleAlarmCreatedEvent(AlarmCreatedEvent event) {
        getAllAlarms();
    }

    @Subscribe
    public void handleAlarmsRefreshedByWatchEvent(AlarmsRefreshedByWatchEvent event) {
        getAllAlarms();
    }

    @Subscribe
    public void handleAlarmSyncFromCloudEvent(AlarmSyncFromCloudEvent event) {
        getAllAlarms();
    }

    @Subscribe
    public void handleLinkStateChangedEvent(LinkStateChangedEvent event) {
        mView.updateLinkLostStatus(Helpers.isWatchConnected());
    }

    /**
     * The new enable byte is handed to the interactor before AlarmHelpers.syncAlarms runs, so the
     * sync comes after the update.
     */
    public void updateAlarmStatus(long id, byte enable) {
        log.debug("ALARMS - update alarm status and sync it.");
        mInteractor.updateAlarmStatus(id, enable);
        AlarmHelpers.syncAlarms(mContext);
    }
}
