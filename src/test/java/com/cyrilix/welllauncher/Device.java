package com.cyrilix.welllauncher;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.GridView;

import com.cyrilix.welllauncher.items.AppItem;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

/**
 * The device that the launcher runs on, as Robolectric's shadows set it: installed apps,
 * preferences, and waiting for the background work to end.
 */
public class Device {

	private static Context checked;

	/** The application, once the checks that it starts in the background have ended. */
	public static Context context() {
		Context application = RuntimeEnvironment.getApplication();
		if (application != checked) {
			// No test reaches the services' own addresses: unless a test points them at its
			// stand-in, they point at a closed port of this machine.
			if (System.getProperty("welllauncher.weather.url") == null) {
				System.setProperty("welllauncher.weather.url", "http://127.0.0.1:9/weather");
			}
			if (System.getProperty("welllauncher.report.url") == null) {
				System.setProperty("welllauncher.report.url", "http://127.0.0.1:9/SIMS/api.php");
			}
			waitForBackground();
			checked = application;
		}
		return application;
	}

	/** Waits until the AsyncTasks started so far have ended. */
	public static void waitForBackground() {
		CountDownLatch done = new CountDownLatch(1);
		AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
		try {
			done.await();
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
	}

	public static SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(context());
	}

	/** Installs an app whose activity answers MAIN/LAUNCHER. */
	public static ComponentName installApp(String packageName, String label, boolean system) {
		ApplicationInfo app = new ApplicationInfo();
		app.packageName = packageName;
		app.nonLocalizedLabel = label;
		app.flags = system ? ApplicationInfo.FLAG_SYSTEM : 0;
		ActivityInfo activity = new ActivityInfo();
		activity.packageName = packageName;
		activity.name = packageName + ".MainActivity";
		activity.nonLocalizedLabel = label;
		activity.applicationInfo = app;
		activity.exported = true;
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		info.applicationInfo = app;
		shadowOf(context().getPackageManager()).installPackage(info);
		shadowOf(context().getPackageManager()).addOrUpdateActivity(activity);
		ComponentName component = new ComponentName(packageName, activity.name);
		IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
		filter.addCategory(Intent.CATEGORY_LAUNCHER);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		shadowOf(context().getPackageManager()).addIntentFilterForActivity(component, filter);
		return component;
	}

	/** Stores "KEY=VALUE" as the device would hold it: true/false as booleans, whole numbers as ints, "KEY=s:VALUE" as a string. */
	public static void storePref(String entry) {
		String key = entry.substring(0, entry.indexOf('='));
		String value = entry.substring(entry.indexOf('=') + 1);
		SharedPreferences.Editor editor = prefs().edit();
		if (value.startsWith("s:")) {
			editor.putString(key, value.substring(2));
		} else if (value.equals("true") || value.equals("false")) {
			editor.putBoolean(key, Boolean.parseBoolean(value));
		} else if (value.matches("-?\\d+")) {
			editor.putInt(key, Integer.parseInt(value));
		} else if (value.matches("#[0-9a-fA-F]{8}")) {
			editor.putInt(key, (int) Long.parseLong(value.substring(1), 16));
		} else {
			editor.putString(key, value);
		}
		editor.commit();
	}

	/** Puts the device at a position, with its network location provider on. */
	public static void setPosition(double latitude, double longitude) {
		LocationManager manager = (LocationManager) context().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(manager).setLocationEnabled(true);
		shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		Location location = new Location(LocationManager.NETWORK_PROVIDER);
		location.setLatitude(latitude);
		location.setLongitude(longitude);
		location.setTime(System.currentTimeMillis());
		shadowOf(manager).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, location);
	}

	public static void setLocationOff() {
		LocationManager manager = (LocationManager) context().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
		shadowOf(manager).setLocationEnabled(false);
	}

	public static void setOffline() {
		shadowOf((ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
	}

	/** Starts the manifest's HOME activity with these preferences stored first. */
	public static ActivityController<MainActivity> startHome(String... prefs) {
		for (String pref : prefs) {
			storePref(pref);
		}
		return Robolectric.buildActivity(MainActivity.class).setup();
	}

	/** The labels of a grid of apps, once its loader has set its adapter. */
	public static List<String> labels(GridView grid) {
		waitFor(() -> grid.getAdapter() != null);
		List<String> labels = new ArrayList<String>();
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			labels.add(((AppItem) grid.getAdapter().getItem(i)).getLabel());
		}
		return labels;
	}

	/** The grid's cell at a position, once laid out. */
	public static View cell(GridView grid, int position) {
		waitFor(() -> grid.getChildCount() > position);
		return grid.getChildAt(position);
	}

	/** Runs the main looper until the condition holds, while AsyncTasks end in the background. */
	public static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}
}
