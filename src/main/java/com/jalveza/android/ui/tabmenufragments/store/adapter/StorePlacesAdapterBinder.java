/*
 * Declares the init and bind callbacks, one pair per row holder type, that the store place
 * delegator calls on its adapter; init runs once when a row is created and bind each time a
 * position is shown.
 */
package com.jalveza.android.ui.tabmenufragments.store.adapter;

import android.view.View;
import android.view.ViewGroup;

public interface StorePlacesAdapterBinder {

    public void initViewHolder(StorePlacesAdapterHolders.RowSimpleViewHolder holder, View view, ViewGroup parent);

    public void bindViewHolder(StorePlacesAdapterHolders.RowSimpleViewHolder holder, int position);

    public void initViewHolder(StorePlacesAdapterHolders.RowSimpleStreamViewHolder holder, View view, ViewGroup parent);

    public void bindViewHolder(StorePlacesAdapterHolders.RowSimpleStreamViewHolder holder, int position);

    public void initViewHolder(StorePlacesAdapterHolders.RowTopViewHolder holder, View view, ViewGroup parent);

    public void bindViewHolder(StorePlacesAdapterHolders.RowTopViewHolder holder, int position);

}
