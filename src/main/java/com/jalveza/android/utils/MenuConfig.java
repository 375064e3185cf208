/*
 * Creates one shared instance on first use; its method reads the tab menu string array from the
 * resources of whichever context is passed.
 */
package com.jalveza.android.utils;

import android.content.Context;

import com.jalveza.android.R;

public class MenuConfig {

    private static MenuConfig mInstance;

    public String[] getChartsTabMenu(Context context) {
        return context.getResources().getStringArray(R.array.tab_menu);
    }

    public static MenuConfig getInstance() {
        if (mInstance == null) {
            mInstance = new MenuConfig();
        }
        return mInstance;
    }
}
