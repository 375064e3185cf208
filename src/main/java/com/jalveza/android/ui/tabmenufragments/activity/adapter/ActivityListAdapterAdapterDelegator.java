/*
 * Builds and fills list rows for ActivityListAdapter, which has a single row kind, view type 0.
 * onCreateViewHolder inflates the row layout, creates a RowOneViewHolder, stores it in the view's
 * tag and calls the adapter's initViewHolder. onBindViewHolder reads that tag back and passes the
 * holder and position to the adapter's bindViewHolder. Both methods cast the adapter to
 * ActivityListAdapter and ActivityListAdapterBinder, and checkBinderInterfaceImplemented rejects
 * an adapter without the binder interface by throwing a RuntimeException.
 */
package com.jalveza.android.ui.tabmenufragments.activity.adapter;

import android.annotation.SuppressLint;
import android.view.View;
import android.view.ViewGroup;

import com.hannesdorfmann.annotatedadapter.AbsListViewAdapterDelegator;
import com.hannesdorfmann.annotatedadapter.AbsListViewAnnotatedAdapter;
import com.jalveza.android.R;

public class ActivityListAdapterAdapterDelegator implements AbsListViewAdapterDelegator {

    @Override
    public void checkBinderInterfaceImplemented(AbsListViewAnnotatedAdapter adapter) {
        if (!(adapter instanceof ActivityListAdapterBinder)) {
            throw new RuntimeException("The adapter class ActivityListAdapter must implement the " +
                    "binder interface ActivityListAdapterBinder ");
        }
    }
    @Override
    public int getViewTypeCount() {
        // One type, matching the single case 0 in both switches below.
        return 1;
    }
    @Override
    @SuppressLint("ResourceType")
    public View onCreateViewHolder(AbsListViewAnnotatedAdapter adapter, ViewGroup parent, int viewType) {
        final ActivityListAdapter ad = (ActivityListAdapter) adapter;

        switch (viewType) {
            case 0:

                View view0 = ad.getInflater().inflate(R.layout.activity_info_row_1, parent, false);
                ActivityListAdapterHolders.RowOneViewHolder vh0 = new ActivityListAdapterHolders.RowOneViewHolder(view0);
                // The tag is the only link from the row view back to its holder; without it
                // onBindViewHolder would pass null to bindViewHolder.
                view0.setTag(vh0);
                ActivityListAdapterBinder binder = (ActivityListAdapterBinder) ad;
                // initViewHolder runs once per inflated view, before any bindViewHolder call for
                // that view.
                binder.initViewHolder(vh0, view0, parent);
                return view0;
            default:
                throw new IllegalArgumentException("Unknown view type " + viewType);
        }
    }
    @Override
    public void onBindViewHolder(AbsListViewAnnotatedAdapter adapter, View view, int position, int viewType) {
        final ActivityListAdapter ad = (ActivityListAdapter) adapter;
        ActivityListAdapterBinder binder = (ActivityListAdapterBinder) adapter;

        Object viewHolder = view.getTag();

        switch (viewType) {
            case 0:
                binder.bindViewHolder((ActivityListAdapterHolders.RowOneViewHolder) viewHolder, position);
                break;
            default:
                // Any view type other than 0 has no binder method, so it is rejected instead of
                // being silently skipped.
                throw new IllegalArgumentException("Binder method not found");
        }
    }
}
