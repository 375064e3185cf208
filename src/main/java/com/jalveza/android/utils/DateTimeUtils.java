/*
 * Converts between Unix seconds and a shifted vector time, builds number formatters that group
 * digits in threes, and reads the device time zone. getDstInfo uses Joda-Time to find transition
 * instants and java.util.TimeZone to read offsets and DST savings.
 */
package com.jalveza.android.utils;

import com.jalveza.android.models.DstInfoModel;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.joda.time.DateTimeZone;

public class DateTimeUtils {
    /**
     * Offset removed from Unix seconds to get vector time; for example, 946684900 Unix seconds
     * becomes 100.
     */
    private static final int VECTOR_TIME_DIFFERENCE_CONST = 946684800;

    public static int getVectorTimeFromUnixTime(int utcTimeInSeconds){
        // -1, -2 and 0 are marker values and are passed through unchanged
        if(utcTimeInSeconds == -1 || utcTimeInSeconds == -2 || utcTimeInSeconds == 0){
            return utcTimeInSeconds;
        }

        // Every other value is shifted, negatives included, so -3 becomes -946684803.
        return utcTimeInSeconds - VECTOR_TIME_DIFFERENCE_CONST;
    }

    public static int getUnixTimeFromVectorTime(int vectorTimeInSeconds){
        return vectorTimeInSeconds + VECTOR_TIME_DIFFERENCE_CONST;
    }

    public static DecimalFormat getVectorDecimalFormat(){
        // The cast relies on getNumberInstance returning a DecimalFormat; with grouping by three,
        // output looks like 1,234,567 in a comma-grouping locale.
        DecimalFormat formatter = (DecimalFormat) NumberFormat.getNumberInstance();
        formatter.setGroupingUsed(true);
        formatter.setGroupingSize(3);

        return formatter;
    }

    public static DecimalFormat getVectorDecimalFormat(Locale locale){
        DecimalFormat formatter = (DecimalFormat) NumberFormat.getNumberInstance(locale);
        formatter.setGroupingUsed(true);
        formatter.setGroupingSize(3);

        return formatter;
    }

    public static String getUserTimezone(){
        SimpleDateFormat formatter = new SimpleDateFormat("Z");
        return formatter.format(Calendar.getInstance().getTime());
    }

    public static long getCurrentTimeInSeconds(){
        return new Date().getTime() / 1000;
    }

    public static DstInfoModel getDstInfo(long currentTime) {
        long timeInMillis = currentTime * 1000;
        TimeZone timeZone = TimeZone.getDefault();
        DateTimeZone dateTimeZone;
        long nextDstSwitch;

        // Only this one id is remapped, to Europe/Samara, before the Joda-Time lookup.
        if (timeZone.getID().equals("Europe/Astrakhan")) {
            dateTimeZone = DateTimeZone.forID("Europe/Samara");
        } else {
            dateTimeZone = DateTimeZone.forID(timeZone.getID());
        }

        if (dateTimeZone == null) {
            return null;
        }

        nextDstSwitch = dateTimeZone.nextTransition(timeInMillis);

        long start;
        long end;
        DstInfoModel mDstInfoModel = new DstInfoModel();

        // When the offset at the next transition is standard, the current period is treated as DST
        // already in force, so start is 0. The end is that transition plus the offset in effect
        // one millisecond before it.
        if(dateTimeZone.isStandardOffset(nextDstSwitch)) {
            start = 0L;
            end = nextDstSwitch + timeZone.getOffset(nextDstSwitch - 1L);
        } else {
            // Otherwise the next transition becomes the start, and the transition after it becomes
            // the end.
            start = nextDstSwitch + timeZone.getOffset(nextDstSwitch - 1L);
            nextDstSwitch = dateTimeZone.nextTransition(nextDstSwitch);
            end = nextDstSwitch + timeZone.getOffset(nextDstSwitch - 1L);
        }

        mDstInfoModel.setStart(start);
        mDstInfoModel.setEnd(end);

        timeZone =  TimeZone.getDefault();
        mDstInfoModel.setDstOffset(timeZone.getDSTSavings());

        return mDstInfoModel;
    }
}
