/*
 * Drives the store list. It loads pages of items from offline storage or from a cloud query, and
 * turns a tap on an item into an install, an uninstall or a download-in-progress notice. The tap
 * decision combines the saved state of the stream or app with the AppInstallManager, which reports
 * whether an install is running and which element it is. The class is itself the Retrofit callback
 * for store queries. So success reports the option stored by the latest loadFacesInList call, and
 * overlapping loads for different options share that one field.
 */
package com.jalveza.android.ui.tabmenufragments.store.interactor;

import android.content.Context;

import com.jalveza.android.R;
import com.jalveza.android.VectorApplication;
import com.jalveza.android.cloud_communication.CloudManagerHandler;
import com.jalveza.android.managers.CloudAppsManager;
import com.jalveza.android.managers.StreamsManager;
import com.jalveza.android.models.CloudElementSummary;
import com.jalveza.android.models.StoreElement;
import com.jalveza.android.models.StoreQuery;
import com.jalveza.android.models.cloud.AppsOption;
import com.jalveza.android.ui.tabmenufragments.store.events.DownloadInProgressEvent;
import com.jalveza.android.ui.tabmenufragments.store.presenter.StorePresenter;
import com.jalveza.android.utils.AnalyticsHelper;
import com.jalveza.android.utils.AppInstallManager;
import com.jalveza.android.utils.Helpers;
import com.jalveza.android.utils.NetworkUtils;
import com.jalveza.android.utils.OfflineUtils;
import com.jalveza.android.utils.SharedPreferencesHelper;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class StoreInteractorImpl implements StoreInteractor, Callback<StoreQuery> {

    private Context mContext;
    private StorePresenter.Interactor mPresenter;
    /**
     * Written by loadFacesInList and read in success, because the query callback carries no option
     * of its own.
     */
    private AppsOption mAppsOption;

    private AppInstallManager mAppInstallManager;

    private static final Logger log = LoggerFactory.getLogger(StoreInteractorImpl.class);

    public StoreInteractorImpl(Context context, StorePresenter.Interactor presenter) {
        this.mContext = context;
        this.mPresenter = presenter;

        VectorApplication application = (VectorApplication) context.getApplicationContext();
        // Taken from VectorApplication's static accessor. Its install state decides every install
        // or uninstall choice below.
        mAppInstallManager = VectorApplication.getAppInstallManager();
    }

    @Override
    public void onSaveAction(StoreElement item, int storeListSize, AppsOption appsOption) {
        // Checked first, so with no connection nothing is installed or removed, even in offline
        // mode where installs use local data.
        if (!NetworkUtils.isOnline(mContext)) {
            // Concatenating with the empty string turns the CharSequence resource text into a
            // String.
            mPresenter.displayAlert(""+mContext.getResources().getText(R.string.error_no_internet_connection_small));
            return;
        }

        // A summary with only id and uuid is what the app lookup and uninstall calls below take.
        CloudElementSummary tempCloudElement = new CloudElementSummary();
        tempCloudElement.setId(item.getId());
        tempCloudElement.setUuid(item.getUuid());

        if (appsOption == AppsOption.STREAM) {
            boolean isStreamSaved = StreamsManager.isStreamSaved(item.getUuid(), mContext);
            // True when the stream is saved and is not the element being installed, that is saved
            // && (!installing || other uuid). Because of short-circuiting,
            // getCurrentElementInstalling is read only while an install runs. For example, saved
            // with nothing installing gives true, so the tap removes it. Saved and itself
            // installing gives false, so the in-progress event is posted.
            boolean showStreamDownloadSpinner =
                    ((isStreamSaved && !mAppInstallManager.isInstalling())
                            || (isStreamSaved && !Helpers.stringsAreTheSame(mAppInstallManager.getCurrentElementInstalling().getUuid(), item.getUuid())));

            // Either the stream is not saved, or it is saved and being installed right now. The
            // code then reports the running install or starts a new one.
            if (!showStreamDownloadSpinner) {
                if (mAppInstallManager.isInstalling()) {
                    log.debug("DOWNLOAD: download in progress.");
                    // No second install is started while one runs. A DownloadInProgressEvent is
                    // posted for bus listeners instead.
                    VectorApplication.getEventBus().post(new DownloadInProgressEvent());
                }
                else {
                    log.debug("DOWNLOAD: no download in progress.");
                    // The offline-mode preference picks a local install or a store download. The
                    // installed event is logged as soon as the install call returns.
                    if (SharedPreferencesHelper.getIsOfflineMode(mContext)) {
                        mAppInstallManager.installStreamOffline(item);
                    } else {
                        mAppInstallManager.installStreamFromStore(item);
                    }
                    AnalyticsHelper.logEvent(mContext, AnalyticsHelper.AnalyticsCategory.ANALYTICS_CATEGORY_STREAM, AnalyticsHelper.AnalyticsAction.ANALYTICS_ACTION_INSTALLED, item.getName(), 0L);
                }
            }
            else {
                // Saved and not the one installing, so the stream is removed from the database and
                // logged as uninstalled.
                log.debug("Delete stream: " + item.getUuid());
                StreamsManager.deleteStreamFromDatabase(item.getUuid(), mContext);
                AnalyticsHelper.logEvent(mContext, AnalyticsHelper.AnalyticsCategory.ANALYTICS_CATEGORY_STREAM, AnalyticsHelper.AnalyticsAction.ANALYTICS_ACTION_UNINSTALLED, item.getName(), 0L);
            }
        }
        else {
            // Apps and watch faces share this branch. CloudAppsManager answers whether the element
            // is installed, and the same saved-and-not-installing rule as for streams picks the
            // action.
            boolean isAppSaved = CloudAppsManager.isAppInstalled(tempCloudElement, mContext);
            boolean showAppDownloadSpinner =
                    ((isAppSaved && !mAppInstallManager.isInstalling())
                            || (isAppSaved && !Helpers.stringsAreTheSame(mAppInstallManager.getCurrentElementInstalling().getUuid(), tempCloudElement.getUuid())));

            if (!showAppDownloadSpinner) {
                if (mAppInstallManager.isInstalling()) {
                    log.debug("DOWNLOAD: download in progress.");
                    VectorApplication.getEventBus().post(new DownloadInProgressEvent());
                }
                else {
                    log.debug("DOWNLOAD: no download in progress.");
                    if (SharedPreferencesHelper.getIsOfflineMode(mContext)) {
                        mAppInstallManager.installAppOffline(item, appsOption);
                    }
                    else {
                        mAppInstallManager.installAppFromStore(item);
                    }
                    // Every option other than WATCHFACE is logged under the watch-app category.
                    if (appsOption == AppsOption.WATCHFACE) {
                        AnalyticsHelper.logEvent(mContext, AnalyticsHelper.AnalyticsCategory.ANALYTICS_CATEGORY_WATCH_FACE, AnalyticsHelper.AnalyticsAction.ANALYTICS_ACTION_INSTALLED, item.getName(), 0L);
                    } else {
                        AnalyticsHelper.logEvent(mContext, AnalyticsHelper.AnalyticsCategory.ANALYTICS_CATEGORY_WATCH_APP, AnalyticsHelper.AnalyticsAction.ANALYTICS_ACTION_INSTALLED, item.getName(), 0L);
                    }
                }
            }
            else {
                // storeListSize is passed straight through to the uninstall call.
                CloudAppsManager.uninstallAppFromWatch(tempCloudElement, storeListSize, mContext);
                if (appsOption == AppsOption.WATCHFACE) {
                    AnalyticsHelper.logEvent(mContext, AnalyticsHelper.AnalyticsCategory.ANALYTICS_CATEGORY_WATCH_FACE, AnalyticsHelper.AnalyticsAction.ANALYTICS_ACTION_UNINSTALLED, item.getName(), 0L);
                }
                else {
                    AnalyticsHelper.logEvent(mContext, AnalyticsHelper.AnalyticsCategory.ANALYTICS_CATEGORY_WATCH_APP, AnalyticsHelper.AnalyticsAction.ANALYTICS_ACTION_UNINSTALLED, item.getName(), 0L);
                }
            }
        }
    }

    @Override
    public void loadFacesInList(int page, AppsOption appsOption) {
        // Stored before the request, so success can report which option the returned page belongs
        // to.
        mAppsOption = appsOption;

        if (SharedPreferencesHelper.getIsOfflineMode(mContext)) {
            // Offline mode answers at once from local data, with a null Response, and does not use
            // the page number.
            mPresenter.onStoreQuerySuccess(OfflineUtils.getOfflineApps(mContext, appsOption), null, appsOption);
        }
        else {
            // This object is the callback, so the result comes back through success or failure
            // below.
            CloudManagerHandler.queryStore(mContext, appsOption, page, "", this);
        }
    }

    @Override
    public void success(StoreQuery storeQuery, Response response) {
        // Forwards the parsed page with the option recorded by the most recent loadFacesInList
        // call.
        mPresenter.onStoreQuerySuccess(storeQuery, response, mAppsOption);
    }

    @Override
    public void failure(RetrofitError error) {
        // The error goes to the presenter unchanged; no message is built here.
        mPresenter.onStoreQueryFailure(error);
    }
}
