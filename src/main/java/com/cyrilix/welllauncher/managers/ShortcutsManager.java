/*
 * Keeps the user's ordered list of shortcut AppItems, stored with Java serialization in the
 * private file shortcuts_list.dat. getApps reads the file into memory, and the add, remove and
 * move methods edit only that in-memory list. setApps writes the list back, records in the
 * SHORTCUTS_EMPTY preference whether it is empty, and passes it to the listener. ShortcutsLoader
 * runs getApps on a background thread and delivers the list, while startCheckShortcuts uses a
 * separate instance to prune and rewrite the file.
 */
package com.cyrilix.welllauncher.managers;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.os.AsyncTask;
import android.os.Process;
import android.preference.PreferenceManager;

import com.cyrilix.welllauncher.MainApplication;
import com.cyrilix.welllauncher.items.AppItem;
import com.cyrilix.welllauncher.managers.listeners.ShortcutsLoaderListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

@SuppressLint("CommitPrefEdits")
public class ShortcutsManager {
	private SharedPreferences		prefs;

	private ArrayList<AppItem>		shortcuts;

	private ShortcutsLoaderListener	listener;

	private File					shortcutsFile;

	/**
	 * Becomes true only after the file has been read and cast successfully.
	 */
	private boolean					firstLoad			= false;
	/**
	 * Set by any call to setShortcutsLoaderListener, even one that passes null.
	 */
	private boolean					listenerRegistered	= false;

	static final String shortcutsFileName = "shortcuts_list.dat";

	public ShortcutsManager(Context _context) {
		prefs = PreferenceManager.getDefaultSharedPreferences(_context);

		shortcuts = new ArrayList<AppItem>();

		File dataDir = _context.getFilesDir();

		if (!dataDir.exists()) {
			dataDir.mkdir();
		}

		shortcutsFile = new File(dataDir, shortcutsFileName);

		// An existing file is left alone so saved shortcuts are kept; a failure to create one is
		// only printed.
		if (!shortcutsFile.exists()) {
			try {
				shortcutsFile.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	public ShortcutsManager(Context _context, ShortcutsLoaderListener _listener) {
		this(_context);

		setShortcutsLoaderListener(_listener);
	}

	public ShortcutsLoaderListener getShortcutsLoaderListener() {
		return listener;
	}

	public void setShortcutsLoaderListener(ShortcutsLoaderListener _listener) {
		listener = _listener;

		listenerRegistered = true;
	}

	public void startShortcutsLoader() {
		new ShortcutsLoader().execute(null, null);
	}

	public void setApps() {
		// commit writes the preference synchronously, before the file is written.
		prefs.edit().putBoolean("SHORTCUTS_EMPTY", shortcuts.isEmpty()).commit();

		try	(FileOutputStream	fos = new FileOutputStream(shortcutsFile);
				ObjectOutputStream	os = new ObjectOutputStream(fos)) {
			os.writeObject(shortcuts);
		} catch (IOException e) {}

		try	{
			listener.onLoadFinish(shortcuts);
		} catch (NullPointerException e)	{}
	}

	/**
	 * A null argument keeps the current list and still saves it.
	 */
	public void setApps(ArrayList<AppItem> _shortcuts) {
		if (_shortcuts != null) {
			shortcuts = _shortcuts;
		}

		setApps();
	}

	/**
	 * Rejects an item equal to one already present and returns false; nothing is saved until
	 * setApps runs.
	 */
	public boolean addApp(AppItem _shortcut) {
		boolean result = true;

		// Find for dublicates before addition
		for (int i = 0; i < shortcuts.size(); i++) {
			if (shortcuts.get(i).equals(_shortcut)) {
				result = false;
				break;
			}
		}

		if (result) {
			shortcuts.add(_shortcut);
		}

		return result;
	}

	public boolean addApp(int _pos, AppItem _shortcut) {
		boolean result = true;

		// Find for dublicates before addition
		for (int i = 0; i < shortcuts.size(); i++) {
			if (shortcuts.get(i).equals(_shortcut)) {
				result = false;
				break;
			}
		}

		if (result) {
			// Same duplicate rule as addApp; _pos must lie between 0 and the list size, as
			// ArrayList.add requires.
			this.shortcuts.add(_pos, _shortcut);
		}

		return result;
	}

	public void removeApp(int _pos)	{
		shortcuts.remove(_pos);
	}

	public void removeApp(AppItem _app)	{
		for (int i = 0; i < shortcuts.size(); i++)	{
			if (shortcuts.get(i).equals(_app))	{
				shortcuts.remove(i);
				break;
			}
		}
	}

	public AppItem getApp(int _pos) {
		return shortcuts.get(_pos);
	}

	/**
	 * _newPos indexes the list after the removal: with [A, B, C], moving 0 to 2 gives [B, C] and
	 * then [B, C, A].
	 */
	public void changeAppPosition(int _oldPos, int _newPos) {
		AppItem item = shortcuts.get(_oldPos);

		shortcuts.remove(_oldPos);

		shortcuts.add(_newPos, item);
	}

	public ArrayList<AppItem> getLocalApps() {
		return shortcuts;
	}

	public int getShortcutsNumber() {
		return shortcuts.size();
	}

	@SuppressWarnings("unchecked")
	public void getApps() {
		// On a new empty file the ObjectInputStream header read fails; the exception is caught,
		// shortcuts keeps its previous contents and firstLoad stays false.
		try	(FileInputStream	fis = new FileInputStream(shortcutsFile);
				ObjectInputStream	is = new ObjectInputStream(fis)) {
			shortcuts = (ArrayList<AppItem>) is.readObject();

			firstLoad = true;
		} catch (FileNotFoundException e) {} catch (Exception e) {}
	}

	public boolean isFirstLoad() {
		return firstLoad;
	}

	public static void startCheckShortcuts(final Context _context) {
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... _void) {
				// Use the application's class loader on this thread
				Thread.currentThread().setContextClassLoader(MainApplication.class.getClassLoader());

				// A fresh instance without a listener, so its list is separate from any other
				// instance's and the listener call in setApps is skipped.
				ShortcutsManager shortcutsManager = new ShortcutsManager(_context);

				shortcutsManager.getApps();

				// Load apps info
				Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
				mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);

				List<ResolveInfo> appsList = _context.getPackageManager().queryIntentActivities(mainIntent, 0);

				// Remove shortcuts whose activities are no longer installed
				try {
					for (int i = 0; i < shortcutsManager.getShortcutsNumber(); i++) {
						boolean founded = false;

						for (int j = 0; j < appsList.size(); j++) {
							ResolveInfo item = appsList.get(j);

							if (item.activityInfo.name.equals(shortcutsManager.getApp(i).getActivityName())) {
								founded = true;
								break;
							}
						}

						// Stepping i back after a removal keeps the next shortcut from being
						// skipped, since the list has shifted left by one.
						if (!founded) { shortcutsManager.removeApp(i); i--; }
					}

					// Rewrites the file and the SHORTCUTS_EMPTY flag even when nothing was
					// removed.
					shortcutsManager.setApps();
				} catch (NullPointerException e) {}

				return null;
			}
		}.execute(null, null);
	}

	private class ShortcutsLoader extends AsyncTask<Void, Void, Void> {
		@Override
		protected void onPreExecute() {
			// Use the application's class loader on this thread
			Thread.currentThread().setContextClassLoader(MainApplication.class.getClassLoader());

			if (listener != null) {
				listener.onLoadStart();
			}
		}

		@Override
		protected Void doInBackground(Void... _void) {
			// Use the application's class loader on this thread
			Thread.currentThread().setContextClassLoader(MainApplication.class.getClassLoader());

			Process.setThreadPriority(Process.THREAD_PRIORITY_DEFAULT);

			getApps();

			return null;
		}

		@Override
		protected void onPostExecute(Void _result) {
			// Use the application's class loader on this thread
			Thread.currentThread().setContextClassLoader(MainApplication.class.getClassLoader());

			try	{
				// shortcuts was replaced in doInBackground, so this hands over the list just read,
				// or the previous one if reading failed.
				listener.onLoadFinish(shortcuts);
			} catch (NullPointerException e)	{}
		}
	}

	public boolean isListenerRegistered()	{
		return listenerRegistered;
	}
}
