/*
 * Provides a settings screen for the wage rate, holiday pay, deductions and bonuses, kept in a
 * preferences file whose name comes in the launching intent. onCreate stores that name in a static
 * field, and PrefsFragment points its PreferenceManager at that file, inflates the screen, seeds
 * summaries for six values through the shared summary listener, and attaches an info listener to
 * three toggles. Turning one of those toggles on shows an explanatory dialog, and every change is
 * accepted.
 */
package lorlelix.andrew.worklog;

import android.app.AlertDialog;
import android.content.Context;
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

public class SettingsWages extends PreferenceActivity {

	/**
	 * Name of the SharedPreferences file being edited; it is static so the nested fragment and the
	 * static helpers can read it after onCreate sets it.
	 */
	private static String passedSettingsFile;

    /**
     * Reads the passed settings file name and loads the preference fragment
     */
    @Override
	protected void onCreate( Bundle savedInstanceState ) {
		super.onCreate( savedInstanceState );

        // Saved state is used when present, otherwise the intent extras. Saved state holds no
        // "passedPrefs", so the intent's extra stands in.
        Bundle b = (savedInstanceState != null) ? savedInstanceState : this.getIntent().getExtras();
        passedSettingsFile = b.getString( "passedPrefs", getIntent().getStringExtra( "passedPrefs" ) );

        // Committed only after passedSettingsFile is set, because PrefsFragment.onCreate reads it.
        getFragmentManager().beginTransaction().replace( android.R.id.content, new PrefsFragment() ).commit();
	}

	@Override
	protected boolean isValidFragment( String fragmentName ) {
		// Only the nested PrefsFragment may be loaded into this activity.
		return PrefsFragment.class.getName().equals( fragmentName );
	}

    /**
     * Binds changing a preference to the on preference change listener
     *
     * @param preference		preference to bind
     */
    private static void bindPreferenceSummaryToValue(Preference preference) {
        // Attached first so that later edits refresh the summary; the call at the end only seeds
        // it from storage.
        preference.setOnPreferenceChangeListener(sBindPreferenceSummaryToValueListener);

        SharedPreferences sp = preference.getContext().getSharedPreferences( passedSettingsFile, Context.MODE_PRIVATE );

        Object o;
        // The getter must match the stored type, or SharedPreferences throws ClassCastException:
        // ints for IntListPreference and floats for every other bound preference.
        if (preference instanceof IntListPreference)
            o = sp.getInt( preference.getKey(), 0 );
        else
            o = removeDecimalZero( sp.getFloat(preference.getKey(), 0.0f ) );

        sBindPreferenceSummaryToValueListener.onPreferenceChange( preference, o );
    }

	/**
	 * A preference value change listener that updates the preference's summary
	 * to reflect its new value.
	 */
	private static Preference.OnPreferenceChangeListener sBindPreferenceSummaryToValueListener = new Preference.OnPreferenceChangeListener() {
		@Override
		public boolean onPreferenceChange(Preference preference, Object value) {
			String stringValue = String.valueOf(value);

			if (preference instanceof ListPreference) {
				ListPreference listPreference = (ListPreference) preference;
				int index = listPreference.findIndexOfValue(stringValue);
				// A value not in the list gives index -1 and clears the summary.
				preference.setSummary((index >= 0) ? listPreference.getEntries()[index] : null);

			} else if (preference instanceof IntListPreference) {
                IntListPreference listPreference = (IntListPreference) preference;
                int entryIndex = (int) value;
                // The stored int is the entry position itself, so the default 0 shows the first
                // entry.
                preference.setSummary((entryIndex >= 0) ? listPreference.getEntries()[entryIndex] : null);
            } else {
				preference.setSummary( stringValue );
			}
			return true;
		}
	};

    /**
     * Will display an alert dialog with helpful information on various settings.
     */
    private static Preference.OnPreferenceChangeListener onDialogInfoListener = new Preference.OnPreferenceChangeListener() {
        @Override
        public boolean onPreferenceChange( Preference preference, Object value ) {
            // The cast needs a Boolean value, such as a checkbox or switch preference gives.
            boolean enabled = (boolean) value;

            // A dialog appears only when a toggle is switched on; switching it off is silent.
            if( enabled ) {
                String message = "";

                if( preference.getKey().equals( preference.getContext().getResources().getString( R.string.KEY_holiday_pay_enable ) ) ) {
                    message = preference.getContext().getResources().getString( R.string.settings_holiday_pay_info );

                } else if( preference.getKey().equals( preference.getContext().getResources().getString( R.string.KEY_deductions ) ) ) {
                    message = preference.getContext().getResources().getString( R.string.settings_deduction_info );

                } else if( preference.getKey().equals( preference.getContext().getResources().getString( R.string.KEY_bonuses ) ) ) {
                    message = preference.getContext().getResources().getString( R.string.settings_bonuses_info );
                }

                // An empty message means the key matched none of the three toggles, so no dialog
                // is shown.
                if( !message.equals( "" ) ) {
                    // Create the dialog builder
                    AlertDialog.Builder alertDialog = new AlertDialog.Builder( preference.getContext() );

                    alertDialog.setMessage( message );

                    // Add possible buttons for dialog
                    alertDialog.setPositiveButton( preference.getContext().getResources().getText( R.string.continue_msg ), new DialogInterface.OnClickListener() {
                        // The button only has to close the dialog, which AlertDialog does after
                        // any button click.
                        public void onClick( DialogInterface dialog, int which ) {}
                    } );

                    // Create and show dialog
                    alertDialog.show();
                }
            }
            // Always true, so the toggle keeps its new state whether or not a dialog appears.
            return true;
        }
    };

    /**
     * Formats a float to not show zero decimals if none are necessary
     *
     * @param f			float to test
     * @return			resulting string
     */
    private static String removeDecimalZero( float f ) {
        // Whole values print with no decimals: 8.0f gives "8", while 8.25f prints "8.25" through
        // Float.toString.
        return f == (long) f ? String.format( Locale.getDefault(), "%d", (long) f ) : String.format( "%s", f );
    }

    public static class PrefsFragment extends PreferenceFragment {
        @Override
        public void onCreate( Bundle savedInstanceState ) {
            super.onCreate( savedInstanceState );

            PreferenceManager prefMgr = getPreferenceManager();
            // Must be set before inflating, so the inflated preferences use passedSettingsFile and
            // not the default file.
            prefMgr.setSharedPreferencesName( passedSettingsFile );
            prefMgr.setSharedPreferencesMode( Context.MODE_PRIVATE );

            addPreferencesFromResource( R.xml.settings_wages );

            bindPreferenceSummaryToValue( findPreference( getResources().getString( R.string.KEY_wage_rate ) ) );
            bindPreferenceSummaryToValue( findPreference( getResources().getString( R.string.KEY_holiday_pay_rate ) ) );
            bindPreferenceSummaryToValue( findPreference( getResources().getString( R.string.KEY_deductions_percentage ) ) );
            bindPreferenceSummaryToValue( findPreference( getResources().getString( R.string.KEY_deductions_flat_rate ) ) );
            bindPreferenceSummaryToValue( findPreference( getResources().getString( R.string.KEY_bonuses_percentage ) ) );
            bindPreferenceSummaryToValue( findPreference( getResources().getString( R.string.KEY_bonuses_flat_rate ) ) );

            // These toggles get only the info listener, so they have no seeded summary;
            // findPreference needs the screen inflated above.
            findPreference( getResources().getString( R.string.KEY_holiday_pay_enable ) ).setOnPreferenceChangeListener( onDialogInfoListener );
            findPreference( getResources().getString( R.string.KEY_deductions ) ).setOnPreferenceChangeListener( onDialogInfoListener );
            findPreference( getResources().getString( R.string.KEY_bonuses ) ).setOnPreferenceChangeListener( onDialogInfoListener );
        }
    }
}
