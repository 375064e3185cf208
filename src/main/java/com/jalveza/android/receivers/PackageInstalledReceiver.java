/*
 * When a package broadcast arrives, adds the package to the stored list of notification-enabled
 * apps if mirroring is on, and marks it unsupported otherwise. The package name is taken from the
 * intent's data string by removing the "package:" prefix. A missing list, or a package already on
 * the list, ends the method with no change.
 */
package com.jalveza.android.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.jalveza.android.VectorApplication;
import com.jalveza.android.utils.SharedPreferencesHelper;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PackageInstalledReceiver extends BroadcastReceiver {

    private static final Logger log = LoggerFactory.getLogger(PackageInstalledReceiver.class);

    @Override
    public void onReceive(Context context, Intent intent) {
        // A data string such as "package:com.example.app" becomes "com.example.app".
        String packageName = intent.getDataString().replace("package:", "");
        List<String> notifList = (List<String>)VectorApplication.getPrefInstance().getObject("app_not_all", List.class);

        if(notifList == null) {
            log.error("Notification list null");
            return;
        }

        for(int i = 0; i < notifList.size(); i++) {
            if(notifList.get(i).equals(packageName)) {
                return;
            }
        }

        // The mirror flag defaults to true when unset, so a new package is enabled unless the flag
        // is stored as false.
        if(SharedPreferencesHelper.getBooleanPreference("flag_mirror_phone", true, context)) {
            SharedPreferencesHelper.setSupportedAppNotification(packageName, true, context);
            notifList.add(packageName);
            // The list is written back under the same key, so a later broadcast for this package
            // finds it and returns early.
            VectorApplication.getPrefInstance().putObject("app_not_all", notifList);
        } else {
            SharedPreferencesHelper.setSupportedAppNotification(packageName, false, context);
        }
    }
}
