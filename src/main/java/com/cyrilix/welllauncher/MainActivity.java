/*
 * Builds and runs a launcher home screen: a clock and date, an optional weather panel, an optional
 * shortcuts grid and an app drawer grid inside one scroll view. onCreate shows a first-boot
 * dialog, runs an upgrade, or calls loadApp. loadApp rebuilds only the sections its ChangesStatus
 * flags, and rebuilds every section when the status is null or any step throws
 * NullPointerException. Each section loader reads SharedPreferences, registers listeners on a
 * manager that reports load progress, and schedules repeating work on the shared taskHandler.
 * needRefresh holds changes while the activity is paused, and onResume applies them in one pass.
 */
package com.cyrilix.welllauncher;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.AlarmClock;
import android.provider.CalendarContract;
import android.provider.Settings;
import android.text.format.DateFormat;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewConfiguration;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.cyrilix.welllauncher.adapters.AppGridAdapter;
import com.cyrilix.welllauncher.adapters.ShortcutsGridAdapter;
import com.cyrilix.welllauncher.adapters.WeatherLayoutAdapter;
import com.cyrilix.welllauncher.items.AppItem;
import com.cyrilix.welllauncher.items.ChangesStatus;
import com.cyrilix.welllauncher.items.WeatherData;
import com.cyrilix.welllauncher.listeners.DrawerAppClickListener;
import com.cyrilix.welllauncher.listeners.DrawerAppLongClickListener;
import com.cyrilix.welllauncher.managers.AppsManager;
import com.cyrilix.welllauncher.managers.HidedAppsManager;
import com.cyrilix.welllauncher.managers.ShortcutsManager;
import com.cyrilix.welllauncher.managers.WeatherManager;
import com.cyrilix.welllauncher.managers.listeners.AppsLoaderListener;
import com.cyrilix.welllauncher.managers.listeners.ShortcutsLoaderListener;
import com.cyrilix.welllauncher.managers.listeners.WeatherUpdaterListener;
import com.cyrilix.welllauncher.settings.SettingsActivity;
import com.cyrilix.welllauncher.utils.DialogCollection;
import com.cyrilix.welllauncher.utils.Utils;
import com.cyrilix.welllauncher.utils.ViewUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

/**
 * Single activity for the whole home screen; most fields are package-visible or public so that the
 * adapters and listeners it builds can reach them.
 */
@SuppressLint("DefaultLocale")
public class MainActivity extends Activity {

	/**
	 * Patterns passed to android.text.format.DateFormat.format by timeUpdater; the result is
	 * upper-cased afterwards, so the AM/PM marker of the 12-hour pattern is shown in capitals.
	 */
	private static final String FORMAT12 = "hh:mm aa";
	private static final String FORMAT12_NO_AM_PM = "hh:mm";
	private static final String FORMAT24 = "kk:mm";
	
	/**
	 * Set first in onCreate; listeners and adapters use it as their Context and to reach pm and
	 * prefs without capturing the outer instance.
	 */
	public static MainActivity thisActivity;
	/**
	 * True from onCreate and onResume, false from onPause; it decides whether needRefresh applies
	 * changes at once or defers them, and it suppresses some weather toasts while paused.
	 */
	public static boolean activityIsRunning;
	public HidedAppsManager hidedAppsManager;
	public ShortcutsManager shortcutsManager;
	/**
	 * Views that resetTouchedApps returns to full opacity when the activity pauses.
	 */
	public ArrayList<View> viewCache;
	/**
	 * Column count chosen by loadDrawer, from the stored preference or from screen density.
	 */
	int gridDrawerNumColumns;
	PackageManager pm;
	Resources r;
	LayoutInflater inflater;
	SharedPreferences prefs;
	/**
	 * Pattern chosen by loadClockAndDate and read by timeUpdater on every tick, so a reload
	 * changes the clock without recreating the runnable.
	 */
	private String dateFormat;
	Runnable dateUpdater;
	Runnable timeUpdater;
	/**
	 * Created in loadClockAndDate and also used by loadWeather to schedule weatherUpdater, so
	 * loadClockAndDate must have run at least once before loadWeather.
	 */
	Handler taskHandler;
	Runnable weatherUpdater;
	/**
	 * Last weather result received; kept across failed updates so the panel can be redrawn with
	 * it, and written to the saved-instance bundle.
	 */
	WeatherData weatherData;
	WeatherLayoutAdapter weatherLayoutAdapter;
	WeatherManager weatherManager;	
	AppsManager appsManager;
	LocationListener locationListener;
	private ScrollView scrollViewMain;
	/**
	 * Set when needRefresh is called while paused; onResume then applies pendingChanges and clears
	 * both fields.
	 */
	private boolean needRefresh = false;
	private ChangesStatus pendingChanges;
	
	/**
	 * Bundle keys for the weather fields; a restore in loadWeather happens only when all six are
	 * present.
	 */
	static final String WEATHER_SAVEDINSTANCESTATE_CITY = "WEATHER_SAVEDINSTANCESTATE_CITY";
	static final String WEATHER_SAVEDINSTANCESTATE_TEMP = "WEATHER_SAVEDINSTANCESTATE_TEMP";
	static final String WEATHER_SAVEDINSTANCESTATE_MINMAXTEMP = "WEATHER_SAVEDINSTANCESTATE_MINMAXTEMP";
	static final String WEATHER_SAVEDINSTANCESTATE_CONDITIONCODE = "WEATHER_SAVEDINSTANCESTATE_CONDITIONCODE";
	static final String WEATHER_SAVEDINSTANCESTATE_DESC = "WEATHER_SAVEDINSTANCESTATE_DESC";
	static final String WEATHER_SAVEDINSTANCESTATE_UPDATE = "WEATHER_SAVEDINSTANCESTATE_UPDATE";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Makes code that resolves classes through the thread's context class loader use the
		// application's loader.
		Thread.currentThread().setContextClassLoader(
				MainApplication.class.getClassLoader());

		// Assigned before any listener is created, because those listeners read thisActivity when
		// they fire.
		thisActivity = this;
		MainActivity.activityIsRunning = true;
		this.r = this.getResources();

		inflater = (LayoutInflater) this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		pm = this.getPackageManager();

		this.prefs = PreferenceManager.getDefaultSharedPreferences(this);

		try {
			// On IOException the field stays null, and that null is what AppsManager and the
			// long-click listeners receive.
			this.hidedAppsManager = new HidedAppsManager(this);
		} catch (IOException e) {
		}

		this.setContentView(R.layout.activity_main);

		ImageView menuImage = ((ImageView) findViewById(R.id.menuImage));
		
		// The on-screen menu image appears only on devices without a hardware menu key, and opens
		// the same options menu.
		if (!(ViewConfiguration.get(this).hasPermanentMenuKey())){
			menuImage.setVisibility(View.VISIBLE);
			menuImage.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					openOptionsMenu();
				}
			});
		}else{
			menuImage.setVisibility(View.GONE);
		}

		scrollViewMain = (ScrollView) findViewById(R.id.scrollViewMain);
		scrollViewMain.smoothScrollTo(0, 0);

		viewCache = new ArrayList<View>();

		// FIRST_BOOT defaults to true, so a fresh install always sees the dialog; a missing or
		// lower-than-20 VERSION runs the upgrade. Only the last branch builds the screen here,
		// with a null status, which makes loadApp build every section.
		if (prefs.getBoolean("FIRST_BOOT", true)) {
			DialogCollection.showFirstBootDialog(this, prefs);
		} else {
			if (!prefs.contains("VERSION")
					|| prefs.getInt("VERSION", 0) < 20) {
				Utils.doVersion20Upgrade(this);
			} else {
				loadApp(null, savedInstanceState);
			}
		}

		// Asks the runtime for a collection after the bulk of view creation; the call is only a
		// hint.
		System.gc();
	}

	@SuppressWarnings("deprecation")
	private void loadGeneralInterface() {
		// Paints the main layout black with an alpha taken from OPACITY. Example: 128 gives "80"
		// and "#80000000", half-transparent black; 5 gives "5", padded below to "05".
		RelativeLayout mainLayout = (RelativeLayout) findViewById(R.id.mainLayout);
		// 00 = 0 (trasparente full)-> FF = 255 (opaco full)
		String opacity = Integer.toHexString(prefs.getInt("OPACITY",
				Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ? 00 : 128)); // Se
																					// KitKat
																					// metto
																					// 0
																					// di
																					// default
		if (opacity.length() == 0) {
			opacity = "00";
		} else if (opacity.length() == 1) {
			// Pads to two hex digits so the string stays in #AARRGGBB form.
			opacity = "0" + opacity;
		} else if (opacity.length() > 255) {
			opacity = "FF";
		}
		mainLayout.setBackgroundColor(Color.parseColor("#" + opacity + "000000"));
	}

	/**
	 * Applies the font, picks the clock pattern and colors, starts two self-rescheduling runnables
	 * on a fresh taskHandler, and sets click handlers that open a clock or calendar app.
	 */
	private void loadClockAndDate() {
		final TextView digitalClockView = (TextView) findViewById(R.id.digitalClock);
		final TextView dateView = (TextView) findViewById(R.id.textViewDay);

		// FONT names a file under assets/fonts. "standard" or a missing key gives the system font.
		Typeface font = Typeface.DEFAULT;
		if (prefs.contains("FONT")
				&& !prefs.getString("FONT", "standard").equals("standard")) {
			font = Typeface.createFromAsset(getAssets(),
					"fonts/"
							+ prefs.getString("FONT", "standard"));
		}
		digitalClockView.setTypeface(font);
		dateView.setTypeface(font);
		taskHandler = new Handler();
		// One Calendar shared by both runnables; they both run on the main looper, so they never
		// use it at the same time.
		final Calendar mCalendar = Calendar.getInstance();
		final Locale language = Locale.getDefault();

		// "automatic" follows the system 24-hour setting; any unknown stored value falls back to
		// the 24-hour pattern.
		switch (prefs.getString("CLOCK_FORMAT", "automatic")) {
		case "automatic":
			if (android.text.format.DateFormat.is24HourFormat(this)) {
				dateFormat = FORMAT24;
			} else {
				dateFormat = FORMAT12;
			}
			break;
		case "format_24":
			dateFormat = FORMAT24;
			break;
		case "format_12":
			dateFormat = FORMAT12;
			break;
		case "format_12_no_am_pm":
			dateFormat = FORMAT12_NO_AM_PM;
			break;
		default:
			dateFormat = FORMAT24;
			break;
		}

		// The color is stored as an int and turned into hex for parseColor. Example: 0xFFFF0000
		// gives "ffff0000", parsed as opaque red.
		if (prefs.contains("CLOCK_COLOR")) {
			digitalClockView
					.setTextColor(Color.parseColor("#" + Integer.toHexString(prefs
							.getInt("CLOCK_COLOR", 0))));
		}
		timeUpdater = new Runnable() {
			@Override
			public void run() {
				// Aggiorno l'orario
				mCalendar.setTimeInMillis(System.currentTimeMillis());
				digitalClockView
						.setText(android.text.format.DateFormat.format(
								dateFormat,
								mCalendar)
								.toString().toUpperCase(Locale.getDefault()));

				// Mi riprogrammo ad eseguire il prossimo aggiornamento tra 1
				// secondo
				long now = SystemClock.uptimeMillis();
				// Aligns the next tick to the next whole second of uptime. Example: now 12345
				// gives 12345 + 655 = 13000; now exactly 13000 gives 14000.
				long next = now + (1000 - now % 1000);

				// postAtTime works on the uptime clock, which is why now comes from
				// SystemClock.uptimeMillis and not from the wall clock.
				taskHandler.postAtTime(timeUpdater, next);
			}
		};
		// The first run draws the time at once and starts the chain; each later run schedules the
		// next one.
		timeUpdater.run();

		if (prefs.contains("DATE_COLOR")) {
			dateView.setTextColor(Color.parseColor("#" + Integer.toHexString(prefs
					.getInt("DATE_COLOR", 0))));
		}
		dateUpdater = new Runnable() {
			@Override
			public void run() {
				// Aggiorno la data
				mCalendar.setTimeInMillis(System.currentTimeMillis());
				// FULL style in the default locale; the first character is upper-cased below, so a
				// date that starts with a lowercase weekday is shown capitalized.
				String dateString = java.text.DateFormat.getDateInstance(
						java.text.DateFormat.FULL, language)
						.format(mCalendar.getTime());
				dateView.setText(new StringBuilder()
						.append(dateString.substring(0, 1).toUpperCase(
								Locale.getDefault()))
						.append(dateString.substring(1)).toString());

				// Mi riprogrammo ad eseguire il prossimo aggiornamento alla
				// prossima mezzanotte locale
				Calendar midnight = Calendar.getInstance();
				midnight.add(Calendar.DAY_OF_MONTH, 1);
				midnight.set(Calendar.HOUR_OF_DAY, 0);
				midnight.set(Calendar.MINUTE, 0);
				midnight.set(Calendar.SECOND, 0);
				midnight.set(Calendar.MILLISECOND, 0);
				// Turns the wall-clock wait until midnight into an uptime target. Example: at
				// 23:59:30 the wait is 30000 ms, so next is uptime plus 30000.
				long next = SystemClock.uptimeMillis() + (midnight.getTimeInMillis() - System.currentTimeMillis());

				taskHandler.postAtTime(dateUpdater, next);
			}
		};
		dateUpdater.run();

		// Tapping the clock opens an alarm or clock app.
		digitalClockView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					String appFounded = null;

					String[] possibleApps = { "com.android.deskclock",
							"com.sonyericcson.organizer",
							"com.android.alarmclock",
							"com.htc.android.worldclock",
							"com.sec.android.app.clockpackage",
							"com.motorola.blur.alarmclock",
							"com.android.alarmclock",
							"com.sonyericsson.alarm",
							"com.lge.alarm.alarmclocknew",
							"zte.com.cn.alarmclock",
							"com.mobitobi.android.gentlealarm",
							"com.urbandroid.sleep.alarmclock",
							"com.splunchy.android.alarmclock" };

					// The first installed package in list order that has a launch intent wins.
					// With none, the generic set-alarm action is used.
					for (int i = 0; i < possibleApps.length; i++) {
						if (Utils.isPackageInstalled(possibleApps[i], pm)
								&& pm.getLaunchIntentForPackage(possibleApps[i]) != null) {
							appFounded = possibleApps[i];
							break;
						}
					}

					Intent intent;
					if (appFounded != null) {
						intent = pm.getLaunchIntentForPackage(appFounded);
					} else {
						intent = new Intent(AlarmClock.ACTION_SET_ALARM);
					}

					// With neither an installed app nor any handler for the set-alarm action, the
					// ActivityNotFoundException is swallowed and the tap does nothing.
					startActivity(intent);

				} catch (ActivityNotFoundException e) {
				}
			}
		});

		// Tapping the date opens a calendar app, then the calendar provider view, and after any
		// exception it falls back to the same clock lookup the clock view uses.
		dateView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					String appFounded = null;

					String[] possibleApps = { "com.android.calendar",
							"com.google.android.calendar",
							"com.motorola.blur.calendar",
							"com.htc.calendar", "com.anydo.cal" };

					for (int i = 0; i < possibleApps.length; i++) {
						if (Utils.isPackageInstalled(possibleApps[i], pm)
								&& pm.getLaunchIntentForPackage(possibleApps[i]) != null) {
							appFounded = possibleApps[i];
							break;
						}
					}

					if (appFounded != null) {
						Intent intent = pm.getLaunchIntentForPackage(appFounded);
						startActivity(intent);
					} else {
						// With no known calendar package, the calendar provider's time URI is
						// opened at today's date.
						Calendar cal = new GregorianCalendar();
						cal.setTime(new Date());
						long startMillis = cal.getTime().getTime();
						Uri.Builder builder = CalendarContract.CONTENT_URI
								.buildUpon();
						builder.appendPath("time");
						builder.appendPath(Long.toString(startMillis));

						Intent intent = new Intent(Intent.ACTION_VIEW,
								builder.build());

						startActivity(intent);
					}
				} catch (Exception e) {
					// Repeats the clock view's lookup and package list; a change to one list must
					// be mirrored in the other.
					try {
						String appFounded = null;

						String[] possibleApps = { "com.android.deskclock",
								"com.sonyericcson.organizer",
								"com.android.alarmclock",
								"com.htc.android.worldclock",
								"com.sec.android.app.clockpackage",
								"com.motorola.blur.alarmclock",
								"com.android.alarmclock",
								"com.sonyericsson.alarm",
								"com.lge.alarm.alarmclocknew",
								"zte.com.cn.alarmclock",
								"com.mobitobi.android.gentlealarm",
								"com.urbandroid.sleep.alarmclock",
								"com.splunchy.android.alarmclock" };

						for (int i = 0; i < possibleApps.length; i++) {
							if (Utils.isPackageInstalled(possibleApps[i], pm)
									&& pm.getLaunchIntentForPackage(possibleApps[i]) != null) {
								appFounded = possibleApps[i];
								break;
							}
						}

						Intent intent;
						if (appFounded != null) {
							intent = pm.getLaunchIntentForPackage(appFounded);
						} else {
							intent = new Intent(AlarmClock.ACTION_SET_ALARM);
						}

						startActivity(intent);

					} catch (ActivityNotFoundException ee) {
					}
				}
			}
		});
	}

	/**
	 * Builds the weather panel: font, manager and adapter, the update listener, tap-to-refresh, a
	 * periodic updater, an optional location listener, and an immediate fetch or a restore from
	 * the bundle.
	 */
	private void loadWeather(Bundle savedInstanceState) {
		RelativeLayout weatherLayout = (RelativeLayout) findViewById(R.id.layoutWeather);

		Typeface font = Typeface.DEFAULT;
		if (prefs.contains("FONT")
				&& !prefs.getString("FONT", "standard").equals("standard")) {
			font = Typeface.createFromAsset(getAssets(),
					"fonts/"
							+ prefs.getString("FONT", "standard"));
		}
		((TextView) findViewById(R.id.cityWeather)).setTypeface(font);
		((TextView) findViewById(R.id.descriptionWeather)).setTypeface(font);
		((TextView) findViewById(R.id.actualTemp)).setTypeface(font);
		((TextView) findViewById(R.id.minMaxTemp)).setTypeface(font);
		((TextView) findViewById(R.id.lastUpdateWeather)).setTypeface(font);
		// New manager and adapter on every call, so the listener below is bound to the current
		// pair.
		weatherManager = new WeatherManager(this);
		weatherLayoutAdapter = new WeatherLayoutAdapter(this);

		// Draws whatever data is already held before any fetch; on a first load weatherData may
		// still be null.
		weatherLayoutAdapter.adapt(weatherData);

		// Each failure callback redraws the last known data, because onPreExecute has already
		// cleared the panel for the update.
		weatherManager.setWeatherUpdaterListener(new WeatherUpdaterListener() {
			@Override
			public void onConnectionNotAvailable() {
				weatherLayoutAdapter.adapt(weatherData);
				Toast.makeText(MainActivity.thisActivity,
						R.string.connectionNotAvailable, Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onLocalizationNotAvailable() {
				weatherLayoutAdapter.adapt(weatherData);
				Toast.makeText(MainActivity.thisActivity,
						R.string.localizationNotAvailable, Toast.LENGTH_SHORT)
						.show();
			}

			@Override
			public void onPreExecute() {
				weatherLayoutAdapter.cleanForUpdate();
			}

			@Override
			public void onPostExecute(WeatherData data) {
				// Stored before drawing so later failures and onSaveInstanceState see the newest
				// result.
				weatherData = data;
				weatherLayoutAdapter.adapt(weatherData);
			}

			@Override
			public void onError() {
				weatherLayoutAdapter.adapt(weatherData);
				// The generic error toast is skipped while the activity is paused.
				if (MainActivity.activityIsRunning) {
					Toast.makeText(MainActivity.thisActivity,
							R.string.errorGettingWeatherData, Toast.LENGTH_SHORT)
							.show();
				}
			}
		});
		weatherLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The connection and localization errors map to the two messages, and other
				// results show nothing. No toast is shown while paused.
				int result = weatherManager.weatherUpdaterExecute();
				if (MainActivity.activityIsRunning) {
					if (result == WeatherManager.START_UPDATE_ERROR_CONNECTION) {
						Toast.makeText(MainActivity.thisActivity,
								R.string.connectionNotAvailable,
								Toast.LENGTH_SHORT).show();
					} else if (result == WeatherManager.START_UPDATE_ERROR_LOCALIZATION) {
						Toast.makeText(MainActivity.thisActivity,
								R.string.localizationNotAvailable,
								Toast.LENGTH_SHORT).show();
					}
				}
			}
		});

		// Stored in minutes as a string and turned into milliseconds. Example: "10" gives 600000;
		// "0" turns the periodic updater off.
		final int updateFrequence = Integer.parseInt(prefs.getString(
				"WEATHER_UPDATE_FREQUENCE", "10")) * 60000; // millisecondi
		weatherUpdater = new Runnable() {
			@Override
			public void run() {
				// Without network the fetch is skipped, but the updater still reschedules itself.
				if (Utils.isNetworkAvailable(thisActivity)) {
					weatherManager.weatherUpdaterExecute();
				}

				// Mi riprogrammo ad eseguire il prossimo aggiornamento ogni
				// updateFrequence m.sec
				if (updateFrequence != 0) {
					long now = SystemClock.uptimeMillis();
					// Aligns runs to multiples of the period on the uptime clock. Example: period
					// 600000, now 1000000 gives 1000000 + 200000 = 1200000.
					long next = now + (updateFrequence - now % updateFrequence);
					taskHandler.postAtTime(weatherUpdater, next);
				}
			}
		};

		// Drops the listener from any earlier load, so reloads do not register a second one.
		removeLocationUpdates();
		if (prefs.getBoolean("WEATHER_MY_POS", true)) {
			try {
				LocationManager locationManager = (LocationManager) thisActivity
						.getSystemService(Context.LOCATION_SERVICE);
				locationListener = new LocationListener() {
					// Only the first fix triggers a fetch; later fixes reach this listener and are
					// ignored for its lifetime.
					boolean updated = false;
					@Override
					public void onLocationChanged(Location location) {
						if (!updated) {
							weatherManager.weatherUpdaterExecute();
							updated = true;
						}
					}

					@Override
					public void onStatusChanged(String provider, int status,
							Bundle extras) {

					}

					@Override
					public void onProviderEnabled(String provider) {

					}

					@Override
					public void onProviderDisabled(String provider) {

					}
				};
				// Updates are asked for only when a "network" provider exists; without it no
				// location fetch is triggered.
				if (locationManager.getAllProviders().contains("network")) {
					locationManager.requestLocationUpdates(
							LocationManager.NETWORK_PROVIDER,
							updateFrequence == 0 ? 600000 : updateFrequence - 5000,	// (millisecondi) 10 minuti se l'updater è disattivato, altrimenti 5 secondi prima dell'updater
							0, locationListener);
				}
			} catch (Exception e) {
				// Any failure while registering, such as a SecurityException when location
				// permission is missing, shows the localization dialog.
				DialogCollection.showLocalizationNotAvailableDialog(this);
			}
		}
		// The first periodic run comes one full period later. With a period of 0 the runnable runs
		// once, right away, and does not reschedule itself.
		taskHandler.postDelayed(weatherUpdater, updateFrequence);

		// With network, a fresh fetch is started. Otherwise a complete saved bundle is restored
		// into a new WeatherData, and failing that any data already held is redrawn.
		if (Utils.isNetworkAvailable(thisActivity)) {
			weatherManager.weatherUpdaterExecute();
		} else if (savedInstanceState != null
				&& savedInstanceState.containsKey(WEATHER_SAVEDINSTANCESTATE_CITY)
				&& savedInstanceState.containsKey(WEATHER_SAVEDINSTANCESTATE_CONDITIONCODE)
				&& savedInstanceState.containsKey(WEATHER_SAVEDINSTANCESTATE_DESC)
				&& savedInstanceState.containsKey(WEATHER_SAVEDINSTANCESTATE_MINMAXTEMP)
				&& savedInstanceState.containsKey(WEATHER_SAVEDINSTANCESTATE_TEMP)
				&& savedInstanceState.containsKey(WEATHER_SAVEDINSTANCESTATE_UPDATE)) {
			weatherData = new WeatherData(this);
			weatherData.conditionCode = savedInstanceState.getInt(WEATHER_SAVEDINSTANCESTATE_CONDITIONCODE);
			weatherData.description = savedInstanceState.getString(WEATHER_SAVEDINSTANCESTATE_DESC);
			weatherData.city = savedInstanceState.getString(WEATHER_SAVEDINSTANCESTATE_CITY);
			weatherData.lastUpdateString = savedInstanceState.getString(WEATHER_SAVEDINSTANCESTATE_UPDATE);
			weatherData.temp = savedInstanceState.getString(WEATHER_SAVEDINSTANCESTATE_TEMP);
			weatherData.minMaxTemp = savedInstanceState.getString(WEATHER_SAVEDINSTANCESTATE_MINMAXTEMP);
			
			weatherLayoutAdapter.adapt(weatherData);
		} else if (weatherData != null){
			weatherLayoutAdapter.adapt(weatherData);
		}
	}

	/**
	 * Shows the shortcuts grid with two columns, reusing one ShortcutsManager and registering its
	 * loader listener only once.
	 */
	private void loadShortcuts() {
		final GridView shortcutsGrid = (GridView) findViewById(R.id.shortcutsGrid);
		final ProgressBar progressBarShortcuts = (ProgressBar) findViewById(R.id.progressShortcuts);

		shortcutsGrid.setNumColumns(2);

		if (shortcutsManager == null) {
			shortcutsManager = new ShortcutsManager(this);
		}
		// The listener captures this call's views; setContentView runs only in onCreate, so those
		// views stay the same for later calls.
		if ((!shortcutsManager.isListenerRegistered())) {
			shortcutsManager.setShortcutsLoaderListener(new ShortcutsLoaderListener() {
				@Override
				public void onLoadStart() {
					progressBarShortcuts.setVisibility(View.VISIBLE);
					shortcutsGrid.setVisibility(View.GONE);
				}
				@Override
				public void onLoadFinish(ArrayList<AppItem> apps) {
					progressBarShortcuts.setVisibility(View.GONE);
					shortcutsGrid.setVisibility(View.VISIBLE);
					
					ShortcutsGridAdapter adapter = new ShortcutsGridAdapter(
							MainActivity.thisActivity, apps);
					shortcutsGrid.setAdapter(adapter);
					
					shortcutsGrid.setOnItemClickListener(new DrawerAppClickListener(apps, MainActivity.thisActivity.pm,
							thisActivity, prefs.getString("APP_OPEN_ANIM", "standard")));
					// SHORTCUTS_POPUP, default true, controls the long-click listener; setting
					// null removes one left from an earlier load.
					if (prefs.getBoolean("SHORTCUTS_POPUP", true)){
						// The last argument is true here and false for the drawer grid.
						shortcutsGrid.setOnItemLongClickListener(new DrawerAppLongClickListener(
							MainActivity.thisActivity, apps, hidedAppsManager, shortcutsManager, true));
					}else{
						shortcutsGrid.setOnItemLongClickListener(null);
					}
				}
			});
		}
		// Starts a load on every call, even when the listener was registered earlier.
		shortcutsManager.startShortcutsLoader();
	}
	
	/**
	 * Public so other classes can rebuild the drawer; sets the column count and creates a new
	 * AppsManager whose listener fills the grid.
	 */
	public void loadDrawer() {
		final GridView gridDrawer = (GridView) findViewById(R.id.gridDrawer);
		final ProgressBar progressBarDrawer = (ProgressBar) findViewById(R.id.progressBarDrawer);
		final TextView loadingAppsDrawerTextView = (TextView) findViewById(R.id.loadingApp);

		Typeface font = Typeface.DEFAULT;
		if (prefs.contains("FONT")
				&& !prefs.getString("FONT", "standard").equals("standard")) {
			font = Typeface.createFromAsset(getAssets(),
					"fonts/"
							+ prefs.getString("FONT", "standard"));
		}
		loadingAppsDrawerTextView.setTypeface(font);
		
		// Densities outside these five cases get the preference's default of 4 columns.
		if (!prefs.contains("GRID_DRAWER_NUM_COLUMNS")) {
			Display display = getWindowManager().getDefaultDisplay();
			DisplayMetrics metrics = new DisplayMetrics();
			display.getMetrics(metrics);

			switch (metrics.densityDpi) {
			case DisplayMetrics.DENSITY_LOW:
				gridDrawerNumColumns = 3;
				break;
			case DisplayMetrics.DENSITY_MEDIUM:
				gridDrawerNumColumns = 3;
				break;
			case DisplayMetrics.DENSITY_HIGH:
				gridDrawerNumColumns = 4;
				break;
			case DisplayMetrics.DENSITY_XHIGH:
				gridDrawerNumColumns = 5;
				break;
			case DisplayMetrics.DENSITY_XXHIGH:
				gridDrawerNumColumns = 5;
				break;
			default:
				gridDrawerNumColumns = 4;
				break;
			}
		} else {
			// A stored value wins over the density guess; 4 is used only if the key vanishes
			// between the two reads.
			gridDrawerNumColumns = prefs.getInt("GRID_DRAWER_NUM_COLUMNS", 4);
		}

		gridDrawer.setNumColumns(gridDrawerNumColumns);

		// Replaces any earlier manager; loadApp's list-only path later reuses this instance
		// through startAppsLoader.
		appsManager = new AppsManager(this, hidedAppsManager);
		appsManager.setAppsLoaderListener(new AppsLoaderListener() {
			@Override
			public void onPreExecute() {
				// While loading, the progress bar and loading text replace the grid.
				progressBarDrawer.setVisibility(View.VISIBLE);
				loadingAppsDrawerTextView.setVisibility(View.VISIBLE);
				gridDrawer.setVisibility(View.GONE);
			}
			@Override
			public void onPostExecute(ArrayList<AppItem> apps) {
				
				scrollViewMain.smoothScrollTo(0, 0);// Per ogni modifica alla
													// grid in grado di esercitare
													// modifica al layout,
													// scrollo in cima.
													
				AppGridAdapter adapter = new AppGridAdapter(MainActivity.thisActivity, apps);
				gridDrawer.setAdapter(adapter);
				gridDrawer.setOnItemClickListener(new DrawerAppClickListener(apps, pm, 
						thisActivity, prefs.getString("APP_OPEN_ANIM", "standard")));
				// Created here if shortcuts were never loaded, so the long-click listener never
				// receives a null manager. It reads the stored shortcuts, so an add keeps them.
				if (shortcutsManager == null) {
					shortcutsManager = new ShortcutsManager(thisActivity);
					shortcutsManager.getApps();
				}
				gridDrawer.setOnItemLongClickListener(new DrawerAppLongClickListener(
						MainActivity.thisActivity, apps, hidedAppsManager, shortcutsManager, false));

				// The grid is shown only after its adapter and both listeners are set.
				progressBarDrawer.setVisibility(View.GONE);
				loadingAppsDrawerTextView.setVisibility(View.GONE);
				gridDrawer.setVisibility(View.VISIBLE);
			}
		});
		appsManager.startAppsLoader(true);
		
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_home, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		switch (item.getItemId()) {
		case R.id.setWallpaper:
			Intent setWallpaper = new Intent(Intent.ACTION_SET_WALLPAPER);
			Intent wallpaperDialog = Intent.createChooser(setWallpaper,
					r.getString(R.string.setWallpaper));
			// Request code 2 marks the wallpaper chooser launch.
			startActivityForResult(wallpaperDialog, 2);
			break;
		case R.id.appManage:
			Intent intentAppManage = new Intent();
			intentAppManage
					.setAction(Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS);
			startActivity(intentAppManage);
			break;
		case R.id.systemSetting:
			Intent intentSystemSetting = new Intent();
			intentSystemSetting.setAction(Settings.ACTION_SETTINGS);
			startActivity(intentSystemSetting);
			break;
		case R.id.appSetting:
			Intent intentAppSetting = new Intent(this, SettingsActivity.class);
			startActivity(intentAppSetting);
			break;
		default:
			// Unknown items go to the default handling, and its result is returned.
			result = super.onOptionsItemSelected(item);
			break;
		}
		return result;
	}

	@Override
	protected void onPause() {
		// Opacity is restored before the paused flag is set, so the screen is back to normal on
		// return.
		resetTouchedApps();
		MainActivity.activityIsRunning = false;

		super.onPause();
	}

	/**
	 * Sets every cached view back to full opacity; a null list or entry ends the loop through the
	 * caught NullPointerException.
	 */
	public void resetTouchedApps() {
		try {
			int i;

			for (i = 0; i < viewCache.size(); i++) {
				viewCache.get(i).setAlpha(1f);
			}
		} catch (NullPointerException e) {
		}
	}

	/**
	 * While running, the changes are merged into any pending status and applied now; with no
	 * pending status the merge throws NullPointerException and the new changes are applied alone.
	 * While paused, they are merged or stored for onResume.
	 */
	public void needRefresh(ChangesStatus changes) {
		if (activityIsRunning) {
			try {
				pendingChanges.merge(changes);
				loadApp(pendingChanges, null);
			}catch (NullPointerException e) {
				loadApp(changes, null);
			}
		} else {
			needRefresh = true;
			try {
				pendingChanges.merge(changes);
			}catch (NullPointerException e) {
				// The first change while paused becomes the pending status; later ones are merged
				// into it.
				pendingChanges = changes;
			}
		}
	}

	@Override
	public void onResume() {
		MainActivity.activityIsRunning = true;
		// Applies all changes held while paused in one loadApp call; a null pending status makes
		// loadApp rebuild every section.
		if (needRefresh) {
			loadApp(pendingChanges, null);
			needRefresh = false;
			pendingChanges = null;
		}
		scrollViewMain.smoothScrollTo(0, 0);
		
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// Unregisters the location listener so it does not outlive the activity.
		removeLocationUpdates();
		super.onDestroy();
	}

	/**
	 * Stops the location updates that the last weather load asked for, so that listeners do not
	 * pile up across reloads and outlive the activity.
	 */
	private void removeLocationUpdates() {
		if (locationListener != null) {
			((LocationManager) getSystemService(Context.LOCATION_SERVICE)).removeUpdates(locationListener);
			locationListener = null;
		}
	}

	@Override
	public void onBackPressed() {
		// Must stay empty: the back button does nothing on the home screen
	}
	
	@Override
	public void onSaveInstanceState(Bundle savingInstanceState) {
		super.onSaveInstanceState(savingInstanceState);
		// Weather is saved only when data exists and weather is enabled; loadWeather restores it
		// only if all six keys are present.
		if (weatherData != null && prefs.getBoolean("WEATHER_ACTIVATE", true)){
			savingInstanceState.putString(WEATHER_SAVEDINSTANCESTATE_CITY, weatherData.city);
			savingInstanceState.putInt(WEATHER_SAVEDINSTANCESTATE_CONDITIONCODE, weatherData.conditionCode);
			savingInstanceState.putString(WEATHER_SAVEDINSTANCESTATE_DESC, weatherData.description);
			savingInstanceState.putString(WEATHER_SAVEDINSTANCESTATE_MINMAXTEMP, weatherData.minMaxTemp);
			savingInstanceState.putString(WEATHER_SAVEDINSTANCESTATE_TEMP, weatherData.temp);
			savingInstanceState.putString(WEATHER_SAVEDINSTANCESTATE_UPDATE, weatherData.lastUpdateString);
		}
	}
	

	/**
	 * Rebuilds the screen from a ChangesStatus, or every section when status is null.
	 */
	private void loadApp(ChangesStatus status, Bundle savedInstanceState) {
		boolean weather = prefs.getBoolean("WEATHER_ACTIVATE", false);
		boolean shortcuts = false;

		// Shortcuts appear only when enabled and the stored list is not marked empty.
		if (prefs.getBoolean("SHORTCUTS_ENABLED", false)
				&& !prefs.getBoolean("SHORTCUTS_EMPTY", true)) {
			shortcuts = true;
		}

		// Order matters: createLayout places sections before they fill, and loadClockAndDate
		// creates taskHandler before loadWeather uses it.
		try {
			if (status.isLayoutChanged()) {
				createLayout(weather, shortcuts);
			}
			if (status.isDrawerConfigChanged()) {
				loadDrawer();
			} else if (status.isDrawerListChanged()) {
				appsManager.startAppsLoader(true);
			}
			
			if (status.isShortcutsConfigChanged()) {
				loadShortcuts();
			} else if (status.isShortcutsListChanged()) {
				// The manager may be missing, or made by loadDrawer without the grid's listener, if
				// shortcuts were never loaded; loadShortcuts then creates or completes it.
				loadShortcuts();
			}
			
			if (status.isGeneralInterfaceChanged()) {
				loadGeneralInterface();
			}
			if (status.isClockAndDateChanged()) {
				loadClockAndDate();
			}
			if (status.isWeatherChanged()) {
				loadWeather(savedInstanceState);
			}
		} catch (NullPointerException e) {
			createLayout(weather, shortcuts);
			loadDrawer();

			if (shortcuts) {
				loadShortcuts();
			}

			loadGeneralInterface();
			loadClockAndDate();

			if (weather) {
				loadWeather(savedInstanceState);
			}
		}
		System.gc();
	}

	/**
	 * Chains the sections with relative-layout "below" anchors under the date separator. Each
	 * visible section's separator sits below it, and the drawer sits below the last visible
	 * separator. Example: weather only puts the drawer below separator_layoutWeather.
	 */
	private void createLayout(boolean weather, boolean shortcuts) {
		ViewUtils utils = new ViewUtils(this);

		if (weather && shortcuts) {
			utils.setViewVisibleAndSetBelow(R.id.layoutWeather,
					R.id.separator_textViewDay);
			utils.setViewVisibleAndSetBelow(R.id.separator_layoutWeather,
					R.id.layoutWeather);
			utils.setViewVisibleAndSetBelow(R.id.shortcutsLayout,
					R.id.separator_layoutWeather);
			utils.setViewVisibleAndSetBelow(R.id.separator_shortcutsLayout,
					R.id.shortcutsLayout);
			utils.setBelowParam(R.id.drawerLayout,
					R.id.separator_shortcutsLayout);
		} else if (weather && !shortcuts) {
			utils.setViewVisibleAndSetBelow(R.id.layoutWeather,
					R.id.separator_textViewDay);
			utils.setViewVisibleAndSetBelow(R.id.separator_layoutWeather,
					R.id.layoutWeather);
			utils.setViewGone(R.id.shortcutsLayout);
			utils.setViewGone(R.id.separator_shortcutsLayout);
			utils.setBelowParam(R.id.drawerLayout,
					R.id.separator_layoutWeather);
		} else if (!weather && shortcuts) {
			utils.setViewGone(R.id.layoutWeather);
			utils.setViewGone(R.id.separator_layoutWeather);
			utils.setViewVisibleAndSetBelow(R.id.shortcutsLayout,
					R.id.separator_textViewDay);
			utils.setViewVisibleAndSetBelow(R.id.separator_shortcutsLayout,
					R.id.shortcutsLayout);
			utils.setBelowParam(R.id.drawerLayout,
					R.id.separator_shortcutsLayout);
		} else {
			// With both sections off, both are hidden and the drawer goes straight below the date
			// separator.
			utils.setViewGone(R.id.layoutWeather);
			utils.setViewGone(R.id.separator_layoutWeather);
			utils.setViewGone(R.id.shortcutsLayout);
			utils.setViewGone(R.id.separator_shortcutsLayout);
			utils.setBelowParam(R.id.drawerLayout,
					R.id.separator_textViewDay);
		}
	}
}
