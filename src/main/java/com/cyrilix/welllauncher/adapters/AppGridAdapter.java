/*
 * Builds one drawer cell per app for a grid view, showing the icon from IconPackHelper (the chosen
 * pack's icon, or the app's own) and, when labels are on, the label in the chosen font. Both
 * settings are read once in the constructor, so a later change to GRID_DRAWER_SHOW_LABEL or FONT
 * only shows after a new adapter is built.
 */
package com.cyrilix.welllauncher.adapters;

import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyrilix.welllauncher.MainActivity;
import com.cyrilix.welllauncher.R;
import com.cyrilix.welllauncher.items.AppItem;
import com.cyrilix.welllauncher.managers.IconPackHelper;

import java.util.ArrayList;

/**
 * Cells of the drawer: icon and label, or the icon alone when GRID_DRAWER_SHOW_LABEL is off.
 */
public class AppGridAdapter extends BaseAdapter {

	/**
	 * Held by reference, not copied, so changes the caller makes to this list show at the next
	 * redraw.
	 */
	private ArrayList<AppItem> apps;
	private LayoutInflater inflater;
	/**
	 * One helper per adapter, so the icon pack's appfilter is read once and reused for every cell.
	 */
	private IconPackHelper iconPackHelper;
	private boolean showLabel;
	/**
	 * Stays null when FONT is "standard", which keeps the layout's own typeface.
	 */
	private Typeface font;

	public AppGridAdapter(MainActivity activity, ArrayList<AppItem> apps) {
		this.apps = apps;
		inflater = LayoutInflater.from(activity);
		iconPackHelper = new IconPackHelper(activity);
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
		showLabel = prefs.getBoolean("GRID_DRAWER_SHOW_LABEL", true);
		String fontName = prefs.getString("FONT", "standard");
		if (!fontName.equals("standard")) {
			// The preference holds a file name under the assets' fonts folder, so a value of
			// "x.ttf" loads "fonts/x.ttf".
			font = Typeface.createFromAsset(activity.getAssets(), "fonts/" + fontName);
		}
	}

	@Override
	public int getCount() {
		return apps.size();
	}

	@Override
	public AppItem getItem(int position) {
		return apps.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Each call inflates a new cell and does not use convertView.
		AppItem app = apps.get(position);
		View cell;
		if (showLabel) {
			cell = inflater.inflate(R.layout.app_grid_item, parent, false);
			((ImageView) cell.findViewById(R.id.appIcon)).setImageDrawable(iconPackHelper.getIcon(app));
			TextView name = (TextView) cell.findViewById(R.id.appName);
			name.setText(app.getLabel());
			if (font != null) {
				name.setTypeface(font);
			}
		} else {
			// This layout has its own icon id, so the no-label branch looks up appIcon_no_name
			// rather than appIcon.
			cell = inflater.inflate(R.layout.app_grid_item_no_name, parent, false);
			((ImageView) cell.findViewById(R.id.appIcon_no_name)).setImageDrawable(iconPackHelper.getIcon(app));
		}
		return cell;
	}
}
