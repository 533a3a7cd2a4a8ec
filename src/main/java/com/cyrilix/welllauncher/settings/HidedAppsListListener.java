/*
 * Handles taps on the hidden-apps list. A tap stores the position and opens a dialog titled with
 * the app label, whose entries come from R.array.hidedAppsDialog. The chosen index then launches
 * the app, unhides it and reloads the screen, or opens the system app-details page. One object
 * serves as both the item and the dialog listener, so position carries the tapped row from one
 * call to the other.
 */
package com.cyrilix.welllauncher.settings;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;
import android.widget.AdapterView;

import com.cyrilix.welllauncher.R;
import com.cyrilix.welllauncher.items.AppItem;
import com.cyrilix.welllauncher.managers.HidedAppsManager;
import com.cyrilix.welllauncher.utils.Utils;

import java.util.ArrayList;

public class HidedAppsListListener implements	AdapterView.OnItemClickListener, DialogInterface.OnClickListener {
	ArrayList<AppItem> apps;
	HidedAppsManager hidedAppsManager;
	/**
	 * Written by onItemClick and read by onClick; it is only valid for the list that was shown
	 * when the row was tapped.
	 */
	int position;
	HidedAppsActivity activity;

	public HidedAppsListListener(HidedAppsActivity activity, ArrayList<AppItem> apps, HidedAppsManager hidedAppsManager) {
		this.apps = apps;
		this.hidedAppsManager = hidedAppsManager;
		this.activity = activity;
	}

	/**
	 * Replaced after each reload so that positions index the list now on screen.
	 */
	public void setItems(ArrayList<AppItem> items) { 
		this.apps = items;
	}

	public void onItemClick(AdapterView<?> a, View v, int position, long id) {
		this.position = position;
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(apps.get(position).getLabel());
		builder.setItems(R.array.hidedAppsDialog, this);

		AlertDialog alert = builder.create();
		alert.show();
	}

	public void onClick(DialogInterface dialog, int which) {
		// Index follows the order of the dialog's item array: 0 launch, 1 unhide, 2 app details.
		switch (which) {
		case 0:
			activity.startActivity(Utils.getLaunchIntentForActivity(apps.get(position)));
			break;
		case 1:
			hidedAppsManager.removeHidedApp(apps.get(position).getActivityName());
			// Flags the drawer change before reloading, so the next onPause tells MainActivity to
			// refresh its drawer.
			activity.changes.setDrawerListChanged(true);
			activity.loadActivity();
			break;

		case 2:
			// The app-details settings screen expects a "package:" URI naming the package to show.
			Uri packageUri = Uri.parse("package:" + apps.get(position).getPackageName());
			Intent intent = new Intent();
			intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
			intent.setData(packageUri);
			activity.startActivity(intent);
			break;
		}
	}
}
