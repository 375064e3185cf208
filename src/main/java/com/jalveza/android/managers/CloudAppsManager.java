/*
 * Static helpers that keep the local apps database, the cloud copy and the watch in agreement
 * about which apps are installed and in what order. A saved app either joins the running order at
 * once (offline setup mode) or triggers an event so that listeners can finish the install.
 * Installs and uninstalls rewrite the full list of running app ids, persist it as positions and
 * push the order to the cloud. Uninstalling first marks the app as changing to the locker and asks
 * the install manager to remove it. When the watch confirms, the app is soft-deleted and the sync
 * service is started. Every order push sets the "dirty_order_to_cloud" preference before the
 * request, and only a successful response clears it.
 */
package com.jalveza.android.managers;

import android.content.Context;
import android.content.Intent;

import com.google.gson.Gson;
import com.jalveza.android.VectorApplication;
import com.jalveza.android.cloud_communication.CloudManagerHandler;
import com.jalveza.android.cloud_communication.SyncUpdatesService;
import com.jalveza.android.database.CloudAppsDatabaseHandler;
import com.jalveza.android.events.AppUninstalledFromWatchEvent;
import com.jalveza.android.events.FullAppDetailsSavedToDbEvent;
import com.jalveza.android.models.AppContent;
import com.jalveza.android.models.CloudElementSummary;
import com.jalveza.android.models.DownloadedAppDetails;
import com.jalveza.android.models.Element;
import com.jalveza.android.models.ServerResponseModel;
import com.jalveza.android.models.Watchface;
import com.jalveza.android.service.ble.BluetoothManager;
import com.jalveza.android.utils.AppInstallManager;
import com.jalveza.android.utils.Constants;
import com.jalveza.android.utils.Helpers;
import com.jalveza.android.utils.SharedPreferencesHelper;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class CloudAppsManager {

    private static final Logger log = LoggerFactory.getLogger(CloudAppsManager.class);
    /**
     * Selects what sendActiveWatchFace transmits for the visible app. With POSITION it sends the
     * list position rather than the app id.
     */
    public static final Constants.CurrentAppOption sendVisibleAppOption = Constants.CurrentAppOption.POSITION;
    /**
     * Sentinel value -1 marking that no app id has been set for an install.
     */
    public static final int INSTALL_APP_ID_NOT_SET = -1;
    /**
     * Sentinel value -1 marking that no app id has been set for a removal.
     */
    public static final int REMOVE_APP_ID_NOT_SET = -1;

    public static void saveAppToDatabase(DownloadedAppDetails app, int positionInList, final Context context) {
        log.debug("Save app - " + app.id + " | " + app.name);
        // If the save fails, nothing further happens: no event is posted and the app is not placed
        // in the running order.
        boolean saved = CloudAppsDatabaseHandler.saveApp(app, context);

        if (saved) {
            log.debug("APP INSTALL MANAGER - SAVED APP = " + app.name + " position = " + positionInList);
            VectorApplication applicationContext = (VectorApplication) context.getApplicationContext();
            AppInstallManager appInstallManager = applicationContext.getAppInstallManager();

            // In offline setup mode the app is treated as installed immediately at positionInList,
            // and default streams are applied. Otherwise listeners receive the app and position
            // through a FullAppDetailsSavedToDbEvent and continue the install.
            if (SharedPreferencesHelper.getIsOfflineMode(context) && appInstallManager.isInSetupMode()) {
                // install default apps
                installAppOnWatchFinished(CloudAppsDatabaseHandler.getAppSummaryWithId(app.id, context), positionInList, context);
                StreamsManager.setUpDefaultsOnWatchface(app, context);
            } else {
                VectorApplication.getEventBus().post(new FullAppDetailsSavedToDbEvent(app, positionInList));
            }
        }
    }

    /**
     * Soft-deletes the app row, then starts SyncUpdatesService so the deletion reaches the cloud.
     */
    public static void deleteAppFromLocker(int appId, Context context) {
        CloudAppsDatabaseHandler.softDeleteApp(appId, context);
        log.info("App deleted. Notify service");
        notifyCloud(context);
    }

    public static ArrayList<CloudElementSummary> getAppsWithGivenState(CloudAppsDatabaseHandler.AppState state, Context context) {
        // Thin wrapper that passes null as the third filter argument of the database query.
        ArrayList<CloudElementSummary> cloudElementSummaryList = CloudAppsDatabaseHandler.getAppsWithGivenState(context, state, null);
        return cloudElementSummaryList;
    }

    /**
     * Inserts the app id into the current running order at position and marks the app RUNNING. It
     * then stores the new positions and syncs the order to the cloud. Nothing is sent to the watch
     * here.
     */
    public static void installAppOnWatchFinished(CloudElementSummary cloudElementSummary, int position, Context context) {

        log.debug("INSTALL APP - app name = " + cloudElementSummary.getName());
        final int appId = cloudElementSummary.getId();
        List<Integer> appIdsListAsInstalled = CloudAppsDatabaseHandler.getAppIdsInRunningOrder(context);

        // Valid positions are 0 through size inclusive, where size means appending. Anything else
        // is logged, and the method returns without touching the database.
        if (position > appIdsListAsInstalled.size() || position < 0) {
            log.error("Installed app finished with wrong position = " + position + " size of currently installed ");
            return;
        }

        // Example: with running ids [5, 7, 9] and appId 3, position 1 gives [5, 3, 7, 9] and
        // position 3 gives [5, 7, 9, 3]. The append check runs after this insert may have grown
        // the list. A position below the old size stays below the new size, so the id is added
        // only once.
        if (position < appIdsListAsInstalled.size()) {
            appIdsListAsInstalled.add(position, appId);
        }

        if (position ==  appIdsListAsInstalled.size()) {
            appIdsListAsInstalled.add(appId);
        }

        log.debug("SETUP APPS: added app = " + appId + " on position = " + position + " in DB.");

        // The state is set before the positions are written, so the app is RUNNING when its
        // position is stored.
        CloudAppsDatabaseHandler.updateAppState(appId, CloudAppsDatabaseHandler.AppState.RUNNING, context);
        CloudAppsDatabaseHandler.updatePositionsForApps(appIdsListAsInstalled, context);
        sendAppsOrderToCloud(context);

        log.debug("DEFAULT INSTALL - Send event for installed app finished for " + cloudElementSummary.getName());
    }

    public static void sendAppsOrderToCloud(final Context context) {

        // The dirty flag is raised before the request. A failed or unanswered sync therefore
        // leaves it true, recording that the cloud order is stale.
        SharedPreferencesHelper.setBooleanPreference("dirty_order_to_cloud", true, context);

        CloudManagerHandler.syncOrder(context, new Callback<ServerResponseModel>() {
            @Override
            public void success(ServerResponseModel serverResponse, Response response) {
                log.debug("Sync order success!");
                SharedPreferencesHelper.setBooleanPreference("dirty_order_to_cloud", false, context);
            }

            @Override
            public void failure(RetrofitError error) {
                log.debug("Sync order failed!");
            }
        });
    }

    public static void uninstallAppFromWatch(CloudElementSummary elementSummary, int oldPositionInList, final Context context) {
        log.debug("Uninstalling app " + elementSummary.getId() + " from watch.");
        // appId is an Integer, so the remove call below is List.remove(Object): it removes the
        // first matching id rather than the element at that index. If the id is absent, the list
        // is unchanged.
        final Integer appId = elementSummary.getId();
        List<Integer> appIdsListAsInstalled = CloudAppsDatabaseHandler.getAppIdsInRunningOrder(context);

        appIdsListAsInstalled.remove(appId);
        // The remaining ids are re-stored as positions and synced before the app is marked as
        // leaving, so the order no longer counts it.
        CloudAppsDatabaseHandler.updatePositionsForApps(appIdsListAsInstalled, context);
        sendAppsOrderToCloud(context);

        // Records the old position together with the CHANGE_TO_LOCKER state, then asks the
        // watch-side install manager to remove the app.
        CloudAppsDatabaseHandler.markAppStateChanging(appId, oldPositionInList, CloudAppsDatabaseHandler.AppState.CHANGE_TO_LOCKER, context);
        triggerUninstallApp(appId);
    }

    /**
     * Same flow as the summary overload, but it takes a plain int id and removes the first
     * matching entry by index.
     */
    public static void uninstallAppFromWatch(int appId, int oldPositionInList, final Context context) {
        List<Integer> appIdsListAsInstalled = CloudAppsDatabaseHandler.getAppIdsInRunningOrder(context);
        for (int i=0;i<appIdsListAsInstalled.size(); i++) {
            // The Integer element is unboxed here, so == compares id values rather than object
            // identity.
            if (appIdsListAsInstalled.get(i) == appId) {
                appIdsListAsInstalled.remove(i);
                break;
            }
        }

        CloudAppsDatabaseHandler.updatePositionsForApps(appIdsListAsInstalled, context);
        sendAppsOrderToCloud(context);
        CloudAppsDatabaseHandler.markAppStateChanging(appId, oldPositionInList, CloudAppsDatabaseHandler.AppState.CHANGE_TO_LOCKER, context);

        triggerUninstallApp(appId);
    }

    /**
     * Called once the watch has removed the app. It soft-deletes the app and starts cloud sync
     * through deleteAppFromLocker, then posts AppUninstalledFromWatchEvent with the same summary.
     */
    public static void uninstallAppFromWatchFinished(CloudElementSummary elementSummary , Context context) {
        int appId = elementSummary.getId();

        deleteAppFromLocker(appId, context);
        VectorApplication.getEventBus().post(new AppUninstalledFromWatchEvent(elementSummary));
    }

    private static void notifyCloud(Context context) {
        Intent intent = new Intent(context, SyncUpdatesService.class);
        context.startService(intent);
    }

    public static void triggerUninstallApp(int appId) {
        // Delegates through the application's static AppInstallManager; no context is needed.
        VectorApplication.getAppInstallManager().triggerUninstallApp(appId);
    }

    /**
     * Update any change in the app order following the drag and drop of apps from the locker - store the new
     * positions in the app table, sync them to the cloud and send them to the watch.
     * @param cloudElementSummaryList
     * @param context
     */
    public static void updateAppPosition(List<CloudElementSummary> cloudElementSummaryList, Context context) {
        // Each app's index in the given list becomes its stored position, so the list must already
        // be in the final display order.
        List<Integer> appsIdsInOrder = new ArrayList<>();

        for (int index = 0; index < cloudElementSummaryList.size(); index++) {
            appsIdsInOrder.add(cloudElementSummaryList.get(index).getId());
        }

        CloudAppsDatabaseHandler.updatePositionsForApps(appsIdsInOrder,context);
        sendAppsOrderToCloud(context);

        // send the new order to the watch
        sendAppsOrder(appsIdsInOrder, context);
    }

    public static void sendAppsOrder(List<Integer> appsInOrder, Context context) {
        // A null or empty order is not sent to the watch. The database update and cloud sync in
        // updateAppPosition still run before this check.
        if (appsInOrder == null || appsInOrder.size() < 1) {
            return;
        }
        BluetoothManager.sendAppsOrder(context, appsInOrder);
    }

    public static void sendActiveWatchFace(CloudElementSummary cloudElementSummary, int position, Context context) {
        log.debug("Sending command - VISIBLE_APP - id: " + cloudElementSummary.getId() + " position: " + position);

        // Only one branch runs for the fixed option. With POSITION, the value sent is the position
        // argument, not the app id.
        switch (sendVisibleAppOption) {

            case ID:
                BluetoothManager.sendActiveApp(context, sendVisibleAppOption, cloudElementSummary.getId());
                break;
            case POSITION:
                BluetoothManager.sendActiveApp(context, sendVisibleAppOption, position);
                break;
        }
    }

    /**
     * Linear scan of all installed app UUIDs using Helpers.stringsAreTheSame. It returns false
     * when nothing is installed and stops at the first match.
     */
    public static boolean isAppInstalled(CloudElementSummary cloudElementSummary, Context context) {

        boolean isAppInstalled = false;
        List<String> uuids = CloudAppsDatabaseHandler.getAllInstalledApps(context);

        for (String uuid: uuids) {
            if (Helpers.stringsAreTheSame(uuid, cloudElementSummary.getUuid())) {
                isAppInstalled = true;
                break;
            }
        }

        return isAppInstalled;
    }

    /**
     * Same scan as the summary overload, keyed by a raw UUID string.
     */
    public static boolean isAppInstalled(String appUuid, Context context) {

        boolean isAppInstalled = false;
        List<String> uuids = CloudAppsDatabaseHandler.getAllInstalledApps(context);

        for (String uuid: uuids) {

            if (Helpers.stringsAreTheSame(uuid, appUuid)) {
                isAppInstalled = true;
                break;
            }
        }

        return isAppInstalled;
    }


    /**
     * Method for retrieving all the elements from all the watchfaces of a given app.
     * Only the elements of type text or long_text are returned
     *
     * @param appId - identifier of the app from which the elements are retrieved
     * @param context
     * @return A list of elements of type long_text or text, associated to the given app id
     */
    public static List<Element> getElementsAssociatedToApp(int appId, Context context){
        List<Element> elementList = new ArrayList<>();
        byte[] content = CloudAppsDatabaseHandler.getContentForApp(appId, context);
        if (content == null) {
            return elementList;
        }
        // new String(byte[]) decodes with the platform default charset before Gson parses the JSON
        // into DownloadedAppDetails.
        String contentObj = new String (content);
        Gson gson = new Gson();
        DownloadedAppDetails appDetails = gson.fromJson(contentObj, DownloadedAppDetails.class);

        AppContent contentPojo = appDetails.content;
        // Missing content or watchfaces yield an empty list rather than null.
        if(contentPojo == null || contentPojo.watchfaces == null){
            return elementList;
        }
        for(Watchface watchface : contentPojo.watchfaces){
            if(watchface.getElements() != null) {
                for (Element element : watchface.getElements()) {
                    // Elements with a null type are skipped. Type labels are matched without
                    // regard to case, and matches keep their watchface order.
                    if(element.getType() != null &&
                            (element.getType().equalsIgnoreCase(Element.Type.TEXT_ELEMENT.getLabel()) ||
                                    element.getType().equalsIgnoreCase(Element.Type.LONG_TEXT_ELEMENT.getLabel()))){
                        elementList.add(element);
                    }
                }
            }
        }

        return elementList;
    }

    public static DownloadedAppDetails getFullAppDetails(int appId, Context context){
        return CloudAppsDatabaseHandler.getFullAppDetails(appId, context);
    }

    /**
     * Returns true at the first non-null element, on any watchface, that has a non-null default
     * stream UUID. A null app, content, watchface list, watchface or element is skipped or yields
     * false.
     */
    public static boolean appContainsDefaultStreams(DownloadedAppDetails fullAppDetails, Context context) {
        // check if any element of any watchface has a default stream defined
        if (fullAppDetails == null || fullAppDetails.content == null || fullAppDetails.content.watchfaces == null) {
            return false;
        }

        List<Watchface> watchfaceList = fullAppDetails.content.watchfaces;
        for (Watchface watchface: watchfaceList) {
            if (watchface != null && watchface.getElements() != null) {
                log.debug("Default streams - App " + fullAppDetails.name + " watchface " + watchface.getId());
                List<Element> elementList = watchface.getElements();

                for (Element element: elementList) {
                    if (element != null && element.getDefaultStreamUUID() != null) {
                        log.debug("Default streams - App " + fullAppDetails.name + " watchface " + watchface.getId() + " element " + element.getId() + " " + element.getDefaultStreamUUID());
                        return true;
                    }
                }
            }
        }

        return  false;
    }

    public static void updateAppsDatabase(List<DownloadedAppDetails> updatedDefaultApps, Context context) {
        // A null list is logged and ignored. An empty list simply updates nothing.
        if (updatedDefaultApps == null) {
            log.debug("ERROR - trying to update default apps based on a null app list.");
            return;
        }

        for (DownloadedAppDetails app: updatedDefaultApps) {
            log.debug("DEFAULTS - Received updated apps - Updating app " + app.name);
            // Apps are updated one at a time in list order; each call is independent of the
            // others.
            CloudAppsDatabaseHandler.updateApp(app, context);
        }
    }
}
