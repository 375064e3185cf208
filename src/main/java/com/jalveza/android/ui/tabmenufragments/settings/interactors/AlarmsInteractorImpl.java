/*
 * Reads and updates alarms in Realm for the alarms list presenter, returning results through
 * AlarmsPresenter.Interactor callbacks. One Realm instance is opened in the constructor and shared
 * by every call until onStop closes it, so onStop must come last.
 */
package com.jalveza.android.ui.tabmenufragments.settings.interactors;

import android.content.Context;

import com.jalveza.android.database.DatabaseManager;
import com.jalveza.android.ui.tabmenufragments.settings.models.Alarm;
import com.jalveza.android.ui.tabmenufragments.settings.presenters.AlarmsPresenter;

import io.realm.Realm;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AlarmsInteractorImpl implements AlarmsInteractor {
    private static final Logger log = LoggerFactory.getLogger(AlarmsInteractorImpl.class);

    private Context mContext;
    private AlarmsPresenter.Interactor mPresenter;
    private Realm mRealm;

    public AlarmsInteractorImpl(Context mContext, AlarmsPresenter.Interactor presenter) {
        this.mContext = mContext;
        mPresenter = presenter;

        mRealm = Realm.getDefaultInstance();
    }

    @Override
    public void getAllAlarms() {
        List<Alarm> alarms = DatabaseManager.getInstance().getAllAlarms(mRealm);
        mPresenter.sendAlarms(alarms);
    }

    @Override
    public void updateAlarmStatus(long id, byte enabledValue) {
        log.debug("ALARM - Update status for alarm with id = " + id + " to " + enabledValue);
        DatabaseManager.getInstance().updateAlarmStatus(mRealm, id, enabledValue);
    }

    @Override
    public void createAlarmPressed() {
        List<Alarm> alarms = DatabaseManager.getInstance().getAllAlarms(mRealm);
        // Five or more stored alarms reports the limit as reached, and a null list counts as below
        // it. Example: 4 alarms gives false, 5 gives true.
        if (alarms != null && alarms.size() >= 5) {
            mPresenter.notifyAlarmLimitStatus(true);
        } else {
            mPresenter.notifyAlarmLimitStatus(false);
        }
    }

    @Override
    public void onStop() {
        mRealm.close();
    }
}
