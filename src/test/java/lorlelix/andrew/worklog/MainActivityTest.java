/*
 * Launches MainActivity under Robolectric the way the home screen does, then checks start-up
 * dialogs, the punch clock, break timing, menu actions and the backup reminder. The state lives in
 * the global prefs file. Tests seed keys such as prev_version, punchStart, tempBreakStart and
 * reminder_date, click views, call idle() and read the keys back. Tests that call installKey()
 * expect the paid title and menu, and removing the key package from the package manager turns that
 * off again. Dialogs are read through ShadowAlertDialog, so tests that launch more than once reset
 * it to tell whether the latest launch showed anything.
 */
package lorlelix.andrew.worklog;

import static lorlelix.andrew.worklog.TestHost.idle;
import static lorlelix.andrew.worklog.TestHost.installKey;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.TimePickerDialog;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.ads.AdView;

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

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private Application app;
    /**
     * The same global file that MainActivity reads and writes. Tests seed and inspect it directly.
     */
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        app = RuntimeEnvironment.getApplication();
        prefs = app.getSharedPreferences("lorlelix.andrew.worklog", Context.MODE_PRIVATE);
    }

    /** The launcher intent of the package, as the home screen sends it. */
    private MainActivity launch() {
        // Uses the package's real launcher intent, so the assertion also checks that the
        // manifest's launcher entry points at MainActivity.
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(MainActivity.class.getName(), launcher.getComponent().getClassName());
        MainActivity a = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
        // Calls idle() before returning, and tests then expect any start-up dialog to be showing
        // already.
        idle();
        return a;
    }

    /** A returning user of this version: no intro or update notes. */
    private MainActivity launchReturning() {
        // 44 is the value a first start stores, so a launch with it shows neither the intro nor
        // update notes.
        prefs.edit().putInt("prev_version", 44).apply();
        return launch();
    }

    /**
     * Each click is followed by idle() before the test checks its effect.
     */
    private static void click(MainActivity a, int id) {
        a.findViewById(id).performClick();
        idle();
    }

    private static AlertDialog latestAlert() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static String message(AlertDialog d) {
        return shadowOf(d).getMessage().toString();
    }

    private static int visibility(MainActivity a, int id) {
        return a.findViewById(id).getVisibility();
    }

    // ---- start ----

    @Test
    public void firstStartShowsIntroAndFreeTitleWithAd() {
        MainActivity a = launch();

        // A first start, with no prev_version, shows the intro, records 44 and writes the defaults
        // showNewShiftAds on and date_format 5.
        AlertDialog intro = latestAlert();
        assertTrue(intro.isShowing());
        assertEquals(a.getString(R.string.intro_msg), message(intro));
        assertEquals(44, prefs.getInt("prev_version", 0));
        assertTrue(prefs.getBoolean("showNewShiftAds", false));
        assertEquals(5, prefs.getInt("date_format", 0));

        assertEquals(a.getString(R.string.app_title_free),
                ((Toolbar) a.findViewById(R.id.my_toolbar)).getTitle().toString());
        // Without the key the ad view is shown, and here it renders the text "Ad".
        AdView ad = a.findViewById(R.id.adView_main);
        assertEquals(View.VISIBLE, ad.getVisibility());
        assertEquals("Ad", ad.getText().toString());
        // Before a punch-in, only the punch-in button shows.
        assertEquals(View.VISIBLE, visibility(a, R.id.button_punchIn));
        assertEquals(View.GONE, visibility(a, R.id.layout_punchIn));

        // a second start of the same version shows nothing new
        ShadowAlertDialog.reset();
        launch();
        assertNull(latestAlert());
    }

    @Test
    public void updateFromOlderVersionShowsNotesAndPaidTitleHidesAd() {
        // With the key installed and an older prev_version, the update notes are shown, 44 is
        // stored, the paid title is used and the ad is hidden.
        installKey(app);
        prefs.edit().putInt("prev_version", 40).apply();
        MainActivity a = launch();

        AlertDialog notes = latestAlert();
        assertEquals(a.getString(R.string.update_notes), message(notes));
        // The notes title is the app name followed by " v4.4".
        assertEquals(a.getString(R.string.app_name) + " v4.4", shadowOf(notes).getTitle().toString());
        assertEquals(44, prefs.getInt("prev_version", 0));
        assertEquals(a.getString(R.string.app_title_full),
                ((Toolbar) a.findViewById(R.id.my_toolbar)).getTitle().toString());
        assertEquals(View.GONE, visibility(a, R.id.adView_main));
    }

    @Test
    public void upgradeRulesKeepSavedChoicesAndSkipNotesFrom43() {
        // from 35 or lower: sales and tips default on, a saved false is kept
        prefs.edit().putInt("prev_version", 30).putBoolean("showTips", false).apply();
        launch();
        assertTrue(prefs.getBoolean("showSales", false));
        assertFalse(prefs.getBoolean("showTips", true));
        // Starting from 30 also shows update notes.
        assertNotNull(latestAlert());

        // from 43: no update notes
        ShadowAlertDialog.reset();
        // clear() runs before the write, so 43 is the only key. The missing showSales then shows
        // that the defaults for 35 or lower were not applied.
        prefs.edit().clear().putInt("prev_version", 43).apply();
        launch();
        assertNull(latestAlert());
        assertFalse(prefs.contains("showSales"));
        assertEquals(44, prefs.getInt("prev_version", 0));
    }

    // ---- punch clock ----

    @Test
    public void punchInEditTimeNotesAndPunchOutOpensNewShift() {
        MainActivity a = launchReturning();
        // Seconds before the click. The stored start must fall within a two-second window after
        // this.
        long before = System.currentTimeMillis() / 1000;
        click(a, R.id.button_punchIn);

        long start = prefs.getLong("punchStart", 0);
        assertTrue(start >= before && start <= before + 2);
        assertEquals(View.GONE, visibility(a, R.id.button_punchIn));
        // A punch-in hides its button and shows the in-progress, break, total and notes sections.
        for (int id : new int[]{R.id.layout_punchIn, R.id.button_punchOut, R.id.layout_break,
                R.id.layout_break_total, R.id.layout_notes}) {
            assertEquals(View.VISIBLE, visibility(a, id));
        }
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(start * 1000);
        // The label is the time, a newline, then the date, both formatted from the prefs.
        assertEquals(MultiUse.formatTime(prefs, c) + "\n" + MultiUse.formatDate(prefs, c.getTime()),
                ((TextView) a.findViewById(R.id.textView_punchIn)).getText().toString());
        List<String> told = new ArrayList<>();
        // The punch-in sends an app widget update to both widget providers.
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            if (AppWidgetManager.ACTION_APPWIDGET_UPDATE.equals(i.getAction())) {
                told.add(i.getComponent().getClassName());
            }
        }
        assertTrue(told.contains(WorkWidgetProvider.class.getName()));
        assertTrue(told.contains(WorkWidgetProviderMini.class.getName()));

        // edit the punch-in time: the day stays, hour and minute change
        click(a, R.id.button_editPunch);
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // Picks 8 if the current hour is 7 and 7 otherwise, so the edit always changes the hour.
        int hour = c.get(Calendar.HOUR_OF_DAY) == 7 ? 8 : 7;
        picker.updateTime(hour, 15);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Calendar edited = Calendar.getInstance();
        edited.setTimeInMillis(prefs.getLong("punchStart", 0) * 1000);
        assertEquals(hour, edited.get(Calendar.HOUR_OF_DAY));
        assertEquals(15, edited.get(Calendar.MINUTE));
        // Only hour and minute change; the day of year stays that of the punch-in.
        assertEquals(c.get(Calendar.DAY_OF_YEAR), edited.get(Calendar.DAY_OF_YEAR));
        assertTrue(((TextView) a.findViewById(R.id.textView_punchIn)).getText().toString()
                .startsWith(MultiUse.formatTime(prefs, edited)));

        ((EditText) a.findViewById(R.id.textView_homeNotes)).setText("Closed the store");
        // Notes are written to prefs as they are typed, with no save step.
        assertEquals("Closed the store", prefs.getString("homeNotes", null));
        // Seeds a 20-minute break total to check that it is handed on to NewShift.
        prefs.edit().putInt("tempBreakTotal", 20).apply();

        click(a, R.id.button_punchOut);
        Intent out = shadowOf(a).getNextStartedActivity();
        assertEquals(NewShift.class.getName(), out.getComponent().getClassName());
        // passIn is the edited start in seconds, and passOut must be now within two seconds.
        assertEquals(edited.getTimeInMillis() / 1000, out.getLongExtra("passIn", 0));
        long now = System.currentTimeMillis() / 1000;
        assertTrue(Math.abs(now - out.getLongExtra("passOut", 0)) <= 2);
        assertEquals(20, out.getIntExtra("passTotalBreak", -1));
        assertEquals("Closed the store", out.getStringExtra("passNotes"));
        // After the hand-off, every punch and break key is removed.
        for (String key : new String[]{"punchStart", "homeNotes", "tempBreakStart", "tempBreakTotal"}) {
            assertFalse(key, prefs.contains(key));
        }
    }

    @Test
    public void cancelPunchClearsPunchNotesAndBreaks() {
        MainActivity a = launchReturning();
        click(a, R.id.button_punchIn);
        ((EditText) a.findViewById(R.id.textView_homeNotes)).setText("note");
        // Starts a break so that tempBreakStart exists to be cleared.
        click(a, R.id.imageButton_breakActivate);
        prefs.edit().putInt("tempBreakTotal", 5).apply();

        click(a, R.id.button_cancelPunch);
        for (String key : new String[]{"punchStart", "homeNotes", "tempBreakStart", "tempBreakTotal"}) {
            assertFalse(key, prefs.contains(key));
        }
        assertEquals(View.VISIBLE, visibility(a, R.id.button_punchIn));
        assertEquals(View.GONE, visibility(a, R.id.layout_punchIn));
        assertEquals(View.GONE, visibility(a, R.id.layout_break));
        assertEquals(View.GONE, visibility(a, R.id.layout_notes));
        // punching out with nothing stored opens nothing
        click(a, R.id.button_punchOut);
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    // ---- breaks ----

    @Test
    public void breakStartStopAddsWholeMinutesAndCancelKeepsTotal() {
        MainActivity a = launchReturning();
        click(a, R.id.button_punchIn);
        ImageButton activate = a.findViewById(R.id.imageButton_breakActivate);
        // The activate button shows the start icon while no break runs.
        assertEquals(R.drawable.ic_start_light, shadowOf(activate.getDrawable()).getCreatedFromResId());

        click(a, R.id.imageButton_breakActivate);
        long breakStart = prefs.getLong("tempBreakStart", 0);
        // Starting a break stores its start in seconds, shows its time, switches to the save icon
        // and shows a cancel button.
        assertTrue(breakStart > 0);
        assertEquals(MultiUse.formatTimeFromLong(prefs, breakStart),
                ((TextView) a.findViewById(R.id.textView_breakStart)).getText().toString());
        assertEquals(R.drawable.ic_save_light, shadowOf(activate.getDrawable()).getCreatedFromResId());
        assertEquals(View.VISIBLE, visibility(a, R.id.imageButton_breakCancel));

        // the break began 150 s ago and 10 minutes are already counted: 2 whole minutes join them
        prefs.edit().putLong("tempBreakStart", breakStart - 150).putInt("tempBreakTotal", 10).apply();
        click(a, R.id.imageButton_breakActivate);
        // 150 s is 2.5 minutes, truncated to 2, so 10 + 2 = 12, shown as "12m".
        assertEquals(12, prefs.getInt("tempBreakTotal", 0));
        assertFalse(prefs.contains("tempBreakStart"));
        assertEquals("12m", ((TextView) a.findViewById(R.id.textView_breakTotal)).getText().toString());
        // Ending a break clears the start label, restores the start icon and hides cancel.
        assertEquals("", ((TextView) a.findViewById(R.id.textView_breakStart)).getText().toString());
        assertEquals(R.drawable.ic_start_light, shadowOf(activate.getDrawable()).getCreatedFromResId());
        assertEquals(View.GONE, visibility(a, R.id.imageButton_breakCancel));

        // a cancelled break adds nothing
        click(a, R.id.imageButton_breakActivate);
        // Moves the start 600 s back, yet the cancelled break still leaves the total at 12.
        prefs.edit().putLong("tempBreakStart", prefs.getLong("tempBreakStart", 0) - 600).apply();
        click(a, R.id.imageButton_breakCancel);
        assertFalse(prefs.contains("tempBreakStart"));
        assertEquals(12, prefs.getInt("tempBreakTotal", 0));

        // a break still running at punch-out is ended into the total passed on
        click(a, R.id.imageButton_breakActivate);
        // 185 s truncates to 3 whole minutes, so 12 + 3 = 15 reaches NewShift.
        prefs.edit().putLong("tempBreakStart", prefs.getLong("tempBreakStart", 0) - 185).apply();
        click(a, R.id.button_punchOut);
        assertEquals(15, shadowOf(a).getNextStartedActivity().getIntExtra("passTotalBreak", -1));
    }

    /**
     * Opens the edit dialog, whose message is the custom-break title string, types into its
     * EditText and confirms.
     */
    private void editBreak(MainActivity a, String typed) {
        click(a, R.id.button_breakEdit);
        AlertDialog d = latestAlert();
        assertEquals(a.getString(R.string.custom_break_title), message(d));
        ((EditText) shadowOf(d).getView()).setText(typed);
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void editBreakTotalParsesDigitsOnly() {
        MainActivity a = launchReturning();
        click(a, R.id.button_punchIn);

        editBreak(a, "45");
        // Whole digits replace the total and show as minutes.
        assertEquals(45, prefs.getInt("tempBreakTotal", -1));
        assertEquals("45m", ((TextView) a.findViewById(R.id.textView_breakTotal)).getText().toString());
        editBreak(a, "1.5");
        // A decimal is refused, and the previous 45 remains.
        assertEquals(45, prefs.getInt("tempBreakTotal", -1));
        editBreak(a, "90");
        // 90 minutes shows as hours and minutes.
        assertEquals("1h 30m", ((TextView) a.findViewById(R.id.textView_breakTotal)).getText().toString());
        editBreak(a, "");
        // An empty field sets the total to 0.
        assertEquals(0, prefs.getInt("tempBreakTotal", -1));
        assertEquals("0m", ((TextView) a.findViewById(R.id.textView_breakTotal)).getText().toString());
        prefs.edit().putInt("tempBreakTotal", 30).apply();
        editBreak(a, "0");
        // Typing 0 also clears a nonzero total.
        assertEquals(0, prefs.getInt("tempBreakTotal", -1));

        // the field holds the stored minutes, so OK without typing keeps the total
        prefs.edit().putInt("tempBreakTotal", 140).apply();
        click(a, R.id.button_breakEdit);
        AlertDialog shown = latestAlert();
        assertEquals("140", ((EditText) shadowOf(shown).getView()).getText().toString());
        shown.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(140, prefs.getInt("tempBreakTotal", -1));

        // cancel keeps the total
        prefs.edit().putInt("tempBreakTotal", 30).apply();
        click(a, R.id.button_breakEdit);
        AlertDialog d = latestAlert();
        ((EditText) shadowOf(d).getView()).setText("99");
        // The negative button discards the typed 99.
        d.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals(30, prefs.getInt("tempBreakTotal", -1));
    }

    // ---- menu and backup reminder ----

    @Test
    public void menuSettingsAboutRateUpgrade() {
        MainActivity a = launchReturning();

        shadowOf(a).clickMenuItem(R.id.action_settings);
        Intent settings = shadowOf(a).getNextStartedActivity();
        assertEquals(SettingsSelection.class.getName(), settings.getComponent().getClassName());
        // Settings opens with FLAG_ACTIVITY_CLEAR_TOP set.
        assertTrue((settings.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);

        shadowOf(a).clickMenuItem(R.id.action_about);
        AlertDialog about = latestAlert();
        assertEquals(a.getString(R.string.app_name) + " v4.4", shadowOf(about).getTitle().toString());
        assertEquals(a.getString(R.string.about), message(about));

        shadowOf(a).clickMenuItem(R.id.action_rate);
        Intent rate = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        // Without the key, rate points at the app's own store listing.
        assertEquals("market://details?id=lorlelix.andrew.worklog", rate.getDataString());

        shadowOf(a).clickMenuItem(R.id.action_upgrade);
        AlertDialog upgrade = latestAlert();
        assertEquals(a.getString(R.string.upgrade_msg), message(upgrade));
        upgrade.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // OK in the upgrade dialog opens the key package's listing.
        assertEquals("market://details?id=lorlelix.andrew.worklogkey",
                shadowOf(a).getNextStartedActivity().getDataString());
    }

    @Test
    public void goToStoreWithoutAStoreToastsLikeRate() {
        MainActivity a = launchReturning();
        // checkActivities(true) makes Robolectric refuse to start intents that no activity
        // handles, so the store link fails and the same toast as rate appears.
        shadowOf(app).checkActivities(true); // no app store here
        shadowOf(a).clickMenuItem(R.id.action_upgrade);
        latestAlert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("Couldn't launch the market", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void paidMenuRatesKeyAndShowsUnlocked() {
        installKey(app);
        MainActivity a = launchReturning();
        shadowOf(a).clickMenuItem(R.id.action_rate);
        // With the key installed, rate points to the key package instead.
        assertEquals("market://details?id=lorlelix.andrew.worklogkey",
                shadowOf(a).getNextStartedActivity().getDataString());
        shadowOf(a).clickMenuItem(R.id.action_upgrade);
        // Upgrade then only says the app is unlocked.
        assertEquals(a.getString(R.string.upgrade_unlocked_msg), message(latestAlert()));
    }

    private AlertDialog dueReminder(int interval) {
        // Resets first, so latestAlert() can only return a dialog from this launch.
        ShadowAlertDialog.reset();
        prefs.edit().putInt("prev_version", 44).putInt("reminder_interval", interval)
                .putLong("reminder_date", System.currentTimeMillis() / 1000 - 60).apply();
        launch();
        AlertDialog d = latestAlert();
        assertNotNull(d);
        // The reminder is recognised by its title.
        assertEquals(app.getString(R.string.backup_all_shifts), shadowOf(d).getTitle().toString());
        return d;
    }

    /**
     * The current time shifted by whole calendar days, in seconds, for comparison with
     * reminder_date.
     */
    private static long daysFromNow(int days) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_YEAR, days);
        return c.getTimeInMillis() / 1000;
    }

    @Test
    public void paidDueReminderOffersFourChoices() {
        installKey(app);
        new DBAdapter(app).open().close(); // a user with a log

        AlertDialog d = dueReminder(14);
        CharSequence[] items = shadowOf(d).getItems();
        assertEquals(4, items.length);
        shadowOf(d).clickOnItem(0); // backup now: the db is shared, next reminder after the interval
        // The next date lands 14 days out, within two seconds.
        assertTrue(Math.abs(daysFromNow(14) - prefs.getLong("reminder_date", 0)) <= 2);
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // Backup goes through a chooser that wraps an ACTION_SEND intent.
        assertEquals(Intent.ACTION_SEND,
                ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());

        shadowOf(dueReminder(14)).clickOnItem(1); // tomorrow
        // "Tomorrow" moves only the date; the interval of 14 is kept.
        assertTrue(Math.abs(daysFromNow(1) - prefs.getLong("reminder_date", 0)) <= 2);
        assertEquals(14, prefs.getInt("reminder_interval", 0));

        shadowOf(dueReminder(14)).clickOnItem(2); // settings
        Intent settings = shadowOf(app).getNextStartedActivity();
        assertEquals(Settings.class.getName(), settings.getComponent().getClassName());

        shadowOf(dueReminder(14)).clickOnItem(3); // turn off
        // Turning the reminder off removes the date and sets the interval to 0, so the next launch
        // shows no reminder.
        assertFalse(prefs.contains("reminder_date"));
        assertEquals(0, prefs.getInt("reminder_interval", -1));
        ShadowAlertDialog.reset();
        launch();
        assertNull(latestAlert());
    }

    @Test
    public void reminderOnlyWhenPaidIntervalSetAndDateDue() {
        // not yet due
        installKey(app);
        // The launches below check each condition in turn: a future date, a zero interval, a due
        // date with an interval, and a due reminder without the key.
        prefs.edit().putInt("prev_version", 44).putInt("reminder_interval", 7)
                .putLong("reminder_date", daysFromNow(1)).apply();
        launch();
        assertNull(latestAlert());
        // due, but no interval
        prefs.edit().putInt("reminder_interval", 0).putLong("reminder_date", daysFromNow(-1)).apply();
        launch();
        assertNull(latestAlert());
        // due with an interval
        prefs.edit().putInt("reminder_interval", 7).apply();
        launch();
        assertNotNull(latestAlert());
        // free users are never reminded
        ShadowAlertDialog.reset();
        // Removing the key package makes the app free again.
        shadowOf(app.getPackageManager()).removePackage("lorlelix.andrew.worklogkey");
        launch();
        assertNull(latestAlert());
    }
}
