/*
 * Shows the watch's running apps as a paged carousel and the saved streams as a horizontal strip,
 * and lets the user edit both by drag and drop. A long press on a face starts a drag; onDrag then
 * pages the carousel from the side landing zones, opens or closes empty slots from the central
 * zones, and deletes from the delete zone, all tracked in the shared fields mDraggedItemPosition,
 * mMovedFromOriginalPosition and mLandedSomewhere. A tap on the centred face opens a setup mode
 * that lays stream placeholders over an enlarged face image. A stream dropped on a placeholder
 * goes through startStreamConfiguration, and onActivityResult later either places it or undoes the
 * placeholder through cancelCurrentStream. Event-bus handlers, registered in onCreate and
 * unregistered in onDestroy, keep the carousel, the stream strip, the battery gauge and the link
 * badge up to date.
 */
package com.jalveza.android.ui.watchmaker;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.NotificationManager;
import android.content.ClipData;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.support.v7.view.ActionMode;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.LruCache;
import android.util.TypedValue;
import android.view.DragEvent;
import android.view.Gravity;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.github.lzyzsd.circleprogress.Utils;
import com.google.gson.Gson;
import com.software.shell.fab.ActionButton;
import com.squareup.otto.Subscribe;
import com.jalveza.android.MainActivity;
import com.jalveza.android.R;
import com.jalveza.android.VectorApplication;
import com.jalveza.android.cloud_communication.AccountHandler;
import com.jalveza.android.cloud_communication.CloudManagerHandler;
import com.jalveza.android.database.CloudAppsDatabaseHandler;
import com.jalveza.android.database.StreamsDatabaseHandler;
import com.jalveza.android.events.AppAuthExpiredEvent;
import com.jalveza.android.events.AppInstalledOnWatchEvent;
import com.jalveza.android.events.AppListReloadEvent;
import com.jalveza.android.events.AppUninstalledFromWatchEvent;
import com.jalveza.android.events.BatteryInformationUpdateEvent;
import com.jalveza.android.events.LanguageFileProgress;
import com.jalveza.android.events.LinkStateChangedEvent;
import com.jalveza.android.events.LoginStateChangedEvent;
import com.jalveza.android.events.RefreshWatchmakerUi;
import com.jalveza.android.events.StreamAuthExpiredEvent;
import com.jalveza.android.events.StreamDeletedEvent;
import com.jalveza.android.events.StreamDownloadCompletedEvent;
import com.jalveza.android.events.StreamPossibleSettingsReceivedEvent;
import com.jalveza.android.events.TabSelectedEvent;
import com.jalveza.android.managers.CloudAppsManager;
import com.jalveza.android.managers.StreamsManager;
import com.jalveza.android.models.AuthMethodResponse;
import com.jalveza.android.models.ChangeComplicationModel;
import com.jalveza.android.models.ChannelSettingsChange;
import com.jalveza.android.models.CloudElementSummary;
import com.jalveza.android.models.CloudStatus;
import com.jalveza.android.models.DownloadedAppContainer;
import com.jalveza.android.models.DownloadedAppDetails;
import com.jalveza.android.models.Element;
import com.jalveza.android.models.ServerResponseModel;
import com.jalveza.android.models.Stream;
import com.jalveza.android.models.StreamChannelSettings;
import com.jalveza.android.models.StreamDownloadResponse;
import com.jalveza.android.models.StreamPlacementModel;
import com.jalveza.android.models.StreamPropertyValueModel;
import com.jalveza.android.models.StreamValueModel;
import com.jalveza.android.models.cloud.AppsOption;
import com.jalveza.android.models.settings.PossibleSettings;
import com.jalveza.android.models.settings.Setting;
import com.jalveza.android.service.ble.BluetoothManager;
import com.jalveza.android.ui.BaseActivity;
import com.jalveza.android.ui.adapter.CarouselViewPagerAdapter;
import com.jalveza.android.ui.adapter.CustomScrollViewAdapter;
import com.jalveza.android.ui.onboarding_experience.LoginActivity;
import com.jalveza.android.ui.tabmenufragments.streams.StreamSettingsActivity;
import com.jalveza.android.ui.view.NonSwipeableViewPager;
import com.jalveza.android.ui.view.widgets.SpokeView;
import com.jalveza.android.ui.watchmaker.views.CustomScrollView;
import com.jalveza.android.utils.AnalyticsHelper;
import com.jalveza.android.utils.AppDataRequesterHelper;
import com.jalveza.android.utils.CloudStatusCodes;
import com.jalveza.android.utils.Constants;
import com.jalveza.android.utils.Helpers;
import com.jalveza.android.utils.LocationHelper;
import com.jalveza.android.utils.NetworkUtils;
import com.jalveza.android.utils.OfflineUtils;
import com.jalveza.android.utils.SharedPreferencesHelper;
import com.jalveza.android.utils.StreamAuthCredentialsStatusListener;
import com.jalveza.android.utils.UIUtils;
import com.jalveza.android.utils.asyncTasks.AppInstallInterruptedEvent;
import com.jalveza.android.utils.asyncTasks.GetStreamPossibleSettingsAsyncTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * The fragment is its own page-change listener, its own drag listener for the landing zones and
 * the stream placeholders, and the click and long-click listener handed to every carousel page.
 * Each callback therefore lands here and shares the fields declared below.
 */
public class WatchMakerFragment extends Fragment implements ViewPager.OnPageChangeListener, View.OnDragListener, View.OnLongClickListener, View.OnClickListener {

    private static final Logger log = LoggerFactory.getLogger(WatchMakerFragment.class);

    public static final String ACTION_SHOW_STREAM_DROPPED = "show_stream_dropped";
    /**
     * Values read from the EXTRA_KEY_ACTION extra of the hosting activity's intent in
     * testIntentForAdditionalActions. A missing extra reads as 0, which matches none of these
     * codes, so the tutorial branch runs instead.
     */
    public static final int ACTION_UPDATE_STREAM_AUTH_CREDENTIALS = 1;
    public static final int ACTION_UPDATE_APP_AUTH_CREDENTIALS = 2;
    public static final int ACTION_SHOW_GPS_DISABLED_ALERT_DIALOG = 3;
    public static final String EXTRA_KEY_NOTIFICATION_ID = "notification_id";
    public static final String EXTRA_KEY_STREAM_NAME = "stream_name";
    public static final String EXTRA_KEY_APP_ID = "app_id";
    public static final String EXTRA_KEY_ACTION = "action";
    public static final String ACTION_SHOW_WATCHFACE_TUTORIAL = "show_watchface_tutorial";
    public static final String ACTION_SHOW_STREAM_TUTORIAL = "show_stream_tutorial";

    /**
     * Delay before the swap handler inserts or removes an empty carousel slot after a central
     * landing zone is entered or left. A quick pass over a zone can then cancel the pending
     * message before it runs.
     */
    private static final long DELAY_SWAP = 100L;
    /**
     * How long a dragged face must hover over a side landing zone before the carousel moves one
     * page. ChangePageThread also uses it as its repeat interval, so holding the face there keeps
     * paging every 700 ms.
     */
    private static final long DELAY_CHANGE_PAGE = 700L;

    /**
     * Message codes for mSwappingHandler. For an add, arg1 is the offset from the current page
     * where the empty slot goes. For a remove, arg1 chooses how the carousel is re-centred.
     */
    private static final int MESSAGE_ADD_ITEM = 1;
    private static final int MESSAGE_REMOVE_ITEM = 2;
    /**
     * Feeds the stream strip. It is refilled from the saved streams whenever a stream is
     * downloaded or deleted, or when an installed app brings default streams.
     */
    CustomScrollViewAdapter mScrollViewAdapter;
    CustomScrollView mCustomScrollView;

    private RelativeLayout mActivityTopLayout;
    private ImageView mLandingDelete;
    private View mLandingLeftPage, mLandingRightPage, mLandingCentralLeft, mLandingCentralRight;
    private ImageView mBatteryImage;
    private TextView mLinkStateImage;
    private int mMediumAnimationDuration;
    /**
     * Re-entry guard for onClick on the centred page. It is set when handling starts and cleared
     * in every branch that does not open setup mode; setup mode clears it in
     * closeStreamsSetupMode.
     */
    private boolean mPerformAction;
    /**
     * Deleting is refused while the carousel holds exactly this many faces, so one face always
     * stays.
     */
    public static final int MIN_NUMBER_OF_VIEWS = 1;
    public static final String TAG = "WatchMakerFragment";
    /**
     * Used as a direction code by ChangePageThread: FRAGMENT_INDEX means page left and
     * FRAGMENT_INDEX + 1 means page right.
     */
    private static final int FRAGMENT_INDEX = 0;
    /**
     * Running apps loaded by updateAppsLists and handed to each new carousel adapter. When mCrtApp
     * is null, element 0 is the fallback face for stream placement and removal.
     */
    public ArrayList<CloudElementSummary> mActiveWatchFaces;

    private RelativeLayout mContainerFacePlaceholders;
    private ImageView mImgWatchFaceDetails;
    private NonSwipeableViewPager mCarouselViewPager = null;

    /**
     * Adapter for watch face carousel.
     */
    private CarouselViewPagerAdapter mCarouselPagerAdapter = null;

    /**
     * Index of the face being dragged. It is -1 when no drag is in progress; it is set in
     * onLongClick and reset at the end of every drop or drag end.
     */
    private int mDraggedItemPosition = -1;
    /**
     * Page to centre after a delete, worked out in onLongClick before the face leaves the adapter.
     */
    private int mNewCenterAfterDelete = -1;
    /**
     * True once ChangePageThread has taken the dragged face out of the adapter. A drop must then
     * put it back somewhere.
     */
    private boolean mMovedFromOriginalPosition = false;
    /**
     * True once the face was dropped on a landing zone. If a moved face ends its drag without
     * landing, the drag-end code puts it back at its original index.
     */
    private boolean mLandedSomewhere = false;
    /**
     * Set by updateStreamCredentials together with the uuid below. If the auth or settings screen
     * comes back cancelled, onActivityResult then re-downloads that stream instead of undoing a
     * placeholder.
     */
    private boolean mIsUpdatingStreamCredentials = false;
    private String isUpdatingStreamCredentialsUuid = null;
    private Context mContext;
    /**
     * The face summary captured at long press, so it can be put back into the adapter after the
     * view was removed.
     */
    private CloudElementSummary mDraggedWatchFace = null;
    /**
     * The face currently centred. When it is null, stream placement and clearing fall back to the
     * first running app.
     */
    private CloudElementSummary mCrtApp = null;
    /**
     * Stream that was on the target placeholder before a new one replaced it, with its strip
     * position. cancelCurrentStream uses both to restore the placeholder when the new stream's
     * setup is abandoned.
     */
    private Stream mStreamToBeDeleted;
    private int mStreamToBeDeletedPosition;
    /**
     * True while a drop or tap is replacing an existing stream on a placeholder. It selects the
     * remove, disable and unsubscribe steps that run before the new placement.
     */
    private boolean mReplaceStream;
    /**
     * Tells a fresh drop apart from re-configuring a stream already on the face. It travels to the
     * settings screen as STREAM_DROPPED and is read back in onActivityResult to decide where the
     * stream is loaded from.
     */
    private boolean mStreamDroppedOnFace;

    private View mView, mViewOverlay;
    /**
     * Placeholder that the current drop or tap targets, kept so the asynchronous result handling
     * can fill it or clear it again.
     */
    private EditText mEtPlaceholder;
    /**
     * Progress view handed to GetStreamPossibleSettingsAsyncTask.
     */
    private View progressBar;

    /**
     * Created anew in each onAttach with the application context. It receives face selection,
     * reorder and removal from the carousel.
     */
    private WatchMakerInteractionListener mListener;

    private static final int REQUEST_CODE_STREAM_SETTINGS = 201;
    private static final int REQUEST_CODE_STREAM_AUTHENTICATION = 202;

    /**
     * Elements of the face being edited, filled by updateAppsLists and addFacePlaceholders.
     * getElement searches only this list.
     */
    private List<Element> mElementsList;

    private SpokeView mBatteryProgress;

    /**
     * Bitmap cache shared by both adapters. It outlives view recreation because the fragment
     * instance is retained.
     */
    private LruCache<String, Bitmap> mMemoryCache;

    /**
     * Size of the face's own coordinate space: 240 by 240 for round watches and 144 by 168
     * otherwise. addFacePlaceholders scales element positions from these numbers.
     */
    private int mFaceReferenceWidth, mFaceReferenceHeight;

    @Bind(R.id.fab_battery) ActionButton mBatteryFab;
    @Bind(R.id.fab_vibrations) ActionButton mVibrationFAB;

    /**
     * Gives the fragment an empty argument bundle; none of the code shown reads it.
     */
    public static WatchMakerFragment newInstance() {
        WatchMakerFragment fragment = new WatchMakerFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The application context is kept because it outlives the activity. Bus handlers, network
        // callbacks and dialogs use it where getActivity() may already be gone.
        mContext = getActivity().getApplicationContext();

        // With setRetainInstance(true) this instance survives configuration changes, so onCreate
        // runs once per instance. The bus registration, matched by the unregister in onDestroy,
        // and the memory cache therefore persist across rotations.
        VectorApplication.getEventBus().register(this);
        setRetainInstance(true);

        if (mMemoryCache == null) {
            final ActivityManager am = (ActivityManager) getActivity().getSystemService(Context.ACTIVITY_SERVICE);
            // The memory class is in megabytes and is converted to bytes, and the cache may use a
            // tenth of it. For example, a 64 MB class gives 67,108,864 bytes and a cap of
            // 6,710,886 bytes.
            final int availableMemoryInBytes = (am.getMemoryClass() * 1024 * 1024);

            //setup memory cache
            mMemoryCache = new LruCache<String, Bitmap>(availableMemoryInBytes / 10) {
                @Override
                protected int sizeOf(String key, Bitmap value) {
                    //return in Bytes
                    return value.getByteCount();
                }
            };
        }

        // Sets the onboarding flag to true every time the fragment is created.
        SharedPreferencesHelper.setBooleanPreference("flag_show_onboarding", true, getActivity());
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Binds the two buttons annotated with @Bind; the button setup below needs them bound
        // first.
        ButterKnife.bind(this, view);

        // Checks whether the cloud is up. Success clears any stored outage record and may offer a
        // return to online mode. Failure while the phone has network starts or checks a 24-hour
        // outage window before offering offline mode.
        CloudManagerHandler.checkCloudStatus(new Callback<ServerResponseModel>() {
            @Override
            public void success(ServerResponseModel serverResponse, Response response) {
                log.debug("Cloud check status - Cloud is running");
                // Storing null drops the timestamp of the first failure, so the next outage starts
                // a fresh 24-hour window.
                VectorApplication.getPrefInstance().putObject("prefs_cloud_status", null);
                if (getActivity() != null && SharedPreferencesHelper.getIsOfflineMode(getActivity())) {
                    triggerSwitchToOnlineDialog();
                }
            }

            @Override
            public void failure(RetrofitError error) {
                log.debug("Cloud check status - Cloud is not running");
                // Failures while the phone itself has no network are ignored, so they never count
                // toward the outage window.
                if (NetworkUtils.isOnline(mContext)) {
                    CloudStatus oldCloudStatus = VectorApplication.getPrefInstance().getObject("prefs_cloud_status", CloudStatus.class);
                    CloudStatus cloudStatus = new CloudStatus(System.currentTimeMillis());
                    // The first failure is stored and never overwritten by later ones, so the
                    // window runs from the first failure. For example, a failure at T followed by
                    // one at T+25h gives 90,000,000 ms, which exceeds 86,400,000, so the offline
                    // dialog appears unless offline mode is already on.
                    if (oldCloudStatus == null) {
                        VectorApplication.getPrefInstance().putObject("prefs_cloud_status", cloudStatus);
                    } else if (getActivity() != null && cloudStatus.getTimestamp() - oldCloudStatus.getTimestamp()
                            > 86400000L // 24 h
                            && !SharedPreferencesHelper.getIsOfflineMode(getActivity())) {
                        triggerSwitchToOfflineDialog();
                    }
                }
            }
        });

        mVibrationFAB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The toggle works only while a watch is connected; otherwise it just shows a
                // short notice.
                if (Helpers.isWatchConnected()) {
                    String notificationText;
                    // The notice text is chosen from the selected state before the toggle flips
                    // it.
                    if (mVibrationFAB.isSelected()) {
                        notificationText = getResources().getString(R.string.dnd_on_notification);
                    } else {
                        notificationText = getResources().getString(R.string.dnd_off_notification);
                    }
                    // After the flip, the icon and the analytics event follow the new selected
                    // state.
                    mVibrationFAB.setSelected(!mVibrationFAB.isSelected());
                    Helpers.displayNotificationAlertDialog(notificationText, 1500, getActivity());
                    if (mVibrationFAB.isSelected()) {
                        mVibrationFAB.setImageResource(R.drawable.watch_vibrations_on);
                        AnalyticsHelper.logEvent(mContext, AnalyticsHelper.AnalyticsCategory.ANALYTICS_CATEGORY_VIBRATION,
                                AnalyticsHelper.AnalyticsAction.ANALYTICS_ACTION_DISABLED, (String) null);
                    } else {
                        mVibrationFAB.setImageResource(R.drawable.watch_vibrations_off);
                        AnalyticsHelper.logEvent(mContext, AnalyticsHelper.AnalyticsCategory.ANALYTICS_CATEGORY_VIBRATION,
                                AnalyticsHelper.AnalyticsAction.ANALYTICS_ACTION_ENABLED, (String) null);
                    }
                    // The do-not-disturb preference is stored as the inverse of the selected state
                    // and marked dirty. Then the settings are sent to the watch over Bluetooth and
                    // synced to the cloud.
                    SharedPreferencesHelper.setDndState(mVibrationFAB.isSelected() != true, mContext);
                    SharedPreferencesHelper.setBooleanPreference("dnd_dirty", true, getActivity());
                    BluetoothManager.sendSettings(getActivity());
                    Helpers.triggerUserSettingsSyncToCloud(getActivity());
                } else {
                    Helpers.displayNotificationAlertDialog("" + getResources().getText(R.string.alert_watch_not_connected),
                            1500, getActivity());
                }
            }
        });

        mVibrationFAB.setType(ActionButton.Type.DEFAULT);
        mVibrationFAB.setImageResource(R.drawable.notifications_toggle);
        mVibrationFAB.setButtonColor(getResources().getColor(R.color.vector_login_background));
        mVibrationFAB.setStrokeWidth(0f);
        mVibrationFAB.setButtonColorPressed(getResources().getColor(R.color.vector_gray));
        mVibrationFAB.setShadowYOffset(3.5f);
        mVibrationFAB.setShadowXOffset(1.5f);
        mVibrationFAB.setShadowColor(getResources().getColor(android.R.color.black));

        // Screens denser than 2.0 get a 17 dp icon and others 24 dp.
        if(getResources().getDisplayMetrics().density > 2) {
            mVibrationFAB.setImageSize(Utils.dpToPx(getActivity(), 17));
        } else {
            mVibrationFAB.setImageSize(Utils.dpToPx(getActivity(), 24));
        }

        mBatteryFab.setType(ActionButton.Type.DEFAULT);
        mBatteryFab.setButtonColor(getResources().getColor(R.color.vector_login_background));
        mBatteryFab.setStrokeWidth(0f);
        mBatteryFab.setShadowYOffset(3.5f);
        mBatteryFab.setShadowXOffset(1.5f);
        mBatteryFab.setShadowColor(getResources().getColor(android.R.color.black));
        mBatteryFab.setImageSize(Utils.pxFromDp(getActivity(), 27f));

        // Restores the button from the stored do-not-disturb state. Stored true shows vibrations
        // off and leaves the button unselected; stored false shows vibrations on and selected.
        if (SharedPreferencesHelper.getDndButtonState(getActivity().getApplicationContext())) {
            mVibrationFAB.setImageResource(R.drawable.watch_vibrations_off);
            mVibrationFAB.setSelected(false);
        } else {
            mVibrationFAB.setImageResource(R.drawable.watch_vibrations_on);
            mVibrationFAB.setSelected(true);
        }
    }

    /**
     * Shows the online prompt only if more than 24 hours have passed since the user last declined
     * it. The default of -1 means never declined, so on the first check the difference is the
     * current time and the prompt appears.
     */
    private void triggerSwitchToOnlineDialog() {
        final long showOnlineTimestamp = SharedPreferencesHelper.getLongPreference("prefs_show_online", -1L, getActivity());
        final long currentTimestamp = System.currentTimeMillis();
        if (currentTimestamp - showOnlineTimestamp > 86400000L) {
            new AlertDialog.Builder(getActivity())
                    .setMessage(getString(R.string.switch_to_online_message))
                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            // Accepting turns offline mode off and logs the account out. The
                            // resets, clearing of live streams, the LoginStateChangedEvent and the
                            // switch to LoginActivity run only if the logout reports success.
                            SharedPreferencesHelper.setOfflineModeStatus(mContext, false);
                            String username = SharedPreferencesHelper.getAccountAddress(getActivity());
                            boolean isLoggedOut = AccountHandler.userLogOut(username,
                                    AccountManager.get(getActivity().getBaseContext()));

                            // Resetting the decline time to -1 means that, if the logout fails,
                            // the prompt can appear again at the next check.
                            SharedPreferencesHelper.setLongPreference("prefs_show_online", -1L, getActivity());
                            if (isLoggedOut) {
                                SharedPreferencesHelper.setStringPreference("account_update_type", null, getActivity());
                                Helpers.logoutDrivenResets(getActivity());
                                VectorApplication application = (VectorApplication) getActivity().getApplication();
                                VectorApplication.getLiveStreamManager().clearLiveStreamManager();
                                VectorApplication.getEventBus().post(new LoginStateChangedEvent(false));

                                Intent loginIntent = new Intent(getActivity(), LoginActivity.class);
                                getActivity().startActivity(loginIntent);
                                getActivity().finish();
                            }
                        }
                    })
                    .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Declining stores the current time, which suppresses the prompt for
                            // the next 24 hours.
                            SharedPreferencesHelper.setLongPreference("prefs_show_online", currentTimestamp, getActivity());
                            dialog.dismiss();
                        }
                    })
                    .setCancelable(false)
                    .create()
                    .show();
        }
    }

    private void triggerSwitchToOfflineDialog() {
        new AlertDialog.Builder(getActivity())
                .setMessage(getString(R.string.switch_to_offline_message))
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Accepting turns the offline flag on before switching the app to offline
                        // mode.
                        SharedPreferencesHelper.setOfflineModeStatus(getActivity(), true);
                        OfflineUtils.switchToOfflineMode(getActivity());
                    }
                })
                .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setCancelable(false)
                .create()
                .show();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflates with the activity's own inflater rather than the inflater passed in, attached
        // to nothing.
        View view = getActivity().getLayoutInflater().inflate(R.layout.fragment_watch_maker, container, false);

        mLinkStateImage = (TextView)view.findViewById(R.id.link_lost);
        // The badge is set up as soon as its view exists, so a lost link shows from the first
        // frame.
        setUpLinkLostState();

        //Animation duration
        mMediumAnimationDuration = getResources().getInteger(android.R.integer.config_mediumAnimTime);

        //Set activity top bar layout
        mActivityTopLayout = (RelativeLayout)view.findViewById(R.id.activityTopLayout);
        mLandingDelete = (ImageView) view.findViewById(R.id.landingDelete);
        mLandingLeftPage = view.findViewById(R.id.landingLeft);
        mLandingRightPage = view.findViewById(R.id.landingRight);
        mLandingCentralLeft = view.findViewById(R.id.landingCentralLeft);
        mLandingCentralRight = view.findViewById(R.id.landingCentralRight);
        mBatteryImage = (ImageView) view.findViewById(R.id.batteryImg);

        mViewOverlay = view.findViewById(R.id.viewOverlay);
        mImgWatchFaceDetails = (ImageView)view.findViewById(R.id.imgWatchFaceDetails);
        mContainerFacePlaceholders = (RelativeLayout) view.findViewById(R.id.containerFacePlaceholders);
        progressBar = view.findViewById(R.id.progress_bar);

        //Set watch background image
        ImageView background = (ImageView) view.findViewById(R.id.imageView);

        int watchImage;
        // Any stored shape containing "round" selects the round background and the 240 by 240
        // reference size; every other shape gets the rectangular background and 144 by 168.
        if(SharedPreferencesHelper.getWatchShape(getActivity()).contains("round")) {
            watchImage = R.drawable.ic_watchmaker_luna;
            mFaceReferenceWidth = 240;
            mFaceReferenceHeight = 240;
        } else {
            watchImage = R.drawable.ic_watchmaker_meridian;
            mFaceReferenceWidth = 144;
            mFaceReferenceHeight = 168;
        }

        background.setImageResource(watchImage);

        // The width of the background drawable becomes the carousel page width. It sizes the pages
        // and, below, the side padding that centres one page.
        int pageSizePx = UIUtils.getImageSize(getActivity(), watchImage)[0];

        //Set battery level
        int batteryLevel = SharedPreferencesHelper.getIntPreference("last_synced_battery_level", -1, mContext);
        if (batteryLevel >= 0 ) {
            setBatteryIndicator(view, batteryLevel);
        } else{
            setBatteryIndicator(view, 0);
        }

        // Must run before the carousel adapter is built, because the adapter receives
        // mActiveWatchFaces.
        updateAppsLists();

        //Set stream list and carousel for watch faces
        mCustomScrollView = (CustomScrollView)view.findViewById(R.id.horizontalScrollView);
        // The strip routes drag events to onDrag too. That is how a stream drag is recognised
        // later: the dragged item's grandparent is this CustomScrollView.
        mCustomScrollView.setOnDragListener(this);
        mScrollViewAdapter = new CustomScrollViewAdapter(getActivity(), R.layout.item_stream, createStreamsList(), mMemoryCache);

        mCustomScrollView.setAdapter(mScrollViewAdapter);

        mCarouselViewPager = (NonSwipeableViewPager)view.findViewById(R.id.viewPager);
        mCarouselViewPager.setPagingEnabled(true);
        // The fragment is passed twice, as the click listener and as the long-click listener for
        // each page.
        mCarouselPagerAdapter = new CarouselViewPagerAdapter(mCarouselViewPager, mActiveWatchFaces,
                this, this, getActivity(), pageSizePx, mMemoryCache);

        // Attaches onDrag to the side, central and delete landing zones.
        setLandingZonesForDrag(true);

        //The width of the watchface image indicates used space and the rest is padding
        /*Get display metrics for dealing with padding */
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);

        int screenWidth = displaymetrics.widthPixels;

        // Equal padding on both sides centres one page and leaves room for the neighbours to peek
        // in. For example, a 1080 px screen and a 600 px page give 240 px on each side.
        mCarouselViewPager.setPadding((screenWidth - pageSizePx) / 2, 0, (screenWidth - pageSizePx) / 2, 0);

        // Keeps two pages on each side alive, so pages next to the centre exist while dragging.
        mCarouselViewPager.setOffscreenPageLimit(2);
        mCarouselViewPager.setAdapter(mCarouselPagerAdapter);

        mView = view;

        // Centres the face whose id matches the stored current face. If no id matches, the pager
        // stays on its first page.
        for(int i = 0; i < mActiveWatchFaces.size(); i++) {
            if(mActiveWatchFaces.get(i).getId() == SharedPreferencesHelper.getPrefsWatchCurrent(getActivity()) ) {
                mCarouselViewPager.setCurrentItem(i, true);
                break;
            }
        }

        // mCrtApp stays null when there are no running apps, which sends later stream operations
        // to the onboarding fallback.
        if (mActiveWatchFaces != null && mActiveWatchFaces.size() > 0) {
            mCrtApp = mCarouselPagerAdapter.getCurrentWatchFace();
        }

        mCarouselViewPager.addOnPageChangeListener(this);

        if (!Helpers.isBluetoothEnabled(getActivity())) {
            Helpers.displayNotificationAlertDialog(getResources().getString(R.string.error_bluetooth_is_off),
                    1500, getActivity());
        }

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Cleared here and set in onPause; handleAppAuthExpiredEvent ignores events while it is
        // set.
        isPaused = false;
        if (!Helpers.isBluetoothEnabled(getActivity())) {
            Helpers.displayNotificationAlertDialog(getResources().getString(R.string.error_bluetooth_is_off),
                    1500, getActivity());
        }

        // Runs on every resume. Each branch of testIntentForAdditionalActions removes the extras
        // it used, so an action from the intent is handled once.
        testIntentForAdditionalActions();
        setUpLinkLostState();
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // A retained fragment gets onAttach again for each new activity. The listener is rebuilt,
        // and an adapter kept from before has its click listeners reattached.
        mListener = new WatchMakerInteractionListener(getActivity().getApplicationContext());
        if(mCarouselPagerAdapter != null) {
            mCarouselPagerAdapter.resetClickListeners();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Balances the registration made in onCreate, so no event reaches a destroyed fragment.
        VectorApplication.getEventBus().unregister(this);
    }

    /**
     * Trigger for long click on carousel item.
     * It starts drag and shows the delete landing zone instead of the top bar.
     *
     * @param view
     * @return
     */
    @Override
    public boolean onLongClick(View view) {

        // With a watch connected, starts a system drag whose clip data is empty; the real payload
        // is the page view, passed as local state and read back in onDrag with getLocalState. The
        // top bar is swapped for the delete zone, and the dragged index is saved.
        if(!Helpers.isWatchConnected()) {
            Helpers.displayNotificationAlertDialog("" + getResources().getText(R.string.alert_watch_not_connected),
                    1500, getActivity());
        }
        else {

            // Create a new ClipData.
            ClipData data = ClipData.newPlainText("", "");

            // Instantiate the drag shadow builder.
            View.DragShadowBuilder shadowBuilder = new View.DragShadowBuilder(view);

            // Start the drag.
            view.startDrag(data,     // data to be dragged
                    shadowBuilder,  // drag shadow builder
                    view,           // local data about the drag and drop operation
                    0               // flags
            );

            //Animate activity top bar
            UIUtils.crossFadePanels(mLandingDelete, mActivityTopLayout, mMediumAnimationDuration);

            // Save position of dragged item.
            mDraggedItemPosition = mCarouselPagerAdapter.getCurrentItem();

            // Special case for view management after delete.
            // It must behave some way if the deleted item is the last and other way if is not
            mNewCenterAfterDelete = (mDraggedItemPosition < mCarouselPagerAdapter.getCount() - 1)
                                    && (mDraggedItemPosition >= 0)
                                        ? mDraggedItemPosition : mCarouselPagerAdapter.getCount() - 2;

            // The page to centre after a delete, computed just above, is the same index while the
            // dragged face is not the last, because the next face slides into its place; otherwise
            // it is the new last index. For example, with 5 faces, dragging index 2 gives 2 and
            // dragging index 4 gives 3. The face summary is kept and the flags for this drag are
            // reset.
            mDraggedWatchFace = mCarouselPagerAdapter.getWatchFace(mDraggedItemPosition);
            mMovedFromOriginalPosition = false;
            mLandedSomewhere = false;
        }

        // Returns false for both the started drag and the refused one, so the long click is not
        // reported as consumed.
        return false;
    }

    @Override
    public void onClick(View v) {

        // While a click is being handled, paging is frozen and page click listeners are removed.
        // Every exit that does not enter setup mode undoes both and clears mPerformAction.
        if (!mPerformAction) {
            mPerformAction = true;
            mCarouselViewPager.setPagingEnabled(false);
            mCarouselPagerAdapter.removeClickListeners();

            // A tap on a side page only brings it to the centre and then unlocks everything again.
            int centerIndex = mCarouselPagerAdapter.getItemPosition(v);

            if (centerIndex != mCarouselViewPager.getCurrentItem()) {
                //Click is not in center item => just center it
                setViewPagerCenter(centerIndex, false);

                mCarouselViewPager.setPagingEnabled(true);
                mPerformAction = false;
                mCarouselPagerAdapter.resetClickListeners();
            } else {
                final CloudElementSummary currentApp = mCarouselPagerAdapter.getCurrentWatchFace();

                // Apps that are not watch faces are handled one of four ways: auth expired opens
                // the credentials dialog, dynamic settings go to the install manager's settings
                // flow, placeholder apps get a rename dialog, and anything else gets a notice.
                if(!(currentApp.getType().equalsIgnoreCase(DownloadedAppContainer.StoreAppType.WATCHFACE.name()))
                        && !(currentApp.getType().equalsIgnoreCase(DownloadedAppContainer.StoreAppType.SYSTEM_WATCHFACE.name()))) {

                    if (currentApp.getRequireUserAuth() && currentApp.getAuthInvalidated()) {
                        mCarouselViewPager.setPagingEnabled(true);
                        mPerformAction = false;
                        mCarouselPagerAdapter.resetClickListeners();
                        triggerAuthCredentialsChangeForApp(currentApp);
                    }
                    else if (currentApp.hasDynamicSettings()) {
                        mCarouselViewPager.setPagingEnabled(true);
                        mPerformAction = false;

                        mCarouselPagerAdapter.resetClickListeners();
                        VectorApplication application = (VectorApplication) getActivity().getApplication();
                        VectorApplication.getAppInstallManager().startConfiguringAppSettings(currentApp);
                    }else if (currentApp.getType().equals(AppsOption.PLACEHOLDER.name())) {
                        //Placeholder app clicked

                        mCarouselViewPager.setPagingEnabled(true);
                        // Paging is unlocked here, but page click listeners stay removed until the
                        // rename dialog's OK, Cancel or back-cancel handler restores them.
                        mPerformAction = false;

                        final EditText input = new EditText(getActivity());

                        android.support.v7.app.AlertDialog alertDialog = new android.support.v7.app.AlertDialog.Builder(getActivity())
                                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // The custom name is stored under the app id as a string.
                                        // When the dialog opens, the input is pre-filled with that
                                        // stored name, or the app name if none was stored.
                                        SharedPreferencesHelper.setStringPreference("" + currentApp.getId(), input.getText().toString(), getActivity());

                                        int position = mCarouselViewPager.getCurrentItem();
                                        // Setting the same adapter again rebuilds the pages so the
                                        // new name shows; then the previous page is restored.
                                        mCarouselViewPager.setAdapter(mCarouselPagerAdapter);
                                        mCarouselViewPager.setCurrentItem(position);

                                        mCarouselPagerAdapter.resetClickListeners();
                                        dialog.dismiss();
                                    }
                                })
                                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                        mCarouselPagerAdapter.resetClickListeners();
                                        dialog.dismiss();
                                    }
                                })
                                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                                    @Override
                                    public void onCancel(DialogInterface dialog) {
                                        mCarouselPagerAdapter.resetClickListeners();
                                    }
                                })
                                .create();

                        input.setText(SharedPreferencesHelper.getStringPreference("" + currentApp.getId(), currentApp.getName(), mContext));

                        alertDialog.setTitle(getString(R.string.edit_app_title));
                        alertDialog.setView(input);
                        alertDialog.show();

                    } else {
                        Helpers.displayNotificationAlertDialog("" + getResources().getText(R.string.alert_watch_no_stream_available),
                                1500, getActivity());
                        mCarouselViewPager.setPagingEnabled(true);
                        mPerformAction = false;
                        mCarouselPagerAdapter.resetClickListeners();
                    }
                } else {
                    // Watch faces need a connected watch and at least one element. Then a
                    // contextual action mode opens, and ending it closes setup mode and unlocks
                    // the carousel again.
                    if(!Helpers.isWatchConnected()) {
                        Helpers.displayNotificationAlertDialog("" + getResources().getText(R.string.alert_watch_not_connected),
                                1500, getActivity());
                        mCarouselViewPager.setPagingEnabled(true);
                        mPerformAction = false;
                        mCarouselPagerAdapter.resetClickListeners();
                    } else {

                        List<Element> elements = CloudAppsManager.getElementsAssociatedToApp(currentApp.getId(), getActivity());
                        if (elements.size() > 0){
                            mActionMode = ((BaseActivity) getActivity()).startSupportActionMode(mContextModeCallback);
                            mActionMode.setTitle(getString(R.string.edit_watchface));

                            startStreamSetupMode(currentApp);
                        }else{
                            Helpers.displayNotificationAlertDialog("" + getResources().getText(R.string.alert_watch_no_stream_available),
                                    1500, getActivity());
                            mCarouselViewPager.setPagingEnabled(true);
                            mPerformAction = false;
                            mCarouselPagerAdapter.resetClickListeners();
                        }
                    }
                }
            }
        }

    }

    public void triggerAuthCredentialsChangeForApp(final CloudElementSummary app){

        String showText;
        // A missing or empty app name shows as "-" in the message, while the title takes the name
        // as it is.
        if( app.getName() != null && app.getName().length() > 0) {
            showText = app.getName();
        } else {
            showText = "-";
        }

        new android.support.v7.app.AlertDialog.Builder(getActivity())
                .setTitle(app.getName())
                .setMessage(
                        getActivity().getString(R.string.label_oauth_app_login_expired_confirm_text,
                                showText))
                .setPositiveButton(R.string.label_oauth_login_expired_ok,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                VectorApplication application = (VectorApplication) getActivity().getApplication();
                                // Re-entering credentials is handed to the app install manager
                                // with the app summary.
                                VectorApplication.getAppInstallManager().startConfiguringAppCredentials(app);
                            }
                        })
                .setNegativeButton(R.string.dismiss, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                    }
                })
                .setIcon(android.R.drawable.ic_dialog_alert)
                .show();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // While this page is visible, the activity's orientation is held fixed with
        // SCREEN_ORIENTATION_NOSENSOR.
        if (isVisibleToUser) {
            Activity activity = getActivity();
            if (null != activity) {
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
            }
        }
    }

    /**
     * Notify parent activity that a new watchface is selected.
     *
     * @param position
     */
    @Override
    public void onPageSelected(int position) {
        // Send the last selected CloudElementSummary back to main activity fragment.

        mCarouselPagerAdapter.resetClickListeners();
        // Every page change tells the listener, updates mCrtApp and stores the face id that
        // onCreateView reads to restore the carousel position.
        mListener.appSelected(mCarouselPagerAdapter.getCurrentWatchFace(),
                mCarouselPagerAdapter.getCurrentItem());
        mCrtApp = mCarouselPagerAdapter.getCurrentWatchFace();
        SharedPreferencesHelper.setPrefsWatchCurrent(mCarouselPagerAdapter.getCurrentWatchFace().getId(), getActivity());
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    /**
     * Function that handles drag and pins it to each landing zone when triggered, starting the specified drop action.
     * Changing viewpager center is delayed when triggered on lateral landing zones.
     *
     * @param landingSector
     * @param event
     * @return
     */
    @Override
    public boolean onDrag(View landingSector, DragEvent event) {

        // The local state is the view given to startDrag. If its grandparent is the stream strip,
        // the drag carries a stream; otherwise it carries a carousel page.
        final View draggedView = (View)event.getLocalState();
        ViewGroup currentParent = (ViewGroup) draggedView.getParent();
        ViewGroup previousParent = null;

        if (null != currentParent) {
            previousParent = (ViewGroup) currentParent.getParent();
        }

        boolean draggedFromStreams = false;
        if(null != previousParent) {
            // Compares the exact class, so only a grandparent that is exactly CustomScrollView
            // marks a stream drag.
            draggedFromStreams = previousParent.getClass().equals(CustomScrollView.class);
        }

        // Defines a variable to store the action type for the incoming event
        final int action = event.getAction();
        final int currentIndex = mCarouselViewPager.getCurrentItem();

        // Handles each of the expected events
        switch(action) {
            case DragEvent.ACTION_DRAG_STARTED:
                // Every registered listener gets the started event, so hiding the dragged view
                // more than once does no harm.
                draggedView.setVisibility(View.INVISIBLE);
                break;
            case DragEvent.ACTION_DRAG_LOCATION:
                break;
            // Faces dropped on a side or central zone count as landed and, if they were moved, are
            // put in at the current page. The delete zone removes the face. Streams count only
            // when dropped on a placeholder EditText.
            case DragEvent.ACTION_DROP:

                //Watch face dropped somewhere
                if(!draggedFromStreams) {
                    if(landingSector.equals(mLandingLeftPage)) {
                        mLandedSomewhere = true;

                        if (mMovedFromOriginalPosition) {
                            watchFaceDroppedAfterPosition(currentIndex, draggedView);
                        }
                        // Cancels the pending page turn so the carousel stops moving once the face
                        // is dropped.
                        if (goOnePageLeft != null) {
                            mChangePageHandler.removeCallbacks(goOnePageLeft);
                        }
                    } else if (landingSector.equals(mLandingRightPage)) {
                        mLandedSomewhere = true;

                        if (mMovedFromOriginalPosition) {
                            watchFaceDroppedAfterPosition(currentIndex, draggedView);
                        }
                        if (goOnePageRight != null) {
                            mChangePageHandler.removeCallbacks(goOnePageRight);
                        }
                    } else if (landingSector.equals(mLandingCentralRight) || landingSector.equals(mLandingCentralLeft)) {
                        mLandedSomewhere = true;
                        if (mMovedFromOriginalPosition) {
                            watchFaceDroppedAfterPosition(currentIndex, draggedView);
                        }
                    } else if (landingSector.equals(mLandingDelete)) {
                        mLandedSomewhere = true;
                        //Only allow deletion of watchface if more then 1
                        if (mCarouselPagerAdapter.getCount() == MIN_NUMBER_OF_VIEWS) {
                            //Trying to remove last elem in carousel -> notify user
                            log.debug("Trying to remove last watchface. Not possible.");

                            Helpers.displayNotificationAlertDialog(getResources().getString(R.string.error_try_to_delete_last_app),
                                    1500, getActivity());
                            // A delete at the minimum count returns before the shared drop-end
                            // code. That code still runs when the separate drag-ended event
                            // arrives.
                            return false;
                        }
                        if (Helpers.isWatchConnected()) {
                            final CloudElementSummary currentApp = mCarouselPagerAdapter.getCurrentWatchFace();
                            if (currentApp.getType().equals(AppsOption.PLACEHOLDER.name())) {
                                // The position is copied into a local because the drag-end code
                                // resets the field to -1 before the user answers. It is put back
                                // just for watchFaceDroppedOnDelete and cleared again afterwards.
                                final int draggedItemPosition = mDraggedItemPosition;
                                android.support.v7.app.AlertDialog alertDialog = new android.support.v7.app.AlertDialog.Builder(getActivity())
                                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                mDraggedItemPosition = draggedItemPosition;
                                                watchFaceDroppedOnDelete();
                                                mDraggedItemPosition = -1;
                                                dialog.dismiss();
                                            }
                                        })
                                        .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                            }
                                        })
                                        .create();

                                alertDialog.setTitle(getString(R.string.delete_item));
                                alertDialog.setMessage(getString(R.string.delete_warning_message));
                                alertDialog.show();
                            } else {
                                watchFaceDroppedOnDelete();
                            }

                        } else {
                            Helpers.displayNotificationAlertDialog("" + getResources().getText(R.string.alert_watch_not_connected),
                                    1500, getActivity());
                        }
                    }
                } else if(draggedFromStreams && landingSector instanceof EditText) {
                    streamDroppedOnFace(draggedView, landingSector);
                }

                // The drop case falls through into the drag-end code. The drag-end code runs again
                // when the system sends the drag-ended event itself.
                draggedView.setVisibility(View.VISIBLE);
                // fall through

            case DragEvent.ACTION_DRAG_ENDED:
                // Restores the top bar when it is hidden, or when it and the delete zone are both
                // visible.
                if ((mActivityTopLayout.getVisibility() != View.VISIBLE) ||
                        (mActivityTopLayout.getVisibility() == View.VISIBLE && mLandingDelete.getVisibility() == View.VISIBLE)) {
                    log.debug("buttons invisible, delete visible");
                    UIUtils.crossFadePanels(mActivityTopLayout, mLandingDelete, mMediumAnimationDuration);
                }
                draggedView.setVisibility(View.VISIBLE);

                // If the face was taken out while paging but never landed, it goes back at its
                // original index and the carousel centres there. A face that landed keeps the
                // current page as the centre. The empty slots are cleared in both cases.
                if (mMovedFromOriginalPosition) {
                    mMovedFromOriginalPosition = false;

                    //Put watchface on it's new place and center

                    mCarouselPagerAdapter.cleanEmptyItems();
                    int newCenter = currentIndex;
                    if (mDraggedItemPosition != -1 && !mLandedSomewhere) {
                        //give the view to adapter back
                        mCarouselPagerAdapter.addViewAt(draggedView, mDraggedWatchFace, mDraggedItemPosition);
                        mLandedSomewhere = true;

                        newCenter = mDraggedItemPosition;
                    }

                    mCarouselPagerAdapter.notifyDataSetChanged();
                    mCarouselPagerAdapter.resetClickListeners();
                    setViewPagerCenter(newCenter, true);
                }

                // Ends the drag for every later handler; the drop path's confirmation dialog saved
                // its own copy of the position.
                mDraggedItemPosition = -1;
                break;
            case DragEvent.ACTION_DRAG_ENTERED:

                // No paging or swapping starts while the watch is disconnected; only the notice is
                // shown.
                if(!Helpers.isWatchConnected()) {
                    Helpers.displayNotificationAlertDialog("" + getResources().getText(R.string.alert_watch_not_connected),
                            1500, getActivity());
                    break;
                }else {
                    AnalyticsHelper.logEvent(mContext, AnalyticsHelper.AnalyticsCategory.ANALYTICS_CATEGORY_WATCH_FACE,
                            AnalyticsHelper.AnalyticsAction.ANALYTICS_ACTION_REORDERED, (AnalyticsHelper.AnalyticsLabel) null);

                    //Start delayed handlers for changing page
                    if(!draggedFromStreams) {
                        if (landingSector.equals(mLandingLeftPage)) {
                            // Hovering on a side zone schedules a page turn after 700 ms; leaving
                            // the zone or dropping on it cancels the turn.
                            mChangePageHandler.postDelayed(goOnePageLeft, DELAY_CHANGE_PAGE);
                        }

                        if (landingSector.equals(mLandingRightPage)) {
                            mChangePageHandler.postDelayed(goOnePageRight, DELAY_CHANGE_PAGE);
                        }

                        // On a central zone, after the face has left its slot: if a slot removal
                        // is still pending from leaving a zone, cancelling it keeps the existing
                        // empty slot. Otherwise an empty slot is added after 100 ms, at the
                        // current page for the left zone and at the next page for the right zone.
                        if (landingSector.equals(mLandingCentralLeft) && mMovedFromOriginalPosition) {
                            Message message = mSwappingHandler.obtainMessage(MESSAGE_ADD_ITEM, 0, 0);
                            if (mSwappingHandler.hasMessages(MESSAGE_REMOVE_ITEM)) {
                                mSwappingHandler.removeMessages(MESSAGE_REMOVE_ITEM);
                            } else {
                                mSwappingHandler.sendMessageDelayed(message, DELAY_SWAP);
                            }
                        }
                        if (landingSector.equals(mLandingCentralRight) && mMovedFromOriginalPosition) {
                            Message message = mSwappingHandler.obtainMessage(MESSAGE_ADD_ITEM, 1, 0);
                            if (mSwappingHandler.hasMessages(MESSAGE_REMOVE_ITEM)) {
                                mSwappingHandler.removeMessages(MESSAGE_REMOVE_ITEM);
                            } else {
                                mSwappingHandler.sendMessageDelayed(message, DELAY_SWAP);
                            }
                        }

                        if (landingSector.equals(mLandingDelete)) {
                            // Shows the active delete icon and plays haptic feedback even where
                            // the global or view setting would turn it off.
                            toogleDeleteLanding(true);
                        }
                    }else {
                        if(landingSector instanceof EditText){
                            EditText txPlaceHolder = (EditText)landingSector;
                            // A placeholder under a dragged stream is highlighted by marking it
                            // selected.
                            txPlaceHolder.setSelected(true);
                        }
                    }
                }
                break;
            case DragEvent.ACTION_DRAG_EXITED:

                //Stop delayed handlers for changing Viewpager
                if(!draggedFromStreams) {
                    if(landingSector.equals(mLandingLeftPage)) {
                        // Stops the repeating page turn of the zone being left.
                        mChangePageHandler.removeCallbacks(goOnePageLeft);
                    }

                    if(landingSector.equals(mLandingRightPage)) {
                        mChangePageHandler.removeCallbacks(goOnePageRight);
                    }

                    // Leaving a central zone while the centred page is an empty slot schedules its
                    // removal. arg1 is 1 from the left zone and -1 from the right zone, which
                    // decides where the carousel re-centres.
                    if(landingSector.equals(mLandingCentralLeft) && mCarouselPagerAdapter.isEmptyItemAtIndex(currentIndex)) {
                        Message message = mSwappingHandler.obtainMessage(MESSAGE_REMOVE_ITEM, 1, 0);
                        mSwappingHandler.sendMessageDelayed(message, DELAY_SWAP);
                    }

                    if(landingSector.equals(mLandingCentralRight) && mCarouselPagerAdapter.isEmptyItemAtIndex(currentIndex)) {
                        Message message = mSwappingHandler.obtainMessage(MESSAGE_REMOVE_ITEM, -1, 0);
                        mSwappingHandler.sendMessageDelayed(message, DELAY_SWAP);
                    }

                    if(landingSector.equals(mLandingDelete)) {
                        toogleDeleteLanding(false);
                    }
                }else {
                    if(landingSector instanceof EditText){
                        EditText txPlaceHolder = (EditText)landingSector;

                        // An empty placeholder loses its highlight when the stream leaves; a
                        // filled one stays selected.
                        if(TextUtils.isEmpty(txPlaceHolder.getText().toString())){
                            txPlaceHolder.setSelected(false);
                        }
                    }
                }
                break;
            default:
                break;
        }
        // Returning true keeps this view receiving the remaining events of the drag.
        return true;
    }

    /**
     * Both runnables are created with the fragment and share one Handler, which belongs to the
     * thread that constructed the fragment.
     */
    ChangePageThread goOnePageLeft = new ChangePageThread(FRAGMENT_INDEX);

    ChangePageThread goOnePageRight = new ChangePageThread(FRAGMENT_INDEX + 1);

    Handler mChangePageHandler = new Handler();

    /**
     * A Runnable rather than a thread: it runs on mChangePageHandler and reposts itself, so it
     * keeps paging until removeCallbacks is called for it.
     */
    private class ChangePageThread implements Runnable {
        private final int mDirection;

        public ChangePageThread(int direction) {
            mDirection = direction;
        }

        @Override
        public void run() {
            boolean canSwap = false;
            int currentItemPosition = mCarouselViewPager.getCurrentItem();
            int numberOfFaces=mCarouselPagerAdapter.getCount();
            int newPosition = -1;

            // Paging right needs a last slot that is not empty; paging left needs a first slot
            // that is not empty. Otherwise canSwap stays false and nothing moves this round.
            if(mDirection == FRAGMENT_INDEX + 1 && currentItemPosition < numberOfFaces) {
                // Scroll views to the right
                if(!mCarouselPagerAdapter.isEmptyItemAtIndex(numberOfFaces - 1)) {
                    canSwap = true;
                    newPosition = currentItemPosition+1;
                }
            }

            if(mDirection == FRAGMENT_INDEX && currentItemPosition >= 0) {
                // Scroll views to the left
                if(!mCarouselPagerAdapter.isEmptyItemAtIndex(0)) {
                    canSwap = true;
                    newPosition = currentItemPosition-1;
                }
            }

            if (canSwap) {
                // On the first page change the dragged face is taken out of the adapter at its
                // starting index. Every later item then sits one index lower, so paging right the
                // target is lowered by one as well; paging left it sits before the removed face and
                // keeps its index. Example paging right from index 3: the target becomes
                // 3+1-1 = 3, the face that followed.
                if (!mMovedFromOriginalPosition) {
                    mCarouselPagerAdapter.removeView(mCarouselViewPager, mDraggedItemPosition);
                    if (mDirection == FRAGMENT_INDEX + 1) {
                        newPosition = newPosition - 1;
                    }
                }
                // Setting the flag makes the drag-end and drop paths reinsert the face. The
                // removal above happens only on the first page turn of a drag.
                mMovedFromOriginalPosition = true;
                mCarouselPagerAdapter.notifyDataSetChanged();
                setViewPagerCenter(newPosition, true);

            }
            // Reposts even when no swap happened, so hovering on the zone keeps trying every 700
            // ms.
            mChangePageHandler.postDelayed(this, DELAY_CHANGE_PAGE);
        }
    }

    /**
     * Runs on the main looper. An add message inserts an empty slot at current + arg1 and centres
     * it. A remove message clears all empty slots; a positive arg1 keeps the current index, capped
     * at the new last index, and anything else steps back one page, not below 0. For example,
     * current 3 with 3 pages left gives 2 in either case.
     */
    Handler mSwappingHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message inputMessage) {
            int currentItem = mCarouselViewPager.getCurrentItem();
            switch (inputMessage.what) {
                case MESSAGE_ADD_ITEM:
                    mCarouselPagerAdapter.addEmptyItem(inputMessage.arg1 + currentItem);
                    mCarouselPagerAdapter.notifyDataSetChanged();
                    setViewPagerCenter(inputMessage.arg1 + currentItem, true);
                    break;

                case MESSAGE_REMOVE_ITEM:
                    mCarouselPagerAdapter.cleanEmptyItems();
                    mCarouselPagerAdapter.notifyDataSetChanged();
                    if(inputMessage.arg1 > 0) {
                        setViewPagerCenter(currentItem >= mCarouselPagerAdapter.getCount() ? mCarouselPagerAdapter.getCount() - 1 : currentItem, true);
                    } else {
                        setViewPagerCenter(currentItem > 0 ? currentItem - 1 : 0, true);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * @param streamView original view which triggered click event
     * @param placeholderView watchface placeholder view
     */
    private void streamDroppedOnFace(View streamView, View placeholderView) {
        // The stream view's plain tag is its position in the strip adapter. A view without that
        // tag is ignored.
        Integer streamPosition = (Integer) streamView.getTag();
        if (streamPosition != null) {
            Stream stream = mScrollViewAdapter.getItem(streamPosition);

            // Standalone streams need internet at drop time; without it the drop is refused before
            // the placeholder changes.
            if (!NetworkUtils.isOnline(getActivity())
                    && stream.getStreamType() != null
                    && stream.getStreamType().equals(Stream.StreamTypes.STANDALONE.getVal())) {
                Helpers.displayNotificationAlertDialog(getText(R.string.stream_inet_error).toString(), 1500, getActivity());
                return;
            }

            mEtPlaceholder = (EditText) placeholderView;

            Integer elementId =  (Integer)mEtPlaceholder.getTag(R.id.tag_face_element_id);
            if (elementId != null) {
                // Looks the element up in mElementsList; if it is not there, element is null.
                Element element = getElement(elementId);

                mEtPlaceholder.setSelected(true);

                    // This value is passed as the face index when looking up the stream already on
                    // the placeholder.
                    int elementPosition = 0;
                    if (mCrtApp != null) {

                        Stream existingStream = StreamsManager.getStreamActiveOnPlaceholder(
                                mCrtApp.getId(),
                                elementPosition,
                                elementId,
                                getActivity());

                        // A placeholder that already holds a stream turns the drop into a
                        // replacement. The old stream and the strip position are recorded so
                        // cancelCurrentStream can restore it.
                        if (existingStream == null) {
                            //No stream here at all. Set up placeholder and start stream configuration.
                        } else {
                            //Already a stream configured here. Signal that it will be replaced and set up placeholder.
                            mReplaceStream = true;
                            mStreamToBeDeleted = existingStream;
                            mStreamToBeDeletedPosition = streamPosition;
                        }
                    } else {
                        // We're in the onboarding experience, so we select the only possible face.
                        if (mActiveWatchFaces != null && mActiveWatchFaces.size() > 0 && mActiveWatchFaces.get(0) != null) {
                            // With no centred face, the first running app is used. A placeholder
                            // that is already filled is left untouched and the drop is ignored.
                            Stream existingStream = StreamsManager.getStreamActiveOnPlaceholder(
                                    mActiveWatchFaces.get(0).getId(),
                                    elementPosition,
                                    elementId,
                                    getActivity());

                            if (existingStream == null) {
                                //No stream here at all. Set up placeholder and start stream configuration.
                            } else {
                                //Already a stream configured here; it is left as it is.
                                return;
                            }
                        } else {
                            log.error("Should never get here. Face should exist and it should be active in order to drop a stream");
                            return;
                        }
                    }

                    // The placeholder shows the new stream before configuration, so a cancelled
                    // setup can undo it through the placeholder's hidden delete button.
                    setUpStreamPlaceholder(mEtPlaceholder, stream, streamPosition);
                    AnalyticsHelper.logEvent(mContext, AnalyticsHelper.AnalyticsCategory.ANALYTICS_CATEGORY_WATCH_FACE,
                            AnalyticsHelper.AnalyticsAction.ANALYTICS_ACTION_CUSTOMIZED, stream.getName());

                    startStreamConfiguration(stream, streamPosition, element, streamView);


            }
        }
    }

    private void startStreamConfiguration(Stream stream, int streamPosition, Element element, View streamView) {
        // Three paths: streams that are dynamic or need user auth fetch their settings
        // asynchronously; streams with render options open the settings screen; all others are
        // placed at once with their server defaults.
        if (stream.getDynamic() || stream.getRequireUserAuth()) {
            mStreamDroppedOnFace = true;
            requestAdditionalStreamDataFromUser(stream, streamPosition, element);
        } else {
            if (stream.getStreamPossibleSettings() != null
                    && stream.getStreamPossibleSettings().getRenderOptions() != null) {
                mStreamDroppedOnFace = true;
                startStreamSettingsActivity(stream, streamPosition, element.getId());
            } else {
                //Server return some default settings. Set them for this stream to have a valid default
                if (mCrtApp != null) {

                    // A replaced stream is taken off the element and a disable message is sent to
                    // the watch before the new stream is placed.
                    if (mReplaceStream) {
                        StreamsManager.removeStreamFromFace(mStreamToBeDeleted,
                                mCrtApp.getId(), 0, element.getId(), getActivity());
                        //send update data
                        ChangeComplicationModel model = StreamsManager.getWatchDisableStreamData(mCrtApp.getId(),
                                0, element.getId());

                        StreamsManager.sendStreamUpdate(model, getActivity());
                    }

                    StreamChannelSettings channelSettings;
                    // Keeps the stream's own channel settings if it has any; otherwise starts from
                    // a new object.
                    if (stream.getChannelSettings() == null) {
                        channelSettings = new StreamChannelSettings();
                    } else {
                        channelSettings = stream.getChannelSettings();
                    }

                    // This path is reached only by streams that are not dynamic, so it fires
                    // whenever possible settings are missing. It clicks the placeholder's delete
                    // button to clear it and shows the configuration error.
                    if (!stream.getDynamic() && stream.getStreamPossibleSettings() == null) {
                        log.error("Stream defaults null on stream dropped on face");
                        int streamDeleteButtonId = (int) mEtPlaceholder.getTag(R.id.tag_stream_delete_button_id);
                        View placeholderParent = (View) mEtPlaceholder.getParent();
                        ImageView streamDeleteBtn = (ImageView) placeholderParent.findViewById(streamDeleteButtonId);
                        streamDeleteBtn.performClick();
                        Helpers.displayNotificationAlertDialog(getString(R.string.stream_config_error), 1500, getActivity());

                    } else if (stream.getStreamPossibleSettings() != null
                            && stream.getStreamPossibleSettings().getDefaults() != null) {
                        // The defaults become the user settings, and the stream is placed on the
                        // centred face with face index 0 and the element id.
                        channelSettings.setUserSettings(stream.getStreamPossibleSettings().getDefaults());
                        StreamsManager.placeStreamOnFace(stream,
                                channelSettings,
                                mCrtApp.getUuid(),
                                mCrtApp.getId(),
                                0,
                                element.getId(),
                                false,
                                getActivity());
                    } else {
                        log.error("Stream defaults null on stream dropped on face");
                        int streamDeleteButtonId = (int) mEtPlaceholder.getTag(R.id.tag_stream_delete_button_id);
                        View placeholderParent = (View) mEtPlaceholder.getParent();
                        ImageView streamDeleteBtn = (ImageView) placeholderParent.findViewById(streamDeleteButtonId);
                        streamDeleteBtn.performClick();
                        Helpers.displayNotificationAlertDialog(getString(R.string.stream_config_error), 1500, getActivity());
                    }

                } else {
                    Helpers.displayNotificationAlertDialog(getString(R.string.stream_config_error), 1500, getActivity());
                    log.error("mCrtApp is null! Should not happen!");
                }


                // Clears the replacement flag only on the immediate-default path. On the other two
                // paths it stays set until onActivityResult or cancelCurrentStream finishes the
                // flow.
                mReplaceStream = false;
            }
        }
    }

    private void requestAdditionalStreamDataFromUser(Stream stream, Integer streamPosInList, Element elem) {

        Gson gson = new Gson();
        log.debug("Settings object stream." + gson.toJson(stream));
        if (stream != null) {
            // The task gets the stream, its strip position, the element id and the progress view.
            // handleStreamPossibleSettingsReceivedEvent opens the settings screen only when an
            // event carries both position and element id.
            GetStreamPossibleSettingsAsyncTask possibleSettingsAsyncTask = new GetStreamPossibleSettingsAsyncTask(stream, getActivity(), streamPosInList, elem.getId(), progressBar);
            possibleSettingsAsyncTask.execute(new String[0]);
        } else {
            log.debug("stream is null.");
        }
    }

    private void startStreamSettingsActivity(Stream stream, int streamPosInList, int elementId) {
        PossibleSettings streamPossibleSettings = stream.getStreamPossibleSettings();
        // Opens the settings screen only when both settings and render options exist. The settings
        // go in as Gson JSON, together with strip position, element id, uuid and the
        // STREAM_DROPPED flag, under request code 201.
        if (streamPossibleSettings != null && streamPossibleSettings.getSettings() != null
                && streamPossibleSettings.getRenderOptions() != null) {
            Gson gson = new Gson();
            String json = gson.toJson(streamPossibleSettings);
            Intent streamSettings = new Intent(getActivity(), StreamSettingsActivity.class);
            streamSettings.putExtra("stream_json", json);
            streamSettings.putExtra("stream_place_id", streamPosInList);
            streamSettings.putExtra("watchface_elem_id", elementId);
            streamSettings.putExtra("stream_uuid", stream.getUuid());
            streamSettings.putExtra("STREAM_DROPPED", mStreamDroppedOnFace);
            startActivityForResult(streamSettings, REQUEST_CODE_STREAM_SETTINGS);
        } else {
            log.debug("Settings object is null for this stream.");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only an OK result with data is processed here. A missing stream_pos or elem_pos reads as
        // -1.
        if (resultCode == Activity.RESULT_OK && data != null) {

            Integer streamPosition = data.getIntExtra("stream_pos", -1);
            Integer elementId = data.getIntExtra("elem_pos", -1);

            Bundle result = data.getBundleExtra("result_map");

            // Reads back the flag sent with the settings screen, so it matches the flow that
            // started it.
            mStreamDroppedOnFace = data.getBooleanExtra("STREAM_DROPPED", false);
            switch (requestCode) {

                case REQUEST_CODE_STREAM_SETTINGS:
                    if (data != null && data.hasExtra("result_map")) {
                        String streamUuid = data.getStringExtra("stream_uuid");

                        Set<String> settingsNames = result.keySet();
                        StreamChannelSettings settingsForChannel = new StreamChannelSettings();

                        Map<String, Setting> channelSettings = new HashMap<String, Setting>();

                        // Both positions are needed; a -1 for either undoes the placeholder
                        // through cancelCurrentStream.
                        if (streamPosition != -1 && elementId != -1) {

                            if (settingsNames != null) {
                                // Each result key maps to a string array. With more than four
                                // entries, index 3 is parsed as an integer and index 4 as
                                // permissions JSON; otherwise index 3 is the permissions JSON. For
                                // example, ["a","b","c","2","{...}"] builds a Setting with 2 and
                                // the parsed permissions.
                                for (String key : settingsNames) {
                                    Setting set;
                                    String[] values = result.getStringArray(key);
                                    if (values.length > 4) {
                                        Gson gson = new Gson();
                                        StreamPropertyValueModel propertyValueModel = gson.fromJson(values[4], StreamPropertyValueModel.class);
                                        if (propertyValueModel != null) {
                                            set = new Setting(values[0], values[1], values[2], Integer.parseInt(values[3]), propertyValueModel.getPermissions());
                                        } else {
                                            set = new Setting(values[0], values[1], values[2], Integer.parseInt(values[3]));
                                        }
                                    } else {
                                        Gson gson = new Gson();
                                        StreamPropertyValueModel propertyValueModel = gson.fromJson(values[3], StreamPropertyValueModel.class);
                                        if (propertyValueModel != null) {
                                            set = new Setting(values[0], values[1], values[2], propertyValueModel.getPermissions());
                                        } else {
                                            set = new Setting(values[0], values[1], values[2]);
                                        }
                                    }
                                    channelSettings.put(key, set);
                                }


                            }

                            Stream stream;
                            // A freshly dropped stream is loaded by the uuid returned from the
                            // settings screen. Editing loads the stream currently on the
                            // placeholder of the centred face.
                            if (mStreamDroppedOnFace) {
                                stream = StreamsManager.getStreamFromDb(streamUuid, getActivity());
                            } else {
                                stream = StreamsManager.getStreamActiveOnPlaceholder(mCrtApp.getId(), 0, elementId, getActivity());
                            }
                            if (mCrtApp != null) {
                                if (elementId != -1) {

                                    // On replacement, the old stream is removed and disabled on
                                    // the watch, and its cloud channel is unsubscribed. That
                                    // unsubscribe uses the old channel's unique label and a
                                    // placement of app id, element id and face 0; its callbacks do
                                    // nothing.
                                    if (mReplaceStream) {

                                        StreamsManager.removeStreamFromFace(mStreamToBeDeleted,
                                                mCrtApp.getId(), 0, elementId, getActivity());

                                        //send update data
                                        ChangeComplicationModel model = StreamsManager.getWatchDisableStreamData(mCrtApp.getId(),
                                                0, elementId);
                                        StreamsManager.sendStreamUpdate(model, getActivity());

                                        StreamChannelSettings unsubscribeChannelSettings = new StreamChannelSettings();
                                        String streamChannelLabel = StreamsDatabaseHandler.getActiveStreamChannelLabel(mStreamToBeDeleted,
                                                mCrtApp.getId(), 0, elementId, mContext);

                                        unsubscribeChannelSettings.setUniqueLabel(streamChannelLabel);

                                        StreamPlacementModel subscriptionModel = new StreamPlacementModel();
                                        subscriptionModel.setAppId(mCrtApp.getId());
                                        subscriptionModel.setElementId(elementId);
                                        subscriptionModel.setWatchFaceId(0);

                                        List<StreamPlacementModel> subscriptions = new ArrayList<>();
                                        subscriptions.add(subscriptionModel);
                                        unsubscribeChannelSettings.setSubscriptions(subscriptions);

                                        ChannelSettingsChange channelSettingsChange = new ChannelSettingsChange();
                                        channelSettingsChange.setOldChannelSettings(unsubscribeChannelSettings);


                                        CloudManagerHandler.unsubscribeChannel(mContext, mStreamToBeDeleted, channelSettingsChange, new Callback<StreamDownloadResponse>() {
                                            @Override
                                            public void success(StreamDownloadResponse streamDownloadResponse, Response response) {

                                            }

                                            @Override
                                            public void failure(RetrofitError error) {
                                            }
                                        });
                                    }
                                    // The collected settings become the user settings of a new
                                    // channel, and the stream is placed on the centred face.
                                    settingsForChannel.setUserSettings(channelSettings);

                                    StreamsManager.placeStreamOnFace(stream,
                                            settingsForChannel,
                                            mCrtApp.getUuid(),
                                            mCrtApp.getId(),
                                            0,
                                            elementId,
                                            false,
                                            getActivity());
                                }
                            } else {
                                if (elementId != -1) {

                                    // Without a centred face, the placement uses the first running
                                    // app, as during onboarding.
                                    if (mActiveWatchFaces != null && mActiveWatchFaces.size() > 0 && mActiveWatchFaces.get(0) != null) {
                                        if (mReplaceStream) {
                                            StreamsManager.removeStreamFromFace(mStreamToBeDeleted,
                                                    mActiveWatchFaces.get(0).getId(), 0, elementId, getActivity());
                                            //send update data
                                            ChangeComplicationModel model = StreamsManager.getWatchDisableStreamData(mActiveWatchFaces.get(0).getId(),
                                                    0, elementId);
                                            StreamsManager.sendStreamUpdate(model, getActivity());
                                        }
                                        settingsForChannel.setUserSettings(channelSettings);

                                        StreamsManager.placeStreamOnFace(stream,
                                                settingsForChannel,
                                                mActiveWatchFaces.get(0).getUuid(),
                                                mActiveWatchFaces.get(0).getId(),
                                                0,
                                                elementId,
                                                false,
                                                getActivity());
                                    } else if (mActiveWatchFaces != null && mActiveWatchFaces.size() > 0 && mActiveWatchFaces.get(0) != null) {
                                        if (mReplaceStream) {
                                            StreamsManager.removeStreamFromFace(mStreamToBeDeleted,
                                                    mActiveWatchFaces.get(0).getId(), 0, elementId, getActivity());
                                            //send update data
                                            ChangeComplicationModel model = StreamsManager.getWatchDisableStreamData(mCrtApp.getId(),
                                                    0, elementId);
                                            StreamsManager.sendStreamUpdate(model, getActivity());
                                        }
                                        settingsForChannel.setUserSettings(channelSettings);

                                        StreamsManager.placeStreamOnFace(stream,
                                                settingsForChannel,
                                                mActiveWatchFaces.get(0).getUuid(),
                                                mActiveWatchFaces.get(0).getId(),
                                                0,
                                                elementId,
                                                false,
                                                getActivity());
                                    }
                                }

                            }
                            // Ends the replacement once the OK result has been applied.
                            mReplaceStream = false;
                        } else {
                            cancelCurrentStream();
                        }
                    }
                    break;

                case REQUEST_CODE_STREAM_AUTHENTICATION:
                    // An oauth_version extra marks a successful login. For a fresh drop, the
                    // settings are fetched again. Otherwise, on every running app and element
                    // where this stream is active, the old channel is unsubscribed and, once that
                    // succeeds, re-subscribed with replaceActiveStream.
                    if (data.hasExtra("oauth_version")) {
                        String streamUuid = data.getStringExtra("element_uuid");
                        final Stream stream = StreamsManager.getStreamFromDb(streamUuid, getActivity());
                        if (mStreamDroppedOnFace) {

                            GetStreamPossibleSettingsAsyncTask possibleSettingsAsyncTask = new GetStreamPossibleSettingsAsyncTask(stream, getActivity(), streamPosition, elementId, progressBar);
                            possibleSettingsAsyncTask.execute(new String[0]);
                        } else {

                            ArrayList<CloudElementSummary> appsList = CloudAppsManager.getAppsWithGivenState(
                                    CloudAppsDatabaseHandler.AppState.RUNNING, mContext.getApplicationContext());
                            for (final CloudElementSummary app : appsList) {
                                List<Element> placeholders = CloudAppsManager.getElementsAssociatedToApp(
                                        app.getId(), mContext);
                                for (Element placeholder : placeholders) {
                                    final Stream activeStream = StreamsManager.getStreamActiveOnPlaceholder(
                                            app.getId(), 0, placeholder.getId(), mContext);
                                    // Placements are matched by stream uuid; the subscription
                                    // model captured here is reused by the success callback.
                                    if (activeStream != null && activeStream.getUuid().equals(stream.getUuid())) {

                                        String streamChannelLabel = StreamsDatabaseHandler.getActiveStreamChannelLabel(activeStream,
                                                app.getId(), 0, placeholder.getId(), mContext);
                                        log.debug("Clearing streams for uninstall - stream name = " + activeStream.getName() + " app = " + app.getId() + " element = " + placeholder.getId());

                                        StreamChannelSettings channelSettings = new StreamChannelSettings();
                                        channelSettings.setUniqueLabel(streamChannelLabel);

                                        final StreamPlacementModel subscriptionModel = new StreamPlacementModel();
                                        subscriptionModel.setAppId(app.getId());
                                        subscriptionModel.setElementId(placeholder.getId());
                                        subscriptionModel.setWatchFaceId(0);

                                        List<StreamPlacementModel> subscriptions = new ArrayList<>();
                                        subscriptions.add(subscriptionModel);
                                        channelSettings.setSubscriptions(subscriptions);


                                        ChannelSettingsChange channelSettingsChange = new ChannelSettingsChange();
                                        channelSettingsChange.setOldChannelSettings(channelSettings);
                                        CloudManagerHandler.unsubscribeChannel(mContext, activeStream, channelSettingsChange, new Callback<StreamDownloadResponse>() {
                                            @Override
                                            public void success(StreamDownloadResponse streamDownloadResponse, Response response) {

                                                if (stream != null) {
                                                    replaceActiveStream(activeStream, stream, subscriptionModel);
                                                } else {
                                                    failure(RetrofitError.unexpectedError("Unexpected", new Throwable()));
                                                }
                                            }

                                            @Override
                                            public void failure(RetrofitError error) {

                                            }
                                        });

                                    }
                                }
                            }

                            // The credential update ends here, while the unsubscribe and
                            // resubscribe calls may still be running.
                            mIsUpdatingStreamCredentials = false;
                        }
                    } else {
                        // A result without oauth_version undoes the placeholder and shows the
                        // screen's error_msg extra if one was sent.
                        cancelCurrentStream();
                        if (data.hasExtra("error_msg")) {
                            Helpers.displayNotificationAlertDialog(data.getStringExtra("error_msg"), 1500, getActivity());
                        }
                    }
                    break;
                default:

                    break;
            }
        } else { //Result cancelled or without data

            switch (requestCode){
                case REQUEST_CODE_STREAM_SETTINGS:
                case REQUEST_CODE_STREAM_AUTHENTICATION:
                    // A cancelled credential update re-downloads the stream by its uuid. Any other
                    // cancelled flow undoes the placeholder. In both cases, the dropped flag is
                    // cleared.
                    if(mIsUpdatingStreamCredentials) {
                        mIsUpdatingStreamCredentials = false;

                        if(isUpdatingStreamCredentialsUuid != null && !isUpdatingStreamCredentialsUuid.isEmpty()) {
                            CloudManagerHandler.downloadStream(getActivity(), isUpdatingStreamCredentialsUuid, new Callback<StreamDownloadResponse>() {
                                @Override
                                public void success(StreamDownloadResponse streamDownloadResponse, Response response) {

                                    Stream stream = streamDownloadResponse.getData().getStream();
                                    // A download counts as usable only if the stream is dynamic or
                                    // has possible settings. Then StreamDownloadCompletedEvent is
                                    // posted; otherwise the code goes to failure, which posts
                                    // AppInstallInterruptedEvent for the uuid.
                                    if (stream != null && (stream.getDynamic() || stream.getStreamPossibleSettings() != null)) {
                                        if (stream != null && stream.getUuid() != null && stream.getVersion() != null) {
                                            log.debug("REINSTALL STREAM " + stream.getName());
                                            VectorApplication.getEventBus().post(new StreamDownloadCompletedEvent(stream));
                                        }

                                        isUpdatingStreamCredentialsUuid = null;
                                    } else {
                                        failure(RetrofitError.unexpectedError("Unexpected", new Throwable()));
                                        log.error("Stream is not dynamic but stream possible settings is null!");
                                    }

                                }

                                @Override
                                public void failure(RetrofitError error) {
                                    log.debug("Error at downloading stream: " + isUpdatingStreamCredentialsUuid);
                                    VectorApplication.getEventBus().post(new AppInstallInterruptedEvent(isUpdatingStreamCredentialsUuid, Constants.AppInstallFailReasons.MOBILE_APPLICATION_ERROR));
                                    Helpers.handleRetrofitError(getActivity(), error);
                                    isUpdatingStreamCredentialsUuid = null;
                                }
                            });
                        }
                    } else {
                        cancelCurrentStream();
                    }

                    mStreamDroppedOnFace = false;

                    break;
                default:

                    break;
            }
        }
    }

    private void replaceActiveStream(final Stream activeStream,
                                     final Stream stream,
                                     final StreamPlacementModel subscriptionModel) {
        // Reuses the old stream's channel settings object with its unique label cleared, then
        // subscribes the new stream with it on the same placement. This changes the settings
        // object held by activeStream.
        StreamChannelSettings channelSettings = activeStream.getChannelSettings();
        channelSettings.setUniqueLabel(null);
        CloudManagerHandler.subscribeStream(mContext, stream.getUuid(), subscriptionModel,
                channelSettings, new Callback<StreamDownloadResponse>() {
                    @Override
                    public void success(StreamDownloadResponse streamDownloadResponse,
                                        Response response) {
                        // Success needs a stream in the response; an empty response is handled as
                        // a failure.
                        if (streamDownloadResponse.getData() != null &&
                                streamDownloadResponse.getData().getStream() != null) {
                            onStreamSubscribeSuccess(streamDownloadResponse, stream, subscriptionModel);
                        } else {
                            failure(RetrofitError.unexpectedError("Unexpected", new Throwable()));
                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        Helpers.handleRetrofitError(getActivity(), error);
                        Response response = error.getResponse();
                        if (response != null) {
                            int error_code = response.getStatus();
                            // Maps the HTTP status to a message resource; -1 means no mapping,
                            // which shows the generic retry text. Status 901 also posts
                            // StreamAuthExpiredEvent, which opens the expired-login dialog again.
                            int msg = CloudStatusCodes.getDefaultStringIdForStatus(error_code);
                            log.debug("SIGNUP: error = " + error_code);
                            if (msg != -1) {
                                if (error_code == 901) {
                                    VectorApplication.getEventBus().post(new StreamAuthExpiredEvent(stream));
                                }
                                Helpers.displayNotificationAlertDialog(mContext.getResources().getString(msg),
                                        3000, mContext);
                            } else {
                                Helpers.displayNotificationAlertDialog(mContext.getResources().getString(R.string.error_occurred_retry),
                                        3000, mContext);
                            }
                        } else {
                            Helpers.displayNotificationAlertDialog(mContext.getResources().getString(R.string.error_occurred_retry),
                                    3000, mContext);
                        }
                    }
                });
    }


    private void onStreamSubscribeSuccess(StreamDownloadResponse streamDownloadResponse,
                                          Stream stream,
                                          StreamPlacementModel subscriptionModel) {
        Stream responseStream = streamDownloadResponse.getData().getStream();
        StreamValueModel modelData = responseStream.getStreamData();
        StreamChannelSettings channelSettings = responseStream.getChannelSettings();

        log.debug("Stream - standalone - channel label - " + responseStream.getChannelSettings().getUniqueLabel());
        // The local stream takes the channel settings returned by the server before it is stored.
        stream.setChannelSettings(responseStream.getChannelSettings());

        // Standalone and mobile-source streams are finished through StreamsManager together with
        // the returned data. Watch-source streams are only activated in the database. Each missing
        // placement id becomes -1.
        if (stream.getStreamType().equalsIgnoreCase(Stream.StreamTypes.STANDALONE.name()) ||
                stream.getStreamType().equalsIgnoreCase(Stream.StreamTypes.MOBILE_SOURCE.name())) {

            int appId = -1;
            if (subscriptionModel.getAppId() != null) {
                appId = subscriptionModel.getAppId();
            }
            int faceId = -1;
            if (subscriptionModel.getWatchFaceId() != null) {
                faceId = subscriptionModel.getWatchFaceId();
            }
            int elemId = -1;
            if (subscriptionModel.getElementId() != null) {
                elemId = subscriptionModel.getElementId();
            }
            StreamsManager.onPostExecuteSubscribeStream(stream,
                    stream.getChannelSettings(),
                    appId,
                    faceId,
                    elemId,
                    modelData,
                    mContext);
        } else if (stream.getStreamType().equalsIgnoreCase(Stream.StreamTypes.WATCH_SOURCE.name())) {
            int appId = -1;
            if (subscriptionModel.getAppId() != null) {
                appId = subscriptionModel.getAppId();
            }
            int faceId = -1;
            if (subscriptionModel.getWatchFaceId() != null) {
                faceId = subscriptionModel.getWatchFaceId();
            }

            int elemId = -1;
            if (subscriptionModel.getElementId() != null) {
                elemId = subscriptionModel.getElementId();
            }

            StreamsDatabaseHandler.activateStream(stream,
                    channelSettings,
                    appId,
                    faceId,
                    elemId,
                    mContext);
        }
    }

    /**
     * Undoes the placeholder of an unfinished setup. A fresh drop clicks the hidden delete button,
     * which clears the text and calls streamClearedFromFace. A replacement restores the previous
     * stream's label and tags instead.
     */
    protected void cancelCurrentStream() {
        if (mEtPlaceholder != null) {
            if(!mReplaceStream) {
                Integer streamDeleteButtonId = (Integer) mEtPlaceholder.getTag(R.id.tag_stream_delete_button_id);
                if (streamDeleteButtonId != null) {
                    View placeholderParent = (View) mEtPlaceholder.getParent();
                    ImageView streamDeleteBtn = (ImageView) placeholderParent.findViewById(streamDeleteButtonId);
                    if (streamDeleteBtn != null) {
                        streamDeleteBtn.performClick();
                    }
                }
            }else{
                mReplaceStream = false;
                setUpStreamPlaceholder(mEtPlaceholder, mStreamToBeDeleted, mStreamToBeDeletedPosition);
            }
        }
    }

    private void streamClearedFromFace(View view) {

        EditText etPlaceholder = (EditText) (view);

        // The placeholder's click listener is removed first, so an empty placeholder no longer
        // opens configuration.
        etPlaceholder.setOnClickListener(null);

        Integer elementId =  (Integer)etPlaceholder.getTag(R.id.tag_face_element_id);
        if (elementId != null) {

            Element element = getElement(elementId);

            String streamName = (String)etPlaceholder.getTag(R.id.tag_stream_id);
            etPlaceholder.setSelected(false);

            // Nothing is removed unless the placeholder carries a strip position, which
            // setUpStreamPlaceholder sets. The stream itself comes from the tag_stream_full tag.
            Integer streamPosition = (Integer) view.getTag();
            if (streamPosition != null) {

                Stream stream = ((Stream)(view.getTag(R.id.tag_stream_full)));

                // Removes the stream from the centred face, or from the first running app when
                // there is none, and sends the disable message to the watch.
                if (mCrtApp != null) {
                    StreamsManager.removeStreamFromFace(stream,
                            mCrtApp.getId(), 0, element.getId(), getActivity());

                    //send update data
                    ChangeComplicationModel model = StreamsManager.getWatchDisableStreamData(mCrtApp.getId(),
                            0, element.getId());
                    StreamsManager.sendStreamUpdate(model, getActivity());
                } else {

                    if (mActiveWatchFaces != null && mActiveWatchFaces.size() > 0 && mActiveWatchFaces.get(0) != null) {
                        StreamsManager.removeStreamFromFace(stream,
                                mActiveWatchFaces.get(0).getId(), 0, element.getId(), getActivity());
                        //send update data
                        ChangeComplicationModel model = StreamsManager.getWatchDisableStreamData(mActiveWatchFaces.get(0).getId(),
                                0, element.getId());
                        StreamsManager.sendStreamUpdate(model, getActivity());
                    }
                }

            }
        }
    }

    private void setUpStreamPlaceholder(EditText etPlaceholder, Stream stream, Integer streamPosition) {
        boolean needsStreamTutorial = SharedPreferencesHelper
                .getFlagTutorial(getActivity(), "flag_show_stream_tutorial");

        // The stream drag hint shows once; its tutorial flag is cleared right after.
        if (needsStreamTutorial) {
            Helpers.displayNotificationAlertDialog(getString(R.string.drag_stream),
                    3000, getActivity());
            SharedPreferencesHelper.setFlagTutorial(getActivity(), false,
                    "flag_show_stream_tutorial");
        }
        Integer streamDeleteButtonId = (Integer) etPlaceholder.getTag(R.id.tag_stream_delete_button_id);

        // Nothing changes unless the placeholder's delete button can be found through the id
        // stored on the placeholder.
        if (streamDeleteButtonId != null) {
            View placeholderParent = (View) etPlaceholder.getParent();
            ImageView streamDeleteBtn = (ImageView) placeholderParent.findViewById(streamDeleteButtonId);

            if (streamDeleteBtn != null) {

                etPlaceholder.setText(stream.getLabelText() == null ? getString(R.string.no_label) : stream.getLabelText());
                etPlaceholder.setSelected(true);
                etPlaceholder.setGravity(Gravity.CENTER);
                etPlaceholder.setTextColor(getResources().getColor(R.color.vector_yellow_color));
                etPlaceholder.setTag(R.id.tag_stream_id, stream.getName());
                etPlaceholder.setTag(R.id.tag_stream_full, stream);
                // The plain tag is the strip position; streamClearedFromFace refuses to clear a
                // placeholder without it.
                etPlaceholder.setTag(streamPosition);
                streamDeleteBtn.setVisibility(View.VISIBLE);

                etPlaceholder.setSoundEffectsEnabled(false);

                Integer elementId = (Integer) etPlaceholder.getTag(R.id.tag_face_element_id);
                if(elementId != null){
                    Element element = getElement(elementId);

                    // A filled placeholder gets a click listener that re-opens the stream's
                    // configuration.
                    etPlaceholder.setOnClickListener(new OnClickStreamListener(stream, streamPosition, element, etPlaceholder));
                }

            }
        }
    }

    private class OnClickStreamListener implements View.OnClickListener{

        private Stream stream;
        private int streamPosition;
        private Element element;
        private EditText placeHolder;

        public OnClickStreamListener(Stream stream, int streamPosition, Element element, EditText placeHolder){
            this.stream = stream;
            this.streamPosition = streamPosition;
            this.element = element;
            this.placeHolder = placeHolder;
        }

        @Override
        public void onClick(View v) {
            // Only streams that need auth or have at least one render option can be edited. The
            // edit runs as a replacement of the stream by itself, so cancelling restores it.
            if (stream.getRequireUserAuth() || (stream.getStreamPossibleSettings() != null
                    && stream.getStreamPossibleSettings().getRenderOptions() != null
                    && stream.getStreamPossibleSettings().getRenderOptions().size() > 0)) {


                mReplaceStream = true;
                mStreamToBeDeleted = stream;
                mStreamToBeDeletedPosition = streamPosition;
                mEtPlaceholder = placeHolder;
                startStreamConfiguration(stream, streamPosition, element, v);
            }
        }
    }

    private boolean needsLogin() {
        // get token from Accounts
        boolean result = true;
        // Returns true when no account of this type is registered in the account manager.
        Account[] accounts = AccountManager.get(getActivity()).getAccountsByType("com.jalveza.android");

        if (accounts.length < 1) {
            Log.d("Store-Apps:", "There should be at least one account in Accounts & sync");
        } else {
            result = false;
        }
        return result;
    }

    private void setBatteryIndicator(View view, int progress) {

        mBatteryProgress = (SpokeView) view.findViewById(R.id.batteryIndicator);

        // Pixels per dp on this display; the gauge's stroke widths below are set as 2 dp and -2
        // dp.
        float dip = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                1,
                getResources().getDisplayMetrics()
        );

        int color = getResources().getColor(R.color.yellow_battery);

        // Level buckets: 85 and above is full, 60 to 84 three quarters, 35 to 59 half, 10 to 34 a
        // quarter, and anything lower, including 0, is empty. For example, 70 selects battery_75.
        if (progress >= 85) {
            mBatteryImage.setImageResource(R.drawable.battery_full);
        } else if (progress >= 60 && progress < 85) {
            mBatteryImage.setImageResource(R.drawable.battery_75);
        } else if (progress >= 35 && progress < 60) {
            mBatteryImage.setImageResource(R.drawable.battery_50);
        } else if (progress >= 10 && progress < 35) {
            mBatteryImage.setImageResource(R.drawable.battery_25);
        } else {
            mBatteryImage.setImageResource(R.drawable.battery_empty);
        }

        // Configures a 24-spoke gauge in the yellow battery color, then animates it to the given
        // level.
        if (mBatteryProgress != null) {
            //spoke number
            mBatteryProgress.setSpokesNo(24);
            //inner circle
            mBatteryProgress.setSpokeBStrokeWidth((int) (2 * dip));
            mBatteryProgress.setSpokeAStrokeWidth((int) (-2 * dip));
            //empty rest of circle
            mBatteryProgress.setSpokeAPercent(100);
            mBatteryProgress.setSpokeBPercent(-1);
            mBatteryProgress.setSpokeBColor(color);
            mBatteryProgress.setSpokeAColor(color);
            //all inner spokes are drawn
            mBatteryProgress.setDrawAllBSpokes(true);

            mBatteryProgress.setClickable(false);

            mBatteryProgress.setSpokeBPadding(0);
            mBatteryProgress.setSpokeAPadding(0);

            mBatteryProgress.setSpokeARadiusPercent(0);

            mBatteryProgress.setSpokeBRadiusPercent(40);

            mBatteryProgress.startAnimation(progress, 200, 500);

        }

    }

    private void watchFaceDroppedAfterPosition(int currentIndex, View view) {

        // Does nothing when no drag is active. Otherwise it puts the dragged face in at the
        // current page, clears empty slots, re-centres without animation and reports the new order
        // to the listener.
        if (mDraggedItemPosition != -1) {
            mCarouselPagerAdapter.addViewAt(view, mDraggedWatchFace, currentIndex);
            mCarouselPagerAdapter.cleanEmptyItems();

            mCarouselPagerAdapter.notifyDataSetChanged();
            mCarouselPagerAdapter.resetClickListeners();

            setViewPagerCenter(currentIndex, false);

            List<CloudElementSummary> cloudElementSummaryList = mCarouselPagerAdapter.getAppsList();
            mListener.appPositionChangedInCarousel(cloudElementSummaryList, getActivity());
        }
    }

    private void setLandingZonesForDrag(boolean on) {
        // Detaches the landing zones during stream setup, so dragging a stream cannot turn pages
        // or delete a face.
        mLandingLeftPage.setOnDragListener(on ? this : null);
        mLandingRightPage.setOnDragListener(on ? this : null);
        mLandingDelete.setOnDragListener(on ? this : null);
        mLandingCentralLeft.setOnDragListener(on ? this : null);
        mLandingCentralRight.setOnDragListener(on ? this : null);
    }

    private void toogleDeleteLanding(boolean active) {

        if (active) {
            mLandingDelete.setImageResource(R.drawable.ic_delete);
            mLandingDelete.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY, HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING | HapticFeedbackConstants.FLAG_IGNORE_VIEW_SETTING);
        } else {
            mLandingDelete.setImageResource(R.drawable.ic_delete_inactive);
        }
    }

    private void watchFaceDroppedOnDelete(){
        VectorApplication application = (VectorApplication) getActivity().getApplication();
        // No face can be deleted while an app install is running; only a notice is shown.
        if (VectorApplication.getAppInstallManager().isInstalling()) {
            Helpers.displayNotificationAlertDialog("" + getResources().getText(R.string.alert_download_in_progress),
                    1500, getActivity());
        } else {
            CloudElementSummary watchFace = mDraggedWatchFace;
            int position = mDraggedItemPosition;

            mCarouselPagerAdapter.notifyDataSetChanged();
            mCarouselPagerAdapter.resetClickListeners();
            // The listener removes the face at its dragged position. The new centre comes from the
            // index computed at long press, and the removed app's streams are cleared.
            mListener.appRemovedFromCarousel(watchFace, position);
            mCrtApp = mCarouselPagerAdapter.getWatchFace(mNewCenterAfterDelete);

            StreamsManager.clearStreamsFromUninstalledApp(watchFace.getId(), getActivity());

            setViewPagerCenter(mNewCenterAfterDelete, false);
        }
    }


    private void setViewPagerCenter(final int index, boolean smoothScroll) {

        final boolean animated = smoothScroll;
        // Posting the page change lets it run after the current callback returns, including any
        // adapter refresh made just before it.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                mCarouselViewPager.setCurrentItem(index, animated);
            }
        });
    }

    /**
     * Set while stream setup mode is open; handleTabSelectedEvent finishes it when another tab is
     * chosen.
     */
    ActionMode mActionMode;

    private void startStreamSetupMode(CloudElementSummary app) {

        if (app == null) {
            log.error("Trying to enter stream setup mode for a null app.");
            return;
        }

        // Turns off the landing zones first, so the stream drags of setup mode reach only the
        // placeholders.
        setLandingZonesForDrag(false);

        AnalyticsHelper.logEvent(mContext, AnalyticsHelper.AnalyticsCategory.ANALYTICS_CATEGORY_WATCH_FACE,
                AnalyticsHelper.AnalyticsAction.ANALYTICS_ACTION_TAPPED, app.getName());

        String image = app.getEditImg();

        // Uses the edit image if the app has one, otherwise the normal image. The string is
        // Base64-decoded into a bitmap.
        if (image == null) {
            image = app.getImage();
        }
        if (image != null) {
            byte[] decodedString = Base64.decode(image, Base64.DEFAULT);
            Bitmap bitmap = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
            mListener.appSelected(mCarouselPagerAdapter.getCurrentWatchFace(), mCarouselPagerAdapter.getCurrentItem());
            mImgWatchFaceDetails.setImageBitmap(bitmap);
            mImgWatchFaceDetails.setVisibility(View.VISIBLE);
            mImgWatchFaceDetails.setAlpha(0f);
            mContainerFacePlaceholders.setVisibility(View.INVISIBLE);
            addFacePlaceholders(app);

            // The details image grows by the ratio of the details size to the normal face size.
            // For example, 300 px over 200 px gives 1.5.
            float detailsSizeFactor = (float) getResources().getDimensionPixelSize(R.dimen.watchface_details_size) /
                    getResources().getDimensionPixelSize(R.dimen.watchface_size);

            ViewPropertyAnimator animator = mImgWatchFaceDetails.animate().setDuration(500);
            Interpolator interpolator;
            if (UIUtils.hasLollipop()) {
                interpolator = new AnimationUtils().loadInterpolator(getActivity(), android.R.interpolator.fast_out_slow_in);
            } else {
                interpolator = new AnimationUtils().loadInterpolator(getActivity(), android.R.interpolator.linear);
            }
            // The placeholders are built hidden and shown only when the grow animation ends, so
            // they appear on the full-size image. The stream strip slides up at the same time.
            animator.setInterpolator(interpolator)
                    .scaleX(detailsSizeFactor)
                    .scaleY(detailsSizeFactor)
                    .alpha(1f)
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            mViewOverlay.setVisibility(View.VISIBLE);
                            mContainerFacePlaceholders.setVisibility(View.VISIBLE);
                        }
                    });

            Animation bottomUp = AnimationUtils.loadAnimation(getActivity(),
                    R.anim.bottom_up);
            mCustomScrollView.startAnimation(bottomUp);

            mCustomScrollView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Undoes setup mode: clears the click guard, restores page click listeners, landing zones and
     * paging, then shrinks and fades the details image and slides the strip down.
     */
    private void closeStreamsSetupMode() {
        mPerformAction = false;
        mCarouselPagerAdapter.resetClickListeners();
        setLandingZonesForDrag(true);
        mCarouselViewPager.setPagingEnabled(true);

        if (mImgWatchFaceDetails.getVisibility() == View.VISIBLE) {
            mViewOverlay.setVisibility(View.GONE);
            // The placeholders are removed at once. The image is hidden only when its fade ends,
            // and the strip only when its slide-down ends.
            mContainerFacePlaceholders.removeAllViews();
            mContainerFacePlaceholders.setVisibility(View.GONE);
            mImgWatchFaceDetails.animate().setDuration(500)
                    .scaleX(1f)
                    .scaleY(1f)
                    .alpha(0f)
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            mImgWatchFaceDetails.setVisibility(View.GONE);
                        }
                    });

            final Animation bottomDown = AnimationUtils.loadAnimation(getActivity(),
                    R.anim.bottom_down);
            bottomDown.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    mCustomScrollView.setVisibility(View.INVISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            mCustomScrollView.startAnimation(bottomDown);
        }
    }

    ActionMode.Callback mContextModeCallback = new ActionMode.Callback() {

        // Any action item click and the end of the action mode both close setup mode and forget
        // the mode.
        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            mode.getMenuInflater();
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            return false; // Return false if nothing is done
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            closeStreamsSetupMode();
            mActionMode = null;
            return false;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            closeStreamsSetupMode();
            mActionMode = null;
        }
    };

    private boolean isPaused = false;
    @Override
    public void onPause() {
        super.onPause();
        // Stops app-auth dialogs while paused, and clears the application's stream-dropped flag.
        isPaused = true;
        VectorApplication.sShowStreamDropped = false;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    private void addFacePlaceholders(CloudElementSummary app) {
        mContainerFacePlaceholders.removeAllViews();

        // The placeholder container is square; its width and height both use the details size.
        int containerWidth = getResources().getDimensionPixelSize(R.dimen.watchface_details_size);
        int containerHeight = getResources().getDimensionPixelSize(R.dimen.watchface_details_size);

        // Scales from face coordinates to container pixels. For example, 300 px gives 300/240 =
        // 1.25 on round faces, and 300/144 ≈ 2.08 by 300/168 ≈ 1.79 on rectangular ones.
        float scaleX = (float) containerWidth / mFaceReferenceWidth;
        float scaleY = (float) containerHeight / mFaceReferenceHeight;

        mElementsList = CloudAppsManager.getElementsAssociatedToApp(app.getId(), getActivity());
        for (Element element : mElementsList) {
            LinearLayout containerPlaceHolder = (LinearLayout) View.inflate(getActivity(), R.layout.item_stream_placeholder, null);
            EditText editText = (EditText) containerPlaceHolder.findViewById(R.id.etPlaceholder);
            editText.setFocusable(false);
            editText.setText("");
            // Generated ids let the delete button and the placeholder find each other inside their
            // shared parent. Each one stores the other's id in a tag.
            editText.setId(View.generateViewId());
            editText.setWidth((int) (element.getMaxWidth() * scaleX));
            editText.setTag(R.id.tag_face_element_id, element.getId());

            RelativeLayout.LayoutParams etParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            if(SharedPreferencesHelper.getWatchShape(getActivity()).equals("round")) {
                // A y position of -1 centres the element vertically. For example, container 300,
                // element height 40 and scale 1.25 give 150 - 25 = 125.
                if (element.getPlacement().getPosY() != -1) {
                    etParams.topMargin = (int) (element.getPlacement().getPosY() * scaleY);
                } else {
                    etParams.topMargin = containerHeight / 2 - (int) ((element.getMaxHeight() / 2) * scaleY);
                }
            } else {
                if (element.getPlacement().getPosY() != -1) {
                    etParams.topMargin = (int) (element.getPlacement().getPosY() * scaleY);
                } else {
                    etParams.topMargin = containerHeight / 2 - (int) ((element.getMaxHeight() / 2) * scaleY);
                }
            }

            // A given x position is scaled and shifted left by the remove-button margin plus 20
            // px. A missing x position centres the element and limits the margin to 0 or more.
            if (element.getPlacement().getPosX() != -1) {
                etParams.leftMargin = (int) (element.getPlacement().getPosX() * scaleX) -
                        getResources().getDimensionPixelSize(R.dimen.stream_remove_button_margin) - 20;
            } else {
                etParams.leftMargin = containerWidth / 2 - (int) ((element.getMaxWidth() / 2) * scaleX) - getResources().getDimensionPixelSize(R.dimen.stream_remove_button_margin);
                if (etParams.leftMargin < 0) {
                    etParams.leftMargin = 0;
                    etParams.rightMargin = etParams.leftMargin;
                }
            }

            // Limit text length for placeholders far to the right
            if (etParams.leftMargin > 300) {
                // Placeholders starting more than 300 px from the left accept at most 4
                // characters.
                int maxLength = 4;
                InputFilter[] fArray = new InputFilter[1];
                fArray[0] = new InputFilter.LengthFilter(maxLength);
                editText.setFilters(fArray);
            }
            mContainerFacePlaceholders.addView(containerPlaceHolder, etParams);
            editText.setOnDragListener(this);

            ImageView deleteButton = (ImageView) containerPlaceHolder.findViewById(R.id.btClearPlaceholder);
            deleteButton.setId(View.generateViewId());
            deleteButton.setImageResource(R.drawable.timezones_remove);
            deleteButton.setTag(R.id.tag_face_placeholder_text_id, editText.getId());
            deleteButton.setVisibility(View.INVISIBLE);

            // The placeholder keeps its delete button's id; cancelCurrentStream and
            // startStreamConfiguration click that button to empty the placeholder.
            editText.setTag(R.id.tag_stream_delete_button_id, deleteButton.getId());

            deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The delete button finds its placeholder, empties it, removes the stream from
                    // the face and hides itself.
                    Integer editTextId = (Integer) v.getTag(R.id.tag_face_placeholder_text_id);
                    if (editTextId != null) {
                        View placeholderParent = (View) v.getParent();
                        EditText etPlaceholder = (EditText) placeholderParent.findViewById(editTextId);
                        etPlaceholder.setText("");
                        streamClearedFromFace(etPlaceholder);
                        v.setVisibility(View.INVISIBLE);
                    }
                }
            });

            Stream activeStream = StreamsManager
                        .getStreamActiveOnPlaceholder(app.getId(), 0, element.getId(), getActivity());

            // A placeholder that already holds an active stream on this app's element is filled
            // right away.
            if (activeStream != null) {
                setUpStreamPlaceholder(editText, activeStream, element.getId());

            }
        }
    }

    private Element getElement(int elementId) {
        // Linear search by id; returns null when the list was never loaded or has no match.
        if (mElementsList != null) {
            for (Element element : mElementsList) {
                if (element.getId() == elementId) {
                    return element;
                }
            }
        }
        return null;
    }

    private void updateAppsLists() {
        // Reloads the running apps, then loads the elements of the centred face, or of the first
        // running app. If neither exists, mElementsList keeps its old value.
        mActiveWatchFaces = CloudAppsManager.getAppsWithGivenState(
                CloudAppsDatabaseHandler.AppState.RUNNING, getActivity().getApplicationContext());
        if (mCrtApp != null) {
            mElementsList = CloudAppsManager.getElementsAssociatedToApp(mCrtApp.getId(), getActivity());
        } else if (mActiveWatchFaces != null && mActiveWatchFaces.size() > 0 && mActiveWatchFaces.get(0) != null) {
            mElementsList = CloudAppsManager.getElementsAssociatedToApp(
                    mActiveWatchFaces.get(0).getId(), getActivity());
        }
    }

    /**
     * Reloads the running apps into the carousel, dropping cached images of the changed app.
     *
     * @param event app list reload event.
     */
    @Subscribe
    public void handleAppListReload(AppListReloadEvent event) {

        // Drops both cached images of the changed app so rebuilt pages load fresh bitmaps. Setting
        // the adapter again rebuilds every page.
        if (mMemoryCache != null && event.getApp() != null) {
            mMemoryCache.remove(UIUtils.getCloudAppFaceCacheKey(event.getApp(), UIUtils.WatchfaceImageType.WATCHMAKER_IMAGE));
            mMemoryCache.remove(UIUtils.getCloudAppFaceCacheKey(event.getApp(), UIUtils.WatchfaceImageType.WATCHMAKER_EDIT_IMAGE));
        }
        updateAppsLists();
        mCarouselPagerAdapter.updateList(mActiveWatchFaces);
        mCarouselViewPager.setAdapter(mCarouselPagerAdapter);
    }

    private List<Stream> createStreamsList() {

        return StreamsManager.getSavedStreams(getActivity());
    }

    private void setUpLinkLostState() {

        // When connected, the badge is hidden unless offline mode is on and the offline-badge
        // preference is unset. In that case it reads offline mode; when disconnected it reads link
        // lost.
        if (Helpers.isWatchConnected() && mLinkStateImage != null) {
            mLinkStateImage.setVisibility(View.INVISIBLE);
            if (SharedPreferencesHelper.getIsOfflineMode(mContext)
                    && !SharedPreferencesHelper.getBooleanPreference(
                            "prefs_offline_badge", false, mContext)) {
                mLinkStateImage.setVisibility(View.VISIBLE);
                mLinkStateImage.setText(R.string.offline_mode);
            }
        } else {
            mLinkStateImage.setVisibility(View.VISIBLE);
            mLinkStateImage.setText(getString(R.string.link_lost));
        }
    }

    @Subscribe
    public synchronized void handleOnAppInstalledOnWatchEvent(AppInstalledOnWatchEvent event) {

        // Synchronized against concurrent install events. It builds a new adapter from the
        // reloaded list, reports and centres the installed position, and reattaches the side and
        // delete drop listeners.
        int appId = event.getAppId();
        DownloadedAppDetails fullApp = CloudAppsManager.getFullAppDetails(appId, getActivity());
        int appPosition = event.getPosition();
        log.debug("DEFAULT INSTALL - WatchMakerFragment - handleOnAppInstalledOnWatchEvent: " + fullApp.name + " " + appId + " " + appPosition);
        updateAppsLists();

        int watchImage;

        if(SharedPreferencesHelper.getWatchShape(getActivity()).contains("round")) {
            watchImage = R.drawable.ic_watchmaker_luna;
        } else {
            watchImage = R.drawable.ic_watchmaker_meridian;
        }

        int pageSizePx = UIUtils.getImageSize(getActivity(), watchImage)[0];

        mCarouselPagerAdapter = new CarouselViewPagerAdapter(mCarouselViewPager, mActiveWatchFaces,
                this, this, getActivity(), pageSizePx, mMemoryCache);
        mCarouselViewPager.setAdapter(mCarouselPagerAdapter);
        mCarouselViewPager.setCurrentItem(0);

        // Calls onPageSelected directly to report the selection and store it; the posted
        // setViewPagerCenter then moves the pager to the installed position.
        onPageSelected(appPosition);
        setViewPagerCenter(appPosition, false);
        log.debug("DEFAULT INSTALL - handleOnAppInstalledEvent: Set current item - " +
                appPosition + " element name = " + fullApp.name + " " +
                mActiveWatchFaces.size() + " " + mCarouselPagerAdapter.getCount());
        mLandingLeftPage.setOnDragListener(this);
        mLandingRightPage.setOnDragListener(this);
        mLandingDelete.setOnDragListener(this);
        mCarouselPagerAdapter.resetClickListeners();

        // The stream strip is refreshed only when the installed app has default streams.
        if (CloudAppsManager.appContainsDefaultStreams(fullApp, getActivity())) {
            mScrollViewAdapter.updateList(createStreamsList());
            mCustomScrollView.setAdapter(mScrollViewAdapter);
        }
    }

    @Subscribe
    public void handleStreamAuthExpiredEvent(final StreamAuthExpiredEvent event) {

        handleStreamCredentialsExpired(event.getStream());
    }

    @Subscribe
    public void handleStreamPossibleSettingsReceivedEvent(final StreamPossibleSettingsReceivedEvent event) {
        // Opens the settings screen only when the event carries both the strip position and the
        // element id.
        if (event.getStreamPosInList() != null && event.getElemId() != null) {
            startStreamSettingsActivity(event.getStream(), event.getStreamPosInList(), event.getElemId());
        }
    }

    @Subscribe
    public void handleLinkStateChangedEvent(final LinkStateChangedEvent event) {
        if (mLinkStateImage != null) {
            setUpLinkLostState();
            mLinkStateImage.invalidate();
        }
    }

    @Subscribe
    public void handleStreamDownloadCompletedEvent(final StreamDownloadCompletedEvent event) {
        // Rebuilds the strip from the saved streams; setting the adapter again redraws its items.
        mScrollViewAdapter.updateList(createStreamsList());
        mCustomScrollView.setAdapter(mScrollViewAdapter);
    }

    @Subscribe
    public void handleStreamDeletedEvent(final StreamDeletedEvent event) {
        mScrollViewAdapter.updateList(createStreamsList());
        mCustomScrollView.setAdapter(mScrollViewAdapter);
    }

    @Subscribe
    public void handleBatteryInformationUpdateEvent(BatteryInformationUpdateEvent event) {
        int batteryPercentage = event.getPercentage();
        // Battery updates are ignored until the view exists; mView is set at the end of
        // onCreateView.
        if (mView != null) {
            setBatteryIndicator(mView, batteryPercentage);
        }
    }

    @Subscribe
    public void handleRefreshWatchmakerUi(RefreshWatchmakerUi event) {
        updateAppsLists();
        int watchImage;
        if(SharedPreferencesHelper.getWatchShape(getActivity()).contains("round")) {
            watchImage = R.drawable.ic_watchmaker_luna;
        } else {
            watchImage = R.drawable.ic_watchmaker_meridian;
        }

        int[] watchImageSize = UIUtils.getImageSize(getActivity(), watchImage);
        int pageSizePx = watchImageSize[0];

        // Builds a new carousel adapter from the reloaded running apps.
        mCarouselPagerAdapter = new CarouselViewPagerAdapter(mCarouselViewPager, mActiveWatchFaces,
                this, this, getActivity(), pageSizePx, mMemoryCache);
        mCarouselViewPager.setAdapter(mCarouselPagerAdapter);

        // The first time this flag is unset, it is set and the activity is recreated. The flag
        // makes the recreation happen once.
        if(!SharedPreferencesHelper.getBooleanPreference("flag_first_paired_watch", false, getActivity())) {
            SharedPreferencesHelper.setBooleanPreference("flag_first_paired_watch", true, getActivity());
            getActivity().recreate();
        }
    }

    @Subscribe
    public void handleLanguageFileProgress(LanguageFileProgress event) {
        if (mLinkStateImage == null) {
            return;
        }

        // When the current packet equals the total, the transfer is done and the badge returns to
        // its usual state. Otherwise it shows the percentage. For example, 30 of 120 packets shows
        // 25%.
        if (event.getTotalPackets() - event.getCurrentPackage() == 0) {
            mLinkStateImage.setVisibility(View.INVISIBLE);
            mLinkStateImage.setText(getString(R.string.link_lost));
            if (SharedPreferencesHelper.getIsOfflineMode(mContext)
                    && !SharedPreferencesHelper.getBooleanPreference(
                    "prefs_offline_badge", false, mContext)) {
                mLinkStateImage.setVisibility(View.VISIBLE);
                mLinkStateImage.setText(R.string.offline_mode);
            }
        } else {
            mLinkStateImage.setVisibility(View.VISIBLE);
            float progress = ((float) event.getCurrentPackage() / (float) event.getTotalPackets()) * 100;
            mLinkStateImage.setText(getString(R.string.update_language_watch) + ": " + ((int) progress) + "%");
        }
    }

    @Subscribe
    public void handleAppUninstalledFromWatchEvent(final AppUninstalledFromWatchEvent event) {

        // Only apps that are in the carousel are removed. The centre is capped at the new last
        // index; for example, removing index 3 of 4 centres index 2.
        if (event.getElementSummary() != null &&
                mCarouselPagerAdapter.getAppPosition(event.getElementSummary().getId()) != -1) {

            int appPosition = mCarouselPagerAdapter.getAppPosition(event.getElementSummary().getId());
            mCarouselPagerAdapter.removeView(mCarouselViewPager, appPosition);
            mCarouselPagerAdapter.notifyDataSetChanged();
            mCarouselPagerAdapter.resetClickListeners();
            mCarouselViewPager.invalidate();
            appPosition = Math.min(appPosition, mCarouselPagerAdapter.getCount() - 1);
            setViewPagerCenter(appPosition, false);
            mCrtApp = mCarouselPagerAdapter.getCurrentWatchFace();
        }
    }

    @Subscribe
    public void handleTabSelectedEvent(final TabSelectedEvent event) {
        // Leaving tab 0 with setup mode open finishes the action mode, whose destroy callback runs
        // closeStreamsSetupMode.
        if (event.getTabIndex() != 0 && mActionMode != null) {
            mCarouselViewPager.setPagingEnabled(true);
            mActionMode.finish();
        }
    }

    protected void testIntentForAdditionalActions() {

        Intent intent = getActivity().getIntent();

        // Stream auth actions open the expired-login dialog for the streamUUID extra and cancel
        // the notification that started them. The extras are removed so a later resume does not
        // repeat the action.
        if(intent.getIntExtra(EXTRA_KEY_ACTION, 0) == ACTION_UPDATE_STREAM_AUTH_CREDENTIALS) {
            String streamUuid = intent.getStringExtra("streamUUID");
            handleStreamCredentialsExpired(streamUuid);

            NotificationManager notificationManager = (NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.cancel(intent.getIntExtra(EXTRA_KEY_NOTIFICATION_ID, 0));

            intent.removeExtra(EXTRA_KEY_ACTION);
            intent.removeExtra("streamUUID");
            intent.removeExtra(EXTRA_KEY_NOTIFICATION_ID);
        } else if(intent.getIntExtra(EXTRA_KEY_ACTION, 0) == ACTION_UPDATE_APP_AUTH_CREDENTIALS) {

            AppDataRequesterHelper.HAS_AUTH_EXPIRED_NOTIFICATION = false;
            int appId = intent.getIntExtra(EXTRA_KEY_APP_ID, 0);
            intent.removeExtra(EXTRA_KEY_ACTION);
            intent.removeExtra(EXTRA_KEY_APP_ID);

            // App auth and GPS actions run only for a positive app id; the id defaults to 0 when
            // missing.
            if (appId > 0) {
                CloudElementSummary app = CloudAppsDatabaseHandler.getAppSummaryWithId(appId, getActivity());
                triggerAuthCredentialsChangeForApp(app);
            }
        } else if(intent.getIntExtra(EXTRA_KEY_ACTION, 0) == ACTION_SHOW_GPS_DISABLED_ALERT_DIALOG) {

            int appId = intent.getIntExtra(EXTRA_KEY_APP_ID, 0);
            intent.removeExtra(EXTRA_KEY_ACTION);
            intent.removeExtra(EXTRA_KEY_APP_ID);

            AppDataRequesterHelper.HAS_LOCATION_NOTIFICATION = false;

            if (appId > 0) {
                CloudElementSummary app = CloudAppsDatabaseHandler.getAppSummaryWithId(appId, getActivity());
                LocationHelper.triggerGPSDisabledDialogWithApp(app, getActivity());
            }
        } else {
            if (intent.getBooleanExtra(ACTION_SHOW_WATCHFACE_TUTORIAL, false)) {
                Helpers.displayNotificationAlertDialog(getResources().getString(R.string.tap_watchface), 3000, getActivity());
                SharedPreferencesHelper.setFlagTutorial(getActivity(), false,
                        "flag_show_watchface_tutorial");
                // Each tutorial shows its hint once per intent; the extra is removed and the main
                // pager is set back to its first page.
                intent.removeExtra(ACTION_SHOW_WATCHFACE_TUTORIAL);
                ((MainActivity) getActivity()).mPager.setCurrentItem(0);

            }

            if (intent.getBooleanExtra(ACTION_SHOW_STREAM_TUTORIAL, false)) {
                // The stream tutorial text includes the EXTRA_KEY_STREAM_NAME extra in upper case.
                Helpers.displayNotificationAlertDialog(getResources().getString(R.string.tap_stream) + " " +
                                intent.getStringExtra(EXTRA_KEY_STREAM_NAME).toUpperCase()  + mContext.getString(R.string.stream),
                                2000, getActivity());

                SharedPreferencesHelper.setFlagTutorial(getActivity(), false,
                        "flag_show_watchface_stream_tutorial");
                intent.removeExtra(ACTION_SHOW_STREAM_TUTORIAL);
                ((MainActivity) getActivity()).mPager.setCurrentItem(0);
            }
        }
    }

    protected void handleStreamCredentialsExpired(String streamUuid) {

        // Loads the stream by uuid from the database and passes it to the overload below.
        Stream stream = StreamsManager.getStreamFromDb(streamUuid, getActivity());
        handleStreamCredentialsExpired(stream);
    }

    protected void handleStreamCredentialsExpired(final Stream stream) {
        // Marks the stream's auth as invalid before asking. OK starts re-authentication; both the
        // cancel button and a back-cancel call removeStreamFromAllFaces.
        StreamsDatabaseHandler.setAuthInvalidated(getActivity(), stream.getUuid(), true);

        new android.support.v7.app.AlertDialog.Builder(getActivity())
                .setTitle(stream.getName())
                .setMessage(
                        getActivity().getString(R.string.label_oauth_login_expired_confirm_text,
                                stream.getName()))
                .setPositiveButton(R.string.label_oauth_login_expired_ok,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                updateStreamCredentials(stream);
                            }
                        })
                .setNegativeButton(R.string.label_oauth_login_expired_cancel,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(final DialogInterface dialog, final int which) {
                                removeStreamFromAllFaces(stream);
                            }
                        })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(final DialogInterface dialog) {
                        removeStreamFromAllFaces(stream);
                    }
                })
                .setIcon(android.R.drawable.ic_dialog_alert)
                .show();
    }

    public void removeStreamFromAllFaces(final Stream stream) {

        // Downloads the stream again by uuid. A usable result posts StreamDownloadCompletedEvent,
        // which also refreshes the strip here; a failure posts AppInstallInterruptedEvent.
        CloudManagerHandler.downloadStream(getActivity(), stream.getUuid(), new Callback<StreamDownloadResponse>() {
            @Override
            public void success(StreamDownloadResponse streamDownloadResponse, Response response) {

                // This local shadows the parameter; the failure callback logs and reports the
                // parameter's uuid.
                Stream stream = streamDownloadResponse.getData().getStream();
                if (stream != null && (stream.getDynamic() || stream.getStreamPossibleSettings() != null)) {
                    if (stream != null && stream.getUuid() != null && stream.getVersion() != null) {
                        log.debug("REINSTALL STREAM " + stream.getName());
                        VectorApplication.getEventBus().post(new StreamDownloadCompletedEvent(stream));
                    }
                } else {
                    failure(RetrofitError.unexpectedError("Unexpected", new Throwable()));
                    log.error("Stream is not dynamic but stream possible settings is null!");
                }

            }

            @Override
            public void failure(RetrofitError error) {
                log.debug("Error at downloading stream: " + stream.getUuid());
                VectorApplication.getEventBus().post(new AppInstallInterruptedEvent(stream.getUuid(),
                        Constants.AppInstallFailReasons.MOBILE_APPLICATION_ERROR));
                Helpers.handleRetrofitError(getActivity(), error);
            }
        });
    }

    public void updateStreamCredentials(Stream stream) {
        // The flag and uuid set here are read by onActivityResult if the auth screen returns
        // cancelled, to re-download the stream.
        mIsUpdatingStreamCredentials = true;
        isUpdatingStreamCredentialsUuid = stream.getUuid();

        final StreamAuthCredentialsStatusListener listener = new StreamAuthCredentialsStatusListener(getActivity(), stream);
        CloudManagerHandler.getStreamAuthMethod(getActivity(), stream.getUuid(), new Callback<AuthMethodResponse>() {
            @Override
            public void success(AuthMethodResponse authMethodResponse, Response response) {

                // The fetched auth method is given to the status listener, which continues the
                // flow; a failure is reported to it and shown through the Retrofit error helper.
                listener.setAuthMethod(authMethodResponse.getAuthMethod());
                listener.onSuccess();
            }

            @Override
            public void failure(RetrofitError error) {

                listener.onFailure();
                Helpers.handleRetrofitError(getActivity(), error);
            }
        });
    }

    @Subscribe
    public void handleAppAuthExpiredEvent(AppAuthExpiredEvent event){

        // Ignored while paused or when no app is attached. Otherwise the app is marked invalid, a
        // list reload is posted so the carousel picks up the new state, and the credentials dialog
        // opens.
        if(isPaused || event.getApp() == null){
            return;
        }
        CloudAppsDatabaseHandler.setAuthInvalidated(getActivity(), event.getApp().getUuid(), true);
        VectorApplication.getEventBus().post(new AppListReloadEvent());
        triggerAuthCredentialsChangeForApp(event.getApp());
    }
}
