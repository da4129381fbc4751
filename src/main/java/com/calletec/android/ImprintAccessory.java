package com.calletec.android;

import android.os.Bundle;

/**
 * What ImprintWebsiteViewActivity shows: a page to load ("Online") or an inline HTML page ("About
 * Us", "Contact Us", "Legal"); the content is either a URL or a whole HTML document.
 */
public class ImprintAccessory {

	private String kind;
	private String title;
	private int width;
	private String iconName;
	private String backgroundName;
	private String content;

	public ImprintAccessory(String kind, String title, int width, String iconName, String backgroundName, String content) {
		this.kind = kind;
		this.title = title;
		this.width = width;
		this.iconName = iconName;
		this.backgroundName = backgroundName;
		this.content = content;
	}

	public String getKind() { return kind; }
	public String getTitle() { return title; }
	public int getWidth() { return width; }
	public String getContent() { return content; }

	public Bundle toBundle() {
		Bundle b = new Bundle();
		b.putString("AccessoryKind", kind);
		b.putString("AccessoryTitle", title);
		b.putInt("AccessoryWidth", width);
		b.putString("AccessoryIcon", iconName);
		b.putString("AccessoryBackground", backgroundName);
		b.putString("AccessoryContent", content);
		return b;
	}

	public static ImprintAccessory fromBundle(Bundle b) {
		return new ImprintAccessory(b.getString("AccessoryKind"), b.getString("AccessoryTitle"), b.getInt("AccessoryWidth"),
				b.getString("AccessoryIcon"), b.getString("AccessoryBackground"), b.getString("AccessoryContent"));
	}
}
