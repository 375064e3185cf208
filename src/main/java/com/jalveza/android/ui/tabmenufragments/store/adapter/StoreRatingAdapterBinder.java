/*
 * Declares the single bind callback the rating delegator calls for each row.
 */
package com.jalveza.android.ui.tabmenufragments.store.adapter;

public interface StoreRatingAdapterBinder {

    public void bindViewHolder(StoreRatingAdapterHolders.RatingsViewHolder holder, int position);

}
