/*
 * Language settings screen that keeps one chosen option, stored as the radio button's resource id
 * in the pref_watch_language_selected preference, with option_en as the default. onCreate and
 * onResume check the stored option in the radio group, and the group's listener sends every change
 * to handleOptionSelected. With a watch connected, the choice is stored and a short language code
 * goes to Helpers.setLocale, setAppLanguage and dispatchLocaleFile. Without a watch, the stored
 * option is checked again. The Dutch option sets the app to English and dispatches only the Dutch
 * file, which matches its watch-only label.
 */
package com.jalveza.android.ui.tabmenufragments.settings.views;

import android.content.res.Resources;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.jalveza.android.R;
import com.jalveza.android.VectorApplication;
import com.jalveza.android.ui.BaseActivity;
import com.jalveza.android.utils.Constants;
import com.jalveza.android.utils.Helpers;
import com.jalveza.android.utils.SharedPreferencesHelper;

import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LanguageActivity extends BaseActivity {

    private static final Logger log = LoggerFactory.getLogger(LanguageActivity.class);

    @Bind(R.id.option_default) protected RadioButton mDefault;
    @Bind(R.id.option_en) protected RadioButton mEnglish;
    @Bind(R.id.option_ro) protected RadioButton mRomanian;
    @Bind(R.id.option_de) protected RadioButton mGerman;
    @Bind(R.id.option_fr) protected RadioButton mFrench;
    @Bind(R.id.option_es) protected RadioButton mSpanish;
    @Bind(R.id.option_tr) protected RadioButton mTurkish;
    @Bind(R.id.option_nl) protected RadioButton mDutch;
    @Bind(R.id.group_languages) protected RadioGroup mRadioGroup;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registered here and unregistered in onDestroy.
        VectorApplication.getEventBus().register(this);

        setTitle(R.string.language_options_title);

        ActionBar actionBar = getSupportActionBar();
        // The action bar can be null, so the up arrow is enabled only when one exists.
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        setContentView(R.layout.activity_language);

        ButterKnife.bind(this);

        // The Dutch label gets a watch-only suffix, built from two strings joined by " - ".
        mDutch.setText(getResources().getString(R.string.language_nl) + " - " + getResources().getString(R.string.language_watch_only));

        // This first check runs before the listener is attached below, so opening the screen does
        // not re-apply the stored language.
        setSelectedOption();

        mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                handleOptionSelected(checkedId);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        VectorApplication.getEventBus().unregister(this);
        // Clears the bound views through the view binder's unbind.
        ButterKnife.unbind(this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The listener is set by now, but RadioGroup reports only a change of checked id.
        // Re-checking the option that is already checked therefore calls nothing, while a
        // different stored id is handled as a new choice.
        setSelectedOption();
    }

    private void setSelectedOption() {
        // option_en is used when nothing has been stored yet.
        int optionSelected = SharedPreferencesHelper.getIntPreference("pref_watch_language_selected", R.id.option_en, this);
        log.debug("Language: set selected option to " + optionSelected);
        mRadioGroup.check(optionSelected);
    }

    private void handleOptionSelected(int id) {

        // Without a watch connection, nothing is stored or sent; an alert is shown for 3000 and the
        // stored option is checked again.
        if(!Helpers.isWatchConnected()) {

            int storedOption = SharedPreferencesHelper.getIntPreference("pref_watch_language_selected", R.id.option_en, this);
            // The comparison stops the revert from alerting twice. With option_en stored and
            // option_fr tapped, the alert shows, then check(option_en) calls back with option_en,
            // which equals the stored id and does nothing.
            if (id != storedOption) {
                Helpers.displayNotificationAlertDialog(getResources().getString(R.string.alert_watch_not_connected), 3000, this);
                mRadioGroup.check(storedOption);
            }
        } else {

            switch (id) {

                case R.id.option_default:

                    log.debug("Language: handle default");
                    // The choice is stored before the helpers run, so a later onResume checks this
                    // option.
                    SharedPreferencesHelper.setIntPreference("pref_watch_language_selected", R.id.option_default, this);

                    // "Default" follows the language of the device configuration locale, and that
                    // code is given to all three helpers below.
                    Locale locale = Resources.getSystem().getConfiguration().locale;
                    String languageLocale = locale.getLanguage();

                    Helpers.setLocale(languageLocale, this, true);
                    Helpers.setAppLanguage(languageLocale, this);
                    Helpers.dispatchLocaleFile(languageLocale, this);

                    break;

                case R.id.option_en:

                    log.debug("Language: handle en");
                    SharedPreferencesHelper.setIntPreference("pref_watch_language_selected", R.id.option_en, this);

                    // Each named language passes its own short name to all three helpers.
                    Helpers.setLocale(Constants.SupportedLanguages.ENGLISH.getShortName(), this, true);
                    Helpers.setAppLanguage(Constants.SupportedLanguages.ENGLISH.getShortName(), this);
                    Helpers.dispatchLocaleFile(Constants.SupportedLanguages.ENGLISH.getShortName(), this);
                    break;

                case R.id.option_ro:

                    log.debug("Language: handle ro");
                    SharedPreferencesHelper.setIntPreference("pref_watch_language_selected", R.id.option_ro, this);

                    Helpers.setLocale(Constants.SupportedLanguages.ROMANIAN.getShortName(), this, true);
                    Helpers.setAppLanguage(Constants.SupportedLanguages.ROMANIAN.getShortName(), this);
                    Helpers.dispatchLocaleFile(Constants.SupportedLanguages.ROMANIAN.getShortName(), this);
                    break;

                case R.id.option_de:

                    log.debug("Language: handle de");
                    SharedPreferencesHelper.setIntPreference("pref_watch_language_selected", R.id.option_de, this);

                    Helpers.setLocale(Constants.SupportedLanguages.GERMAN.getShortName(), this, true);
                    Helpers.setAppLanguage(Constants.SupportedLanguages.GERMAN.getShortName(), this);
                    Helpers.dispatchLocaleFile(Constants.SupportedLanguages.GERMAN.getShortName(), this);
                    break;

                case R.id.option_fr:

                    log.debug("Language: handle fr");
                    SharedPreferencesHelper.setIntPreference("pref_watch_language_selected", R.id.option_fr, this);

                    Helpers.setLocale(Constants.SupportedLanguages.FRENCH.getShortName(), this, true);
                    Helpers.setAppLanguage(Constants.SupportedLanguages.FRENCH.getShortName(), this);
                    Helpers.dispatchLocaleFile(Constants.SupportedLanguages.FRENCH.getShortName(), this);
                    break;

                case R.id.option_es:

                    log.debug("Language: handle es");
                    SharedPreferencesHelper.setIntPreference("pref_watch_language_selected", R.id.option_es, this);

                    Helpers.setLocale(Constants.SupportedLanguages.SPANISH.getShortName(), this, true);
                    Helpers.setAppLanguage(Constants.SupportedLanguages.SPANISH.getShortName(), this);
                    Helpers.dispatchLocaleFile(Constants.SupportedLanguages.SPANISH.getShortName(), this);
                    break;

                case R.id.option_tr:

                    log.debug("Language: handle tr");
                    SharedPreferencesHelper.setIntPreference("pref_watch_language_selected", R.id.option_tr, this);

                    Helpers.setLocale(Constants.SupportedLanguages.TURKISH.getShortName(), this, true);
                    Helpers.setAppLanguage(Constants.SupportedLanguages.TURKISH.getShortName(), this);
                    Helpers.dispatchLocaleFile(Constants.SupportedLanguages.TURKISH.getShortName(), this);
                    break;

                case R.id.option_nl:

                    log.debug("Language: handle nl");
                    SharedPreferencesHelper.setIntPreference("pref_watch_language_selected", R.id.option_nl, this);

                    // For Dutch, the app locale and language are set to English, and only the
                    // locale file that is dispatched is Dutch.
                    Helpers.setLocale(Constants.SupportedLanguages.ENGLISH.getShortName(), this, true);
                    Helpers.setAppLanguage(Constants.SupportedLanguages.ENGLISH.getShortName(), this);
                    Helpers.dispatchLocaleFile(Constants.SupportedLanguages.DUTCH.getShortName(), this);
                    break;

                // Any other id is ignored and nothing is stored.
                default:
                    break;
            }
        }
    }
}
