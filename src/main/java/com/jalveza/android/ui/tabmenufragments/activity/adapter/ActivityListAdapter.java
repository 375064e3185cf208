/*
 * Drives the activity tab as a sticky-header list with one row and one header. The header shows
 * the newest stored activity alert and a count badge. The row shows four dial widgets for steps,
 * calories, distance and sleep. Goals and today's totals come from SharedPreferences into
 * QuadrantModel objects and SimpleQuadrantView dials. Tapping a dial enters an edit mode whose
 * needle listener writes the new goal into a label. Tapping a centre label, or switching to
 * another dial, runs saveGoals, which recomputes the dependent goals in adjustGoals and sends them
 * to the watch and the cloud. initViewHolder must run before the event handlers and edit methods,
 * because they all use the view fields it binds. Events arrive only between registerEvent and
 * unregisterEvent.
 */
package com.jalveza.android.ui.tabmenufragments.activity.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.net.Uri;
import android.support.v7.view.ActionMode;
import android.text.format.Time;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.github.lzyzsd.circleprogress.Utils;
import com.hannesdorfmann.annotatedadapter.AbsListViewAnnotatedAdapter;
import com.hannesdorfmann.annotatedadapter.annotation.ViewField;
import com.hannesdorfmann.annotatedadapter.annotation.ViewType;
import com.software.shell.fab.ActionButton;
import com.squareup.otto.Subscribe;
import com.jalveza.android.R;
import com.jalveza.android.VectorApplication;
import com.jalveza.android.cloud_communication.CloudManagerHandler;
import com.jalveza.android.database.DatabaseManager;
import com.jalveza.android.database.VectorContentProvider;
import com.jalveza.android.events.ActivityTotalsUpdateEvent;
import com.jalveza.android.events.RefreshActivityAlertsEvent;
import com.jalveza.android.events.SleepQualityEvent;
import com.jalveza.android.models.CloudGoalValueFloatModel;
import com.jalveza.android.models.CloudGoalValueModel;
import com.jalveza.android.models.QuadrantModel;
import com.jalveza.android.models.ShareServerResponse;
import com.jalveza.android.models.ShareValuesItem;
import com.jalveza.android.service.ble.BluetoothManager;
import com.jalveza.android.ui.BaseActivity;
import com.jalveza.android.ui.custom.ActivityNeedleTouchListener;
import com.jalveza.android.ui.tabmenufragments.activity.models.ActivityAlert;
import com.jalveza.android.ui.tabmenufragments.activity.util.ActivityAlertUtil;
import com.jalveza.android.ui.tabmenufragments.activity.view.NotificationsAlertActivity;
import com.jalveza.android.ui.tabmenufragments.settings.ActivityInfoActivity;
import com.jalveza.android.ui.tabmenufragments.settings.ActivityInfoFragment;
import com.jalveza.android.ui.view.circularprogress.CircularProgressBar;
import com.jalveza.android.ui.view.ratingbar.ProperRatingBar;
import com.jalveza.android.ui.view.widgets.SimpleQuadrantView;
import com.jalveza.android.ui.view.widgets.SpokeView;
import com.jalveza.android.utils.AnalyticsHelper;
import com.jalveza.android.utils.Constants;
import com.jalveza.android.utils.DateTimeUtils;
import com.jalveza.android.utils.Helpers;
import com.jalveza.android.utils.NetworkUtils;
import com.jalveza.android.utils.SharedPreferencesHelper;

import io.realm.Realm;
import io.realm.RealmResults;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

/**
 * The list always has exactly one row, so the many view fields below always point at the most
 * recently initialised row, and each call to initViewHolder re-points them.
 */
public class ActivityListAdapter extends AbsListViewAnnotatedAdapter implements StickyListHeadersAdapter, ActivityListAdapterBinder{
    private static final Logger log = LoggerFactory.getLogger(ActivityListAdapter.class);

    /**
     * These select which goal the user set in adjustGoals; the other two goals are derived from
     * it.
     */
    private static final int ADJUSTED_STEPS      = 0;
    private static final int ADJUSTED_CALORIES   = 1;
    private static final int ADJUSTED_DISTANCE   = 2;

    //Default
    private static final int DEFAULT_STEPS      = 10000;
    /**
     * DEFAULT_DISTANCE is in kilometres; getAndSetExistingGoalValues multiplies it by 1000 before
     * storing it in metres.
     */
    private static final int DEFAULT_CALORIES   = 2500;
    private static final int DEFAULT_DISTANCE   = 5;
    private static final int DEFAULT_SLEEP_TIME = 8;
    /**
     * Steps per second: adjustGoals divides a step count by it and then by 60 to get walking
     * minutes, e.g. 10000 / 2.25 / 60 ≈ 74 minutes.
     */
    private static final float AVERAGE_STEP_RATE = 2.25f;

    //Sleep
    private static final int MAX_SLEEP_TIME = 12;
    private static final int CURR_SLEEP_TIME = 2;

    //Rotations
    private static final int MAX_STEPS_ROTATION = 10000;
    private static final int MAX_CALORIES_ROTATION = 500;
    private static final int MAX_DISTANCE_ROTATION = 10;
    private static final int MAX_SLEEP_TIME_ROTATION = 12;

    /**
     * Stored distance goals are in metres; dividing by one of these gives kilometres or miles for
     * display.
     */
    private static final int METERS_TO_KM_COEFFICIENT = 1000;
    private static final int METERS_TO_MILES_COEFFICIENT = 1609;

    /**
     * Goals in display units: steps, calories, distance in km or miles depending on
     * Helpers.isMetricFormat, and sleep in hours. They mirror the stored goals once
     * getAndSetExistingGoalValues has run.
     */
    private float mCurrentStepsGoal;
    private float mCurrentCaloriesGoal;
    private float mCurrentDistanceGoal;
    private float mCurrentSleepGoal = 8;
    private EditMode mCurrentEditMode = EditMode.NONE;
    /**
     * True while a dial is in edit mode. The centre-label taps and the next changeEditMode call
     * save the goals only when it is set.
     */
    private boolean mSomethingToSave = false;
    private Context mContext;
    private Activity mActivity;

    /**
     * Today's totals in display units. handleActivityTotalsUpdateEvent fills them, and the share
     * button sends them paired with the goals.
     */
    private int mProgressStepsGoal;
    private int mProgressCaloriesGoal;
    private float mProgressDistanceGoal;
    private float mProgressSleepGoal;

    /**
     * Stays null until initViewHolder runs; handleActivityTotalsUpdateEvent does nothing while it
     * is null.
     */
    private View mActivityContainerView;

    private SimpleQuadrantView sleepQuadrantView;
    private SimpleQuadrantView stepsQuadrantView;
    private SimpleQuadrantView distanceQuadrantView;
    private SimpleQuadrantView caloriesQuadrantView;
    ImageView mSleepNeedle;
    ImageView mDistanceNeedle;
    ImageView mStepsNeedle;
    ImageView mCaloriesNeedle;

    SpokeView mSleepBack;
    SpokeView mDistanceBack;
    SpokeView mStepsBack;
    SpokeView mCaloriesBack;

    LinearLayout mStepsLL;
    LinearLayout mCaloriesLL;
    LinearLayout mSleepLL;
    LinearLayout mDistanceLL;

    TextView mStepsTV;
    TextView mSleepTV;
    TextView mDistanceTV;
    TextView mCaloriesTV;

    TextView mStepsTVLabel;
    TextView mSleepTVLabel;
    TextView mDistanceTVLabel;
    TextView mCaloriesTVLabel;

    TextView mSleepCenterTV;
    TextView mStepsCenterTV;
    TextView mDistanceCenterTV;
    TextView mCaloriesCenterTV;

    TextView mValueSleep;
    TextView mValueSteps;
    TextView mValueCalories;
    TextView mValueDistance;

    TextView mValueSleepMax;
    TextView mValueCaloriesMax;
    TextView mValueStepsMax;
    TextView mValueDistanceMax;

    private RelativeLayout mShareLayout;
    private Button mShareButton;
    private ScrollView mScrollView;
    private ImageView mArrowDownImageView;
    private TextView mExportDataLink;

    private View mScrollDummyView;
    private RelativeLayout mActivityLayout;
    private Button mActivityAlertsButton;
    private TextView mBadgeView;

    /**
     * viewSetUp creates these lazily, and they are handed to each ActivityNeedleTouchListener.
     * saveGoals calls setFullRotation on them, so viewSetUp must have run before any save.
     */
    QuadrantModel mSleepModel;
    QuadrantModel mStepsModel;
    QuadrantModel mCaloriesModel;
    QuadrantModel mDistanceModel;

    private LayoutInflater mInflater;
    private View mView;
    private CircularProgressBar mProgressBar;
    private ProperRatingBar mRatingBar;
    private ActionButton mGraphFAB;
    private ActionMode.Callback mContextModeCallback;
    private ActionMode mActionMode;

    /**
     * -1 means no quality has been received yet. The value is kept so a later initViewHolder can
     * apply it to a newly bound rating bar.
     */
    private int mSleepQuality = -1;
    /**
     * Opened with an ACTION_VIEW intent when the export link is tapped.
     */
    private static final String EXPORT_DATA_URL = "https://developer.watchvendor.example/platform/export/activity";
    private TextView mLinkStateImage;

    /**
     * The annotated-adapter processor reads this declaration. It gives the RowOneViewHolder type
     * and the initViewHolder/bindViewHolder pair for layout activity_info_row_1, with rowOne as
     * the view type number.
     */
    @ViewType(initMethod = true, layout = R.layout.activity_info_row_1, views = @ViewField(id = R.id.stepsValueTV, name = "title", type = TextView.class))
    public final int rowOne = 0;

    /**
     * The action mode and its callback come from the host. changeEditMode later replaces
     * mActionMode with the mode it starts itself.
     */
    public ActivityListAdapter(Activity activity, ActionMode mActionMode, ActionMode.Callback mContextModeCallback) {
            super(activity);

        mContext = activity;
        mActivity = activity;

        mInflater = LayoutInflater.from(mContext);

       this.mActionMode = mActionMode;
        this.mContextModeCallback = mContextModeCallback;

        // Derived goals are filled here only when a watch is connected and personal info exists,
        // and only if the calories or distance goal is still unset (-1).
        if( Helpers.isWatchConnected() && Helpers.hasPersonalInfo(mContext) ) {
            if( (SharedPreferencesHelper.getActiveGoal( Constants.GoalType.CALORIES, mContext ) == -1) ||
                    (SharedPreferencesHelper.getActiveGoal( Constants.GoalType.DISTANCE, mContext ) == -1) ) {
                float defaultSteps = SharedPreferencesHelper.getActiveGoal( Constants.GoalType.STEPS, mContext );
                // A stored steps goal above the maximum that Helpers reports for field 0 is
                // rewritten as that maximum minus 100. defaultSteps keeps the unclamped value only
                // for the -1 test below.
                if(defaultSteps > Helpers.getMaxValueForField(mContext, 0)) {
                    SharedPreferencesHelper.setActiveGoal(Helpers.getMaxValueForField(mContext, 0) - 100, Constants.GoalType.STEPS, mContext);
                }
                // An unset steps goal falls back to DEFAULT_STEPS. Otherwise the stored, possibly
                // clamped, steps value is read again, and adjustGoals derives and stores the
                // distance and calories goals from it.
                adjustGoals(ADJUSTED_STEPS, defaultSteps == -1 ? calculateDefaultGoal(Constants.GoalType.STEPS) : SharedPreferencesHelper.getActiveGoal( Constants.GoalType.STEPS, mContext ));
            }
        }
    }

    @Override
    public int getCount() {
        // A single row holds the whole dial layout, so getItem has no backing object and every id
        // is 0.
        return 1;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        View v;

        if (position == 0 && !SharedPreferencesHelper.getIsOfflineMode(mContext)) {

            v = mInflater.inflate(R.layout.header_activity_view, null);
            mActivityAlertsButton = (Button) v.findViewById(R.id.activityAlertsButton);
            mBadgeView = (TextView) v.findViewById(R.id.badgeView);
            mBadgeView.setTextSize(Utils.sp2px(mContext.getResources(), 3f));
            int color = mContext.getResources().getColor(android.R.color.black);
            mBadgeView.setTextColor(color);

            // RoundRectShape takes eight radii, an x and y pair for each corner, so every corner
            // gets the same 8 dp rounding for the badge background.
            int roundRadius = Utils.dpToPx(mContext, 8);
            float[] outerR = new float[]{roundRadius, roundRadius, roundRadius, roundRadius, roundRadius, roundRadius, roundRadius, roundRadius};

            RoundRectShape rr = new RoundRectShape(outerR, null, null);
            ShapeDrawable drawable = new ShapeDrawable(rr);
            drawable.getPaint().setColor(mContext.getResources().getColor(R.color.vector_yellow_color_pressed));
            mBadgeView.setBackground(drawable);

            mActivityAlertsButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(mContext, NotificationsAlertActivity.class);
                    mContext.startActivity(intent);
                }
            });

            // A Realm instance is opened just for this read. Every use of the results, including
            // get(0) and size(), happens before realm.close(), after which the live results can no
            // longer be read.
            Realm realm = Realm.getDefaultInstance();
            RealmResults<ActivityAlert> activityAlertRealmList = DatabaseManager.getInstance().getAllActivityAlerts(realm);

            int totalCalories = SharedPreferencesHelper.getTotalsCalories(this.mContext);

            // With no stored alerts, the button shows a running icon and a message based on
            // today's total calories, and the badge is hidden. Otherwise it shows the first
            // alert's icon and message, and the badge holds the alert count.
            if ((activityAlertRealmList == null) || (activityAlertRealmList.size() == 0)) {
                mActivityAlertsButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.running_man, 0, R.drawable.arrowdown, 0);
                mActivityAlertsButton.setText(ActivityAlertUtil.getActivityMessage(mContext, totalCalories));
                mBadgeView.setVisibility(View.INVISIBLE);
            } else {
                mActivityAlertsButton.setCompoundDrawablesWithIntrinsicBounds(ActivityAlertUtil.getIconResourceForActivityAlert(activityAlertRealmList.get(0)), 0, R.drawable.arrowdown, 0);
                mActivityAlertsButton.setText(activityAlertRealmList.get(0).getMessage());
                mBadgeView.setText("" + activityAlertRealmList.size());
                mBadgeView.setVisibility(View.VISIBLE);
            }
            realm.close();
        } else {
            TextView emptyView = new TextView(mContext);
            emptyView.setHeight(0);
            v = emptyView;
        }

        return v;
    }

    @Override
    public long getHeaderId(int position) {
        // Each position is its own header group; with one row there is one header.
        return position;
    }

    @Override
    public void initViewHolder(ActivityListAdapterHolders.RowOneViewHolder vh, View view, ViewGroup parent) {
        mActivityContainerView = view;
        mActivityLayout = (RelativeLayout) mActivityContainerView.findViewById(R.id.activityQuadrantsLayout);
        mShareLayout = (RelativeLayout) mActivityContainerView.findViewById(R.id.shareLayout);

        sleepQuadrantView = (SimpleQuadrantView) view.findViewById(R.id.sleepQuadrantView);
        stepsQuadrantView = (SimpleQuadrantView) view.findViewById(R.id.stepsQuadrantView);
        caloriesQuadrantView = (SimpleQuadrantView) view.findViewById(R.id.caloriesQuadrantView);
        distanceQuadrantView = (SimpleQuadrantView) view.findViewById(R.id.distanceQuadrantView);

        mSleepNeedle = (ImageView) view.findViewById(R.id.sleepNeedle);
        mDistanceNeedle = (ImageView) view.findViewById(R.id.distanceNeedle);
        mCaloriesNeedle = (ImageView) view.findViewById(R.id.caloriesNeedle);
        mStepsNeedle = (ImageView) view.findViewById(R.id.stepsNeedle);

        mSleepBack = (SpokeView) view.findViewById(R.id.sleepBack);
        mDistanceBack = (SpokeView) view.findViewById(R.id.distanceBack);
        mStepsBack = (SpokeView) view.findViewById(R.id.stepsBack);
        mCaloriesBack = (SpokeView) view.findViewById(R.id.caloriesBack);

        mStepsLL = (LinearLayout) view.findViewById(R.id.stepsLL);
        mCaloriesLL = (LinearLayout) view.findViewById(R.id.caloriesLL);
        mSleepLL = (LinearLayout) view.findViewById(R.id.sleepLL);
        mDistanceLL = (LinearLayout) view.findViewById(R.id.distanceLL);

        mStepsTV = (TextView) view.findViewById(R.id.stepsValueTV);
        mSleepTV = (TextView) view.findViewById(R.id.sleepValueTV);
        mDistanceTV = (TextView) view.findViewById(R.id.distanceValueTV);
        mCaloriesTV = (TextView) view.findViewById(R.id.caloriesValueTV);

        mStepsTVLabel = (TextView) view.findViewById(R.id.stepsTVLabel);
        mSleepTVLabel = (TextView) view.findViewById(R.id.sleepTVLabel);
        mDistanceTVLabel = (TextView) view.findViewById(R.id.distanceTVLabel);
        mCaloriesTVLabel = (TextView) view.findViewById(R.id.caloriesTVLabel);

        mDistanceCenterTV = (TextView) view.findViewById(R.id.distanceCenterTV);
        mSleepCenterTV = (TextView) view.findViewById(R.id.sleepCenterTV);
        mCaloriesCenterTV = (TextView) view.findViewById(R.id.caloriesCenterTV);
        mStepsCenterTV = (TextView) view.findViewById(R.id.stepsCenterTV);

        mValueSteps = (TextView) view.findViewById(R.id.valueSteps);
        mValueDistance = (TextView) view.findViewById(R.id.valueDistance);
        mValueCalories = (TextView) view.findViewById(R.id.valueCalories);
        mValueSleep = (TextView) view.findViewById(R.id.valueSleep);

        mValueSleepMax = (TextView) view.findViewById(R.id.valueSleepMax);
        mValueStepsMax = (TextView) view.findViewById(R.id.valueStepsMax);
        mValueCaloriesMax = (TextView) view.findViewById(R.id.valueCaloriesMax);
        mValueDistanceMax = (TextView) view.findViewById(R.id.valueDistanceMax);

        mScrollDummyView = view.findViewById(R.id.scrollDummyView);

        mActivityLayout = (RelativeLayout) view.findViewById(R.id.activityQuadrantsLayout);

        mScrollView = (ScrollView) view.findViewById(R.id.scrollView);
        mArrowDownImageView = (ImageView) view.findViewById(R.id.arrowDown);

        mShareButton = (Button) view.findViewById(R.id.shareButton);
        mProgressBar = (CircularProgressBar) view.findViewById(R.id.progress_bar);
        mRatingBar = (ProperRatingBar) view.findViewById(R.id.rating_bar);


        mExportDataLink = (TextView) view.findViewById(R.id.txtExport);
        // Adds the underline flag while keeping the label's other paint flags.
        mExportDataLink.setPaintFlags(mExportDataLink.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        mExportDataLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent exportIntent = new Intent(Intent.ACTION_VIEW);
                exportIntent.setData(Uri.parse(EXPORT_DATA_URL));
                mContext.startActivity(exportIntent);
            }
        });

        // Applies a sleep quality that arrived before this row existed; only values above 0 are
        // applied here.
        if(mSleepQuality > 0) {
            mRatingBar.setRating(mSleepQuality);
        }

        Display display = mActivity.getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mActivityLayout.getLayoutParams();
        boolean hasMenuKey  = ViewConfiguration.get(mActivity).hasPermanentMenuKey();
        boolean hasBackKey  = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);
        // With neither a permanent menu key nor a back key, on-screen navigation takes screen
        // space, so a larger allowance (200 dp against 152 dp) is subtracted from the display
        // height for the dial area.
        if (!hasMenuKey && !hasBackKey) {
            params.height = (int) (size.y - Utils.pxFromDp(mContext, 200f));

        } else {
            params.height = (int) (size.y - Utils.pxFromDp(mContext, 152f));
        }

        mShareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sharing needs the network. Online, the current goal and progress pairs go to
                // CloudManagerHandler.getShareLink while a spinner replaces the share icon.
                if (!NetworkUtils.isOnline(mContext)) {
                    Helpers.displayNotificationAlertDialog(mContext.getString(R.string.activity_share_no_internet), 1500, mContext);
                } else {
                    AnalyticsHelper.logEvent(mContext, AnalyticsHelper.AnalyticsCategory.ANALYTICS_CATEGORY_ACTIVITY,
                            AnalyticsHelper.AnalyticsAction.ANALYTICS_ACTION_SHARED, (AnalyticsHelper.AnalyticsLabel) null);
                    // Steps and calories goals are sent as ints; distance and sleep keep their
                    // fractional parts.
                    ShareValuesItem shareValuesItem = new ShareValuesItem(new CloudGoalValueModel((int) mCurrentStepsGoal, mProgressStepsGoal), new CloudGoalValueModel((int) mCurrentCaloriesGoal, mProgressCaloriesGoal),
                            new CloudGoalValueFloatModel(mCurrentDistanceGoal, mProgressDistanceGoal), new CloudGoalValueFloatModel(mCurrentSleepGoal, mProgressSleepGoal));

                    mProgressBar.setVisibility(View.VISIBLE);
                    mProgressBar.bringToFront();
                    mShareButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);

                    CloudManagerHandler.getShareLink(mContext, "goalAchievement", shareValuesItem, new Callback<ShareServerResponse>() {
                        @Override
                        public void success(ShareServerResponse shareServerResponse, Response response) {
                            mProgressBar.setVisibility(View.GONE);
                            mShareButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.share_icon, 0);

                            // A response without data or a URL is routed into failure(), so the
                            // spinner and icon are restored and the error dialog is shown in one
                            // place.
                            if (shareServerResponse.getData() != null && shareServerResponse.getData().getUrl() != null) {
                                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                                sharingIntent.setType("text/plain");
                                sharingIntent.putExtra(Intent.EXTRA_TEXT, shareServerResponse.getData().getUrl());
                                mContext.startActivity(Intent.createChooser(sharingIntent, mContext.getString(R.string.share_your_activity_data)));
                            } else {
                                this.failure(RetrofitError.unexpectedError("Unexpected", new Throwable()));
                            }
                        }

                        @Override
                        public void failure(RetrofitError error) {
                            log.error("Share generate link fail");
                            mProgressBar.setVisibility(View.GONE);
                            mShareButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.share_icon, 0);
                            Helpers.displayNotificationAlertDialog(mContext.getString(R.string.failed_share_link), 1500, mContext);
                        }
                    });
                }
            }
        });

        // A freshly bound row starts outside edit mode, so a stale pending save from a previous
        // row is dropped.
        mSomethingToSave = false;
        boolean hasPersonalInfo = Helpers.hasPersonalInfo(mContext);

        // Sleep and steps dials always use the enabled grey; the distance and calories dials
        // depend on personal info.
        setSpokeView(mSleepBack, true);
        setSpokeView(mStepsBack, true);
        initPersonalInfoDependantViews(hasPersonalInfo);

        // While a dial is being edited, its centre label acts as a save button: save, reload
        // totals, leave edit mode, then close the action mode. The flag is cleared before
        // changeEditMode(NONE), so that call does not save a second time.
        mStepsCenterTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mSomethingToSave) {
                    saveGoals();
                    handleActivityTotalsUpdateEvent(new ActivityTotalsUpdateEvent());
                    mSomethingToSave = false;
                    changeEditMode(EditMode.NONE);
                    if (mActionMode != null) {
                        mActionMode.finish();
                    }
                }
            }
        });
        // Same save-and-exit sequence as the steps centre label.
        mCaloriesCenterTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mSomethingToSave) {
                    saveGoals();
                    handleActivityTotalsUpdateEvent(new ActivityTotalsUpdateEvent());
                    mSomethingToSave = false;
                    changeEditMode(EditMode.NONE);
                    if (mActionMode != null) {
                        mActionMode.finish();
                    }
                }
            }
        });
        // Same save-and-exit sequence as the steps centre label.
        mSleepCenterTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mSomethingToSave) {
                    saveGoals();
                    handleActivityTotalsUpdateEvent(new ActivityTotalsUpdateEvent());
                    mSomethingToSave = false;
                    changeEditMode(EditMode.NONE);
                    if (mActionMode != null) {
                        mActionMode.finish();
                    }
                }
            }
        });
        // Same save-and-exit sequence as the steps centre label.
        mDistanceCenterTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mSomethingToSave) {
                    saveGoals();
                    handleActivityTotalsUpdateEvent(new ActivityTotalsUpdateEvent());
                    mSomethingToSave = false;
                    changeEditMode(EditMode.NONE);
                    if (mActionMode != null) {
                        mActionMode.finish();
                    }
                }
            }
        });

        // Steps and sleep enter edit mode directly. Distance and calories first need personal
        // info; without it, a dialog offers to open ActivityInfoActivity instead.
        stepsQuadrantView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeEditMode(EditMode.STEPS);
            }
        });

        distanceQuadrantView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!Helpers.hasPersonalInfo(mContext)) {
                    LayoutInflater layoutInflater = LayoutInflater.from(mContext);
                    View promptView = layoutInflater.inflate(R.layout.alert_message, null);
                    AlertDialog alertDialog = new AlertDialog.Builder(mContext, R.style.SettingsDialogStyle)
                            .setView(promptView)
                            .setPositiveButton(R.string.edit, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    Intent intent = new Intent(mContext, ActivityInfoActivity.class);
                                    mContext.startActivity(intent);
                                }
                            })
                            .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                // Cancel only dismisses the dialog.
                                public void onClick(DialogInterface dialog, int whichButton) {
                                }
                            }).create();
                    alertDialog.show();
                } else {
                    changeEditMode(EditMode.DISTANCE);
                }
            }
        });

        sleepQuadrantView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeEditMode(EditMode.SLEEP);
            }
        });

        caloriesQuadrantView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!Helpers.hasPersonalInfo(mContext)) {
                    LayoutInflater layoutInflater = LayoutInflater.from(mContext);
                    View promptView = layoutInflater.inflate(R.layout.alert_message, null);
                    AlertDialog alertDialog = new AlertDialog.Builder(mContext, R.style.SettingsDialogStyle)
                            .setView(promptView)
                            .setPositiveButton(R.string.edit, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    Intent intent = new Intent(mContext, ActivityInfoActivity.class);
                                    mContext.startActivity(intent);
                                }
                            })
                            .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                }
                            }).create();
                    alertDialog.show();
                } else {
                    changeEditMode(EditMode.CALORIES);
                }
            }
        });

        // Loads goals before the totals update below, because viewSetUp builds the QuadrantModels
        // from the goal fields. Otherwise steps, calories and distance would start with goal 0.
        getAndSetExistingGoalValues();

        handleActivityTotalsUpdateEvent(new ActivityTotalsUpdateEvent());

        // Sharing is hidden in offline mode, matching the empty header.
        if (SharedPreferencesHelper.getIsOfflineMode(mContext)) {
            mShareLayout.setVisibility(View.GONE);
        } else {
            mShareLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void bindViewHolder(ActivityListAdapterHolders.RowOneViewHolder vh, int position) {
    }

    /**
     * Divides by 100000 and truncates to two decimals, e.g. 123456 → 1.23456 → 123 → 1.23 km.
     */
    private float convertDistanceToKm(int centimeters) {
        float distanceKm = (float) (centimeters / 100000.0);
        distanceKm = (float) ((int) (distanceKm * 100) / 100.0);
        return distanceKm;
    }

    /**
     * Uses 160934 per mile and truncates, e.g. 500000 → 3.1068 → 3.10 miles.
     */
    private float convertDistanceToMiles(int centimeters) {
        float milesDistance = (float) centimeters / 160934;
        milesDistance = (float) ((int) (milesDistance*100) / 100.0);
        return milesDistance;
    }

    public void registerEvent() {
        // Registers with the Otto bus so the @Subscribe methods receive events. Each registration
        // needs a matching unregisterEvent, or the bus keeps delivering to this adapter.
        VectorApplication.getEventBus().register(this);
    }

    public void unregisterEvent() {
        VectorApplication.getEventBus().unregister(this);
    }

    @Subscribe
    public void handleSleepQualityEvent(SleepQualityEvent event) {
        log.debug("SLEEP QUALITY: " + event.getSleepQuality());

        // The value is kept even if no row is bound yet, so initViewHolder can apply it later.
        this.mSleepQuality = event.getSleepQuality();

        // Unlike initViewHolder, this also applies a quality of 0.
        if(mSleepQuality > -1 && mRatingBar != null) {
            mRatingBar.setRating(mSleepQuality);
        }
    }

    /**
     * A push stored new activity alerts: the header is built again from them.
     */
    @Subscribe
    public void handleRefreshActivityAlertsEvent(RefreshActivityAlertsEvent event) {
        notifyDataSetChanged();
    }

    private int calculateDefaultGoal(Constants.GoalType goalType) {
        // Distance comes back in kilometres and sleep in hours. A goal type outside the four cases
        // returns 0.
        int defaultValue = 0;

        switch (goalType) {
            case STEPS:
                defaultValue = DEFAULT_STEPS;
                break;
            case CALORIES:
                defaultValue = DEFAULT_CALORIES;
                break;
            case DISTANCE:
                defaultValue = DEFAULT_DISTANCE;
                break;
            case SLEEP:
                defaultValue = DEFAULT_SLEEP_TIME;
                break;
            default:
                log.debug("Should not get here. Check type of goal set in ActivityFragment.");
                break;
        }

        return defaultValue;
    }

    @Subscribe
    public void handleActivityTotalsUpdateEvent(ActivityTotalsUpdateEvent event) {
        if (mActivityContainerView != null) {

            mProgressStepsGoal = SharedPreferencesHelper.getTotalsSteps(mContext);
            mProgressSleepGoal = convertSleep(SharedPreferencesHelper.getTotalsSleep(mContext));
            if (Helpers.isMetricFormat(mContext)) {
                mProgressDistanceGoal = convertFromMetersToKm(SharedPreferencesHelper.getTotalsDistance(mContext));
            } else {
                mProgressDistanceGoal = convertFromMetersToMiles(SharedPreferencesHelper.getTotalsDistance(mContext));
            }
            mProgressCaloriesGoal = SharedPreferencesHelper.getTotalsCalories(mContext);

            this.viewSetUp(mProgressSleepGoal, mProgressStepsGoal, mProgressCaloriesGoal, mProgressDistanceGoal);
            mActivityContainerView.postInvalidate();
            this.distanceQuadrantView.invalidate();
            this.caloriesQuadrantView.postInvalidate();
            this.stepsQuadrantView.postInvalidate();
            this.sleepQuadrantView.invalidate();
        }
    }

    private float convertSleep(int quartersOfHour) {
        // result is hours in the integer part and minutes in the two decimals (e.g. 7.45 for 7h45m)
        int totalMinutes = quartersOfHour * 15;
        int hours = totalMinutes / 60;
        int modulo = totalMinutes % 60;
        return (hours*100 + modulo) / 100f;
    }

    /**
     * For example, 1234 m → 1.234 → 123 → 1.23 km.
     */
    private float convertFromMetersToKm(int meters) {
        // truncated to 2 decimals
        float kilometers = (float) (meters / 1000.0);
        kilometers = (float) ((int) (kilometers * 100) / 100.0);
        return kilometers;
    }

    private float convertFromMetersToMiles(int meters) {
        // Uses 1609 m per mile here: 5000 m becomes about 3.107, truncated to 3.10.
        float miles = (float) (meters / (double) METERS_TO_MILES_COEFFICIENT);
        miles = (float) ((int) (miles * 100) / 100.0);
        return miles;
    }

    private void handleSyncToWatch() {
        // Sends every active goal to the watch over BLE, whichever goal changed.
        BluetoothManager.sendGoals(mContext, Helpers.getActiveGoals(mContext));
    }

    public void setSleptTime(float currentSleep) {
        // Scales sleep against the fixed 12-hour maximum rather than the sleep goal.
        this.sleepQuadrantView.setValues(currentSleep, MAX_SLEEP_TIME, this.mContext.getResources().getColor(R.color.sleep_blue));
    }

    public void viewSetUp(float crtValueSleep, int crtValueSteps, int crtValueCalories, float crtValueDistance) {

        if(mStepsModel == null) {
            mStepsModel = new QuadrantModel(0, mCurrentStepsGoal, crtValueSteps, MAX_STEPS_ROTATION, (int)mCurrentStepsGoal / MAX_STEPS_ROTATION);
        } else {
            mStepsModel.setCurentValue(crtValueSteps);
        }

        if (mSleepModel == null) {
            mSleepModel = new QuadrantModel(0, mCurrentSleepGoal, crtValueSleep, MAX_SLEEP_TIME_ROTATION, (int) mCurrentSleepGoal / MAX_SLEEP_TIME_ROTATION);
        } else {
            mSleepModel.setCurentValue(crtValueSleep);
        }

        if (mDistanceModel == null) {
            mDistanceModel = new QuadrantModel(0, mCurrentDistanceGoal, crtValueDistance, MAX_DISTANCE_ROTATION, (int) mCurrentDistanceGoal / MAX_DISTANCE_ROTATION);
        } else {
            mDistanceModel.setCurentValue(crtValueDistance);
        }

        if (mCaloriesModel == null) {
            mCaloriesModel = new QuadrantModel(0, mCurrentCaloriesGoal, crtValueCalories, MAX_CALORIES_ROTATION, (int) mCurrentCaloriesGoal / MAX_CALORIES_ROTATION);
        } else {
            mCaloriesModel.setCurentValue(crtValueCalories);
        }

        this.sleepQuadrantView.setValues(crtValueSleep, mCurrentSleepGoal, this.mContext.getResources().getColor(R.color.sleep_blue));
        this.stepsQuadrantView.setValues(crtValueSteps, mCurrentStepsGoal, this.mContext.getResources().getColor(R.color.vector_yellow_color));

        // Without personal info, calories and distance dials draw 0 progress, though their goals
        // stay set.
        if (Helpers.hasPersonalInfo(mContext)) {
            this.caloriesQuadrantView.setValues(crtValueCalories, mCurrentCaloriesGoal, this.mContext.getResources().getColor(R.color.vector_yellow_color));
            this.distanceQuadrantView.setValues(crtValueDistance, mCurrentDistanceGoal, this.mContext.getResources().getColor(R.color.vector_yellow_color));
        } else {
            this.caloriesQuadrantView.setValues(0, mCurrentCaloriesGoal, this.mContext.getResources().getColor(R.color.vector_yellow_color));
            this.distanceQuadrantView.setValues(0, mCurrentDistanceGoal, this.mContext.getResources().getColor(R.color.vector_yellow_color));
        }

        // Reads the minutes back out of convertSleep's hours-and-minutes encoding: 7.45 → 745 −
        // 700 = 45 → "7:45", and 7.05 gives 5, padded to "05".
        double decimalpart = 100.f*crtValueSleep - Math.floor(crtValueSleep) * 100;
        String ignoredPart = "";
        if(decimalpart < 10){
            ignoredPart = "0"+String.valueOf((int)decimalpart);
        }else{
            ignoredPart = String.valueOf((int)decimalpart);
        }

        // A sleep total of exactly 0 shows the no-data string instead of "0:00".
        if (crtValueSleep == 0) {
            mValueSleep.setText(mContext.getString(R.string.no_data));
        } else {
            mValueSleep.setText(String.valueOf((int)crtValueSleep) + ":" + ignoredPart);
        }

        // MPAndroidChart's formatter with zero decimals and thousands separators.
        mValueSteps.setText(com.github.mikephil.charting.utils.Utils.formatNumber(crtValueSteps, 0, true));
        if (Helpers.hasPersonalInfo(mContext)) {
            mValueCalories.setText(com.github.mikephil.charting.utils.Utils.formatNumber(crtValueCalories, 0, true));
            String distanceInd = "";

            if (Helpers.isMetricFormat(mContext)) {
                distanceInd = mContext.getString(R.string.km_short);
            } else {
                distanceInd = mContext.getString(R.string.miles_short);
            }
            if (crtValueDistance == 0) {
                mValueDistance.setText("0 " + distanceInd);
            } else {
                // Distance is already truncated to two decimals by the converters, so
                // String.valueOf shows at most two, e.g. "3.1 km".
                mValueDistance.setText(String.valueOf(crtValueDistance) + " " + distanceInd);
            }
        } else {
            mValueCalories.setText("");
            mValueDistance.setText("");
        }

        // Refreshes the goal labels after every totals update; this can also store default goals
        // and sync them when any are still unset.
        this.getAndSetExistingGoalValues();
    }

    public void saveGoals() {
        // Parses the four edit labels and compares each with its current goal; only changed goals
        // are stored. Each of the steps, calories and distance branches resets the other two
        // locals to the values it just derived, so later branches see no change and at most one of
        // the three cascades. Sleep is handled on its own. The method ends by flagging the change,
        // syncing the watch and triggering a cloud sync.
        Float distance;
        Float steps;
        Float calories;
        Float sleep;

        // The locale-aware format with pattern #0.00 reads the labels written by
        // getAndSetExistingGoalValues and the needle listeners. If any label fails to parse, all
        // four fall back to the fixed values in the catch.
        DecimalFormat df = DateTimeUtils.getVectorDecimalFormat(mContext.getResources().getConfiguration().locale);
        df.applyPattern("#0.00");
        try {
            distance = df.parse(mDistanceTV.getText().toString()).floatValue();
            steps = df.parse(mStepsTV.getText().toString()).floatValue();
            calories = df.parse(mCaloriesTV.getText().toString()).floatValue();
            sleep = df.parse(mSleepTV.getText().toString()).floatValue();
        } catch (ParseException e) {
            //use default parameters
            distance = 8f;
            steps = 10000f;
            calories = 3500f;
            sleep = 8f;
        }

        // steps is a Float and unboxes, so this is a numeric comparison.
        if (steps != mCurrentStepsGoal) {
            SharedPreferencesHelper.setActiveGoal(steps, Constants.GoalType.STEPS, mContext);
            mCurrentStepsGoal = steps;
            mStepsModel.setFullRotation((int) mCurrentStepsGoal / MAX_STEPS_ROTATION);

            adjustGoals(ADJUSTED_STEPS, steps);

            // Calories and distance are re-read from the goals adjustGoals just stored; the
            // distance goal is stored in metres.
            mCurrentCaloriesGoal = (int) SharedPreferencesHelper.getActiveGoal(Constants.GoalType.CALORIES, mContext);
            mCaloriesModel.setFullRotation((int) (mCurrentCaloriesGoal / (float) MAX_CALORIES_ROTATION));
            mCaloriesTV.setText("" + (int) mCurrentCaloriesGoal);

            int maxValue = (int) SharedPreferencesHelper.getActiveGoal(Constants.GoalType.DISTANCE, mContext);
            int coeficient = 0;
            if (Helpers.isMetricFormat(mContext)) {
                coeficient = METERS_TO_KM_COEFFICIENT;
                mCurrentDistanceGoal = maxValue / (float) METERS_TO_KM_COEFFICIENT;
            } else {
                coeficient = METERS_TO_MILES_COEFFICIENT;
                mCurrentDistanceGoal = maxValue / (float) METERS_TO_MILES_COEFFICIENT;
            }
            mDistanceModel.setFullRotation((int) (mCurrentDistanceGoal / (float) MAX_DISTANCE_ROTATION));
            // Uses the same #0.00 pattern, e.g. 7434 m → "7.43" km, or 7434 / 1609 → "4.62" miles.
            mDistanceTV.setText("" + df.format(maxValue / (float) coeficient));

            // Re-reads the label just written from the same calorie goal, so the calories branch
            // below finds no change.
            calories = Float.parseFloat(mCaloriesTV.getText().toString());
            // Matching the new distance goal keeps the distance branch from adjusting again.
            distance = mCurrentDistanceGoal;
            AnalyticsHelper.logEvent(mContext, AnalyticsHelper.AnalyticsCategory.ANALYTICS_CATEGORY_STEPS_GOAL, AnalyticsHelper.AnalyticsAction.ANALYTICS_ACTION_SET, (String) null, steps.longValue());
        }
        if (calories != mCurrentCaloriesGoal) {
            SharedPreferencesHelper.setActiveGoal(calories, Constants.GoalType.CALORIES, mContext);
            mCurrentCaloriesGoal = calories;
            mCaloriesModel.setFullRotation((int) mCurrentCaloriesGoal / MAX_CALORIES_ROTATION);

            adjustGoals(ADJUSTED_CALORIES, calories);

            int maxValue = (int) SharedPreferencesHelper.getActiveGoal(Constants.GoalType.DISTANCE, mContext);

            int coeficient = 0;
            if (Helpers.isMetricFormat(mContext)) {
                coeficient = METERS_TO_KM_COEFFICIENT;
                mCurrentDistanceGoal = maxValue / (float) METERS_TO_KM_COEFFICIENT;
            } else {
                coeficient = METERS_TO_MILES_COEFFICIENT;
                mCurrentDistanceGoal = maxValue / (float) METERS_TO_MILES_COEFFICIENT;
            }
            mDistanceModel.setFullRotation((int) (mCurrentDistanceGoal / (float) MAX_DISTANCE_ROTATION));
            mDistanceTV.setText("" + df.format(maxValue / (float) coeficient));

            mCurrentStepsGoal = (int) SharedPreferencesHelper.getActiveGoal(Constants.GoalType.STEPS, mContext);
            mStepsModel.setFullRotation((int) (mCurrentStepsGoal / (float) MAX_STEPS_ROTATION));
            mStepsTV.setText("" + (int) mCurrentStepsGoal);

            Log.d("VALUE", mCurrentDistanceGoal + " " + mCurrentStepsGoal);

            // Matching the new distance goal keeps the distance branch from running; steps were
            // re-read above.
            distance = mCurrentDistanceGoal;
            AnalyticsHelper.logEvent(mContext, AnalyticsHelper.AnalyticsCategory.ANALYTICS_CATEGORY_CALORIES_GOAL, AnalyticsHelper.AnalyticsAction.ANALYTICS_ACTION_SET, (String) null, calories.longValue());
        }
        if (distance != mCurrentDistanceGoal) {
            // Converts the display distance back to metres for storage: 5 km → 5000 m, or 3 miles
            // → 4827 m.
            if (Helpers.isMetricFormat(mContext)) {
                SharedPreferencesHelper.setActiveGoal(distance * METERS_TO_KM_COEFFICIENT, Constants.GoalType.DISTANCE, mContext);
            } else {
                SharedPreferencesHelper.setActiveGoal(distance * METERS_TO_MILES_COEFFICIENT, Constants.GoalType.DISTANCE, mContext);
            }
            mCurrentDistanceGoal = distance;
            mDistanceModel.setFullRotation((int) mCurrentDistanceGoal / MAX_DISTANCE_ROTATION);

            adjustGoals(ADJUSTED_DISTANCE, distance);

            mCurrentStepsGoal = (int) SharedPreferencesHelper.getActiveGoal(Constants.GoalType.STEPS, mContext);
            mStepsModel.setFullRotation((int) (mCurrentStepsGoal / (float) MAX_STEPS_ROTATION));
            mStepsTV.setText("" + (int) mCurrentStepsGoal);

            mCurrentCaloriesGoal = (int) SharedPreferencesHelper.getActiveGoal(Constants.GoalType.CALORIES, mContext);
            mCaloriesModel.setFullRotation((int) (mCurrentCaloriesGoal / (float) MAX_CALORIES_ROTATION));
            mCaloriesTV.setText("" + (int) mCurrentCaloriesGoal);

            AnalyticsHelper.logEvent(mContext, AnalyticsHelper.AnalyticsCategory.ANALYTICS_CATEGORY_DISTANCE_GOAL, AnalyticsHelper.AnalyticsAction.ANALYTICS_ACTION_SET, (String) null, distance.longValue());
        }
        if (sleep != mCurrentSleepGoal) {
            SharedPreferencesHelper.setActiveGoal(sleep, Constants.GoalType.SLEEP, mContext);
            mCurrentSleepGoal = sleep;
            // Sleep has no derived goals, so only its own model is updated.
            mSleepModel.setFullRotation((int) mCurrentSleepGoal / MAX_SLEEP_TIME_ROTATION);
            AnalyticsHelper.logEvent(mContext, AnalyticsHelper.AnalyticsCategory.ANALYTICS_CATEGORY_SLEEP_GOAL, AnalyticsHelper.AnalyticsAction.ANALYTICS_ACTION_SET, (String) null, sleep.longValue());
        }

        // Records in a boolean preference that goals were changed.
        SharedPreferencesHelper.setBooleanPreference("flag_changed_goals", true, mContext);

        handleSyncToWatch();

        Helpers.triggerUserSettingsSyncToCloud(mContext);
    }

    public void getAndSetExistingGoalValues() {
        // Loads the four stored goals, where -1 means unset. An unset goal is replaced by its
        // default and stored. The method converts distance to display units and fills the max
        // labels and the edit labels, and it pushes goals to the watch only if a default was
        // written.
        float steps = SharedPreferencesHelper.getActiveGoal(Constants.GoalType.STEPS, mContext );
        float calories = SharedPreferencesHelper.getActiveGoal( Constants.GoalType.CALORIES, mContext );
        float distance = SharedPreferencesHelper.getActiveGoal( Constants.GoalType.DISTANCE, mContext );
        float sleep = SharedPreferencesHelper.getActiveGoal( Constants.GoalType.SLEEP, mContext );

        boolean isDoingDefaultGoalSetup = false;

        if (steps == -1) {
            steps = calculateDefaultGoal( Constants.GoalType.STEPS );
            SharedPreferencesHelper.setActiveGoal(steps, Constants.GoalType.STEPS, mContext);
            isDoingDefaultGoalSetup = true;
        }

        mCurrentStepsGoal = steps;
        mValueStepsMax.setText("" + (int)Math.round(steps));

        if (calories == -1) {
            calories = calculateDefaultGoal( Constants.GoalType.CALORIES );
            SharedPreferencesHelper.setActiveGoal(calories, Constants.GoalType.CALORIES, mContext);
            isDoingDefaultGoalSetup = true;
        }
        mCurrentCaloriesGoal = calories;

        if (Helpers.hasPersonalInfo(mContext)) {
            mValueCaloriesMax.setText("" + (int) Math.round(calories));
        } else {
            mValueCaloriesMax.setText("");
        }

        if (distance == -1) {
            // The default 5 km is stored as 5000 m, like every distance goal.
            distance = calculateDefaultGoal( Constants.GoalType.DISTANCE ) * 1000;
            SharedPreferencesHelper.setActiveGoal(distance, Constants.GoalType.DISTANCE, mContext);
            isDoingDefaultGoalSetup = true;
        }
        float distanceNumber;
        int coeficient = 0;
        if (Helpers.isMetricFormat(mContext)) {
            distanceNumber = distance/METERS_TO_KM_COEFFICIENT;
            coeficient = METERS_TO_KM_COEFFICIENT;
        } else {
            distanceNumber = distance/METERS_TO_MILES_COEFFICIENT;
            coeficient = METERS_TO_MILES_COEFFICIENT;
        }
        mCurrentDistanceGoal = distanceNumber;
        DecimalFormat df;
        df = DateTimeUtils.getVectorDecimalFormat();
        df.applyPattern("#0.00");

        if (Helpers.hasPersonalInfo(mContext)) {
            String distanceInd = "";
            log.debug("ACTIVITY: IS METRIC = " + Helpers.isMetricFormat(mContext));
            if (Helpers.isMetricFormat( mContext )) {
                distanceInd = mContext.getString(R.string.km_short);
            } else {
                distanceInd = mContext.getString(R.string.miles_short);
            }
            String distanceMaxValue = "";
            // A zero distance shows "0 " instead of "0.00 ".
            if (distance == 0) {
                distanceMaxValue = "0 ";
            } else {
                distanceMaxValue = df.format(distance / coeficient) + " ";
            }
            distanceMaxValue += distanceInd;

            mValueDistanceMax.setText(distanceMaxValue);
        } else {
            mValueDistanceMax.setText("");
        }

        if (sleep == -1) {
            sleep = calculateDefaultGoal( Constants.GoalType.SLEEP );
            SharedPreferencesHelper.setActiveGoal( sleep, Constants.GoalType.SLEEP, mContext );
            isDoingDefaultGoalSetup = true;
        }

        // The sleep goal is truncated to whole hours, e.g. 7.5 → 7.
        mCurrentSleepGoal = (int) sleep;
        mValueSleepMax.setText((int)sleep + " " + mContext.getString( R.string.hours_short ));
        mDistanceTV.setText(String.valueOf(df.format(distance/coeficient)));
        // String.valueOf on a float yields text such as "10000.0"; saveGoals parses these labels
        // back.
        mSleepTV.setText(String.valueOf(mCurrentSleepGoal));
        mCaloriesTV.setText(String.valueOf(mCurrentCaloriesGoal));
        mStepsTV.setText(String.valueOf(mCurrentStepsGoal));

        // Syncs only when defaults were written, so an ordinary label refresh does not resend
        // goals.
        if(isDoingDefaultGoalSetup) {
            handleSyncToWatch();
        }

    }

    public void computeCurrentStatusForGoals() {
        //get current day and reset values
        List<ActivityEntry> activityEntryList = getActivityEntriesForCrtDay();

        int progressDistance = 0;
        mProgressDistanceGoal = 0;
        mProgressStepsGoal = 0;
        mProgressCaloriesGoal = 0;
        mProgressSleepGoal = 0;

        for (ActivityEntry entry : activityEntryList) {
            progressDistance += entry.distance;
            mProgressStepsGoal += entry.steps;
            mProgressCaloriesGoal += entry.calories;
        }
        // Integer division shrinks the raw calorie sum, e.g. 250,000,000 → 2500.
        mProgressCaloriesGoal = mProgressCaloriesGoal / (100000);

        // The distance sum is scaled with the same divide by 100000 and two-decimal truncation as
        // convertDistanceToKm.
        mProgressDistanceGoal = convertDistanceToKm(progressDistance);

        mProgressCaloriesGoal += SharedPreferencesHelper.getActivityInProgressForCalories(mContext);
        mProgressDistanceGoal += SharedPreferencesHelper.getActivityInProgressForDistance(mContext);
        mProgressStepsGoal += SharedPreferencesHelper.getActivityInProgressForSteps(mContext);
        // fixed sleep value
        mProgressSleepGoal += 2.0f;
    }

    /**
     * Holds one row's steps, distance and calories from the activity content provider.
     */
    private class ActivityEntry {
        public int calories;
        public float distance;
        public int steps;
    }

    private List<ActivityEntry> getActivityEntriesForCrtDay() {
        // Finds the start of the local day by subtracting the current hour, minute and second from
        // the current epoch seconds. At 14:30:15 that subtracts 52215 seconds, so the query
        // returns only rows from today's midnight onward.
        Time time = new Time();
        time.setToNow();
        int currentTimeInMillis = (int)(time.toMillis(false) / 1000);
        int timeInSeconds = currentTimeInMillis - time.hour*60*60 - time.minute*60 - time.second; //starting time to query db and get all the activities from current day. This will ensure reset at 00:00

        List<ActivityEntry> activityEntryList = new ArrayList<ActivityEntry>();

        ContentResolver contentResolver = mContext.getContentResolver();
        String selection = "timestamp >= " + timeInSeconds;
        String projection[] = new String[] {"value",
                "distance",
                "calories",
                "timestamp"};
        Cursor cursor = contentResolver.query(VectorContentProvider.CONTENT_URI_ACTIVITY, projection, selection, null, null);

        // A null cursor yields an empty list. The cursor is closed after every row has been copied
        // out.
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    int value = cursor.getInt(cursor.getColumnIndex("value"));
                    int distance = cursor.getInt(cursor.getColumnIndex("distance"));
                    int calories = cursor.getInt(cursor.getColumnIndex("calories"));
                    ActivityEntry current = new ActivityEntry();
                    current.calories = calories;
                    current.steps = value;
                    current.distance = distance;

                    activityEntryList.add(current);

                } while (cursor.moveToNext());
            }

            cursor.close();
        }

        return activityEntryList;
    }

    public void initPersonalInfoDependantViews(boolean hasPersonalInfo) {
        // Greys out the distance and calories spokes when personal info is missing, zeroes their
        // dials, blanks their value and max labels, and disables their captions. The blanking
        // happens only in the false case.
        setSpokeView(mDistanceBack, hasPersonalInfo);
        setSpokeView(mCaloriesBack, hasPersonalInfo);

        if (!hasPersonalInfo) {
            caloriesQuadrantView.setValues(0, mCurrentCaloriesGoal, this.mContext.getResources().getColor(R.color.vector_yellow_color));
            distanceQuadrantView.setValues(0, mCurrentDistanceGoal, this.mContext.getResources().getColor(R.color.vector_yellow_color));
            mValueCalories.setText("");
            mValueDistance.setText("");
            mValueCaloriesMax.setText("");
            mValueDistanceMax.setText("");
            mCaloriesTVLabel.setEnabled(hasPersonalInfo);
            mDistanceTVLabel.setEnabled(hasPersonalInfo);
        }
    }

    public void setSpokeView(SpokeView view, boolean hasPersonalInfo) {
        // Draws 60 spokes with 1 dp strokes, 8 dp padding and 40% radius for both spoke sets, in
        // the enabled or disabled grey.
        float one_dp = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1f, mContext.getResources().getDisplayMetrics());
        int colorToSet;
        if (hasPersonalInfo) {
            colorToSet = mContext.getResources().getColor(R.color.activity_wheel_grey);
        } else {
            colorToSet = mContext.getResources().getColor(R.color.activity_wheel_grey_disabled);
        }

        view.setSpokesNo(60);
        view.setSpokeBStrokeWidth((int)(one_dp * 1));
        view.setSpokeAStrokeWidth((int)(one_dp * 1));
        view.setSpokeAPercent(100);
        view.setSpokeBPercent(-1);
        view.setSpokeBColor(colorToSet);
        view.setSpokeAColor(colorToSet);
        view.setDrawAllBSpokes(false);
        view.setClickable(false);
        view.setSpokeBPadding((int)(one_dp * 8));
        view.setSpokeAPadding((int)(one_dp * 8));
        view.setSpokeARadiusPercent(40);
        view.setSpokeBRadiusPercent(40);
    }

    /**
     * Says which dial is in goal editing; NONE shows every dial in display form.
     */
    public enum EditMode {
        NONE, STEPS, CALORIES, SLEEP, DISTANCE
    }

    public void changeEditMode(EditMode mode) {
        // A null mode makes all four flags false, the same as NONE.
        final boolean setStepsGoal = (mode != null && mode == EditMode.STEPS) ? true : false;
        final boolean setDistanceGoal = (mode != null && mode == EditMode.DISTANCE) ? true : false;
        final boolean setSleepGoal = (mode != null && mode == EditMode.SLEEP) ? true : false;
        final boolean setCaloriesGoal = (mode != null && mode == EditMode.CALORIES) ? true : false;

        // Without a connected watch, the method only shows an alert and returns; no save happens
        // and the current edit state stays as it was.
        if (!Helpers.isWatchConnected()) {
            Helpers.displayNotificationAlertDialog(mContext.getResources().getText(R.string.alert_watch_not_connected) + "",
                    1500, mContext);
            return;
        }

        if (mode != EditMode.NONE) {
            // The host activity must be a BaseActivity, because the support action mode is started
            // from it.
            mActionMode = ((BaseActivity)mActivity).startSupportActionMode(mContextModeCallback);
        }

        if (mActionMode != null) {
            mActionMode.setTitle(mContext.getString(R.string.edit_goal));
        }

        // The sleep needle turns once per MAX_SLEEP_TIME hours. Each widget gets a new listener
        // carrying the new mode; only the widget whose flag is true switches to edit form.
        setActivityWidget(mSleepBack, sleepQuadrantView, mSleepNeedle, mCurrentSleepGoal, MAX_SLEEP_TIME, mSleepLL, mSleepTV, mSleepCenterTV, mSleepTVLabel, mValueSleepMax, new ActivityNeedleTouchListener(mContext, mSleepNeedle, mSleepTV, mSleepBack, mSleepModel, false, mode), mContext.getString(R.string.hours_short), setSleepGoal);

        setActivityWidget(mStepsBack, stepsQuadrantView, mStepsNeedle, mCurrentStepsGoal, MAX_STEPS_ROTATION, mStepsLL, mStepsTV, mStepsCenterTV, mStepsTVLabel, mValueStepsMax, new ActivityNeedleTouchListener(mContext, mStepsNeedle, mStepsTV, mStepsBack, mStepsModel, true, mode), "", setStepsGoal);

        // Distance and calories widgets are switched only when personal info exists, matching the
        // dialog their quadrants show otherwise.
        if (Helpers.hasPersonalInfo(mContext)) {
            setActivityWidget(mDistanceBack, distanceQuadrantView, mDistanceNeedle, mCurrentDistanceGoal, MAX_DISTANCE_ROTATION, mDistanceLL, mDistanceTV, mDistanceCenterTV, mDistanceTVLabel, mValueDistanceMax, new ActivityNeedleTouchListener(mContext, mDistanceNeedle, mDistanceTV, mDistanceBack, mDistanceModel, true, mode), Helpers.isMetricFormat(mContext) ? mContext.getString(R.string.km_short) : mContext.getString(R.string.miles_short), setDistanceGoal);

            setActivityWidget(mCaloriesBack, caloriesQuadrantView, mCaloriesNeedle, mCurrentCaloriesGoal, MAX_CALORIES_ROTATION, mCaloriesLL, mCaloriesTV, mCaloriesCenterTV, mCaloriesTVLabel, mValueCaloriesMax, new ActivityNeedleTouchListener(mContext, mCaloriesNeedle, mCaloriesTV, mCaloriesBack, mCaloriesModel, true, mode), "", setCaloriesGoal);
        }
        // This runs after the widgets are reset, while the edit labels still hold the values
        // picked on the needle. Switching from one dial straight to another saves the first dial's
        // goal before the second enters editing.
        if (mSomethingToSave) {
            saveGoals();
            handleActivityTotalsUpdateEvent(new ActivityTotalsUpdateEvent());
            mSomethingToSave = false;
        }
        // Any mode other than NONE leaves a save pending for the next mode change or centre-label
        // tap.
        if (mode != null && mode != EditMode.NONE) {
            mSomethingToSave = true;
        }
        mCurrentEditMode = mode;
    }

    public void setActivityWidget(SpokeView backgroundWheel, SimpleQuadrantView quadrantView, ImageView needle, float current, int maxValue, LinearLayout labels, TextView goalTV, TextView labelCenterTV, TextView tvLabel, TextView labelMax, ActivityNeedleTouchListener listener, String units, boolean setGoal) {
        // In edit form, the quadrant hides and the needle appears, rotated 360 degrees per
        // maxValue; an 8-hour sleep goal on the 12-hour scale gives 8 × 100 / 12 × 3.6 = 240
        // degrees. The rounded goal is shown under a "set goal" caption, and the wheel gets the
        // touch listener.
        if (setGoal) {
            quadrantView.setVisibility(View.INVISIBLE);
            needle.setVisibility(View.VISIBLE);
            needle.setRotation(((float) (current * 100 / maxValue)) * 3.6f);

            labels.setVisibility(View.INVISIBLE);
            labelCenterTV.setVisibility(View.VISIBLE);
            labelCenterTV.setText(R.string.set_goal);
            goalTV.setVisibility(View.VISIBLE);
            goalTV.setText(String.valueOf(Math.round(current)));

            backgroundWheel.setOnTouchListener(listener);

            tvLabel.setVisibility(View.INVISIBLE);
        } else {
            // In display form, the max label is rebuilt from the edit label and the dial widgets
            // are shown again.
            try {
                if (tvLabel != null) {
                    tvLabel.setVisibility(View.VISIBLE);
                }

                // A widget whose current value equals the distance goal keeps the label's decimal
                // text. Others parse and round it, e.g. "10000.0" → "10000".
                if (current == mCurrentDistanceGoal) {
                    labelMax.setText( goalTV.getText().toString() + " " + units);
                } else {
                    labelMax.setText( Math.round (Float.parseFloat(goalTV.getText().toString())) + " " + units);
                }

                quadrantView.setVisibility(View.VISIBLE);
                needle.setVisibility(View.INVISIBLE);
                labels.setVisibility(View.VISIBLE);
                labelCenterTV.setVisibility(View.INVISIBLE);
                goalTV.setVisibility(View.INVISIBLE);
            } catch (Exception ex) {
                log.error("setActivityWidget: exception  " + ex.getMessage());
            }
        }
    }

    private void adjustGoals(int adjustedField, float valueForAdjustedField) {
        // Derives the other two goals from the one the user set. The estimate uses height, a
        // gender stride factor and the base value from Helpers.getCaloriesBase. Steps and distance
        // are linked by stride; calories come from walking minutes at a MET for the walking speed
        // plus the base rate for the rest of the day.
        int userHeight = SharedPreferencesHelper.getActivityInfoHeight(mContext);
        double BMR = Helpers.getCaloriesBase(mContext);

        double topBodyFactor;
        if (SharedPreferencesHelper.getActivityInfoGender(mContext) == ActivityInfoFragment.GENDER_FEMALE) {
            topBodyFactor = 0.415;
        } else {
            topBodyFactor = 0.413;
        }

        // Stride is factor × height; at height 180 for a non-female user, that is 0.413 × 180 =
        // 74.34.
        double strideLength = topBodyFactor * SharedPreferencesHelper.getActivityInfoHeight(mContext);
        // Stride × 2.25 steps per second / 100 gives metres per second, × 3.6 gives km/h, and ×
        // 0.625 gives mph. For a 74.34 stride, that is about 3.76.
        double speed = strideLength * AVERAGE_STEP_RATE / 100 * 3.6 * 0.625;
        // MET as a polynomial of walking speed
        double MET = 0.0026*Math.pow(speed, 4) - 0.0712*Math.pow(speed, 3) + 0.6191*Math.pow(speed, 2) - 0.3345*speed + 1.0448;

        switch (adjustedField) {

            case ADJUSTED_STEPS:
                // 10000 steps × 0.413 × 180 / 100000 = 7.434 km, stored as 7434 m.
                double value =  (valueForAdjustedField * topBodyFactor * userHeight / 100000 ) * 1000; //save in meters
                SharedPreferencesHelper.setActiveGoal((float)value, Constants.GoalType.DISTANCE, mContext);

                // For example, 10000 / 2.25 / 60 ≈ 74.07 minutes of walking.
                double stepsInMinutes = valueForAdjustedField / AVERAGE_STEP_RATE / 60.0f;
                double caloriesIn24hCycle = BMR / 24;
                //calories burned for walking this many anount of minutes during a 24 hour cycle, excluding the ones spent during sleep
                double caloriesByDoingSteps = caloriesIn24hCycle * MET * stepsInMinutes/60;
                double caloriesDuringSleep = caloriesIn24hCycle * (24 - stepsInMinutes/60);
                // With a base of 1800, the hourly rate is 75. Walking adds 75 × 5.28 × 1.235 ≈
                // 489, the remaining 22.77 hours add about 1707, and the total is about 2196.
                double totalCalories = caloriesByDoingSteps + caloriesDuringSleep;
                SharedPreferencesHelper.setActiveGoal((float)totalCalories, Constants.GoalType.CALORIES, mContext);

                break;

            case ADJUSTED_CALORIES:
                // Inverts the steps formula: 1440 × (2196 − 1800) / (1800 × 4.28) ≈ 74 minutes,
                // giving about 9990 steps at 2.25 steps per second.
                double totalMinutes = 1440.0f * (valueForAdjustedField - BMR) / (BMR * (MET-1));
                float steps = (float)(totalMinutes * AVERAGE_STEP_RATE * 60);
                SharedPreferencesHelper.setActiveGoal(steps, Constants.GoalType.STEPS, mContext);

                double distanceKm = steps * topBodyFactor * userHeight / 100000;
                SharedPreferencesHelper.setActiveGoal((float)distanceKm * 1000, Constants.GoalType.DISTANCE, mContext);
                break;
            case ADJUSTED_DISTANCE:
                //convert miles to km when needed, then divide by step length to obtain number of steps
                float distanceGoalKm = (!Helpers.isMetricFormat(mContext)) ? ( valueForAdjustedField * 1609.0f / 1000.0f ) : valueForAdjustedField;

                float stepsGoal = (float)((distanceGoalKm) * 100000 / (userHeight * topBodyFactor));
                SharedPreferencesHelper.setActiveGoal(stepsGoal, Constants.GoalType.STEPS, mContext);

                // The calorie goal then follows the same walking-minutes formula as the steps
                // case, using the derived steps goal.
                stepsInMinutes = stepsGoal / AVERAGE_STEP_RATE / 60.0f;
                caloriesIn24hCycle = BMR / 24;
                //calories burned for walking this many anount of minutes during a 24 hour cycle, excluding the ones spent during sleep
                caloriesByDoingSteps = caloriesIn24hCycle * MET * stepsInMinutes/60;
                caloriesDuringSleep = caloriesIn24hCycle * (24 - stepsInMinutes/60);
                totalCalories = caloriesByDoingSteps + caloriesDuringSleep;
                SharedPreferencesHelper.setActiveGoal((float)totalCalories, Constants.GoalType.CALORIES, mContext);
                break;
        }
    }
}
