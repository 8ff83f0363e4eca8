/*
 * Settings screen for one job's overtime and two-tier pay, backed by the per-job SharedPreferences
 * file named by the launching intent's "passedPrefs" extra. onCreate stores that name in a static
 * field, then installs PrefsFragment, which points its PreferenceManager at that file, inflates
 * the XML, binds summaries for the rates, mode and periods, and attaches info-dialog listeners to
 * the two enable switches. The static justLaunched flag is shared by the fragment and both
 * listeners: it is true while initial values are bound, so those listener calls show no dialogs,
 * and false afterwards, so user changes do. passedSettingsFile must be set before the fragment's
 * onCreate runs.
 */
package lorlelix.andrew.worklog;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;

import lorlelix.andrew.worklog.CustomPreferences.IntListPreference;

import java.util.Locale;

public class SettingsOvertime extends PreferenceActivity {

    /**
     * Static so the static listeners can read it; the fragment sets it around its binding calls.
     */
    private static boolean justLaunched = true; // when the activity is loaded for the first time, the info dialogs explaining some settings
                                                // will not come up (overtime and two-tier pay)
    private static String passedSettingsFile;

    @Override
    @SuppressWarnings("deprecation")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The saved state holds no file name, so after recreation the intent's extra stands in. On
        // first launch the intent must carry the "passedPrefs" extra, or getExtras() returns null.
        if (savedInstanceState != null)
            passedSettingsFile = savedInstanceState.getString("passedPrefs", getIntent().getStringExtra("passedPrefs"));
        else
            passedSettingsFile = getIntent().getExtras().getString("passedPrefs");

        // Runs after passedSettingsFile is set, because the fragment reads that field in its own
        // onCreate.
        getFragmentManager().beginTransaction().replace(android.R.id.content, new PrefsFragment()).commit();
    }

    @Override
    protected boolean isValidFragment(String fragmentName) {
        // Only PrefsFragment may be loaded into this activity by name; any other fragment class
        // name is rejected.
        return PrefsFragment.class.getName().equals(fragmentName);
    }

    /**
     * Keeps each bound preference's summary showing its current value; it returns true, so every
     * change is stored.
     */
    private static Preference.OnPreferenceChangeListener sBindPreferenceSummaryToValueListener = new Preference.OnPreferenceChangeListener() {
        @Override
        public boolean onPreferenceChange(Preference preference, Object value) {
            String stringValue = String.valueOf(value);

            if (preference instanceof ListPreference) {
                ListPreference listPreference = (ListPreference) preference;
                // findIndexOfValue gives -1 for a value not in the list, which clears the summary
                // to null.
                int index = listPreference.findIndexOfValue(stringValue);

                preference.setSummary(index >= 0 ? listPreference.getEntries()[index] : null);
            }
            else if (preference instanceof IntListPreference) {
                IntListPreference intListPreference = (IntListPreference) preference;
                // The cast requires an Integer value, and the index goes straight into the entries
                // array, so the stored int must be a position in that array or the lookup throws.
                int index = (Integer)value;

                preference.setSummary(index >= 0 ? intListPreference.getEntries()[index] : null);

                // Only the overtime mode list explains itself: 0 shows the pay-period text, 1 the
                // shift text and 2 the week text; any other index leaves infoMsg empty and shows
                // no dialog.
                if (preference.getKey().equals(preference.getContext().getResources().getString(R.string.KEY_OVERTIME_MODE))) {
                    String infoMsg = "";
                    if (index == 0)
                        infoMsg = preference.getContext().getResources().getString(R.string.settings_overtime_payperiod_info);
                    else if (index == 1)
                        infoMsg = preference.getContext().getResources().getString(R.string.settings_overtime_shift_info);
                    else if (index == 2)
                        infoMsg = preference.getContext().getResources().getString(R.string.settings_overtime_week_info);

                    // while the fragment is still loading, no dialogs are shown when the preference gets its value
                    if (!justLaunched && !infoMsg.equals("")) {
                        AlertDialog.Builder alertDialog = new AlertDialog.Builder(preference.getContext());
                        alertDialog.setMessage(infoMsg);
                        // The empty handler adds nothing, so the button just closes the dialog.
                        alertDialog.setPositiveButton(preference.getContext().getResources().getText(R.string.continue_msg), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        });
                        alertDialog.show();
                    }
                }
            }
            else {
                preference.setSummary(stringValue);
            }
            return true;
        }
    };

    // does nothing if the setting is switched off
    private static Preference.OnPreferenceChangeListener onDialogInfoListener = new Preference.OnPreferenceChangeListener() {
        @Override
        public boolean onPreferenceChange(Preference preference, Object newValue) {
            // The cast requires a Boolean value, which holds for the two enable switches this
            // listener is attached to.
            boolean value = (Boolean) newValue;

            // while the fragment is still loading, no dialogs are shown when the preference gets its value
            if (value && !justLaunched) {
                String infoMsg = "";

                // Each enable switch has its own message; any other key leaves infoMsg empty, so
                // no dialog appears.
                if (preference.getKey().equals(preference.getContext().getResources().getString(R.string.KEY_OVERTIME_ENABLE)))
                    infoMsg = preference.getContext().getResources().getString(R.string.settings_overtime_info);
                else if (preference.getKey().equals(preference.getContext().getResources().getString(R.string.KEY_OVERTIME_TWO_ENABLE)))
                    infoMsg = preference.getContext().getResources().getString(R.string.settings_overtime_two_less_ot_one_error);

                if (!infoMsg.equals("")) {
                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(preference.getContext());
                    alertDialog.setMessage(infoMsg);
                    alertDialog.setPositiveButton(preference.getContext().getResources().getText(R.string.continue_msg), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });
                    alertDialog.show();
                }
            }

            // The change is always accepted; the dialog only informs and cannot veto it.
            return true;
        }
    };

    // binds the summary text for ot & two-tier pay rates and period (to indicate if there is anything set)
    @SuppressWarnings("deprecation")
    private static void bindPreferenceSummaryToValue(Preference preference) {
        // Setting a listener does not fire it for the current value, so it is called by hand below
        // with the stored value.
        preference.setOnPreferenceChangeListener(sBindPreferenceSummaryToValueListener);

        // Reads the same per-job file the fragment writes to.
        SharedPreferences sharedPreferences = preference.getContext().getSharedPreferences(passedSettingsFile, MODE_PRIVATE);

        Object prefValue;
        // Only the mode list is read as an int; every other bound key (the rates and periods) is
        // read with getFloat, so those must be stored as floats, or SharedPreferences throws a
        // ClassCastException.
        if (preference instanceof IntListPreference)
            prefValue = sharedPreferences.getInt(preference.getKey(), 0);
        else
            prefValue = removeDecimalZero(sharedPreferences.getFloat(preference.getKey(), 0));
        // This call runs while justLaunched is true, so binding the mode list shows no dialog.
        sBindPreferenceSummaryToValueListener.onPreferenceChange(preference, prefValue);
    }

    /**
     * Shows whole numbers without a fraction: 2.0f gives "2", while 1.5f fails the equality test
     * and gives "1.5".
     */
    private static String removeDecimalZero(float value){
        if (value == (long)value)
            return String.format(Locale.getDefault(), "%d", (long)value);
        else
            return String.format("%s",value);
    }

    @SuppressWarnings("WeakerAccess")
    public static class PrefsFragment extends PreferenceFragment {
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            // Reset on every fragment creation, since the static flag is still false from any
            // earlier instance.
            justLaunched = true;

            PreferenceManager prefMgr = getPreferenceManager();
            // Points the inflated preferences at the per-job file instead of the default prefs;
            // this must happen before addPreferencesFromResource.
            prefMgr.setSharedPreferencesName(passedSettingsFile);
            prefMgr.setSharedPreferencesMode(MODE_PRIVATE);

            addPreferencesFromResource(R.xml.settings_overtime);

            // Each key must exist in the settings_overtime XML, since findPreference returns null
            // for an unknown key and the next call would then fail.
            bindPreferenceSummaryToValue(findPreference(getResources().getString(R.string.KEY_OVERTIME_RATE)));
            bindPreferenceSummaryToValue(findPreference(getResources().getString(R.string.KEY_OVERTIME_MODE)));
            bindPreferenceSummaryToValue(findPreference(getResources().getString(R.string.KEY_OVERTIME_PERIOD)));
            bindPreferenceSummaryToValue(findPreference(getResources().getString(R.string.KEY_OVERTIME_TWO_RATE)));
            bindPreferenceSummaryToValue(findPreference(getResources().getString(R.string.KEY_OVERTIME_TWO_PERIOD)));

            //warning dialog
            findPreference(getResources().getString(R.string.KEY_OVERTIME_ENABLE)).setOnPreferenceChangeListener(onDialogInfoListener);
            findPreference(getResources().getString(R.string.KEY_OVERTIME_TWO_ENABLE)).setOnPreferenceChangeListener(onDialogInfoListener);

            // From here on, user changes to the mode list and the enable switches show their info
            // dialogs.
            justLaunched = false;
        }
    }
}
