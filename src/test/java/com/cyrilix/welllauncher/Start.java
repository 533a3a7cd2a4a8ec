/*
 * Runs the launcher once for looking at rather than asserting: it installs five apps, applies a
 * position and preferences from system properties, and starts MainActivity. It then lets
 * background work run for about three seconds, prints the visible view tree and saves a
 * screenshot. print walks the views depth-first, printing lists, texts and ids, so the output
 * reads as the screen's content.
 */
package com.cyrilix.welllauncher;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.cyrilix.welllauncher.items.AppItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;

/**
 * The launcher's start: the manifest's HOME activity on a device with a few apps, preferences
 * from -Dprefs="KEY=VALUE ...", its position from -Dposition=LAT,LON. Prints what the screen shows and writes target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	@Test
	public void start() throws Exception {
		// Weather requests go to port 8090 on this machine unless the property already names a
		// service; set first, this also wins over Device.context's default.
		if (System.getProperty("welllauncher.weather.url") == null) {
			System.setProperty("welllauncher.weather.url", "http://127.0.0.1:8090/weather");
		}
		Device.installApp("com.example.notes", "Notes", false);
		Device.installApp("com.example.browser", "Browser", true);
		Device.installApp("com.example.maps", "Maps", false);
		Device.installApp("com.example.calculator", "Calculator", true);
		Device.installApp("com.example.music", "music", false);
		String position = System.getProperty("position");
		if (position != null) {
			// The position is "LAT,LON", e.g. "10.5,20.25" gives latitude 10.5 and longitude
			// 20.25.
			Device.setPosition(Double.parseDouble(position.split(",")[0]), Double.parseDouble(position.split(",")[1]));
		}
		// Entries are split on whitespace; an unset property yields one empty entry, which is
		// skipped.
		for (String pref : System.getProperty("prefs", "").trim().split("\\s+")) {
			if (!pref.isEmpty()) {
				Device.storePref(pref);
			}
		}

		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Each pass idles the main looper and then sleeps, so results posted back from background
		// tasks within three seconds get applied before printing.
		long end = System.currentTimeMillis() + 3000;
		while (System.currentTimeMillis() < end) {
			Device.waitFor(() -> true);
			Thread.sleep(50);
		}

		System.out.println("== Home screen");
		print(activity.getWindow().getDecorView(), "");
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			System.out.println("== Open dialog");
			print(dialog.getWindow().getDecorView(), "");
		}

		try {
			View root = activity.getWindow().getDecorView();
			Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bitmap);
			// The fill shows wherever the home screen's views are transparent.
			canvas.drawColor(0xFF204060);
			root.draw(canvas);
			if (dialog != null && dialog.isShowing()) {
				View dialogRoot = dialog.getWindow().getDecorView();
				// The dialog has its own window, so it is drawn on top, centred on the screen.
				canvas.translate((root.getWidth() - dialogRoot.getWidth()) / 2f, (root.getHeight() - dialogRoot.getHeight()) / 2f);
				dialogRoot.draw(canvas);
			}
			try (FileOutputStream out = new FileOutputStream("target/start.png")) {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			System.out.println("== Screenshot: target/start.png");
		} catch (Throwable e) {
			System.out.println("== No screenshot: " + e);
		}
	}

	static void print(View view, String indent) {
		// Hidden views and their children are skipped, so only what is on screen prints.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// Resource ids carry a nonzero package byte in their top eight bits; ids without one have
		// no entry name and print as no id.
		String id = view.getId() > 0 && view.getId() >>> 24 != 0 ? view.getResources().getResourceEntryName(view.getId()) : "";
		// Adapter views print their items on one line, AppItems by label; a TextView prints its
		// text if any, and only other groups are descended into.
		if (view instanceof AdapterView && ((AdapterView<?>) view).getAdapter() != null) {
			AdapterView<?> list = (AdapterView<?>) view;
			StringBuilder items = new StringBuilder();
			for (int i = 0; i < list.getAdapter().getCount(); i++) {
				Object item = list.getAdapter().getItem(i);
				items.append(i == 0 ? "" : ", ").append(item instanceof AppItem ? ((AppItem) item).getLabel() : item);
			}
			System.out.println(indent + id + ": [" + items + "]");
		} else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println(indent + (id.isEmpty() ? "" : id + ": ") + ((TextView) view).getText());
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i), indent);
			}
		}
	}
}
