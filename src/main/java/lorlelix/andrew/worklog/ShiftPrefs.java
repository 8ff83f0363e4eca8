package lorlelix.andrew.worklog;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The running shift as the notification sees it: the punch clock MainActivity keeps in the global
 * prefs file. Times are epoch seconds; break minutes are what the toggle adds up.
 */
class ShiftPrefs {

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("lorlelix.andrew.worklog", Context.MODE_PRIVATE);
    }

    static boolean isTimerRunning(Context context) {
        return prefs(context).contains("punchStart");
    }

    static long getShiftStart(Context context) {
        return prefs(context).getLong("punchStart", 0);
    }

    static boolean isOnBreak(Context context) {
        return prefs(context).contains("tempBreakStart");
    }

    static long getBreakStart(Context context) {
        return prefs(context).getLong("tempBreakStart", 0);
    }

    static void setBreakStart(Context context, long breakStart) {
        prefs(context).edit().putLong("tempBreakStart", breakStart).apply();
    }

    static void clearBreak(Context context) {
        prefs(context).edit().remove("tempBreakStart").apply();
    }

    static int getBreakMinutes(Context context) {
        return prefs(context).getInt("tempBreakTotal", 0);
    }

    static void setBreakMinutes(Context context, int minutes) {
        prefs(context).edit().putInt("tempBreakTotal", minutes).apply();
    }

    /**
     * The default job's wage rate (the default job's settings are the global prefs file).
     */
    static float getPayRate(Context context) {
        return prefs(context).getFloat("wageRate", 0);
    }

    /**
     * The global prefs that MultiUse's date and time formatters read.
     */
    static SharedPreferences getGlobalPrefs(Context context) {
        return prefs(context);
    }
}
