/*
 * Builds each row of the shift list: getView takes the Shift at a position, inflates
 * listview_shifts only when no recycled row is passed in, and fills the row's text fields from
 * that shift. Dates, times and money are formatted through MultiUse with the global preferences,
 * and hour values with the job preferences. Each optional column (breaks, wages, sales, tips, two
 * overtime tiers, two differentials, holiday, mileage, expenses, paid) is shown or hidden,
 * together with its divider view, by a flag in the job preferences. The hours column comes from
 * getBaseHours, which takes per-shift overtime out of the total.
 */
package lorlelix.andrew.worklog;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

class ShiftListAdapter extends ArrayAdapter<Shift>
{
    /**
     * Global preferences drive date, time and money formatting; job preferences decide which
     * columns appear and how hour values are formatted.
     */
    private SharedPreferences globalPrefs;
    private SharedPreferences jobPrefs;

    ShiftListAdapter(Context context, ArrayList<Shift> shifts,
                     SharedPreferences globalPrefs, SharedPreferences jobPrefs)
    {
        // Resource id 0 is passed because getView inflates its own layout, so ArrayAdapter's
        // default row creation is never used.
        super(context, 0, shifts);
        this.jobPrefs = jobPrefs;
        this.globalPrefs = globalPrefs;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        Shift shift = getItem(position);

        if (shift != null)
        {
            // Inflating with attachToRoot false leaves attaching the row to the ListView; a
            // non-null convertView is a recycled row that is refilled in place.
            if (convertView == null)
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.listview_shifts, parent, false);

            // Lookup views for data population
            TextView tvDate = convertView.findViewById(R.id.textView_date);
            TextView tvTime = convertView.findViewById(R.id.textView_time);
            TextView tvHours = convertView.findViewById(R.id.textView_hours);
            TextView tvBreak = convertView.findViewById(R.id.textView_break);
            TextView tvWages = convertView.findViewById(R.id.textView_wages);
            TextView tvSales = convertView.findViewById(R.id.textView_sales);
            TextView tvTips = convertView.findViewById(R.id.textView_tips);
            TextView tvNotes = convertView.findViewById(R.id.textView_notes);
            TextView tvOvertimeOne = convertView.findViewById(R.id.textView_overtime);
            TextView tvOvertimeTwo = convertView.findViewById(R.id.textView_overtime_two);
            TextView tvDifferentialOne = convertView.findViewById(R.id.textView_differential_one);
            TextView tvDifferentialTwo = convertView.findViewById(R.id.textView_differential_two);
            TextView tvHoliday = convertView.findViewById(R.id.textView_holiday);
            TextView tvMileage = convertView.findViewById(R.id.textView_mileage);
            TextView tvExpenses = convertView.findViewById(R.id.textView_expenses);
            TextView tvPaid = convertView.findViewById(R.id.textView_paid);

            //Store this value for later reference
            convertView.setId(shift.getShiftId());

            // Populate the data into the template view using the data object
            tvDate.setText(MultiUse.formatDateFromLong(shift.getStartTime(), globalPrefs));
            // Start and end are formatted separately and joined with " - ".
            String formattedTime = MultiUse.formatTimeFromLong(globalPrefs, shift.getStartTime())
                    + " - " +
                    MultiUse.formatTimeFromLong(globalPrefs, shift.getEndTime());
            tvTime.setText(formattedTime);
            // In per-shift overtime mode this is the total minus overtime, so overtime hours
            // appear only in their own columns.
            tvHours.setText(getBaseHours(shift, jobPrefs));

            // Break stuff
            if (jobPrefs.getBoolean("show_breaks", false))
            {
                // A zero break leaves the cell blank; dividing by 60 as a double keeps fractions,
                // so 90 becomes 1.5 before formatting.
                if (shift.getBreakLength() > 0)
                    tvBreak.setText(MultiUse.formatHourstoString(jobPrefs, shift.getBreakLength() / (double) 60));
                else
                    tvBreak.setText("");
            }

            else
            {
                // Each hidden column also hides its divider so no stray separator is left in the
                // row.
                tvBreak.setVisibility(View.GONE);
                convertView.findViewById(R.id.view_breakDiv).setVisibility(View.GONE);
            }

            // Wages stuff
            if (jobPrefs.getBoolean("wages", false))
            {
                tvWages.setVisibility(View.VISIBLE);
                tvWages.setText(MultiUse.formatMoney(shift.getWages(), globalPrefs));
            }

            else
            {
                tvWages.setVisibility(View.GONE);
                convertView.findViewById(R.id.view_wagesDiv).setVisibility(View.GONE);
            }

            // Sales stuff
            if (jobPrefs.getBoolean("showSales", false))
            {
                // Zero sales show a blank cell rather than a formatted zero amount.
                if (shift.getShiftSales() != 0)
                    tvSales.setText(MultiUse.formatMoney(shift.getShiftSales(), globalPrefs));
                else
                    tvSales.setText("");
            }

            else
            {
                tvSales.setVisibility(View.GONE);
                convertView.findViewById(R.id.view_salesDiv).setVisibility(View.GONE);
            }

            // Tips stuff
            if (jobPrefs.getBoolean("showTips", false))
            {
                // As with sales, a zero tip amount leaves the cell empty.
                if (shift.getShiftTips() != 0f)
                    tvTips.setText(MultiUse.formatMoney(shift.getShiftTips(), globalPrefs));
                else
                    tvTips.setText("");
            }

            else
            {
                tvTips.setVisibility(View.GONE);
                convertView.findViewById(R.id.view_tipsDiv).setVisibility(View.GONE);
            }

            tvNotes.setText(shift.getNotes());

            // Overtime stuff
            if (jobPrefs.getBoolean("overtime_enable", false)
                    && jobPrefs.getInt("overtime_mode", 0) == 1)
            {
                // The column exists only with overtime enabled and overtime_mode 1, the same
                // condition under which getBaseHours subtracts overtime; zero or negative hours
                // show blank.
                if (shift.getOvertimeOne() > 0)
                    tvOvertimeOne.setText(MultiUse.formatHourstoString(jobPrefs, shift.getOvertimeOne()));
                else
                    tvOvertimeOne.setText("");
            }

            else
            {
                tvOvertimeOne.setVisibility(View.GONE);
                convertView.findViewById(R.id.view_overtimeDiv).setVisibility(View.GONE);
            }

            // Overtime two needs its own flag plus both overtime-one conditions, so it is never
            // shown without the overtime-one column.
            if (jobPrefs.getBoolean("overtime_two_enable", false)
                    && jobPrefs.getBoolean("overtime_enable", false)
                    && jobPrefs.getInt("overtime_mode", 0) == 1)
            {
                if (shift.getOvertimeTwo() > 0)
                    tvOvertimeTwo.setText(MultiUse.formatHourstoString(jobPrefs, shift.getOvertimeTwo()));
                else
                    tvOvertimeTwo.setText("");
            }

            else
            {
                tvOvertimeTwo.setVisibility(View.GONE);
                convertView.findViewById(R.id.view_overtimeTwoDiv).setVisibility(View.GONE);
            }

            // Differentials stuff
            if (jobPrefs.getBoolean("enableShiftDifferentialOne", false))
            {
                // Differential two is nested under differential one: when differential one is off,
                // both columns are hidden whatever enableShiftDifferentialTwo says.
                if (shift.getDifferentialOne() > 0f)
                    tvDifferentialOne.setText(MultiUse.formatHourstoString(jobPrefs, shift.getDifferentialOne()));
                else
                    tvDifferentialOne.setText("");

                if (jobPrefs.getBoolean("enableShiftDifferentialTwo", false))
                {
                    if (shift.getDifferentialTwo() > 0f)
                        tvDifferentialTwo.setText(MultiUse.formatHourstoString(jobPrefs, shift.getDifferentialTwo()));
                    else
                        tvDifferentialTwo.setText("");
                }

                else
                {
                    tvDifferentialTwo.setVisibility(View.GONE);
                    convertView.findViewById(R.id.view_differentialTwoDiv).setVisibility(View.GONE);
                }
            }

            else
            {
                tvDifferentialOne.setVisibility(View.GONE);
                convertView.findViewById(R.id.view_differentialOneDiv).setVisibility(View.GONE);
                tvDifferentialTwo.setVisibility(View.GONE);
                convertView.findViewById(R.id.view_differentialTwoDiv).setVisibility(View.GONE);
            }

            // Holiday stuff
            if (jobPrefs.getBoolean("wages", false)
                    && jobPrefs.getBoolean("holiday_pay_enabled", false))
            {
                // Holiday extra pay needs the wages flag as well as holiday pay; a zero amount
                // clears the text.
                if (shift.getHolidayExtraWages() != 0)
                    tvHoliday.setText(MultiUse.formatMoney(shift.getHolidayExtraWages(), globalPrefs));
                else
                    tvHoliday.setText(null);
            }

            else
            {
                tvHoliday.setVisibility(View.GONE);
                convertView.findViewById(R.id.view_holidayDiv).setVisibility(View.GONE);
            }

            // Mileage stuff
            if (jobPrefs.getBoolean("mileageEnable", false))
            {
                if (shift.getShiftMileage() != 0)
                {
                    // The rounded mileage is turned into text by concatenating an empty string,
                    // then the unit abbreviation is appended.
                    String totalMilesString = MultiUse.round(shift.getShiftMileage(), 2) + "";

                    // mileageKilometers 0, which is also the default when the key is unset,
                    // selects miles; any other value selects kilometers.
                    if (jobPrefs.getInt("mileageKilometers", 0) == 0)
                        totalMilesString += getContext().getResources().getString(R.string.miles_abbreviation);
                    else
                        totalMilesString += getContext().getResources().getString(R.string.km_abbreviation);

                    tvMileage.setText(totalMilesString);
                }

                else
                    tvMileage.setText("");
            }

            else
            {
                tvMileage.setVisibility(View.GONE);
                convertView.findViewById(R.id.view_mileageDiv).setVisibility(View.GONE);
            }

            // Expenses stuff
            if (jobPrefs.getBoolean("showExpenses", false))
            {
                if (shift.getShiftExpenses() != 0f)
                    tvExpenses.setText(MultiUse.formatMoney(shift.getShiftExpenses(), globalPrefs));
                else
                    tvExpenses.setText("");
            }

            else
            {
                tvExpenses.setVisibility(View.GONE);
                convertView.findViewById(R.id.view_expensesDiv).setVisibility(View.GONE);
            }

            // Show paid symbol
            if (jobPrefs.getBoolean("showPaid", false))
            {
                // Only a paid value of exactly 1 shows the check mark; any other value leaves the
                // cell blank.
                if (shift.getShiftPaid() == 1)
                    tvPaid.setText(getContext().getResources().getString(R.string.check_mark));
                else
                    tvPaid.setText("");
            }

            else
            {
                tvPaid.setVisibility(View.GONE);
                convertView.findViewById(R.id.view_paidDiv).setVisibility(View.GONE);
            }
        }

        // Odd positions get the first color and even positions the second, giving alternating row
        // shading; both are ARGB ints as setBackgroundColor expects.
        if (position % 2 == 1)
            convertView.setBackgroundColor(0x2833B5E5);
        else
            convertView.setBackgroundColor(0x33B5E5);

        return convertView;
    }

    //Returns hours minus overtime
    private String getBaseHours(Shift shift, SharedPreferences jobPrefs)
    {
        // Overtime is subtracted only with overtime enabled and overtime_mode 1; e.g. 10 hours
        // with 2 of overtime one and 0.5 of overtime two gives 7.5, or 8 when overtime two is
        // disabled.
        double mHours = shift.getShiftHours();

        if (jobPrefs.getBoolean("overtime_enable", false) &&
                jobPrefs.getInt("overtime_mode", 0) == 1)
        {
            double otTwoMod = 0;

            // Overtime two is subtracted only when its own flag is on, matching when the adapter
            // shows its column.
            if (jobPrefs.getBoolean("overtime_two_enable", false))
                otTwoMod = shift.getOvertimeTwo();

            mHours = shift.getShiftHours() - shift.getOvertimeOne() - otTwoMod;
        }

        return MultiUse.formatHourstoString(jobPrefs, mHours);
    }
}
