package lorlelix.andrew.worklog;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.LinearLayout;
import android.widget.RemoteViews;

import java.text.DateFormat;
import java.util.Calendar;

/**
 * This class handles the creation/updating of the resources for the big widget
 */

public class WorkWidgetProvider extends AppWidgetProvider
{
	// widget actions
	public static String ACTION_WIDGET_PUNCH = "ActionPunch";
	public static String ACTION_WIDGET_NEW_SHIFT = "ActionNewShift";
	public static String ACTION_WIDGET_CANCEL = "ActionCancel";
	public static String ACTION_WIDGET_HOME = "ActionHome";

	/**
	 * Sets up the views and button actions of each widget
	 */
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds)
	{
		final int N = appWidgetIds.length;
		// Perform this loop procedure for each App Widget that belongs to this
		// provider
		for (int i = 0; i < N; i++)
		{
			RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget);
			SharedPreferences globalPrefs = context.getSharedPreferences("lorlelix.andrew.worklog", Context.MODE_PRIVATE);

			// if we are checked in, show the correct layout
			if (globalPrefs.contains("punchStart"))
			{
				Calendar c = Calendar.getInstance();
				// punchStart is stored in seconds, so it is scaled back to milliseconds;
				// 1,700,000,000 s becomes 1,700,000,000,000 ms.
				c.setTimeInMillis(globalPrefs.getLong("punchStart", 0) * 1000);

				DateFormat df;
				if (globalPrefs.getBoolean("twenty_four_hour", false))
					df = Keys.timeText24;
				else
					df = Keys.timeText;

				views.setTextViewText(R.id.textView_widget_time, df.format(c.getTime()));

				// update UI
				views.setViewVisibility(R.id.linearLayout_widget_time, LinearLayout.VISIBLE);
				views.setTextViewText(R.id.button_widget_punch, context.getResources().getString(R.string.punch_out));
				views.setViewVisibility(R.id.button_widget_newshift, LinearLayout.GONE);
			}
			else
			{
				views.setViewVisibility(R.id.linearLayout_widget_time, LinearLayout.GONE);

				views.setViewVisibility(R.id.button_widget_newshift, LinearLayout.VISIBLE);

				views.setTextViewText(R.id.button_widget_punch, context.getResources().getString(R.string.punch));
			}

			// Button click for title
			Intent intentHome = new Intent(context, MainActivity.class);
			intentHome.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			// Home and new shift PendingIntents share request code 0 but target different
			// activities, so they stay distinct.
			PendingIntent pendingIntentHome = PendingIntent.getActivity(context, 0, intentHome, 0);
			views.setOnClickPendingIntent(R.id.linearLayout_widget_title, pendingIntentHome);

			// Button Click for New Shift
			Intent intentNewShift = new Intent(context, NewShift.class);
			intentNewShift.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			PendingIntent pendingIntentNewShift = PendingIntent.getActivity(context, 0, intentNewShift, 0);
			views.setOnClickPendingIntent(R.id.button_widget_newshift, pendingIntentNewShift);

			// Button click for punch action
			Intent actionIntent = new Intent(context, WorkWidgetProvider.class);
			actionIntent.setAction(ACTION_WIDGET_PUNCH);
			PendingIntent actionPendingIntent = PendingIntent.getBroadcast(context, 0, actionIntent, 0);
			views.setOnClickPendingIntent(R.id.button_widget_punch, actionPendingIntent);

			// Button click for cancel action
			actionIntent.setAction(ACTION_WIDGET_CANCEL);
			// The changed action makes this a separate PendingIntent despite the shared request
			// code 0; with an identical intent both buttons would resolve to one PendingIntent.
			actionPendingIntent = PendingIntent.getBroadcast(context, 0, actionIntent, 0);
			views.setOnClickPendingIntent(R.id.linearLayout_widget_time, actionPendingIntent);

			// Update the widget based on checked in status
			appWidgetManager.updateAppWidget(appWidgetIds[i], views);
		}

		super.onUpdate(context, appWidgetManager, appWidgetIds);
	}

	/**
	 * Receives buttons clicks and performs necessary actions depending on state
	 */
	@Override
	public void onReceive(Context context, Intent intent)
	{
		// Get global info
		SharedPreferences globalPrefs = context.getSharedPreferences("lorlelix.andrew.worklog", Context.MODE_PRIVATE);

		// Context on which it resides
		ComponentName watchWidget;
		RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget);

		// check which button we clicked
		if (intent != null && intent.getAction().equals(ACTION_WIDGET_PUNCH))
		{

			// check if we're in
			if (globalPrefs.contains("punchStart"))
			{
				// Launch new shift
				Intent newShift = new Intent(context, NewShift.class);
				// passIn and passOut are both seconds since the epoch, matching the stored
				// punchStart.
				newShift.putExtra("passIn", globalPrefs.getLong("punchStart", 0));
				newShift.putExtra("passOut", Calendar.getInstance().getTimeInMillis() / 1000);

				// Clear global prefs for in time
				globalPrefs.edit().remove("punchStart").apply();

				// update UI
				views.setViewVisibility(R.id.linearLayout_widget_time, LinearLayout.GONE);
				views.setViewVisibility(R.id.button_widget_newshift, LinearLayout.VISIBLE);
				views.setTextViewText(R.id.button_widget_punch, context.getResources().getString(R.string.punch));

				// start activity
				newShift.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				newShift.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				context.startActivity(newShift);
			}
			else
			{
				// record timestamp
				Calendar now = Calendar.getInstance();
				// Seconds, not milliseconds, are stored; the readers in onUpdate multiply by 1000.
				globalPrefs.edit().putLong("punchStart", now.getTimeInMillis() / 1000).apply();

				// setup format for time
				DateFormat df;
				if (globalPrefs.getBoolean("twenty_four_hour", false))
					df = Keys.timeText24;
				else
					df = Keys.timeText;

				views.setTextViewText(R.id.textView_widget_time, df.format(now.getTime()));

				// update UI
				views.setViewVisibility(R.id.linearLayout_widget_time, LinearLayout.VISIBLE);
				views.setTextViewText(R.id.button_widget_punch, context.getResources().getString(R.string.punch_out));
				views.setViewVisibility(R.id.button_widget_newshift, LinearLayout.GONE);
			}
		}
		// cancel the punch in
		else if (intent != null && intent.getAction().equals(ACTION_WIDGET_CANCEL))
		{
			// update UI
			views.setViewVisibility(R.id.linearLayout_widget_time, LinearLayout.GONE);
			views.setViewVisibility(R.id.button_widget_newshift, LinearLayout.VISIBLE);
			views.setTextViewText(R.id.button_widget_punch, context.getResources().getString(R.string.punch));

			// remove in time
			globalPrefs.edit().remove("punchStart").apply();
		}

		// update UI
		watchWidget = new ComponentName(context, WorkWidgetProvider.class);
		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
		// The same changes go to every instance of this provider, not only the clicked one. A
		// partial update keeps the click intents that onUpdate set.
		appWidgetManager.partiallyUpdateAppWidget(appWidgetManager.getAppWidgetIds(watchWidget), views);

		// if we haven't sent a service here, spread the word
		if (intent == null || !intent.getBooleanExtra("serviceWidgetUpdate", false))
		{
			Intent serviceIntent = new Intent(context.getApplicationContext(), WidgetService.class);
			context.startService(serviceIntent);
		}

		// The base class turns ACTION_APPWIDGET_UPDATE into the onUpdate call, which runs after
		// the views above are pushed.
		super.onReceive(context, intent);
	}

}
