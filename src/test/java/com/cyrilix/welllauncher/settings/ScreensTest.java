/*
 * Tests the screens that settings entries open (hidden apps, shortcuts, changelog) and checks that
 * the home screen shows their edits after it resumes. openFromSettings taps an entry in a fresh
 * SettingsActivity, takes the intent that the tap started and builds the target activity with that
 * same intent, so the screen gets the extras the settings sent. rows and emptyMessage read list
 * adapters and empty views, and app builds AppItems for the shortcuts store. Tests pause home
 * before a screen opens and resume it after the screen pauses, as moving between them would.
 */
package com.cyrilix.welllauncher.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.preference.PreferenceFragment;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.cyrilix.welllauncher.Device;
import com.cyrilix.welllauncher.MainActivity;
import com.cyrilix.welllauncher.R;
import com.cyrilix.welllauncher.items.AppItem;
import com.cyrilix.welllauncher.managers.HidedAppsManager;
import com.cyrilix.welllauncher.managers.ShortcutsManager;
import com.mobeta.android.dslv.DragSortListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

	/** Opens the screen that a settings entry starts, with the intent that it sends. */
	@SuppressWarnings("unchecked")
	static <T extends Activity> ActivityController<T> openFromSettings(String key) throws Exception {
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		SettingsTest.tap((PreferenceFragment) settings.getFragmentManager().findFragmentById(android.R.id.content), key);
		Intent intent = shadowOf(settings).getNextStartedActivity();
		// The class comes from the intent's component name; the unchecked cast trusts the caller's
		// T, so a mismatch only shows as a ClassCastException where the result is used.
		return Robolectric.buildActivity((Class<T>) Class.forName(intent.getComponent().getClassName()), intent).setup();
	}

	/**
	 * Each row is built anew with getView(i, null, list), so labels come from the adapter even for
	 * rows that are not laid out; each row layout needs a listAppName TextView.
	 */
	static List<String> rows(ListView list) {
		List<String> labels = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			labels.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.listAppName)).getText().toString());
		}
		return labels;
	}

	/**
	 * Returns the first child's text of the empty view only while the list is GONE and that view
	 * VISIBLE, else null, which never equals an expected message in waitFor.
	 */
	static String emptyMessage(ListView list) {
		View empty = list.getEmptyView();
		return list.getVisibility() == View.GONE && empty.getVisibility() == View.VISIBLE
				? ((TextView) ((ViewGroup) empty).getChildAt(0)).getText().toString() : null;
	}

	/**
	 * Names match those given to Device.installApp in the tests: "A" gives com.example.a and
	 * com.example.a.MainActivity.
	 */
	static AppItem app(String name) {
		AppItem app = new AppItem();
		app.setPackageName("com.example." + name.toLowerCase());
		app.setActivityName("com.example." + name.toLowerCase() + ".MainActivity");
		app.setLabel(name);
		return app;
	}

	@Test
	public void hiddenAppsOpenShowAgainAndDetails() throws Exception {
		Device.installApp("com.example.zeta", "Zeta", false);
		Device.installApp("com.example.alpha", "alpha", false);
		Device.installApp("com.example.maps", "Maps", false);
		new HidedAppsManager(Device.context()).addHidedApp("com.example.zeta.MainActivity");
		new HidedAppsManager(Device.context()).addHidedApp("com.example.alpha.MainActivity");
		ActivityController<MainActivity> home = Device.startHome("FIRST_BOOT=false", "VERSION=20");
		// Zeta and alpha are hidden before home starts, so Maps alone is in the drawer.
		assertEquals(List.of("Maps"), Device.labels((GridView) home.get().findViewById(R.id.gridDrawer)));
		home.pause();
		ActivityController<HidedAppsActivity> screen = openFromSettings("HIDE_APPS");
		ListView list = (ListView) screen.get().findViewById(R.id.listHidedApps);
		Device.waitFor(() -> list.getAdapter() != null);
		// alpha comes before Zeta, so the list is not in plain String order, where uppercase "Z"
		// sorts before lowercase "a".
		assertEquals(List.of("alpha", "Zeta"), rows(list));

		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("alpha", shadowOf(dialog).getTitle().toString());
		// The dialog's items by index: 0 launches the app, 2 opens its details settings and 1
		// unhides it, as the steps below show.
		shadowOf(dialog).clickOnItem(0);
		assertEquals("com.example.alpha.MainActivity", shadowOf(screen.get()).getNextStartedActivity().getComponent().getClassName());
		// A null view still brings up row 0's dialog again.
		list.performItemClick(null, 0, 0);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		Intent details = shadowOf(screen.get()).getNextStartedActivity();
		assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, details.getAction());
		assertEquals("package:com.example.alpha", details.getDataString());
		list.performItemClick(null, 0, 0);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Device.waitFor(() -> list.getAdapter().getCount() == 1);
		assertEquals(List.of("Zeta"), rows(list));

		screen.pause();
		home.resume();
		// After home resumes, the unhidden alpha joins Maps in the drawer, giving two cells.
		Device.waitFor(() -> Device.labels((GridView) home.get().findViewById(R.id.gridDrawer)).size() == 2);
		assertEquals(List.of("alpha", "Maps"), Device.labels((GridView) home.get().findViewById(R.id.gridDrawer)));
	}

	@Test
	public void noHiddenAppsShowsTheEmptyMessage() throws Exception {
		ListView list = (ListView) openFromSettings("HIDE_APPS").get().findViewById(R.id.listHidedApps);
		Device.waitFor(() -> Device.context().getString(R.string.emptyLayoutHidedAppsEmpty).equals(emptyMessage(list)));
	}

	@Test
	public void shortcutsScreenMovesAndRemovesAndTheHomeGridFollows() throws Exception {
		for (String name : new String[] { "A", "B", "C" }) {
			Device.installApp("com.example." + name.toLowerCase(), name, false);
		}
		// The shortcuts are stored before home starts, so its grid shows them from the first
		// layout.
		new ShortcutsManager(Device.context()).setApps(new ArrayList<AppItem>(List.of(app("A"), app("B"), app("C"))));
		ActivityController<MainActivity> home = Device.startHome("FIRST_BOOT=false", "VERSION=20", "SHORTCUTS_ENABLED=true");
		GridView grid = (GridView) home.get().findViewById(R.id.shortcutsGrid);
		assertEquals(List.of("A", "B", "C"), Device.labels(grid));
		home.pause();
		ActivityController<ShortcutsActivity> screen = openFromSettings("MANAGE_SHORTCUTS");
		DragSortListView list = (DragSortListView) screen.get().findViewById(R.id.list_shortcuts_settings);
		Device.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
		assertEquals(List.of("A", "B", "C"), rows(list));

		// Moving index 0 to 2 turns A, B, C into B, C, A, and removing index 1 then drops C.
		list.moveItem(0, 2);
		Device.waitFor(() -> rows(list).equals(List.of("B", "C", "A")));
		list.removeItem(1);
		Device.waitFor(() -> rows(list).equals(List.of("B", "A")));
		screen.pause();
		home.resume();
		// The same grid object is read after resume, so home updates its existing view with the
		// new order.
		Device.waitFor(() -> Device.labels(grid).equals(List.of("B", "A")));

		home.pause();
		screen.resume();
		list.removeItem(0);
		Device.waitFor(() -> rows(list).equals(List.of("A")));
		list.removeItem(0);
		// Removing the last shortcut shows the empty message, and home then hides its shortcuts
		// layout.
		Device.waitFor(() -> Device.context().getString(R.string.emptyLayoutShortcutsEmpty).equals(emptyMessage(list)));
		screen.pause();
		home.resume();
		assertEquals(View.GONE, home.get().findViewById(R.id.shortcutsLayout).getVisibility());
	}

	@Test
	public void changelogShowsTheCurrentVersion() throws Exception {
		ListView changelog = (ListView) ((ViewGroup) openFromSettings("ABOUT_US_CHANGELOG").get()
				.findViewById(android.R.id.content)).getChildAt(0);
		// The list is expected to hold exactly four rows, with the version header at index 0.
		Device.waitFor(() -> changelog.getAdapter() != null && changelog.getAdapter().getCount() == 4);
		View header = changelog.getAdapter().getView(0, null, changelog);
		assertTrue(((TextView) header.findViewById(it.gmariotti.changelibs.R.id.chg_headerVersion)).getText().toString().contains("2.0"));
	}
}
