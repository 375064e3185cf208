/*
 * Creates and fills rows for NotificationAlertListAdapter, which has one row kind, view type 0.
 * onCreateViewHolder inflates row_notification_alert, builds a RowViewHolder that finds the button
 * and date view, and stores it in the view's tag. onBindViewHolder reads the tag back and passes
 * it with the position to the adapter's bindViewHolder. No init callback runs after inflation,
 * because the binder interface only declares a bind method.
 */
package com.jalveza.android.ui.tabmenufragments.activity.adapter;

import android.annotation.SuppressLint;
import android.view.View;
import android.view.ViewGroup;

import com.hannesdorfmann.annotatedadapter.AbsListViewAdapterDelegator;
import com.hannesdorfmann.annotatedadapter.AbsListViewAnnotatedAdapter;
import com.jalveza.android.R;

public class NotificationAlertListAdapterAdapterDelegator implements AbsListViewAdapterDelegator {

    @Override
    public void checkBinderInterfaceImplemented(AbsListViewAnnotatedAdapter adapter) {
        // Fails at once with a clear message rather than with a ClassCastException at the first
        // bind.
        if (!(adapter instanceof NotificationAlertListAdapterBinder)) {
            throw new RuntimeException("The adapter class NotificationAlertListAdapter must implement the " +
                    "binder interface NotificationAlertListAdapterBinder ");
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
        final NotificationAlertListAdapter ad = (NotificationAlertListAdapter) adapter;

        switch(viewType) {
            case 0:
                View view0 = ad.getInflater().inflate(R.layout.row_notification_alert, parent, false);
                NotificationAlertListAdapterHolders.RowViewHolder vh0 = new NotificationAlertListAdapterHolders.RowViewHolder(view0);
                // Without the tag, onBindViewHolder would pass null, and bindViewHolder would fail
                // on its first access to the holder's fields.
                view0.setTag(vh0);

                return view0;
            default:
                throw new IllegalArgumentException("Unknown view type " + viewType);
        }
    }
    @Override
    public void onBindViewHolder(AbsListViewAnnotatedAdapter adapter, View view, int position, int viewType) {
        final NotificationAlertListAdapter ad = (NotificationAlertListAdapter) adapter;
        NotificationAlertListAdapterBinder binder = (NotificationAlertListAdapterBinder) adapter;

        Object viewHolder = view.getTag();

        switch (viewType) {
            case 0:
                binder.bindViewHolder((NotificationAlertListAdapterHolders.RowViewHolder) viewHolder, position);
                break;
            default:
                // View types other than 0 have no bind method here.
                throw new IllegalArgumentException("Binder method not found");
        }
    }
}
