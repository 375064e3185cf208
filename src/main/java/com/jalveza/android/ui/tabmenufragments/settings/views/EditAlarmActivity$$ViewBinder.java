/*
 * Looks up the five views of the alarm editing screen by resource id in the given source and casts
 * each into the matching field of the target activity. The name, repeat and delete views also get
 * click listeners that call the activity's handler methods. unbind clears the same five fields.
 * bind needs the layout to be in place first, because every lookup is a required one.
 */
package com.jalveza.android.ui.tabmenufragments.settings.views;

import android.view.View;
import android.widget.TextView;
import android.widget.TimePicker;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.jalveza.android.R;

public class EditAlarmActivity$$ViewBinder<T extends EditAlarmActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * The text passed with each id names the field, and the method where there is one, for the error
   * reported when a required view is not found.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.time_picker, "field 'mTimePicker'");
    target.mTimePicker = finder.castView(view, R.id.time_picker, "field 'mTimePicker'");
    // One view both fills the field and receives the click listener, so the field and the handler
    // always refer to the same widget.
    view = finder.findRequiredView(source, R.id.edit_alarm_name, "field 'mEditAlarmName' and method 'onEditNameClicked'");
    target.mEditAlarmName = finder.castView(view, R.id.edit_alarm_name, "field 'mEditAlarmName'");
    // The debouncing listener drops clicks that arrive right after one is handled, so a quick
    // double tap calls the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onEditNameClicked();
      }
    });
    view = finder.findRequiredView(source, R.id.repet_option_selected, "field 'mRepeatAlarm' and method 'onEditRepeatPatternClicked'");
    target.mRepeatAlarm = finder.castView(view, R.id.repet_option_selected, "field 'mRepeatAlarm'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onEditRepeatPatternClicked();
      }
    });
    view = finder.findRequiredView(source, R.id.label_delete, "field 'mDelete' and method 'onDeleteAlarm'");
    target.mDelete = finder.castView(view, R.id.label_delete, "field 'mDelete'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onDeleteAlarm();
      }
    });
    view = finder.findRequiredView(source, R.id.link_lost, "field 'mLinkState'");
    target.mLinkState = finder.castView(view, R.id.link_lost, "field 'mLinkState'");
  }

  @Override public void unbind(T target) {
    target.mTimePicker = null;
    target.mEditAlarmName = null;
    target.mRepeatAlarm = null;
    target.mDelete = null;
    target.mLinkState = null;
  }
}
