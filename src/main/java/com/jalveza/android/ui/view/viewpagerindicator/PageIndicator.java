/*
 * Extends ViewPager.OnPageChangeListener with methods to attach a ViewPager, optionally at a start
 * position, select an item, take a separate page-change listener and refresh after data changes.
 */
package com.jalveza.android.ui.view.viewpagerindicator;

import android.support.v4.view.ViewPager;

public interface PageIndicator extends ViewPager.OnPageChangeListener {

    public void setViewPager(ViewPager view);

    public void setViewPager (ViewPager view, int startPosition);

    public void setCurrentItem(int item);

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener);

    public void notifyDataSetChanged();
}
