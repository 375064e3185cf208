/*
 * A horizontal scroller that fills its first child container with views from an adapter, attaches
 * a long-click listener to each item, and lets callers switch off touch interception. setAdapter
 * replaces the container's children and then calls redrawViews, which also runs whenever the
 * window regains focus, re-attaching listeners and resetting both indices to 1. The view must
 * already hold a child ViewGroup before setAdapter is called.
 */
package com.jalveza.android.ui.watchmaker.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.jalveza.android.events.ZeroChildException;
import com.jalveza.android.ui.adapter.CustomScrollViewAdapter;
import com.jalveza.android.ui.custom.MyLongClickListener;

public class CustomScrollView extends HorizontalScrollView {

    Context context;
    private CustomScrollViewAdapter mAdapter;
    private int currIndex;
    /**
     * Starts at 1, the same value redrawViews resets it to.
     */
    int prevIndex=1;
    private static final int SWIPE_MIN_DISTANCE = 120;
    private static final int SWIPE_MAX_OFF_PATH = 250;
    private static final int SWIPE_THRESHOLD_VELOCITY = 50;
    /**
     * When false, onInterceptTouchEvent returns false, so the scroller never takes a gesture away
     * from its children.
     */
    private boolean mScrollable = true;

    public CustomScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public CustomScrollViewAdapter getAdapter() {
        return mAdapter;
    }

    /**
     * The adapter is stored before filling, so after a ZeroChildException it stays set while the
     * container is left untouched; a null adapter is stored and filling is skipped.
     */
    public void setAdapter(CustomScrollViewAdapter mAdapter) {
        this.mAdapter = mAdapter;
        try {
            fillViewWithAdapter(this.mAdapter);
        } catch (ZeroChildException e) {
            e.printStackTrace();
        }
    }

    private void fillViewWithAdapter(CustomScrollViewAdapter adapter) throws ZeroChildException{
        // The adapter's views are placed inside the single child container
        if (getChildCount() == 0) {
            throw new ZeroChildException("CenterLockHorizontalScrollView must have one child");
        } else if (getChildCount() != 0 && adapter != null) { // Check if adapter is not null
            // Child 0 is the container for all items and must be a ViewGroup, otherwise this cast
            // throws.
            ViewGroup parent = (ViewGroup) getChildAt(0);
            // Clearing first makes a repeated setAdapter replace the items instead of appending to
            // them.
            parent.removeAllViews();
            for (int i = 0; i < adapter.getCount(); i++) {
                if(parent instanceof LinearLayout){
                    // Inside a LinearLayout each item keeps its natural width and fills the
                    // scroller's height.
                    parent.addView(adapter.getView(i, null, parent), new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
                } else {
                    parent.addView(adapter.getView(i, null, parent));
                }
            }
            redrawViews();
        }
    }


    /**
     * Adds a long click listener to every element in the view and resets the indices.
     */
    public void redrawViews() {
        ViewGroup parent = (ViewGroup) getChildAt(0);

        // Loops to the adapter's count, which matches the children fillViewWithAdapter has just
        // added.
        for (int i = 0; i < mAdapter.getCount(); i++) {
            View view = parent.getChildAt(i);
            view.setOnLongClickListener(new MyLongClickListener());
        }

        currIndex = 1;
        prevIndex = 1;
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        if (hasWindowFocus){
            redrawViews();
        }
    }

    public void setScrollingEnabled(boolean enabled) {
        mScrollable = enabled;
    }

    public boolean isScrollable() {
        return mScrollable;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return mScrollable ? super.onInterceptTouchEvent(ev) : false;
    }

    public int getCurrIndex() {
        return currIndex;
    }
}
