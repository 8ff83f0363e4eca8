/*
 * Refreshes both home-screen widget kinds when started: for a non-null intent it broadcasts
 * APPWIDGET_UPDATE once to each provider class, carrying the ids of that provider's placed widgets
 * and a serviceWidgetUpdate flag, then stops itself. The public ACTION_ strings are not read by
 * this service.
 */
package lorlelix.andrew.worklog;

import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

public class WidgetService extends Service
{
    /**
     * Public action names for other classes to use; nothing in this service reads them.
     */
    public static String ACTION_WIDGET_PUNCH = "ActionPunch";
    public static String ACTION_WIDGET_NEW_SHIFT = "ActionNewShift";
    public static String ACTION_WIDGET_CANCEL = "ActionCancel";
    public static String ACTION_WIDGET_HOME = "ActionHome";

    @Override
    public void onCreate()
    {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        if (intent != null)
        {
            Intent intentWidget;

            //Update any appwidgets using this provider
            Context context = this;

            //Normal Widget
            intentWidget = new Intent(context, WorkWidgetProvider.class);
            intentWidget.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
            // The flag travels with the update broadcast for the receiving provider to read.
            intentWidget.putExtra("serviceWidgetUpdate", true);
            // Ids are looked up per provider class, so each broadcast addresses only that
            // provider's widgets.
            int[] ids = AppWidgetManager.getInstance(getApplication()).getAppWidgetIds(new ComponentName(getApplication(), WorkWidgetProvider.class));
            intentWidget.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);

            sendBroadcast(intentWidget);

            // Mini Widget
            Intent intentWidgetMini = new Intent(context, WorkWidgetProviderMini.class);
            intentWidgetMini.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
            intentWidgetMini.putExtra("serviceWidgetUpdate", true);
            int[] idsMini = AppWidgetManager.getInstance(getApplication()).getAppWidgetIds(new ComponentName(getApplication(), WorkWidgetProviderMini.class));
            intentWidgetMini.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, idsMini);

            sendBroadcast(intentWidgetMini);
        }

        // The refresh is one-off, so the service stops once it is sent. START_STICKY only has the
        // system recreate it if it is killed before that, possibly with a null intent.
        stopSelf(startId);
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent)
    {
        // Returning null means the service cannot be bound; it is used only as a started service.
        return null;
    }
}
