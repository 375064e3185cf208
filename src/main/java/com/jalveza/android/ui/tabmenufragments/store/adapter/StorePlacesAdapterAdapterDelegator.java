/*
 * onCreateViewHolder inflates the layout for the type, builds the matching holder, stores it as
 * the view's tag and lets the adapter initialise it; onBindViewHolder later reads that tag back
 * and passes it to the adapter's bind method for the same type. The adapter has to implement the
 * binder interface, which checkBinderInterfaceImplemented enforces by throwing.
 */
package com.jalveza.android.ui.tabmenufragments.store.adapter;

import android.annotation.SuppressLint;
import android.view.View;
import android.view.ViewGroup;

import com.hannesdorfmann.annotatedadapter.AbsListViewAdapterDelegator;
import com.hannesdorfmann.annotatedadapter.AbsListViewAnnotatedAdapter;
import com.jalveza.android.R;

/**
 * Creates and binds the view holders of {@link StorePlacesAdapter} by view type.
 */
public class StorePlacesAdapterAdapterDelegator implements AbsListViewAdapterDelegator {

    @Override
    public void checkBinderInterfaceImplemented(AbsListViewAnnotatedAdapter adapter) {
        if (!(adapter instanceof StorePlacesAdapterBinder))
            throw new RuntimeException(
                    "The adapter class StorePlacesAdapter must implement the binder interface StorePlacesAdapterBinder ");
    }

    @Override
    public int getViewTypeCount() {
        // Must cover every id getItemViewType returns; list views expect types from 0 to this
        // count minus one, here 0, 1 and 2.
        return 3;
    }

    @SuppressLint("ResourceType")
    @Override
    public View onCreateViewHolder(AbsListViewAnnotatedAdapter self, ViewGroup parent, int type) {

        View view;

        StorePlacesAdapter adapter = (StorePlacesAdapter) self;

        if (type == adapter.rowSimple) {

            // attachToRoot is false: the parent only supplies layout params, and the list view
            // attaches the row itself.
            view = adapter.getInflater().inflate(R.layout.row_store_places, parent, false);

            StorePlacesAdapterHolders.RowSimpleViewHolder holder = new StorePlacesAdapterHolders.RowSimpleViewHolder(view);
            // The tag is how onBindViewHolder finds this holder again when the row is reused.
            view.setTag(holder);

            //Initialize the holder's view injected by external developer/user
            StorePlacesAdapterBinder binder = (StorePlacesAdapterBinder) self;
            binder.initViewHolder(holder, view, parent);

        } else if (type == adapter.rowSimpleStream) {

            view = adapter.getInflater().inflate(R.layout.row_store_places_2, parent, false);

            StorePlacesAdapterHolders.RowSimpleStreamViewHolder holder = new StorePlacesAdapterHolders.RowSimpleStreamViewHolder(view);
            view.setTag(holder);

            //Initialize the holder's view injected by external developer/user
            StorePlacesAdapterBinder binder = (StorePlacesAdapterBinder) self;
            binder.initViewHolder(holder, view, parent);

        } else {

            // Any id other than the three declared types fails here rather than returning no view.
            if (type != adapter.rowTop) {
                throw new IllegalArgumentException("Unknown view type " + type);
            }

            view = adapter.getInflater().inflate(R.layout.row_store_places_top, parent, false);

            StorePlacesAdapterHolders.RowTopViewHolder holder = new StorePlacesAdapterHolders.RowTopViewHolder(view);
            view.setTag(holder);

            //Initialize the holder's view injected by external developer/user
            StorePlacesAdapterBinder binder = (StorePlacesAdapterBinder) self;
            binder.initViewHolder(holder, view, parent);
        } 

        return view;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(
            final AbsListViewAnnotatedAdapter self, View view, final int position, int type) {

        StorePlacesAdapter adapter = (StorePlacesAdapter) self;

        StorePlacesAdapterBinder binder = (StorePlacesAdapterBinder) self;
        // The holder class in the tag depends on the type the view was created for, so each cast
        // below must follow that same type.
        Object holder = view.getTag();

        if (type == adapter.rowSimple) {
            binder.bindViewHolder((StorePlacesAdapterHolders.RowSimpleViewHolder)holder, position);
        } else if (adapter.rowSimpleStream == type) {
            binder.bindViewHolder((StorePlacesAdapterHolders.RowSimpleStreamViewHolder)holder, position);
        } else if (adapter.rowTop == type) {
            binder.bindViewHolder((StorePlacesAdapterHolders.RowTopViewHolder)holder, position);
        } else {
            // An unknown type throws instead of leaving the row unbound.
            throw new IllegalArgumentException("Binder method not found");
        }

    }
}
