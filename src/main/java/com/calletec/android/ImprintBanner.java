package com.calletec.android;

import java.io.Serializable;

/** A banner image of the search feed or of a listing; a banner id above 0 names an ad to fetch. */
public class ImprintBanner implements Serializable {

	private static final long serialVersionUID = 1L;

	private int bannerID;
	private String name;
	private int typeID;
	private String imageUrl;
	private double width;
	private double height;
	private String webLink;
	private String listingID;

	public ImprintBanner(int bannerID, String name, int typeID, String imageUrl, double width, double height,
			String webLink, String listingID) {
		this.bannerID = bannerID;
		this.name = name;
		this.typeID = typeID;
		this.imageUrl = imageUrl;
		this.width = width;
		this.height = height;
		this.webLink = webLink;
		this.listingID = listingID;
	}

	public int getBannerID() { return bannerID; }
	public String getName() { return name; }
	public String getImageUrl() { return imageUrl; }
	public double getWidth() { return width; }
	public double getHeight() { return height; }
	public String getWebLink() { return webLink; }
}
