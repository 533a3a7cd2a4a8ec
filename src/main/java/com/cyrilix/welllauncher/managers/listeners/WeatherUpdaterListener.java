/*
 * Callbacks from WeatherManager's updater task: before the request, with parsed data, or one of
 * three failure kinds.
 */
package com.cyrilix.welllauncher.managers.listeners;

import com.cyrilix.welllauncher.items.WeatherData;

public interface WeatherUpdaterListener {
	public void onPreExecute();
	
	public void onPostExecute(WeatherData data);
	
	public void onConnectionNotAvailable();
	
	public void onLocalizationNotAvailable();

	public void onError();
}
