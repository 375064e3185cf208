/*
 * On the custom NOTIFICATION_RESTART action, starts the notification listener service when
 * listener permission is enabled, and stops it otherwise. Any other action is ignored.
 */
package com.jalveza.android.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.jalveza.android.service.nls.NLService;
import com.jalveza.android.utils.Helpers;

public class RestartNotificationReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if(intent.getAction().equals("com.jalveza.android.NOTIFICATION_RESTART")) {
            Intent service = new Intent(context.getApplicationContext(), NLService.class);

            // Permission is checked afresh on each broadcast, so after it is revoked the next
            // restart broadcast stops the service.
            if(Helpers.isNotificationListenerPermissionsEnabled(context)) {

                context.getApplicationContext().startService(service);
            } else {
                context.getApplicationContext().stopService(service);
            }
        }
    }
}
