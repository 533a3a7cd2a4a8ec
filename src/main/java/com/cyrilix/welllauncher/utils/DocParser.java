/*
 * Pulls values out of parsed service answers into launcher types. Each method reads the first
 * matching elements by tag name anywhere in the document, and the text helper trims content and
 * gives "" for a missing child tag. Weather temperatures are joined with the unit into display
 * strings, and the update time is the phone's clock when parsing, not a time sent by the server.
 */
package com.cyrilix.welllauncher.utils;

import android.content.Context;

import com.cyrilix.welllauncher.items.Location;
import com.cyrilix.welllauncher.items.WeatherData;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.util.ArrayList;

/**
 * Reads the answers of the weather and report services.
 * Places: {@code <places><place><woeid/><city/><postal/><country/></place>...</places>}.
 * Weather: {@code <weather city="" code="" temp="" low="" high="" unit=""/>}.
 * Report: {@code <result><code/></result>}.
 */
public class DocParser {

	/**
	 * The WOEID of the first place of the answer.
	 */
	public static String parseWoeidFromDoc(Document doc) {
		return text((Element) doc.getElementsByTagName("place").item(0), "woeid");
	}

	public static WeatherData parseWeatherData(Document doc, Context context) {
		Element weather = (Element) doc.getElementsByTagName("weather").item(0);
		// The unit attribute is upper-cased after a degree sign, so "c" becomes "°C".
		String unit = "°" + weather.getAttribute("unit").toUpperCase();
		WeatherData data = new WeatherData(context);
		data.city = weather.getAttribute("city");
		data.setConditionCode(weather.getAttribute("code"));
		data.temp = weather.getAttribute("temp") + unit;
		// With low "15", high "24" and unit "c" this gives "15°C / 24°C".
		data.minMaxTemp = weather.getAttribute("low") + unit + " / " + weather.getAttribute("high") + unit;
		data.setLastUpdate(System.currentTimeMillis());
		return data;
	}

	public static ArrayList<Location> parseLocationsFromDoc(Document doc) {
		ArrayList<Location> locations = new ArrayList<Location>();
		NodeList places = doc.getElementsByTagName("place");
		// Every place element in document order becomes one Location; missing children are stored
		// as "".
		for (int i = 0; i < places.getLength(); i++) {
			Element place = (Element) places.item(i);
			locations.add(new Location(text(place, "woeid"), text(place, "city"),
					text(place, "postal"), text(place, "country")));
		}
		return locations;
	}

	public static int parseBugReportResultFromDoc(Document doc) {
		// The first code element's text, trimmed, must be an integer, or NumberFormatException is
		// thrown.
		return Integer.parseInt(doc.getElementsByTagName("code").item(0).getTextContent().trim());
	}

	private static String text(Element parent, String tag) {
		NodeList nodes = parent.getElementsByTagName(tag);
		// Takes the first descendant with that tag, however deep, not only direct children.
		return nodes.getLength() == 0 ? "" : nodes.item(0).getTextContent().trim();
	}
}
