/*
 * Binds the four required views of StoreItemDetailsRatingsActivity by id and cast, and routes a
 * debounced tap on the floating add button to addRatingButton; unbind nulls those four fields
 * again. Binding needs the activity's layout already set, since every lookup is required.
 */
package com.jalveza.android.ui.tabmenufragments.store.view;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.software.shell.fab.ActionButton;
import com.jalveza.android.R;
import com.jalveza.android.ui.view.circularprogress.CircularProgressBar;

public class StoreItemDetailsRatingsActivity$$ViewBinder<T extends StoreItemDetailsRatingsActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.empty_text, "field 'mEmptyText'");
    target.mEmptyText = finder.<TextView>castView(view, R.id.empty_text, "field 'mEmptyText'");
    view = finder.findRequiredView(source, R.id.item_rating_list_view, "field 'mItemRatingListView'");
    target.mItemRatingListView = finder.<ListView>castView(view, R.id.item_rating_list_view, "field 'mItemRatingListView'");
    view = finder.findRequiredView(source, R.id.progress_bar, "field 'mProgressBar'");
    target.mProgressBar = finder.<CircularProgressBar>castView(view, R.id.progress_bar, "field 'mProgressBar'");
    // The listener is set on the same view just cast to mFabAdd, so the field and the handler both
    // refer to the floating button.
    view = finder.findRequiredView(source, R.id.fab_add, "field 'mFabAdd' and method 'addRatingButton'");
    target.mFabAdd = finder.<ActionButton>castView(view, R.id.fab_add, "field 'mFabAdd'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.addRatingButton();
      }
    });
  }

  @Override public void unbind(T target) {
    target.mEmptyText = null;
    target.mItemRatingListView = null;
    target.mProgressBar = null;
    target.mFabAdd = null;
  }
}
