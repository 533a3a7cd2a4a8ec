/*
 * Checks what the home screen shows on start: the first-boot dialog, the clock and date with their
 * preference-driven format, colours, font and background opacity, the date's change at local
 * midnight, and the drawer's contents and layout. Preferences are stored through Device.startHome
 * before the activity is built, so each test starts from exactly the stored set.
 */
package com.cyrilix.welllauncher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.widget.GridView;
import android.widget.TextView;

import com.cyrilix.welllauncher.managers.HidedAppsManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {

	static MainActivity start(String... prefs) {
		return Device.startHome(prefs).get();
	}

	static List<String> drawerLabels(MainActivity activity) {
		return Device.labels((GridView) activity.findViewById(R.id.gridDrawer));
	}

	@Test
	public void firstStartShowsTheFirstBootDialogAndSkipLoadsTheHomeScreen() {
		Device.installApp("com.example.notes", "Notes", false);
		// No FIRST_BOOT is stored, so the wizard dialog opens and the drawer has no adapter until
		// it closes.
		MainActivity activity = start();

		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals(activity.getString(R.string.welcomeTitleWizard),
				org.robolectric.Shadows.shadowOf(dialog).getTitle().toString());
		assertEquals(null, ((GridView) activity.findViewById(R.id.gridDrawer)).getAdapter());

		// The negative button skips the wizard; the test expects FIRST_BOOT=false and VERSION=20
		// stored and the drawer and clock filled afterwards.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		Device.waitFor(() -> !dialog.isShowing());

		assertFalse(Device.prefs().getBoolean("FIRST_BOOT", true));
		assertEquals(20, Device.prefs().getInt("VERSION", 0));
		assertEquals(List.of("Notes"), drawerLabels(activity));
		assertFalse(((TextView) activity.findViewById(R.id.digitalClock)).getText().toString().isEmpty());
	}

	@Test
	public void clockDateAndBackgroundFollowTheirPreferences() {
		// Device.storePref turns "#FFFF0000" into the int 0xFFFF0000, which is Color.RED, and
		// "OPACITY=128" into the int 128.
		MainActivity activity = start("FIRST_BOOT=false", "VERSION=20", "CLOCK_FORMAT=format_12",
				"CLOCK_COLOR=#FFFF0000", "DATE_COLOR=#FF00FF00", "OPACITY=128", "FONT=DejaVuSerif.ttf");

		TextView clock = (TextView) activity.findViewById(R.id.digitalClock);
		TextView date = (TextView) activity.findViewById(R.id.textViewDay);
		assertTrue(clock.getText().toString(), clock.getText().toString().matches("\\d\\d:\\d\\d (AM|PM)"));
		assertEquals(Color.RED, clock.getCurrentTextColor());
		assertEquals(Color.GREEN, date.getCurrentTextColor());
		assertFalse(date.getText().toString().isEmpty());
		assertEquals(clock.getTypeface(), date.getTypeface());
		assertNotEquals(new TextView(activity).getTypeface(), clock.getTypeface());
		// Opacity 128 gives black at alpha 0x80, the colour 0x80000000.
		assertEquals(0x80000000, ((ColorDrawable) activity.findViewById(R.id.mainLayout).getBackground()).getColor());
	}

	@Test
	public void theDateTurnsOverAtLocalMidnight() {
		TimeZone zone = TimeZone.getDefault();
		// A zone where it is now 23:55, then the zone ten minutes ahead, where the next day has
		// begun: the date follows once five minutes have passed on the device's clock.
		int offset = (int) (86100000 - System.currentTimeMillis() % 86400000);
		// 86400000 ms is one day, so the offset puts local time at 23:55; wrapping keeps it within
		// about half a day. Example: at 10:00 UTC, now % day is 36000000, offset 50100000 is too
		// large and becomes -36300000, giving 23:55 the previous day.
		if (offset > 43000000) {
			offset -= 86400000;
		}
		try {
			TimeZone.setDefault(new SimpleTimeZone(offset, "before"));
			TextView date = (TextView) start("FIRST_BOOT=false", "VERSION=20").findViewById(R.id.textViewDay);
			String today = date.getText().toString();
			// Ten minutes (600000 ms) further ahead it is 00:05 of the next day; idling five
			// minutes runs delayed main-looper work, and the date must have changed by then.
			TimeZone.setDefault(new SimpleTimeZone(offset + 600000, "after"));

			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));

			assertNotEquals(today, date.getText().toString());
		} finally {
			// The default zone is process-wide, so it is restored even when an assertion fails.
			TimeZone.setDefault(zone);
		}
	}

	@Test
	public void clockFormat24ShowsNoMarker() {
		MainActivity activity = start("FIRST_BOOT=false", "VERSION=20", "CLOCK_FORMAT=format_24");

		String clock = ((TextView) activity.findViewById(R.id.digitalClock)).getText().toString();
		assertTrue(clock, clock.matches("\\d\\d:\\d\\d"));
	}

	@Test
	@Config(qualifiers = "xxxhdpi")
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void drawerListsLauncherActivitiesSortedWithoutItsOwnAndTheHiddenOnes() throws Exception {
		Device.installApp("com.example.zeta", "Zeta", false);
		Device.installApp("com.example.alpha", "alpha", false);
		Device.installApp("com.example.ember", "Ember Sketchbook Studio Pro", false);
		Device.installApp("com.example.maps", "Maps", true);
		Device.installApp("com.example.secret", "Secret", false);
		// Secret is hidden before start, so it must be missing; sorting ignores case, putting
		// alpha before Ember.
		new HidedAppsManager(Device.context()).addHidedApp("com.example.secret.MainActivity");

		MainActivity activity = start("FIRST_BOOT=false", "VERSION=20");

		assertEquals(List.of("alpha", "Ember Sketchbook Studio Pro", "Maps", "Zeta"), drawerLabels(activity));
		GridView drawer = (GridView) activity.findViewById(R.id.gridDrawer);
		// xxxhdpi with native graphics gives real sizes; waiting for the fourth cell ensures the
		// first row is laid out before its four cells are checked to fit.
		Device.cell(drawer, 3);
		assertEquals(4, drawer.getNumColumns());
		for (int i = 0; i < 4; i++) {
			assertTrue(drawer.getChildAt(i).getBottom() <= drawer.getHeight());
		}
	}
}
