/*
 * Binds the three views that StoreMainFragment declares from the inflated layout and attaches a
 * click handler to the search button that calls goToSearch. unbind clears the same three fields so
 * the fragment holds no views once they are released.
 */
package com.jalveza.android.ui.tabmenufragments.store.view;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.jalveza.android.R;

public class StoreMainFragment$$ViewBinder<T extends StoreMainFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with the given description if the id is absent from the layout, so
    // every bound field is non-null once bind returns.
    view = finder.findRequiredView(source, R.id.actions_list_view, "field 'mListView'");
    target.mListView = finder.castView(view, R.id.actions_list_view, "field 'mListView'");
    view = finder.findRequiredView(source, R.id.fab_search, "field 'mSearchFAB' and method 'goToSearch'");
    target.mSearchFAB = finder.castView(view, R.id.fab_search, "field 'mSearchFAB'");
    // The debouncing listener drops taps that arrive in quick succession, so a double tap starts
    // only one search screen.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.goToSearch();
      }
    });
    view = finder.findRequiredView(source, R.id.link_lost, "field 'mLinkStateImage'");
    target.mLinkStateImage = finder.castView(view, R.id.link_lost, "field 'mLinkStateImage'");
  }

  @Override public void unbind(T target) {
    target.mListView = null;
    target.mSearchFAB = null;
    target.mLinkStateImage = null;
  }
}
