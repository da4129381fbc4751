/*
 * Holds one business listing as forty-six constructor values plus an average rating set
 * afterwards, with getters for a subset of them. toBundle writes each field under a key equal to
 * its field name. fromBundle reads those keys back in constructor order and then sets the rating.
 * The five list-subclass fields (couponList, elementList and the three banner lists) go in as
 * Serializable and are rebuilt through copy on the way out. Adding a field means changing the
 * field list, the constructor, toBundle and fromBundle together.
 */
package com.calletec.android;

import android.os.Bundle;

import java.util.ArrayList;

/**
 * A business listing as the three listing parsers build it. toBundle and fromBundle carry every
 * field, so a listing handed to another screen comes back whole.
 */
public class Imprint {
	private String name;
	private ArrayList<String> headingList;
	private String slogan;
	private String description;
	private String imageLogo;
	private double distance;
	private int sectionID;
	private int elementNum;
	private String street;
	private String cityStateZip;
	private String phone;
	private double lat;
	private double lng;
	private boolean hasWebsite;
	private boolean hasCoupon;
	private boolean hasDailySpecial;
	private boolean hasHappyHour;
	private ImprintCouponList couponList;
	private ArrayList<String> couponURLList;
	private String statement;
	private ArrayList<String> adImageList;
	private String website;
	private String emailAddress;
	private ArrayList<String> menuList;
	private String videoUrl;
	private boolean isYouTube;
	private int geoLocationIndex;
	private ImprintElementList elementList;
	private ArrayList<String> profileList;
	private ImprintBannerList bannerList;
	private ImprintBannerList topBannerList;
	private ImprintBannerList bottomBannerList;
	private String headingImageURL;
	private String listingID;
	private String mmpDecals;
	private boolean verified;
	private String mobileDescription;
	private String facebook;
	private String twitter;
	private String linkedIn;
	private String instagram;
	private String whatsapp;
	private int premiumLevel;
	private int imprintID;
	private boolean hasReviews;
	private String listingSlogan;
	/**
	 * This is not a constructor parameter. It starts at 0.0 and is set only by setAverageRating or
	 * by fromBundle.
	 */
	private double averageRating;

	/**
	 * Stores every argument as given, with no copying or null checks, so lists passed in stay
	 * shared with the caller and later edits show through the getters. Argument order matters:
	 * neighbouring parameters of the same type, such as lat and lng or street and cityStateZip,
	 * can be swapped without a compile error.
	 */
	public Imprint(String name, ArrayList<String> headingList, String slogan, String description,
			String imageLogo, double distance, int sectionID, int elementNum,
			String street, String cityStateZip, String phone, double lat,
			double lng, boolean hasWebsite, boolean hasCoupon, boolean hasDailySpecial,
			boolean hasHappyHour, ImprintCouponList couponList, ArrayList<String> couponURLList, String statement,
			ArrayList<String> adImageList, String website, String emailAddress, ArrayList<String> menuList,
			String videoUrl, boolean isYouTube, int geoLocationIndex, ImprintElementList elementList,
			ArrayList<String> profileList, ImprintBannerList bannerList, ImprintBannerList topBannerList, ImprintBannerList bottomBannerList,
			String headingImageURL, String listingID, String mmpDecals, boolean verified,
			String mobileDescription, String facebook, String twitter, String linkedIn,
			String instagram, String whatsapp, int premiumLevel, int imprintID,
			boolean hasReviews, String listingSlogan) {
		this.name = name;
		this.headingList = headingList;
		this.slogan = slogan;
		this.description = description;
		this.imageLogo = imageLogo;
		this.distance = distance;
		this.sectionID = sectionID;
		this.elementNum = elementNum;
		this.street = street;
		this.cityStateZip = cityStateZip;
		this.phone = phone;
		this.lat = lat;
		this.lng = lng;
		this.hasWebsite = hasWebsite;
		this.hasCoupon = hasCoupon;
		this.hasDailySpecial = hasDailySpecial;
		this.hasHappyHour = hasHappyHour;
		this.couponList = couponList;
		this.couponURLList = couponURLList;
		this.statement = statement;
		this.adImageList = adImageList;
		this.website = website;
		this.emailAddress = emailAddress;
		this.menuList = menuList;
		this.videoUrl = videoUrl;
		this.isYouTube = isYouTube;
		this.geoLocationIndex = geoLocationIndex;
		this.elementList = elementList;
		this.profileList = profileList;
		this.bannerList = bannerList;
		this.topBannerList = topBannerList;
		this.bottomBannerList = bottomBannerList;
		this.headingImageURL = headingImageURL;
		this.listingID = listingID;
		this.mmpDecals = mmpDecals;
		this.verified = verified;
		this.mobileDescription = mobileDescription;
		this.facebook = facebook;
		this.twitter = twitter;
		this.linkedIn = linkedIn;
		this.instagram = instagram;
		this.whatsapp = whatsapp;
		this.premiumLevel = premiumLevel;
		this.imprintID = imprintID;
		this.hasReviews = hasReviews;
		this.listingSlogan = listingSlogan;
	}

	public String getName() { return name; }
	public String getListingSlogan() { return listingSlogan; }
	public String getDescription() { return description; }
	public String getImageLogo() { return imageLogo; }
	public double getDistance() { return distance; }
	public String getStreet() { return street; }
	public String getCityStateZip() { return cityStateZip; }
	public String getPhone() { return phone; }
	public boolean hasCoupon() { return hasCoupon; }
	/**
	 * Returns the stored list itself, so a caller's edits change this listing.
	 */
	public ArrayList<String> getADImageList() { return adImageList; }
	public String getEmailAddress() { return emailAddress; }
	public ArrayList<String> getMenuList() { return menuList; }
	public String getVideoUrl() { return videoUrl; }
	public int getGeoLocationIndex() { return geoLocationIndex; }
	public ImprintElementList getElementList() { return elementList; }
	public ArrayList<String> getProfileList() { return profileList; }
	public String getMMPDecals() { return mmpDecals; }
	public boolean is_verified() { return verified; }
	public double getAverageRating() { return averageRating; }
	public int getPremiumLevel() { return premiumLevel; }
	public int getSectionID() { return sectionID; }
	public int getImprintID() { return imprintID; }
	/**
	 * This setter is independent of setCouponList: setting one leaves the other as it was. A
	 * caller that replaces the deals must keep hasCoupon in step itself.
	 */
	public void setHasCoupon(boolean hasCoupon) { this.hasCoupon = hasCoupon; }
	public void setCouponList(ImprintCouponList couponList) { this.couponList = couponList; }
	public void setAverageRating(double averageRating) { this.averageRating = averageRating; }

	/**
	 * Lists go in by reference, so the bundle holds the same objects until it is parceled.
	 * averageRating is written last because it is not part of the constructor.
	 */
	public Bundle toBundle() {
		Bundle b = new Bundle();
		b.putString("name", name);
		b.putStringArrayList("headingList", headingList);
		b.putString("slogan", slogan);
		b.putString("description", description);
		b.putString("imageLogo", imageLogo);
		b.putDouble("distance", distance);
		b.putInt("sectionID", sectionID);
		b.putInt("elementNum", elementNum);
		b.putString("street", street);
		b.putString("cityStateZip", cityStateZip);
		b.putString("phone", phone);
		b.putDouble("lat", lat);
		b.putDouble("lng", lng);
		b.putBoolean("hasWebsite", hasWebsite);
		b.putBoolean("hasCoupon", hasCoupon);
		b.putBoolean("hasDailySpecial", hasDailySpecial);
		b.putBoolean("hasHappyHour", hasHappyHour);
		// The coupon list goes in with putSerializable; fromBundle reads it back with
		// getSerializable and copy.
		b.putSerializable("couponList", couponList);
		b.putStringArrayList("couponURLList", couponURLList);
		b.putString("statement", statement);
		b.putStringArrayList("adImageList", adImageList);
		b.putString("website", website);
		b.putString("emailAddress", emailAddress);
		b.putStringArrayList("menuList", menuList);
		b.putString("videoUrl", videoUrl);
		b.putBoolean("isYouTube", isYouTube);
		b.putInt("geoLocationIndex", geoLocationIndex);
		b.putSerializable("elementList", elementList);
		b.putStringArrayList("profileList", profileList);
		b.putSerializable("bannerList", bannerList);
		b.putSerializable("topBannerList", topBannerList);
		b.putSerializable("bottomBannerList", bottomBannerList);
		b.putString("headingImageURL", headingImageURL);
		b.putString("listingID", listingID);
		b.putString("mmpDecals", mmpDecals);
		b.putBoolean("verified", verified);
		b.putString("mobileDescription", mobileDescription);
		b.putString("facebook", facebook);
		b.putString("twitter", twitter);
		b.putString("linkedIn", linkedIn);
		b.putString("instagram", instagram);
		b.putString("whatsapp", whatsapp);
		b.putInt("premiumLevel", premiumLevel);
		b.putInt("imprintID", imprintID);
		b.putBoolean("hasReviews", hasReviews);
		b.putString("listingSlogan", listingSlogan);
		b.putDouble("averageRating", averageRating);
		return b;
	}

	/**
	 * Missing keys read as Bundle defaults: null for strings and lists, 0 or 0.0 for numbers,
	 * false for booleans. A bundle without "distance", for example, yields a distance of 0.0. The
	 * argument order mirrors the constructor exactly.
	 */
	public static Imprint fromBundle(Bundle b) {
		Imprint imprint = new Imprint(b.getString("name"), b.getStringArrayList("headingList"), b.getString("slogan"),
				b.getString("description"), b.getString("imageLogo"), b.getDouble("distance"),
				b.getInt("sectionID"), b.getInt("elementNum"), b.getString("street"),
				b.getString("cityStateZip"), b.getString("phone"), b.getDouble("lat"),
				b.getDouble("lng"), b.getBoolean("hasWebsite"), b.getBoolean("hasCoupon"),
				b.getBoolean("hasDailySpecial"), b.getBoolean("hasHappyHour"), copy(new ImprintCouponList(), b.getSerializable("couponList")),
				b.getStringArrayList("couponURLList"), b.getString("statement"), b.getStringArrayList("adImageList"),
				b.getString("website"), b.getString("emailAddress"), b.getStringArrayList("menuList"),
				b.getString("videoUrl"), b.getBoolean("isYouTube"), b.getInt("geoLocationIndex"),
				copy(new ImprintElementList(), b.getSerializable("elementList")), b.getStringArrayList("profileList"), copy(new ImprintBannerList(), b.getSerializable("bannerList")),
				copy(new ImprintBannerList(), b.getSerializable("topBannerList")), copy(new ImprintBannerList(), b.getSerializable("bottomBannerList")), b.getString("headingImageURL"),
				b.getString("listingID"), b.getString("mmpDecals"), b.getBoolean("verified"),
				b.getString("mobileDescription"), b.getString("facebook"), b.getString("twitter"),
				b.getString("linkedIn"), b.getString("instagram"), b.getString("whatsapp"),
				b.getInt("premiumLevel"), b.getInt("imprintID"), b.getBoolean("hasReviews"),
				b.getString("listingSlogan"));
		// Assigned directly because the constructor has no parameter for it; a bundle without the
		// key leaves 0.0.
		imprint.averageRating = b.getDouble("averageRating");
		return imprint;
	}

	// A list subclass comes back from a parcel as a plain ArrayList.
	@SuppressWarnings("unchecked")
	private static <L extends ArrayList<E>, E> L copy(L into, Object from) {
		// A null source, such as a key absent from the bundle, returns null rather than an empty
		// list, so the field stays null.
		if (from == null)
			return null;
		// Copies the elements, in order, into the fresh subclass instance. For example, a plain
		// ArrayList of three coupons becomes an ImprintCouponList of those same three. A new list
		// is returned even when the source already is the subclass. The cast is unchecked: a
		// source that is not an ArrayList throws ClassCastException here, and elements are added
		// without a type check.
		into.addAll((ArrayList<E>) from);
		return into;
	}
}
