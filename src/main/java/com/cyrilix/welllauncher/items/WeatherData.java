/*
 * Holds one weather reading in public fields and fills some of them from Android resources. Both
 * constructors load the weatherDescription string array, which setDescription indexes by condition
 * code. A description set through setConditionCode or setDescription therefore comes from that
 * array, or from a separate string for code 3200. setLastUpdate builds a localized last-update
 * line from a timestamp.
 */
package com.cyrilix.welllauncher.items;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;

import com.cyrilix.welllauncher.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class WeatherData {

	public int conditionCode;
	public String city;
	public String description;
	public String temp;
	public String minMaxTemp;
	public String lastUpdateString;
	public String updateDate;

	/**
	 * Used for resource lookups; both constructors derive r and desArray from it, so they exist as
	 * soon as an instance is built.
	 */
	private Context c;
	private Resources r;
	private String[] desArray;

	public WeatherData(Context context) {
		this.c = context;
		r = c.getResources();
		desArray = r.getStringArray(R.array.weatherDescription);
	}
	
	/**
	 * Stores description as given; it is not derived from conditionCode unless setDescription is
	 * called later.
	 */
	public WeatherData(Context context, int conditionCode, String city,
			String description, String temp, String minMaxTemp,
			String lastUpdateString) {
		this.c = context;
		this.conditionCode = conditionCode;
		this.city = city;
		this.description = description;
		this.temp = temp;
		this.minMaxTemp = minMaxTemp;
		this.lastUpdateString = lastUpdateString;

		r = c.getResources();
		desArray = r.getStringArray(R.array.weatherDescription);
	}

	/**
	 * Parses the code from text, so a non-numeric string throws NumberFormatException before any
	 * field changes; on success it then updates description to match the code.
	 */
	public void setConditionCode(String n) {
		conditionCode = Integer.parseInt(n);
		setDescription(conditionCode);
	}

	@SuppressLint("DefaultLocale")
	public void setLastUpdate(long time) {
		SimpleDateFormat sdf = new SimpleDateFormat("EEE HH:mm", Locale.getDefault());
		String date = sdf.format(new Date(time));
		// Upper-cases only the first character of the formatted date and lower-cases the whole
		// second text, so "lun. 09:30" becomes "Lun. 09:30", placed between the two resource texts
		// after a space and before a comma.
		lastUpdateString = r.getString(R.string.lastUpdateHome) + " "+
				date.substring(0,1).toUpperCase()+date.substring(1)+", "+
				r.getString(R.string.updateWeatherHome).toLowerCase();
	}

	/**
	 * Codes 0 to 47 read the entry at the same index, so code 12 reads desArray[12]; code 3200
	 * uses the no-description string, and any other code leaves description unchanged.
	 */
	public void setDescription(int code) {
		switch (code) {
		case 0:
			description = desArray[0];
			break;
		case 1:
			description = desArray[1];
			break;
		case 2:
			description = desArray[2];
			break;
		case 3:
			description = desArray[3];
			break;
		case 4:
			description = desArray[4];
			break;
		case 5:
			description = desArray[5];
			break;
		case 6:
			description = desArray[6];
			break;
		case 7:
			description = desArray[7];
			break;
		case 8:
			description = desArray[8];
			break;
		case 9:
			description = desArray[9];
			break;
		case 10:
			description = desArray[10];
			break;
		case 11:
			description = desArray[11];
			break;
		case 12:
			description = desArray[12];
			break;
		case 13:
			description = desArray[13];
			break;
		case 14:
			description = desArray[14];
			break;
		case 15:
			description = desArray[15];
			break;
		case 16:
			description = desArray[16];
			break;
		case 17:
			description = desArray[17];
			break;
		case 18:
			description = desArray[18];
			break;
		case 19:
			description = desArray[19];
			break;
		case 20:
			description = desArray[20];
			break;
		case 21:
			description = desArray[21];
			break;
		case 22:
			description = desArray[22];
			break;
		case 23:
			description = desArray[23];
			break;
		case 24:
			description = desArray[24];
			break;
		case 25:
			description = desArray[25];
			break;
		case 26:
			description = desArray[26];
			break;
		case 27:
			description = desArray[27];
			break;
		case 28:
			description = desArray[28];
			break;
		case 29:
			description = desArray[29];
			break;
		case 30:
			description = desArray[30];
			break;
		case 31:
			description = desArray[31];
			break;
		case 32:
			description = desArray[32];
			break;
		case 33:
			description = desArray[33];
			break;
		case 34:
			description = desArray[34];
			break;
		case 35:
			description = desArray[35];
			break;
		case 36:
			description = desArray[36];
			break;
		case 37:
			description = desArray[37];
			break;
		case 38:
			description = desArray[38];
			break;
		case 39:
			description = desArray[39];
			break;
		case 40:
			description = desArray[40];
			break;
		case 41:
			description = desArray[41];
			break;
		case 42:
			description = desArray[42];
			break;
		case 43:
			description = desArray[43];
			break;
		case 44:
			description = desArray[44];
			break;
		case 45:
			description = desArray[45];
			break;
		case 46:
			description = desArray[46];
			break;
		case 47:
			description = desArray[47];
			break;
		case 3200: /*not available*/
			description = r.getString(R.string.noWeatherDescription);
			break;
		}
	}

}
