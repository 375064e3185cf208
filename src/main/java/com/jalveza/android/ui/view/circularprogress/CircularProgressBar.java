package com.jalveza.android.ui.view.circularprogress;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;

import com.jalveza.android.R;

/**
 * Indeterminate progress: an arc that turns round the centre while it grows and shrinks. It only
 * animates while it is shown, since each frame asks for the next one from onDraw.
 */
public class CircularProgressBar extends View {

    private static final int DEFAULT_SIZE_DP = 48;
    private static final float STROKE_WIDTH_DP = 4;
    private static final float ROTATION_STEP = 6;
    private static final float SWEEP_STEP = 4;
    private static final float MIN_SWEEP = 20;
    private static final float MAX_SWEEP = 280;

    private final Paint mArcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mArcBounds = new RectF();
    private float mStartAngle = -90;
    private float mSweepAngle = MIN_SWEEP;
    private boolean mGrowing = true;

    public CircularProgressBar(Context context) {
        super(context);
        init();
    }

    public CircularProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        mArcPaint.setStyle(Paint.Style.STROKE);
        mArcPaint.setStrokeCap(Paint.Cap.ROUND);
        mArcPaint.setStrokeWidth(STROKE_WIDTH_DP * getResources().getDisplayMetrics().density);
        mArcPaint.setColor(ContextCompat.getColor(getContext(), R.color.vector_yellow_color));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = (int) (DEFAULT_SIZE_DP * getResources().getDisplayMetrics().density);
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A centred square, inset by half the stroke so the arc is not clipped.
        float diameter = Math.min(w - getPaddingLeft() - getPaddingRight(), h - getPaddingTop() - getPaddingBottom())
                - mArcPaint.getStrokeWidth();
        float left = getPaddingLeft() + (w - getPaddingLeft() - getPaddingRight() - diameter) / 2;
        float top = getPaddingTop() + (h - getPaddingTop() - getPaddingBottom() - diameter) / 2;
        mArcBounds.set(left, top, left + diameter, top + diameter);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawArc(mArcBounds, mStartAngle, mSweepAngle, false, mArcPaint);

        mStartAngle = (mStartAngle + ROTATION_STEP) % 360;
        if (mGrowing) {
            mSweepAngle += SWEEP_STEP;
            mGrowing = mSweepAngle < MAX_SWEEP;
        } else {
            // The start moves on by the shrink too, so the arc's head keeps its speed.
            mSweepAngle -= SWEEP_STEP;
            mStartAngle += SWEEP_STEP;
            mGrowing = mSweepAngle <= MIN_SWEEP;
        }

        if (getVisibility() == VISIBLE) {
            postInvalidateOnAnimation();
        }
    }
}
