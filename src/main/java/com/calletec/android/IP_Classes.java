/*
 * Groups plain view-holder classes, one per kind of list row. None has a constructor or a method,
 * so every field stays null until the code that builds a row assigns the matching views.
 */
package com.calletec.android;

import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

/** View holders of the list rows. */
public class IP_Classes {

	public static class ViewHistoryListHolder {
		public TextView keywordView, addressView, dateView;
	}

	public static class ViewFavoriteListHolder {
		public TextView titleView, addressView, phoneView;
		public ImageView deleteButton;
	}

	/**
	 * deleteButton and saveButton here are ImageViews, not Buttons.
	 */
	public static class ViewCouponListHolder {
		public TextView titleView, headlineView, categoryView, imprintDistanceView, descriptionView, expirationDateView;
		public ImageView deleteButton, couponView, saveButton;
	}

	/**
	 * This is the widest holder. imprintPhoneButton is its only Button, so it must be given a
	 * Button view, while every other field takes a TextView or an ImageView.
	 */
	public static class ViewSearchListHolder {
		public TextView titleView, imprintExtralineView, imprintListSloganView, imprintStreetView, imprintCityView,
				imprintDistanceView, imprintMoreView, decalView, firstLineDescription;
		public ImageView verifiedView, rateView, globeView, adView, couponView, menuView, videoView, emailView, iconView,
				facebookView, twitterView, linkedView, instagramView, dailySpecialView, happyHourView, drvingDirectionView;
		public Button imprintPhoneButton;
	}

	public static class ViewNewsListHolder {
		public ImageView logoView;
		public TextView titleTextView, sourceTextView, pubDateTextView, descriptionView;
	}

	public static class DrawerMenuHolder {
		public TextView ItemLabel, ItemCityLabel;
		public ImageView ItemImage, ItemDividorImage, ItemExtraImage;
	}
}
