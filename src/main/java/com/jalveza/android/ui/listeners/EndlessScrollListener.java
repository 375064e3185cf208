package com.jalveza.android.ui.listeners;

import android.widget.AbsListView;

import com.jalveza.android.ui.store.OnEndListCallback;

/**
 * Asks for the next page when the last row of the list becomes visible. The screen loads the
 * start page itself, so the first request is for startPage + 1. No new page is asked for until
 * the list has grown, so a last page that adds nothing ends the requests.
 */
public class EndlessScrollListener implements AbsListView.OnScrollListener {

    private final OnEndListCallback mCallback;
    private final int mStartPage;
    private int mCurrentPage;
    private int mPreviousTotal = 0;
    private boolean mLoading = true;

    public EndlessScrollListener(OnEndListCallback callback, int startPage) {
        mCallback = callback;
        mStartPage = startPage;
        mCurrentPage = startPage;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // A shrinking list was refilled from its start page, for example by a new search.
        if (totalItemCount < mPreviousTotal) {
            mCurrentPage = mStartPage;
            mPreviousTotal = totalItemCount;
            mLoading = false;
        }

        if (mLoading && totalItemCount > mPreviousTotal) {
            mLoading = false;
            mPreviousTotal = totalItemCount;
        }

        if (!mLoading && totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount) {
            mLoading = true;
            mPreviousTotal = totalItemCount;
            mCallback.execute(++mCurrentPage);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }
}
