/*
 * Listens for notifications posted and removed on the phone, classifies each one by package name
 * through the nested SupportedAppsForNotifications lookup, and forwards a NotificationInfoMessage
 * to BleService as an Intent extra. A posted notification passes a chain of gates in
 * handleNotificationPosted: the contextual lock check, validity, the display preference, the watch
 * connection and the per-app enable flag. A type-specific handler then extracts a title and text,
 * and sendToVBLService rejects null or empty fields before it starts the service. Removals take a
 * shorter path that sends a REMOVE_* type with the same container id that the post used. Repeat
 * suppression for several app types relies on last-message strings, handlers and runnables held in
 * static VectorApplication fields shared across calls, while cancelNotification works in the other
 * direction, dismissing a phone notification through the static reference set in onCreate.
 */
package com.jalveza.android.service.nls;

import android.app.KeyguardManager;
import android.app.Notification;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.text.TextUtils;

import com.crashlytics.android.Crashlytics;
import com.vdurmont.emoji.EmojiParser;
import com.jalveza.android.R;
import com.jalveza.android.VectorApplication;
import com.jalveza.android.exceptions.NullStatusBarNotificationException;
import com.jalveza.android.service.ble.BleService;
import com.jalveza.android.service.ble.messages.NotificationInfoMessage;
import com.jalveza.android.utils.Helpers;
import com.jalveza.android.utils.SharedPreferencesHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NLService extends NotificationListenerService {

    private static final Logger log = LoggerFactory.getLogger(NLService.class);
    /**
     * Set to the running listener in onCreate and not reset in onDestroy; cancelNotification calls
     * the platform cancel methods through it, so onCreate must have run before any cancel request.
     */
    public  static NLService reference = null;

    /**
     * Obtained in onCreate. While it is still null, handleNotificationPosted skips the contextual
     * check and every notification goes on to the remaining gates.
     */
    private static KeyguardManager sKeyguardManager;

    /**
     * Preference key for the phone-call enable flag. Every other type is looked up by its package
     * name instead, so this key is passed to the same preference reader as package names.
     */
    public static final String OPTION_PHONE_CALL = "phone_call";
    /**
     * Calls super first, then caches the keyguard service and publishes this instance for
     * cancelNotification.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        log.debug("NOTIFICATIONS: NL Service has started");

        sKeyguardManager = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
        reference = this;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Intent intent = new Intent();
        // Broadcasts this restart action each time the listener is destroyed; the intent carries
        // only the action string, with no extras.
        intent.setAction("com.jalveza.android.NOTIFICATION_RESTART");
        sendBroadcast(intent);
        log.debug("NOTIFICATIONS: NL Service destroyed");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        // START_STICKY asks the system to recreate the service after its process is killed; the
        // return value of the super call is discarded.
        return Service.START_STICKY;
    }

    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {
        // Wraps the real handler so that any exception is reported to Crashlytics and logged
        // rather than escaping the system callback; only Crashlytics receives the throwable, and
        // the log line carries no exception detail.
        try {
            handleNotificationPosted(sbn);
        } catch (Exception e) {
            Crashlytics.logException(e);
            Crashlytics.log( "NOTIFICATIONS: Something went wrong with the new posted notification.");
            log.error( "NOTIFICATIONS: Something went wrong with the new posted notification.");
        }
    }

    @Override
    public void onNotificationRemoved(StatusBarNotification sbn) {

        // Same guard as for posts: any failure while handling a removal is reported and swallowed.
        try {
            handleNotificationRemoved(sbn);
        } catch (Exception e) {
            Crashlytics.logException(e);
            Crashlytics.log( "NOTIFICATIONS: Something went wrong with the removed notification.");
            log.error( "NOTIFICATIONS: Something went wrong with the removed notification.");
        }
    }


    /**
     * Gates run in a fixed order: contextual check, validity, display preference, watch
     * connection, wearable package, then dispatch by app type. Each gate returns silently, so a
     * notification rejected early never reaches the per-type handlers or their enable flags.
     */
    private void handleNotificationPosted(StatusBarNotification sbn) {

        log.debug("NOTIFICATIONS: On notification posted.");

        // Defaults to false; with the contextual option off, notifications are forwarded whether
        // or not the phone is locked.
        boolean isOptimizeNotifications = SharedPreferencesHelper.getBooleanPreference
                ( "prefs_settings_contextual_notifications", false, this);

        // inKeyguardRestrictedInputMode is false when the keyguard is not showing, so with the
        // option on, notifications go on only while the phone is locked. A null KeyguardManager
        // turns this check off.
        if (isOptimizeNotifications && sKeyguardManager != null && (!sKeyguardManager.inKeyguardRestrictedInputMode())) {
            log.error("NOTIFICATIONS: Contextual isOptimizeNotifications = true");
            //Contextual notifications and device not locked
            return;
        }


        if (!isNotificationValid(sbn))
        {
            log.error("NOTIFICATIONS: invalid notification in onPost");
            return;
        }

        // The display preference defaults to 1; only the value 0 blocks every notification, and
        // any other value lets it through.
        int prefNotification = SharedPreferencesHelper.getIntPreference("pref_notification_display", 1, this);
        if (prefNotification == 0) {
            //user decided to block all the notifications
            log.warn("NOTIFICATIONS: Warning! Notification is not processed. isNotifEnabled = " + SharedPreferencesHelper.getSystemNotification(this));
            return;
        }

        // Nothing is queued while the watch is disconnected; notifications posted during that time
        // are dropped.
        if (!Helpers.isWatchConnected()) {
            log.debug("NOTIFICATIONS: Watch is not connected!");
            return;
        }


        // For every non-phone type, this package name serves both as the enable-flag key and as
        // the name for the label lookup.
        String appName = sbn.getPackageName();
        // Substring lookup over the enum: a null package yields NULL_PACKAGE_NAME, and an
        // unmatched package yields UNDEFINED, which falls through to the general-app branch below.
        SupportedAppsForNotifications app = getAppNotificationType(sbn.getPackageName());

        // Uses contains rather than equals, so any package whose name includes this string is
        // skipped too.
        if(sbn.getPackageName() != null && sbn.getPackageName().contains("com.google.android.wearable.app")) {
            //Skip notifications generated by the wearable companion app
            log.error("NOTIFICATIONS: is com.google.android.wearable.app");
            return;
        }

        if (app == SupportedAppsForNotifications.PHONE) {
            //monitor only incoming phone calls notifications
            log.debug("NOTIFICATIONS: Send Phone " + sbn.getPackageName());

            // Phone calls are enabled through the shared phone_call key, not the dialer's package
            // name, so a single switch covers every PHONE package.
            if (!isEnabled(OPTION_PHONE_CALL)) {
                log.debug("NOTIFICATIONS: Application type phone_call is not enabled!");
                return;
            }

            handlePhoneNotification(sbn);
        } else if (app == SupportedAppsForNotifications.SMS_MMS) {
            //monitor SMS and MMS
            if (isEnabled(appName)) {
                // SMS_MMS uses the package name as the enable key, so each messaging app has its
                // own switch even though they all share one type.
                handleSmsMmsNotification(sbn);
            } else {
                log.debug("NOTIFICATIONS: Application type sms is not enabled!");
            }
            log.debug("NOTIFICATIONS: Send SMS " + sbn.getPackageName());
        } else if (app == SupportedAppsForNotifications.GMAIL) {

            // GMAIL notifications pass only while mHandleGmailNotif is true and a handler exists.
            // The flag is cleared just below, so every further GMAIL post returns here until the
            // flag is set true again.
            if(!VectorApplication.mHandleGmailNotif || (VectorApplication.mHandlerGMAIL == null) ) {
                return;
            }
            // Schedules mRunnableGMAIL 700 ms later and clears the flag before the enable check,
            // so the throttle applies even when GMAIL forwarding is turned off.
            VectorApplication.mHandlerGMAIL.postDelayed(VectorApplication.mRunnableGMAIL, 700);
            VectorApplication.mHandleGmailNotif = false;

            if (isEnabled(appName)) {
                handleAppNotifications(sbn, app, appName);
            } else {
                log.debug("NOTIFICATIONS: Application type gmail is not enabled!");
            }


        } else if (app == SupportedAppsForNotifications.NULL_PACKAGE_NAME) {
            log.error("NOTIFICATIONS: Null package name encountered and skipped handle notification.");
            return;
        } else {
            //monitor only enabled applications
            log.debug("NOTIFICATIONS: Send App " + sbn.getPackageName());

            // Every other type, UNDEFINED included, is gated by the per-package flag read from
            // preferences.
            if (isEnabled(appName)) {
                handleAppNotifications(sbn, app, appName);
            } else {
                log.debug("NOTIFICATIONS: Application type general app is not enabled!");
            }
        }
    }

    /**
     * A removal skips the contextual lock check and the display preference used for posts, and
     * tests the system-notification flag instead, so a removal can be sent for a notification
     * whose post was filtered out. Every branch sends the same container id that getContainerId
     * gave the posted notification, so the receiver can pair the two.
     */
    private void handleNotificationRemoved(StatusBarNotification sbn) {
        if (!isNotificationValid(sbn))
        {
            log.error("NOTIFICATIONS: invalid notification in onRemoved");
            return;
        }

        if (!SharedPreferencesHelper.getSystemNotification(this)) {
            return;
        }

        if (!Helpers.isWatchConnected()) {
            return;
        }

        // A null package name was rejected above, so the type is either a listed app or UNDEFINED;
        // GMAIL and UNDEFINED both end up in the REMOVE_SOCIAL branch.
        SupportedAppsForNotifications app = getAppNotificationType(sbn.getPackageName());

        // app.name() cannot fail here because containedInListOfValues never returns null.
        log.debug("NOTIFICATIONS: Remove notif request for type: " + app.name());
        if (app == SupportedAppsForNotifications.PHONE) {
            log.debug("NOTIFICATIONS: Rem Phone remove " + sbn.getPackageName());

            String containerId = "";
            // getContainerId throws only for a null notification, which isNotificationValid has
            // already excluded.
            try {
                containerId = getContainerId(sbn);
            } catch (NullStatusBarNotificationException e) {
                log.error("NOTIFICATIONS: null container id for phone. Remove.");
                return;
            }


            // The title is a placeholder and the message is empty; sendToVBLService lets REMOVE_*
            // types through with an empty message, whereas it would reject a posted type.
            sendToVBLService(NotificationInfoMessage.REMOVE_MISSED_CALL, containerId, " not important", "", sbn.getPackageName(), sbn);
        } else if (app == SupportedAppsForNotifications.SMS_MMS) {
            log.debug("NOTIFICATIONS: Send SMS remove " + sbn.getPackageName());

            String containerId = "";
            try {
                containerId = getContainerId(sbn);
            } catch (NullStatusBarNotificationException e) {
                log.error("NOTIFICATIONS: null container id for sms. Remove.");
                return;
            }

            // Same shape as the phone branch, but with the REMOVE_SMS type.
            sendToVBLService(NotificationInfoMessage.REMOVE_SMS, containerId, " not important", "", sbn.getPackageName(), sbn);
        } else {
            log.debug("NOTIFICATIONS: Send App remove " + sbn.getPackageName());

            String containerId = "";
            try {
                containerId = getContainerId(sbn);
            } catch (NullStatusBarNotificationException e) {
                log.error("NOTIFICATIONS: null container id for supported app. Remove.");
                return;
            }


            // Any type that is neither phone nor SMS is removed as REMOVE_SOCIAL, matching the
            // SOCIAL type that handleAppNotifications uses when posting.
            sendToVBLService(NotificationInfoMessage.REMOVE_SOCIAL, containerId, " not important", "", sbn.getPackageName(), sbn);
        }
    }

    /**
     * Dismisses a phone notification described by a NotificationInfoMessage, using the identifiers
     * that sendToVBLService packs into each message: package, tag and id before Lollipop, and the
     * key from Lollipop on. A message missing the identifier its branch needs is logged and
     * ignored.
     */
    public void cancelNotification(NotificationInfoMessage notification) {

        if(notification == null) {
            log.error("NOTIFICATIONS: Cancel notification: Notification is null");
            return;
        }

        // Before API 21 the listener can cancel only by package, tag and id; the key-based
        // overload exists from Lollipop on.
        if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            if(notification.getPackageName() == null || notification.getStbnTag() == null) {
                log.error("NOTIFICATIONS: Cancel notification: Notification has null information");
                return;
            }
            reference.cancelNotification(notification.getPackageName(), notification.getStbnTag(), notification.getStatusBarNotificationId());
        } else {
            if(notification.getStbnKey() == null) {
                log.error("NOTIFICATIONS: Cancel notification: Notification has stbnKey null");
                return;
            }
            log.debug("NOTIFICATIONS: Notifications Container : dismiss with key" + notification.getStbnKey());
            // Only the key branch catches failures; any exception from the platform call is
            // swallowed and only the key is reported to Crashlytics.
            try {
                reference.cancelNotification(notification.getStbnKey());
            } catch (Exception e) {
                Crashlytics.log("NOTIFICATIONS: cancel notif fail on " + notification.getStbnKey());
            }
        }
    }

    /**
     * Per-app enable flag from preferences, keyed by a package name or by OPTION_PHONE_CALL.
     */
    private boolean isEnabled(String appPackageName) {
        return SharedPreferencesHelper.getSupportedAppNotification(appPackageName, this);
    }


    /**
     * Builds the id shared by a notification's post and its removal: from Lollipop on it is the
     * notification key, before that the integer id, each followed by ': ' and the package name.
     * For id 3 from com.android.phone on an older platform, the result is '3: com.android.phone'.
     * Only a null argument throws.
     */
    public String getContainerId(StatusBarNotification sbn) throws NullStatusBarNotificationException {

        if(sbn == null) {
            throw new NullStatusBarNotificationException();
        }

        String timestamp;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            timestamp = sbn.getKey() + ": " + sbn.getPackageName();
            // Debug trace of the group key, key and tag; the returned value uses neither the group
            // key nor the tag.
            log.debug("Notifications GROUP_KEY:" + sbn.getGroupKey() + "|KEY:" + sbn.getKey() + "|TAG:" + sbn.getTag());
        } else {
            timestamp = sbn.getId() + ": " + sbn.getPackageName();
        }

        return timestamp;
    }

    /**
     * Turns a phone notification into a MISSED_CALL message. With ticker text, the caller is
     * whatever remains after removing the missed_call_from resource text, reduced to digits if it
     * has no letters. Without ticker text, only the system telecom package or a dialer missed-call
     * group is read, from EXTRA_TEXT.
     */
    private void handlePhoneNotification(StatusBarNotification sbn) {
        String containerId = "";
        try {
            // The container id is computed before validity is rechecked; getContainerId needs only
            // a non-null notification.
            containerId = getContainerId(sbn);
        } catch (NullStatusBarNotificationException e) {
            log.error("NOTIFICATIONS: Null status bar notification exception at handle phone notification.");
            return;
        }

        log.debug("NOTIFICATIONS: Missed call sId:  " + containerId);

        if (!isNotificationValid(sbn))
        {
            log.error("NOTIFICATIONS: invalid notification in handle phone notification");
            return;
        }

        CharSequence tickerText = sbn.getNotification().tickerText;

        if(tickerText != null){
            // Concatenating with an empty string turns the CharSequence into a plain String,
            // dropping any styling spans; this raw text is sent as the message.
            String callerNameToServer = tickerText + "";

            String missedCallName = getCallerName(callerNameToServer);

            // The cleaned caller becomes the title and the original ticker text the message. An
            // empty caller still passes, because sendToVBLService checks only the message for
            // emptiness.
            missedCallName = treatUnknownCaller(missedCallName);
            sendToVBLService(NotificationInfoMessage.MISSED_CALL, containerId, missedCallName, callerNameToServer, sbn.getPackageName(), sbn);

        } else {
            log.debug("NOTIFICATIONS: Missed call null package name = " + sbn.getPackageName());

            // No ticker text: take the caller from the notification text
            if ( (sbn.getPackageName().equals("com.android.server.telecom") || (android.os.Build.VERSION.SDK_INT >= 21 && sbn.getPackageName().equals("com.google.android.dialer") && sbn.getGroupKey() != null && sbn.getGroupKey().contains("MissedCallNotifier") )) && (android.os.Build.VERSION.SDK_INT >= 19)) {

                // Reached only for com.android.server.telecom, or for com.google.android.dialer on
                // API 21+ with a group key containing MissedCallNotifier, and in both cases only
                // on API 19+ where extras exist. The API 21 test comes first, so getGroupKey is
                // never called where it is missing.
                Bundle extras = sbn.getNotification().extras;
                if (extras != null) {
                    CharSequence message = extras.getCharSequence(Notification.EXTRA_TEXT);
                    if (message != null) {
                        String name = message.toString();
                        // Splits on the platform line separator, used as a regex; the pieces only
                        // gate the send below, which passes the whole text as both title and
                        // message.
                        String[] parts = name.split(System.getProperty("line.separator"));
                        if (parts != null && parts.length > 0 && parts[0] != null) {
                            sendToVBLService(NotificationInfoMessage.MISSED_CALL, containerId, name, name, sbn.getPackageName(), sbn);
                        }
                    }
                }
            }
        }
    }

    private String treatUnknownCaller(String missedCallName) {
        // Starts empty, so caller text made only of punctuation, such as '()', ends up as an empty
        // string.
        String newCallerName = "";

        // Caller text with no letter is treated as a raw number and reduced to its digits,
        // so "+40 (721) 555-123" becomes "40721555123". A letter anywhere keeps the text as it is.
        if(isUnsavedNumber(missedCallName)){

            //unidentified number: keep only the digits
            for(int i=0; i<missedCallName.length(); i++ ) {
                // Character.isDigit accepts decimal digits of any script, not only 0-9, so those
                // are kept too.
                if(Character.isDigit(missedCallName.charAt(i))) {
                    newCallerName += missedCallName.charAt(i);
                }
            }
        } else newCallerName = missedCallName;
        return newCallerName;
    }

    /**
     * Returns true when no Unicode letter occurs anywhere in the text, an empty string included;
     * the pattern is compiled again on every call.
     */
    private boolean isUnsavedNumber(String missedCallName) {

        boolean isNumber = false;
        // Checks for a letter in any script
        String regexp = "\\p{L}";
        // Letters of any script count, so a name written wholly in another script is kept as a name.
        Pattern pattern = Pattern.compile(regexp);
        Matcher matcher = pattern.matcher(missedCallName);
        // find looks for a letter anywhere rather than matching the whole text, so a single
        // letter, as in '+40 721 ext', makes the whole text count as a name.
        if (matcher.find()) {
            log.debug("NOTIFICATIONS: Caller name contains letters.");
        } else {
            log.debug("NOTIFICATIONS: Caller name does not contain letters.");
            isNumber = true;

        }

        return isNumber;
    }

    /**
     * Sends an SMS message under the fixed title 'SMS', with text from
     * NotificationHandler.getSmsNotificationText. A null text is logged and dropped, and
     * sendToVBLService also drops an empty or 'null' text.
     */
    private void handleSmsMmsNotification(StatusBarNotification sbn) {
        String containerId = "";
        try {
            containerId = getContainerId(sbn);
        } catch (NullStatusBarNotificationException e) {
            log.error("NOTIFICATIONS: Null status bar notification in handle SMS ");
            return;
        }

        if (!isNotificationValid(sbn))
        {
            log.error("NOTIFICATIONS: invalid notification in handle sms");
            return;
        }

        log.debug("NOTIFICATIONS: Missed sms sId:  " + containerId);

        String appTitle = "SMS";

        log.debug("NOTIFICATIONS: App title " + appTitle);

        String text = NotificationHandler.getSmsNotificationText(sbn);

        if (text != null) {
            sendToVBLService(NotificationInfoMessage.SMS, containerId, appTitle, text, sbn.getPackageName(), sbn);
        } else {
            log.error("NOTIFICATIONS: text is null!");
        }
    }

    /**
     * Handle notification for various app that are not SMS message or phone calls.
     * appName = sbn.getPackageName()
     * appTitle = the application label, or the lower-case type name if the label can't be read
     */
    private void handleAppNotifications(StatusBarNotification sbn, SupportedAppsForNotifications app, String appName) {

        // Validity is rechecked here because the rest of the method reads getNotification fields
        // directly.
        if (!isNotificationValid(sbn))
        {
            log.error("NOTIFICATIONS: invalid notification in handle app notification");
            return;
        }

        // Fallback title taken from the type name, for example 'undefined' for an unlisted app or
        // 'calendar' if the label lookup fails.
        String appTitle = app.name().toLowerCase();

        try {
            // Flags 0 asks for no extra metadata; a package that is not installed throws
            // NameNotFoundException, and the fallback title is kept.
            ApplicationInfo ai = getPackageManager().getApplicationInfo(appName, 0);
            appTitle = getPackageManager().getApplicationLabel(ai).toString();

        } catch (final PackageManager.NameNotFoundException e) {
            log.error("NOTIFICATIONS: Exception name not found " + e);

            e.printStackTrace();
        } catch (final Exception e) {
            // catch everything else
            log.error("NOTIFICATIONS: General exception " + e);

            e.printStackTrace();
        }

        //get notification text
        String text = "";
        StatusBarNotification vectorSbn = sbn;

        // Classifies again from the package name; the caller built app with the same lookup on the
        // same name, so the two always agree.
        SupportedAppsForNotifications application = SupportedAppsForNotifications.containedInListOfValues(sbn.getPackageName());

        String containerId = "";
        try {
            containerId = getContainerId(sbn);
        } catch (NullStatusBarNotificationException e) {
            log.error("NOTIFICATIONS: Null status bar notification in app handling");
            return;
        }

        log.debug("NOTIFICATIONS: Missed social notification id:  " + containerId);


        // Picks a text extractor for each type. Several types also suppress repeats by comparing
        // the new text with the last one kept in a static VectorApplication field: on a repeat
        // they post that type's runnable after a delay and return, otherwise they store the new
        // text. The stored text is updated before the progress, age and emptiness checks below, so
        // a notification dropped there still counts as the last message.
        switch (application) {
            case GMAIL:
                text = NotificationHandler.getMailNotificationText(vectorSbn);
                break;
            case EMAIL_HTC_CLIENT:
                // Shares sLastMAILMessage with EMAIL, so a repeat across the two mail types is
                // suppressed as well. Suppression needs both a stored message and mHandlerMail;
                // without the handler, every text is stored and passed on.
                text = NotificationHandler.getMailHtcNotificationText(vectorSbn);

                //Skip repeats of the last message.
                if(VectorApplication.sLastMAILMessage != null && VectorApplication.mHandlerMail != null ) {
                    if(VectorApplication.sLastMAILMessage.equals(text)) {
                        VectorApplication.mHandlerMail.postDelayed(VectorApplication.mRunnableMail, 500);
                        return;
                    }
                    else {
                        VectorApplication.sLastMAILMessage = text;
                    }
                }
                else {
                    VectorApplication.sLastMAILMessage = text;
                }

                break;
            case EMAIL:
                text = NotificationHandler.getMailNotificationText(vectorSbn);

                //Skip repeats of the last message.
                if(VectorApplication.sLastMAILMessage != null && VectorApplication.mHandlerMail != null ) {
                    // Unlike the HTC case, a null text does not overwrite the stored message, so
                    // the previous text stays the reference for the next comparison.
                    if(VectorApplication.sLastMAILMessage.equals(text)) {
                        VectorApplication.mHandlerMail.postDelayed(VectorApplication.mRunnableMail, 500);
                        return;
                    }
                    else {
                        if(text != null) {
                            VectorApplication.sLastMAILMessage = text;
                        }
                    }
                }
                else {
                    VectorApplication.sLastMAILMessage = text;
                }

                break;
            case LINKEDIN:
                text = NotificationHandler.getOtherNotificationText(vectorSbn);
                break;
            case FACEBOOK:
                text = NotificationHandler.getOtherNotificationText(vectorSbn);
                break;
            case TWITTER:
                text = NotificationHandler.getOtherNotificationText(vectorSbn);
                break;
            case CALENDAR:
                text = NotificationHandler.getOtherNotificationText(vectorSbn);

                //Skip repeats of the last message.
                if(VectorApplication.sLastCalendarMessage != null && VectorApplication.mHandlerCalendar != null ) {
                    // Delays its runnable by 1000 ms, twice the 500 ms most other types use.
                    if(VectorApplication.sLastCalendarMessage.equals(text) && (VectorApplication.mHandlerCalendar != null) ) {
                        VectorApplication.mHandlerCalendar.postDelayed(VectorApplication.mRunnableCalendar, 1000);
                        return;
                    }
                    else {
                        VectorApplication.sLastCalendarMessage = text;
                    }
                }
                else {
                    VectorApplication.sLastCalendarMessage = text;
                }
                break;
            case INSTAGRAM:
                text = NotificationHandler.getOtherNotificationText(vectorSbn);
                break;
            case GOOGLE_PLUS:
                text = NotificationHandler.getOtherNotificationText(vectorSbn);
                break;
            case HANGOUTS:
                text = NotificationHandler.getHangoutsNotificationText(vectorSbn);
                break;
            case WHATSAPP:
                text = NotificationHandler.getWhatsappNotificationText(vectorSbn);

                //Skip repeats of the last message.
                if((VectorApplication.mLastWhatsAppMessage != null) && (VectorApplication.mHandlerWA!= null)) {
                    if (VectorApplication.mLastWhatsAppMessage.equals(text)) {
                        VectorApplication.mHandlerWA.postDelayed(VectorApplication.mRunnableWA, 500);
                        return;
                    } else {
                        VectorApplication.mLastWhatsAppMessage = text;
                    }
                } else {
                    VectorApplication.mLastWhatsAppMessage = text;
                }

                break;
            case VIBER:
                text = NotificationHandler.getViberNotificationText(vectorSbn);
                break;
            case FACEBOOK_MESSENGER:
                text = NotificationHandler.getFacebookMessengerNotificationText(vectorSbn);
                break;
            case SKYPE:
                text = NotificationHandler.getSkypeNotificationText(vectorSbn);
                //Skip repeats of the last message.
                if(VectorApplication.sLastSkypeMessage != null) {
                    // With a stored message but no mHandlerSkype, a repeat is not suppressed: it
                    // fails this test, is stored again and is passed on.
                    if(VectorApplication.sLastSkypeMessage.equals(text)&& (VectorApplication.mHandlerSkype != null) ) {
                        VectorApplication.mHandlerSkype.postDelayed(VectorApplication.mRunnableSkype, 500);
                        return;
                    }
                    else {
                        VectorApplication.sLastSkypeMessage = text;
                    }
                }
                else {
                    VectorApplication.sLastSkypeMessage = text;
                }

                break;
            case GOOGLEKEEP:
                text = NotificationHandler.getSkypeNotificationText(vectorSbn);
                //Skip repeats of the last message.
                if(VectorApplication.sLastGKMessage != null) {
                    // Same pattern as SKYPE, using its own field, handler and runnable.
                    if(VectorApplication.sLastGKMessage.equals(text)&& (VectorApplication.mHandlerGK != null) ) {
                        VectorApplication.mHandlerGK.postDelayed(VectorApplication.mRunnableGK, 500);
                        return;
                    }
                    else {
                        VectorApplication.sLastGKMessage = text;
                    }
                }
                else {
                    VectorApplication.sLastGKMessage = text;
                }

                break;
            case KAKAOTALK:
                text = NotificationHandler.getSkypeNotificationText(vectorSbn);

                //Skip repeats of the last message.
                if(VectorApplication.sLastKKOMessage != null) {
                    if(VectorApplication.sLastKKOMessage.equals(text) && (VectorApplication.mHandlerKKO != null) ) {
                        VectorApplication.mHandlerKKO.postDelayed(VectorApplication.mRunnableKKO, 500);
                        return;
                    }
                    else {
                        VectorApplication.sLastKKOMessage = text;
                    }
                }
                else {
                    VectorApplication.sLastKKOMessage = text;
                }

                break;
            case MAPS:
                text = NotificationHandler.getSkypeNotificationText(vectorSbn);

                //Skip repeats of the last message.
                if(VectorApplication.sLastGMAILMessage != null) {
                    // A repeat is dropped without posting any delayed runnable, unlike the other
                    // suppressing types.
                    if (!VectorApplication.sLastGMAILMessage.equals(text)) {
                        VectorApplication.sLastGMAILMessage = text;
                    } else return;
                }
                else {
                    VectorApplication.sLastGMAILMessage = text;
                }
                break;
            case SLACK:
                text = NotificationHandler.getOtherNotificationText(vectorSbn);
                //Skip repeats of the last message.
                if(VectorApplication.sLastSLACKMessage != null) {
                    // Uses the same 1000 ms delay as CALENDAR.
                    if(VectorApplication.sLastSLACKMessage.equals(text) && (VectorApplication.mHandlerSlack != null) ) {
                        VectorApplication.mHandlerSlack.postDelayed(VectorApplication.mRunnableSlack, 1000);
                        return;
                    }
                    else {
                        VectorApplication.sLastSLACKMessage = text;
                    }
                }
                else {
                    VectorApplication.sLastSLACKMessage = text;
                }
                break;
            default:
                // Types without a dedicated case, UNDEFINED included, use the generic extractor
                // and have no repeat suppression.
                text = NotificationHandler.getOtherNotificationText(vectorSbn);
                break;
        }

        //Ignore 'progress'
        boolean hasProgressBar = false;
        // An EXTRA_PROGRESS_MAX greater than 0 marks a progress-bar notification, such as a
        // download, which is never forwarded; a missing extra reads as 0.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Bundle extras = sbn.getNotification().extras;
            if (extras != null) {
                int progressMax;
                progressMax = extras.getInt(Notification.EXTRA_PROGRESS_MAX, 0);
                hasProgressBar = progressMax > 0;
            }
        }

        // when is in milliseconds since the epoch. Anything stamped more than 5000 ms before now
        // is dropped, so when = now - 6000 is dropped and when = now - 4000 passes; when = 0 or a
        // future time always passes.
        if(sbn.getNotification().when > 0 && sbn.getNotification().when < System.currentTimeMillis() - 5000) {
            //ignore notifications that are too old
            log.debug("handleAppNotification: Notification is too old.");
            return;
        }

        //display certain cases
        if (text != null && !TextUtils.isEmpty(text) && !text.toLowerCase().equals("null") && !hasProgressBar
                && (sbn.getNotification().sound != null || sbn.getNotification().vibrate != null || hasSilentNotifications(sbn.getPackageName())
                    || application != SupportedAppsForNotifications.UNDEFINED)) {

            // Reached only with non-empty text that is not 'null' in any case, no progress bar,
            // and one of: a sound or vibration set, a silent-listed app, or any listed type. An
            // UNDEFINED app is therefore forwarded only if its notification sets a sound or
            // vibration. parseToAliases turns each emoji into its :alias: text, for example
            // :smile:.
            String parsedText = EmojiParser.parseToAliases(text);

            switch (application) {
                // Calendar notifications go out under the fixed title 'Reminder' and the fixed
                // package string com.apple.reminders instead of the app label and real package;
                // the container id still comes from the real notification.
                case CALENDAR:
                    appTitle="Reminder";
                    sendToVBLService(NotificationInfoMessage.SOCIAL, containerId, appTitle, parsedText,  "com.apple.reminders", vectorSbn);
                    break;
                default:
                    sendToVBLService(NotificationInfoMessage.SOCIAL, containerId, appTitle, parsedText,  sbn.getPackageName(), vectorSbn);
                    break;

            }
        } else {
            log.debug("NOTIFICATIONS: The notification was not passed to VBL Service. " + sbn.getNotification().sound + " " + hasSilentNotifications(sbn.getPackageName()) + " " +text + " " );
        }
    }

    /**
     * True only for WHATSAPP, INSTAGRAM and PIXELPHONE; the initial true is overwritten on every
     * path through the switch.
     */
    private boolean hasSilentNotifications(String packageName) {

        boolean hasNotifications = true;

        //these apps are flagged as Silent notifications
        SupportedAppsForNotifications application = SupportedAppsForNotifications.containedInListOfValues(packageName);

        switch (application) {
            case WHATSAPP:
            case INSTAGRAM:
            case PIXELPHONE:
                hasNotifications = true;
                break;
            default:
                hasNotifications = false;
                break;
        }

        return hasNotifications;
    }

    /**
     * Thin wrapper over containedInListOfValues, so it shares that method's substring matching in
     * declaration order.
     */
    private SupportedAppsForNotifications getAppNotificationType(String packageName) {
        SupportedAppsForNotifications application = SupportedAppsForNotifications.containedInListOfValues(packageName);
        return application;
    }

    /**
     * Removes every occurrence of the localized missed_call_from resource text from the ticker. If
     * the ticker does not contain that text, it comes back unchanged and treatUnknownCaller still
     * runs on it.
     */
    private String getCallerName(String callerNameToServer) {
        String missedCallName = "";

        String missedText = this.getResources().getString(R.string.missed_call_from);

        missedCallName = callerNameToServer.replace(missedText, "");

        return missedCallName;
    }

    /**
     * Final step for every path: checks each argument for null and rejects empty content for
     * non-removal types. It then wraps the fields in a NotificationInfoMessage and starts
     * BleService with it under the notification_payload extra. A rejected call only logs and is
     * never retried.
     */
    private void sendToVBLService(short notificationType, String containerId, String title, String message, String packageName, StatusBarNotification sbn) {

        if(sbn == null) {
            log.error("NOTIFICATIONS: Null statusBarNotification at send to BLE");
            return;
        }

        if(containerId == null) {
            log.error("NOTIFICATIONS: Null containerId at send to BLE");
            return;
        }
        if (title == null) {
            log.error("NOTIFICATIONS: Null title at send to BLE");
            return;
        }

        if (message == null) {
            log.error("NOTIFICATIONS: Null message at send to BLE");
            return;
        }

        if (packageName == null) {
            log.error("NOTIFICATIONS: Null packagename at send to BLE");
            return;
        }

        // These types may be sent with an empty message
        if(notificationType == NotificationInfoMessage.REMOVE_MISSED_CALL || notificationType == NotificationInfoMessage.REMOVE_NOTIFICATION || notificationType == NotificationInfoMessage.REMOVE_PHONE_CALL || notificationType == NotificationInfoMessage.REMOVE_SMS || notificationType == NotificationInfoMessage.REMOVE_SOCIAL);
        else if ((message.equals("") || message.equals("null"))) {
            // For posted types, a message that is empty or exactly 'null' is dropped here; this
            // test is case-sensitive, unlike the one in handleAppNotifications.
            log.error("sendToVBLService: Error " + notificationType + " " + message);
            return;
        }


        Context context = getApplicationContext();


        NotificationInfoMessage newNotification;
        // An explicit intent naming BleService by class, built on the application context.
        Intent intentService = new Intent(context, BleService.class);

        // Before Lollipop the notification has no key, so the message carries an empty key and
        // cancelNotification relies on package, tag and id; from Lollipop on, the key is sent as
        // well.
        if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            String tag = sbn.getTag();
            // A notification posted without a tag has a null tag; it is sent as an empty string
            // rather than rejected.
            if(tag == null) {
                log.warn("NOTIFICATIONS: Null tag in statusBarNotification at send to BLE");
                tag = "";
            }
            newNotification = new NotificationInfoMessage(containerId, notificationType, title, message, packageName, sbn.getId(), tag, "");
        } else {

            String tag = sbn.getTag();
            if(tag == null) {
                log.warn("NOTIFICATIONS: Null tag in statusBarNotification at send to BLE");
                tag = "";
            }

            String key = sbn.getKey();
            if(key == null) {
                log.warn("NOTIFICATIONS: Null key in statusBarNotification at send to BLE");
                key = "";
            }
            newNotification = new NotificationInfoMessage(containerId, notificationType, title, message, packageName, sbn.getId(), tag, key);
        }

        log.debug("NOTIFICATIONS: Send notification to BLE!");

        intentService.putExtra("notification_payload", newNotification);
        // One startService call per message; BleService receives the payload through its start
        // intent.
        context.startService(intentService);
    }

    /**
     * Checks, in order, the notification record, the package name and the Notification object; the
     * handlers read fields from all three without further null checks.
     */
    private boolean isNotificationValid(StatusBarNotification sbn) {

        boolean status = false;

        if(sbn == null) {
            log.error("NOTIFICATIONS: Received notification with null status bar notification.");
            status = false;
        } else if(sbn.getPackageName() == null) {
            log.error("NOTIFICATIONS: Received notification with null package name.");
            status = false;
        } else if(sbn.getNotification() == null) {
            log.error("NOTIFICATIONS: Received notification with null null notification.");
            status = false;
        } else {
            status = true;
        }

        return status;
    }

    /**
     * Maps package names to app types by substring: a constant matches when the package name
     * contains any of its entries. containedInListOfValues tries constants in declaration order
     * and returns the first match, so order decides overlaps. UNDEFINED and NULL_PACKAGE_NAME have
     * empty lists and never match by substring.
     */
    public enum SupportedAppsForNotifications {

        /**
         * Each list is an anonymous ArrayList subclass filled in an instance initializer; the
         * entries are fragments, not necessarily full package names.
         */
        CALENDAR(new ArrayList<String>() {
            {
                add("com.android.calendar");
                add("com.google.android.calendar");
                add("com.htc.calendar");
            }
        }),
        /**
         * Any of these packages routes posts to handlePhoneNotification and removals to
         * REMOVE_MISSED_CALL.
         */
        PHONE(new ArrayList<String>() {
            {
                add("com.android.phone");
                add("com.android.server.telecom");
                add("com.android.incallui");
                add("com.google.android.dialer");
            }
        }),
        /**
         * Short fragments such as sms or messaging match any package containing them anywhere in
         * its name, so these entries put many messaging packages under one type.
         */
        SMS_MMS(new ArrayList<String>() {
            {
                add("sms");
                add("mms");
                add("messaging");
                add("conversation");
                add("com.android.contacts");
            }
        }),
        /**
         * Declared before EMAIL, so com.htc.android.mail, which also contains the EMAIL fragment
         * mail, resolves to this type.
         */
        EMAIL_HTC_CLIENT(new ArrayList<String>() {
            {
                add("com.htc.android.mail");
            }
        }),
        /**
         * The fragments email and mail match any package containing them; a package lands here
         * only if no earlier constant matched it.
         */
        EMAIL(new ArrayList<String>() {
            {
                add("email");
                add("mail");
                add("com.trtf.blue");
                add("com.microsoft.office.outlook");
            }
        }),
        SKYPE(new ArrayList<String>() {
            {
                add("com.skype.raider");
            }
        }),
        GOOGLE_PLUS(new ArrayList<String>() {
            {
                add("com.google.android.apps.plus");
            }
        }),
        FACEBOOK(new ArrayList<String>() {
            {
                add("com.facebook.katana");
            }
        }),
        HANGOUTS(new ArrayList<String>() {
            {
                add("com.google.android.talk");
            }
        }),
        FACEBOOK_MESSENGER(new ArrayList<String>() {
            {
                add("com.facebook.orca");
            }
        }),
        LINKEDIN(new ArrayList<String>() {
            {
                add("com.linkedin.android");
            }
        }),
        INSTAGRAM(new ArrayList<String>() {
            {
                add("com.instagram.android");
            }
        }),
        WHATSAPP(new ArrayList<String>() {
            {
                add("com.whatsapp");
            }
        }),
        GMAIL(new ArrayList<String>() {
            {
                add("com.google.android.gm");
            }
        }),
        VIBER(new ArrayList<String>() {
            {
                add("com.viber.voip");
            }
        }),
        TUMBLR(new ArrayList<String>() {
            {
                add("com.tumblr");
            }
        }),
        TWITTER(new ArrayList<String>() {
            {
                add("com.twitter.android");
            }
        }),
        PINTEREST(new ArrayList<String>() {
            {
                add("com.pinterest");
            }
        }),
        BLOGGER(new ArrayList<String>() {
            {
                add("com.google.android.apps.blogger");
            }
        }),
        YOUTUBE(new ArrayList<String>() {
            {
                add("com.google.android.youtube");
            }
        }),
        WECHAT(new ArrayList<String>() {
            {
                add("com.tencent.mm");
            }
        }),
        FLIXSTER(new ArrayList<String>() {
            {
                add("net.flixster.android");
            }
        }),
        IMDB(new ArrayList<String>() {
            {
                add("com.imdb.mobile");
            }
        }),
        TODOIST(new ArrayList<String>() {
            {
                add("com.todoist");
            }
        }),
        ANYDO(new ArrayList<String>() {
            {
                add("com.anydo");
            }
        }),
        GOOGLEKEEP(new ArrayList<String>() {
            {
                add("com.google.android.keep");
            }
        }),
        EVERNOTE(new ArrayList<String>() {
            {
                add("com.evernote");
            }
        }),
        GOOGLEDOCS(new ArrayList<String>() {
            {
                add("com.google.android.apps.docs.editors.docs");
            }
        }),
        GOOGLESHEETS(new ArrayList<String>() {
            {
                add("com.google.android.apps.docs.editors.sheets");
            }
        }),
        GOOGLESLIDES(new ArrayList<String>() {
            {
                add("com.google.android.apps.docs.editors.slides");
            }
        }),
        /**
         * This entry is a prefix of the three editor packages above, which still resolve to their
         * own types because they are declared first; the bare com.google.android.apps.docs package
         * lands here.
         */
        GOOGLEDRIVE(new ArrayList<String>() {
            {
                add("com.google.android.apps.docs");
            }
        }),
        DROPBOX(new ArrayList<String>() {
            {
                add("com.dropbox.android");
            }
        }),
        TASKER(new ArrayList<String>() {
            {
                add("net.dinglisch.android.taskerm");
            }
        }),
        MYCALENDAR(new ArrayList<String>() {
            {
                add("com.popularapp.periodcalendar");
            }
        }),
        PERIODTRACKER(new ArrayList<String>() {
            {
                add("com.period.tracker.lite");
            }
        }),
        PERIODTRACKERPRO(new ArrayList<String>() {
            {
                add("com.alt12.pinkpadpro");
            }
        }),
        CLUE(new ArrayList<String>() {
            {
                add("com.clue.android");
            }
        }),
        MYDAYS(new ArrayList<String>() {
            {
                add("com.chris.mydays");
            }
        }),
        MYDAYSX(new ArrayList<String>() {
            {
                add("com.chris.android.mydaysfree");
            }
        }),
        FLICKR(new ArrayList<String>() {
            {
                add("com.yahoo.mobile.client.android.flickr");
            }
        }),
        VINE(new ArrayList<String>() {
            {
                add("co.vine.android");
            }
        }),
        LINE(new ArrayList<String>() {
            {
                add("jp.naver.line.android");
            }
        }),
        WICKR(new ArrayList<String>() {
            {
                add("com.mywickr.wickr2");
            }
        }),
        SPOTIFY(new ArrayList<String>() {
            {
                add("com.spotify.music");
            }
        }),
        DUOLINGO(new ArrayList<String>() {
            {
                add("com.duolingo");
            }
        }),
        ESPN(new ArrayList<String>() {
            {
                add("com.espn.score_center");
            }
        }),
        ESPNFANTASYFOOTBALL(new ArrayList<String>() {
            {
                add("com.espn.fantasy.lm.football");
            }
        }),
        NFLFANTASYFOOTBALL(new ArrayList<String>() {
            {
                add("com.nfl.fantasy.core.android");
            }
        }),
        FANTASYFOOTBALLMANAGER(new ArrayList<String>() {
            {
                add("com.homemade.ffm2");
            }
        }),
        FMH2015(new ArrayList<String>() {
            {
                add("com.sigames.fmh2015");
            }
        }),
        FMH2016(new ArrayList<String>() {
            {
                add("com.sigames.fmh2016");
            }
        }),
        /**
         * Matching is case-sensitive, so this entry matches only packages that contain it with the
         * capital S.
         */
        SLACK(new ArrayList<String>() {
            {
                add("com.Slack");
            }
        }),
        TINDER(new ArrayList<String>() {
            {
                add("com.tinder");
            }
        }),
        SNAPCHAT(new ArrayList<String>() {
            {
                add("com.snapchat.android");
            }
        }),
        TEAMSTREAM(new ArrayList<String>() {
            {
                add("com.bleacherreport.android.teamstream");
            }
        }),
        NASAAPP(new ArrayList<String>() {
            {
                add("gov.nasa");
            }
        }),
        UNTAPPD(new ArrayList<String>() {
            {
                add("com.untappdllc.app");
            }
        }),
        MINT(new ArrayList<String>() {
            {
                add("com.mint");
            }
        }),
        PAYPAL(new ArrayList<String>() {
            {
                add("com.paypal.android.p2pmobile");
            }
        }),
        EBAY(new ArrayList<String>() {
            {
                add("com.ebay.mobile");
            }
        }),
        AMAZONSHOPPING(new ArrayList<String>() {
            {
                add("com.amazon.mShop.android.shopping");
            }
        }),
        JNJ7MINWORK(new ArrayList<String>() {
            {
                add("com.jnj.sevenminuteworkout");
            }
        }),
        P7MINWORK(new ArrayList<String>() {
            {
                add("com.popularapp.sevenmins");
            }
        }),
        CALORIESCOUNTER(new ArrayList<String>() {
            {
                add("com.myfitnesspal.android");
            }
        }),
        MAPFITNESS(new ArrayList<String>() {
            {
                add("om.mapmyfitness.android2");
            }
        }),
        GOOGLEFIT(new ArrayList<String>() {
            {
                add("com.google.android.apps.fitness");
            }
        }),
        PEDOMETER(new ArrayList<String>() {
            {
                add("com.tayu.tau.pedometer");
            }
        }),
        RUNKEEPER(new ArrayList<String>() {
            {
                add("com.fitnesskeeper.runkeeper.pro");
            }
        }),
        RUNTASTIC(new ArrayList<String>() {
            {
                add("com.runtastic.android");
            }
        }),
        RUNTASTICPRO(new ArrayList<String>() {
            {
                add("com.runtastic.android.pro2");
            }
        }),
        WEBMD(new ArrayList<String>() {
            {
                add("com.webmd.android");
            }
        }),
        WEBMDALLERGY(new ArrayList<String>() {
            {
                add("com.webmd.allergy");
            }
        }),
        STRAVA(new ArrayList<String>() {
            {
                add("com.strava");
            }
        }),
        DIGG(new ArrayList<String>() {
            {
                add("com.diggreader");
            }
        }),
        REDDIT(new ArrayList<String>() {
            {
                add("com.andrewshu.android.reddit");
            }
        }),
        FEEDLY(new ArrayList<String>() {
            {
                add("com.devhd.feedly");
            }
        }),
        INSTAPAPER(new ArrayList<String>() {
            {
                add("com.instapaper.android");
            }
        }),
        POCKET(new ArrayList<String>() {
            {
                add("om.ideashower.readitlater.pro");
            }
        }),
        FLIPBOARD(new ArrayList<String>() {
            {
                add("flipboard.app");
            }
        }),
        GOOGLENEWS(new ArrayList<String>() {
            {
                add("com.google.android.apps.genie.geniewidget");
            }
        }),
        ACCUWEATHER(new ArrayList<String>() {
            {
                add("com.accuweather.android");
            }
        }),
        YAHOOWEATHER(new ArrayList<String>() {
            {
                add("com.accuweather.android");
            }
        }),
        WEATHERCLOCK(new ArrayList<String>() {
            {
                add("com.devexpert.weather");
            }
        }),
        THEWEATHERCHANNEL(new ArrayList<String>() {
            {
                add("com.weather.Weather");
            }
        }),
        AMAZONKINDLE(new ArrayList<String>() {
            {
                add("com.amazon.kindle");
            }
        }),
        WATTPAD(new ArrayList<String>() {
            {
                add("wp.wattpad");
            }
        }),
        EBOOKREADER(new ArrayList<String>() {
            {
                add("com.ebooks.ebookreader");
            }
        }),
        KOBOBOOKS(new ArrayList<String>() {
            {
                add("com.kobobooks.android");
            }
        }),
        GOOGLEPLAYBOOKS(new ArrayList<String>() {
            {
                add("com.google.android.apps.books");
            }
        }),
        ALDIKO(new ArrayList<String>() {
            {
                add("com.aldiko.android");
            }
        }),
        UBREADER(new ArrayList<String>() {
            {
                add("com.mobisystems.ubreader_west");
            }
        }),
        GATEGURU(new ArrayList<String>() {
            {
                add("com.gateguruapp.android");
            }
        }),
        FLIGHTSTATS(new ArrayList<String>() {
            {
                add("com.conducivetech.android.traveler");
            }
        }),
        UBER(new ArrayList<String>() {
            {
                add("com.ubercab");
            }
        }),
        TRIPADVISOR(new ArrayList<String>() {
            {
                add("com.tripadvisor.tripadvisor");
            }
        }),
        BOOKING(new ArrayList<String>() {
            {
                add("com.booking");
            }
        }),
        TRIVAGO(new ArrayList<String>() {
            {
                add("com.trivago");
            }
        }),
        WAZE(new ArrayList<String>() {
            {
                add("com.waze");
            }
        }),
        MAPS(new ArrayList<String>() {
            {
                add("com.google.android.apps.maps");
            }
        }),
        OFFLINEMAPS(new ArrayList<String>() {
            {
                add("cz.aponia.bor3.offlinemaps");
            }
        }),
        GPSNAVMAPS(new ArrayList<String>() {
            {
                add("com.sygic.aura");
            }
        }),
        CITYMAPPER(new ArrayList<String>() {
            {
                add("com.citymapper.app.release");
            }
        }),
        HIPMUNK(new ArrayList<String>() {
            {
                add("com.hipmunk.android");
            }
        }),
        SKYSCANNER(new ArrayList<String>() {
            {
                add("net.skyscanner.android.main");
            }
        }),
        MOMONDO(new ArrayList<String>() {
            {
                add("com.momondo.flightsearch");
            }
        }),
        KAYAK(new ArrayList<String>() {
            {
                add("com.kayak.android");
            }
        }),
        HOTWIRE(new ArrayList<String>() {
            {
                add("com.hotwire.hotels");
            }
        }),
        STUBHUB(new ArrayList<String>() {
            {
                add("com.stubhub");
            }
        }),
        TRIPCASE(new ArrayList<String>() {
            {
                add("com.sabre.tripcase.android");
            }
        }),
        TRIPIT(new ArrayList<String>() {
            {
                add("com.tripit");
            }
        }),
        AIRBNB(new ArrayList<String>() {
            {
                add("com.airbnb.android");
            }
        }),
        MLB(new ArrayList<String>() {
            {
                add("com.bamnetworks.mobile.android.gameday.atbat");
            }
        }),
        NFL(new ArrayList<String>() {
            {
                add("com.gotv.nflgamecenter.us.lite");
            }
        }),
        ESPNFOOTBALL(new ArrayList<String>() {
            {
                add("com.espn.fc");
            }
        }),
        LIVESCORE(new ArrayList<String>() {
            {
                add("com.livescore");
            }
        }),
        GOALLIVESCORES(new ArrayList<String>() {
            {
                add("com.kokteyl.goal");
            }
        }),
        GOAL(new ArrayList<String>() {
            {
                add("com.freerange360.mpp.GOAL");
            }
        }),
        FANDANGO(new ArrayList<String>() {
            {
                add("com.fandango.movieclips");
            }
        }),
        TESLA(new ArrayList<String>() {
            {
                add("com.teslamotors.tesla");
            }
        }),
        BMWCONNECTED(new ArrayList<String>() {
            {
                add("com.bmwgroup.connected.bmw");
            }
        }),
        SWARM(new ArrayList<String>() {
            {
                add("com.foursquare.robin");
            }
        }),
        DEEZER(new ArrayList<String>() {
            {
                add("deezer.android.appn");
            }
        }),
        KAKAOTALK (new ArrayList<String>() {
            {
                add("com.kakao.talk");
            }
        }),
        TANGO (new ArrayList<String>() {
            {
                add("com.sgiggle.production");
            }
        }),
        OOVOO(new ArrayList<String>() {
            {
                add("com.oovoo");
            }
        }),
        IMO(new ArrayList<String>() {
            {
                add("com.imo.android.imoim");
            }
        }),
        MEETME(new ArrayList<String>() {
            {
                add("com.myyearbook.m");
            }
        }),
        ASANA(new ArrayList<String>() {
            {
                add("com.asana.app");
            }
        }),
        QUORA(new ArrayList<String>() {
            {
                add("com.quora.android");
            }
        }),
        TED(new ArrayList<String>() {
            {
                add("com.ted.android");
            }
        }),
        SUNRISECALENDAR(new ArrayList<String>() {
            {
                add("am.sunrise.android.calendar");
            }
        }),
        VK(new ArrayList<String>() {
            {
                add("com.vkontakte.android");
            }
        }),
        VKCHAT(new ArrayList<String>() {
            {
                add("com.dchistyakov.vkmessenger.ui");
            }
        }),
        PATH(new ArrayList<String>() {
            {
                add("com.path");
            }
        }),
        PATHTALK(new ArrayList<String>() {
            {
                add("com.path.paperboy");
            }
        }),
        CLASHOFCLANS(new ArrayList<String>() {
            {
                add("com.supercell.clashofclans");
            }
        }),
        CLASHOFKINGS(new ArrayList<String>() {
            {
                add("com.hcg.cok.gp");
            }
        }),
        CANDYCRUSH(new ArrayList<String>() {
            {
                add("com.king.candycrushsaga");
            }
        }),
        CANDYCRUSHSODA(new ArrayList<String>() {
            {
                add("com.king.candycrushsodasaga");
            }
        }),
        EMPIRE4K(new ArrayList<String>() {
            {
                add("air.com.goodgamestudios.empirefourkingdoms");
            }
        }),
        TOP11(new ArrayList<String>() {
            {
                add("eu.nordeus.topeleven.android");
            }
        }),
        CASTLECASH(new ArrayList<String>() {
            {
                add("com.igg.castleclash");
            }
        }),
        MAGICRUSH(new ArrayList<String>() {
            {
                add("com.moonton.magicrush");
            }
        }),
        HAYDAY(new ArrayList<String>() {
            {
                add("com.supercell.hayday");
            }
        }),
        BOOMBEACH(new ArrayList<String>() {
            {
                add("com.supercell.boombeach");
            }
        }),
        PVZ(new ArrayList<String>() {
            {
                add("com.ea.game.pvzfree_row");
            }
        }),
        PIRATEKINGS(new ArrayList<String>() {
            {
                add("com.jellybtn.cashkingmobile");
            }
        }),
        GALAXYLEGEND(new ArrayList<String>() {
            {
                add("com.tap4fun.galaxyempire2_android");
            }
        }),
        FARMHEROESSAGA(new ArrayList<String>() {
            {
                add("com.king.farmheroessaga");
            }
        }),
        GAMEOFWARFIREAGE(new ArrayList<String>() {
            {
                add("com.machinezone.gow");
            }
        }),
        DOMINATIONS(new ArrayList<String>() {
            {
                add("com.nexonm.dominations.adk");
            }
        }),
        SUMMONERSWAR(new ArrayList<String>() {
            {
                add("com.com2us.smon.normal.freefull.google.kr.android.common");
            }
        }),
        BLOODBROTHERS(new ArrayList<String>() {
            {
                add("com.dena.west.BloodBrothers2");
            }
        }),
        PIXWORDS(new ArrayList<String>() {
            {
                add("com.dekovir.pixwords");
            }
        }),
        MINECRAFT(new ArrayList<String>() {
            {
                add("com.mojang.minecraftpe");
            }
        }),
        EIGHTPOOL(new ArrayList<String>() {
            {
                add("com.miniclip.eightballpool");
            }
        }),
        MKX(new ArrayList<String>() {
            {
                add("com.wb.goog.mkx");
            }
        }),
        WOTBLITZ(new ArrayList<String>() {
            {
                add("net.wargaming.wot.blitz");
            }
        }),
        PETRESCUE(new ArrayList<String>() {
            {
                add("com.king.petrescuesaga");
            }
        }),
        ZYNGAPOKER(new ArrayList<String>() {
            {
                add("com.zynga.livepoker");
            }
        }),
        TALKINGTOM(new ArrayList<String>() {
            {
                add("com.outfit7.mytalkingtomfree");
            }
        }),
        TALKINGANGELA(new ArrayList<String>() {
            {
                add("com.outfit7.mytalkingangelafree");
            }
        }),
        POU(new ArrayList<String>() {
            {
                add("me.pou.app");
            }
        }),
        FIFA16(new ArrayList<String>() {
            {
                add("com.ea.gp.fifaworld");
            }
        }),
        DEERHUNTER(new ArrayList<String>() {
            {
                add("com.glu.deerhunt16");
            }
        }),
        PVZ2(new ArrayList<String>() {
            {
                add("com.ea.game.pvz2_row");
            }
        }),
        ZOMBIEHARVEST(new ArrayList<String>() {
            {
                add("com.creativemobile.zombieharvest");
            }
        }),
        /**
         * One of the three types that hasSilentNotifications accepts.
         */
        PIXELPHONE(new ArrayList<String>() {
            {
                add("net.pixelrush");
            }
        }),
        /**
         * Result for a non-null package that matches no list; its lower-cased name is the fallback
         * title in handleAppNotifications.
         */
        UNDEFINED(new ArrayList<String>()),
        /**
         * Result for a null package name only; its empty list never matches.
         */
        NULL_PACKAGE_NAME(new ArrayList<String>());


        /**
         * Fragments set once in the constructor; nothing here changes the list after construction.
         */
        private final List<String> fElementNameList;

        SupportedAppsForNotifications(List<String> stringList) {
            fElementNameList = stringList;
        }

        /**
         * Returns NULL_PACKAGE_NAME for null, otherwise the first constant in declaration order
         * whose fragments occur in the name, otherwise UNDEFINED. For com.android.mms the loop
         * passes CALENDAR and PHONE and stops at SMS_MMS, because the name contains mms.
         */
        public static SupportedAppsForNotifications containedInListOfValues(String pkgName) {
            if (pkgName != null) {
                for (SupportedAppsForNotifications element : SupportedAppsForNotifications.values()) {
                    if (element != null && element.containedIn(pkgName)) {
                        return element;
                    }
                }
            } else {
                return NULL_PACKAGE_NAME;
            }

            return UNDEFINED;
        }

        /**
         * Compares against constant names rather than package fragments, ignoring case: 'gmail' or
         * 'GMAIL' returns true, while 'com.google.android.gm' and null return false.
         */
        public static boolean appNameInList(String appName) {
            if (appName != null) {
                for (SupportedAppsForNotifications element : SupportedAppsForNotifications.values()) {
                    if (element != null && element.name() != null && element.name().equalsIgnoreCase(appName)) {
                        return true;
                    }
                }
            }

            return false;
        }


        /**
         * True as soon as one fragment occurs anywhere in pkgName, so
         * PHONE.containedIn("com.android.phone.extra") is true; a null pkgName or an empty list
         * gives false.
         */
        public boolean containedIn(String pkgName) {

            boolean status = false;
            if (pkgName != null) {
                for (String elementName : fElementNameList) {
                    if (elementName != null && pkgName.contains(elementName)) {
                        status = true;
                        break;
                    }
                }
            }
            return status;
        }

        /**
         * Returns the fragments with a space after each, for example 'com.google.android.gm ' for
         * GMAIL and an empty string for UNDEFINED; name() still returns the constant name, which
         * the rest of this file uses.
         */
        @Override
        public String toString() {
            String namesCombination = "";
            for (String elementName : fElementNameList) {
                namesCombination += elementName + " ";
            }
            return namesCombination;
        }
    }

}
