package com.cyrilix.welllauncher.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Builds the weather service's requests. The service's address is the system property
 * welllauncher.weather.url, whose default is the service's own address.
 */
public class URLFactory {

	public static final String WEATHER_SERVICE_URL = "http://203.0.113.10:90/weather";

	static String getBaseUrl() {
		return System.getProperty("welllauncher.weather.url", WEATHER_SERVICE_URL);
	}

	/**
	 * The WOEID of the place nearest to the device's last known position.
	 */
	public static String getUrlWoeidRequest(Context context) {
		LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		Location location = null;
		for (String provider : locationManager.getProviders(true)) {
			Location last = locationManager.getLastKnownLocation(provider);
			if (last != null && (location == null || last.getTime() > location.getTime())) {
				location = last;
			}
		}
		return getBaseUrl() + "/woeid?lat=" + location.getLatitude() + "&lon=" + location.getLongitude();
	}

	public static String getUrlWeatherRequest(String woeid, SharedPreferences prefs) {
		return getBaseUrl() + "/forecast?w=" + encode(woeid) + "&u=" + encode(prefs.getString("WEATHER_UNIT", "c"));
	}

	public static String getUrlLocationRequest(String query) {
		return getBaseUrl() + "/places?q=" + encode(query);
	}

	private static String encode(String value) {
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return value;
		}
	}
}
