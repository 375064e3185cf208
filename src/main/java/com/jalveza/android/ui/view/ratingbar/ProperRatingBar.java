/*
 * Draws a row of star ticks and, when clickable, lets a tap set how many are lit. init builds one
 * star path of radius 1 at the origin; onDraw translates and scales the canvas for each tick, so
 * the same path serves every size. onMeasure asks for a tick-sized cell per star, and touch
 * handling maps the lift-off x position to a tick and reports it through the listener.
 */
package com.jalveza.android.ui.view.ratingbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.jalveza.android.R;

/**
 * A row of five star ticks, the first "rating" of them highlighted. When the view is clickable
 * (android:clickable in the layout) a tap picks the tapped tick as the rating and tells the
 * listener; otherwise it only shows the rating.
 */
public class ProperRatingBar extends View {

    private static final int TOTAL_TICKS = 5;
    private static final float TICK_SIZE_DP = 24;

    private final Paint mSelectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTickPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mStar = new Path();
    private int mRating;
    private RatingListener mListener;

    public ProperRatingBar(Context context) {
        super(context);
        init();
    }

    public ProperRatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        mSelectedPaint.setColor(ContextCompat.getColor(getContext(), R.color.vector_yellow_color));
        mTickPaint.setColor(ContextCompat.getColor(getContext(), R.color.vector_metal_grey));

        // A five-pointed star of radius 1 round the origin, its first point straight up.
        for (int i = 0; i < 10; i++) {
            double radius = i % 2 == 0 ? 1 : 0.4;
            // Ten points alternate between outer radius 1 and inner 0.4, 36 degrees apart; minus
            // pi/2 puts the first point at y = -1, which is up because canvas y grows downward.
            double angle = Math.PI * i / 5 - Math.PI / 2;
            float x = (float) (radius * Math.cos(angle));
            float y = (float) (radius * Math.sin(angle));
            if (i == 0) {
                mStar.moveTo(x, y);
            } else {
                mStar.lineTo(x, y);
            }
        }
        mStar.close();
    }

    /**
     * No clamping here: a rating above 5 lights all ticks, and 0 or below lights none.
     */
    public void setRating(int rating) {
        mRating = rating;
        invalidate();
    }

    public int getRating() {
        return mRating;
    }

    public void setListener(RatingListener listener) {
        mListener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int tickSize = (int) (TICK_SIZE_DP * getResources().getDisplayMetrics().density);
        // Wraps the content: 24dp per tick times five plus padding, e.g. 120dp by 24dp with no
        // padding, then lets the parent's spec cut it down.
        setMeasuredDimension(resolveSize(tickSize * TOTAL_TICKS + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(tickSize + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    private float getTickWidth() {
        return (float) (getWidth() - getPaddingLeft() - getPaddingRight()) / TOTAL_TICKS;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float tickWidth = getTickWidth();
        float height = getHeight() - getPaddingTop() - getPaddingBottom();
        // 0.45 of the smaller of tick width and height keeps each star inside its cell with a
        // small gap.
        float radius = Math.min(tickWidth, height) * 0.45f;
        float centerY = getPaddingTop() + height / 2;

        for (int i = 0; i < TOTAL_TICKS; i++) {
            canvas.save();
            canvas.translate(getPaddingLeft() + tickWidth * (i + 0.5f), centerY);
            // Scaling by the radius turns the unit path into a star of that radius; save and
            // restore keep each tick's transform from stacking on the next.
            canvas.scale(radius, radius);
            canvas.drawPath(mStar, i < mRating ? mSelectedPaint : mTickPaint);
            canvas.restore();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Non-clickable or disabled bars leave touches to View, so they only display.
        if (!isClickable() || !isEnabled()) {
            return super.onTouchEvent(event);
        }

        if (event.getAction() == MotionEvent.ACTION_UP) {
            // The tapped tick becomes the rating, so the lowest pick is 1.
            int tick = (int) ((event.getX() - getPaddingLeft()) / getTickWidth()) + 1;
            // E.g. with 100px per tick and no padding, a lift at x 230 gives (int) 2.3 + 1 = 3;
            // lifts in the padding or past the end are clamped to 1 or 5.
            setRating(Math.max(1, Math.min(TOTAL_TICKS, tick)));
            performClick();
            if (mListener != null) {
                mListener.onRatePicked(this);
            }
        }
        // Consuming every event, ACTION_DOWN included, is what makes the later ACTION_UP arrive
        // here.
        return true;
    }
}
