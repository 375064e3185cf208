/*
 * Screen for creating or editing one alarm, with a time picker, a name, a repeat pattern, a delete
 * label and a link-lost indicator. Clicks and the save menu item go to a presenter that setup
 * builds with this activity as its view. The EditAlarmView methods fill the fields, open the name,
 * repeat and delete dialogs, or save and close. mAlarmId (-1 until a stored alarm's id arrives)
 * and mAlarmIsEnabled (the repeat flag byte) carry the alarm between these steps. Layout and view
 * binding must come before setup, because setup uses the bound views.
 */
package com.jalveza.android.ui.tabmenufragments.settings.views;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.jalveza.android.R;
import com.jalveza.android.VectorApplication;
import com.jalveza.android.ui.BaseActivity;
import com.jalveza.android.ui.tabmenufragments.settings.presenters.EditAlarmPresenter;
import com.jalveza.android.ui.tabmenufragments.settings.presenters.EditAlarmPresenterImpl;
import com.jalveza.android.utils.Helpers;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EditAlarmActivity extends BaseActivity implements EditAlarmView {

    private static final Logger log = LoggerFactory.getLogger(EditAlarmActivity.class);

    @Bind(R.id.time_picker) TimePicker mTimePicker;
    @Bind(R.id.edit_alarm_name) TextView mEditAlarmName;
    @Bind(R.id.repet_option_selected) TextView mRepeatAlarm;
    @Bind(R.id.label_delete) TextView mDelete;
    @Bind(R.id.link_lost) TextView mLinkState;

    /**
     * Created in setup. The menu, the click handlers, the dialogs and onDestroy all call it, so
     * none of them may run before setup.
     */
    private EditAlarmPresenter.View mPresenter;
    /**
     * Repeat flags of the alarm. The value is 0 until setupNewAlarm, setAlarmData or
     * setRepeatPattern sets it, and it is read by the repeat dialog and passed unchanged to the
     * presenter on save.
     */
    private byte mAlarmIsEnabled = 0;
    /**
     * -1 means the alarm has no stored id. setAlarmData replaces it with the id given to
     * populateAlarm, and delete and save use whatever it holds.
     */
    private long mAlarmId = -1;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registered here and unregistered in onDestroy, so the registration spans the activity's
        // whole life.
        VectorApplication.getEventBus().register(this);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setContentView(R.layout.settings_set_alarms);

        // Binding must follow setContentView and come before setup, because setup reads
        // mTimePicker and mDelete.
        ButterKnife.bind(this);

        Intent intent = getIntent();

        setup(intent);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.settings_set_alarms, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Only action_add saves. Any other item, the home/up arrow included, closes the screen
        // without saving.
        switch (item.getItemId()) {

            case R.id.action_add:
                mPresenter.saveAlarmButtonPressed();
                break;
            default:
                finish();
                break;
        }

        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        VectorApplication.getEventBus().unregister(this);
        mPresenter.onStop();
    }

    @Override
    public void populateAlarm(String name, int hours, int minutes, byte enabled, long id, String repeatWhen) {
        setAlarmData(name, hours, minutes, enabled, id, repeatWhen);
    }

    @Override
    public void setRepeatPattern(byte enabled, String repeatWhen) {
        // Only the flag byte and its label change here. The name and the time stay as they are.
        mAlarmIsEnabled = enabled;
        mRepeatAlarm.setText(repeatWhen);
    }

    @Override
    public void displayDeleteAlarmPopup() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.SettingsDialogStyle);

        builder.setMessage(R.string.alarm_delete_info_message)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Deletes the alarm by mAlarmId and closes the editor right away.
                        mPresenter.deleteAlarm(mAlarmId);
                        finish();
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    // Cancel only dismisses the dialog and leaves the alarm untouched.
                    public void onClick(DialogInterface dialog, int id) {
                        // NOTHING
                    }
                });

        // Create the AlertDialog object and show it
        builder.create().show();
    }

    @Override
    public void displayAlert(String message, int duration) {

        Helpers.displayNotificationAlertDialog(message, duration, this);
    }

    @Override
    public void updateLinkLostStatus(boolean isConnectivityEstablished) {

        // Skips the update while the indicator view is not bound.
        if (mLinkState != null) {

            setUpLinkLostState(isConnectivityEstablished);
            mLinkState.invalidate();
        }
    }

    @Override
    public void saveAlarmAllowed() {
        // An empty name is replaced by the default_alarm_name string before saving.
        String alarmName = mEditAlarmName.getText().toString();

        if (alarmName == null || alarmName.isEmpty()) {
            alarmName = getResources().getString(R.string.default_alarm_name);
        }

        // getCurrentHour gives 0 to 23 whether or not the picker shows 24-hour time. That same
        // hour is also passed to Helpers.getTimeOfDay to get the time-of-day argument.
        int hours = mTimePicker.getCurrentHour();
        int minutes = mTimePicker.getCurrentMinute();
        int amPm = Helpers.getTimeOfDay(hours);

        // Any negative id is sent as -1 and a non-negative one as it is. For example, 12 stays 12
        // and -3 becomes -1.
        saveAlarm(alarmName, hours, minutes, amPm, mAlarmIsEnabled, (mAlarmId >= 0) ? mAlarmId : -1);

        // The screen closes as soon as the save is handed to the presenter.
        finish();
    }

    @Override
    public void editAlarmNameAllowed() {
        final EditText mainValueInputField = new EditText(this);
        mainValueInputField.setInputType(InputType.TYPE_CLASS_TEXT);

        final AlertDialog dialog = new AlertDialog.Builder(this, R.style.SettingsDialogStyle)
                .setTitle(R.string.label_alarm_name_option)
                .setView(mainValueInputField)
                .setPositiveButton(R.string.done, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        final String textfieldValue = mainValueInputField.getText().toString();

                        // A blank entry keeps the current name, so the name can't be cleared
                        // through this dialog.
                        if (textfieldValue != null && !textfieldValue.isEmpty()) {
                            mEditAlarmName.setText(textfieldValue);
                        }
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Nothing.
                    }
                }).create();

        // Show the keyboard when the dialog opens
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        dialog.show();
    }

    @Override
    public void editAlarmRepeatPatternAllowed() {
        // The presenter builds both the editable list of chosen option indexes and the initial
        // ticks from the same flag byte. The list is local, so leaving the dialog without pressing
        // OK discards the edits.
        final List<Integer> selectedOptions = mPresenter.populateRepeatSelection(mAlarmIsEnabled);

        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.SettingsDialogStyle);
        boolean[] checkedItems = mPresenter.populateCheckedRepeatItems(mAlarmIsEnabled);

        builder.setTitle(R.string.label_repeat)
                .setMultiChoiceItems(R.array.alarm_repeat_options, checkedItems, new DialogInterface.OnMultiChoiceClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                        // which is the position of the tapped entry in alarm_repeat_options.
                        if (isChecked) {
                            selectedOptions.add(which);
                        } else if (selectedOptions.contains(which)) {
                            // Removal is by value. With [1, 3] and option 3 unticked,
                            // remove(Integer.valueOf(3)) leaves [1], whereas remove(3) would treat
                            // 3 as a position and fail.
                            selectedOptions.remove(Integer.valueOf(which));
                        }
                    }
                })
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // Only OK hands the chosen indexes to the presenter. The dialog has no
                        // cancel button.
                        mPresenter.repeatPatternSelected(selectedOptions);
                    }
                });

        builder.create().show();
    }

    /**
     * Each click handler only forwards the click to the presenter. The matching dialogs open
     * through the EditAlarmView methods.
     */
    @OnClick(R.id.edit_alarm_name)
    public void onEditNameClicked() {
        mPresenter.onEditNameClicked();
    }

    @OnClick(R.id.repet_option_selected)
    public void onEditRepeatPatternClicked() {
        mPresenter.onEditRepeatPatternClicked();
    }

    @OnClick(R.id.label_delete)
    public void onDeleteAlarm() {
        mPresenter.onDeleteAlarmOptionSelected();
    }

    private void setup(Intent intent) {

        setTitle(R.string.label_set_alarm);
        mPresenter = new EditAlarmPresenterImpl(this, this);
        // Asks for the link state right after the presenter is created.
        mPresenter.setLinkLostStatus();

        mTimePicker.setIs24HourView(Helpers.is24hFormat(this));

        if (intent != null && intent.getExtras() != null) {

            // Bundle.getLong returns 0 when the key is absent, so 0 means no alarm was given and
            // nothing is set up. In that case the delete label keeps its layout visibility,
            // mAlarmId stays -1 and the flags stay 0. -1 opens a new alarm, and any other value is
            // loaded as a stored alarm id.
            long position = intent.getExtras().getLong("extra_alarm_position");
            log.debug("ALARMS - Setup edit alarm started with id = " + position);

            if (position != 0) {

                if (position == -1) {

                    setupNewAlarm();

                } else {

                    setupExistingAlarm(position);
                }
            }
        }
    }

    private void setupNewAlarm() {

        // A new alarm has no stored id to delete, so the delete label is hidden and takes no
        // space.
        mDelete.setVisibility(View.GONE);
        mAlarmId = -1;
        // The flags start from Helpers.setBit applied to an empty byte.
        mAlarmIsEnabled = Helpers.setBit((byte) 0, (byte) 0);
    }

    private void setupExistingAlarm(long position) {

        mDelete.setVisibility(View.VISIBLE);
        // The fields are filled only once populateAlarm is called with the loaded alarm.
        mPresenter.getAlarmWithId(position);
    }

    private void setAlarmData(String name, int hours, int minutes, byte enabledRepeat, long id, String repeatWhen) {

        String alarmName = name;

        // Only a null name gets the default here. An empty name is shown as empty and is replaced
        // only at save time.
        if (name == null) {
            alarmName = getResources().getString(R.string.default_alarm_name);
        }

        mAlarmId = id;
        mAlarmIsEnabled = enabledRepeat;
        mTimePicker.setCurrentHour(hours);
        mTimePicker.setCurrentMinute(minutes);
        mEditAlarmName.setText(alarmName);
        mRepeatAlarm.setText(repeatWhen);
    }

    private void saveAlarm(String editAlarmName, int alarmHours, int alarmMinutes, int timeOfDay, byte alarmIsEnabled, long id) {

        mPresenter.saveAlarm(editAlarmName, alarmHours, alarmMinutes, timeOfDay, alarmIsEnabled, id);
    }

    private void setUpLinkLostState(boolean connected) {
        // When the link is connected and the view is bound, the indicator is hidden but keeps its
        // space (INVISIBLE). In any other case it is shown.
        if ((connected) && (mLinkState != null)) {
            mLinkState.setVisibility(View.INVISIBLE);
        } else {
            mLinkState.setVisibility(View.VISIBLE);
        }
    }
}
