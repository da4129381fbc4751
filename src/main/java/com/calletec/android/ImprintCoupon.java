/*
 * Holds one deal's 24 values as a mutable bean. The no-argument constructor leaves every field
 * null, 0 or false for the setters to fill one by one. The full constructor sets all of them in a
 * fixed order that ImprintADDeal passes through unchanged. The class is Serializable so deals can
 * travel inside an ImprintCouponList stored in a Bundle. No value is parsed or checked here, and
 * dates stay strings exactly as received.
 */
package com.calletec.android;

import java.io.Serializable;

/**
 * A deal of a listing, as the ads and deals APIs return it. ImprintADDeal and
 * FavoriteImprintCoupon take the same first 24 values in the same order.
 */
public class ImprintCoupon implements Serializable {

	/**
	 * Fixed at 1, so a serialized deal still reads back after a field is added; the new field then
	 * takes its default value. Changing a field's type can make older serialized data unreadable.
	 */
	private static final long serialVersionUID = 1L;

	private String name;
	private String heading;
	private String phone;
	private String street;
	private String cityState;
	private String geoLocation;
	private int couponID;
	private int coupontypeID;
	private String headline;
	private String description;
	private String startDate;
	private String expireDate;
	private double width;
	private double height;
	private String couponURL;
	private String couponType;
	private boolean hasQR;
	private String searchcity;
	private String lastmodified;
	private boolean sponsored;
	private double distance;
	private int subLevel;
	private boolean loginRequired;
	private int redeemedLevel;

	/**
	 * Leaves every field at its default, so until the setters run the getters return null, 0, 0.0
	 * or false.
	 */
	public ImprintCoupon() {
	}

	/**
	 * Takes values in the order the fields are declared. ImprintADDeal's constructor and
	 * fromBundle call it positionally, so reordering these parameters means updating them too.
	 */
	public ImprintCoupon(String name, String heading, String phone, String street, String cityState,
			String geoLocation, int couponID, int coupontypeID, String headline, String description,
			String startDate, String expireDate, double width, double height, String couponURL,
			String couponType, boolean hasQR, String searchcity, String lastmodified, boolean sponsored,
			double distance, int subLevel, boolean loginRequired, int redeemedLevel) {
		this.name = name;
		this.heading = heading;
		this.phone = phone;
		this.street = street;
		this.cityState = cityState;
		this.geoLocation = geoLocation;
		this.couponID = couponID;
		this.coupontypeID = coupontypeID;
		this.headline = headline;
		this.description = description;
		this.startDate = startDate;
		this.expireDate = expireDate;
		// Width and height are doubles, stored without scaling or range checks.
		this.width = width;
		this.height = height;
		this.couponURL = couponURL;
		this.couponType = couponType;
		this.hasQR = hasQR;
		this.searchcity = searchcity;
		this.lastmodified = lastmodified;
		this.sponsored = sponsored;
		this.distance = distance;
		this.subLevel = subLevel;
		this.loginRequired = loginRequired;
		this.redeemedLevel = redeemedLevel;
	}

	/**
	 * Each getter and setter reads or writes exactly one field with no validation; a null passed
	 * to a setter is stored as is.
	 */
	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	public String getHeading() { return heading; }
	public void setHeading(String heading) { this.heading = heading; }
	public String getPhone() { return phone; }
	public void setPhone(String phone) { this.phone = phone; }
	public String getStreet() { return street; }
	public void setStreet(String street) { this.street = street; }
	public String getCityState() { return cityState; }
	public void setCityState(String cityState) { this.cityState = cityState; }
	public String getGeoLocation() { return geoLocation; }
	public void setGeoLocation(String geoLocation) { this.geoLocation = geoLocation; }
	public int getCouponID() { return couponID; }
	public void setCouponID(int couponID) { this.couponID = couponID; }
	public int getCoupontypeID() { return coupontypeID; }
	public void setCoupontypeID(int coupontypeID) { this.coupontypeID = coupontypeID; }
	public String getHeadline() { return headline; }
	public void setHeadline(String headline) { this.headline = headline; }
	public String getDescription() { return description; }
	public void setDescription(String description) { this.description = description; }
	public String getStartDate() { return startDate; }
	public void setStartDate(String startDate) { this.startDate = startDate; }
	public String getExpireDate() { return expireDate; }
	public void setExpireDate(String expireDate) { this.expireDate = expireDate; }
	public double getWidth() { return width; }
	public void setWidth(double width) { this.width = width; }
	public double getHeight() { return height; }
	public void setHeight(double height) { this.height = height; }
	public String getCouponURL() { return couponURL; }
	public void setCouponURL(String couponURL) { this.couponURL = couponURL; }
	public String getCouponType() { return couponType; }
	public void setCouponType(String couponType) { this.couponType = couponType; }
	public boolean isHasQR() { return hasQR; }
	public void setHasQR(boolean hasQR) { this.hasQR = hasQR; }
	public String getSearchcity() { return searchcity; }
	public void setSearchcity(String searchcity) { this.searchcity = searchcity; }
	public String getLastmodified() { return lastmodified; }
	public void setLastmodified(String lastmodified) { this.lastmodified = lastmodified; }
	public boolean isSponsored() { return sponsored; }
	public void setSponsored(boolean sponsored) { this.sponsored = sponsored; }
	public double getDistance() { return distance; }
	public void setDistance(double distance) { this.distance = distance; }
	public int getSubLevel() { return subLevel; }
	public void setSubLevel(int subLevel) { this.subLevel = subLevel; }
	public boolean isLoginRequired() { return loginRequired; }
	public void setLoginRequired(boolean loginRequired) { this.loginRequired = loginRequired; }
	/**
	 * redeemedLevel, like subLevel, is a plain int with no range enforced here.
	 */
	public int getRedeemedLevel() { return redeemedLevel; }
	public void setRedeemedLevel(int redeemedLevel) { this.redeemedLevel = redeemedLevel; }
}
