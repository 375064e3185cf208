/*
 * Callbacks the delegator makes on ActivityListAdapter: initViewHolder once after a row is
 * inflated, and bindViewHolder for each position shown.
 */
package com.jalveza.android.ui.tabmenufragments.activity.adapter;

import android.view.View;
import android.view.ViewGroup;

public interface ActivityListAdapterBinder {
    void initViewHolder(ActivityListAdapterHolders.RowOneViewHolder binder, View view, ViewGroup parent);
    void bindViewHolder(ActivityListAdapterHolders.RowOneViewHolder binder, int position);
}
