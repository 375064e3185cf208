/*
 * Looks up every view the watch settings fragment needs in the inflated layout and stores it in
 * the matching field of the fragment, then attaches a click handler to the backlight duration text
 * that calls setBackLightDuration. bind has to run before the fragment touches any of these
 * fields. unbind clears the same ten fields so the fragment does not keep references to views that
 * are gone.
 */
package com.jalveza.android.ui.tabmenufragments.settings;

import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.jalveza.android.R;
import com.jalveza.android.ui.tabmenufragments.settings.models.PreferenceSwitchEnablerView;
import com.jalveza.android.ui.tabmenufragments.settings.models.SettingsSectionView;
import com.jalveza.android.ui.tabmenufragments.settings.models.SettingsToggleWithSummaryView;

public class WatchActivityFragment$$ViewBinder<T extends WatchActivityFragment> implements ButterKnife.ViewBinder<T> {
  /**
   * findRequiredView throws when the ID is missing from the layout, and the quoted text names the
   * field in that error, so a layout that drops one of these IDs fails here rather than later with
   * a null field.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.secondHand, "field 'mSecondHand'");
    target.mSecondHand = finder.castView(view, R.id.secondHand, "field 'mSecondHand'");
    // This one view fills a field and also receives the click handler, which is why its
    // description names both.
    view = finder.findRequiredView(source, R.id.backlight_duration_text, "field 'mDurationBacklightText' and method 'setBackLightDuration'");
    target.mDurationBacklightText = finder.castView(view, R.id.backlight_duration_text, "field 'mDurationBacklightText'");
    // The debouncing listener drops clicks that come too soon after one it has just handled, so a
    // quick double tap opens the duration picker only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.setBackLightDuration();
      }
    });
    view = finder.findRequiredView(source, R.id.seekBar, "field 'mSeekBar'");
    target.mSeekBar = finder.castView(view, R.id.seekBar, "field 'mSeekBar'");
    view = finder.findRequiredView(source, R.id.link_lost_icon, "field 'mLinkLostIconSettings'");
    target.mLinkLostIconSettings = finder.castView(view, R.id.link_lost_icon, "field 'mLinkLostIconSettings'");
    view = finder.findRequiredView(source, R.id.link_lost_notification, "field 'mLinkLostNotificationSettings'");
    target.mLinkLostNotificationSettings = finder.castView(view, R.id.link_lost_notification, "field 'mLinkLostNotificationSettings'");
    view = finder.findRequiredView(source, R.id.battery_icon, "field 'mLowBatteryIconSettings'");
    target.mLowBatteryIconSettings = finder.castView(view, R.id.battery_icon, "field 'mLowBatteryIconSettings'");
    view = finder.findRequiredView(source, R.id.battery_notification, "field 'mLowBatteryNotificationSettings'");
    target.mLowBatteryNotificationSettings = finder.castView(view, R.id.battery_notification, "field 'mLowBatteryNotificationSettings'");
    view = finder.findRequiredView(source, R.id.section_link, "field 'mLinkSection'");
    target.mLinkSection = finder.castView(view, R.id.section_link, "field 'mLinkSection'");
    view = finder.findRequiredView(source, R.id.section_battery, "field 'mBatterySection'");
    target.mBatterySection = finder.castView(view, R.id.section_battery, "field 'mBatterySection'");
    view = finder.findRequiredView(source, R.id.link_lost, "field 'mLinkStateImage'");
    target.mLinkStateImage = finder.castView(view, R.id.link_lost, "field 'mLinkStateImage'");
  }

  /**
   * The click listener set in bind stays on the view; only the fragment's field references are
   * cleared.
   */
  @Override public void unbind(T target) {
    target.mSecondHand = null;
    target.mDurationBacklightText = null;
    target.mSeekBar = null;
    target.mLinkLostIconSettings = null;
    target.mLinkLostNotificationSettings = null;
    target.mLowBatteryIconSettings = null;
    target.mLowBatteryNotificationSettings = null;
    target.mLinkSection = null;
    target.mBatterySection = null;
    target.mLinkStateImage = null;
  }
}
