/*
 * Shows a waiting screen while the app and watch versions are checked for compatibility, and turns
 * the outcome into a message and a retry button. onCreate drops the stored system info and arms a
 * 60-second timeout. When the internet is on and the intent asks for the compatibility check, it
 * starts VersionMonitor's checks after 2.5 seconds. Outcomes come back as Otto events on the
 * application bus: a compatibility result or a cloud error cancels the timeout, then either hands
 * off to VersionMonitor or shows text with retry. The retry button repeats the same clear, timeout
 * and delayed start.
 */
package com.jalveza.android.ui;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.google.gson.Gson;
import com.squareup.otto.Subscribe;
import com.jalveza.android.R;
import com.jalveza.android.VectorApplication;
import com.jalveza.android.events.CheckCompatibilityResultEvent;
import com.jalveza.android.events.CloudMessageModel;
import com.jalveza.android.events.ErrorMessageFromCloudEvent;
import com.jalveza.android.events.InternetConnectionEnabledEvent;
import com.jalveza.android.models.SoftwareUpdateModel;
import com.jalveza.android.service.VersionMonitor;
import com.jalveza.android.utils.Helpers;
import com.jalveza.android.utils.SharedPreferencesHelper;
import com.jalveza.com.android.vos.update.SystemInfo;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Activity for informations when version incompatibility occurs.
 *
 */
public class InfoScreenActivity extends BaseActivity {

    static private final Logger log = LoggerFactory.getLogger(InfoScreenActivity.class);

    public static final String KEY_INFO_TYPE = "key_info_type";

    @Bind(R.id.info_screen_layout) RelativeLayout layout;
    @Bind(R.id.logo_image) ImageView mVectorLogo;
    @Bind(R.id.logo_vector_text) ImageView mVectorTextLogo;
    @Bind(R.id.info_text) TextView mInfoText;
    @Bind(R.id.retry_button) Button mRetryButton;

    /**
     * 2500 ms between showing the check text and starting the checks, used both for the first
     * start and for each retry.
     */
    private static final long DELAY_SHOW_CHECK_COMPATIBILITY_SCREEN = 2500;

    /**
     * Timeout pair: posted for 60 s on create and on retry, and removed by either result handler
     * and by onDestroy.
     */
    private Handler mHandlerCheckComp;
    private Runnable mRunnableCheckComp;

    /**
     * Runs the delayed start of the compatibility checks; its posts are kept apart from the
     * timeout handler's.
     */
    final Handler fHandler = new Handler();


    /**
     * val is the int carried in the KEY_INFO_TYPE extra.
     */
    public static enum InfoScreenType {
        CHECK_COMPATIBILITY(0);

        private int val;

        InfoScreenType(int val) {
            this.val = val;
        }

        public int getVal() {
            return val;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.info_screen_layout);

        mHandlerCheckComp = new Handler();

        mRunnableCheckComp = new Runnable() {
            @Override
            public void run() {
                // Fires only if no result or cloud error cancelled it within 60 s. With the watch
                // connected, stored system info means something failed after that info arrived,
                // and a missing value gets its own message. Without a connection the watch is
                // reported disconnected. Every branch ends by offering retry.
                log.debug("COMPATIBILITY: timeout received.");
                if (Helpers.isWatchConnected()) {
                    SystemInfo systemInfo = VectorApplication.getPrefInstance().getObject("last_known_system_info",
                            SystemInfo.class);

                    if (systemInfo != null) {
                        mInfoText.setText(getResources().getString(R.string.error_generic_something_went_wrong));
                    } else {
                        mInfoText.setText(getResources().getString(R.string.error_missing_system_info));
                    }
                } else {
                    mInfoText.setText(getResources().getText(R.string.disconnected_from_watch));
                }

                mRetryButton.setVisibility(View.VISIBLE);
            }
        };

        // Cleared so that any value found at timeout must have been stored during this check.
        VectorApplication.getPrefInstance().remove("last_known_system_info");

        mHandlerCheckComp.postDelayed(mRunnableCheckComp, 60000L);

        // Binding must come before the first view access below; the timeout runnable touches views
        // only when it fires, long after this.
        ButterKnife.bind(this);

        VectorApplication.getEventBus().register(this);

        mRetryButton.setVisibility(View.INVISIBLE);

        if (!Helpers.isInternetEnabled(this)) {
            mInfoText.setText(getResources().getText(R.string.info_screen_no_internet_text));
            mRetryButton.setVisibility(View.VISIBLE);

        } else {
            if (getIntent() != null && getIntent().getExtras() != null) {
                // getInt returns 0 for a missing key, and 0 is CHECK_COMPATIBILITY's value, so
                // extras without KEY_INFO_TYPE still start the check. Only a null intent or null
                // extras skips it.
                int infoType = getIntent().getExtras().getInt(KEY_INFO_TYPE);

                if (infoType == InfoScreenType.CHECK_COMPATIBILITY.getVal()) {
                    mInfoText.setText(getResources().getText(R.string.info_screen_check_compatibility_text));
                    mRetryButton.setVisibility(View.INVISIBLE);
                    fHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {

                            VersionMonitor.startCompatibilityChecks(InfoScreenActivity.this);

                        }
                    }, DELAY_SHOW_CHECK_COMPATIBILITY_SCREEN);
                }
            }
        }

        mRetryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no internet the click only clears the stored info and leaves the text and
                // button as they are. Otherwise the old timeout is removed before re-posting, so
                // one timeout is pending and it counts 60 s from this click.
                VectorApplication.getPrefInstance().remove("last_known_system_info");

                if (Helpers.isInternetEnabled(InfoScreenActivity.this)) {
                    mInfoText.setText(getResources().getText(R.string.info_screen_check_compatibility_text));
                    mRetryButton.setVisibility(View.INVISIBLE);
                    mHandlerCheckComp.removeCallbacks(mRunnableCheckComp);
                    mHandlerCheckComp.postDelayed(mRunnableCheckComp, 60000L);
                    fHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {

                            VersionMonitor.startCompatibilityChecks(InfoScreenActivity.this);

                        }
                    }, DELAY_SHOW_CHECK_COMPATIBILITY_SCREEN);
                }
            }
        });
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The delayed check is left to run: it asks the watch again for the system info this screen dropped.
        mHandlerCheckComp.removeCallbacks(mRunnableCheckComp);
        // Matches the register call in onCreate, so the bus stops delivering events to this
        // destroyed screen.
        VectorApplication.getEventBus().unregister(this);
    }

    @Subscribe
    public void handleInternetConnectionEnabledEvent(InternetConnectionEnabledEvent internetConnectionEnabledEvent) {
        // Only a disabled connection changes the screen; an enabled event does not restart the
        // check, which is left to the retry button.
        boolean isEnabled = internetConnectionEnabledEvent.isEnabled();

        if (!isEnabled) {
            log.debug("COMPATIBILITY: received internet disabled event.");
            mInfoText.setText(getResources().getText(R.string.info_screen_no_internet_text));
            mRetryButton.setVisibility(View.VISIBLE);
        }
    }

    @Subscribe
    public void handleCompatibilityResultEvent(CheckCompatibilityResultEvent checkCompatibilityResultEvent) {
        // A result ends the wait, so the timeout message cannot overwrite what follows. The
        // force-OTA flag is set only for the two incompatible statuses, before VersionMonitor
        // takes over. Any other status just cancels the timeout.
        mHandlerCheckComp.removeCallbacks(mRunnableCheckComp);

        if (checkCompatibilityResultEvent.getCompatibilityStatus() == VersionMonitor.CompatibilityStatus.COMPATIBLE) {
            log.debug("COMPATIBILITY RESPONSE - ALREADY UP TO DATE");
            VersionMonitor.handleCompatibleVersions(this);
        } else if (checkCompatibilityResultEvent.getCompatibilityStatus() == VersionMonitor.CompatibilityStatus.INCOMPATIBLE_OLD_APP_VERSION) {
            log.debug("COMPATIBILITY RESPONSE - APP UPDATE AVAILABLE");
            SharedPreferencesHelper.setBooleanPreference("flag_is_force_ota", true, this);

            VersionMonitor.handleIncompatibleOlderAppVersion(this, checkCompatibilityResultEvent.getServerMessage());
        } else if (checkCompatibilityResultEvent.getCompatibilityStatus() == VersionMonitor.CompatibilityStatus.INCOMPATIBLE_OLD_WATCH_VERSION) {
            log.debug("COMPATIBILITY RESPONSE - WATCH UPDATE AVAILABLE");
            SharedPreferencesHelper.setBooleanPreference("flag_is_force_ota", true, this);

            VersionMonitor.handleIncompatibleOlderWatchVersion(this);
        }
    }

    @Subscribe
    public void handleErrorMessageFromCloudEvent(ErrorMessageFromCloudEvent errorMessageFromCloudEvent) {
        mHandlerCheckComp.removeCallbacks(mRunnableCheckComp);
        // A null body still cancels the timeout but leaves the text and button unchanged.
        Object obj = errorMessageFromCloudEvent.getErrorBody();

        if (obj != null) {
            Gson gson = new Gson();

            // Round-trips the untyped body through JSON so it can be read as a
            // SoftwareUpdateModel.
            String json = gson.toJson(obj);

            log.debug("COMPATIBILITY: Json body for error message received from cloud: " + json);

            SoftwareUpdateModel softwareUpdateModel =
                    gson.fromJson(json, SoftwareUpdateModel.class);

            CloudMessageModel cloudMessageModel = softwareUpdateModel.getErrorMessage();

            // Cloud text is shown only when it is present and the internet is on. A missing
            // message, missing text or no connection all fall back to the server-problem string.
            // Retry is shown in every case.
            if (cloudMessageModel != null && Helpers.isInternetEnabled(this)) {

                if (cloudMessageModel.getText() != null) {
                    log.debug("COMPATIBILITY: received error check. " + cloudMessageModel.getText());
                    mInfoText.setText(cloudMessageModel.getText());
                    mRetryButton.setVisibility(View.VISIBLE);
                } else {
                    mInfoText.setText(getResources().getText(R.string.info_screen_server_problem));
                    mRetryButton.setVisibility(View.VISIBLE);
                }

            } else {
                mInfoText.setText(getResources().getText(R.string.info_screen_server_problem));
                mRetryButton.setVisibility(View.VISIBLE);
            }
        }
    }

}
