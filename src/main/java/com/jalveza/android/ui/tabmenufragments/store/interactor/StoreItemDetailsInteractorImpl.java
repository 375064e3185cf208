/*
 * Backs the store item details screen. updateViewState works out whether the action button offers
 * removal and whether a spinner shows. onActionClick repeats the button calculation, applies the
 * watch-connection, running-install and last-app guards, then installs or removes the element.
 * Both methods read the AppInstallManager from VectorApplication and the saved state of the stream
 * or app, and answer through the presenter's onViewUpdated and onErrorReceived. The button state
 * tells stream from app by isStream(), but onSaveAction does it by comparing getType() with enum
 * names, so the two must agree for consistent behaviour.
 */
package com.jalveza.android.ui.tabmenufragments.store.interactor;

import android.content.Context;

import com.jalveza.android.R;
import com.jalveza.android.VectorApplication;
import com.jalveza.android.database.CloudAppsDatabaseHandler;
import com.jalveza.android.managers.CloudAppsManager;
import com.jalveza.android.managers.StreamsManager;
import com.jalveza.android.models.CloudElementSummary;
import com.jalveza.android.models.StoreElement;
import com.jalveza.android.models.Stream;
import com.jalveza.android.models.cloud.AppsOption;
import com.jalveza.android.ui.tabmenufragments.store.events.DownloadInProgressEvent;
import com.jalveza.android.ui.tabmenufragments.store.presenter.StoreItemDetailsPresenter;
import com.jalveza.android.utils.AnalyticsHelper;
import com.jalveza.android.utils.AppInstallManager;
import com.jalveza.android.utils.Helpers;
import com.jalveza.android.utils.SharedPreferencesHelper;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class StoreItemDetailsInteractorImpl implements StoreItemDetailsInteractor {

    Logger log = LoggerFactory.getLogger(StoreItemDetailsInteractorImpl.class);

    private Context mContext;
    private StoreItemDetailsPresenter.Interactor mPresenter;

    public StoreItemDetailsInteractorImpl(Context mContext, StoreItemDetailsPresenter.Interactor mPresenter) {
        this.mContext = mContext;
        this.mPresenter = mPresenter;
    }

    @Override
    public void updateViewState(StoreElement storeElement) {

        VectorApplication application = (VectorApplication) mContext.getApplicationContext();
        AppInstallManager appInstallManager = VectorApplication.getAppInstallManager();

        boolean actionSpinnerState;
        boolean actionBtnState;

        // The spinner shows only while an install runs and that install is this element. For
        // example, installing a different element gives false.
        actionSpinnerState = appInstallManager.isInstalling()
                && Helpers.stringsAreTheSame(storeElement.getUuid(), appInstallManager.getCurrentElementInstalling().getUuid());

        // Read once and handed to isStreamSaved, so the stream check works from this list.
        List<Stream> streamsObj = StreamsManager.getSavedStreams(mContext);

        CloudElementSummary tempCloudElement = new CloudElementSummary();
        tempCloudElement.setId(storeElement.getId());
        tempCloudElement.setUuid(storeElement.getUuid());

        if (!storeElement.isStream()) {
            boolean isAppSaved = CloudAppsManager.isAppInstalled(tempCloudElement, mContext);
            // True when the app is installed and is not the element currently installing, which
            // makes the click remove it. For example, installed with nothing installing gives
            // true. Not installed gives false whatever is installing. Short-circuiting reads
            // getCurrentElementInstalling only while an install runs.
            actionBtnState = (isAppSaved && !appInstallManager.isInstalling())
                    || (isAppSaved && !Helpers.stringsAreTheSame(appInstallManager.getCurrentElementInstalling().getUuid(), tempCloudElement.getUuid()));
        }
        else {
            // Same rule for streams, checked against the saved-streams list loaded above.
            boolean isStreamSaved = StreamsManager.isStreamSaved(storeElement.getUuid(), mContext, streamsObj);
            actionBtnState = (isStreamSaved && !appInstallManager.isInstalling())
                    || (isStreamSaved && !Helpers.stringsAreTheSame(appInstallManager.getCurrentElementInstalling().getUuid(), storeElement.getUuid()));
        }

        log.debug("Update view state - " + storeElement.getName() + " " + actionBtnState + " " + actionSpinnerState);

        // Nothing is cached here. Each call recomputes both flags from the current install and
        // saved state.
        mPresenter.onViewUpdated(actionBtnState, actionSpinnerState);
    }

    @Override
    public void onActionClick(StoreElement storeElement) {

        VectorApplication application = (VectorApplication) mContext.getApplicationContext();
        AppInstallManager appInstallManager = VectorApplication.getAppInstallManager();

        boolean actionBtnState;

        // Repeats the updateViewState calculation, so the click acts on current state rather than
        // on what the view last showed.
        List<Stream> streamsObj = StreamsManager.getSavedStreams(mContext);

        CloudElementSummary tempCloudElement = new CloudElementSummary();
        tempCloudElement.setId(storeElement.getId());
        tempCloudElement.setUuid(storeElement.getUuid());

        if (!storeElement.isStream()) {
            boolean isAppSaved = CloudAppsManager.isAppInstalled(tempCloudElement, mContext);
            actionBtnState = (isAppSaved && !appInstallManager.isInstalling())
                    || (isAppSaved && !Helpers.stringsAreTheSame(appInstallManager.getCurrentElementInstalling().getUuid(), tempCloudElement.getUuid()));
        }
        else {
            boolean isStreamSaved = StreamsManager.isStreamSaved(storeElement.getUuid(), mContext, streamsObj);
            actionBtnState = (isStreamSaved && !appInstallManager.isInstalling())
                    || (isStreamSaved && !Helpers.stringsAreTheSame(appInstallManager.getCurrentElementInstalling().getUuid(), storeElement.getUuid()));
        }

        // Nothing is installed or removed unless Helpers reports a connected watch. Otherwise an
        // alert is shown with the value 1500.
        if (Helpers.isWatchConnected()) {
            log.debug("STORE: Click on store button.");
            // A running install of any element, not only this one, blocks the tap with an alert.
            if (appInstallManager.isInstalling()) {
                mPresenter.onErrorReceived(""+mContext.getResources().getText(R.string.alert_download_in_progress), 1500);
            }
            else {
                // Apps in the RUNNING state, read from the local database, guard against removing
                // the last one.
                ArrayList<CloudElementSummary> mRunningApps = CloudAppsDatabaseHandler.getAppsWithGivenState(mContext, CloudAppsDatabaseHandler.AppState.RUNNING);
                // Removal of a non-stream is refused when exactly one app is running. For example,
                // one running app and this app installed gives the error, while two running apps
                // let the removal go ahead. The check does not look at whether this app is the
                // running one.
                if (!storeElement.isStream() && actionBtnState && mRunningApps.size() == 1) {
                    mPresenter.onErrorReceived(mContext.getResources().getString(R.string.error_try_to_delete_last_app), 1500);
                } else {
                    // The view switches to spinner state before the work starts, keeping the
                    // current button flag.
                    mPresenter.onViewUpdated(actionBtnState, true);
                    // The button flag becomes onSaveAction's third parameter: true removes, false
                    // installs.
                    onSaveAction(storeElement, appInstallManager, actionBtnState);
                }
            }

        } else {
            mPresenter.onErrorReceived(""+mContext.getResources().getText(R.string.alert_watch_not_connected), 1500);
        }
    }

    /**
     * Unlike StoreInteractorImpl, this gets the element kind by comparing getType() with
     * AppsOption enum names. The caller passes in the remove-or-install flag it already computed.
     */
    private void onSaveAction(StoreElement item, AppInstallManager appInstallManager, boolean showAppDownloadSpinner) {
        CloudElementSummary tempCloudElement = new CloudElementSummary();
        tempCloudElement.setId(item.getId());
        tempCloudElement.setUuid(item.getUuid());

        // equals is called on getType(), so a null type throws. Any type string that does not
        // match falls through to the app branch.
        if (item.getType().equals(AppsOption.STREAM.name())) {

            // False means install; the running-install check is repeated before starting.
            if (!showAppDownloadSpinner) {
                if (appInstallManager.isInstalling()) {
                    log.debug("DOWNLOAD: download in progress.");
                    VectorApplication.getEventBus().post(new DownloadInProgressEvent());
                }
                else {
                    log.debug("DOWNLOAD: no download in progress.");
                    if (SharedPreferencesHelper.getIsOfflineMode(mContext)) {
                        appInstallManager.installStreamOffline(item);
                    } else {
                        appInstallManager.installStreamFromStore(item);
                    }
                    AnalyticsHelper.logEvent(mContext, AnalyticsHelper.AnalyticsCategory.ANALYTICS_CATEGORY_STREAM, AnalyticsHelper.AnalyticsAction.ANALYTICS_ACTION_INSTALLED, item.getName(), 0L);
                }
            }
            else {
                log.debug("Delete stream: " + item.getUuid());
                StreamsManager.deleteStreamFromDatabase(item.getUuid(), mContext);
                AnalyticsHelper.logEvent(mContext, AnalyticsHelper.AnalyticsCategory.ANALYTICS_CATEGORY_STREAM, AnalyticsHelper.AnalyticsAction.ANALYTICS_ACTION_UNINSTALLED, item.getName(), 0L);
            }

        } else {
            if (!showAppDownloadSpinner) {
                if (appInstallManager.isInstalling()) {
                    log.debug("DOWNLOAD: download in progress.");
                    VectorApplication.getEventBus().post(new DownloadInProgressEvent());
                }
                else {
                    log.debug("DOWNLOAD: no download in progress.");
                    if (SharedPreferencesHelper.getIsOfflineMode(mContext)) {
                        // In offline mode, every type other than WATCHFACE is installed as APP.
                        if (item.getType().equals(AppsOption.WATCHFACE.name())) {
                            appInstallManager.installAppOffline(item, AppsOption.WATCHFACE);
                        }
                        else {
                            appInstallManager.installAppOffline(item, AppsOption.APP);
                        }
                    }
                    else {
                        // Online, a single store install call serves both apps and watch faces.
                        appInstallManager.installAppFromStore(item);
                    }
                    if (item.getType().equals(AppsOption.WATCHFACE.name())) {
                        AnalyticsHelper.logEvent(mContext, AnalyticsHelper.AnalyticsCategory.ANALYTICS_CATEGORY_WATCH_FACE, AnalyticsHelper.AnalyticsAction.ANALYTICS_ACTION_INSTALLED, item.getName(), 0L);
                    }
                    else {
                        AnalyticsHelper.logEvent(mContext, AnalyticsHelper.AnalyticsCategory.ANALYTICS_CATEGORY_WATCH_APP, AnalyticsHelper.AnalyticsAction.ANALYTICS_ACTION_INSTALLED, item.getName(), 0L);
                    }
                }
            }
            else {
                // Zero is passed where StoreInteractorImpl passes the list size.
                CloudAppsManager.uninstallAppFromWatch(tempCloudElement, 0, mContext);
                if (item.getType().equals(AppsOption.WATCHFACE.name())) {
                    AnalyticsHelper.logEvent(mContext, AnalyticsHelper.AnalyticsCategory.ANALYTICS_CATEGORY_WATCH_FACE, AnalyticsHelper.AnalyticsAction.ANALYTICS_ACTION_UNINSTALLED, item.getName(), 0L);
                }
                else {
                    AnalyticsHelper.logEvent(mContext, AnalyticsHelper.AnalyticsCategory.ANALYTICS_CATEGORY_WATCH_APP, AnalyticsHelper.AnalyticsAction.ANALYTICS_ACTION_UNINSTALLED, item.getName(), 0L);
                }
            }
        }
    }
}
