package lorlelix.andrew.worklog;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;

import lorlelix.andrew.worklog.CustomPreferences.IntListPreference;

import java.util.Locale;

/**
 * Settings screen for sales commission and mileage values, stored in the file named by
 * "passedPrefs".
 */
public class SettingsTracking extends PreferenceActivity {

	/**
	 * Static so the fragment can read it; set in onCreate before the fragment is created.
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

        getFragmentManager().beginTransaction().replace( android.R.id.content, new PrefsFragment() ).commit();
	}

	@Override
	protected boolean isValidFragment( String fragmentName ) {
		return PrefsFragment.class.getName().equals( fragmentName );
	}

	/**
	 * Binds changing a preference to the on preference change listener
	 * 
	 * @param preference		preference to bind
	 */
	private static void bindPreferenceSummaryToValue( Preference preference ) {
		preference.setOnPreferenceChangeListener( sBindPreferenceSummaryToValueListener );

        SharedPreferences sp = preference.getContext().getSharedPreferences( passedSettingsFile, Context.MODE_PRIVATE );

		Object o;
		// IntListPreference values are stored as ints and everything else here as floats; reading
		// with the wrong getter throws ClassCastException.
		if( preference instanceof IntListPreference )
			o = sp.getInt( preference.getKey(), 0 );
		else
			o = removeDecimalZero( sp.getFloat( preference.getKey(), 0.0f ) );
		
		// Called once by hand so the summary shows the stored value before any change.
		sBindPreferenceSummaryToValueListener.onPreferenceChange( preference, o );
	}

	/**
	 * A preference value change listener that updates the preference's summary
	 * to reflect its new value.
	 */
	private static Preference.OnPreferenceChangeListener sBindPreferenceSummaryToValueListener = new Preference.OnPreferenceChangeListener() {
		@Override
		public boolean onPreferenceChange( Preference preference, Object value ) {
			String stringValue = String.valueOf( value );

			if( preference instanceof ListPreference ) {
				ListPreference listPreference = (ListPreference) preference;
				int index = listPreference.findIndexOfValue( stringValue );
				preference.setSummary( (index >= 0) ? listPreference.getEntries()[index] : null );

            } else if( preference instanceof IntListPreference ) {
                IntListPreference listPreference = (IntListPreference) preference;
                int entryIndex = (int) value;
                // The stored int is the entry index; a negative value clears the summary.
                preference.setSummary( (entryIndex >= 0) ? listPreference.getEntries()[entryIndex] : null );
            } else {
				preference.setSummary( stringValue );
			}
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
		// 3.0f gives "3", 0.55f gives "0.55".
		return f == (long) f ? String.format( Locale.getDefault(), "%d", (long) f ) : String.format( "%s", f );
	}

	public static class PrefsFragment extends PreferenceFragment {
		@Override
		public void onCreate( Bundle savedInstanceState ) {
			super.onCreate( savedInstanceState );

			PreferenceManager prefMgr = getPreferenceManager();
			// Must come before addPreferencesFromResource so the preferences use the passed file.
			prefMgr.setSharedPreferencesName( passedSettingsFile );
			prefMgr.setSharedPreferencesMode( Context.MODE_PRIVATE );

			addPreferencesFromResource( R.xml.settings_tracking );

			bindPreferenceSummaryToValue( findPreference( getResources().getString( R.string.KEY_sales_commission ) ) );
			bindPreferenceSummaryToValue( findPreference( getResources().getString( R.string.KEY_mileageRate ) ) );
			bindPreferenceSummaryToValue( findPreference( getResources().getString( R.string.KEY_mileageKilometers ) ) );
		}
	}
}
