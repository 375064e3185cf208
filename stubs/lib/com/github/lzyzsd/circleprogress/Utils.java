// Stand-in for circleprogress 1.1.0's Utils, whose class the build drops from the AAR: keeps
// dp2px/sp2px(Resources, float), which DonutProgress uses, and adds the dpToPx/pxFromDp(Context, ...)
// forms the app calls. All of them convert to pixels with the display's density.
package com.github.lzyzsd.circleprogress;

import android.content.Context;
import android.content.res.Resources;

public class Utils {

    public static float dp2px(Resources resources, float dp) {
        return dp * resources.getDisplayMetrics().density;
    }

    public static float sp2px(Resources resources, float sp) {
        return sp * resources.getDisplayMetrics().scaledDensity;
    }

    public static int dpToPx(Context context, int dp) {
        return Math.round(dp2px(context.getResources(), dp));
    }

    public static float pxFromDp(Context context, float dp) {
        return dp2px(context.getResources(), dp);
    }
}
