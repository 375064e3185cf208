/*
 * Binds AlarmActivity's three views to its fields: bind looks each id up in the source, requires
 * it to exist and casts it to the field's type, and unbind sets the same fields back to null.
 */
package com.jalveza.android.ui.tabmenufragments.settings.views;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.jalveza.android.R;

public class AlarmActivity$$ViewBinder<T extends AlarmActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, T target, Object source) {
    // A missing id makes findRequiredView fail, with the field name in its message.
    View view = (View) finder.findRequiredView(source, R.id.alarms_alert, "field 'mAlert'");
    target.mAlert = (TextView) finder.castView(view, R.id.alarms_alert, "field 'mAlert'");
    view = (View) finder.findRequiredView(source, R.id.alarms_list, "field 'mAlarmList'");
    target.mAlarmList = (RecyclerView) finder.castView(view, R.id.alarms_list, "field 'mAlarmList'");
    view = (View) finder.findRequiredView(source, R.id.link_lost, "field 'mLinkStateImage'");
    target.mLinkStateImage = (TextView) finder.castView(view, R.id.link_lost, "field 'mLinkStateImage'");
  }

  @Override public void unbind(T target) {
    target.mAlert = null;
    target.mAlarmList = null;
    target.mLinkStateImage = null;
  }
}
