/*
 * Shows a DatePicker in a dialog and seeds it from the persisted day, or from today when nothing
 * is stored. On OK it stores the picked day at local midnight as epoch seconds, but only if the
 * change listener accepts the value.
 */
package lorlelix.andrew.worklog.CustomPreferences;

import android.content.Context;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.DatePicker;

import java.util.Calendar;

/**
 * Picks a date and stores it as epoch seconds (start of the day); change listeners get a Long.
 */
public class DatePreference extends DialogPreference {
	/**
	 * Set by onCreateDialogView and read by onBindDialogView and onDialogClosed, so it holds a
	 * picker only once the dialog view has been made.
	 */
	private DatePicker picker = null;

	public DatePreference(Context ctx, AttributeSet attrs) {
		super(ctx, attrs);
	}

	@Override
	protected View onCreateDialogView() {
		picker = new DatePicker(getContext());
		return picker;
	}

	@Override
	protected void onBindDialogView(View view) {
		super.onBindDialogView(view);
		Calendar cal = Calendar.getInstance();
		long seconds = getPersistedLong(0);
		// A stored 0 means nothing has been saved yet, so the calendar keeps the current date;
		// otherwise seconds are scaled to millis, e.g. 86400 becomes 86400000.
		if (seconds != 0)
			cal.setTimeInMillis(seconds * 1000);
		picker.updateDate(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
	}

	@Override
	protected void onDialogClosed(boolean positiveResult) {
		super.onDialogClosed(positiveResult);
		if (positiveResult) {
			Calendar cal = Calendar.getInstance();
			// clear() drops the current time of day, so the stored value is local midnight of the
			// picked day and not today's hour and minute.
			cal.clear();
			cal.set(picker.getYear(), picker.getMonth(), picker.getDayOfMonth());
			Long seconds = cal.getTimeInMillis() / 1000;
			if (callChangeListener(seconds))
				persistLong(seconds);
		}
	}
}
