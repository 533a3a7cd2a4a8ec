/*
 * Turns found places into two-line rows for the city search list. setNewData swaps the list
 * without notifying the view, while clear empties it and notifies at once.
 */
package com.cyrilix.welllauncher.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cyrilix.welllauncher.R;
import com.cyrilix.welllauncher.items.Location;

import java.util.ArrayList;

/**
 * Rows of the city search: the city, then its postal code and country.
 */
public class LocationListAdapter extends BaseAdapter {

	private ArrayList<Location> locations;
	private Context context;

	public LocationListAdapter(Context context, ArrayList<Location> locations) {
		this.context = context;
		this.locations = locations;
	}

	public void setNewData(ArrayList<Location> locations) {
		this.locations = locations;
	}

	public void clear() {
		locations = new ArrayList<Location>();
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return locations.size();
	}

	@Override
	public Location getItem(int position) {
		return locations.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = LayoutInflater.from(context).inflate(R.layout.list_custom_location, parent, false);
		Location location = locations.get(position);
		((TextView) row.findViewById(R.id.city)).setText(location.getCity());
		((TextView) row.findViewById(R.id.cityData)).setText(location.getPostalCode().isEmpty()
				? location.getCountry() : location.getPostalCode() + ", " + location.getCountry());
		return row;
	}
}
