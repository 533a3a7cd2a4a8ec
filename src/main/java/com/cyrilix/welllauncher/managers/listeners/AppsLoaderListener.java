/*
 * Callbacks for an app-list load: one before it starts and one with the loaded AppItem list.
 */
package com.cyrilix.welllauncher.managers.listeners;

import com.cyrilix.welllauncher.items.AppItem;

import java.util.ArrayList;

public interface AppsLoaderListener {
	public void onPreExecute();

	public void onPostExecute(ArrayList<AppItem> items);
}
