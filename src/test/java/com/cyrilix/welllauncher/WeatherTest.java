/*
 * Robolectric tests of the home screen's weather panel and of LocationChooserActivity's city
 * search, each run against a local HTTP server whose address is passed through the
 * welllauncher.weather.url system property. Tests start MainActivity through Device.startHome with
 * preference strings, then poll view text with Device.waitFor, because fetches finish after the
 * calls that start them. The helpers text, waitForCity, search and showsMessage read views or
 * drive the search box for the tests. The @Before and @After pair brackets every test, so the
 * property points at a live server only while that test runs.
 */
package com.cyrilix.welllauncher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cyrilix.welllauncher.items.ChangesStatus;
import com.cyrilix.welllauncher.items.WeatherData;
import com.cyrilix.welllauncher.libs.DrawableEditText;
import com.cyrilix.welllauncher.settings.LocationChooserActivity;
import com.cyrilix.welllauncher.settings.SettingsActivity;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;

import standin.StandInServices;

@RunWith(RobolectricTestRunner.class)
public class WeatherTest {

	/**
	 * The server for the current test; some tests stop it midway so that requests to it fail while
	 * the device still counts as online.
	 */
	HttpServer server;

	@Before
	public void startService() throws Exception {
		// Port 0 lets the system choose a free port, which is read back from getAddress to build
		// the URL, so runs never depend on a fixed port.
		server = StandInServices.start(0);
		System.setProperty("welllauncher.weather.url", "http://127.0.0.1:" + server.getAddress().getPort() + "/weather");
	}

	@After
	public void stopService() {
		server.stop(0);
		// Clearing the property after stopping the server keeps a later test from reaching this
		// closed port.
		System.clearProperty("welllauncher.weather.url");
	}

	/**
	 * Reads a view's text as a String; the cast fails with ClassCastException if the id names a
	 * view that is not a TextView.
	 */
	static String text(android.app.Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/**
	 * Waits until the city label exactly equals the name, so a no-data or error text keeps the
	 * wait going.
	 */
	static void waitForCity(MainActivity activity, String city) {
		Device.waitFor(() -> text(activity, R.id.cityWeather).equals(city));
	}

	@Test
	public void panelShowsTheChosenCityAndATapRefreshesInTheNewUnit() {
		// WEATHER_MY_POS=false makes the panel load the city from the stored WEATHER_WOEID rather
		// than the position, and WEATHER_UNIT=c gives Celsius readings.
		MainActivity activity = Device.startHome("FIRST_BOOT=false", "VERSION=20", "WEATHER_ACTIVATE=true",
				"WEATHER_MY_POS=false", "WEATHER_WOEID=s:721943", "WEATHER_UNIT=c").get();

		waitForCity(activity, "Rome");
		assertEquals(View.VISIBLE, activity.findViewById(R.id.layoutWeather).getVisibility());
		assertEquals("Fair", text(activity, R.id.descriptionWeather));
		assertEquals("21°C", text(activity, R.id.actualTemp));
		assertEquals("15°C / 24°C", text(activity, R.id.minMaxTemp));
		assertTrue(text(activity, R.id.lastUpdateWeather).startsWith(activity.getString(R.string.lastUpdateHome)));
		// The icon is identified by the resource id that its drawable was created from, which
		// Robolectric's drawable shadow records.
		assertEquals(R.drawable.w_sun, shadowOf(((ImageView) activity.findViewById(R.id.weatherIcon)).getDrawable()).getCreatedFromResId());

		// Only the stored unit changes; the tap on the panel starts the reload, and the expected
		// 70°F is 21°C in Fahrenheit rounded (21 × 9/5 + 32 = 69.8).
		Device.storePref("WEATHER_UNIT=f");
		activity.findViewById(R.id.layoutWeather).performClick();
		Device.waitFor(() -> text(activity, R.id.actualTemp).equals("70°F"));
	}

	@Test
	public void panelShowsTheCityNearestToTheDevicesPosition() {
		// The position is set before the activity starts, so the first weather load already finds
		// it.
		Device.setPosition(48.85, 2.30);
		ActivityController<MainActivity> controller = Device.startHome("FIRST_BOOT=false", "VERSION=20",
				"WEATHER_ACTIVATE=true", "WEATHER_MY_POS=true", "WEATHER_UNIT=f");
		MainActivity activity = controller.get();

		waitForCity(activity, "Paris");
		assertEquals("48°F", text(activity, R.id.actualTemp));
		assertEquals("Showers", text(activity, R.id.descriptionWeather));

		// Each weather load asks for location updates in place of the last one's; none outlive
		// the screen.
		ShadowLocationManager location = shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE));
		assertEquals(1, location.getLocationUpdateListeners().size());
		ChangesStatus weather = new ChangesStatus();
		weather.setWeatherChanged(true);
		activity.needRefresh(weather);
		assertEquals(1, location.getLocationUpdateListeners().size());
		// The whole pause, stop and destroy sequence runs, so the check passes whichever of these
		// callbacks removes the listener.
		controller.pause().stop().destroy();
		assertEquals(0, location.getLocationUpdateListeners().size());
	}

	@Test
	public void lastUpdateShowsTheTimeOfTheFetch() {
		WeatherData data = new WeatherData(Device.context());
		// Three hours back (3 × 3,600,000 ms), so the expected HH:mm cannot match the current time
		// by chance.
		long earlier = System.currentTimeMillis() - 3 * 3600000;

		data.setLastUpdate(earlier);

		// The actual string is the failure message; the expected time uses the default locale and
		// time zone, as SimpleDateFormat does without arguments.
		assertTrue(data.lastUpdateString, data.lastUpdateString.contains(new SimpleDateFormat("HH:mm").format(new Date(earlier))));
	}

	@Test
	public void errorsShowTheirToastsAndSavedDataSurvivesRecreationOffline() {
		ActivityController<MainActivity> controller = Device.startHome("FIRST_BOOT=false", "VERSION=20",
				"WEATHER_ACTIVATE=true", "WEATHER_MY_POS=false", "WEATHER_WOEID=s:44418");
		waitForCity(controller.get(), "London");

		// A WEATHER_WOEID for which the fetch fails: the panel must keep showing London and only
		// raise the errorGettingWeatherData toast.
		Device.storePref("WEATHER_WOEID=s:1");
		controller.get().findViewById(R.id.layoutWeather).performClick();
		Device.waitFor(() -> controller.get().getString(R.string.errorGettingWeatherData).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("London", text(controller.get(), R.id.cityWeather));

		Device.storePref("WEATHER_MY_POS=true");
		// With position on but location off, the toast is asserted straight after the click with
		// no wait, so this message is raised synchronously.
		Device.setLocationOff();
		controller.get().findViewById(R.id.layoutWeather).performClick();
		assertEquals(controller.get().getString(R.string.localizationNotAvailable), ShadowToast.getTextOfLatestToast());

		// Offline is likewise detected before any request, and its toast is checked at once.
		Device.setOffline();
		controller.get().findViewById(R.id.layoutWeather).performClick();
		assertEquals(controller.get().getString(R.string.connectionNotAvailable), ShadowToast.getTextOfLatestToast());

		// The recreated activity starts while offline, so London and 7°C can only come from data
		// saved by the first successful fetch.
		controller.recreate();
		Device.waitFor(() -> true);
		assertEquals("London", text(controller.get(), R.id.cityWeather));
		assertEquals("7°C", text(controller.get(), R.id.actualTemp));
	}

	@Test
	public void noDataShowsItsMessage() {
		// Offline before the first start, so no weather was ever saved and the panel falls back to
		// the no-data text and icon.
		Device.setOffline();
		MainActivity activity = Device.startHome("FIRST_BOOT=false", "VERSION=20", "WEATHER_ACTIVATE=true",
				"WEATHER_MY_POS=false", "WEATHER_WOEID=s:44418").get();

		assertEquals(activity.getString(R.string.noWeatherData), text(activity, R.id.cityWeather));
		assertEquals(R.drawable.w_nodata, shadowOf(((ImageView) activity.findViewById(R.id.weatherIcon)).getDrawable()).getCreatedFromResId());
	}

	/**
	 * Puts the text in the search box and sends an Enter key-down, the keyboard route to a search.
	 */
	static void search(LocationChooserActivity chooser, String text) {
		DrawableEditText edit = (DrawableEditText) chooser.findViewById(R.id.editTextSearch);
		edit.setText(text);
		edit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
	}

	/**
	 * True only when the list is GONE, its empty view is VISIBLE and a direct TextView child of
	 * that view shows the message; false when no empty view is set.
	 */
	static boolean showsMessage(LocationChooserActivity chooser, int message) {
		View list = chooser.findViewById(R.id.listViewLocations);
		View empty = ((ListView) list).getEmptyView();
		if (list.getVisibility() != View.GONE || empty == null || empty.getVisibility() != View.VISIBLE) {
			return false;
		}
		for (int i = 0; i < ((ViewGroup) empty).getChildCount(); i++) {
			View child = ((ViewGroup) empty).getChildAt(i);
			if (child instanceof TextView && ((TextView) child).getText().toString().equals(chooser.getString(message))) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void citySearchPicksACityThatTheHomeScreenThenShows() {
		// Location is off while WEATHER_MY_POS is on, so home has no position to load a city from
		// before one is chosen.
		Device.setLocationOff();
		ActivityController<MainActivity> home = Device.startHome("FIRST_BOOT=false", "VERSION=20", "WEATHER_ACTIVATE=true",
				"WEATHER_MY_POS=true", "WEATHER_UNIT=c");
		// Home is paused as if the chooser were opened over it, and resumed at the end so that it
		// loads the chosen city.
		home.pause();
		ActivityController<LocationChooserActivity> controller = Robolectric.buildActivity(LocationChooserActivity.class).setup();
		LocationChooserActivity chooser = controller.get();
		DrawableEditText edit = (DrawableEditText) chooser.findViewById(R.id.editTextSearch);
		// The tap below is placed from the box's width, so the box has to be laid out first.
		Device.waitFor(() -> edit.getWidth() > 0);
		edit.setText("mil");
		long now = SystemClock.uptimeMillis();
		// An ACTION_UP two pixels from the right edge at half height, where the test expects the
		// box's drawable; tapping it starts the search for "mil".
		edit.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, edit.getWidth() - 2, edit.getHeight() / 2, 0));

		ListView list = (ListView) chooser.findViewById(R.id.listViewLocations);
		Device.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("Milan", ((TextView) row.findViewById(R.id.city)).getText().toString());
		assertEquals("20121, Italy", ((TextView) row.findViewById(R.id.cityData)).getText().toString());

		// Choosing the row stores its id, turns WEATHER_MY_POS off, starts SettingsActivity and
		// finishes the chooser, as the next asserts check.
		list.performItemClick(row, 0, 0);
		assertEquals("718345", Device.prefs().getString("WEATHER_WOEID", ""));
		assertEquals(false, Device.prefs().getBoolean("WEATHER_MY_POS", true));
		Intent settings = shadowOf(chooser).getNextStartedActivity();
		assertEquals(SettingsActivity.class.getName(), settings.getComponent().getClassName());
		assertTrue(chooser.isFinishing());

		// The chooser pauses before home resumes, the order a return to home produces; home then
		// shows Milan.
		controller.pause();
		home.resume();
		waitForCity(home.get(), "Milan");
	}

	@Test
	public void citySearchShowsEmptyNotFoundErrorAndOfflineMessages() {
		LocationChooserActivity chooser = Robolectric.buildActivity(LocationChooserActivity.class).setup().get();

		// An empty query gets a toast at once, with no request sent.
		search(chooser, "");
		assertEquals(chooser.getString(R.string.insertACity), ShadowToast.getTextOfLatestToast());
		search(chooser, "atlantis");
		Device.waitFor(() -> showsMessage(chooser, R.string.emptyLayoutLocationNotFound));
		// A single space is sent to the server and gets the error layout, unlike an unknown name,
		// which gets the not-found layout.
		search(chooser, " ");
		Device.waitFor(() -> showsMessage(chooser, R.string.emptyLayoutLocationError));

		// With the server down but the device online, the request itself fails, so the toast is
		// waited for.
		server.stop(0);
		search(chooser, "rome");
		Device.waitFor(() -> chooser.getString(R.string.connectionNotAvailable).equals(ShadowToast.getTextOfLatestToast()));
		Device.setOffline();
		// Resetting toasts ensures the next assert cannot pass on the toast left by the previous
		// search.
		ShadowToast.reset();
		search(chooser, "rome");
		assertEquals(chooser.getString(R.string.connectionNotAvailable), ShadowToast.getTextOfLatestToast());
		// An offline search also starts SettingsActivity, checked through the chooser's next
		// started intent.
		assertEquals(SettingsActivity.class.getName(), shadowOf(chooser).getNextStartedActivity().getComponent().getClassName());
	}
}
