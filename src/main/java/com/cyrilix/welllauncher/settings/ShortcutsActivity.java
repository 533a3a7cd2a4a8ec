/*
 * Shows the stored shortcuts in a drag-and-drop list. ShortcutsManager loads them and the listener
 * builds the adapter; drops and flings change the manager's list and save it at once.
 * ChangesStatus records what changed, and onPause hands it to the home activity so it can refresh.
 */
package com.cyrilix.welllauncher.settings;

import android.app.Activity;
import android.os.Bundle;

import com.cyrilix.welllauncher.MainActivity;
import com.cyrilix.welllauncher.R;
import com.cyrilix.welllauncher.adapters.AppListAdapter;
import com.cyrilix.welllauncher.items.AppItem;
import com.cyrilix.welllauncher.items.ChangesStatus;
import com.cyrilix.welllauncher.managers.ShortcutsManager;
import com.cyrilix.welllauncher.managers.listeners.ShortcutsLoaderListener;
import com.kanak.emptylayout.EmptyLayout;
import com.mobeta.android.dslv.DragSortListView;

import java.util.ArrayList;

/**
 * Lists the shortcuts in their order: a drop moves one, a fling removes one. Each change is saved
 * at once and reaches the home screen when this screen pauses.
 */
public class ShortcutsActivity extends Activity {

	ShortcutsManager shortcutsManager;
	DragSortListView listView;
	AppListAdapter adapter;
	EmptyLayout emptyLayout;
	/**
	 * Collects flags for the whole visit; it is sent on every pause and never reset here.
	 */
	ChangesStatus changes;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings_shortcuts_activity);

		changes = new ChangesStatus();
		listView = (DragSortListView) findViewById(R.id.list_shortcuts_settings);
		emptyLayout = new EmptyLayout(this, listView);
		emptyLayout.setEmptyMessage(getString(R.string.emptyLayoutShortcutsEmpty));
		emptyLayout.setLoadingMessage(getString(R.string.emptyLayoutLoading));
		emptyLayout.showLoading();

		shortcutsManager = new ShortcutsManager(this, new ShortcutsLoaderListener() {
			public void onLoadStart() {
			}

			// Each load, including the one after every save, gets a new adapter on the loaded
			// list.
			public void onLoadFinish(ArrayList<AppItem> apps) {
				adapter = new AppListAdapter(ShortcutsActivity.this, apps);
				listView.setAdapter(adapter);
				emptyLayout.showEmpty();
			}
		});

		listView.setDropListener(new DragSortListView.DropListener() {
			public void drop(int from, int to) {
				shortcutsManager.changeAppPosition(from, to);
				save();
			}
		});
		listView.setRemoveListener(new DragSortListView.RemoveListener() {
			public void remove(int which) {
				shortcutsManager.removeApp(which);
				// Removing the last shortcut also marks the layout changed, besides the list.
				if (shortcutsManager.getShortcutsNumber() == 0) {
					changes.setLayoutChanged(true);
				}
				save();
			}
		});

		shortcutsManager.startShortcutsLoader();
	}

	/**
	 * Stores the list, which also hands it to the loader's listener and so to the list view.
	 */
	private void save() {
		changes.setShortcutsListChanged(true);
		shortcutsManager.setApps();
	}

	@Override
	protected void onPause() {
		try {
			// thisActivity can be null when the home activity is not running; the catch lets the
			// pause go on without a refresh.
			MainActivity.thisActivity.needRefresh(changes);
		} catch (NullPointerException e) {
		}
		super.onPause();
	}
}
