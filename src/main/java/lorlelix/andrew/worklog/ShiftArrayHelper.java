/*
 * Loads the shifts in a time range from the database and builds a list of Shift objects, adding
 * pay data to each one. For every row it sets the raise bracket, then the differential hours, then
 * the wages, then the holiday extra; each step reads values set by the earlier ones. Differential
 * hours come from splitting a shift at midnight when its start and end fall on different weekdays,
 * then overlapping each piece with the configured time windows when its weekday is selected. The
 * remaining static methods each sum one Shift field over a list.
 */
package lorlelix.andrew.worklog;

import android.content.SharedPreferences;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Set;

class ShiftArrayHelper {

    /**
     * Cursor columns 0 to 13 must match the Shift constructor's parameter order exactly, because
     * they are read by index. A null or empty cursor gives an empty list.
     */
    static ArrayList<Shift> getShiftsArray(
        DBAdapter db,
        long monthStart,
        long monthEnd,
        String columnSort,
        SharedPreferences jobPrefs
    ) {

        ArrayList<Shift> shiftArray = new ArrayList<>();
        Shift tempShift;

        // Get shifts for given range from DB
        db.open();
        Cursor shiftsCursor = db.getShiftsOrdered(monthStart, monthEnd, columnSort);
        if (shiftsCursor != null && shiftsCursor.moveToFirst()) {

            // Get differential time
            Calendar[] consolidatedRangeOne = null;
            // Range two stays null unless both differentials are enabled. When a consolidated
            // range is null, getActiveTime falls back to reading the two ranges from the settings
            // itself.
            Calendar[] consolidatedRangeTwo = null;
            // Differential two is only considered when differential one is also enabled; the same
            // nesting is repeated in the loop and in getWages.
            if (jobPrefs.getBoolean("enableShiftDifferentialOne", false)) {

                Calendar[] tempCalRangeAOne =
                    SettingsHelper.getDifferentialTime("shiftDifferentialOneRangeOne", jobPrefs);
                Calendar[] tempCalRangeATwo =
                    SettingsHelper.getDifferentialTime("shiftDifferentialOneRangeTwo", jobPrefs);
                consolidatedRangeOne =
                    MultiUse.consolidateTimes(tempCalRangeAOne, tempCalRangeATwo);
                if (jobPrefs.getBoolean("enableShiftDifferentialTwo", false)) {
                    Calendar[] tempCalRangeBOne =
                        SettingsHelper.getDifferentialTime("shiftDifferentialTwoRangeOne", jobPrefs);
                    Calendar[] tempCalRangeBTwo =
                        SettingsHelper.getDifferentialTime("shiftDifferentialTwoRangeTwo", jobPrefs);
                    consolidatedRangeTwo =
                        MultiUse.consolidateTimes(tempCalRangeBOne, tempCalRangeBTwo);
                }
            }

            do {

                // Hours, sales and tips are read with getFloat and widened to double, so they
                // carry float precision.
                tempShift = new Shift(
                    shiftsCursor.getInt(0),
                    shiftsCursor.getLong(1),
                    shiftsCursor.getLong(2),
                    shiftsCursor.getLong(3),
                    shiftsCursor.getFloat(4),
                    shiftsCursor.getFloat(5),
                    shiftsCursor.getFloat(6),
                    shiftsCursor.getString(7),
                    shiftsCursor.getDouble(8),
                    shiftsCursor.getDouble(9),
                    shiftsCursor.getInt(10),
                    shiftsCursor.getDouble(11),
                    shiftsCursor.getDouble(12),
                    shiftsCursor.getInt(13));

                // With raises disabled the bracket keeps its default of 0, which selects the base
                // wage rates.
                if (SettingsHelper.isRaiseOneEnabled(jobPrefs)) {
                    tempShift.setRaiseBracket(getRaiseBracket(tempShift, jobPrefs));
                }

                if (jobPrefs.getBoolean("enableShiftDifferentialOne", false)) {
                    tempShift.setDifferentialOne(getDifferentialAmount(
                        tempShift, consolidatedRangeOne, jobPrefs,
                        "shiftDifferentialOneWeekdays",
                        "shiftDifferentialOneRangeOne",
                        "shiftDifferentialOneRangeTwo"));
                }

                if (jobPrefs.getBoolean("enableShiftDifferentialOne", false) &&
                    jobPrefs.getBoolean("enableShiftDifferentialTwo", false)) {
                    tempShift.setDifferentialTwo(getDifferentialAmount(
                        tempShift, consolidatedRangeTwo, jobPrefs,
                        "shiftDifferentialTwoWeekdays",
                        "shiftDifferentialTwoRangeOne",
                        "shiftDifferentialTwoRangeTwo"));
                }

                // Order matters: getWages reads the raise bracket and differential hours set
                // above, and getHolidayWages reads the wages set here, so swapping these two calls
                // would always give a holiday extra of zero.
                tempShift.setWages(getWages(tempShift, jobPrefs));
                tempShift.setHolidayWages(getHolidayWages(tempShift, jobPrefs));

                shiftArray.add(tempShift);

            } while (shiftsCursor.moveToNext());
        }
        if (shiftsCursor != null) {
            shiftsCursor.close();
        }
        return shiftArray;
    }

    /**
     * Returns the differential hours for one shift, rounded to two decimals. For example, an
     * overlap of 5,400,000 ms is divided by 1000, 60 and 60 to give 1.5 hours.
     */
    private static double getDifferentialAmount(
        Shift tempShift,
        Calendar[] consolidatedRange,
        SharedPreferences jobPrefs,
        String weekdaysSettingsKey,
        String rangeOneKey,
        String rangeTwoKey
    ) {

        double activeTime;

        // Get set of active days
        Set<String> activeDiffDays =
            jobPrefs.getStringSet(weekdaysSettingsKey, null);

        Calendar[] shiftRange = new Calendar[]{Calendar.getInstance(), Calendar.getInstance()};
        shiftRange[0].setTimeInMillis(tempShift.getStartTime() * 1000);
        shiftRange[1].setTimeInMillis(tempShift.getEndTime() * 1000);

        MultiUse.log("DIFF", "shift day " + shiftRange[0].get(Calendar.DAY_OF_WEEK));
        MultiUse.log("DIFF", "time: " + shiftRange[0].getTime());

        // Split the shift if start and end fall on different days
        if (shiftRange[0].get(Calendar.DAY_OF_WEEK) != shiftRange[1].get(Calendar.DAY_OF_WEEK)) {

            Calendar[] splitRanges = splitRange(shiftRange);

            // First half of the night
            shiftRange[0].setTimeInMillis(splitRanges[0].getTimeInMillis());
            shiftRange[1].setTimeInMillis(splitRanges[1].getTimeInMillis());

            // Each piece is checked against the weekday of its own start, so the first half counts
            // only if the start day is selected.
            activeTime = getActiveTime(shiftRange, consolidatedRange, activeDiffDays, jobPrefs,
                rangeOneKey, rangeTwoKey);

            // Second half of the night
            shiftRange[0].setTimeInMillis(splitRanges[2].getTimeInMillis());
            shiftRange[1].setTimeInMillis(splitRanges[3].getTimeInMillis());

            activeTime += getActiveTime(shiftRange, consolidatedRange, activeDiffDays, jobPrefs,
                rangeOneKey, rangeTwoKey);

        } else {

            activeTime = getActiveTime(shiftRange, consolidatedRange, activeDiffDays, jobPrefs,
                rangeOneKey, rangeTwoKey);
        }

        // The overlap totals are treated as milliseconds and converted to hours.
        MultiUse.log("DIFF", "active time A: " + MultiUse.round((activeTime / 1000 / 60 / 60), 2));

        return MultiUse.round((activeTime / 1000 / 60 / 60), 2);
    }

    /**
     * Returns the overlap in milliseconds between one same-day shift piece and the differential
     * windows, or zero if the piece's weekday is not in the selected set. The windows are used
     * either as one consolidated range or as two separate settings ranges added together.
     */
    private static double getActiveTime(
        Calendar[] shiftRange,
        Calendar[] consolidatedRange,
        Set<String> selectedDaysSet,
        SharedPreferences jobPrefs,
        String rangeOneKey,
        String rangeTwoKey
    ) {
        double active = 0.0;

        if (selectedDaysSet != null) {
            for (String selectedDay : selectedDaysSet) {

                // Stored day strings must be numeric; Integer.parseInt throws
                // NumberFormatException otherwise.
                int day = Integer.parseInt(selectedDay);

                MultiUse.log("DIFF", "day: " + day);

                // If day matches the start day
                if (day == shiftRange[0].get(Calendar.DAY_OF_WEEK) - 1) {
                    MultiUse.log("DIFF", "active day: " + day);

                    if (consolidatedRange == null) {

                        Calendar[] diffRangeOne =
                            SettingsHelper.getDifferentialTime(rangeOneKey, jobPrefs);
                        Calendar[] diffRangeTwo =
                            SettingsHelper.getDifferentialTime(rangeTwoKey, jobPrefs);

                        // Assigned rather than added to, so a later matching entry replaces an
                        // earlier result instead of adding to it.
                        active = MultiUse.getTimeOverlapped(shiftRange, diffRangeOne);
                        active += MultiUse.getTimeOverlapped(shiftRange, diffRangeTwo);

                    } else {

                        active = MultiUse.getTimeOverlapped(shiftRange, consolidatedRange);
                    }
                }
            }
        }
        return active;
    }

    /**
     * Returns four Calendars: [0] shift start, [1] the last millisecond of the start day, [2]
     * midnight at the start of the end day, and [3] shift end. Pairs [0]-[1] and [2]-[3] are the
     * two pieces.
     */
    private static Calendar[] splitRange(Calendar[] shiftRange) {

        Calendar[] splitRange = new Calendar[]{
            Calendar.getInstance(), Calendar.getInstance(),
            Calendar.getInstance(), Calendar.getInstance()};

        splitRange[0].setTimeInMillis(shiftRange[0].getTimeInMillis());
        splitRange[1].setTimeInMillis(shiftRange[0].getTimeInMillis());
        splitRange[2].setTimeInMillis(shiftRange[1].getTimeInMillis());
        splitRange[3].setTimeInMillis(shiftRange[1].getTimeInMillis());

        // Set the times
        splitRange[1].set(Calendar.MINUTE, splitRange[1].getActualMaximum(Calendar.MINUTE));
        splitRange[1].set(Calendar.SECOND, splitRange[1].getActualMaximum(Calendar.SECOND));
        splitRange[1].set(Calendar.HOUR_OF_DAY, splitRange[1].getActualMaximum(Calendar.HOUR_OF_DAY));
        splitRange[1].set(Calendar.MILLISECOND, splitRange[1].getActualMaximum(Calendar.MILLISECOND));

        splitRange[2].set(Calendar.MILLISECOND, 0);
        splitRange[2].set(Calendar.MINUTE, 0);
        splitRange[2].set(Calendar.HOUR_OF_DAY, 0);
        splitRange[2].set(Calendar.SECOND, 0);

        return splitRange;
    }

    /**
     * Total is base rate times shift hours, plus the overtime premiums, plus the differential
     * extras. For example, base 20 for 8 hours, overtime-one rate 30 for 2 hours, and a 10%
     * differential for 3 hours gives 160 + (30 - 20) * 2 + 2 * 3 = 186. Returns zero when wages
     * are disabled or not set.
     */
    private static double getWages(
        Shift shift,
        SharedPreferences jobPrefs
    ) {
        double totalWage;
        double otWage = 0.0;
        double otTwoWage = 0.0;

        if (SettingsHelper.isWagesEnabledAndSet(jobPrefs)) {

            float baseWageRate = getBaseWageRate(shift, jobPrefs);

            // Differentials
            double diffAExtra = 0.0;
            if (jobPrefs.getBoolean("enableShiftDifferentialOne", false)) {
                if (shift.getDifferentialOne() > 0.0) {
                    // Type 0 treats the increase as a percentage of the base rate (15 at a base of
                    // 20 adds 3 per hour). Any other type treats it as a flat amount per hour.
                    int diffType = jobPrefs.getInt("shiftDifferentialOneIncreaseType", 0);
                    if (diffType == 0) {
                        double extraPerHour =
                            (jobPrefs.getFloat("shiftDifferentialOneIncrease", 0.0f) / 100) *
                                baseWageRate;
                        diffAExtra = extraPerHour * shift.getDifferentialOne();
                    } else {
                        diffAExtra =
                            jobPrefs.getFloat("shiftDifferentialOneIncrease", 0.0f) *
                                shift.getDifferentialOne();
                    }
                }
            }

            double diffBExtra = 0.0;
            if (jobPrefs.getBoolean("enableShiftDifferentialOne", false)) {
                if (jobPrefs.getBoolean("enableShiftDifferentialTwo", false)) {
                    if (shift.getDifferentialTwo() > 0.0) {
                        int diffType = jobPrefs.getInt("shiftDifferentialTwoIncreaseType", 0);
                        if (diffType == 0) {
                            diffBExtra =
                                ((jobPrefs.getFloat("shiftDifferentialTwoIncrease", 0.0f) / 100) *
                                    baseWageRate) * shift.getDifferentialTwo();
                        } else {
                            diffBExtra =
                                jobPrefs.getFloat("shiftDifferentialTwoIncrease", 0.0f) *
                                    shift.getDifferentialTwo();
                        }
                    }
                }
            }

            // Overtime
            if (SettingsHelper.isOvertimeInShiftMode(jobPrefs)) {
                float otOneRate = getOvertimeOneRate(shift, jobPrefs);
                otWage = (otOneRate - baseWageRate) * shift.getOvertimeOne();

                if (SettingsHelper.isOvertimeTwoEnabled(jobPrefs)) {
                    float otTwoRate = getOvertimeTwoRate(shift, jobPrefs);
                    otTwoWage = (otTwoRate - baseWageRate) * shift.getOvertimeTwo();
                }
            }

            totalWage = (baseWageRate * shift.getShiftHours()) +
                otWage + otTwoWage +
                diffAExtra + diffBExtra;

        } else {
            totalWage = 0.0;
        }

        return totalWage;
    }

    /**
     * Bracket 1 or 2 selects the raise pay, and any other value falls back to wageRate. A missing
     * preference yields 0.
     */
    static float getBaseWageRate(Shift shift, SharedPreferences jobPrefs) {

        float baseWage;

        if (shift.getRaiseBracket() == 1) {
            baseWage = jobPrefs.getFloat("raiseOnePay", 0.0f);
        } else if (shift.getRaiseBracket() == 2) {
            baseWage = jobPrefs.getFloat("raiseTwoPay", 0.0f);
        } else {
            baseWage = jobPrefs.getFloat("wageRate", 0.0f);
        }

        return baseWage;
    }

    /**
     * Uses the same bracket selection as getBaseWageRate, but with the overtime-one pay keys.
     */
    private static float getOvertimeOneRate(Shift shift, SharedPreferences jobPrefs) {

        float baseOtWage;

        if (shift.getRaiseBracket() == 1) {
            baseOtWage = jobPrefs.getFloat("raiseOneOvertimeOnePay", 0.0f);
        } else if (shift.getRaiseBracket() == 2) {
            baseOtWage = jobPrefs.getFloat("raiseTwoOvertimeOnePay", 0.0f);
        } else {
            baseOtWage = jobPrefs.getFloat("overtime_rate", 0.0f);
        }

        return baseOtWage;
    }

    private static float getOvertimeTwoRate(Shift shift, SharedPreferences jobPrefs) {

        float baseOtWage;

        if (shift.getRaiseBracket() == 1) {
            baseOtWage = jobPrefs.getFloat("raiseOneOvertimeTwoPay", 0.0f);
        } else if (shift.getRaiseBracket() == 2) {
            baseOtWage = jobPrefs.getFloat("raiseTwoOvertimeTwoPay", 0.0f);
        } else {
            baseOtWage = jobPrefs.getFloat("overtime_two_rate", 0.0f);
        }

        return baseOtWage;
    }

    /**
     * The comparison is strictly greater, so a shift starting exactly at the raise time stays in
     * the earlier bracket. Raise two is only checked once a shift is past raise one, so bracket 2
     * always implies bracket 1's condition as well.
     */
    private static int getRaiseBracket(
        Shift shift,
        SharedPreferences jobPrefs
    ) {

        long raiseOneTime = SettingsHelper.getRaiseOneTime(jobPrefs);
        long shiftTime = shift.getStartTime();
        int raiseBracket = 0;

        if (shiftTime > raiseOneTime) {
            raiseBracket = 1;

            // Check for raise two
            if (SettingsHelper.isRaiseTwoEnabled(jobPrefs)) {
                long raiseTwoTime = SettingsHelper.getRaiseTwoTime(jobPrefs);
                if (shiftTime > raiseTwoTime) {
                    raiseBracket = 2;
                }
            }
        }
        return raiseBracket;
    }

    /**
     * The extra is wages times the rate, minus wages. For example, wages of 100 at a rate of 1.5
     * give 50, and the default rate of 1.0 gives zero.
     */
    private static double getHolidayWages(Shift shift, SharedPreferences jobPrefs) {

        double holidayPayExtraThisShift = 0.0;

        if (jobPrefs.getBoolean("holiday_pay_enabled", false)) {
            if (shift.getIsHoliday() == 1) {
                holidayPayExtraThisShift = (shift.getWages() *
                    jobPrefs.getFloat("holiday_pay_rate", 1.0f)) - shift.getWages();
            }
        }
        return holidayPayExtraThisShift;
    }

    /**
     * This and the summing methods below walk the whole list and return zero for an empty list.
     */
    static int getTotalPaidShifts(ArrayList<Shift> globalShiftsArray) {
        int paidShift = 0;
        for (int i = 0; i < globalShiftsArray.size(); i++) {
            if (globalShiftsArray.get(i).getShiftPaid() == 1) {
                paidShift++;
            }
        }
        return paidShift;
    }

    static double getOvertimeOneHours(ArrayList<Shift> globalShiftsArray) {
        double overtimeHours = 0.0;
        for (int i = 0; i < globalShiftsArray.size(); i++) {
            overtimeHours = overtimeHours + globalShiftsArray.get(i).getOvertimeOne();
        }
        return overtimeHours;
    }

    static double getOvertimeTwoHours(ArrayList<Shift> globalShiftsArray) {
        double overtimeHours = 0.0;
        for (int i = 0; i < globalShiftsArray.size(); i++) {
            overtimeHours = overtimeHours + globalShiftsArray.get(i).getOvertimeTwo();
        }
        return overtimeHours;
    }

    static double getTotalDifferentialA(ArrayList<Shift> globalShiftsArray) {
        double hours = 0.0;
        for (int i = 0; i < globalShiftsArray.size(); i++) {
            hours = hours + globalShiftsArray.get(i).getDifferentialOne();
        }
        return hours;
    }

    static double getTotalDifferentialB(ArrayList<Shift> globalShiftsArray) {
        double hours = 0.0;
        for (int i = 0; i < globalShiftsArray.size(); i++) {
            hours = hours + globalShiftsArray.get(i).getDifferentialTwo();
        }
        return hours;
    }

    static double getTotalHours(ArrayList<Shift> globalShiftsArray) {
        double hours = 0.0;
        for (int i = 0; i < globalShiftsArray.size(); i++) {
            hours = hours + globalShiftsArray.get(i).getShiftHours();
        }
        return hours;
    }

    static double getHolidayPay(ArrayList<Shift> globalShiftsArray) {
        double holidayPayExtra = 0.0;
        for (int i = 0; i < globalShiftsArray.size(); i++) {
            holidayPayExtra = holidayPayExtra + globalShiftsArray.get(i).getHolidayExtraWages();
        }
        return holidayPayExtra;
    }

    static double getTotalSales(ArrayList<Shift> globalShiftsArray) {
        double totalSales = 0.0;
        for (int i = 0; i < globalShiftsArray.size(); i++) {
            totalSales = totalSales + globalShiftsArray.get(i).getShiftSales();
        }
        return totalSales;
    }

    static double getTotalTips(ArrayList<Shift> globalShiftsArray) {
        double totalTips = 0.0;
        for (int i = 0; i < globalShiftsArray.size(); i++) {
            totalTips = totalTips + globalShiftsArray.get(i).getShiftTips();
        }
        return totalTips;
    }

    static double getTotalMileage(ArrayList<Shift> globalShiftsArray) {
        double total = 0.0;
        for (int i = 0; i < globalShiftsArray.size(); i++) {
            total = total + globalShiftsArray.get(i).getShiftMileage();
        }
        return total;
    }

    static double getTotalExpenses(ArrayList<Shift> globalShiftsArray) {
        double total = 0.0;
        for (int i = 0; i < globalShiftsArray.size(); i++) {
            total = total + globalShiftsArray.get(i).getShiftExpenses();
        }
        return total;
    }

    /**
     * Summed in the same unit as the stored break length, kept as a long.
     */
    static long getBreakTotal(ArrayList<Shift> globalShiftsArray) {
        long total = 0;
        for (int i = 0; i < globalShiftsArray.size(); i++) {
            total = total + globalShiftsArray.get(i).getBreakLength();
        }
        return total;
    }

    /**
     * Holiday extra is not included here; getHolidayPay sums it separately.
     */
    static double getTotalWages(ArrayList<Shift> globalShiftsArray) {
        double total = 0.0;
        for (int i = 0; i < globalShiftsArray.size(); i++) {
            total = total + globalShiftsArray.get(i).getWages();
        }
        return total;
    }
}
