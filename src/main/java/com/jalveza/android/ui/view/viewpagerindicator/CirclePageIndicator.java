/*
 * Draws one dot per pager page and tracks the selected one. setViewPager registers the indicator
 * as the pager's page-change listener and reads the pager's current item; onPageSelected then
 * updates mCurrentPage and redraws, and every callback is forwarded to the listener given to
 * setOnPageChangeListener. The dot count is read from the adapter at each measure and draw, so
 * after an adapter change notifyDataSetChanged is needed to resize.
 */
package com.jalveza.android.ui.view.viewpagerindicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import com.jalveza.android.R;

/**
 * One dot per page of a ViewPager, centred in a row, with the current page's dot highlighted.
 * It follows the pager's page changes and passes them on to its own listener.
 */
public class CirclePageIndicator extends View implements PageIndicator {

    private static final float RADIUS_DP = 4;

    private final Paint mPagePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mCurrentPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float mRadius;
    private ViewPager mViewPager;
    private ViewPager.OnPageChangeListener mListener;
    private int mCurrentPage;

    public CirclePageIndicator(Context context) {
        this(context, null);
    }

    public CirclePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        mRadius = RADIUS_DP * getResources().getDisplayMetrics().density;
        mPagePaint.setColor(ContextCompat.getColor(context, R.color.vector_metal_grey));
        mCurrentPaint.setColor(ContextCompat.getColor(context, R.color.vector_yellow_color));
    }

    private int getPageCount() {
        // No pager or no adapter counts as zero pages, so the view measures to its padding only
        // and draws nothing.
        if (mViewPager == null || mViewPager.getAdapter() == null) {
            return 0;
        }
        return mViewPager.getAdapter().getCount();
    }

    @Override
    public void setViewPager(ViewPager view) {
        // The same pager may come again with a new adapter, so the listener is moved, not added twice.
        if (mViewPager != null) {
            mViewPager.removeOnPageChangeListener(this);
        }
        mViewPager = view;
        mViewPager.addOnPageChangeListener(this);
        // Reads the pager's position here, since page changes made before registration were not
        // heard.
        mCurrentPage = mViewPager.getCurrentItem();
        notifyDataSetChanged();
    }

    @Override
    public void setViewPager(ViewPager view, int startPosition) {
        setViewPager(view);
        setCurrentItem(startPosition);
    }

    @Override
    public void setCurrentItem(int item) {
        // setViewPager must come first: mViewPager is null before it.
        mViewPager.setCurrentItem(item);
        // Sets the highlighted dot at once rather than waiting for onPageSelected.
        mCurrentPage = item;
        invalidate();
    }

    @Override
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        mListener = listener;
    }

    @Override
    public void notifyDataSetChanged() {
        requestLayout();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Dots are one diameter apart.
        int count = getPageCount();
        // Width is 4r per dot less 2r: with 3 pages and r = 4px, (12 - 2) * 4 = 40px, three 8px
        // dots with 8px gaps.
        int width = (int) (count > 0 ? (count * 4 - 2) * mRadius : 0) + getPaddingLeft() + getPaddingRight();
        int height = (int) (2 * mRadius) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int count = getPageCount();
        if (count == 0) {
            return;
        }

        float distance = 4 * mRadius;
        float contentWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        // Centres the row in the content area, e.g. width 40, 3 dots, spacing 16: the first centre
        // is (40 - 32) / 2 = 4px past the left padding.
        float startX = getPaddingLeft() + (contentWidth - (count - 1) * distance) / 2;
        float centerY = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;

        for (int i = 0; i < count; i++) {
            // Only the dot at mCurrentPage is highlighted; if that index is out of range, none is.
            canvas.drawCircle(startX + i * distance, centerY, mRadius, i == mCurrentPage ? mCurrentPaint : mPagePaint);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (mListener != null) {
            mListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        // Only selection moves the highlight; scroll and state callbacks are merely passed on, so
        // the dot jumps rather than slides.
        mCurrentPage = position;
        invalidate();
        if (mListener != null) {
            mListener.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (mListener != null) {
            mListener.onPageScrollStateChanged(state);
        }
    }
}
