/*
 * Callbacks for loading shortcuts: one at the start and one with the loaded AppItem list.
 */
package com.cyrilix.welllauncher.managers.listeners;

import com.cyrilix.welllauncher.items.AppItem;

import java.util.ArrayList;

public interface ShortcutsLoaderListener {
	
	public void onLoadStart();

	public void onLoadFinish(ArrayList<AppItem> items);
}
