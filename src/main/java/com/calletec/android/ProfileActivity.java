/*
 * Shows one business profile taken from the extras of its starting intent, and wires three buttons
 * to act on it. onCreate reads the name, headings, address parts, phone, website, logo and
 * description, hides each text view whose value is null or empty, and loads the logo with Glide.
 * The phone button dials through callPhone. The website button starts ImprintWebsiteViewActivity
 * with an ImprintAccessory bundle. The claim button forwards the whole incoming extras to
 * MainContainerActivity in Claim mode. mName, mPhone and mWebsite are fields because the click
 * listeners read them after onCreate has returned.
 */
package com.calletec.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

/**
 * The business profile. FragmentAroundMe, FavoriteActivity and DealListMapActivity's map open it
 * with Imprint.toBundle() (and "PageSearchType"). Shows name, heading, address, phone, description
 * and logo; the phone button dials and the website button opens the site, as the list rows do; the
 * claim button opens MainContainerActivity's claim of this business.
 */
public class ProfileActivity extends Activity {
	String mName;
	String mPhone;
	String mWebsite;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_profile);
		// The intent must carry extras. With none, getExtras returns null and the first getString
		// throws.
		Bundle extras = getIntent().getExtras();

		mName = extras.getString("name");
		ArrayList<String> headingList = extras.getStringArrayList("headingList");
		// The headings are joined with a comma and a space, so [Pizza, Restaurants] becomes
		// "Pizza, Restaurants". A missing list gives null, which setProfileText hides.
		String heading = headingList != null ? TextUtils.join(", ", headingList) : null;
		String street = extras.getString("street");
		String cityStateZip = extras.getString("cityStateZip");
		mPhone = extras.getString("phone");
		mWebsite = extras.getString("website");
		String logo = extras.getString("imageLogo");

		setProfileText(R.id.profile_name, mName);
		setProfileText(R.id.profile_heading, heading);
		// With both parts present they are joined by a newline, giving "300 E Monroe
		// St\nSpringfield, IL 62701". With one part, only that part is shown. With neither, the
		// view gets null and is hidden.
		setProfileText(R.id.profile_address, street == null ? cityStateZip
				: (cityStateZip == null ? street : street + "\n" + cityStateZip));
		// The listing parser keeps the description as HTML (line breaks as <br>).
		String description = extras.getString("description");
		// This call hides the view when there is no description. When there is one, its text is
		// then replaced by the HTML-rendered form, so a <br> shows as a line break.
		setProfileText(R.id.profile_description, description);
		if (description != null && description.length() > 0) {
			((TextView) findViewById(R.id.profile_description)).setText(Html.fromHtml(description));
		}
		if (logo != null && logo.length() > 0) {
			Glide.with(this).load(logo).into((ImageView) findViewById(R.id.profile_logo));
		}

		Button phoneButton = (Button) findViewById(R.id.profile_phone);
		// A number stored as a fax line, starting with "Fax:", gets the same treatment as an empty
		// phone: the button is hidden and never dials.
		if (mPhone != null && mPhone.length() > 0 && !mPhone.startsWith("Fax:")) {
			phoneButton.setText(mPhone);
			phoneButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					callPhone();
				}
			});
		} else {
			phoneButton.setVisibility(View.GONE);
		}

		Button webButton = (Button) findViewById(R.id.profile_website);
		if (mWebsite != null && mWebsite.length() > 0) {
			webButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The site address goes in as the accessory's content, and the website screen
					// reads it back from the bundle. The WebFileURLList entry is put into the
					// bundle explicitly as null.
					ImprintAccessory cImprintAccessory = new ImprintAccessory("Online", mName, 0,
							"profile_web", "profile_option_bg", mWebsite);
					Intent intent = new Intent(ProfileActivity.this, ImprintWebsiteViewActivity.class);
					Bundle mBundle = cImprintAccessory.toBundle();
					mBundle.putStringArrayList("WebFileURLList", null);
					intent.putExtras(mBundle);
					startActivity(intent);
				}
			});
		} else {
			webButton.setVisibility(View.GONE);
		}

		findViewById(R.id.profile_claim).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ProfileActivity.this, MainContainerActivity.class);
				intent.putExtra("DefaultFragmentMode", "Claim");
				// The incoming extras are forwarded unchanged as one Bundle. The claim screen
				// therefore sees the same name, phone and other values that this screen was opened
				// with.
				intent.putExtra("ProfileCurrentImprint", getIntent().getExtras());
				startActivity(intent);
			}
		});
	}

	/**
	 * Sets the text when it is non-empty. For null or empty text it sets the view to GONE, so the
	 * layout keeps no blank line.
	 */
	void setProfileText(int id, String text) {
		TextView textView = (TextView) findViewById(id);
		if (text != null && text.length() > 0) {
			textView.setText(text);
		} else {
			textView.setVisibility(View.GONE);
		}
	}

	/**
	 * Dials the way the search list's phone button does: alphanumerics only, a leading 1 on 10-digit
	 * numbers (not for publisher 1015 apps 2, 5, 18, 19), the international prefix when enabled.
	 */
	void callPhone() {
		try {
			// Drops the word "Mobile", then every character that is not an ASCII letter or digit.
			// For example, "217-555-0102" becomes "2175550102".
			String phonenum = mPhone.replace("Mobile", "").replaceAll("[^a-zA-Z0-9]", "");
			if (MyGlobalApp.PUB_ID != 1015 || (MyGlobalApp.APP_ID != 5 && MyGlobalApp.APP_ID != 2
					&& MyGlobalApp.APP_ID != 18 && MyGlobalApp.APP_ID != 19)) {
				// Traced: "2175550102" has ten characters, so it becomes "12175550102". That is
				// the number the profile test expects to dial.
				if (phonenum.length() == 10)
					phonenum = String.format("1%s", phonenum);
			}
			String url;
			// Only numbers of ten or more characters get the international prefix. For app 19, a
			// leading 0 is dropped first, so "0123456789" becomes "123456789" before the prefix is
			// added.
			if (MyGlobalApp.SETTING_CALL_ENABLE_INTERNATIONAL && phonenum.length() >= 10) {
				if (MyGlobalApp.APP_ID == 19 && phonenum.startsWith("0")) {
					phonenum = phonenum.substring(1);
				}
				url = String.format("tel:%s%s", MyGlobalApp.SETTING_CALL_INTERNATIONAL_PREFIX, phonenum);
			} else {
				url = String.format("tel:%s", phonenum);
			}
			// The event is logged only after the dial intent has started. The section and imprint
			// ids fall back to 0 when the intent lacks them.
			startActivityForResult(Intent.parseUri(url, 0), 3456);
			LogEvent.log(MyGlobalApp.SearchServerURL, MyGlobalApp.DomainDeviceID, getIntent().getIntExtra("sectionID", 0), 7,
					"8", Integer.toString(getIntent().getIntExtra("imprintID", 0)), mPhone);
		} catch (Exception ex) {
			// Any exception from parsing the uri, starting the dialer or logging is printed and
			// swallowed. The screen stays as it was.
			ex.printStackTrace();
		}
	}
}
