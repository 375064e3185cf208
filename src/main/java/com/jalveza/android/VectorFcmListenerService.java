/*
 * Forwards each incoming Firebase data message to BleService. The "push" value from the message's
 * data map is put into a PUSH_UPDATE extra, and the service is started with that intent.
 */
package com.jalveza.android;

import android.content.Intent;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.jalveza.android.service.ble.BleService;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class VectorFcmListenerService extends FirebaseMessagingService {
    private static final Logger log = LoggerFactory.getLogger(VectorFcmListenerService.class);

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        Map<String,String> data = remoteMessage.getData();
        // If the payload has no "push" key, this logs null, and BleService receives a null
        // PUSH_UPDATE extra.
        log.debug("FCMListenerService: received " + data.get("push"));
        Intent intent = new Intent(this, BleService.class);
        intent.putExtra("PUSH_UPDATE", data.get("push"));
        startService(intent);
    }

}
