/*
 * Robolectric tests that drive CSV export, database backup, restore and import through the real
 * activities, then check the files, toasts, dialogs and share intents that result. setUp mounts a
 * fake external store, runs AsyncTasks inline and resets the active job table. Helpers insert
 * shifts, build foreign database files, press dialog buttons and read back the exported CSV. Each
 * UI step is followed by idle(), so posted work and dialogs settle before the assertions run.
 */
package lorlelix.andrew.worklog;

import static lorlelix.andrew.worklog.TestHost.installKey;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.InlineExecutorService;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Calendar;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * CSV export (ShiftList), backup and restore (Settings), import of a db by a VIEW intent
 * (Settings), and the rules they rest on: the CSV's columns, totals and paycheck lines, import's
 * verify-and-restore.
 */
@RunWith(RobolectricTestRunner.class)
public class FileHelperTest {

    private static final long ALL_END = 32503683661L; // ShiftList's "all" range end, in seconds
    private Context ctx;
    private SharedPreferences prefs; // the default job's prefs are the global file
    /**
     * Folder where exports and backups land and where restore looks for files; it is rebuilt in
     * each setUp from the shadowed external storage.
     */
    private File workLog;

    @Before
    public void setUp() {
        // Sets the shadowed external storage state to mounted, the state these tests need for
        // writing under Work Log.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowPausedAsyncTask.overrideExecutor(new InlineExecutorService()); // the CSV task runs at once
        ctx = RuntimeEnvironment.getApplication();
        prefs = ctx.getSharedPreferences("lorlelix.andrew.worklog", Context.MODE_PRIVATE);
        // Resetting it here keeps a job selected by csvOfAnotherJobUsesThatJobsSettings from
        // carrying into the next test.
        new DBAdapter(ctx).setJobTableDefault(); // the active table is static
        workLog = new File(Environment.getExternalStorageDirectory(), "Work Log");
    }

    // ---- helpers ----

    private static long at(int y, int m, int d, int h) {
        // clear() zeroes minutes, seconds and millis, and months are 0-based Calendar constants,
        // so at(2024, MAY, 1, 9) is 9:00 local time on May 1, in epoch seconds.
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(y, m, d, h, 0);
        return c.getTimeInMillis() / 1000;
    }

    /** Inserts a shift into the active table as NewShift saves it (seconds, break in minutes). */
    private void add(long start, double hours, int brk, float sales, float tips, String notes,
                     float miles, float expenses, int paid) {
        DBAdapter db = new DBAdapter(ctx).open();
        // End is start plus worked hours plus the break: 8 h with a 30-minute break from 9:00 ends
        // at 17:30, which is why the CSV shows 5:30 PM.
        db.addShift(start, start + (long) (hours * 3600) + brk * 60L, brk, hours, sales, tips, notes,
                0, 0, 0, miles, expenses, paid);
        db.close();
    }

    private int liveRows() {
        DBAdapter db = new DBAdapter(ctx).open();
        // Counts shifts in the active table over the whole range, to show whether an import
        // replaced, kept or put back the live data.
        Cursor c = db.getShiftsOrdered(0, ALL_END, "start_time");
        int n = c.getCount();
        c.close();
        db.close();
        return n;
    }

    /** A db file as another install of the app would hold it: the shifts table at that version. */
    private static File makeDb(File f, int version, String shiftsColumns, int rows) {
        f.getParentFile().mkdirs();
        SQLiteDatabase d = SQLiteDatabase.openOrCreateDatabase(f, null);
        // A null column list makes a database with no shifts table at all, for the
        // invalid-database case.
        if (shiftsColumns != null) {
            // Only the four base columns are not null; shiftsColumns appends the rest, so
            // V8_COLUMNS mimics a version 8 file and a shorter list mimics an older one.
            d.execSQL("create table shifts (_id integer primary key autoincrement, start_time integer not null, "
                    + "end_time integer not null, break integer not null, hours real not null" + shiftsColumns + ")");
            for (int i = 0; i < rows; i++) {
                // Row i runs 9:00 to 17:00 on May 1+i, so no two rows share a day.
                d.execSQL("insert into shifts (start_time, end_time, break, hours) values (?, ?, 0, 8)",
                        new Object[]{at(2024, Calendar.MAY, 1 + i, 9), at(2024, Calendar.MAY, 1 + i, 17)});
            }
        } else {
            d.execSQL("create table notes (a text)");
        }
        // Stored as the file's user version; the older-version test writes 3 and expects the
        // imported database to end at 8.
        d.setVersion(version);
        d.close();
        return f;
    }

    private static final String V8_COLUMNS = ", sales real, tips real, notes text, overtime real, "
            + "overtime_two real, holiday_pay integer, mileage real, expenses real, paid integer";

    private static void idle() {
        // Runs main-looper tasks due within the next three seconds, so dialogs, toasts and results
        // posted from background work appear before asserting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
    }

    private static void clickPositive() {
        // Presses OK on the dialog shown last, then idles so whatever that button starts gets to
        // run.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /**
     * Depth-first search of the view tree for the first Button whose text matches exactly, or null
     * if none does; the settings buttons are found by label rather than by id.
     */
    private static Button buttonWithText(View v, String text) {
        if (v instanceof Button && ((Button) v).getText().toString().equals(text)) return (Button) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                Button b = buttonWithText(((ViewGroup) v).getChildAt(i), text);
                if (b != null) return b;
            }
        }
        return null;
    }

    private static Intent nextChooser(Activity a) {
        Intent i;
        // Drains the queue of started activities, skipping anything else, and unwraps the first
        // chooser into the share intent it carries; null when no chooser was started.
        while ((i = shadowOf(a).getNextStartedActivity()) != null) {
            if (Intent.ACTION_CHOOSER.equals(i.getAction())) return i.getParcelableExtra(Intent.EXTRA_INTENT);
        }
        return null;
    }

    /** Exports all shifts as ShiftList's "all" tab does and returns the CSV's lines. */
    private String[] exportAll(String fileName) throws Exception {
        // A bare Activity is enough to host FileHelper; with the inline executor from setUp the
        // task runs at once, and idle() lets its result post.
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        new FileHelper(a).exportCSV(0, ALL_END, "start_time");
        idle();
        // A split limit of -1 keeps trailing empty strings, so blank lines at the end count toward
        // the array length.
        return new String(Files.readAllBytes(new File(workLog, fileName).toPath())).split("\n", -1);
    }

    private Settings settings(Intent intent) {
        Settings s = Robolectric.buildActivity(Settings.class, intent).setup().get();
        idle();
        return s;
    }

    // ---- export from the shift list ----

    @Test
    public void exportFromShiftListWritesTheCsvAndSharesIt() throws Exception {
        // Export is gated on the key; without it the unlock dialog appears instead, as
        // exportNeedsTheKeyAndShifts checks.
        installKey(ctx);
        prefs.edit().putString("spreadsheetDefaultFileName", "May").putString("spreadsheetDefaultEmail", "boss@example.com").apply();
        // Shifts are inserted out of order; the CSV lists them by start time, so the May 1 shift
        // comes first.
        add(at(2024, Calendar.MAY, 2, 9), 8, 0, 0, 0, "second", 0, 0, 0);
        add(at(2024, Calendar.MAY, 1, 9), 4, 0, 0, 0, "first", 0, 0, 0);
        ShiftList list = Robolectric.buildActivity(ShiftList.class, new Intent()).setup().get();
        idle();
        shadowOf(list).clickMenuItem(R.id.action_export);
        idle();
        // Confirms the export dialog that the menu item opens.
        clickPositive();

        // A plain split drops trailing empty strings, so a length of 4 means header, two rows and
        // a totals line summing 4 + 8 = 12.0 hours, with nothing after.
        String[] csv = new String(Files.readAllBytes(new File(workLog, "May.csv").toPath())).split("\n");
        assertEquals("Date,Time,Hours,Notes", csv[0]);
        assertTrue(csv[1], csv[1].endsWith(",4.0,\"first\""));
        assertTrue(csv[2], csv[2].endsWith(",8.0,\"second\""));
        assertEquals(",Totals,12.0,", csv[3]);
        assertEquals(4, csv.length);
        Intent share = nextChooser(list);
        assertEquals("text/csv", share.getType());
        assertArrayEquals(new String[]{"boss@example.com"}, share.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals(Uri.fromFile(new File(workLog, "May.csv")), share.getParcelableExtra(Intent.EXTRA_STREAM));
        assertTrue(share.getStringExtra(Intent.EXTRA_SUBJECT).startsWith("All Shifts "));
    }

    @Test
    public void exportNeedsTheKeyAndShifts() {
        add(at(2024, Calendar.MAY, 1, 9), 4, 0, 0, 0, "", 0, 0, 0);
        ShiftList free = Robolectric.buildActivity(ShiftList.class, new Intent()).setup().get();
        idle();
        shadowOf(free).clickMenuItem(R.id.action_export);
        idle();
        // With no key, the menu item shows the unlock dialog rather than exporting.
        AlertDialog unlock = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(ctx.getString(R.string.unlock_title), shadowOf(unlock).getTitle().toString());

        installKey(ctx);
        DBAdapter db = new DBAdapter(ctx).open();
        // Empties the default job, so the keyed export has no shifts to write.
        db.deleteDefaultJobRecords();
        db.close();
        ShiftList empty = Robolectric.buildActivity(ShiftList.class, new Intent()).setup().get();
        idle();
        shadowOf(empty).clickMenuItem(R.id.action_export);
        idle();
        assertEquals(ctx.getString(R.string.shiftlist_no_records), ShadowToast.getTextOfLatestToast());
        // No file is written; Work Shifts.csv is the name used when none is set, as the later CSV
        // tests show.
        assertFalse(new File(workLog, "Work Shifts.csv").exists());
    }

    // ---- backup and restore from the general settings ----

    @Test
    public void backupCopiesTheDbToTheWorkLogFolderAndSharesIt() {
        installKey(ctx);
        add(at(2024, Calendar.MAY, 1, 9), 4, 0, 0, 0, "", 0, 0, 0);
        Settings s = settings(new Intent());
        // Found by its label, since only the string resource identifies the button.
        buttonWithText(s.getWindow().getDecorView(), s.getString(R.string.backup_all_shifts)).performClick();
        idle();
        clickPositive();

        // The copy must open as a database and hold the one shift added above.
        SQLiteDatabase copy = SQLiteDatabase.openDatabase(new File(workLog, "worklog.db").getPath(), null, SQLiteDatabase.OPEN_READONLY);
        Cursor c = copy.rawQuery("select * from shifts", null);
        assertEquals(1, c.getCount());
        c.close();
        copy.close();
        Intent share = nextChooser(s);
        assertEquals("file/db", share.getType());
        assertEquals(Uri.fromFile(new File(workLog, "worklog.db")), share.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void restoreListsTheDbFilesAndCopiesTheChosenOneIn() throws Exception {
        installKey(ctx);
        add(at(2024, Calendar.MAY, 1, 9), 4, 0, 0, 0, "", 0, 0, 0);
        // One database file beside a text file, so the chooser must list only the database.
        makeDb(new File(workLog, "from_old_phone.db"), 8, V8_COLUMNS, 3);
        Files.write(new File(workLog, "readme.txt").toPath(), "x".getBytes());
        Settings s = settings(new Intent());
        buttonWithText(s.getWindow().getDecorView(), s.getString(R.string.settings_restore)).performClick();
        idle();
        clickPositive(); // "import?" yes

        AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
        assertArrayEquals(new CharSequence[]{"from_old_phone.db"}, shadowOf(chooser).getItems());
        // Picking the file raises an overwrite warning that has to be confirmed before the copy is
        // made.
        shadowOf(chooser).clickOnItem(0);
        idle();
        assertEquals(ctx.getString(R.string.filehelper_overwrite_warning),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        clickPositive();
        assertEquals(ctx.getString(R.string.filehelper_import_success), ShadowToast.getTextOfLatestToast());
        // The chosen file's three rows replace the one live shift, so the count is 3 and not 4.
        assertEquals(3, liveRows());
    }

    // ---- import a db opened with the app ----

    @Test
    public void importByFileUriOpensTheShiftListWithItsShifts() {
        add(at(2024, Calendar.MAY, 1, 9), 4, 0, 0, 0, "", 0, 0, 0);
        File f = makeDb(new File(ctx.getCacheDir(), "mail/shared.db"), 8, V8_COLUMNS, 2);
        // A VIEW intent carrying the file's uri brings up the import confirmation straight away,
        // and clickPositive accepts it.
        Settings s = settings(new Intent(Intent.ACTION_VIEW, Uri.fromFile(f)));
        clickPositive();

        assertEquals(ctx.getString(R.string.filehelper_import_success), ShadowToast.getTextOfLatestToast());
        // The live database is saved as worklogBackup.db before it is replaced.
        assertTrue(new File(workLog, "worklogBackup.db").exists());
        Intent next = shadowOf(s).getNextStartedActivity();
        assertEquals(ShiftList.class.getName(), next.getComponent().getClassName());
        ShiftList list = Robolectric.buildActivity(ShiftList.class, next).setup().get();
        idle();
        // The list opened from the returned intent shows the two imported shifts, not the one
        // added earlier.
        assertEquals(2, ((ListView) list.findViewById(R.id.listView_shiftList)).getAdapter().getCount());
    }

    @Test
    public void importByContentUriReadsThroughTheResolver() throws Exception {
        File f = makeDb(new File(ctx.getCacheDir(), "att.db"), 8, V8_COLUMNS, 2);
        Uri u = Uri.parse("content://mail.attachments/1/att.db");
        // Registers a stream for the content uri so the resolver can serve the file's bytes; such
        // a uri has no file path, so the import has to read through the resolver.
        shadowOf(ctx.getContentResolver()).registerInputStream(u, new FileInputStream(f));
        Settings s = settings(new Intent(Intent.ACTION_VIEW, u));
        clickPositive();

        assertEquals(ctx.getString(R.string.filehelper_import_success), ShadowToast.getTextOfLatestToast());
        assertEquals(2, liveRows());
        assertNotNull(shadowOf(s).getNextStartedActivity());
    }

    @Test
    public void importOfAnOlderVersionIsUpgraded() {
        // A version 3 file with only sales, tips and notes. After import, the live database must
        // be version 8 and have the later columns, so the select below would throw if any column
        // were missing.
        File f = makeDb(new File(ctx.getCacheDir(), "old.db"), 3, ", sales real, tips real, notes text", 1);
        Settings s = settings(new Intent(Intent.ACTION_VIEW, Uri.fromFile(f)));
        clickPositive();

        assertEquals(ctx.getString(R.string.filehelper_import_success), ShadowToast.getTextOfLatestToast());
        assertNotNull(shadowOf(s).getNextStartedActivity());
        SQLiteDatabase live = SQLiteDatabase.openDatabase(ctx.getDatabasePath("worklog.db").getPath(), null, SQLiteDatabase.OPEN_READONLY);
        assertEquals(8, live.getVersion());
        Cursor c = live.rawQuery("select overtime, overtime_two, holiday_pay, mileage, expenses, paid from shifts", null);
        assertEquals(1, c.getCount());
        c.close();
        live.close();
    }

    @Test
    public void importThatFailsVerificationPutsTheBackupBack() throws Exception {
        add(at(2024, Calendar.MAY, 1, 9), 4, 0, 0, 0, "", 0, 0, 0);
        File noShifts = makeDb(new File(ctx.getCacheDir(), "other.db"), 8, null, 0);
        File empty = makeDb(new File(ctx.getCacheDir(), "empty.db"), 8, V8_COLUMNS, 0);
        File junk = new File(ctx.getCacheDir(), "junk.db");
        Files.write(junk.toPath(), "not a database".getBytes());
        // Each case pairs a file with its expected toast: no shifts table gives the
        // invalid-database message, while an empty shifts table and a non-database file both give
        // the empty-database message.
        Object[][] cases = {{noShifts, R.string.file_helper_invalid_db}, {empty, R.string.file_helper_empty_database},
                {junk, R.string.file_helper_empty_database}};
        for (Object[] k : cases) {
            Settings s = settings(new Intent(Intent.ACTION_VIEW, Uri.fromFile((File) k[0])));
            clickPositive();
            assertEquals(ctx.getString((Integer) k[1]), ShadowToast.getTextOfLatestToast());
            // No list is opened, and after each rejected file the single live shift is still
            // there.
            assertNull(shadowOf(s).getNextStartedActivity());
            assertEquals(1, liveRows());
        }

        // a file that is gone leaves the live database as it was
        settings(new Intent(Intent.ACTION_VIEW, Uri.fromFile(new File(ctx.getCacheDir(), "gone.db"))));
        clickPositive();
        // The toast starts with the error string followed by a code.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith(ctx.getString(R.string.error) + " 112"));
        assertEquals(1, liveRows());

        // storage that can't take the backup: nothing is imported
        ShadowEnvironment.setExternalStorageDirectory(new File(ctx.getCacheDir(), "no card").toPath());
        // Storage now points at a folder this test never creates, so the backup has nowhere to go
        // and the two-row file must not replace the live shift.
        Settings s = settings(new Intent(Intent.ACTION_VIEW, Uri.fromFile(makeDb(new File(ctx.getCacheDir(), "two.db"), 8, V8_COLUMNS, 2))));
        clickPositive();
        assertNull(shadowOf(s).getNextStartedActivity());
        assertEquals(1, liveRows());
    }

    @Test
    public void csvThatCannotBeWrittenIsReportedFromTheBackgroundTask() throws Exception {
        prefs.edit().putString("spreadsheetDefaultFileName", "May/June").apply(); // no such folder
        add(at(2024, Calendar.MAY, 1, 9), 4, 0, 0, 0, "", 0, 0, 0);
        ExecutorService worker = Executors.newSingleThreadExecutor(); // off the main thread, as on a device
        ShadowPausedAsyncTask.overrideExecutor(worker);
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        new FileHelper(a).exportCSV(0, ALL_END, "start_time");
        worker.shutdown();
        // Waits for the background work to end before idling, so the toasts it posted are queued
        // on the main looper.
        assertTrue(worker.awaitTermination(10, TimeUnit.SECONDS));
        idle();
        // Two toasts appear: the latest starts with one error code, and an earlier one carries
        // another code and the filename hint.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith(ctx.getString(R.string.error) + " 119"));
        assertTrue(ShadowToast.showedToast(ctx.getString(R.string.error) + " 819. The filename may be invalid"));
        assertNull(shadowOf(a).getNextStartedActivity()); // no share chooser for a file that isn't there
    }

    @Test
    public void shiftsArrayClosesItsCursor() {
        add(at(2024, Calendar.MAY, 1, 9), 4, 0, 0, 0, "", 0, 0, 0);
        final Cursor[] read = new Cursor[1];
        // Subclass that records the cursor it hands out, so the test can check that
        // ShiftArrayHelper closed it after building the list.
        DBAdapter db = new DBAdapter(ctx) {
            @Override
            Cursor getShiftsOrdered(long minDate, long maxDate, String orderCol) {
                return read[0] = super.getShiftsOrdered(minDate, maxDate, orderCol);
            }
        };
        assertEquals(1, ShiftArrayHelper.getShiftsArray(db, 0, ALL_END, "start_time", prefs).size());
        db.close();
        assertTrue(read[0].isClosed());
    }

    // ---- the CSV's rules ----

    @Test
    public void csvColumnsAndTotalsFollowTheSpreadsheetSettings() throws Exception {
        // Turns on every optional column, the paid mark and separate start and end times, with a
        // 10.00 wage rate.
        prefs.edit().putString("spreadsheetHeader", "Pay for May")
                .putBoolean("showPaid", true).putBoolean("spreadsheetSeparateStartAndEnd", true)
                .putBoolean("show_breaks", true).putBoolean("wages", true).putFloat("wageRate", 10f)
                .putBoolean("showSales", true).putBoolean("showTips", true).putBoolean("mileageEnable", true)
                .putBoolean("showExpenses", true).apply();
        // 8 h with a 30-minute break and a note holding quotes and a comma; in the CSV the inner
        // quotes are gone and the whole note is quoted, so the comma stays inside one cell.
        add(at(2024, Calendar.MAY, 1, 9), 8, 30, 100f, 20f, "said \"hi\", left", 12.5f, 5f, 1);
        add(at(2024, Calendar.MAY, 2, 9), 4, 0, 0f, 0f, "", 0f, 0f, 0);

        String[] csv = exportAll("Work Shifts.csv");
        assertEquals("Pay for May", csv[0]);
        assertEquals("Paid,Date,Shift start,Shift end,Hours,Break,Wages,Expenses,Sales,Tips,Mileage,Notes", csv[1]);
        // Wages are hours times rate, 8 × 10 = $80.00; the break shows in hours, 30 min = 0.5; the
        // end is 9:00 + 8 h + 0.5 h = 5:30 PM.
        assertEquals("✓,\"May 1, 2024\",9:00 AM,5:30 PM,8.0,0.5,$80.00,$5.00,$100.00,$20.00,12.5,\"said hi, left\"", csv[2]);
        assertEquals(",\"May 2, 2024\",9:00 AM,1:00 PM,4.0,0.0,$40.00,$0.00,$0.00,$0.00,0,\"\"", csv[3]);
        // Totals: 8 + 4 = 12.0 h, wages 80 + 40 = $120.00, expenses shown as negative, and mileage
        // 12.5 + 0 with its unit appended.
        assertEquals(",,,Totals,12.0,0.5,$120.00,-$5.00,$100.00,$20.00,12.5mi,", csv[4]);

        // columns switched off, and notes off: the rows drop the notes column, the header keeps its label
        prefs.edit().clear().putBoolean("spreadsheetHours", false).putBoolean("spreadsheetNotes", false).apply();
        csv = exportAll("Work Shifts.csv");
        assertEquals("Date,Time,Notes", csv[0]);
        // With hours off, start and end merge into one Time cell and the Hours column is dropped;
        // with notes off, the row has no notes cell even though the header still lists Notes.
        assertEquals("\"May 1, 2024\",9:00 AM - 5:30 PM", csv[1]);
        assertEquals(",Totals,", csv[3]);
        assertEquals(4, csv.length); // no paycheck lines without wages
    }

    @Test
    public void paycheckLinesLeaveOutWhatTheSheetHides() throws Exception {
        // Sales at 10% commission, tips, and mileage at 0.50 per mile all go on the paycheck, but
        // the tips column is hidden from the sheet.
        prefs.edit().putBoolean("wages", true).putFloat("wageRate", 10f)
                .putBoolean("showSales", true).putBoolean("sales_on_paycheck", true).putFloat("sales_commision", 10f)
                .putBoolean("showTips", true).putBoolean("tips_on_paycheck", true).putBoolean("spreadsheetTips", false)
                .putBoolean("mileageEnable", true).putBoolean("mileageToPaycheck", true).putFloat("mileageRate", 0.5f)
                .putBoolean("spreadsheetNotes", false).apply();
        add(at(2024, Calendar.MAY, 1, 9), 8, 0, 300f, 20f, "", 10f, 0f, 0);

        String[] csv = exportAll("Work Shifts.csv");
        assertEquals("Date,Time,Hours,Wages,Sales,Mileage,Notes", csv[0]);
        // With the tips column absent, the totals line has no tips; the sales total is the
        // commission, 300 × 10% = $30.00.
        assertEquals(",Totals,8.0,$80.00,$30.00,10mi,", csv[2]);
        // Two blank lines separate the totals from the paycheck lines.
        assertEquals("", csv[3]);
        assertEquals("", csv[4]);
        assertEquals("Base pay:,80.0", csv[5]);
        assertEquals("Sales:,30.0", csv[6]);
        // 10 miles × 0.50 = 5.0.
        assertEquals("Mileage:,5.0", csv[7]);
        assertEquals("Paycheck:,115.0", csv[8]); // 80 + 30 + 20 tips + 5, less the hidden tips
        assertEquals(9, csv.length);
    }

    @Test
    public void weeklyOvertimeRowsComeBeforeTheTotals() throws Exception {
        // Overtime is on, with a 40-hour period and a 15.00 overtime rate against the 10.00 base.
        prefs.edit().putBoolean("wages", true).putFloat("wageRate", 10f).putBoolean("overtime_enable", true)
                .putInt("overtime_mode", 2).putFloat("overtime_period", 40f).putFloat("overtime_rate", 15f)
                .putBoolean("spreadsheetNotes", false).apply();
        for (int d = 6; d <= 10; d++) add(at(2024, Calendar.MAY, d, 8), 9, 0, 0, 0, "", 0, 0, 0); // Mon-Fri

        String[] csv = exportAll("Work Shifts.csv");
        // Five 9-hour days make 45 h, 5 over the 40-hour period; this row prices those 5 h at the
        // overtime rate, 5 × 15 = $75.00.
        assertEquals(",Overtime:,5.0,$75.00", csv[6]);
        // Totals still price all 45 h at the base rate, 45 × 10 = $450.00.
        assertEquals(",Totals,45.0,$450.00,", csv[7]);
        assertEquals("Base pay:,475.0", csv[10]); // 450 + 5 h at the 5.00 premium
        assertEquals("Paycheck:,475.0", csv[11]);
    }

    @Test
    public void csvOfAnotherJobUsesThatJobsSettings() throws Exception {
        installKey(ctx);
        DBAdapter db = new DBAdapter(ctx).open();
        // Adds a job and makes its table active; the active table is static, so later DBAdapter
        // instances in this test write to it.
        db.addNewJob("Cafe");
        db.setJobTable("Cafe");
        db.close();
        // This job's settings sit in their own prefs file, separate from the global file the
        // default job uses.
        ctx.getSharedPreferences("lorlelix.job_2", Context.MODE_PRIVATE).edit().putString("spreadsheetDefaultFileName", "Cafe")
                .putBoolean("mileageEnable", true).putInt("mileageKilometers", 1).putInt("tdformat", 1).apply();
        add(at(2024, Calendar.MAY, 1, 9), 1.5, 0, 0, 0, "", 3f, 0, 0);

        String[] csv = exportAll("Cafe.csv");
        assertEquals("Date,Time,Hours,Mileage,Notes", csv[0]);
        // 1.5 h shows as 1h 30m under this job's time format, and mileage is in km, so the job's
        // own settings win over the global prefs.
        assertEquals(",Totals,1h 30m,3km,", csv[2]);
        // Puts the default table back so the static choice does not carry into other tests.
        new DBAdapter(ctx).setJobTableDefault();
    }
}
