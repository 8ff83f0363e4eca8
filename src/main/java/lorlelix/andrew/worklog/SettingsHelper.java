/*
 * Static read-only helpers that turn a job's stored settings into feature checks, rates, dates and
 * time ranges. Many checks AND a feature switch with a master switch such as "wages" or
 * "overtime_enable", or with a non-zero stored value, so a feature that is off or unset reads as
 * off. Missing keys fall back to false or 0 for most settings, but to true for the spreadsheet
 * column toggles and analytics, so those stay on until turned off. None of the methods write;
 * callers pass the per-job prefs, except analyticsEnabled, which takes the global prefs.
 */
package lorlelix.andrew.worklog;

import android.content.SharedPreferences;

import java.util.Calendar;

// Contains methods related to the various settings.
class SettingsHelper {

    /**
     * Modes 0 and 2 pass here and mode 1 is left to isOvertimeInShiftMode; a missing mode reads as
     * 0, so enabling overtime alone already passes.
     */
    static boolean isOtPayPeriodOrWeekModeEnabled(SharedPreferences jobPrefs) {
        return (jobPrefs.getBoolean("overtime_enable", false) && (jobPrefs.getInt("overtime_mode", 0) == 0 ||
                jobPrefs.getInt("overtime_mode", 0) == 2));
    }

    static boolean isOvertimeExtraEnabled(SharedPreferences jobPrefs) {
        return (jobPrefs.getBoolean("overtime_extra_display", false));
    }

    static boolean isOvertimeEnabled(SharedPreferences jobPrefs) {
        return (jobPrefs.getBoolean("overtime_enable", false));
    }

    /**
     * Returns 0 when no rate has been saved, the same as a rate explicitly set to zero.
     */
    static float getOvertimeOneRate(SharedPreferences jobPrefs) {
        return jobPrefs.getFloat("overtime_rate", 0);
    }

    static float getOvertimeTwoRate(SharedPreferences jobPrefs) {
        return jobPrefs.getFloat("overtime_two_rate", 0);
    }

    static boolean isHolidayPayAndWagesEnabled(SharedPreferences jobPrefs) {
        return (jobPrefs.getBoolean("holiday_pay_enabled", false) && jobPrefs.getBoolean("wages", false));
    }

    static boolean isOvertimeInShiftMode(SharedPreferences jobPrefs) {
        return (jobPrefs.getBoolean("overtime_enable", false) && jobPrefs.getInt("overtime_mode", 0) == 1);
    }

    /**
     * The second tier counts only while first-tier overtime is also on; its own flag alone is not
     * enough.
     */
    static boolean isOvertimeTwoEnabled(SharedPreferences jobPrefs) {
        return (jobPrefs.getBoolean("overtime_two_enable", false) && jobPrefs.getBoolean("overtime_enable", false));
    }

    static boolean showSalesOnPaycheck(SharedPreferences jobPrefs) {
        return (jobPrefs.getBoolean("showSales", false) && jobPrefs.getBoolean("sales_on_paycheck", false));
    }

    static boolean showTipsOnPaycheck(SharedPreferences jobPrefs) {
        return (jobPrefs.getBoolean("showTips", false) && jobPrefs.getBoolean("tips_on_paycheck", false));
    }

    static boolean showMileageOnPaycheck(SharedPreferences jobPrefs) {
        return (jobPrefs.getBoolean("mileageToPaycheck", false) && jobPrefs.getBoolean("mileageEnable", false));
    }

    static boolean showExpensesOnPaycheck(SharedPreferences jobPrefs) {
        return (jobPrefs.getBoolean("showExpensesOnPaycheck", false) && (jobPrefs.getBoolean("showExpenses", false)));
    }

    /**
     * The enabled switch and the flat rate are checked independently, so either enabled switch
     * together with either non-zero flat rate returns true, as long as wages are on.
     */
    static boolean addOrDeductFlatRate(SharedPreferences jobPrefs) {
        return (jobPrefs.getBoolean("wages", false) && (jobPrefs.getBoolean("deductions", false) || jobPrefs.getBoolean("bonuses", false)) &&
                (jobPrefs.getFloat("deductions_flat_rate", 0) != 0 || jobPrefs.getFloat("bonuses_flat_rate", 0) != 0));
    }

    static boolean bonusesEnabled(SharedPreferences jobPrefs) {
        return (jobPrefs.getBoolean("wages", false) && jobPrefs.getBoolean("bonuses", false));
    }

    static boolean isPayPeriodSet(SharedPreferences jobPrefs) {
        int payLength = jobPrefs.getInt("payLength", 0);
        long payStart = jobPrefs.getLong("payStart", 0);

        // payStart must be strictly positive, while payLength only has to be non-zero.
        return (payLength != 0 && payStart > 0);
    }

    static boolean deductionsEnabled(SharedPreferences jobPrefs) {
        return (jobPrefs.getBoolean("wages", false) && jobPrefs.getBoolean("deductions", false));
    }

    /**
     * A raise counts only when its switch is on and both its date and its amount are non-zero;
     * raise one is gated by "raisesEnabled", while raise two has its own "raiseTwoEnabled".
     */
    static boolean isRaiseOneEnabled(SharedPreferences jobPrefs) {
        boolean time = jobPrefs.getLong("raiseOneDate", 0) != 0;
        boolean value = jobPrefs.getFloat("raiseOnePay", 0) != 0;

        return jobPrefs.getBoolean("raisesEnabled", false) && time && value;
    }

    static boolean isWagesEnabledAndSet(SharedPreferences jobPrefs) {
        // A wage rate of 0 is treated as not set.
        return (jobPrefs.getBoolean("wages", false) && jobPrefs.getFloat("wageRate", 0) != 0);
    }

    static boolean isWagesEnabled(SharedPreferences jobPrefs) {
        return (jobPrefs.getBoolean("wages", false));
    }

    static long getRaiseOneTime(SharedPreferences jobPrefs) {
        // Returns 0 when no date is stored, so check isRaiseOneEnabled before using the value.
        return jobPrefs.getLong("raiseOneDate", 0);
    }

    static boolean isRaiseTwoEnabled(SharedPreferences jobPrefs) {
        boolean time = jobPrefs.getLong("raiseTwoDate", 0) != 0;
        boolean value = jobPrefs.getFloat("raiseTwoPay", 0) != 0;

        return jobPrefs.getBoolean("raiseTwoEnabled", false) && time && value;
    }

    static long getRaiseTwoTime(SharedPreferences jobPrefs) {
        return jobPrefs.getLong("raiseTwoDate", 0);
    }

    static String getSpreadsheetHeader(SharedPreferences jobPrefs) {
        // Returns an empty string when no header has been saved.
        return jobPrefs.getString("spreadsheetHeader", "");
    }

    static boolean spreadsheetSeparateStartAndEnd(SharedPreferences jobPrefs) {
        return jobPrefs.getBoolean("spreadsheetSeparateStartAndEnd", false);
    }

    static boolean spreadsheetShowHours(SharedPreferences jobPrefs) {
        return jobPrefs.getBoolean("spreadsheetHours", true);
    }

    static boolean spreadsheetShowWages(SharedPreferences jobPrefs) {
        // The wage column also needs a non-zero wage rate, so an enabled toggle with no rate still
        // hides it.
        return (isWagesEnabledAndSet(jobPrefs) && jobPrefs.getBoolean("spreadsheetWages", true));
    }

    static boolean spreadsheetShowExpenses(SharedPreferences jobPrefs) {
        return (jobPrefs.getBoolean("spreadsheetExpenses", true) && jobPrefs.getBoolean("showExpenses", false));
    }

    //todo change all these inbetween usages of the settings names to their resources

    static boolean spreadsheetShowSales(SharedPreferences jobPrefs) {
        return (jobPrefs.getBoolean("spreadsheetSales", true) && jobPrefs.getBoolean("showSales", false));
    }

    static boolean spreadsheetShowTips(SharedPreferences jobPrefs) {
        return (jobPrefs.getBoolean("spreadsheetTips", true) && jobPrefs.getBoolean("showTips", false));
    }

    static boolean spreadsheetShowMileage(SharedPreferences jobPrefs) {
        return (jobPrefs.getBoolean("spreadsheetMileage", true) && jobPrefs.getBoolean("mileageEnable", false));
    }

    static boolean spreadsheetShowBreaks(SharedPreferences jobPrefs) {
        return (jobPrefs.getBoolean("spreadsheetBreaks", true) && jobPrefs.getBoolean("show_breaks", false));
    }

    static boolean spreadsheetShowNotes(SharedPreferences jobPrefs) {
        return jobPrefs.getBoolean("spreadsheetNotes", true);
    }

    static boolean analyticsEnabled(SharedPreferences globalPrefs) {
        // Reads the global prefs rather than a job file, and defaults to on.
        return globalPrefs.getBoolean("analytics", true);
    }

    static Calendar[] getDifferentialTime(String differentialRangeKey, SharedPreferences jobPrefs) {
        // Stays null when the key is missing or holds an empty string; callers must handle a null
        // result.
        Calendar[] times = null;

        String combinedTime = jobPrefs.getString(differentialRangeKey, "");
        // Because the default is "", a missing key and an empty stored value take the same branch,
        // and MultiUse.getTimeRange is reached only for non-empty text.
        if (!combinedTime.equals(""))
            times = MultiUse.getTimeRange(combinedTime);

        return times;
    }
}
