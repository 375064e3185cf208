/*
 * Draws one stroked arc whose length is a value's share of a maximum, in a colour the caller
 * passes. setValues replaces the slice list with one slice and rebuilds its paths. onLayout sets a
 * matrix that shrinks the drawing and turns angle 0 to the top, then rebuilds the paths for the
 * new size. onDraw applies the matrix and strokes each slice's outline. A new angle from
 * setOriginAngle only shows after the next path rebuild.
 */
package com.jalveza.android.ui.view.widgets;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.util.ArrayList;

public class SimpleQuadrantView extends ImageView {
    public static final boolean LOGD = false;
    public static final String TAG = "SleepQuadrantView";
    private ArrayList<Slice> mSlices = new ArrayList<Slice>();

    private Matrix mMatrix = new Matrix();
    /**
     * Scale for slice values: an arc's sweep is value / maxValue of the circle.
     */
    private float maxValue = 12.0f;

    private int mOriginAngle;

    private ImageView backgroundImageView;

    public SimpleQuadrantView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setWillNotDraw(false);


    }

    public SimpleQuadrantView(Context context) {
        this(context, null);
    }

    public SimpleQuadrantView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Simple container for a "slice" of data inside an overall
     * {@link SimpleQuadrantView}. Draws using {@link Path}.
     */
    public class Slice {

        public float value;
        public Paint strokePaint;
        public Paint fillPaint;
        public Path path = new Path();
        public Path pathOutline = new Path();

        public Path pathSide = new Path();

        public Slice(float value, int fillColor, int strokeColor, Paint.Style style) {
            this.value = value;
            this.strokePaint = buildStrokePaint(strokeColor, getResources());
            this.fillPaint = buildFillPaint(fillColor, getResources());
        }
    }


    /**
     * Build and return default {@link Paint} for {@link SimpleQuadrantView}
     */
    private static Paint buildStrokePaint(int color, Resources res) {
        final Paint paint = new Paint();
        paint.setColor(color);
        paint.setStyle(Paint.Style.STROKE);
        // 9 dp in pixels, for example 27 px at density 3.
        paint.setStrokeWidth(9 * res.getDisplayMetrics().density);
        paint.setAntiAlias(true);
        return paint;
    }

    /**
     * Build and return default {@link Paint} for {@link SimpleQuadrantView}
     */
    private static Paint buildFillPaint(int color, Resources res) {
        final Paint paint = new Paint();
        paint.setColor(color);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        paint.setAntiAlias(true);
        return paint;
    }

    private static final boolean FILL_GRADIENT = false;

    /**
     * Returns the colour with its HSV saturation and brightness both halved and its hue kept.
     */
    public static int darken(int color) {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        hsv[2] /= FILL_GRADIENT ? 2f : 2f;
        hsv[1] /= FILL_GRADIENT ? 2f : 2f;
        return Color.HSVToColor(hsv);
    }


    public void setValues(float value, float maxValue, int color) {

        this.maxValue = maxValue;

        removeAllSlices();
        // The colour parameter becomes the stroke colour, which is the paint onDraw uses. Black
        // only sets the fill paint.
        addSlice(value, Color.BLACK, color, Paint.Style.STROKE);


        invalidate();

        // invalidate only schedules a redraw, so drawing still sees the paths built here, and
        // generatePath also invalidates on its own.
        generatePath();
    }

    public void setOriginAngle(int originAngle) {
        // This does not rebuild the paths. The new angle applies at the next setValues call or
        // layout pass.
        mOriginAngle = originAngle;
    }


    /**
     * Add a new slice that will be drawn in the chart. Will not call
     * {@link View#invalidate()}.
     */
    public void addSlice(float value, int fillColor, int strokeColor, Paint.Style style) {
        mSlices.add(new Slice(value, fillColor, strokeColor, style));
    }

    /**
     * Remove all slices from chart. Will not call {@link View#invalidate()}.
     */
    public void removeAllSlices() {
        mSlices.clear();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        final float cx = getWidth() / 2;
        final float cy = getHeight() / 2;

        mMatrix.reset();
        // Shrinks the drawing to 94% about the centre and rotates it so angle 0 is at 12 o'clock,
        // so arcs grow clockwise from the top.
        mMatrix.postScale(0.94f, 0.94f, cx, cy);
        mMatrix.postRotate(-90, cx, cy);


        // getWidth and getHeight are zero before the first layout, so the paths are rebuilt here
        // at the real size.
        generatePath();
    }


    public void generatePath() {
        // A zero maximum would divide by zero below. The early return leaves the slice's paths as
        // they were, which is empty for a slice setValues just added.
        if(maxValue == 0.0f){
            invalidate();
            return;
        }
        // build each path slice, using values and current view size
        for (Slice slice : mSlices) {
            // arcTo appends to a path, so each rebuild starts from empty paths.
            slice.path.reset();
            slice.pathSide.reset();
            slice.pathOutline.reset();
        }

        final int width = getWidth();
        final int height = getHeight();

        RectF prev = new RectF(0f, 0f, width, height);
        RectF rect = new RectF();
        rect.set(prev);

        RectF outlineRect = new RectF();
        outlineRect.set(rect);

        // the maximum angle to be drawn in the 360 degrees circle
        float maxSweepAngle = 359.999f;

        float startAngle = mOriginAngle;

            for (Slice slice : mSlices) {
                // The sweep is 359.999 * value / maxValue, so 3 of 12 gives about 90 degrees. Once
                // value reaches maxValue the sweep becomes value / value = 1, an almost full
                // 359.999 degrees. It stays below 360 because arcTo treats its sweep mod 360, and
                // a full 360 would draw nothing.
                float sweepAngle = maxValue > slice.value ? maxSweepAngle * slice.value / maxValue : maxSweepAngle * slice.value / slice.value;

                final float endAngle = startAngle + sweepAngle;

                slice.path.arcTo(rect, startAngle, sweepAngle);


                final float startAngleSide = startAngle;
                final float endAngleSide = endAngle;

                final float sweepAngleSide = endAngleSide - startAngleSide;

                // The outline repeats the same start and sweep on an oval equal to the view
                // bounds, and it is the path that onDraw strokes.
                slice.pathOutline.arcTo(outlineRect, startAngleSide, sweepAngleSide);

            }


        invalidate();
    }


    @Override
    protected void onDraw(Canvas canvas) {
        canvas.concat(mMatrix);
            for (Slice slice : mSlices) {
                canvas.drawPath(slice.pathOutline, slice.strokePaint);

            }
    }

}
