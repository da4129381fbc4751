/*
 * Extends ImprintCoupon with eight values of its own: an id, heading and book ids, a latitude and
 * longitude, a geo location index, an action and a web link. The constructor hands its first 24
 * arguments to the parent unchanged and keeps the rest. toBundle writes all 32 values under keys
 * named after the constructor parameters, and fromBundle passes them back in the same order. The
 * constructor, toBundle and fromBundle must therefore change together.
 */
package com.calletec.android;

import android.os.Bundle;

/**
 * An ad or deal from the ads API: a banner in Around Me, a deal in the deals list. toBundle hands it
 * to DealRedeemActivity and ProfileActivity, which read it back with fromBundle.
 */
public class ImprintADDeal extends ImprintCoupon {

	/**
	 * Kept apart from the inherited couponID; both are bundled, under "id" and under "couponID".
	 */
	private int id;
	private int headingID;
	private int bookID;
	private double latitude;
	private double longitude;
	private int geoLocationIndex;
	private String action;
	private String weblink;

	public ImprintADDeal(String name, String heading, String phone, String street, String cityState,
			String geoLocation, int couponID, int coupontypeID, String headline, String description,
			String startDate, String expireDate, double width, double height, String couponURL,
			String couponType, boolean hasQR, String searchcity, String lastmodified, boolean sponsored,
			double distance, int subLevel, boolean loginRequired, int redeemedLevel, int id, int headingID,
			int bookID, double latitude, double longitude, int geoLocationIndex, String action, String weblink) {
		// Argument order must match ImprintCoupon's constructor exactly. Several neighbouring
		// parameters share a type, so a swap still compiles and shows up only as wrong data.
		super(name, heading, phone, street, cityState, geoLocation, couponID, coupontypeID, headline, description,
				startDate, expireDate, width, height, couponURL, couponType, hasQR, searchcity, lastmodified,
				sponsored, distance, subLevel, loginRequired, redeemedLevel);
		this.id = id;
		this.headingID = headingID;
		this.bookID = bookID;
		this.latitude = latitude;
		this.longitude = longitude;
		this.geoLocationIndex = geoLocationIndex;
		this.action = action;
		this.weblink = weblink;
	}

	public double getLatitude() { return latitude; }
	public double getLongitude() { return longitude; }
	public int getGeoLocationIndex() { return geoLocationIndex; }
	public String getAction() { return action; }
	public String getWeblink() { return weblink; }

	/**
	 * Inherited values are read through the parent's getters because its fields are private. This
	 * bundle holds only strings, numbers and booleans, so unlike Imprint it needs no list
	 * rebuilding on the way back.
	 */
	public Bundle toBundle() {
		Bundle b = new Bundle();
		b.putString("name", getName());
		b.putString("heading", getHeading());
		b.putString("phone", getPhone());
		b.putString("street", getStreet());
		b.putString("cityState", getCityState());
		b.putString("geoLocation", getGeoLocation());
		b.putInt("couponID", getCouponID());
		b.putInt("coupontypeID", getCoupontypeID());
		b.putString("headline", getHeadline());
		b.putString("description", getDescription());
		b.putString("startDate", getStartDate());
		b.putString("expireDate", getExpireDate());
		b.putDouble("width", getWidth());
		b.putDouble("height", getHeight());
		b.putString("couponURL", getCouponURL());
		b.putString("couponType", getCouponType());
		b.putBoolean("hasQR", isHasQR());
		b.putString("searchcity", getSearchcity());
		b.putString("lastmodified", getLastmodified());
		b.putBoolean("sponsored", isSponsored());
		b.putDouble("distance", getDistance());
		b.putInt("subLevel", getSubLevel());
		b.putBoolean("loginRequired", isLoginRequired());
		b.putInt("redeemedLevel", getRedeemedLevel());
		b.putInt("id", id);
		b.putInt("headingID", headingID);
		b.putInt("bookID", bookID);
		b.putDouble("latitude", latitude);
		b.putDouble("longitude", longitude);
		b.putInt("geoLocationIndex", geoLocationIndex);
		b.putString("action", action);
		b.putString("weblink", weblink);
		return b;
	}

	/**
	 * Absent keys come back as null, 0, 0.0 or false, so a bundle missing some values still builds
	 * a deal, with those fields empty, instead of failing.
	 */
	public static ImprintADDeal fromBundle(Bundle b) {
		return new ImprintADDeal(b.getString("name"), b.getString("heading"), b.getString("phone"),
				b.getString("street"), b.getString("cityState"), b.getString("geoLocation"), b.getInt("couponID"),
				b.getInt("coupontypeID"), b.getString("headline"), b.getString("description"),
				b.getString("startDate"), b.getString("expireDate"), b.getDouble("width"), b.getDouble("height"),
				b.getString("couponURL"), b.getString("couponType"), b.getBoolean("hasQR"), b.getString("searchcity"),
				b.getString("lastmodified"), b.getBoolean("sponsored"), b.getDouble("distance"), b.getInt("subLevel"),
				b.getBoolean("loginRequired"), b.getInt("redeemedLevel"), b.getInt("id"), b.getInt("headingID"),
				b.getInt("bookID"), b.getDouble("latitude"), b.getDouble("longitude"), b.getInt("geoLocationIndex"),
				b.getString("action"), b.getString("weblink"));
	}
}
