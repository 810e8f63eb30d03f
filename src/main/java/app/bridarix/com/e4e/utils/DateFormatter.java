/*
 * Static helpers that format instants and calendar offsets as text and count the days between
 * dates. Each call builds a fresh Calendar and SimpleDateFormat, so no formatter state is shared
 * between calls. Patterns follow the current default locale.
 */
package app.bridarix.com.e4e.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Dates in the default time zone. Offsets count from today: 0 is the current day, week or month,
 * -1 the one before.
 */
public class DateFormatter {

    /**
     * "" for null.
     */
    public static String format(Long epochMillis) {
        if (epochMillis == null)
            return "";
        return new SimpleDateFormat("MMM dd, yyyy hh:mm a", Locale.getDefault()).format(new Date(epochMillis));
    }

    /**
     * Compares the calendar days only.
     */
    public static boolean isSameOrAfter(Calendar first, Calendar second) {
        // The year decides first, and day-of-year is compared only within the same year, so the
        // time of day never matters.
        int years = first.get(Calendar.YEAR) - second.get(Calendar.YEAR);
        return years > 0 || years == 0 && first.get(Calendar.DAY_OF_YEAR) >= second.get(Calendar.DAY_OF_YEAR);
    }

    /**
     * Whole days from start to end; rounding absorbs daylight-saving hours.
     */
    public static int daysBetween(Date start, Date end) {
        // 86400000 is the number of milliseconds in a day. A 23-hour span gives 0.958, which
        // rounds to 1. The result is negative when end precedes start.
        return (int) Math.round((end.getTime() - start.getTime()) / 86400000.0);
    }

    /**
     * Whole periods of the given number of days from start to end.
     */
    public static int periodsBetween(Date start, Date end, Long period) {
        // Integer division truncates toward zero: 20 days with period 7 gives 2, and -20 gives -2.
        // A null period throws NullPointerException on unboxing.
        return (int) (daysBetween(start, end) / period);
    }

    public static String getDayTitle(int offset) {
        return format("EEE dd MMM yyyy", Calendar.DAY_OF_MONTH, offset);
    }

    /**
     * The seven days ending offset weeks from today.
     */
    public static String getWeekTitle(int offset) {
        // Offset 0 spans from six days ago to today, and offset -1 spans from 13 to 7 days ago.
        return format("dd MMM", Calendar.DAY_OF_MONTH, offset * 7 - 6) + " - " + format("dd MMM yyyy", Calendar.DAY_OF_MONTH, offset * 7);
    }

    public static String getMonthTitle(int offset) {
        return format("MMMM yyyy", Calendar.MONTH, offset);
    }

    private static String format(String pattern, int field, int amount) {
        // Starts from the current moment, then moves the given field by amount.
        Calendar calendar = Calendar.getInstance();
        calendar.add(field, amount);
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(calendar.getTime());
    }
}
