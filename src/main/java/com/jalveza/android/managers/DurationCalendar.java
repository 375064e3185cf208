package com.jalveza.android.managers;

/**
 * An RFC 2445 DURATION value as the calendar provider stores it, such as "P1DT2H", "PT45M",
 * "P2W" or "-P15M". The provider also writes forms like "P3600S" without the "T", so each number
 * is taken with the unit letter after it wherever it stands.
 */
public class DurationCalendar {

    private static final long SECOND_MS = 1000L;
    private static final long MINUTE_MS = 60 * SECOND_MS;
    private static final long HOUR_MS = 60 * MINUTE_MS;
    private static final long DAY_MS = 24 * HOUR_MS;
    private static final long WEEK_MS = 7 * DAY_MS;

    private String mValue;
    private long mMillis;

    /**
     * A null or empty value gives a zero duration. Characters other than the sign, digits and the
     * unit letters W, D, H, M and S are skipped.
     */
    public void parse(String value) {
        mValue = value;
        mMillis = 0;
        if (value == null) {
            return;
        }

        int sign = 1;
        long number = 0;
        for (char c : value.trim().toUpperCase().toCharArray()) {
            if (c == '-') {
                sign = -1;
            } else if (c >= '0' && c <= '9') {
                number = number * 10 + (c - '0');
            } else {
                long unit = unitMillis(c);
                if (unit > 0) {
                    mMillis += number * unit;
                    number = 0;
                }
            }
        }
        mMillis *= sign;
    }

    private static long unitMillis(char unit) {
        switch (unit) {
            case 'W':
                return WEEK_MS;
            case 'D':
                return DAY_MS;
            case 'H':
                return HOUR_MS;
            case 'M':
                return MINUTE_MS;
            case 'S':
                return SECOND_MS;
            default:
                return 0;
        }
    }

    public long getMillis() {
        return mMillis;
    }

    @Override
    public String toString() {
        return mValue + " (" + mMillis + " ms)";
    }
}
