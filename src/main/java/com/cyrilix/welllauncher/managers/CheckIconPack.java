/*
 * Clears the ICON_PACK preference on a background thread when it names a package that is not
 * installed, so later reads fall back to the "system" default.
 */
package com.cyrilix.welllauncher.managers;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.preference.PreferenceManager;

import com.cyrilix.welllauncher.MainApplication;
import com.cyrilix.welllauncher.utils.Utils;

public class CheckIconPack extends AsyncTask<Void, Void, Void>	{

	PackageManager packageManager;
	SharedPreferences prefs;

	public CheckIconPack(Context _context)	{
		packageManager = _context.getPackageManager();
		prefs = PreferenceManager.getDefaultSharedPreferences(_context);
	}

	@Override
	protected Void doInBackground(Void... _void)	{
		// Use the application's class loader on this thread
		Thread.currentThread().setContextClassLoader(MainApplication.class.getClassLoader());

		// A missing key yields "system", which stands for the built-in icons and is never checked
		// against installed packages.
		String iconPack = prefs.getString("ICON_PACK", "system");

		// Drop the stored icon pack if its package is no longer installed
		if (!iconPack.equals("system") && !Utils.isPackageInstalled(iconPack, packageManager))	{
			prefs.edit().remove("ICON_PACK").commit();
		}

		return null;
	}
}
