/*
 * A list preference whose dialog previews each font entry in its own typeface, loaded from the
 * asset file "fonts/" plus the entry value; the value "standard" keeps the default typeface.
 * onPrepareDialogBuilder reads the entries and entryValues arrays into fields, and the inner
 * adapter then indexes those same arrays, so it only works after that method has run. Tapping a
 * row writes the row's value to the default shared preferences, notifies the change listener and
 * closes the dialog.
 */
package com.cyrilix.welllauncher.libs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

public class FontChooserPreference extends ListPreference {

	/**
	 * Created once in the constructor and reused for every selection made in the dialog.
	 */
	SharedPreferences.Editor editor;
	/**
	 * Parallel arrays: entries[i] is the label shown in row i, and entryValues[i] is the value
	 * stored and the font file name under "fonts/".
	 */
	CharSequence[] entries;
	CharSequence[] entryValues;
	Context context;
	
	public FontChooserPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
	}

	@Override
	protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
		
		entries = getEntries();
		entryValues = getEntryValues();
		
		// Both arrays must exist and have the same length, because row i reads entries[i] and
		// entryValues[i] together.
		if (entries == null || entryValues == null || entries.length != entryValues.length )
        {
            throw new IllegalStateException(
                "ListPreference requires an entries array and an entryValues array which are both the same length");
        }
		
		// A checked index of -1 means no row starts out selected.
		builder.setSingleChoiceItems(new FontChooserPreferenceAdapter(context), -1, new DialogInterface.OnClickListener(){

                @Override
                public void onClick(DialogInterface dialog, int which) {
                		// commit() writes synchronously before the listener is told. The return
                		// value of callChangeListener is ignored, so the value is stored even if
                		// the listener rejects it.
                		editor.putString(getKey(), entryValues[which].toString()).commit();
                		callChangeListener(entryValues[which].toString());
                        dialog.dismiss();
                }
        });
		// A null button text shows no confirm button, so tapping a row is the only way to choose.
		builder.setPositiveButton(null, null);
	}
	
	private class FontChooserPreferenceAdapter extends BaseAdapter {

	    private Context context; 
	    private AssetManager assets;
	    private float textSize;
		    
		public FontChooserPreferenceAdapter(Context c) {
			this.assets = c.getResources().getAssets();
			this.context = c;
			// Converts 16 sp to pixels for the current display. For example, a scaled density of 2
			// gives 32.
			textSize = TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_SP, 16, c.getResources().getDisplayMetrics());
		}
	
		@Override
		public int getCount() {
			// One row per value, read from the array filled when the dialog is prepared.
			return entryValues.length;
		}
	
		@Override
		public String getItem(int pos) {
			return entryValues[pos].toString();
		}
	
		@Override
		public long getItemId(int pos) {
			return pos;
		}
	
		@Override
		public View getView(int pos, View old, ViewGroup parent) {
			// Builds a new TextView on every call and never reuses the recycled view passed as
			// old.
			TextView font = new TextView(context);
			font.setText(entries[pos]);
			font.setTextAppearance(context, android.R.style.TextAppearance_DeviceDefault_Medium);
			font.setTextSize(textSize);
			// Each entry is previewed in its own font, except the default one
			if (!entryValues[pos].toString().equals("standard"))
				font.setTypeface(Typeface.createFromAsset(assets, "fonts/" + entryValues[pos]));
			font.setPadding(5, 5, 5, 5);
			return font;
		}
	}
}
