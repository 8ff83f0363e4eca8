/*
 * Drives the shift notification and two small activities under Robolectric. A broadcast to
 * ShiftTimerReceiver starts ShiftNotificationService. The service builds a foreground notification
 * from the punchStart, tempBreakStart, tempBreakTotal and wageRate preferences, and sets a
 * repeating alarm that starts it again. The broadcast's "action" extra toggles a break or stops
 * the service. Robolectric only records service starts, so runStartedService takes the queued
 * intent and runs the service itself. The rest checks LocalSaveManager's export toast, save
 * notification and viewer, and DeepLinkActivity forwarding a link or offering an install.
 */
package lorlelix.andrew.worklog;

import static lorlelix.andrew.worklog.TestHost.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Calendar;

/**
 * The shift notification (ShiftTimerReceiver, ShiftNotificationService, ShiftPrefs).
 * The save notification (LocalSaveManager) and the deep link (DeepLinkActivity).
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {

    private Application app;
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        app = RuntimeEnvironment.getApplication();
        prefs = app.getSharedPreferences("lorlelix.andrew.worklog", Context.MODE_PRIVATE);
        prefs.edit().putInt("prev_version", 44).apply();
    }

    private static long nowSec() {
        // Seconds, the unit in which punchStart and tempBreakStart are stored; tests subtract
        // seconds from it to backdate them.
        return System.currentTimeMillis() / 1000;
    }

    /** A broadcast to ShiftTimerReceiver, with the notification's action extra when given. */
    private void broadcast(Integer action) {
        Intent intent = new Intent(app, ShiftTimerReceiver.class);
        if (action != null) {
            intent.putExtra("action", action);
        }
        app.sendBroadcast(intent);
        idle();
    }

    /** Runs the ShiftNotificationService the receiver started, as the system would. */
    private ServiceController<ShiftNotificationService> runStartedService() {
        // The receiver must have asked for the service; the test fails here if it did not.
        Intent started = shadowOf(app).getNextStartedService();
        assertNotNull(started);
        assertEquals(ShiftNotificationService.class.getName(), started.getComponent().getClassName());
        shadowOf(app).clearStartedServices(); // a break toggle starts it twice; one start shows both
        // Creates the service with the receiver's own intent and runs onStartCommand with flags 0
        // and start id 1.
        return Robolectric.buildService(ShiftNotificationService.class, started).create().startCommand(0, 1);
    }

    private static String text(Notification n, String key) {
        // Returns null when the extra is absent, so an assertion reports the difference instead of
        // throwing.
        CharSequence s = n.extras.getCharSequence(key);
        return s == null ? null : s.toString();
    }

    private MainActivity home() {
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return a;
    }

    // Punched in on the home screen, a broadcast starts the foreground notification and its alarm.
    @Test
    public void broadcastStartsShiftNotification() {
        // A wage rate of 12 makes the gross line a dollar amount; just after punching in it is
        // $0.00.
        prefs.edit().putFloat("wageRate", 12f).apply();
        home().findViewById(R.id.button_punchIn).performClick();
        assertTrue(prefs.contains("punchStart"));
        idle();
        shadowOf(app).clearStartedServices(); // the home punch refreshes the widgets

        broadcast(null);
        ServiceController<ShiftNotificationService> controller = runStartedService();
        ShiftNotificationService service = controller.get();
        Notification n = shadowOf(service).getLastForegroundNotification();
        assertNotNull(n);
        assertEquals(222712, shadowOf(service).getLastForegroundNotificationId());
        assertEquals("workLogChannel", n.getChannelId());
        assertNotNull(app.getSystemService(NotificationManager.class).getNotificationChannel("workLogChannel"));
        assertEquals("Gross: $0.00", text(n, Notification.EXTRA_TITLE));
        String clockIn = "Clocked in " + MultiUse.formatDateFromLong(prefs.getLong("punchStart", 0), prefs);
        assertEquals(clockIn, text(n, Notification.EXTRA_TEXT));
        // The expanded text adds the break duration, 0.0 with no breaks.
        assertEquals(clockIn + "\n\nDuration: 0.0", text(n, Notification.EXTRA_BIG_TEXT));
        assertEquals(2, n.actions.length);
        assertEquals("Edit", n.actions[0].title.toString());
        assertEquals("Start break", n.actions[1].title.toString());
        assertTrue((n.flags & Notification.FLAG_ONGOING_EVENT) != 0);

        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertNotNull(alarm);
        // The alarm repeats every 60000 ms, one minute, and starts the service again to refresh
        // the texts.
        assertEquals(60000, alarm.getIntervalMs());
        assertEquals(ShiftNotificationService.class.getName(),
                shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());

        // Destroying the service cancels its alarm.
        controller.destroy();
        assertTrue(alarms.getScheduledAlarms().isEmpty());
    }

    // Action 7 starts a break (the home screen shows it), sent again it ends it and adds its minutes.
    @Test
    public void action7TogglesBreak() {
        // Punched in an hour ago, so action 7 has a shift to put a break in.
        prefs.edit().putLong("punchStart", nowSec() - 3600).apply();

        broadcast(7);
        assertTrue(prefs.contains("tempBreakStart"));
        Notification n = shadowOf(runStartedService().get()).getLastForegroundNotification();
        assertEquals("End break", n.actions[1].title.toString());
        // While a break runs, the second action reads "End break" and the text shows the break's
        // start time.
        assertTrue(text(n, Notification.EXTRA_TEXT).contains("(Start time: "));
        MainActivity a = home();
        assertEquals(View.VISIBLE, a.findViewById(R.id.imageButton_breakCancel).getVisibility());
        assertEquals(MultiUse.formatTimeFromLong(prefs, prefs.getLong("tempBreakStart", 0)),
                ((TextView) a.findViewById(R.id.textView_breakStart)).getText().toString());

        // the break began 10 minutes ago
        prefs.edit().putLong("tempBreakStart", nowSec() - 600).putInt("tempBreakTotal", 5).apply();
        broadcast(7);
        assertFalse(prefs.contains("tempBreakStart"));
        // Ending the break adds its 10 running minutes to the 5 stored ones, making 15.
        assertEquals(15, prefs.getInt("tempBreakTotal", 0));
        n = shadowOf(runStartedService().get()).getLastForegroundNotification();
        assertEquals("Start break", n.actions[1].title.toString());
        // The duration is break time in hours: 15 / 60 is 0.25.
        assertTrue(text(n, Notification.EXTRA_BIG_TEXT).endsWith("Duration: 0.25"));
    }

    // Action 4 stops the service.
    @Test
    public void action4StopsService() {
        prefs.edit().putLong("punchStart", nowSec()).apply();
        // Action 4 stops the service but leaves the punch in place.
        broadcast(4);
        Intent stopped = shadowOf(app).getNextStoppedService();
        assertNotNull(stopped);
        assertEquals(ShiftNotificationService.class.getName(), stopped.getComponent().getClassName());
        assertTrue(prefs.contains("punchStart"));
    }

    // ShiftPrefs' arithmetic in the texts: gross from the default job's wage rate, the running break in the duration.
    @Test
    public void notificationTextsFollowPunchClock() {
        // Punched in 9000 s (2.5h) ago with 90 stored break minutes, a break 10 minutes old, and
        // 24-hour time.
        prefs.edit().putFloat("wageRate", 12f).putLong("punchStart", nowSec() - 9000)
                .putInt("tempBreakTotal", 90).putLong("tempBreakStart", nowSec() - 600)
                .putBoolean("twenty_four_hour", true).apply();
        ShiftNotificationService service = Robolectric.buildService(ShiftNotificationService.class).create().startCommand(0, 1).get();
        Notification n = shadowOf(service).getLastForegroundNotification();
        // 2.5h at 12 per hour is $30.00, so the breaks are not taken off the gross.
        assertEquals("Gross: $30.00", text(n, Notification.EXTRA_TITLE));
        Calendar breakStart = Calendar.getInstance();
        breakStart.setTimeInMillis(prefs.getLong("tempBreakStart", 0) * 1000);
        // With twenty_four_hour set, the break start is formatted with Keys.timeText24.
        String start = "Start time: " + Keys.timeText24.format(breakStart.getTime());
        assertTrue(text(n, Notification.EXTRA_TEXT).endsWith(" (" + start + ")"));
        // 90 stored minutes and 10 of the running break
        assertTrue(text(n, Notification.EXTRA_BIG_TEXT).endsWith("\n" + start + "\nDuration: 1.67"));
    }

    private Intent saved(int type) {
        // A share intent to LocalSaveManager carrying the exported file's URI and an export type.
        return new Intent(Intent.ACTION_SEND)
                .setClass(app, LocalSaveManager.class)
                .putExtra(Intent.EXTRA_STREAM, Uri.parse("file:///storage/emulated/0/Work%20Log/Work%20Log%202026.csv"))
                .putExtra("export_type", type);
    }

    // Export type 0 toasts the folder and file and finishes.
    @Test
    public void exportType0ToastsLocation() {
        LocalSaveManager a = Robolectric.buildActivity(LocalSaveManager.class, saved(0)).setup().get();
        // The toast shows the file's last two path segments, with %20 decoded to spaces.
        assertEquals("Save location: Work Log/Work Log 2026.csv", ShadowToast.getTextOfLatestToast());
        assertTrue(a.isFinishing());
        // Type 0 posts no notification.
        assertTrue(shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().isEmpty());
    }

    // Types 1 and 2 post the save notification when allowed; tapping it opens the viewer.
    @Test
    public void exportNotificationOpensViewer() {
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        NotificationManager nm = app.getSystemService(NotificationManager.class);
        // Indexed by export type: 1 opens as CSV, 2 as PDF; index 0 is unused.
        String[] types = {null, "text/csv", "application/pdf"};
        for (int type = 1; type <= 2; type++) {
            LocalSaveManager a = Robolectric.buildActivity(LocalSaveManager.class, saved(type)).setup().get();
            assertTrue(a.isFinishing());
            assertEquals("Saved successfully: Work Log/Work Log 2026.csv", ShadowToast.getTextOfLatestToast());
            Notification n = shadowOf(nm).getNotification(235443);
            assertEquals("save_channel", n.getChannelId());
            assertEquals("Work Log/Work Log 2026.csv", text(n, Notification.EXTRA_TEXT));

            // Tapping the notification sends an intent whose action is the package name plus
            // ".share"; running LocalSaveManager with it opens the viewer.
            Intent share = shadowOf(n.contentIntent).getSavedIntent();
            assertEquals(app.getPackageName() + ".share", share.getAction());
            LocalSaveManager opener = Robolectric.buildActivity(LocalSaveManager.class, share).setup().get();
            Intent view = shadowOf(opener).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            assertEquals(types[type], view.getType());
            assertEquals(Uri.parse("file:///storage/emulated/0/Work%20Log/Work%20Log%202026.csv"), view.getData());
            // The viewer gets read permission on the URI, and the opener finishes.
            assertTrue((view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
            assertTrue(opener.isFinishing());
        }
    }

    // Without POST_NOTIFICATIONS only the toast shows.
    @Test
    public void exportWithoutPermissionOnlyToasts() {
        shadowOf(app).denyPermissions(Manifest.permission.POST_NOTIFICATIONS);
        LocalSaveManager a = Robolectric.buildActivity(LocalSaveManager.class, saved(1)).setup().get();
        assertEquals("Saved successfully: Work Log/Work Log 2026.csv", ShadowToast.getTextOfLatestToast());
        assertTrue(shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().isEmpty());
        assertTrue(a.isFinishing());
    }

    // With no app to view the file the tap tells the user so and the screen still finishes.
    @Test
    public void exportNotificationWithoutViewerToasts() {
        // With this set, Robolectric's startActivity throws when no activity resolves the intent,
        // so the tap takes the error-toast path.
        shadowOf(app).checkActivities(true);
        Intent share = new Intent(app, LocalSaveManager.class).setAction(app.getPackageName() + ".share")
                .putExtra("export_type", 1).putExtra("export_file_location", Uri.parse("file:///storage/emulated/0/Work%20Log/a.csv"));
        LocalSaveManager opener = Robolectric.buildActivity(LocalSaveManager.class, share).setup().get();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith(app.getString(R.string.error) + ": "));
        assertTrue(opener.isFinishing());
    }

    private static final Uri LINK = Uri.parse("worklog://shift/42");

    private DeepLinkActivity openLink() {
        DeepLinkActivity a = Robolectric.buildActivity(DeepLinkActivity.class, new Intent(Intent.ACTION_VIEW, LINK)).setup().get();
        idle();
        return a;
    }

    // With the other app installed the link is forwarded to it.
    @Test
    public void deepLinkForwardsWhenInstalled() {
        PackageInfo pi = new PackageInfo();
        pi.packageName = "com.arproductionsdev.worklog";
        // Registering the package makes the screen see the other app as installed.
        shadowOf(app.getPackageManager()).installPackage(pi);
        Intent link = new Intent(Intent.ACTION_VIEW, LINK);
        // The manifest must route the link to DeepLinkActivity.
        assertEquals(DeepLinkActivity.class.getName(),
                app.getPackageManager().resolveActivity(link, 0).activityInfo.name);
        DeepLinkActivity a = openLink();
        Intent forwarded = shadowOf(a).getNextStartedActivity();
        // The forwarded intent keeps the link's data and targets that package.
        assertEquals(LINK, forwarded.getData());
        assertEquals("com.arproductionsdev.worklog", forwarded.getPackage());
        assertTrue(a.isFinishing());
    }

    // Without it the install dialog; get app opens the store, cancel finishes.
    @Test
    public void deepLinkInstallDialog() {
        DeepLinkActivity a = openLink();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // The positive button opens the store page for that package, then finishes.
        assertEquals(Uri.parse("market://details?id=com.arproductionsdev.worklog"), shadowOf(a).getNextStartedActivity().getData());
        assertTrue(a.isFinishing());

        a = openLink();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(a.isFinishing());
        // The negative button only finishes; nothing is started.
        assertNull(shadowOf(a).getNextStartedActivity());

        a = openLink();
        // Cancelling the dialog (by back or tapping outside) also finishes the screen.
        ShadowDialog.getLatestDialog().cancel();
        idle();
        assertTrue(a.isFinishing());
    }

    // Analytics only when the switch Settings stores is on.
    @Test
    public void deepLinkAnalyticsFollowsSwitch() {
        prefs.edit().putBoolean("analytics", false).apply();
        // Reads the private "analytics" field by reflection: null when the switch is off, set when
        // it is on.
        assertNull(ReflectionHelpers.getField(openLink(), "analytics"));
        prefs.edit().putBoolean("analytics", true).apply();
        assertNotNull(ReflectionHelpers.getField(openLink(), "analytics"));
    }
}
