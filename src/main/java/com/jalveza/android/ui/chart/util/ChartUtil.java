/*
 * Shared chart constants and lookups: entry counts, interval lengths in seconds, calorie bounds,
 * the data type and interval codes, and the date pattern used for each interval.
 */
package com.jalveza.android.ui.chart.util;

public class ChartUtil {

	public static final int MIN_NUM_ENTRIES = 90;
	public static final int MIN_NUM_ENTRIES_WEEK = 90*7;
	public static final int MIN_NUM_ENTRIES_MONTH = 90*7*30;
	/**
	 * 90 * 7 * 30 * 12 is 226800, well within int range.
	 */
	public static final int MIN_NUM_ENTRIES_YEAR = 90*7*30*12;

	public static final int QUARTER_HOUR_INTERVAL = 900;
	public static final int DAY_INTERVAL = 86400;
	public static final int WEEK_INTERVAL = 86400*8;
	public static final int MONTH_INTERVAL = 86400*30;
	/**
	 * 86400 * 365 is 31536000 seconds, which also fits in an int.
	 */
	public static final int YEAR_INTERVAL = 86400*365;

	public static final int WEEK_INTERVAL_CONSTANT = 7;

    public static final int MIN_CALORIES_BASE = 1000;
    public static final int MAX_CALORIES_BASE = 3500;

    public interface DataType {
        int STEPS = 0;
        int DISTANCE = 1;
        int CALORIES = 2;
        int SLEEP = 3;
    }

    public interface DataInterval {
        int TODAY = 0;
        int WEEK = 1;
        int MONTH = 2;
        int YEAR = 3;
    }

	/**
	 * Tab positions 0 to 2 map to TODAY, WEEK and MONTH; any other value, including a negative
	 * one, maps to YEAR.
	 */
	public static int getInterval(int currentTab) {
		int interval;
		switch (currentTab) {
			case 0:
				interval = DataInterval.TODAY;
				break;
			case 1:
				interval = DataInterval.WEEK;
				break;
			case 2:
				interval = DataInterval.MONTH;
				break;
			default:
				interval = DataInterval.YEAR;
				break;
		}

		return interval;
	}

	/**
	 * Returns a SimpleDateFormat pattern; an unknown interval gets the same month-only pattern as
	 * YEAR.
	 */
	public static String getDataFormat(int fDataInterval) {
		String dateFormat;
		switch (fDataInterval){
			case DataInterval.TODAY:
				dateFormat = "HH:mm";
				break;
			case DataInterval.WEEK:
			case DataInterval.MONTH:
				dateFormat = "d MMM";
				break;
			case DataInterval.YEAR:
				dateFormat = "MMM";
				break;
			default:
				dateFormat = "MMM";
				break;
		}

		return dateFormat;
	}
}
