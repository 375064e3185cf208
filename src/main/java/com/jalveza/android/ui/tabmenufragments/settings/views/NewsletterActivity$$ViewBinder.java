/*
 * Wires NewsletterActivity's three annotated views from the inflated layout into its
 * package-visible fields, and clears them again. bind finds each id with findRequiredView, which
 * fails with the quoted field description if the id is absent, then casts it to the field's type
 * with castView.
 */
package com.jalveza.android.ui.tabmenufragments.settings.views;

import android.view.View;

import butterknife.ButterKnife;

import com.jalveza.android.R;
import com.jalveza.android.ui.tabmenufragments.settings.models.PreferenceSwitchEnablerView;
import com.jalveza.android.ui.view.circularprogress.CircularProgressBar;

public class NewsletterActivity$$ViewBinder<T extends NewsletterActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.app_switch, "field 'mAppSwitch'");
    target.mAppSwitch = finder.castView(view, R.id.app_switch, "field 'mAppSwitch'");
    view = finder.findRequiredView(source, R.id.news_switch, "field 'mNewsSwitch'");
    target.mNewsSwitch = finder.castView(view, R.id.news_switch, "field 'mNewsSwitch'");
    view = finder.findRequiredView(source, R.id.progress_bar, "field 'mProgressBar'");
    target.mProgressBar = finder.castView(view, R.id.progress_bar, "field 'mProgressBar'");
  }

  /**
   * Only drops the field references; the views themselves and any listeners set on them are left
   * as they are.
   */
  @Override public void unbind(T target) {
    target.mAppSwitch = null;
    target.mNewsSwitch = null;
    target.mProgressBar = null;
  }
}
