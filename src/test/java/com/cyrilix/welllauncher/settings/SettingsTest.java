/*
 * Tests the settings screen's PreferenceFragment: that each change reaches MainActivity when it
 * resumes, which entries are enabled, the font, icon-pack and wipe dialogs, the information
 * entries, and the clean-up in MainApplication.onCreate. The settings field holds a controller
 * that open sets up, returning the fragment placed in android.R.id.content; a test that opens
 * settings twice builds a new controller first. tap, choose and pick drive preferences and dialogs
 * and are shared with ScreensTest. iconPackResources supplies a Resources that serves a fixed
 * appfilter for a fake icon pack.
 */
package com.cyrilix.welllauncher.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.preference.PreferenceFragment;
import android.util.Xml;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.cyrilix.welllauncher.Device;
import com.cyrilix.welllauncher.MainActivity;
import com.cyrilix.welllauncher.MainApplication;
import com.cyrilix.welllauncher.R;
import com.cyrilix.welllauncher.items.AppItem;
import com.cyrilix.welllauncher.managers.HidedAppsManager;
import com.cyrilix.welllauncher.managers.ShortcutsManager;
import com.cyrilix.welllauncher.wizard.FirstConfigActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowWebView;

import java.io.StringReader;
import java.lang.reflect.Proxy;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	/**
	 * JUnit makes a new test instance for each test, so each test starts with its own controller
	 * that has not been set up.
	 */
	ActivityController<SettingsActivity> settings = Robolectric.buildActivity(SettingsActivity.class);

	PreferenceFragment open() {
		settings.setup();
		return (PreferenceFragment) settings.get().getFragmentManager().findFragmentById(android.R.id.content);
	}

	/** Taps a preference and returns the dialog that it opens, if any. */
	static AlertDialog tap(PreferenceFragment fragment, String key) {
		// Returns the latest AlertDialog of the whole run, which is an earlier dialog, or null, if
		// this tap opens none.
		fragment.findPreference(key).performClick(fragment.getPreferenceScreen());
		Device.waitFor(() -> true);
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	static void choose(AlertDialog dialog, int item) {
		shadowOf(dialog).clickOnItem(item);
		Device.waitFor(() -> true);
	}

	static void pick(AlertDialog dialog, int value) {
		((NumberPicker) dialog.findViewById(R.id.number_picker)).setValue(value);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Device.waitFor(() -> true);
	}

	@Test
	public void eachChangeReachesTheHomeScreenOnReturn() {
		Device.installApp("com.example.notes", "Notes", false);
		AppItem notes = new AppItem();
		notes.setPackageName("com.example.notes");
		notes.setActivityName("com.example.notes.MainActivity");
		notes.setLabel("Notes");
		new ShortcutsManager(Device.context()).setApps(new ArrayList<AppItem>(java.util.List.of(notes)));
		ActivityController<MainActivity> home = Device.startHome("FIRST_BOOT=false", "VERSION=20", "WEATHER_MY_POS=false");
		MainActivity activity = home.get();
		GridView drawer = (GridView) activity.findViewById(R.id.gridDrawer);
		Device.labels(drawer);
		// The first adapter is kept so a later check can tell when the drawer gets a new one.
		ListAdapter before = drawer.getAdapter();
		home.pause();
		PreferenceFragment fragment = open();

		// OPACITY 200 is 0xC8, hence background 0xC8000000; the other choices map, per the asserts
		// below, to font 2, HH:mm clock, red clock, green date, five columns, hidden labels,
		// animation 3 and shortcuts on.
		pick(tap(fragment, "OPACITY"), 200);
		choose(tap(fragment, "FONT"), 2);
		choose(tap(fragment, "CLOCK_FORMAT"), 1);
		choose(tap(fragment, "CLOCK_COLOR"), 1);
		choose(tap(fragment, "DATE_COLOR"), 4);
		pick(tap(fragment, "GRID_DRAWER_NUM_COLUMNS"), 5);
		tap(fragment, "GRID_DRAWER_SHOW_LABEL");
		choose(tap(fragment, "APP_OPEN_ANIM"), 3);
		tap(fragment, "SHORTCUTS_ENABLED");
		settings.pause();
		home.resume();

		assertEquals(0xC8000000, ((ColorDrawable) activity.findViewById(R.id.mainLayout).getBackground()).getColor());
		TextView clock = (TextView) activity.findViewById(R.id.digitalClock);
		assertTrue(clock.getText().toString().matches("\\d\\d:\\d\\d"));
		// A fresh TextView's typeface is the default, so a difference shows the chosen font was
		// applied.
		assertNotEquals(new TextView(activity).getTypeface(), clock.getTypeface());
		assertEquals(Color.RED, clock.getCurrentTextColor());
		assertEquals(Color.GREEN, ((TextView) activity.findViewById(R.id.textViewDay)).getCurrentTextColor());
		// The cell is read only after the adapter changes, so it comes from the new settings
		// rather than the old adapter.
		Device.waitFor(() -> drawer.getAdapter() != before);
		View cell = Device.cell(drawer, 0);
		Device.waitFor(() -> drawer.getNumColumns() == 5);
		// With labels turned off, cells have no appName view.
		assertNull(cell.findViewById(R.id.appName));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.shortcutsLayout).getVisibility());
		// Launching an app from the drawer uses the chosen opening animation.
		drawer.performItemClick(cell, 0, 0);
		assertEquals(R.anim.bottom_top_enter, shadowOf(activity).getPendingTransitionEnterAnimationResourceId());

		// A new controller is built because open runs setup, which a controller supports only
		// once.
		settings = Robolectric.buildActivity(SettingsActivity.class);
		fragment = open();
		tap(fragment, "WEATHER_ACTIVATE");
		tap(fragment, "SHORTCUTS_ENABLED");
		// Font index 0 brings back the default typeface, as the assert below checks.
		choose(tap(fragment, "FONT"), 0);
		// Home is paused and resumed again so that its resume reads this second round of changes.
		home.pause();
		settings.pause();
		home.resume();
		assertEquals(Typeface.DEFAULT, clock.getTypeface());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.layoutWeather).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.shortcutsLayout).getVisibility());
	}

	@Test
	public void enabledStatesFollowWeatherPositionAndShortcuts() {
		PreferenceFragment fragment = open();
		// A fresh install: opening settings stores no colors or column count, while OPACITY is
		// already stored as 0.
		assertFalse(Device.prefs().contains("CLOCK_COLOR"));
		assertFalse(Device.prefs().contains("DATE_COLOR"));
		assertFalse(Device.prefs().contains("GRID_DRAWER_NUM_COLUMNS"));
		assertEquals(0, Device.prefs().getInt("OPACITY", -1));
		// All four are disabled while weather is off.
		String[] weather = { "WEATHER_MY_POS", "WEATHER_CHOOSE", "WEATHER_UNIT", "WEATHER_UPDATE_FREQUENCE" };
		for (String key : weather) {
			assertFalse(key, fragment.findPreference(key).isEnabled());
		}
		assertFalse(fragment.findPreference("SHORTCUTS_POPUP").isEnabled());
		assertFalse(fragment.findPreference("MANAGE_SHORTCUTS").isEnabled());

		tap(fragment, "WEATHER_ACTIVATE");
		assertTrue(fragment.findPreference("WEATHER_MY_POS").isEnabled());
		// WEATHER_CHOOSE stays disabled while WEATHER_MY_POS is on; tapping it turns that
		// preference off and enables choosing a city.
		assertFalse(fragment.findPreference("WEATHER_CHOOSE").isEnabled());
		assertTrue(fragment.findPreference("WEATHER_UNIT").isEnabled());
		tap(fragment, "WEATHER_MY_POS");
		assertTrue(fragment.findPreference("WEATHER_CHOOSE").isEnabled());
		assertFalse(Device.prefs().getBoolean("WEATHER_MY_POS", true));
		tap(fragment, "SHORTCUTS_ENABLED");
		assertTrue(fragment.findPreference("SHORTCUTS_POPUP").isEnabled());
		assertTrue(fragment.findPreference("MANAGE_SHORTCUTS").isEnabled());

		tap(fragment, "WEATHER_CHOOSE");
		assertEquals(LocationChooserActivity.class.getName(), shadowOf(settings.get()).getNextStartedActivity().getComponent().getClassName());
		tap(fragment, "HIDE_APPS");
		assertEquals(HidedAppsActivity.class.getName(), shadowOf(settings.get()).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void fontDialogShowsEachFontInItsTypefaceAndSavesIt() {
		AlertDialog dialog = tap(open(), "FONT");
		// Rows are built without a parent; each font row is itself a TextView set in its own
		// typeface.
		TextView standard = (TextView) dialog.getListView().getAdapter().getView(0, null, null);
		TextView serif = (TextView) dialog.getListView().getAdapter().getView(1, null, null);
		assertEquals("DejaVu Serif", serif.getText().toString());
		assertNotEquals(standard.getTypeface(), serif.getTypeface());

		choose(dialog, 1);
		// The stored value is the font's file name, not the label that the dialog shows.
		assertEquals("DejaVuSerif.ttf", Device.prefs().getString("FONT", ""));
	}

	/**
	 * A single instance, so assertSame can tell the pack's icon from any other drawable.
	 */
	static final Drawable PACK_ICON = new ColorDrawable(Color.MAGENTA);

	/** Resources of an icon pack whose appfilter lists com.example.notes. */
	static Resources iconPackResources() {
		Resources base = Device.context().getResources();
		// getIdentifier returns 1 for "appfilter" and "notes_icon" and 0, Android's not-found
		// value, otherwise; getXml ignores the id and returns a fixed appfilter, and getDrawable
		// returns PACK_ICON for any id.
		return new Resources(base.getAssets(), base.getDisplayMetrics(), base.getConfiguration()) {
			@Override
			public int getIdentifier(String name, String type, String pack) {
				return name.equals("appfilter") || name.equals("notes_icon") ? 1 : 0;
			}

			@Override
			public XmlResourceParser getXml(int id) {
				try {
					org.xmlpull.v1.XmlPullParser parser = Xml.newPullParser();
					parser.setInput(new StringReader("<resources><item component=\"ComponentInfo{com.example.notes/"
							+ "com.example.notes.MainActivity}\" drawable=\"notes_icon\"/></resources>"));
					// The proxy forwards calls to the pull parser except close, which returns
					// null; close is declared by XmlResourceParser, not by XmlPullParser, so
					// forwarding it would fail.
					return (XmlResourceParser) Proxy.newProxyInstance(getClass().getClassLoader(),
							new Class<?>[] { XmlResourceParser.class },
							(proxy, method, args) -> method.getName().equals("close") ? null : method.invoke(parser, args));
				} catch (Exception e) {
					// Turns checked exceptions into a test failure, since getXml cannot throw
					// them.
					throw new AssertionError(e);
				}
			}

			@Override
			public Drawable getDrawable(int id) {
				return PACK_ICON;
			}
		};
	}

	@Test
	public void anIconPackGivesTheAppsThatItListsTheirIcon() {
		Device.installApp("com.example.notes", "Notes", false);
		Device.installApp("com.example.maps", "Maps", false);
		ComponentName pack = Device.installApp("com.example.pack", "Pack", false);
		// Registers the pack's activity for the action that the icon-pack dialog lists; with it
		// the dialog shows two rows, with Pack at index 1.
		shadowOf(Device.context().getPackageManager()).addIntentFilterForActivity(pack, new IntentFilter("org.adw.launcher.THEMES"));
		// Robolectric hands out these Resources for the pack's package name.
		ShadowPackageManager.resources.put("com.example.pack", iconPackResources());
		ActivityController<MainActivity> home = Device.startHome("FIRST_BOOT=false", "VERSION=20");
		GridView drawer = (GridView) home.get().findViewById(R.id.gridDrawer);
		Device.labels(drawer);
		ListAdapter before = drawer.getAdapter();
		home.pause();

		AlertDialog dialog = tap(open(), "ICON_PACK");
		assertEquals(2, dialog.getListView().getAdapter().getCount());
		View row = dialog.getListView().getAdapter().getView(1, null, dialog.getListView());
		assertEquals("Pack", ((TextView) row.findViewById(R.id.listAppName)).getText().toString());
		choose(dialog, 1);
		assertEquals("com.example.pack", Device.prefs().getString("ICON_PACK", ""));
		settings.pause();
		home.resume();

		// The drawer's cells from before the change are also 3: wait for the new adapter's.
		Device.waitFor(() -> drawer.getAdapter() != before && drawer.getChildCount() == 3);
		// Maps sorts first and Notes second; only Notes is in the appfilter, so only cell 1 gets
		// PACK_ICON.
		assertEquals("Maps", ((AppItem) drawer.getAdapter().getItem(0)).getLabel());
		assertNotEquals(PACK_ICON, ((ImageView) Device.cell(drawer, 0).findViewById(R.id.appIcon)).getDrawable());
		assertSame(PACK_ICON, ((ImageView) Device.cell(drawer, 1).findViewById(R.id.appIcon)).getDrawable());
	}

	@Test
	public void wipeDataAsksThenClearsPreferencesAndFiles() throws Exception {
		Device.storePref("FIRST_BOOT=false");
		// Stores a preference and a hidden app so that there is saved data for the wipe to clear.
		new HidedAppsManager(Device.context()).addHidedApp("x.Main");

		AlertDialog dialog = tap(open(), "WIPE_DATA");
		assertTrue(dialog.isShowing());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Device.waitFor(() -> true);

		assertFalse(Device.prefs().contains("FIRST_BOOT"));
		// The files directory must still exist after the wipe, but be empty.
		assertEquals(0, Device.context().getFilesDir().listFiles().length);
	}

	@Test
	public void informationEntries() {
		PreferenceFragment fragment = open();
		assertEquals("2.0", fragment.findPreference("ABOUT_US_V").getSummary().toString());

		tap(fragment, "SET_AS_DEFAULT");
		Intent home = shadowOf(settings.get()).getNextStartedActivity();
		assertEquals(Intent.ACTION_MAIN, home.getAction());
		assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
		tap(fragment, "EXECUTE_FIRST_CONFIG");
		assertEquals(FirstConfigActivity.class.getName(), shadowOf(settings.get()).getNextStartedActivity().getComponent().getClassName());
		tap(fragment, "ABOUT_US_CHANGELOG");
		assertEquals(ChangelogActivity.class.getName(), shadowOf(settings.get()).getNextStartedActivity().getComponent().getClassName());

		AlertDialog licences = tap(fragment, "ABOUT_US_L");
		assertTrue(licences.isShowing());
		// The licence dialog's view is a WebView whose HTML was loaded with loadDataWithBaseURL.
		ShadowWebView webView = shadowOf((android.webkit.WebView) shadowOf(licences).getView());
		assertTrue(webView.getLastLoadDataWithBaseURL().data.contains("DragSortListView"));
	}

	@Test
	public void startUpChecksDropOnlyWhatIsGone() throws Exception {
		Device.installApp("com.example.notes", "Notes", false);
		Device.installApp("com.example.pack", "Pack", false);
		new HidedAppsManager(Device.context()).addHidedApp("com.example.notes.MainActivity");
		new HidedAppsManager(Device.context()).addHidedApp("com.example.gone.MainActivity");
		ShortcutsManager shortcuts = new ShortcutsManager(Device.context());
		for (String name : new String[] { "gone", "notes" }) {
			AppItem app = new AppItem();
			app.setPackageName("com.example." + name);
			app.setActivityName("com.example." + name + ".MainActivity");
			app.setLabel(name);
			shortcuts.addApp(app);
		}
		shortcuts.setApps();
		Device.storePref("ICON_PACK=com.example.pack");

		((MainApplication) Device.context()).onCreate();
		Device.waitForBackground();
		// The pack is installed, so it is kept; the "system" default would only show if the key
		// were removed.
		assertEquals("com.example.pack", Device.prefs().getString("ICON_PACK", "system"));
		// A pack name with no installed package, which the next check must drop.
		Device.storePref("ICON_PACK=com.example.gonepack");
		((MainApplication) Device.context()).onCreate();
		Device.waitForBackground();

		// The missing pack's key is removed entirely, not reset to a value.
		assertFalse(Device.prefs().contains("ICON_PACK"));
		HidedAppsManager hidden = new HidedAppsManager(Device.context());
		hidden.getHidedApps();
		assertTrue(hidden.isHidedApp("com.example.notes.MainActivity"));
		assertFalse(hidden.isHidedApp("com.example.gone.MainActivity"));
		ShortcutsManager stored = new ShortcutsManager(Device.context());
		stored.getApps();
		assertEquals(1, stored.getShortcutsNumber());
		// Entries for installed apps stay and those for the missing app go: notes stays hidden and
		// is the only shortcut left.
		assertEquals("notes", stored.getApp(0).getLabel());
	}
}
