/*
 * Builds, on an AsyncTask, the list of activities that the package manager reports for the MAIN
 * action with the LAUNCHER category, and hands it to an AppsLoaderListener sorted by name.
 * startAppsLoader runs the task. onPreExecute and onPostExecute notify the listener on either side
 * of doInBackground, which filters the entries through needApp and turns each kept one into an
 * AppItem. When the hidden filter is on, the task first reloads the HidedAppsManager list from its
 * file, because isHidedApp only checks the copy held in memory.
 */
package com.cyrilix.welllauncher.managers;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.AsyncTask;
import android.os.Process;

import com.cyrilix.welllauncher.MainApplication;
import com.cyrilix.welllauncher.items.AppItem;
import com.cyrilix.welllauncher.managers.listeners.AppsLoaderListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AppsManager	{

	private AppsLoaderListener	listener;

	Context						context;
	private PackageManager		packageManager;
	/**
	 * Shared with the caller when one is passed, so both see the same in-memory hidden list;
	 * otherwise a new one is made from the context.
	 */
	private HidedAppsManager	hidedAppsManager;

	public AppsManager(Context _context, HidedAppsManager _hidedAppsManager)	{
		// Set the context
		context = _context;

		// Get the package manager
		packageManager = context.getPackageManager();

		// Get the hided list manager
		if (_hidedAppsManager != null)	{
			hidedAppsManager = _hidedAppsManager;
		} else	{
			try {
				hidedAppsManager = new HidedAppsManager(context);
			} catch (IOException e) {}
		}
	}

	public AppsManager(Context _context, HidedAppsManager _hidedAppsManager, AppsLoaderListener _listener)	{
		this(_context, _hidedAppsManager);

		// Set the defined listener
		listener = _listener;
	}
	
	public AppsLoaderListener getAppsLoaderListener()	{
		return listener;
	}
	
	public void setAppsLoaderListener(AppsLoaderListener _listener)	{
		listener = _listener;
	}

	/**
	 * Decides whether a resolved activity goes into the list. Entries from package
	 * com.cyrilix.welllauncher are always dropped; when _hided is true, activities whose class
	 * name is in the hidden list are dropped too. For example, with _hided false a hidden activity
	 * is still kept.
	 */
	public boolean needApp(ResolveInfo _item, boolean _hided)	{
		boolean result = true;

		if (!_hided)	{
			if (_item.activityInfo.packageName.equals("com.cyrilix.welllauncher"))	{
				result = false;
			}
		} else	{
			if (_item.activityInfo.packageName.equals("com.cyrilix.welllauncher") ||
					hidedAppsManager.isHidedApp(_item.activityInfo.name)) {
				result = false;
			}
		}

		return result;
	}

	/**
	 * Returns at once; the result arrives later through the listener's onPostExecute.
	 */
	public void startAppsLoader(boolean _hided)	{
		new AppsLoader().execute(new Boolean[]{_hided});
	}

	private class AppsLoader extends AsyncTask<Boolean, Void, ArrayList<AppItem>>	{
		@Override
		protected void onPreExecute()	{
			// Use the application's class loader on this thread
			Thread.currentThread().setContextClassLoader(MainApplication.class.getClassLoader());

			// With no listener set, the NullPointerException is swallowed and the call is skipped.
			try	{
				listener.onPreExecute();
			} catch (NullPointerException e)	{}
		}

		@Override
		protected ArrayList<AppItem> doInBackground(Boolean... _hided)	{
			// Use the application's class loader on this thread
			Thread.currentThread().setContextClassLoader(MainApplication.class.getClassLoader());

			Process.setThreadPriority(Process.THREAD_PRIORITY_DEFAULT);

			// Refreshes the hidden list from disk before needApp consults it.
			if (_hided[0])	{ hidedAppsManager.getHidedApps(); }

			Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
			mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);

			List<ResolveInfo> appsList = packageManager.queryIntentActivities(mainIntent, 0);

			ArrayList<AppItem> apps = new ArrayList<AppItem>(appsList.size());

			for (int i = 0; i < appsList.size(); i++) {
				ResolveInfo item = appsList.get(i);

				if (needApp(item, _hided[0]))	{
					AppItem app = new AppItem();

					app.setPackageName(item.activityInfo.packageName);
					app.setActivityName(item.activityInfo.name);
					app.setLabel(item.loadLabel(packageManager).toString());
					// An app counts as a system app when its ApplicationInfo flags have
					// FLAG_SYSTEM set.
					app.setSystemApp(((item.activityInfo.applicationInfo.flags) & ApplicationInfo.FLAG_SYSTEM) != 0);

					apps.add(app);
				}
			}

			// Sorting by AppItem's name comparator makes the order independent of the order the
			// package manager returned.
			Collections.sort(apps, AppItem.AppItemNameComparator);

			return apps;
		}

		@Override
		protected void onPostExecute(ArrayList<AppItem> _result)	{
			// Use the application's class loader on this thread
			Thread.currentThread().setContextClassLoader(MainApplication.class.getClassLoader());

			// Call for garbage collector
			System.gc();

			try	{
				listener.onPostExecute(_result);
			} catch (NullPointerException e)	{}
		}
	}
}
