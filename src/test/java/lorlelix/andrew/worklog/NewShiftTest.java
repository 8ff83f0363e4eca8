/*
 * Drives the NewShift activity under Robolectric through each way an intent starts it: empty, a
 * punch out with passIn and passOut in epoch seconds, and an update carrying a row id. It then
 * reads back the form's views, dialogs and toasts, and the SQLite rows the screen writes. The
 * helpers open the screen, work its date and time pickers and input dialogs, and read tables
 * straight from worklog.db. The form reads the shared preferences file when it is created, so
 * tests seed it before opening a screen. setUp resets static state first, because statics outlive
 * one activity.
 */
package lorlelix.andrew.worklog;

import static lorlelix.andrew.worklog.TestHost.idle;
import static lorlelix.andrew.worklog.TestHost.installKey;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * NewShift as its intents start it (new, punch out, update), quick shifts with
 * QuickShiftTimePicker, and the rules the form rests on.
 */
@RunWith(RobolectricTestRunner.class)
public class NewShiftTest {

    private Context ctx;
    /**
     * The app-wide preferences file that holds job settings such as rounding, breaks, overtime and
     * recent custom breaks; tests write it before opening a screen.
     */
    private SharedPreferences global;

    @Before
    public void setUp() {
        // Saving copies the database to external storage (checked in
        // saveWritesTheRowToastsAndCopiesTheDb), which needs the storage to report as mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ctx = RuntimeEnvironment.getApplication();
        global = ctx.getSharedPreferences("lorlelix.andrew.worklog", Context.MODE_PRIVATE);
        // Puts writes back in the shifts table that rows("shifts") reads, even after an earlier
        // test switched the active job.
        new DBAdapter(ctx).setJobTableDefault(); // the active table is static
        NewShift.customBreak = 0; // static, as in a fresh process
    }

    // ---- helpers ----

    private static long at(int day, int hour, int minute) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(2026, Calendar.MARCH, day, hour, minute);
        return c.getTimeInMillis();
    }

    private NewShift open(Intent intent) {
        // setup() runs create, start and resume; idle() then drains work the screen posted to the
        // main looper, so views show their final text.
        NewShift a = Robolectric.buildActivity(NewShift.class, intent).setup().get();
        idle();
        return a;
    }

    private NewShift punchOut(long in, long out) {
        // The extras are whole seconds; because at() leaves no milliseconds, the division loses
        // nothing.
        return open(new Intent(ctx, NewShift.class).putExtra("passIn", in / 1000)
                .putExtra("passOut", out / 1000));
    }

    private static String text(NewShift a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Returns the first view in the window whose text matches label; throws
     * IndexOutOfBoundsException when nothing matches, which fails the test.
     */
    private static View withText(NewShift a, String label) {
        ArrayList<View> found = new ArrayList<>();
        a.getWindow().getDecorView().findViewsWithText(found, label, View.FIND_VIEWS_WITH_TEXT);
        return found.get(0);
    }

    private static void save(NewShift a) {
        withText(a, "Save").performClick();
        idle();
    }

    private static void pickTime(NewShift a, int id, int hour, int minute) {
        // The click opens a TimePickerDialog; the positive button fires the screen's time listener
        // just as a user's confirm would.
        a.findViewById(id).performClick();
        idle();
        TimePickerDialog d = (TimePickerDialog) ShadowDialog.getLatestDialog();
        d.updateTime(hour, minute);
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    private static void pickDate(NewShift a, int id, int day) {
        a.findViewById(id).performClick();
        idle();
        DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
        d.updateDate(2026, Calendar.MARCH, day);
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    private static void answer(Dialog dialog, String input) {
        // Assumes the dialog's custom view is the EditText itself rather than a layout that
        // contains one.
        AlertDialog d = (AlertDialog) dialog;
        ((EditText) shadowOf(d).getView()).setText(input);
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    private static Spinner breaks(NewShift a) {
        return a.findViewById(R.id.spinner_break);
    }

    private static void select(Spinner s, int position) {
        s.setSelection(position);
        idle();
    }

    private static void customBreak(NewShift a, String minutes) {
        Spinner s = breaks(a);
        // "Other" is always the last entry; selecting it opens the input dialog that answer()
        // fills in.
        select(s, s.getCount() - 1); // "Other"
        answer(ShadowDialog.getLatestDialog(), minutes);
    }

    private Cursor rows(String table) {
        // A separate read-only connection shows only what the activity has already committed.
        // Cursor columns are read by position: 0 is the id, 1 and 2 are start and end seconds, 3
        // is break minutes, 4 is total hours, and 7 is notes.
        SQLiteDatabase sql = SQLiteDatabase.openDatabase(ctx.getDatabasePath("worklog.db").getPath(),
                null, SQLiteDatabase.OPEN_READONLY);
        return sql.rawQuery("SELECT * FROM " + table, null);
    }

    private long addShift(long in, long out, int breakMinutes, String notes) {
        DBAdapter db = new DBAdapter(ctx);
        db.open();
        // Inserts a row directly with times in seconds, the given break and notes, and a total of
        // 7.5, bypassing the form.
        long id = db.addShift(in / 1000, out / 1000, breakMinutes, 7.5, 0, 0, notes, 0, 0, 0, 0, 0, 0);
        db.close();
        return id;
    }

    // ---- the screen as its intents start it ----

    @Test
    public void pickersSetTheTimesAndAnEndBeforeTheStartShowsZero() {
        NewShift a = open(new Intent(ctx, NewShift.class));
        // Both dates are set before the times so the totals compare two instants on the same day:
        // 9:00 to 17:00 gives 8.0h.
        pickDate(a, R.id.button_startDate, 10);
        pickDate(a, R.id.button_endDate, 10);
        pickTime(a, R.id.button_startTime, 9, 0);
        pickTime(a, R.id.button_endTime, 17, 0);
        assertEquals("9:00 AM", text(a, R.id.button_startTime));
        assertEquals("5:00 PM", text(a, R.id.button_endTime));
        assertEquals("8.0h", text(a, R.id.editText_total));

        // Moving the end date to the day before puts the end before the start, so the total shows
        // 0h and the invalid-time toast appears.
        pickDate(a, R.id.button_endDate, 9);
        assertEquals("0h", text(a, R.id.editText_total));
        assertEquals(a.getString(R.string.invalid_time), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void manualTotalMovesTheStartAndEmptyMinutesCountZero() {
        // A stored total tapped open shows two dialogs; the one shown last (hours) sits on top,
        // with the minutes dialog under it.
        NewShift a = punchOut(at(10, 9, 0), at(10, 17, 0));
        a.findViewById(R.id.editText_total).performClick();
        idle();
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        Dialog hours = shown.get(shown.size() - 1);
        Dialog minutes = shown.get(shown.size() - 2);
        // 7 hours with empty minutes counts as 7:00. The end stays at 17:00, so the start moves
        // back to 10:00.
        answer(hours, "7");
        answer(minutes, "");
        assertEquals("7.0h", text(a, R.id.editText_total));
        assertEquals("10:00 AM", text(a, R.id.button_startTime));
        assertEquals("5:00 PM", text(a, R.id.button_endTime));
    }

    @Test
    public void breakSpinnerFixedOtherAndTheCustomBreakOfferedNextTime() {
        NewShift a = punchOut(at(10, 9, 0), at(10, 17, 0));
        Spinner s = breaks(a);
        // Six fixed entries; position 2 turns 8.0h into 7.5h, so it is a 30 minute break.
        assertEquals(6, s.getCount());
        select(s, 2);
        assertEquals("7.5h", text(a, R.id.editText_total));

        customBreak(a, "20");
        assertEquals("20m", s.getSelectedItem());
        // 480 minus 20 is 460 minutes; 460 / 60 is 7.666…, shown to two decimals as 7.67h.
        assertEquals("7.67h", text(a, R.id.editText_total));
        save(a);
        // Only a save records the custom break as the first recent one.
        assertEquals(20, global.getInt("custom_break_one", 0));

        NewShift next = punchOut(at(11, 9, 0), at(11, 17, 0));
        Spinner s2 = breaks(next);
        // The next screen offers one more entry: the recorded 20m at position 5, before "Other".
        assertEquals(7, s2.getCount());
        assertEquals("20m", s2.getItemAtPosition(5));
        select(s2, 5);
        assertEquals("7.67h", text(next, R.id.editText_total));
    }

    @Test
    public void aPickedBreakOutlastsAReturnFromJobSettings() {
        ActivityController<NewShift> c = Robolectric.buildActivity(NewShift.class,
                new Intent(ctx, NewShift.class).putExtra("passIn", at(10, 9, 0) / 1000)
                        .putExtra("passOut", at(10, 17, 0) / 1000)).setup();
        idle();
        select(breaks(c.get()), 2);
        // Walks the activity through pause, stop, restart, start and resume, as when returning
        // from another screen; the break picked earlier must still be the one that is saved.
        c.pause().stop().restart().start().resume();
        idle();
        assertEquals("7.5h", text(c.get(), R.id.editText_total));
        save(c.get());
        Cursor row = rows("shifts");
        assertTrue(row.moveToFirst());
        assertEquals(30, row.getInt(3));
    }

    @Test
    public void aStoredActiveJobOpensTheFreeForm() {
        // With the static job list cleared and activeJob naming a job this test never created, the
        // screen must still open and compute 8.0h.
        NewShift.jobsList = null; // static, as in a fresh process
        global.edit().putString("activeJob", "Second").commit();
        assertEquals("8.0h", text(punchOut(at(10, 9, 0), at(10, 17, 0)), R.id.editText_total));
    }

    @Test
    public void jobSettingsShowTheFieldsAndSaveKeepsThem() {
        NewShift plain = punchOut(at(10, 8, 0), at(10, 19, 0));
        for (int id : new int[]{R.id.layout_sales, R.id.layout_tips, R.id.layout_mileage,
                R.id.layout_expenses, R.id.layout_holiday_new_shift, R.id.layout_paid_new_shift,
                R.id.layout_overtime_new_shift, R.id.layout_overtime_two_new_shift}) {
            // With no preferences set, every optional section starts hidden.
            assertEquals(View.GONE, plain.findViewById(id).getVisibility());
        }

        global.edit().putBoolean("showSales", true).putBoolean("showTips", true)
                .putBoolean("mileageEnable", true).putBoolean("showExpenses", true)
                .putBoolean("holiday_pay_enabled", true).putBoolean("showPaid", true)
                .putBoolean("overtime_enable", true).putInt("overtime_mode", 1)
                .putBoolean("overtime_two_enable", true).putFloat("overtime_period", 8)
                .putFloat("overtime_two_period", 10).commit();
        // 8:00 to 19:00 is 11.0h. With overtime after 8 hours and second overtime after 10, that
        // splits into 2.0h (hours 8 to 10) and 1.0h (past 10).
        NewShift a = punchOut(at(10, 8, 0), at(10, 19, 0));
        for (int id : new int[]{R.id.layout_sales, R.id.layout_tips, R.id.layout_mileage,
                R.id.layout_expenses, R.id.layout_holiday_new_shift, R.id.layout_paid_new_shift,
                R.id.layout_overtime_new_shift, R.id.layout_overtime_two_new_shift}) {
            assertEquals(View.VISIBLE, a.findViewById(id).getVisibility());
        }
        ((EditText) a.findViewById(R.id.editText_sales)).setText("100");
        ((EditText) a.findViewById(R.id.editText_tips)).setText("12.5");
        ((EditText) a.findViewById(R.id.editText_mileage)).setText("30");
        ((EditText) a.findViewById(R.id.editText_expenses)).setText("4.25");
        ((CheckBox) a.findViewById(R.id.checkBox_holiday)).setChecked(true);
        // Tapping the label toggles the paid box, which the row stores as 1.
        a.findViewById(R.id.textView_paidLabel).performClick();
        save(a);

        Cursor c = rows("shifts");
        assertTrue(c.moveToFirst());
        // Columns 5 and 6 hold sales and tips, 8 and 9 the two overtime amounts, 10 the holiday
        // flag, 11 mileage, 12 expenses, and 13 the paid flag.
        assertEquals(11.0, c.getDouble(4), 0);
        assertEquals(100, c.getDouble(5), 0);
        assertEquals(12.5, c.getDouble(6), 0);
        assertEquals(2.0, c.getDouble(8), 0);
        assertEquals(1.0, c.getDouble(9), 0);
        assertEquals(1, c.getInt(10));
        assertEquals(30, c.getDouble(11), 0);
        assertEquals(4.25, c.getDouble(12), 0.001);
        assertEquals(1, c.getInt(13));
    }

    @Test
    public void autoRoundingRoundsThePassedTimes() {
        global.edit().putInt("auto_rounding", 15).commit();
        // Rounding to 15 minutes: 9:07 goes down to 9:00, 17:08 goes up to 17:15, and the total is
        // 8.25h.
        NewShift a = punchOut(at(10, 9, 7), at(10, 17, 8));
        assertEquals("9:00 AM", text(a, R.id.button_startTime));
        assertEquals("5:15 PM", text(a, R.id.button_endTime));
        assertEquals("8.25h", text(a, R.id.editText_total));
    }

    @Test
    public void saveWritesTheRowToastsAndCopiesTheDb() {
        // passTotalBreak preselects the matching "30m" spinner entry, and passNotes fills the
        // notes field.
        NewShift a = open(new Intent(ctx, NewShift.class).putExtra("passIn", at(10, 9, 0) / 1000)
                .putExtra("passOut", at(10, 17, 0) / 1000).putExtra("passTotalBreak", 30)
                .putExtra("passNotes", "Closing"));
        assertEquals("Closing", text(a, R.id.editText_notes));
        assertEquals("30m", breaks(a).getSelectedItem());
        save(a);

        Cursor c = rows("shifts");
        assertEquals(1, c.getCount());
        c.moveToFirst();
        assertEquals(at(10, 9, 0) / 1000, c.getLong(1));
        assertEquals(at(10, 17, 0) / 1000, c.getLong(2));
        assertEquals(30, c.getInt(3));
        assertEquals(7.5, c.getDouble(4), 0);
        assertEquals("Closing", c.getString(7));
        // The toast uses the total after the break: 8h minus 30m is 7.5h.
        assertTrue(ShadowToast.showedToast("Shift saved: 7.5h"));
        assertTrue(new File(Environment.getExternalStorageDirectory(), "Work Log/worklog.db").exists());
        // A successful save closes the screen.
        assertTrue(a.isFinishing());
    }

    @Test
    public void backAsksLeaveSaveOrCancel() {
        NewShift a = punchOut(at(10, 9, 0), at(10, 17, 0));
        a.onBackPressed();
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        // The negative button cancels, so the screen stays open.
        d.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(a.isFinishing());
        a.onBackPressed();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        idle();
        assertTrue(a.isFinishing());
        assertEquals(1, rows("shifts").getCount());

        NewShift b = punchOut(at(11, 9, 0), at(11, 17, 0));
        b.onBackPressed();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(b.isFinishing());
        assertEquals(1, rows("shifts").getCount());
    }

    @Test
    public void menuAndInfoDialogs() {
        // Overtime and holiday pay are enabled so that their labels, and the info dialogs behind
        // them, are on screen.
        global.edit().putBoolean("overtime_enable", true).putInt("overtime_mode", 1)
                .putBoolean("holiday_pay_enabled", true).commit();
        NewShift a = punchOut(at(10, 9, 0), at(10, 17, 0));
        shadowOf(a).clickMenuItem(android.R.id.home);
        assertEquals(MainActivity.class.getName(),
                shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        shadowOf(a).clickMenuItem(R.id.action_settings);
        Intent settings = shadowOf(a).getNextStartedActivity();
        assertEquals(JobSettings.class.getName(), settings.getComponent().getClassName());
        // Opened from this screen, job settings carry no "job" extra.
        assertNull(settings.getStringExtra("job"));

        shadowOf(a).clickMenuItem(R.id.action_help);
        assertEquals(a.getString(R.string.new_shift_help_title),
                shadowOf(ShadowDialog.getLatestDialog()).getTitle().toString());
        int[][] infos = {{R.string.total_hours_title, R.string.total_hours_info},
                {R.string.overtime, R.string.overtime_info},
                {R.string.holiday_pay, R.string.holiday_new_shift_info}};
        for (int[] info : infos) {
            // Each label opens an AlertDialog whose message is the matching info string.
            withText(a, a.getString(info[0])).performClick();
            idle();
            AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
            assertEquals(a.getString(info[1]), shadowOf(d).getMessage().toString());
        }
    }

    @Test
    public void quickShiftsSetTheTimesAndANewOneIsStoredAndSelected() {
        // Seeds one overnight quick shift from 22:00 to 06:00; the spinner lists it at position 1.
        MultiUse.addToQuickShiftList(global, new long[]{at(1, 22, 0), at(2, 6, 0)});
        NewShift a = punchOut(at(10, 9, 0), at(10, 17, 0));
        Spinner q = a.findViewById(R.id.spinner_quick_shift);
        assertEquals(3, q.getCount());
        assertEquals("10:00 PM - 6:00 AM", q.getItemAtPosition(1));

        // Choosing the entry after the stored shifts opens a start picker, then an end picker.
        select(q, 2); // new quick shift: start, then end picker
        TimePickerDialog start = (TimePickerDialog) ShadowDialog.getLatestDialog();
        assertEquals(a.getString(R.string.shift_start), shadowOf(start).getTitle().toString());
        start.updateTime(7, 30);
        start.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        TimePickerDialog end = (TimePickerDialog) ShadowDialog.getLatestDialog();
        assertEquals(a.getString(R.string.shift_end), shadowOf(end).getTitle().toString());
        end.updateTime(15, 0);
        end.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // The new shift is stored and takes position 2, and that position stays selected, so the
        // form shows 7:30 to 15:00 (7.5h).
        assertEquals(2, MultiUse.getQuickShiftList(global).size());
        assertEquals(4, q.getCount());
        assertEquals(2, q.getSelectedItemPosition());
        assertEquals("7:30 AM", text(a, R.id.button_startTime));
        assertEquals("3:00 PM", text(a, R.id.button_endTime));
        assertEquals("7.5h", text(a, R.id.editText_total));

        // The stored start (22:00) is later than its end (06:00), so the start date moves to the
        // day before the end's day, giving 8.0h.
        select(q, 1); // overnight: the start moves to the day before
        assertEquals(NewShift.dateText.format(new Date(at(9, 22, 0))), text(a, R.id.button_startDate));
        assertEquals("10:00 PM", text(a, R.id.button_startTime));
        assertEquals("8.0h", text(a, R.id.editText_total));

        // Picking a same-day shift after the overnight one moves the start date back to the end's
        // day.
        select(q, 2); // a day one after the overnight one: the start is back on the end's day
        assertEquals(NewShift.dateText.format(new Date(at(10, 7, 30))), text(a, R.id.button_startDate));
        assertEquals("7.5h", text(a, R.id.editText_total));
    }

    @Test
    public void updateShowsTheStoredShiftAndSavesInPlace() {
        long id = addShift(at(10, 9, 0), at(10, 17, 0), 30, "Inventory");
        // The update extra loads the stored row; its notes, break and total fill the form.
        NewShift a = open(new Intent(ctx, NewShift.class).putExtra("update", id));
        assertEquals("Inventory", text(a, R.id.editText_notes));
        assertEquals("30m", breaks(a).getSelectedItem());
        assertEquals("7.5h", text(a, R.id.editText_total));
        pickTime(a, R.id.button_endTime, 18, 0);
        ((EditText) a.findViewById(R.id.editText_notes)).setText("Inventory late");
        save(a);

        Cursor c = rows("shifts");
        assertEquals(1, c.getCount());
        c.moveToFirst();
        // The same id and a count of one show the save updated the row rather than adding one; the
        // 18:00 end gives 9h minus 30m, or 8.5h.
        assertEquals(id, c.getLong(0));
        assertEquals(at(10, 18, 0) / 1000, c.getLong(2));
        assertEquals(8.5, c.getDouble(4), 0);
        assertEquals("Inventory late", c.getString(7));
    }

    @Test
    public void updateMovesTheShiftToAnotherJobWhenPaid() {
        // Once TestHost.installKey has run, the job selector is shown on an update.
        installKey(ctx);
        DBAdapter db = new DBAdapter(ctx);
        db.open();
        db.addNewJob("Second");
        db.close();
        long id = addShift(at(10, 9, 0), at(10, 17, 0), 0, "Move me");

        NewShift a = open(new Intent(ctx, NewShift.class).putExtra("update", id));
        Spinner jobs = a.findViewById(R.id.spinner_jobs);
        assertEquals(View.VISIBLE, a.findViewById(R.id.layout_job_select).getVisibility());
        // Three entries once "Second" is added; position 1 moves the shift there.
        assertEquals(3, jobs.getCount());
        select(jobs, 1);
        save(a);

        // Moving deletes the row from shifts, writes it to job_2, and makes "Second" the active
        // job.
        assertEquals(0, rows("shifts").getCount());
        Cursor moved = rows("job_2");
        assertTrue(moved.moveToFirst());
        assertEquals("Move me", moved.getString(7));
        assertEquals("Second", global.getString("activeJob", ""));
    }

    // ---- rules ----

    @Test
    public void roundTimeRoundsToTheNearestIncrementHalvesUp() {
        // roundTime is static and reads NewShift.jobPrefs, so the test sets that field instead of
        // opening a screen.
        NewShift.jobPrefs = global;
        global.edit().putInt("auto_rounding", 15).commit();
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(at(10, 9, 7));
        // With 15-minute steps, 7 minutes falls below the 7.5 halfway point and goes down, while 8
        // goes up.
        assertEquals(at(10, 9, 0), NewShift.roundTime(c).getTimeInMillis());
        c.setTimeInMillis(at(10, 9, 8));
        assertEquals(at(10, 9, 15), NewShift.roundTime(c).getTimeInMillis());
        c.setTimeInMillis(at(10, 23, 53));
        // 23:53 rounds up across midnight to 0:00 on the next day.
        assertEquals(at(11, 0, 0), NewShift.roundTime(c).getTimeInMillis());
        global.edit().putInt("auto_rounding", 30).commit();
        c.setTimeInMillis(at(10, 9, 15));
        // With 30-minute steps, 15 minutes is exactly half and rounds up.
        assertEquals(at(10, 9, 30), NewShift.roundTime(c).getTimeInMillis());
    }

    @Test
    public void autoBreakTiersPickTheHighestReachedTier() {
        // Tiers: from 4h a 15 minute break, from 6h 30 minutes, from 8h 45 minutes.
        global.edit().putBoolean("autobreak", true)
                .putBoolean("enablebreak1", true).putFloat("addbreak1", 4).putInt("subbreak1", 15)
                .putBoolean("enablebreak2", true).putFloat("addbreak2", 6).putInt("subbreak2", 30)
                .putBoolean("enablebreak3", true).putFloat("addbreak3", 8).putInt("subbreak3", 45)
                .commit();
        // 3h reaches no tier, so no break is taken.
        NewShift a = punchOut(at(10, 8, 0), at(10, 11, 0));
        assertEquals("3.0h", text(a, R.id.editText_total));
        // Each case is end hour, total and break: 4h minus 15m is 3.75h, 6h minus 30m is 5.5h, 8h
        // minus 45m is 7.25h.
        String[][] cases = {{"12", "3.75h", "15m"}, {"14", "5.5h", "30m"}, {"16", "7.25h", "45m"}};
        for (String[] c : cases) {
            pickTime(a, R.id.button_endTime, Integer.parseInt(c[0]), 0);
            assertEquals(c[1], text(a, R.id.editText_total));
            assertEquals(c[2], breaks(a).getSelectedItem());
        }
        // Going back below every tier clears the automatic break again.
        pickTime(a, R.id.button_endTime, 11, 0);
        assertEquals("No break", breaks(a).getSelectedItem());
        assertEquals("3.0h", text(a, R.id.editText_total));

        // Tier thresholds out of order: the higher threshold still wins.
        global.edit().putFloat("addbreak1", 6).putInt("subbreak1", 30)
                .putFloat("addbreak2", 4).putInt("subbreak2", 15)
                .putBoolean("enablebreak3", false).commit();
        NewShift b = punchOut(at(10, 8, 0), at(10, 13, 0));
        // 5h reaches only the 4h tier, stored second: 5h minus 15m is 4.75h. 7h then takes the 6h
        // tier: 7h minus 30m is 6.5h.
        assertEquals("4.75h", text(b, R.id.editText_total));
        pickTime(b, R.id.button_endTime, 15, 0);
        assertEquals("6.5h", text(b, R.id.editText_total));
    }

    @Test
    public void overtimeSplitsAtTheTwoPeriods() {
        global.edit().putBoolean("overtime_enable", true).putInt("overtime_mode", 1)
                .putBoolean("overtime_two_enable", true).putFloat("overtime_period", 8)
                .putFloat("overtime_two_period", 10).commit();
        NewShift a = punchOut(at(10, 8, 0), at(10, 15, 0));
        // Both overtime fields stay empty while the shift is under the first period.
        assertEquals("", text(a, R.id.editText_overtime));
        // Each case is end hour, end minute, first overtime and second overtime. 8:00 to 17:30 is
        // 9.5h, which is 1.5h over 8 with nothing past 10. 19:00 is 11h, which gives 2.0h and then
        // 1.0h. Back to 15:00 clears both.
        String[][] cases = {{"17", "30", "1.5", ""}, {"19", "0", "2.0", "1.0"}, {"15", "0", "", ""}};
        for (String[] c : cases) {
            pickTime(a, R.id.button_endTime, Integer.parseInt(c[0]), Integer.parseInt(c[1]));
            assertEquals(c[2], text(a, R.id.editText_overtime));
            assertEquals(c[3], text(a, R.id.editText_overtime_two));
        }
    }

    @Test
    public void recentBreakSaveKeepsTheLastTwoCustomBreaks() {
        // Seeds 20 as the only recent custom break.
        global.edit().putInt("custom_break_one", 20).commit();
        String[] saves = {"25", "25", "fixed", "40 then fixed"};
        // Saving 25 makes it first and pushes 20 to second. A repeat 25 adds no duplicate. A fixed
        // break leaves both unchanged. A custom 40 replaced by a fixed break before saving is
        // never recorded.
        int[][] expected = {{25, 20}, {25, 20}, {25, 20}, {25, 20}};
        for (int i = 0; i < saves.length; i++) {
            NewShift a = punchOut(at(10 + i, 9, 0), at(10 + i, 17, 0));
            if (saves[i].equals("fixed")) {
                select(breaks(a), 2);
            } else if (saves[i].startsWith("40")) {
                customBreak(a, "40");
                select(breaks(a), 1);
            } else {
                customBreak(a, saves[i]);
            }
            save(a);
            // The save label is passed as the assertion message, so a failure names the case.
            assertEquals(saves[i], expected[i][0], global.getInt("custom_break_one", 0));
            assertEquals(saves[i], expected[i][1], global.getInt("custom_break_two", 0));
        }
    }
}
