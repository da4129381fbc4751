/*
 * Extends ImprintCoupon with the id of the user who saved the deal. All other values go unchanged
 * to the parent constructor.
 */
package com.calletec.android;

/** A deal saved by a user; the user id and the coupon id together tell saved deals apart. */
public class FavoriteImprintCoupon extends ImprintCoupon {

	private int userID;

	/**
	 * Leaves userID at 0 until setUserID is called.
	 */
	public FavoriteImprintCoupon() {
	}

	public FavoriteImprintCoupon(String name, String heading, String phone, String street, String cityState,
			String geoLocation, int couponID, int coupontypeID, String headline, String description,
			String startDate, String expireDate, double width, double height, String couponURL,
			String couponType, boolean hasQR, String searchcity, String lastmodified, boolean sponsored,
			double distance, int subLevel, boolean loginRequired, int redeemedLevel, int userID) {
		// The first twenty-four arguments are forwarded in exactly the parent's order, and only
		// the last one, userID, is kept here.
		super(name, heading, phone, street, cityState, geoLocation, couponID, coupontypeID, headline, description,
				startDate, expireDate, width, height, couponURL, couponType, hasQR, searchcity, lastmodified,
				sponsored, distance, subLevel, loginRequired, redeemedLevel);
		this.userID = userID;
	}

	public int getUserID() { return userID; }
	public void setUserID(int userID) { this.userID = userID; }
}
