/*
 * Holds one address block of a listing in fields set by the constructor; only extraLineList and
 * geoLocationIndex have setters. It implements Serializable so instances can be written inside
 * serialized lists.
 */
package com.calletec.android;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One address block of a listing: street, city line, phones with their labels, extra lines. A
 * distance of -1 and NaN coordinates mean unknown; -1 as geo location index means no map pin.
 */
public class ImprintElement implements Serializable {

	private static final long serialVersionUID = 1L;

	private String name;
	private String street;
	private String cityStateZip;
	private ArrayList<String> extraLineList;
	private ArrayList<String> phoneList;
	private ArrayList<String> phoneTagList;
	private double distance;
	private double lat;
	private double lng;
	private String logoURL;
	private int geoLocationIndex;

	/**
	 * Lists are kept by reference, so later edits a caller makes to them show through the getters.
	 */
	public ImprintElement(String name, String street, String cityStateZip, ArrayList<String> extraLineList,
			ArrayList<String> phoneList, ArrayList<String> phoneTagList, double distance, double lat, double lng,
			String logoURL, int geoLocationIndex) {
		this.name = name;
		this.street = street;
		this.cityStateZip = cityStateZip;
		this.extraLineList = extraLineList;
		this.phoneList = phoneList;
		this.phoneTagList = phoneTagList;
		this.distance = distance;
		this.lat = lat;
		this.lng = lng;
		this.logoURL = logoURL;
		this.geoLocationIndex = geoLocationIndex;
	}

	public String getStreet() { return street; }
	public String getCityStateZip() { return cityStateZip; }
	public ArrayList<String> getExtraLineList() { return extraLineList; }
	/**
	 * Swaps in a new list rather than adding to the old one.
	 */
	public void setExtraLineList(ArrayList<String> extraLineList) { this.extraLineList = extraLineList; }
	public ArrayList<String> getPhoneList() { return phoneList; }
	public ArrayList<String> getPhoneTagList() { return phoneTagList; }
	public double getDistance() { return distance; }
	public double getLat() { return lat; }
	public double getLng() { return lng; }
	public int getGeoLocationIndex() { return geoLocationIndex; }
	/**
	 * Replaces the index outright with no range check, so any int, including -1, is accepted.
	 */
	public void setGeoLocationIndex(int geoLocationIndex) { this.geoLocationIndex = geoLocationIndex; }
}
