/*
 * Drives the JobSettings screen through Robolectric and checks what it writes to SharedPreferences
 * and what it shows when opened again. Each test builds the activity with open(), changes widgets
 * or dialogs, then saves through the menu, back or up, and reads the stored keys straight from the
 * prefs file. Opening a fresh activity afterwards checks that loading puts stored values back at
 * the same widget positions. Settings chosen in dialogs, such as the pay start date and quick
 * shift times, go through shownDialog(), which finds the picker fragment the screen put up. The
 * last test passes a job extra, so the screen works on that job's own prefs file.
 */
package lorlelix.andrew.worklog;

import static lorlelix.andrew.worklog.TestHost.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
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
import android.os.Environment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class JobSettingsTest {

    private Context ctx;
    /**
     * The global prefs file. Every test but the last seeds and reads keys here, and the last
     * checks that this file stays untouched.
     */
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        // Every activity in these tests is built with external storage reported as mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ctx = RuntimeEnvironment.getApplication();
        // Without a job extra JobSettings edits the global prefs file.
        prefs = ctx.getSharedPreferences("lorlelix.andrew.worklog", Context.MODE_PRIVATE);
    }

    private JobSettings open() {
        return open(new Intent(ctx, JobSettings.class));
    }

    private JobSettings open(Intent intent) {
        // setup() takes the activity through create, start and resume, so its views and menu can
        // be used at once.
        return Robolectric.buildActivity(JobSettings.class, intent).setup().get();
    }

    /**
     * Saving goes through the toolbar menu item. On success the screen toasts and finishes, as the
     * first test asserts.
     */
    private void save(JobSettings a) {
        shadowOf(a).clickMenuItem(R.id.action_save);
    }

    private String text(int id) {
        return ctx.getString(id);
    }

    private Spinner spinner(JobSettings a, int id) {
        return a.findViewById(id);
    }

    /**
     * The box is clicked only when unchecked, because performClick toggles it. Calling this on a
     * row that is already checked therefore keeps it checked.
     */
    private void setRow(JobSettings a, int check, int after, String hours, int sub, String minutes) {
        CheckBox box = a.findViewById(check);
        if (!box.isChecked()) box.performClick();
        ((EditText) a.findViewById(after)).setText(hours);
        ((EditText) a.findViewById(sub)).setText(minutes);
    }

    /** The newest dialog fragment on screen (QuickShiftTimePicker reuses one tag for both). */
    private Dialog shownDialog(JobSettings a) {
        // idle() comes first so that the dialog fragment added by the last click is already in the
        // fragment list.
        idle();
        List<Fragment> fs = a.getSupportFragmentManager().getFragments();
        // Scans from the newest fragment back and returns the first dialog still showing. After
        // the start-time picker is confirmed, this finds the end-time picker that was added after
        // it.
        for (int i = fs.size() - 1; i >= 0; i--) {
            if (fs.get(i) instanceof DialogFragment) {
                Dialog d = ((DialogFragment) fs.get(i)).getDialog();
                if (d != null && d.isShowing()) return d;
            }
        }
        throw new AssertionError("no dialog fragment shown");
    }

    // --- pay period ---

    @Test
    public void payPeriodLengthModeAndPickedStartSavedByMenu() {
        JobSettings a = open();
        ((EditText) a.findViewById(R.id.editText_payLength)).setText("2");
        spinner(a, R.id.spinner_payMode).setSelection(0);

        // The start-date button opens a DatePickerDialog fragment. Its OK button writes the picked
        // date back onto the button text.
        a.findViewById(R.id.button_payStart).performClick();
        DatePickerDialog picker = (DatePickerDialog) shownDialog(a);
        picker.updateDate(2024, Calendar.MARCH, 4);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        // The expected instant begins at 99 ms past the epoch and then has only year, month and
        // day set. Its time-of-day fields therefore stay as they were at that instant in the local
        // zone.
        Calendar expected = Calendar.getInstance();
        expected.setTimeInMillis(99);
        expected.set(2024, Calendar.MARCH, 4);
        assertEquals(Keys.dateWithDay.format(expected.getTime()),
                ((TextView) a.findViewById(R.id.button_payStart)).getText().toString());

        save(a);
        assertEquals(2, prefs.getInt("payLength", 0));
        assertEquals(0, prefs.getInt("payMode", -1));
        // payStart is kept in whole seconds, so the expected milliseconds are divided by 1000 with
        // truncation.
        assertEquals(expected.getTimeInMillis() / 1000, prefs.getLong("payStart", 0));
        assertEquals(text(R.string.settings_save), ShadowToast.getTextOfLatestToast());
        // A successful save finishes the activity.
        assertTrue(a.isFinishing());

        // Reopened, the screen shows what was stored.
        JobSettings b = open();
        assertEquals("2", ((EditText) b.findViewById(R.id.editText_payLength)).getText().toString());
        assertEquals(Keys.dateWithDay.format(expected.getTime()),
                ((TextView) b.findViewById(R.id.button_payStart)).getText().toString());
    }

    @Test
    public void semiMonthlyStoresPlaceholdersAndShowsNoDate() {
        JobSettings a = open();
        // With mode 3 no length or date is entered, yet 1 is still written to both payLength and
        // payStart.
        spinner(a, R.id.spinner_payMode).setSelection(3);
        save(a);
        assertEquals(1, prefs.getInt("payLength", 0));
        assertEquals(1L, prefs.getLong("payStart", 0));
        assertEquals(3, prefs.getInt("payMode", 0));

        JobSettings b = open();
        assertEquals(3, spinner(b, R.id.spinner_payMode).getSelectedItemPosition());
        // After reopening, mode 3 leaves the start button on its default label rather than a date.
        assertEquals(text(R.string.jobsettings_pay_start),
                ((TextView) b.findViewById(R.id.button_payStart)).getText().toString());
    }

    @Test
    public void payPeriodWithoutLengthIsNotStored() {
        JobSettings a = open();
        EditText length = a.findViewById(R.id.editText_payLength);
        spinner(a, R.id.spinner_payMode).setSelection(1);
        // An empty length stores nothing at all.
        save(a);
        assertFalse(prefs.contains("payLength"));
        length.setText("0");
        // A length of 0 is refused in the same way, so payMode stays unwritten.
        save(a);
        assertFalse(prefs.contains("payMode"));
        // A length without a picked date stores the placeholder start (99 ms is 0 s).
        length.setText("1");
        save(a);
        assertEquals(1, prefs.getInt("payMode", -1));
        assertEquals(0L, prefs.getLong("payStart", -1));
    }

    // --- first weekday, rounding, hours format ---

    @Test
    public void firstWeekdayStoredAndOldFlagMigrated() {
        // Seeds the older boolean key. Opening the screen converts it to weekday position 1 and
        // deletes it, before any save.
        prefs.edit().putBoolean("firstDay", true).apply();
        JobSettings a = open();
        assertEquals(1, spinner(a, R.id.spinner_dayOfWeek).getSelectedItemPosition());
        assertFalse(prefs.contains("firstDay"));

        spinner(a, R.id.spinner_dayOfWeek).setSelection(6);
        save(a);
        // The new key holds the spinner position, 6 here, which reads back as "Saturday".
        assertEquals(6, prefs.getInt("first_day_pref", 0));
        assertEquals("Saturday", spinner(open(), R.id.spinner_dayOfWeek).getSelectedItem());
    }

    @Test
    public void roundingTableBothWays() {
        // Spinner position i stores stored[i] minutes. Position 6 stores 6, so the table is not in
        // ascending order after position 5.
        int[] stored = {0, 5, 10, 15, 30, 60, 6};
        // The loop makes one extra pass, with pos == stored.length, only to check the last save
        // after reopening. For example, at pos 3 the screen opens showing position 2 from the
        // previous pass, then saves 15.
        for (int pos = 0; pos <= stored.length; pos++) {
            // Each opening shows the previous round's stored value at its position.
            JobSettings a = open();
            // On the first pass nothing is stored yet, so position 0 is expected.
            assertEquals(pos == 0 ? 0 : pos - 1,
                    spinner(a, R.id.spinner_auto_round).getSelectedItemPosition());
            if (pos == stored.length) break;
            spinner(a, R.id.spinner_auto_round).setSelection(pos);
            save(a);
            assertEquals(stored[pos], prefs.getInt("auto_rounding", -1));
        }
        // A value outside the table shows "none".
        prefs.edit().putInt("auto_rounding", 20).apply();
        assertEquals(0, spinner(open(), R.id.spinner_auto_round).getSelectedItemPosition());
    }

    @Test
    public void hoursFormatStored() {
        JobSettings a = open();
        // Position 1 of the hours-display spinner stores 1 under tdformat.
        spinner(a, R.id.spinner_hours_display).setSelection(1);
        save(a);
        assertEquals(1, prefs.getInt("tdformat", 0));
        assertEquals(1, spinner(open(), R.id.spinner_hours_display).getSelectedItemPosition());
    }

    // --- auto-break ---

    @Test
    public void autoBreakSwitchAndRowsWithDuplicateCheck() {
        JobSettings a = open();
        View block = a.findViewById(R.id.Layout_autobreak);
        // With autobreak unset, the block of break rules starts hidden.
        assertEquals(View.GONE, block.getVisibility());

        // Tapping the row flips the switch, which stores the flag at once.
        ((View) a.findViewById(R.id.toggleButton_autoBreak).getParent()).performClick();
        assertTrue(((Switch) a.findViewById(R.id.toggleButton_autoBreak)).isChecked());
        assertEquals(View.VISIBLE, block.getVisibility());
        assertTrue(prefs.getBoolean("autobreak", false));

        // A row's minutes field stays hidden until the row's box is checked.
        assertEquals(View.GONE, a.findViewById(R.id.layout_subtract1).getVisibility());
        setRow(a, R.id.checkBox_enable1, R.id.editText_after1, "6", R.id.editText_subtract1, "30");
        assertEquals(View.VISIBLE, a.findViewById(R.id.layout_subtract1).getVisibility());
        // Row 2 uses "6.0" against row 1's "6", so the duplicate check compares parsed numbers,
        // not text.
        setRow(a, R.id.checkBox_enable2, R.id.editText_after2, "6.0", R.id.editText_subtract2, "15");

        // Resetting the toasts lets the count below prove that the refused save showed exactly one
        // toast.
        ShadowToast.reset();
        save(a);
        assertEquals(text(R.string.toast_break_match), ShadowToast.getTextOfLatestToast());
        assertEquals(1, ShadowToast.shownToastCount());
        // A refused save writes none of the break rows.
        assertFalse(prefs.contains("enablebreak1"));

        ((EditText) a.findViewById(R.id.editText_after2)).setText("10");
        save(a);
        assertEquals(text(R.string.settings_save), ShadowToast.getTextOfLatestToast());
        assertEquals(30, prefs.getInt("subbreak1", 0));
        // The after-hours are stored as floats and the minutes as ints. A delta of 0 requires
        // exact equality.
        assertEquals(6f, prefs.getFloat("addbreak1", 0), 0);
        assertEquals(15, prefs.getInt("subbreak2", 0));
        assertEquals(10f, prefs.getFloat("addbreak2", 0), 0);
        assertTrue(prefs.getBoolean("enablebreak2", false));
        // The unchecked row 3 must be stored as false. The default of true would fail this check
        // if the key were missing.
        assertFalse(prefs.getBoolean("enablebreak3", true));

        JobSettings b = open();
        assertEquals(View.VISIBLE, b.findViewById(R.id.Layout_autobreak).getVisibility());
        assertTrue(((CheckBox) b.findViewById(R.id.checkBox_enable2)).isChecked());
        // The after-hours value reads back as a float with a decimal, so "10" comes back as
        // "10.0".
        assertEquals("10.0", ((EditText) b.findViewById(R.id.editText_after2)).getText().toString());

        // Switching off hides the block and stores the flag without a save.
        b.findViewById(R.id.toggleButton_autoBreak).performClick();
        assertEquals(View.GONE, b.findViewById(R.id.Layout_autobreak).getVisibility());
        assertFalse(prefs.getBoolean("autobreak", true));
    }

    @Test
    public void duplicateBreakRules() {
        prefs.edit().putBoolean("autobreak", true).apply();
        JobSettings a = open();
        // Rows 1 and 3 share hours, row 2 differs: still refused.
        setRow(a, R.id.checkBox_enable1, R.id.editText_after1, "4", R.id.editText_subtract1, "10");
        setRow(a, R.id.checkBox_enable2, R.id.editText_after2, "5", R.id.editText_subtract2, "10");
        setRow(a, R.id.checkBox_enable3, R.id.editText_after3, "4", R.id.editText_subtract3, "20");
        save(a);
        assertEquals(text(R.string.toast_break_match), ShadowToast.getTextOfLatestToast());
        assertFalse(prefs.contains("enablebreak1"));

        // A checked row with an empty field is unchecked before the comparison, so the clash goes.
        ((EditText) a.findViewById(R.id.editText_subtract3)).setText("");
        save(a);
        assertEquals(text(R.string.settings_save), ShadowToast.getTextOfLatestToast());
        // The save itself clears the box of the incomplete row and stores that row as disabled.
        assertFalse(((CheckBox) a.findViewById(R.id.checkBox_enable3)).isChecked());
        assertFalse(prefs.getBoolean("enablebreak3", true));
        assertTrue(prefs.getBoolean("enablebreak1", false));
        // Equal minutes do not clash.
        assertEquals(10, prefs.getInt("subbreak2", 0));
    }

    // --- quick shifts ---

    @Test
    public void quickShiftsSwitchShowsAndHidesList() {
        JobSettings a = open();
        LinearLayout list = a.findViewById(R.id.layout_quickShift_list);
        // Quick shifts are on by default. With none stored, the list holds only the add-new row.
        assertTrue(((Switch) a.findViewById(R.id.toggleButton_quickShifts)).isChecked());
        assertEquals(1, list.getChildCount());
        assertEquals(text(R.string.new_quick_shift), ((TextView) list.getChildAt(0)).getText().toString());

        ((View) a.findViewById(R.id.toggleButton_quickShifts).getParent()).performClick();
        assertFalse(prefs.getBoolean("showQuickShifts", true));
        assertEquals(View.GONE, list.getVisibility());
        assertEquals(0, list.getChildCount());

        JobSettings b = open();
        assertFalse(((Switch) b.findViewById(R.id.toggleButton_quickShifts)).isChecked());
        // Clicking the switch itself also stores the flag and rebuilds the list.
        b.findViewById(R.id.toggleButton_quickShifts).performClick();
        assertTrue(prefs.getBoolean("showQuickShifts", false));
        assertEquals(1, ((LinearLayout) b.findViewById(R.id.layout_quickShift_list)).getChildCount());
    }

    @Test
    public void quickShiftAddThroughPickersAndDelete() {
        JobSettings a = open();
        LinearLayout list = a.findViewById(R.id.layout_quickShift_list);
        // The add-new row opens a start-time picker. Confirming it brings up a separate end-time
        // picker, which is checked by identity below.
        list.getChildAt(0).performClick();

        TimePickerDialog start = (TimePickerDialog) shownDialog(a);
        start.updateTime(9, 0);
        start.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TimePickerDialog end = (TimePickerDialog) shownDialog(a);
        assertTrue(end != start);
        end.updateTime(17, 30);
        end.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        // Each stored shift is a long[] holding start and end in epoch milliseconds. Only hour and
        // minute are checked, since the date part is not asserted.
        List<long[]> stored = MultiUse.getQuickShiftList(prefs);
        assertEquals(1, stored.size());
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(stored.get(0)[0]);
        assertEquals(9, c.get(Calendar.HOUR_OF_DAY));
        c.setTimeInMillis(stored.get(0)[1]);
        assertEquals(17, c.get(Calendar.HOUR_OF_DAY));
        assertEquals(30, c.get(Calendar.MINUTE));
        // The new shift is listed first, and the add-new row moves after it.
        assertEquals(2, list.getChildCount());
        // replace turns a narrow no-break space, which some platform time formats put before
        // AM/PM, into a plain space, so the comparison passes with either space.
        assertEquals("9:00 AM - 5:30 PM", ((TextView) list.getChildAt(0)).getText().toString()
                .replace('\u202f', ' '));

        // Tapping the shift opens its delete menu.
        list.getChildAt(0).performClick();
        idle();
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(menu);
        ListView items = menu.getListView();
        // Item 0 of the shift's menu deletes it, and the list drops back to just the add-new row.
        shadowOf(items).performItemClick(0);
        idle();
        assertEquals(0, MultiUse.getQuickShiftList(prefs).size());
        assertEquals(1, list.getChildCount());
        assertEquals(text(R.string.deletion_successful), ShadowToast.getTextOfLatestToast());
    }

    // --- info dialogs, leaving ---

    @Test
    public void infoDialogs() {
        JobSettings a = open();
        // The handlers are called directly with a null view rather than through a click.
        a.onPayInfoClick(null);
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(text(R.string.settings_pay_info),
                shadowOf(d).getMessage().toString());
        // The negative button closes the info dialog.
        d.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(d.isShowing());

        a.onAutoInfoClick(null);
        d = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(text(R.string.auto_break), shadowOf(d).getTitle().toString());
        assertEquals(text(R.string.auto_break_info), shadowOf(d).getMessage().toString());
    }

    @Test
    public void backAndUpBothSave() {
        JobSettings a = open();
        spinner(a, R.id.spinner_hours_display).setSelection(1);
        // Back saves in the same way as the menu item and finishes the activity.
        a.onBackPressed();
        assertEquals(1, prefs.getInt("tdformat", 0));
        assertTrue(a.isFinishing());

        JobSettings b = open();
        spinner(b, R.id.spinner_dayOfWeek).setSelection(2);
        // The home (up) item also saves and shows the save toast.
        shadowOf(b).clickMenuItem(android.R.id.home);
        assertEquals(2, prefs.getInt("first_day_pref", 0));
        assertEquals(text(R.string.settings_save), ShadowToast.getTextOfLatestToast());
        // Up goes to the manifest's parent (the host does not carry out navigateUpTo itself).
        assertEquals(SettingsSelection.class.getName(),
                androidx.core.app.NavUtils.getParentActivityName(b));
    }

    // --- sub-settings rows with this job's prefs file ---

    @Test
    public void subSettingsRowsOpenScreensWithJobPrefs() {
        // Adds one job to the database so the screen can be opened with it by name.
        DBAdapter db = new DBAdapter(ctx);
        db.open();
        db.addNewJob("Cafe");
        db.close();

        Intent intent = new Intent(ctx, JobSettings.class).putExtra("job", "Cafe");
        JobSettings a = open(intent);
        // With a job extra, the title starts with the job's name.
        assertEquals("Cafe " + text(R.string.action_settings), a.getTitle().toString());

        Class<?>[] screens = {SettingsTracking.class, SettingsWages.class, SettingsOvertime.class,
                SettingsRaises.class, SettingsShiftDifferential.class, SettingsSpreadsheet.class};
        int[] rows = {R.string.jobsettings_settings_tracking_row, R.string.jobsettings_settings_wages_row,
                R.string.jobsettings_settings_overtime_row, R.string.jobsettings_settings_raises_row,
                R.string.jobsettings_settings_shift_differential_row,
                R.string.jobsettings_settings_spreadsheet_row};
        for (int i = 0; i < rows.length; i++) {
            java.util.ArrayList<View> found = new java.util.ArrayList<>();
            // findViewsWithText matches any view whose text contains the string, ignoring case, so
            // only an exact match is clicked below.
            a.getWindow().getDecorView().findViewsWithText(found, text(rows[i]),
                    View.FIND_VIEWS_WITH_TEXT);
            for (View v : found) {
                if (((TextView) v).getText().toString().equals(text(rows[i]))) v.performClick();
            }
            // Each row click starts one activity. getNextStartedActivity takes them off the queue
            // in order, so index i lines up with screens[i].
            Intent started = shadowOf(a).getNextStartedActivity();
            assertEquals(screens[i].getName(), started.getComponent().getClassName());
            // Each screen is passed the name of the job's own prefs file.
            assertEquals("lorlelix.job_2", started.getStringExtra("passedPrefs"));
        }

        // Settings made here land in the job's own file.
        spinner(a, R.id.spinner_hours_display).setSelection(1);
        save(a);
        // With a job, saves go to that job's file, and the global file gets no tdformat key.
        assertEquals(1, ctx.getSharedPreferences("lorlelix.job_2", Context.MODE_PRIVATE).getInt("tdformat", 0));
        assertFalse(prefs.contains("tdformat"));
    }
}
