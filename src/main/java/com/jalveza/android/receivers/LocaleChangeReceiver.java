/*
 * On a locale-change broadcast, reads the device language and reapplies it to the app when the
 * default-language option is chosen. It then refreshes the notification display options and posts
 * LanguageChangedEvent. With a watch connected, it syncs the display option and sends the locale
 * file, but only when the watch-language preference is the default option. Without a watch, it
 * stores the language and a sync flag for later.
 */
package com.jalveza.android.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.jalveza.android.R;
import com.jalveza.android.VectorApplication;
import com.jalveza.android.events.LanguageChangedEvent;
import com.jalveza.android.utils.Helpers;
import com.jalveza.android.utils.SharedPreferencesHelper;

import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LocaleChangeReceiver extends BroadcastReceiver {


    private static final Logger log = LoggerFactory.getLogger(LocaleChangeReceiver.class);

    @Override
    public void onReceive(Context context, Intent intent) {

        Locale current = context.getResources().getConfiguration().locale;
        String currentLanguage = current.getLanguage();

        if(currentLanguage == null) {
            log.error("LOCALE - current language is null.");
        } else {

            // The app locale follows the device only when the default option is selected; an
            // explicit app language choice is left untouched.
            if(Helpers.isDefaultLanguageSelected(context)) {
                Helpers.setLocale(currentLanguage, context, false);
            }

            log.debug("NOTIFICATIONS DISPLAY: locale = " + currentLanguage);
            Helpers.updateOptionsNotificationDisplay(context);
            VectorApplication.getEventBus().post(new LanguageChangedEvent());

            if(Helpers.isWatchConnected()) {
                log.debug("LOCALE - new locale = " + currentLanguage);
                Helpers.syncNotificationDisplayOption(context);

                // When nothing is stored, the preference falls back to R.id.option_en, which
                // differs from option_default, so no locale file is sent.
                if(SharedPreferencesHelper.getIntPreference("pref_watch_language_selected", R.id.option_en, context)
                    != R.id.option_default) {
                    log.debug("Language: We don't sync because selected option != default.");
                } else {
                    Helpers.dispatchLocaleFile(currentLanguage, context);
                }

            } else {
                // remember the locale so it is synced once the watch connects
                SharedPreferencesHelper.setBooleanPreference("flag_sync_locale", true, context);
                // The stored language and flag are the only trace of this change while the watch
                // is disconnected.
                SharedPreferencesHelper.setStringPreference("pref_locale_watch", currentLanguage, context);
            }
        }
    }
}
