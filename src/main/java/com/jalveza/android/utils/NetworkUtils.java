package com.jalveza.android.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Connectivity checks on the active network. 0 (TYPE_NOT_CONNECTED) always means no connection.
 */
public class NetworkUtils {

    public static final int TYPE_NOT_CONNECTED = 0;
    public static final int TYPE_WIFI = 1;
    public static final int TYPE_MOBILE = 2;

    /**
     * Any connected network other than Wi-Fi counts as TYPE_MOBILE.
     */
    public static int getConnectivityStatus(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();

        if (activeNetwork == null || !activeNetwork.isConnected()) {
            return TYPE_NOT_CONNECTED;
        }
        return activeNetwork.getType() == ConnectivityManager.TYPE_WIFI ? TYPE_WIFI : TYPE_MOBILE;
    }

    /**
     * The status code that receivers log and compare with 0; the same values as
     * getConnectivityStatus.
     */
    public static int getConnectivityStatusString(Context context) {
        return getConnectivityStatus(context);
    }

    public static boolean isOnline(Context context) {
        return getConnectivityStatus(context) != TYPE_NOT_CONNECTED;
    }
}
