/*
 * Attaches StoreAddRatingActivity's progress bar, rating bar and comment field by view id when
 * ButterKnife.bind is called on that activity. unbind nulls the same three fields again. A missing
 * id or a wrong view type makes the lookup throw, naming the quoted field.
 */
package com.jalveza.android.ui.tabmenufragments.store.view;

import android.view.View;

import butterknife.ButterKnife;

import com.jalveza.android.R;

public class StoreAddRatingActivity$$ViewBinder<T extends StoreAddRatingActivity> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.progress_bar, "field 'mProgressBar'");
        target.mProgressBar = finder.castView(view, R.id.progress_bar, "field 'mProgressBar'");
        view = finder.findRequiredView(source, R.id.rating_bar, "field 'mRatingBar'");
        target.mRatingBar = finder.castView(view, R.id.rating_bar, "field 'mRatingBar'");
        view = finder.findRequiredView(source, R.id.comment_text, "field 'mCommentEdit'");
        target.mCommentEdit = finder.castView(view, R.id.comment_text, "field 'mCommentEdit'");
    }

    @Override
    public void unbind(T target) {
        // The activity calls unbind from onDestroy, so these fields must not be used after that
        // point.
        target.mProgressBar = null;
        target.mRatingBar = null;
        target.mCommentEdit = null;
    }
}
