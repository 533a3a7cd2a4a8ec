package com.cyrilix.welllauncher.items;

/**
 * A place found by the city search: its WOEID, name, postal code and country.
 */
public class Location {

	private String woeid;
	private String city;
	private String postalCode;
	private String country;

	public Location(String woeid, String city, String postalCode, String country) {
		this.woeid = woeid;
		this.city = city;
		this.postalCode = postalCode;
		this.country = country;
	}

	public String getWoeid() {
		return woeid;
	}

	public String getCity() {
		return city;
	}

	public String getPostalCode() {
		return postalCode;
	}

	public String getCountry() {
		return country;
	}
}
