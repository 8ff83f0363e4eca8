/*
 * Collects a quick shift's start and end times through two chained time picker dialogs and hands
 * both to the host activity. The dialog with type "start" opens a second one with type "end" that
 * carries the chosen start time in its arguments, and the second then calls onTimeSetComplete. The
 * host must implement OnCompleteListener, and the arguments must hold the type before the dialog
 * is created.
 */
package lorlelix.andrew.worklog;

import android.app.Activity;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import androidx.fragment.app.DialogFragment;
import android.widget.TimePicker;

import java.util.Calendar;

public class QuickShiftTimePicker extends DialogFragment
		implements TimePickerDialog.OnTimeSetListener
{
	private OnCompleteListener mListener;

	private final String TYPE_TAG = "type";
	private final String START_TAG = "startTime";
	private String type;
	private long startTime;

	private SharedPreferences globalPrefs;

	public interface OnCompleteListener {
		/**
		 * newQS[0] is the start and newQS[1] the end, both in epoch milliseconds on the current
		 * date.
		 */
		void onTimeSetComplete(long[] newQS);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		try {
			// A host without the listener fails here at attach time, with a clear message.
			mListener = (OnCompleteListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() +
					" must implement OnCompleteListener");
		}
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Get args and use the correct string based on type
		type = this.getArguments().getString(TYPE_TAG);
		startTime = this.getArguments().getLong(START_TAG);
		// Both pickers open at the current time rather than at startTime; only the title depends
		// on type.
		final Calendar c = Calendar.getInstance();
		String tempTitle = getActivity().getString(R.string.shift_start);
		if (type.equals("end"))
			tempTitle = getActivity().getString(R.string.shift_end);
		int hour = c.get(Calendar.HOUR_OF_DAY);
		int minute = c.get(Calendar.MINUTE);

		// get global settings
		globalPrefs = getActivity().getSharedPreferences(
				"lorlelix.andrew.worklog", Context.MODE_PRIVATE);

		Boolean twentyFourHour = globalPrefs.getBoolean(
				"twenty_four_hour", false);

		TimePickerDialog tPicker = new TimePickerDialog(getActivity(), this,
				hour, minute, twentyFourHour);
		tPicker.setTitle(tempTitle);

		return tPicker;
	}

	@Override
	public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
		Calendar tempC = Calendar.getInstance();
		// Keeps today's date with the picked hour and minute; seconds and milliseconds stay at
		// their current values.
		tempC.set(Calendar.HOUR_OF_DAY, hourOfDay);
		tempC.set(Calendar.MINUTE, minute);

		if (type.equals("start")) {
			// First tPick is for start time, prompt for end time
			DialogFragment newFragment = new QuickShiftTimePicker();
			Bundle args = new Bundle();
			args.putString(TYPE_TAG, "end");
			// The start time travels in the new dialog's arguments, so this dialog needs no state
			// for it.
			args.putLong(START_TAG, tempC.getTimeInMillis());
			newFragment.setArguments(args);
			newFragment.show(getActivity().getSupportFragmentManager(),
					"start timePicker");
		} else if (type.equals("end")) {
			// Now that we have both start and end times, send them back
			long newQS[] = new long[2];
			newQS[0] = startTime;
			newQS[1] = tempC.getTimeInMillis();
			mListener.onTimeSetComplete(newQS);
		}
	}
}
