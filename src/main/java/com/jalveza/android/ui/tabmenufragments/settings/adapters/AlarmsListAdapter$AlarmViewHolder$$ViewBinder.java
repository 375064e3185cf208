/*
 * Wires an alarm row's views into an AlarmsListAdapter.AlarmViewHolder. bind looks up the switch,
 * time and title views by id in source, stores them in the holder's fields and attaches click
 * listeners that call back into the holder. unbind clears those fields again. The switch routes to
 * onToggleClicked, and both text views route to the same onAlarmClicked handler.
 */
package com.jalveza.android.ui.tabmenufragments.settings.adapters;

import android.view.View;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.jalveza.android.R;

public class AlarmsListAdapter$AlarmViewHolder$$ViewBinder<T extends AlarmsListAdapter.AlarmViewHolder> implements ButterKnife.ViewBinder<T> {
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // Each lookup is required, so a row layout lacking one of these ids fails here; the text
        // is the description used in that failure.
        view = (View) finder.findRequiredView(source, R.id.alarm_toggle, "field 'mToggle' and method 'onToggleClicked'");
        target.mToggle = (Switch) finder.castView(view, R.id.alarm_toggle, "field 'mToggle'");
        // The debouncing listener drops clicks that follow too quickly on an earlier one, so rapid
        // taps do not fire the handler twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(View p0) {
                target.onToggleClicked();
            }
        });
        view = (View) finder.findRequiredView(source, R.id.alarm_time, "field 'mTime' and method 'onAlarmClicked'");
        target.mTime = (TextView) finder.castView(view, R.id.alarm_time, "field 'mTime'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(View p0) {
                target.onAlarmClicked();
            }
        });
        view = (View) finder.findRequiredView(source, R.id.alarm_title, "field 'mName' and method 'onAlarmClicked'");
        target.mName = (TextView) finder.castView(view, R.id.alarm_title, "field 'mName'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(View p0) {
                target.onAlarmClicked();
            }
        });
    }

    /**
     * After this the holder's view fields are null, so it must not be rendered again until bound
     * anew.
     */
    public void unbind(T target) {
        target.mToggle = null;
        target.mTime = null;
        target.mName = null;
    }
}
