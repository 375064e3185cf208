/*
 * Serves store listings, install details, streams and watch firmware from bundled assets, choosing
 * round or square files by the saved watch shape, where any value other than "round" means square.
 * Listing assets are read whole, parsed as JSON arrays and mapped with Gson onto models.
 * Compatibility and update results compare against or carry the embedded kernel and bootloader,
 * and go out on the application event bus. The methods that queue work on a new Handler need a
 * calling thread with a Looper. installAppsToDb installs watch-reported ids, then cleans up
 * blacklisted apps and streams, and removeBlacklistedApps can queue installAppsToDb again with a
 * default face.
 */
package com.jalveza.android.utils;

import android.content.Context;
import android.os.Handler;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jalveza.android.R;
import com.jalveza.android.VectorApplication;
import com.jalveza.android.database.CloudAppsDatabaseHandler;
import com.jalveza.android.events.CheckCompatibilityResultEvent;
import com.jalveza.android.events.CloudMessageModel;
import com.jalveza.android.events.CloudSystemUpdateEvent;
import com.jalveza.android.events.OfflineInstallCompleteEvent;
import com.jalveza.android.managers.CloudAppsManager;
import com.jalveza.android.managers.StreamsManager;
import com.jalveza.android.models.Apps;
import com.jalveza.android.models.CloudElementSummary;
import com.jalveza.android.models.CloudStatus;
import com.jalveza.android.models.DownloadedAppDetails;
import com.jalveza.android.models.SoftwareUpdateData;
import com.jalveza.android.models.SoftwareUpdateModel;
import com.jalveza.android.models.StoreElement;
import com.jalveza.android.models.StoreQuery;
import com.jalveza.android.models.Stream;
import com.jalveza.android.models.UpdateData;
import com.jalveza.android.models.WatchOsDetailsModel;
import com.jalveza.android.models.WatchType;
import com.jalveza.android.models.cloud.AppsOption;
import com.jalveza.android.service.VersionMonitor;
import com.jalveza.com.android.vos.update.SystemInfo;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OfflineUtils {

    /**
     * Per-shape listing assets; each must hold a top-level JSON array, because
     * loadDataFromFileToJSONArray parses the whole file as one.
     */
    private static final String ASSET_SQUARE_WATCHFACE = "offline/OfflineSquareWatchfaces.json";
    private static final String ASSET_ROUND_WATCHFACE = "offline/OfflineRoundWatchfaces.json";

    /**
     * Streams use one asset for both watch shapes.
     */
    private static final String ASSET_STREAMS = "offline/OfflineStreams.json";

    private static final String ASSET_SQUARE_APPS = "offline/OfflineSquareApps.json";
    private static final String ASSET_ROUND_APPS = "offline/OfflineRoundApps.json";

    /**
     * Firmware assets are returned as raw text by getOfflineWatchData and placed unchanged into
     * the SoftwareUpdateData content.
     */
    private static final String ASSET_SQUARE_KERNEL = "vos/VECTOR_SQUARE_KERNEL";
    private static final String ASSET_SQUARE_BOOTLOADER = "vos/VECTOR_SQUARE_BOOT";

    private static final String ASSET_ROUND_KERNEL = "vos/VECTOR_ROUND_KERNEL";
    private static final String ASSET_ROUND_BOOTLOADER = "vos/VECTOR_ROUND_BOOT";

    /**
     * The single id that removeBlacklistedApps installs when no non-blacklisted id remains, chosen
     * by watch shape.
     */
    private static final int DIGITAL_STACK_ROUND = 4376;
    private static final int DIGITAL_STACK_SQUARE = 4395;

    /**
     * Type strings written into each SoftwareUpdateData. The kernel value also selects the asset,
     * and it is compared, ignoring case, with the watch's current system type to set the list
     * order.
     */
    private static final String WATCH_TYPE_KERNEL = "kernel";
    private static final String WATCH_TYPE_BOOTLOADER = "bootloader";

    private static final Logger log = LoggerFactory.getLogger(OfflineUtils.class);

    /**
     * Ids that removeBlacklistedApps uninstalls from the watch instead of keeping.
     */
    private static final Set<Integer> sBlackList = new HashSet<>(
            Arrays.asList(176, 177, 178, 179, 2023, 2029, 2030, 2057));

    /**
     * Builds an offline StoreQuery for one option. The result always has an Apps list, which is
     * empty when the asset fails to load or the option is not WATCHFACE, STREAM or APP, since
     * dataJSONArray then stays null.
     */
    public static StoreQuery getOfflineApps(Context context, AppsOption appsOption) {

        StoreQuery storeQuery = new StoreQuery("", new Apps(new ArrayList<StoreElement>()));

        String watchShape = SharedPreferencesHelper.getWatchShape(context);

        JSONArray dataJSONArray = null;
        switch (appsOption) {
            case WATCHFACE:
                if (watchShape.equals("round"))
                    dataJSONArray = loadDataFromFileToJSONArray(context, ASSET_ROUND_WATCHFACE);
                else
                    dataJSONArray = loadDataFromFileToJSONArray(context, ASSET_SQUARE_WATCHFACE);
                break;
            case STREAM:
                dataJSONArray = loadDataFromFileToJSONArray(context, ASSET_STREAMS);
                break;
            case APP:
                if (watchShape.equals("round"))
                    dataJSONArray = loadDataFromFileToJSONArray(context, ASSET_ROUND_APPS);
                else
                    dataJSONArray = loadDataFromFileToJSONArray(context, ASSET_SQUARE_APPS);
                break;
        }

        if (dataJSONArray != null) {
            Gson gson = new Gson();
            // The anonymous TypeToken subclass keeps the generic List<StoreElement> type, so Gson
            // creates StoreElement items rather than maps.
            Type listType = new TypeToken<List<StoreElement>>() {
            }.getType();
            List<StoreElement> dataList = gson.fromJson(dataJSONArray.toString(), listType);
            for (int i = 0; i < dataList.size(); ++i) {
                StoreElement element = dataList.get(i);
                // Tagging each element with the option name lets installAppsToDb tell apps from
                // watchfaces after it merges both lists; every element is also marked as not new
                // in the store.
                element.setType(appsOption.name());
                element.setNewInStore(false);
            }
            Apps apps = new Apps(dataList);

            storeQuery.setData(apps);
        }

        return storeQuery;
    }


    /**
     * Looks up the bundled WATCHFACE or APP entry whose uuid equals appUuid and returns the first
     * match. It returns null when there is no match, when the asset fails to load, or when the
     * option is any other value such as STREAM.
     */
    public static DownloadedAppDetails getOfflineAppInstallDetails(Context context, AppsOption appsOption, String appUuid) {
        JSONArray dataJSONArray = null;
        String watchShape =
                SharedPreferencesHelper.getWatchShape(context);

        switch (appsOption) {
            case WATCHFACE:
                if (watchShape.equals("round"))
                    dataJSONArray = loadDataFromFileToJSONArray(context, ASSET_ROUND_WATCHFACE);
                else
                    dataJSONArray = loadDataFromFileToJSONArray(context, ASSET_SQUARE_WATCHFACE);
                break;
            case APP:
                if (watchShape.equals("round"))
                    dataJSONArray = loadDataFromFileToJSONArray(context, ASSET_ROUND_APPS);
                else
                    dataJSONArray = loadDataFromFileToJSONArray(context, ASSET_SQUARE_APPS);
                break;
        }

        if (dataJSONArray != null) {
            Gson gson = new Gson();
            Type listType = new TypeToken<List<DownloadedAppDetails>>() {
            }.getType();
            List<DownloadedAppDetails> dataList = gson.fromJson(dataJSONArray.toString(), listType);
            for (int i = 0; i < dataList.size(); ++i) {
                if (dataList.get(i).uuid.equals(appUuid))
                    return dataList.get(i);
            }
        }

        return null;
    }

    /**
     * Reads a whole asset as text in the default charset and parses it as a JSON array. On a read
     * or parse failure it prints the stack trace and returns null, which every caller treats as no
     * data.
     */
    private static JSONArray loadDataFromFileToJSONArray(Context context, String filename) {
        JSONArray json = null;

        try {
            InputStream is = context.getAssets().open(filename);

            int size = is.available();

            byte[] buffer = new byte[size];

            is.read(buffer);

            is.close();

            json = new JSONArray(new String(buffer));

        } catch (IOException ex) {
            ex.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return json;
    }

    /**
     * Reads an asset the same way as loadDataFromFileToJSONArray but without parsing. It returns
     * the raw text, or null after printing the stack trace when the asset cannot be read.
     */
    private static String loadDataFromFileToString(Context context, String filename) {
        String str = null;

        try {
            InputStream is = context.getAssets().open(filename);

            int size = is.available();

            byte[] buffer = new byte[size];

            is.read(buffer);

            is.close();

            str = new String(buffer);

        } catch (IOException ex) {
            ex.printStackTrace();
        }

        return str;
    }

    /**
     * Finds the bundled stream whose uuid matches the store element's uuid; returns null when
     * nothing matches or the asset fails to load.
     */
    public static Stream getOfflineStream(Context context, StoreElement storeStream) {
        JSONArray dataJSONArray = loadDataFromFileToJSONArray(context, ASSET_STREAMS);

        if (dataJSONArray != null) {
            Gson gson = new Gson();
            Type listType = new TypeToken<List<Stream>>() {
            }.getType();
            List<Stream> dataList = gson.fromJson(dataJSONArray.toString(), listType);
            for (int i = 0; i < dataList.size(); ++i) {
                if (dataList.get(i).uuid.equals(storeStream.getUuid()))
                    return dataList.get(i);
            }
        }

        return null;
    }

    /**
     * Returns true and posts a COMPATIBLE event only when the watch's kernel and bootloader both
     * equal the embedded versions. Any difference posts INCOMPATIBLE_OLD_WATCH_VERSION with the
     * update text and returns false, whether the watch is older or newer.
     */
    public static boolean checkCompatibilityOffline(Context context, SystemInfo systemInfo) {

        SystemInfo.System userSystemInfoKernel = systemInfo.getKernelInfo();
        SystemInfo.System appSystemInfoKernel = EmbeddedVosDetails.getKernelSystemInfo();


        int userKernelVersion = userSystemInfoKernel.getMajorVersion() * 1000 +
                userSystemInfoKernel.getMinorVersion() * 100 +
                userSystemInfoKernel.getHotfixVersion() * 10 +
                userSystemInfoKernel.getBuildVersion();

        int appKernelVersion = appSystemInfoKernel.getMajorVersion() * 1000 +
                appSystemInfoKernel.getMinorVersion() * 100 +
                appSystemInfoKernel.getHotfixVersion() * 10 +
                appSystemInfoKernel.getBuildVersion();


        SystemInfo.System userSystemInfoBootloader = systemInfo.getBootloaderInfo();
        SystemInfo.System appSystemInfoBootloader = EmbeddedVosDetails.getBootloaderSystemInfo();

        int userBootloaderVersion = userSystemInfoBootloader.getMajorVersion() * 1000 +
                userSystemInfoBootloader.getMinorVersion() * 100 +
                userSystemInfoBootloader.getHotfixVersion() * 10 +
                userSystemInfoBootloader.getBuildVersion();

        int appBootloaderVersion = appSystemInfoBootloader.getMajorVersion() * 1000 +
                appSystemInfoBootloader.getMinorVersion() * 100 +
                appSystemInfoBootloader.getHotfixVersion() * 10 +
                appSystemInfoBootloader.getBuildVersion();

        if (userKernelVersion != appKernelVersion
                || userBootloaderVersion != appBootloaderVersion
                || !sameVersion(userSystemInfoKernel, appSystemInfoKernel)
                || !sameVersion(userSystemInfoBootloader, appSystemInfoBootloader)) {
            log.debug("COMPATIBILITY RESPONSE OFFLINE - WATCH UPDATE AVAILABLE");
            VectorApplication.getEventBus().post(new CheckCompatibilityResultEvent(VersionMonitor.CompatibilityStatus.INCOMPATIBLE_OLD_WATCH_VERSION,
                    context.getString(R.string.new_watch_update)));

            return false;
        }
        else {
            log.debug("COMPATIBILITY RESPONSE OFFLINE - ALREADY UP TO DATE");
            VectorApplication.getEventBus().post(new CheckCompatibilityResultEvent(VersionMonitor.CompatibilityStatus.COMPATIBLE,
                    context.getString(R.string.up_to_date)));

            return true;
        }
    }

    private static boolean sameVersion(SystemInfo.System a, SystemInfo.System b) {
        return a.getMajorVersion() == b.getMajorVersion()
                && a.getMinorVersion() == b.getMinorVersion()
                && a.getHotfixVersion() == b.getHotfixVersion()
                && a.getBuildVersion() == b.getBuildVersion();
    }

    /**
     * Returns an empty list when listType is "summary". Otherwise it returns two entries, kernel
     * and bootloader, each with id 0, an empty summary, the embedded version and the asset text
     * for the saved watch shape.
     */
    public static List<SoftwareUpdateData> getOfflineWatchVersionList(Context context, WatchOsDetailsModel watchOsDetailsModel, String listType) {
        List<SoftwareUpdateData> softwareUpdateDataList = new ArrayList<>();

        // lets check what type of watch is connected: round or square
        String watchShape =
                SharedPreferencesHelper.getWatchShape(context);

        if (!listType.equals("summary")) {
            SoftwareUpdateData softwareUpdateDataKernelTemp = new SoftwareUpdateData();
            softwareUpdateDataKernelTemp.setId(0L);
            softwareUpdateDataKernelTemp.setSummary("");
            softwareUpdateDataKernelTemp.setType(WATCH_TYPE_KERNEL);
            softwareUpdateDataKernelTemp.setVersion(EmbeddedVosDetails.getKernelVersion());

            if (watchShape.equals("round"))
                softwareUpdateDataKernelTemp.setContentBase64(getOfflineWatchData(context, WatchType.ROUND_240, WATCH_TYPE_KERNEL));
            else
                softwareUpdateDataKernelTemp.setContentBase64(getOfflineWatchData(context, WatchType.SQUARE_144, WATCH_TYPE_KERNEL));

            SoftwareUpdateData softwareUpdateDataBootloaderTemp = new SoftwareUpdateData();
            softwareUpdateDataBootloaderTemp.setId(0L);
            softwareUpdateDataBootloaderTemp.setSummary("");
            softwareUpdateDataBootloaderTemp.setType(WATCH_TYPE_BOOTLOADER);
            softwareUpdateDataBootloaderTemp.setVersion(EmbeddedVosDetails.getBootloaderVersion());
            if (watchShape.equals("round"))
                softwareUpdateDataBootloaderTemp.setContentBase64(getOfflineWatchData(context, WatchType.ROUND_240, WATCH_TYPE_BOOTLOADER));
            else
                softwareUpdateDataBootloaderTemp.setContentBase64(getOfflineWatchData(context, WatchType.SQUARE_144, WATCH_TYPE_BOOTLOADER));

            log.debug("Offline: Current system type " + watchOsDetailsModel.getCurrentSystemType());
            // When the watch reports kernel as its current system type, the bootloader entry goes
            // first; otherwise the kernel entry goes first. Callers receive the list in this
            // order.
            if (watchOsDetailsModel.getCurrentSystemType().equalsIgnoreCase(WATCH_TYPE_KERNEL)) {
                softwareUpdateDataList.add(softwareUpdateDataBootloaderTemp);
                softwareUpdateDataList.add(softwareUpdateDataKernelTemp);
            }
            else {
                softwareUpdateDataList.add(softwareUpdateDataKernelTemp);
                softwareUpdateDataList.add(softwareUpdateDataBootloaderTemp);
            }
        }

        return softwareUpdateDataList;
    }

    /**
     * Any watch type other than ROUND_240 gets the square assets, and any type string other than
     * kernel gets the bootloader asset. The result is null when the asset cannot be read.
     */
    private static String getOfflineWatchData(Context context, WatchType watchType, String type) {
        if (watchType.equals(WatchType.ROUND_240)) {
            if (type.equals(WATCH_TYPE_KERNEL))
                return loadDataFromFileToString(context, ASSET_ROUND_KERNEL);
            else
                return loadDataFromFileToString(context, ASSET_ROUND_BOOTLOADER);
        } else {
            if (type.equals(WATCH_TYPE_KERNEL))
                return loadDataFromFileToString(context, ASSET_SQUARE_KERNEL);
            else
                return loadDataFromFileToString(context, ASSET_SQUARE_BOOTLOADER);
        }
    }

    /**
     * Runs later, after the current message on the calling thread's Handler. The event always
     * carries the WATCH_UPDATE_AVAILABLE code, even when the list is empty for "summary".
     */
    public static void getOfflineSoftwareUpdateModel(final Context context, final WatchOsDetailsModel watchOsDetailsModel, final String type) {
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                SoftwareUpdateModel softwareUpdateModel = new SoftwareUpdateModel();

                UpdateData updateData = new UpdateData(getOfflineWatchVersionList(context, watchOsDetailsModel, type));
                CloudMessageModel cloudMessageModel = new CloudMessageModel();
                cloudMessageModel.setCode(CloudMessageModel.MessageCode.WATCH_UPDATE_AVAILABLE.getVal());
                cloudMessageModel.setText(context.getString(R.string.new_watch_update));

                softwareUpdateModel.setData(updateData);
                softwareUpdateModel.setMessage(cloudMessageModel);
                VectorApplication.getEventBus().post(new CloudSystemUpdateEvent(softwareUpdateModel));
            }
        });
    }

    /**
     * Reads one count byte, then that many 4-byte little-endian ids; for bytes 02 10 00 00 00 20
     * 00 00 00 the result is [16, 32]. The count is a signed byte, so values of 0x80 and above
     * read as negative and give an empty list. A buffer shorter than the count requires throws
     * BufferUnderflowException.
     */
    public static List<Integer> getAppListOffline(byte[] commandBytes) {
        ByteBuffer commandBytesOrder = ByteBuffer.wrap(commandBytes).order(ByteOrder.LITTLE_ENDIAN);

        //first byte received holds the number of installed apps
        byte noOfInstalledApps = commandBytesOrder.get();

        List<Integer> appList = new ArrayList<>();

        for (int i = 0; i < noOfInstalledApps; ++i) {
            appList.add(commandBytesOrder.getInt());
        }

        return appList;
    }

    /**
     * Runs later on the calling thread's Handler. It matches each watch-reported id against the
     * bundled watchfaces and apps, installs matches with their type and installs unknown ids as
     * placeholders. It then runs the blacklist and stream cleanup and posts
     * OfflineInstallCompleteEvent.
     */
    public static void installAppsToDb(final Context context, final List<Integer> appList) {

        new Handler().post(new Runnable() {
            @Override
            public void run() {

                VectorApplication app = (VectorApplication) context.getApplicationContext();
                AppInstallManager appInstallManager = VectorApplication.getAppInstallManager();

                // Watchfaces come first in the merged list, so an id present in both assets is
                // installed as a watchface.
                List<StoreElement> finalList = getOfflineApps(context, AppsOption.WATCHFACE).getData().getApps();
                List<StoreElement> appLists = getOfflineApps(context, AppsOption.APP).getData().getApps();

                for (int i = 0; i < appLists.size(); ++i) {
                    finalList.add(appLists.get(i));
                }

                // Ids are installed from last to first as received from the watch; because of the
                // break, only the first match in finalList is used.
                for (int i = appList.size() - 1; i >= 0; --i) {
                    boolean found = false;

                    for (int j = 0; j < finalList.size(); ++j) {
                        StoreElement element = finalList.get(j);

                        if (appList.get(i).intValue() == element.getId()) {

                            AppsOption appsOption = AppsOption.WATCHFACE;

                            // Any type other than APP, which getOfflineApps sets from the option
                            // name, is installed as WATCHFACE.
                            if (element.getType().equals(AppsOption.APP.name()))
                                appsOption = AppsOption.APP;

                            found = true;

                            appInstallManager.installAppOffline(
                                    element,
                                    appsOption
                            );

                            break;
                        }
                    }

                    // Unknown ids become PLACEHOLDER elements with empty images and description.
                    // They are named from the preference keyed by the id as text, or by the app
                    // string plus a space and the id when none is saved.
                    if (!found) {
                        final StoreElement element = new StoreElement();
                        element.setId(appList.get(i));
                        element.setType(AppsOption.PLACEHOLDER.name());
                        element.setImage("");
                        element.setEditImage("");
                        element.setDescription("");

                        // get saved sdk app name when was installed for offline
                        //if not exist use 'App'+id()
                        String sdkAppName = SharedPreferencesHelper.getStringPreference(appList.get(i) + "", context.getString(R.string.app) + " " + appList.get(i), context);
                        element.setName(sdkAppName);
                        appInstallManager.installAppOffline(
                                element,
                                AppsOption.PLACEHOLDER
                        );
                    }
                }

                // The original id list is passed, so blacklisted ids installed just above are
                // uninstalled from the watch. If no id survives, a default face is queued through
                // installAppsToDb, whose own list then holds one non-blacklisted id and stops
                // there.
                removeBlacklistedApps(context, appList);
                removeStreamsOffline(context);

                // This is posted after the cleanup calls. A default-face install they queue runs
                // later and posts its own completion event.
                VectorApplication.getEventBus().post(new OfflineInstallCompleteEvent());
            }
        });
    }


    /**
     * Deletes each saved stream whose type is APP_PRIVATE, APP_PUBLIC or STANDALONE and keeps the
     * others.
     */
    public static void removeStreamsOffline(Context context) {
        List<Stream> streamList = StreamsManager.getSavedStreams(context);

        for (int i = 0; i < streamList.size(); ++i) {
            if (!validStream(streamList.get(i))) {
                StreamsManager.deleteStreamFromDatabase(streamList.get(i).getUuid(), context);
            }
        }
    }

    /**
     * Uninstalls each blacklisted id from the watch, passing the id and its index in appIdList,
     * and returns the remaining ids in order. When nothing remains, including for empty input, the
     * list becomes the single default id for the watch shape and installAppsToDb is queued with
     * it; for [176, 2023] on a round watch the result is [4376].
     */
    public static List<Integer> removeBlacklistedApps(Context context, List<Integer> appIdList) {
        List<Integer> validAppList = new ArrayList<>();

        for (int i = 0; i < appIdList.size(); ++i) {
            if (!sBlackList.contains(appIdList.get(i)))
                validAppList.add(appIdList.get(i));
            else {
                CloudAppsManager.uninstallAppFromWatch(appIdList.get(i), i, context);
            }
        }

        if (validAppList.size() == 0) {

            String watchShape =
                    SharedPreferencesHelper.getWatchShape(context);

            if (watchShape.equals("round"))
                validAppList.add(DIGITAL_STACK_ROUND);
            else
                validAppList.add(DIGITAL_STACK_SQUARE);

            installAppsToDb(context, validAppList);
        }

        return validAppList;
    }

    /**
     * A stream is valid unless its type name is one of the three app or standalone types.
     */
    private static boolean validStream(Stream stream) {
        return !(stream.getStreamType().equals(Stream.StreamTypes.APP_PRIVATE.name())
                || stream.getStreamType().equals(Stream.StreamTypes.APP_PUBLIC.name())
                || stream.getStreamType().equals(Stream.StreamTypes.STANDALONE.name()));
    }

    /**
     * Runs later on the calling thread's Handler. It takes the ids of apps in RUNNING state, then
     * uninstalls blacklisted ones and deletes invalid streams; when no app is running, this queues
     * the default face install.
     */
    public static void switchToOfflineMode(final Context context) {

        new Handler().post(new Runnable() {
            @Override
            public void run() {

                /*
                Uninstall blacklisted apps and remove invalid streams.
                 */
                List<CloudElementSummary> mActiveWatchFaces = CloudAppsManager.getAppsWithGivenState(CloudAppsDatabaseHandler.AppState.RUNNING, context);

                List<Integer> appIdList = new ArrayList<>();

                for (int index = 0; index < mActiveWatchFaces.size(); ++index) {
                    appIdList.add(mActiveWatchFaces.get(index).getId());
                }

                removeBlacklistedApps(context, appIdList);
                OfflineUtils.removeStreamsOffline(context);
            }
        });
    }

    /**
     * Clears the saved cloud status when the cloud is online; otherwise stores
     * the time the cloud was first seen offline, if none is saved yet.
     * @param isCloudStatusOnline whether the cloud is reachable
     */
    public static void refreshOfflineCloudStatus(boolean isCloudStatusOnline) {
        if (isCloudStatusOnline) {
            // Saving null clears the entry, so the next offline refresh records a fresh time.
            VectorApplication.getPrefInstance().putObject("prefs_cloud_status", null);
        }
        else {
            CloudStatus cloudStatus = new CloudStatus(System.currentTimeMillis());
            CloudStatus saveStatus = VectorApplication.getPrefInstance().getObject("prefs_cloud_status", CloudStatus.class);

            if (saveStatus == null) {
                VectorApplication.getPrefInstance().putObject("prefs_cloud_status", cloudStatus);
            }
        }

    }
}
