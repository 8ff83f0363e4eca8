/*
 * Keeps an edit-text preference's value as a float in storage instead of a string. Text typed by
 * the user is parsed to a float before it is saved. When the preference is read, the stored float
 * is turned back into text for the edit box.
 */
package lorlelix.andrew.worklog.CustomPreferences;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.preference.EditTextPreference;
import android.util.AttributeSet;

public class EditTextFloatPreference extends EditTextPreference {
	public EditTextFloatPreference(Context context) {
        super(context);
    }
	
	public EditTextFloatPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
	
	public EditTextFloatPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
	
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public EditTextFloatPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
	}
	
	@Override
	protected String getPersistedString(String defaultReturnValue) {
		// The default is parsed as an int, so "3" yields 3.0 and "3.0" but "2.5" falls back to 0.
		int defaultReturnValueInt = 0;
		try {
			defaultReturnValueInt = Integer.parseInt(defaultReturnValue);
		} catch (NumberFormatException e) {
			// No action required if not possible
		}
		float persistedFloat = getPersistedFloat(defaultReturnValueInt);
		return Float.toString(persistedFloat);
	}
	
	@Override
	protected boolean persistString(String value) {
		boolean success = false;
		try {
			// Text that is not a float, such as "abc", stores nothing and returns false.
			success = persistFloat(Float.parseFloat(value));
		} catch (NumberFormatException e) {
			// No action required if not possible
		}
		return success;
	}
}
