/*
 * Looks up the scroll view and the skip button for an UpdateWatchActivity, stores them in its
 * package-visible fields and routes skip-button clicks to skipButton(). unbind sets both fields
 * back to null.
 */
package com.jalveza.com.android.vos.update;

import android.view.View;
import android.widget.Button;
import android.widget.ScrollView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.jalveza.android.R;

public class UpdateWatchActivity$$ViewBinder<T extends com.jalveza.com.android.vos.update.UpdateWatchActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.updateTextScroll, "field 'mUpdateTextScroll'");
    target.mUpdateTextScroll = finder.castView(view, R.id.updateTextScroll, "field 'mUpdateTextScroll'");
    view = finder.findRequiredView(source, R.id.skipButton, "field 'mSkipButton' and method 'skipButton'");
    target.mSkipButton = finder.castView(view, R.id.skipButton, "field 'mSkipButton'");
    // The debouncing listener ignores a click that follows too closely on another, so a quick
    // double tap calls skipButton() only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View view) {
        target.skipButton();
      }
    });
  }
  @Override public void unbind(T target) {
    target.mUpdateTextScroll = null;
    target.mSkipButton = null;
  }
}
