/*
 * Wires the three radio buttons of NotificationDisplayOptionActivity into its fields and attaches
 * a click handler to each. Every button both fills a field and routes its clicks to the matching
 * on…ButterKnifeClicked method.
 */
package com.jalveza.android.ui.tabmenufragments.settings.views;

import android.view.View;
import android.widget.RadioButton;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.jalveza.android.R;

public class NotificationDisplayOptionActivity$$ViewBinder<T extends NotificationDisplayOptionActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.option_off, "field 'mOptionOff' and method 'onOffButtonClicked'");
    target.mOptionOff = finder.<RadioButton>castView(view, R.id.option_off, "field 'mOptionOff'");
    // The click reaches the target handler through ButterKnife's debouncing listener, so a tap
    // both checks the radio button and runs the handler.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onOffButtonClicked();
      }
    });
    view = finder.findRequiredView(source, R.id.option_alert, "field 'mOptionAlert' and method 'onAlertButtonClicked'");
    target.mOptionAlert = finder.<RadioButton>castView(view, R.id.option_alert, "field 'mOptionAlert'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onAlertButtonClicked();
      }
    });
    view = finder.findRequiredView(source, R.id.option_content, "field 'mOptionContent' and method 'onContentButtonClicked'");
    target.mOptionContent = finder.<RadioButton>castView(view, R.id.option_content, "field 'mOptionContent'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onContentButtonClicked();
      }
    });
  }

  /**
   * Nulls the fields but leaves the click listeners attached to the views.
   */
  @Override public void unbind(T target) {
    target.mOptionOff = null;
    target.mOptionAlert = null;
    target.mOptionContent = null;
  }
}
