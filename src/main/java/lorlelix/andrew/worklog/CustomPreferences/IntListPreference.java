/*
 * A dialog preference that shows the entries attribute as a single-choice list and persists the
 * chosen position as an int. The held value marks the checked row when the dialog opens. Tapping a
 * row closes the dialog as a positive result, and onDialogClosed asks the change listener before
 * it stores the index.
 */
package lorlelix.andrew.worklog.CustomPreferences;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.preference.DialogPreference;
import android.util.AttributeSet;

/**
 * A list preference that stores the chosen entry's index as an int; change listeners get an
 * Integer.
 */
public class IntListPreference extends DialogPreference {
	private CharSequence[] entries;
	private int value;
	/**
	 * Row tapped in the open dialog; it is reset to value each time the dialog is built, so a
	 * dialog closed without a tap keeps the old choice.
	 */
	private int clickedIndex;

	public IntListPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, new int[] { android.R.attr.entries });
		entries = a.getTextArray(0);
		a.recycle();
	}

	public CharSequence[] getEntries() {
		return entries;
	}

	@Override
	protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
		super.onPrepareDialogBuilder(builder);
		clickedIndex = value;
		builder.setSingleChoiceItems(entries, value, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				clickedIndex = which;
				// Reports the tap as a positive click, so onDialogClosed receives true when the
				// dismiss follows; the tap alone commits the choice, which is why the OK button is
				// removed below.
				IntListPreference.this.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
				dialog.dismiss();
			}
		});
		builder.setPositiveButton(null, null);
	}

	@Override
	protected void onDialogClosed(boolean positiveResult) {
		super.onDialogClosed(positiveResult);
		if (positiveResult && callChangeListener(clickedIndex)) {
			value = clickedIndex;
			persistInt(value);
		}
	}

	@Override
	protected Object onGetDefaultValue(TypedArray a, int index) {
		return a.getInt(index, 0);
	}

	@Override
	protected void onSetInitialValue(boolean restoreValue, Object defaultValue) {
		// A restored value comes from storage; otherwise the XML default from onGetDefaultValue,
		// which falls back to 0, is held but not written here.
		value = restoreValue ? getPersistedInt(value) : (Integer) defaultValue;
	}
}
