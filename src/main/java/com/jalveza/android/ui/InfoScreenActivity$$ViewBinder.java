/*
 * Binds the five view fields of an InfoScreenActivity to their views by resource id through
 * ButterKnife, and clears them again. bind looks up each required view in the source and casts it
 * to the field's type. unbind sets every field back to null so the target no longer holds the
 * views.
 */
package com.jalveza.android.ui;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.jalveza.android.R;

public class InfoScreenActivity$$ViewBinder<T extends InfoScreenActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * Each lookup is required, so all five ids must be present in the content view before bind runs.
   * The quoted text names the field in the error raised when one is missing.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.info_screen_layout, "field 'layout'");
    target.layout = finder.castView(view, R.id.info_screen_layout, "field 'layout'");
    view = finder.findRequiredView(source, R.id.logo_image, "field 'mVectorLogo'");
    target.mVectorLogo = finder.castView(view, R.id.logo_image, "field 'mVectorLogo'");
    view = finder.findRequiredView(source, R.id.logo_vector_text, "field 'mVectorTextLogo'");
    target.mVectorTextLogo = finder.castView(view, R.id.logo_vector_text, "field 'mVectorTextLogo'");
    view = finder.findRequiredView(source, R.id.info_text, "field 'mInfoText'");
    target.mInfoText = finder.castView(view, R.id.info_text, "field 'mInfoText'");
    view = finder.findRequiredView(source, R.id.retry_button, "field 'mRetryButton'");
    target.mRetryButton = finder.castView(view, R.id.retry_button, "field 'mRetryButton'");
  }

  @Override public void unbind(T target) {
    target.layout = null;
    target.mVectorLogo = null;
    target.mVectorTextLogo = null;
    target.mInfoText = null;
    target.mRetryButton = null;
  }
}
