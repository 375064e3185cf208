package com.jalveza.android.utils;

import android.content.Context;
import android.webkit.CookieManager;

/**
 * Clears the cookies that the OAuth web views left behind, so that the next login to an app's or
 * stream's service starts fresh (as OauthActivity.clearCookies does).
 */
public class CookieUtils {

    public static void clearWebviewCookies(Context context) {
        CookieManager.getInstance().removeAllCookies(null);
        CookieManager.getInstance().flush();
    }
}
