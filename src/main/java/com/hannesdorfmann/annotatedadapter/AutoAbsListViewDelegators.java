/*
 * Picks the delegator for an annotated list adapter by testing its runtime class against four
 * adapter classes in a fixed order, and builds a new delegator on each call.
 */
package com.hannesdorfmann.annotatedadapter;

import com.jalveza.android.ui.tabmenufragments.activity.adapter.ActivityListAdapter;
import com.jalveza.android.ui.tabmenufragments.activity.adapter.ActivityListAdapterAdapterDelegator;
import com.jalveza.android.ui.tabmenufragments.activity.adapter.NotificationAlertListAdapter;
import com.jalveza.android.ui.tabmenufragments.activity.adapter.NotificationAlertListAdapterAdapterDelegator;
import com.jalveza.android.ui.tabmenufragments.store.adapter.StorePlacesAdapter;
import com.jalveza.android.ui.tabmenufragments.store.adapter.StorePlacesAdapterAdapterDelegator;
import com.jalveza.android.ui.tabmenufragments.store.adapter.StoreRatingAdapter;
import com.jalveza.android.ui.tabmenufragments.store.adapter.StoreRatingAdapterAdapterDelegator;

/**
 * Loaded by name in the AbsListViewAnnotatedAdapter constructor. Gives each annotated adapter its
 * checked-in delegator; null for any other adapter, which that constructor rejects.
 */
public class AutoAbsListViewDelegators implements AbsListViewDelegators {

    @Override
    public AbsListViewAdapterDelegator getDelegator(AbsListViewAnnotatedAdapter adapter) {
        // The first matching instanceof wins, so an adapter extending one of these classes gets
        // that class's delegator; a subclass that needs its own delegator would have to be tested
        // before its parent.
        if (adapter instanceof StorePlacesAdapter) {
            return new StorePlacesAdapterAdapterDelegator();
        }
        if (adapter instanceof StoreRatingAdapter) {
            return new StoreRatingAdapterAdapterDelegator();
        }
        if (adapter instanceof ActivityListAdapter) {
            return new ActivityListAdapterAdapterDelegator();
        }
        if (adapter instanceof NotificationAlertListAdapter) {
            return new NotificationAlertListAdapterAdapterDelegator();
        }
        // Also reached for a null adapter, since instanceof is false for null.
        return null;
    }
}
