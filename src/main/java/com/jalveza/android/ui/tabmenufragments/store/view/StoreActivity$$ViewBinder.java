/*
 * Attaches StoreActivity's views and its search-button click handler when ButterKnife.bind is
 * called with a StoreActivity, and clears them again on unbind. For each view, bind looks it up by
 * id in the source, casts it to the field's type and stores it on the target. A required id that
 * is missing or has the wrong type makes ButterKnife throw, and the quoted text names the field in
 * that error.
 */
package com.jalveza.android.ui.tabmenufragments.store.view;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.jalveza.android.R;

public class StoreActivity$$ViewBinder<T extends StoreActivity> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.storeWatchfacesListView, "field 'mStoreAppsListView'");
        target.mStoreAppsListView = finder.castView(view, R.id.storeWatchfacesListView, "field 'mStoreAppsListView'");
        view = finder.findRequiredView(source, R.id.progress_bar, "field 'mProgressBar'");
        target.mProgressBar = finder.castView(view, R.id.progress_bar, "field 'mProgressBar'");
        view = finder.findRequiredView(source, R.id.emptyText, "field 'mEmptyText'");
        target.mEmptyText = finder.castView(view, R.id.emptyText, "field 'mEmptyText'");
        // The search button's lookup names both the field and the click method, because this one
        // view backs both bindings.
        view = finder.findRequiredView(source, R.id.fab_search, "field 'mSearchFAB' and method 'goToSearch'");
        target.mSearchFAB = finder.castView(view, R.id.fab_search, "field 'mSearchFAB'");
        // DebouncingOnClickListener drops further clicks that arrive within a short window, so a
        // fast double tap calls goToSearch only once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.goToSearch();
            }
        });
    }

    @Override
    public void unbind(T target) {
        // Nulling the fields lets the activity drop its view references; any use of them after
        // unbind fails.
        target.mStoreAppsListView = null;
        target.mProgressBar = null;
        target.mEmptyText = null;
        target.mSearchFAB = null;
    }
}
