package lorlelix.andrew.worklog;

import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * Sends one event, named by its category, to Firebase Analytics.
 */
class AnalyticsHelper {

    static void logEvent(FirebaseAnalytics analytics, String category, String event) {
        Bundle params = new Bundle();
        params.putString("event", event);
        analytics.logEvent(category, params);
    }
}
