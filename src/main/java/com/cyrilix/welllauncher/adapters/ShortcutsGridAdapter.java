/*
 * Builds the shortcuts grid cells, each showing an app's icon through IconPackHelper and its label
 * in the font chosen by the FONT preference. The font is resolved once when the adapter is built,
 * and getView makes a new cell on every call.
 */
package com.cyrilix.welllauncher.adapters;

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
 * Cells of the shortcuts grid: icon and label side by side.
 */
public class ShortcutsGridAdapter extends BaseAdapter {

	private ArrayList<AppItem> apps;
	private LayoutInflater inflater;
	/**
	 * Kept for the adapter's life so the icon pack's mapping is parsed once, not per cell.
	 */
	private IconPackHelper iconPackHelper;
	/**
	 * Null when FONT is "standard"; then the label keeps the layout's typeface.
	 */
	private Typeface font;

	public ShortcutsGridAdapter(MainActivity activity, ArrayList<AppItem> apps) {
		this.apps = apps;
		inflater = LayoutInflater.from(activity);
		iconPackHelper = new IconPackHelper(activity);
		String fontName = PreferenceManager.getDefaultSharedPreferences(activity).getString("FONT", "standard");
		if (!fontName.equals("standard")) {
			// Loads "fonts/" plus the stored name from the app's assets; the name must match an
			// asset file.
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
		AppItem app = apps.get(position);
		// A fresh cell is inflated for each position; convertView is ignored.
		View cell = inflater.inflate(R.layout.shortcuts_item, parent, false);
		((ImageView) cell.findViewById(R.id.shortcutImage)).setImageDrawable(iconPackHelper.getIcon(app));
		TextView text = (TextView) cell.findViewById(R.id.shortcutText);
		text.setText(app.getLabel());
		if (font != null) {
			text.setTypeface(font);
		}
		return cell;
	}
}
