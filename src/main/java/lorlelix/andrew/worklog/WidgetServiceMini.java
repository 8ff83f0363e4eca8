package lorlelix.andrew.worklog;

import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;
import android.widget.Toast;

/**
 * Service for the mini widget that sends an update broadcast to all mini widgets
 */
public class WidgetServiceMini extends Service
{
	public static String ACTION_WIDGET_PUNCH = "ActionPunch";
	public static String ACTION_WIDGET_NEW_SHIFT = "ActionNewShift";
	public static String ACTION_WIDGET_CANCEL = "ActionCancel";
	public static String ACTION_WIDGET_HOME = "ActionHome";

	@Override
	/**
	 * We don't need this
	 */
	public IBinder onBind(Intent intent)
	{
		return null;
	}

	@Override
	public void onCreate()
	{
		Toast.makeText(this, "Starting create mini", Toast.LENGTH_SHORT).show();
	}

	@Override
	/**
	 * Broadcasts an update to every mini widget, marked as coming from this service
	 */
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		Toast.makeText(this, "Mini Starting service", Toast.LENGTH_SHORT).show();

		Intent intentWidgetMini = new Intent(this, WorkWidgetProviderMini.class);
		intentWidgetMini.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
		// The flag makes WorkWidgetProviderMini skip its own service start for this broadcast.
		intentWidgetMini.putExtra("serviceWidgetUpdate", true);

		// Only mini widget ids are gathered; with none placed the array is empty and the
		// provider's update loop does nothing.
		int[] idsMini = AppWidgetManager.getInstance(getApplication()).getAppWidgetIds(new ComponentName(getApplication(), WorkWidgetProviderMini.class));
		intentWidgetMini.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, idsMini);
		this.sendBroadcast(intentWidgetMini);

		// The broadcast is one-off, so the service stops once it is sent. START_STICKY only lets
		// the system restart it if it is killed before that.
		stopSelf(startId);
		return START_STICKY;
	}
}
