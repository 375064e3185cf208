/*
 * Relays notifications broadcast by another app to BleService as SOCIAL notification messages. It
 * reads only the APP_TITLE and NOTIFICATION_TEXT extras, and sends nothing when the text is
 * missing. A missing title becomes "Unknown" in both the title and package fields. Each message
 * gets a fresh random UUID as its container id and a random number below 1,000,000 as its numeric
 * id.
 */
package com.jalveza.android.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.jalveza.android.service.ble.BleService;
import com.jalveza.android.service.ble.messages.NotificationInfoMessage;

import java.util.Random;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ExternalAppsReceiver extends BroadcastReceiver {

    private static final String BRIDGE_BLACKBERRY_NOTIF_APP_NAME = "APP_TITLE";
    private static final String BRIDGE_BLACKBERRY_NOTIF_TEXT = "NOTIFICATION_TEXT";

    private static final Logger log = LoggerFactory.getLogger(ExternalAppsReceiver.class);

    @Override
    public void onReceive(Context context, Intent intent) {

        Bundle extras = intent.getExtras();
        log.debug("EXTERNAL APPS - received intent");

        // A broadcast without extras is ignored without logging anything further.
        if(extras != null) {
            String appName = extras.getString(BRIDGE_BLACKBERRY_NOTIF_APP_NAME);
            String notificationText = extras.getString(BRIDGE_BLACKBERRY_NOTIF_TEXT);

            if(notificationText != null) {
                sendToVBLService(
                        NotificationInfoMessage.SOCIAL,
                        getRandomId(),
                        (appName == null) ? "Unknown" : appName,
                        notificationText,
                        (appName == null) ? "Unknown" : appName,
                        context);
            }
        }
    }

    private void sendToVBLService(short type, String containerId, String title, String message,
                                  String packageName, Context context) {

        Intent intentService = new Intent(context, BleService.class);
        intentService.putExtra("service_send", "service_notification");

        // A new Random is created on every call, and nextInt(1000000) yields a value from 0 to
        // 999999.
        Random randomGenerator = new Random();

        // Unlike the call messages, the seventh argument here is null rather than an empty string.
        NotificationInfoMessage notification = new NotificationInfoMessage(
                containerId,
                type,
                title,
                message,
                packageName,
                randomGenerator.nextInt(1000000),
                null,
                ""
        );

        intentService.putExtra("notification_payload", notification);
        context.startService(intentService);
    }

    private String getRandomId() {
        return UUID.randomUUID().toString();
    }

}
