/*
 * Starts an asynchronous weather refresh and reports its outcome through a listener.
 * weatherUpdaterExecute checks the network and, when the "WEATHER_MY_POS" preference is on,
 * localization, then returns a status at once and starts a WeatherUpdater task only if those
 * checks pass. The task works out a location id, either from a request built from the current
 * location or from the stored "WEATHER_WOEID" preference, then fetches and parses the weather
 * data. Results reach the listener through onPostExecute, or through onCancelled, which turns the
 * task's two error flags into a specific callback. The listener is shared with the task and may be
 * null.
 */
package com.cyrilix.welllauncher.managers;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Process;
import android.preference.PreferenceManager;

import com.cyrilix.welllauncher.MainApplication;
import com.cyrilix.welllauncher.items.WeatherData;
import com.cyrilix.welllauncher.managers.listeners.WeatherUpdaterListener;
import com.cyrilix.welllauncher.utils.DocFactory;
import com.cyrilix.welllauncher.utils.DocParser;
import com.cyrilix.welllauncher.utils.URLFactory;
import com.cyrilix.welllauncher.utils.Utils;

import java.io.IOException;

public class WeatherManager {

	/**
	 * Return codes of weatherUpdaterExecute; DONE only means the task was started, not that
	 * weather data arrived.
	 */
	public static final int START_UPDATE_DONE = 0;
	public static final int START_UPDATE_ERROR_CONNECTION = 1;
	public static final int START_UPDATE_ERROR_LOCALIZATION = 2;
	WeatherUpdaterListener listener;
	Context context;
	SharedPreferences prefs;
	/**
	 * Fallback id used by the task when "WEATHER_WOEID" has never been stored.
	 */
	public static final String WEATHER_LOC_STD = "2459115";

	public WeatherManager(Context context, WeatherUpdaterListener listener)
	{
		this(context);
		this.listener = listener;
	}

	public WeatherManager(Context context)
	{
		this.context = context;
		prefs = PreferenceManager.getDefaultSharedPreferences(context);
	}

	public void setWeatherUpdaterListener(WeatherUpdaterListener l)
	{
		listener = l;
	}
	
	/**
	 * Example: network up, "WEATHER_MY_POS" unset (so true), localization off returns
	 * START_UPDATE_ERROR_LOCALIZATION and starts no task; with the network down the result is
	 * START_UPDATE_ERROR_CONNECTION whatever the preference.
	 */
	public int weatherUpdaterExecute()
	{
		int status = START_UPDATE_DONE; 
		if(Utils.isNetworkAvailable(context))
		{ 
			if(prefs.getBoolean("WEATHER_MY_POS", true)) {
				if(Utils.isLocalizationAvailable(context))
					new WeatherUpdater().execute(null, null);
				else //Localization not available
					status = START_UPDATE_ERROR_LOCALIZATION;
			}
			else 
				new WeatherUpdater().execute(null, null);
		}
		else //Connection not available
			status = START_UPDATE_ERROR_CONNECTION;
			
		return status;
	}
	
	public class WeatherUpdater extends AsyncTask<Void, Void, WeatherData> {
		/**
		 * Set in doInBackground just before cancel(true), so onCancelled can pick the callback;
		 * both false means a generic error.
		 */
		boolean connectionError, localizationError;
		
		@Override
		protected void onPreExecute() {
			Thread.currentThread().setContextClassLoader(
					MainApplication.class.getClassLoader());
			try {
				listener.onPreExecute();
			} catch (NullPointerException e) {
				//The listener may not be set
			}
		}

		@Override
		protected WeatherData doInBackground(Void... params) {
			Thread.currentThread().setContextClassLoader(
					MainApplication.class.getClassLoader());
			// Runs on a pool thread, so lowering its priority keeps network and parsing work
			// behind the UI thread.
			Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
			WeatherData weatherData = null;
			String strWoeid = null; //can be the WOEID of the current location or the default WOEID
			try {
				if(prefs.getBoolean("WEATHER_MY_POS", true)) {
					// Localization is checked again because it may have changed between
					// weatherUpdaterExecute and this background run.
					if(!Utils.isLocalizationAvailable(context)) {
						connectionError = false;
						localizationError = true;
						// After cancel(true) AsyncTask calls onCancelled instead of onPostExecute,
						// so the error flags, not the null result, decide the report.
						cancel(true);
						return weatherData;
					}
					else {
						strWoeid = DocParser.parseWoeidFromDoc(DocFactory.getDocFromGetRequest(
								URLFactory.getUrlWoeidRequest(context), true));
					}
				}
				else {
					strWoeid = prefs.getString("WEATHER_WOEID", WEATHER_LOC_STD);
				}
				weatherData = DocParser.parseWeatherData(DocFactory.getDocFromGetRequest(
						URLFactory.getUrlWeatherRequest(strWoeid, prefs), true), context);
			} catch (IOException e) {
				// A network failure in either request lands here and leads to
				// onConnectionNotAvailable.
				connectionError = true;
				localizationError = false;
				cancel(true);
			} catch (Exception e) {
				// Any other failure, such as a parse error, clears both flags so onCancelled falls
				// through to onError.
				connectionError = localizationError = false;
				cancel(true);
			}
			return weatherData;
		}

		@Override
		protected void onPostExecute(WeatherData weatherData) {
			Thread.currentThread().setContextClassLoader(
					MainApplication.class.getClassLoader());
			System.gc();
			try
			{
				// Reached only when the task was not cancelled; a null result here is still
				// reported as an error.
				if(weatherData==null)
					listener.onError();
				else
					listener.onPostExecute(weatherData);
			}
			catch (NullPointerException e)
			{
				//The listener may not be set
			}
		}
		
		@Override
		protected void onCancelled() {
			Thread.currentThread().setContextClassLoader(MainApplication.class.getClassLoader());
			System.gc();
			
			try
			{
				// Exactly one flag set selects its specific callback; both false (or both true)
				// gives onError.
				if(connectionError && !localizationError)
					listener.onConnectionNotAvailable();
				else if(!connectionError && localizationError)
					listener.onLocalizationNotAvailable();
				else
					listener.onError();
			}
			catch (NullPointerException e)
			{
				//The listener may not be set
			}
		}
	}
}
