/*
 * Handles two actions. For ACTION_SEND it takes the file URI in EXTRA_STREAM and shows its last
 * folder and file name. Export type 0 only gets a toast. Types 1 and 2 also post a notification
 * whose tap relaunches this same activity with the "<package>.share" action, carrying the type and
 * the URI. That second launch opens the file in an external viewer, as CSV for type 1 and PDF for
 * type 2. Both branches finish the activity once they are done.
 */
package lorlelix.andrew.worklog;

import android.Manifest;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

public class LocalSaveManager extends BaseActivity {
    private void createSaveNotificationChannel() {
        NotificationChannel serviceChannel = new NotificationChannel("save_channel", "Saving Notification", NotificationManager.IMPORTANCE_LOW);
        NotificationManager manager = getSystemService(NotificationManager.class);
        manager.createNotificationChannel(serviceChannel);
    }

    /**
     * setFlags replaces all flags with the read grant so the viewer can read the URI, then
     * addFlags adds NEW_TASK. If no app handles the type, startActivity throws
     * ActivityNotFoundException, which onCreate catches.
     */
    private  void openPdf(Uri uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "application/pdf");
        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    /**
     * Same as openPdf, but with the "text/csv" MIME type.
     */
    private  void openCsv(Uri uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "text/csv");
        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    @Override
    public void onCreate(Bundle state) {
        super.onCreate(state);

        Intent intent = this.getIntent();
        DebugLog.log("LCLZ", "intent action: " + getIntent().getAction());
        if (intent.getAction() != null) {
            if (intent.getAction().equals(Intent.ACTION_SEND)) {
                // The URI text has %20 turned back into spaces and is split on "/". For example
                // ".../exports/My%20Log.pdf" gives fileName "My Log.pdf" and folderName "exports".
                String fullIntentMessage = intent.getParcelableExtra(Intent.EXTRA_STREAM).toString().replace("%20", " ");
                String[] splitIntent = fullIntentMessage.split("/");
                String fileName = splitIntent[splitIntent.length - 1];
                String folderName = splitIntent[splitIntent.length - 2];
                // Type 0 shows a long toast only, and types 1 and 2 show a short toast plus a
                // notification. Any other value, including -1 when the extra is absent, shows
                // nothing.
                if (intent.getIntExtra("export_type", -1) == 0) {
                    Toast.makeText(getApplicationContext(), getString(R.string.saveLocation) + ": " + folderName + "/" + fileName, Toast.LENGTH_LONG).show();
                } else if (intent.getIntExtra("export_type", -1) == 1 || intent.getIntExtra("export_type", -1) == 2) {
                    Toast.makeText(getApplicationContext(), getString(R.string.saveSuccessful) + ": " + folderName + "/" + fileName, Toast.LENGTH_SHORT).show();
                    // show notification
                    Intent shareIntent = new Intent(this, LocalSaveManager.class);
                    shareIntent.setAction(getPackageName() + ".share");
                    shareIntent.putExtra("export_type", intent.getIntExtra("export_type", -1));
                    shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // The cast selects the putExtra(String, Parcelable) overload, because
                    // getParcelableExtra is generic.
                    shareIntent.putExtra("export_file_location", ((Parcelable) intent.getParcelableExtra(Intent.EXTRA_STREAM)));
                    // A fixed request code with FLAG_UPDATE_CURRENT reuses one PendingIntent and
                    // replaces its extras, so the notification always opens the most recently
                    // saved file.
                    PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, shareIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

                    // init the notification
                    createSaveNotificationChannel();
                    NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "save_channel")
                            .setSmallIcon(R.drawable.ic_save_notification)
                            .setContentTitle(getString(R.string.saveSuccessful))
                            .setContentText(folderName + "/" + fileName)
                            .setPriority(NotificationCompat.PRIORITY_LOW)
                            .setContentIntent(pendingIntent)
                            .setAutoCancel(true);

                    // show the notification
                    NotificationManagerCompat notificationManager = NotificationManagerCompat.from(this);
                    // From API 33, posting needs the POST_NOTIFICATIONS runtime permission.
                    // Without it the notification is skipped and only the toast appears. The fixed
                    // id 235443 makes each save replace the previous notification.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        if (ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED) {
                            notificationManager.notify(235443, builder.build());
                        }
                    } else {
                        notificationManager.notify(235443, builder.build());
                    }
                }
                finish();
            } else if (intent.getAction().equals(this.getPackageName() + ".share")) {
                Uri uri = intent.getParcelableExtra("export_file_location");
                // Without an app that can view the file the user is told so.
                try {
                    // Type 1 opens as CSV and type 2 as PDF; any other type opens nothing, and the
                    // activity still finishes.
                    if (intent.getIntExtra("export_type", -1) == 1) {
                        openCsv(uri);
                    } else if (intent.getIntExtra("export_type", -1) == 2) {
                        openPdf(uri);
                    }
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(getApplicationContext(), getString(R.string.error) + ": " + e.toString(), Toast.LENGTH_LONG).show();
                }

                finish();
            }
        }
    }
}
