/*
 * Acts as a launch trampoline for incoming links. onCreate loads the preferences, logs the entry
 * and checks whether a separate target package is installed. If it is, the link's URI is forwarded
 * to that package and this activity finishes. If not, a dialog offers to open its store listing.
 * Every exit from the dialog also finishes the activity. Analytics events are sent only while the
 * "analytics" preference is on, and the client is created the first time an event is logged.
 */
package lorlelix.andrew.worklog;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.analytics.FirebaseAnalytics;

public class DeepLinkActivity extends AppCompatActivity {
    /**
     * Assigned in onCreate before the first logAnalyticsEvent call, which reads it.
     */
    private SharedPreferences prefs;
    /**
     * Created lazily by logAnalyticsEvent, so nothing is built while the user has analytics turned
     * off.
     */
    private FirebaseAnalytics analytics;

    /**
     * setPackage limits resolution to the target package, so no other app can take the link;
     * NEW_TASK starts it in its own task, and finish removes this screen from the back stack.
     */
    private void forwardToNewApp(Uri intentData) {
        Intent newAppIntent = new Intent(Intent.ACTION_VIEW, intentData);
        newAppIntent.setPackage("com.arproductionsdev.worklog");
        newAppIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(newAppIntent);
        finish();
    }

    /**
     * Tries the market: scheme first; if starting that throws any exception, it falls back to the
     * web listing URL.
     */
    private void openStoreListing() {
        try {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=com.arproductionsdev.worklog")));
        } catch (Exception e) {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=com.arproductionsdev.worklog")));
        }
        finish();

    }

    /**
     * getPackageInfo throws NameNotFoundException when the package is absent; the returned info is
     * discarded, because only success or failure matters.
     */
    private boolean isNewAppInstalled() {
        try {
            this.getPackageManager().getPackageInfo("com.arproductionsdev.worklog", PackageManager.GET_ACTIVITIES);

            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    private void logAnalyticsEvent(String category, String event) {
        // The default of true means events are sent unless the user has explicitly stored false.
        if (prefs.getBoolean("analytics", true)) {
            if (analytics == null) {
                analytics = FirebaseAnalytics.getInstance(this);
            }

            AnalyticsHelper.logEvent(analytics, category, event);
        }
    }

    /**
     * The positive button, the negative button and a cancel (back press or outside tap) each end
     * in finish, so the activity never stays open after the dialog closes.
     */
    private void showInstallDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.deepLinkTitle);
        builder.setMessage(R.string.deepLinkMessage);
        builder.setPositiveButton(R.string.getApp, (dialog, which) -> {
            logAnalyticsEvent("app", "deep link get app clicked");
            openStoreListing();
        });
        builder.setNegativeButton(R.string.cancel, (dialog, which) -> finish());
        builder.setOnCancelListener(dialog -> finish());
        builder.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Uri intentData = this.getIntent().getData();
        prefs = getSharedPreferences("lorlelix.andrew.worklog", Context.MODE_PRIVATE);

        logAnalyticsEvent("app", "deep link entry");

        if (isNewAppInstalled()) {
            logAnalyticsEvent("app", "deep link forward to new app");
            forwardToNewApp(intentData);
        } else {
            showInstallDialog();
        }
    }
}
