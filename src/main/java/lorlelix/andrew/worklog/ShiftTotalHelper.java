/*
 * Computes a pay summary for a list of shifts in one pass, run from the constructor, and leaves
 * the results in package-visible fields for callers to read. calculateTotals sums per-shift values
 * through ShiftArrayHelper and gets period overtime from OverTime using the stored start and end
 * calendars. It builds the paycheck in a fixed order: base pay, then holiday, sales, tips and
 * mileage, then percentage bonuses and deductions on that subtotal, then expenses. Job preference
 * flags, mostly read through SettingsHelper, decide which amounts are computed and which reach the
 * paycheck.
 */
package lorlelix.andrew.worklog;

import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * Summarizes work done within a pay period or the shifts currently on the screen
 */

class ShiftTotalHelper
{
    private ArrayList<Shift> globalShiftsArray;
    private SharedPreferences jobPrefs;
    private SharedPreferences globalPrefs;
    private DBAdapter db;
    private Calendar startCal;
    private Calendar endCal;

    /**
     * True only when showPaid is on and the paid count equals the number of shifts; otherwise it
     * stays false.
     */
    boolean allPaid = false;

    //Hours worked in shifts
    double otOneShiftHours = 0;
    double otTwoShiftHours = 0;

    //Total spent in pay period
    float otOnePeriodHours = 0;
    float otTwoPeriodHours = 0;
    /**
     * Overtime pay above the base wage rate for each tier, which basePay adds on top of the shift
     * wages.
     */
    float otOnePeriodExtraPay = 0;
    float otTwoPeriodExtraPay = 0;

    String otOneWagesLine = "";
    String otTwoWagesLine = "";

    double differentialA = 0;
    double differentialB = 0;
    double totalNormalHours = 0;
    double breakTotal = 0;

    double postCommissionSales = 0;
    double totalTips = 0;
    double holidayAddedToPaycheck = 0;
    double totalMiles = 0;
    float totalMileagePay = 0;
    double totalShiftWages = 0;
    double basePay = 0;
    double deductionAddition = 0;
    double bonusAddition = 0;
    double expensesTotal = 0;

    double paycheckTotal = 0;

    ShiftTotalHelper(ArrayList<Shift> shiftArray, SharedPreferences jobPrefs, SharedPreferences globalPrefs,
                     DBAdapter db, Calendar startCal, Calendar endCal)
    {
        this.globalShiftsArray = shiftArray;
        this.jobPrefs = jobPrefs;
        this.db = db;
        this.globalPrefs = globalPrefs;
        this.startCal = startCal;
        this.endCal = endCal;

        // All totals are computed here, so the fields are settled once construction returns; later
        // changes to the list do not update them.
        calculateTotals();
    }

    private void calculateTotals()
    {
        // shift_view is handed to OverTime and, in getNumberOfPayPeriods, decides whether the
        // range comes from the database or from the stored calendars.
        int currentMode = globalPrefs.getInt("shift_view", 0);
        // The base rate is read from the first shift, so the list must not be empty; an empty list
        // throws IndexOutOfBoundsException here.
        float baseWageRate = ShiftArrayHelper.getBaseWageRate(globalShiftsArray.get(0), jobPrefs);
        double runningTotalPay = 0;

        //See if all shifts are paid
        if (jobPrefs.getBoolean("showPaid", false))
        {
            int totalShifts = globalShiftsArray.size();
            int paidShifts = ShiftArrayHelper.getTotalPaidShifts(globalShiftsArray);

            allPaid = totalShifts == paidShifts;
        }

        if (SettingsHelper.isOvertimeEnabled(jobPrefs)
                && SettingsHelper.isOvertimeInShiftMode(jobPrefs))
        {
            otOneShiftHours = MultiUse.round(ShiftArrayHelper.getOvertimeOneHours(globalShiftsArray), 2);

            if (SettingsHelper.isOvertimeTwoEnabled(jobPrefs))
                otTwoShiftHours = MultiUse.round(ShiftArrayHelper.getOvertimeTwoHours(globalShiftsArray), 2);
        }

        //Get overtime pay
        if (SettingsHelper.isOtPayPeriodOrWeekModeEnabled(jobPrefs))
        {
            float otOneRate = SettingsHelper.getOvertimeOneRate(jobPrefs);
            OverTime otHelper = new OverTime(db, jobPrefs);
            // Besides the returned hours, the OverTime instance holds the overtime-two total and
            // the hours at each raise level, which are read below.
            final float totalOtHours = otHelper.getHours(startCal, endCal, currentMode);

            otOnePeriodHours = (float) MultiUse.round(totalOtHours, 2);

            if (SettingsHelper.isOvertimeTwoEnabled(jobPrefs))
            {
                //Split the period's OT hours between OT two and OT one
                otTwoPeriodHours = (float) MultiUse.round(otHelper.overtimeTwoTotal, 2);
                // Overtime one is the period total minus the rounded overtime two; e.g. 10.5 total
                // hours with 2.5 of overtime two leaves 8 for overtime one.
                otOnePeriodHours = totalOtHours - otTwoPeriodHours;
            }

            float otOneRaiseOneExtraPay = getOtRaiseExtraPay(otHelper.otOneRaiseOneHours, otOneRate,
                    jobPrefs.getFloat("raiseOneOvertimeOnePay", 0f));

            float otOneRaiseTwoExtraPay = getOtRaiseExtraPay(otHelper.otOneRaiseTwoHours, otOneRate,
                    jobPrefs.getFloat("raiseTwoOvertimeOnePay", 0f));

            // The premium is measured against the base wage rate and raise differences are added
            // on; e.g. base 15, overtime rate 22.5 and 4 hours give 30 before raise amounts.
            otOnePeriodExtraPay = (otOneRate - baseWageRate) * otOnePeriodHours
                    + otOneRaiseOneExtraPay
                    + otOneRaiseTwoExtraPay;

            //Gather string to show the wagesLine
            boolean otExtraEnabled = SettingsHelper.isOvertimeExtraEnabled(jobPrefs);

            // With overtime extra enabled the line shows only that premium; otherwise it shows the
            // whole overtime pay, e.g. 4 × 22.5 = 90 plus raise amounts.
            if (otExtraEnabled)
                otOneWagesLine = MultiUse.formatMoney(otOnePeriodExtraPay, globalPrefs);

            else
                otOneWagesLine = MultiUse.formatMoney(otOnePeriodHours * otOneRate
                         + otOneRaiseOneExtraPay
                         + otOneRaiseTwoExtraPay, globalPrefs);

            if (jobPrefs.getBoolean("overtime_two_enable", false))
            {
                float otTwoRate = SettingsHelper.getOvertimeTwoRate(jobPrefs);

                float otTwoRaiseOneExtraPay = getOtRaiseExtraPay(otHelper.otTwoRaiseOneHours, otTwoRate,
                        jobPrefs.getFloat("raiseOneOvertimeTwoPay", 0f));

                float otTwoRaiseTwoExtraPay = getOtRaiseExtraPay(otHelper.otTwoRaiseTwoHours, otTwoRate,
                        jobPrefs.getFloat("raiseTwoOvertimeTwoPay", 0f));

                otTwoPeriodExtraPay = (otTwoRate - baseWageRate) * otTwoPeriodHours
                        + otTwoRaiseOneExtraPay
                        + otTwoRaiseTwoExtraPay;

                if (otExtraEnabled)
                    otTwoWagesLine = MultiUse.formatMoney(otTwoPeriodExtraPay, globalPrefs);

                else
                    otTwoWagesLine = MultiUse.formatMoney(otTwoPeriodHours * otTwoRate
                             + otTwoRaiseOneExtraPay
                             + otTwoRaiseTwoExtraPay, globalPrefs);
            }
        }

        // Per-shift overtime hours stay 0 outside shift mode, so normal hours then include any
        // overtime hours.
        differentialA = ShiftArrayHelper.getTotalDifferentialA(globalShiftsArray);
        differentialB = ShiftArrayHelper.getTotalDifferentialB(globalShiftsArray);

        //Normal hours are anything not OT
        totalNormalHours = MultiUse.round(ShiftArrayHelper.getTotalHours(globalShiftsArray)-
                otOneShiftHours - otTwoShiftHours, 2);

        totalShiftWages = MultiUse.round(ShiftArrayHelper.getTotalWages(globalShiftsArray), 2);

        if (SettingsHelper.isWagesEnabledAndSet(jobPrefs))
        {
            // basePay stays 0 unless wages are enabled and set, in which case the paycheck holds
            // only the optional extras.
            basePay = MultiUse.round(totalShiftWages + otOnePeriodExtraPay + otTwoPeriodExtraPay, 2);
        }

        // Each enabled extra is now added to runningTotalPay; order matters because percentage
        // bonuses and deductions use the subtotal reached by then.
        runningTotalPay = basePay;

        //Add in holiday wages
        if (SettingsHelper.isHolidayPayAndWagesEnabled(jobPrefs))
        {
            holidayAddedToPaycheck = ShiftArrayHelper.getHolidayPay(globalShiftsArray);

            runningTotalPay += holidayAddedToPaycheck;
        }

        //Breaks
        if (jobPrefs.getBoolean("show_breaks", false))
            breakTotal = MultiUse.round(ShiftArrayHelper.getBreakTotal(globalShiftsArray), 2);

        // Raw sales are kept unless showSales is on; then they are scaled by the commission
        // percentage, whose default of 100 leaves them unchanged, e.g. 1000 at 5 gives 50.
        postCommissionSales = ShiftArrayHelper.getTotalSales(globalShiftsArray);

        if (jobPrefs.getBoolean("showSales", false))
        {
            postCommissionSales = MultiUse.round(postCommissionSales *
                    (jobPrefs.getFloat("sales_commision", 100f) * .01), 2);
        }

        //Add in sales if enabled
        if (SettingsHelper.showSalesOnPaycheck(jobPrefs))
            runningTotalPay += postCommissionSales;

        totalTips = ShiftArrayHelper.getTotalTips(globalShiftsArray);

        //Add in tips if enabled
        if (SettingsHelper.showTipsOnPaycheck(jobPrefs))
            runningTotalPay += totalTips;

        totalMiles = MultiUse.round(ShiftArrayHelper.getTotalMileage(globalShiftsArray), 2);

        // Mileage pay is miles times mileageRate, defaulting to 1, and is computed even when it is
        // not added to the paycheck.
        totalMileagePay = (float) MultiUse.round((float) (totalMiles *
                (jobPrefs.getFloat("mileageRate", 1f))), 2);

        //Add in mileage if enabled
        if (SettingsHelper.showMileageOnPaycheck(jobPrefs))
            runningTotalPay += totalMileagePay;

        int payLength = jobPrefs.getInt("payLength", 0);
        long payStart = jobPrefs.getLong("payStart", 0);

        if (payLength != 0
                && payStart > 0)
        {
            int numOfPayPeriods = 1;

            // Flat amounts count once unless flat-rate mode multiplies them by the number of pay
            // periods in the range.
            if (SettingsHelper.addOrDeductFlatRate(jobPrefs))
                numOfPayPeriods = getNumberOfPayPeriods(db, currentMode);

            if (SettingsHelper.bonusesEnabled(jobPrefs))
            {
                // Percentages apply to the subtotal so far, which excludes expenses; e.g. 10% of
                // 1000 is 100, and a flat 20 over 2 periods brings the bonus to 140.
                if (jobPrefs.getFloat("bonuses_percentage", 0f) != 0f)
                    bonusAddition = MultiUse.round((jobPrefs.getFloat("bonuses_percentage", 0f) / 100f) * runningTotalPay, 2);

                if (jobPrefs.getFloat("bonuses_flat_rate", 0f) != 0f)
                    bonusAddition += MultiUse.round(jobPrefs.getFloat("bonuses_flat_rate", 0f) * numOfPayPeriods, 2);
            }

            if (SettingsHelper.deductionsEnabled(jobPrefs))
            {
                if (jobPrefs.getFloat("deductions_percentage", 0f) != 0f)
                    deductionAddition = MultiUse.round((jobPrefs.getFloat("deductions_percentage", 0f) / 100f) * runningTotalPay, 2);

                if (jobPrefs.getFloat("deductions_flat_rate", 0f) != 0f)
                    deductionAddition += MultiUse.round(jobPrefs.getFloat("deductions_flat_rate", 0f)
                            * numOfPayPeriods, 2);
            }
        }

        if (jobPrefs.getBoolean("showExpenses", false))
        {
            int plusOrMinus;

            // expensesTotal is stored signed, positive when expenses are added and negative when
            // subtracted, so one addition to the subtotal covers both cases.
            if (jobPrefs.getBoolean("addExpenses", false))
                plusOrMinus = 1;
            else
                plusOrMinus = -1;

            expensesTotal = MultiUse.round(ShiftArrayHelper.getTotalExpenses(globalShiftsArray) *
                    plusOrMinus, 2);

            if (jobPrefs.getBoolean("showExpensesOnPaycheck", false))
                runningTotalPay += expensesTotal;
        }

        // e.g. a subtotal of 1000 with deductions of 150 and a bonus of 140 gives 990.
        paycheckTotal = MultiUse.round(runningTotalPay - deductionAddition + bonusAddition, 2);
    }

    // Gather pay (if any) over the base for all hours of an overtime raise amount
    private float getOtRaiseExtraPay(float otHours, float baseOTRate, float raiseRate)
    {
        // Returns (raiseRate − baseOTRate) × otHours, or 0 when there are no hours; e.g. raise
        // rate 25, overtime rate 22.5 and 2 hours give 5.
        float extraPay = 0;

        if (otHours != 0)
        {
            float extraPayRate = raiseRate - baseOTRate;

            extraPay = extraPayRate * otHours;
        }

        return extraPay;
    }

    private int getNumberOfPayPeriods(DBAdapter db, int currentMode)
    {
        Calendar startCal = Calendar.getInstance();
        Calendar endCal = Calendar.getInstance();

        // Mode 0 spans db.getEarliest() to db.getLatest(), multiplied by 1000 into milliseconds
        // and widened by 1 ms on each side; other modes use this helper's own start and end times.
        if (currentMode == 0)
        {
            startCal.setTimeInMillis((db.getEarliest() * 1000) - 1);
            endCal.setTimeInMillis((db.getLatest() * 1000) + 1);
        }

        else
        {
            startCal.setTimeInMillis(this.startCal.getTimeInMillis());
            endCal.setTimeInMillis(this.endCal.getTimeInMillis());
        }

        MultiUse periodCheck = new MultiUse(db);
        return periodCheck.numberOfPayPeriods(startCal.getTimeInMillis(), endCal.getTimeInMillis(), jobPrefs);
    }
}
