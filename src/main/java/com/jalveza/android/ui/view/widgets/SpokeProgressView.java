/*
 * Animates a spoke wheel as a progress indicator by sweeping the B spoke percentage from 0 toward
 * the A percentage once per second. show records a start time and posts a self-reposting runnable
 * that invalidates the view. Each onDraw works out the B percentage from the elapsed time before
 * the base class draws. dismiss and detaching stop the reposting, and reattaching resumes it while
 * the view is still running.
 */
package com.jalveza.android.ui.view.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.TypedValue;

import com.jalveza.android.R;

public class SpokeProgressView extends SpokeView
{
    /**
     * Length of one animation cycle in milliseconds.
     */
    private static final long PROGRESS_ONE_ROUND = 1000;

    private long progressStartTime;
    private float mProgressStep;
    private boolean running;

    final Handler handler = new Handler();
    private Runnable animateRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            // Reposts itself every 16 ms (about 60 frames a second) until dismiss or detaching removes it.
            handler.postDelayed(animateRunnable, 16);
            postInvalidate();
        }
    };

    public SpokeProgressView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        init();
    }

    public SpokeProgressView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init();
    }

    public SpokeProgressView(Context context)
    {
        super(context);
        init();
    }

    private void init()
    {
        // One dp in pixels, used to scale the stroke widths.
        float size          = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics());
        int yellowColor     = getResources().getColor(R.color.yellow_battery);

        setSpokesNo(24);

        setSpokeBStrokeWidth((int) (size * 3.5));
        setSpokeAStrokeWidth((int) (size * 1f));

        setSpokeAPercent(100);
        setSpokeBPercent(0);

        setSpokeBColor(yellowColor);
        setSpokeAColor(yellowColor);

        setDrawAllBSpokes(true);
        setClickable(false);

        setSpokeBPadding(0);
        setSpokeAPadding(0);
        setSpokeARadiusPercent(40);
        setSpokeBRadiusPercent(27);
    }

    public void show()
    {
        running = true;
        progressStartTime = System.currentTimeMillis();
        handler.postDelayed(animateRunnable, 0);

        // With the 24 spokes set in init, this is 360 / 24 = 15 degrees.
        float spokeAngle = 360 / getSpokesNo();
        mProgressStep = getSpokeAPercent() / spokeAngle;
    }

    public void dismiss()
    {
        running = false;
        if(handler != null)
            handler.removeCallbacks(animateRunnable);
    }

    @Override
    protected void onAttachedToWindow()
    {
        super.onAttachedToWindow();
        if(running)
        {
            // Removing the callback first stops a second reposting chain from starting if one is
            // still queued.
            handler.removeCallbacks(animateRunnable);
            handler.post(animateRunnable);
        }
    }

    @Override
    protected void onDetachedFromWindow()
    {
        // running is left as it is, so onAttachedToWindow restarts the animation when the view is
        // reattached.
        handler.removeCallbacks(animateRunnable);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        if(running)
        {
            // Elapsed time within the current one-second cycle, so 2250 ms after show gives 250.
            long progressionTime = (System.currentTimeMillis() - progressStartTime) % PROGRESS_ONE_ROUND;

            // Scales the A percentage by the cycle fraction. With A at 100, 250 ms gives 25 and
            // 999 ms gives 99, and then it wraps back to 0.
            setSpokeBPercent((int)(getSpokeAPercent() * progressionTime /PROGRESS_ONE_ROUND));
        }

        super.onDraw(canvas);
    }

    public boolean isRunning()
    {
        return running;
    }
}
