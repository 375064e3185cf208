/*
 * Fills an AlarmView's toggle, time and name fields with the child views that have the matching
 * resource ids, and sets those fields to null again on unbind.
 */
package com.jalveza.android.ui.tabmenufragments.settings.models;

import android.view.View;
import android.widget.TextView;
import android.widget.ToggleButton;

import butterknife.ButterKnife;

import com.jalveza.android.R;

public class AlarmView$$ViewBinder<T extends AlarmView> implements ButterKnife.ViewBinder<T> {
  /**
   * findRequiredView throws if an id is missing from source, and its message names the field;
   * castView then casts the view to the field's declared type, ToggleButton or TextView.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.alarm_toggle, "field 'mToggle'");
    target.mToggle = finder.castView(view, R.id.alarm_toggle, "field 'mToggle'");
    view = finder.findRequiredView(source, R.id.alarm_time, "field 'mTime'");
    target.mTime = finder.castView(view, R.id.alarm_time, "field 'mTime'");
    view = finder.findRequiredView(source, R.id.alarm_title, "field 'mName'");
    target.mName = finder.castView(view, R.id.alarm_title, "field 'mName'");
  }

  /**
   * After this, the target no longer holds references to its child views.
   */
  @Override public void unbind(T target) {
    target.mToggle = null;
    target.mTime = null;
    target.mName = null;
  }
}
