/*
 * Lists apps on the device as AppInfoModel entries with label, package name and icon, drawn first
 * from launcher activities and then from handlers of mailto links, filtered by system or user app
 * and kept once per package name. getPackages wraps getInstalledApps and calls prettyPrint on each
 * entry before returning the same list.
 */
package com.jalveza.android.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.jalveza.android.models.AppInfoModel;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AppSignatureRetriever {

    private static final Logger log = LoggerFactory.getLogger(AppSignatureRetriever.class);

    public static List<AppInfoModel> getPackages(AppType type, Context context) {
        AppInfoModel appInfo;
        List<AppInfoModel> apps = getInstalledApps(type, context);
        int count = apps.size();
        for (int iterator = 0; iterator < count; iterator++) {
            appInfo = apps.get(iterator);
            appInfo.prettyPrint();
        }
        return apps;
    }

    /**
     * Launcher apps come first, in PackageManager's order, then mail apps not already present; an
     * app with several launcher activities appears once.
     */
    public static List<AppInfoModel> getInstalledApps(AppType type, Context context) {
        List<AppInfoModel> res = new ArrayList<AppInfoModel>();
        Intent intent = new Intent(Intent.ACTION_MAIN, null);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        List<ResolveInfo> pkgAppsList = context.getPackageManager().queryIntentActivities(intent, 0);
        // Counter only numbers the debug log lines and keeps counting through the mail loop.
        int i = 0;
        // Shared by both loops, so a package already listed as a launcher app is not added again
        // as a mail app.
        HashSet<String> addedPacketNames = new HashSet<String>();
        for (ResolveInfo ri : pkgAppsList) {
            AppInfoModel newApp = new AppInfoModel();
            newApp.appName = "" + context.getPackageManager().getApplicationLabel(ri.activityInfo.applicationInfo);
            newApp.packetName = ri.activityInfo.applicationInfo.packageName;
            newApp.icon = context.getPackageManager().getApplicationIcon(ri.activityInfo.applicationInfo);

            log.debug("APP RETRIEVER: package " + (i++) + newApp.appName + " " + newApp.packetName + " " + newApp.icon);

            switch (type) {
                case SYSTEM_APP:
                    // Helpers.isSystemApp decides the split: SYSTEM_APP keeps system packages and
                    // USER_APP keeps the rest.
                    if (Helpers.isSystemApp(newApp.packetName, context) && !addedPacketNames.contains(newApp.packetName)) {
                        addedPacketNames.add(newApp.packetName);
                        res.add(newApp);
                    }
                    break;
                case USER_APP:
                    if (!Helpers.isSystemApp(newApp.packetName, context) && !addedPacketNames.contains(newApp.packetName)) {
                        addedPacketNames.add(newApp.packetName);
                        res.add(newApp);
                    }
                    break;
                case ALL_APPS:
                    if (!addedPacketNames.contains(newApp.packetName)) {
                        addedPacketNames.add(newApp.packetName);
                        res.add(newApp);
                    }
                    break;
            }
        }

        // apps able to handle mailto: links
        String mailClientRecipient = "";
        Intent mailIntent = new Intent(Intent.ACTION_SENDTO);
        mailIntent.setData(Uri.parse("mailto:" + mailClientRecipient));
        List<ResolveInfo> mailAppsList = context.getPackageManager().queryIntentActivities(mailIntent, 0);
        // Mail apps follow the same type filter and package-name deduplication as launcher
        // apps.
        for (ResolveInfo ri : mailAppsList) {
            AppInfoModel newApp = new AppInfoModel();
            newApp.appName = "" + context.getPackageManager().getApplicationLabel(ri.activityInfo.applicationInfo);
            newApp.packetName = ri.activityInfo.applicationInfo.packageName;
            newApp.icon = context.getPackageManager().getApplicationIcon(ri.activityInfo.applicationInfo);
            log.debug("APP RETRIEVER: package " + (i++) + newApp.appName + " " + newApp.packetName + " " + newApp.icon);
            boolean isSystem = Helpers.isSystemApp(newApp.packetName, context);
            // For USER_APP the comparison becomes false == isSystem, which holds only for
            // non-system apps.
            boolean typeMatches = type == AppType.ALL_APPS || (type == AppType.SYSTEM_APP) == isSystem;
            // Set.add returns false for a package already seen, so the check and the insert are
            // one step; thanks to &&, a package whose type does not match is not recorded.
            if (typeMatches && addedPacketNames.add(newApp.packetName)) {
                res.add(newApp);
            }
        }

        return res;
    }

    public enum AppType {
        SYSTEM_APP,
        USER_APP,
        ALL_APPS
    }
}
