/*
 * Keeps a list of activity class names the user has hidden, stored in the private file
 * hide_list.dat as an int count followed by that many strings written with writeUTF. isHidedApp
 * reads only the in-memory list, so getHidedApps must run first. addHidedApp and removeHidedApp
 * each reload the list, edit it and rewrite the file. CheckHidedApps prunes names whose activities
 * no longer appear among the launcher activities.
 */
package com.cyrilix.welllauncher.managers;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.AsyncTask;

import com.cyrilix.welllauncher.MainApplication;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class HidedAppsManager {
	PackageManager	pm;
	Context			context;

	static final String hideAppFileName = "hide_list.dat";

	/**
	 * Makes sure the file exists so that openFileInput later finds it; on a new empty file readInt
	 * throws EOFException, which getHidedApps catches, leaving the list empty.
	 */
	public HidedAppsManager(Context _context) throws IOException {
		context = _context;

		pm = context.getPackageManager();

		hidedApps = new ArrayList<String>();
		
		File	dataDir = context.getFilesDir();
		
		if (!dataDir.exists()) {
			dataDir.mkdir();
		}
		
		File	hideAppFile = new File(dataDir, hideAppFileName);
		
		if (!hideAppFile.exists()) {
			hideAppFile.createNewFile();
		}
	}

	ArrayList<String> hidedApps;

	public void setHidedApps() {
		try {
			// The list is sorted before writing, so the file does not keep the order in which
			// names were added.
			Collections.sort(hidedApps);

			DataOutputStream os = new DataOutputStream(
					context.openFileOutput(hideAppFileName, Context.MODE_PRIVATE));

			os.writeInt(hidedApps.size());

			for (String s: hidedApps)	{
				os.writeUTF(s);
			}

			os.flush();
			os.close();
		} catch (IOException e) {}
	}

	public void getHidedApps()	{
		hidedApps.clear();

		// The list is cleared first, so on a read error it holds only the entries read before the
		// failure.
		try	(DataInputStream	is = new DataInputStream(
				context.openFileInput(hideAppFileName))) {
			int	size = is.readInt();

			for (int i = 0; i < size; i++)	{
				hidedApps.add(is.readUTF());
			}
		} catch (IOException e) {}
	}

	public void addHidedApp(String _app)	{
		getHidedApps();

		hidedApps.add(_app);

		setHidedApps();
	}

	public void removeHidedApp(String _app)	{
		getHidedApps();

		hidedApps.remove(hidedApps.indexOf(_app));

		setHidedApps();
	}

	public boolean isHidedApp(String _name)	{
		boolean	result = false;

		for (String item: hidedApps)	{
			if (item.equals(_name))	{
				result = true;
				break;
			}
		}

		return result;
	}

	public class CheckHidedApps extends AsyncTask<Void, Void, Void>	{
		@Override
		protected Void doInBackground(Void... _void)	{
			// Use the application's class loader on this thread
			Thread.currentThread().setContextClassLoader(MainApplication.class.getClassLoader());

			Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
			mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);

			List<ResolveInfo> appsList = pm.queryIntentActivities(mainIntent, 0);
			
			getHidedApps();
			
			// Drop hidden entries whose activities are no longer installed
			for (int i = 0; i < hidedApps.size(); i++)	{
				boolean	founded = false;
				
				for (int j = 0; j < appsList.size(); j++)	{
					ResolveInfo	item = appsList.get(j);
					
					if (item.activityInfo.name.equals(hidedApps.get(i))) {
						founded = true;
						break;
					}
				}
				
				// Stepping i back after a removal keeps the next entry from being skipped: with
				// [A, B] and A missing, A is removed, i goes to -1 and then 0, and B is checked.
				if (!founded)	{ hidedApps.remove(i); i--; }
			}
			
			setHidedApps();
			
			return null;
		}
	}

	public void startCheckHidedApps()	{
		new CheckHidedApps().execute(null, null);
	}
}
