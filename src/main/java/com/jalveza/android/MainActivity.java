/*
 * Acts as the app's home screen: on creation and on each resume it reads stored flags and pairing
 * data, and either sends the user to another screen and finishes, or builds a four-tab pager. The
 * routing order is onboarding, a watch removed from the phone's Bluetooth settings, no bonded
 * watch, login, a pending watch update or compatibility check, and pending default syncs. Only
 * when none of these applies are the tabs built. The activity registers on the application event
 * bus in onCreate and unregisters in onDestroy, and its subscriber methods react to badge counts,
 * tab changes, BLE connection, Google Fit client requests, connectivity and app uninstalls. It
 * shares state with the rest of the app through SharedPreferencesHelper keys and VectorApplication
 * statics such as sStoreCount, sFitnessClient and sShowStreamDropped.
 */
package com.jalveza.android;

import android.Manifest;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TabLayout;
import android.support.v13.app.FragmentPagerAdapter;
import android.support.v4.app.ActivityCompat;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.github.lzyzsd.circleprogress.Utils;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.fitness.Fitness;
import com.squareup.otto.Subscribe;
import com.jalveza.android.cloud_communication.CloudManagerHandler;
import com.jalveza.android.cloud_communication.FileManager;
import com.jalveza.android.cloud_communication.SyncUpdatesService;
import com.jalveza.android.database.CloudAppsDatabaseHandler;
import com.jalveza.android.events.ActivityTabSelectedEvent;
import com.jalveza.android.events.AppUninstallCommandSentEvent;
import com.jalveza.android.events.BleTrulyConnectedReceivedEvent;
import com.jalveza.android.events.BondStateChangedEvent;
import com.jalveza.android.events.GoogleFitClientIsNullEvent;
import com.jalveza.android.events.InternetConnectionEnabledEvent;
import com.jalveza.android.events.SettingsSyncedToWatchEvent;
import com.jalveza.android.events.StoreCountBadgeEvent;
import com.jalveza.android.events.TabSelectedEvent;
import com.jalveza.android.events.TriggerBuildFitnessClientEvent;
import com.jalveza.android.events.WatchUpdateCompletedEvent;
import com.jalveza.android.managers.CloudAppsManager;
import com.jalveza.android.models.CloudElementSummary;
import com.jalveza.android.models.CloudStatus;
import com.jalveza.android.models.DownloadedAppDetails;
import com.jalveza.android.models.ServerResponseModel;
import com.jalveza.android.receivers.scheduler.FetchDataTrigger;
import com.jalveza.android.service.FitnessClientService;
import com.jalveza.android.service.ble.BluetoothManager;
import com.jalveza.android.ui.BaseActivity;
import com.jalveza.android.ui.InfoScreenActivity;
import com.jalveza.android.ui.SetupWatchActivity;
import com.jalveza.android.ui.chart.view.ChartActivity;
import com.jalveza.android.ui.helper.OrientationManager;
import com.jalveza.android.ui.onboarding_experience.ConnectWatchActivity;
import com.jalveza.android.ui.onboarding_experience.LoginActivity;
import com.jalveza.android.ui.onboarding_experience.OnboardingActivity;
import com.jalveza.android.ui.tabmenufragments.SettingsFragment;
import com.jalveza.android.ui.tabmenufragments.WatchModesFragment;
import com.jalveza.android.ui.tabmenufragments.activity.view.ActivityFragment;
import com.jalveza.android.ui.tabmenufragments.store.view.StoreMainFragment;
import com.jalveza.android.ui.view.BadgeView;
import com.jalveza.android.ui.view.NonSwipeableViewPager;
import com.jalveza.android.ui.watchmaker.WatchMakerFragment;
import com.jalveza.android.utils.AnalyticsHelper;
import com.jalveza.android.utils.Helpers;
import com.jalveza.android.utils.SharedPreferencesHelper;
import com.jalveza.com.android.vos.update.UpdateWatchActivity;

import java.util.ArrayList;
import java.util.Locale;

import me.leolin.shortcutbadger.ShortcutBadger;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Hosts the watch maker, store, activity and settings tabs, and acts as the watch-modes fragment
 * listener and the orientation listener that opens the chart in landscape.
 */
public class MainActivity extends BaseActivity
        implements WatchModesFragment.OnWatchModesFragmentInteractionListener, OrientationManager.OrientationListener {

    public static final String TAG = "MainActivity";
    private static final Logger log = LoggerFactory.getLogger(MainActivity.class);

    /**
     * Created in onCreate before any routing. Tab selection enables it only while the activity tab
     * is shown, so onOrientationChange fires only there.
     */
    private OrientationManager mOrientationManager;

    /**
     * Values for the EXTRA_IS_PAIRED extra passed to ConnectWatchActivity through
     * goToConnectWatch. Every call in this class passes STATE_NOT_PAIRED.
     */
    public static final int STATE_NOT_PAIRED = 0;
    public static final int STATE_NOT_CONNECTED = 1;

    /**
     * These positions must match the order of the addTab calls in onCreate and the cases in
     * TabsPagerAdapter.getItem. Reordering tabs means changing all three together.
     */
    public static final int TAB_INDEX_WATCHMAKER = 0;
    public static final int TAB_INDEX_STORE = 1;
    public static final int TAB_INDEX_ACTIVITY = 2;
    public static final int TAB_INDEX_SETTINGS = 3;

    private TabLayout mTabLayout;
    private TabLayout.Tab mWatchTab;
    private TabLayout.Tab mActivityTab;
    private TabLayout.Tab mStoreTab;
    private TabLayout.Tab mSettingsTab;

    /**
     * Anchored to the store tab's holder image. It stays null when onCreate redirects before
     * building the layout, which is why the badge event handler checks it.
     */
    private BadgeView mBadgeView;

    public static final String EXTRA_TAB_INFO = "extra_tab_info";
    public static View sSettingsView;
    boolean saveToHistory;

    /**
     * Paging by swipe is turned off in onCreate, so the page changes only through the tab
     * selection listener.
     */
    public NonSwipeableViewPager mPager;

    /**
     * Mirrors the selected tab index. The tab listener updates it and onBackPressed reads it.
     */
    private int currentPage;

    /**
     * Filled at the end of onCreate with the apps whose database state is RUNNING.
     */
    ArrayList<CloudElementSummary> mActiveWatchFaces;

    /**
     * Tags looked up in TabsPagerAdapter.getItem so an existing fragment instance is reused
     * instead of creating a second one.
     */
    final String TAG_WATCHMAKER = "WATCHMAKER";
    final String TAG_STORE = "STORE";
    final String TAG_ACTIVITY = "MESSAGE_TYPE_ACTIVITY";
    final String TAG_SETTINGS = "SETTINGS";

    private boolean mGoToConnect;
    /**
     * Read from the "ignore_board" intent extra. When true, the onboarding screen is skipped even
     * for an English locale.
     */
    private boolean mIgnoreBoard;
    /**
     * True between onResume and onPause. onOrientationChange uses it so a rotation sensed while in
     * the background does not open the chart.
     */
    private boolean mIsInForegroundMode;

    /**
     * Request code for the location permission request, matched again in
     * onRequestPermissionsResult.
     */
    private static final int REQUEST_PERMISSIONS_REQUEST_CODE = 34;

    /**
     * Assigned by the pager adapter as it creates or finds each page fragment.
     */
    private StoreMainFragment alarmsFragment;
    private ActivityFragment activityFragment;
    private SettingsFragment settingsFragment;
    WatchMakerFragment watchMakerFragment;
    /**
     * The client this instance built, if any. onDestroy compares it with the shared static so it
     * clears only a client it created itself.
     */
    private GoogleApiClient mFitnessClient;

    /**
     * Repeats the routing checks each time the activity returns to the foreground. It checks for
     * an unpaired watch first, then a missing bonded address, then login, then the update or
     * compatibility screens.
     */
    @Override
    protected void onResume(){
        super.onResume();

        // Set before any early return, so isInForeground stays correct even when a redirect
        // follows.
        mIsInForegroundMode = true;

        boolean unpaired = SharedPreferencesHelper.getBooleanPreference("unpaired_from_phone_settings", false, this);
        if (unpaired) {
            // Synthesizes a BOND_NONE event from the stored watch name and address. When handling
            // returns false (name or address missing), control skips the pairing and login
            // branches and goes straight to the update check below.
            if(handleBondStateChangedEvent(new BondStateChangedEvent(BluetoothDevice.BOND_NONE,
                    SharedPreferencesHelper.getBondedDeviceName(this),
                    SharedPreferencesHelper.getBondedDeviceAddress(this)))) {
                return;
            }
        } else if(needsToPairToDevice()) {
            log.debug("Does not have watch shape or cpu id.");
            goToConnectWatch(STATE_NOT_PAIRED);
            // Marks the user settings as needing a sync to the watch, then asks BluetoothManager
            // to send them, before leaving for the connect screen.
            Helpers.setFlagsForSyncingUserSettingsToWatch(this);
            BluetoothManager.sendSettings(this);
            return;
        } else if(Helpers.needsLogin(this)) {
            goToLogin();
            finish();
            return;
        }

        log.debug("TEST - onResume - main activity");
        // The return value is ignored because the method starts the next screen and finishes this
        // activity on its own.
        goToUpdateOrCompatibilityScreenIfNeeded(true);

    }

    @Override
    protected void onNewIntent(Intent i) {
        // Replaces the stored intent so later getIntent calls see the new extras. onCreate is not
        // run again, so "ignore_board" from this intent is not read here.
        setIntent(i);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A stream's renewed login (202) is started on this activity, but the watch maker handles it.
        if (requestCode == 202 && watchMakerFragment != null) watchMakerFragment.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Registered before any early return, so subscriber methods can run even when the tabs
        // were never built. The matching unregister is in onDestroy.
        VectorApplication.getEventBus().register(this);

        long lastTriggeredSyncActivity = SharedPreferencesHelper.getLongPreference("pref_last_triggered_alarm_sync", 0, this);
        long crtTime = System.currentTimeMillis();

        // More than 3 hours since the last triggered sync means the alarm was lost (killed)
        if((crtTime - lastTriggeredSyncActivity) > 10800000L) {
            log.debug("SYNC ACTIVITY ALARM: Reset. Probably killed.");
            FetchDataTrigger.setAlarm(this);
        }

        // The result is ignored. A resolvable Play services error only shows a dialog, and the
        // routing below continues.
        checkPlayServices(this);

        mIgnoreBoard = getIntent().getBooleanExtra("ignore_board", false);
        mOrientationManager = new OrientationManager(this, SensorManager.SENSOR_DELAY_NORMAL, this);

        // Runs before any routing, so a stored watch gets a connect attempt whichever screen comes
        // next.
        triggerConnectToWatchIfNeeded();

        boolean showedOnboardingBefore = SharedPreferencesHelper.getBooleanPreference("flag_show_onboarding", false, this);


        // Onboarding is shown only when the device language is English, the onboarding flag is
        // still false and no "ignore_board" extra was given. For example, a German locale goes
        // straight to the checks below. overridePendingTransition(0, 0) suppresses the exit
        // animation.
        if (getResources().getConfiguration().locale.getLanguage().equals(Locale.ENGLISH.getLanguage()) && !showedOnboardingBefore && !mIgnoreBoard) {
            overridePendingTransition(0, 0);
            finish();
            startActivity(new Intent(this, OnboardingActivity.class));
        } else {
            // The same unpaired and pairing checks as in onResume. A successful redirect returns
            // before any layout is inflated.
            boolean unpaired = SharedPreferencesHelper.getBooleanPreference("unpaired_from_phone_settings", false, this);
            if (unpaired) {
                if(handleBondStateChangedEvent(new BondStateChangedEvent(BluetoothDevice.BOND_NONE,
                        SharedPreferencesHelper.getBondedDeviceName(this),
                        SharedPreferencesHelper.getBondedDeviceAddress(this)))) {
                    return;
                }
            } else if(needsToPairToDevice()) {
                goToConnectWatch(STATE_NOT_PAIRED);
                Helpers.setFlagsForSyncingUserSettingsToWatch(this);
                BluetoothManager.sendSettings(this);
                return;
            }

            if (Helpers.needsLogin(this)) {
                // Checks cloud status asynchronously. Success clears the stored
                // "prefs_cloud_status" and failure stores a CloudStatus with the current time. The
                // login screen starts right away without waiting for either callback.
                CloudManagerHandler.checkCloudStatus(new retrofit.Callback<ServerResponseModel>() {
                    @Override
                    public void success(ServerResponseModel serverResponseModel, Response response) {
                        VectorApplication.getPrefInstance().putObject("prefs_cloud_status", null);
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        CloudStatus cloudStatus = new CloudStatus(System.currentTimeMillis());
                        VectorApplication.getPrefInstance().putObject("prefs_cloud_status", cloudStatus);
                    }
                });
                goToLogin();
            } else {
                //update or check compatibility
                log.debug("SETUP: onCreate - main activity");
                // True means another screen was started and this activity finished, so nothing
                // else is built.
                if(goToUpdateOrCompatibilityScreenIfNeeded(false)) {
                    log.debug("SETUP: needs check compatibility");
                }
                //normal flow
                else {
                    // checkSyncFlags returns true after it has already sent the user to watch
                    // setup, so the main layout is built only when no default sync is pending.
                    if (!checkSyncFlags()) {
                        setContentView(R.layout.activity_main);
                        // Removes the window background because the inflated layout draws its own.
                        getWindow().setBackgroundDrawable(null);


                        // send the locale to the watch only when no setup sync is pending
                        if(SharedPreferencesHelper.getBooleanPreference("flag_sync_locale", false, this)
                            && !SharedPreferencesHelper.getBooleanPreference("flag_sync_system_apps", true, this)
                                && !SharedPreferencesHelper.getBooleanPreference("flag_sync_defaults_to_cloud", false, this)) {
                            log.debug("LOCALE - sync locale flag is set and there is no need for setup.");
                            // Language code stored for the watch. When it is null, nothing is
                            // dispatched and an error is logged, so the locale flag stays as it
                            // was.
                            String currentLanguage = SharedPreferencesHelper.getStringPreference("pref_locale_watch", null, this);

                            if(currentLanguage != null) {
                                Helpers.dispatchLocaleFile(currentLanguage, this);
                            } else {
                                log.error("LOCALE - flag to set locale to watch is set, but the locale is null.");
                            }
                        }
                        // Pushes user settings to the cloud if any of the five "changed" flags is
                        // set.
                        triggerSettingsSyncsIfNeeded();

                        mTabLayout = (TabLayout) findViewById(R.id.tab_layout);

                        mPager = (NonSwipeableViewPager) findViewById(R.id.main_container);
                        // Each tab gets its own inflation of tab_layout, with an icon and a text
                        // label set right after.
                        mWatchTab = mTabLayout.newTab();
                        mActivityTab = mTabLayout.newTab();
                        mStoreTab = mTabLayout.newTab();
                        mSettingsTab = mTabLayout.newTab();

                        View watchTabView = getLayoutInflater().inflate(R.layout.tab_layout, null);
                        mWatchTab.setCustomView(watchTabView);
                        ImageView watchImage = (ImageView) watchTabView.findViewById(R.id.tabImage);
                        watchImage.setImageResource(R.drawable.tab_image_wm);
                        TextView watchText = (TextView) watchTabView.findViewById(R.id.tabText);
                        watchText.setText(getString(R.string.tab_watchmaker));

                        View storeTabView = getLayoutInflater().inflate(R.layout.tab_layout, null);
                        mStoreTab.setCustomView(storeTabView);
                        ImageView storeImage = (ImageView) storeTabView.findViewById(R.id.tabImage);
                        storeImage.setImageResource(R.drawable.tab_image_store);
                        // The badge attaches to the holder image, not to the icon view, so the
                        // store icon itself stays unchanged.
                        ImageView imgView = (ImageView) storeTabView.findViewById(R.id.tab_tab_holder);
                        TextView storeText = (TextView) storeTabView.findViewById(R.id.tabText);
                        storeText.setText(getString(R.string.store));

                        mBadgeView = new BadgeView(this, imgView);
                        mBadgeView.setTextColor(getResources().getColor(R.color.vector_yellow_color));
                        mBadgeView.setBadgePosition(2);
                        // The 3sp size is converted to pixels for the current display density
                        // before being passed to the badge.
                        mBadgeView.setTextSize(Utils.sp2px(getResources(), 3f));

                        // sStoreCount is an application-wide static. The badge and the launcher
                        // icon count appear only when it is positive.
                        if (VectorApplication.sStoreCount > 0) {
                            mBadgeView.show();
                            ShortcutBadger.applyCount(this, VectorApplication.sStoreCount);
                        }

                        View activityTabView = getLayoutInflater().inflate(R.layout.tab_layout, null);
                        mActivityTab.setCustomView(activityTabView);
                        ImageView activityImage = (ImageView) activityTabView.findViewById(R.id.tabImage);
                        activityImage.setImageResource(R.drawable.tab_image_act);

                        TextView activityText = (TextView) activityTabView.findViewById(R.id.tabText);
                        activityText.setText(getString(R.string.tab_activity));

                        View settingsTabView = getLayoutInflater().inflate(R.layout.tab_layout, null);
                        mSettingsTab.setCustomView(settingsTabView);
                        ImageView settingsImage = (ImageView) settingsTabView.findViewById(R.id.tabImage);
                        settingsImage.setImageResource(R.drawable.tab_image_set);
                        TextView settingsText = (TextView) settingsTabView.findViewById(R.id.tabText);
                        settingsText.setText(getString(R.string.tab_settings));

                        // The order of these calls fixes the positions 0 to 3 that the TAB_INDEX
                        // constants and the adapter rely on.
                        mTabLayout.addTab(mWatchTab);
                        mTabLayout.addTab(mStoreTab);
                        mTabLayout.addTab(mActivityTab);
                        mTabLayout.addTab(mSettingsTab);

                        // Runs after the tabs are added so their views exist when the tab strip is
                        // walked.
                        changeTabsFont(mTabLayout);

                        TabsPagerAdapter pagerAdapter = new TabsPagerAdapter(getFragmentManager());
                        // A limit of 3 on each side of any page covers all four pages, so every
                        // tab fragment stays alive while others are shown.
                        mPager.setOffscreenPageLimit(3);
                        mPager.setAdapter(pagerAdapter);
                        // Keeps the tab indicator in step with the pager. The reverse direction,
                        // tab to pager, is handled by the listener below.
                        mPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(mTabLayout));

                        //disable swipe
                        mPager.setPagingEnabled(false);

                        mTabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                            @Override
                            public void onTabSelected(TabLayout.Tab tab) {
                                // Read before setCurrentItem changes it, so the event posted below
                                // can carry both the new and the previous index.
                                int previousPage = mPager.getCurrentItem();

                                mPager.setCurrentItem(tab.getPosition(), true);

                                currentPage = tab.getPosition();

                                // the chart in landscape is only available from the activity tab
                                if(mOrientationManager != null) {
                                    if (currentPage == TAB_INDEX_ACTIVITY) {
                                        mOrientationManager.enable();
                                    } else {
                                        mOrientationManager.disable();
                                    }
                                }

                                // This activity also subscribes to TabSelectedEvent, so its own
                                // handleTabSelectedEvent receives this event along with any other
                                // subscriber.
                                VectorApplication.getEventBus().post(new TabSelectedEvent(currentPage, previousPage));

                                switch (currentPage) {
                                    case TAB_INDEX_WATCHMAKER: {
                                        AnalyticsHelper.logEvent(MainActivity.this, AnalyticsHelper.AnalyticsCategory.ANALYTICS_CATEGORY_MENU_TAB, AnalyticsHelper.AnalyticsAction.ANALYTICS_ACTION_CHANGED, AnalyticsHelper.AnalyticsLabel.ANALYTICS_LABEL_WATCHMAKER);
                                        break;
                                    }
                                    case TAB_INDEX_STORE: {
                                        // Opening the store counts as having seen the new items,
                                        // so the shared count, the tab badge and the launcher
                                        // badge are all cleared.
                                        VectorApplication.sStoreCount = 0;
                                        mBadgeView.hide();
                                        ShortcutBadger.removeCount(MainActivity.this);
                                        AnalyticsHelper.logEvent(MainActivity.this, AnalyticsHelper.AnalyticsCategory.ANALYTICS_CATEGORY_MENU_TAB, AnalyticsHelper.AnalyticsAction.ANALYTICS_ACTION_CHANGED, AnalyticsHelper.AnalyticsLabel.ANALYTICS_LABEL_STORE_OVERVIEW);
                                        break;
                                    }
                                    case TAB_INDEX_ACTIVITY: {
                                        AnalyticsHelper.logEvent(MainActivity.this, AnalyticsHelper.AnalyticsCategory.ANALYTICS_CATEGORY_MENU_TAB, AnalyticsHelper.AnalyticsAction.ANALYTICS_ACTION_CHANGED, AnalyticsHelper.AnalyticsLabel.ANALYTICS_LABEL_ACTIVITY_OVERVIEW);
                                        // The activity tab also gets its own event in addition to
                                        // the generic TabSelectedEvent.
                                        VectorApplication.getEventBus().post(new ActivityTabSelectedEvent());
                                        break;
                                    }
                                    case TAB_INDEX_SETTINGS: {
                                        AnalyticsHelper.logEvent(MainActivity.this, AnalyticsHelper.AnalyticsCategory.ANALYTICS_CATEGORY_MENU_TAB, AnalyticsHelper.AnalyticsAction.ANALYTICS_ACTION_CHANGED, AnalyticsHelper.AnalyticsLabel.ANALYTICS_LABEL_SETTINGS_OVERVIEW);
                                        break;
                                    }
                                }
                            }

                            @Override
                            public void onTabUnselected(TabLayout.Tab tab) {

                            }

                            @Override
                            public void onTabReselected(TabLayout.Tab tab) {

                            }
                        });

                        // The selection listener is attached after the tabs are added, so the
                        // starting page is set here rather than by onTabSelected.
                        currentPage = TAB_INDEX_WATCHMAKER;
                        saveToHistory = true;

                        Context context = getApplicationContext();
                        //get all apps that are currently running on the watch
                        mActiveWatchFaces = CloudAppsManager.getAppsWithGivenState(CloudAppsDatabaseHandler.AppState.RUNNING, context);

                    }
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Turns the orientation sensor off when leaving from the activity tab, so a rotation
        // during exit does not open the chart.
        if(currentPage == TAB_INDEX_ACTIVITY && activityFragment != null && mOrientationManager != null) {
            mOrientationManager.disable();
        }

        super.onBackPressed();
    }

    @Override
    public void onFragmentInteraction(Uri uri) {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        VectorApplication.getEventBus().unregister(this);

        if(mOrientationManager != null) {
            mOrientationManager.disable();
        }

        // Another activity may have replaced the shared client since this one was built. The
        // identity check leaves such a client in place.
        if (mFitnessClient != null && VectorApplication.sFitnessClient == mFitnessClient) {
            VectorApplication.sFitnessClient = null;
        }
    }

    /**
     * Inner class, so creating a page also writes the activity's fragment fields.
     * FragmentPagerAdapter calls getItem only for a position that has no fragment attached yet.
     */
    public class TabsPagerAdapter extends FragmentPagerAdapter {

        public TabsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int i) {
            // Each case first looks for a fragment already added under its tag and creates a new
            // instance only when none is found. Positions outside 0 to 3 return null, which
            // getCount keeps from happening.
            FragmentManager fm = getFragmentManager();
            Fragment fragment = null;
            switch (i) {
                case 0:
                    watchMakerFragment = (WatchMakerFragment) fm.findFragmentByTag(TAG_WATCHMAKER);
                    if (watchMakerFragment == null) {
                        watchMakerFragment = WatchMakerFragment.newInstance();
                    }
                    fragment = watchMakerFragment;
                    break;

                case 1:
                    alarmsFragment = (StoreMainFragment) fm.findFragmentByTag(TAG_STORE);
                    if (alarmsFragment == null) {
                        alarmsFragment = StoreMainFragment.newInstance();
                    }
                    fragment = alarmsFragment;
                    break;

                case 2:
                    activityFragment = (ActivityFragment) fm.findFragmentByTag(TAG_ACTIVITY);
                    if (activityFragment == null) {
                        activityFragment = ActivityFragment.newInstance();
                    }
                    fragment = activityFragment;
                    break;

                case 3:
                    settingsFragment = (SettingsFragment) fm.findFragmentByTag(TAG_SETTINGS);
                    if (settingsFragment == null) {
                        settingsFragment = SettingsFragment.newInstance();
                    }
                    fragment = settingsFragment;
                    break;
            }
            return fragment;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // After the activity is recreated, the framework can restore the watch maker page
            // without calling getItem. Refreshing the field here keeps the 202 result forwarding
            // aimed at the live fragment.
            Object item = super.instantiateItem(container, position);
            if (position == TAB_INDEX_WATCHMAKER) {
                watchMakerFragment = (WatchMakerFragment) item;
            }
            return item;
        }

        @Override
        public int getCount() {
            // Must equal the number of tabs added in onCreate.
            return 4;
        }
    }

    @Override
    public void onOrientationChange(OrientationManager.ScreenOrientation screenOrientation) {
        // Ignored while paused, so only a visible activity opens the chart.
        if(!isInForeground()) return;

        switch (screenOrientation) {
            // Both landscape directions open the chart. Other orientations are ignored.
            case LANDSCAPE:
            case REVERSED_LANDSCAPE:
                    Intent intent = new Intent(this, ChartActivity.class);
                    startActivity(intent);
                break;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        mIsInForegroundMode = false;
    }

    private void triggerConnectToWatchIfNeeded() {
        // All three conditions must allow it. For example, no forget request, no live connection
        // and a stored address trigger a connect, while a null address never does.
        boolean requestedForget = SharedPreferencesHelper.getBooleanPreference("flag_action_forget_requested", false, this);
        String pairedDeviceAddress = SharedPreferencesHelper.getBondedDeviceAddress(this);
        boolean isConnectedToWatch =  Helpers.isWatchConnected();

        // Don't reconnect if a forget was requested, the watch is already connected or no watch is paired.
        if (!requestedForget && !isConnectedToWatch && pairedDeviceAddress != null) {
            BluetoothManager.connect(this);
        }
    }

    /**
     * Returns true after starting SyncUpdatesService and SetupWatchActivity when a system-apps
     * sync (default true) or a defaults-to-cloud sync (default false) is pending. The install
     * manager's setup mode is set to match the result.
     */
    private boolean checkSyncFlags() {
        boolean syncDefFromCloud = SharedPreferencesHelper.getBooleanPreference("flag_sync_system_apps", true, this);
        boolean syncDefToCloud = SharedPreferencesHelper.getBooleanPreference("flag_sync_defaults_to_cloud", false, this);
        log.debug("SETUP: sync_to_cloud = " + syncDefToCloud + " sync_from_cloud = " + syncDefFromCloud);
        if(SharedPreferencesHelper.getBooleanPreference("flag_sync_system_apps", true, this)
                || SharedPreferencesHelper.getBooleanPreference("flag_sync_defaults_to_cloud", false, this)) {
            //if defaults need syncing, trigger sync with cloud and go to setup
            log.debug("SYNC DEFAULTS - Trigger updates with cloud due to sync defaults.");
            triggerUpdatesWithCloud();
            goToSetupWatch();
            VectorApplication application = ((VectorApplication)getApplication());
            // Set after goToSetupWatch has already finished this activity, so the install manager
            // treats the following setup as setup mode.
            application.getAppInstallManager().setIsInSetupMode(true);
            return true;
        }

        VectorApplication application = ((VectorApplication) getApplication());
        // Cleared on the normal path, so a setup mode left from an earlier run does not persist.
        application.getAppInstallManager().setIsInSetupMode(false);

        return false;
    }

    /**
     * Any one of the five flags triggers a single sync call. The flags themselves are not cleared
     * here.
     */
    private void triggerSettingsSyncsIfNeeded() {
        //trigger send settings to cloud
        boolean activityInfoChanged = SharedPreferencesHelper.getBooleanPreference("flag_changed_activity_info", false, this);
        boolean accountProfileChanged = SharedPreferencesHelper.getBooleanPreference("flag_changed_activity_profile", false, this);
        boolean contextualChanged = SharedPreferencesHelper.getBooleanPreference("flag_changed_contextual", false, this);
        boolean goalsChanged = SharedPreferencesHelper.getBooleanPreference("flag_changed_goals", false, this);
        boolean alarmsChanged = SharedPreferencesHelper.getBooleanPreference("flag_changed_alarms", false, this);

        if (contextualChanged || activityInfoChanged || accountProfileChanged || alarmsChanged || goalsChanged) {
            Helpers.triggerUserSettingsSyncToCloud(this);
        }
    }

    /**
     * Walks the first child of the TabLayout (the row of tab views) and applies the asset font at
     * 12sp. Only TextViews that are direct children of each tab view are changed.
     */
    private void changeTabsFont(TabLayout tabLayout) {

        Typeface typeface = Typeface.createFromAsset(getAssets(),"fonts/Reader-Regular.otf");
        ViewGroup vg = (ViewGroup) tabLayout.getChildAt(0);
        int tabsCount = vg.getChildCount();
        for (int j = 0; j < tabsCount; j++) {
            ViewGroup vgTab = (ViewGroup) vg.getChildAt(j);
            int tabChildsCount = vgTab.getChildCount();
            for (int i = 0; i < tabChildsCount; i++) {
                View tabViewChild = vgTab.getChildAt(i);
                if (tabViewChild instanceof TextView) {
                    ((TextView) tabViewChild).setTypeface(typeface);
                    ((TextView) tabViewChild).setTextSize(TypedValue.COMPLEX_UNIT_SP,12);
                }
            }
        }

    }

    /**
     * CLEAR_TOP removes activities above an existing LoginActivity, and this activity finishes so
     * the user cannot go back to it.
     */
    private void goToLogin(){

        Intent intent = new Intent(this, LoginActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    private void goToSetupWatch() {
        Intent intent = new Intent(this, SetupWatchActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    /**
     * A missing or empty stored address both mean no watch is bonded.
     */
    private boolean needsToPairToDevice() {
        return SharedPreferencesHelper.getBondedDeviceAddress(this) == null || SharedPreferencesHelper.getBondedDeviceAddress(this).equals("");
    }

    /**
     * The state is passed under "EXTRA_IS_PAIRED", and this activity finishes after starting the
     * connect screen.
     */
    private void goToConnectWatch(int state) {
        Intent intent = new Intent(this, ConnectWatchActivity.class);
        intent.putExtra("EXTRA_IS_PAIRED", state);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    private void triggerUpdatesWithCloud() {

        // Starts SyncUpdatesService with the base context. The service runs independently of this
        // activity finishing right after.
        Intent intent = new Intent(getBaseContext(), SyncUpdatesService.class);
        startService(intent);

    }

    /**
     * Public so it can also be called directly with a synthesized event, as onCreate and onResume
     * do. Returns true only when both name and address are present and the state is BOND_NONE, and
     * in that case the activity has already finished.
     */
    public boolean handleBondStateChangedEvent(BondStateChangedEvent event) {
        boolean result = false;
        int state = event.getBondState();
        String name = event.getDeviceName();
        String address = event.getDeviceAddress();

        log.debug("Received bond state changed event for " + name + " (address = " + address + ") - new state is: " + state + " (10 = BOND_NONE, 11 = BOND_BONDING, 12 = BOND_BONDED");

        if(name != null && address != null) {
            if(event.getBondState() == BluetoothDevice.BOND_NONE) {
                // Attempts a new bond with the event's address before the stored address is
                // cleared below.
                forcePair(address);

                SharedPreferencesHelper.setBondedDeviceAddress(null, this);
                SharedPreferencesHelper.setBondedDeviceName(null, this);
                // Clearing the flag stops onCreate and onResume from repeating this unpair
                // handling.
                SharedPreferencesHelper.setBooleanPreference("unpaired_from_phone_settings", false, this);

                // The current watch shape is saved as the previous shape before forgetWatch runs.
                SharedPreferencesHelper.setStringPreference("previous_watch_shape", SharedPreferencesHelper.getWatchShape(this), this);

                BluetoothManager.forgetWatch(this);

                goToConnectWatch(STATE_NOT_PAIRED);
                result = true;
            }
        }

        return result;
    }

    /**
     * Uses the platform Bluetooth service, written with its full name to avoid a clash with the
     * app's own BluetoothManager. A missing service or adapter logs an error and returns without
     * bonding.
     */
    private void forcePair(String address) {

        BluetoothAdapter bluetoothAdapter;

        android.bluetooth.BluetoothManager bluetoothManager = (android.bluetooth.BluetoothManager) this.getSystemService(Context.BLUETOOTH_SERVICE);
        if (bluetoothManager == null) {
            log.error("Unable to initialize BluetoothManager.");
            return;
        }

        bluetoothAdapter = bluetoothManager.getAdapter();
        if (bluetoothAdapter == null) {
            log.error("Unable to obtain a BluetoothAdapter.");
            return;
        }

        BluetoothDevice device = bluetoothAdapter.getRemoteDevice(address);
        try {
            // Any exception from the bond request is printed and swallowed, so the caller
            // continues with the unpair cleanup.
            Helpers.createBond(device);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public boolean isInForeground() {
        return mIsInForegroundMode;
    }

    /**
     * Goes to the compatibility check or to the watch update screen when needed.
     *
     * @return true if another screen was started and this activity finished
     */
    private boolean goToUpdateOrCompatibilityScreenIfNeeded(boolean mainActivityOnResume) {
        log.debug("SETUP: unpaired_from_phone = " + SharedPreferencesHelper.getBooleanPreference("unpaired_from_phone_settings", false, this));
        // Nothing happens while the unpaired flag is set, which leaves the unpair handling in
        // onCreate and onResume in charge.
        if (!SharedPreferencesHelper.getBooleanPreference("unpaired_from_phone_settings", false, this)) {

            int ongoingOtaState = Helpers.getCurrentUpdateState(this);
            // The compatibility screen opens when no update is running (inactive or broken) and
            // check_compatibility is set. Example: state BROKEN with the check flag true opens
            // InfoScreenActivity.
            if ( (ongoingOtaState == SharedPreferencesHelper.STATE_INACTIVE
                    || ongoingOtaState == SharedPreferencesHelper.STATE_UPDATE_BROKEN)
                    && SharedPreferencesHelper.getBooleanPreference("check_compatibility", false, this)) {
                log.debug("TEST - main activity - INACTIVE & CHECK");
                Intent updateIntent = new Intent(this, InfoScreenActivity.class);
                Bundle bundle = new Bundle();
                bundle.putInt("key_info_type", InfoScreenActivity.InfoScreenType.CHECK_COMPATIBILITY.getVal());
                // CLEAR_TASK together with NEW_TASK empties the task, so Back from the next screen
                // cannot return here.
                updateIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                updateIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                updateIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                updateIntent.putExtras(bundle);
                updateIntent.putExtra("force_ota", true);
                startActivity(updateIntent);
                finish();
                return true;
            } else if (ongoingOtaState != SharedPreferencesHelper.STATE_INACTIVE && Helpers.isForceOta(this)) {
                log.debug("TEST - main activity - !INACTIVE & FORCE");
                Intent updateIntent = new Intent(this, UpdateWatchActivity.class);
                updateIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                updateIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                updateIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(updateIntent);
                finish();
                return true;
            }
        }
        return false;
    }

    private boolean checkPermissions() {
        // Checks only fine location, and only the granted state counts as true.
        int permissionState = ActivityCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_FINE_LOCATION);
        log.debug("FITNESS_API: permision state = " + (permissionState == PackageManager.PERMISSION_GRANTED));
        return permissionState == PackageManager.PERMISSION_GRANTED;
    }

    private void requestPermissions() {
        boolean shouldProvideRationale =
                ActivityCompat.shouldShowRequestPermissionRationale(this,
                        Manifest.permission.ACCESS_FINE_LOCATION);

        // When a rationale is due, the request is sent only after the user taps OK on an
        // indefinite snackbar.
        if (shouldProvideRationale) {
            log.info("FITNESS_API: Displaying permission rationale to provide additional context.");
            Snackbar.make(
                    findViewById(R.id.main_activity_main_layout_view),
                    R.string.permission_rationale,
                    Snackbar.LENGTH_INDEFINITE)
                    .setAction(R.string.ok, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Request permission
                            ActivityCompat.requestPermissions(MainActivity.this,
                                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                                    REQUEST_PERMISSIONS_REQUEST_CODE);
                        }
                    })
                    .show();
        } else {
            log.info("FITNESS_API: Requesting permission");
            // Request permission. It's possible this can be auto answered if device policy
            // sets the permission in a given state or the user denied the permission
            // previously and checked "Never ask again".
            ActivityCompat.requestPermissions(MainActivity.this,
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                    REQUEST_PERMISSIONS_REQUEST_CODE);
        }
    }

    /**
     * Callback received when a permissions request has been completed.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        log.info("FITNESS_API: onRequestPermissionResult");
        // Results for other request codes are ignored.
        if (requestCode == REQUEST_PERMISSIONS_REQUEST_CODE) {
            // An empty result array means the request was interrupted, so nothing is shown.
            if (grantResults.length <= 0) {
                log.info("FITNESS_API: User interaction was cancelled.");
            } else if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                // Permission denied: offer a shortcut to the app settings screen.
                Snackbar.make(
                        findViewById(R.id.main_activity_main_layout_view),
                        R.string.permission_denied_explanation,
                        Snackbar.LENGTH_INDEFINITE)
                        .setAction(R.string.action_settings, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Build intent that displays the App settings screen.
                                Intent intent = new Intent();
                                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                // Builds a "package" URI from a fixed package name string so the
                                // settings screen opens on this app's details page.
                                Uri uri = Uri.fromParts("package",
                                        "com.jalveza.android", null);
                                intent.setData(uri);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(intent);
                            }
                        })
                        .show();
            }
        }
    }

    /**
     * Does nothing when the shared client already exists, so repeated calls keep one client across
     * the app. enableAutoManage ties connecting and disconnecting to this activity's lifecycle.
     */
    public void buildFitnessClient() {

        log.debug("FITNESS_API: BUILD CLIENT METHOD Client = " + VectorApplication.sFitnessClient);
        if(VectorApplication.sFitnessClient == null){
            log.info("FITNESS_API: Google Fit Client == null -> build client.");
            VectorApplication.sFitnessClient = new GoogleApiClient.Builder(this)
                    // The next lines tell the GoogleApiClient which APIs to use, and the
                    // scopes to request.
                    .addApi(Fitness.HISTORY_API)
                    .addScope(new Scope("https://www.googleapis.com/auth/fitness.activity.write"))
                    .addScope(new Scope("https://www.googleapis.com/auth/fitness.body.write"))
                    .addScope(new Scope("https://www.googleapis.com/auth/fitness.location.write"))
                    .addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {

                        @Override
                        public void onConnected(Bundle bundle) {
                            log.info("FITNESS_API: Connected!!!");

                            // Each successful connection starts FitnessClientService.
                            Intent intent = new Intent(MainActivity.this, FitnessClientService.class);
                            startService(intent);
                        }

                        @Override
                        public void onConnectionSuspended(int i) {
                            // Only the network-lost and service-disconnected causes are logged.
                            // Any other cause is silent.
                            if (i == GoogleApiClient.ConnectionCallbacks.CAUSE_NETWORK_LOST) {
                                log.info("FITNESS_API: Connection lost.  Cause: Network Lost.");
                            } else if (i == GoogleApiClient.ConnectionCallbacks.CAUSE_SERVICE_DISCONNECTED) {
                                log.info("FITNESS_API: Connection lost.  Reason: Service Disconnected");
                            }
                        }
                    }).enableAutoManage(this, 0, new GoogleApiClient.OnConnectionFailedListener() {
                        @Override
                        public void onConnectionFailed(ConnectionResult result) {
                            log.error("FITNESS_API: Google Play services connection failed. Cause: " +
                                    result.toString());

                            // The error dialog, the flag reset and the static reset happen only
                            // when Google Fit sync was turned on. Otherwise the failed client
                            // stays in the static.
                            boolean isSetToSync = SharedPreferencesHelper.getBooleanPreference("flag_sync_to_google_fit", false, MainActivity.this);
                            if (isSetToSync) {
                                Helpers.displayNotificationAlertDialog(getResources().getString(R.string.error_not_connected_to_google_fit), 3000, MainActivity.this);
                                SharedPreferencesHelper.setBooleanPreference("flag_sync_to_google_fit", false, MainActivity.this);
                                VectorApplication.sFitnessClient = null;
                            }
                        }
                    }).build();
            // Kept so onDestroy can tell whether the shared client is still the one built here.
            mFitnessClient = VectorApplication.sFitnessClient;
        }
    }

    @Subscribe
    public void handleStoreBadgeCountEvent(StoreCountBadgeEvent event) {
        // A zero count leaves the badge as it is. Hiding happens only when the store tab is
        // selected.
        if (VectorApplication.sStoreCount > 0) {
            if (mBadgeView != null) mBadgeView.show();
            ShortcutBadger.applyCount(this, VectorApplication.sStoreCount);
        }
    }

    @Subscribe
    public void handleWatchUpdateCompleted(WatchUpdateCompletedEvent event) {
        // Sets flag_get_cpu_id once a watch update completes.
        SharedPreferencesHelper.setBooleanPreference("flag_get_cpu_id", true, this);
    }

    @Subscribe
    public void handleTabSelectedEvent(TabSelectedEvent event) {
        // Any tab change resets sShowStreamDropped, as long as the watch maker fragment exists.
        if(watchMakerFragment != null) VectorApplication.sShowStreamDropped = false;

        // Leaving the activity tab
        if(event.getPrevTabIndex() == 2 && event.getTabIndex() != 2) {
            boolean goalsChanged = SharedPreferencesHelper.getBooleanPreference("flag_changed_goals", false, this);

            if(goalsChanged) {
                Helpers.triggerUserSettingsSyncToCloud(this);
            }
        }

        // Entering the activity tab from another tab
        if (event.getTabIndex() == TAB_INDEX_ACTIVITY && event.getPrevTabIndex() != TAB_INDEX_ACTIVITY) {

            // Requests activity data from the watch for the range between the last activity sync
            // timestamp and now, each time the tab is entered.
            int startTime = Helpers.getActivitySyncLastTimestamp(this);
            int endTime = Helpers.getCurrentTime();

            log.debug("SYNC_GET_ACTIVITY: (before request) start = " + startTime + " end = " + endTime);
            BluetoothManager.sendActivityRequest(this, startTime, endTime);

        }
    }

    @Subscribe
    public void handleBleTrulyConnectedReceivedEvent(BleTrulyConnectedReceivedEvent event) {
        log.debug("TEST - TRULY CONNECTED received");

        // A watch connection completing while this activity is open can still redirect it to the
        // update or compatibility screen.
        goToUpdateOrCompatibilityScreenIfNeeded(false);
    }

    @Subscribe
    public void handleGoogleFitClientIsNull(GoogleFitClientIsNullEvent event) {
        log.debug("FITNESS_API: handleGoogleFitClientIsNull event.");
        // The client is rebuilt only when the user has Google Fit sync enabled.
        boolean isSyncToGoogleFitEnabled = SharedPreferencesHelper.getBooleanPreference("flag_sync_to_google_fit", false, this);
        if (isSyncToGoogleFitEnabled) {
            buildFitnessClient();
        }
    }

    @Subscribe
    public void handleTriggerBuildFitnessClientEvent(TriggerBuildFitnessClientEvent event) {
        log.debug("FITNESS_API: Triggered build fitness client event.");
        // Builds without checking the sync preference. buildFitnessClient still does nothing if a
        // client already exists.
        buildFitnessClient();
    }

    @Subscribe
    public void handleSettingsSyncedToWatchEvent(SettingsSyncedToWatchEvent event) {
        // The watch has confirmed the settings, so their dirty markers are cleared.
        Helpers.clearSettingsPreferencesDirtyFields(this);
    }

    @Subscribe
    public void handleInternetConnectionEnabledEvent(InternetConnectionEnabledEvent event) {
        if(event.isEnabled()) {
            // send the apps order if it is dirty
            if(SharedPreferencesHelper.getBooleanPreference("dirty_order_to_cloud", true, this)) {
                CloudAppsManager.sendAppsOrderToCloud(this);
            }
            log.debug("FILE MANAGER: Connected to internet -> try to upload files.");
            // Events reporting that connectivity was lost skip both uploads.
            FileManager.uploadAllFilesToCloud(this);
        }
    }

    @Subscribe
    public void handleAppUninstallCommandSentEvent(AppUninstallCommandSentEvent event) {
        int removedAppId = event.getRemovedAppId();

        // The full app details must still be in the database at this point. When they are missing,
        // only an error is logged.
        DownloadedAppDetails fullApp = CloudAppsManager.getFullAppDetails(removedAppId, this);
        if(fullApp == null) {
            log.error("App should still be in database for confirming uninstall from watch finished.");
        } else {
            // Rebuilds a summary from the stored details because the finishing call takes a
            // CloudElementSummary.
            CloudElementSummary elementSummary = new CloudElementSummary();
            elementSummary.setDescription(fullApp.description);
            elementSummary.setEditImg(fullApp.editImg);
            elementSummary.setId(fullApp.id);
            elementSummary.setImage(fullApp.img);
            elementSummary.setName(fullApp.name);
            elementSummary.setType(fullApp.appType);
            elementSummary.setRating(fullApp.rating);
            elementSummary.setUuid(fullApp.uuid);
            elementSummary.setRequireUserAuth(fullApp.getRequireUserAuth());

            CloudAppsManager.uninstallAppFromWatchFinished(elementSummary, this);
        }
    }

    /**
     * Returns true only when Play services report SUCCESS. A user-resolvable error shows the
     * library's error dialog with request code 9000, and any other error returns false silently.
     */
    private boolean checkPlayServices(Activity activity) {
        GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();

        int resultCode = apiAvailability.isGooglePlayServicesAvailable(activity);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (apiAvailability.isUserResolvableError(resultCode)) {
                apiAvailability.getErrorDialog(activity, resultCode, 9000).show();
            }

            return false;
        }
        return true;
    }
}
