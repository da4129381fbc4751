/*
 * Holds one saved business as read-only data. The constructor fills all twelve fields and only
 * getters follow, so changing a favorite means building a new object.
 */
package com.calletec.android;

/** A business saved by a user, as the favorites API lists it. */
public class FavoriteItem {

	private String name;
	private String street;
	private String cityStateZip;
	private String phone;
	private double distance;
	private String imageURL;
	private int rating;
	private String comment;
	private long dateStamp;
	private int userID;
	/**
	 * No field is validated. Nulls, zero ids or a negative rating are stored and returned as
	 * given.
	 */
	private int favoriteID;
	private String searchUrl;

	/**
	 * Arguments follow the field order exactly. Swapping two of the same type, such as userID and
	 * favoriteID, compiles but mixes up the values.
	 */
	public FavoriteItem(String name, String street, String cityStateZip, String phone, double distance,
			String imageURL, int rating, String comment, long dateStamp, int userID, int favoriteID, String searchUrl) {
		this.name = name;
		this.street = street;
		this.cityStateZip = cityStateZip;
		this.phone = phone;
		this.distance = distance;
		this.imageURL = imageURL;
		this.rating = rating;
		this.comment = comment;
		this.dateStamp = dateStamp;
		this.userID = userID;
		this.favoriteID = favoriteID;
		this.searchUrl = searchUrl;
	}

	public String getName() { return name; }
	public String getStreet() { return street; }
	public String getCityStateZip() { return cityStateZip; }
	public String getPhone() { return phone; }
	public double getDistance() { return distance; }
	public String getImageURL() { return imageURL; }
	public int getRating() { return rating; }
	public String getComment() { return comment; }
	public long getDateStamp() { return dateStamp; }
	public int getUserID() { return userID; }
	public int getFavoriteID() { return favoriteID; }
	public String getSearchUrl() { return searchUrl; }
}
