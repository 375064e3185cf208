/*
 * Drives installation of store apps and streams from the phone to a connected watch, linking
 * dialogs, cloud downloads, database saves, OAuth and settings activities, and Bluetooth messages
 * through event-bus handlers. An app install is saved to the database first; the saved-details
 * handler then goes through optional authentication and settings before triggerInstallApp sends a
 * binary install message. The watch answers with a status or a file request, and requested files
 * are counted down until an install-finish command is sent; that command's success status
 * completes the install. Static fields hold the in-flight protocol state shared by the static
 * message methods, so setApplicationContext must run first.
 */
package com.jalveza.android.utils;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.util.Base64;
import android.view.View;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.google.gson.Gson;
import com.squareup.otto.Subscribe;
import com.jalveza.android.MainActivity;
import com.jalveza.android.MainThreadBus;
import com.jalveza.android.R;
import com.jalveza.android.VectorApplication;
import com.jalveza.android.cloud_communication.CloudManagerHandler;
import com.jalveza.android.database.CloudAppsDatabaseHandler;
import com.jalveza.android.events.AppInstalledOnWatchEvent;
import com.jalveza.android.events.AppListReloadEvent;
import com.jalveza.android.events.AppUninstallCommandSentEvent;
import com.jalveza.android.events.AppUninstalledFromWatchEvent;
import com.jalveza.android.events.CommandStatusEvent;
import com.jalveza.android.events.FullAppDetailsSavedToDbEvent;
import com.jalveza.android.events.InstallAppEvent;
import com.jalveza.android.events.LinkStateChangedEvent;
import com.jalveza.android.events.StreamDeletedEvent;
import com.jalveza.android.events.StreamDownloadCompletedEvent;
import com.jalveza.android.events.StreamListReloadEvent;
import com.jalveza.android.events.VftpFileTransferredToWatchCompletedEvent;
import com.jalveza.android.managers.CloudAppsManager;
import com.jalveza.android.managers.StreamsManager;
import com.jalveza.android.models.AppContent;
import com.jalveza.android.models.AppFile;
import com.jalveza.android.models.ApplicationPackageModel;
import com.jalveza.android.models.AuthMethod;
import com.jalveza.android.models.AuthMethodResponse;
import com.jalveza.android.models.CloudElementSummary;
import com.jalveza.android.models.DownloadedAppDetails;
import com.jalveza.android.models.DynamicResource;
import com.jalveza.android.models.Element;
import com.jalveza.android.models.FileIdModel;
import com.jalveza.android.models.FileMetadataModel;
import com.jalveza.android.models.InstallMessageModel;
import com.jalveza.android.models.LocalResource;
import com.jalveza.android.models.RequestedFilesModel;
import com.jalveza.android.models.StoreElement;
import com.jalveza.android.models.Stream;
import com.jalveza.android.models.StreamDownloadResponse;
import com.jalveza.android.models.VectorLocation;
import com.jalveza.android.models.cloud.AppsOption;
import com.jalveza.android.service.ble.BluetoothManager;
import com.jalveza.android.service.ble.messages.DataMessage;
import com.jalveza.android.ui.listeners.SimpleBooleanListener;
import com.jalveza.android.ui.tabmenufragments.apps.AppSettingsActivity;
import com.jalveza.android.ui.webview.OauthActivity;
import com.jalveza.android.utils.asyncTasks.AppInstallInterruptedEvent;
import com.jalveza.android.utils.asyncTasks.DownloadFullStoreElementAsyncTask;
import com.jalveza.android.utils.asyncTasks.GetAppAuthMethodAsyncTask;
import com.jalveza.android.utils.asyncTasks.GetAppPossibleSettingsAsyncTask;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class AppInstallManager {

    /**
     * Request codes given to startActivityForResult and matched in onActivityResult to tell the
     * settings screen, app OAuth and stream OAuth results apart; the three values must stay
     * distinct.
     */
    private static final int REQUEST_CODE_APP_SETTINGS = 101;
    private static final int REQUEST_CODE_APP_AUTHENTICATION = 102;
    private static final int REQUEST_CODE_STREAM_AUTHENTICATION = 103;
    /**
     * Static although set through an instance setter, because the static protocol methods
     * (getInstallDetails, sendFile, triggerInstallFinish) read it; setting it on any instance
     * changes it for all.
     */
    private static Context mApplicationContext;
    /**
     * Element the user is installing. It is static so receivedInstallMessageFromWatch can read its
     * uuid when it reports a no-space failure; setCurrentElementInstall is its only writer.
     */
    private static CloudElementSummary mCurrentElementInstalling;
    /**
     * Command uuid returned by sendInstallFinish. handleCommandStatusEvent compares incoming
     * command uuids with it to spot the watch's acknowledgement of the finish command; it is
     * cleared after install finished and on no-space.
     */
    private static UUID sInstallAppFinishedRequestId;
    /**
     * Command uuid returned by sendAppUninstall, matched in handleCommandStatusEvent together with
     * sUninstallAppId to post the uninstall-sent event.
     */
    private static UUID sUninstallRequestId;
    /**
     * Number of requested files still to be transferred. It starts at -1, is set to the count the
     * watch requests, drops by one per completed transfer, and reaching 0 triggers the
     * install-finish command. Locking uses the separate final object because the decrement
     * replaces the boxed Integer reference held here.
     */
    private static Integer sResourcesToSendCount = -1;
    private static final Object sResourcesToSendLock = new Object();
    private static final Logger log = LoggerFactory.getLogger(AppInstallManager.class);
    /**
     * App id of the install command in flight, or -1 when none. receivedInstallMessageFromWatch
     * ignores every watch message while it is -1, so it must be set before replies arrive and
     * reset once the install finishes or fails for lack of space.
     */
    private static int sCurrentInstallingAppId = -1;
    /**
     * Install position written into the package as one byte and passed to
     * installAppOnWatchFinished. Store installs start it at 0, streams and cleared states use -1,
     * and a finished or failed install resets it to 0.
     */
    private static int sCurrentInstallingPosition = 0;
    /**
     * App id of the pending uninstall, or -1; it is consumed and reset when the uninstall
     * command's success status arrives.
     */
    private static int sUninstallAppId = -1;

    private Activity mCurrentActivity;
    private MainThreadBus mEventBus;
    private View mProgressBar;

    /**
     * True exactly when setCurrentElementInstall last received a non-null element; most handlers
     * check it before acting on an event that names an element.
     */
    private boolean mIsInstalling = false;
    /**
     * In setup mode the save and install-finished handlers act on any app, not just the current
     * element, and authentication, tutorials, list reloads and stream handling are skipped.
     */
    private boolean mIsInSetupMode = false;

    /**
     * Element waiting for an OAuth result; onActivityResult compares it with the element being
     * installed and clears it after handling REQUEST_CODE_APP_AUTHENTICATION.
     */
    private CloudElementSummary mCurrentAppAuthenticating;
    /**
     * Stream waiting for an OAuth result; cleared after REQUEST_CODE_STREAM_AUTHENTICATION is
     * handled or when the auth-method request fails.
     */
    private Stream mCurrentStreamAuthenticating;
    /**
     * App whose settings flow is open. onResume, onActivityResult and the settings listener all
     * use it to decide whether to continue or cancel the install, and each clears it when done.
     */
    private CloudElementSummary mCurrentAppSettingUp;

    /**
     * Public interface of the AppInstallManager.
     *
     * @param activity - current context for the app installing.
     * @return - the current object.
     */
    public AppInstallManager setCurrentActivity(Activity activity) {
        mCurrentActivity = activity;
        return this;
    }

    /**
     * Public interface of the AppInstallManager.
     *
     * @param context - the application context.
     * @return - the current object.
     */
    public AppInstallManager setApplicationContext(Context context) {
        mApplicationContext = context;
        return this;
    }

    /**
     * Public interface of the AppInstallManager.
     *
     * @param eventBus - the event bus for communicating with the running activity.
     * @return - the current object.
     */
    public AppInstallManager setEventBus(MainThreadBus eventBus) {
        mEventBus = eventBus;
        return this;
    }

    /**
     * Public interface of the AppInstallManager.
     *
     * @param progressBar - the progress bar object from the current activity.
     * @return - the current object.
     */
    public AppInstallManager setProgressBar(View progressBar) {
        mProgressBar = progressBar;
        return this;
    }

    /**
     * Public interface of the AppInstallManager.
     *
     * @return - true if currently installing, false if not.
     */
    public boolean isInstalling() {
        return mIsInstalling;
    }

    /**
     * Public interface of the AppInstallManager.
     *
     * @return - true if in setup mode, false otherwise.
     */
    public boolean isInSetupMode() {
        return mIsInSetupMode;
    }

    /**
     * Public interface of the AppInstallManager.
     *
     * @return - the current element installing, null if none is found.
     */
    public CloudElementSummary getCurrentElementInstalling() {
        return mCurrentElementInstalling;
    }

    /**
     * Public interface of the AppInstallManager.
     *
     * @param currentApp - the current element.
     * @param position - the position at which the element will be installed.
     * @return - the current object.
     */
    public AppInstallManager setCurrentElementInstall(CloudElementSummary currentApp, int position) {
        // The installing flag is derived from nullness, so passing null both clears the element
        // and ends the installing state. The position goes to a static field that
        // getInstallDetails later writes into the package; callers pass -1 for streams and when
        // clearing.
        mIsInstalling = (currentApp != null);
        mCurrentElementInstalling = currentApp;
        sCurrentInstallingPosition = position;
        return this;
    }

    /**
     * Public interface of the AppInstallManager.
     *
     * @param flag - flag for is in setup.
     * @return - the current object.
     */
    public AppInstallManager setIsInSetupMode(boolean flag) {
        log.debug("INSTALL MNGR - set is in setup = " + flag);
        mIsInSetupMode = flag;
        return this;
    }

    /**
     * Private method of the AppInstallManager. Sends an application event to reload the APPS list.
     *
     * @param elem - the element summary of the element installed/uninstalled.
     */
    private void triggerAppListReloadEvent(CloudElementSummary elem) {
        log.debug("INSTALL MNGR - trigger app list reload = " + elem.getName());
        // Posts on the bus given to setEventBus rather than on the application-wide bus used
        // elsewhere here, so that setter must have been called first.
        mEventBus.post(new AppListReloadEvent(elem));
    }

    /**
     * Private method of the AppInstallManager. Sends an application event to reload the STREAMS list.
     *
     * @param stream - the {@link Stream} object that was installed/uninstalled.
     */
    private void triggerStreamListReloadEvent(Stream stream) {
        log.debug("INSTALL MNGR - trigger stream list reload = " + stream.getName());
        mEventBus.post(new StreamListReloadEvent(stream));
    }

    /**
     * Private method of the AppInstallManager. Sends an application event to reload the APPS list.
     *
     * @param elem - the store element object that was installed/uninstalled.
     */
    private void triggerAppListReloadEvent(StoreElement elem) {
        log.debug("INSTALL MNGR - trigger app list reload with store elem = " + elem.getName());
        // Converts the store element with fromStoreElement so both overloads post the same
        // AppListReloadEvent type.
        triggerAppListReloadEvent(CloudElementSummary.fromStoreElement(elem));
    }

    /**
     * Main public method of the AppInstallManager. Downloads the full details of the store element
     * and marks it as currently installing. Asks for the location permission first when needed.
     *
     * @param element - the element from the Store to be downloaded.
     */
    public void installAppFromStore(StoreElement element) {
        log.debug("INSTALL MNGR - install app from store = " + element.getName() + " | needs location = " + element.getRequireLocation());
        // Elements that need location get a permission dialog first. Only the positive button
        // starts the download and marks the element as installing; the negative button and
        // back-cancel post a list reload instead and leave the installing state as it was.
        if (element.getRequireLocation()) {
            new AlertDialog.Builder(mCurrentActivity)
                    .setTitle(R.string.label_title_permission_location)
                    .setMessage(mApplicationContext.getString(R.string.dialog_summary_permission_location, element.getName()))
                    .setPositiveButton(R.string.button_allow, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The download runs asynchronously, so the element is marked as
                            // installing right after it starts, at position 0;
                            // handleFullAppDetailsSavedToDbEvent later replaces that position with
                            // the one carried by its event when the uuids match.
                            new DownloadFullStoreElementAsyncTask(element.getUuid(),
                                    mCurrentActivity).execute();
                            setCurrentElementInstall(CloudElementSummary.fromStoreElement(element), 0);
                            dialog.dismiss();
                        }
                    })
                    .setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            triggerAppListReloadEvent(element);
                            dialog.dismiss();
                        }
                    })
                    .setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            triggerAppListReloadEvent(element);
                            dialog.dismiss();
                        }
                    })
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .show();
        } else {
            // Same download and marking as the dialog's positive button, without asking first.
            new DownloadFullStoreElementAsyncTask(element.getUuid(),
                    mCurrentActivity).execute();
            setCurrentElementInstall(CloudElementSummary.fromStoreElement(element), 0);
        }
    }

    /**
     * Installs a store element without a download: marks it as installing at position 0, builds
     * its DownloadedAppDetails either from the element itself (PLACEHOLDER option) or through
     * OfflineUtils, then saves it with CloudAppsManager at position 0.
     */
    public void installAppOffline(StoreElement element, AppsOption appsOption) {

        log.debug("Install MNGR - install app in offline " + element.getUuid());
        setCurrentElementInstall(CloudElementSummary.fromStoreElement(element), 0);

        DownloadedAppDetails downloadedAppDetails;

        // The placeholder details copy id, type, name and both images from the element, but take a
        // freshly generated uuid rather than the element's own.
        if(appsOption.equals(AppsOption.PLACEHOLDER)) {

            downloadedAppDetails = new DownloadedAppDetails();
            downloadedAppDetails.id = element.getId();
            downloadedAppDetails.uuid = UUID.randomUUID().toString();
            downloadedAppDetails.appType = element.getType();
            downloadedAppDetails.name = element.getName();
            downloadedAppDetails.img = element.getImage();
            downloadedAppDetails.editImg = element.getEditImage();

            // For a placeholder, a delete-streams command for the element's id goes out over
            // Bluetooth before the details are saved.
            BluetoothManager.deleteStreamsCoommand(mCurrentActivity, element.getId());

        } else {
            downloadedAppDetails = OfflineUtils.getOfflineAppInstallDetails(mCurrentActivity, appsOption, element.getUuid());
        }

        CloudAppsManager.saveAppToDatabase(downloadedAppDetails, 0,
                                  mCurrentActivity);

    }

    public void installStreamOffline(StoreElement element) {
        log.debug("Install MNGR - install stream in offline " + element.getUuid());

        // Streams use position -1; the stream object comes from OfflineUtils and is saved directly
        // through StreamsManager.
        setCurrentElementInstall(CloudElementSummary.fromStoreElement(element), -1);
        StreamsManager.saveStreamToDatabase(OfflineUtils.getOfflineStream(mCurrentActivity,
                element), mCurrentActivity);
    }

    /**
     * Public method of the AppInstallManager. Downloads and installs the full details of the stream.
     *
     * @param element - the element from the Store to be downloaded.
     */
    public void installStreamFromStore(final StoreElement element) {
        log.debug("INSTALL MNGR - instal stream from store = " + element.getName());

        // Without an activity there is no context for the download, so an interrupted event with
        // MOBILE_APPLICATION_ERROR is posted on the application bus and the element is not marked
        // as installing.
        if(mCurrentActivity == null) {
            VectorApplication.getEventBus().post(new AppInstallInterruptedEvent(element.getUuid(), Constants.AppInstallFailReasons.MOBILE_APPLICATION_ERROR));
            log.error("Stream other error at download!");
        } else {
            // The Retrofit callback runs after this method returns, and setCurrentElementInstall
            // below runs right after the request is queued; so by the time success or failure
            // runs, this stream is the current element and an interrupted event for its uuid
            // matches in handleAppInstallInterrupted.
            CloudManagerHandler.downloadStream(mCurrentActivity, element.getUuid(), new Callback<StreamDownloadResponse>() {
                @Override
                public void success(StreamDownloadResponse streamDownloadResponse, Response response) {
                    Stream stream = streamDownloadResponse.getData().getStream();
                    // A null stream, or a non-dynamic stream without possible settings, is routed
                    // into failure() with a synthetic RetrofitError so it takes the same
                    // interrupted-event and error-display path as a network failure.
                    if (stream == null || (!stream.getDynamic() && stream.getStreamPossibleSettings() == null)) {
                        failure(RetrofitError.unexpectedError("Unexpected", new Throwable()));
                        log.error("Stream is not dynamic but stream possible settings is null!");
                        return;
                    }

                    // A stream without a uuid or version returns here without saving and without
                    // posting any event.
                    if (stream.getUuid() == null || stream.getVersion() == null) return;

                    log.debug("Stream downloaded: name = " + stream.getName() + " | id = " + stream.getId());
                    log.debug("Stream settings = " + stream.getStreamPossibleSettings());
                    StreamsManager.saveStreamToDatabase(stream, mCurrentActivity);
                }

                @Override
                public void failure(RetrofitError error) {
                    log.debug("Error at downloading stream: " + element.getUuid());
                    // The interrupted event is posted before the error is shown, so the install
                    // state is cancelled regardless of how Helpers handles the error.
                    VectorApplication.getEventBus().post(new AppInstallInterruptedEvent(element.getUuid(), Constants.AppInstallFailReasons.MOBILE_APPLICATION_ERROR));
                    Helpers.handleRetrofitError(mCurrentActivity, error);
                }
            });

            setCurrentElementInstall(CloudElementSummary.fromStoreElement(element), -1);
        }
    }

    /**
     * Public method of the AppInstallManager. Called to actively trigger the app install flow.
     * First of all, it checks if it is already installed before performing any action.
     *
     * @param app - the full element summary that needs to be installed on watch.
     */
    public void triggerAppInstall(CloudElementSummary app) {
        log.debug("INSTALL MNGR - trigger app install " + app.getName());
        // Checks the database first so an already installed app never gets a second install
        // command.
        if (!CloudAppsManager.isAppInstalled(app, mApplicationContext)) {
            triggerInstallApp(app.getId());
        }
    }

    /**
     * Private method of the AppInstallManager. Called to cancel the app install process.
     * Deletes the database record of the app if it is not installed or there was not enough space.
     *
     * @param app - the full element summary whose install is cancelled.
     * @param type - the reason of the cancellation.
     */
    private void cancelAppInstall(CloudElementSummary app, Constants.AppInstallFailReasons type) {
        // Cancels the install in progress. The database record is hard-deleted when the app is not
        // installed, and always for NOT_ENOUGH_SPACE even if an installed record exists. Apps that
        // needed user authentication get their web view cookies cleared. Finally the list is
        // reloaded and the installing state is cleared.
        log.debug("INSTALL MNGR - cancel app install " + app.getName() + " | reason = " + type.name());
        if (!CloudAppsManager.isAppInstalled(app, mApplicationContext) ||
                type == Constants.AppInstallFailReasons.NOT_ENOUGH_SPACE) {
            CloudAppsDatabaseHandler.hardDeleteApp(app.getId(), mApplicationContext);
        }

        if (app.getRequireUserAuth()) {
            CookieUtils.clearWebviewCookies(mApplicationContext);
        }

        triggerAppListReloadEvent(app);
        setCurrentElementInstall(null, -1);
    }

    /**
     * Public callback for resuming. Restarts the app settings configuration after returning
     * from the location settings activity.
     */
    public void onResume() {
        // Resumes the settings flow only for an app that needs location when LocationHelper
        // records that the location settings screen was opened; the flag is reset before
        // restarting so a later resume does not start it again.
        if (mCurrentAppSettingUp != null && mCurrentAppSettingUp.getRequireLocation()
                && LocationHelper.STARTED_LOCATION_SETTINGS_ACTIVITY) {

            log.debug("INSTALL MNGR - on resume - crt app setting up " + mCurrentAppSettingUp.getName());
            LocationHelper.STARTED_LOCATION_SETTINGS_ACTIVITY = false;
            startConfiguringAppSettings(mCurrentAppSettingUp);
        }
    }

    /**
     * Public method of the AppInstallManager for setting up a download task for
     * app authentication methods.
     *
     * @param app - the {@link CloudElementSummary} object representing the app for which the
     *            task will be made.
     */
    public void startConfiguringAppCredentials(CloudElementSummary app) {
        log.debug("INSTALL MNGR - stat config app cred: " + app.getName());
        // Recorded so onActivityResult can tell whether the OAuth result belongs to the element
        // being installed. The async task fetches the auth method and calls
        // AppAuthMethodStatusListener, which opens the login activity.
        mCurrentAppAuthenticating = app;

        new GetAppAuthMethodAsyncTask(app, mApplicationContext,
                new AppAuthMethodStatusListener(app), mProgressBar).execute();
    }

    /**
     * Public method of the AppInstallManager for setting up a download task for
     * stream authentication methods.
     *
     * @param stream - the {@link Stream} object representing the stream for which the
     *               task will be made.
     */
    public void startConfiguringStreamCredentials(Stream stream) {
        log.debug("INSTALL MNGR - start config stream cred " + stream.getName());
        mCurrentStreamAuthenticating = stream;

        // The listener is created before the activity check and receives the auth method through
        // setAuthMethod, because its onSuccess reads it from the stream.
        StreamAuthMethodStatusListener listener = new StreamAuthMethodStatusListener(stream);

        // With no activity only a toast is shown; mCurrentStreamAuthenticating stays set and the
        // installing state is not touched.
        if(mCurrentActivity == null) {
            log.error("INSTALL MNGR - Activity context is null");
            Toast.makeText(VectorApplication.getAppContext(), R.string.error_generic_something_went_wrong,
                    Toast.LENGTH_LONG).show();
        } else {
            CloudManagerHandler.getStreamAuthMethod(
                    mCurrentActivity,
                    stream.getUuid(),
                    new Callback<AuthMethodResponse>() {
                        @Override
                        public void success(AuthMethodResponse authMethodResponse, Response response) {
                            // setAuthMethod must run before onSuccess, which reads the login URL
                            // from stream.getAuthMethod().
                            listener.setAuthMethod(authMethodResponse.getAuthMethod());
                            listener.onSuccess();
                        }

                        @Override
                        public void failure(RetrofitError error) {
                            listener.onFailure();
                            // The activity is checked again because it can change while the
                            // request is in flight.
                            if (mCurrentActivity != null)
                                Helpers.handleRetrofitError(mCurrentActivity, error);
                        }
                    }
            );
        }
    }

    /**
     * Public method of the AppInstallManager for setting up a download task for
     * app settings.
     *
     * @param app - the {@link CloudElementSummary} object representing the app for which the
     *            task will be made.
     */
    public void startConfiguringAppSettings(final CloudElementSummary app) {
        // Recorded first so onResume, onActivityResult and the listener can match results to this
        // app.
        mCurrentAppSettingUp = app;
        if (app.getRequireLocation()) {
            log.debug("INSTALL MNGR - config app settings - app needs location = " + app.getName());
            final LocationHelper locationHelper = new LocationHelper(mApplicationContext);
            locationHelper.setFeedbackContext(mCurrentActivity)
                    .setRequestAccuracy(LocationHelper.RequestAccuracy.NORMAL_WIFI);

            if(locationHelper.isAvailable()) {
                log.debug("INSTALL MNGR - config app settings - location available for app = " + app.getName());
                // The task is built before a location exists. Whichever location callback fires
                // first executes it, and the PENDING check keeps it to one run because an
                // AsyncTask can be executed only once; later callbacks find it already running or
                // finished and do nothing.
                final GetAppPossibleSettingsAsyncTask task =
                    new GetAppPossibleSettingsAsyncTask(
                            app,
                            mApplicationContext,
                            new AppPossibleSettingsStatusListener(app),
                            mProgressBar
                    );

                locationHelper.startLocationUpdates(new LocationHelper.VectorLocationCallback() {
                    @Override
                    public void onAccurateLocation(Location location) {
                        log.debug("INSTALL MNGR - config app settings - onAccurateLoc app = " + app.getName()
                                + " loc = " + location.getProvider());
                        // Updates stop before the task starts so no further fixes arrive for this
                        // request.
                        locationHelper.stopLocationUpdates();

                        if (task.getStatus().equals(AsyncTask.Status.PENDING)) {
                            task.setLocation(VectorLocation.fromLocation(location));
                            task.execute();
                        }
                    }

                    @Override
                    public void onLocation(Location location) {
                        log.debug("INSTALL MNGR - config app settings - onLocation app = " + app.getName()
                                + " loc = " + location.getProvider());
                        locationHelper.stopLocationUpdates();

                        if (task.getStatus().equals(AsyncTask.Status.PENDING)) {
                            // A plain fix is used the same way as an accurate one; whichever
                            // arrives first wins.
                            task.setLocation(VectorLocation.fromLocation(location));
                            task.execute();
                        }
                    }

                    @Override
                    public void onTimeoutError() {
                        log.debug("INSTALL MNGR - config app settings - onTimeout app = " + app.getName());
                        locationHelper.stopLocationUpdates();

                        if (task.getStatus().equals(AsyncTask.Status.PENDING)) {
                            // On timeout the task still runs, just without a location set on it.
                            task.execute();
                        }
                    }
                });
            } else {
                log.debug("INSTALL MNGR - config app settings - location not available for = " + app.getName());
                // Location is off, so a GPS dialog is shown. Its click listener cancels the
                // install and shows a cancellation notice only when this app is the one being
                // installed; in every case the settings app is cleared.
                LocationHelper.triggerGPSDisabledDialogWithApp(app, mCurrentActivity, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        if (isInstalling() && mCurrentAppSettingUp != null && mCurrentAppSettingUp.getUuid().equals(mCurrentElementInstalling.getUuid())) {
                            cancelAppInstall(mCurrentAppSettingUp, Constants.AppInstallFailReasons.UNKNOWN);
                            Helpers.displayNotificationAlertDialog(mApplicationContext.getString(R.string.message_app_settings_canceled), 3000, mCurrentActivity);
                        }

                        mCurrentAppSettingUp = null;
                    }
                });
            }
        } else {
            log.debug("INSTALL MNGR - config app settings - app doesn't need location = " + app.getName());
            // No location needed, so the settings request starts right away.
            new GetAppPossibleSettingsAsyncTask(
                    app,
                    mApplicationContext,
                    new AppPossibleSettingsStatusListener(app),
                    mProgressBar
            ).execute();
        }
    }

    /**
     * Public callback method of the AppInstallManager.
     * Handles callbacks from produced intents.
     *
     * @param requestCode - specifies which kind of intent was launched.
     * @param resultCode - specifies the result of the action.
     * @param data - a data Intent object. Not always filled up with received values.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results with RESULT_OK and a data Intent go to the success branch; any other result,
        // including OK with null data, takes the cancellation branch for the same request code.
        // Unknown request codes fall through both switches and nothing happens.
        if (resultCode == Activity.RESULT_OK && data != null) {
            HashMap<String, String> appSettings;

            switch (requestCode) {
                case REQUEST_CODE_APP_SETTINGS:
                    log.debug("INSTALL MNGR - on result ok - app_settings");
                    if (data.hasExtra("result_map") && data.hasExtra("app_uuid")) {
                        Bundle appSettingsBundle = data.getBundleExtra("result_map");
                        Set<String> appSettingsKeys = appSettingsBundle.keySet();
                        appSettings = new HashMap<>();
                        if (appSettingsKeys != null)
                            for (String key : appSettingsKeys) {
                                // Each bundle value is a string array and only element 1 is stored
                                // as the setting value, so every array must hold at least two
                                // entries.
                                appSettings.put(key, appSettingsBundle.getStringArray(key)[1]);
                            }

                        // The app is looked up by the uuid the settings screen sent back and its
                        // settings are saved under that app's id.
                        CloudElementSummary app = CloudAppsDatabaseHandler.getAppSummaryWithUuid(data.getStringExtra("app_uuid"), mApplicationContext);
                        CloudAppsDatabaseHandler.updateAppUserSettings(appSettings, app.getId(), mApplicationContext);

                        // The install goes on only when the settings app is the element being
                        // installed; otherwise the settings are just saved.
                        if (isInstalling() && getCurrentElementInstalling() != null && mCurrentAppSettingUp.getUuid().equals(getCurrentElementInstalling().getUuid())) {
                            triggerAppInstall(app);
                        }
                    }

                    mCurrentAppSettingUp = null;
                    break;
                case REQUEST_CODE_APP_AUTHENTICATION:
                    log.debug("INSTALL MNGR - on result ok - app_auth");
                    // An oauth_version extra marks a completed login, no extra and no error_msg
                    // means the user deferred, and an error_msg extra is shown as it is.
                    if (data.hasExtra("oauth_version")) {
                        CloudElementSummary authenticatedApp = mCurrentAppAuthenticating;

                        // When the authenticated app is not the one being installed only its list
                        // entry is reloaded; otherwise it goes on to the settings flow if it has
                        // dynamic settings, or straight to the install.
                        if(!isInstalling() || mCurrentAppAuthenticating == null || getCurrentElementInstalling() == null || !mCurrentAppAuthenticating.getUuid().equals(getCurrentElementInstalling().getUuid())) {
                            if (authenticatedApp != null) triggerAppListReloadEvent(authenticatedApp);
                        } else {
                            if (mCurrentAppAuthenticating.hasDynamicSettings()) {
                                startConfiguringAppSettings(authenticatedApp);
                            } else {
                                triggerAppInstall(authenticatedApp);
                            }
                        }
                    } else if (!data.hasExtra("error_msg")) {
                        // A deferred login only shows the next-time notice here; unlike the
                        // cancelled branch below, the install is not cancelled.
                        if (isInstalling() && mCurrentAppAuthenticating != null && getCurrentElementInstalling() != null && mCurrentAppAuthenticating.getUuid().equals(getCurrentElementInstalling().getUuid())) {
                            Helpers.displayNotificationAlertDialog(mApplicationContext.getString(R.string.message_app_authentication_next_time),
                                    3000, mCurrentActivity);
                        }
                    } else {
                        Helpers.displayNotificationAlertDialog(data.getStringExtra("error_msg"),
                                3000, mCurrentActivity);
                    }

                    mCurrentAppAuthenticating = null;
                    break;
                case REQUEST_CODE_STREAM_AUTHENTICATION:
                    log.debug("INSTALL MNGR - on result ok - stream_auth");
                    if (data.hasExtra("oauth_version")) {
                        // A stream needs no watch install here, so a login for the stream being
                        // installed finishes it: list reload, tutorial, then the installing state
                        // is cleared.
                        if(mCurrentStreamAuthenticating != null && isInstalling() && getCurrentElementInstalling() != null && getCurrentElementInstalling().getUuid().equals(mCurrentStreamAuthenticating.getUuid())) {
                            triggerStreamListReloadEvent(mCurrentStreamAuthenticating);
                            handleStreamTutorial(mCurrentStreamAuthenticating);
                            setCurrentElementInstall(null, -1);
                        }
                    } else if(!data.hasExtra("error_msg")) {
                        Helpers.displayNotificationAlertDialog(mApplicationContext.getString(R.string.message_stream_authentication_next_time), 3000, mCurrentActivity);
                    } else {
                        Helpers.displayNotificationAlertDialog(data.getStringExtra("error_msg"), 3000, mApplicationContext);
                    }

                    mCurrentStreamAuthenticating = null;
                    break;
            }
        } else {
            switch (requestCode) {
                case REQUEST_CODE_APP_SETTINGS:
                    log.debug("INSTALL MNGR - on result - app_settings");
                    Helpers.displayNotificationAlertDialog(mApplicationContext.getString(R.string.message_app_settings_canceled), 3000, mCurrentActivity);
                    // Cancelling the settings screen cancels the install only when the settings
                    // app is the element being installed; the notice is shown either way.
                    if (isInstalling() && mCurrentAppSettingUp != null && mCurrentAppSettingUp.getUuid().equals(mCurrentElementInstalling.getUuid())) {
                        cancelAppInstall(mCurrentAppSettingUp, Constants.AppInstallFailReasons.UNKNOWN);
                    }

                    mCurrentAppSettingUp = null;
                    break;
                case REQUEST_CODE_APP_AUTHENTICATION:
                    log.debug("INSTALL MNGR - on result - app_auth");
                    Helpers.displayNotificationAlertDialog(mApplicationContext.getString(R.string.message_app_authentication_next_time),
                            3000, mCurrentActivity);

                    // A cancelled login aborts the install of that app and deletes its record
                    // through cancelAppInstall.
                    if (isInstalling() && mCurrentAppAuthenticating != null && mCurrentAppAuthenticating.getUuid().equals(mCurrentElementInstalling.getUuid())) {
                        cancelAppInstall(mCurrentAppAuthenticating, Constants.AppInstallFailReasons.UNKNOWN);
                    }

                    mCurrentAppAuthenticating = null;
                    break;
                case REQUEST_CODE_STREAM_AUTHENTICATION:
                    log.debug("INSTALL MNGR - on result - stream_auth");
                    Helpers.displayNotificationAlertDialog(mApplicationContext.getString(R.string.message_stream_authentication_next_time),
                            3000, mCurrentActivity);

                    // For streams a cancelled login still completes the install as on success: the
                    // state is cleared, the list reloaded and the tutorial offered, so the saved
                    // stream stays.
                    if(mCurrentStreamAuthenticating != null && isInstalling() && getCurrentElementInstalling() != null && getCurrentElementInstalling().getUuid().equals(mCurrentStreamAuthenticating.getUuid())) {
                        setCurrentElementInstall(null, -1);
                        triggerStreamListReloadEvent(mCurrentStreamAuthenticating);
                        handleStreamTutorial(mCurrentStreamAuthenticating);
                    }

                    mCurrentStreamAuthenticating = null;
                    break;
            }
        }
    }

    /**
     * Public method of the AppInstallController object used to display the watch face tutorial
     * if the watch face has a text element in it's content.
     *
     * @param app - details of the application installed on the watch.
     */
    @SuppressWarnings("ConstantConditions")
    public void handleWatchFaceTutorial(DownloadedAppDetails app) {
        // A tutorial is considered only for WATCHFACE apps when the watch face or stream tutorial
        // flag is set and content has watch faces. The scan stops both loops at the first element
        // whose upper-cased type is TEXT_ELEMENT or LONG_TEXT_ELEMENT, so comparison ignores case.
        boolean isShowTutorial = false;
        if (app.appType.equals("WATCHFACE") &&
                (SharedPreferencesHelper.getFlagTutorial(mApplicationContext, "flag_show_watchface_tutorial") ||
                        (SharedPreferencesHelper.getFlagTutorial(mApplicationContext, "flag_show_stream_tutorial"))) &&
                app.content != null && app.content.watchfaces != null) {
            for (int i = 0; i < app.content.watchfaces.size(); i++) {
                if (app.content.watchfaces.get(i).getElements() != null) {
                    for (int j = 0; j < app.content.watchfaces.get(i).getElements().size(); j++) {
                        if (((Element) app.content.watchfaces.get(i).getElements().get(j)).getType().toUpperCase().equals("TEXT_ELEMENT") ||
                                ((Element) app.content.watchfaces.get(i).getElements().get(j)).getType().toUpperCase().equals("LONG_TEXT_ELEMENT")) {
                            isShowTutorial = true;
                            break;
                        }
                    }
                }
                if (isShowTutorial) {
                    break;
                }
            }
        }

        // MainActivity is started only when the watch face tutorial flag is set; with only the
        // stream flag set the show_stream_dropped extra is added but nothing is launched.
        if (isShowTutorial) {
            boolean isAnyTutorialNeeded = false;
            Intent resultIntent = new Intent(mApplicationContext, MainActivity.class);
            if (SharedPreferencesHelper.getFlagTutorial(mApplicationContext, "flag_show_stream_tutorial")) {
                resultIntent.putExtra("show_stream_dropped", true);
            }

            if (SharedPreferencesHelper.getFlagTutorial(mApplicationContext, "flag_show_watchface_tutorial")) {
                isAnyTutorialNeeded = true;
                resultIntent.putExtra("show_watchface_tutorial", true);
            }

            if (isAnyTutorialNeeded) {
                // FLAG_ACTIVITY_CLEAR_TOP makes Android reuse a running MainActivity and close the
                // activities above it instead of stacking a new one.
                resultIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                mCurrentActivity.startActivity(resultIntent);
            }
        }
    }

    /**
     * Public method of the AppInstallController object used to display the stream tutorial.
     *
     * @param stream - details of the stream that was installed on the watch.
     */
    public void handleStreamTutorial(Stream stream) {
        // Nothing is shown without an activity or when flag_show_watchface_stream_tutorial is off;
        // with the stream tutorial flag also on, the static sShowStreamDropped is set as well as
        // the extra.
        if(mCurrentActivity == null) {
            log.debug("Current activity null");
        } else if (SharedPreferencesHelper.getFlagTutorial(mApplicationContext, "flag_show_watchface_stream_tutorial")) {
            Intent resultIntent = new Intent(mApplicationContext, MainActivity.class);
            resultIntent.putExtra("stream_name", stream.getName());

            if (SharedPreferencesHelper.getFlagTutorial(mApplicationContext, "flag_show_stream_tutorial")) {
                VectorApplication.sShowStreamDropped = true;
                resultIntent.putExtra("show_stream_dropped", true);
            }

            if (SharedPreferencesHelper.getFlagTutorial(mApplicationContext, "flag_show_watchface_stream_tutorial")) {
                resultIntent.putExtra("show_stream_tutorial", true);
            }

            mCurrentActivity.startActivity(resultIntent);
        }
    }

    /**
     * Public method of the AppInstallManager. It is connected to the event bus and listens for a
     * bluetooth disconnection event.
     *
     * @param event - produced event, containing just the status of the link state.
     */
    @Subscribe
    public void handleLinkStateChangedEvent(LinkStateChangedEvent event) {
        // The event's content is not read; any link change while installing cancels the install as
        // soon as the watch reports as disconnected.
        if (!Helpers.isWatchConnected() && isInstalling()) {
            cancelAppInstall(getCurrentElementInstalling(), Constants.AppInstallFailReasons.UNKNOWN);
        }
    }

    /**
     * Public method of the AppInstallManager. It is connected to the event bus and listens for an
     * "install interrupted" event.
     *
     * @param event - produced event, containing the type of interrupt that happened.
     */
    @Subscribe
    public void handleAppInstallInterrupted(AppInstallInterruptedEvent event) {
        log.debug("INSTALL MNGR - app install interrupted");

        // Only an interruption naming the current element's uuid is handled, so late events for an
        // element no longer installing are ignored. The message is shown only while the activity
        // is alive, but the install is cancelled either way with the event's reason, so
        // NOT_ENOUGH_SPACE also deletes an installed record.
        if(isInstalling() && event.getCrtInstalling() != null && getCurrentElementInstalling() != null && event.getCrtInstalling().equals(getCurrentElementInstalling().getUuid())) {

            if (!mCurrentActivity.isDestroyed() && !mCurrentActivity.isFinishing()) {
                switch (event.getType()) {
                    case UNKNOWN:
                        Helpers.displayNotificationAlertDialog(mApplicationContext.getString(R.string.error_occurred_retry), 3000, mCurrentActivity);
                        break;
                    case NOT_ENOUGH_SPACE:
                        Helpers.displayNotificationAlertDialog(mApplicationContext.getString(R.string.error_not_enough_space_on_watch), 3000, mCurrentActivity);
                        break;
                    case INTERNAL_SERVER_ERROR:
                        Helpers.displayNotificationAlertDialog(mApplicationContext.getString(R.string.server_error), 3000, mCurrentActivity);
                        break;
                    case MOBILE_APPLICATION_ERROR:
                        Helpers.displayNotificationAlertDialog(mApplicationContext.getString(R.string.error_occurred_retry), 3000, mCurrentActivity);
                        break;
                }
            }

            cancelAppInstall(getCurrentElementInstalling(), event.getType());
        }
    }

    /**
     * Public method of the AppInstallManager. It is connected to the event bus and listens for an
     * "app installed on watch" event.
     *
     * If the installed app is the one currently installing, or the manager is in setup mode,
     * the default streams are set up on the watch face.
     *
     * @param event - produced event, containing the id of the installed app.
     */
    @Subscribe
    public void handleAppInstalledOnWatchEvent(AppInstalledOnWatchEvent event) {
        int appId = event.getAppId();
        // The stored static position is used rather than the event's; the static install state is
        // then reset so the next install command can be tracked.
        CloudAppsManager.installAppOnWatchFinished(CloudAppsDatabaseHandler.getAppSummaryWithId(appId, mApplicationContext), sCurrentInstallingPosition, mApplicationContext);
        sCurrentInstallingAppId = -1;
        sCurrentInstallingPosition = 0;
        sInstallAppFinishedRequestId = null;

        // A summary is rebuilt from the full database details for matching and reloading; if the
        // details are missing only an error is logged and a Crashlytics log line written.
        final DownloadedAppDetails fullApp = CloudAppsManager.getFullAppDetails(appId, mApplicationContext);
        CloudElementSummary cloudElementSummary = new CloudElementSummary();
        if (fullApp != null) {
            cloudElementSummary.setDescription(fullApp.description);
            cloudElementSummary.setEditImg(fullApp.editImg);
            cloudElementSummary.setId(fullApp.id);
            cloudElementSummary.setImage(fullApp.img);
            cloudElementSummary.setName(fullApp.name);
            cloudElementSummary.setType(fullApp.appType);
            cloudElementSummary.setRating(fullApp.rating);
            cloudElementSummary.setUuid(fullApp.uuid);

            log.debug("INSTALL MNGR - app installed on watch");
            // In setup mode, or for the element being installed, default streams go onto the watch
            // face and the success counter rises. When the count reaches a non-zero total the
            // system-app sync flag is cleared; for example with a total of 3 the third success
            // makes 3 == 3.
            if (mIsInSetupMode || (fullApp != null && isInstalling() && getCurrentElementInstalling() != null && getCurrentElementInstalling().getUuid().equals(fullApp.uuid))) {

                StreamsManager.setUpDefaultsOnWatchface(fullApp, mApplicationContext);
                VectorApplication.sCorrectlyInstalledApps++;
                VectorApplication.getEventBus().post(new InstallAppEvent(1, null));

                if (VectorApplication.sTotalInstalledApps != 0 && VectorApplication.sCorrectlyInstalledApps == VectorApplication.sTotalInstalledApps) {
                    SharedPreferencesHelper.setBooleanPreference("flag_sync_system_apps", false, mApplicationContext);
                }

                // Do not handle watch face tutorial in setup mode.
                if (!mIsInSetupMode) {
                    handleWatchFaceTutorial(fullApp);
                }
            }

            // Handle received message.
            log.debug("APP INSTALL MANAGER - app installed on watch.");
            // Outside setup mode the installing state is cleared, the list reloaded, and the watch
            // told to switch to the new face with vibration.
            if (!mIsInSetupMode && isInstalling() && cloudElementSummary != null && cloudElementSummary.getUuid() != null && getCurrentElementInstalling() != null && getCurrentElementInstalling().getUuid().equals(cloudElementSummary.getUuid())) {
                log.debug("APP INSTALL MANAGER - app installed on watch - reset currently installing.");
                setCurrentElementInstall(null, -1);
                triggerAppListReloadEvent(cloudElementSummary);
                triggerVibrateAndJumpToFace(cloudElementSummary.getId());
            }
        } else {
            log.error("App install manager - Full app is null " + appId);
            Crashlytics.log("App install manager - Full app is null" + appId);
        }
    }

    /**
     * Public method of the AppInstallManager. It is connected to the event bus and listens for an
     * "app uninstalled from watch" event.
     *
     * @param event - event containing the summary of the uninstalled app.
     */
    @Subscribe
    public void handleAppUninstalledOnWatchEvent(AppUninstalledFromWatchEvent event) {
        log.debug("INSTALL MNGR - app uninstalled on watch");

        // Ignored in setup mode and for events without a summary or uuid; otherwise the list is
        // reloaded and cookies cleared for apps that needed user authentication.
        if (!mIsInSetupMode && event != null && event.getElementSummary() != null && event.getElementSummary().getUuid() != null) {
            triggerAppListReloadEvent(event.getElementSummary());
            if (event.getElementSummary().getRequireUserAuth()) {
                CookieUtils.clearWebviewCookies(mApplicationContext);
            }
        }
    }

    /**
     * Public method of the AppInstallManager. It is connected to the event bus and listens for an
     * "full app details saved to database" event.
     *
     * @param event - event generated by the successful insertion of an app details.
     */
    @Subscribe
    public void handleFullAppDetailsSavedToDbEvent(FullAppDetailsSavedToDbEvent event) {
        log.debug("INSTALL MNGR - app details saved to db");
        log.debug("APP INSTALL MANAGER - HANDLE SAVE TO DB for " + event.getApp().name + " position = " + event.getPosition());

        DownloadedAppDetails app = event.getApp();
        // The summary carries the auth, location and dynamic-settings flags because the
        // credentials and settings flows that follow read them.
        CloudElementSummary cloudElementSummary = new CloudElementSummary();
        cloudElementSummary.setType(app.appType);
        cloudElementSummary.setName(app.name);
        cloudElementSummary.setRating(app.rating);
        cloudElementSummary.setImage(app.img);
        cloudElementSummary.setId(app.id);
        cloudElementSummary.setEditImg(app.editImg);
        cloudElementSummary.setDescription(app.description);
        cloudElementSummary.setUuid(app.uuid);
        cloudElementSummary.setRequireUserAuth(app.getRequireUserAuth());
        cloudElementSummary.setRequireLocation(app.getRequireLocation());
        cloudElementSummary.setHasDynamicSettings(app.hasDynamicSettings());

        // && binds tighter than ||, so this reads as setup mode OR (installing AND uuid matches);
        // in both cases the element is adopted with the position carried by the event.
        if(mIsInSetupMode || isInstalling() && getCurrentElementInstalling() != null && getCurrentElementInstalling().getUuid().equals(cloudElementSummary.getUuid())) {
            setCurrentElementInstall(cloudElementSummary, event.getPosition());
        }

        // Apps needing user authentication go through OAuth first outside setup mode; in setup
        // mode authentication is skipped and the install starts at once.
        if(!mIsInSetupMode && app.getRequireUserAuth()) {
            startConfiguringAppCredentials(cloudElementSummary);
        } else {
            triggerAppInstall(cloudElementSummary);
        }
    }

    /**
     * Public method of the AppInstallManager. It is connected to the event bus and listens for an
     * "stream details download" event.
     *
     * @param event - event generated by the successful download of a stream detail.
     */
    @Subscribe
    public void handleStreamDownloadCompletedEvent(StreamDownloadCompletedEvent event) {
        Stream stream = event.getStream();
        // Ignored in setup mode and for a null stream. A stream needing authentication waits for
        // OAuth; otherwise its install ends here with a list reload, tutorial and clearing of the
        // installing state.
        if(!mIsInSetupMode && stream != null) {
            if(stream.getRequireUserAuth()) {
                // Start config stream user auth.
                log.debug("INSTALL MNGR - stream req auth");
                startConfiguringStreamCredentials(stream);
            } else {
                log.debug("INSTALL MNGR - stream doens't req auth");
                // trigger stream list reload
                triggerStreamListReloadEvent(stream);
                handleStreamTutorial(stream);
                setCurrentElementInstall(null, -1);
            }
        }
    }

    /**
     * Public method of the AppInstallManager. It is connected to the event bus and listens for an
     * "stream deleted from watch" event.
     *
     * @param event - event containing the deleted stream.
     */
    @Subscribe
    public void handleStreamDeletedEvent(StreamDeletedEvent event) {
        // Outside setup mode the installing state is cleared without checking which element was
        // installing, and cookies are cleared for streams that needed user authentication.
        if(!mIsInSetupMode) {
            triggerStreamListReloadEvent(event.getStream());
            setCurrentElementInstall(null, -1);

            if(event.getStream() != null && event.getStream().getRequireUserAuth()) {
                CookieUtils.clearWebviewCookies(mApplicationContext);
            }
        }
    }

    /**
     * Checks the stored details and content, builds the install message, and posts
     * InstallAppEvent(3, null) on any missing piece. Only after the message is sent is the id
     * recorded, which lets receivedInstallMessageFromWatch accept the watch's replies.
     */
    public void triggerInstallApp(int appId) {
        log.debug("APP INSTALL MANAGER: sending  app install command for app = " + appId);
        DownloadedAppDetails cloudAppInstallObject = CloudAppsDatabaseHandler.getFullAppDetails(appId, mApplicationContext);
        if (cloudAppInstallObject == null) {
            VectorApplication.getEventBus().post(new InstallAppEvent(3, null));
        } else if (cloudAppInstallObject.content == null) {
            log.error("INSTALL_V2: app content is null + app id = " + cloudAppInstallObject.name);
            VectorApplication.getEventBus().post(new InstallAppEvent(3, null));
        } else {
            InstallMessageModel installMessageModel = getInstallDetails(appId);
            if (installMessageModel == null) {
                VectorApplication.getEventBus().post(new InstallAppEvent(3, null));
            } else {
                BluetoothManager.sendAppInstall(mApplicationContext, installMessageModel);
                sCurrentInstallingAppId = appId;
            }
        }
    }

    /**
     * Records the id and the command uuid so handleCommandStatusEvent can recognise the uninstall
     * acknowledgement and post the app id it belongs to.
     */
    public void triggerUninstallApp(int appId) {
        log.debug("APP INSTALL MANAGER - trigger uninstall finished for mAppId = " + appId);
        sUninstallAppId = appId;
        sUninstallRequestId = BluetoothManager.sendAppUninstall(mApplicationContext, appId);
    }

    /**
     * Builds the PUT install message from the stored details: app id, position as one byte, file
     * count, null-terminated name, then one metadata entry for the app file and one per local
     * resource. Returns null when details or content are missing or any file fails validation, so
     * no partial message is ever returned.
     */
    public static InstallMessageModel getInstallDetails(int appId) {

        InstallMessageModel installMessage = null;
        DownloadedAppDetails cloudAppInstallObject = CloudAppsDatabaseHandler.getFullAppDetails(appId, mApplicationContext);

        if(cloudAppInstallObject == null || cloudAppInstallObject.getContent() == null) {
            log.error("APP INSTALL MANAGER - null app details or null app content");
        } else {
            AppContent content = cloudAppInstallObject.getContent();

            log.debug("APP INSTALL MANAGER - in get install details for app = " + cloudAppInstallObject.name + " mAppId = " + appId + " installPosition = " + sCurrentInstallingPosition);
            installMessage = new InstallMessageModel();
            installMessage.setType(Constants.MessageInstallType.INSTALL_MESSAGE_TYPE_PUT);

            ApplicationPackageModel applicationPackage = new ApplicationPackageModel();
            applicationPackage.setAppId(appId);
            applicationPackage.setPosition((byte) sCurrentInstallingPosition);

            AppFile appFile = content.appFile;
            // One for the app file when present plus the size of the localResources list; for
            // example an app file with 3 resources gives 4.
            byte numberOfFiles = (byte) ((appFile == null ? 0 : 1) +
                    (content.localResources == null ? 0 : content.localResources.size()));

            applicationPackage.setNumberOfFiles(numberOfFiles);
            // Length is the name's byte count plus one for the '\0' appended on the next line, so
            // "Clock" gives 5 + 1 = 6; computeInstallMessageSize relies on this value.
            applicationPackage.setNameLength((byte) ((byte) cloudAppInstallObject.name.getBytes().length + 1));
            applicationPackage.setName(cloudAppInstallObject.name + '\0');

            List<FileMetadataModel> fileMetadataList = new ArrayList<>();
            if (appFile != null) {
                FileMetadataModel fileMetadataApp = new FileMetadataModel();

                FileIdModel fileId = new FileIdModel();
                fileId.setId(appId);
                fileId.setType(Constants.VftpFileType.FILE_TYPE_APPLICATION);
                fileMetadataApp.setFileId(fileId);
                // A compressed app file with a negative real size, or any app file without md5,
                // makes the whole message null.
                if ((appFile.realSize < 0 && appFile.compressed) || appFile.md5 == null) {
                    log.error("APP INSTALL MANAGER - problem with fields from cloud " + appFile.toString() + " for app = " + cloudAppInstallObject.name);
                    return null;
                } else {
                    // Compressed files declare their unpacked size; uncompressed ones use the
                    // length of the Base64-decoded data, so "AAAA" decodes to 3 bytes and gives
                    // size 3. Both are narrowed to short for the two-byte size field.
                    if (appFile.compressed) {
                        fileMetadataApp.setSize((short) appFile.realSize);
                    } else {
                        byte[] contentBytes = Base64.decode(appFile.data, Base64.DEFAULT);
                        fileMetadataApp.setSize((short) (contentBytes == null ? 0 : contentBytes.length));
                    }

                    // The md5 bytes go into the packet as they are, and their array length is what
                    // computeInstallMessageSize adds for this file.
                    byte[] md5 = Helpers.hexStringToByteArray(content.appFile.md5);
                    log.debug("APP INSTALL MANAGER - install details - MD5 received = " + content.appFile.md5 + " byte array = " + ByteManipulationUtils.byteArrayToString(md5));
                    fileMetadataApp.setMd5(md5);
                    fileMetadataList.add(fileMetadataApp);
                }
            }

            List<LocalResource> localResources = content.localResources;
            if (localResources != null) {
                for (LocalResource resource : localResources) {
                    // Null list entries are skipped and produce no metadata entry.
                    if (resource == null) continue;
                    FileMetadataModel metadataModel = new FileMetadataModel();

                    log.debug("APP INSTALL MANAGER - " + resource.toString());
                    // A resource is rejected when it is compressed without a decompressed size,
                    // has no md5, or has a negative id; any one rejection nulls the whole message.
                    if ((resource.decompressedSize == null && resource.compressed) || resource.md5 == null || resource.id < 0) {
                        log.error("APP INSTALL MANAGER - null md5 or real size < 0 or undefined id");
                        return null;
                    }

                    if (resource.compressed) {
                        metadataModel.setSize(resource.decompressedSize);
                    } else {
                        byte[] contentBytes = Base64.decode(resource.content, Base64.DEFAULT);
                        metadataModel.setSize((short) (contentBytes == null ? 0 : contentBytes.length));
                    }

                    metadataModel.setMd5(Helpers.hexStringToByteArray(resource.md5));
                    FileIdModel fileIdModel = new FileIdModel();
                    fileIdModel.setId(resource.id);
                    fileIdModel.setType(Constants.VftpFileType.FILE_TYPE_RESOURCE);
                    metadataModel.setFileId(fileIdModel);

                    fileMetadataList.add(metadataModel);
                }
            }
            applicationPackage.setMetadataList(fileMetadataList);

            installMessage.setApplicationPackage(applicationPackage);
        }

        return installMessage;
    }

    /**
     * Serialises the message little-endian: type byte, int app id, position, file count, name
     * length, name bytes, then per file a type byte, int id, short size and md5 bytes. For "Clock"
     * with one 16-byte md5 that is 8 + 6 + (1 + 4 + 2 + 16) = 37 bytes. Returns null when the
     * metadata list or a file id is null.
     */
    public static byte[] packInstallMessage(InstallMessageModel installMessageModel) {
        byte[] result = null;
        log.debug("APP INSTALL MANAGER - in pack install message");

        int size = computeInstallMessageSize(installMessageModel);

        // The buffer is allocated at exactly the computed size, so every put below must agree with
        // computeInstallMessageSize.
        ByteBuffer buffer = ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN);
        ApplicationPackageModel applicationPackage = installMessageModel.getApplicationPackage();
        Constants.MessageInstallType type = installMessageModel.getType();
        buffer.put((byte) type.getVal());
        buffer.putInt(applicationPackage.getAppId());
        buffer.put(applicationPackage.getPosition());
        buffer.put(applicationPackage.getNumberOfFiles());
        buffer.put(applicationPackage.getNameLength());
        // The name already ends in '\0', so its byte count must equal getNameLength for the buffer
        // to be filled exactly.
        buffer.put(applicationPackage.getName().getBytes());

        List<FileMetadataModel> fileMetadataList = applicationPackage.getMetadataList();
        if (fileMetadataList != null) {
            log.debug("APP INSTALL MANAGER - file metadata list size = " + fileMetadataList.size());
            for (FileMetadataModel fileMetadata : fileMetadataList) {
                FileIdModel fileId = fileMetadata.getFileId();

                if (fileId == null) {
                    log.error("APP INSTALL MANAGER - fileId is null for resource");
                    return null;
                }
                buffer.put((byte) fileId.getType().getVal());
                buffer.putInt(fileId.getId());
                buffer.putShort(fileMetadata.getSize());
                buffer.put(fileMetadata.getMd5());

                log.debug("APP INSTALL MANAGER - pack - file metadata: " + fileId.getType().name() + " | " + fileId.getId() + " | " + fileMetadata.getSize());
            }
            // The backing array is returned whole; since allocation matched the computed size, no
            // unused bytes trail the message.
            result = buffer.array();
        } else {
            log.error("APP INSTALL MANAGER - file metadata list = null in pack install message.");
        }

        return result;
    }

    /**
     * Eight fixed header bytes, plus the name length, plus per file seven bytes and the md5
     * length; for example a 6-byte name and two files with 16-byte md5s give 8 + 6 + 2 × 23 = 60.
     */
    public static int computeInstallMessageSize(InstallMessageModel installMessageModel) {
        int sum = 0;

        // Message type.
        sum += 1;

        // AppId int.
        sum += 4;

        // Position byte.
        sum += 1;

        // Number of files byte.
        sum += 1;

        // Name length byte.
        sum += 1;

        // Name byte array, including the null terminator.
        sum += installMessageModel.getApplicationPackage().getNameLength();

        // File metadata.
        for (FileMetadataModel fileMetadata : installMessageModel.getApplicationPackage().getMetadataList()) {
            sum += 1;// Type
            sum += 4;// Id
            sum += 2;// Size
            sum += fileMetadata.getMd5().length;
        }
        log.debug("APP INSTALL MANAGER - size = " + sum);
        return  sum;
    }

    public static void receivedInstallMessageFromWatch(DataMessage message) {
        // Messages arriving while no install command is recorded are only logged.
        if (sCurrentInstallingAppId == -1) {
            log.error("APP INSTALL MANAGER - received install message from watch, but there is no current installing element recorded.");
        } else {
            byte[] payload = message.getData();
            ByteBuffer data = ByteBuffer.wrap(payload).order(ByteOrder.LITTLE_ENDIAN);

            // Get the first byte.
            byte installMessageType = data.get();

            // For a status message the second byte is the status: success sends the install-finish
            // command; no space posts an interrupted event for the current element and resets the
            // static state. Any other status value is ignored.
            if(installMessageType == Constants.MessageInstallType.INSTALL_MESSAGE_TYPE_STATUS.getVal()) {
                // Get the status.
                byte status = data.get();
                if (status == Constants.InstallStatus.INSTALL_STATUS_SUCCESS.getVal()) {
                    log.debug("APP INSTALL MANAGER - Received app install status success.");
                    triggerInstallFinish(sCurrentInstallingAppId);
                } else if(status == Constants.InstallStatus.INSTALL_STATUS_NO_SPACE.getVal()) {
                    log.debug("APP INSTALL MANAGER - Received app install status no space.");
                    VectorApplication.getEventBus().post(new AppInstallInterruptedEvent(mCurrentElementInstalling.getUuid(), Constants.AppInstallFailReasons.NOT_ENOUGH_SPACE));
                    sCurrentInstallingAppId = -1;
                    sCurrentInstallingPosition = 0;
                    sInstallAppFinishedRequestId = null;
                }
            } else if(installMessageType == Constants.MessageInstallType.INSTALL_MESSAGE_TYPE_REQ.getVal()) {
                log.debug("APP INSTALL MANAGER - Received app install request.");
                // A request message carries everything after the type byte, so payload.length - 1
                // bytes are copied and parsed by triggerSendRequestedFiles.
                byte[] requestInfo = new byte[payload.length - 1];
                data.get(requestInfo);
                triggerSendRequestedFiles(requestInfo);
            }
        }
    }

    private static void triggerInstallFinish(int appId) {
        log.debug("APP INSTALL MANAGER - trigger install finished for mAppId = " + appId);
        // The returned command uuid is stored so the success status for this command can post
        // AppInstalledOnWatchEvent.
        sInstallAppFinishedRequestId = BluetoothManager.sendInstallFinish(mApplicationContext, appId);
    }

    /**
     * Request layout is a count byte, then per file a type byte and a little-endian int id, five
     * bytes each; for example 02 | 01 07 00 00 00 | 02 0A 00 00 00 asks for resource 7 and
     * application file 10.
     */
    private static void triggerSendRequestedFiles(byte[] request) {
        RequestedFilesModel requestFiles = new RequestedFilesModel();
        ByteBuffer data = ByteBuffer.wrap(request).order(ByteOrder.LITTLE_ENDIAN);
        byte numberOfFiles = data.get();
        log.debug("APP INSTALL MANAGER - Requested number of files = " + numberOfFiles);
        requestFiles.setNumberOfFiles(numberOfFiles);

        // The counter is set before any file is sent so transfer completions that arrive quickly
        // count down from the right number.
        synchronized (sResourcesToSendLock) {
            sResourcesToSendCount = (int) numberOfFiles;
        }

        List<FileIdModel> fileIdModelList = new ArrayList<>();
        for (byte i = 0; i < numberOfFiles; i++) {
            FileIdModel fileId = new FileIdModel();
            byte type = data.get();
            // Type 1 maps to a resource and 2 to the application file; the id is read for any
            // type, so the buffer stays aligned on the next entry.
            switch (type) {
                case 1:
                    fileId.setType(Constants.VftpFileType.FILE_TYPE_RESOURCE);
                    log.debug("APP INSTALL MANAGER - File type = " + Constants.VftpFileType.FILE_TYPE_RESOURCE.name());
                    break;
                case 2:
                    fileId.setType(Constants.VftpFileType.FILE_TYPE_APPLICATION);
                    log.debug("APP INSTALL MANAGER - File type = " + Constants.VftpFileType.FILE_TYPE_APPLICATION.name());
                    break;
            }

            int id = data.getInt();
            fileId.setId(id);
            log.debug("APP INSTALL MANAGER - file id = " + id);
            fileIdModelList.add(fileId);

            sendFile(id, type);
        }
    }

    /**
     * Type 1 reads the resource from the database and type 2 reads the app's Base64 data, decodes
     * it and sends it with its declared real size. A missing record posts InstallAppEvent(3, null)
     * instead of sending; other types send nothing.
     */
    private static void sendFile(int id, byte type) {
        switch (type) {
            case 1:
                DynamicResource resource = CloudAppsDatabaseHandler.getDynamicResource(id, mApplicationContext);
                if (resource == null) {
                    log.error("APP INSTALL MANAGER - missing resource at send resource.");
                    VectorApplication.getEventBus().post(new InstallAppEvent(3, null));
                } else {
                    log.debug("APP INSTALL MANAGER - send file - RESOURCE - compressed = " + resource.isCompressed() + " uncompressed size = " + resource.getSize());
                    VectorApplication.getTransferManager().sendFile(resource.getContentBytes(),
                            resource.getId(), Constants.VftpFileType.FILE_TYPE_RESOURCE, resource.getSize(),
                            resource.isCompressed(), true);
                }
                break;
            case 2:
                DownloadedAppDetails app = CloudAppsDatabaseHandler.getFullAppDetails(id, mApplicationContext);
                if (app == null || app.getContent() == null || app.getContent().appFile == null || app.getContent().appFile.data == null) {
                    log.error("APP INSTALL MANAGER - missing app/app content/app file/ app file data at send app file.");
                    VectorApplication.getEventBus().post(new InstallAppEvent(3, null));
                } else {
                    AppFile appFile = app.getContent().appFile;
                    log.debug("APP INSTALL MANAGER - send file - APPFILE - compressed = " + appFile.compressed + " uncompressed size = " + appFile.realSize);
                    byte[] dataDecoded = Base64.decode(appFile.data.getBytes(), Base64.DEFAULT);
                    VectorApplication.getTransferManager().sendFile(dataDecoded,
                            app.id, Constants.VftpFileType.FILE_TYPE_APPLICATION, (short) appFile.realSize, appFile.compressed, true);
                }
                break;
        }
    }

    /**
     * Counts down the files transferred to the watch and sends the install finish command
     * once all requested files were sent. Locale transfers are ignored.
     *
     * @param event - the transferred file event.
     */
    @Subscribe
    public void handleVftpFileTransferredToWatchCompletedEvent(VftpFileTransferredToWatchCompletedEvent event) {
        // Locale transfers share this event but belong to no install request, so they are not
        // counted.
        if (event.getFile().getType() == Constants.VftpFileType.FILE_TYPE_LOCALE_TMP) {
            log.info("APP INSTALL MANAGER - Received finish for localization while trying to install apps.");
        } else {
            log.debug("APP INSTALL MANAGER - received VFTP file transferred to watch.");
            synchronized (sResourcesToSendLock) {
                // Decrement and zero check happen under one lock so two completions cannot both
                // miss or both fire the finish; with 3 files requested the third completion brings
                // the count to 0 and sends install finish.
                sResourcesToSendCount--;
                log.debug("APP INSTALL - Vftp transferred - remaining resources = " + sResourcesToSendCount);
                if (sResourcesToSendCount == 0) {
                    triggerInstallFinish(sCurrentInstallingAppId);
                }
            }
        }
    }

    private static void triggerVibrateAndJumpToFace(int applicationId) {
        int appId = applicationId;
        byte watchFaceId = 0;
        byte animationType = 0;
        byte force = 1;
        byte vibration = 1;
        ByteBuffer buffer = ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN);
        buffer.putInt(appId);
        buffer.put(watchFaceId);
        buffer.put(animationType);
        buffer.put(force);
        buffer.put(vibration);
        // Asks the watch to make the app active on face 0 with animation 0, passing true for both
        // trailing flags of sendChangeActiveAppRequest.
        BluetoothManager.sendChangeActiveAppRequest(mApplicationContext, appId, watchFaceId, animationType, true, true);
    }

    @Subscribe
    public void handleCommandStatusEvent(CommandStatusEvent event) {
        log.debug("APP INSTALL MANAGER: Command status received for uuid = " + event.getCommandUuid() + " currently sending for uuid = " +
                sInstallAppFinishedRequestId + " status = " + event.getStatus());
        log.debug("APP INSTALL MANAGER: installAppFinishes = " + sInstallAppFinishedRequestId + " " + sUninstallAppId);
        // Only successful statuses with a uuid are matched. The uuids are compared as strings; an
        // install-finish match posts the installed event with the current static id and position,
        // and an uninstall match posts the uninstall-sent event once and resets the id to -1.
        if (event.getStatus() == CommandStatusEvent.Status.SUCCESS && event.getCommandUuid() != null) {
            if (sInstallAppFinishedRequestId != null && sInstallAppFinishedRequestId.toString().equals(event.getCommandUuid().toString())) {
                log.debug("APP INSTALL MANAGER: Received app install finished.");
                VectorApplication.getEventBus().post(new AppInstalledOnWatchEvent(sCurrentInstallingAppId, sCurrentInstallingPosition));
            }
            if (sUninstallRequestId != null && sUninstallRequestId.toString().equals(event.getCommandUuid().toString())) {
                log.debug("APP INSTALL MANAGER: Received app uninstall finished.");
                if (sUninstallAppId != -1) {
                    VectorApplication.getEventBus().post(new AppUninstallCommandSentEvent(sUninstallAppId));
                    sUninstallAppId = -1;
                } else {
                    log.error("APP INSTALL MANAGER: The uninstall app id is -1 at callback.");
                }
            }
        }
    }

    /**
     * Inner class so its callbacks reach the manager's state. An app whose possible settings or
     * render options are missing or empty counts as no settings: the install is cancelled when it
     * is the element being installed, otherwise a no-settings notice is shown. Otherwise the
     * settings go to AppSettingsActivity as Gson JSON along with the app uuid that
     * onActivityResult reads back.
     */
    public class AppPossibleSettingsStatusListener implements SimpleBooleanListener {
        private CloudElementSummary app;

        public AppPossibleSettingsStatusListener(CloudElementSummary app) {
            this.app = app;
        }

        @Override
        public void onSuccess() {
            if (app.getAppPossibleSettings() == null ||
                    app.getAppPossibleSettings().getRenderOptions() == null ||
                    app.getAppPossibleSettings().getRenderOptions().isEmpty()) {
                log.debug("INSTALL MNGR - app possible settings status list -success- not ok: " + app.getName());
                if (isInstalling() && getCurrentElementInstalling() != null && mCurrentAppSettingUp.getUuid().equals(getCurrentElementInstalling().getUuid())) {
                    cancelAppInstall(mCurrentAppSettingUp, Constants.AppInstallFailReasons.UNKNOWN);
                    Helpers.displayNotificationAlertDialog(
                            mApplicationContext.getString(R.string.error_server_generic_message),
                            3000,mCurrentActivity);
                } else {
                    Helpers.displayNotificationAlertDialog(
                            mApplicationContext.getResources().getText(R.string.alert_watch_no_app_settings_available)+"",
                            3000,mCurrentActivity);
                }
                mCurrentAppSettingUp = null;
                return;
            } else {
                log.debug("INSTALL MNGR - app possible settings status list -success- ok: " + app.getName());
                Gson gson = new Gson();
                String json = gson.toJson(app.getAppPossibleSettings());

                Intent appSettings = new Intent(mApplicationContext, AppSettingsActivity.class);
                appSettings.putExtra("settings_json", json);
                appSettings.putExtra("app_uuid", app.getUuid());

                mCurrentActivity.startActivityForResult(appSettings, REQUEST_CODE_APP_SETTINGS);
            }
        }

        @Override
        public void onFailure() {
            // A failed settings fetch for an app not being installed just ends the flow. For the
            // app being installed, dynamic settings are required so the install is cancelled; apps
            // without them install without settings.
            if (!isInstalling() || getCurrentElementInstalling() == null || !mCurrentAppSettingUp.getUuid().equals(getCurrentElementInstalling().getUuid())) {
                mCurrentAppSettingUp = null;
                return;
            }

            if (mCurrentAppSettingUp.hasDynamicSettings()) {
                log.debug("INSTALL MNGR - app possible settings on failre = cancel app install " + app.getName());
                cancelAppInstall(mCurrentAppSettingUp, Constants.AppInstallFailReasons.UNKNOWN);
                Helpers.displayNotificationAlertDialog(
                        mApplicationContext.getString(R.string.error_server_generic_message),
                        3000, mCurrentActivity);
            } else {
                log.debug("INSTALL MNGR - app possible settings on failure = trigger app install " + app.getName());
                triggerAppInstall(app);
            }

            mCurrentAppSettingUp = null;
        }
    }

    /**
     * In setup mode onSuccess does nothing. Without an auth method the install of this app is
     * cancelled and an error shown; otherwise OauthActivity opens with the login URL, the element
     * uuid and type "app", and its result returns as REQUEST_CODE_APP_AUTHENTICATION.
     */
    public class AppAuthMethodStatusListener implements SimpleBooleanListener {
        private CloudElementSummary app;

        public AppAuthMethodStatusListener(CloudElementSummary app) {
            this.app = app;
        }

        @Override
        public void onSuccess() {
            if (!isInSetupMode()) {
                if (app == null || app.getAuthMethod() == null) {
                    if (app != null && isInstalling() && app.getUuid().equals(mCurrentElementInstalling.getUuid())) {
                        log.debug("INSTALL MNGR - auth method listener - auth method == null:  " + app.getName() + " cancel install");
                        cancelAppInstall(app, Constants.AppInstallFailReasons.UNKNOWN);
                    }

                    Helpers.displayNotificationAlertDialog(mApplicationContext.getString(R.string.error_occurred_retry), 3000, mCurrentActivity);
                    mCurrentAppAuthenticating = null;
                } else {
                    log.debug("INSTALL MNGR - auth method status listener - on success " + app.getName());

                    Intent loginActivity = new Intent(mApplicationContext, OauthActivity.class);
                    loginActivity.putExtra("login_url", app.getAuthMethod().getLoginUrl());
                    loginActivity.putExtra("element_uuid", app.getUuid());
                    loginActivity.putExtra("element_type", "app");
                    loginActivity.putExtra("title", mApplicationContext.getString(R.string.label_oauth_login_activity_title, app.getName()));
                    mCurrentActivity.startActivityForResult(loginActivity, REQUEST_CODE_APP_AUTHENTICATION);
                }
            }
        }

        @Override
        public void onFailure() {
            // A failed auth-method fetch cancels the install of this app, shows a retry message
            // whatever the app, and clears the authenticating app.
            if (app != null && isInstalling() && app.getUuid().equals(mCurrentElementInstalling.getUuid())) {
                log.debug("INSTALL MNGR - auth method status listener - on failure" + app.getName());
                cancelAppInstall(app, Constants.AppInstallFailReasons.UNKNOWN);
            }
            Helpers.displayNotificationAlertDialog(mApplicationContext.getString(R.string.error_occurred_retry), 3000, mCurrentActivity);
            mCurrentAppAuthenticating = null;
        }
    }

    /**
     * A missing or empty login URL cancels the install when this stream is the element being
     * installed; otherwise OauthActivity opens with element type "stream". Setup mode skips
     * onSuccess entirely.
     */
    public class StreamAuthMethodStatusListener implements SimpleBooleanListener {
        private Stream stream;

        public StreamAuthMethodStatusListener(Stream stream) {
            this.stream = stream;
        }

        @Override
        public void onSuccess() {
            if(!mIsInSetupMode) {
                if(mCurrentActivity == null) {
                    log.error("INSTALL MNGR - Activity context is null");
                    Toast.makeText(VectorApplication.getAppContext(), R.string.error_generic_something_went_wrong,
                            Toast.LENGTH_LONG).show();
                } else if(stream.getAuthMethod().getLoginUrl() == null || stream.getAuthMethod().getLoginUrl().equals("")) {
                    log.debug("INSTALL MNGR - auth login url empty or null");
                    if (isInstalling() && getCurrentElementInstalling() != null && getCurrentElementInstalling().getUuid().equals(stream.getUuid())) {
                        cancelAppInstall(getCurrentElementInstalling(), Constants.AppInstallFailReasons.UNKNOWN);
                    }
                    Helpers.displayNotificationAlertDialog(
                            mApplicationContext.getString(R.string.error_server_generic_message),
                            3000, mCurrentActivity);
                    mCurrentAppSettingUp = null;
                } else {
                    log.debug("INSTALL MNGR - stream auth method status listener - on success " + stream.getName());

                    Intent loginActivity = new Intent(mApplicationContext, OauthActivity.class);
                    loginActivity.putExtra("login_url", stream.getAuthMethod().getLoginUrl());
                    loginActivity.putExtra("element_uuid", stream.getUuid());
                    loginActivity.putExtra("element_type", "stream");
                    loginActivity.putExtra("title", mApplicationContext.getString(R.string.label_oauth_login_activity_title, stream.getName()));
                    mCurrentActivity.startActivityForResult(loginActivity, REQUEST_CODE_STREAM_AUTHENTICATION);
                }
            }
        }

        @Override
        public void onFailure() {
            log.debug("INSTALL MNGR - stream auth method status listener - on failure " + ((mCurrentStreamAuthenticating != null) ? mCurrentStreamAuthenticating.getName() : "null"));

            // A failed auth-method fetch does not remove the stream: when it is the element being
            // installed, the install completes as if no login were needed.
            if(isInstalling() && getCurrentElementInstalling() != null && getCurrentElementInstalling().getUuid().equals(stream.getUuid())) {
                triggerStreamListReloadEvent(stream);
                handleStreamTutorial(stream);
                setCurrentElementInstall(null, -1);
            }

            mCurrentStreamAuthenticating = null;
        }

        /**
         * Called by startConfiguringStreamCredentials's callback before onSuccess, which reads the
         * method back from the stream.
         */
        public void setAuthMethod(AuthMethod authMethod) {
            stream.setAuthMethod(authMethod);
        }
    }
}
