/*
 * Thin pass-throughs to MultiUse's formatters; where a caller gives only a Context, they open the
 * global prefs file by name, and log discards its input.
 */
package lorlelix.andrew.worklog;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Calendar;

/**
 * Logging (off, like MultiUse.log) and the formatters the notification and PDF settings use,
 * handed on to MultiUse's.
 */
class DebugLog {

    static void log(String tag, String s) {
    }

    static String formatDate(SharedPreferences globalPrefs, long timeInSeconds) {
        return MultiUse.formatDateFromLong(timeInSeconds, globalPrefs);
    }

    static String formatTime(SharedPreferences globalPrefs, Calendar cal) {
        return MultiUse.formatTime(globalPrefs, cal);
    }

    static String formatDuration(Context context, float hours) {
        return MultiUse.formatHourstoString(context.getSharedPreferences("lorlelix.andrew.worklog", Context.MODE_PRIVATE), hours);
    }

    /**
     * Earnings are payRate times hours, e.g. 12.5 × 8.0 = 100.0, computed in double before
     * MultiUse formats the amount as money.
     */
    static String formatEarnings(Context context, float payRate, double hours) {
        return MultiUse.formatMoney(payRate * hours, context.getSharedPreferences("lorlelix.andrew.worklog", Context.MODE_PRIVATE));
    }

    static String formatFloat(float f) {
        return MultiUse.removeDecimalZero(f);
    }
}
