/*
 * Drives both home-screen widget providers and their refresh services without a real launcher
 * host. setUp takes the providers off Robolectric's receiver list; from then on each broadcast the
 * app sends is only recorded, and deliver() replays those addressed to a provider by calling a
 * fresh instance's onReceive. tap and hostUpdate send such broadcasts, runStartedServices drains
 * the started-service queue and calls deliver after each service, and shown and text read the
 * views the shadow manager last applied to a widget id. The shared delivered cursor makes every
 * recorded broadcast handled once per test, in send order.
 */
package lorlelix.andrew.worklog;

import static lorlelix.andrew.worklog.TestHost.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowEnvironment;

import java.util.Calendar;
import java.util.List;

/**
 * The home-screen widgets and their refresh services, placed and driven as a launcher host
 * and the user's taps do (broadcasts to the providers, the services as they are started).
 */
@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {

    private Application app;
    private SharedPreferences prefs;
    /**
     * Shadow of the widget manager; it creates widget ids and keeps the views last applied to
     * each.
     */
    private ShadowAppWidgetManager widgets;

    @Before
    public void setUp() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        app = RuntimeEnvironment.getApplication();
        // The same preferences the providers read, as the assertions on punchStart and
        // twenty_four_hour show.
        prefs = app.getSharedPreferences("lorlelix.andrew.worklog", Context.MODE_PRIVATE);
        widgets = shadowOf(AppWidgetManager.getInstance(app));
        // Robolectric hands an explicit broadcast also to every receiver whose filter matches its
        // action, so both providers would take each other's APPWIDGET_UPDATE. The providers are
        // taken off its list and deliver() hands each broadcast to the provider it names, as Android does.
        for (ShadowApplication.Wrapper w : shadowOf(app).getRegisteredReceivers()) {
            // Only provider receivers are removed; other registered receivers keep getting
            // broadcasts as before.
            if (w.broadcastReceiver instanceof AppWidgetProvider) {
                app.unregisterReceiver(w.broadcastReceiver);
            }
        }
    }

    /**
     * Index of the next unhandled broadcast in the recorded list; JUnit makes a new instance per
     * test, so it starts at 0 each time.
     */
    private int delivered;

    /**
     * Idles first so posted work has sent its broadcasts, then re-reads the list size on each
     * pass, because a provider's onReceive can send more broadcasts that join the same list.
     */
    private void deliver() {
        idle();
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        while (delivered < sent.size()) {
            Intent intent = sent.get(delivered++);
            // Implicit broadcasts have no component; the empty name matches neither provider, so
            // they are counted but not handed on.
            String target = intent.getComponent() == null ? "" : intent.getComponent().getClassName();
            if (target.equals(WorkWidgetProvider.class.getName())) {
                new WorkWidgetProvider().onReceive(app, intent);
            } else if (target.equals(WorkWidgetProviderMini.class.getName())) {
                new WorkWidgetProviderMini().onReceive(app, intent);
            }
            // Runs what the provider posted so broadcasts it sends are recorded before the loop
            // checks the size again.
            idle();
        }
    }

    /** A tap on a widget button: the broadcast its PendingIntent sends. */
    private void tap(Class<? extends AppWidgetProvider> provider, String action) {
        // Explicit intent to the provider with the button's action, matching what its
        // PendingIntent sends.
        app.sendBroadcast(new Intent(app, provider).setAction(action));
        deliver();
    }

    /** The host's update broadcast for the placed widgets of one provider. */
    private void hostUpdate(Class<? extends AppWidgetProvider> provider, int... ids) {
        // EXTRA_APPWIDGET_IDS carries only the given ids, so the provider updates just those
        // widgets.
        app.sendBroadcast(new Intent(app, provider).setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids));
        deliver();
    }

    /** Runs the services the providers started, as the system would. */
    private void runStartedServices() {
        Intent started;
        // Each call removes one intent from the queue; the loop ends at null, and services other
        // than the two are taken off without running.
        while ((started = shadowOf(app).getNextStartedService()) != null) {
            if (started.getComponent().getClassName().equals(WidgetService.class.getName())) {
                // startCommand with flags 0 and start id 1, as a first start.
                Robolectric.buildService(WidgetService.class, started).create().startCommand(0, 1);
            } else if (started.getComponent().getClassName().equals(WidgetServiceMini.class.getName())) {
                Robolectric.buildService(WidgetServiceMini.class, started).create().startCommand(0, 1);
            }
            // A service's update broadcasts can start further services, which the same loop then
            // picks up.
            deliver();
        }
    }

    private boolean shown(int widgetId, int viewId) {
        // Reads the view last applied to that widget id; a view id missing from its layout throws
        // NullPointerException.
        return widgets.getViewFor(widgetId).findViewById(viewId).getVisibility() == View.VISIBLE;
    }

    private String text(int widgetId, int viewId) {
        return ((TextView) widgets.getViewFor(widgetId).findViewById(viewId)).getText().toString();
    }

    /**
     * Punched-out state: time row hidden, new-shift button shown, punch button labelled per widget
     * size.
     */
    private void assertPunchedOut(int id, String punchLabel) {
        assertFalse(shown(id, R.id.linearLayout_widget_time));
        assertTrue(shown(id, R.id.button_widget_newshift));
        assertEquals(punchLabel, text(id, R.id.button_widget_punch));
    }

    // The host's update shows the punch state of punchStart, in 12 or 24 hours.
    @Test
    public void updateShowsPunchState() {
        int big = widgets.createWidget(WorkWidgetProvider.class, R.layout.widget);
        int mini = widgets.createWidget(WorkWidgetProviderMini.class, R.layout.mini_widget);
        // Right after placing, with no punchStart stored, both widgets show the punched-out state.
        assertPunchedOut(big, "Punch in");
        assertPunchedOut(mini, "In");

        Calendar punch = Calendar.getInstance();
        punch.set(2026, Calendar.DECEMBER, 17, 15, 5, 0);
        // punchStart is stored in seconds, hence the division by 1000.
        prefs.edit().putLong("punchStart", punch.getTimeInMillis() / 1000).apply();
        hostUpdate(WorkWidgetProvider.class, big);
        hostUpdate(WorkWidgetProviderMini.class, mini);
        assertTrue(shown(big, R.id.linearLayout_widget_time));
        assertFalse(shown(big, R.id.button_widget_newshift));
        // The stored time 15:05 reads as 3:05 PM in 12-hour form; after twenty_four_hour is set,
        // the mini widget shows 15:05.
        assertEquals("3:05 PM", text(big, R.id.textView_widget_time));
        assertEquals("Punch out", text(big, R.id.button_widget_punch));
        assertEquals("Out", text(mini, R.id.button_widget_punch));
        assertEquals("3:05 PM", text(mini, R.id.textView_widget_time));

        prefs.edit().putBoolean("twenty_four_hour", true).apply();
        hostUpdate(WorkWidgetProviderMini.class, mini);
        assertEquals("15:05", text(mini, R.id.textView_widget_time));
    }

    // Punch in from a widget, punch again opens NewShift, the time row cancels.
    @Test
    public void punchFromWidget() {
        // Two big widgets, so the punch must reach every placed id, not just one.
        int[] big = widgets.createWidgets(WorkWidgetProvider.class, R.layout.widget, 2);
        long before = System.currentTimeMillis() / 1000;

        tap(WorkWidgetProvider.class, WorkWidgetProvider.ACTION_WIDGET_PUNCH);
        long punchStart = prefs.getLong("punchStart", 0);
        // The stored start must fall between the clock readings taken before and after the tap, in
        // seconds.
        assertTrue(punchStart >= before && punchStart <= System.currentTimeMillis() / 1000);
        // The widget views are checked only after the services the tap started have run.
        runStartedServices();
        for (int id : big) {
            assertTrue(shown(id, R.id.linearLayout_widget_time));
            assertEquals("Punch out", text(id, R.id.button_widget_punch));
        }

        // the home screen shows the punch too
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(View.VISIBLE, home.findViewById(R.id.button_punchOut).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.button_punchIn).getVisibility());
        // Empties the queue so the next read returns only what the second tap starts.
        shadowOf(app).clearNextStartedActivities();

        tap(WorkWidgetProvider.class, WorkWidgetProvider.ACTION_WIDGET_PUNCH);
        // Punching while punched in opens NewShift with passIn set to the stored start and passOut
        // no earlier, and removes punchStart.
        Intent newShift = shadowOf(app).getNextStartedActivity();
        assertEquals(NewShift.class.getName(), newShift.getComponent().getClassName());
        assertEquals(punchStart, newShift.getLongExtra("passIn", 0));
        assertTrue(newShift.getLongExtra("passOut", 0) >= punchStart);
        assertFalse(prefs.contains("punchStart"));
        runStartedServices();
        for (int id : big) {
            assertPunchedOut(id, "Punch in");
        }

        // mini: punch in, then its time row's click cancels the punch
        int mini = widgets.createWidget(WorkWidgetProviderMini.class, R.layout.mini_widget);
        tap(WorkWidgetProviderMini.class, WorkWidgetProviderMini.ACTION_WIDGET_PUNCH);
        runStartedServices();
        assertEquals("Out", text(mini, R.id.button_widget_punch));
        // Cancel drops the punch without starting any activity, which the assertNull below
        // confirms.
        tap(WorkWidgetProviderMini.class, WorkWidgetProviderMini.ACTION_WIDGET_CANCEL);
        assertFalse(prefs.contains("punchStart"));
        runStartedServices();
        assertPunchedOut(mini, "In");
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    // Each service sends the update broadcast to every placed widget of its providers.
    @Test
    public void servicesUpdateEveryPlacedWidget() {
        int[] big = widgets.createWidgets(WorkWidgetProvider.class, R.layout.widget, 2);
        int[] mini = widgets.createWidgets(WorkWidgetProviderMini.class, R.layout.mini_widget, 2);
        runStartedServices(); // placing sends APPWIDGET_ENABLED, which starts WidgetService
        prefs.edit().putLong("punchStart", System.currentTimeMillis() / 1000).apply();

        // Started directly, not by a provider, to check its own broadcast reaches both widget
        // kinds.
        Robolectric.buildService(WidgetService.class, new Intent(app, WidgetService.class)).create().startCommand(0, 1);
        deliver();
        for (int id : big) {
            assertEquals("Punch out", text(id, R.id.button_widget_punch));
        }
        for (int id : mini) {
            assertEquals("Out", text(id, R.id.button_widget_punch));
        }
        // the services' own broadcasts start no further service
        assertNull(shadowOf(app).getNextStartedService());

        // With the punch removed, only WidgetServiceMini runs: the minis turn punched out while
        // big[0] keeps Punch out, so each service refreshes only its own provider's widgets.
        prefs.edit().remove("punchStart").apply();
        Robolectric.buildService(WidgetServiceMini.class, new Intent(app, WidgetServiceMini.class)).create().startCommand(0, 1);
        deliver();
        for (int id : mini) {
            assertPunchedOut(id, "In");
        }
        assertEquals("Punch out", text(big[0], R.id.button_widget_punch));
        assertNull(shadowOf(app).getNextStartedService());
    }

    // MainActivity's widget update reaches both providers, which spread it through WidgetService.
    @Test
    public void homePunchRefreshesWidgets() {
        int big = widgets.createWidget(WorkWidgetProvider.class, R.layout.widget);
        int mini = widgets.createWidget(WorkWidgetProviderMini.class, R.layout.mini_widget);
        prefs.edit().putInt("prev_version", 44).apply();
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The home screen's punch-in sends widget updates that deliver() passes to both providers.
        home.findViewById(R.id.button_punchIn).performClick();
        deliver();
        assertEquals("Punch out", text(big, R.id.button_widget_punch));
        assertEquals("Out", text(mini, R.id.button_widget_punch));
        // Only the first queued service is checked, and it is not run here.
        Intent started = shadowOf(app).getNextStartedService();
        assertNotNull(started);
        assertEquals(WidgetService.class.getName(), started.getComponent().getClassName());
    }
}
