/*
 * The edit-alarm presenter turns repeat-day choices into the packed alarm byte and back. Bit 0 is
 * the enable flag and bits 1 to 7 are the days, with option index n stored at bit n + 1. Edit
 * actions check the watch link and either grant the action through the view or show an alert.
 * Saves and deletes go to EditAlarmInteractorImpl and then start AlarmHelpers.syncAlarms. A loaded
 * alarm returns through sendAlarm together with its day text. The presenter registers on the bus
 * in its constructor and must get onStop to unregister.
 */
package com.jalveza.android.ui.tabmenufragments.settings.presenters;

import android.content.Context;
import android.content.res.Resources;

import com.squareup.otto.Subscribe;
import com.jalveza.android.R;
import com.jalveza.android.VectorApplication;
import com.jalveza.android.events.LinkStateChangedEvent;
import com.jalveza.android.ui.tabmenufragments.settings.helpers.AlarmHelpers;
import com.jalveza.android.ui.tabmenufragments.settings.interactors.EditAlarmInteractor;
import com.jalveza.android.ui.tabmenufragments.settings.interactors.EditAlarmInteractorImpl;
import com.jalveza.android.ui.tabmenufragments.settings.views.EditAlarmView;
import com.jalveza.android.utils.Constants;
import com.jalveza.android.utils.Helpers;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EditAlarmPresenterImpl implements EditAlarmPresenter.View, EditAlarmPresenter.Interactor {

    /**
     * Number of day bits, bits 1 through 7, scanned by the populate methods.
     */
    private static final byte COUNT_DAYS_OF_WEEK = (byte) 7;

    private static final Logger log = LoggerFactory.getLogger(EditAlarmPresenterImpl.class);
    private Context mContext;
    private EditAlarmInteractor mInteractor;
    private EditAlarmView mView;

    public EditAlarmPresenterImpl(Context context, EditAlarmView view) {
        mContext = context;
        mInteractor = new EditAlarmInteractorImpl(mContext, this);
        mView = view;
        VectorApplication.getEventBus().register(this);
    }

    @Override
    public void saveAlarm(String name, int hour, int min, int amPm, byte enabledStatus, long id) {
        // amPm is not forwarded. The alarm is stored before the sync starts.
        mInteractor.saveAlarm(name, hour, min, enabledStatus, id);
        AlarmHelpers.syncAlarms(mContext);
    }

    @Override
    public void deleteAlarm(long id) {
        log.debug("ALARMS - Delete alarm id = " + id);
        mInteractor.delete(id);
        AlarmHelpers.syncAlarms(mContext);
    }

    @Override
    public void getAlarmWithId(long id) {
        mInteractor.getAlarmWithId(id);
    }

    @Override
    public void repeatPatternSelected(List<Integer> repeatOptions) {
        byte repeatPattern = getRepeatPattern(repeatOptions);
        String repeatText = getRepeatPatternText(repeatOptions);
        mView.setRepeatPattern(repeatPattern, repeatText);
    }

    /**
     * The same guard appears in every edit action here: without a watch link an alert is shown for
     * 3000; otherwise the view is told the action may go ahead.
     */
    @Override
    public void onDeleteAlarmOptionSelected() {
        if (!Helpers.isWatchConnected()) {
            mView.displayAlert(mContext.getResources().getString(R.string.alert_watch_not_connected), 3000);
        } else {
            mView.displayDeleteAlarmPopup();
        }
    }

    @Override
    public void setLinkLostStatus() {
        mView.updateLinkLostStatus(Helpers.isWatchConnected());
    }

    @Override
    public void saveAlarmButtonPressed() {
        if (!Helpers.isWatchConnected()) {
            mView.displayAlert(mContext.getResources().getString(R.string.alert_watch_not_connected), 3000);
        } else {
            // Only grants the save. Storing happens when saveAlarm is called.
            mView.saveAlarmAllowed();
        }
    }

    @Override
    public void onStop() {
        mInteractor.onStop();
        VectorApplication.getEventBus().unregister(this);
    }

    @Override
    public void onEditNameClicked() {
        if (!Helpers.isWatchConnected()) {
            mView.displayAlert(mContext.getResources().getString(R.string.alert_watch_not_connected), 3000);
        } else {
            mView.editAlarmNameAllowed();
        }
    }

    @Override
    public void onEditRepeatPatternClicked() {
        if (!Helpers.isWatchConnected()) {
            mView.displayAlert(mContext.getResources().getString(R.string.alert_watch_not_connected), 3000);
        } else {
            mView.editAlarmRepeatPatternAllowed();
        }
    }

    @Override
    public boolean[] populateCheckedRepeatItems(byte repeat) {
        boolean[] checked = new boolean[7];

        // i runs from 1 to 7, so bit 0, the enable flag, is never read; checked[i - 1] therefore
        // lines up with option index i - 1.
        for (byte i = 1; i <= COUNT_DAYS_OF_WEEK; i++) {
            log.debug("ALARMS - size = " + checked.length + " element = " + i);
            if (Helpers.isBitSet(repeat, i)) {
                checked[i - 1] = true;
            } else {
                checked[i - 1] = false;
            }
        }
        log.debug("ALARMS - populate check");
        return checked;
    }

    @Override
    public ArrayList<Integer> populateRepeatSelection(byte repeat) {
        ArrayList<Integer> repeatOpt = new ArrayList<>();

        // This is the inverse of getRepeatPattern's opt + 1 shift. A pattern with bits 2 and 4 set
        // returns [1, 3].
        for (byte i = 1; i <= COUNT_DAYS_OF_WEEK; i++) {
            if (Helpers.isBitSet(repeat, i)) {
                repeatOpt.add(i - 1);
            }
        }
        log.debug("ALARMS - populate list");
        return repeatOpt;
    }

    @Override
    public void sendAlarm(String name, int hour, int min, byte enabledStatus, long id) {
        String repeatText = getRepeatPatternText(enabledStatus);
        mView.populateAlarm(name, hour, min, enabledStatus, id, repeatText);
    }

    @Subscribe
    public void handleLinkStateChangedEvent(LinkStateChangedEvent event) {
        mView.updateLinkLostStatus(Helpers.isWatchConnected());
    }

    /**
     * The result always has bit 0 set, so a newly chosen pattern always comes out enabled. A null
     * or empty list leaves only that bit. Option 6 gives 1 << 7 = 128, which the cast stores as
     * -128 with the bit pattern kept. Options above 6 shift past bit 7 and are lost in the cast.
     */
    private byte getRepeatPattern(List<Integer> repeatOptions) {
        byte repeat = Helpers.setBit((byte) 0, (byte) 0);
        if (repeatOptions != null && repeatOptions.size() != 0) {
            for (Integer opt : repeatOptions) {
                repeat = (byte) (repeat | (1 << (opt + 1)));
            }
            log.debug("ALARMS - repeat set to - " + repeat);
        }
        return repeat;
    }

    /**
     * Days appear in list order, not weekday order, and duplicates repeat. Values outside 0 to 6
     * are skipped. A null or empty list gives the repeat_once string. The length > 1 check means
     * the first name is added without a separator and every later one gets ", " before it.
     */
    private String getRepeatPatternText(List<Integer> repeatOptions) {
        String text = "";
        Resources res = mContext.getResources();
        if (repeatOptions != null && repeatOptions.size() != 0) {
            for (Integer opt : repeatOptions) {
                switch (opt) {
                    case 0:
                        text += text.length() > 1 ? ", " : "";
                        text += res.getString(R.string.repeat_sunday);
                        break;
                    case 1:
                        text += text.length() > 1 ? ", " : "";
                        text += res.getString(R.string.repeat_monday);
                        break;
                    case 2:
                        text += text.length() > 1 ? ", " : "";
                        text += res.getString(R.string.repeat_tuesday);
                        break;
                    case 3:
                        text += text.length() > 1 ? ", " : "";
                        text += res.getString(R.string.repeat_wednesday);
                        break;
                    case 4:
                        text += text.length() > 1 ? ", " : "";
                        text += res.getString(R.string.repeat_thursday);
                        break;
                    case 5:
                        text += text.length() > 1 ? ", " : "";
                        text += res.getString(R.string.repeat_friday);
                        break;
                    case 6:
                        text += text.length() > 1 ? ", " : "";
                        text += res.getString(R.string.repeat_saturday);
                        break;
                    default:
                        break;
                }

            }
            log.debug("ALARMS - repeat pattern text = " + text);
        } else {
            text = res.getString(R.string.repeat_once);
        }
        return text;
    }


    /**
     * Each day is tested at bit RepeatOption value + 1, matching getRepeatPattern. The options are
     * built in Sunday-to-Saturday order, so the text follows that order whatever the byte. A byte
     * with no day bits, only bit 0 for example, gives the repeat_once text.
     */
    private String getRepeatPatternText(byte repeatPattern) {
        List<Integer> options = new ArrayList<>();
        byte sunday = (byte) (repeatPattern & (1 << (Constants.RepeatOption.SUNDAY.getValue() + 1)));
        if (sunday != 0) {
            options.add(Constants.RepeatOption.SUNDAY.getValue());
        }
        byte monday = (byte) (repeatPattern & (1 << ((Constants.RepeatOption.MONDAY.getValue() + 1))));
        if (monday != 0) {
            options.add(Constants.RepeatOption.MONDAY.getValue());
        }
        byte tuesday = (byte) (repeatPattern & (1 << (Constants.RepeatOption.TUESDAY.getValue() + 1)));
        if (tuesday != 0) {
            options.add(Constants.RepeatOption.TUESDAY.getValue());
        }
        byte wednesday = (byte) (repeatPattern & (1 << (Constants.RepeatOption.WEDNESDAY.getValue() + 1)));
        if (wednesday != 0) {
            options.add(Constants.RepeatOption.WEDNESDAY.getValue());
        }
        byte thursday = (byte) (repeatPattern & (1 << (Constants.RepeatOption.THURSDAY.getValue() + 1)));
        if (thursday != 0) {
            options.add(Constants.RepeatOption.THURSDAY.getValue());
        }
        byte friday = (byte) (repeatPattern & (1 << (Constants.RepeatOption.FRIDAY.getValue() + 1)));
        if (friday != 0) {
            options.add(Constants.RepeatOption.FRIDAY.getValue());
        }
        byte saturday = (byte) (repeatPattern & (1 << (Constants.RepeatOption.SATURDAY.getValue() + 1)));
        if (saturday != 0) {
            options.add(Constants.RepeatOption.SATURDAY.getValue());
        }
        return getRepeatPatternText(options);
    }
}
