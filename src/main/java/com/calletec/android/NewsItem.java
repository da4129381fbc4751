/*
 * Holds one news story as six values and carries it between Android components as a Parcelable.
 * writeToParcel writes the fields in a fixed order, and the private Parcel constructor reads them
 * back in that same order, so the two must change together. CREATOR is the entry point Android
 * calls to rebuild single items and arrays of them.
 */
package com.calletec.android;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

/** One news story of the news feed. */
public class NewsItem implements Parcelable {

	private String title;
	private String source;
	private Date pubDate;
	private String description;
	private String titleLink;
	private String imageURL;

	public NewsItem(String title, String source, Date pubDate, String description, String titleLink, String imageURL) {
		this.title = title;
		this.source = source;
		this.pubDate = pubDate;
		this.description = description;
		this.titleLink = titleLink;
		this.imageURL = imageURL;
	}

	private NewsItem(Parcel in) {
		title = in.readString();
		source = in.readString();
		long time = in.readLong();
		// Any negative stored time reads back as a null date. This pairs with the -1 that
		// writeToParcel writes when there is no date.
		pubDate = time < 0 ? null : new Date(time);
		description = in.readString();
		titleLink = in.readString();
		imageURL = in.readString();
	}

	public String getTitle() { return title; }
	public String getSource() { return source; }
	public Date getPubDate() { return pubDate; }
	public String getDescription() { return description; }
	public String getTitleLink() { return titleLink; }
	public String getImageURL() { return imageURL; }

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(title);
		dest.writeString(source);
		// A missing date travels as the long -1, because a Parcel long cannot hold null.
		dest.writeLong(pubDate == null ? -1 : pubDate.getTime());
		dest.writeString(description);
		dest.writeString(titleLink);
		dest.writeString(imageURL);
	}

	public static final Parcelable.Creator<NewsItem> CREATOR = new Parcelable.Creator<NewsItem>() {
		public NewsItem createFromParcel(Parcel in) {
			return new NewsItem(in);
		}

		public NewsItem[] newArray(int size) {
			return new NewsItem[size];
		}
	};
}
