/*
 * Formats times and dates in a given time zone, using the device locale and clock settings, and
 * tells whether two instants fall on the same calendar day.
 */
package app.core.helper;

import android.content.Context;
import android.text.format.DateFormat;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class DateFormatter {

    /**
     * Compares in the device's default time zone. Year and day of year are both checked, so the
     * same day number in two different years does not match.
     */
    public static boolean isSameDay(Date a, Date b) {
        Calendar first = Calendar.getInstance();
        first.setTime(a);
        Calendar second = Calendar.getInstance();
        second.setTime(b);
        return first.get(Calendar.YEAR) == second.get(Calendar.YEAR) && first.get(Calendar.DAY_OF_YEAR) == second.get(Calendar.DAY_OF_YEAR);
    }

    public static String formatTime(Context context, Date date, TimeZone timeZone) {
        // A new formatter is made on each call, so setting its zone never affects other callers.
        // getTimeFormat follows the device's 12- or 24-hour setting.
        java.text.DateFormat format = DateFormat.getTimeFormat(context);
        format.setTimeZone(timeZone);
        return format.format(date);
    }

    public static String formatDate(Context context, Date date, TimeZone timeZone) {
        java.text.DateFormat format = DateFormat.getDateFormat(context);
        format.setTimeZone(timeZone);
        return format.format(date);
    }
}
