/*
 * Holds the launcher's alert dialogs as static helpers. The first-boot dialog cannot be dismissed
 * without a choice: opening the wizard starts FirstConfigActivity, while skipping marks the first
 * boot done, stores the version and refreshes the home screen. The other dialogs share
 * showMessage, which shows a title, a message and an OK button.
 */
package com.cyrilix.welllauncher.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;

import com.cyrilix.welllauncher.MainActivity;
import com.cyrilix.welllauncher.R;
import com.cyrilix.welllauncher.settings.SettingsActivity;
import com.cyrilix.welllauncher.wizard.FirstConfigActivity;

/**
 * The launcher's dialogs.
 */
public class DialogCollection {

	/**
	 * Offers the first-run wizard. Skipping it stores FIRST_BOOT false and the version, then
	 * loads the home screen.
	 */
	public static void showFirstBootDialog(final MainActivity activity, final SharedPreferences prefs) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(R.string.welcomeTitleWizard);
		builder.setMessage(R.string.welcomeDescWizard);
		// Not cancelable, so back or an outside tap cannot close it and one of the two buttons
		// must be chosen.
		builder.setCancelable(false);
		builder.setPositiveButton(R.string.openWizard, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// Nothing is stored here; FIRST_BOOT stays as it was.
				activity.startActivity(new Intent(activity, FirstConfigActivity.class));
			}
		});
		builder.setNegativeButton(R.string.skip, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// commit writes at once, before updateVersion and the refresh run.
				prefs.edit().putBoolean(SettingsActivity.FIRST_BOOT, false).commit();
				SettingsActivity.updateVersion(activity);
				// A null ChangesStatus is passed here.
				activity.needRefresh(null);
			}
		});
		builder.show();
	}

	public static void showLocalizationNotAvailableDialog(Context context) {
		showMessage(context, R.string.localizationNotEnabledTitle, R.string.localizationNotEnabledDesc);
	}

	public static void showShortcutsNotEnabledDialog(Context context) {
		showMessage(context, R.string.shortcutsNotEnabled, R.string.shortcutsNotEnabledDesc);
	}

	public static void showConnectionNotAvailableDialog(Context context) {
		showMessage(context, R.string.connectionNotAvailable, R.string.connectionNotAvailableDialogDesc);
	}

	/**
	 * The OK button has no listener, so it only closes the dialog.
	 */
	private static void showMessage(Context context, int title, int message) {
		new AlertDialog.Builder(context)
				.setTitle(title)
				.setMessage(message)
				.setPositiveButton(android.R.string.ok, null)
				.show();
	}
}
