package lorlelix.andrew.worklog;

import android.content.Context;

/**
 * The language the user chose for the app, kept in the global prefs file. Nothing in this version
 * stores one yet, so the device language is used.
 */
class LanguagePrefs {

    /**
     * The stored language code, or null when none is stored.
     */
    static String getLanguage(Context context) {
        return context.getSharedPreferences("lorlelix.andrew.worklog", Context.MODE_PRIVATE).getString("language", null);
    }
}
