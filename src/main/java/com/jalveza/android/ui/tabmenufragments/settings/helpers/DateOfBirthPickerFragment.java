package com.jalveza.android.ui.tabmenufragments.settings.helpers;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.widget.DatePicker;

import com.jalveza.android.R;
import com.jalveza.android.VectorApplication;
import com.jalveza.android.events.AgeChangedEvent;
import com.jalveza.android.utils.Helpers;
import com.jalveza.android.utils.SharedPreferencesHelper;

import java.util.Calendar;

/**
 * Birth date picker of the activity profile. The chosen date (local midnight, in millis) and the
 * age computed from it are posted as an AgeChangedEvent; ActivityInfoFragment stores them.
 */
public class DateOfBirthPickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {

    /**
     * With no stored birth date the picker opens this many years back from today.
     */
    private static final int DEFAULT_AGE = 30;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Calendar calendar = Calendar.getInstance();

        // -1 is the unset birth date.
        long dateOfBirth = SharedPreferencesHelper.getActivityInfoDateOfBirth(getActivity());
        if (dateOfBirth != -1L) {
            calendar.setTimeInMillis(dateOfBirth);
        } else {
            calendar.add(Calendar.YEAR, -DEFAULT_AGE);
        }

        return new DatePickerDialog(getActivity(), R.style.SettingsDialogStyle, this,
                calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int day) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month, day);
        long dateOfBirthInMillis = calendar.getTimeInMillis();

        int age = Helpers.calculateAgeBasedOnBirthdayInMillis(dateOfBirthInMillis);
        VectorApplication.getEventBus().post(new AgeChangedEvent(age, dateOfBirthInMillis));
    }
}
