/*
 * Tests the storage helpers without the activity: the shortcut list's duplicate rules, reordering
 * and persistence, the hidden-app list's persistence, AppItem equality, and how ChangesStatus
 * flags combine. Managers read stored state only when asked through getApps or getHidedApps. Each
 * test therefore creates a fresh manager and loads it to see what was written.
 */
package com.cyrilix.welllauncher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.cyrilix.welllauncher.items.AppItem;
import com.cyrilix.welllauncher.items.ChangesStatus;
import com.cyrilix.welllauncher.managers.HidedAppsManager;
import com.cyrilix.welllauncher.managers.ShortcutsManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashSet;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ManagersTest {

	static AppItem app(String name) {
		AppItem app = new AppItem();
		app.setPackageName("com.example." + name);
		app.setActivityName("com.example." + name + ".MainActivity");
		app.setLabel(name);
		return app;
	}

	@Test
	public void shortcutsRefuseDuplicatesAndSurviveTheFileInOrder() {
		ShortcutsManager manager = new ShortcutsManager(Device.context());
		assertTrue(manager.addApp(app("b")));
		// Duplicates are judged by activity name, so a second b is refused, and so is a at another
		// index.
		assertTrue(manager.addApp(0, app("a")));
		assertFalse(manager.addApp(app("b")));
		assertFalse(manager.addApp(1, app("a")));
		manager.addApp(app("c"));
		// After c the list is [a, b, c]; moving position 0 to 2 gives [b, c, a], the order read
		// back below.
		manager.changeAppPosition(0, 2);
		manager.setApps();
		assertFalse(Device.prefs().getBoolean("SHORTCUTS_EMPTY", true));

		ShortcutsManager stored = new ShortcutsManager(Device.context());
		stored.getApps();
		assertEquals(3, stored.getShortcutsNumber());
		assertEquals("b", stored.getApp(0).getLabel());
		assertEquals("c", stored.getApp(1).getLabel());
		assertEquals("a", stored.getApp(2).getLabel());

		// Removal by item matches a new AppItem equal by activity, leaving [b, a]; two removals at
		// 0 empty it, and setApps then records SHORTCUTS_EMPTY as true.
		stored.removeApp(app("c"));
		stored.removeApp(0);
		stored.removeApp(0);
		stored.setApps();
		assertTrue(Device.prefs().getBoolean("SHORTCUTS_EMPTY", false));
	}

	@Test
	public void appsAreEqualByActivityInHashSetsAndNeverEqualToNullOrOtherTypes() {
		assertEquals(1, new HashSet<AppItem>(List.of(app("a"), app("a"))).size());
		assertFalse(app("a").equals(null));
		assertFalse(app("a").equals("com.example.a.MainActivity"));
	}

	@Test
	public void hiddenAppsSurviveTheFile() throws Exception {
		new HidedAppsManager(Device.context()).addHidedApp("x.Main");
		new HidedAppsManager(Device.context()).addHidedApp("y.Main");
		new HidedAppsManager(Device.context()).removeHidedApp("x.Main");

		HidedAppsManager stored = new HidedAppsManager(Device.context());
		// Before getHidedApps the fresh manager knows nothing; each add or remove above reached
		// storage through its own separate manager.
		assertFalse(stored.isHidedApp("y.Main"));
		stored.getHidedApps();
		assertTrue(stored.isHidedApp("y.Main"));
		assertFalse(stored.isHidedApp("x.Main"));
	}

	@Test
	public void mergeOnlySetsFlags() {
		ChangesStatus status = new ChangesStatus();
		status.setWeatherChanged(true);
		ChangesStatus other = new ChangesStatus();
		other.setLayoutChanged(true);
		other.setShortcutsListChanged(true);

		// merge sets each flag set in the other status and clears none.
		status.merge(other);

		assertTrue(status.isWeatherChanged());
		assertTrue(status.isLayoutChanged());
		assertTrue(status.isShortcutsListChanged());
		assertFalse(status.isDrawerListChanged());
		assertFalse(status.isClockAndDateChanged());
		status.merge(ChangesStatus.getStatusAllChanged());
		assertEquals(ChangesStatus.getStatusAllChanged().toString(), status.toString());
	}
}
