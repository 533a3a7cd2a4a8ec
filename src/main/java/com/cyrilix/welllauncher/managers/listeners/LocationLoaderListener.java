/*
 * Callbacks for a location search: start, results, no results, no connection or a generic error,
 * used to drive a list and its empty state.
 */
package com.cyrilix.welllauncher.managers.listeners;

import com.cyrilix.welllauncher.items.Location;

import java.util.ArrayList;

public interface LocationLoaderListener {
	public void onLoadStart();

	public void onLoadFinish(ArrayList<Location> locations);

	public void onLoadFinishEmpty();

	public void onConnectionNotAvailable();

	public void onError();
}
