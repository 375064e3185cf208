// Stand-in for MPAndroidChart 2.2's Utils (not served here): formatNumber, which the app uses for
// its chart and list labels.
package com.github.mikephil.charting.utils;

import java.math.RoundingMode;
import java.text.NumberFormat;

public class Utils {

    /**
     * Formats the number rounded half up to digitCount decimals, with thousands separators when
     * separateThousands is set.
     */
    public static String formatNumber(float number, int digitCount, boolean separateThousands) {
        NumberFormat format = NumberFormat.getNumberInstance();
        format.setMinimumFractionDigits(digitCount);
        format.setMaximumFractionDigits(digitCount);
        format.setRoundingMode(RoundingMode.HALF_UP);
        format.setGroupingUsed(separateThousands);
        return format.format(number);
    }
}
