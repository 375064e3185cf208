/*
 * When a notification is dismissed, clears the AppDataRequesterHelper flag that matches the
 * notification type extra: one flag for expired authorization and one for disabled location. Any
 * other type changes nothing.
 */
package com.jalveza.android.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.jalveza.android.utils.AppDataRequesterHelper;

public class NotificationDismissReceiver extends BroadcastReceiver {

    public static final String NOTIFICATION_TYPE_AUTH_EXPIRED_DATA_REQUEST = "notification_type_auth_expired_data_request";
    public static final String NOTIFICATION_TYPE_GPS_DISABLED_DATA_REQUEST = "notification_type_gps_disabled_data_request";
    public static final String EXTRA_KEY_NOTIFICATION_TYPE = "notification_type";

    @Override
    public void onReceive(Context context, Intent intent) {
        String notification_type = intent.getStringExtra(EXTRA_KEY_NOTIFICATION_TYPE);

        // Precondition: the intent must carry the notification_type extra, since equals is called
        // on its value.
        if (notification_type.equals(NOTIFICATION_TYPE_AUTH_EXPIRED_DATA_REQUEST)) {
            AppDataRequesterHelper.HAS_AUTH_EXPIRED_NOTIFICATION = false;
        } else if (notification_type.equals(NOTIFICATION_TYPE_GPS_DISABLED_DATA_REQUEST)) {
            AppDataRequesterHelper.HAS_LOCATION_NOTIFICATION = false;
        }
    }
}
