/*
 * Finds the required comment EditText in the activity's layout and assigns it to mCommentEdit.
 * unbind clears that reference again.
 */
package com.jalveza.android.ui.tabmenufragments.store.view;

import android.view.View;

import butterknife.ButterKnife;

import com.jalveza.android.R;

public class StoreReportAbuseActivity$$ViewBinder<T extends StoreReportAbuseActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.comment_text, "field 'mCommentEdit'");
    target.mCommentEdit = finder.castView(view, R.id.comment_text, "field 'mCommentEdit'");
  }

  @Override public void unbind(T target) {
    target.mCommentEdit = null;
  }
}
