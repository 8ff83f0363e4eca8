/*
 * Handles broadcasts from the shift notification, mainly its break button with action 7. Each
 * broadcast first starts the shift service, which rebuilds the notification. Action 7 then toggles
 * the break state in ShiftPrefs, and action 4 stops the service.
 */
package lorlelix.andrew.worklog;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.Calendar;

public class ShiftTimerReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(context);
        DebugLog.log("BTEST", "reminder manager onReceive");

        int passedAction;
        if (intent != null && intent.getExtras() != null) {
            passedAction = intent.getExtras().getInt("action", 12);
            DebugLog.log("BTEST", "passedAction: " + passedAction);
        } else {
            DebugLog.log("BTEST", "reminder manager passed intent is null");
            passedAction = 11;
        }

        Intent serviceIntent = new Intent(context, ShiftNotificationService.class);
        // Starting the service creates it if needed and always triggers onStartCommand, which
        // refreshes the notification.
        context.startService(serviceIntent);

        // DO ACTION
        switch (passedAction) {
            case 7:
                DebugLog.log("BTEST", "break update");

                Calendar calendar = Calendar.getInstance();

                // Toggle. Ending a break adds whole minutes since the stored start to the break
                // minutes (1000 s gives 16) and then clears the start. Starting stores the current
                // epoch seconds.
                if (ShiftPrefs.isOnBreak(context)) {
                    long breakStart = ShiftPrefs.getBreakStart(context);
                    long curTime = calendar.getTimeInMillis() / 1000;
                    int breakMinutes = (int) ((curTime - breakStart) / 60);
                    ShiftPrefs.setBreakMinutes(context, (ShiftPrefs.getBreakMinutes(context) + breakMinutes));

                    ShiftPrefs.clearBreak(context);

                    AnalyticsHelper.logEvent(analytics, "notifications", "notification break end");

                } else {
                    ShiftPrefs.setBreakStart(context, calendar.getTimeInMillis() / 1000);
                    AnalyticsHelper.logEvent(analytics, "notifications", "notification break start");
                }

                // Starting the service again after the prefs change rebuilds the notification at
                // once, instead of waiting for the next alarm tick; "notification_update" is sent
                // for any other listeners.
                context.startService(serviceIntent);
                context.sendBroadcast(new Intent("notification_update"));

                break;
            // Punch out only logs here.
            case 6:
                DebugLog.log("BTEST", "punch out");

                break;
            case 4:
                DebugLog.log("BTEST", "cancel");
                AnalyticsHelper.logEvent(analytics, "notifications", "notification cancel");
                // Stopping the service runs its onDestroy, which cancels the repeating alarm.
                stopShiftService(context);

                break;
        }
    }

    private void stopShiftService(Context context) {
        DebugLog.log("BTEST", "stopService");
        Intent intent = new Intent(context, ShiftNotificationService.class);
        context.stopService(intent);
    }
}
