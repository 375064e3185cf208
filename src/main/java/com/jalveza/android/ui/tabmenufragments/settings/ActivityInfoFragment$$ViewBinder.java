/*
 * Fills the fragment's six ButterKnife-annotated view fields from a view hierarchy and clears them
 * again. The fragment starts the binding in onCreateView through ButterKnife.bind and ends it in
 * onDestroy through ButterKnife.unbind. bind looks up each id and casts the view to the field's
 * declared type. unbind sets the same six fields to null.
 */
package com.jalveza.android.ui.tabmenufragments.settings;

import android.view.View;

import butterknife.ButterKnife;

import com.jalveza.android.R;
import com.jalveza.android.ui.tabmenufragments.settings.models.PreferenceSwitchEnablerView;
import com.jalveza.android.ui.tabmenufragments.settings.models.SettingsSectionView;

public class ActivityInfoFragment$$ViewBinder<T extends ActivityInfoFragment> implements ButterKnife.ViewBinder<T> {
  /**
   * Each id is looked up as a required view, so a layout without one of these ids fails at bind
   * time and does not leave a null field. The quoted string names the field in that failure
   * message.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.weekly_newsletter, "field 'mWeeklyNewsletter'");
    target.mWeeklyNewsletter = (PreferenceSwitchEnablerView) finder.castView(view, R.id.weekly_newsletter, "field 'mWeeklyNewsletter'");
    view = finder.findRequiredView(source, R.id.goal_achievement_alert, "field 'mGoalAchievementAlert'");
    target.mGoalAchievementAlert = (PreferenceSwitchEnablerView) finder.castView(view, R.id.goal_achievement_alert, "field 'mGoalAchievementAlert'");
    view = finder.findRequiredView(source, R.id.goal_almost_alert, "field 'mGoalAlmostAlert'");
    target.mGoalAlmostAlert = (PreferenceSwitchEnablerView) finder.castView(view, R.id.goal_almost_alert, "field 'mGoalAlmostAlert'");
    view = finder.findRequiredView(source, R.id.activity_reminder, "field 'mActivityReminder'");
    target.mActivityReminder = (PreferenceSwitchEnablerView) finder.castView(view, R.id.activity_reminder, "field 'mActivityReminder'");
    view = finder.findRequiredView(source, R.id.activity_alerts, "field 'mAlertsSection'");
    target.mAlertsSection = (SettingsSectionView) finder.castView(view, R.id.activity_alerts, "field 'mAlertsSection'");
    view = finder.findRequiredView(source, R.id.section_newsletter, "field 'mNewsletterSection'");
    target.mNewsletterSection = (SettingsSectionView) finder.castView(view, R.id.section_newsletter, "field 'mNewsletterSection'");
  }

  /**
   * Any field added to bind must also be cleared here, so the fragment does not keep references to
   * views after unbinding.
   */
  @Override public void unbind(T target) {
    target.mWeeklyNewsletter = null;
    target.mGoalAchievementAlert = null;
    target.mGoalAlmostAlert = null;
    target.mActivityReminder = null;
    target.mAlertsSection = null;
    target.mNewsletterSection = null;
  }
}
