/*
 * Builds the activity summary text and picks the icon for each stored activity alert.
 * getActivityMessage compares calories burned so far with the expected share of the daily calorie
 * base at the current time of day. It then wraps a band label in the default alert template.
 * getIconResourceForActivityAlert turns an alert's stored type name into an ActivityType constant
 * through getActivityTypeForString, and reads that constant's drawable id.
 */
package com.jalveza.android.ui.tabmenufragments.activity.util;

import android.content.Context;

import com.jalveza.android.R;
import com.jalveza.android.ui.tabmenufragments.activity.models.ActivityAlert;
import com.jalveza.android.utils.Helpers;

import java.util.Calendar;

public class ActivityAlertUtil {

    /**
     * Largest number of alerts that NotificationsAlertActivity deletes with one tap of its Clear
     * button.
     */
    public static final int NUMBER_OF_VISIBLE_ALERTS = 5;


    /**
     * The result depends on the wall clock, so the same calorie count gives a different label at
     * different times of day.
     */
    public static String getActivityMessage(Context context, int caloriesCount) {

        // The calorie base from Helpers is cast to int, so any fractional part is dropped before
        // the division.
        int caloriesBase = (int) Helpers.getCaloriesBase(context);
        Calendar now = Calendar.getInstance();
        // Fraction of the day that has passed, from 0 at midnight up to just under 1. For example,
        // 12:00 gives 12 / 24 = 0.5, and 18:30 gives 18.5 / 24 ≈ 0.77.
        float currentFractionsOfDay = (now.get(Calendar.HOUR_OF_DAY) + (now.get(Calendar.MINUTE) / 60f)) / 24f;
        // Worked example: a count of 1500 with a base of 2000 at 12:00 gives 1500000 / (2000 ×
        // 0.5) = 1500, which falls in the light_day band. At exactly 00:00 the divisor is 0: a
        // positive count becomes infinity, which casts to Integer.MAX_VALUE and gives
        // highly_active, while a count of 0 gives NaN, which casts to 0 and gives relaxed.
        int nap = (int) (caloriesCount * 1000 / (caloriesBase * currentFractionsOfDay));

        String typeOfDay;

        // The bands are checked in ascending order, so each value lands in the first band whose
        // upper bound it stays below.
        if (nap < 1375) {
            typeOfDay = context.getString(R.string.relaxed);
        } else if (nap < 1550) {
            typeOfDay = context.getString(R.string.light_day);
        } else if (nap < 1725) {
            typeOfDay = context.getString(R.string.fairly_active);
        } else if (nap < 1900) {
            typeOfDay = context.getString(R.string.active);
        } else {
            typeOfDay = context.getString(R.string.highly_active);
        }

        // The chosen label is substituted into the localized default_activity_alert format string.
        String message = String.format(context.getString(R.string.default_activity_alert), typeOfDay);

        return message;

    }

    public static int getIconResourceForActivityAlert(ActivityAlert activityAlert) {
        // A type name that getActivityTypeForString does not recognise still yields an icon, the
        // one for CONTEXTUAL_MOTIVATION_STEPS.
        return getActivityTypeForString(activityAlert.getActivityType()).getResourceId();
    }

    /**
     * Maps a stored type name to its constant. resourceType must not be null. Any unmatched name
     * falls back to CONTEXTUAL_MOTIVATION_STEPS.
     */
    public static ActivityType getActivityTypeForString(String resourceType) {
        // The comparison is an exact, case-sensitive match against Enum.name(), so stored names
        // must match the constant spelling exactly.
        if (resourceType.equals(ActivityType.PERSONAL_RECORD_CALORIES.name())) {
            return ActivityType.PERSONAL_RECORD_CALORIES;
        } else if (resourceType.equals(ActivityType.PERSONAL_RECORD_DISTANCE.name())) {
            return ActivityType.PERSONAL_RECORD_DISTANCE;
        } else if (resourceType.equals(ActivityType.PERSONAL_RECORD_STEPS.name())) {
            return ActivityType.PERSONAL_RECORD_STEPS;
        } else if (resourceType.equals(ActivityType.INCREASE_SUGGESTION_CALORIES.name())) {
            return ActivityType.INCREASE_SUGGESTION_CALORIES;
        } else if (resourceType.equals(ActivityType.INCREASE_SUGGESTION_DISTANCE.name())) {
            return ActivityType.INCREASE_SUGGESTION_DISTANCE;
        } else if (resourceType.equals(ActivityType.INCREASE_SUGGESTION_STEPS.name())) {
            return ActivityType.INCREASE_SUGGESTION_STEPS;
        } else if (resourceType.equals(ActivityType.DECREASE_SUGGESTION_CALORIES.name())) {
            return ActivityType.DECREASE_SUGGESTION_CALORIES;
        } else if (resourceType.equals(ActivityType.DECREASE_SUGGESTION_DISTANCE.name())) {
            return ActivityType.DECREASE_SUGGESTION_DISTANCE;
        } else if (resourceType.equals(ActivityType.DECREASE_SUGGESTION_STEPS.name())) {
            return ActivityType.DECREASE_SUGGESTION_STEPS;
        } else if (resourceType.equals(ActivityType.CONTEXTUAL_MOTIVATION_CALORIES.name())) {
            return ActivityType.CONTEXTUAL_MOTIVATION_CALORIES;
        } else if (resourceType.equals(ActivityType.CONTEXTUAL_MOTIVATION_DISTANCE.name())) {
            return ActivityType.CONTEXTUAL_MOTIVATION_DISTANCE;
        } else if (resourceType.equals(ActivityType.GOAL_ACHIEVEMENT_CALORIES.name())) {
            return ActivityType.GOAL_ACHIEVEMENT_CALORIES;
        } else if (resourceType.equals(ActivityType.GOAL_ACHIEVEMENT_STEPS.name())) {
            return ActivityType.GOAL_ACHIEVEMENT_STEPS;
        } else if (resourceType.equals(ActivityType.GOAL_ACHIEVEMENT_DISTANCE.name())) {
            return ActivityType.GOAL_ACHIEVEMENT_DISTANCE;
        } else {
            // CONTEXTUAL_MOTIVATION_STEPS has no branch of its own and is reached only through
            // this fallback.
            return ActivityType.CONTEXTUAL_MOTIVATION_STEPS;
        }
    }

    /**
     * Every constant carries the drawable resource id used as its alert icon.
     */
    public enum ActivityType {

        PERSONAL_RECORD_CALORIES(R.drawable.personal_record_calories),
        PERSONAL_RECORD_STEPS(R.drawable.personal_record_steps),
        PERSONAL_RECORD_DISTANCE(R.drawable.personal_record_distance),
        INCREASE_SUGGESTION_CALORIES(R.drawable.increase_suggestion_calories),
        INCREASE_SUGGESTION_STEPS(R.drawable.increase_suggestion_steps),
        INCREASE_SUGGESTION_DISTANCE(R.drawable.increase_suggestion_distance),
        DECREASE_SUGGESTION_CALORIES(R.drawable.decrease_suggestion_calories),
        DECREASE_SUGGESTION_STEPS(R.drawable.decrease_suggestion_steps),
        DECREASE_SUGGESTION_DISTANCE(R.drawable.decrease_suggestion_distance),
        GOAL_ACHIEVEMENT_CALORIES(R.drawable.goal_achievement_calories),
        GOAL_ACHIEVEMENT_STEPS(R.drawable.goal_achievement_steps),
        GOAL_ACHIEVEMENT_DISTANCE(R.drawable.goal_achievement_distance),
        CONTEXTUAL_MOTIVATION_CALORIES(R.drawable.contextual_motivation_calories),
        CONTEXTUAL_MOTIVATION_STEPS(R.drawable.contextual_motivation_steps),
        CONTEXTUAL_MOTIVATION_DISTANCE(R.drawable.contextual_motivation_distance);

        private int mResourceId;

        ActivityType(int resourceId) {
            mResourceId = resourceId;
        }

        /**
         * Package-private, so only code in this package, such as getIconResourceForActivityAlert,
         * reads the id.
         */
        int getResourceId() {
            return mResourceId;
        }
    }
}
