package lorlelix.andrew.worklog;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Tracks launches and elapsed days in the "app_rating_manager" preferences file to decide when to
 * ask for a rating.
 */
class AppRatingManager {

    static void trackAppLaunch(Context context) {
        SharedPreferences prefs = getPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();

        // The first call reads the default 0 and stores 1.
        int launchCount = prefs.getInt("launch_count", 0);
        editor.putInt("launch_count", launchCount + 1);

        // Get date of first launch
        if(launchCount <= 0) {
            // Only the very first launch stores this, so later launches keep the original start of
            // the waiting period.
            editor.putLong("first_launch_time", System.currentTimeMillis());
        }

        // If 'days_required' doesn't exist, create it & set days required until prompt
        if (!prefs.contains("days_required")) {
            // Only written when absent, so a longer wait stored by postponeRating survives later
            // launches.
            editor.putInt("days_required", 6);
        }

        editor.apply();
    }

    static boolean shouldPrompt(Context context) {
        SharedPreferences prefs = getPreferences(context);

        // Does user want to be asked again?
        if (prefs.getBoolean("dont_show_again", false)) {
            return false;
        }

        // Has user opened app minimum number of times?
        int launchCount = prefs.getInt("launch_count", 0);
        // With no stored value this defaults to 0, so the launch check passes.
        int launchesRequired = prefs.getInt("launches_required", 0);
        if (launchCount < launchesRequired) {
            return false;
        }

        // How long after install to wait before asking
        long firstLaunch = prefs.getLong("first_launch_time", System.currentTimeMillis());
        int daysRequired = prefs.getInt("days_required", 0);
        // The product is int arithmetic: 6 days gives 518,400,000 ms and 8 days gives 691,200,000
        // ms.
        if (System.currentTimeMillis() < firstLaunch + (daysRequired * 24 * 60 * 60 * 1000)) {
            return false;
        }

        // Check if user has 16 or more shifts logged
        DBAdapter db = new DBAdapter(context);
        db.open();
        int numOfShifts = db.totalNumberOfShifts();
        db.close();
        if (numOfShifts < 16) {
            return false;
        }

        return true;
    }

    static void dontShowAgain(Context context) {
        SharedPreferences prefs = getPreferences(context);
        prefs.edit().putBoolean("dont_show_again", true).apply();
    }

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences("app_rating_manager", Context.MODE_PRIVATE);
    }

    static void postponeRating(Context context) {
        SharedPreferences prefs = getPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        // Restarts the wait from now, with 8 days instead of the initial 6.
        editor.putInt("days_required", 8);
        editor.putLong("first_launch_time", System.currentTimeMillis());
        editor.apply();
    }
}
