/*
 * Draws a circular gauge of evenly spaced radial lines in two layers, A and B, each filling a
 * clockwise arc from the top whose size comes from a percentage. onDraw reads the shared
 * configuration fields and sweeps a rotating canvas. onTouchEvent turns a touch into an angle that
 * overrides the B arc on the next draw, and startAnimation raises the B percentage in steps
 * through a Handler-posted runnable. The view measures itself square, and the setters clamp
 * percentages to 0..100 and spoke counts to multiples of four.
 */
package com.jalveza.android.ui.view.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class SpokeView extends View {

    public static final int DEFAULT_COLOR = Color.rgb(196, 165, 133);
    private int spokeAColor = DEFAULT_COLOR;
    private int spokeBColor = DEFAULT_COLOR;


    /**
     * Built with the no-argument constructor, so the animation runnable runs on the Looper of the
     * thread that constructed the view.
     */
    final Handler handler = new Handler();
    private int spokesNo = 39;
    private int spokeARadiusPercent = 30;
    private int spokeBRadiusPercent = 60;
    private int spokeAPercent = 70;
    private int spokeBPercent = 35;
    private boolean clickable = true;
    private boolean drawAllBSpokes = true;
    private int spokeAStrokeWidth = 4;
    private int spokeBStrokeWidth = 8;
    private int spokeAPadding = 0;
    private int spokeBPadding = 0;


    /**
     * Last touch coordinates, kept after onTouchEvent only for the debug text overlay.
     */
    private float touch_x;
    private float touch_y;

    private Paint spokeAPaint = new Paint();
    private Paint spokeBPaint = new Paint();
    /**
     * touchAngle and clicked form a one-shot handoff: onTouchEvent sets both, and onDraw uses the
     * angle once and clears the flag.
     */
    private double touchAngle = 0;
    private boolean clicked = false;
    private boolean debugTouch = false;

    /**
     * Written by startAnimation and read by the runnable; a touch also clears runningAnimation,
     * which stops the chain at its next run.
     */
    private int animCurrentStep = 0;
    private int animFinalPercent = 0;
    private int animTotalRunTime = 0;
    private boolean runningAnimation = false;

    private Runnable animateRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                if (runningAnimation) {
                    // Both divisions happen on ints before widening: 39 spokes give 9 degrees per
                    // spoke, and 50 percent gives 180 degrees, so steps is 20.
                    float spokeAngle = 360 / spokesNo;
                    float finalAngle = 360 * animFinalPercent / 100;
                    float steps = finalAngle / spokeAngle;
                    // With a 1000 ms run this is 50 ms per step. Runs 0 to 18 pass the test below
                    // and set 2.5 × step, truncated. Run 19 reaches 20 × 50 = 1000 and snaps to
                    // the final percent.
                    int animStepTime = (int) (animTotalRunTime / steps);
                    if ((animCurrentStep + 1) * animStepTime < animTotalRunTime) {
                        setSpokeBPercent((int) (animFinalPercent / steps * animCurrentStep));
                        handler.postDelayed(animateRunnable, animStepTime);
                        postInvalidate();
                    } else {
                        setSpokeBPercent(animFinalPercent);
                        runningAnimation = false;
                        postInvalidate();
                    }
                }
            } catch (Exception e) {

            } finally {
                // Advances the counter on every run, including the final one, so startAnimation
                // must reset it before a restart.
                animCurrentStep++;
            }
        }
    };

    public SpokeView(Context context) {
        super(context);


        init();
    }

    public SpokeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SpokeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /** Angle of targetPt around centerPt in degrees, 0 at the top and growing clockwise. */
    public static double calcRotationAngleInDegrees(PointF centerPt, PointF targetPt)
    {
        // Screen y grows downward. A point straight above the centre gives atan2 = -π/2 and so
        // theta 0. A point to the right gives 90°, and one below gives 180°.
        double theta = Math.atan2(targetPt.y - centerPt.y, targetPt.x - centerPt.x) + Math.PI / 2;
        // atan2 plus π/2 lies in (-π/2, 3π/2], so upper-left points get a full turn added: for
        // example, -π/4 becomes 7π/4, or 315°.
        return ((theta < 0 ? theta + (2 * Math.PI) : theta) * 180 / Math.PI);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        touch_x = event.getX();
        touch_y = event.getY();
        touchAngle = calcRotationAngleInDegrees(new PointF(getWidth() / 2, getHeight() / 2), new PointF(touch_x, touch_y));

        invalidate();
        runningAnimation = false;
        clicked = true;
        return true;
    }

    private void init() {

        spokeAPaint.setAntiAlias(true);
        spokeAPaint.setDither(true);
        spokeBPaint.setAntiAlias(true);
        spokeBPaint.setDither(true);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int i;
        int j;
        int x, y;

        x = getMeasuredWidth();
        y = getMeasuredHeight();

        if (x > y) {
            i = j = y;
        } else {
            i = j = x;
        }

        setMeasuredDimension(i, j);
    }


    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth();
        int h = getHeight();

        // Skips drawing until layout has given the view a size.
        if (w <= 0 || h <=0 ) return;

        int smallerDim = Math.min(w, h);

        float radius = smallerDim / 2;
        float centerX = w / 2;
        float centerY = h / 2;

        // Spoke lengths run inward from the rim: radius 200 with no padding gives 60 px for A at
        // 30 percent and 120 px for B at 60 percent.
        float spokeASize = (radius - spokeAPadding) * spokeARadiusPercent / 100;
        float spokeBSize = (radius - spokeBPadding) * spokeBRadiusPercent / 100;

        // Integer arithmetic: the default 70 percent gives 252° and 35 percent gives 126°.
        double spokeAAngle = 360 * spokeAPercent / 100;
        double spokeBAngle = 360 * spokeBPercent / 100;

        spokeAPaint.setColor(spokeAColor);
        spokeBPaint.setColor(spokeBColor);
        spokeAPaint.setStrokeWidth(spokeAStrokeWidth);
        spokeBPaint.setStrokeWidth(spokeBStrokeWidth);

        float angle = 360 / spokesNo;


        if (debugTouch) {
            canvas.drawText(touch_x + "," + touch_y, 0, 10, spokeAPaint);
        }
        // A pending touch replaces the B arc only in a pass with no animation running and clicking
        // enabled. Later passes go back to spokeBPercent.
        if (!runningAnimation & clickable) {
            if (clicked) {
                spokeBAngle = touchAngle;
                clicked = false;
            }
        }
        if (debugTouch) {
            canvas.drawText("B" + (int)spokeBAngle, centerX, centerY, spokeBPaint);
        }

        // Each spoke is a vertical line at the top of the circle, then the canvas turns one step
        // about the centre. With 9° steps and the defaults, A covers i = 0..243 (28 spokes) and B
        // covers i = 0..126 (15 spokes).
        for (float i = 0; i < 360; i += angle) {


            if (i < spokeAAngle) {
                canvas.drawLine(centerX, centerY - radius + spokeAPadding, centerX, centerY - radius + spokeASize + spokeAPadding, spokeAPaint);
            }
            if (drawAllBSpokes && i <= spokeBAngle) {
                canvas.drawLine(centerX, centerY - radius + spokeBPadding, centerX, centerY - radius + spokeBSize + spokeBPadding, spokeBPaint);
            }
            // Draws only the one B spoke whose step holds the arc end, for example i = 126 when
            // spokeBAngle is 126, giving a pointer instead of a filled arc.
            if (!drawAllBSpokes && i <= spokeBAngle && i + angle > spokeBAngle ) {
                canvas.drawLine(centerX, centerY - radius + spokeBPadding, centerX, centerY - radius + spokeBSize + spokeBPadding, spokeBPaint);
            }
            canvas.rotate(angle, centerX, centerY);
        }

    }


    /**
     * The first run sets B to zero, and later runs climb toward percent. Removing pending
     * callbacks first keeps a single runnable chain when this is called again.
     */
    public void startAnimation(int percent, int runTimeMs, int delayedStartMs) {
        animFinalPercent = percent;
        animCurrentStep = 0;
        animTotalRunTime = runTimeMs;
        runningAnimation = true;
        handler.removeCallbacks(animateRunnable);
        handler.postDelayed(animateRunnable, delayedStartMs);
    }


    public int getSpokesNo() {
        return spokesNo;
    }

    public void setSpokesNo(int spokesNo) {
        // Values below 4 become 4, then the count rounds down to a multiple of four: 39 becomes
        // 36.
        if (spokesNo < 4) spokesNo = 4;
        this.spokesNo = spokesNo - spokesNo % 4;
    }

    public int getSpokeARadiusPercent() {
        return spokeARadiusPercent;
    }

    public void setSpokeARadiusPercent(int spokeARadiusPercent) {
        // Clamps to 0..100; the B radius and both arc percentages follow the same rule.
        if (spokeARadiusPercent > 100) spokeARadiusPercent = 100;
        this.spokeARadiusPercent = spokeARadiusPercent < 0 ? 0 : spokeARadiusPercent;
    }

    public int getSpokeBRadiusPercent() {
        return spokeBRadiusPercent;
    }

    public void setSpokeBRadiusPercent(int spokeBRadiusPercent) {
        if (spokeBRadiusPercent > 100) spokeBRadiusPercent = 100;
        this.spokeBRadiusPercent = spokeBRadiusPercent < 0 ? 0 : spokeBRadiusPercent;
    }

    public int getSpokeAStrokeWidth() {
        return spokeAStrokeWidth;
    }

    public void setSpokeAStrokeWidth(int spokeAStrokeWidth) {
        this.spokeAStrokeWidth = spokeAStrokeWidth;
    }

    public int getSpokeBStrokeWidth() {
        return spokeBStrokeWidth;
    }

    public void setSpokeBStrokeWidth(int spokeBStrokeWidth) {
        this.spokeBStrokeWidth = spokeBStrokeWidth;
    }

    public int getSpokeAColor() {
        return spokeAColor;
    }

    public void setSpokeAColor(int spokeAColor) {
        this.spokeAColor = spokeAColor;
    }

    public int getSpokeBColor() {
        return spokeBColor;
    }

    public void setSpokeBColor(int spokeBColor) {
        this.spokeBColor = spokeBColor;
    }

    public void setSpokeColor(int color) {
        this.spokeBColor = this.spokeAColor = color;
    }

    public int getSpokeAPercent() {
        return spokeAPercent;
    }

    public void setSpokeAPercent(int spokeAPercent) {
        if (spokeAPercent > 100) spokeAPercent = 100;
        this.spokeAPercent = spokeAPercent < 0 ? 0 : spokeAPercent;
    }

    public int getSpokeBPercent() {
        return spokeBPercent;
    }

    public void setSpokeBPercent(int spokeBPercent) {
        // The animation runnable also calls this on each step, so animated values get the same
        // clamp.
        if (spokeBPercent > 100) spokeBPercent = 100;
        this.spokeBPercent = spokeBPercent < 0 ? 0 : spokeBPercent;
    }
    /**
     * Backed by this class's own flag; setClickable does not call super. The flag only decides
     * whether onDraw applies a touched angle, while onTouchEvent still consumes every event.
     */
    @Override
    public boolean isClickable() {
        return clickable;
    }

    @Override
    public void setClickable(boolean clickable) {
        this.clickable = clickable;
    }

    public boolean isDebugTouch() {
        return debugTouch;
    }

    public void setDebugTouch(boolean debugTouch) {
        this.debugTouch = debugTouch;
    }

    public boolean isDrawAllBSpokes() {
        return drawAllBSpokes;
    }

    public void setDrawAllBSpokes(boolean drawAllBSpokes) {
        this.drawAllBSpokes = drawAllBSpokes;
    }

    public int getSpokeAPadding() {
        return spokeAPadding;
    }

    /**
     * Padding moves a spoke's start inward from the rim and also shrinks the base its length
     * percentage applies to.
     */
    public void setSpokeAPadding(int spokeAPadding) {
        this.spokeAPadding = spokeAPadding;
    }

    public int getSpokeBPadding() {
        return spokeBPadding;
    }

    public void setSpokeBPadding(int spokeBPadding) {
        this.spokeBPadding = spokeBPadding;
    }
}
