/*
 * Connects ChartActivity's annotated view fields and click handlers to the inflated layout. bind
 * looks up each view by resource id, casts it to the field's type and stores it on the target;
 * unbind clears the same fields. bind must run after the layout is set, because every lookup is
 * required and fails when the id is absent. ButterKnife.bind(this) in the activity's onCreate
 * reaches this class by its name.
 */
package com.jalveza.android.ui.chart.view;

import android.view.View;
import android.widget.RadioButton;

import butterknife.ButterKnife.Finder;
import butterknife.ButterKnife.ViewBinder;
import butterknife.internal.DebouncingOnClickListener;

import com.jalveza.android.R;

/**
 * Generic over the activity type, so a subclass of ChartActivity reuses these bindings. The fields
 * it writes must stay non-private so this class can assign them.
 */
public class ChartActivity$$ViewBinder<T extends ChartActivity> implements ViewBinder<T> {
  @Override public void bind(final Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.chart1, "field 'mActivityChart'");
    target.mActivityChart = finder.castView(view, R.id.chart1, "field 'mActivityChart'");
    view = finder.findRequiredView(source, R.id.tabLayout, "field 'mTabLayout'");
    target.mTabLayout = finder.castView(view, R.id.tabLayout, "field 'mTabLayout'");
    // The description names both the field and the click method, so a missing view reports both.
    view = finder.findRequiredView(source, R.id.btPageLeft, "field 'mBtPageLeft' and method 'buttonLeft'");
    target.mBtPageLeft = finder.castView(view, R.id.btPageLeft, "field 'mBtPageLeft'");
    // Debounced wrapper that forwards a tap to the activity's paging method and ignores taps
    // arriving before the first one has been handled.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.buttonLeft();
        }
      });
    view = finder.findRequiredView(source, R.id.btPageRight, "field 'mBtPageRight' and method 'buttonRight'");
    target.mBtPageRight = finder.castView(view, R.id.btPageRight, "field 'mBtPageRight'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.buttonRight();
        }
      });
    view = finder.findRequiredView(source, R.id.leftDate, "field 'leftDate'");
    target.leftDate = finder.castView(view, R.id.leftDate, "field 'leftDate'");
    view = finder.findRequiredView(source, R.id.centerDate, "field 'centerDate'");
    target.centerDate = finder.castView(view, R.id.centerDate, "field 'centerDate'");
    view = finder.findRequiredView(source, R.id.rightDate, "field 'rightDate'");
    target.rightDate = finder.castView(view, R.id.rightDate, "field 'rightDate'");
    view = finder.findRequiredView(source, R.id.totalInfoTxt, "field 'txtTotalInfo'");
    target.txtTotalInfo = finder.castView(view, R.id.totalInfoTxt, "field 'txtTotalInfo'");
    view = finder.findRequiredView(source, R.id.noDataSetText, "field 'mNoDataTextView'");
    target.mNoDataTextView = finder.castView(view, R.id.noDataSetText, "field 'mNoDataTextView'");
    // Gathered in order radio1 to radio4, so indexes 0 to 3 match the data-type switch in
    // onCheckedChanged.
    target.radioButtons = Finder.arrayOf(
        finder.<RadioButton>findRequiredView(source, R.id.radio1, "field 'radioButtons'"),
        finder.<RadioButton>findRequiredView(source, R.id.radio2, "field 'radioButtons'"),
        finder.<RadioButton>findRequiredView(source, R.id.radio3, "field 'radioButtons'"),
        finder.<RadioButton>findRequiredView(source, R.id.radio4, "field 'radioButtons'")
    );
  }

  /**
   * Releases every reference that bind assigned, including the radio button array.
   */
  @Override public void unbind(T target) {
    target.mActivityChart = null;
    target.mTabLayout = null;
    target.mBtPageLeft = null;
    target.mBtPageRight = null;
    target.leftDate = null;
    target.centerDate = null;
    target.rightDate = null;
    target.txtTotalInfo = null;
    target.mNoDataTextView = null;
    target.radioButtons = null;
  }
}
