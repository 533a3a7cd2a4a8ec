/*
 * Turns a list of AppItem into rows of icon and label for a plain list view. Icons come from
 * AppItem with the package manager, so icon-pack choices do not apply here.
 */
package com.cyrilix.welllauncher.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyrilix.welllauncher.R;
import com.cyrilix.welllauncher.items.AppItem;

import java.util.ArrayList;

/**
 * Rows of the hidden apps and shortcuts lists: icon and label.
 */
public class AppListAdapter extends BaseAdapter {

	private ArrayList<AppItem> apps;
	private Context context;

	public AppListAdapter(Context context, ArrayList<AppItem> apps) {
		this.context = context;
		this.apps = apps;
	}

	/**
	 * Swaps the list without calling notifyDataSetChanged, unlike clear, so the view only redraws
	 * when the caller notifies it.
	 */
	public void setItems(ArrayList<AppItem> apps) {
		this.apps = apps;
	}

	/**
	 * Replaces the list with a new empty one, leaving the caller's list untouched.
	 */
	public void clear() {
		apps = new ArrayList<AppItem>();
		notifyDataSetChanged();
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
		// A row is inflated on every call; convertView is not reused.
		View row = LayoutInflater.from(context).inflate(R.layout.list_app_item, parent, false);
		AppItem app = apps.get(position);
		((ImageView) row.findViewById(R.id.listAppIcon)).setImageDrawable(app.getIcon(context.getPackageManager()));
		((TextView) row.findViewById(R.id.listAppName)).setText(app.getLabel());
		return row;
	}
}
