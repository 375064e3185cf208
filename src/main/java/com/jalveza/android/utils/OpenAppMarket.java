package com.jalveza.android.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Opens an app's page in a store app, falling back to the same store's web page.
 */
public class OpenAppMarket
{
    public static final String MARKET_GOOGLE_URL = "market://details?id=";
    public static final String WEB_GOOGLE_URL = "http://play.google.com/store/apps/details?id=";

    public static final String MARKET_SAMSUNG_URL = "samsungapps://ProductDetail/";
    public static final String WEB_SAMSUNG_URL = "http://www.samsungapps.com/appquery/appDetail.as?mAppId=";

    public static final String MARKET_AMAZON_URL = "amzn://apps/android?p=";
    public static final String WEB_AMAZON_URL = "http://www.amazon.com/gp/mas/dl/android?p=";


    /**
     * function that tries to open an app store (market, samsung or amazon)
     * @param marketUrl store url, used if the store app is installed
     * @param webUrl browser store url, if the store app cannot be opened
     * @param context the current activity or app
     * @param packageId - id of the app to be installed
     */
    public static void openOnMarket(String marketUrl, String webUrl, Context context, String packageId)
    {
        try
        {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(marketUrl + packageId));
            // A non-Activity context can only start an activity in a new task, and callers may
            // pass one.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
        catch (ActivityNotFoundException ef)
        {
            //if the store app cannot be opened, continue on the store's web page
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(webUrl + packageId));
            // If no app can open the web page either, this ActivityNotFoundException propagates to
            // the caller.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    public static void openOnGooglePlayMarket(Context context, String packageId)
    {
        openOnMarket(MARKET_GOOGLE_URL, WEB_GOOGLE_URL, context, packageId);
    }

    public static void openOnSamsungMarket(Context context, String packageId)
    {
        openOnMarket(MARKET_SAMSUNG_URL, WEB_SAMSUNG_URL, context, packageId);
    }

    private static void openOnAmazonMarket(Context context, String packageId)
    {
        openOnMarket(MARKET_AMAZON_URL, WEB_AMAZON_URL, context, packageId);
    }
}
