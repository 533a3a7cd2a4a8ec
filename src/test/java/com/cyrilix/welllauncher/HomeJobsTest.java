/*
 * Drives the home activity's user actions through Robolectric: taps and long presses on the drawer
 * and shortcut grids, the clock and date taps, the options menu, the preference upgrade, and
 * refreshes across pause and resume. Each test installs its apps and stores its preferences
 * through Device before starting the activity. FIRST_BOOT=false keeps the first-boot dialog away,
 * and VERSION=20 leaves the upgrade step with nothing to move. longPress and entries read the
 * popup a long press opens, whose children are TextViews in menu order, so tests click entries by
 * index.
 */
package com.cyrilix.welllauncher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.provider.AlarmClock;
import android.provider.Settings;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cyrilix.welllauncher.items.AppItem;
import com.cyrilix.welllauncher.items.ChangesStatus;
import com.cyrilix.welllauncher.managers.ShortcutsManager;
import com.cyrilix.welllauncher.settings.SettingsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HomeJobsTest {

	static GridView drawer(MainActivity activity) {
		return (GridView) activity.findViewById(R.id.gridDrawer);
	}

	static GridView shortcuts(MainActivity activity) {
		return (GridView) activity.findViewById(R.id.shortcutsGrid);
	}

	/** Long-presses a cell and returns the popup's entries. */
	static LinearLayout longPress(GridView grid, int position) {
		// Device.cell waits until the grid has at least position+1 children, so the listener gets
		// a laid-out view; it is called directly with the position as both position and id.
		View cell = Device.cell(grid, position);
		grid.getOnItemLongClickListener().onItemLongClick(grid, cell, position, position);
		// The listener returns no popup, so the popup is read back as the latest PopupWindow the
		// application shadow recorded; the assertion fails the test if none is showing.
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		return (LinearLayout) popup.getContentView();
	}

	static List<String> entries(LinearLayout popup) {
		List<String> entries = new ArrayList<String>();
		// Every child is cast to TextView, so the popup must hold only text entries.
		for (int i = 0; i < popup.getChildCount(); i++) {
			entries.add(((TextView) popup.getChildAt(i)).getText().toString());
		}
		return entries;
	}

	@Test
	public void tappingAnAppStartsItWithTheChosenTransition() {
		ComponentName notes = Device.installApp("com.example.notes", "Notes", false);
		// APP_OPEN_ANIM=right_left selects the animation pair asserted below; Device.labels only
		// waits for the drawer's adapter before cell 0 is fetched.
		MainActivity activity = Device.startHome("FIRST_BOOT=false", "VERSION=20", "APP_OPEN_ANIM=right_left").get();
		GridView grid = drawer(activity);
		Device.labels(grid);

		grid.performItemClick(Device.cell(grid, 0), 0, 0);

		assertEquals(notes, shadowOf(activity).getNextStartedActivity().getComponent());
		assertEquals(R.anim.right_left_enter, shadowOf(activity).getPendingTransitionEnterAnimationResourceId());
		assertEquals(R.anim.right_left_exit, shadowOf(activity).getPendingTransitionExitAnimationResourceId());
	}

	@Test
	public void tappingAnAppThatIsGoneShowsTheErrorToast() {
		Device.installApp("com.example.notes", "Notes", false);
		MainActivity activity = Device.startHome("FIRST_BOOT=false", "VERSION=20").get();
		GridView grid = drawer(activity);
		Device.labels(grid);
		// The package goes after the drawer has loaded, so the cell still shows Notes;
		// checkActivities(true) makes Robolectric refuse an activity that no longer resolves, and
		// the test expects the error toast.
		shadowOf(activity.getPackageManager()).deletePackage("com.example.notes");
		shadowOf(activity.getApplication()).checkActivities(true);

		grid.performItemClick(Device.cell(grid, 0), 0, 0);

		assertEquals(activity.getString(R.string.error), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void longPressAddsToShortcutsOnceAndHides() {
		Device.installApp("com.example.notes", "Notes", false);
		Device.installApp("com.example.maps", "Maps", true);
		MainActivity activity = Device.startHome("FIRST_BOOT=false", "VERSION=20", "SHORTCUTS_ENABLED=true").get();
		GridView grid = drawer(activity);
		// Labels are sorted, so Maps is at 0 and Notes at 1; the shortcuts layout stays hidden
		// while no shortcut exists.
		assertEquals(List.of("Maps", "Notes"), Device.labels(grid));
		assertEquals(View.GONE, activity.findViewById(R.id.shortcutsLayout).getVisibility());

		// Maps is a system app and gets no Uninstall entry; for Notes the indexes used below are 0
		// add, 1 hide, 2 app info, 3 uninstall.
		assertEquals(List.of("Add to shortcuts", "Hide", "App info"), entries(longPress(grid, 0)));
		LinearLayout popup = longPress(grid, 1);
		assertEquals(List.of("Add to shortcuts", "Hide", "App info", "Uninstall"), entries(popup));
		popup.getChildAt(0).performClick();
		Device.waitFor(() -> shortcuts(activity).getAdapter() != null);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.shortcutsLayout).getVisibility());
		assertEquals(List.of("Notes"), Device.labels(shortcuts(activity)));

		// Adding Notes a second time is refused with a toast rather than a second shortcut.
		longPress(grid, 1).getChildAt(0).performClick();
		assertEquals(activity.getString(R.string.appAlreadyShortcut), ShadowToast.getTextOfLatestToast());

		longPress(grid, 1).getChildAt(2).performClick();
		Intent details = shadowOf(activity).getNextStartedActivity();
		assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, details.getAction());
		assertEquals("package:com.example.notes", details.getDataString());
		longPress(grid, 1).getChildAt(3).performClick();
		assertEquals(Intent.ACTION_UNINSTALL_PACKAGE, shadowOf(activity).getNextStartedActivity().getAction());

		// Hiding comes last because it removes Notes, after which position 1 no longer exists; the
		// drawer reloads in the background, hence the wait.
		longPress(grid, 1).getChildAt(1).performClick();
		Device.waitFor(() -> Device.labels(grid).size() == 1);
		assertEquals(List.of("Maps"), Device.labels(grid));
		assertEquals(activity.getString(R.string.afterHideAppMessage), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void addingWithShortcutsOffStoresTheAppAndShowsTheDialog() {
		Device.installApp("com.example.notes", "Notes", false);
		// Atlas is stored before start with no installed app behind it, to show that adding
		// appends after existing entries.
		AppItem atlas = new AppItem();
		atlas.setActivityName("com.example.atlas.MainActivity");
		atlas.setLabel("Atlas");
		new ShortcutsManager(Device.context()).setApps(new ArrayList<AppItem>(List.of(atlas)));
		MainActivity activity = Device.startHome("FIRST_BOOT=false", "VERSION=20").get();

		// SHORTCUTS_ENABLED is not stored, so adding opens the shortcuts-off dialog yet still
		// saves the app.
		longPress(drawer(activity), 0).getChildAt(0).performClick();

		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(activity.getString(R.string.shortcutsNotEnabled), shadowOf(dialog).getTitle().toString());
		// A fresh manager holds nothing until getApps reads the stored list, so that call must
		// come before getApp.
		ShortcutsManager stored = new ShortcutsManager(activity);
		stored.getApps();
		assertEquals("Atlas", stored.getApp(0).getLabel());
		assertEquals("Notes", stored.getApp(1).getLabel());
	}

	@Test
	public void shortcutPopupRemovesAndTheLastRemovalHidesTheGrid() {
		Device.installApp("com.example.notes", "Notes", false);
		MainActivity activity = Device.startHome("FIRST_BOOT=false", "VERSION=20", "SHORTCUTS_ENABLED=true").get();
		longPress(drawer(activity), 0).getChildAt(0).performClick();
		GridView grid = shortcuts(activity);
		// Adding runs in the background; the count check ensures the shortcut cell exists before
		// it is pressed.
		Device.waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 1);

		LinearLayout popup = longPress(grid, 0);
		assertEquals(List.of("Remove from shortcuts", "App info", "Uninstall"), entries(popup));
		popup.getChildAt(0).performClick();

		// Removing the only shortcut hides the whole layout and records SHORTCUTS_EMPTY as true.
		Device.waitFor(() -> activity.findViewById(R.id.shortcutsLayout).getVisibility() == View.GONE);
		assertTrue(Device.prefs().getBoolean("SHORTCUTS_EMPTY", false));
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void shortcutsPopupOffLeavesNoLongPress() {
		// Native graphics gives real text measurement, so the height check below tests a real
		// layout of the long label.
		Device.installApp("com.example.notes", "Notes", false);
		Device.installApp("com.example.ember", "Ember Sketchbook Studio Pro Deluxe Edition", false);
		MainActivity activity = Device.startHome("FIRST_BOOT=false", "VERSION=20", "SHORTCUTS_ENABLED=true", "SHORTCUTS_POPUP=false").get();
		// Sorted, Ember is at 0 and Notes at 1; Notes is added first and the grid lists it first,
		// so shortcuts keep insertion order, not label order.
		longPress(drawer(activity), 1).getChildAt(0).performClick();
		longPress(drawer(activity), 0).getChildAt(0).performClick();

		Device.waitFor(() -> shortcuts(activity).getAdapter() != null && shortcuts(activity).getAdapter().getCount() == 2);
		assertEquals(List.of("Notes", "Ember Sketchbook Studio Pro Deluxe Edition"), Device.labels(shortcuts(activity)));
		// With SHORTCUTS_POPUP=false the shortcuts grid gets no long-press listener at all.
		assertNull(shortcuts(activity).getOnItemLongClickListener());
		assertTrue(Device.cell(shortcuts(activity), 1).getBottom() <= shortcuts(activity).getHeight());
	}

	@Test
	public void clockAndDateTapsOpenAlarmAndCalendar() {
		// Listed clock and calendar packages that have no launcher activity are passed over.
		for (String packageName : List.of("com.android.alarmclock", "com.android.calendar")) {
			PackageInfo info = new PackageInfo();
			info.packageName = packageName;
			info.applicationInfo = new ApplicationInfo();
			info.applicationInfo.packageName = packageName;
			shadowOf(Device.context().getPackageManager()).installPackage(info);
		}
		MainActivity activity = Device.startHome("FIRST_BOOT=false", "VERSION=20").get();

		// The listed packages have no launcher activity, so the clock tap falls back to the
		// generic set-alarm intent.
		activity.findViewById(R.id.digitalClock).performClick();
		assertEquals(AlarmClock.ACTION_SET_ALARM, shadowOf(activity).getNextStartedActivity().getAction());
		activity.findViewById(R.id.textViewDay).performClick();
		Intent calendar = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, calendar.getAction());
		assertTrue(calendar.getData().toString().startsWith("content://com.android.calendar/time/"));
		// The last path segment is a time in milliseconds; it must lie within a minute of now.
		assertTrue(Math.abs(Long.parseLong(calendar.getData().getLastPathSegment()) - new Date().getTime()) < 60000);

		// The activity is not restarted, so the expected switch to these apps shows the lookup
		// happens at each tap.
		Device.installApp("com.android.deskclock", "Clock", true);
		Device.installApp("com.google.android.calendar", "Calendar", true);
		activity.findViewById(R.id.digitalClock).performClick();
		assertEquals("com.android.deskclock", shadowOf(activity).getNextStartedActivity().getComponent().getPackageName());
		activity.findViewById(R.id.textViewDay).performClick();
		assertEquals("com.google.android.calendar", shadowOf(activity).getNextStartedActivity().getComponent().getPackageName());
	}

	@Test
	public void optionsMenuOpensWallpaperAppsSystemAndLauncherSettings() {
		MainActivity activity = Device.startHome("FIRST_BOOT=false", "VERSION=20").get();

		shadowOf(activity).clickMenuItem(R.id.setWallpaper);
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The wallpaper item wraps ACTION_SET_WALLPAPER in a chooser, so the inner intent is read
		// from EXTRA_INTENT.
		assertEquals(Intent.ACTION_SET_WALLPAPER, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
		shadowOf(activity).clickMenuItem(R.id.appManage);
		assertEquals(Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
		shadowOf(activity).clickMenuItem(R.id.systemSetting);
		assertEquals(Settings.ACTION_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
		shadowOf(activity).clickMenuItem(R.id.appSetting);
		assertEquals(SettingsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void upgradeMovesOldShortcutPreferencesIntoTheGridInTheirOrder() {
		Device.installApp("com.example.zeta", "Zeta", false);
		Device.installApp("com.example.alpha", "alpha", false);
		// VERSION=10 marks the older layout, where shortcuts were SHORTCUTS_APP_NUMBER plus one
		// SHORTCUT_n key per activity.
		MainActivity activity = Device.startHome("FIRST_BOOT=false", "VERSION=10", "SHORTCUTS_ENABLED=true",
				"SHORTCUTS_APP_NUMBER=2", "SHORTCUT_0=com.example.zeta.MainActivity",
				"SHORTCUT_1=com.example.alpha.MainActivity").get();

		Device.waitFor(() -> shortcuts(activity).getAdapter() != null);
		// Zeta stays before alpha: the old keys' order is kept, not label order.
		assertEquals(List.of("Zeta", "alpha"), Device.labels(shortcuts(activity)));
		assertEquals(20, Device.prefs().getInt("VERSION", 0));
		assertFalse(Device.prefs().contains("SHORTCUT_0"));
		assertFalse(Device.prefs().contains("SHORTCUTS_APP_NUMBER"));
	}

	@Test
	public void changesWhilePausedApplyOnResume() {
		ActivityController<MainActivity> controller = Device.startHome("FIRST_BOOT=false", "VERSION=20");
		MainActivity activity = controller.get();
		assertEquals(List.of(), Device.labels(drawer(activity)));
		ChangesStatus status = new ChangesStatus();
		status.setDrawerListChanged(true);

		controller.pause();
		Device.installApp("com.example.notes", "Notes", false);
		// While paused the change is only held; waitFor with an always-true condition idles the
		// main looper once, so any work that did run would show.
		activity.needRefresh(status);
		Device.waitFor(() -> true);
		assertEquals(List.of(), Device.labels(drawer(activity)));

		// Resuming applies the held change, and the drawer reloads with Notes.
		controller.resume();
		Device.waitFor(() -> drawer(activity).getAdapter().getCount() == 1);
		// Once resumed, a refresh applies at once: a call with nothing new, then Maps installed
		// and another call, must end with two apps.
		activity.needRefresh(status);
		Device.installApp("com.example.maps", "Maps", false);
		activity.needRefresh(status);
		Device.waitFor(() -> drawer(activity).getAdapter().getCount() == 2);
	}
}
