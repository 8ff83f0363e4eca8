package lorlelix.andrew.worklog;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import java.util.Locale;

/**
 * The manifest's application: holds the shared analytics tracker and the context helper that
 * BaseActivity wraps every base context with.
 */
public class MyApplication extends Application {

    public static final ContextHelper contextHelper = new ContextHelper();

    private Tracker tracker;

    /**
     * The one tracker of the app, made on first use.
     */
    synchronized public Tracker getTracker() {
        if (tracker == null) {
            tracker = GoogleAnalytics.getInstance(this).newTracker(getPackageName());
        }
        return tracker;
    }

    public static class ContextHelper {
        /**
         * Gives a context in the language the user stored, or the base context when none is stored.
         */
        public Context wrapContext(Context base) {
            String language = LanguagePrefs.getLanguage(base);
            if (language == null) {
                return base;
            }
            Configuration config = new Configuration(base.getResources().getConfiguration());
            config.setLocale(new Locale(language));
            return base.createConfigurationContext(config);
        }
    }
}
