/*
 * Wires NotificationsAlertActivity's views for ButterKnife. bind looks up each required view by
 * id, stores it in the matching target field, and for the root layout and the two buttons attaches
 * a debounced click listener that calls the target's handler. unbind clears every field it set.
 */
package com.jalveza.android.ui.tabmenufragments.activity.view;

import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.jalveza.android.R;

public class NotificationsAlertActivity$$ViewBinder<T extends com.jalveza.android.ui.tabmenufragments.activity.view.NotificationsAlertActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // One lookup serves two bindings: the root layout field and its click handler, so a tap on the
    // background calls onMainViewClicked.
    view = finder.findRequiredView(source, R.id.activity_notifications_alert, "field 'mainLayout' and method 'onMainViewClicked'");
    target.mainLayout = finder.castView(view, R.id.activity_notifications_alert, "field 'mainLayout'");
    // A debounced listener, so a rapid repeat tap does not call the handler twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.onMainViewClicked();
      }
    });
    view = finder.findRequiredView(source, R.id.listView, "field 'mListView'");
    target.mListView = finder.castView(view, R.id.listView, "field 'mListView'");
    view = finder.findRequiredView(source, R.id.btnClearAll, "field 'mBtnClearAll' and method 'onClearAllButtonClicked'");
    target.mBtnClearAll = finder.castView(view, R.id.btnClearAll, "field 'mBtnClearAll'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.onClearAllButtonClicked();
      }
    });
    view = finder.findRequiredView(source, R.id.btnClear, "field 'mBtnClear' and method 'onClearButtonClicked'");
    target.mBtnClear = finder.castView(view, R.id.btnClear, "field 'mBtnClear'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.onClearButtonClicked();
      }
    });
    view = finder.findRequiredView(source, R.id.emptyText, "field 'mEmptyText'");
    target.mEmptyText = finder.castView(view, R.id.emptyText, "field 'mEmptyText'");
  }

  /**
   * Clears each field bind assigned, so the activity holds no view references after unbinding.
   */
  @Override public void unbind(T target) {
    target.mainLayout = null;
    target.mListView = null;
    target.mBtnClearAll = null;
    target.mBtnClear = null;
    target.mEmptyText = null;
  }
}
