/*
 * Looks up each required view of a StoreItemDetailsActivity by resource id, casts it to its
 * field's widget type and stores it on the target, then attaches debounced click listeners that
 * forward taps on the action button and the reviews, report and rating rows to the activity's
 * handler methods. bind needs the activity's layout to be set already, because findRequiredView
 * throws when an id is absent from source. unbind nulls the same eleven fields so the views can be
 * released. The quoted text passed with each lookup names the field or method and only feeds that
 * failure message.
 */
package com.jalveza.android.ui.tabmenufragments.store.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.jalveza.android.R;
import com.jalveza.android.ui.view.circularprogress.CircularProgressBar;
import com.jalveza.android.ui.view.ratingbar.ProperRatingBar;

public class StoreItemDetailsActivity$$ViewBinder<T extends StoreItemDetailsActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * One local view is reused for every lookup, so where a field also has a click method the
   * listener must be set right after that field's cast, before view is reassigned.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.image_view, "field 'mImageView'");
    target.mImageView = finder.<ImageView>castView(view, R.id.image_view, "field 'mImageView'");
    view = finder.findRequiredView(source, R.id.name_text_view, "field 'mAppName'");
    target.mAppName = finder.<TextView>castView(view, R.id.name_text_view, "field 'mAppName'");
    view = finder.findRequiredView(source, R.id.description_text_view, "field 'mAppDescription'");
    target.mAppDescription = finder.<TextView>castView(view, R.id.description_text_view, "field 'mAppDescription'");
    // This view backs both a field and a click method, which is why the description names both.
    view = finder.findRequiredView(source, R.id.action_button, "field 'mActionButton' and method 'onActionClick'");
    target.mActionButton = finder.<ImageView>castView(view, R.id.action_button, "field 'mActionButton'");
    // The debouncing listener ignores a second tap that lands before the first has been handled,
    // so onActionClick runs once for a quick double tap.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onActionClick();
      }
    });
    view = finder.findRequiredView(source, R.id.progress_bar, "field 'mProgressBar'");
    target.mProgressBar = finder.<CircularProgressBar>castView(view, R.id.progress_bar, "field 'mProgressBar'");
    view = finder.findRequiredView(source, R.id.img_installed, "field 'mImgInstalled'");
    target.mImgInstalled = finder.<ImageView>castView(view, R.id.img_installed, "field 'mImgInstalled'");
    view = finder.findRequiredView(source, R.id.extended_description, "field 'mExtendedDescription'");
    target.mExtendedDescription = finder.<TextView>castView(view, R.id.extended_description, "field 'mExtendedDescription'");
    view = finder.findRequiredView(source, R.id.rating_bar, "field 'mRatingBar'");
    target.mRatingBar = finder.<ProperRatingBar>castView(view, R.id.rating_bar, "field 'mRatingBar'");
    view = finder.findRequiredView(source, R.id.reviews_layout, "field 'mReviewsLayout' and method 'onReviewsClick'");
    target.mReviewsLayout = finder.<RelativeLayout>castView(view, R.id.reviews_layout, "field 'mReviewsLayout'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onReviewsClick();
      }
    });
    view = finder.findRequiredView(source, R.id.report_abuse_layout, "field 'mReportLayout' and method 'onReportAbuseClick'");
    target.mReportLayout = finder.<RelativeLayout>castView(view, R.id.report_abuse_layout, "field 'mReportLayout'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onReportAbuseClick();
      }
    });
    view = finder.findRequiredView(source, R.id.rating_layout, "field 'mRatingLayout' and method 'onRatingLayoutClick'");
    target.mRatingLayout = finder.<RelativeLayout>castView(view, R.id.rating_layout, "field 'mRatingLayout'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onRatingLayoutClick();
      }
    });
  }

  /**
   * Clears exactly the fields assigned in bind; the click listeners stay attached to the views
   * themselves.
   */
  @Override public void unbind(T target) {
    target.mImageView = null;
    target.mAppName = null;
    target.mAppDescription = null;
    target.mActionButton = null;
    target.mProgressBar = null;
    target.mImgInstalled = null;
    target.mExtendedDescription = null;
    target.mRatingBar = null;
    target.mReviewsLayout = null;
    target.mReportLayout = null;
    target.mRatingLayout = null;
  }
}
