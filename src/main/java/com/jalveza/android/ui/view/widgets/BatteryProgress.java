/*
 * Draws one thick stroked ring arc, and the gap in the ring grows with the percentage passed to
 * setValues. setValues converts the percentage to degrees, replaces the slice list with a single
 * slice and rebuilds its paths. onLayout sets the transform matrix for the current size and
 * rebuilds the paths again. onDraw applies that matrix and strokes each slice's outline path, an
 * arc from the converted angle up to 360 degrees.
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

import com.jalveza.android.R;

import java.util.ArrayList;

public class BatteryProgress extends ImageView {
    public static final boolean LOGD = false;
    public static final String TAG = "SleepQuadrantView";
    private ArrayList<Slice> mSlices = new ArrayList<Slice>();

    private Matrix mMatrix = new Matrix();
    /**
     * Stays at 12 until setValues runs. After that it holds the outline arc's start angle in
     * degrees, which generatePath keeps within 0 to 360.
     */
    private float maxValue = 12.0f;

    private int mOriginAngle;

    private ImageView backgroundImageView;

    public BatteryProgress(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setWillNotDraw(false);


    }

    public BatteryProgress(Context context) {
        this(context, null);
    }

    public BatteryProgress(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Simple container for a "slice" of data inside an overall
     * {@link BatteryProgress}. Draws using {@link Path}.
     */
    public class Slice {

        public float value;
        public Paint strokePaint;
        public Paint fillPaint;
        public Path path = new Path();
        public Path pathOutline = new Path();

        public Path pathSide = new Path();

        /**
         * The paints are built from the enclosing view's resources, so a Slice needs a
         * BatteryProgress instance. Only strokePaint is used when drawing.
         */
        public Slice(float value, int fillColor, int strokeColor, Paint.Style style) {
            this.value = value;
            this.strokePaint = buildStrokePaint(strokeColor, getResources());
            this.fillPaint = buildFillPaint(fillColor, getResources());
        }
    }


    /**
     * Build and return default {@link Paint} for {@link BatteryProgress}
     */
    private static Paint buildStrokePaint(int color, Resources res) {
        final Paint paint = new Paint();
        paint.setColor(color);
        paint.setStyle(Paint.Style.STROKE);
        // The width is 50 dp in pixels, for example 100 px at density 2. A stroke is centred on
        // its path, so half of it lies outside the arc's oval.
        paint.setStrokeWidth(50 * res.getDisplayMetrics().density);
        paint.setAntiAlias(true);
        return paint;
    }

    /**
     * Build and return default {@link Paint} for {@link BatteryProgress}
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
     * Halves both saturation and brightness in HSV and keeps the hue, so a colour at saturation 1
     * and value 1 comes back at 0.5 and 0.5.
     */
    public static int darken(int color) {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        hsv[2] /= FILL_GRADIENT ? 2f : 2f;
        hsv[1] /= FILL_GRADIENT ? 2f : 2f;
        return Color.HSVToColor(hsv);
    }

    public void setValues(float maxValue) {
        // Converts a percentage to degrees as 36 * p / 10 = 3.6 * p, so 50 becomes 180 and 100
        // becomes 360.
        this.maxValue = 36 * maxValue / 10;

        removeAllSlices();
        int yellowThemeColor = getContext().getResources().getColor(R.color.vector_nav_bar_background_color);
        // The colour resource becomes the stroke colour. Black only sets the fill paint.
        addSlice(1, Color.BLACK, yellowThemeColor, Paint.Style.STROKE);
        // If the view has no size yet, onLayout rebuilds these paths once it has one.
        generatePath();


        invalidate();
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
        // Scales the drawing to 94% about the centre, which pulls the wide stroke in from the
        // view's edges.
        mMatrix.postScale(0.94f, 0.94f, cx, cy);
        // Rotating by -90 degrees moves angle 0 from 3 o'clock to 12 o'clock.
        mMatrix.postRotate(-90, cx, cy);


        // The paths depend on getWidth and getHeight, so they are rebuilt whenever layout runs.
        generatePath();
    }


    public void generatePath() {
        // A zero angle returns before any path is touched. After setValues(0) the fresh slice's
        // paths are still empty, so a 0 percent input draws no ring at all.
        if(maxValue == 0.0f){
            invalidate();
            return;
        }
        // build each path slice, using values and current view size
        for (Slice slice : mSlices) {
            // arcTo appends to a path, so without a reset each setValues or layout pass would add
            // another arc to the old ones.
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
                float sweepAngle = maxValue > slice.value ? maxSweepAngle * slice.value / maxValue : maxSweepAngle * slice.value / slice.value;

                final float endAngle = startAngle + sweepAngle;

                slice.path.arcTo(rect, startAngle, sweepAngle);


                final float startAngleSide = startAngle;
                final float endAngleSide = endAngle;

                final float sweepAngleSide = endAngleSide - startAngleSide;
                // The clamp writes back to the field, so an input above 100 percent is stored as
                // 360 for later calls.
                if(maxValue > 360f){
                    maxValue = 360f;
                }

                if(maxValue < 0){
                    maxValue = 0;
                }
                // The arc starts at the stored angle and sweeps the rest of the circle. For 50
                // percent (180 degrees) it covers 180 to 360, which is the left half after the -90
                // rotation. At 360 the sweep is 0.
                slice.pathOutline.arcTo(outlineRect, maxValue, 360f - maxValue);

            }


        invalidate();
    }


    @Override
    protected void onDraw(Canvas canvas) {
        // Concatenating the layout matrix first means its scale and rotation apply to every path
        // drawn after it.
        canvas.concat(mMatrix);
            for (Slice slice : mSlices) {
                canvas.drawPath(slice.pathOutline, slice.strokePaint);
            }
    }

}
