package com.cyrilix.welllauncher;

import android.app.Application;

import com.cyrilix.welllauncher.managers.CheckIconPack;
import com.cyrilix.welllauncher.managers.HidedAppsManager;
import com.cyrilix.welllauncher.managers.ShortcutsManager;

import java.io.IOException;

/**
 * The launcher's Application. At start it drops the icon pack, hidden apps and shortcuts whose
 * apps are no longer installed.
 */
public class MainApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();

		new CheckIconPack(this).execute();
		try {
			new HidedAppsManager(this).startCheckHidedApps();
		} catch (IOException e) {
		}
		ShortcutsManager.startCheckShortcuts(this);
	}
}
