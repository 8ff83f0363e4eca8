/*
 * Drives each job preference screen in Robolectric the way a user would, and checks both what the
 * screens show and what they write to the job's SharedPreferences file. Each test seeds values
 * into that file first, then opens the screen with the file's name in the "passedPrefs" extra. It
 * finds rows through the fragment's root adapter, taps them, and confirms dialogs with their
 * positive button. Stored values are then read back directly and through SettingsHelper. Times and
 * dates are compared as epoch seconds built by the range and day helpers, so expected and stored
 * values come from the same local-time arithmetic.
 */
package lorlelix.andrew.worklog;

import static lorlelix.andrew.worklog.TestHost.idle;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.preference.PreferenceFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.DialogPreference;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TimePicker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Calendar;
import java.util.HashSet;

/**
 * The preference screens opened from JobSettings / ShiftList (extra "passedPrefs"), and
 * SettingsPdf.
 */
@RunWith(RobolectricTestRunner.class)
public class PreferenceScreensTest {

    /** The default job's prefs file, as JobSettings passes it. */
    private static final String JOB = "lorlelix.andrew.worklog";

    private Context ctx;
    /**
     * Opened under the same name the tests pass as "passedPrefs", so values seeded here are what
     * each screen loads, and what a screen writes can be read straight back.
     */
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        ctx = RuntimeEnvironment.getApplication();
        prefs = ctx.getSharedPreferences(JOB, Context.MODE_PRIVATE);
    }

    // ---- helpers --------------------------------------------------------------------------

    private PreferenceFragment open(Class<? extends Activity> cls, int containerId) {
        // Every screen receives the job file's name in this extra;
        // screensKeepTheJobFileWhenRecreated checks that the fragment still names that file after
        // recreation.
        Intent i = new Intent(ctx, cls).putExtra("passedPrefs", JOB);
        // setup() takes the activity through create, start, resume and visible, so the fragment's
        // view and its list exist before any row is tapped.
        Activity a = Robolectric.buildActivity(cls, i).setup().get();
        idle();
        // The lookup returns null if the screen puts its fragment in another container, as
        // SettingsPdf does with R.id.container; callers then pass that id instead.
        return (PreferenceFragment) a.getFragmentManager().findFragmentById(containerId);
    }

    private PreferenceFragment open(Class<? extends Activity> cls) {
        // Most screens place their fragment straight in the activity's content view.
        return open(cls, android.R.id.content);
    }

    /** Taps the preference's row in the fragment's list, as a user would. */
    private static Preference click(PreferenceFragment f, String key) {
        Preference p = f.findPreference(key);
        PreferenceScreen ps = f.getPreferenceScreen();
        // The root adapter lists the rows of the screen in display order, so an item's index there
        // is its position in the ListView.
        ListAdapter a = ps.getRootAdapter();
        ListView lv = f.getView().findViewById(android.R.id.list);
        for (int i = 0; i < a.getCount(); i++) {
            // Matched by identity, since the adapter hands out the Preference objects themselves.
            if (a.getItem(i) == p) {
                // performItemClick goes through the list's click listener, which is how the
                // PreferenceScreen routes a tap to the preference, opening its dialog or flipping
                // its switch.
                lv.performItemClick(null, i, i);
                idle();
                return p;
            }
        }
        // A key that is absent or not shown as a row fails the test here instead of doing nothing.
        throw new AssertionError("no row " + key);
    }

    /**
     * Assumes the dialog is an AlertDialog; pressing the positive button is what makes a
     * DialogPreference hand its value on, so tests that expect a refusal still press OK.
     */
    private static void ok(Dialog d) {
        ((AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /**
     * Depth-first search returning the first view of the class in pre-order, the view itself
     * included, or null when the tree has none; it reaches pickers inside preference dialogs
     * without knowing their layout ids.
     */
    private static <T extends View> T find(View v, Class<T> cls) {
        if (cls.isInstance(v)) return cls.cast(v);
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T t = find(((ViewGroup) v).getChildAt(i), cls);
                if (t != null) return t;
            }
        return null;
    }

    /**
     * Reads the newest dialog Robolectric has recorded, which may be an older one when the last
     * step showed nothing; tests that must tell them apart also compare the dialog objects.
     */
    private static String latestMessage() {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        return d == null ? null : String.valueOf(shadowOf(d).getMessage());
    }

    private String s(int id) {
        return ctx.getString(id);
    }

    /**
     * Summaries come back as CharSequence; converting lets assertEquals compare them with plain
     * strings, and a missing summary stays null.
     */
    private static String summary(PreferenceFragment f, String key) {
        CharSequence cs = f.findPreference(key).getSummary();
        return cs == null ? null : cs.toString();
    }

    /** Picks the range start (first picker) and end (TimePickerDialog) of a TimePreference. */
    private static void pickRange(PreferenceFragment f, String key, int startHour, int endHour) {
        // The preference's own dialog holds the start time; after its OK the helper expects a
        // TimePickerDialog for the end time to be the newest dialog.
        DialogPreference p = (DialogPreference) click(f, key);
        TimePicker tp = find(p.getDialog().getWindow().getDecorView(), TimePicker.class);
        // Minutes are pinned to 0 so the stored range matches the whole hours that range() builds.
        tp.setHour(startHour);
        tp.setMinute(0);
        ok(p.getDialog());
        // The cast fails the test if a TimePickerDialog is not the newest dialog at this point.
        android.app.TimePickerDialog end = (android.app.TimePickerDialog) ShadowAlertDialog.getLatestAlertDialog();
        // OK on this dialog hands both times to the preference, which the tests show either
        // storing them or refusing with a toast.
        end.updateTime(endHour, 0);
        ok(end);
    }

    /**
     * Builds the stored form of a range, "start:end" in epoch seconds on today's local date. For
     * range(9, 12) the two numbers differ by 3 * 3600 = 10800. Milliseconds are left as the clock
     * had them, but the division by 1000 drops them.
     */
    private static String range(int startHour, int endHour) {
        Calendar s = Calendar.getInstance(), e = Calendar.getInstance();
        s.set(Calendar.HOUR_OF_DAY, startHour); s.set(Calendar.MINUTE, 0); s.set(Calendar.SECOND, 0);
        e.set(Calendar.HOUR_OF_DAY, endHour); e.set(Calendar.MINUTE, 0); e.set(Calendar.SECOND, 0);
        return s.getTimeInMillis() / 1000 + ":" + e.getTimeInMillis() / 1000;
    }

    /**
     * clear() zeroes every field first, so the result is local midnight of the date with no
     * leftover time; month is the zero-based Calendar constant, so passing Calendar.MARCH means
     * the third month.
     */
    private static long day(int year, int month, int dayOfMonth) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(year, month, dayOfMonth);
        return c.getTimeInMillis() / 1000;
    }

    // ---- one test a screen ------------------------------------------------------------------

    @Test
    public void tracking_showsStoredValues_andStoresChangesWhereTheTotalsReadThem() {
        // Seeded before opening so the summaries below show stored values; mileageKilometers 1 is
        // the kilometre entry of the unit list.
        prefs.edit().putFloat("sales_commision", 12.5f).putFloat("mileageRate", 3f)
                .putInt("mileageKilometers", 1).apply();
        PreferenceFragment f = open(SettingsTracking.class);

        assertEquals("12.5", summary(f, "sales_commision"));
        assertEquals("3", summary(f, "mileageRate"));
        assertEquals("Kilometres", summary(f, "mileageKilometers"));

        // float by EditTextFloatPreference
        EditTextPreference rate = (EditTextPreference) click(f, "mileageRate");
        // The edit box shows Float.toString of the stored value, "3.0", while the summary shows
        // "3", so the two are formatted separately.
        assertEquals("3.0", rate.getEditText().getText().toString());
        rate.getEditText().setText("0.55");
        ok(rate.getDialog());
        // Stored as a float, not as the typed string.
        assertEquals(0.55f, prefs.getFloat("mileageRate", 0), 0.0001);
        assertEquals("0.55", summary(f, "mileageRate"));

        // int by IntListPreference: position 0 = miles
        DialogPreference units = (DialogPreference) click(f, "mileageKilometers");
        ((AlertDialog) units.getDialog()).getListView().performItemClick(null, 0, 0);
        // Tapping position 0 of the dialog's list picks and closes in one step, storing the
        // position as an int; 0 is miles, as the summary then confirms.
        idle();
        assertEquals(0, prefs.getInt("mileageKilometers", -1));
        assertEquals("Miles", summary(f, "mileageKilometers"));

        // the switches the totals read
        click(f, "showSales");
        // Each tap flips a switch once from where the screen opened it; after these four taps both
        // helpers must report sales and mileage on the paycheck.
        click(f, "sales_on_paycheck");
        click(f, "mileageEnable");
        click(f, "mileageToPaycheck");
        assertTrue(SettingsHelper.showSalesOnPaycheck(prefs));
        assertTrue(SettingsHelper.showMileageOnPaycheck(prefs));
    }

    @Test
    public void wages_summaries_andInfoDialogsOnlyWhenSwitchedOn() {
        // The rates must show as plain numbers, with 20f giving "20" and no trailing ".0".
        prefs.edit().putFloat("wageRate", 20f).putFloat("holiday_pay_rate", 1.5f).apply();
        PreferenceFragment f = open(SettingsWages.class);
        assertEquals("20", summary(f, "wageRate"));
        assertEquals("1.5", summary(f, "holiday_pay_rate"));
        // Opening the screen must not raise any of the info dialogs.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // One tap on the wages switch, with the rate seeded above, is enough for
        // isWagesEnabledAndSet.
        click(f, "wages");
        assertTrue(SettingsHelper.isWagesEnabledAndSet(prefs));

        click(f, "holiday_pay_enabled");
        // Each switch turned on shows its own info text as the message of a new dialog.
        assertEquals(s(R.string.settings_holiday_pay_info), latestMessage());
        assertTrue(SettingsHelper.isHolidayPayAndWagesEnabled(prefs));
        click(f, "deductions");
        assertEquals(s(R.string.settings_deduction_info), latestMessage());
        click(f, "bonuses");
        assertEquals(s(R.string.settings_bonuses_info), latestMessage());
        assertTrue(SettingsHelper.bonusesEnabled(prefs));

        // switching off stores false and shows nothing new
        AlertDialog last = ShadowAlertDialog.getLatestAlertDialog();
        // Turning bonuses off stores false; assertSame proves no dialog was created, since
        // latestMessage alone would still return the earlier bonuses text.
        click(f, "bonuses");
        assertFalse(prefs.getBoolean("bonuses", true));
        assertSame(last, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void overtime_noDialogsWhileLoading_infoOnEnablingAndOnEachMode() {
        // Mode 2 is stored while the overtime switch is off: the summary must read "Week", and
        // opening must still show no dialog.
        prefs.edit().putBoolean("overtime_enable", false).putInt("overtime_mode", 2)
                .putFloat("overtime_period", 40f).apply();
        PreferenceFragment f = open(SettingsOvertime.class);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("Week", summary(f, "overtime_mode"));
        assertEquals("40", summary(f, "overtime_period"));

        // Enabling overtime shows its info text.
        click(f, "overtime_enable");
        assertEquals(s(R.string.settings_overtime_info), latestMessage());
        click(f, "overtime_two_enable");
        // Turning the second tier on shows this message, yet the switch is still stored on, as the
        // next assertion requires.
        assertEquals(s(R.string.settings_overtime_two_less_ot_one_error), latestMessage());
        assertTrue(SettingsHelper.isOvertimeTwoEnabled(prefs));

        // Info texts indexed by list position: 0 pay period, 1 shift, 2 week, which matches "Week"
        // for mode 2 above.
        int[] infos = {R.string.settings_overtime_payperiod_info, R.string.settings_overtime_shift_info,
                R.string.settings_overtime_week_info};
        // Each pass reopens the mode list and taps one position; that position is stored as the
        // mode, and the matching info text must be the newest message.
        for (int mode = 0; mode < 3; mode++) {
            DialogPreference p = (DialogPreference) click(f, "overtime_mode");
            ((AlertDialog) p.getDialog()).getListView().performItemClick(null, mode, mode);
            idle();
            assertEquals(mode, prefs.getInt("overtime_mode", -1));
            assertEquals(s(infos[mode]), latestMessage());
            // Only position 1 counts as shift mode.
            if (mode == 1) assertTrue(SettingsHelper.isOvertimeInShiftMode(prefs));
        }
        // The loop ends on mode 2, week, which with overtime on satisfies this check.
        assertTrue(SettingsHelper.isOtPayPeriodOrWeekModeEnabled(prefs));
    }

    @Test
    public void raises_lockedWithDialogWhenWagesOff() {
        // Raises are seeded on while wages are off, the state the screen must correct when it
        // opens.
        prefs.edit().putBoolean("wages", false).putBoolean("raisesEnabled", true).apply();
        PreferenceFragment f = open(SettingsRaises.class);

        // The warning appears as soon as the screen opens, with no tap.
        assertEquals(s(R.string.wages_must_be_enabled), latestMessage());
        android.preference.SwitchPreference sw = (android.preference.SwitchPreference) f.findPreference("raisesEnabled");
        assertFalse(sw.isChecked());
        assertFalse(sw.isEnabled());
        // The correction is written back to the file, not only shown on the switch.
        assertFalse(prefs.getBoolean("raisesEnabled", true));
        // overtime off: the raise's overtime pay rows are locked as well
        assertFalse(f.findPreference("raiseOneOvertimeOnePay").isEnabled());
        assertFalse(f.findPreference("raiseTwoOvertimeTwoPay").isEnabled());
    }

    @Test
    public void raises_datesStoredAsSeconds_andOutOfOrderDatesRefused() {
        // Raise one's date in seconds, kept so the test can check that a refused move leaves it
        // unchanged.
        long one = day(2026, Calendar.MARCH, 10);
        // With wages on, raises on and raise two after raise one, the screen opens without any
        // warning.
        prefs.edit().putBoolean("wages", true).putFloat("wageRate", 20f).putBoolean("raisesEnabled", true)
                .putBoolean("raiseTwoEnabled", true).putLong("raiseOneDate", one).putFloat("raiseOnePay", 22f)
                .putLong("raiseTwoDate", day(2026, Calendar.APRIL, 1)).apply();
        // Same file name as JOB; MultiUse.formatDate reads its date format from it, so the
        // expected summaries use the same format as the screen.
        SharedPreferences global = ctx.getSharedPreferences("lorlelix.andrew.worklog", Context.MODE_PRIVATE);
        PreferenceFragment f = open(SettingsRaises.class);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(MultiUse.formatDate(global, new java.util.Date(one * 1000)), summary(f, "raiseOneDate"));
        assertEquals("22", summary(f, "raiseOnePay"));

        // raise two before raise one: warning, nothing stored
        DialogPreference two = (DialogPreference) click(f, "raiseTwoDate");
        // updateDate sets the picker directly; a day before raise one puts the pair out of order.
        find(two.getDialog().getWindow().getDecorView(), DatePicker.class).updateDate(2026, Calendar.MARCH, 1);
        ok(two.getDialog());
        // On this screen the refusal is a dialog, not the toast the differential screen uses.
        assertEquals(s(R.string.raise_one_after_raise_two_warning), latestMessage());
        // Raise two keeps its seeded value.
        assertEquals(day(2026, Calendar.APRIL, 1), prefs.getLong("raiseTwoDate", 0));

        // raise two after raise one: stored in epoch seconds, shown as a date
        two = (DialogPreference) click(f, "raiseTwoDate");
        // A day after raise one is accepted.
        find(two.getDialog().getWindow().getDecorView(), DatePicker.class).updateDate(2026, Calendar.JUNE, 1);
        ok(two.getDialog());
        long twoDate = day(2026, Calendar.JUNE, 1);
        // Stored as local midnight of the chosen day in seconds, the same value day() builds.
        assertEquals(twoDate, prefs.getLong("raiseTwoDate", 0));
        assertEquals(MultiUse.formatDate(global, new java.util.Date(twoDate * 1000)), summary(f, "raiseTwoDate"));

        // raise one moved after raise two: refused
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        DialogPreference oneP = (DialogPreference) click(f, "raiseOneDate");
        find(oneP.getDialog().getWindow().getDecorView(), DatePicker.class).updateDate(2026, Calendar.JULY, 1);
        ok(oneP.getDialog());
        // The warning text matches the earlier one, so only a new dialog object proves this
        // refusal showed its own warning.
        assertNotSame(before, ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(s(R.string.raise_one_after_raise_two_warning), latestMessage());
        // Raise one keeps its seeded date.
        assertEquals(one, prefs.getLong("raiseOneDate", 0));
    }

    @Test
    public void differential_weekdaysInWeekOrder_rangesStoredAsSeconds_andOverlapsRefused() {
        // Differential one runs on weekdays 0, 3 and 5 from 9 to 12, and two on weekday 1 from 10
        // to 11; the days are stored as strings in a HashSet, which keeps no order.
        prefs.edit().putBoolean("enableShiftDifferentialOne", true).putBoolean("enableShiftDifferentialTwo", true)
                .putStringSet("shiftDifferentialOneWeekdays", new HashSet<>(Arrays.asList("5", "0", "3")))
                .putString("shiftDifferentialOneRangeOne", range(9, 12))
                .putStringSet("shiftDifferentialTwoWeekdays", new HashSet<>(Arrays.asList("1")))
                .putString("shiftDifferentialTwoRangeOne", range(10, 11))
                .putInt("shiftDifferentialTwoIncreaseType", 1).apply();
        PreferenceFragment f = open(SettingsShiftDifferential.class);
        // The summary lists days in week order whatever the set's order, with 0 shown as Sunday, 3
        // as Wednesday and 5 as Friday.
        assertEquals("Sunday, Wednesday, Friday", summary(f, "shiftDifferentialOneWeekdays"));
        // Increase type 1 is shown as an amount per hour.
        assertEquals("Amount per hour", summary(f, "shiftDifferentialTwoIncreaseType"));

        // adding Wednesday to differential two makes the days shared while 10-11 overlaps 9-12
        DialogPreference days = (DialogPreference) click(f, "shiftDifferentialTwoWeekdays");
        ((AlertDialog) days.getDialog()).getListView().performItemClick(null, 3, 3);
        // Tapping row 3 ticks Wednesday in the multi-select list, and OK checks two's days against
        // one's. Wednesday is now shared and 10-11 lies inside 9-12, so a toast refuses it.
        ok(days.getDialog());
        assertEquals(s(R.string.first_second_differential_overlap_warning), ShadowToast.getTextOfLatestToast());
        // The refused set is not written; two stays on weekday 1 only.
        assertEquals(new HashSet<>(Arrays.asList("1")), prefs.getStringSet("shiftDifferentialTwoWeekdays", null));

        // Monday only: a range overlapping differential one is fine on other days...
        pickRange(f, "shiftDifferentialOneRangeTwo", 14, 17);
        // The two weekday sets still share no day, so this new range of one is stored.
        assertEquals(range(14, 17), prefs.getString("shiftDifferentialOneRangeTwo", ""));
        // ...but once the days are shared, an overlapping range is refused
        prefs.edit().putStringSet("shiftDifferentialTwoWeekdays", new HashSet<>(Arrays.asList("1", "3"))).apply();
        // Two's first range moves to 7-8 so only the range about to be picked can collide with
        // one's.
        prefs.edit().putString("shiftDifferentialTwoRangeOne", range(7, 8)).apply();
        // Clears the recorded toasts so the next assertion sees only a toast from this pick.
        ShadowToast.reset();
        // 16-18 overlaps one's 14-17 on the shared Wednesday.
        pickRange(f, "shiftDifferentialTwoRangeTwo", 16, 18);
        assertEquals(s(R.string.first_second_differential_overlap_warning), ShadowToast.getTextOfLatestToast());
        // Nothing is stored for the refused range, not even an empty value.
        assertFalse(prefs.contains("shiftDifferentialTwoRangeTwo"));
        // 18-20 starts after one's 14-17 ends, so it is stored.
        pickRange(f, "shiftDifferentialTwoRangeTwo", 18, 20);
        assertEquals(range(18, 20), prefs.getString("shiftDifferentialTwoRangeTwo", ""));
        // The stored string parses back into a non-null time through SettingsHelper.
        assertNotNull(SettingsHelper.getDifferentialTime("shiftDifferentialTwoRangeTwo", prefs));
    }

    @Test
    public void timePreference_endBeforeStartRefusedWithToast() {
        // Opened with nothing seeded, so there is no existing range to compare against.
        PreferenceFragment f = open(SettingsShiftDifferential.class);
        // End hour 9 comes before start hour 15 on the same day.
        pickRange(f, "shiftDifferentialOneRangeOne", 15, 9);
        assertEquals(s(R.string.end_time_before_start_time_warning), ShadowToast.getTextOfLatestToast());
        assertFalse(prefs.contains("shiftDifferentialOneRangeOne"));

        pickRange(f, "shiftDifferentialOneRangeOne", 9, 15);
        assertEquals(range(9, 15), prefs.getString("shiftDifferentialOneRangeOne", ""));
        SharedPreferences global = ctx.getSharedPreferences("lorlelix.andrew.worklog", Context.MODE_PRIVATE);
        // Splits the stored "start:end" into two Calendars; the summary is the two formatted times
        // joined by " - ".
        Calendar[] r = MultiUse.getTimeRange(range(9, 15));
        assertEquals(MultiUse.formatTime(global, r[0]) + " - " + MultiUse.formatTime(global, r[1]),
                summary(f, "shiftDifferentialOneRangeOne"));

        // reopening starts the picker at the stored start
        DialogPreference p = (DialogPreference) click(f, "shiftDifferentialOneRangeOne");
        // The start picker is initialised from the stored start, hour 9.
        assertEquals(9, find(p.getDialog().getWindow().getDecorView(), TimePicker.class).getHour());
    }

    @Test
    public void spreadsheet_summariesAndStoredValuesTheCsvReads() {
        prefs.edit().putString("spreadsheetDefaultFileName", "June").apply();
        PreferenceFragment f = open(SettingsSpreadsheet.class);
        assertEquals("June", summary(f, "spreadsheetDefaultFileName"));

        EditTextPreference header = (EditTextPreference) click(f, "spreadsheetHeader");
        header.getEditText().setText("Name: Sam");
        ok(header.getDialog());
        // The typed header is read back through SettingsHelper, the read the CSV output relies on.
        assertEquals("Name: Sam", SettingsHelper.getSpreadsheetHeader(prefs));
        assertEquals("Name: Sam", summary(f, "spreadsheetHeader"));

        // Notes are on when nothing is stored, so one tap turns them off.
        assertTrue(SettingsHelper.spreadsheetShowNotes(prefs));
        click(f, "spreadsheetNotes");
        assertFalse(SettingsHelper.spreadsheetShowNotes(prefs));
        // Separate start and end is off when nothing is stored; one tap turns it on.
        click(f, "spreadsheetSeparateStartAndEnd");
        assertTrue(SettingsHelper.spreadsheetSeparateStartAndEnd(prefs));
    }

    @Test
    public void pdf_preferencesInContainerWithSummaries() {
        prefs.edit().putString("prefPdfAuthor", "Sam").putString("prefPdfColumn1", "hours")
                .putFloat("prefPdfFreePlacement", 2.5f).apply();
        // SettingsPdf holds its fragment in R.id.container, not the content view.
        PreferenceFragment f = open(SettingsPdf.class, R.id.container);
        assertNotNull(f);
        assertEquals("Sam", summary(f, "prefPdfAuthor"));
        // The stored "hours" shows as its label "Hours".
        assertEquals("Hours", summary(f, "prefPdfColumn1"));
        assertEquals("2.5", summary(f, "prefPdfFreePlacement"));
        // The activity's title comes from the prefsTitle string.
        assertEquals(s(R.string.prefsTitle), f.getActivity().getTitle().toString());

        EditTextPreference place = (EditTextPreference) click(f, "prefPdfFreePlacement");
        place.getEditText().setText("4");
        ok(place.getDialog());
        // The typed "4" is stored as a float.
        assertEquals(4f, prefs.getFloat("prefPdfFreePlacement", 0), 0);
    }

    @Test
    public void screensKeepTheJobFileWhenRecreated() {
        prefs.edit().putFloat("mileageRate", 3f).putFloat("wageRate", 20f).putFloat("overtime_period", 40f)
                .putFloat("raiseOnePay", 22f).putInt("shiftDifferentialTwoIncreaseType", 1)
                .putString("spreadsheetDefaultFileName", "June").putString("prefPdfAuthor", "Sam").apply();
        // Each row holds a screen class, a key seeded above, and the summary that key must show
        // after recreation.
        Object[][] screens = {{SettingsTracking.class, "mileageRate", "3"}, {SettingsWages.class, "wageRate", "20"},
                {SettingsOvertime.class, "overtime_period", "40"}, {SettingsRaises.class, "raiseOnePay", "22"},
                {SettingsShiftDifferential.class, "shiftDifferentialTwoIncreaseType", "Amount per hour"},
                {SettingsSpreadsheet.class, "spreadsheetDefaultFileName", "June"}, {SettingsPdf.class, "prefPdfAuthor", "Sam"}};
        for (Object[] screen : screens) {
            @SuppressWarnings("unchecked") Class<? extends Activity> cls = (Class<? extends Activity>) screen[0];
            // recreate() tears the activity down and builds a new one, as after a configuration
            // change, so the checks below see the rebuilt fragment.
            ActivityController<? extends Activity> c = Robolectric.buildActivity(cls,
                    new Intent(ctx, cls).putExtra("passedPrefs", JOB)).setup().recreate();
            idle();
            PreferenceFragment f = (PreferenceFragment) c.get().getFragmentManager()
                    .findFragmentById(cls == SettingsPdf.class ? R.id.container : android.R.id.content);
            // The fragment's PreferenceManager must still name the job file; the class name labels
            // which screen failed.
            assertEquals(cls.getSimpleName(), JOB, f.getPreferenceManager().getSharedPreferencesName());
            assertEquals(cls.getSimpleName(), screen[2], summary(f, (String) screen[1]));
        }
    }

    // ---- the custom preferences' persisting ---------------------------------------------------

    @Test
    public void editTextFloatPreference_storesFloats_andKeepsOldValueOnText() {
        // A valid stored rate to fall back on.
        prefs.edit().putFloat("wageRate", 20f).apply();
        PreferenceFragment f = open(SettingsWages.class);
        EditTextPreference p = (EditTextPreference) click(f, "wageRate");
        // Text that does not parse as a number.
        p.getEditText().setText("abc");
        ok(p.getDialog());
        // The old rate survives the unparsable entry.
        assertEquals(20f, prefs.getFloat("wageRate", 0), 0);

        p = (EditTextPreference) click(f, "wageRate");
        p.getEditText().setText("18.75");
        ok(p.getDialog());
        // A valid decimal replaces it as a float.
        assertEquals(18.75f, prefs.getFloat("wageRate", 0), 0);
    }
}
