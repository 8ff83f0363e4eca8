/*
 * Provides a settings screen for two shift differentials. Each one has two time ranges, an
 * increase type, an increase amount and a set of weekdays, all kept in a preferences file whose
 * name comes in the launching intent. onCreate stores that name in a static field, and
 * PrefsFragment reads it to point its PreferenceManager at the file before it inflates the screen
 * and binds ten preferences. Binding reads each stored value and passes it through the shared
 * change listener, which writes a readable summary. When both differentials are enabled, a weekday
 * or time range edit that would give them a shared day with overlapping hours is rejected with a
 * toast.
 */
package lorlelix.andrew.worklog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.MultiSelectListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.widget.Toast;

import lorlelix.andrew.worklog.CustomPreferences.IntListPreference;
import lorlelix.andrew.worklog.CustomPreferences.TimePreference;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Locale;
import java.util.Set;

public class SettingsShiftDifferential extends PreferenceActivity {

	/**
	 * Name of the SharedPreferences file being edited; it is static so the nested fragment and the
	 * static helpers can reach it, and it must be set before the fragment is created.
	 */
	private static String passedSettingsFile;

    /**
     * Reads the passed settings file name and loads the preference fragment
     */
	@Override
	protected void onCreate( Bundle savedInstanceState ) {
		super.onCreate( savedInstanceState );

		// Saved state is used when present, otherwise the launching intent's extras. Saved state
		// holds no "passedPrefs", so the intent's extra stands in.
		Bundle b = (savedInstanceState != null) ? savedInstanceState : getIntent().getExtras();
		passedSettingsFile = b.getString( "passedPrefs", getIntent().getStringExtra( "passedPrefs" ) );

		// Committed only after passedSettingsFile is set, because PrefsFragment.onCreate reads
		// that static field; replace() puts the fragment into the activity's content view.
		getFragmentManager().beginTransaction().replace( android.R.id.content, new PrefsFragment() ).commit();
	}

	@Override
	protected boolean isValidFragment( String fragmentName ) {
		// Only the nested PrefsFragment may be loaded into this activity; any other fragment class
		// name is refused.
		return PrefsFragment.class.getName().equals( fragmentName );
	}

    /**
     * Binds changing a preference to the on preference change listener
     *
     * @param preference		preference to bind
     */
	private static void bindPreferenceSummaryToValue( Preference preference ) {
		// The listener is attached first so that later user edits go through validation and the
		// summary refresh; the direct call at the end only seeds the summary from the stored
		// value.
		preference.setOnPreferenceChangeListener( sBindPreferenceSummaryToValueListener );
		// Reads the same file that the fragment's PreferenceManager writes, so the first summary
		// matches what is stored.
		SharedPreferences sp = preference.getContext().getSharedPreferences( passedSettingsFile, Context.MODE_PRIVATE );

		Object o;
		// The getter must match the stored type, since SharedPreferences throws ClassCastException
		// on a mismatch: ints for IntListPreference, strings for time ranges, string sets for
		// weekdays, and floats for every other bound preference.
		if( preference instanceof IntListPreference )
			o = sp.getInt( preference.getKey(), 0 );
		else if( preference instanceof TimePreference )
            o = sp.getString( preference.getKey(), "" );
		else if( preference instanceof MultiSelectListPreference )
			o = sp.getStringSet( preference.getKey(), null );
		else
			o = removeDecimalZero( sp.getFloat( preference.getKey(), 0.0f ) );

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

			// A ListPreference maps the stored value back to its display entry; a value not in the
			// list gives -1 and clears the summary.
			if( preference instanceof ListPreference ) {
				ListPreference listPreference = (ListPreference) preference;
				int index = listPreference.findIndexOfValue( stringValue );
				preference.setSummary( (index >= 0) ? listPreference.getEntries()[index] : null );

			} else if( preference instanceof IntListPreference ) {
                IntListPreference listPreference = (IntListPreference) preference;
                // The stored int is used directly as the index into the entries, so 0, the default
                // for an unset key, shows the first entry and a negative value clears the summary.
                int entryIndex = (int) value;
                preference.setSummary( (entryIndex >= 0) ? listPreference.getEntries()[entryIndex] : null );

            } else if( preference instanceof MultiSelectListPreference ) {
				// Starts as valid, so the overlap checks only apply when both differentials are
				// switched on; with either one off, any day set is accepted.
				boolean timeValid = true;
				if( preference.getSharedPreferences().getBoolean(
                        preference.getContext().getResources().getString( R.string.KEY_enableShiftDifferentialOne ), false
                ) && preference.getSharedPreferences().getBoolean(
                        preference.getContext().getResources().getString( R.string.KEY_enableShiftDifferentialTwo ), false
                ) ) {
                    // Times are compared only when the day sets, with the new set swapped in,
                    // share a day; for example {"1","3"} against {"3","5"} share "3", so the
                    // ranges are tested.
                    if( SettingsShiftDifferential.doDifferentialDaysOverlap( preference, value ) )
                        timeValid = SettingsShiftDifferential.verifyNewDifferentialTimes( preference, value );
                }

                if( !timeValid ) {
                    Toast.makeText(
                            preference.getContext(),
                            preference.getContext().getResources().getString( R.string.first_second_differential_overlap_warning ),
                            Toast.LENGTH_LONG
                    ).show();
                    // Returning false makes the framework drop the new value, so the stored day
                    // set and its summary stay as they were.
                    return false;
                }

				// Get the selected days string
				Set<String> selectedDays = null;
				try {
					// The unchecked cast only checks that the object is a Set; a non-Set value is
					// caught below and leaves the summary alone, as does the null that binding
					// passes for an unset key.
					selectedDays = (Set<String>) value;
					
				} catch( ClassCastException e ) {}
				
				if( selectedDays != null )
					preference.setSummary( getSelectedDaysString( preference.getContext(), selectedDays ) );

            } else if( preference instanceof TimePreference ) {
                // Check if the two differentials overlap
                if( preference.getSharedPreferences().getBoolean(
                        preference.getContext().getResources().getString( R.string.KEY_enableShiftDifferentialOne ), false
                ) && preference.getSharedPreferences().getBoolean(
                        preference.getContext().getResources().getString( R.string.KEY_enableShiftDifferentialTwo ), false
                ) ) {
                    // Same rule as the weekday branch, except that doDifferentialDaysOverlap
                    // compares the stored day sets here, because the new value is a time range.
                    boolean timeValid = true;
                    if( SettingsShiftDifferential.doDifferentialDaysOverlap( preference, value ) )
                        timeValid = SettingsShiftDifferential.verifyNewDifferentialTimes( preference, value);

                    if( !timeValid ) {
                        Toast.makeText(
                                preference.getContext(),
                                preference.getContext().getResources().getString( R.string.first_second_differential_overlap_warning ),
                                Toast.LENGTH_LONG
                        ).show();
                        // Rejecting here keeps the old range stored and skips the summary update
                        // below.
                        return false;
                    }
                }

                // The chosen time range as entered by the user
                String timeRange = (String) value;

                // If the time range is not set, do nothing.
                if( timeRange == null || timeRange.equals( "" ) )
                    return true;

                // Parse the time range string
                Calendar[] tempCalRange = MultiUse.getTimeRange( timeRange );
                // When MultiUse.getTimeRange returns null, the summary is left unchanged but the
                // value is still accepted.
                if( tempCalRange != null ) {
                    Calendar startTime = tempCalRange[0];
                    Calendar endTime = tempCalRange[1];

                    // MultiUse.formatTime is given the package-named preferences file, not
                    // passedSettingsFile.
                    SharedPreferences sp = preference.getContext().getSharedPreferences(
                            "lorlelix.andrew.worklog", Context.MODE_PRIVATE
                    );

                    // Save summary string in preference view
                    String displayToUser = MultiUse.formatTime( sp, startTime ) + " - " + MultiUse.formatTime( sp, endTime );
                    preference.setSummary( displayToUser );
                }
			} else {
				// Plain values such as the increase amount are shown as text; during binding this
				// is the removeDecimalZero output.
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

            if( enabled ) {
                String message = "";

                if( preference.getKey().equals( preference.getContext().getResources().getString( R.string.KEY_holiday_pay_enable ) ) ) {
                    message = preference.getContext().getResources().getString( R.string.settings_holiday_pay_info );

                } else if( preference.getKey().equals( preference.getContext().getResources().getString( R.string.KEY_deductions ) ) ) {
                    message = preference.getContext().getResources().getString( R.string.settings_deduction_info );
                }

                // An empty message means the key matched neither case, so no dialog is shown.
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
		// Whole values print with no decimals: 15.0f gives "15", while 15.5f fails the equality
		// test and prints "15.5" through Float.toString.
		return f == (long) f ? String.format( Locale.getDefault(), "%d", (long) f ) : String.format( "%s", f );
	}

	/**
	 * Returns the selected days list with commas as a string
	 * 
	 * @param context			context to access resources
	 * @return					selected days list with commas
	 */
	private static String getSelectedDaysString( Context context, Set<String> sSelectedDays ) {
		// An empty day set returns this empty string unchanged.
		String selectedDaysList = "";

		String[] weekdaysArr = context.getResources().getStringArray( R.array.weekdays );
		ArrayList<Integer> selectedDays = new ArrayList<>();

        // Sort selected days
		for( String temp : sSelectedDays ) {
			// Each stored string must be a base-10 index into the weekdays array; any other text
			// throws NumberFormatException.
			int dayIndex = Integer.parseInt( temp );
			selectedDays.add( dayIndex );
		}
		// Sorting by number keeps week order whatever the set's iteration order, so {"5","1","3"}
		// is looked up as 1, 3, 5.
		Collections.sort( selectedDays );
		
		// Go through each selected day, adding to string
		for( int dayIndex : selectedDays ) {
			// Add a comma if a day was already added
			if( !selectedDaysList.equals( "" ) ) {
				// The separator goes before every name but the first, giving "A, B, C" with no
				// trailing comma.
				selectedDaysList += ", ";
			}
			// Add the next selected day
			selectedDaysList += weekdaysArr[dayIndex];
		}
		return selectedDaysList;
	}

    /**
     * Compares both differential's time ranges to see if they overlap.
     *
     * @param preference            passed preference
     * @param newCombinedTime       new preference value
     * @return                      true if no conflict
     */
    private static boolean verifyNewDifferentialTimes( Preference preference, Object newCombinedTime ) {
        // Get time range strings from preferences
        String diffOneRangeOneString = preference.getSharedPreferences().getString(
                preference.getContext().getResources().getString( R.string.KEY_shiftDifferentialOneRangeOne ), ""
        );
        String diffOneRangeTwoString = preference.getSharedPreferences().getString(
                preference.getContext().getResources().getString( R.string.KEY_shiftDifferentialOneRangeTwo ), ""
        );
        String diffTwoRangeOneString = preference.getSharedPreferences().getString(
                preference.getContext().getResources().getString( R.string.KEY_shiftDifferentialTwoRangeOne ), ""
        );
        String diffTwoRangeTwoString = preference.getSharedPreferences().getString(
                preference.getContext().getResources().getString( R.string.KEY_shiftDifferentialTwoRangeTwo ), ""
        );
        // Replace string that user changed
        if( preference.getKey().equals( preference.getContext().getResources().getString( R.string.KEY_shiftDifferentialOneRangeOne ) ) )
            diffOneRangeOneString = (String) newCombinedTime;
        else if( preference.getKey().equals( preference.getContext().getResources().getString( R.string.KEY_shiftDifferentialOneRangeTwo ) ) )
            diffOneRangeTwoString = (String) newCombinedTime;
        else if( preference.getKey().equals( preference.getContext().getResources().getString( R.string.KEY_shiftDifferentialTwoRangeOne ) ) )
            diffTwoRangeOneString = (String) newCombinedTime;
        else if( preference.getKey().equals( preference.getContext().getResources().getString( R.string.KEY_shiftDifferentialTwoRangeTwo ) ) )
            diffTwoRangeTwoString = (String) newCombinedTime;

        // Get time range objects
        Calendar[] diffOneRangeOne = MultiUse.getTimeRange( diffOneRangeOneString );
        // The slot for the changed key already holds the new string, so the check sees the
        // settings as they would be after the edit.
        Calendar[] diffOneRangeTwo = MultiUse.getTimeRange( diffOneRangeTwoString );
        Calendar[] diffTwoRangeOne = MultiUse.getTimeRange( diffTwoRangeOneString );
        Calendar[] diffTwoRangeTwo = MultiUse.getTimeRange( diffTwoRangeTwoString );

        // Check if range one of differential one overlaps differential two
        long totalOverlapTime = 0;
        // Each range of differential one is tested against each range of differential two, four
        // pairs in all; two ranges of the same differential are never compared.
        totalOverlapTime += MultiUse.getTimeOverlapped( diffOneRangeOne, diffTwoRangeOne );
        totalOverlapTime += MultiUse.getTimeOverlapped( diffOneRangeOne, diffTwoRangeTwo );
        // Check if range two of differential one overlaps differential two
        totalOverlapTime += MultiUse.getTimeOverlapped( diffOneRangeTwo, diffTwoRangeTwo );
        totalOverlapTime += MultiUse.getTimeOverlapped( diffOneRangeTwo, diffTwoRangeOne );

        // Any positive total from MultiUse.getTimeOverlapped rejects the change; only a total of
        // zero passes.
        if( totalOverlapTime > 0 )
            return false;
        else
            return true;
    }

    /**
     * Returns whether or not the two differentials share any days.
     *
     * @param preference            changed preference
     * @param newValue              new preference value
     * @return                      true if overlap
     */
    private static boolean doDifferentialDaysOverlap( Preference preference, Object newValue ) {
        // Stays false unless a day string is found in both sets.
        boolean dayOverlap = false;

        Set<String> diffOneDaysSet = preference.getSharedPreferences().getStringSet(
                preference.getContext().getResources().getString( R.string.KEY_shiftDifferentialOneWeekdays ), null
        );
        Set<String> diffTwoDaysSet = preference.getSharedPreferences().getStringSet(
                preference.getContext().getResources().getString( R.string.KEY_shiftDifferentialTwoWeekdays ), null
        );

        // Only a weekday edit carries a new day set; for time edits the stored sets are compared
        // as they are.
        if( preference instanceof MultiSelectListPreference ) {
            try {
                if( preference.getKey().equals(
                        preference.getContext().getResources().getString( R.string.KEY_shiftDifferentialOneWeekdays )
                ) ) {
                    // Swapping in the new set makes the check use the days as they would be after
                    // the edit.
                    diffOneDaysSet = (Set<String>) newValue;
                } else if( preference.getKey().equals(
                        preference.getContext().getResources().getString( R.string.KEY_shiftDifferentialTwoWeekdays )
                ) ) {
                    diffTwoDaysSet = (Set<String>) newValue;
                }
            } catch ( ClassCastException e ) {}
        }

        // An unset day list on either side counts as no shared days, so the times go unchecked.
        if( diffOneDaysSet != null && diffTwoDaysSet != null ) {
            for( String day1 : diffOneDaysSet )
                for( String day2 : diffTwoDaysSet )
                    if( day1.equals( day2 ) )
                        dayOverlap = true;
        }

        return dayOverlap;
    }

    /**
     * Holds the actual preference screen; it is public and static so the framework can recreate it
     * by class name, which isValidFragment accepts.
     */
    public static class PrefsFragment extends PreferenceFragment {
        @Override
        public void onCreate( Bundle savedInstanceState ) {
            super.onCreate( savedInstanceState );

            PreferenceManager prefMgr = getPreferenceManager();
            // Name and mode must be set before inflating, so the inflated preferences read and
            // write passedSettingsFile rather than the default file.
            prefMgr.setSharedPreferencesName( passedSettingsFile );
            prefMgr.setSharedPreferencesMode( Context.MODE_PRIVATE );

            addPreferencesFromResource( R.xml.settings_shift_differential );

            // Binding comes after inflation because findPreference needs the inflated screen; each
            // call seeds a summary and installs the validating listener.
            bindPreferenceSummaryToValue( findPreference( getResources().getString( R.string.KEY_shiftDifferentialOneRangeOne ) ) );
            bindPreferenceSummaryToValue( findPreference( getResources().getString( R.string.KEY_shiftDifferentialOneRangeTwo ) ) );
            bindPreferenceSummaryToValue( findPreference( getResources().getString( R.string.KEY_shiftDifferentialOneIncreaseType ) ) );
            bindPreferenceSummaryToValue( findPreference( getResources().getString( R.string.KEY_shiftDifferentialOneIncrease ) ) );
            bindPreferenceSummaryToValue( findPreference( getResources().getString( R.string.KEY_shiftDifferentialOneWeekdays ) ) );
            bindPreferenceSummaryToValue( findPreference( getResources().getString( R.string.KEY_shiftDifferentialTwoRangeOne ) ) );
            bindPreferenceSummaryToValue( findPreference( getResources().getString( R.string.KEY_shiftDifferentialTwoRangeTwo ) ) );
            bindPreferenceSummaryToValue( findPreference( getResources().getString( R.string.KEY_shiftDifferentialTwoIncreaseType ) ) );
            bindPreferenceSummaryToValue( findPreference( getResources().getString( R.string.KEY_shiftDifferentialTwoIncrease ) ) );
            bindPreferenceSummaryToValue( findPreference( getResources().getString( R.string.KEY_shiftDifferentialTwoWeekdays ) ) );
        }
    }
}
