/*
 * Hosts a preference fragment whose values are read from and written to the prefs file named in
 * the "passedPrefs" extra. onCreate saves that name in a static field before adding the fragment,
 * and both the fragment's onCreate and the summary binder read that field, so it has to be set
 * first. Three text preferences show their stored values as summaries.
 */
package lorlelix.andrew.worklog;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;

/**
 * Settings screen for the CSV spreadsheet export (file name, e-mail, header line and columns),
 * stored in the file named by "passedPrefs".
 */
public class SettingsSpreadsheet extends PreferenceActivity {

	/**
	 * Static so the static fragment and binder can reach it; each onCreate overwrites it, so it
	 * names the file of the screen created most recently.
	 */
	private static String passedSettingsFile;

	@Override
	protected void onCreate( Bundle savedInstanceState ) {
		super.onCreate( savedInstanceState );

		// After a recreate the saved-state bundle is read in place of the intent extras; when the
		// key is absent there, the intent's extra is the fallback.
		Bundle b = (savedInstanceState != null) ? savedInstanceState : this.getIntent().getExtras();
		passedSettingsFile = b.getString( "passedPrefs", getIntent().getStringExtra( "passedPrefs" ) );

		getFragmentManager().beginTransaction().replace( android.R.id.content, new PrefsFragment() ).commit();
	}

	@Override
	protected boolean isValidFragment( String fragmentName ) {
		// Only this class's own fragment may be attached by name.
		return PrefsFragment.class.getName().equals( fragmentName );
	}

	/**
	 * Shows the stored text as the summary, now and on every change.
	 */
	private static void bindPreferenceSummaryToValue( Preference preference ) {
		preference.setOnPreferenceChangeListener( sBindPreferenceSummaryToValueListener );

		SharedPreferences sp = preference.getContext().getSharedPreferences( passedSettingsFile, Context.MODE_PRIVATE );
		// Reads the value straight from the passed file, with "" when none is stored, and runs the
		// listener once so the summary is right before any change.
		sBindPreferenceSummaryToValueListener.onPreferenceChange( preference, sp.getString( preference.getKey(), "" ) );
	}

	private static Preference.OnPreferenceChangeListener sBindPreferenceSummaryToValueListener = new Preference.OnPreferenceChangeListener() {
		@Override
		public boolean onPreferenceChange( Preference preference, Object value ) {
			preference.setSummary( String.valueOf( value ) );
			// Returning true lets the new value be saved as well as shown.
			return true;
		}
	};

	public static class PrefsFragment extends PreferenceFragment {
		@Override
		public void onCreate( Bundle savedInstanceState ) {
			super.onCreate( savedInstanceState );

			PreferenceManager prefMgr = getPreferenceManager();
			// Points the fragment at the passed file instead of the default prefs; this must come
			// before addPreferencesFromResource so the inflated preferences load their values from
			// that file.
			prefMgr.setSharedPreferencesName( passedSettingsFile );
			prefMgr.setSharedPreferencesMode( Context.MODE_PRIVATE );

			addPreferencesFromResource( R.xml.settings_spreadsheet );

			bindPreferenceSummaryToValue( findPreference( getResources().getString( R.string.KEY_spreadsheetDefaultFileName ) ) );
			bindPreferenceSummaryToValue( findPreference( getResources().getString( R.string.KEY_spreadsheetDefaultEmail ) ) );
			bindPreferenceSummaryToValue( findPreference( getResources().getString( R.string.KEY_spreadsheetHeader ) ) );
		}
	}
}
