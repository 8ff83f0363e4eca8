/*
 * Exercises job management and the general settings screen through Robolectric, tapping rows,
 * menus and dialogs as a user would, then checking the database and shared preferences directly.
 * Each test starts with external storage reported as mounted, analytics off and the default job's
 * table active. Tests that add jobs call installKey first, since without it "Add new job" only
 * shows an unlock dialog. Database state is read through a separate raw connection to worklog.db.
 * Job tables are named by reference: the default job uses "shifts", and added jobs get "job_2",
 * "job_3" and onward in the order they are added.
 */
package lorlelix.andrew.worklog;

import static lorlelix.andrew.worklog.TestHost.idle;
import static lorlelix.andrew.worklog.TestHost.installKey;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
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
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * Jobs (SettingsSelection, DBAdapter's job rules, the job choice in ShiftList and NewShift) and the
 * general Settings screen, run through the screens as a user would.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    private Context ctx;
    /**
     * The app-wide prefs file, where the general screen stores 24-hour time, date format, locale,
     * theme, analytics and reminder settings.
     */
    private SharedPreferences global;

    @Before
    public void setUp() {
        // External storage is reported as mounted to the code under test.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ctx = RuntimeEnvironment.getApplication();
        global = ctx.getSharedPreferences("lorlelix.andrew.worklog", Context.MODE_PRIVATE);
        // commit() writes synchronously, so analytics is off before any screen reads it;
        // analyticsSwitchAndInfoDialogs removes the key again to see the default.
        global.edit().putBoolean("analytics", false).commit();
        // Points the active job back at the default table so each test starts from it.
        new DBAdapter(ctx).setJobTableDefault();
    }

    private SettingsSelection openSelection() {
        SettingsSelection a = Robolectric.buildActivity(SettingsSelection.class).setup().get();
        idle();
        return a;
    }

    /**
     * Rows are read from the adapter as strings, in list order.
     */
    private static List<String> items(SettingsSelection a) {
        ListView lv = a.findViewById(R.id.listView_settingsList);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < lv.getAdapter().getCount(); i++) out.add((String) lv.getAdapter().getItem(i));
        return out;
    }

    private static void clickItem(SettingsSelection a, String label) {
        ListView lv = a.findViewById(R.id.listView_settingsList);
        // The click passes the row's adapter position along with the adapter's id for it.
        int pos = items(a).indexOf(label);
        lv.performItemClick(null, pos, lv.getAdapter().getItemId(pos));
        idle();
    }

    /** Long-presses the row, as the list does, and picks the context menu entry with that id. */
    private static void contextMenu(SettingsSelection a, String label, int itemId) {
        ListView lv = a.findViewById(R.id.listView_settingsList);
        int pos = items(a).indexOf(label);
        // An explicit measure and layout at 480x800 makes sure the list has child views for its
        // rows before one is long-pressed.
        lv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        lv.layout(0, 0, 480, 800);
        // Child views exist only for visible rows, so the adapter position is shifted by the first
        // visible one.
        assertTrue(lv.showContextMenuForChild(lv.getChildAt(pos - lv.getFirstVisiblePosition())));
        idle();
        // The context menu comes up as an alert dialog whose list holds the menu items.
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        android.widget.ListAdapter entries = menu.getListView().getAdapter();
        int index = -1;
        // Matched by item id rather than label; if ids repeat, the last match wins.
        for (int i = 0; i < entries.getCount(); i++) {
            if (((android.view.MenuItem) entries.getItem(i)).getItemId() == itemId) index = i;
        }
        assertTrue("menu has the entry", index >= 0);
        shadowOf(menu).clickOnItem(index);
        idle();
    }

    private static void typeAndOk(String text) {
        // Expects the newest dialog's custom view to be the EditText for the job name.
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(d).getView()).setText(text);
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    private static void confirm() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    private SQLiteDatabase rawDb() {
        // Flag 0 is OPEN_READWRITE; this connection is separate from any DBAdapter.
        return SQLiteDatabase.openDatabase(ctx.getDatabasePath("worklog.db").getPath(), null, 0);
    }

    private boolean tableExists(String name) {
        // Asks SQLite's schema table for a table of exactly that name.
        try (SQLiteDatabase d = rawDb(); Cursor c = d.rawQuery(
                "select name from sqlite_master where type='table' and name=?", new String[]{name})) {
            return c.getCount() > 0;
        }
    }

    private long count(String table) {
        try (SQLiteDatabase d = rawDb()) {
            return android.database.DatabaseUtils.queryNumEntries(d, table);
        }
    }

    private void insertShift(String table, long start) {
        DBAdapter db = new DBAdapter(ctx).open();
        // The shift goes into the given table, after which the default table is made active again
        // so the screen under test starts from it.
        db.setJobTableWithReference(table);
        // A one-hour shift: its end is start + 3600 seconds.
        db.addShift(start, start + 3600, 0, 1, 0, 0, "", 0, 0, 0, 0, 0, 0);
        db.setJobTableDefault();
        db.close();
    }

    // ---- jobs ----

    @Test
    public void listShowsGeneralDefaultJobAndAddNew_entriesOpenTheirScreens() {
        SettingsSelection a = openSelection();
        // With no jobs table, the default job's row is labelled "Job Settings"; once jobs exist,
        // it reads "Default job".
        assertEquals(List.of("General", "Job Settings", "Add new job"), items(a));

        clickItem(a, "General");
        assertEquals(Settings.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

        clickItem(a, "Job Settings");
        Intent job = shadowOf(a).getNextStartedActivity();
        assertEquals(JobSettings.class.getName(), job.getComponent().getClassName());
        // The job row passes its label as the "job" extra.
        assertEquals("Job Settings", job.getStringExtra("job"));
    }

    @Test
    public void addJobFreeShowsUnlockDialog() {
        SettingsSelection a = openSelection();
        clickItem(a, "Add new job");
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(a.getString(R.string.unlock_title), shadowOf(d).getTitle().toString());
        // No jobs table is created when only the unlock dialog shows.
        assertFalse(new DBAdapter(ctx).open().jobsTableExist());
    }

    @Test
    public void addJobPaid_refusesEmptyAndTakenNames() {
        installKey(ctx);
        SettingsSelection a = openSelection();

        clickItem(a, "Add new job");
        // An empty name is refused with a toast and nothing is added.
        typeAndOk("");
        assertEquals(a.getString(R.string.must_be_a_valid_job_name), ShadowToast.getTextOfLatestToast());

        clickItem(a, "Add new job");
        typeAndOk("Cafe");
        // The first added job gets table job_2, and the default row's label changes.
        assertEquals(List.of("General", "Default job", "Cafe", "Add new job"), items(a));
        assertTrue(tableExists("job_2"));

        clickItem(a, "Add new job");
        typeAndOk("Cafe");
        // A duplicate name is refused, and the list stays at four rows.
        assertEquals(a.getString(R.string.a_job_with_this_name_already_exists), ShadowToast.getTextOfLatestToast());
        assertEquals(4, items(a).size());

        // the new job's entry opens JobSettings for it
        clickItem(a, "Cafe");
        assertEquals("Cafe", shadowOf(a).getNextStartedActivity().getStringExtra("job"));
    }

    @Test
    public void renameJob_takenNameRefused() {
        installKey(ctx);
        DBAdapter db = new DBAdapter(ctx).open();
        db.addNewJob("Cafe");
        db.addNewJob("Bar");
        db.close();
        SettingsSelection a = openSelection();

        // Renaming a job to another job's name is refused.
        contextMenu(a, "Cafe", R.id.action_edit);
        typeAndOk("Bar");
        assertEquals(a.getString(R.string.a_job_with_this_name_already_exists), ShadowToast.getTextOfLatestToast());

        contextMenu(a, "Cafe", R.id.action_edit);
        typeAndOk("Diner");
        // The renamed job keeps its place in the list and its table.
        assertEquals(List.of("General", "Default job", "Diner", "Bar", "Add new job"), items(a));
        assertEquals("job_2", new DBAdapter(ctx).open().getJobReference("Diner"));
    }

    @Test
    public void deleteJobAfterConfirm_dropsTableAndSettings() {
        installKey(ctx);
        DBAdapter db = new DBAdapter(ctx).open();
        db.addNewJob("Cafe");
        db.close();
        // A shift, plus a job prefs file named "lorlelix." followed by the table name, gives the
        // delete something to remove.
        insertShift("job_2", 1000);
        SharedPreferences jobPrefs = ctx.getSharedPreferences("lorlelix.job_2", Context.MODE_PRIVATE);
        jobPrefs.edit().putString("wageRate", "12").commit();
        SettingsSelection a = openSelection();

        contextMenu(a, "Cafe", R.id.action_delete);
        assertTrue(tableExists("job_2")); // nothing goes before the confirmation
        confirm();
        assertEquals(a.getString(R.string.deletion_successful), ShadowToast.getTextOfLatestToast());
        assertFalse(tableExists("job_2"));
        // The job's own prefs file is cleared as well as its table.
        assertFalse(jobPrefs.contains("wageRate"));
        assertEquals(List.of("General", "Default job", "Add new job"), items(a));
    }

    @Test
    public void deleteOnDefaultJobClearsItsRecordsOnly() {
        insertShift("shifts", 1000);
        SettingsSelection a = openSelection();
        // Without a jobs table the default row is still "Job Settings"; deleting it empties
        // shifts, but only once confirmed.
        contextMenu(a, "Job Settings", R.id.action_delete);
        assertEquals(1, count("shifts"));
        confirm();
        assertEquals(0, count("shifts"));
        assertEquals(a.getString(R.string.deletion_successful), ShadowToast.getTextOfLatestToast());

        // with a jobs table, the default job's delete still clears records and keeps the job
        installKey(ctx);
        DBAdapter db = new DBAdapter(ctx).open();
        db.addNewJob("Cafe");
        db.close();
        insertShift("shifts", 2000);
        insertShift("job_2", 2000);
        a = openSelection();
        // With jobs present the same row reads "Default job"; its delete empties shifts only,
        // leaves job_2's row and keeps the job in the list.
        contextMenu(a, "Default job", R.id.action_delete);
        confirm();
        assertEquals(0, count("shifts"));
        assertEquals(1, count("job_2"));
        assertEquals(List.of("General", "Default job", "Cafe", "Add new job"), items(a));
    }

    // ---- DBAdapter's job rules ----

    @Test
    public void jobRules_namesReferencesTablesAndFallback() {
        DBAdapter db = new DBAdapter(ctx).open();
        assertFalse(db.jobsTableExist());
        db.addNewJob("Cafe");
        db.addNewJob("Bob's Bar");
        assertTrue(db.jobsTableExist());
        // The default job's name maps to the "shifts" table.
        assertEquals("shifts", db.getJobReference(ctx.getString(R.string.default_job)));
        assertEquals("job_2", db.getJobReference("Cafe"));
        // References are handed out in the order jobs are added.
        assertEquals("job_3", db.getJobReference("Bob's Bar"));
        assertEquals("Bob's Bar", db.getJobName("job_3"));
        assertTrue(db.doesJobExist("Cafe"));
        // Names match exactly: a different case or a trailing space makes a different name.
        assertFalse(db.doesJobExist("cafe "));

        // a name with a quote renames through its escaped form; the table stays
        db.updateJob("Bob's Bar", "Al's");
        // The job keeps job_3 under its new name.
        assertEquals("job_3", db.getJobReference("Al's"));
        assertFalse(db.doesJobExist("Bob's Bar"));

        // the active table follows the job; shifts land in it only
        db.setJobTable("Al's");
        // setJobTable resolves the name to its reference and makes that table active.
        assertEquals("job_3", db.getJobTable());
        db.addShift(1000, 4600, 0, 1, 0, 0, "", 0, 0, 0, 0, 0, 0);
        // totalNumberOfShifts counts only the active table.
        assertEquals(1, db.totalNumberOfShifts());
        db.setJobTableDefault();
        assertEquals(0, db.totalNumberOfShifts());

        // deleting the active job falls back to shifts
        db.setJobTable("Al's");
        assertTrue(db.deleteJobTable("Al's"));
        // Deleting the active job's table switches back to the default.
        assertEquals("shifts", db.getJobTable());
        assertFalse(db.doesJobExist("Al's"));

        // a job added after a delete never takes a living job's table
        db.deleteJobTable("Cafe");
        db.addNewJob("Diner");
        db.addNewJob("Pub");
        // The two new jobs get different references even after job_2 and job_3 were dropped.
        assertTrue(!db.getJobReference("Diner").equals(db.getJobReference("Pub")));
        db.setJobTable("Pub");
        // Pub's table holds no rows left over from a dropped job.
        assertEquals(0, db.totalNumberOfShifts());
        db.setJobTableDefault();
        db.close();
    }

    // ---- job choice in ShiftList and NewShift ----

    /** The action bar's job list: the Toolbar's first child once ShiftList turns list navigation on. */
    @Test
    public void shiftListActionBarListChoosesTheJob() {
        installKey(ctx);
        DBAdapter db = new DBAdapter(ctx).open();
        db.addNewJob("Cafe");
        db.close();
        ShiftList list = Robolectric.buildActivity(ShiftList.class).setup().get();
        idle();
        android.view.ViewGroup bar = list.findViewById(R.id.my_toolbar);
        // With a jobs table, ShiftList turns list navigation on, and the Spinner it adds is the
        // Toolbar's first child, listing the default job and Cafe.
        Spinner jobs = (Spinner) bar.getChildAt(0);
        assertEquals(2, jobs.getCount());
        assertEquals("Cafe", jobs.getItemAtPosition(1));
        // Choosing Cafe switches the active table; a fresh DBAdapter reads job_2, so the choice is
        // stored and not only held by the screen.
        jobs.setSelection(1);
        idle();
        assertEquals("job_2", new DBAdapter(ctx).getJobTable());
    }

    @Test
    public void newShiftJobSpinnerSavesInChosenJob() {
        installKey(ctx);
        DBAdapter db = new DBAdapter(ctx).open();
        db.addNewJob("Cafe");
        db.close();
        long now = System.currentTimeMillis() / 1000;
        // passIn and passOut describe a two-hour shift ending now, in seconds.
        Intent in = new Intent(ctx, NewShift.class).putExtra("passIn", now - 7200).putExtra("passOut", now);
        NewShift ns = Robolectric.buildActivity(NewShift.class, in).setup().get();
        idle();
        Spinner jobs = ns.findViewById(R.id.spinner_jobs);
        assertEquals(3, jobs.getCount()); // two jobs and "Add new job"
        jobs.setSelection(1);
        idle();
        // Calls the save handler directly, with no view.
        ns.onSaveClick(null);
        idle();
        // The shift is written only to the chosen job's table.
        assertEquals(1, count("job_2"));
        assertEquals(0, count("shifts"));
    }

    @Test
    public void newShiftJobSpinnerLastEntryAddsAJob() {
        installKey(ctx);
        DBAdapter db = new DBAdapter(ctx).open();
        db.addNewJob("Cafe");
        db.close();
        NewShift ns = Robolectric.buildActivity(NewShift.class).setup().get();
        idle();
        Spinner jobs = ns.findViewById(R.id.spinner_jobs);
        // The last entry is "Add new job"; choosing it opens the name dialog.
        jobs.setSelection(jobs.getCount() - 1);
        idle();
        typeAndOk("Bar");
        // Bar is added before the add entry and selected, and becomes the active job with table
        // job_3.
        assertEquals(4, jobs.getCount());
        assertEquals("Bar", jobs.getSelectedItem());
        assertEquals("job_3", new DBAdapter(ctx).getJobTable());
    }

    // ---- general settings ----

    private ActivityController<Settings> settings() {
        ActivityController<Settings> c = Robolectric.buildActivity(Settings.class).setup();
        idle();
        return c;
    }

    @Test
    public void twentyFourHourByLabelAndSwitch() {
        Settings s = settings().get();
        Switch sw = s.findViewById(R.id.toggleButton_twenty_four_hour);
        ((android.view.ViewGroup) sw.getParent()).getChildAt(0).performClick(); // the label
        // Tapping the label next to the switch toggles it just as tapping the switch does.
        assertTrue(sw.isChecked());
        assertTrue(global.getBoolean("twenty_four_hour", false));
        sw.performClick();
        assertFalse(global.getBoolean("twenty_four_hour", true));
    }

    @Test
    public void dateFormatIsStoredAndUsed() {
        Settings s = settings().get();
        Spinner sp = s.findViewById(R.id.spinner_dateFormatOptions);
        // There are eight date format options; the chosen index is stored as the int date_format.
        assertEquals(8, sp.getCount());
        sp.setSelection(4);
        idle();
        assertEquals(4, global.getInt("date_format", 0));
        Calendar c = Calendar.getInstance();
        c.set(2026, Calendar.JANUARY, 5);
        // With index 4, formatDate writes year, two-digit month and two-digit day separated by
        // slashes.
        assertEquals("2026/01/05", MultiUse.formatDate(global, c.getTime()));
    }

    /**
     * Selects the spinner row whose label equals the country name, then saves through the menu;
     * labels are compared in the display language currently set.
     */
    private Settings saveCountry(String country) {
        Settings s = settings().get();
        Spinner sp = s.findViewById(R.id.Spinner_currency);
        for (int i = 0; i < sp.getCount(); i++) {
            if (sp.getItemAtPosition(i).equals(country)) sp.setSelection(i);
        }
        shadowOf(s).clickMenuItem(R.id.action_save);
        return s;
    }

    @Test
    public void currencyCountrySavedByMenuAsLocale() {
        Settings s = saveCountry("United Kingdom");
        assertEquals(s.getString(R.string.settings_save), ShadowToast.getTextOfLatestToast());
        // The locale is stored as language_COUNTRY; only the country part is checked here.
        assertTrue(global.getString("locale", "").endsWith("_GB"));
        // Saving finishes the screen.
        assertTrue(s.isFinishing());
        // formatMoney reads the stored locale, so the pound sign appears.
        assertTrue(MultiUse.formatMoney(3.5, global).contains("£"));

        // stored as language_COUNTRY, which the money format and the screen read back
        saveCountry("Brazil");
        assertEquals("pt_BR", global.getString("locale", ""));
        assertTrue(MultiUse.formatMoney(3.5, global).contains("R$"));
        // A fresh screen selects the stored country.
        assertEquals("Brazil", ((Spinner) settings().get().findViewById(R.id.Spinner_currency)).getSelectedItem());

        // the device's own country is stored too
        Locale before = Locale.getDefault();
        Locale device = null;
        for (Locale l : Locale.getAvailableLocales()) {
            // Takes the first available locale with country FR, the same first match the screen is
            // expected to pick.
            if (device == null && l.getCountry().equals("FR")) device = l; // the first one the screen matches
        }
        // The default locale becomes that French locale, while the display category is set back so
        // the spinner still shows country names in the original language and "France" is found.
        Locale.setDefault(device);
        Locale.setDefault(Locale.Category.DISPLAY, before); // country names stay as shown
        saveCountry("France");
        // The default is restored before asserting, so a failed assertion cannot leave it changed.
        Locale.setDefault(before);
        // The stored language is the default locale's, not a fixed one.
        assertEquals(device.getLanguage() + "_FR", global.getString("locale", ""));
    }

    @Test
    public void themeSavedByBackReturnsHomeInNewTheme() {
        ActivityController<Settings> c = settings();
        Settings s = c.get();
        ((Spinner) s.findViewById(R.id.Spinner_theme)).setSelection(1);
        idle();
        // Back saves the theme and then starts the home screen.
        s.onBackPressed();
        assertEquals(1, global.getInt("theme", 0));
        Intent home = shadowOf(s).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        // Stored theme 1 maps to the dark theme in ThemeSwitcher.
        assertEquals(R.style.CustomThemeDark_AppTheme, new ThemeSwitcher(ctx).themeSwitch());

        // opened again, the stored theme is kept when saving by up
        s = settings().get();
        assertEquals(1, ((Spinner) s.findViewById(R.id.Spinner_theme)).getSelectedItemPosition());
        // Up (android.R.id.home) also saves, with the same toast.
        shadowOf(s).clickMenuItem(android.R.id.home);
        assertEquals(1, global.getInt("theme", 0));
        assertEquals(s.getString(R.string.settings_save), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void analyticsSwitchAndInfoDialogs() {
        // With no stored value the checkbox starts checked.
        global.edit().remove("analytics").commit();
        Settings s = settings().get();
        CheckBox box = s.findViewById(R.id.checkBox_analytics);
        assertTrue(box.isChecked());
        box.performClick();
        assertFalse(global.getBoolean("analytics", true));
        box.performClick();
        assertTrue(global.getBoolean("analytics", false));

        ((android.view.ViewGroup) box.getParent()).getChildAt(1).performClick(); // its info button
        // Child 1 of the checkbox's parent is its info button; the dialog title shows which info
        // was opened.
        assertEquals(s.getString(R.string.settings_analytics_title),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        // The database info handler is called directly, with no view.
        s.onDataInfoClick(null);
        assertEquals(s.getString(R.string.settings_database_info_title),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }

    @Test
    public void reminderSpinner_paidSetsIntervalAndDate_freeStaysOff() {
        // An interval of 7 is stored, yet without installKey the reminder rows stay hidden and the
        // spinner shows position 0.
        global.edit().putInt("reminder_interval", 7).commit();
        Settings s = settings().get();
        assertEquals(View.GONE, s.findViewById(R.id.linearLayout_reminder_layout_top).getVisibility());
        assertEquals(View.GONE, s.findViewById(R.id.linearLayout_reminder_layout).getVisibility());
        assertEquals(0, ((Spinner) s.findViewById(R.id.spinner_reminder)).getSelectedItemPosition());

        installKey(ctx);
        s = settings().get();
        assertEquals(View.VISIBLE, s.findViewById(R.id.linearLayout_reminder_layout_top).getVisibility());
        // With installKey, the stored 7 days selects position 1.
        assertEquals(1, ((Spinner) s.findViewById(R.id.spinner_reminder)).getSelectedItemPosition());
        ((Spinner) s.findViewById(R.id.spinner_reminder)).setSelection(2);
        idle();
        // Position 2 stores an interval of 14 days.
        assertEquals(14, global.getInt("reminder_interval", 0));
        Calendar due = Calendar.getInstance();
        due.add(Calendar.DAY_OF_YEAR, 14);
        Calendar stored = Calendar.getInstance();
        // reminder_date is stored in seconds; it must fall 14 days from today at hour 0.
        stored.setTimeInMillis(global.getLong("reminder_date", 0) * 1000);
        assertEquals(due.get(Calendar.DAY_OF_YEAR), stored.get(Calendar.DAY_OF_YEAR));
        assertEquals(0, stored.get(Calendar.HOUR_OF_DAY));
        // The date row appears and shows the stored date in the chosen format.
        assertEquals(View.VISIBLE, s.findViewById(R.id.linearLayout_reminder_layout).getVisibility());
        assertEquals(MultiUse.formatDate(global, stored.getTime()),
                ((TextView) s.findViewById(R.id.textView_reminder_date)).getText().toString());
    }
}
