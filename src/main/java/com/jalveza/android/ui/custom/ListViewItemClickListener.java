/*
 * Opens the store item details screen for a tapped row. It looks up the row's `StoreElement` in
 * the adapter and passes it to `StoreItemDetailsActivity` as the extra "item".
 */
package com.jalveza.android.ui.custom;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.jalveza.android.models.StoreElement;
import com.jalveza.android.ui.adapter.ListViewAdapter;
import com.jalveza.android.ui.tabmenufragments.store.view.StoreItemDetailsActivity;

public class ListViewItemClickListener implements AdapterView.OnItemClickListener {

    private Context mContext;
    ListViewAdapter listViewAdapter;
    ListView listView;

    public ListViewItemClickListener(Context context, ListViewAdapter listViewAdapter, ListView listView) {
        mContext = context;
        this.listViewAdapter = listViewAdapter;
        this.listView = listView;
    }

    /**
     * `position` indexes the adapter directly. The stored `listView` and the `id` argument are not
     * consulted.
     */
    @Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        StoreElement model = listViewAdapter.getItem(position);

        Intent intent = new Intent(mContext, StoreItemDetailsActivity.class);
        intent.putExtra("item", model);

        // Starts the activity from the context given at construction.
        mContext.startActivity(intent);
    }
}
