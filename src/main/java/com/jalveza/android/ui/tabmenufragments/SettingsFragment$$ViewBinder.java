/*
 * Wires the settings fragment's inflated layout to its fields and click handlers for ButterKnife.
 * bind looks up each id in the source view and casts the view into the matching field of the
 * target. For the thirteen clickable rows it also attaches a listener that forwards to the
 * fragment's handler, and unbind nulls the same eighteen fields. bind has to run after inflation
 * and before any field is read, and unbind when the view is torn down; the fragment does these in
 * onCreateView and onDestroyView.
 */
package com.jalveza.android.ui.tabmenufragments;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.jalveza.android.R;

/**
 * Generic over T, so one binder also serves subclasses of SettingsFragment. It assigns fields
 * directly, so those fields must stay non-private in the fragment.
 */
public class SettingsFragment$$ViewBinder<T extends com.jalveza.android.ui.tabmenufragments.SettingsFragment> implements ButterKnife.ViewBinder<T> {
  /**
   * A required lookup fails with an exception carrying the description string when the id is
   * absent from source. castView likewise fails when the found view is not of the field's type. So
   * a layout change that drops or retypes one of these ids breaks binding at inflation rather than
   * at first use.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The link label gets a field but no click listener.
    view = finder.findRequiredView(source, R.id.link_lost, "field 'mLinkStateImage'");
    target.mLinkStateImage = finder.castView(view, R.id.link_lost, "field 'mLinkStateImage'");
    view = finder.findRequiredView(source, R.id.account_profile, "field 'mAccountProfileView' and method 'onAccountProfileClicked'");
    target.mAccountProfileView = finder.castView(view, R.id.account_profile, "field 'mAccountProfileView'");
    // DebouncingOnClickListener drops further clicks that arrive before the main thread's next
    // pass, so a quick double tap calls onAccountProfileClicked once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        // The listener captures the final target, so the handler runs on the fragment bound here;
        // the clicked view argument is ignored.
        target.onAccountProfileClicked();
      }
    });
    // Every remaining row follows the same steps: lookup, cast into the field, then a debounced
    // listener calling the matching handler. The method name in the description string appears
    // only in failure messages.
    view = finder.findRequiredView(source, R.id.activity_info, "field 'mActivityInfoView' and method 'onActivityInfoClicked'");
    target.mActivityInfoView = finder.castView(view, R.id.activity_info, "field 'mActivityInfoView'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.onActivityInfoClicked();
      }
    });
    // From here on the handler names start with a capital letter, and each call must match the
    // fragment's spelling exactly or the binder will not build.
    view = finder.findRequiredView(source, R.id.alerts, "field 'mAlertsView' and method 'OnAlertsClicked'");
    target.mAlertsView = finder.castView(view, R.id.alerts, "field 'mAlertsView'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.OnAlertsClicked();
      }
    });
    view = finder.findRequiredView(source, R.id.contextual, "field 'mContextualView' and method 'OnContextualClicked'");
    target.mContextualView = finder.castView(view, R.id.contextual, "field 'mContextualView'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.OnContextualClicked();
      }
    });
    view = finder.findRequiredView(source, R.id.watch, "field 'mWatchView' and method 'OnWatchClicked'");
    target.mWatchView = finder.castView(view, R.id.watch, "field 'mWatchView'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.OnWatchClicked();
      }
    });
    view = finder.findRequiredView(source, R.id.alarms, "field 'mAlarmsView' and method 'OnAlarmsClicked'");
    target.mAlarmsView = finder.castView(view, R.id.alarms, "field 'mAlarmsView'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.OnAlarmsClicked();
      }
    });
    view = finder.findRequiredView(source, R.id.support, "field 'mSupportView' and method 'OnSupportClicked'");
    target.mSupportView = finder.castView(view, R.id.support, "field 'mSupportView'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.OnSupportClicked();
      }
    });
    view = finder.findRequiredView(source, R.id.newsletter, "field 'mNewsletterView' and method 'OnNewsletterClicked'");
    target.mNewsletterView = finder.castView(view, R.id.newsletter, "field 'mNewsletterView'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.OnNewsletterClicked();
      }
    });
    view = finder.findRequiredView(source, R.id.tour, "field 'mTourView' and method 'OnTourClicked'");
    target.mTourView = finder.castView(view, R.id.tour, "field 'mTourView'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.OnTourClicked();
      }
    });
    view = finder.findRequiredView(source, R.id.update_watch, "field 'mUpdateWatchView' and method 'OnUpdateWatchClicked'");
    target.mUpdateWatchView = finder.castView(view, R.id.update_watch, "field 'mUpdateWatchView'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.OnUpdateWatchClicked();
      }
    });
    view = finder.findRequiredView(source, R.id.reset_settings, "field 'mResetView' and method 'OnResetSettingsClicked'");
    target.mResetView = finder.castView(view, R.id.reset_settings, "field 'mResetView'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.OnResetSettingsClicked();
      }
    });
    view = finder.findRequiredView(source, R.id.logout, "field 'mLogoutView' and method 'OnLogoutClicked'");
    target.mLogoutView = finder.castView(view, R.id.logout, "field 'mLogoutView'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.OnLogoutClicked();
      }
    });
    // The version row forwards to OnAboutClicked, so a tap on it sends the ABOUT option to the
    // presenter.
    view = finder.findRequiredView(source, R.id.version, "field 'mVersionView' and method 'OnAboutClicked'");
    target.mVersionView = finder.castView(view, R.id.version, "field 'mVersionView'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.OnAboutClicked();
      }
    });
    // The four section headers are bound as fields only and get no listeners.
    view = finder.findRequiredView(source, R.id.section_1, "field 'mSection1'");
    target.mSection1 = finder.castView(view, R.id.section_1, "field 'mSection1'");
    view = finder.findRequiredView(source, R.id.section_2, "field 'mSection2'");
    target.mSection2 = finder.castView(view, R.id.section_2, "field 'mSection2'");
    view = finder.findRequiredView(source, R.id.section_3, "field 'mSection3'");
    target.mSection3 = finder.castView(view, R.id.section_3, "field 'mSection3'");
    view = finder.findRequiredView(source, R.id.section_4, "field 'mSection4'");
    target.mSection4 = finder.castView(view, R.id.section_4, "field 'mSection4'");
  }

  /**
   * Clears exactly the eighteen fields set in bind, and the click listeners stay on the views.
   * Afterwards any fragment code reading these fields sees null, which is why the fragment's event
   * handlers check mLinkStateImage before use.
   */
  @Override public void unbind(T target) {
    target.mLinkStateImage = null;
    target.mAccountProfileView = null;
    target.mActivityInfoView = null;
    target.mAlertsView = null;
    target.mContextualView = null;
    target.mWatchView = null;
    target.mAlarmsView = null;
    target.mSupportView = null;
    target.mNewsletterView = null;
    target.mTourView = null;
    target.mUpdateWatchView = null;
    target.mResetView = null;
    target.mLogoutView = null;
    target.mVersionView = null;
    target.mSection1 = null;
    target.mSection2 = null;
    target.mSection3 = null;
    target.mSection4 = null;
  }
}
