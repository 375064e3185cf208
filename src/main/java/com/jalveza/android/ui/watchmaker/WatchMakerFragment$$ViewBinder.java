/*
 * Binds two floating action buttons from the inflated layout to fields of a WatchMakerFragment
 * through Butter Knife, and sets both back to null on unbind.
 */
package com.jalveza.android.ui.watchmaker;

import android.view.View;

import butterknife.ButterKnife;

import com.software.shell.fab.ActionButton;
import com.jalveza.android.R;

public class WatchMakerFragment$$ViewBinder<T extends WatchMakerFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The quoted field description goes into the error Butter Knife raises when the required id is
    // absent.
    view = finder.findRequiredView(source, R.id.fab_vibrations, "field 'mVibrationFAB'");
    target.mVibrationFAB = finder.castView(view, R.id.fab_vibrations, "field 'mVibrationFAB'");
    view = finder.findRequiredView(source, R.id.fab_battery, "field 'mBatteryFab'");
    target.mBatteryFab = finder.castView(view, R.id.fab_battery, "field 'mBatteryFab'");
  }

  @Override public void unbind(T target) {
    target.mVibrationFAB = null;
    target.mBatteryFab = null;
  }
}
