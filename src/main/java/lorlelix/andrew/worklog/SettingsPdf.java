package lorlelix.andrew.worklog;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;

import lorlelix.andrew.worklog.CustomPreferences.EditTextFloatPreference;
import lorlelix.andrew.worklog.CustomPreferences.IntListPreference;

public class SettingsPdf extends SettingsBase {
    /**
     * Static, so it is shared by the fragment and bindPreferenceSummary. It is set in onCreate
     * before the fragment is created, and it keeps its earlier value when a launch supplies no
     * bundle.
     */
    private static String prefsName;
    /**
     * Always returns true, so each change is stored; the listener only rewrites the visible
     * summary to match the new value.
     */
    private static Preference.OnPreferenceChangeListener summaryListener = new Preference.OnPreferenceChangeListener() {
        @Override
        public boolean onPreferenceChange(Preference pref, Object objValue) {
            String strValue = String.valueOf(objValue);

            // list preferences
            if (pref instanceof ListPreference) {
                ListPreference prefListPreference = (ListPreference) pref;

                int index = prefListPreference.findIndexOfValue(strValue);

                // findIndexOfValue returns -1 when nothing matches, which clears the summary. For
                // example, value "2" with entry values ["1","2"] gives index 1, so the summary
                // shows entries[1].
                pref.setSummary(index >= 0 ? prefListPreference.getEntries()[index] : null);

            // IntListPreference
            } else if (pref instanceof IntListPreference) {
                IntListPreference prefIntList = (IntListPreference) pref;
                // The cast needs an Integer value, which is used directly as the position in the
                // entries; a negative value clears the summary.
                int num = (int) objValue;
                pref.setSummary(num >= 0 ? prefIntList.getEntries()[num] : null);

                // other preference types
            } else  {
                // Every other type shows the value's text; for EditTextFloatPreference this is the
                // formatted float passed by bindPreferenceSummary.
                pref.setSummary(strValue);
            }

            return true;
        }
    };

    /**
     * Attaches the listener and then calls it once with the stored value, so the summary is
     * correct as soon as the screen opens. It reads from the same prefsName file the fragment is
     * set to.
     */
    private static void bindPreferenceSummary(Preference pref) {
        pref.setOnPreferenceChangeListener(summaryListener);

        SharedPreferences prefs = pref.getContext().getSharedPreferences(prefsName, Context.MODE_PRIVATE);

        String strValue;
        if (pref instanceof EditTextFloatPreference) {
            // Float preferences are read with getFloat, defaulting to 0, and formatted. All other
            // preferences are read as strings, defaulting to "".
            strValue = DebugLog.formatFloat(prefs.getFloat(pref.getKey(), 0));
        } else {
            strValue = prefs.getString(pref.getKey(), "");
        }
        // Calling the listener directly only updates the summary; nothing is written back to the
        // preferences.
        summaryListener.onPreferenceChange(pref, strValue);
    }

    public static class SettingsFragment extends PreferenceFragment {

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            // Programmatically set the preference file
            PreferenceManager prefMgr = getPreferenceManager();
            // This is set before addPreferencesFromResource so the inflated preferences load from
            // and save to the passed file, the same file bindPreferenceSummary reads.
            prefMgr.setSharedPreferencesName(prefsName);
            prefMgr.setSharedPreferencesMode(Context.MODE_PRIVATE);

            addPreferencesFromResource(R.xml.preferences_pdf);

            // bind preference summary to the values
            bindPreferenceSummary(findPreference(getResources().getString(R.string.prefLogo)));
            bindPreferenceSummary(findPreference(getResources().getString(R.string.prefPdfAuthor)));
            bindPreferenceSummary(findPreference(getResources().getString(R.string.prefPdfSummaryP1)));
            bindPreferenceSummary(findPreference(getResources().getString(R.string.prefPdfSummaryP2)));
            bindPreferenceSummary(findPreference(getResources().getString(R.string.prefPdfSummaryP3)));
            bindPreferenceSummary(findPreference(getResources().getString(R.string.prefPdfColumn1)));
            bindPreferenceSummary(findPreference(getResources().getString(R.string.prefPdfColumn2)));
            bindPreferenceSummary(findPreference(getResources().getString(R.string.prefPdfColumn3)));
            bindPreferenceSummary(findPreference(getResources().getString(R.string.prefPdfFreePlacement)));
            bindPreferenceSummary(findPreference(getResources().getString(R.string.prefPdfCreator)));
            bindPreferenceSummary(findPreference(getResources().getString(R.string.prefPdfSummaryTitle)));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // get data from bundle
        if (savedInstanceState == null) {
            savedInstanceState = getIntent().getExtras();
        }

        if (savedInstanceState != null) {
            // If the bundle lacks the key, the intent extra is the default. If neither has it,
            // prefsName becomes null.
            prefsName = savedInstanceState.getString("passedPrefs", getIntent().getStringExtra("passedPrefs"));
        }

        // The fragment's onCreate, which reads prefsName, runs after this point, so the name is
        // already set.
        getFragmentManager().beginTransaction().replace(R.id.container, new SettingsFragment()).commit();
        this.setTitle(getResources().getString(R.string.prefsTitle));
    }

}
