package com.calletec.android;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.lorbelix.tracking.android.Lorbelix;
import com.lorbelix.tracking.android.LorbelixEvent;
import com.lorbelix.tracking.android.LorbelixTracker;
import java.util.ArrayList;
import java.util.Locale;

public class FragmentAroundMe  extends Fragment {
	ProgressBar mProgressbar;
	String mDataProviderName;
	

	private FirebaseAnalytics mFirebaseAnalytics;
	//Google Analytics
	private boolean mEnableGoogleAnalytics=false;
	private Tracker mTracker = null;
	private boolean mIsSearchListScrollable;
	int mSelectedImprintIndex;
	int mHeaderbannerheight;
	class ImprintSearchListAdapter extends BaseAdapter implements
	AdapterView.OnItemClickListener {
		private final ArrayList<Imprint> mItems;
		private final LayoutInflater mInflater;
		private boolean isImageLogoBefore;



		@Override
		public View getView(int position, View rowView, ViewGroup parent) {
			IP_Classes.ViewSearchListHolder holder;
			if (rowView == null) {
				rowView = mInflater.inflate(R.layout.imprint_list_row, null);
				holder = new IP_Classes.ViewSearchListHolder();
				holder.titleView = (TextView) rowView
						.findViewById(R.id.imprint_title);
				holder.verifiedView = (ImageView) rowView.findViewById(R.id.imprint_verified_image);
				holder.rateView= (ImageView) rowView.findViewById(R.id.imprint_rate);
				holder.imprintExtralineView=(TextView)rowView.findViewById(R.id.imprint_extraline_directory);
				holder.imprintListSloganView=(TextView)rowView.findViewById(R.id.imprint_list_slogan);
				holder.imprintStreetView = (TextView) rowView
						.findViewById(R.id.imprint_street);
				holder.imprintCityView = (TextView) rowView
						.findViewById(R.id.imprint_city);
				holder.imprintPhoneButton=(Button)rowView.findViewById(R.id.imprint_phone);
				holder.imprintDistanceView=(TextView)rowView.findViewById(R.id.imprint_distance);
				holder.globeView = (ImageView) rowView
						.findViewById(R.id.imprint_globe);
				holder.adView = (ImageView) rowView
						.findViewById(R.id.imprint_ad);
				holder.couponView = (ImageView) rowView
						.findViewById(R.id.imprint_coupon);
				holder.menuView = (ImageView) rowView
						.findViewById(R.id.imprint_menu);
				holder.videoView = (ImageView) rowView
						.findViewById(R.id.imprint_video);
				holder.emailView = (ImageView) rowView
						.findViewById(R.id.imprint_email);
				holder.iconView = (ImageView) rowView
						.findViewById(R.id.imprint_image_logo);

				holder.facebookView = (ImageView) rowView
						.findViewById(R.id.imprint_facebook);
				holder.twitterView = (ImageView) rowView
						.findViewById(R.id.imprint_twitter);
				holder.linkedView = (ImageView) rowView
						.findViewById(R.id.imprint_linkedin);
				holder.instagramView = (ImageView) rowView
						.findViewById(R.id.imprint_instagram);
				holder.dailySpecialView = (ImageView) rowView
						.findViewById(R.id.imprint_daily_special);
				holder.happyHourView = (ImageView) rowView
						.findViewById(R.id.imprint_happy_hour);
				holder.drvingDirectionView = (ImageView) rowView
						.findViewById(R.id.imprint_driving_imageview);
				holder.imprintMoreView=(TextView)rowView.findViewById(R.id.imprint_more);
				holder.decalView = (TextView)rowView.findViewById(R.id.imprint_decal_view);
				holder.firstLineDescription=(TextView)rowView.findViewById(R.id.imprint_first_line_description);
				rowView.setTag(R.id.tag_search, holder);
			} else {
				holder = (IP_Classes.ViewSearchListHolder) rowView.getTag(R.id.tag_search);
			}
			// Binding is skipped for positions outside the list; the recycled view is then
			// returned as is.
			if (position >= 0 && position < mItems.size()) {
				DisplayMetrics metrics = new DisplayMetrics();
				getActivity().getWindowManager().getDefaultDisplay()
						.getMetrics(metrics);


				Imprint cImprint = mItems.get(position);
				String urlLogo=cImprint.getImageLogo();
				//====Process Image and layout====
				ViewGroup.LayoutParams vparams = holder.iconView.getLayoutParams();
				//Assume we display logo later:In advance remove blank space to reserve.
				vparams.width = 0;
				vparams.height = 0;
				//default padding when no logo space is reserved
				int extraPadding=(int)(14*metrics.density);
				if(MyGlobalApp.mShowIconInList){
					try {
						if(urlLogo!=null && urlLogo.length() >0){
							Glide.with(FragmentAroundMe.this.getActivity())
									.load(urlLogo)
									.into(holder.iconView);

							vparams.width = (int)(48*metrics.density);
							vparams.height = (int)(48*metrics.density);
							extraPadding=(int)(62*metrics.density);
						}else{
							holder.iconView.setImageBitmap(null);
							//keep the logo column width aligned with other rows
							if(MyGlobalApp.mAlignIconSpaceBefore && isImageLogoBefore==true) {
								vparams.width = (int)(48*metrics.density);
								vparams.height = (int)(0*metrics.density);
								extraPadding=(int)(62*metrics.density);
							}
						}
					} catch (Exception ex) {
						ex.printStackTrace();
					}catch(OutOfMemoryError ex){
						// An OutOfMemoryError from image loading is caught so one row cannot crash
						// the list; the row then keeps whatever size was set before the error.
						System.gc();
					}
				}//End if(MyGlobalApp.mShowIconInList){
				holder.iconView.setLayoutParams(vparams);

				int premiumLevel = cImprint.getPremiumLevel();
				// Negative premium levels count as 0. The level then picks the background, and
				// later decides whether the first-line description may show.
				if (premiumLevel < 0)
					premiumLevel = 0;
				holder.iconView.setBackgroundResource(0);

				// Publisher 1015 app 16 colours rows by the raw getPremiumLevel() value, 1 to 4,
				// and any other value gives white; the capped premiumLevel is only used later for
				// the description check.
				if (MyGlobalApp.PUB_ID == 1015 && MyGlobalApp.APP_ID == 16) {
					if (premiumLevel > 4)
						premiumLevel = 4;
					if (1 == cImprint.getPremiumLevel())
						rowView.setBackgroundColor(Color.parseColor("#ecf4ff"));
					else if (2 == cImprint.getPremiumLevel())
						rowView.setBackgroundColor(Color.parseColor("#f8fbff"));
					else if (3 == cImprint.getPremiumLevel())
						rowView.setBackgroundColor(Color.parseColor("#fffbe0"));
					else if (4 == cImprint.getPremiumLevel())
						rowView.setBackgroundColor(Color.parseColor("#e8e8e8"));
					else
						rowView.setBackgroundColor(Color.WHITE);
				} else {
					// Every other publisher caps levels above 2 at 3, so only drawables
					// premium_bg1 to premium_bg3 are ever looked up by name.
					if (premiumLevel > 2)
						premiumLevel = 3;
					//[5]To Create imprint background
					if (premiumLevel > 0 && MyGlobalApp.PUB_ID != 1015) {
						String bgname = String.format("premium_bg%d",premiumLevel);
						int resid=getResources().getIdentifier(bgname, "drawable",
								getActivity().getPackageName());
						try {
							rowView.setBackgroundResource(resid);
						} catch (OutOfMemoryError ex) {
							System.gc();
							rowView.setBackgroundResource(resid);
						}

					} else {
						rowView.setBackgroundResource(0);
						rowView.setBackgroundColor(Color.WHITE);
					}
				}//else of if(MyGlobalApp.PUB_ID==1015 && MyGlobalApp.APP_ID==16){
				holder.titleView.setTypeface(MyGlobalApp.mOpenSansBoldtf);
				holder.imprintExtralineView.setTypeface(MyGlobalApp.mOpenSansBoldtf);
				holder.imprintListSloganView.setTypeface(MyGlobalApp.mOpenSansBoldtf);
				if(MyGlobalApp.PUB_ID==1020){
					holder.imprintStreetView.setTypeface(MyGlobalApp.mOpenSansBoldtf);
					holder.imprintCityView.setTypeface(MyGlobalApp.mOpenSansBoldtf);
				}else{
					holder.imprintStreetView.setTypeface(MyGlobalApp.mOpenSanstf);
					holder.imprintCityView.setTypeface(MyGlobalApp.mOpenSanstf);
				}
				holder.imprintPhoneButton.setTypeface(MyGlobalApp.mOpenSansBoldtf);
				holder.imprintDistanceView.setTypeface(MyGlobalApp.mOpenSansBoldtf);
				holder.imprintMoreView.setTypeface(MyGlobalApp.mOpenSansBoldtf);
				holder.firstLineDescription.setTypeface(MyGlobalApp.mOpenSanstf);

				//----add on for BoostStrap Theme----
				try{
					//[0]Set BootStrap Color
					holder.titleView.setTextColor(Color.parseColor(MyGlobalApp.SETTING_BOOTTRAP_COLOR_GRAY_DARKER));
					holder.imprintStreetView.setTextColor(Color.parseColor(MyGlobalApp.SETTING_BOOTTRAP_COLOR_GRAY_DARKER));
					holder.imprintCityView.setTextColor(Color.parseColor(MyGlobalApp.SETTING_BOOTTRAP_COLOR_GRAY_DARKER));
					holder.imprintPhoneButton.setTextColor(Color.parseColor(MyGlobalApp.SETTING_BOOTTRAP_COLOR_GLOBAL_LINK));
					holder.imprintDistanceView.setTextColor(Color.parseColor(MyGlobalApp.SETTING_BOOTTRAP_COLOR_GRAY_DARK));
					holder.imprintMoreView.setTextColor(Color.parseColor(MyGlobalApp.SETTING_BOOTTRAP_COLOR_BRAND_WARNING));
					holder.firstLineDescription.setTextColor(Color.parseColor(MyGlobalApp.SETTING_BOOTTRAP_COLOR_GRAY_DARKER));
				}catch(Exception eex){

				}
				//----end of BootStrap Theme----
				//====End Of Processing Image and layout====

				//Complex Processing Layout for imprint:title,distance,verified Mark
				//---1.Process title text and verified mark;

				String title = cImprint.getName();
				holder.titleView.setText(title);

				float fontWidth =holder.titleView.getPaint().measureText(title, 0,
						title.length());
				ViewGroup.LayoutParams vp=holder.titleView.getLayoutParams();
				if (cImprint.is_verified()) {
					//leave reserver width for verified mark
					float leftWidth = (metrics.widthPixels -extraPadding-metrics.density*90-metrics.density*30);
					//if title text is longer than leave text
					if (fontWidth > leftWidth)
						vp.width = (int)leftWidth;
					else
						vp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
				}else{
					//leave reserver width for verified mark
					float leftWidth = (metrics.widthPixels -extraPadding-metrics.density*90);
					//if title text is longer than leave text
					if (fontWidth > leftWidth)
						vp.width = (int)leftWidth;
					else
						vp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
				}
				holder.titleView.setLayoutParams(vp);
				if (cImprint.is_verified()) {
					holder.verifiedView.setVisibility(View.VISIBLE);
					//Open the verified listings page on click of the verified mark
					if(getActivity().getPackageName().equalsIgnoreCase("ht.pagesjaunes.search")){
						holder.verifiedView.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								try{
									String urlWeb="http://search.directory.example/sys/images/1016/verified.htm";
									ImprintAccessory cImprintAccessory = new ImprintAccessory("Online", "Verified Listings",
											0, "profile_web", "profile_option_bg",urlWeb);
									Intent intent3 = new Intent(FragmentAroundMe.this.getActivity(), ImprintWebsiteViewActivity.class);
									Bundle mBundle = cImprintAccessory
											.toBundle();
									mBundle.putStringArrayList("WebFileURLList",null);
									mBundle.putBoolean("IsFromMapListView", true);
									intent3.putExtras(mBundle);
									FragmentAroundMe.this.getActivity().startActivityForResult(intent3,4567);
									//Firebase event
									Bundle firebaseBundle = new Bundle();
									firebaseBundle.putString("business_name",cImprint.getName());
									firebaseBundle.putString("url",urlWeb);
									mFirebaseAnalytics.logEvent("web_clicks", firebaseBundle);
									LogEvent.log(MyGlobalApp.SearchServerURL,MyGlobalApp.DomainDeviceID,cImprint.getSectionID(),7,
											"16",Integer.toString(cImprint.getImprintID()), urlWeb);
								}catch(Exception ex){

								}
							}
						});
					}
				} else {
					holder.verifiedView.setVisibility(View.GONE);
				}
				//---End Of Process title text and verified mark;

				//separator between linear directory listing
				holder.imprintExtralineView.setVisibility(View.GONE);
				// The extra line is shown only when the first element's first extra line contains
				// this phrase, in any letter case; other extra lines are ignored.
				if(cImprint.getElementList()!=null&&cImprint.getElementList().size()>0){
					ImprintElement firstElement=cImprint.getElementList().get(0);
					if(firstElement.getExtraLineList()!=null&& firstElement.getExtraLineList().size()>0) {
						String extraLine=firstElement.getExtraLineList().get(0);
						if(extraLine!=null&&extraLine.toLowerCase().contains("supporter of this directory")) {
							//Exist Extra line
							holder.imprintExtralineView.setVisibility(View.VISIBLE);
							holder.imprintExtralineView.setText(extraLine);
						}
					}
				}

				//---2.ListingSlogan
				//hide slogan by default
				holder.imprintListSloganView.setVisibility(View.GONE);
				String slogan=cImprint.getListingSlogan();
				if(slogan!=null&&slogan.length()>0){
					holder.imprintListSloganView.setVisibility(View.VISIBLE);
					holder.imprintListSloganView.setText(slogan);
				}

				//--3.street
				String street = cImprint.getStreet();
				vp=holder.imprintStreetView.getLayoutParams();
				if (street != null && street.length() > 0) {
					holder.imprintStreetView.setText(street);
					vp.height=ViewGroup.LayoutParams.WRAP_CONTENT;
				} else {
					vp.height=0;
				}
				holder.imprintStreetView.setLayoutParams(vp);
				//end of //--3.street
				//--4.city
				String cityStateZip = cImprint.getCityStateZip();
				vp=holder.imprintCityView.getLayoutParams();
				if (cityStateZip != null && cityStateZip.length() > 0) {
					holder.imprintCityView.setText(cityStateZip);
					vp.height=ViewGroup.LayoutParams.WRAP_CONTENT;
				}else {
					vp.height=0;
				}
				holder.imprintCityView.setLayoutParams(vp);

				//--5.phone
				String phone=cImprint.getPhone();
				int secID=cImprint.getSectionID();
				int impID=cImprint.getImprintID();
				// The tag "p"+position lets touch handling match the phone button to its row, just
				// as "q"+position at the end tags the row itself.
				holder.imprintPhoneButton.setTag(R.id.tag_touch,"p"+position);
				vp=holder.imprintPhoneButton.getLayoutParams();
				if(phone!=null&&phone.length()>0){
					holder.imprintPhoneButton.setText(phone);
					// A "Fax:" entry keeps its text but gets no new click listener; a listener
					// left from an earlier use of this recycled row can still fire.
					if(phone.startsWith("Fax:")){
						holder.imprintPhoneButton.setTextColor(Color.BLACK);
					}else{
						holder.imprintPhoneButton.setTextColor(Color.BLUE);
						holder.imprintPhoneButton.setOnClickListener(
								new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										try{
											//Google Analytics
											if(mEnableGoogleAnalytics){
												mTracker.send(new HitBuilders.EventBuilder().setCategory("Phone Call").
														setAction("Click").setLabel(phone).build());
											}
											// Scrolling is turned off before the dialog or dialer
											// opens; nothing in this handler turns it back on.
											mIsSearchListScrollable=false;//disable scroll when dialog displays
											if (MyGlobalApp.PUB_ID == 1015 && MyGlobalApp.APP_ID == 16) {
												if (!getActivity().isFinishing()) {
													//Display Dialog
													final AlertDialog phoneDialog = new AlertDialog.Builder(getActivity()).create();
													phoneDialog.setTitle("Do you want to call ?");
													phoneDialog.setMessage(phone);
													View customView = (View) getActivity().getLayoutInflater().inflate(R.layout.phone_option, null);
													Button localCall = (Button) customView.findViewById(R.id.phone_call_local);
													localCall.setOnClickListener(new View.OnClickListener() {
														@Override
														public void onClick(View v) {
															try{
																// The stripping step keeps letters as well as
																// digits, so any other word left in the phone text
																// stays in the tel: URI.
																String phonenum = phone.replace("Mobile", "");
																phonenum= phonenum.replaceAll("[^a-zA-Z0-9]", "");//remove other characters
																//Remove country code here,if phone starts with country code and length=10
																if (MyGlobalApp.SETTING_CALL_COUNTRY_CODE != null && MyGlobalApp.SETTING_CALL_COUNTRY_CODE.length()>0) {
																	// The country code is removed only from exactly
																	// 10-character numbers that start with it; "Mobile"
																	// and all non-alphanumeric characters are stripped
																	// first, so the length counts only letters and
																	// digits.
																	if (phonenum.length() == 10 && phonenum.startsWith(MyGlobalApp.SETTING_CALL_COUNTRY_CODE)) {
																		phonenum = phonenum.substring(MyGlobalApp.SETTING_CALL_COUNTRY_CODE.length());
																	}
																}
																String url = "tel:" + phonenum;
																getActivity().startActivityForResult(Intent
																		.parseUri(url, 0), 3456);

																//Used for LorbelixTracking
																if(MyGlobalApp.mLorbelixTrackDomain!=null&&MyGlobalApp.mLorbelixTrackDomain.length()>0){
																	LorbelixTracker mLorbelixTracker= Lorbelix.getInstance(getActivity()).getTracker(MyGlobalApp.mLorbelixTrackDomain); // Get a new instance of LorbelixTracker

																	LorbelixEvent evt=new LorbelixEvent("phonecall");
																	evt.setEventProperty("view", "ListMapActivity");
																	evt.setEventProperty("title", title);
																	evt.setEventProperty("domain", "listings.example");
																	evt.setEventProperty("version", "android");
																	evt.setEventProperty("number", phonenum);
																	mLorbelixTracker.trackEvent(evt);
																}

																//Firebase event
																Bundle firebaseBundle = new Bundle();
																firebaseBundle.putString("business_name",cImprint.getName());
																firebaseBundle.putString("phone_number",cImprint.getPhone());
																mFirebaseAnalytics.logEvent("click_to_call", firebaseBundle);
																LogEvent.log(MyGlobalApp.SearchServerURL,MyGlobalApp.DomainDeviceID,secID,7,"8",Integer.toString(impID),phone);
																phoneDialog.dismiss();
															}catch(Exception ex){

															}
														}});
													Button intlCall = (Button) customView.findViewById(R.id.phone_call_international);
													intlCall.setOnClickListener(new View.OnClickListener() {
														@Override
														public void onClick(View v) {
															try{
																String phonenum = phone.replace("Mobile", "");
																phonenum= phonenum.replaceAll("[^a-zA-Z0-9]", "");//remove other characters
																//Used for LorbelixTracking
																if(MyGlobalApp.mLorbelixTrackDomain!=null&&MyGlobalApp.mLorbelixTrackDomain.length()>0){
																	LorbelixTracker mLorbelixTracker= Lorbelix.getInstance(getActivity()).getTracker(MyGlobalApp.mLorbelixTrackDomain); // Get a new instance of LorbelixTracker

																	LorbelixEvent evt=new LorbelixEvent("phonecall");
																	evt.setEventProperty("view", "ListMapActivity");
																	evt.setEventProperty("title", title);
																	evt.setEventProperty("domain", "listings.example");
																	evt.setEventProperty("version", "android");
																	evt.setEventProperty("number", phonenum);
																	mLorbelixTracker.trackEvent(evt);
																}
																String url = String.format("tel:%s%s",MyGlobalApp.SETTING_CALL_INTERNATIONAL_PREFIX,phonenum);
																getActivity().startActivityForResult(Intent
																		.parseUri(url, 0), 3456);
																//Firebase event
																Bundle firebaseBundle = new Bundle();
																firebaseBundle.putString("business_name",cImprint.getName());
																firebaseBundle.putString("phone_number",cImprint.getPhone());
																mFirebaseAnalytics.logEvent("click_to_call", firebaseBundle);
																LogEvent.log(MyGlobalApp.SearchServerURL,MyGlobalApp.DomainDeviceID,secID,7,"8",Integer.toString(impID),phone);
																phoneDialog.dismiss();
															}catch(Exception ex){

															}
														}});
													Button cancel = (Button) customView.findViewById(R.id.phone_call_cancel);
													cancel.setOnClickListener(new View.OnClickListener() {
														@Override
														public void onClick(View v) {
															try{
																phoneDialog.dismiss();
															}catch(Exception ex){

															}
														}});
													phoneDialog.setView(customView);
													phoneDialog.show();
												}
												// Publisher 1015 app 16 always returns here, so the
												// direct-dial path below never runs for it, even
												// when the activity is finishing and no dialog is
												// shown.
												return;
											}//END if(MyGlobalApp.PUB_ID==1015 && MyGlobalApp.APP_ID==16){

											String phonenum = phone.replace("Mobile", "");
											//remove non-alphanumeric Characters
											phonenum= phonenum.replaceAll("[^a-zA-Z0-9]", "");
											//if phone # has more than 10 numbers,will used as it is
											if((MyGlobalApp.PUB_ID!=1015
													||(MyGlobalApp.APP_ID!=5
													&&MyGlobalApp.APP_ID!=2
													&&MyGlobalApp.APP_ID!=18
													&&MyGlobalApp.APP_ID!=19)))
											{
												// A bare 10-digit number gets a leading "1"; for
												// example "555 123 4567" becomes "15551234567".
												// Publisher 1015 with apps 2, 5, 18 and 19 skips
												// this step.
												if(phonenum.length()==10)
													phonenum= String.format("1%s", phonenum);
											}
											//Used for LorbelixTracking
											if(MyGlobalApp.mLorbelixTrackDomain!=null&&MyGlobalApp.mLorbelixTrackDomain.length()>0){
												LorbelixTracker mLorbelixTracker= Lorbelix.getInstance(getActivity()).getTracker(MyGlobalApp.mLorbelixTrackDomain); // Get a new instance of LorbelixTracker

												LorbelixEvent evt=new LorbelixEvent("phonecall");
												evt.setEventProperty("view", "ListMapActivity");
												evt.setEventProperty("title", title);
												evt.setEventProperty("domain", "listings.example");
												evt.setEventProperty("version", "android");
												evt.setEventProperty("number", phonenum);
												mLorbelixTracker.trackEvent(evt);
											}
											String url=null;
											// The international prefix is used only when enabled
											// and the number has at least 10 characters; shorter
											// numbers are dialled as they stand.
											if(MyGlobalApp.SETTING_CALL_ENABLE_INTERNATIONAL&&phonenum.length()>=10){
												//Drop the leading 0 for app 19 before adding the international prefix
												if (MyGlobalApp.APP_ID == 19
														&& phonenum.startsWith("0")){
													phonenum = phonenum.substring(1);
												}
												url = String.format("tel:%s%s",MyGlobalApp.SETTING_CALL_INTERNATIONAL_PREFIX,phonenum);
											}else{
												url = String.format("tel:%s",phonenum);
											}
											getActivity().startActivityForResult(Intent
													.parseUri(url, 0), 3456);
											//Firebase event
											Bundle firebaseBundle = new Bundle();
											firebaseBundle.putString("business_name",cImprint.getName());
											firebaseBundle.putString("phone_number",cImprint.getPhone());
											mFirebaseAnalytics.logEvent("click_to_call", firebaseBundle);

											LogEvent.log(MyGlobalApp.SearchServerURL,MyGlobalApp.DomainDeviceID,secID,7,"8",Integer.toString(impID),phone);
										}catch(Exception ex){

										}


									}});

					}//end of else of //if(phone.startsWith("Fax:")){
					vp.height=ViewGroup.LayoutParams.WRAP_CONTENT;
				}else{//end of if(phone!=null&&phone.length()>0){
					vp.height=0;
				}
				holder.imprintPhoneButton.setLayoutParams(vp);
				//--6.more
				vp=holder.imprintMoreView.getLayoutParams();
				int extraStreetCount=0;
				// This loop calls getElementList() without a null check, unlike the extra-line
				// check above, so this part of the row assumes the list is not null.
				for(int i=0;i<cImprint.getElementList().size();i++){
					ImprintElement iElement=cImprint.getElementList().get(i);
					if((iElement.getStreet()!=null&&iElement.getStreet().length()>0)
							||(iElement.getCityStateZip()!=null&&iElement.getCityStateZip().length()>0)
							||(iElement.getGeoLocationIndex()>-1)){
						extraStreetCount++;
					}
				}
				//If More than one store,display more associately
				String moreTitle= null;
				
				// Two or more located elements label the row as multiple locations. In every case
				// the count shown is the full element list size, not extraStreetCount.
				if(extraStreetCount>1){
					moreTitle=String.format("[+] %s (%d)",getActivity().getApplicationContext().getString(R.string.MutipleLocations), cImprint.getElementList().size());
				}else{
					if(cImprint.getElementList().size()>1)
						moreTitle= String.format("[+] %s (%d)",getActivity().getApplicationContext().getString(R.string.MoreDetails), cImprint.getElementList().size());
					else
						moreTitle="[+] More";
				}
					
				holder.imprintMoreView.setText(moreTitle);
				// The "more" label takes height only for more than one element, so the plain "[+]
				// More" text is set but never visible.
				if(cImprint.getElementList().size()>1){
					vp.height=ViewGroup.LayoutParams.WRAP_CONTENT;
				}else{
					vp.height=0;
				}
				holder.imprintMoreView.setLayoutParams(vp);
				//--7.distance
				String distanceUnit="mi";
				double distance=cImprint.getDistance();
				String distanceText;
				if(MyGlobalApp.mShowDistanceMile)
				{
					if(distance>=0&&distance<5000){
						// Adding 0.05 before "%.1f" shifts which tenth is shown; the formatted
						// text goes to the view while the raw value still drives the later
						// "distance>=0" check, which the added 0.05 cannot flip for a non-negative
						// value.
						distance=distance+0.05;//Add 0.05 to round distance
						distanceUnit="mi";
						distanceText =String.format(Locale.getDefault(),"%.1f %s", distance,distanceUnit);
					}else{
						distanceText =String.format(Locale.getDefault(),"%s %s", "5000+","mi");
					}
				}else{
					//Processing Unit to KM
					if(distance>=0&&distance<8046.72){
						distance=distance+0.05;//Add 0.05 to round distance
						distanceUnit="km";
						distanceText =String.format(Locale.getDefault(),"%.1f %s", distance,distanceUnit);
					}else{
						distanceText =String.format(Locale.getDefault(),"%s %s", "8046+","km");
					}
				}
				//whether to display distance or not
				//If location is switched off, distance is not displayed
				if(!IP_Methods.isLocationEnabled(getActivity()))
				{
					MyGlobalApp.mHasShownNoLocationAlert=true;
				}
				if(MyGlobalApp.mHasShownNoLocationAlert==true){
					holder.imprintDistanceView.setVisibility(View.GONE);
				}else{
					// A home location of exactly 0,0 in E6 units is read as unset, and no distance
					// is shown against it.
					if(MyGlobalApp.mDefaultHomeLocationLatitudeE6==0&&MyGlobalApp.mDefaultHomeLocationLongitudeE6==0){
						holder.imprintDistanceView.setVisibility(View.GONE);
					}else{
						holder.imprintDistanceView.setText(distanceText);
						// A negative distance means none is known, so the row hides the field even
						// though distanceText already holds the "5000+" or "8046+" fallback.
						if(distance>=0){
							holder.imprintDistanceView.setVisibility(View.VISIBLE);
						}else{
							holder.imprintDistanceView.setVisibility(View.GONE);
						}
					}
				}
				//--8.rating
				double ratingTmp=cImprint.getAverageRating();
				int ratingIconID=R.drawable.star0;
				// Ratings map to half-star icons with a ±0.1 band around each whole number, so 3.0
				// gives star3 and 3.5 gives star3_5. Values of 0 or below keep star0.
				if(ratingTmp>0.0){
					if(ratingTmp<0.9) ratingIconID=R.drawable.star0_5;
					else if(ratingTmp>=0.9&&ratingTmp<1.1) ratingIconID=R.drawable.star1;
					else if(ratingTmp>=1.1&&ratingTmp<1.9) ratingIconID=R.drawable.star1_5;
					else if(ratingTmp>=1.9&&ratingTmp<2.1) ratingIconID=R.drawable.star2;
					else if(ratingTmp>=2.1&&ratingTmp<2.9) ratingIconID=R.drawable.star2_5;
					else if(ratingTmp>=2.9&&ratingTmp<3.1) ratingIconID=R.drawable.star3;
					else if(ratingTmp>=3.1&&ratingTmp<3.9) ratingIconID=R.drawable.star3_5;
					else if(ratingTmp>=3.9&&ratingTmp<4.1) ratingIconID=R.drawable.star4;
					else if(ratingTmp>=4.1&&ratingTmp<4.9) ratingIconID=R.drawable.star4_5;
					else if(ratingTmp>=4.9) ratingIconID=R.drawable.star5;
				}
				try {
					//whether display rating/review or not
					if(MyGlobalApp.mShowRateReviews){
						holder.rateView.setImageResource(ratingIconID);
					}else{
						holder.rateView.setImageResource(0);
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}catch(OutOfMemoryError ex){
					System.gc();
				}
				// Hidden icons get zero width and height instead of GONE; these params are changed
				// here and set back onto the views below.
				ViewGroup.LayoutParams globeparams=holder.globeView.getLayoutParams();
				ViewGroup.LayoutParams adparams=holder.adView.getLayoutParams();
				ViewGroup.LayoutParams couponparams=holder.couponView.getLayoutParams();
				ViewGroup.LayoutParams menuparams=holder.menuView.getLayoutParams();
				ViewGroup.LayoutParams videoparams=holder.videoView.getLayoutParams();
				ViewGroup.LayoutParams emailparams=holder.emailView.getLayoutParams();
				ViewGroup.LayoutParams dailySpecialParams=holder.dailySpecialView.getLayoutParams();
				ViewGroup.LayoutParams happyHourParams=holder.happyHourView.getLayoutParams();
				ViewGroup.LayoutParams drivingParams=holder.drvingDirectionView.getLayoutParams();

				if(cImprint.hasCoupon()){
					couponparams.width=ViewGroup.LayoutParams.WRAP_CONTENT;
					couponparams.height=ViewGroup.LayoutParams.WRAP_CONTENT;
				}else{
					couponparams.height=0;
					couponparams.width=0;
				}
				//display menu when menu list exists
				ArrayList<String> menuList=cImprint.getMenuList();
				if(menuList!=null&&menuList.size()>0){
					menuparams.width=ViewGroup.LayoutParams.WRAP_CONTENT;
					menuparams.height=ViewGroup.LayoutParams.WRAP_CONTENT;
				}else{

					menuparams.height=0;
					menuparams.width=0;
				}
				//display video when video url exists
				String videoURL=cImprint.getVideoUrl();
				if(videoURL!=null&&videoURL.length()>0){
					videoparams.width=ViewGroup.LayoutParams.WRAP_CONTENT;
					videoparams.height=ViewGroup.LayoutParams.WRAP_CONTENT;
				}else{
					videoparams.height=0;
					videoparams.width=0;
				}
				//display ad when ad exists
				ArrayList<String> adList=cImprint.getADImageList();
				if(adList!=null&&adList.size()!=0){
					if(MyGlobalApp.START_SEARCH_LOCATION!=null&&MyGlobalApp.START_SEARCH_LOCATION.equalsIgnoreCase("GuamFoodie")){
						holder.adView.setImageResource(R.drawable.listing_menu);
					}else{
						holder.adView.setImageResource(R.drawable.listing_ad);
					}
					adparams.width=ViewGroup.LayoutParams.WRAP_CONTENT;
					adparams.height=ViewGroup.LayoutParams.WRAP_CONTENT;
				}else{
					adparams.height=0;
					adparams.width=0;
				}
				//display email ad when email address exists
				String email=cImprint.getEmailAddress();
				if(email!=null&&email.length()!=0){
					emailparams.width=ViewGroup.LayoutParams.WRAP_CONTENT;
					emailparams.height=ViewGroup.LayoutParams.WRAP_CONTENT;
				}else{
					emailparams.height=0;
					emailparams.width=0;
				}

				//=====directing for all devices-Begin=====
				drivingParams.width=0;
				drivingParams.height=0;
				// The driving icon uses the same location test as the "more" counter, applied to
				// the listing itself.
				if(MyGlobalApp.mShowDrivingCarInListView==true){
					if((cImprint.getStreet()!=null&&cImprint.getStreet().length()>0)
							||(cImprint.getCityStateZip()!=null&&cImprint.getCityStateZip().length()>0)
							||(cImprint.getGeoLocationIndex()>-1)){
						drivingParams.width=ViewGroup.LayoutParams.WRAP_CONTENT;
						drivingParams.height=ViewGroup.LayoutParams.WRAP_CONTENT;
					}
				}

				//=====directing for all devices-End=====


				holder.globeView.setLayoutParams(globeparams);
				holder.couponView.setLayoutParams(couponparams);
				holder.menuView.setLayoutParams(menuparams);
				holder.videoView.setLayoutParams(videoparams);
				holder.adView.setLayoutParams(adparams);
				holder.emailView.setLayoutParams(emailparams);

				//-----Driving Direction---

				holder.drvingDirectionView.setLayoutParams(drivingParams);
				//---end of Driving Direction

				ViewGroup.LayoutParams fbparams=holder.facebookView.getLayoutParams();
				ViewGroup.LayoutParams twitterparams=holder.twitterView.getLayoutParams();
				ViewGroup.LayoutParams linkparams=holder.linkedView.getLayoutParams();
				ViewGroup.LayoutParams instagramParams=holder.instagramView.getLayoutParams();
				fbparams.height=0;
				fbparams.width=0;
				twitterparams.height=0;
				twitterparams.width=0;
				linkparams.height=0;
				linkparams.width=0;
				instagramParams.height=0;
				instagramParams.width=0;

				dailySpecialParams.width=0;
				dailySpecialParams.height=0;
				happyHourParams.width=0;
				happyHourParams.height=0;

				//daily specials, happy hour and social media icons from the profile list
				ArrayList<String> allProfileList=cImprint.getProfileList();
				if(allProfileList!=null&&allProfileList.size()>0){
					for(int i=0;i<allProfileList.size();i++){
						String profile=allProfileList.get(i);
						// Profile entries have the form "tag: value"; entries with no colon are
						// skipped. A trailing ";" is removed, and the other semicolons become " |
						// " separators.
						int sepindex=profile.indexOf(":");
						String profileTag=null;
						String profileValue=null;
						if(sepindex>=0){
							profileTag=profile.substring(0,sepindex).trim();
							profileValue=profile.substring(sepindex+1).trim();
							if(profileValue.endsWith(";")){
								profileValue=profileValue.substring(0,profileValue.length()-1).trim();
							}
							//replace all ";"
							profileValue=profileValue.replaceAll(";", " | ");
							if(profileValue!=null&&profileValue.length()>0){
								if(profileTag.equalsIgnoreCase("daily specials")){
									dailySpecialParams.width=ViewGroup.LayoutParams.WRAP_CONTENT;
									dailySpecialParams.height=ViewGroup.LayoutParams.WRAP_CONTENT;
								}else if(profileTag.equalsIgnoreCase("happy hour")){
									happyHourParams.width=ViewGroup.LayoutParams.WRAP_CONTENT;
									happyHourParams.height=ViewGroup.LayoutParams.WRAP_CONTENT;
								}else{
									// The social media tag is compared with a localized string
									// resource, so the server tag must match the current locale's
									// text.
									if(profileTag.equalsIgnoreCase(
											getActivity().getApplicationContext().getString(R.string.SocialMediaSites))){
										// Social values split on "|" or newline; each part is
										// matched by substring, so any text that contains
										// "facebook" turns on the 20dp icon.
										String[] ary=profileValue.split("[|\n]");
										for(int j=0;j<ary.length;j++){
											ary[j]=ary[j].replaceAll("&nbsp;"," ");
											ary[j]=ary[j].trim();
											if(ary[j]!=null&&ary[j].length()>0){
												if(ary[j].contains("facebook")){
													fbparams.height=(int)(20*metrics.density);
													fbparams.width=(int)(20*metrics.density);


												}else if(ary[j].contains("twitter")){
													twitterparams.height=(int)(20*metrics.density);
													twitterparams.width=(int)(20*metrics.density);

												}else if(ary[j].contains("linkedin")){
													linkparams.height=(int)(20*metrics.density);
													linkparams.width=(int)(20*metrics.density);

												}else if(ary[j].contains("instagram")){
													instagramParams.height=(int)(20*metrics.density);
													instagramParams.width=(int)(20*metrics.density);

												}
											}

										}
									}
								}
							}
						}
					}//end of for
				}//end of if(allProfileList!=null&&allProfileList.size()>0){
				holder.facebookView.setLayoutParams(fbparams);
				holder.twitterView.setLayoutParams(twitterparams);
				holder.linkedView.setLayoutParams(linkparams);
				holder.instagramView.setLayoutParams(instagramParams);

				holder.dailySpecialView.setLayoutParams(dailySpecialParams);
				holder.happyHourView.setLayoutParams(happyHourParams);

				//trigger for decal view
				ViewGroup.LayoutParams decalparams=holder.decalView.getLayoutParams();
				String decals=cImprint.getMMPDecals();
				if(decals!=null&&decals.length()>0){
					decalparams.width=ViewGroup.LayoutParams.WRAP_CONTENT;
					decalparams.height=ViewGroup.LayoutParams.WRAP_CONTENT;
				}else{
					decalparams.height=0;
					decalparams.width=0;
				}
				holder.decalView.setLayoutParams(decalparams);
				//--------Create FirstLineDescription below imprint------
				String desc=cImprint.getDescription();
				ViewGroup.LayoutParams descparams=holder.firstLineDescription.getLayoutParams();
				// The description line shows only for premium levels above 0, measured after
				// clamping.
				if(MyGlobalApp.mIncludeFirstLineDescriptionInList==true&&premiumLevel>0
						&&desc!=null&&desc.length()>0){
					holder.firstLineDescription.setText(desc);
					descparams.height=ViewGroup.LayoutParams.WRAP_CONTENT;
				}else{
					descparams.height=0;
				}
				holder.firstLineDescription.setLayoutParams(descparams);
				//--------end of FirstLineDescription below imprint------
				int verticalPadding=0;
				int horPadding = (int)(8*metrics.density);
				// Only the first row gets top padding, 44dp plus the header banner height, and
				// 22dp more when a data provider name exists, so it starts below the overlaid
				// header. Other rows reset to 0.
				if(position==0){
					verticalPadding=(int)(44*metrics.density+mHeaderbannerheight);

					if(mDataProviderName!=null&&mDataProviderName.length()>0){
						verticalPadding +=(int)(22*metrics.density);
					}
				}
				rowView.setPadding(horPadding, verticalPadding, 0, 0);
				rowView.setTag(R.id.tag_touch, "q" + position);
			}//Exit If (position >= 0 && position < mItems.size())

			return rowView;
		}

		public void onItemClick(AdapterView<?> parent, View v, int position,
								long id) {
			// The banner is hidden before opening a listing when its position is under 2 or the
			// top banner is horizontal or vertical.
			if(MyGlobalApp.mShowBannerPosition<2 || MyGlobalApp.mShowTopBannerHorizontalOrVertical){
				HideBannerCircularPost();
			}

			final Imprint cImprint = mItems.get(position);
			// The selected index is stored before the activity starts, so it holds the last row
			// tapped even if the launch fails.
			mSelectedImprintIndex=position;

			if(mEnableGoogleAnalytics){
				mTracker.send(new HitBuilders.EventBuilder()
						.setCategory("AdapterView Category")
						.setAction("onItemClick")
						.setLabel("SearchListView")
						.build());
			}

			//display imprint detail
			Intent intent2 = null;
			try {
				intent2 = new Intent(FragmentAroundMe.this.getActivity(), ProfileActivity.class);
				//display search layout
				Bundle mBundle = cImprint.toBundle();
				String profile_url=MyGlobalApp.CreateImprintCategoryListURL(cImprint.getName(),null);
				mBundle.putString("LoadingImprintCategoryList", profile_url);
				mBundle.putInt("PageSearchType", 0);
				intent2.putExtras(mBundle);
				getActivity().startActivity(intent2);

			} catch (Exception e) {
				e.printStackTrace();
			}
			// The progress bar is hidden whether or not the profile launch succeeded.
			mProgressbar.setVisibility(View.INVISIBLE);
		}

		public ImprintSearchListAdapter(Context context,
										ArrayList<Imprint> items) {
			mItems = items;
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return mItems.size();
		}

		@Override
		public Object getItem(int position) {
			return mItems.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Item ids are positions, so ids are not stable when the list changes.
			return position;
		}


	}

}
