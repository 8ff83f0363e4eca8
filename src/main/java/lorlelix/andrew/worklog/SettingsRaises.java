/*
 * Shows and edits the raise settings (dates and pay rates) kept in a named shared-preferences file
 * whose name arrives as the "passedPrefs" extra. The activity stores that name in a static field
 * and then installs PrefsFragment. The fragment points its PreferenceManager at the file, loads
 * the XML entries and binds each date and pay entry to the shared summary listener. It also
 * disables entries whose wage or overtime prerequisites are off. The listener formats summaries
 * and rejects out-of-order raise dates through the two verify methods, which warn in a dialog. The
 * static name must be set before the fragment's onCreate, since the fragment and
 * bindPreferenceSummaryToValue both read it.
 */
package lorlelix.andrew.worklog;

import android.annotation.SuppressLint;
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
import android.preference.SwitchPreference;

import lorlelix.andrew.worklog.CustomPreferences.DatePreference;
import lorlelix.andrew.worklog.CustomPreferences.IntListPreference;

import java.util.Calendar;
import java.util.Locale;

public class SettingsRaises extends PreferenceActivity {

	/**
	 * Name of the preferences file being edited; static so the fragment and the static helpers can
	 * read what the activity's onCreate set.
	 */
	private static String passedSettingsFile;

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle extras;
		// On recreation the saved bundle is read instead of the intent. It holds no "passedPrefs",
		// so the intent's extra stands in; a null bundle throws here.
		if (savedInstanceState != null)
			extras = savedInstanceState;
		else
			extras = getIntent().getExtras();
		// The second argument is the fallback when the bundle has no "passedPrefs" key.
		passedSettingsFile = extras.getString("passedPrefs", getIntent().getStringExtra("passedPrefs"));

		// Filling android.R.id.content makes the fragment the whole screen; isValidFragment
		// accepts this class by name.
		getFragmentManager().beginTransaction()
				.replace(android.R.id.content, new PrefsFragment()).commit();
	}

	@Override
	protected boolean isValidFragment(String fragmentName) {
		// Only PrefsFragment's class name is accepted; any other fragment name returns false.
		if (PrefsFragment.class.getName().equals(fragmentName)) {
			return true;
		}
		return false;
	}

	public static class PrefsFragment extends PreferenceFragment {
		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);

			PreferenceManager prefMgr = getPreferenceManager();
			// This must run before addPreferencesFromResource so the XML entries read and write
			// passedSettingsFile rather than the default preferences file.
			prefMgr.setSharedPreferencesName(passedSettingsFile);
			prefMgr.setSharedPreferencesMode(MODE_PRIVATE);
			addPreferencesFromResource(R.xml.settings_raises);

			// Each bind attaches the change listener and runs it once with the stored value, so
			// summaries show current values as soon as the screen opens.
			bindPreferenceSummaryToValue(findPreference(getResources()
					.getString(R.string.KEY_raiseOneDate)));
			bindPreferenceSummaryToValue(findPreference(getResources()
					.getString(R.string.KEY_raiseOnePay)));
			bindPreferenceSummaryToValue(findPreference(getResources()
					.getString(R.string.KEY_raiseOneOvertimeOnePay)));
			bindPreferenceSummaryToValue(findPreference(getResources()
					.getString(R.string.KEY_raiseOneOvertimeTwoPay)));
			bindPreferenceSummaryToValue(findPreference(getResources()
					.getString(R.string.KEY_raiseTwoDate)));
			bindPreferenceSummaryToValue(findPreference(getResources()
					.getString(R.string.KEY_raiseTwoPay)));
			bindPreferenceSummaryToValue(findPreference(getResources()
					.getString(R.string.KEY_raiseTwoOvertimeOnePay)));
			bindPreferenceSummaryToValue(findPreference(getResources()
					.getString(R.string.KEY_raiseTwoOvertimeTwoPay)));

			SharedPreferences prefs = getActivity().getSharedPreferences(
					passedSettingsFile, Context.MODE_PRIVATE);
			// With wages off, the raises switch is unchecked and then disabled, so it cannot be
			// turned back on here, and a dialog gives the reason.
			if (!SettingsHelper.isWagesEnabled(prefs)) {
				((SwitchPreference) findPreference(getResources().getString(
						R.string.KEY_raisesEnabled))).setChecked(false);
				findPreference(
						getResources().getString(R.string.KEY_raisesEnabled))
						.setEnabled(false);
				showDialog(getResources().getString(
						R.string.wages_must_be_enabled));
			}

			// Overtime-one pay is locked when overtime one is off, and overtime-two pay when
			// overtime two is off (which it is whenever overtime one is).
			if (!SettingsHelper.isOvertimeEnabled(prefs)) {
				findPreference(
						getResources().getString(
								R.string.KEY_raiseOneOvertimeOnePay))
						.setEnabled(false);
				findPreference(
						getResources().getString(
								R.string.KEY_raiseTwoOvertimeOnePay))
						.setEnabled(false);
			}
			if (!SettingsHelper.isOvertimeTwoEnabled(prefs)) {
				findPreference(
						getResources().getString(
								R.string.KEY_raiseOneOvertimeTwoPay))
						.setEnabled(false);
				findPreference(
						getResources().getString(
								R.string.KEY_raiseTwoOvertimeTwoPay))
						.setEnabled(false);
			}
		}

		/**
		 * Builds a plain message dialog whose continue button only dismisses it.
		 */
		private void showDialog(String msg) {
			AlertDialog.Builder alertDialog = new AlertDialog.Builder(
					getActivity());
			alertDialog.setMessage(msg);
			alertDialog.setPositiveButton(getActivity().getResources()
					.getText(R.string.continue_msg),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					});
			alertDialog.show();
		}
	}

	/**
	 * Returning false from this listener rejects the new value so it is not saved; true accepts
	 * it. The branch taken depends on the preference's class.
	 */
	private static Preference.OnPreferenceChangeListener sBindPreferenceSummaryToValueListener = new Preference.OnPreferenceChangeListener() {
		@SuppressLint("NewApi")
		@Override
		public boolean onPreferenceChange(Preference preference, Object value) {
			String stringValue = String.valueOf(value);

			if (preference instanceof ListPreference) {
				ListPreference listPreference = (ListPreference) preference;

				// findIndexOfValue gives -1 for a value not among the entry values, which clears
				// the summary.
				int index = listPreference.findIndexOfValue(stringValue);
				preference
						.setSummary(index >= 0 ? listPreference.getEntries()[index]
								: null);
			} else if (preference instanceof IntListPreference) {
				IntListPreference listPreference = (IntListPreference) preference;
				// The stored int is used directly as the position in the entries array, e.g. 2
				// shows the third entry; a negative value clears the summary.
				int selectedValue = (Integer) value;
				preference
						.setSummary(selectedValue >= 0 ? listPreference
								.getEntries()[selectedValue] : null);
			} else if (preference instanceof DatePreference) {
				final Calendar c = Calendar.getInstance();
				// Date order checks run only when both raises and raise two are on; otherwise any
				// date is accepted.
				if (preference.getSharedPreferences().getBoolean("raisesEnabled", false)) {
					if (preference.getSharedPreferences().getBoolean("raiseTwoEnabled", false)) {
						if (preference
								.getKey()
								.equals(preference.getContext().getResources()
										.getString(R.string.KEY_raiseTwoDate))) {
							if (!verifyRaiseTwoDate(preference, value))
								return false;
						} else if (preference
								.getKey()
								.equals(preference.getContext().getResources()
										.getString(R.string.KEY_raiseOneDate))) {
							if (!verifyRaiseOneDate(preference, value))
								return false;
						}
					}
				}
				// Dates are stored as seconds, and 0 means unset and leaves the summary unchanged;
				// e.g. 1000 becomes 1,000,000 ms before formatting.
				if ((Long) value != 0) {
					c.setTimeInMillis((Long) value * 1000L);// * 1000 to convert
															// to millis
					SharedPreferences prefs = preference
							.getContext()
							.getSharedPreferences(
									"lorlelix.andrew.worklog",
									Context.MODE_PRIVATE);
					preference.setSummary(MultiUse.formatDate(prefs,
							c.getTime()));
				}
			} else {
				// Pay entries and any other type show the value's text as it is, e.g. "15.5".
				preference.setSummary(stringValue);
			}
			return true;
		}
	};

	@SuppressLint("NewApi")
	private static void bindPreferenceSummaryToValue(Preference preference) {
		preference
				.setOnPreferenceChangeListener(sBindPreferenceSummaryToValueListener);

		SharedPreferences sharedPrefs = preference.getContext()
				.getSharedPreferences(passedSettingsFile, Context.MODE_PRIVATE);

		Object value;

		// The read type follows the preference class: int for IntListPreference, long seconds for
		// DatePreference, float otherwise; a missing key reads as 0.
		if (preference instanceof IntListPreference)
			value = sharedPrefs.getInt(preference.getKey(), 0);
		else if (preference instanceof DatePreference)
			value = sharedPrefs.getLong(preference.getKey(), 0);
		else
			value = removeDecimalZero(sharedPrefs.getFloat(preference.getKey(), 0));

		// Called directly instead of through the preference, so the returned boolean is ignored
		// and nothing is written back.
		sBindPreferenceSummaryToValueListener
				.onPreferenceChange(preference, value);
	}

	/**
	 * Shows an info dialog only when a holiday-pay or deductions switch is turned on, and always
	 * accepts the change.
	 */
	private static Preference.OnPreferenceChangeListener onDialogInfoListener = new Preference.OnPreferenceChangeListener() {
		@SuppressLint("NewApi")
		@Override
		public boolean onPreferenceChange(Preference preference, Object value) {
			boolean enabled = (Boolean) value;

			if (enabled) {
				String infoMsg = "";

				if (preference
						.getKey()
						.equals(preference.getContext().getResources()
								.getString(R.string.KEY_holiday_pay_enable)))
					infoMsg = preference.getContext().getResources()
							.getString(R.string.settings_holiday_pay_info);
				else if (preference
						.getKey()
						.equals(preference.getContext().getResources()
								.getString(R.string.KEY_deductions)))
					infoMsg = preference.getContext().getResources()
							.getString(R.string.settings_deduction_info);

				// An empty message means the key matched neither switch, so no dialog is shown.
				if (!infoMsg.equals("")) {
					AlertDialog.Builder alertDialog = new AlertDialog.Builder(
							preference.getContext());
					alertDialog.setMessage(infoMsg);
					alertDialog.setPositiveButton(preference.getContext()
							.getResources().getText(R.string.continue_msg),
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
								}
							});
					alertDialog.show();
				}
			}
			return true;
		}
	};

	/**
	 * Raise one is rejected only when raise two is enabled and its stored date is earlier than the
	 * new value; equal dates pass. For example, raise two at 2000 and a new raise one at 2500
	 * gives the warning and false.
	 */
	private static boolean verifyRaiseOneDate(Preference preference,
			Object value) {
		if (preference.getSharedPreferences().getBoolean("raiseTwoEnabled",
				false)) {
			if (preference.getSharedPreferences().getLong("raiseTwoDate", 0) < (Long) value) {
				AlertDialog.Builder alertDialog = new AlertDialog.Builder(
						preference.getContext());
				alertDialog.setMessage(preference.getContext().getResources()
						.getText(R.string.raise_one_after_raise_two_warning));
				alertDialog.setPositiveButton(preference.getContext()
						.getResources().getText(R.string.continue_msg),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
							}
						});
				alertDialog.show();
				return false;
			}
		}
		return true;
	}

	/**
	 * Raise two is rejected when raise one is unset (0) or later than the new value; equal dates
	 * pass. For example, raise one at 3000 and a new raise two at 2000 is refused.
	 */
	private static boolean verifyRaiseTwoDate(Preference preference,
			Object value) {
		long raiseOneDate = preference.getSharedPreferences().getLong(
				"raiseOneDate", 0);
		if (raiseOneDate == 0 || raiseOneDate > (Long) value) {
			AlertDialog.Builder alertDialog = new AlertDialog.Builder(
					preference.getContext());
			alertDialog.setMessage(preference.getContext().getResources()
					.getText(R.string.raise_one_after_raise_two_warning));
			alertDialog.setPositiveButton(preference.getContext()
					.getResources().getText(R.string.continue_msg),
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog,
								int which) {
						}
					});
			alertDialog.show();
			return false;
		}
		return true;
	}

	/**
	 * Whole values print with %d in the default locale. Others use the float's own text, e.g. 4.5f
	 * gives "4.5", because the long cast drops the fraction and breaks the equality.
	 */
	private static String removeDecimalZero(float f) {
		// if the float variable f is an integer e.g. 4.0 return 4
		if (f == (long) f)
			return String.format(Locale.getDefault(), "%d", (long) f);
		else
			return String.format("%s", f);
	}
}
