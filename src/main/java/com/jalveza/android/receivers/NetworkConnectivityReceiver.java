package com.jalveza.android.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.jalveza.android.VectorApplication;
import com.jalveza.android.cloud_communication.SyncUpdatesService;
import com.jalveza.android.events.InternetConnectionEnabledEvent;
import com.jalveza.android.utils.NetworkUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Reacts to connectivity changes. When a connection is available SyncUpdatesService is started;
 * the connection state is posted on the event bus either way.
 */
public class NetworkConnectivityReceiver extends BroadcastReceiver {

    private static final Logger log = LoggerFactory.getLogger(NetworkConnectivityReceiver.class);

    @Override
    public void onReceive(Context context, Intent intent) {
        int status = NetworkUtils.getConnectivityStatusString(context);
        log.info("Network connectivity status: " + status);

        // Boot broadcasts only log the status. No event is posted and no sync starts.
        if("android.intent.action.BOOT_COMPLETED".equals(intent.getAction()))
        {
            // nothing to do on boot
        }
        else {
            // Status 0 posts a disconnected event. Any other value starts a sync and posts
            // connected.
            if (status == 0) {
                VectorApplication.getEventBus().post(new InternetConnectionEnabledEvent(false));

            } else {
                context.startService(new Intent(context, SyncUpdatesService.class));
                VectorApplication.getEventBus().post(new InternetConnectionEnabledEvent(true));
            }
        }
    }
}
