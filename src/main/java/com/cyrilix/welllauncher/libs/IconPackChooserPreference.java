/*
 * A list preference whose dialog offers a fixed "system" row, followed by one row for each
 * supported icon pack. The pack list is rebuilt from IconPackHelper.getSupportedPackages each time
 * the dialog is prepared. Both the adapter and the click listener map row pos to packages.get(pos
 * - 1). Choosing a row stores "system" or the pack's package name in the default shared
 * preferences, notifies the change listener and closes the dialog.
 */
package com.cyrilix.welllauncher.libs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyrilix.welllauncher.R;
import com.cyrilix.welllauncher.managers.IconPackHelper;

import java.util.ArrayList;

public class IconPackChooserPreference extends ListPreference {

	SharedPreferences.Editor editor;
	/**
	 * Holds the supported packs in the iteration order of the map's values. Adapter row n + 1
	 * shows element n.
	 */
	ArrayList<IconPackHelper.IconPackInfo> packages;
	Context context;
	IconPackHelper iconPackHelper;
	
	public IconPackChooserPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		iconPackHelper = new IconPackHelper(context);
		editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
	}

	@Override
	protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
		// Rebuilt each time the dialog opens, so packs installed or removed since the last opening
		// are picked up.
		packages = new ArrayList<IconPackHelper.IconPackInfo>(IconPackHelper.getSupportedPackages(context).values());
		
		// A checked index of -1 means no row starts out selected, not even the currently stored
		// pack.
		builder.setSingleChoiceItems(new IconPackChooserPreferenceAdapter(context), -1, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Position 0 is the system icon set, the rest map to packages shifted by one
                if(which==0)
                {
                	editor.putString(getKey(), "system").commit();
                	callChangeListener("system");
                }
                else
                {
                	// Undoes the one-row shift for the system entry. For example, which = 2 stores
                	// the package name of packages.get(1).
                	editor.putString(getKey(), packages.get(which-1).getPackageName()).commit();
                	callChangeListener(packages.get(which-1).getPackageName());
                }
                dialog.dismiss();

            }
        });
        // A null button text leaves no confirm button, so tapping a row is the only way to choose.
        builder.setPositiveButton(null, null);
	}
	
	private class IconPackChooserPreferenceAdapter extends BaseAdapter {
	    LayoutInflater inflater;
	    
		public IconPackChooserPreferenceAdapter(Context c) {
			this.inflater = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
	
		@Override
		public int getCount() {
			// The extra row is the system entry. For example, three packs give four rows.
			return packages.size()+1;
		}
	
		@Override
		public String getItem(int pos) {
			// Returns the same string that selecting this row would store.
			return pos==0 ? "system" : packages.get(pos-1).getPackageName();
		}
	
		@Override
		public long getItemId(int pos) {
			return pos;
		}
	
		@Override
		public View getView(int pos, View old, ViewGroup parent) {
			// Inflates a new row on every call; the recycled view passed as old is never reused.
			View v = inflater.inflate(R.layout.list_app_item, parent, false);
			ImageView icon = (ImageView) v.findViewById(R.id.listAppIcon);
			TextView name = (TextView) v.findViewById(R.id.listAppName);
			
			// Row 0 has no pack behind it, so it uses a built-in settings icon and the system
			// label string.
			if(pos==0)
			{
				icon.setImageResource(R.drawable.ic_action_settings);
				name.setText(R.string.iconPackSystem);
			}
			else
			{
				IconPackHelper.IconPackInfo pack = packages.get(pos-1);
				icon.setImageDrawable(pack.getIcon());
				name.setText(pack.getLabel());
			}
			
			return v;
		}
	}
}
