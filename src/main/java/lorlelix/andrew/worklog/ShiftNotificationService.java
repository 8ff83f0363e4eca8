/*
 * Keeps an ongoing shift notification up to date while the service runs. onCreate creates the
 * channel and schedules a repeating alarm every 60 s that starts this same service. Each tick
 * therefore reaches onStartCommand, which rebuilds the notification from ShiftPrefs and posts it
 * again under one foreground id. The notification's edit and punch actions open MainActivity, and
 * its break button broadcasts to ShiftTimerReceiver. onDestroy cancels the alarm and sends a local
 * "cancelTimerBroadcast".
 */
package lorlelix.andrew.worklog;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.Calendar;
import java.util.Locale;

public class ShiftNotificationService extends Service {
    /**
     * Created in onCreate and then used by onStartCommand and cancelAlarm.
     */
    private FirebaseAnalytics analytics;

    /**
     * Sends in-process broadcasts only; it is used to announce cancellation.
     */
    private LocalBroadcastManager broadcastManager;

    @Override
    public void onCreate() {
        super.onCreate();
        DebugLog.log("RTEST", "Service Creating");

        broadcastManager = LocalBroadcastManager.getInstance(this);

        // The channel must exist before onStartCommand posts to it, and onCreate always runs
        // before the first onStartCommand.
        createChannel(this);

        analytics = FirebaseAnalytics.getInstance(getApplicationContext());
        AnalyticsHelper.logEvent(analytics, "notifications", "shift notification created");
        startAlarm();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);

        DebugLog.log("RTEST", "startCommand");

        try {
            // The same id 222712 on every call updates the one notification in place. Any
            // exception is logged and the service keeps running.
            startForeground(222712, buildNotification(this));
        } catch (Exception e) {
            AnalyticsHelper.logEvent(analytics, "notifications", "start foreground failed");
        }

        // START_STICKY asks the system to recreate the service if it is killed.
        return START_STICKY;
    }

    private void startAlarm() {
        DebugLog.log("RTEST", "startAlarm");

        Intent activityIntent = new Intent(this, ShiftNotificationService.class);
        // Request code 864821 and this intent must match cancelAlarm exactly, so
        // AlarmManager.cancel finds the same PendingIntent.
        PendingIntent alarmIntent = PendingIntent.getService(this, 864821, activityIntent, PendingIntent.FLAG_IMMUTABLE);

        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);

        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(System.currentTimeMillis());
        // The first tick fires one minute from now, and the alarm then repeats every 60000 ms,
        // which also wakes the device.
        cal.add(Calendar.MILLISECOND, 60000);
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), 60000, alarmIntent);
    }

    private void cancelAlarm() {
        AnalyticsHelper.logEvent(analytics, "notifications", "notification shift cancelled");

        // Tells in-process listeners that the timer stopped; the extra is a fixed string.
        Intent broadcastIntent = new Intent("cancelTimerBroadcast");
        broadcastIntent.putExtra("broadcastMsg", "messag22222e");
        broadcastManager.sendBroadcast(broadcastIntent);

        DebugLog.log("RTEST", "cancel alarm");
        Intent activityIntent = new Intent(this, ShiftNotificationService.class);
        PendingIntent intent = PendingIntent.getService(this, 864821, activityIntent, PendingIntent.FLAG_IMMUTABLE);

        // get the alarm mgr and cancel the pending intent
        AlarmManager manager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        manager.cancel(intent);
    }


    @Override
    public void onDestroy() {
        DebugLog.log("RTEST", "Service Destroyed");
        // Stopping the service also stops its repeating restarts.
        cancelAlarm();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null refuses binding, so the service can only be started.
        return null;
    }

    private Notification buildNotification(Context context) {
        // handle locale
        if (LanguagePrefs.getLanguage(context) != null) {
            Locale locale = new Locale(LanguagePrefs.getLanguage(context));
            Locale.setDefault(locale);

            Resources resources = context.getResources();
            Configuration config = resources.getConfiguration();
            config.setLocale(locale);
            resources.updateConfiguration(config, resources.getDisplayMetrics());
        }

        // OPEN EDIT SCREEN
        Intent editIntent = new Intent(context, MainActivity.class);
        // NEW_TASK is needed to start an activity from a service context; CLEAR_TOP reuses an
        // existing MainActivity instance.
        editIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The extras 5 and 6 tell MainActivity what to do. The different action strings stop the
        // edit and punch intents from matching, so both PendingIntents can share request code
        // 44821. FLAG_CANCEL_CURRENT replaces them on each rebuild.
        editIntent.putExtra("action", 5);
        editIntent.setAction("edit");

        PendingIntent editPendingIntent = PendingIntent.getActivity(
                context,
                44821,
                editIntent,
                PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        // OPEN PUNCH OUT ACTIVITY
        Intent punchIntent = new Intent(context, MainActivity.class);
        punchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        punchIntent.putExtra("action", 6);
        punchIntent.setAction("punch");

        PendingIntent punchPendingIntent = PendingIntent.getActivity(
                context,
                44821,
                punchIntent,
                PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        // BREAK IN-OUT
        // clicking the button needs to start pending intent for broadcast
        Intent breakIntent = new Intent(context, ShiftTimerReceiver.class);
        breakIntent.setAction("break");
        // Action 7 is the break-toggle case in ShiftTimerReceiver.
        breakIntent.putExtra("action", 7);

        PendingIntent breakPendingIntent = PendingIntent.getBroadcast(
                context,
                44821,
                breakIntent,
                PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);


        // Build Notification
        String clockInString = context.getResources().getString(R.string.clockIn) + " " + DebugLog.formatDate(ShiftPrefs.getGlobalPrefs(this.getApplicationContext()), ShiftPrefs.getShiftStart(this.getApplicationContext()));
        String buttonText = "";
        int buttonIcon;
        String notificationBody;
        String durationText = "";
        String breakStartTime = "";

        // if on break
        if (ShiftPrefs.isOnBreak(context)) {
            buttonText = context.getResources().getString(R.string.pref_break_clocked_in);
            buttonIcon = R.drawable.ic_timer_off_white_24dp;

            Calendar breakCal = Calendar.getInstance();
            breakCal.setTimeInMillis(ShiftPrefs.getBreakStart(this.getApplicationContext()) * 1000L);
            breakStartTime = this.getString(R.string.startTime) +": " + DebugLog.formatTime(ShiftPrefs.getGlobalPrefs(this.getApplicationContext()), breakCal);
        } else {
            buttonText = context.getResources().getString(R.string.start);
            buttonIcon = R.drawable.ic_timer_white_24dp;
        }

        // add duration
        if (ShiftPrefs.isTimerRunning(this.getApplicationContext()) || ShiftPrefs.isOnBreak(this.getApplicationContext())) {
            int breakMinutes = ShiftPrefs.getBreakMinutes(this.getApplicationContext());
            Calendar worked = Calendar.getInstance();
            if (ShiftPrefs.isOnBreak(this.getApplicationContext())) {
                breakMinutes += ((worked.getTimeInMillis() / 1000) - ShiftPrefs.getBreakStart(this.getApplicationContext())) / 60;
            }

            durationText = DebugLog.formatDuration(this.getApplicationContext(), breakMinutes / 60f);
            durationText = this.getString(R.string.duration) + ": " + durationText;
        }

        // add earnings
        double hoursWorked = ((Calendar.getInstance().getTimeInMillis() / 1000.0) - ShiftPrefs.getShiftStart(this.getApplicationContext())) / 60 / 60;
        String gross = this.getString(R.string.gross) + ": " + DebugLog.formatEarnings(this.getApplicationContext(), ShiftPrefs.getPayRate(this.getApplicationContext()), hoursWorked);

        // With a break, the body is the clock-in line, a blank line and the break start; the
        // duration line comes last.
        notificationBody = clockInString + "\n";
        if (!breakStartTime.equals("")) {
            // clockInString is extended only after the body has been built. The collapsed text
            // therefore shows the break start in parentheses, while the expanded body shows it on
            // its own line.
            clockInString += " (" + breakStartTime + ")";
            notificationBody += "\n" + breakStartTime;
        }

        if (!durationText.equals("")) {
            notificationBody += "\n" + durationText;
        }

        // build notification
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "workLogChannel")
                .setSmallIcon(R.drawable.ic_baseline_notification_work_24)
                .setContentTitle(gross)
                .setContentText(clockInString)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(notificationBody))
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .addAction(
                        R.drawable.ic_close_white_24dp,
                        context.getResources().getString(R.string.edit),
                        editPendingIntent)
                .addAction(
                        buttonIcon,
                        buttonText,
                        breakPendingIntent)
                .setContentIntent(punchPendingIntent)
                .setAutoCancel(true)
                .setShowWhen(false)
                .setOngoing(true);

        return builder.build();
    }

    /**
     * Sound is cleared on the channel, so the rebuilds posted every minute make no noise.
     */
    private void createChannel(Context context) {
        DebugLog.log("RTEST", "Create Channel");
        CharSequence name = context.getResources().getString(R.string.shift_notification_name);
        int importance = NotificationManager.IMPORTANCE_DEFAULT;
        NotificationChannel mChannel = new NotificationChannel("workLogChannel", name, importance);

        mChannel.setSound(null, null);

        NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
        notificationManager.createNotificationChannel(mChannel);
    }
}
