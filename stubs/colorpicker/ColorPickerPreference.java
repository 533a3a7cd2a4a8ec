// Stand-in for the colour-picker preference library that R.java's ColorPickerPreference styleable
// names, which no registry serves: a dialog listing colours; the chosen one is persisted as an
// opaque ARGB int.
package colorpicker;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.preference.Preference;
import android.util.AttributeSet;

public class ColorPickerPreference extends Preference {

	static final String[] NAMES = { "White", "Red", "Orange", "Yellow", "Green", "Cyan", "Blue", "Purple", "Black" };
	static final int[] COLORS = { Color.WHITE, Color.RED, 0xFFFF9800, Color.YELLOW, Color.GREEN, Color.CYAN,
			Color.BLUE, 0xFF9C27B0, Color.BLACK };

	public ColorPickerPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onClick() {
		new AlertDialog.Builder(getContext())
				.setTitle(getTitle())
				.setItems(NAMES, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						if (callChangeListener(COLORS[which])) {
							persistInt(COLORS[which]);
						}
					}
				})
				.show();
	}
}
