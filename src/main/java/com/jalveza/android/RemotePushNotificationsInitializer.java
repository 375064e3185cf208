package com.jalveza.android;

import android.content.Context;

import com.google.firebase.iid.FirebaseInstanceId;
import com.jalveza.android.cloud_communication.CloudManagerHandler;
import com.jalveza.android.models.SyncResponse;
import com.jalveza.android.utils.SharedPreferencesHelper;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Keeps the push (FCM) token that the cloud uses as this phone's push endpoint. A new token is
 * stored and flagged with flag_send_parse_installation_id until the cloud has it; login and
 * sign-up send it in their request, and the account update below sends it otherwise.
 */
public class RemotePushNotificationsInitializer {

    private static final Logger log = LoggerFactory.getLogger(RemotePushNotificationsInitializer.class);

    private static final String PREF_ENDPOINT_ARN = "pref_endpoint_arn";
    private static final String FLAG_SEND_ENDPOINT = "flag_send_parse_installation_id";

    /**
     * Runs at app start and on every token refresh. The token is null until FCM has issued one;
     * the refresh callback then runs this again.
     */
    public void registerToRemotePushNotificationSystem(Context context) {
        String token = FirebaseInstanceId.getInstance().getToken();
        log.debug("PUSH: current token = " + token);

        if (token != null && !token.equals(getEndpointArn(context))) {
            SharedPreferencesHelper.setStringPreference(PREF_ENDPOINT_ARN, token, context);
            SharedPreferencesHelper.setBooleanPreference(FLAG_SEND_ENDPOINT, true, context);
        }
        syncEndpointArnToCloud(context);
    }

    /**
     * The stored push token, or null when none has been issued yet.
     */
    public static String getEndpointArn(Context context) {
        return SharedPreferencesHelper.getStringPreference(PREF_ENDPOINT_ARN, null, context);
    }

    /**
     * Sends the endpoint with an account update while the flag is set. The flag is cleared only
     * when the cloud accepted it, so a failure is retried on the next call. Without an account the
     * update fails at once and nothing is sent.
     */
    public static void syncEndpointArnToCloud(final Context context) {
        if (SharedPreferencesHelper.getBooleanPreference(FLAG_SEND_ENDPOINT, false, context)) {
            CloudManagerHandler.updateAccountInfo(context, new Callback<SyncResponse>() {
                @Override
                public void success(SyncResponse syncResponse, Response response) {
                    SharedPreferencesHelper.setBooleanPreference(FLAG_SEND_ENDPOINT, false, context);
                }

                @Override
                public void failure(RetrofitError error) {
                    log.error("PUSH: Failed to send the push endpoint: " + error.getMessage());
                }
            });
        }
    }
}
