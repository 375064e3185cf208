/*
 * Wires the rating adapter's single row type: onCreateViewHolder inflates the row, builds its
 * holder and stores it as the view's tag, and onBindViewHolder hands that tag to the adapter's
 * bind method. No init callback is made, matching the binder interface, which declares only a bind
 * method. The adapter must implement that interface or checkBinderInterfaceImplemented throws.
 */
package com.jalveza.android.ui.tabmenufragments.store.adapter;

import android.annotation.SuppressLint;
import android.view.View;
import android.view.ViewGroup;

import com.hannesdorfmann.annotatedadapter.AbsListViewAdapterDelegator;
import com.hannesdorfmann.annotatedadapter.AbsListViewAnnotatedAdapter;
import com.jalveza.android.R;

/**
 * Creates and binds the view holders of {@link StoreRatingAdapter}.
 */
public class StoreRatingAdapterAdapterDelegator implements AbsListViewAdapterDelegator {

    @Override
    public void checkBinderInterfaceImplemented(AbsListViewAnnotatedAdapter adapter) {
        if (!(adapter instanceof StoreRatingAdapterBinder))
            throw new RuntimeException(
                    "The adapter class StoreRatingAdapter must implement the binder interface StoreRatingAdapterBinder ");
    }

    @Override
    public int getViewTypeCount() {
        // One type only, matching getItemViewType, which always returns 0.
        return 1;
    }

    @SuppressLint("ResourceType")
    @Override
    public View onCreateViewHolder(AbsListViewAnnotatedAdapter self, ViewGroup parent, int type) {

        View view;

        StoreRatingAdapter adapter = (StoreRatingAdapter) self;

        // Any type other than 0 throws before anything is inflated.
        if (type != adapter.ratings) {
            throw new IllegalArgumentException("Unknown view type " + type);
        }

        view = adapter.getInflater().inflate(R.layout.list_store_rating, parent, false);

        StoreRatingAdapterHolders.RatingsViewHolder holder = new StoreRatingAdapterHolders.RatingsViewHolder(view);
        // onBindViewHolder retrieves the holder from this tag on every bind.
        view.setTag(holder);

        return view;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(
            final AbsListViewAnnotatedAdapter self, View view, final int position, int type) {

        StoreRatingAdapter adapter = (StoreRatingAdapter) self;
        StoreRatingAdapterBinder binder = (StoreRatingAdapterBinder) self;

        Object holder = view.getTag();
        if (type  == adapter.ratings) {
            binder.bindViewHolder((StoreRatingAdapterHolders.RatingsViewHolder)holder, position);
        } else {
            throw new IllegalArgumentException("Binder method not found");
        }

    }
}
