/*
 * Lets the user pick a working time span in two steps and saves it as one string. The preference's
 * own dialog holds a TimePicker for the start time. Confirming it opens a second TimePickerDialog
 * for the end time. Only if the end is later than the start is "startSeconds:endSeconds" (epoch
 * seconds) stored and change listeners notified. combinedTime carries the saved span between
 * onSetInitialValue, onBindDialogView and the end-time listener. onCreateDialogView must run
 * before binding, because it sets picker and globalPrefs.
 */
package lorlelix.andrew.worklog.CustomPreferences;

import android.app.TimePickerDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TimePicker;
import android.widget.Toast;

import lorlelix.andrew.worklog.MultiUse;
import lorlelix.andrew.worklog.R;

import java.util.Calendar;

public class TimePreference extends DialogPreference {
	/**
	 * These calendars preset the picker in onBindDialogView; onSetInitialValue fills its own local
	 * calendars instead.
	 */
	private Calendar startCal = Calendar.getInstance(), endCal = Calendar.getInstance();
	
	private String combinedTime;
	
	private TimePicker picker = null;
	private SharedPreferences globalPrefs;
	
	public TimePreference(Context ctx, AttributeSet attrs) {
		super(ctx, attrs);
	}
	
	@Override
	protected View onCreateDialogView() {
		globalPrefs = getContext().getSharedPreferences("lorlelix.andrew.worklog", Context.MODE_PRIVATE);
		picker = new TimePicker(getContext());
		return (picker);
	}
	
	@Override
	protected void onBindDialogView(View view) {
		super.onBindDialogView(view);
		if (combinedTime != null && !combinedTime.equals("")) {
			String[] splitTimes = combinedTime.split(":");
			// Stored values are seconds, so "3600:7200" becomes 3600000 and 7200000 milliseconds.
			long startTime = Long.parseLong(splitTimes[0]);
			long endTime = Long.parseLong(splitTimes[1]);
			startCal.setTimeInMillis(startTime * 1000);
			endCal.setTimeInMillis(endTime * 1000);
		}
		
		// The 12- or 24-hour display comes from the app's shared preferences file.
		picker.setIs24HourView(MultiUse.is24HourFormat(globalPrefs));
		picker.setCurrentHour(startCal.get(Calendar.HOUR_OF_DAY));
		picker.setCurrentMinute(startCal.get(Calendar.MINUTE));
	}
	
	@Override
	protected void onDialogClosed(boolean positiveResult) {
		super.onDialogClosed(positiveResult);
		// when positive is clicked.
		if (positiveResult) {
			// Both times start from the current date and time, so only hour and minute come from
			// the pickers.
			Calendar startTime = Calendar.getInstance();
			startTime.set(Calendar.SECOND, startTime.getActualMinimum(Calendar.SECOND));
			final Calendar endTime = Calendar.getInstance();
			endTime.set(Calendar.SECOND, endTime.getActualMinimum(Calendar.SECOND));
			
			startTime.set(Calendar.HOUR_OF_DAY, picker.getCurrentHour());
			startTime.set(Calendar.MINUTE, picker.getCurrentMinute());
			startTime.set(Calendar.SECOND, startTime.getActualMinimum(Calendar.SECOND));
			
			// The end dialog opens at the chosen start time, so the user adjusts from there.
			TimePickerDialog dialog = new TimePickerDialog(getContext(), TimePickerDialog.THEME_DEVICE_DEFAULT_LIGHT, new TimePickerDialog.OnTimeSetListener() {
				
				@Override
				public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
					endTime.set(Calendar.HOUR_OF_DAY, hourOfDay);
					endTime.set(Calendar.MINUTE, minute);
					startTime.set(Calendar.MILLISECOND, 0);
					endTime.set(Calendar.MILLISECOND, 0);
					
					// The comparison is strict and on the same date, so equal times or spans past
					// midnight, such as 22:00 to 02:00, are rejected.
					if (startTime.getTimeInMillis() < endTime.getTimeInMillis()) {
						endTime.set(Calendar.SECOND, 0);
						endTime.set(Calendar.SECOND, 0);
						
						// For example, start 1000 s and end 4600 s give "1000:4600".
						combinedTime = (startTime.getTimeInMillis() / 1000) + ":" + (endTime.getTimeInMillis() / 1000);
						setSummary(getSummary());
						// A listener returning false vetoes the change, and nothing is saved.
						if (callChangeListener(combinedTime)) {
							persistString(combinedTime);
							notifyChanged();
						}
					} else {
						Toast.makeText(getContext(), R.string.end_time_before_start_time_warning, Toast.LENGTH_LONG).show();
					}
				}
			}, picker.getCurrentHour(), picker.getCurrentMinute(), MultiUse.is24HourFormat(globalPrefs));
			
			dialog.setTitle(getContext().getResources().getString(R.string.ending));
			dialog.show();
		}
	}
	
	@Override
	protected Object onGetDefaultValue(TypedArray a, int index) {
		// Any default from the XML attribute is ignored in favour of this fixed text.
		return "default set";
	}
	
	@Override
	protected void onSetInitialValue(boolean restoreValue, Object defaultValue) {
		Calendar startCal = Calendar.getInstance();
		Calendar endCal = Calendar.getInstance();
		
		if (restoreValue) {
			
			try {
				// Reads the stored "start:end" text, falling back to defaultValue when nothing is
				// stored.
				combinedTime = getPersistedString((String) defaultValue);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			if (combinedTime != null && !combinedTime.equals("")) {
				String[] splitTimes = combinedTime.split(":");
				long startTime = Long.parseLong(splitTimes[0]);
				long endTime = Long.parseLong(splitTimes[1]);
				startCal.setTimeInMillis(startTime * 1000);
				endCal.setTimeInMillis(endTime * 1000);
			}
		}
	}
}
