/*
 * Turns a finger drag on a round dial into a number. Each touch's angle is measured around the
 * centre of `back`, the needle is rotated to it, and the angle is combined with the model's turn
 * count and `getMaxRotation()` to get a value. That value is reset, wrapped or offset according to
 * the edit mode, then shown in `value` and stored back into `model`. The model's angle,
 * full-rotation count and max value carry state between touch events, so each event is computed
 * relative to the previous one.
 */
package com.jalveza.android.ui.custom;

import android.content.Context;
import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalveza.android.models.QuadrantModel;
import com.jalveza.android.ui.tabmenufragments.activity.adapter.ActivityListAdapter;
import com.jalveza.android.utils.Helpers;

public class ActivityNeedleTouchListener implements View.OnTouchListener {

    ImageView needle;
    View back;
    TextView value;
    QuadrantModel model;
    ActivityListAdapter.EditMode mode;
    /**
     * Set to true after a reset to zero. While it is true, every touch is swallowed until the
     * computed angle is above the stored angle (0 after a reset) and below 4 degrees, which means
     * the finger has come back just clockwise of the top.
     */
    private boolean blockRotation;

    boolean infiniteRotation;

    Context mContext;

    /**
     * Upper bound for non-calorie modes. It is read once at construction, from field 2 in DISTANCE
     * mode and field 0 in every other mode.
     */
    private float maxValueField;

    public ActivityNeedleTouchListener(Context context, ImageView needle, TextView value, View back, QuadrantModel model, boolean infiniteRotation, ActivityListAdapter.EditMode mode) {
        this.needle = needle;
        this.value = value;
        this.back = back;
        this.model = model;
        this.infiniteRotation = infiniteRotation;
        this.mode = mode;
        mContext = context;

        // field 2 is distance, field 0 is steps
        maxValueField = Helpers.getMaxValueForField(mContext, (mode == ActivityListAdapter.EditMode.DISTANCE) ? 2 : 0);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {


        // `getWidth()/2` is integer division done before widening to float, so an odd width loses
        // half a pixel.
        float centerXOfImageOnScreen = back.getWidth() / 2;
        float centerYOfImageOnScreen = back.getHeight() / 2;

        // Keeps the parent (for example a scrolling list) from taking over the gesture mid-drag,
        // so move events keep coming to this listener.
        v.getParent().requestDisallowInterceptTouchEvent(true);

        //Check if needle is visible

        if(needle.getVisibility() == View.VISIBLE) {

            // Snaps the needle back to the stored angle first, so a touch swallowed by the
            // `blockRotation` early return leaves the needle where the model says it is.
            needle.setRotation(model.getAngle());

            PointF viewCenter = new PointF(centerXOfImageOnScreen, centerYOfImageOnScreen);

            //Calculate the touch point
            PointF touchPoint = new PointF(event.getX(), event.getY());

            //Use the center of the widget as a center point
            double xDist = (touchPoint.x - viewCenter.x);
            double yDist = (touchPoint.y - viewCenter.y);

            // The quadrant checks below turn `atan(|x/y|)` into a clockwise angle from the top
            // with screen y pointing down. Traced through the degree conversion: top gives 360,
            // right gives 90, bottom gives 180, left gives 270, and a point just clockwise of the
            // top gives a small positive angle. When `yDist` is 0 the division yields infinity and
            // `atan` returns π/2.
            float angle = (float) Math.abs(Math.atan(xDist / yDist));

            if (xDist < 0 && yDist >= 0) {
                angle = (float) (Math.PI - angle);
            }

            if (xDist >= 0 && yDist > 0) {
                angle = (float) (Math.PI + angle);
            }

            if (xDist > 0 && yDist <= 0) {
                angle = (float) ((Math.PI * 2) - angle);
            }

            // the upper part represent the angle we need for the needle in radians
            // lets convert it to degrees
            angle = -(float) Math.toDegrees(angle) + 360;

            // After a reset the stored angle is 0, so the test passes only for angles in (0, 4).
            // Anything else returns early without changing the model.
            if (blockRotation){
                if(angle - model.getAngle() > 0 && angle < 4) {
                    blockRotation = false;
                }
                else{
                    return true;
                }
            }

            // Shows the previous value for now; it is replaced by the new value further down.
            value.setText("" + model.getMaxValue());

            // Pivots at the centre of `back`, the same point the angle was measured from, so the
            // needle turns about the dial centre.
            needle.setPivotX(back.getWidth()/2);
            needle.setPivotY(back.getHeight()/2);

            needle.setRotation(angle);

            float oldAngle = model.getAngle();

            // A jump of more than 180° between two events is treated as crossing the top. For
            // example, going from 350 to 10 gives 340 + 350 > 360, so the turn count goes up by
            // one. Going from 10 to 350 gives 10 − 340 < 0, so the count goes down by one, but
            // never below 0.
            if (infiniteRotation) {
                if (Math.abs(oldAngle - angle) > 180) {
                    if (angle > oldAngle && ((oldAngle - Math.abs(oldAngle - angle)) < 0)
                            && model.getFullRotation() != 0) {
                        model.setFullRotation(model.getFullRotation() - 1);

                    } if(angle <= oldAngle && (Math.abs(oldAngle - angle) + oldAngle) > 360) {
                        model.setFullRotation(model.getFullRotation() + 1);
                    }
                }
            }

            // Value = whole turns × maxRotation + the fraction of the current turn. For example, 1
            // turn, maxRotation 1000 and angle 90 give 1000 + 250 = 1250.
            int finalValue = (int) (model.getFullRotation() * model.getMaxRotation() +
                    (angle/360f) * (model.getMaxRotation()));


            // Backing counter-clockwise across the top (old angle < 50, new angle > 300) resets
            // value, angle and turn count to 0 and blocks rotation, provided the jump passes a
            // mode-specific test. The thresholds are a difference greater than 4000 for steps,
            // greater than 9 for sleep, and greater than 7 for distance. For calories the test is
            // a difference smaller than the calorie base.
            if (oldAngle < 50 && angle > 300 && Math.abs(model.getMaxValue() - finalValue) > 4000
                    && ActivityListAdapter.EditMode.STEPS == mode) {
                finalValue = 0;
                angle = 0;

                model.setFullRotation(0);
                needle.setRotation(angle);
                blockRotation = true;

            }

            else if (oldAngle < 50 && angle > 300 && Math.abs(model.getMaxValue() - finalValue) < Helpers.getCaloriesBase(mContext)
                    && ActivityListAdapter.EditMode.CALORIES == mode) {
                finalValue = 0;
                angle = 0;

                model.setFullRotation(0);
                needle.setRotation(angle);
                blockRotation = true;

            }

            else if (oldAngle < 50 && angle > 300 && Math.abs(model.getMaxValue() - finalValue) > 9
                    && ActivityListAdapter.EditMode.SLEEP == mode) {
                finalValue = 0;
                angle = 0;

                model.setFullRotation(0);
                needle.setRotation(angle);
                blockRotation = true;

            } else if (oldAngle < 50 && angle > 300 && Math.abs(model.getMaxValue() - finalValue) > 7
                    && ActivityListAdapter.EditMode.DISTANCE == mode) {
                finalValue = 0;
                angle = 0;

                model.setFullRotation(0);
                needle.setRotation(angle);
                blockRotation = true;

            }

            // Calories stay between base and 2·base. With a base of 1000, a value of 300 becomes
            // 1300, and 2100 becomes 1100 with the turn count cleared. Other modes subtract
            // `maxValueField` once it is exceeded.
            if(ActivityListAdapter.EditMode.CALORIES == mode) {
                if (finalValue < Helpers.getCaloriesBase(mContext)) {
                    finalValue += Helpers.getCaloriesBase(mContext);

                } else if (finalValue > 2 * Helpers.getCaloriesBase(mContext)) {
                    finalValue = (int) (finalValue - Helpers.getCaloriesBase(mContext));
                    model.setFullRotation(0);

                }

            }
            else if (finalValue > maxValueField) {
                finalValue = (int) (finalValue - maxValueField);
                model.setFullRotation(0);
            }
            value.setText("" + finalValue);

            // The max value is parsed back from the text just set, so the model always matches
            // what is displayed.
            model.setAngle(angle);
            model.setMaxValue(Integer.valueOf(value.getText().toString()));

        }
        return true;
    }

    /**
     * Returns the same model instance that the touch handling has been changing, not a snapshot.
     */
    public QuadrantModel sendValues() {
        return model;
    }
}
