/*
 * Tests the shift list screen by starting it with a blank intent over shifts written straight into
 * the database, then driving its tabs, paging buttons, swipes, date picker, column headers and row
 * menus and reading back rows, total cells, toasts, dialogs and stored preferences. A second group
 * calls ShiftTotalHelper, OverTime, ShiftArrayHelper and MultiUse directly to pin the arithmetic
 * the totals rest on. Tests share one preferences file, the static active job table and the static
 * reference date, and setUp resets the last two before each test. Helpers store times in seconds
 * and call idle after each UI action, so views are read only after queued main-thread work has
 * run.
 */
package lorlelix.andrew.worklog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashSet;

/**
 * ShiftList as an intent starts it (ranges, sorting, totals, row menu, rating prompt) and
 * the rules its totals rest on (ShiftTotalHelper, OverTime, ShiftArrayHelper, MultiUse).
 */
@RunWith(RobolectricTestRunner.class)
public class ShiftListTest {

    private Context ctx;
    private SharedPreferences prefs; // the default job's prefs are the global file

    @Before
    public void setUp() {
        // Reports external storage as mounted in every test, so code that checks its state finds
        // it available.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ctx = RuntimeEnvironment.getApplication();
        prefs = ctx.getSharedPreferences("lorlelix.andrew.worklog", Context.MODE_PRIVATE);
        new DBAdapter(ctx).setJobTableDefault(); // the active table is static
        ShiftList.newCal = Calendar.getInstance(); // static reference date: Wed 13 Mar 2024
        // Noon on the 13th is the day the week, month, year and pay-period views start from, so
        // row counts depend only on the inserted shifts and not on the real clock.
        ShiftList.newCal.setTimeInMillis(mar(13, 12));
    }

    // ---- helpers ----

    private static long at(int y, int m, int d, int h) {
        // clear() zeroes every field, seconds and milliseconds included, so the result is an exact
        // local hour; the month is Calendar's zero-based constant.
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(y, m, d, h, 0);
        return c.getTimeInMillis();
    }

    private static long mar(int d, int h) {
        return at(2024, Calendar.MARCH, d, h);
    }

    private static Calendar cal(long ms) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(ms);
        return c;
    }

    /** Inserts a shift as NewShift saves it (seconds). */
    private long add(long startMs, double hours, int brk, float sales, float tips, float ot,
                     int holiday, float miles, float expenses, int paid) {
        DBAdapter db = new DBAdapter(ctx);
        db.open();
        // The database stores seconds, and the end adds the break in minutes to the worked hours:
        // 8 hours with a 30 minute break ends 8 × 3600 + 30 × 60 = 30600 s after the start.
        long id = db.addShift(startMs / 1000, startMs / 1000 + (long) (hours * 3600 + brk * 60), brk,
                hours, sales, tips, "", ot, 0, holiday, miles, expenses, paid);
        db.close();
        // The returned row id lets tests check the paid flag and the id carried by the update
        // intent.
        return id;
    }

    private long add(long startMs, double hours) {
        // A plain shift: no break, money, overtime, holiday, mileage or expenses, and unpaid.
        return add(startMs, hours, 0, 0, 0, 0, 0, 0, 0, 0);
    }

    /** A: Wed 13 Mar 2024, B: Tue 5 Mar, C: 20 Feb 2024, D: 1 Jun 2023. */
    private void addFour() {
        // The week around the 13th holds only this 8 h shift, March adds the 5 h one, the year
        // adds the 3 h one, and the previous year holds only the 10 h one.
        add(mar(13, 9), 8);
        add(mar(5, 9), 5);
        add(at(2024, Calendar.FEBRUARY, 20, 9), 3);
        add(at(2023, Calendar.JUNE, 1, 9), 10);
    }

    private static void idle() {
        // Advancing the main looper's clock by three seconds runs delayed posts, so assertions see
        // the list after any rebuild or animation.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3)); // list animations
    }

    private ShiftList open() {
        // setup() takes the activity through create, start and resume with a visible window before
        // the test touches it.
        ShiftList a = Robolectric.buildActivity(ShiftList.class, new Intent()).setup().get();
        idle();
        return a;
    }

    private static ListAdapter adapter(ShiftList a) {
        // Idles first because the adapter can be replaced after an action such as a tab change or
        // a sort.
        idle();
        return ((ListView) a.findViewById(R.id.listView_shiftList)).getAdapter();
    }

    private static int rows(ShiftList a) {
        ListAdapter ad = adapter(a);
        // A missing adapter is counted as no rows, the same as an empty range.
        return ad == null ? 0 : ad.getCount();
    }

    private static String text(ShiftList a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void click(ShiftList a, int id) {
        a.findViewById(id).performClick();
        idle();
    }

    /** The previous (0) and next (2) buttons sit either side of the date button. */
    private static void step(ShiftList a, int index) {
        ((ViewGroup) a.findViewById(R.id.button_activeDate).getParent()).getChildAt(index).performClick();
        idle();
    }

    private static void tab(ShiftList a, int position) {
        ((TabLayout) a.findViewById(R.id.tabLayout)).getTabAt(position).select();
        idle();
    }

    private static void swipe(ShiftList a, float fromX, float toX) {
        long t = SystemClock.uptimeMillis();
        // One down, one move at the midpoint and one up, 20 ms apart at y = 300; fromX below toX
        // is a rightward drag.
        a.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 300, 0));
        a.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 300, 0));
        a.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, toX, 300, 0));
        idle();
    }

    /** Opens the row menu of row i by a tap (or a long press) and picks the item titled title. */
    private static void rowMenu(ShiftList a, int i, boolean longPress, int title) {
        ListView lv = a.findViewById(R.id.listView_shiftList);
        // getChildAt indexes the laid-out children, so row i must be on screen.
        View row = lv.getChildAt(i);
        if (longPress) row.performLongClick();
        else lv.performItemClick(row, i, lv.getItemIdAtPosition(i));
        idle();
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        ListAdapter items = menu.getListView().getAdapter();
        // Matching by title rather than by position lets one helper pick items whose titles change
        // with the row, such as mark paid and mark unpaid.
        for (int k = 0; k < items.getCount(); k++) {
            if (((MenuItem) items.getItem(k)).getTitle().toString().equals(a.getString(title))) {
                shadowOf(menu).clickOnItem(k);
                idle();
                return;
            }
        }
        // Fails the test when the menu lacks the item, rather than clicking the wrong one.
        throw new AssertionError("no menu item " + a.getString(title));
    }

    private static void confirm() {
        // Presses the positive button of the newest dialog, which is the confirmation a menu
        // action opened.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    private int paid(long id) {
        DBAdapter db = new DBAdapter(ctx);
        db.open();
        Cursor c = db.getShift(id);
        c.moveToFirst();
        // Column 13 of the shift cursor is read as the paid flag, so this depends on the table's
        // column order.
        int p = c.getInt(13);
        db.close();
        return p;
    }

    private ShiftTotalHelper totals(long start, long end) {
        DBAdapter db = new DBAdapter(ctx);
        // Start and end are turned into seconds and the shifts are fetched sorted by start_time
        // before this method opens the adapter.
        ArrayList<Shift> shifts = ShiftArrayHelper.getShiftsArray(db, start / 1000, end / 1000, "start_time", prefs);
        db.open();
        // The same preferences are passed twice, and the fields are read after close(), so the
        // constructor must finish its sums.
        ShiftTotalHelper t = new ShiftTotalHelper(shifts, prefs, prefs, db, cal(start), cal(end));
        db.close();
        return t;
    }

    private ArrayList<Shift> shifts() {
        // From 0 to the fixed upper bound used throughout, so every inserted shift comes back,
        // earliest first.
        return ShiftArrayHelper.getShiftsArray(new DBAdapter(ctx), 0, 32503683661L, "start_time", prefs);
    }

    // ---- ShiftList as an intent starts it ----

    @Test
    public void tabsPagingFlingAndDatePickerShowTheirRanges() {
        addFour();
        ShiftList a = open();
        assertEquals(4, rows(a));
        // The All tab lists every shift, and its date button names no range.
        assertEquals("All shifts", text(a, R.id.button_activeDate));

        tab(a, 2); // week Sun 10 - Sat 16 Mar
        assertEquals(1, rows(a));
        // The chosen tab is stored as its index under shift_view.
        assertEquals(2, prefs.getInt("shift_view", 0));
        tab(a, 3);
        // Month tab: the 13th and the 5th.
        assertEquals(2, rows(a));
        tab(a, 4);
        // Year tab: all but the shift of the previous year.
        assertEquals(3, rows(a));

        step(a, 0); // previous year
        // The previous year holds only the 10 h shift, and the next step returns to three rows.
        assertEquals(1, rows(a));
        step(a, 2);
        assertEquals(3, rows(a));
        swipe(a, 100, 400); // left to right at the table's left edge: previous
        // A drag from x 100 to x 400 steps back as the previous button does.
        assertEquals(1, rows(a));

        tab(a, 3);
        click(a, R.id.button_activeDate);
        // On the month tab the date button opens a picker, and any day chosen selects its whole
        // month, whose first day then heads the button.
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(2024, Calendar.FEBRUARY, 2);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(1, rows(a)); // February 2024
        assertTrue(text(a, R.id.button_activeDate).startsWith("Thu, Feb 01, 2024"));

        // The choice is remembered by a new start.
        ShiftList again = open();
        assertEquals(3, ((TabLayout) again.findViewById(R.id.tabLayout)).getSelectedTabPosition());
        assertEquals(1, rows(again));
    }

    @Test
    public void payPeriodTabAndEmptyRangeToasts() {
        addFour();
        ShiftList a = open();
        tab(a, 1);
        // With no payLength stored, the pay-period tab shows a toast and an empty list.
        assertEquals("No pay period is set. Set one in the job settings.", ShadowToast.getTextOfLatestToast());
        assertEquals(0, rows(a));

        // Weekly mode (payMode 0) with payLength 2 gives two-week periods that start at midnight
        // on the 4th.
        prefs.edit().putInt("payLength", 2).putInt("payMode", 0)
                .putLong("payStart", mar(4, 0) / 1000).apply();
        // Leaving the tab and returning makes it read the new pay settings.
        tab(a, 0);
        tab(a, 1); // 4 - 17 Mar
        assertEquals(2, rows(a));
        // The 8 h and 5 h shifts fall in the 4th–17th: 8 + 5 = 13.
        assertEquals("13.0", text(a, R.id.textView_hourTotal));

        step(a, 2); // 18 - 31 Mar: nothing
        assertEquals("No shifts in this range", ShadowToast.getTextOfLatestToast());
        assertEquals(0, rows(a));
        // An empty range leaves the hour total blank rather than 0.
        assertEquals("", text(a, R.id.textView_hourTotal));
        step(a, 0);
        step(a, 0); // 19 Feb - 3 Mar
        assertEquals(1, rows(a));
        // Only the 3 h shift on the 20th falls in this period.
        assertEquals("3.0", text(a, R.id.textView_hourTotal));

        // Semi-monthly, stored as JobSettings saves it: 1st-15th, then 16th-end.
        prefs.edit().putInt("payMode", 3).putInt("payLength", 1).putLong("payStart", 1).apply();
        tab(a, 0);
        tab(a, 1);
        // The button shows both ends of the range, split by a newline.
        assertEquals("Fri, Mar 01, 2024 - \nFri, Mar 15, 2024", text(a, R.id.button_activeDate));
        assertEquals(2, rows(a));
        step(a, 2);
        // The second half runs to the month's last day.
        assertTrue(text(a, R.id.button_activeDate).endsWith("Sun, Mar 31, 2024"));
        step(a, 0);
        step(a, 0); // 16 - 29 Feb
        // Only the shift on the 20th lies in the 16th–29th.
        assertEquals(1, rows(a));
    }

    @Test
    public void headersSortAndFlipWithTheIcon() {
        addFour();
        ShiftList a = open();
        TextView date = a.findViewById(R.id.textView_header_date);
        TextView hours = a.findViewById(R.id.textView_header_hours);
        // Index 2 of the compound drawables is the end drawable, which holds the sort icon; by
        // default it sits on the date column.
        assertNotNull(date.getCompoundDrawables()[2]);

        click(a, R.id.textView_header_hours);
        // The first tap on hours sorts largest first and moves the icon off the date header.
        assertEquals(10.0, ((Shift) adapter(a).getItem(0)).getShiftHours(), 0.001);
        assertNotNull(hours.getCompoundDrawables()[2]);
        assertNull(date.getCompoundDrawables()[2]);
        assertEquals("hours", prefs.getString("column_to_sort", ""));
        assertTrue(prefs.getBoolean("column_order", false));

        click(a, R.id.textView_header_hours);
        // A second tap on the same header reverses the order, smallest first.
        assertEquals(3.0, ((Shift) adapter(a).getItem(0)).getShiftHours(), 0.001);
        assertFalse(prefs.getBoolean("column_order", true));

        click(a, R.id.textView_header_date); // flips again: newest first
        assertEquals(8.0, ((Shift) adapter(a).getItem(0)).getShiftHours(), 0.001);
        assertNotNull(date.getCompoundDrawables()[2]);
    }

    @Test
    public void columnsTotalsPaycheckAndDetailsToggle() {
        // Turns on every optional column, each pay addition, a 10 percent sales commission, 0.5
        // per mile, overtime mode 1 at 15 an hour, holiday pay at double, and differential one.
        prefs.edit().putBoolean("wages", true).putFloat("wageRate", 10f)
                .putBoolean("show_breaks", true).putBoolean("showPaid", true)
                .putBoolean("showSales", true).putBoolean("sales_on_paycheck", true).putFloat("sales_commision", 10f)
                .putBoolean("showTips", true).putBoolean("tips_on_paycheck", true)
                .putBoolean("mileageEnable", true).putFloat("mileageRate", 0.5f).putBoolean("mileageToPaycheck", true)
                .putBoolean("showExpenses", true).putBoolean("showExpensesOnPaycheck", true)
                .putBoolean("overtime_enable", true).putInt("overtime_mode", 1).putFloat("overtime_rate", 15f)
                .putBoolean("holiday_pay_enabled", true).putFloat("holiday_pay_rate", 2f)
                .putBoolean("enableShiftDifferentialOne", true).apply();
        // Shift on the 5th: 8 h, 30 minute break, sales 100, tips 20, a holiday, 10 miles,
        // expenses 5, paid.
        add(mar(5, 9), 8, 30, 100, 20, 0, 1, 10, 5, 1);
        // Shift on the 13th: 10 h with sales 200 and 2 h stored as overtime, unpaid.
        add(mar(13, 9), 10, 0, 200, 0, 2, 0, 0, 0, 0);
        ShiftList a = open();

        for (int id : new int[]{R.id.textView_breakCol1, R.id.textView_wagesCol1, R.id.textView_salesCol1,
                R.id.textView_tipsCol1, R.id.textView_overtimeCol1, R.id.textView_holidayCol1,
                R.id.textView_mileageCol1, R.id.textView_expensesCol1, R.id.textView_paidCol1}) {
            assertEquals(View.VISIBLE, a.findViewById(id).getVisibility());
        }
        // Overtime tier two is never enabled, so its column stays hidden; differential one has no
        // weekdays or time range stored and totals 0.0.
        assertEquals(View.GONE, a.findViewById(R.id.textView_overtimeTwoCol1).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.textView_differentialOneCol1).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.textView_differentialTwoCol1).getVisibility());
        assertEquals("0.0", text(a, R.id.textView_differentialOneTotal));

        assertEquals("16.0", text(a, R.id.textView_hourTotal)); // 18 h less 2 h overtime
        assertEquals("2.0", text(a, R.id.textView_overtimeTotal));
        // The 30 minute break is shown as 0.5 hours.
        assertEquals("0.5", text(a, R.id.textView_breakTotal));
        assertEquals("$190.00", text(a, R.id.textView_wagesTotal)); // 80 + 100 + 5 x 2
        // The holiday shift earns 8 h × 10 × (2 − 1) = 80 on top of its base pay.
        assertEquals("$80.00", text(a, R.id.textView_holidayTotal));
        assertEquals("$30.00", text(a, R.id.textView_salesTotal)); // 10 % of 300
        // 10 miles at 0.5 a mile.
        assertEquals("10mi\n$5.00", text(a, R.id.textView_mileageTotal));
        // Only one of the two shifts is paid, so the paid total is blank; a later test shows ✓
        // once all are.
        assertEquals("", text(a, R.id.textView_paidTotal));
        assertEquals("$320.00", text(a, R.id.textView_paycheck_total)); // 190+80+30+20+5-5
        // addExpenses is not set here, so the 5 of expenses is taken off the paycheck; compare the
        // total helper test, where setting it adds them.
        assertEquals("Base pay:\nHoliday bonus:\nSales:\nTips:\nMileage:\nExpenses:",
                text(a, R.id.textView_calculation_labels));
        // The second row: hours less overtime, and the overtime cell.
        View row = ((ListView) a.findViewById(R.id.listView_shiftList)).getChildAt(1);
        assertEquals("8.0", ((TextView) row.findViewById(R.id.textView_hours)).getText().toString());
        assertEquals("2.0", ((TextView) row.findViewById(R.id.textView_overtime)).getText().toString());

        assertEquals(View.VISIBLE, a.findViewById(R.id.linearLayout_paycheck).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.linearLayout_calculations).getVisibility());
        // Tapping the paycheck label opens the calculation lines and stores paycheck_details,
        // which the next start restores.
        click(a, R.id.textView_paycheck_label);
        assertEquals(View.VISIBLE, a.findViewById(R.id.linearLayout_calculations).getVisibility());
        assertTrue(prefs.getBoolean("paycheck_details", false));
        assertEquals(View.VISIBLE, open().findViewById(R.id.linearLayout_calculations).getVisibility());
    }

    @Test
    public void periodOvertimeBonusesAndDeductionsInThePayPeriodTab() {
        // Weekly periods from the 11th with the list opening on the pay-period tab, overtime past
        // 40 hours a period at 15, a 10 percent bonus and a flat 20 deduction.
        prefs.edit().putBoolean("wages", true).putFloat("wageRate", 10f)
                .putBoolean("overtime_enable", true).putInt("overtime_mode", 0)
                .putFloat("overtime_period", 40f).putFloat("overtime_rate", 15f)
                .putInt("payLength", 1).putInt("payMode", 0).putInt("shift_view", 1)
                .putLong("payStart", mar(11, 0) / 1000)
                .putBoolean("bonuses", true).putFloat("bonuses_percentage", 10f)
                .putBoolean("deductions", true).putFloat("deductions_flat_rate", 20f).apply();
        // Five 9 h shifts, the 11th to the 15th, all in one weekly period: 45 h.
        for (int d = 11; d <= 15; d++) add(mar(d, 8), 9);
        ShiftList a = open();

        assertEquals("Overtime:\nTotal", text(a, R.id.textView_total_row));
        // In this view the totals gain an overtime line: 45 − 40 = 5 hours over, above the 45 hour
        // total.
        assertEquals("5.0\n45.0", text(a, R.id.textView_hourTotal));
        assertEquals("$75.00\n$475.00", text(a, R.id.textView_wagesTotal)); // 450 + 5 x (15 - 10)
        assertEquals("$502.50", text(a, R.id.textView_paycheck_total)); // 475 + 47.50 - 20
        assertTrue(text(a, R.id.textView_calculation_labels).endsWith("Bonuses:\nDeductions:"));
    }

    @Test
    public void rowMenuUpdatesDeletesAndMarksPaid() {
        // Paid tracking is switched on before the list opens.
        prefs.edit().putBoolean("showPaid", true).apply();
        long first = add(mar(5, 9), 5);
        long second = add(mar(13, 9), 8);
        ShiftList a = open();

        // Row 0 is the shift on the 5th, so by default the list runs oldest first.
        rowMenu(a, 0, false, R.string.menu_mark_paid);
        assertEquals(1, paid(first));
        rowMenu(a, 0, false, R.string.menu_mark_unpaid);
        assertEquals(0, paid(first));

        rowMenu(a, 1, false, R.string.menu_mark_all_paid);
        // Mark all paid waits for confirmation before it writes.
        assertEquals(0, paid(first)); // asks first
        confirm();
        assertEquals(1, paid(first));
        assertEquals(1, paid(second));
        // Once both shifts are paid the paid total shows a check mark.
        assertEquals("✓", text(a, R.id.textView_paidTotal));
        // A long press opens the same row menu as a tap.
        rowMenu(a, 1, true, R.string.menu_mark_all_unpaid);
        confirm();
        assertEquals(0, paid(second));

        rowMenu(a, 1, false, R.string.menu_update);
        Intent edit = shadowOf(a).getNextStartedActivity();
        assertEquals(NewShift.class.getName(), edit.getComponent().getClassName());
        // The update intent carries the row's database id under update.
        assertEquals(second, edit.getLongExtra("update", 0));

        rowMenu(a, 0, true, R.string.menu_delete);
        // Delete also waits for confirmation; both rows remain until then.
        assertEquals(2, rows(a)); // asks first
        confirm();
        assertEquals("Shift deleted", ShadowToast.getTextOfLatestToast());
        assertEquals(1, rows(a));
        // The 8 h shift on the 13th is the one left.
        assertEquals(8.0, ((Shift) adapter(a).getItem(0)).getShiftHours(), 0.001);
    }

    @Test
    public void ratingPromptRecordsEachChoice() {
        // The rating prompt keeps its own preferences file, apart from the job settings.
        SharedPreferences rating = ctx.getSharedPreferences("app_rating_manager", Context.MODE_PRIVATE);
        long week = 7L * 24 * 3600 * 1000;
        // Three launches, six days required and a first launch a week ago.
        rating.edit().putInt("launch_count", 3).putInt("days_required", 6)
                .putLong("first_launch_time", System.currentTimeMillis() - week).apply();
        // Fifteen 4 h shifts, on the 1st to the 15th.
        for (int i = 0; i < 15; i++) add(mar(1 + i, 9), 4);
        open();
        // At fifteen shifts no prompt appears; one more shift brings it up.
        assertNull(ShadowAlertDialog.getLatestAlertDialog()); // 15 shifts: not yet

        add(mar(20, 9), 4);
        open();
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Rate Work Log", shadowOf(prompt).getTitle().toString());
        prompt.getButton(DialogInterface.BUTTON_NEUTRAL).performClick(); // not now: 8 more days
        idle();
        // Eight days are now required and only seven have passed, so the next start shows nothing.
        assertEquals(8, rating.getInt("days_required", 0));
        // Clearing the record of the last dialog makes a later null mean the new start opened no
        // prompt.
        ShadowAlertDialog.reset();
        open();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // Moving the first launch two weeks back satisfies the eight days, so the prompt returns.
        rating.edit().putLong("first_launch_time", System.currentTimeMillis() - 2 * week).apply();
        open();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        // Declining sets dont_show_again, and the prompt stays away after that.
        assertTrue(rating.getBoolean("dont_show_again", false));
        ShadowAlertDialog.reset();
        open();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        rating.edit().putBoolean("dont_show_again", false).apply();
        ShiftList a = open();
        // Accepting also sets dont_show_again, and it starts an intent whose data names this app's
        // package.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(rating.getBoolean("dont_show_again", false));
        Intent market = shadowOf(a).getNextStartedActivity();
        assertEquals("market://details?id=lorlelix.andrew.worklog", market.getDataString());
    }

    @Test
    public void spreadsheetSettingsFollowTheJobPickedBack() {
        TestHost.installKey(ctx);
        DBAdapter db = new DBAdapter(ctx).open();
        // A second job gives the action bar's navigation list two entries.
        db.addNewJob("Cafe");
        db.close();
        add(mar(13, 9), 8);
        ShiftList a = open();
        // Index 1 is the job just added, and index 0 below is the default job.
        a.getSupportActionBar().setSelectedNavigationItem(1); // Cafe
        idle();
        a.getSupportActionBar().setSelectedNavigationItem(0); // back to the default job
        idle();
        shadowOf(a).clickMenuItem(R.id.action_export);
        idle();
        // The neutral button of the export dialog opens the spreadsheet settings.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        idle();
        Intent settings = shadowOf(a).getNextStartedActivity();
        assertEquals(SettingsSpreadsheet.class.getName(), settings.getComponent().getClassName());
        // After switching back, the settings screen must receive the default job's preferences
        // file again, not the other job's.
        assertEquals("lorlelix.andrew.worklog", settings.getStringExtra("passedPrefs"));
    }

    // ---- rules the totals rest on ----

    @Test
    public void totalHelperBonusesPerPayPeriodDeductionsAndExpenses() {
        // Weekly periods from the 4th, a flat bonus of 10 per period, a 5 percent deduction, and
        // expenses shown, added and counted on the paycheck.
        prefs.edit().putBoolean("wages", true).putFloat("wageRate", 10f)
                .putInt("payLength", 1).putInt("payMode", 0)
                .putLong("payStart", mar(4, 0) / 1000)
                .putBoolean("bonuses", true).putFloat("bonuses_flat_rate", 10f)
                .putBoolean("deductions", true).putFloat("deductions_percentage", 5f)
                .putBoolean("showExpenses", true).putBoolean("addExpenses", true)
                .putBoolean("showExpensesOnPaycheck", true)
                .putBoolean("showPaid", true).apply();
        // Three paid 8 h shifts in the weeks starting the 4th, 11th and 18th; only the first has
        // expenses, 4.
        add(mar(5, 9), 8, 0, 0, 0, 0, 0, 0, 4, 1);
        add(mar(13, 9), 8, 0, 0, 0, 0, 0, 0, 0, 1);
        add(mar(20, 9), 8, 0, 0, 0, 0, 0, 0, 0, 1);

        // "All" view: the flat bonus counts the three weekly periods with shifts.
        ShiftTotalHelper t = totals(0, 32503683661000L);
        // 24 h × 10 = 240.
        assertEquals(240, t.basePay, 0.001);
        // Three periods with shifts × 10 = 30.
        assertEquals(30, t.bonusAddition, 0.001);
        assertEquals(12, t.deductionAddition, 0.001); // 5 % of 240, before expenses
        assertEquals(4, t.expensesTotal, 0.001);
        // 240 + 30 − 12 + 4 = 262.
        assertEquals(262, t.paycheckTotal, 0.001);
        // allPaid holds because every shift was stored with paid = 1.
        assertTrue(t.allPaid);

        prefs.edit().putBoolean("addExpenses", false).putBoolean("wages", false).apply();
        t = totals(0, 32503683661000L);
        // With wages off, base pay is 0, and 5 percent of 0 is a 0 deduction.
        assertEquals(0, t.basePay, 0.001);
        assertEquals(0, t.bonusAddition, 0.001); // bonuses need wages
        // With addExpenses false, the 4 of expenses is subtracted: 0 + 0 − 0 − 4.
        assertEquals(-4, t.paycheckTotal, 0.001);
    }

    @Test
    public void overtimePayPeriodAndWeekModes() {
        // Two-week pay periods from the 4th; first_day_pref 1 is the setting behind the Monday
        // weeks below.
        prefs.edit().putBoolean("overtime_enable", true).putFloat("overtime_period", 40f)
                .putInt("payLength", 2).putInt("payMode", 0).putInt("first_day_pref", 1)
                .putLong("payStart", mar(4, 0) / 1000).apply();
        for (int d = 4; d <= 8; d++) add(mar(d, 8), 9);   // week 1: 45 h
        for (int d = 11; d <= 16; d++) add(mar(d, 8), 7); // week 2: 42 h
        DBAdapter db = new DBAdapter(ctx);
        db.open();
        Calendar start = cal(mar(1, 0));
        // End at 23:59 on the 31st, so the whole month is inside.
        Calendar end = cal(mar(31, 23) + 59 * 60000);

        prefs.edit().putInt("overtime_mode", 0).apply(); // per two-week pay period: 87 - 40
        // The third argument is the display mode, 3 being the month tab; the month holds the one
        // two-week period from the 4th: 45 + 42 = 87 hours.
        assertEquals(47, new OverTime(db, prefs).getHours(start, end, 3), 0.001);
        prefs.edit().putInt("overtime_mode", 2).apply(); // per Monday week: 5 + 2
        // Passes a fresh copy of start, so this call does not depend on the state the earlier call
        // left start in.
        assertEquals(7, new OverTime(db, prefs).getHours(cal(start.getTimeInMillis()), end, 3), 0.001);

        // Pay-period view counts the range as one period; tier two and a raise split the hours.
        prefs.edit().putInt("overtime_mode", 0).putBoolean("overtime_two_enable", true)
                .putFloat("overtime_two_period", 85f).putBoolean("raisesEnabled", true)
                .putLong("raiseOneDate", mar(1, 0) / 1000).putFloat("raiseOnePay", 12f).apply();
        OverTime ot = new OverTime(db, prefs);
        // Display mode 1, the pay-period tab, treats the 4th–17th as one period: 87 − 40 = 47.
        assertEquals(47, ot.getHours(cal(mar(4, 0)), cal(mar(17, 23)), 1), 0.001);
        // Tier two takes the hours past 85: 87 − 85 = 2.
        assertEquals(2, ot.overtimeTwoTotal, 0.001);
        // Tier one keeps 47 − 2 = 45, all under raise one because every shift is after its date.
        assertEquals(45, ot.otOneRaiseOneHours, 0.001);
        assertEquals(2, ot.otTwoRaiseOneHours, 0.001);
        db.close();

        // Period overtime pay over the raised base (12), at the raise's overtime rate.
        prefs.edit().putBoolean("overtime_two_enable", false).putBoolean("wages", true).putFloat("wageRate", 10f)
                .putFloat("overtime_rate", 15f).putFloat("raiseOneOvertimeOnePay", 18f).putInt("shift_view", 1).apply();
        ShiftTotalHelper t = totals(mar(4, 0), mar(17, 23));
        assertEquals(47, t.otOnePeriodHours, 0.001);
        assertEquals(282, t.otOnePeriodExtraPay, 0.001); // 47 h x (18 - 12)
        assertEquals("$846.00", t.otOneWagesLine); // 47 h x 18
        // 87 h × 12 = 1044, plus the 282 of period overtime = 1326.
        assertEquals(87 * 12 + 282, t.basePay, 0.001);
    }

    @Test
    public void overtimeMonthlyPeriodsAndWeekView() {
        // Monthly pay periods counted from the start of the year.
        prefs.edit().putBoolean("overtime_enable", true).putFloat("overtime_period", 40f)
                .putInt("payLength", 1).putInt("payMode", 1).putInt("first_day_pref", 1)
                .putLong("payStart", at(2024, Calendar.JANUARY, 1, 0) / 1000).apply();
        for (int d = 4; d <= 8; d++) add(mar(d, 8), 9);   // week 1: 45 h
        for (int d = 11; d <= 16; d++) add(mar(d, 8), 7); // week 2: 42 h
        // One 9 h April shift, below the 40 hour threshold by itself.
        add(at(2024, Calendar.APRIL, 2, 8), 9);
        DBAdapter db = new DBAdapter(ctx);
        db.open();
        // One OverTime object serves every call below, with the mode changed between calls.
        OverTime ot = new OverTime(db, prefs);
        Calendar weekEnd = cal(mar(17, 23) + 59 * 60000);
        // Monthly periods over the year: March (87 h) ends on the 31st, April (9 h) is its own.
        assertEquals(47, ot.getHours(cal(at(2024, Calendar.JANUARY, 1, 0)),
                cal(at(2024, Calendar.DECEMBER, 31, 23)), 4), 0.001);
        assertEquals(2, ot.getHours(cal(mar(11, 0)), weekEnd, 2), 0.001); // week view: 42 h left in March
        // Weekly overtime over two weeks in the week display mode (as an export uses it).
        prefs.edit().putInt("overtime_mode", 2).apply();
        Calendar start = cal(mar(4, 0));
        assertEquals(7, ot.getHours(start, weekEnd, 2), 0.001);
        // getHours leaves the start calendar it is given unchanged.
        assertEquals(mar(4, 0), start.getTimeInMillis());
        db.close();
    }

    @Test
    public void shiftArrayRaisesDifferentialsAndHoliday() {
        // Base 10, raise one to 12 from the 10th, raise two to 14 from the 15th, overtime mode 1
        // at 15 (18 under raise one), holiday pay at 1.5.
        prefs.edit().putBoolean("wages", true).putFloat("wageRate", 10f)
                .putBoolean("raisesEnabled", true).putFloat("raiseOnePay", 12f)
                .putLong("raiseOneDate", mar(10, 0) / 1000)
                .putBoolean("raiseTwoEnabled", true).putFloat("raiseTwoPay", 14f)
                .putLong("raiseTwoDate", mar(15, 0) / 1000)
                .putBoolean("overtime_enable", true).putInt("overtime_mode", 1)
                .putFloat("overtime_rate", 15f).putFloat("raiseOneOvertimeOnePay", 18f)
                .putBoolean("holiday_pay_enabled", true).putFloat("holiday_pay_rate", 1.5f).apply();
        // A holiday shift on the 5th, before any raise.
        add(mar(5, 9), 8, 0, 0, 0, 0, 1, 0, 0, 0);
        // A shift on the 13th under raise one, with 2 h stored as overtime.
        add(mar(13, 9), 8, 0, 0, 0, 2, 0, 0, 0, 0);
        // A shift on the 20th under raise two.
        add(mar(20, 9), 8);
        ArrayList<Shift> s = shifts();
        assertEquals(80, s.get(0).getWages(), 0.001);
        // The holiday extra is kept apart from wages: 8 × 10 × (1.5 − 1) = 40.
        assertEquals(40, s.get(0).getHolidayExtraWages(), 0.001);
        assertEquals(1, s.get(1).getRaiseBracket());
        assertEquals(96 + 12, s.get(1).getWages(), 0.001); // 8 x 12 + 2 x (18 - 12)
        assertEquals(2, s.get(2).getRaiseBracket());
        // 8 h × 14, with no overtime.
        assertEquals(112, s.get(2).getWages(), 0.001);
    }

    @Test
    public void differentialHoursOnActiveDaysAcrossMidnight() {
        // Seconds of 18:00 on a January day; the shifts tested fall in March, so the range is
        // matched by its time of day.
        long evening = at(2024, Calendar.JANUARY, 1, 18) / 1000;
        prefs.edit().putBoolean("wages", true).putFloat("wageRate", 10f)
                .putBoolean("enableShiftDifferentialOne", true)
                .putStringSet("shiftDifferentialOneWeekdays", new HashSet<>(Collections.singletonList("3")))
                .putString("shiftDifferentialOneRangeOne", evening + ":" + (evening + 5 * 3600))
                .putInt("shiftDifferentialOneIncreaseType", 0).putFloat("shiftDifferentialOneIncrease", 10f).apply();
        add(mar(13, 14), 8); // Wed 14-22: 4 h in 18-23
        // Starting a week later, this shift sorts third, after the Thursday one.
        add(mar(13, 20) + 86400000L * 7, 6); // Wed 20 - Thu 02: 3 h
        add(mar(14, 14), 8); // Thursday is not active
        ArrayList<Shift> s = shifts();
        // 14:00–22:00 overlaps 18:00–23:00 for 4 h.
        assertEquals(4, s.get(0).getDifferentialOne(), 0.001);
        assertEquals(84, s.get(0).getWages(), 0.001); // 80 + 4 h x 10 % of 10
        // Index 1 is the Thursday shift of the 14th, which earns none.
        assertEquals(0, s.get(1).getDifferentialOne(), 0.001);
        // 20:00–02:00 overlaps the range only from 20:00 to 23:00: 3 h.
        assertEquals(3, s.get(2).getDifferentialOne(), 0.001);

        prefs.edit().putInt("shiftDifferentialOneIncreaseType", 1).putFloat("shiftDifferentialOneIncrease", 2f).apply();
        // With increase type 1 the same 4 h earn a flat 2 each: 80 + 4 × 2 = 88.
        assertEquals(88, shifts().get(0).getWages(), 0.001); // flat 2 an hour
    }

    @Test
    public void multiUsePayPeriodCountAndFormatting() {
        add(mar(5, 9), 8);
        add(mar(20, 9), 8);
        DBAdapter db = new DBAdapter(ctx);
        db.open();
        MultiUse mu = new MultiUse(db);
        long from = mar(1, 0), to = mar(31, 23);
        prefs.edit().putInt("payMode", 0).putInt("payLength", 1)
                .putLong("payStart", at(2024, Calendar.JANUARY, 1, 0) / 1000).apply();
        // Weekly periods from the start of the year put the 5th and the 20th in different weeks.
        assertEquals(2, mu.numberOfPayPeriods(from, to, prefs)); // weeks with shifts only
        prefs.edit().putInt("payMode", 1).apply();
        // Monthly mode puts both shifts in March.
        assertEquals(1, mu.numberOfPayPeriods(from, to, prefs));
        prefs.edit().putInt("payMode", 3).apply();
        // Semi-monthly: the 5th falls in the first half, the 20th in the second.
        assertEquals(2, mu.numberOfPayPeriods(from, to, prefs)); // 1st-15th and 16th-end
        add(at(2024, Calendar.APRIL, 15, 9), 8); // on the last days of both halves
        add(at(2024, Calendar.APRIL, 30, 9), 8);
        // April's shifts on the 15th and 30th lie on the last day of each half and still count as
        // two periods.
        assertEquals(2, mu.numberOfPayPeriods(at(2024, Calendar.APRIL, 1, 0), at(2024, Calendar.APRIL, 30, 23), prefs));
        db.close();

        // With no tdformat stored, hours print as a decimal.
        assertEquals("1.5", MultiUse.formatHourstoString(prefs, 1.5));
        prefs.edit().putInt("tdformat", 1).putInt("mileageKilometers", 1).apply();
        assertEquals("1h 30m", MultiUse.formatHourstoString(prefs, 1.5));
        // A zero hour part is left out, so only the minutes remain.
        assertEquals("15m", MultiUse.formatHourstoString(prefs, 0.25));
        // 1.9999999 h is 119.99 minutes, which rounds up to 2h 0m rather than 1h 60m.
        assertEquals("2h 0m", MultiUse.formatIntoHoursAndMinutes(1.9999999));
        assertEquals("2.5km", MultiUse.formatMileage(2.5, prefs, ctx));
        assertEquals("$1,234.50", MultiUse.formatMoney(1234.5, prefs));
        prefs.edit().putString("locale", "de_DE").apply();
        // Non-breaking spaces are replaced so the check does not depend on the space the formatter
        // emits.
        assertEquals("1234.50 €", MultiUse.formatMoneyNoComma(1234.5, prefs).replace('\u00a0', ' '));

        // Two ranges with the same start, 18:00–20:00 and 18:00–23:00.
        Calendar[] merged = MultiUse.consolidateTimes(new Calendar[]{cal(mar(1, 18)), cal(mar(1, 20))},
                new Calendar[]{cal(mar(1, 18)), cal(mar(1, 23))}); // same start
        assertNotNull(merged);
        // The merged range ends at the later end, 23:00.
        assertEquals(mar(1, 23), merged[1].getTimeInMillis());
    }
}
