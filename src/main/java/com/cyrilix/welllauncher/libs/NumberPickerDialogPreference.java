/*
 * Stores an int preference through a dialog with a NumberPicker. Bounds come from the XML
 * attributes, 0 and 100 by default, and the stored value falls back to min when nothing is
 * persisted. The picker is set up each time the dialog view is bound, and the value is written
 * only when the dialog closes with a positive result and the change listener accepts it.
 */
package com.cyrilix.welllauncher.libs;

import android.content.Context;
import android.content.res.TypedArray;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.NumberPicker;

import com.cyrilix.welllauncher.R;

/**
 * DialogPreference whose dialog holds a NumberPicker from min to android:max, and that persists
 * the chosen int.
 */
public class NumberPickerDialogPreference extends DialogPreference {

	private int min;
	private int max;
	private NumberPicker picker;

	public NumberPickerDialogPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.NumberPickerDialogPreference);
		max = a.getInt(R.styleable.NumberPickerDialogPreference_android_max, 100);
		min = a.getInt(R.styleable.NumberPickerDialogPreference_min, 0);
		a.recycle();
		setDialogLayoutResource(R.layout.preference_number_picker_dialog);
	}

	@Override
	protected Object onGetDefaultValue(TypedArray a, int index) {
		// A missing or unreadable android:defaultValue becomes min, so the first stored value is
		// within range.
		return a.getInt(index, min);
	}

	@Override
	protected void onSetInitialValue(boolean restorePersistedValue, Object defaultValue) {
		// When a value is already stored nothing is done here; onBindDialogView reads it each time
		// the dialog opens.
		if (!restorePersistedValue) {
			persistInt((Integer) defaultValue);
		}
	}

	@Override
	protected void onBindDialogView(View view) {
		super.onBindDialogView(view);
		picker = (NumberPicker) view.findViewById(R.id.number_picker);
		picker.setMinValue(min);
		picker.setMaxValue(max);
		// With nothing stored the picker starts at min; a stored value outside min..max is put in
		// range by NumberPicker.
		picker.setValue(getPersistedInt(min));
	}

	@Override
	protected void onDialogClosed(boolean positiveResult) {
		if (positiveResult) {
			// Clearing focus first makes the picker take a number typed into its field, so
			// getValue returns it rather than the last scrolled one.
			picker.clearFocus();
			int value = picker.getValue();
			// A listener returning false keeps the old stored value.
			if (callChangeListener(value)) {
				persistInt(value);
			}
		}
	}
}
