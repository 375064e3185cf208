/*
 * The single callback the delegator uses to fill a notification row for a position.
 */
package com.jalveza.android.ui.tabmenufragments.activity.adapter;

public interface NotificationAlertListAdapterBinder {
    void bindViewHolder(NotificationAlertListAdapterHolders.RowViewHolder binder, int position);
}
