/*
 * Shares the user's activity progress to Facebook once fresh totals have arrived from the watch.
 * shareActivity subscribes to the event bus and asks the watch over Bluetooth for activity since
 * the last sync. The next ActivityTotalsUpdateEvent unsubscribes and runs the share, so each
 * request yields at most one share. The share pairs each goal with its current total, asks the
 * cloud for a share link and posts it through the Facebook SDK, and outcomes are reported as
 * alerts sent to the watch. Without a Facebook access token, the account screen is opened instead.
 */
package com.jalveza.android.managers.incoming_data_handlers;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.facebook.AccessToken;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.ShareApi;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.squareup.otto.Subscribe;
import com.jalveza.android.R;
import com.jalveza.android.VectorApplication;
import com.jalveza.android.cloud_communication.CloudManagerHandler;
import com.jalveza.android.events.ActivityTotalsUpdateEvent;
import com.jalveza.android.models.AlertMessage;
import com.jalveza.android.models.AlertWatchFlags;
import com.jalveza.android.models.CloudGoalValueFloatModel;
import com.jalveza.android.models.CloudGoalValueModel;
import com.jalveza.android.models.ShareServerResponse;
import com.jalveza.android.models.ShareValuesItem;
import com.jalveza.android.service.ble.BluetoothManager;
import com.jalveza.android.ui.tabmenufragments.settings.AccountProfileActivity;
import com.jalveza.android.utils.Constants;
import com.jalveza.android.utils.Helpers;
import com.jalveza.android.utils.SharedPreferencesHelper;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class SocialMediaManager {

    private static final Logger log = LoggerFactory.getLogger(SocialMediaManager.class);

    private Context mContext;
    /**
     * True from registerToEventBus until unregisterToEventBus; while true, shareActivity ignores
     * further calls so only one request is pending at a time.
     */
    private boolean isRegistered;

    public SocialMediaManager(Context context) {

        this.mContext = context;
    }

    private void shareActivityToFacebook(final Context context) {

        // Totals come from shared preferences, which are read only after the totals update event
        // has fired.
        int crtSteps = SharedPreferencesHelper.getTotalsSteps(context);
        int crtCalories = SharedPreferencesHelper.getTotalsCalories(context);
        int crtSleep = SharedPreferencesHelper.getTotalsSleep(context);
        int crtDistanceMeters = SharedPreferencesHelper.getTotalsDistance(context);


        // The int casts drop any fractional part of a stored goal.
        int goalSteps = (int) SharedPreferencesHelper.getActiveGoal(Constants.GoalType.STEPS, context);
        int goalCalories = (int) SharedPreferencesHelper.getActiveGoal(Constants.GoalType.CALORIES, context);
        int goalSleep = (int) SharedPreferencesHelper.getActiveGoal(Constants.GoalType.SLEEP, context);
        // The distance goal stays a float and goes through the same unit conversion as the current
        // distance, so both values in the distance model share one unit.
        float goalDistance = Helpers.getDistanceWithCrtUnitSystem(context, SharedPreferencesHelper.getActiveGoal(Constants.GoalType.DISTANCE, context));


        // Each model takes the goal first and the current value second; sleep uses the float
        // model, so its int values are widened.
        ShareValuesItem shareValuesItem = new ShareValuesItem(new CloudGoalValueModel(goalSteps, crtSteps),
                                                            new CloudGoalValueModel(goalCalories, crtCalories),
                                                            new CloudGoalValueFloatModel(goalDistance, Helpers.getDistanceWithCrtUnitSystem(context, crtDistanceMeters)),
                                                            new CloudGoalValueFloatModel(goalSleep, crtSleep));

        // A null token means no Facebook session, so no link is requested and the login flow runs
        // instead.
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        if (accessToken != null) {

            // The link request is asynchronous; everything after it runs in the Retrofit
            // callbacks.
            CloudManagerHandler.getShareLink(context, "goalAchievement", shareValuesItem,
                    new Callback<ShareServerResponse>() {
                        @Override
                        public void success(ShareServerResponse shareServerResponse, Response response) {
                            log.debug("SOCIAL MEDIA: Got share link.");

                            // A link is shared only when both the data object and its URL are
                            // present; otherwise the else branch treats the response as a failure.
                            if(shareServerResponse.getData() != null && shareServerResponse.getData().getUrl() != null) {
                                log.debug("SOCIAL MEDIA: Share link = " + shareServerResponse.getData().getUrl());

                                ShareLinkContent content = new ShareLinkContent.Builder()
                                        .setContentUrl(Uri.parse(shareServerResponse.getData().getUrl()))
                                        .build();

                                // ShareApi posts with the current access token and shows no share
                                // dialog, so the result is reported to the user only through the
                                // watch alerts below.
                                ShareApi.share(content, new FacebookCallback<Sharer.Result>() {
                                    @Override
                                    public void onSuccess(Sharer.Result result) {
                                        log.debug("SOCIAL MEDIA: Share success.");
                                        // All alerts in this class use the same arguments and
                                        // flags and differ only in their message text.
                                        AlertMessage successMessage = new AlertMessage(-1, mContext.getString(R.string.facebook),
                                                mContext.getString(R.string.share_success),
                                                mContext.getString(R.string.ok),
                                                3000, new AlertWatchFlags(true, false), null);
                                        BluetoothManager.sendAlert(mContext, AppHelper.packMessageForAlerts(successMessage));
                                    }

                                    @Override
                                    public void onCancel() {
                                        // A cancelled share is only logged, so no alert reaches
                                        // the watch.
                                        log.debug("SOCIAL MEDIA: Share cancel.");
                                    }

                                    @Override
                                    public void onError(FacebookException error) {
                                        log.debug("SOCIAL MEDIA: Share error: " + error.getMessage());

                                        // Any error whose message contains "200" gets the
                                        // no-permissions text; every other error gets the generic
                                        // failure text.
                                        if (error.getMessage().contains("200")) {
                                            AlertMessage successMessage = new AlertMessage(-1, mContext.getString(R.string.facebook),
                                                    mContext.getString(R.string.share_fail_no_permissions),
                                                    mContext.getString(R.string.ok),
                                                    3000, new AlertWatchFlags(true, false), null);
                                            BluetoothManager.sendAlert(mContext, AppHelper.packMessageForAlerts(successMessage));
                                        } else {
                                            AlertMessage successMessage = new AlertMessage(-1, mContext.getString(R.string.facebook),
                                                    mContext.getString(R.string.share_fail),
                                                    mContext.getString(R.string.ok),
                                                    3000, new AlertWatchFlags(true, false), null);
                                            BluetoothManager.sendAlert(mContext, AppHelper.packMessageForAlerts(successMessage));
                                        }

                                    }
                                });
                            } else {
                                // Routing through failure makes a missing link behave like a
                                // failed request, which is only logged with no alert.
                                failure(RetrofitError.unexpectedError("Unexpected", new Throwable()));
                                log.debug("SOCIAL MEDIA: Null server data or link..");
                            }
                        }

                        @Override
                        public void failure(RetrofitError error) {
                            log.debug("SOCIAL MEDIA: Can't get share link.");

                        }
                    });
        } else {
            startLoginProcess(context);
        }
    }

    /**
     * Tells the user on the watch to log in, then opens the account screen with the "share" extra
     * set to true.
     */
    private void startLoginProcess(Context context) {

        AlertMessage successMessage = new AlertMessage(-1, context.getString(R.string.facebook),
                context.getString(R.string.please_login),
                context.getString(R.string.ok),
                3000, new AlertWatchFlags(true, false), null);
        BluetoothManager.sendAlert(context, AppHelper.packMessageForAlerts(successMessage));


        // If the first launch throws, the same screen is started again in a new task without the
        // clear-top and reorder flags.
        try {
            Intent launchAccountIntent = new Intent(context, AccountProfileActivity.class);
            launchAccountIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            launchAccountIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            launchAccountIntent.putExtra("share", true);
            context.startActivity(launchAccountIntent);
        } catch (Exception e) {
            // in case the app is in background
            Intent launchAccountIntent = new Intent(context, AccountProfileActivity.class);
            launchAccountIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            launchAccountIntent.putExtra("share", true);
            context.startActivity(launchAccountIntent);
        }
    }

    public void shareActivity() {

        // While a request is pending, a repeat call does nothing.
        if (!isRegistered) {
            // The subscription is made before the request is sent, so the totals event it triggers
            // cannot be missed.
            registerToEventBus();

            // The requested window runs from the last activity sync timestamp up to the current
            // time.
            int start = Helpers.getActivitySyncLastTimestamp(mContext);
            int end = Helpers.getCurrentTime();

            log.debug("SYNC_GET_ACTIVITY: (before request) start = " + start + " end = " + end);

            BluetoothManager.sendActivityRequest(mContext, start, end);
        }
    }

    public void registerToEventBus() {
        VectorApplication.getEventBus().register(this);
        isRegistered = true;
    }

    public void unregisterToEventBus() {
        // The guard avoids calling the bus unregister for an object that is not subscribed.
        if (isRegistered) {
            VectorApplication.getEventBus().unregister(this);
        }
        isRegistered = false;
    }

    @Subscribe
    public void handleActivityTotalsUpdateEvent(ActivityTotalsUpdateEvent event) {
        // Unsubscribing first makes the handler one-shot, so later totals events do not share
        // again until shareActivity is called.
        unregisterToEventBus();
        shareActivityToFacebook(mContext);
    }

    public boolean isRegistered() {
        return isRegistered;
    }

}
