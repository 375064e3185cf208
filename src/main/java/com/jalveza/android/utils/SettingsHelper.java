package com.jalveza.android.utils;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.format.DateFormat;

import java.util.HashSet;
import java.util.Set;

public class SettingsHelper
{
    /**
     * It returns a designation according to which "date" stream should render its date format.
     * Possible 2 outcomes: h24 or h12 (24hours format/12hours format).
     * @param context
     * @return
     */
    public static String getPhoneTimeFormat(Context context) {
        // Follows the device's 12/24-hour setting.
        if (DateFormat.is24HourFormat(context))
            return "h24";
        else
            return "h12";
    }

    /**
     * It returns a designation to tell if "weather" stream should render temperature\wind chill data in Imperial or Metric.
     * Possible 2 outcomes: I, M.
     * @param context
     * @return
     */
    public static String getPhoneUnitSystem(Context context) {
        final String unitType;

        // The unit choice follows the SIM's country, not the locale or location. A missing SIM
        // country falls through to metric.
        TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);

        // from: country name:country iso code
        // "United States of America:USA"
        // "United States of America:US"
        // "Liberia:LR"
        // "Liberia:LBR"
        // "Myanmar:MM"
        // "Myanmar:MMR"
        if (tm.getSimCountryIso() != null) {
            /* set unitType to IMPERIAL for these countries, otherwise set it to METRIC */
            Set<String> mImperialCountrySet = new HashSet<String>();
            mImperialCountrySet.add("US");
            mImperialCountrySet.add("USA");
            mImperialCountrySet.add("LR");
            mImperialCountrySet.add("LBR");
            mImperialCountrySet.add("MM");
            mImperialCountrySet.add("MMR");

            // The platform reports the ISO code in lower case, hence the upper-casing before the
            // lookup. Any code outside the set gives "M".
            if (mImperialCountrySet.contains(tm.getSimCountryIso().toUpperCase())) {
                unitType = "I";
            }
            else {
                unitType = "M";
            }
        }
        else {
            unitType = "M";
        }

        return unitType;
    }
}
