/*
 * Binds the home screen's weather panel, looking up its views once from the activity in the
 * constructor. The panel has two states: cleanForUpdate hides the icon and shows the spinner with
 * an updating note, and adapt hides the spinner and fills the texts from a WeatherData, or shows
 * the no-data icon and message for null. getIcon turns a condition code into a drawable, picking a
 * day or night picture for one code by the current hour.
 */
package com.cyrilix.welllauncher.adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cyrilix.welllauncher.MainActivity;
import com.cyrilix.welllauncher.R;
import com.cyrilix.welllauncher.items.WeatherData;

import java.util.Calendar;

/**
 * Shows a WeatherData in the home screen's weather panel.
 */
public class WeatherLayoutAdapter {

	private ImageView weatherIcon;
	private ProgressBar progressBar;
	private TextView city;
	private TextView description;
	private TextView actualTemp;
	private TextView minMaxTemp;
	private TextView lastUpdate;

	/**
	 * Needs the activity's content view already set, since each field comes from findViewById on
	 * it.
	 */
	public WeatherLayoutAdapter(MainActivity activity) {
		weatherIcon = (ImageView) activity.findViewById(R.id.weatherIcon);
		progressBar = (ProgressBar) activity.findViewById(R.id.progressBarWeather);
		city = (TextView) activity.findViewById(R.id.cityWeather);
		description = (TextView) activity.findViewById(R.id.descriptionWeather);
		actualTemp = (TextView) activity.findViewById(R.id.actualTemp);
		minMaxTemp = (TextView) activity.findViewById(R.id.minMaxTemp);
		lastUpdate = (TextView) activity.findViewById(R.id.lastUpdateWeather);
	}

	/**
	 * Null shows the no-data message and icon.
	 */
	public void adapt(WeatherData data) {
		// Done first in both branches so the spinner from cleanForUpdate always goes away, even
		// when no data came back.
		progressBar.setVisibility(View.GONE);
		weatherIcon.setVisibility(View.VISIBLE);
		if (data == null) {
			weatherIcon.setImageResource(R.drawable.w_nodata);
			city.setText(R.string.noWeatherData);
			// Clearing every other text keeps values from an earlier update from showing next to
			// the no-data message.
			description.setText("");
			actualTemp.setText("");
			minMaxTemp.setText("");
			lastUpdate.setText("");
		} else {
			weatherIcon.setImageResource(getIcon(data.conditionCode));
			city.setText(data.city);
			description.setText(data.description);
			actualTemp.setText(data.temp);
			minMaxTemp.setText(data.minMaxTemp);
			lastUpdate.setText(data.lastUpdateString);
		}
	}

	/**
	 * Leaves the old city, description and temperatures on screen until adapt replaces them; only
	 * the icon is hidden and the last-update line reads the updating text.
	 */
	public void cleanForUpdate() {
		weatherIcon.setVisibility(View.INVISIBLE);
		progressBar.setVisibility(View.VISIBLE);
		lastUpdate.setText(R.string.updating);
	}

	/**
	 * Several codes share one drawable, and any code not listed, including negatives, falls to the
	 * no-data icon.
	 */
	static int getIcon(int conditionCode) {
		int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
		// Day runs from 06:00 up to 19:59, so at hour 20 code 40 gets its night drawable and at
		// hour 6 its day one; no other code depends on the hour.
		boolean day = hour >= 6 && hour < 20;
		switch (conditionCode) {
		case 0: return R.drawable.w_0;
		case 1: case 2: return R.drawable.w_1;
		case 3: return R.drawable.w_3;
		case 4: return R.drawable.w_4;
		case 5: case 6: case 7: return R.drawable.w_5;
		case 8: case 17: case 18: case 35: return R.drawable.w_8;
		case 9: return R.drawable.w_9;
		case 10: return R.drawable.w_10;
		case 11: case 12: return R.drawable.w_11;
		case 13: case 14: case 15: case 16: case 41: case 42: case 43: case 46: return R.drawable.w_14;
		case 19: return R.drawable.w_19;
		case 20: case 21: case 22: return R.drawable.w_20;
		case 23: case 24: return R.drawable.w_24;
		case 25: return R.drawable.w_25;
		case 26: return R.drawable.w_26;
		case 27: return R.drawable.w_27;
		case 28: return R.drawable.w_28;
		case 29: return R.drawable.w_29;
		case 30: case 44: return R.drawable.w_30;
		case 31: case 33: return R.drawable.w_moon;
		case 32: case 34: case 36: return R.drawable.w_sun;
		case 37: return R.drawable.w_37;
		case 38: case 39: case 47: return R.drawable.w_38;
		case 40: return day ? R.drawable.w_40day : R.drawable.w_40night;
		case 45: return R.drawable.w_45;
		default: return R.drawable.w_nodata;
		}
	}
}
