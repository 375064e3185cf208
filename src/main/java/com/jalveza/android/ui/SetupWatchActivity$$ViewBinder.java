/*
 * Wires the setup activity's views to its fields once its layout is set. bind looks up each
 * required view by resource id through the finder, casts it to the field's type and stores it on
 * the target. It also gives the retry button a debounced click handler that calls retryButton.
 * unbind clears the same five fields so the target no longer holds the views.
 */
package com.jalveza.android.ui;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.github.lzyzsd.circleprogress.DonutProgress;
import com.jalveza.android.R;
import com.jalveza.android.ui.view.circularprogress.CircularProgressBar;

public class SetupWatchActivity$$ViewBinder<T extends SetupWatchActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.watch_update_version_status_text, "field 'mInfoText'");
    target.mInfoText = finder.castView(view, R.id.watch_update_version_status_text, "field 'mInfoText'");
    view = finder.findRequiredView(source, R.id.mDownloadingProgress, "field 'mDownloadingProgress'");
    target.mDownloadingProgress = finder.castView(view, R.id.mDownloadingProgress, "field 'mDownloadingProgress'");
    view = finder.findRequiredView(source, R.id.watch_update_completed_percentage, "field 'mUpdateProgress'");
    target.mUpdateProgress = finder.castView(view, R.id.watch_update_completed_percentage, "field 'mUpdateProgress'");
    view = finder.findRequiredView(source, R.id.mWaitingProgress, "field 'mWaitingProgress'");
    target.mWaitingProgress = finder.castView(view, R.id.mWaitingProgress, "field 'mWaitingProgress'");
    // This one lookup serves both the field and the click binding, so its description names both
    // for any missing-view error.
    view = finder.findRequiredView(source, R.id.retry, "field 'mButtonRetry' and method 'retryButton'");
    target.mButtonRetry = finder.castView(view, R.id.retry, "field 'mButtonRetry'");
    // The debounced listener filters rapid repeat taps, so a double tap does not restart setup
    // twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.retryButton();
      }
    });
  }

  @Override
  public void unbind(T target) {
    target.mInfoText = null;
    target.mDownloadingProgress = null;
    target.mUpdateProgress = null;
    target.mWaitingProgress = null;
    target.mButtonRetry = null;
  }
}
