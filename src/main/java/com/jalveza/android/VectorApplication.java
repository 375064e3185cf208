/*
 * Sets up process-wide services when the app process starts and makes them available through
 * static accessors. onCreate runs a fixed sequence: crash reporting and social SDKs, a Realm
 * configuration with migration and compaction, push registration, per-source notification handlers
 * with reset runnables, the shared event bus and transfer manager, Keen and font setup, the
 * post-upgrade check, activity tracking for the install manager, and a repeating battery alarm.
 * Most lazily created singletons read sAppContext or the event bus, so they must not be requested
 * before onCreate has assigned both. Many public static fields are mutable state shared across the
 * process.
 */
package com.jalveza.android;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.multidex.MultiDexApplication;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.common.api.GoogleApiClient;
import com.jalveza.android.managers.LiveStreamManager;
import com.jalveza.android.managers.incoming_data_handlers.SocialMediaManager;
import com.jalveza.android.managers.transfer_manager.TransferManager;
import com.jalveza.android.managers.transfer_manager.TransferManagerImpl;
import com.jalveza.android.models.DatabaseMigration;
import com.jalveza.android.models.DownloadedAppDetails;
import com.jalveza.android.scheduler.BatteryAlarm;
import com.jalveza.android.utils.AppInstallManager;
import com.jalveza.android.utils.ComplexPreferences;
import com.jalveza.android.utils.Helpers;
import com.jalveza.android.utils.MigrationHelper;
import com.jalveza.android.utils.SharedPreferencesHelper;
import com.jalveza.com.android.vos.update.UpdateResultReceiver;

import io.fabric.sdk.android.Fabric;
import io.keen.client.android.AndroidKeenClientBuilder;
import io.keen.client.java.KeenClient;
import io.keen.client.java.KeenProject;
import io.realm.Realm;
import io.realm.RealmConfiguration;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import net.danlew.android.joda.JodaTimeAndroid;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;

/**
 * Extends MultiDexApplication so classes can load from more than one dex file. The platform
 * creates one instance per process and calls onCreate before any activity, service or receiver
 * runs.
 */
public class VectorApplication extends MultiDexApplication {

    private final static Logger log = LoggerFactory.getLogger(VectorApplication.class);

    // Realm schema version
    private static final int DATABASE_VERSION = 4;
    //flag for incoming call beauty
    public static boolean sIsIncomingCallActive = false;


    // keen configuration
    private static final String KEEN_PROJECT_ID = "YOUR_KEEN_PROJECT_ID";
    private static final String KEEN_WRITE_KEY = "YOUR_KEEN_WRITE_KEY";
    private static final String KEEN_READ_KEY = "YOUR_KEEN_READ_KEY";

    //instances
    private static MainThreadBus eventBus;
    /**
     * Assigned first thing in onCreate and null before that; the lazy getters below pass it to the
     * objects they build.
     */
    private static Context sAppContext;
    private static ComplexPreferences complexPreferences;
    /**
     * Built on first use by the synchronized getAppInstallManager, which also registers it on the
     * event bus.
     */
    private static AppInstallManager sAppInstallManagerInstance;
    /**
     * Created eagerly in onCreate and registered on the event bus; onTerminate unregisters it.
     */
    private static TransferManager sTransferManager;
    private static LiveStreamManager sLiveStreamManager;
    private static RemotePushNotificationsInitializer remotePushNotificaiton;
    private static SocialMediaManager sSocialMediaManager;

    //vos install
    public static int sTotalInstalledApps = 0;
    public static int sInstalledCount = 0;
    public static boolean hasError = false;
    public static int sCorrectlyInstalledApps;
    public static int sStoreCount = 0;

    //vos-dev update
    private UpdateResultReceiver mUpdateReceiver;

    //stream fixes
    public static boolean sShowStreamDropped = false;
    public static boolean sSetupWatchActive = false;

    //Stream check
    public static List<DownloadedAppDetails> sAppList;

    //battery
    private BatteryAlarm alarm;

    //GMail notification management
    public static boolean mHandleGmailNotif = true;
    /**
     * One Handler per notification source. All are created in onCreate on the main thread, so
     * anything posted to them runs on the main looper.
     */
    public static Handler mHandlerGMAIL;
    public static Handler mHandlerWA;
    public static Handler mHandlerSkype;
    public static Handler mHandlerGK;
    public static Handler mHandlerKKO;
    public static Handler mHandlerMail;
    public static Handler mHandlerSlack;
    public static Handler mHandlerCalendar;

    /**
     * Each runnable clears the matching last-message field to an empty string; the Gmail one
     * instead sets mHandleGmailNotif back to true. Posted with a delay on its Handler, a runnable
     * clears that state once the delay ends.
     */
    public static Runnable mRunnableGMAIL;
    public static Runnable mRunnableWA;
    public static Runnable mRunnableSkype;
    public static Runnable mRunnableGK;
    public static Runnable mRunnableKKO;
    public static Runnable mRunnableMail;
    public static Runnable mRunnableSlack;
    public static Runnable mRunnableCalendar;

    /**
     * These stay null until something assigns them; the reset runnables set them to "" rather than
     * null, so readers can meet either value.
     */
    public static String mLastWhatsAppMessage;
    public static String sLastGMAILMessage;
    public static String sLastSkypeMessage;
    public static String sLastGKMessage;
    public static String sLastKKOMessage;
    public static String sLastMAILMessage;
    public static String sLastSLACKMessage;
    public static String sLastCalendarMessage;

    public static String sLastTrack;
    /**
     * Set from R.string.music_app in onCreate, while sLastTrack has no initial value and stays
     * null.
     */
    public static String sLastArtist;

    public static GoogleApiClient sFitnessClient = null;

    /**
     * Returns null until onCreate builds the bus, so no subscriber can register before then.
     */
    public static MainThreadBus getEventBus() {
        return eventBus;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        sAppContext = this;
        // SDKs start before anything else so that crashes and events during the rest of startup
        // are captured.
        Fabric.with(this, new Crashlytics());
        FacebookSdk.sdkInitialize(getApplicationContext());
        AppEventsLogger.activateApp(this);
        JodaTimeAndroid.init(this);

        // Schema version 4 paired with DatabaseMigration; the same configuration drives migration,
        // the default instance and compaction below.
        RealmConfiguration realmConfiguration = new RealmConfiguration.Builder(this)
                .schemaVersion(DATABASE_VERSION)
                .migration(new DatabaseMigration())
                .build();

        //refresh PUSH
        getRemotePushNotificationsInitializer().registerToRemotePushNotificationSystem(getApplicationContext());
        // General migration
        try {
            // Migrates an existing file to the schema version. A FileNotFoundException occurs when
            // there is no Realm file yet, as on a fresh install. Both failure kinds are only
            // logged, and startup continues.
            Realm.migrateRealm(realmConfiguration, new DatabaseMigration());
        } catch (FileNotFoundException ignored) {
            log.error("Exception while migrating " + ignored.getLocalizedMessage());
        } catch (Exception e) {
            log.error("General exception while migrating " + e.getLocalizedMessage());
        }
        // Set after migration, so instances opened through the default configuration see the
        // migrated schema.
        Realm.setDefaultConfiguration(realmConfiguration);

        try {
            // Compaction needs no open Realm instances, which holds this early in startup. A
            // failure is only logged.
            Realm.compactRealm(realmConfiguration);
        } catch (Exception exception) {
            log.error("Error while trying to compact realm. " + exception.getMessage());
        }

        sLastArtist = getString(R.string.music_app);
        // Initializing lists for app install manager
        sAppList = new ArrayList<>();

        mHandlerGMAIL = new Handler();
        mHandlerWA = new Handler();
        mHandlerSkype = new Handler();
        mHandlerGK = new Handler();
        mHandlerKKO = new Handler();
        mHandlerMail = new Handler();
        mHandlerSlack = new Handler();
        mHandlerCalendar = new Handler();

        mRunnableGMAIL = new Runnable() {
            @Override
            public void run() {
                mHandleGmailNotif = true;
            }
        };

        mRunnableWA = new Runnable() {
            @Override
            public void run() {
                mLastWhatsAppMessage = "";
            }
        };

        mRunnableSkype = new Runnable() {
            @Override
            public void run() {
                sLastSkypeMessage = "";
            }
        };

        mRunnableGK = new Runnable() {
            @Override
            public void run() {
                sLastGKMessage = "";
            }
        };

        mRunnableKKO = new Runnable() {
            @Override
            public void run() {
                sLastKKOMessage = "";
            }
        };

        mRunnableMail = new Runnable() {
            @Override
            public void run() {
                sLastMAILMessage = "";
            }
        };

        mRunnableSlack = new Runnable() {
            @Override
            public void run() {
                sLastSLACKMessage = "";
            }
        };

        mRunnableCalendar = new Runnable() {
            @Override
            public void run() {
                sLastCalendarMessage = "";
            }
        };

        //event bus
        eventBus = new MainThreadBus();

        //initialize the transfer manager
        sTransferManager = new TransferManagerImpl();
        // The bus must exist before the transfer manager is given it, and registration lets its
        // subscriber methods receive events.
        sTransferManager
                .setApplicationContext(getApplicationContext())
                .setEventBus(getEventBus());
        getEventBus().register(sTransferManager);

        //Initializing keen
        KeenClient client = new AndroidKeenClientBuilder(this).build();
        KeenProject project = new KeenProject(KEEN_PROJECT_ID, KEEN_WRITE_KEY, KEEN_READ_KEY);
        client.setDefaultProject(project);
        // Makes this client the shared KeenClient instance for the rest of the process.
        KeenClient.initialize(client);

        // Calligraphy Font Initialization start
        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                .setDefaultFontPath("fonts/Reader-Regular.otf")
                .setFontAttrId(R.attr.fontPath)
                .build()
        );
        // Calligraphy Font Initialization end

        //check compatibility after upgrade
        checkIfAppNewlyUpdated();

        // Registers the application itself as a subscriber. onTerminate unregisters it.
        getEventBus().register(this);
        /*
         * Activity Lifecycle callbacks, keep track of the active Activity object
         * at any time.
         */
        registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityStopped(Activity activity) {

            }

            @Override
            public void onActivityStarted(Activity activity) {

            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

            }

            @Override
            public void onActivityResumed(Activity activity) {
                // The first resumed or created activity triggers lazy creation of the install
                // manager, which is safe to do here because the bus already exists. The manager
                // then always holds the most recent activity.
                getAppInstallManager().setCurrentActivity(activity);
                getAppInstallManager().onResume();
            }

            @Override
            public void onActivityPaused(Activity activity) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {

            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                getAppInstallManager().setCurrentActivity(activity);
            }
        });

        // Runs after checkIfAppNewlyUpdated, which may already have updated the API URI for a new
        // version.
        Helpers.setApiUriByAppVersion(this);

        // Called last, so the alarm and receiver are registered once all other setup has finished.
        initBatteryBroadcastReceiver(this);
    }

    /**
     * Synchronized so that concurrent first calls build and register only one instance. It depends
     * on sAppContext and the event bus, so calling it before onCreate passes a null context and
     * fails on the null bus.
     */
    public synchronized static AppInstallManager getAppInstallManager() {
        if (sAppInstallManagerInstance == null) {
            sAppInstallManagerInstance = new AppInstallManager();
            sAppInstallManagerInstance
                    .setApplicationContext(sAppContext)
                    .setEventBus(getEventBus());
            getEventBus().register(sAppInstallManagerInstance);
        }
        return sAppInstallManagerInstance;
    }

    /**
     * Returns null before onCreate.
     */
    public static TransferManager getTransferManager() {
        return sTransferManager;
    }

    /**
     * The platform does not call onTerminate on production devices, so this cleanup runs only in
     * emulated environments.
     */
    @Override
    public void onTerminate() {
        super.onTerminate();
        getEventBus().unregister(this);
        if(sAppInstallManagerInstance != null) {
            getEventBus().unregister(sAppInstallManagerInstance);
        }
        getEventBus().unregister(sTransferManager);
        // If no live stream manager exists yet, getLiveStreamManager creates one just so it can be
        // closed.
        getLiveStreamManager().closeEventBus();
    }

    public static Context getAppContext() {
        return sAppContext;
    }

    /**
     * Lazily opens the "vector_preferences" store in private mode. The method is not synchronized,
     * and it needs sAppContext to be set already.
     */
    public static ComplexPreferences getPrefInstance() {
        if(complexPreferences == null) {
            complexPreferences = ComplexPreferences.getComplexPreferences(sAppContext, "vector_preferences", Context.MODE_PRIVATE);
        }
        return complexPreferences;
    }

    /**
     * This is an instance member, unlike the static singletons. Its Handler binds to the looper of
     * the thread that makes the first call.
     */
    public UpdateResultReceiver getUpdateReceiverInstance() {
        if (mUpdateReceiver == null) {
            mUpdateReceiver = new UpdateResultReceiver(new Handler());
            mUpdateReceiver.setContext(this);
        }

        return mUpdateReceiver;
    }

    public static LiveStreamManager getLiveStreamManager() {
        if (sLiveStreamManager == null) {
            sLiveStreamManager = new LiveStreamManager(getAppContext());
        }
        
        return sLiveStreamManager;
    }

    /**
     * Lets callers check for an existing manager without creating one as a side effect.
     */
    public static boolean isStreamLiveManagerInitialized() {
        return sLiveStreamManager != null;
    }

    public static SocialMediaManager getSocialMediaManager() {
        if (sSocialMediaManager == null) {
            sSocialMediaManager = new SocialMediaManager(getAppContext());
        }

        return sSocialMediaManager;
    }

    public enum TrackerName {
        ANDROID_APP_TRACKER, // Tracker used only in this app.
    }

    /**
     * Caches one Tracker per TrackerName, so each analytics tracker is built only once.
     */
    private HashMap<TrackerName, Tracker> mTrackers = new HashMap<TrackerName, Tracker>();

    /**
     * Synchronized with the cache check. For example, the first call with ANDROID_APP_TRACKER
     * builds a tracker from R.xml.analytics_app_tracker and stores it; every later call returns
     * that same object.
     */
    public synchronized Tracker getTracker(TrackerName trackerId) {

        if (!mTrackers.containsKey(trackerId)) {

            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
            Tracker t = null;
            if (trackerId == TrackerName.ANDROID_APP_TRACKER) {
                t = analytics.newTracker(R.xml.analytics_app_tracker);
            }
            mTrackers.put(trackerId, t);
        }
        return mTrackers.get(trackerId);
    }

    /**
     * Compares the stored version name with the current one. When they differ, the method runs
     * one-time upgrade steps: clearing cached system info, resetting flags, running migrations and
     * updating the locale and API URI. In every case it then stores the current version.
     */
    private void checkIfAppNewlyUpdated() {

        // The default is null, so on a fresh install the comparison below fails and the upgrade
        // steps run.
        String lastKnownAppVersionName = SharedPreferencesHelper.getStringPreference("current_app_version", null, this);
        String versionName = "2.0.2";
        String crtAppVersionName = versionName;

        // development builds get the git hash appended
        if(null != versionName && versionName.contains("-d")) {
            crtAppVersionName = versionName + ".b5957a0";
        }

        Log.d("App", "SETUP: Crt app version | last known app version | CHECK COMPAT FLAG: " + crtAppVersionName + " " + lastKnownAppVersionName + " " + SharedPreferencesHelper.getBooleanPreference("mandatory_app_update", false, this));
        if (!crtAppVersionName.equals(lastKnownAppVersionName)) {
            // Drops the cached system info, so it is fetched again for the new version.
            getPrefInstance().remove("last_known_system_info");
            //------------------------------------
            // || check vos/app compatibility flag ||
            //------------------------------------
            SharedPreferencesHelper.setBooleanPreference("mandatory_app_update", false, this);
            //check for new migration actions
            Log.d("MIGRATION: ", "Needs to check for migration actions");
            // Receives the new version name, so the helper can choose which migration actions
            // apply.
            MigrationHelper.migrateApp(crtAppVersionName, getApplicationContext());
            Log.d("COMPATIBILITY: ", "FLAG COMPAT true at INSTALL");
            // Raised on each version change, so compatibility is checked again.
            SharedPreferencesHelper.setBooleanPreference("check_compatibility", true, this);
            //flag for new app install -> send parse installation ID at first sync
            SharedPreferencesHelper.setBooleanPreference("flag_send_parse_installation_id", true, this);

            Helpers.setUpdateModeState(SharedPreferencesHelper.STATE_INACTIVE, getApplicationContext());

            // The settings cloud sync is requested only if the contextual step had already been
            // completed, and that flag is then cleared.
            if (SharedPreferencesHelper.getBooleanPreference("flag_contextual_was_done", false, this)) {
                // User just updated the app, we have to update the preferences in the cloud as well
                SharedPreferencesHelper.setBooleanPreference("flag_sync_settings_to_cloud", true, this);
                SharedPreferencesHelper.setBooleanPreference("flag_contextual_was_done", false, this);
            }

            Helpers.resetLocaleFlag(getAppContext());

            Helpers.updateApiUri(this);
        }

        // Written whether or not the version changed, so the next start with the same version
        // skips the upgrade block.
        SharedPreferencesHelper.setStringPreference("current_app_version", crtAppVersionName, this);
        Log.d("App", "Changed crt app to - " + crtAppVersionName);

    }

    /**
     * Schedules a broadcast of the custom battery action starting now and repeating every fifteen
     * minutes. It uses RTC, which does not wake a sleeping device. Because the request code is 0
     * and the intent is the same, a repeated call reuses the same PendingIntent, and setRepeating
     * replaces the earlier alarm instead of adding one.
     */
    void initBatteryBroadcastReceiver(Context context) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(System.currentTimeMillis());
        Intent intent = new Intent("com.jalveza.intent.CUSTOM_ACTION_BATTERY_CHANGED");
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, 0);
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        am.setRepeating(AlarmManager.RTC, cal.getTimeInMillis(), AlarmManager.INTERVAL_FIFTEEN_MINUTES, pendingIntent);
        log.debug("[BATTERY ALARM]: Registering pending intent");

        // The receiver is registered at runtime on the given context, and the field keeps a
        // reference to it. It listens for the custom alarm action as well as boot-completed,
        // battery-low and battery-okay broadcasts.
        alarm = new BatteryAlarm();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.jalveza.intent.CUSTOM_ACTION_BATTERY_CHANGED");
        filter.addAction(Intent.ACTION_BOOT_COMPLETED);
        filter.addAction(Intent.ACTION_BATTERY_LOW);
        filter.addAction(Intent.ACTION_BATTERY_OKAY);
        context.registerReceiver(alarm, filter);
        log.debug("[BATTERY ALARM]: Registering battery broadcast receiver");
    }

    /**
     * Lazy and unsynchronized. It is used both by onCreate and by the instance-ID listener service
     * on token refresh.
     */
    public static RemotePushNotificationsInitializer getRemotePushNotificationsInitializer() {
        if (remotePushNotificaiton == null) {
            remotePushNotificaiton = new RemotePushNotificationsInitializer();
        }
        return remotePushNotificaiton;
    }
}
