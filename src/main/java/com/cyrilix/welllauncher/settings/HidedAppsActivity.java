/*
 * Settings screen listing launcher activities that the user has hidden. onCreate builds the views
 * and calls loadActivity, which opens HidedAppsManager and starts HidedAppUpdater. In the
 * background the task queries every launcher activity, keeps those the manager marks as hidden,
 * excluding this launcher's own package, and sorts them by name. On completion it shows an empty
 * state or fills the list. The adapter and click listener are created on the first non-empty load
 * and only fed the new list afterwards. HidedAppsListListener uses thisActivity and changes to
 * reload the screen and record edits, and onPause forwards those edits to MainActivity.
 */
package com.cyrilix.welllauncher.settings;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.ListView;

import com.kanak.emptylayout.EmptyLayout;
import com.cyrilix.welllauncher.MainActivity;
import com.cyrilix.welllauncher.R;
import com.cyrilix.welllauncher.adapters.AppListAdapter;
import com.cyrilix.welllauncher.items.AppItem;
import com.cyrilix.welllauncher.items.ChangesStatus;
import com.cyrilix.welllauncher.managers.HidedAppsManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class HidedAppsActivity extends Activity {
	PackageManager pm;
	ListView listView;
	AppListAdapter adapter;
	Resources r;
	HidedAppsListListener listener;
	/**
	 * Static reference set in loadActivity; the task uses it as the context for the adapter and
	 * the click listener.
	 */
	static HidedAppsActivity thisActivity;
	EmptyLayout emptyLayout;
	HidedAppsManager hidedAppsManager;
	ArrayList<AppItem> apps;
	/**
	 * Public so HidedAppsListListener can flag drawer changes; handed to MainActivity on every
	 * pause.
	 */
	public ChangesStatus changes;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings_hided_apps_activity);
		r = getResources();
		listView = (ListView) findViewById(R.id.listHidedApps);
		emptyLayout = new EmptyLayout(this, listView);
		changes = new ChangesStatus();
		
		loadActivity();
	}

	/**
	 * Also called by HidedAppsListListener after an app is unhidden, so each call recreates the
	 * manager and queries again.
	 */
	public void loadActivity() 
	{
		thisActivity = this;
		
		try {
			hidedAppsManager = new HidedAppsManager(this);
		} catch (IOException e1) {
			// Without the hidden-apps store the list can't be read, so the error state is shown.
			emptyLayout.setErrorMessage(e1.getLocalizedMessage());
			emptyLayout.showError();
			return;
		}
		
		pm = getPackageManager();

		hidedAppUpdaterExecute();
	}

	public void hidedAppUpdaterExecute()
	{
		new HidedAppUpdater().execute(null, null);
	}
	
	@Override
	public void onPause(){
		try {
			// An NPE here, such as when MainActivity.thisActivity is null, is ignored so that
			// super.onPause still runs.
			MainActivity.thisActivity.needRefresh(changes);
		} catch(NullPointerException e) {}
		
		super.onPause();
	}

	private class HidedAppUpdater extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
			// The adapter is null until the first non-empty load.
			if (adapter != null) {
				adapter.clear();
			}
			emptyLayout.setLoadingMessage(r.getString(R.string.emptyLayoutLoading));
			emptyLayout.showLoading();
		}

		@Override
		protected Void doInBackground(Void... params) {
			// Called before the loop below queries isHidedApp; its return value isn't used here.
			hidedAppsManager.getHidedApps();

			Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
			mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
			List<ResolveInfo> appsList = pm.queryIntentActivities(mainIntent, 0);

			// Empties the previous list, which the adapter and click listener still hold until
			// onPostExecute passes them the new one.
			if (apps != null)
				apps.clear();
			apps = new ArrayList<AppItem>(appsList.size());

			for (int i = 0; i < appsList.size(); i++) {
				ResolveInfo item = appsList.get(i);
				// This launcher's own entry is never listed.
				if (!item.activityInfo.packageName.equals("com.cyrilix.welllauncher")) 
				{
					// Matching is by activity class name, so one package with several launcher
					// activities can have only some of them hidden.
					if (hidedAppsManager.isHidedApp(item.activityInfo.name)) {
						AppItem app = new AppItem();
						app.setPackageName(item.activityInfo.packageName);
						app.setActivityName(item.activityInfo.name);
						app.setLabel(item.loadLabel(pm).toString());
						// System apps are those whose application flags include the FLAG_SYSTEM
						// bit.
						app.setSystemApp((item.activityInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0);
						apps.add(app);
					}
				}
			}

			Collections.sort(apps, AppItem.AppItemNameComparator);
			System.gc();
			return null;
		}

		@Override
		protected void onPostExecute(Void params) {
			// On an empty result the existing adapter is left as it is and only the empty view is
			// shown.
			if (apps.isEmpty()) {
				emptyLayout.setEmptyMessage(r.getString(R.string.emptyLayoutHidedAppsEmpty));
				emptyLayout.showEmpty();
			} 
			else {
				// First non-empty load: the adapter and click listener are created once and bound
				// to the list view.
				if (adapter == null) {
					adapter = new AppListAdapter(thisActivity, apps);
					listView.setAdapter(adapter);
    	
					listener = new HidedAppsListListener(thisActivity, apps, hidedAppsManager);
					listView.setOnItemClickListener(listener);				
				} else {
					adapter.setItems(apps);
					adapter.notifyDataSetChanged();
					listener.setItems(apps);
				}
			}
			
			System.gc();
		}	
	}
}
