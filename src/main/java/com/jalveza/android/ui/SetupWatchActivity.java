/*
 * Drives the watch setup screen, which installs a queue of apps and then returns to the main
 * screen. Progress arrives on the application event bus. Install event type 0 starts a run, type 1
 * marks the head of the shared app list installed, type 2 shows an error and type 3 skips the head
 * app. Each advance removes the head, bumps the shared position count and saves the next app, and
 * an empty list schedules completion. The queue and counters are static fields on
 * VectorApplication, and a 60-second timer shows an error unless an install or app-order event
 * cancels it first.
 */
package com.jalveza.android.ui;

import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.github.lzyzsd.circleprogress.DonutProgress;
import com.squareup.otto.Subscribe;
import com.jalveza.android.MainActivity;
import com.jalveza.android.R;
import com.jalveza.android.VectorApplication;
import com.jalveza.android.cloud_communication.SyncUpdatesService;
import com.jalveza.android.database.CloudAppsDatabaseHandler;
import com.jalveza.android.events.BondStateChangedEvent;
import com.jalveza.android.events.InstallAppEvent;
import com.jalveza.android.events.InternetConnectionEnabledEvent;
import com.jalveza.android.events.OfflineInstallCompleteEvent;
import com.jalveza.android.events.ReceivedAppOrderEvent;
import com.jalveza.android.managers.CloudAppsManager;
import com.jalveza.android.managers.EventManager;
import com.jalveza.android.managers.StreamsManager;
import com.jalveza.android.models.CalendarEventModel;
import com.jalveza.android.models.CloudElementSummary;
import com.jalveza.android.models.DownloadedAppDetails;
import com.jalveza.android.service.ble.BluetoothManager;
import com.jalveza.android.service.nls.ToolbarNotifications;
import com.jalveza.android.ui.view.circularprogress.CircularProgressBar;
import com.jalveza.android.utils.Helpers;
import com.jalveza.android.utils.OfflineUtils;
import com.jalveza.android.utils.SharedPreferencesHelper;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SetupWatchActivity extends BaseActivity{

    /**
     * Package-private so the generated binder can assign these; they are filled by
     * ButterKnife.bind in onCreate.
     */
    @Bind(R.id.watch_update_version_status_text) TextView mInfoText;
    @Bind(R.id.mDownloadingProgress) DonutProgress mDownloadingProgress;
    @Bind(R.id.watch_update_completed_percentage) TextView mUpdateProgress;
    @Bind(R.id.mWaitingProgress) CircularProgressBar mWaitingProgress;
    @Bind(R.id.retry) Button mButtonRetry;

    /**
     * One handler carries both the 60-second timeout and the 2-second completion delay, so
     * onDestroy can cancel both together.
     */
    private Handler mHandlerReset;
    /**
     * Timeout action: clears the shared error and active flags, then shows the install error with
     * the retry button.
     */
    private Runnable mRunnableReset;
    /**
     * Apps confirmed installed in this run, in install order; their ids become the final order
     * sent to the watch and stored in the database. An install event of type 0 replaces it with an
     * empty list.
     */
    private List<DownloadedAppDetails> mInstalledAppList;
    private static final Logger log = LoggerFactory.getLogger(SetupWatchActivity.class);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setup_watch);
        // Binding must follow setContentView so the views exist, and it comes before bus
        // registration so event handlers never touch unbound fields.
        ButterKnife.bind(this);
        VectorApplication.getEventBus().register(this);

        mInstalledAppList = new ArrayList<>();
        mHandlerReset = new Handler();
        mRunnableReset = new Runnable() {
            @Override
            public void run() {
                VectorApplication.hasError = false;
                VectorApplication.sSetupWatchActive = false;
                triggerErrorScreen(getResources().getString(R.string.app_install_error));
            }
        };

        // A shared error flag left from an earlier run shows the error screen at once instead of
        // the waiting state.
        if (VectorApplication.hasError) {
            triggerErrorScreen(getResources().getString(R.string.app_install_error));
        }
        else {
            mButtonRetry.setVisibility(View.GONE); //for back press cases
            mInfoText.setText(R.string.setting_up_you_watch_please_wait); //for back press cases

            mWaitingProgress.setVisibility(View.VISIBLE);
            mDownloadingProgress.setVisibility(View.GONE);
            mUpdateProgress.setVisibility(View.GONE);
        }

        // Marks setup as running in shared state; onDestroy, the timeout and retryButton all clear
        // it.
        VectorApplication.sSetupWatchActive = true;

        if (Helpers.isWatchConnected()) {
            ToolbarNotifications.updateVectorNotification(getString(R.string.connected_to_watch), "JalveZa", R.drawable.ic_connected, this, SetupWatchActivity.class);
        }
        else {
            ToolbarNotifications.updateVectorNotification(getString(R.string.disconnected_from_watch), "JalveZa", R.drawable.ic_disconnected, this, SetupWatchActivity.class);
        }

        // Only install and app-order events cancel this; without one within 60 seconds the error
        // screen appears.
        mHandlerReset.postDelayed(mRunnableReset, 60000);

        // In offline mode work starts here; otherwise nothing is requested from this method until
        // retry.
        if (SharedPreferencesHelper.getIsOfflineMode(this)) {
            BluetoothManager.getAppOrder(this);
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        VectorApplication.getEventBus().unregister(this);
        // A null token removes every pending callback, the timeout and any scheduled completion,
        // so neither runs on a destroyed activity.
        mHandlerReset.removeCallbacksAndMessages(null);
        VectorApplication.sSetupWatchActive = false;
    }

    @Override
    public void onBackPressed() {
        // back press only moves the task to the background, setup stays open
        moveTaskToBack(true);
    }

    /**
     * Clears the shared error state, restarts the timeout from now and shows the waiting view. It
     * then restarts work: offline mode asks for the app order again, and online mode starts
     * SyncUpdatesService.
     */
    @OnClick(R.id.retry)
    public void retryButton() {
        VectorApplication.hasError = false;
        VectorApplication.sSetupWatchActive = false;
        // Removing before posting keeps a single timeout pending instead of stacking a second one.
        mHandlerReset.removeCallbacks(mRunnableReset);
        mHandlerReset.postDelayed(mRunnableReset, 60000);

        resetViews();
        if (SharedPreferencesHelper.getIsOfflineMode(this)) {
            BluetoothManager.getAppOrder(SetupWatchActivity.this);
        }
        else {
            triggerUpdatesWithCloud();
        }
    }

    /**
     * Every install event cancels the timeout whatever its type; only retryButton posts it again.
     */
    @Subscribe
    public void handleInstallAppEvent(InstallAppEvent e) {

        log.debug("SETUP: Received install app event / app type = " + e.getInstallAppType());
        mHandlerReset.removeCallbacks(mRunnableReset);

        switch (e.getInstallAppType()) {
            // Type 0 starts a run: it switches to the percentage view and empties the installed
            // list. It sends the order of the whole queued list, then shows the starting
            // percentage and saves the first app.
            case 0:
                mWaitingProgress.setVisibility(View.GONE);
                mDownloadingProgress.setVisibility(View.VISIBLE);
                mUpdateProgress.setVisibility(View.VISIBLE);
                mInstalledAppList = new ArrayList<>();

                List<Integer> appIds = getListOfIds(VectorApplication.sAppList);
                syncAppOrder(appIds);

                initProgress();
                break;

            // Type 1 reports the head app as installed and moves on to the next.
            case 1:
                mWaitingProgress.setVisibility(View.GONE);
                mDownloadingProgress.setVisibility(View.VISIBLE);
                mUpdateProgress.setVisibility(View.VISIBLE);
                updateProgress();
                break;

            case 2:
                triggerErrorScreen(e.getInstallErrorMessage());
                break;

            case 3:
                triggerSkipAppInstall();
                break;

            default:
                break;
        }
    }

    @Subscribe
    public void handleReceiveAppEvent(ReceivedAppOrderEvent e) {
        mHandlerReset.removeCallbacks(mRunnableReset);

        // Cancels the timeout, then turns the event data into an app list and installs it into the
        // database through OfflineUtils.
        OfflineUtils.installAppsToDb(this, OfflineUtils.getAppListOffline(e.getData()));
    }

    @Subscribe
    public void handleOfflineInstallCompleteEvent(OfflineInstallCompleteEvent e) {
        // Offline completion resets the shared counters and clears both sync flags as
        // setupAppsCompleted does, but skips the stream setup those flags select.
        VectorApplication.sTotalInstalledApps = 0;
        VectorApplication.sInstalledCount = 0;
        SharedPreferencesHelper.setBooleanPreference("flag_sync_defaults_to_cloud", false, this);
        SharedPreferencesHelper.setBooleanPreference("flag_sync_system_apps", false, this);

        // Calendar events are sent only while the watch is connected and EventManager reports that
        // a sync is needed.
        if (Helpers.isWatchConnected() && EventManager.checkCalendarEventsForSync(this)) {
            List<CalendarEventModel> events = EventManager.getCalendarEvents(this);
            BluetoothManager.sendCalendarEvents(this, events);
        }

        VectorApplication.getAppInstallManager().setCurrentElementInstall(null, -1);
        goToMain();
    }

    @Subscribe
    public void handleInternetConnectionEnabledEvent(InternetConnectionEnabledEvent e) {
        // Only a lost connection matters; an enabled event is ignored.
        if (!e.isEnabled()) {
            triggerErrorScreen(getResources().getString(R.string.error_no_internet_connection));
        }
    }

    @Subscribe
    public void handleBondStateChangedEvent(BondStateChangedEvent e) {
        // Losing the bond with the watch abandons setup through Helpers.goToMain.
        if ( e.getBondState() == BluetoothDevice.BOND_NONE ) {
            Helpers.goToMain(this);
        }
    }

    private void goToMain() {
        Intent intent = new Intent(this, MainActivity.class);
        // CLEAR_TOP reuses an existing MainActivity and removes activities above it; finish also
        // closes this screen.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    private void resetViews() {
        mButtonRetry.setVisibility(View.GONE);
        mInfoText.setText(R.string.setting_up_you_watch_please_wait);

        mWaitingProgress.setVisibility(View.VISIBLE);
        mDownloadingProgress.setVisibility(View.GONE);
        mUpdateProgress.setVisibility(View.GONE);
    }

    /**
     * Shows the retry state with the given text, or the generic message when it is null. It hides
     * all progress views and zeroes the shared correct-install count, so the next run's percentage
     * starts from 0.
     */
    private void triggerErrorScreen(String errorText) {
        mButtonRetry.setVisibility(View.VISIBLE);
        if (errorText != null) {
            mInfoText.setText(errorText);
        }
        else {
            mInfoText.setText(getResources().getString(R.string.error_generic_default_apps));
        }

        mWaitingProgress.setVisibility(View.GONE);
        mDownloadingProgress.setVisibility(View.GONE);
        mUpdateProgress.setVisibility(View.GONE);

        VectorApplication.sCorrectlyInstalledApps = 0;
    }

    private void updateProgressUi() {
        // Integer division truncates: 3 correct of 8 total gives 300 / 8 = 37%. Every caller
        // checks sTotalInstalledApps > 0 first, which avoids dividing by zero.
        int progressPercentage = (VectorApplication.sCorrectlyInstalledApps * 100) / VectorApplication.sTotalInstalledApps;
        mUpdateProgress.setText(progressPercentage + "%");
        mDownloadingProgress.setProgress(progressPercentage);
    }

    /**
     * Needs a positive total and a non-null list, or it shows the list error. With an empty list
     * it shows the percentage but saves nothing, so no install is started from here.
     */
    public void initProgress() {
        if ( VectorApplication.sTotalInstalledApps > 0 && VectorApplication.sAppList != null )  {
            VectorApplication.sSetupWatchActive = true;
            int progressPercentage = (VectorApplication.sCorrectlyInstalledApps * 100) / VectorApplication.sTotalInstalledApps;
            mUpdateProgress.setText(progressPercentage + "%");
            mDownloadingProgress.setProgress(progressPercentage);

            if (VectorApplication.sAppList.size() > 0) {
                saveAppToDb();
            }
        }
        else {
            triggerErrorScreen(getResources().getString(R.string.error_setup_apps_list_not_ok));
            log.debug("Init progress failed list null or total 0");
        }
    }

    /**
     * Always installs the head of the shared list. It passes sInstalledCount as the position, the
     * number of apps already advanced past in this run, so positions rise by one per app.
     */
    private void saveAppToDb() {
        DownloadedAppDetails elementInstalled = VectorApplication.sAppList.get(0);
        CloudElementSummary elementSummary = new CloudElementSummary();
        elementSummary.setId(elementInstalled.id);
        elementSummary.setDescription(elementInstalled.description);
        elementSummary.setUuid(elementInstalled.uuid);
        elementSummary.setIsStream(false);
        elementSummary.setImage(elementInstalled.img);
        elementSummary.setRating(elementInstalled.rating);
        elementSummary.setName(elementInstalled.name);
        elementSummary.setType(elementInstalled.appType);

        log.debug("SETUP: install = " + elementSummary.getName());

        log.debug("SETUP APPS: [setup] saved app = " + elementInstalled.id + " position = " + VectorApplication.sInstalledCount);
        CloudAppsManager.saveAppToDatabase(elementInstalled, VectorApplication.sInstalledCount, this);
    }

    /**
     * Skipping deletes the head app from the local database by uuid and drops it without adding it
     * to mInstalledAppList, so it is left out of the final order. The position count still
     * advances.
     */
    public void triggerSkipAppInstall() {
        if ( VectorApplication.sTotalInstalledApps > 0 && VectorApplication.sAppList != null && VectorApplication.sAppList.size() > 0 ) {
            updateProgressUi();

            log.debug("SETUP: Skipped app = " + VectorApplication.sAppList.get(0).name);
            CloudAppsDatabaseHandler.hardDeleteAppByUuid(VectorApplication.sAppList.get(0).uuid, this);
            VectorApplication.sAppList.remove(0);
            VectorApplication.sInstalledCount++;

            if (VectorApplication.sAppList.size() > 0) {
                saveAppToDb();
            }
            else {
                // With the queue empty, completion runs 2 seconds later on the same handler, so
                // onDestroy can still cancel it.
                mHandlerReset.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        setupAppsCompleted();
                    }
                }, 2000);
            }
        }
        else {
            log.debug("Init progress failed list null or total 0");
            triggerErrorScreen(getResources().getString(R.string.error_setup_apps_list_not_ok));
        }
    }

    /**
     * Same advance as a skip, except the head app is kept in mInstalledAppList. The percentage is
     * computed before the head is removed.
     */
    public void updateProgress() {

        if ( VectorApplication.sTotalInstalledApps > 0 && VectorApplication.sAppList != null && VectorApplication.sAppList.size() > 0 ) {

            updateProgressUi();

            mInstalledAppList.add(VectorApplication.sAppList.get(0));
            VectorApplication.sAppList.remove(0);
            VectorApplication.sInstalledCount++;

            if (VectorApplication.sAppList.size() > 0) {
                saveAppToDb();
            }
            else {
                mHandlerReset.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        setupAppsCompleted();
                    }
                }, 2000);
            }
        }
        else {
            log.debug("Init progress failed list null or total 0");
            triggerErrorScreen(getResources().getString(R.string.error_setup_apps_list_not_ok));
        }
    }

    /**
     * Ends a run by sending the installed apps' order to the watch and storing those positions. It
     * then resets the shared counters and applies streams according to the two sync flags, which
     * are cleared afterwards.
     */
    private void setupAppsCompleted() {
        List<Integer> appIds = getListOfIds(mInstalledAppList);
        syncAppOrder(appIds);

        CloudAppsDatabaseHandler.updatePositionsForApps(appIds, this);

        VectorApplication.sTotalInstalledApps = 0;
        VectorApplication.sInstalledCount = 0;

        // With the system-apps flag set, default streams go onto every installed app that has
        // them, and the defaults-to-cloud flag is not consulted.
        if (SharedPreferencesHelper.getBooleanPreference("flag_sync_system_apps", false, SetupWatchActivity.this)) {
            for (int i = 0; i < mInstalledAppList.size(); i++) {
                if (CloudAppsManager.appContainsDefaultStreams(mInstalledAppList.get(i), SetupWatchActivity.this)) {
                    StreamsManager.setDefaultStreamsOnDefaultApp(mInstalledAppList.get(i), SetupWatchActivity.this);
                }
            }
        }
        else {
            if (SharedPreferencesHelper.getBooleanPreference("flag_sync_defaults_to_cloud", false, SetupWatchActivity.this)) {
                StreamsManager.triggerRestoreStreams(getApplicationContext());
            }
        }
        SharedPreferencesHelper.setBooleanPreference("flag_sync_defaults_to_cloud", false, this);
        SharedPreferencesHelper.setBooleanPreference("flag_sync_system_apps", false, this);

        //set on toolbar notification the correct status / icon
        if (Helpers.isWatchConnected()) {
            // The notification now opens MainActivity rather than this setup screen.
            ToolbarNotifications.updateVectorNotification(getString(R.string.connected_to_watch), "JalveZa", R.drawable.ic_connected, this, MainActivity.class);
        }
        else {
            ToolbarNotifications.updateVectorNotification(getString(R.string.disconnected_from_watch), "JalveZa", R.drawable.ic_disconnected, this, MainActivity.class);
        }

        if ( Helpers.isWatchConnected() && EventManager.checkCalendarEventsForSync(this) ) {
            List<CalendarEventModel> events = EventManager.getCalendarEvents(this);
            BluetoothManager.sendCalendarEvents(SetupWatchActivity.this, events);
        }

        VectorApplication.getAppInstallManager().setCurrentElementInstall(null, -1);
        goToMain();
    }

    private void triggerUpdatesWithCloud() {
        Intent intent = new Intent(getBaseContext(), SyncUpdatesService.class);
        startService(intent);
    }

    /**
     * A null or empty list logs an error and sends nothing to the watch.
     */
    private void syncAppOrder(List<Integer> appIds) {
        if ( appIds == null || appIds.size() < 1 ) {
            log.error("APP INSTALL MANAGER - SETUP no apps to install." );
            return;
        }

        log.debug("APP INSTALL MANAGER - trigger sync app order after setup complete");

        // The ids are joined only for the debug log: 4 and 9 give "4 9 ".
        String list = "";
        for (Integer id : appIds ) {
            list += id + " ";
        }

        log.debug("APP INSTALL MANAGER - \n Apps in order = " + list);
        BluetoothManager.sendAppsOrder(SetupWatchActivity.this, appIds);

    }

    /**
     * Maps apps to their ids in list order; null input gives an empty list, which syncAppOrder
     * then declines to send.
     */
    private List<Integer> getListOfIds(List<DownloadedAppDetails> appDetails) {
        List<Integer> ids;

        if (appDetails == null) {
            ids = new ArrayList<>();
        }
        else {
            ids = new ArrayList<>();
            for (DownloadedAppDetails elements : appDetails) {
                ids.add(elements.id);
            }
        }

        return ids;
    }
}
