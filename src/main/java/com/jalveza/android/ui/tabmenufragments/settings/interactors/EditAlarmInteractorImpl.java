/*
 * Persists a single alarm being created, edited or deleted. It then posts the matching
 * AlarmCreatedEvent, AlarmUpdatedEvent or AlarmDeletedEvent on the application event bus and logs
 * an analytics event. Loading an alarm for editing hands its fields to the presenter through
 * sendAlarm. A Realm instance opened in the constructor serves every call until onStop closes it,
 * so onStop must be called last.
 */
package com.jalveza.android.ui.tabmenufragments.settings.interactors;

import android.content.Context;

import com.jalveza.android.VectorApplication;
import com.jalveza.android.database.DatabaseManager;
import com.jalveza.android.events.AlarmCreatedEvent;
import com.jalveza.android.events.AlarmDeletedEvent;
import com.jalveza.android.events.AlarmUpdatedEvent;
import com.jalveza.android.ui.tabmenufragments.settings.models.Alarm;
import com.jalveza.android.ui.tabmenufragments.settings.presenters.EditAlarmPresenter;
import com.jalveza.android.utils.AnalyticsHelper;

import io.realm.Realm;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EditAlarmInteractorImpl implements EditAlarmInteractor {
    private static final Logger log = LoggerFactory.getLogger(EditAlarmInteractorImpl.class);

    private EditAlarmPresenter.Interactor mPresenter;
    private Context mContext;
    private Realm mRealm;

    public EditAlarmInteractorImpl(Context mContext, EditAlarmPresenter.Interactor mPresenter) {
        this.mContext = mContext;
        this.mPresenter = mPresenter;

        mRealm = Realm.getDefaultInstance();
    }

    public void saveAlarm(String alarmName, int alarmNumberOfHours, int alarmNumberOfMinutes, byte newAlarmStatus, long alarmId) {
        // An id of -1 marks an alarm that does not exist yet, so it is created; any other id is
        // treated as existing and updated in place.
        if (alarmId != -1) {
            log.debug("ALARMS - Edit alarm - trying to edit an existent alarm.");
            update(alarmName, alarmNumberOfHours, alarmNumberOfMinutes, newAlarmStatus, alarmId);
            // Analytics are logged only after the write has run and its event has been posted.
            AnalyticsHelper.logEvent(mContext, AnalyticsHelper.AnalyticsCategory.ANALYTICS_CATEGORY_ALARM, AnalyticsHelper.AnalyticsAction.ANALYTICS_ACTION_CHANGED, (String) null);
        } else {
            log.debug("ALARMS - Add alarm - trying to create alarm.");
            create(alarmName, alarmNumberOfHours, alarmNumberOfMinutes, newAlarmStatus);
            AnalyticsHelper.logEvent(mContext, AnalyticsHelper.AnalyticsCategory.ANALYTICS_CATEGORY_ALARM, AnalyticsHelper.AnalyticsAction.ANALYTICS_ACTION_CREATED, (String) null);
        }
    }

    public void delete(long alarmId) {
        DatabaseManager.getInstance().deleteAlarm(mRealm, alarmId);
        // The event carries no data, so subscribers must read the store again to see the change.
        VectorApplication.getEventBus().post(new AlarmDeletedEvent());
        AnalyticsHelper.logEvent(mContext, AnalyticsHelper.AnalyticsCategory.ANALYTICS_CATEGORY_ALARM, AnalyticsHelper.AnalyticsAction.ANALYTICS_ACTION_DELETED, (String) null);
    }

    public void getAlarmWithId(long alarmId) {
        Alarm alarm = DatabaseManager.getInstance().getAlarmWithId(mRealm, alarmId);
        // The presenter receives plain field values, not the Alarm object itself.
        mPresenter.sendAlarm(alarm.getName(), alarm.getNumberOfHours(), alarm.getNumberOfMinutes(), alarm.getIsEnabled(), alarm.getId());
    }

    @Override
    public void onStop() {
        mRealm.close();
    }

    /**
     * create and update are also reachable directly, but calling them that way skips the analytics
     * logged by saveAlarm.
     */
    public void create(String alarmName, int alarmNumberOfHours, int alarmNumberOfMinutes, byte newAlarmStatus) {
        DatabaseManager.getInstance().createAlarm(mRealm, alarmName, alarmNumberOfHours, alarmNumberOfMinutes, newAlarmStatus);

        VectorApplication.getEventBus().post(new AlarmCreatedEvent());
    }

    public void update(String alarmName, int alarmNumberOfHours, int alarmNumberOfMinutes, byte newAlarmStatus, long alarmId) {
        DatabaseManager.getInstance().updateAlarm(mRealm, alarmName, alarmNumberOfHours, alarmNumberOfMinutes, newAlarmStatus, alarmId);

        VectorApplication.getEventBus().post(new AlarmUpdatedEvent());
    }
}
