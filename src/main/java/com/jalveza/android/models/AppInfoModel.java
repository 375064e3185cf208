/*
 * Holds an app's name, package name, version and icon. String fields default to empty and the
 * version code to 0, and prettyPrint logs the text fields at verbose level.
 */
package com.jalveza.android.models;

import android.graphics.drawable.Drawable;
import android.util.Log;

public class AppInfoModel {
    public String appName = "";
    public String packetName = "";
    public String versionName = "";
    public int versionCode = 0;
    public Drawable icon;

    public void prettyPrint() {
        Log.v("Prefs", "Prefs: " + appName + "\t" + packetName + "\t" + versionName + "\t" + versionCode);
    }
}
