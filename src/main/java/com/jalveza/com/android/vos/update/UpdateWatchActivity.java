/*
 * Drives the watch update screen: it checks for an update, shows what would change, hands download
 * and install to UpdateService, and follows progress until the update completes or breaks. One
 * layout serves every step; each create...Screen method sets the visibility of all views and
 * writes the persisted update mode state, which the Otto @Subscribe handlers check to decide
 * whether an event applies. The normal path is check screen, Bluetooth system-info request,
 * summary request, CloudSystemUpdateEvent, update-found screen, button press, battery wait,
 * download screen, full request, UpdateService. The application-wide update receiver's status lets
 * onCreate, onStart and onBackPressed resume or route after the activity is recreated.
 */
package com.jalveza.com.android.vos.update;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.github.lzyzsd.circleprogress.DonutProgress;
import com.google.gson.Gson;
import com.squareup.otto.Subscribe;
import com.jalveza.android.MainActivity;
import com.jalveza.android.R;
import com.jalveza.android.VectorApplication;
import com.jalveza.android.cloud_communication.CloudManagerHandler;
import com.jalveza.android.cloud_communication.SyncUpdatesService;
import com.jalveza.android.events.BondStateChangedEvent;
import com.jalveza.android.events.CloudMessageModel;
import com.jalveza.android.events.CloudSystemUpdateEvent;
import com.jalveza.android.events.ErrorMessageFromCloudEvent;
import com.jalveza.android.events.SuccessMessageFromCloudEvent;
import com.jalveza.android.events.UpdateFinishedEvent;
import com.jalveza.android.events.UpdateInstallingEvent;
import com.jalveza.android.events.VerifyUpdateEvent;
import com.jalveza.android.events.WaitingForWatchEvent;
import com.jalveza.android.events.WatchNoOsDataEvent;
import com.jalveza.android.events.WatchNotConnectedEvent;
import com.jalveza.android.events.WatchSystemInfoReceivedEvent;
import com.jalveza.android.events.WatchUpdateBrokenEvent;
import com.jalveza.android.events.WatchUpdateCompletedEvent;
import com.jalveza.android.events.WatchUpdateProgressIncreasedEvent;
import com.jalveza.android.models.LoginResponseModel;
import com.jalveza.android.models.SoftwareUpdateData;
import com.jalveza.android.models.SoftwareUpdateModel;
import com.jalveza.android.models.WatchOsDetailsModel;
import com.jalveza.android.service.ble.BluetoothManager;
import com.jalveza.android.ui.BaseActivity;
import com.jalveza.android.ui.onboarding_experience.ConnectWatchActivity;
import com.jalveza.android.ui.view.circularprogress.CircularProgressBar;
import com.jalveza.android.utils.AnalyticsHelper;
import com.jalveza.android.utils.Helpers;
import com.jalveza.android.utils.NetworkUtils;
import com.jalveza.android.utils.OfflineUtils;
import com.jalveza.android.utils.OpenAppMarket;
import com.jalveza.android.utils.SharedPreferencesHelper;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class UpdateWatchActivity extends BaseActivity {

    public static final String UPDATE_FILE = "update.vos";
    public static final String UPDATE_KERNEL_FILE_URL = "update_kernel_file_url.vos";

    public static final String KEY_MANDATORY_APP_UPDATE = "force_app_update";

    /**
     * Request modes sent with each update-details request: "summary" from handleReceiveSystemInfo
     * for the update-found screen, "all" from requestLastVersionFull before installing. The same
     * value travels in ErrorMessageFromCloudEvent, so the error handler can tell which request it
     * answers.
     */
    public static final String DOWNLOAD_UPDATE_SUMMARY_FROM_CLOUD = "summary";
    public static final String DOWNLOAD_UPDATE_ALL_FROM_CLOUD = "all";

    /**
     * Milliseconds the check-for-updates screen stays up before requestSystemInfo runs; it is
     * posted on mHandler, so onDestroy can drop it.
     */
    private final static long DELAY_SHOW_CONNECTED_SCREEN = 2500;

    //for debugging
    private static final Logger log = LoggerFactory.getLogger(UpdateWatchActivity.class);
    /**
     * Copy of the watch system info, taken when a summary reports an update and later passed to
     * UpdateService as "deviceInfo". Only the summary branch of handleCloudSystemUpdateEvent fills
     * it, so the install step depends on the summary step having run in this same activity
     * instance.
     */
    private SystemInfo mDeviceInfo = new SystemInfo();


    //views
    private CircularProgressBar mDownloadProgressBar;
    private TextView mVersionStatus;
    private TextView mUpdatePercentage;
    private TextView mBuildNumber;
    private TextView mUpdateDetails;
    private TextView mProgressStatus;
    private TextView mExtraDetails;
    /**
     * Filled by ButterKnife.bind in onCreate rather than by findViewById, which is why these two
     * fields are not private; they are null until that call.
     */
    @Bind(R.id.updateTextScroll)
    ScrollView mUpdateTextScroll;
    private Button mUpdateWatchActionButton;
    private ImageView mImageVector;
    private ImageView mImageLogo;
    private DonutProgress mDownloadProgress;

    @Bind(R.id.skipButton)
    Button mSkipButton;

    /**
     * Carries the delayed system-info request from createCheckForUpdatesScreen; onDestroy removes
     * every callback and message on it.
     */
    final Handler mHandler = new Handler();

    private Context mContext;

    /**
     * mRunnable goes back through onBackPressed five seconds after the up-to-date screen appears;
     * onStop cancels it, so leaving the screen early does not trigger that navigation later.
     */
    private Handler mHandlerBack;
    private Runnable mRunnable;

    /**
     * Ten-second timeout for the watch's system-info reply: requestSystemInfo posts it,
     * handleReceiveSystemInfo cancels it, and if it fires, the broken-update screen appears with
     * zero progress.
     */
    private Handler mHandlerSystemInfo;
    private Runnable mRunnableSystemInfo;

    /**
     * True only between the delayed request in createCheckForUpdatesScreen and the next
     * WatchSystemInfoReceivedEvent; a system-info event arriving while it is false only cancels
     * the timeout and starts no cloud request.
     */
    private boolean mRequestUpdateImage = false;

    /**
     * Read from the "force_ota" intent extra. When it is true, the home button stays hidden
     * through failures and completion (changeHomeButtonState(!isForceOTA)), and onBackPressed
     * takes its forced branches.
     */
    private boolean isForceOTA;

    /**
     * Application-owned receiver handed to UpdateService. Its current status outlives this
     * activity, so onCreate, onStart and onBackPressed read it to decide which screen or route
     * applies.
     */
    private UpdateResultReceiver mUpdateResultReceiver;

    /**
     * Latest cloud model. Screens that end a flow set it back to null and onStop clears it, so the
     * install always uses the model from the full ("all") request rather than the summary.
     */
    private SoftwareUpdateModel mLastSyncedSoftwareUpdateModel;

    /**
     * Runs startDownloadAndUpdateWatch ten seconds after the download button is pressed, giving
     * the battery request time to update the stored watch battery values; onDestroy cancels it.
     */
    private Handler mHandlerBatteryWait;
    private Runnable mRunnableBatteryWait;

    /**
     * Set when the cloud reports the watch already up to date; together with isForceOTA it makes
     * onBackPressed leave for ConnectWatchActivity or MainActivity.
     */
    private boolean isUpToDate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setContentView(R.layout.activity_update_watch_layout);

        mContext = this;
        // Binding and bus registration come before the restore switch below, because that switch
        // posts events this activity itself must receive, and the skip button field is used a few
        // lines further on.
        ButterKnife.bind(this);
        VectorApplication.getEventBus().register(this);

        mHandlerBatteryWait = new Handler();
        mRunnableBatteryWait = new Runnable() {
            @Override
            public void run() {
                startDownloadAndUpdateWatch();
            }
        };

        AnalyticsHelper.logEvent(this,
                AnalyticsHelper.AnalyticsCategory.ANALYTICS_CATEGORY_SCREEN,
                AnalyticsHelper.AnalyticsAction.ANALYTICS_ACTION_SET,
                AnalyticsHelper.AnalyticsLabel.ANALYTICS_LABEL_UPDATE
        );

        isForceOTA = getIntent().getBooleanExtra("force_ota", false);

        // In a forced update the home affordance is hidden from the start;
        // handleUpdateFinishedEvent is the only handler that turns it back on regardless of
        // isForceOTA.
        if (isForceOTA) {
            changeHomeButtonState(false);
        }

        //init handler to go back on main
        mHandlerBack = new Handler();
        mRunnable = new Runnable() {
            @Override
            public void run() {
                onBackPressed();
            }
        };

        mHandlerSystemInfo = new Handler();
        mRunnableSystemInfo = new Runnable() {
            @Override
            public void run() {
                createUpdateBrokenScreen(getString(R.string.update_watch_something_went_wrong), 0);

            }
        };

        //overall update screen views
        mUpdateWatchActionButton = (Button) findViewById(R.id.watch_update_action_button);
        mVersionStatus = (TextView) findViewById(R.id.watch_update_version_status_text);
        mUpdatePercentage = (TextView) findViewById(R.id.watch_update_completed_percentage);
        mBuildNumber = (TextView) findViewById(R.id.watch_update_build_number_text);
        mUpdateDetails = (TextView) findViewById(R.id.watch_update_update_details_text);
        mProgressStatus = (TextView) findViewById(R.id.watch_update_progress_status_text);
        mExtraDetails = (TextView) findViewById(R.id.watch_update_extra_details_text);
        mImageVector = (ImageView) findViewById(R.id.watch_update_vector_image);
        mImageLogo = (ImageView) findViewById(R.id.watch_update_logo_image);
        mDownloadProgressBar = (CircularProgressBar) findViewById(R.id.mDownloadingProgressBar);
        mDownloadProgress = (DonutProgress) findViewById(R.id.downloadProgress);

        String userUpdateType = SharedPreferencesHelper.getStringPreference("account_update_type", null, UpdateWatchActivity.this);

        mSkipButton.setVisibility(View.INVISIBLE);

        // The skip button is shown only when the stored account update type contains the DEV
        // value; a missing preference keeps the INVISIBLE set just above.
        if (userUpdateType != null &&
           userUpdateType.contains(LoginResponseModel.UpdateType.DEV.getVal() )) {
            mSkipButton.setVisibility(View.VISIBLE);
        }


        //action button clicked
        mUpdateWatchActionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button's action is chosen by its current text, which each screen method
                // sets, compared against the localized strings. Changing the label a screen sets
                // therefore changes which branch runs here. A disconnected watch gets only the
                // alert, whatever the label.
                if (Helpers.isWatchConnected() == false) {
                    Helpers.displayNotificationAlertDialog(getResources().getString(R.string.alert_watch_not_connected), 2000, mContext);
                } else {
                    String buttonLabel = "" + mUpdateWatchActionButton.getText();
                    // Download: post the ten-second battery wait, ask the watch for its battery
                    // level and show the waiting screen. startDownloadAndUpdateWatch then decides
                    // using whatever battery values are stored when the wait ends.
                    if (buttonLabel != null && buttonLabel.equals(getResources().getString(R.string.update_watch_button_download_and_install))) {
                        // wait for the watch battery level before starting the download
                        mHandlerBatteryWait.postDelayed(mRunnableBatteryWait, 10000);
                        BluetoothManager.sendBatteryRequest(mContext);
                        createWaitForWatchScreen();
                    } else if (buttonLabel != null && buttonLabel.equals(getResources().getString(R.string.update_watch_button_try_again))) {
                        // Try again also refreshes the watch battery values, then either restarts
                        // the check or shows the no-internet error, which keeps the try-again
                        // label so the user can press it again.
                        BluetoothManager.sendBatteryRequest(mContext);
                        if (Helpers.isInternetEnabled(getApplicationContext())) {
                            log.debug("UpdateWatchActivity - clicked on try again");
                            createCheckForUpdatesScreen();
                        } else {
                            log.debug("UpdateWatchActivity - clicked on download & install - no internet");
                            createErrorScreen(getResources().getString(R.string.update_watch_error_no_internet));
                        }
                    } else if (buttonLabel != null && buttonLabel.equals(getResources().getString(R.string.update_watch_button_check_for_updates))) {
                        // Check-for-updates, the label of the up-to-date screen, restarts the same
                        // check without a battery request.
                        if (Helpers.isInternetEnabled(getApplicationContext())) {
                            log.debug("UpdateWatchActivity - clicked on try again");
                            createCheckForUpdatesScreen();
                        } else {
                            log.debug("UpdateWatchActivity - clicked on download & install - no internet");
                            createErrorScreen(getResources().getString(R.string.update_watch_error_no_internet));
                        }

                    } else if (buttonLabel != null && buttonLabel.equals(getResources().getString(R.string.update_app_mandatory_install))) {
                        // The mandatory-app label sends the user to the store listing for this app
                        // rather than acting on the watch.
                        OpenAppMarket.openOnGooglePlayMarket(UpdateWatchActivity.this, "com.jalveza.android");
                    }
                }
            }
        });

        // The same receiver object is fetched again in onStart; both calls go through the
        // application.
        mUpdateResultReceiver = ((VectorApplication)this.getApplication()).getUpdateReceiverInstance();
        // With neither mandatory flag set, the screen is restored from the receiver status. With a
        // mandatory flag set, it is still restored when the stored update state is not inactive.
        // Only a mandatory flag together with an inactive state reaches the else branch.
        if ((!SharedPreferencesHelper.getBooleanPreference("mandatory_kernel_update", false, this) &&
             !SharedPreferencesHelper.getBooleanPreference("mandatory_app_update", false, this)) ||
                Helpers.getCurrentUpdateState(mContext) != SharedPreferencesHelper.STATE_INACTIVE) {
            // Step counters fall back to -1 when they were never stored, and are passed as-is to
            // the step text of the restored screen.
            int crtPart = SharedPreferencesHelper.getIntPreference("crt_install_part", -1, mContext);
            int totalParts = SharedPreferencesHelper.getIntPreference("total_install_parts", -1, mContext);

            // restore the screen matching the status reported by the update receiver
            switch (mUpdateResultReceiver.getCurrentStatus()) {
                // Statuses 0 and 3 both restore the installing screen, and 3 also replays the last
                // progress; 2 restores the broken screen, 5 the waiting screen, 6 the verifying
                // screen, and any other value starts a new check.
                case 0:
                    Helpers.setUpdateModeState(SharedPreferencesHelper.STATE_INSTALLING_UPDATE, this);
                    createInstallingUpdateScreen(crtPart, totalParts);
                    break;
                // The broken event posted here also reaches this activity's
                // handleUpdateWatchBrokenEvent, registered above. That handler sets the state to
                // inactive and the receiver status to -1, so a later start begins with a fresh
                // check instead of this failure.
                case 2:
                    Helpers.setUpdateModeState(SharedPreferencesHelper.STATE_UPDATE_BROKEN, this);
                    createUpdateBrokenScreen(getResources().getString(R.string.update_watch_something_went_wrong), mUpdateResultReceiver.getLastProgress());
                    VectorApplication.getEventBus().post(new WatchUpdateBrokenEvent(mUpdateResultReceiver.getLastProgress()));
                    break;
                case 3:
                    // The state is set to installing before the progress event is posted, because
                    // handleWatchUpdateProgressIncreasedEvent ignores progress in any other state.
                    Helpers.setUpdateModeState(SharedPreferencesHelper.STATE_INSTALLING_UPDATE, this);
                    createInstallingUpdateScreen(crtPart, totalParts);
                    VectorApplication.getEventBus().post(new WatchUpdateProgressIncreasedEvent(mUpdateResultReceiver.getLastProgress()));
                    break;
                case 5:
                    createWaitForWatchUpdateScreen(crtPart, totalParts);
                    break;
                case 6:
                    createVerifyUpdateScreen(crtPart, totalParts);
                    break;
                default:
                    createCheckForUpdatesScreen();
                    break;
            }

        } else {
            // When both mandatory flags are set, only the app-update screen appears, because the
            // kernel branch below also requires the app flag to be false.
            if (SharedPreferencesHelper.getBooleanPreference("mandatory_app_update", false, this)) {
                String message = null;
                if (getIntent() != null && getIntent().getExtras() != null) {
                    message = getIntent().getExtras().getString(KEY_MANDATORY_APP_UPDATE);
                }

                createMandatoryAppUpdateScreen(message);
            }

            //no internet or normal flow of ota update
            if (SharedPreferencesHelper.getBooleanPreference("mandatory_kernel_update", false, this) &&
                    !SharedPreferencesHelper.getBooleanPreference("mandatory_app_update", false, this)) {

                // Example: mandatory kernel update, no app update, inactive state and no
                // connection gives the error screen with a try-again button; with a connection it
                // gives a normal check.
                if (NetworkUtils.getConnectivityStatus(this) == NetworkUtils.TYPE_NOT_CONNECTED) {
                    createErrorScreen(getResources().getString(R.string.update_watch_error_no_internet));
                } else {
                    createCheckForUpdatesScreen();
                }

            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean parentValue;
        switch (item.getItemId()) {
            // The up arrow goes through onBackPressed, so it follows the same forced and
            // in-progress routing as the back key.
            case android.R.id.home:
                parentValue =  true;
                this.onBackPressed();
                break;
            default:
                parentValue = super.onOptionsItemSelected(item);
                break;
        }
        return parentValue;
    }

    /**
     * Skipping clears the forced-update and compatibility flags and marks the update inactive
     * before replacing this screen with MainActivity.
     */
    @OnClick(R.id.skipButton)
    public void skipButton() {
        log.debug("OTA: Skip button pressed.");
        SharedPreferencesHelper.setBooleanPreference("flag_is_force_ota", false, this);
        SharedPreferencesHelper.setBooleanPreference("check_compatibility", false, this);
        Helpers.setUpdateModeState(SharedPreferencesHelper.STATE_INACTIVE, this);


        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * Shows only the message and a try-again button. Setting the state to inactive and dropping
     * the cloud model means a retry starts from the check screen with nothing carried over.
     */
    private void createErrorScreen(String errorMessage) {
        mProgressStatus.setVisibility(View.VISIBLE);
        mUpdateWatchActionButton.setVisibility(View.VISIBLE);

        mImageVector.setVisibility(View.INVISIBLE);
        mImageLogo.setVisibility(View.INVISIBLE);
        mVersionStatus.setVisibility(View.INVISIBLE);
        mUpdatePercentage.setVisibility(View.INVISIBLE);
        mDownloadProgress.setVisibility(View.INVISIBLE);
        mBuildNumber.setVisibility(View.INVISIBLE);
        mUpdateDetails.setVisibility(View.INVISIBLE);
        mUpdateTextScroll.setVisibility(View.INVISIBLE);
        mExtraDetails.setVisibility(View.INVISIBLE);
        mDownloadProgressBar.setVisibility(View.GONE);

        mProgressStatus.setText(errorMessage);
        mProgressStatus.setTextColor(getResources().getColor(R.color.vector_metal_grey));

        mUpdateWatchActionButton.setText(R.string.update_watch_button_try_again);

        log.debug("INACTIVE set in no internet screen");

        Helpers.setUpdateModeState(SharedPreferencesHelper.STATE_INACTIVE, this);

        mLastSyncedSoftwareUpdateModel = null;
    }

    private void createCheckForUpdatesScreen() {

        // The cached system info is dropped first, so the handlers that read this key after the
        // reply do not pick up values from an earlier check.
        VectorApplication.getPrefInstance().remove("last_known_system_info");

        mProgressStatus.setVisibility(View.VISIBLE);
        mUpdateWatchActionButton.setVisibility(View.INVISIBLE);

        mImageVector.setVisibility(View.VISIBLE);
        mImageLogo.setVisibility(View.VISIBLE);
        mVersionStatus.setVisibility(View.INVISIBLE);
        mUpdatePercentage.setVisibility(View.INVISIBLE);
        mDownloadProgress.setVisibility(View.INVISIBLE);
        mBuildNumber.setVisibility(View.INVISIBLE);
        mUpdateDetails.setVisibility(View.INVISIBLE);
        mUpdateTextScroll.setVisibility(View.INVISIBLE);
        mExtraDetails.setVisibility(View.INVISIBLE);
        mDownloadProgressBar.setVisibility(View.VISIBLE);

        mProgressStatus.setText(R.string.update_watch_search_for_update);

        mImageLogo.setAlpha(0.3f);
        mImageVector.setAlpha(0.3f);

        // REQUEST_SUMMARY is what makes handleCloudSystemUpdateEvent treat the next cloud result
        // as a summary and show the update-found screen.
        Helpers.setUpdateModeState(SharedPreferencesHelper.STATE_REQUEST_SUMMARY, this);

        // After DELAY_SHOW_CONNECTED_SCREEN the pending flag is raised before the request, so the
        // watch's reply is allowed to start the cloud request.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mRequestUpdateImage = true;
                requestSystemInfo();
            }
        }, DELAY_SHOW_CONNECTED_SCREEN);
    }

    /**
     * Spinner-only screen shown during the ten-second battery wait; unlike the other progress
     * screens, it leaves the update state unchanged.
     */
    private void createWaitForWatchScreen() {
        mProgressStatus.setVisibility(View.VISIBLE);
        mUpdateWatchActionButton.setVisibility(View.INVISIBLE);

        mImageVector.setVisibility(View.VISIBLE);
        mImageLogo.setVisibility(View.VISIBLE);
        mVersionStatus.setVisibility(View.INVISIBLE);
        mUpdatePercentage.setVisibility(View.INVISIBLE);
        mDownloadProgress.setVisibility(View.INVISIBLE);
        mBuildNumber.setVisibility(View.INVISIBLE);
        mUpdateDetails.setVisibility(View.INVISIBLE);
        mUpdateTextScroll.setVisibility(View.INVISIBLE);
        mExtraDetails.setVisibility(View.INVISIBLE);
        mDownloadProgressBar.setVisibility(View.VISIBLE);

        mProgressStatus.setText(R.string.wait_for_watch);

        mImageLogo.setAlpha(0.3f);
        mImageVector.setAlpha(0.3f);
    }

    /**
     * Lists, for each image, the change from the watch's current version to the offered one. Only
     * images typed kernel or bootloader, in any case, are listed; when no system info is cached
     * the text stays empty. Example: a kernel image 2.1 with summary S on a watch whose kernel
     * string is 2.0 gives "Kernel from 2.0 to 2.1\nS\n".
     */
    private void createUpdateFoundScreen(SoftwareUpdateModel softwareUpdateModel) {
        mVersionStatus.setVisibility(View.VISIBLE);

        mImageVector.setVisibility(View.VISIBLE);
        mImageLogo.setVisibility(View.VISIBLE);
        mUpdatePercentage.setVisibility(View.INVISIBLE);
        mDownloadProgress.setVisibility(View.INVISIBLE);
        mBuildNumber.setVisibility(View.INVISIBLE);

        mUpdateDetails.setVisibility(View.VISIBLE);
        mUpdateTextScroll.setVisibility(View.VISIBLE);

        mProgressStatus.setVisibility(View.VISIBLE);
        mExtraDetails.setVisibility(View.INVISIBLE);
        mUpdateWatchActionButton.setVisibility(View.VISIBLE);
        mDownloadProgressBar.setVisibility(View.GONE);

        mVersionStatus.setText(R.string.update_watch_update_available);
        mVersionStatus.setTextColor(getResources().getColor(R.color.vector_yellow_color));

        mImageVector.setAlpha(1f);
        mImageLogo.setAlpha(1f);

        SystemInfo systemInfo = VectorApplication.getPrefInstance().getObject("last_known_system_info", SystemInfo.class);
        String displayVersion = "";
        // Starts as an empty list, so the loop is skipped when the model has no data block.
        List<SoftwareUpdateData> update = new ArrayList<>();
        if (softwareUpdateModel.getData() != null) {
            update = softwareUpdateModel.getData().getImages();
        }

        for (SoftwareUpdateData data : update) {
            if (systemInfo != null) {
                if (data.getType() != null && data.getType().equalsIgnoreCase("kernel")) {
                    String kernelFrom = Helpers.getSystemInfoAsString(systemInfo, "kernel");
                    displayVersion += "Kernel from " + kernelFrom + " to " + data.getVersion() + "\n";
                    if (data.getSummary() != null) {
                        displayVersion += data.getSummary() + "\n";
                    }
                } else if (data.getType() != null && data.getType().equalsIgnoreCase("bootloader")) {
                    String bootloaderFrom = Helpers.getSystemInfoAsString(systemInfo, "bootloader");
                    displayVersion += "Bootloader from " + bootloaderFrom + " to " + data.getVersion() + "\n";
                    if (data.getSummary() != null) {
                        displayVersion += data.getSummary() + "\n";
                    }
                }
            }
        }
        mUpdateDetails.setText(displayVersion);


        mProgressStatus.setVisibility(View.INVISIBLE);

        mUpdateWatchActionButton.setText(R.string.update_watch_button_download_and_install);

        log.debug("INACTIVE set in update found screen");

        // With STATE_UPDATE_FOUND neither the summary branch nor the download branch of
        // handleCloudSystemUpdateEvent matches a stray event; the button moves things on. The
        // model is then dropped, so the download fetches the full one again.
        Helpers.setUpdateModeState(SharedPreferencesHelper.STATE_UPDATE_FOUND, this);

        mLastSyncedSoftwareUpdateModel = null;
    }

    /**
     *
     * @param messageToDisplay - this is a string we can set in the screen we don't want to display the standard message
     *                         due to some errors.
     * @param version - this is the version we can display
     */
    private void createUpdateNotFoundScreen(String version, String messageToDisplay) {
        // A null message shows the standard current-version text with the version line visible;
        // any other message replaces that text and hides the version line. Either way the button
        // becomes check-for-updates and the state inactive.
        mVersionStatus.setVisibility(View.VISIBLE);

        mImageVector.setVisibility(View.VISIBLE);
        mImageLogo.setVisibility(View.VISIBLE);
        mUpdatePercentage.setVisibility(View.INVISIBLE);
        mDownloadProgress.setVisibility(View.INVISIBLE);
        mBuildNumber.setVisibility(View.VISIBLE);

        mUpdateDetails.setVisibility(View.INVISIBLE);
        mUpdateTextScroll.setVisibility(View.INVISIBLE);
        mProgressStatus.setVisibility(View.VISIBLE);
        mExtraDetails.setVisibility(View.INVISIBLE);
        mUpdateWatchActionButton.setVisibility(View.VISIBLE);
        mDownloadProgressBar.setVisibility(View.GONE);

        mVersionStatus.setText("");
        mVersionStatus.setTextColor(getResources().getColor(R.color.vector_metal_grey));

        mImageVector.setAlpha(1f);
        mImageLogo.setAlpha(1f);

        mBuildNumber.setText(version);
        mBuildNumber.setTextColor(getResources().getColor(R.color.vector_metal_grey));

        if (messageToDisplay == null) {
            mProgressStatus.setText(R.string.update_watch_current_version);
        } else {
            mProgressStatus.setText(messageToDisplay);
            mBuildNumber.setVisibility(View.INVISIBLE);
        }
        mProgressStatus.setTextColor(getResources().getColor(R.color.vector_yellow_color));

        mUpdateWatchActionButton.setText(R.string.update_watch_button_check_for_updates);

        log.debug("INACTIVE set update not found screen");

        Helpers.setUpdateModeState(SharedPreferencesHelper.STATE_INACTIVE, this);

        mLastSyncedSoftwareUpdateModel = null;
    }

    /**
     * STATE_DOWNLOAD_UPDATE is set before the full request, because handleCloudSystemUpdateEvent
     * starts UpdateService only when it finds that state.
     */
    private void createDownloadUpdateScreen() {
        mVersionStatus.setVisibility(View.INVISIBLE);

        mImageVector.setVisibility(View.VISIBLE);
        mImageLogo.setVisibility(View.VISIBLE);
        mUpdatePercentage.setVisibility(View.INVISIBLE);
        mDownloadProgress.setVisibility(View.INVISIBLE);
        mBuildNumber.setVisibility(View.INVISIBLE);

        mUpdateDetails.setVisibility(View.INVISIBLE);
        mUpdateTextScroll.setVisibility(View.INVISIBLE);
        mProgressStatus.setVisibility(View.VISIBLE);
        mExtraDetails.setVisibility(View.VISIBLE);
        mUpdateWatchActionButton.setVisibility(View.INVISIBLE);
        mDownloadProgressBar.setVisibility(View.VISIBLE);

        mImageVector.setAlpha(0.3f);
        mImageLogo.setAlpha(0.3f);

        mProgressStatus.setText(R.string.update_watch_status_downloading);
        mProgressStatus.setTextColor(getResources().getColor(R.color.vector_metal_grey));

        mExtraDetails.setText(R.string.update_watch_extra_waiting_time_disclaimer);
        mExtraDetails.setTextColor(getResources().getColor(R.color.vector_metal_grey));

        Helpers.setUpdateModeState(SharedPreferencesHelper.STATE_DOWNLOAD_UPDATE, this);

        requestLastVersionFull();
    }

    /**
     * Waiting, verifying and installing share this layout and differ in status text, stored state
     * and whether the progress ring shows.
     */
    private void createWaitForWatchUpdateScreen(int crtPart, int totalParts) {
        mVersionStatus.setVisibility(View.INVISIBLE);

        mImageVector.setVisibility(View.VISIBLE);
        mImageLogo.setVisibility(View.VISIBLE);
        mUpdatePercentage.setVisibility(View.INVISIBLE);
        mDownloadProgress.setVisibility(View.INVISIBLE);
        mBuildNumber.setVisibility(View.VISIBLE);

        mUpdateDetails.setVisibility(View.INVISIBLE);
        mUpdateTextScroll.setVisibility(View.INVISIBLE);
        mProgressStatus.setVisibility(View.VISIBLE);
        mExtraDetails.setVisibility(View.VISIBLE);
        mUpdateWatchActionButton.setVisibility(View.INVISIBLE);
        mDownloadProgressBar.setVisibility(View.VISIBLE);

        mImageVector.setAlpha(0.3f);
        mImageLogo.setAlpha(0.3f);

        // Built from the step and of strings around the counters; for example, part 2 of 3 reads
        // as the step string, 2, the of string, 3, separated by spaces.
        mBuildNumber.setText(getString(R.string.step) + " " + crtPart + " " + getString(R.string.of) + " " + totalParts);

        mProgressStatus.setText(R.string.update_watch_status_waiting);
        mProgressStatus.setTextColor(getResources().getColor(R.color.vector_metal_grey));

        mExtraDetails.setText(R.string.update_watch_extra_waiting_time_disclaimer);
        mExtraDetails.setTextColor(getResources().getColor(R.color.vector_metal_grey));

        Helpers.setUpdateModeState(SharedPreferencesHelper.STATE_WAITING_FOR_WATCH, this);
    }

    private void createVerifyUpdateScreen(int crtPart, int totalParts) {
        mVersionStatus.setVisibility(View.INVISIBLE);

        mImageVector.setVisibility(View.VISIBLE);
        mImageLogo.setVisibility(View.VISIBLE);
        mUpdatePercentage.setVisibility(View.INVISIBLE);
        mDownloadProgress.setVisibility(View.INVISIBLE);
        // The hidden ring is reset here so that an installing screen following verification starts
        // its ring from zero; createInstallingUpdateScreen resets only the percentage text.
        mDownloadProgress.setProgress(0);
        mBuildNumber.setVisibility(View.VISIBLE);

        mUpdateDetails.setVisibility(View.INVISIBLE);
        mUpdateTextScroll.setVisibility(View.INVISIBLE);
        mProgressStatus.setVisibility(View.VISIBLE);
        mExtraDetails.setVisibility(View.VISIBLE);
        mUpdateWatchActionButton.setVisibility(View.INVISIBLE);
        mDownloadProgressBar.setVisibility(View.VISIBLE);

        mImageVector.setAlpha(0.3f);
        mImageLogo.setAlpha(0.3f);

        mBuildNumber.setText(getString(R.string.step) + " " + crtPart + " " + getString(R.string.of) + " " + totalParts);

        mProgressStatus.setText(R.string.update_watch_status_verifying);
        mProgressStatus.setTextColor(getResources().getColor(R.color.vector_metal_grey));

        mExtraDetails.setText(R.string.update_watch_extra_waiting_time_disclaimer);
        mExtraDetails.setTextColor(getResources().getColor(R.color.vector_metal_grey));

        Helpers.setUpdateModeState(SharedPreferencesHelper.STATE_VERIFY_UPDATE, this);
    }

    private void createInstallingUpdateScreen(int crtPart, int totalParts) {
        mVersionStatus.setVisibility(View.INVISIBLE);

        mImageVector.setVisibility(View.VISIBLE);
        mImageLogo.setVisibility(View.VISIBLE);
        mUpdatePercentage.setVisibility(View.VISIBLE);
        mDownloadProgress.setVisibility(View.VISIBLE);
        // A yellow finished stroke marks normal progress; createUpdateBrokenScreen switches the
        // same ring to the error colour, so this call restores it after a failure.
        mDownloadProgress.setFinishedStrokeColor(getResources().getColor(R.color.vector_yellow_color));
        mBuildNumber.setVisibility(View.VISIBLE);

        mUpdateDetails.setVisibility(View.INVISIBLE);
        mUpdateTextScroll.setVisibility(View.INVISIBLE);
        mProgressStatus.setVisibility(View.VISIBLE);
        mExtraDetails.setVisibility(View.VISIBLE);
        mUpdateWatchActionButton.setVisibility(View.INVISIBLE);
        mDownloadProgressBar.setVisibility(View.GONE);

        mImageVector.setAlpha(0.3f);
        mImageLogo.setAlpha(0.3f);

        mBuildNumber.setText(getString(R.string.step) + " " + crtPart + " " + getString(R.string.of) + " " + totalParts);

        mProgressStatus.setText(getResources().getString(R.string.update_watch_status_installing));
        mProgressStatus.setTextColor(getResources().getColor(R.color.vector_metal_grey));
        // The text restarts at 0% while the ring keeps its previous value until the first progress
        // event arrives.
        mUpdatePercentage.setText("0%");
        mUpdatePercentage.setTextColor(getResources().getColor(R.color.vector_metal_grey));

        mExtraDetails.setText(R.string.update_watch_extra_waiting_time_disclaimer);
        mExtraDetails.setTextColor(getResources().getColor(R.color.vector_metal_grey));

        Helpers.setUpdateModeState(SharedPreferencesHelper.STATE_INSTALLING_UPDATE, this);
    }

    /**
     * Marks the update inactive at once, then after two seconds starts SyncUpdatesService and
     * relaunches MainActivity with force_ota set.
     */
    private void createUpdateCompletedScreen() {
        mVersionStatus.setVisibility(View.INVISIBLE);

        mImageVector.setVisibility(View.VISIBLE);
        mImageLogo.setVisibility(View.VISIBLE);
        mUpdatePercentage.setVisibility(View.INVISIBLE);
        mDownloadProgress.setVisibility(View.INVISIBLE);
        mBuildNumber.setVisibility(View.INVISIBLE);

        mUpdateDetails.setVisibility(View.INVISIBLE);
        mUpdateTextScroll.setVisibility(View.INVISIBLE);
        mProgressStatus.setVisibility(View.VISIBLE);
        mExtraDetails.setVisibility(View.INVISIBLE);
        mUpdateWatchActionButton.setVisibility(View.INVISIBLE);
        mDownloadProgressBar.setVisibility(View.GONE);

        mImageVector.setAlpha(1f);
        mImageLogo.setAlpha(1f);

        mProgressStatus.setText(R.string.update_watch_status_completed);
        mProgressStatus.setTextColor(getResources().getColor(R.color.vector_metal_grey));

        log.debug("INACTIVE set in update completed screen");

        Helpers.setUpdateModeState(SharedPreferencesHelper.STATE_INACTIVE, this);

        Handler goToMainHandler;
        goToMainHandler = new Handler();
        goToMainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // trigger update with cloud.
                triggerUpdatesWithCloud();

                // go to MainActivity.
                Intent updateIntent = new Intent(UpdateWatchActivity.this, MainActivity.class);
                // CLEAR_TASK together with NEW_TASK clears the existing task before MainActivity
                // starts, so this completed screen is not left beneath it.
                updateIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                updateIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                updateIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                updateIntent.putExtra("force_ota", true);
                startActivity(updateIntent);
            }
        }, 2000);
    }

    /**
     * Starts SyncUpdatesService with no extras; it is called only from the delayed runnable of the
     * completed screen.
     */
    private void triggerUpdatesWithCloud() {
        Intent intent = new Intent(getBaseContext(), SyncUpdatesService.class);
        startService(intent);
    }

    private void createUpdateBrokenScreen(String errorMsg, int lastProgress) {
        mVersionStatus.setVisibility(View.INVISIBLE);

        mImageVector.setVisibility(View.VISIBLE);
        mImageLogo.setVisibility(View.VISIBLE);
        mUpdatePercentage.setVisibility(View.INVISIBLE);
        mDownloadProgress.setVisibility(View.VISIBLE);
        mDownloadProgress.setFinishedStrokeColor(getResources().getColor(R.color.error_color));
        mBuildNumber.setVisibility(View.INVISIBLE);

        mUpdateDetails.setVisibility(View.INVISIBLE);
        mUpdateTextScroll.setVisibility(View.INVISIBLE);
        mProgressStatus.setVisibility(View.VISIBLE);
        mExtraDetails.setVisibility(View.INVISIBLE);
        mUpdateWatchActionButton.setVisibility(View.VISIBLE);
        mDownloadProgressBar.setVisibility(View.GONE);

        mImageVector.setAlpha(0.3f);
        mImageLogo.setAlpha(0.3f);
        // Negative progress, such as the -1 passed by the disconnect and no-OS-data handlers,
        // shows an empty ring; otherwise the ring stays at the last reported percentage in the
        // error colour.
        mDownloadProgress.setProgress(lastProgress <= 0 ? 0 : lastProgress);

        mProgressStatus.setText(errorMsg);
        mProgressStatus.setTextColor(getResources().getColor(R.color.vector_metal_grey));

        mUpdateWatchActionButton.setText(R.string.update_watch_button_try_again);

        // STATE_UPDATE_BROKEN keeps the phase and progress handlers, which each require their own
        // state, from redrawing over this screen.
        Helpers.setUpdateModeState(SharedPreferencesHelper.STATE_UPDATE_BROKEN, this);
    }

    /**
     * Changes neither the stored update state nor the image alpha; a null message falls back to
     * the standard mandatory-update note.
     */
    private void createMandatoryAppUpdateScreen(String message) {
        mVersionStatus.setVisibility(View.INVISIBLE);

        mImageVector.setVisibility(View.VISIBLE);
        mImageLogo.setVisibility(View.VISIBLE);
        mUpdatePercentage.setVisibility(View.INVISIBLE);
        mDownloadProgress.setVisibility(View.INVISIBLE);
        mBuildNumber.setVisibility(View.INVISIBLE);

        mUpdateDetails.setVisibility(View.INVISIBLE);
        mUpdateTextScroll.setVisibility(View.INVISIBLE);
        mProgressStatus.setVisibility(View.VISIBLE);
        mExtraDetails.setVisibility(View.INVISIBLE);
        mUpdateWatchActionButton.setVisibility(View.VISIBLE);
        mDownloadProgressBar.setVisibility(View.GONE);

        mUpdateWatchActionButton.setText(R.string.update_app_mandatory_install);

        if (message != null) {
            mProgressStatus.setText(message);
        } else {
            mProgressStatus.setText(getResources().getText(R.string.note_mandatory_app_update));
        }
    }

    /**
     * The timeout is posted before the Bluetooth request, so even an immediate reply finds it
     * there to cancel.
     */
    private void requestSystemInfo() {
        mHandlerSystemInfo.postDelayed(mRunnableSystemInfo, 10000);
        BluetoothManager.sendSystemInfoRequest(this);
    }


    /**
     * Offline mode hands the full request to OfflineUtils and posts nothing from here; online mode
     * posts one of three events from the callback below.
     */
    private void requestLastVersionFull() {
        WatchOsDetailsModel watchOsDetailsModel = Helpers.getModelForVosUpdateRequest(this);

        //offline mode
        if (SharedPreferencesHelper.getIsOfflineMode(this)) {
            OfflineUtils.getOfflineSoftwareUpdateModel(this, watchOsDetailsModel, DOWNLOAD_UPDATE_ALL_FROM_CLOUD);
        } else {
            //online mode
            CloudManagerHandler.retrieveUpdateDetails(this, watchOsDetailsModel, DOWNLOAD_UPDATE_ALL_FROM_CLOUD,
                    new retrofit.Callback<SoftwareUpdateModel>() {
                        @Override
                        public void success(SoftwareUpdateModel softwareUpdateModel, Response response) {
                            // The cloud carries its verdict as an error message inside a
                            // successful response: WATCH_UPDATE_AVAILABLE becomes a
                            // CloudSystemUpdateEvent, and any other code becomes a
                            // SuccessMessageFromCloudEvent. A null model or a missing message goes
                            // to failure.
                            if (softwareUpdateModel != null && softwareUpdateModel.getErrorMessage() != null) {
                                CloudMessageModel cloudMessage = softwareUpdateModel.getErrorMessage();
                                if (cloudMessage.getCode().intValue() == CloudMessageModel.MessageCode.WATCH_UPDATE_AVAILABLE.getVal()) {
                                    VectorApplication.getEventBus().post(new CloudSystemUpdateEvent(softwareUpdateModel));
                                } else {
                                    VectorApplication.getEventBus().post(new SuccessMessageFromCloudEvent(cloudMessage));
                                }
                            } else {
                                // The synthetic error has no HTTP response, so failure takes its
                                // else branch and posts a model flagged errorDiscovered, which
                                // leads to the server-problem screen.
                                this.failure(RetrofitError.unexpectedError("Unexpected", new Throwable()));
                            }
                        }

                        @Override
                        public void failure(RetrofitError error) {
                            // 406 carries the cloud message in the body
                            if (error != null && error.getResponse() != null && error.getResponse().getStatus() == 406) {
                                Object errorBody = error.getBody();
                                VectorApplication.getEventBus().post(new ErrorMessageFromCloudEvent(errorBody, DOWNLOAD_UPDATE_ALL_FROM_CLOUD));
                            } else {
                                // Any other failure, including network errors without a response,
                                // is reported as a model flagged errorDiscovered rather than as a
                                // separate event type.
                                SoftwareUpdateModel systemUpdate = new SoftwareUpdateModel();
                                systemUpdate.setErrorDiscovered(true);
                                VectorApplication.getEventBus().post(new CloudSystemUpdateEvent(systemUpdate));
                            }
                        }
                    }
            );
        }

    }

    @Subscribe
    public void handleReceiveSystemInfo(final WatchSystemInfoReceivedEvent event) {
        // Every system-info reply cancels the timeout, even when no check is pending.
        mHandlerSystemInfo.removeCallbacks(mRunnableSystemInfo);
        WatchOsDetailsModel watchOsDetailsModel = Helpers.getModelForVosUpdateRequest(this);
        if (mRequestUpdateImage) {

            if (SharedPreferencesHelper.getIsOfflineMode(mContext)) {
                SystemInfo systemInfo = VectorApplication.getPrefInstance().getObject("last_known_system_info", SystemInfo.class);
                // Offline, a cached system info that passes the compatibility check counts as up
                // to date. A synthetic WATCH_ALREADY_UP_TO_DATE message is posted and reaches
                // handleSuccessMessageFromCloudEvent just like a cloud answer.
                if (OfflineUtils.checkCompatibilityOffline(this, systemInfo)) {

                    //watch already up to date
                    CloudMessageModel cloudMessage = new CloudMessageModel();
                    cloudMessage.setCode(CloudMessageModel.MessageCode.WATCH_ALREADY_UP_TO_DATE.getVal());
                    cloudMessage.setText(getString(R.string.up_to_date));

                    VectorApplication.getEventBus().post(new SuccessMessageFromCloudEvent(cloudMessage));
                } else {
                    //update for watch with cached bundle name
                    OfflineUtils.getOfflineSoftwareUpdateModel(this, watchOsDetailsModel, DOWNLOAD_UPDATE_SUMMARY_FROM_CLOUD);
                }

            } else {
                //online mode
                CloudManagerHandler.retrieveUpdateDetails(this, watchOsDetailsModel, DOWNLOAD_UPDATE_SUMMARY_FROM_CLOUD,
                        new retrofit.Callback<SoftwareUpdateModel>() {
                            @Override
                            public void success(SoftwareUpdateModel softwareUpdateModel, Response response) {
                                // Same routing as in requestLastVersionFull, but with the summary
                                // mode; the state set by createCheckForUpdatesScreen sends the
                                // resulting event to the summary branch.
                                if (softwareUpdateModel != null && softwareUpdateModel.getErrorMessage() != null) {
                                    CloudMessageModel cloudMessage = softwareUpdateModel.getErrorMessage();
                                    if (cloudMessage.getCode().intValue() == CloudMessageModel.MessageCode.WATCH_UPDATE_AVAILABLE.getVal()) {
                                        VectorApplication.getEventBus().post(new CloudSystemUpdateEvent(softwareUpdateModel));
                                    } else {
                                        VectorApplication.getEventBus().post(new SuccessMessageFromCloudEvent(cloudMessage));
                                    }
                                } else {
                                    this.failure(RetrofitError.unexpectedError("Unexpected", new Throwable()));
                                }

                            }

                            @Override
                            public void failure(RetrofitError error) {
                                if (error != null && error.getResponse() != null && error.getResponse().getStatus() == 406) {
                                    Object errorBody = error.getBody();
                                    VectorApplication.getEventBus().post(new ErrorMessageFromCloudEvent(errorBody, DOWNLOAD_UPDATE_SUMMARY_FROM_CLOUD));
                                } else {
                                    SoftwareUpdateModel systemUpdate = new SoftwareUpdateModel();
                                    systemUpdate.setErrorDiscovered(true);
                                    VectorApplication.getEventBus().post(new CloudSystemUpdateEvent(systemUpdate));
                                }

                            }
                        }
                );
            }
        }
        // Cleared after every reply, so only the first reply after a request starts a cloud call.
        mRequestUpdateImage = false;
    }

    @Subscribe
    public void handleSuccessMessageFromCloudEvent(final SuccessMessageFromCloudEvent event) {
        // Null events, messages or codes are only logged, so the screen stays as it was.
        if (event == null) {
            log.error("UPDATE: Received 200 for download but a null event has been sent over Otto for analyzing the code.");
        } else {
            CloudMessageModel message = event.getCloudMessageModel();
            if (message == null || message.getCode() == null) {
                log.error("UPDATE: Received 200 for download but the message is null or the code is null.");
            } else {
                //get last info that was synced from the watch to get the new image and update the current screen

                SystemInfo systemInfo = VectorApplication.getPrefInstance().getObject("last_known_system_info", SystemInfo.class);
                String crtVersion = Helpers.getSystemInfoAsString(systemInfo, "kernel");

                // Up to date: receiver status -1 keeps onCreate from restoring an old screen,
                // isUpToDate lets a forced flow leave on back, and the screen goes back by itself
                // after five seconds. Codes other than these two are ignored.
                if (message.getCode().intValue() == CloudMessageModel.MessageCode.WATCH_ALREADY_UP_TO_DATE.getVal()) {
                    ((VectorApplication)this.getApplication()).getUpdateReceiverInstance() .setCurrentStatus(-1);

                    isUpToDate = true;

                    createUpdateNotFoundScreen(crtVersion, message.getText());
                    mHandlerBack.postDelayed(mRunnable, 5000);
                } else if (message.getCode().intValue() == CloudMessageModel.MessageCode.APP_UPDATE_AVAILABLE.getVal()) {
                    createMandatoryAppUpdateScreen(message.getText());
                }
            }

        }
    }

    @Subscribe
    public void handleErrorMessageFromCloud(final ErrorMessageFromCloudEvent event) {
        // Acts only when both a body and an update type are present.
        Object errorBody = event.getErrorBody();
        String updateType = event.getUpdateType();

        if (errorBody != null && updateType != null) {
            // The body, held as a plain Object, is serialized back to JSON and parsed as
            // SoftwareUpdateModel to reach its error message.
            Gson gson = new Gson();
            String errorBodyJson = gson.toJson(errorBody);
            log.debug("Json body: " + errorBodyJson);
            SoftwareUpdateModel model = gson.fromJson(errorBodyJson, SoftwareUpdateModel.class);

            SystemInfo systemInfo = VectorApplication.getPrefInstance().getObject("last_known_system_info", SystemInfo.class);
            String crtVersion = "unknown";
            // updateType "kernel" or "bootloader", in any case, selects which cached version
            // string is shown; any other value, or no cached info, leaves "unknown".
            if (systemInfo != null && updateType != null && updateType.equalsIgnoreCase("kernel")) {
                crtVersion = Helpers.getSystemInfoAsString(systemInfo, "kernel");

            } else if (systemInfo != null && updateType != null && updateType.equalsIgnoreCase("bootloader")) {
                crtVersion = Helpers.getSystemInfoAsString(systemInfo, "bootloader");
            }

            // A null error message, or a code other than up-to-date or app-update, leaves the
            // screen unchanged.
            CloudMessageModel messageModel = model.getErrorMessage();
            if (messageModel != null && messageModel.getCode().intValue() == CloudMessageModel.MessageCode.WATCH_ALREADY_UP_TO_DATE.getVal()) {
                createUpdateNotFoundScreen(crtVersion, messageModel.getText());
            } else if (messageModel != null && messageModel.getCode().intValue() == CloudMessageModel.MessageCode.APP_UPDATE_AVAILABLE.getVal()) {
                createMandatoryAppUpdateScreen(messageModel.getText());
            }
        }
    }

    @Subscribe
    public void handleCloudSystemUpdateEvent(final CloudSystemUpdateEvent event) {
        // The branch taken depends on the persisted update state, not on which request produced
        // the event: REQUEST_SUMMARY shows the found screen, DOWNLOAD_UPDATE starts the install,
        // and any other state ignores the event.
        List<SoftwareUpdateData> data = new ArrayList<>();
        if (event.getSoftwareUpdate() != null && event.getSoftwareUpdate().getData() != null) {
            data = event.getSoftwareUpdate().getData().getImages();
        }

        if (data == null) {
            log.error ("No update found in the payload sent by the server.");
        }
        else if (event.getSoftwareUpdate().isErrorDiscovered() == true) { //cloud offline when trying to update
            createErrorScreen(getResources().getString(R.string.info_screen_server_problem));
        } else if (Helpers.getCurrentUpdateState(this) == SharedPreferencesHelper.STATE_REQUEST_SUMMARY) {
            log.debug("UpdateWatchActivity - handle cloud sys update event for summary");
            mLastSyncedSoftwareUpdateModel = event.getSoftwareUpdate();

            SystemInfo systemInfo = VectorApplication.getPrefInstance().getObject("last_known_system_info", SystemInfo.class);
            if (systemInfo != null) {
                //server says new update
                boolean isValidUpdate = true;
                if (mLastSyncedSoftwareUpdateModel == null) {
                    isValidUpdate = false;
                }
                if (isValidUpdate) {
                    // The watch info is copied now; UpdateService receives this copy later, after
                    // the cached entry may have been removed by another check.
                    mDeviceInfo.duplicate(systemInfo);
                    createUpdateFoundScreen(mLastSyncedSoftwareUpdateModel);
                } else { //no new update was found in the json from the server
                    createUpdateNotFoundScreen("V" + Helpers.getSystemInfoAsString(systemInfo, "kernel"), null);
                }
            } else {
                log.error("When trying to update from cloud, the system info about the watch should already exist.");
            }
        } else if (Helpers.getCurrentUpdateState(this) == SharedPreferencesHelper.STATE_DOWNLOAD_UPDATE) {

            log.debug("UpdateWatchActivity - handle cloud sys update event for all");
            mLastSyncedSoftwareUpdateModel = event.getSoftwareUpdate();

            if (mLastSyncedSoftwareUpdateModel != null) {
                // The shared receiver goes into the intent, so UpdateService reports into the same
                // object that onStart, onCreate and onBackPressed read. The model is also stored
                // under "last_update_done" once the service has been started.
                SharedPreferencesHelper.setBooleanPreference("check_compatibility", true, this);
                VectorApplication.sSetupWatchActive = false;

                Intent intent = new Intent(this, UpdateService.class);
                intent.putExtra("receiver", mUpdateResultReceiver);
                intent.putExtra("deviceInfo", mDeviceInfo);
                intent.putExtra("lastSynced", mLastSyncedSoftwareUpdateModel);

                startService(intent);


                VectorApplication.getPrefInstance().putObject("last_update_done", mLastSyncedSoftwareUpdateModel);
            }
        }
    }

    @Subscribe
    public void handleWaitingForWatchEvent (final WaitingForWatchEvent event) {
        log.debug("UpdateWatchActivity - handleWaitingForWatchEvent - received state change to waiting for watch");
        // The three phase handlers redraw only when the persisted state already names their phase,
        // so an event for another phase cannot pull the screen back; they also hide the home
        // button while the phase runs.
        if (Helpers.getCurrentUpdateState(this) == SharedPreferencesHelper.STATE_WAITING_FOR_WATCH) {
            createWaitForWatchUpdateScreen(event.getCrtPart(), event.getTotalParts());
            changeHomeButtonState(false);
        }
    }

    @Subscribe
    public void handleVerifyUpdateEvent (final VerifyUpdateEvent event) {
        log.debug("UpdateWatchActivity - handleVerifyUpdateEvent - received state change to verify update.");
        if (Helpers.getCurrentUpdateState(this) == SharedPreferencesHelper.STATE_VERIFY_UPDATE) {
            createVerifyUpdateScreen(event.getCrtPart(), event.getTotalParts());
            changeHomeButtonState(false);
        }
    }

    @Subscribe
    public void handleUpdateInstallingEvent (final UpdateInstallingEvent event) {
        log.debug("UpdateWatchActivity - handleUpdateInstallingEvent - received state change to update installing");
        if (Helpers.getCurrentUpdateState(this) == SharedPreferencesHelper.STATE_INSTALLING_UPDATE) {
            createInstallingUpdateScreen(event.getCrtPart(), event.getTotalParts());
            changeHomeButtonState(false);
        }
    }

    @Subscribe
    public void handleWatchUpdateProgressIncreasedEvent (final WatchUpdateProgressIncreasedEvent event) {
        log.debug("UpdateWatchActivity - handleWatchUpdateProgressIncreasedEvent - received progress update");
        if (Helpers.getCurrentUpdateState(this) == SharedPreferencesHelper.STATE_INSTALLING_UPDATE && mUpdatePercentage != null) {
            // Negative percentages are clamped to 0: -5 shows "0%" and leaves the ring at 0, while
            // 42 shows "42%" and sets the ring to 42.
            int updateProgress = event.getProgressPercentage() <= 0 ? 0 : event.getProgressPercentage();

            mUpdatePercentage.setText(updateProgress + "%");
            mDownloadProgress.setProgress(updateProgress);

            mUpdatePercentage.invalidate();
        }
    }

    @Subscribe
    public void handleUpdateWatchBrokenEvent (final WatchUpdateBrokenEvent event) {
        log.debug("UpdateWatchActivity - handleUpdateWatchBrokenEvent - received update interrupted (unknown reason)");

        // The broken screen stores STATE_UPDATE_BROKEN, which is then overwritten with inactive,
        // and the receiver status goes to -1. A later restart therefore begins from a new check
        // rather than restoring this failure.
        createUpdateBrokenScreen(getResources().getString(R.string.update_watch_something_went_wrong), event.getLastProgress());
        changeHomeButtonState(!isForceOTA);
        Helpers.setUpdateModeState(SharedPreferencesHelper.STATE_INACTIVE, this);

        if (mUpdateResultReceiver != null) {
            mUpdateResultReceiver.setCurrentStatus(-1);
        }
    }

    @Subscribe
    public void handleWatchNotConnectedEvent (final WatchNotConnectedEvent event) {
        log.debug("UpdateWatchActivity - handleWatchNotConnectedEvent - received update interrupted (watch disconnected)");

        // Passes -1, so the ring shows empty. Unlike the general broken handler, it leaves the
        // state at UPDATE_BROKEN and the receiver status unchanged.
        createUpdateBrokenScreen(getResources().getString(R.string.update_watch_something_went_wrong), -1);
        changeHomeButtonState(!isForceOTA);
    }

    @Subscribe
    public void handleWatchUpdateCompleted (final WatchUpdateCompletedEvent event) {
        log.debug("UpdateWatchActivity - handleWatchUpdateCompleted - the update was successfully completed.");
        // The home button returns only outside a forced flow; the completed screen then relaunches
        // MainActivity after two seconds.
        changeHomeButtonState(!isForceOTA);
        createUpdateCompletedScreen();
    }

    @Subscribe
    public void handleWatchNoOsDataEvent (final WatchNoOsDataEvent event) {
        log.debug("UpdateWatchActivity - handleWatchNoOsDataEvent - received update interrupted (watch did not send os data)");

        createUpdateBrokenScreen(getResources().getString(R.string.update_watch_something_went_wrong), -1);
        changeHomeButtonState(!isForceOTA);
    }

    @Subscribe
    public void handleUpdateFinishedEvent (final UpdateFinishedEvent event) {
        log.debug("UpdateWatchActivity - Update finished");
        // Re-enables home whatever isForceOTA is.
        changeHomeButtonState(true);
    }

    /**
     * Switches the up arrow, the home icon and home clicks together, so the three always match.
     */
    private void changeHomeButtonState(boolean state) {
        getSupportActionBar().setDisplayHomeAsUpEnabled(state);
        getSupportActionBar().setDisplayShowHomeEnabled(state);
        getSupportActionBar().setHomeButtonEnabled(state);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Re-syncs the persisted state with the receiver status without redrawing; statuses 5 and
        // 6, like any other value not listed, keep the state already stored.
        mUpdateResultReceiver = ((VectorApplication)this.getApplication()).getUpdateReceiverInstance();
        switch (mUpdateResultReceiver.getCurrentStatus()) {
            case 0:
                Helpers.setUpdateModeState(SharedPreferencesHelper.STATE_INSTALLING_UPDATE, this);
                break;
            case 2:
                Helpers.setUpdateModeState(SharedPreferencesHelper.STATE_UPDATE_BROKEN, this);
                break;
            case 3:
                Helpers.setUpdateModeState(SharedPreferencesHelper.STATE_INSTALLING_UPDATE, this);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Dropping the model here means a download after returning has to fetch the full model
        // again; the pending auto-back is cancelled as well.
        mLastSyncedSoftwareUpdateModel = null;
        mHandlerBack.removeCallbacks(mRunnable);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pending callbacks on all three of these handlers are removed before unregistering, so
        // none of them runs against a destroyed activity.
        mHandlerBatteryWait.removeCallbacks(mRunnableBatteryWait);
        mHandlerSystemInfo.removeCallbacks(mRunnableSystemInfo);
        mHandler.removeCallbacksAndMessages(null);
        VectorApplication.getEventBus().unregister(this);
    }

    @Override
    public void onBackPressed() {
        // Forced and up to date, or forced with receiver status 1: go to ConnectWatchActivity when
        // the app-notification preference is off, otherwise to MainActivity. Status 0 or 3, forced
        // or not: the task moves to the back. All other cases navigate in the same way, adding
        // CLEAR_TOP for MainActivity.
        if (isForceOTA && isUpToDate) {
            if (!SharedPreferencesHelper.getAppNotification(this)) {
                Intent intent = new Intent(this, ConnectWatchActivity.class);
                intent.putExtra("allow_screen", true);
                startActivity(intent);
                finish();
            } else {
                Intent intent = new Intent(this, MainActivity.class);
                startActivity(intent);
                finish();
            }
        } else if (isForceOTA && (mUpdateResultReceiver.getCurrentStatus() == 3 || mUpdateResultReceiver.getCurrentStatus() == 0)){

            // The activity is not finished, so coming back to the app shows this screen with the
            // update still running.
            moveTaskToBack(true);

        } else if (isForceOTA && (mUpdateResultReceiver.getCurrentStatus() == 1)) {

            if (!SharedPreferencesHelper.getAppNotification(this)) {
                Intent intent = new Intent(this, ConnectWatchActivity.class);
                intent.putExtra("allow_screen", true);
                startActivity(intent);
                finish();
            } else {
                Intent intent = new Intent(this, MainActivity.class);
                startActivity(intent);
                finish();
            }

        } else {
            if (mUpdateResultReceiver.getCurrentStatus() == 0 || mUpdateResultReceiver.getCurrentStatus() == 3){
                moveTaskToBack(true);
            } else {
                if (!SharedPreferencesHelper.getAppNotification(this)) {
                    Intent intent = new Intent(this, ConnectWatchActivity.class);
                    intent.putExtra("allow_screen", true);
                    startActivity(intent);
                    finish();
                } else {
                    Intent intent = new Intent(this, MainActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    finish();
                }
            }
        }
    }

    private void startDownloadAndUpdateWatch() {
        // Both values fall back to -1 when the watch never reported them, and a level of -1 skips
        // the watch-battery check.
        int watchBatteryLevel = SharedPreferencesHelper.getIntPreference("last_synced_battery_level", -1, mContext);
        int watchStatus = SharedPreferencesHelper.getIntPreference("last_synced_battery_status", -1, mContext);

        // A phone at or below 15% always blocks. A watch below 15% blocks only when its level is
        // known and its status is not 1. Examples: watch at 10 with status 0 gives an error; watch
        // at 10 with status 1, or level -1, continues to the internet check.
        if (Helpers.getPhoneBatteryLevel(UpdateWatchActivity.this) <= 15.0f) {
            Helpers.displayNotificationAlertDialog("" + getResources().getText(R.string.low_phone_battery_level), 1500, UpdateWatchActivity.this);
            createErrorScreen(getResources().getString(R.string.low_phone_battery_level));
        } else if (watchBatteryLevel < 15 && watchBatteryLevel != -1 && watchStatus != 1) {
            Helpers.displayNotificationAlertDialog("" + getResources().getText(R.string.low_watch_battery_level), 1500, UpdateWatchActivity.this);
            createErrorScreen(getResources().getString(R.string.low_watch_battery_level));
        } else {
            //check for internet
            if (Helpers.isInternetEnabled(getApplicationContext())) {
                log.debug("UpdateWatchActivity - clicked on download & install");
                // The keep-screen-on flag stays set for the rest of this window's life while
                // download and install run.
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                createDownloadUpdateScreen();
            } else {
                log.debug("UpdateWatchActivity - clicked on download & install - no internet");
                createErrorScreen(getResources().getString(R.string.update_watch_error_no_internet));
            }
        }


    }

    @Subscribe
    public void handleBondStateChangedEvent(BondStateChangedEvent event) {
        // Losing the bond (BOND_NONE) abandons the update flow: the state goes to inactive and the
        // app returns to its main screen.
        if (event.getBondState() == BluetoothDevice.BOND_NONE) {
            Helpers.setUpdateModeState(SharedPreferencesHelper.STATE_INACTIVE, this);
            Helpers.goToMain(this);
        }
    }

}
