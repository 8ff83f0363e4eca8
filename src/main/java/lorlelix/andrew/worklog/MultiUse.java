/*
 * Counts pay periods that contain shifts, keeps a list of quick shifts in job preferences, formats
 * times, dates, hour totals, money and mileage from preference keys, and measures or merges time
 * ranges. Stored timestamps are in seconds and are multiplied by 1000 before they reach a
 * Calendar. Only numberOfPayPeriods needs an instance, because it queries the DBAdapter passed to
 * the constructor; every other helper is static. The quick-shift methods share one
 * semicolon-separated preference string, and the range helpers accept the arrays that getTimeRange
 * builds, including its null result.
 */
package lorlelix.andrew.worklog;

import android.content.Context;
import android.content.SharedPreferences;

import java.text.DateFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.StringTokenizer;

public class MultiUse {

    /**
     * Preferences key for quick shifts stored as "start-end" pairs joined by semicolons, e.g.
     * "100-200;300-400"; the three quick-shift methods below read, append to and rewrite this one
     * value.
     */
    private static String KEY_quickShiftList = "quickShiftList";
    /**
     * Only numberOfPayPeriods uses this adapter.
     */
    DBAdapter db;

    MultiUse(DBAdapter adapter) {
        db = adapter;
    }

    /**
     * Scales by a power of ten, rounds to the nearest whole number and scales back, e.g.
     * round(3.14159, 2) gives 314.159, then 314, then 3.14; a numOfDecimals of zero or less keeps
     * the multiplier at 1.
     */
    static double round(double numToRound, int numOfDecimals) {
        double multiplier = 1;
        for (int i = 0;i < numOfDecimals;i++) {
            multiplier *= 10;
        }

        return Math.round(numToRound*multiplier) / multiplier;
    }

    /**
     * timeStart and timeEnd are in milliseconds. The result is the number of pay periods that
     * overlap that range and hold at least one shift, with the periods laid out from the stored
     * pay start.
     */
    int numberOfPayPeriods(long timeStart, long timeEnd, final SharedPreferences jobPrefs) {
        int numOfPays = 0;

        Calendar startCal = Calendar.getInstance();
        startCal.setTimeInMillis(timeStart);
        Calendar endCal = Calendar.getInstance();
        endCal.setTimeInMillis(timeEnd);

        // 0 = weekly, 1 = monthly, 2 = by days, 3 = semi-monthly
        final int payMode = jobPrefs.getInt("payMode", 0);
        int payLength = jobPrefs.getInt("payLength", 0);
        // The pay start is stored in seconds.
        long payStart = jobPrefs.getLong("payStart", 0) * 1000;

        Calendar checkStart = Calendar.getInstance();
        Calendar checkEnd = Calendar.getInstance();

        checkStart.setTimeInMillis(payStart);
        // A stored start below 2000 ms, including the default 0 for a missing key, is treated as
        // unset. The anchor then moves to three years before the current year and keeps the rest
        // of its near-epoch date.
        if (checkStart.getTimeInMillis() < 2000) {
            checkStart.set(Calendar.YEAR, checkEnd.get(Calendar.YEAR) - 3);
        }

        // Only hour and minute are cleared, so the anchor's seconds and milliseconds remain.
        checkStart.set(Calendar.HOUR_OF_DAY, checkStart.getMinimum(Calendar.HOUR_OF_DAY));
        checkStart.set(Calendar.MINUTE, checkStart.getMinimum(Calendar.MINUTE));

        if (payMode == 0 || payMode == 2) {

            if (payMode == 0) {
                // Weekly lengths are counted in weeks, so a payLength of 2 becomes 14 days; mode 2
                // uses payLength as days directly.
                payLength*= 7;
            }

            // Steps the anchor back whole periods until it sits strictly before timeStart, so the
            // forward walk begins at or before the period that contains timeStart.
            while (checkStart.getTimeInMillis() >= startCal.getTimeInMillis()) {
                checkStart.set(Calendar.DAY_OF_YEAR, checkStart.get(Calendar.DAY_OF_YEAR) - payLength);
            }

            while (checkStart.getTimeInMillis() < endCal.getTimeInMillis()) {
                checkEnd.setTime(checkStart.getTime());
                checkEnd.set(Calendar.DAY_OF_YEAR, checkStart.get(Calendar.DAY_OF_YEAR) + payLength);

                // The loop condition already keeps the period start below timeEnd, so a period
                // counts once it also reaches past timeStart. Example: for a range from Mar 10 to
                // Mar 20 and 14-day periods from Mar 1, the periods Mar 1–15 and Mar 15–29 are
                // checked.
                if (checkStart.getTimeInMillis() > startCal.getTimeInMillis() || checkEnd.getTimeInMillis() > startCal.getTimeInMillis()) {
                    // The adapter takes seconds, hence the division by 1000.
                    if (db.isShiftBetweenRange(checkStart.getTimeInMillis() / 1000, checkEnd.getTimeInMillis() / 1000)) {
                        numOfPays++;
                    }
                }
                checkStart.set(Calendar.DAY_OF_YEAR, checkStart.get(Calendar.DAY_OF_YEAR) + payLength);
            }

        } else if (payMode == 1) {
            log("PTIME", "month period check: " + payLength);
            log("PTIME", "checkStart.getTime: " + checkStart.getTime());
            log("PTIME", "rangeStart.getTime: " + startCal.getTime());
            // This is the same back-then-forward walk as the day modes, but it steps payLength
            // calendar months at a time.
            while (checkStart.getTimeInMillis() >= startCal.getTimeInMillis()) {
                log("PTIME", "checkStart.getTime: " + checkStart.getTime());
                checkStart.set(Calendar.MONTH, checkStart.get(Calendar.MONTH) - payLength);
            }
            // checkEnd is rebuilt from checkStart on each pass, so each period spans exactly
            // payLength months from its own start.
            while (checkStart.getTimeInMillis() < endCal.getTimeInMillis()) {
                log("PTIME", "checkStart.getTime increase: " + checkStart.getTime());
                checkEnd.setTime(checkStart.getTime());
                checkEnd.set(Calendar.MONTH, checkStart.get(Calendar.MONTH) + payLength);

                if (checkStart.getTimeInMillis() > startCal.getTimeInMillis() || checkEnd.getTimeInMillis() > startCal.getTimeInMillis()) {
                    if (db.isShiftBetweenRange(checkStart.getTimeInMillis() / 1000, checkEnd.getTimeInMillis() / 1000)) {
                        numOfPays++;
                    }
                }
                checkStart.set(Calendar.MONTH, checkStart.get(Calendar.MONTH) + payLength);
            }

        } else if (payMode == 3) {
            // Semi-monthly periods ignore the stored day and always start on the 1st, with the
            // first end set at 23:59 on the 15th of the same month.
            checkStart.set(Calendar.DATE, checkStart.getMinimum(Calendar.DATE));
            checkEnd.setTime(checkStart.getTime());
            checkEnd.set(Calendar.DATE, 15);
            // The end is set to 23:59 of its day and its seconds are left as they were.
            checkEnd.set(Calendar.HOUR_OF_DAY, checkEnd.getMaximum(Calendar.HOUR_OF_DAY));
            checkEnd.set(Calendar.MINUTE, checkEnd.getMaximum(Calendar.MINUTE));

            // Both calendars step back payLength months together, so they stay on the 1st and the
            // 15th of the same month.
            while (checkStart.getTimeInMillis() >= startCal.getTimeInMillis()) {
                log("PTIME", "checkStart.getTime: " + checkStart.getTime());
                checkStart.set(Calendar.MONTH, checkStart.get(Calendar.MONTH) - payLength);
                checkEnd.set(Calendar.MONTH, checkEnd.get(Calendar.MONTH) - payLength);
            }

            log("PTIME", "rangeStart.getTimeInMillis(): " + startCal.getTime());
            log("PTIME", "rangeEnd.getTimeInMillis(): " + endCal.getTime());
            // checkEnd is never rebuilt from checkStart here; the two calendars move in step
            // through the alternating branch below.
            while (checkStart.getTimeInMillis() < endCal.getTimeInMillis()) {
                log("PTIME", "checkStart.getTimeInMillis(): " + checkStart.getTime());
                log("PTIME", "checkEnd.getTimeInMillis(): " + checkEnd.getTime());

                // This test uses >=, unlike the day and month modes, so a half-month that starts
                // or ends exactly at timeStart still counts.
                if (checkStart.getTimeInMillis() >= startCal.getTimeInMillis() || checkEnd.getTimeInMillis() >= startCal.getTimeInMillis()) {
                    if (db.isShiftBetweenRange(checkStart.getTimeInMillis() / 1000, checkEnd.getTimeInMillis() / 1000)) {
                        log("PTIME", "numOfPays++: " + numOfPays);
                        numOfPays++;
                    }
                }

                // Alternate between the first half (1st-15th) and second half (16th-end) of the month
                if (checkStart.get(Calendar.DATE) == 1) {
                    // Each pass checks one half-month. After the 1st–15th check, the next period
                    // runs from the 16th to this month's last day. Otherwise it moves to the
                    // 1st–15th of the following month.
                    checkStart.set(Calendar.DATE, 16);
                    // getActualMaximum gives the real last day of the month, e.g. 28 or 29 for
                    // February.
                    checkEnd.set(Calendar.DATE, checkEnd.getActualMaximum(Calendar.DATE));
                }
                else {
                    // checkStart sits on the 16th here, a day every month has, so raising the
                    // month cannot roll the date into a later month before it is reset to 1.
                    checkStart.set(Calendar.MONTH, checkStart.get(Calendar.MONTH) + 1);
                    checkStart.set(Calendar.DATE, 1);

                    checkEnd.set(Calendar.MONTH, checkEnd.get(Calendar.MONTH) + 1);
                    checkEnd.set(Calendar.DATE, 15);
                }

            }
        }

        log("PTIME", "numOfPays: " + numOfPays);

        return numOfPays;
    }

    /**
     * Returns [start, end] pairs in saved order. An empty or missing value gives an empty list,
     * because the tokenizer yields no tokens. Each token must hold a dash with a number on both
     * sides, otherwise parsing throws.
     */
    static ArrayList<long[]> getQuickShiftList(SharedPreferences jobPrefs) {
        ArrayList<long[]> quickShiftsList = new ArrayList<>();

        String parsed = jobPrefs.getString(KEY_quickShiftList, "");
        StringTokenizer tokensOne = new StringTokenizer(parsed, ";");

        while(tokensOne.hasMoreTokens()){
            String shift = tokensOne.nextToken();
            String[] timesSplit = shift.split("-");

            long s = Long.parseLong(timesSplit[0]);
            long e = Long.parseLong(timesSplit[1]);

            quickShiftsList.add(new long[]{s,e});
        }

        return quickShiftsList;
    }

    static void addToQuickShiftList(SharedPreferences jobPrefs, long[] newQuickShift) {
        String quickShiftList = jobPrefs.getString(KEY_quickShiftList,"");

        // The separator goes only between entries, so the first entry is stored without a leading
        // semicolon.
        if (!quickShiftList.equals("")) {
            quickShiftList += ";";
        }

        quickShiftList = quickShiftList + newQuickShift[0] + "-" + newQuickShift[1];

        // apply() updates the in-memory preferences at once, so a following getQuickShiftList call
        // sees the new entry.
        jobPrefs.edit().putString(KEY_quickShiftList, quickShiftList).apply();
    }

    /**
     * Rebuilds the list without the entry at position selectedItem, counting from 0 in the order
     * getQuickShiftList returns. An index outside the list writes the list back unchanged.
     */
    static void removeQuickShiftItem(SharedPreferences jobPrefs, int selectedItem) {
        int i = 0;
        String newList = "";
        String parsed = jobPrefs.getString(KEY_quickShiftList, "");
        StringTokenizer quickShiftListParser = new StringTokenizer(parsed, ";");

        while (quickShiftListParser.hasMoreTokens()) {
            String shift = quickShiftListParser.nextToken();
            if (i != selectedItem) {
                if (!newList.equals("")) {
                    newList = newList + ";";
                }
                newList = newList + shift;
            }
            i++;
        }

        jobPrefs.edit().putString(KEY_quickShiftList, newList).apply();
    }

    static String formatTime(SharedPreferences globalPrefs, Calendar cal) {
        String ret;

        // The global twenty_four_hour flag chooses between the two time formats held in Keys.
        if (is24HourFormat(globalPrefs)) {
            ret = Keys.timeText24.format(cal.getTime());
        } else
            ret = Keys.timeText.format(cal.getTime());

        return ret;
    }

    public static boolean is24HourFormat(final SharedPreferences globalPrefs) {
        return globalPrefs.getBoolean("twenty_four_hour", false);
    }

    /**
     * A tdformat of 1 shows hours and minutes; any other value shows decimal hours rounded to two
     * places, e.g. 7.456 as "7.46".
     */
    static String formatHourstoString(SharedPreferences jobPrefs, double hoursInDecimalFormat) {
        String ret;

        if (jobPrefs.getInt("tdformat", 0) == 1) {
            ret = formatIntoHoursAndMinutes(hoursInDecimalFormat);
        } else {
            ret = String.valueOf(round(hoursInDecimalFormat, 2));
        }

        return ret;
    }

    static String formatIntoHoursAndMinutes(double hoursInDecimalFormat) {
        String ret;
        // Rounding to whole minutes first carries 59.5 minutes or more into the hour, so values
        // like 1.9999999 become 2.0 and print as "2h 0m". For example, 1.5 gives "1h 30m" and 0.25
        // gives "15m".
        hoursInDecimalFormat = Math.round(hoursInDecimalFormat * 60) / 60.0;

        if (hoursInDecimalFormat >= 1) {
            // The whole hours are the truncated value and the minutes come from the remaining
            // fraction, e.g. 2.75 gives "2h 45m".
            ret = (long) hoursInDecimalFormat + "h " + Math.round((hoursInDecimalFormat - (long) hoursInDecimalFormat) * 60) + "m";
        } else {
            ret = Math.round((hoursInDecimalFormat - (long) hoursInDecimalFormat) * 60) + "m";
        }

        return ret;
    }

    static String formatDate(SharedPreferences globalPrefs, Date time) {
        DateFormat dateFormat = getDateFormat(globalPrefs);

        return (dateFormat.format(time.getTime()));
    }

    private static DateFormat getDateFormat(final SharedPreferences globalPrefs) {
        DateFormat dateFormat;
        // Maps the stored date_format choices 1 to 7 to fixed formats; 0 and any other value fall
        // back to the default format.
        switch (globalPrefs.getInt("date_format", 0)) {
            case 1:
                dateFormat = Keys.dateFormatDayMDY;
                break;
            case 2:
                dateFormat = Keys.dateFormatMDY;
                break;
            case 3:
                dateFormat = Keys.dateFormatDMY;
                break;
            case 4:
                dateFormat = Keys.dateFormatYMD;
                break;
            case 5:
                dateFormat = Keys.dateFormatDayMD;
                break;
            case 6:
                dateFormat = Keys.dateFormatDayDMONY;
                break;
            case 7:
                dateFormat = Keys.dateFormatDayMONDY;
                break;
            case 0:
            default:
                dateFormat = Keys.defaultDateFormat;

        }
        return dateFormat;
    }

    /**
     * Without a saved locale the device default currency format is used; a saved locale overrides
     * it.
     */
    private static NumberFormat getMoneyFormat(SharedPreferences globalPrefs) {
        NumberFormat numFormat = NumberFormat.getCurrencyInstance();

        if (globalPrefs.contains("locale")) {
            Locale newLoc = getLocal(globalPrefs);
            numFormat = NumberFormat.getCurrencyInstance(newLoc);
        }

        return numFormat;
    }

    private static Locale getLocal(SharedPreferences globalPrefs) {
        // Splits a locale string such as "en_US" into language and country. A one-part value such
        // as "fr" becomes a language-only locale, and any other part count also keeps only the
        // first part.
        String[] locSplit = globalPrefs.getString("locale", Locale.getDefault().toString()).split("_");

        Locale newLoc;
        if (locSplit.length == 2) {
            newLoc = new Locale(locSplit[0], locSplit[1]);
            if (locSplit[1].equals("IL")) {
                // Israel is always formatted with the English language
                newLoc = new Locale("en", locSplit[1]);
            }
        } else
        {
            newLoc = new Locale(locSplit[0]);
        }

        return newLoc;
    }

    static String formatMoney(double money, SharedPreferences globalPrefs) {
        NumberFormat numFormat = getMoneyFormat(globalPrefs);
        return numFormat.format(money);
    }

    /**
     * Grouping is turned off first, so the only comma left in the output is a decimal separator,
     * and it is turned into a dot.
     */
    static String formatMoneyNoComma(double money, SharedPreferences globalPrefs) {
        NumberFormat defaultFormat = getMoneyFormat(globalPrefs);
        defaultFormat.setGroupingUsed(false);
        return defaultFormat.format(money).replace(',', '.');
    }

    /**
     * Parses with the same currency format used for display, so the text has to fit that pattern.
     * On a ParseException the stack trace is printed and 0 is returned.
     */
    static double removeMoneyFormatting(String origString, SharedPreferences globalPrefs) {
        double origNum = 0;
        try {
            origNum = getMoneyFormat(globalPrefs).parse(origString).doubleValue();
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return origNum;
    }

    /**
     * Takes seconds since the epoch, like the other stored times, and scales them to milliseconds.
     */
    static String formatDateFromLong(long time, SharedPreferences globalPrefs) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(1000 * time);

        return formatDate(globalPrefs, c.getTime());
    }

    static String formatTimeFromLong(SharedPreferences globalPrefs, long time) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(1000 * time);

        return formatTime(globalPrefs, cal);
    }

    /**
     * The total is cast to float before formatting. A mileageKilometers of 0 picks the miles
     * abbreviation and any other value the kilometre one; the abbreviation is appended with no
     * separator added here.
     */
    static String formatMileage(double totalMiles, SharedPreferences jobPrefs, Context ctx) {
        String totalMilesString = removeDecimalZero((float)totalMiles);

        if (jobPrefs.getInt("mileageKilometers", 0) == 0) {
            totalMilesString += ctx.getResources().getString(R.string.miles_abbreviation);
        } else {
            totalMilesString += ctx.getResources().getString(R.string.km_abbreviation);
        }

        return totalMilesString;
    }

    /**
     * Whole values print without a fraction, e.g. 12.0f gives "12", while 12.5f gives "12.5"
     * through the float's own text form.
     */
    static String removeDecimalZero(final float d){
        final boolean removeDecimal = (d == (long) d);
        return (removeDecimal
                ? String.format(Locale.getDefault(),"%d", (long) d)
                : String.format("%s", d));
    }

    public static void log(String tag, String s) {
    }

    /**
     * Parses "start:end" in seconds into two calendars. An empty string returns null, which both
     * getTimeOverlapped and consolidateTimes accept and treat as no range.
     */
    static Calendar[] getTimeRange(String rangeString) {
        Calendar[] calRange = null;

        if (!rangeString.equals("")) {
            calRange = new Calendar[]{Calendar.getInstance(), Calendar.getInstance()};

            String[] splitTimes = rangeString.split(":");
            long startTime = Long.parseLong(splitTimes[0]);
            long endTime = Long.parseLong(splitTimes[1]);

            calRange[0].setTimeInMillis(startTime * 1000);
            calRange[1].setTimeInMillis(endTime * 1000);
        }

        return calRange;
    }

    // Moves all range ends onto the day of the first range's start, then returns the overlap in milliseconds
    static long getTimeOverlapped(Calendar[] calRangeOne, Calendar[] calRangeTwo) {
        long timeDifference = 0;
        if (calRangeOne != null && calRangeTwo != null) {
            // These set calls change the caller's Calendar objects, so both ranges stay moved
            // after the method returns.
            calRangeOne[1].set(Calendar.YEAR, calRangeOne[0].get(Calendar.YEAR));
            calRangeOne[1].set(Calendar.DAY_OF_YEAR, calRangeOne[0].get(Calendar.DAY_OF_YEAR));

            calRangeTwo[0].set(Calendar.YEAR, calRangeOne[0].get(Calendar.YEAR));
            calRangeTwo[0].set(Calendar.DAY_OF_YEAR, calRangeOne[0].get(Calendar.DAY_OF_YEAR));
            calRangeTwo[1].set(Calendar.YEAR, calRangeOne[0].get(Calendar.YEAR));
            calRangeTwo[1].set(Calendar.DAY_OF_YEAR, calRangeOne[0].get(Calendar.DAY_OF_YEAR));

            long timeOneStart = calRangeOne[0].getTimeInMillis();
            long timeOneEnd = calRangeOne[1].getTimeInMillis();
            long timeTwoStart = calRangeTwo[0].getTimeInMillis();
            long timeTwoEnd = calRangeTwo[1].getTimeInMillis();

            MultiUse.log("DBZ", "Time one s: " + calRangeOne[0].getTime());
            MultiUse.log("DBZ", "Time one e: " + calRangeOne[1].getTime());
            MultiUse.log("DBZ", "Time two s: " + calRangeTwo[0].getTime());
            MultiUse.log("DBZ", "Time two e: " + calRangeTwo[1].getTime());

            // Range one starts first or at the same moment, and the overlap ends at whichever end
            // is earlier. Example: 9:00–12:00 and 11:00–14:00 give 3,600,000 ms.
            if (timeOneStart <= timeTwoStart && timeOneEnd > timeTwoStart) {
                if (timeOneEnd < timeTwoEnd) {
                    timeDifference = timeOneEnd - timeTwoStart;
                    MultiUse.log("DBZ", "sit 1 diff: " + timeDifference);
                } else {
                    timeDifference = timeTwoEnd - timeTwoStart;
                    MultiUse.log("DBZ", "sit 4 diff: " + timeDifference);
                }
            } else if (timeTwoStart < timeOneStart && timeTwoEnd > timeOneStart) {
                // Here range two starts strictly first and reaches past the start of range one.
                // Ranges that only touch, where one end equals the other start, match neither case
                // and give 0.
                if (timeTwoEnd < timeOneEnd) {
                    timeDifference = timeTwoEnd - timeOneStart;
                    MultiUse.log("DBZ", "sit 2 diff: " + timeDifference);
                } else {
                    timeDifference = timeOneEnd - timeOneStart;
                    MultiUse.log("DBZ", "sit 3 diff: " + timeDifference);
                }

            }
        }
        return timeDifference;
    }

    // Merges two overlapping ranges into one; returns null when they don't overlap
    static Calendar[] consolidateTimes(Calendar[] calRangeOne, Calendar[] calRangeTwo) {
        // The returned array holds the input Calendar objects themselves, not copies, so later
        // changes to them also show in the merged range. A null input also returns null.
        Calendar[] consolidatedRange = null;
        if (calRangeOne != null && calRangeTwo != null) {
            consolidatedRange = new Calendar[2];
            long timeOneStart = calRangeOne[0].getTimeInMillis();
            long timeOneEnd = calRangeOne[1].getTimeInMillis();
            long timeTwoStart = calRangeTwo[0].getTimeInMillis();
            long timeTwoEnd = calRangeTwo[1].getTimeInMillis();

            // Example: 9:00–12:00 and 11:00–14:00 merge to 9:00–14:00, while 9:00–11:00 and
            // 11:00–14:00 only touch and return null.
            if (timeOneStart <= timeTwoStart && timeOneEnd > timeTwoStart) {
                if (timeOneEnd < timeTwoEnd) {
                    consolidatedRange[0] = calRangeOne[0];
                    consolidatedRange[1] = calRangeTwo[1];
                } else {
                    consolidatedRange[0] = calRangeOne[0];
                    consolidatedRange[1] = calRangeOne[1];
                }
            } else if (timeTwoStart < timeOneStart && timeTwoEnd > timeOneStart) {
                if (timeTwoEnd < timeOneEnd) {
                    consolidatedRange[0] = calRangeTwo[0];
                    consolidatedRange[1] = calRangeOne[1];
                } else {
                    consolidatedRange[0] = calRangeTwo[0];
                    consolidatedRange[1] = calRangeTwo[1];
                }

            } else {
                consolidatedRange = null;
            }
        }

        return consolidatedRange;
    }
}
