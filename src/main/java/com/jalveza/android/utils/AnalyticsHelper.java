/*
 * Sends user events to Google Analytics through the app's tracker. The public logEvent overloads
 * take a category and an action, plus a label given either as free text or as an AnalyticsLabel.
 * They skip the call silently when the context is null and otherwise pass everything to one
 * private method that checks its inputs, builds the hit and sends it. The three enums hold the
 * display text that becomes the event's category, action and label, and each one's toString
 * returns that text. The tracker comes from the application context cast to VectorApplication, so
 * every call depends on the app's Application object being that class.
 */
package com.jalveza.android.utils;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.jalveza.android.VectorApplication;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AnalyticsHelper {

    /**
     * Receives the error messages written when a required piece is missing; the debug trace of
     * every call goes to android.util.Log instead.
     */
    private static final Logger log = LoggerFactory.getLogger(AnalyticsHelper.class);

    /**
     * The overloads without a value send 0 as the event value.
     */
    public static void logEvent(Context context, AnalyticsCategory category, AnalyticsAction action, String label) {
        AnalyticsHelper.logEvent(context, category, action, label, 0);
    }

    public static void logEvent(Context context, AnalyticsCategory category, AnalyticsAction action, AnalyticsLabel label) {
        AnalyticsHelper.logEvent(context, category, action, label, 0);
    }

    /**
     * When the context is null nothing happens, not even the debug trace, because this check runs
     * before the private method is reached. A null label is passed on as null, so the hit is sent
     * without a label.
     */
    public static void logEvent(Context context, AnalyticsCategory category, AnalyticsAction action, String label, long value) {
        if (context != null) {
            if (label != null) {
                logGoogleAnalyticsEvent(context, category, action, label, value);
            }
            else {
                logGoogleAnalyticsEvent(context, category, action, null, value);
            }
        }
    }

    /**
     * The enum label is turned into its display text, so ANALYTICS_LABEL_STORE_DETAILS is sent as
     * "Store details". A null label still lets the event go out, just without a label.
     */
    public static void logEvent(Context context, AnalyticsCategory category, AnalyticsAction action, AnalyticsLabel label, long value) {
        if (context != null) {
            if (label != null) {
                logGoogleAnalyticsEvent(context, category, action, label.toString(), value);
            }
            else {
                logGoogleAnalyticsEvent(context, category, action, null, value);
            }
        }
    }

    /**
     * The checks run in order, and each failure logs an error and returns without sending, so no
     * event leaves with a missing category, action or tracker. The debug line comes before the
     * checks, so it also appears for calls that are then rejected.
     */
    private static void logGoogleAnalyticsEvent(Context context, AnalyticsCategory category, AnalyticsAction action, String label, long value) {
        Log.d("Analytics", "log event " + category + " " + action + " " + label);
        if (context == null)
        {
            log.error("logGoogleAnalyticsEvent: Context is null!");
            return;
        }

        if (category == null)
        {
            log.error("logGoogleAnalyticsEvent: Category is null!");
            return;
        }

        if (action == null)
        {
            log.error("logGoogleAnalyticsEvent: Action is null!");
            return;
        }

        // The cast throws ClassCastException if the application object is not a VectorApplication.
        // The null check after it only covers a null application context.
        VectorApplication app = (VectorApplication)context.getApplicationContext();
        if (app == null)
        {
            log.error("logGoogleAnalyticsEvent: app is null!");
            return;
        }

        // Every event goes to the ANDROID_APP_TRACKER tracker, whatever its category.
        Tracker t = app.getTracker(VectorApplication.TrackerName.ANDROID_APP_TRACKER);
        if (t == null)
        {
            log.error("logGoogleAnalyticsEvent: Tracker is null!");
            return;
        }

        // Category and action are sent as their display text. For example, category
        // ANALYTICS_CATEGORY_STORE with action ANALYTICS_ACTION_INSTALLED through a short overload
        // gives category "Store", action "installed" and value 0.
        HitBuilders.EventBuilder eventBuilder = new HitBuilders.EventBuilder()
                .setCategory(category.toString())
                .setAction(action.toString())
                .setValue(value);

        // The label is already a String here, so toString returns it unchanged. setLabel is
        // skipped for null so the hit carries no label field.
        if (label != null) {
            eventBuilder.setLabel(label.toString());
        }

        // The tracker receives the parameter map that the builder produced.
        t.send(eventBuilder.build());
    }

    /**
     * The constant names are used only in code, and the text in parentheses is what the tracker
     * receives. Editing a text changes the category string recorded for every later event of that
     * constant.
     */
    public enum AnalyticsCategory {
        ANALYTICS_CATEGORY_MENU_TAB                 ("Menu tab"),
        ANALYTICS_CATEGORY_SCREEN                   ("Screen"),
        ANALYTICS_CATEGORY_WATCH_APP                ("Watch app"),
        ANALYTICS_CATEGORY_STREAM                   ("Stream"),
        ANALYTICS_CATEGORY_WATCH_FACE               ("Watch face"),
        ANALYTICS_CATEGORY_STORE                    ("Store"),
        ANALYTICS_CATEGORY_STORE_ITEM               ("Store item"),
        ANALYTICS_CATEGORY_STREAM_SETTINGS          ("Stream settings"),
        ANALYTICS_CATEGORY_WATCH_APP_SETTINGS       ("Watch app settings"),
        ANALYTICS_CATEGORY_VIBRATION                ("Vibration"),
        ANALYTICS_CATEGORY_CALORIES_GOAL            ("Calories goal"),
        ANALYTICS_CATEGORY_STEPS_GOAL               ("Steps goal"),
        ANALYTICS_CATEGORY_DISTANCE_GOAL            ("Distance goal"),
        ANALYTICS_CATEGORY_SLEEP_GOAL               ("Sleep goal"),
        ANALYTICS_CATEGORY_ACTIVITY_CHART           ("Activity chart"),
        ANALYTICS_CATEGORY_ACTIVITY                 ("Activity"),
        ANALYTICS_CATEGORY_SUPPORT_TICKET           ("Support ticket"),
        ANALYTICS_CATEGORY_ACCOUNT_PROFILE          ("Account profile"),
        ANALYTICS_CATEGORY_ACTIVITY_PROFILE         ("Activity profile"),
        ANALYTICS_CATEGORY_ACCOUNT_INFO             ("Account info"),
        ANALYTICS_CATEGORY_WATCH_BACKLIGHT          ("Watch backlight"),
        ANALYTICS_CATEGORY_TOUR                     ("Tour"),
        ANALYTICS_CATEGORY_ALARM                    ("Alarm"),
        ANALYTICS_CATEGORY_GOOGLE_FIT               ("Google Fit"),
        ANALYTICS_CATEGORY_NOTIFICATION             ("Notification"),
        ANALYTICS_CATEGORY_REVIEW                   ("Review"),
        ANALYTICS_CATEGORY_RATING                   ("Rating"),
        ANALYTICS_CATEGORY_LINK_LOST_SETTING        ("Link lost settings"),
        ANALYTICS_CATEGORY_LOW_BATTERY_SETTING      ("Low battery settings"),
        ANALYTICS_CATEGORY_WATCH                    ("Watch");

        /**
         * This field is separate from Enum.name(), which still returns the constant name, such as
         * ANALYTICS_CATEGORY_STORE. Only toString returns the display text.
         */
        private final String name;

        AnalyticsCategory(String text) {
            name = text;
        }

        /**
         * Overriding toString means that string concatenation, as in the debug line, also prints
         * the display text rather than the constant name.
         */
        @Override
        public String toString() {
            return name;
        }
    }

    /**
     * Labels for the AnalyticsLabel overloads; callers that pass a String can send any label text
     * instead.
     */
    public enum AnalyticsLabel {
        ANALYTICS_LABEL_WATCHMAKER                  ("Watchmaker"),
        ANALYTICS_LABEL_STORE_OVERVIEW              ("Store - Overview"),
        ANALYTICS_LABEL_STORE_WATCHFACE             ("Store - Watchface"),
        ANALYTICS_LABEL_STORE_STREAMS               ("Store - Streams"),
        ANALYTICS_LABEL_STORE_APPLICATIONS          ("Store - Applications"),
        ANALYTICS_LABEL_STORE_DETAILS               ("Store details"),
        ANALYTICS_LABEL_SETTINGS_OVERVIEW           ("Settings - Overview"),
        ANALYTICS_LABEL_SETTINGS_ACCOUNT_PROFILE    ("Settings - Account Profile"),
        ANALYTICS_LABEL_SETTINGS_ACTIVITY_INFO      ("Settings - Activity Info"),
        ANALYTICS_LABEL_SETTINGS_ALERTS_NOTIFICATIONS("Settings - Alerts / Notifications"),
        ANALYTICS_LABEL_SETTINGS_CONTEXTUAL         ("Settings - Contextual"),
        ANALYTICS_LABEL_SETTINGS_WATCH              ("Settings - Watch"),
        ANALYTICS_LABEL_ALARMS                      ("Alarms"),
        ANALYTICS_LABEL_ACTIVITY_OVERVIEW           ("Activity - Overview"),
        ANALYTICS_LABEL_ACTIVITY_CHART              ("Activity chart"),
        ANALYTICS_LABEL_ONBOARDING                  ("Onboarding"),
        ANALYTICS_LABEL_SUPPORT                     ("Support"),
        ANALYTICS_LABEL_UPDATE                      ("Update");

        /**
         * This field holds the label text that is sent, and it is set once in the constructor.
         */
        private final String name;

        AnalyticsLabel(String text) {
            name = text;
        }

        @Override
        public String toString() {
            return name;
        }
    }

    /**
     * Action names are lower-case verbs, such as "filled out" or "logged in", and are sent exactly
     * as written here.
     */
    public enum AnalyticsAction {
        ANALYTICS_ACTION_DOWNLOADED                 ("downloaded"),
        ANALYTICS_ACTION_INSTALLED                  ("installed"),
        ANALYTICS_ACTION_UNINSTALLED                ("uninstalled"),
        ANALYTICS_ACTION_DELETED                    ("deleted"),
        ANALYTICS_ACTION_UPDATED                    ("updated"),
        ANALYTICS_ACTION_ENABLED                    ("enabled"),
        ANALYTICS_ACTION_DISABLED                   ("disabled"),
        ANALYTICS_ACTION_SET                        ("set"),
        ANALYTICS_ACTION_CREATED                    ("created"),
        ANALYTICS_ACTION_REMOVED                    ("removed"),
        ANALYTICS_ACTION_FILTERED                   ("filtered"),
        ANALYTICS_ACTION_SORTED                     ("sorted"),
        ANALYTICS_ACTION_CLOSED                     ("closed"),
        ANALYTICS_ACTION_OPENED                     ("opened"),
        ANALYTICS_ACTION_SWITCHED                   ("switched"),
        ANALYTICS_ACTION_TAPPED                     ("tapped"),
        ANALYTICS_ACTION_INCREASED                  ("increased"),
        ANALYTICS_ACTION_DECREASED                  ("decreased"),
        ANALYTICS_ACTION_FILLED_OUT                 ("filled out"),
        ANALYTICS_ACTION_ADDED                      ("added"),
        ANALYTICS_ACTION_SENT                       ("sent"),
        ANALYTICS_ACTION_CHANGED                    ("changed"),
        ANALYTICS_ACTION_LOGGED_IN                  ("logged in"),
        ANALYTICS_ACTION_SEARCHED                   ("searched"),
        ANALYTICS_ACTION_CUSTOMIZED                 ("customized"),
        ANALYTICS_ACTION_CONNECTED                  ("connected"),
        ANALYTICS_ACTION_REORDERED                  ("reordered"),
        ANALYTICS_ACTION_SHARED                     ("shared"),
        ANALYTICS_ACTION_DISCONNECTED               ("disconnected");

        /**
         * This field holds the action text that is sent, and it is set once in the constructor.
         */
        private final String name;

        AnalyticsAction(String text) {
            name = text;
        }

        /**
         * setAction receives this value, so it is what appears as the event action.
         */
        @Override
        public String toString() {
            return name;
        }
    }

}
