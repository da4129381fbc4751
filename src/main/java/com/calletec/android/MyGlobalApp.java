/*
 * Holds the app-wide configuration and session state as static fields that activities read and
 * write directly, backed by a SharedPreferences store. onCreate builds the fonts and the default
 * logo entry, then reads back the user IDs, flags, keyword, airport and three JSON-encoded lists.
 * The save methods write those same keys, so the readers and the writers must stay in step. The
 * static save methods rely on mPreferences, which only onCreate sets. The class also builds the
 * listing search URL, sends a tapped banner to a web view, the browser or the deal screen, and
 * hands out one analytics tracker per TrackerName.
 */
package com.calletec.android;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * The app's settings and shared state. A build's Application subclass assigns its settings before
 * calling onCreate, which then loads what the user saved: the signed-in user, favourites, saved
 * deals, search history, keyword, view mode, airport and the deal notification choice.
 */
public class MyGlobalApp extends Application {

	//+============================================================================
	//|   [Publisher and API]
	//+============================================================================
	public static int PUB_ID = 1036;
	public static int APP_ID = 1;
	public static int SEARCH_APP_ID = 1;
	// Set from the "pubid" of each listing search reply.
	public static int API_PUB_ID = PUB_ID;
	public static int OLD_CMS_PUB_ID = 0;
	public static int PUB_BOOK_ID = 0;
	/**
	 * This value is sent as gp in the listing search URL and, URL-encoded, in each LogEvent
	 * request.
	 */
	public static String DomainDeviceID = "1036.1";
	public static String mDealSearchKey = "";
	public static boolean ONE_APP_SETTING = false;
	public static String APP_SEARCH_SECTION = "";
	/**
	 * This charset is used for URL encoding, for LogEvent's parameters and for the HTML that
	 * ImprintWebsiteViewActivity renders.
	 */
	public static final String ENCODING_CHARSET = "UTF-8";
	/**
	 * LogEvent applies this limit separately to connecting and to reading, so one request can take
	 * up to twice as long, 30000 ms by default.
	 */
	public static int SETTING_HTTP_TIME_OUT_IN_MILLISECONDS = 15000;
	/**
	 * The page size is sent in the search URL right after "ps", so the default 20 yields f=ps20.
	 */
	public static int MY_PAGE_SIZE = 20;

	//+============================================================================
	//|   [Servers] no trailing slash
	//+============================================================================
	public static String SearchServerURL = "https://search.directory.example";
	public static String SearchImageServerURL = "https://apiv2.calletec.net";
	public static String AroundMeAdsURL = "https://apiv2.listings.example/api/ads/index.php";
	public static String AroundMeDealsURL = "https://api.directory.example/api/ads/index.php";
	public static String DealsAdsURL = "https://api.example/api/ads/index.php";
	public static String FavoriteAdsURL = "https://apiv2.directory.example/api/ads/index.php";
	public static String FavoritesURL = "https://api.directory.example/ywusers/favorites.php";
	public static String LoginURL = "https://api.directory.example/ywusers/login.php";
	public static String ClaimURL = "https://api.directory.example/ywusers/claim.php";
	// Empty turns Lorbelix tracking off.
	public static String mLorbelixTrackDomain = "";

	//+============================================================================
	//|   [Settings]
	//+============================================================================
	public static String SETTING_HEADER_BG_COLOR = "#337ab7";
	public static String SETTING_TEXT_COLOR = "#333333";
	public static String SETTING_BOOTTRAP_COLOR_GRAY_DARK = "#333333";
	public static String SETTING_BOOTTRAP_COLOR_GRAY_DARKER = "#222222";
	public static String SETTING_BOOTTRAP_COLOR_GRAY_LIGHT = "#777777";
	public static String SETTING_BOOTTRAP_COLOR_GLOBAL_LINK = "#337ab7";
	public static String SETTING_BOOTTRAP_COLOR_BRAND_WARNING = "#f0ad4e";
	/**
	 * This stays null unless a build sets it.
	 */
	public static String SETTING_ProgressIndicatorColor;
	public static String SETTING_ABOUT_TEXT = "";
	public static String SETTING_CONTACT_TEXT = "";
	public static String SETTING_CONTACT_EMAIL = "";
	public static String SETTING_TERMS_AND_CONDITIONS = "";
	public static String SETTING_NEWS_TITLE = "News";
	public static String SETTING_NEWS_FEED_URL = "https://api.directory.example/api/news/index.php";
	public static String SETTING_WEATHER_URL = "https://api.directory.example/api/weather/index.php";
	public static String SETTING_WHAT_PLACE_HOLDER_TEXT = "Search deals";
	// A URL, or a key of GLOBAL_BAKEDIN_IMAGES; empty shows the default header logo.
	public static String SETTING_COMPANY_IMAGE = "";
	public static String SETTING_CALL_COUNTRY_CODE = "1";
	public static String SETTING_CALL_INTERNATIONAL_PREFIX = "+";
	public static boolean SETTING_CALL_ENABLE_INTERNATIONAL = false;
	public static int SETTING_BANNER_NUMBERS_WITH_SEARCH = 3;
	public static boolean SETTING_BANNER_SHOWN_OPTION_WITH_SEARCH_FROM_CMS = false;
	public static boolean SETTING_SHOW_BANNER_WEBLINK_IN_FRAME = true;
	public static boolean SETTING_DISABLE_DEAL = false;
	// Default sort of the deals: 0-nearby, 1-relevance, 2-A-Z; onCreate takes mDefaultSortOptionIndex.
	public static int SETTING_NOTIFICATION_DEFAULT_VIEW = 0;
	public static int mDefaultSortOptionIndex = 0;

	//+============================================================================
	//|   [Display]
	//+============================================================================
	public static int App_Logo_Height = 40;
	public static int mShowBannerPosition = 0;
	public static boolean mShowTopBannerHorizontalOrVertical = true;
	public static int mShowBannerAnimationOption = 0;
	public static boolean mBannerImageScaleToFit = true;
	public static boolean mStickyHeadbanners = false;
	public static boolean mShowIconInList = true;
	public static boolean mAlignIconSpaceBefore = false;
	public static boolean mShowRateReviews = true;
	public static boolean mShowDrivingCarInListView = true;
	public static boolean mIncludeFirstLineDescriptionInList = false;
	public static boolean mShowHomeButtonInListView = true;
	public static boolean mShowDistanceMile = true;
	public static double mLengthFactor = 1.0;
	public static float Map_ZOoom_Default_Level = 12f;
	public static Typeface mOpenSanstf;
	public static Typeface mOpenSansBoldtf;
	public static Typeface mOpenSansItalictf;

	//+============================================================================
	//|   [Menus and images]
	//+============================================================================
	public static String[] mCategories;
	/**
	 * This array must hold twice as many ids as mCategories has names. MainActivity reads entry 2i
	 * for tile i and entry 2i+1 for its pressed look.
	 */
	public static int[] mCategoryImageIcons;
	/**
	 * MainActivity.onResume may replace both drawer arrays with longer copies ending in a blank
	 * item and Admin, so the two arrays must keep equal length.
	 */
	public static String[] mDrawerItems;
	public static Integer[] mDrawerImageIcons;
	// Image URL -> packaged drawable shown in its place.
	public static Map<String, Integer> GLOBAL_BAKEDIN_IMAGES = new HashMap<String, Integer>();
	// START_SEARCH_LOCATION -> header logo shown when SETTING_COMPANY_IMAGE is empty.
	public static Map<String, Integer> GLOBAL_DEFAULT_HEADERL_LOGOS = new HashMap<String, Integer>();

	//+============================================================================
	//|   [Location]
	//+============================================================================
	public static int mDefaultHomeLocationLatitudeE6 = 39781700;
	/**
	 * Both coordinates are degrees times one million, so the default -89650100 is -89.6501.
	 * MainActivity overwrites them from the device fix. The search URL sends them as they are,
	 * while the weather request divides them by 1E6.
	 */
	public static int mDefaultHomeLocationLongitudeE6 = -89650100;
	public static String mDefaultHomeLocationString = "Springfield, IL";
	public static String START_SEARCH_LOCATION = "Springfield";
	/**
	 * The radius is sent as rad in the listing search URL, where %f prints it as 10.000000.
	 */
	public static double aroundmesearchradius = 10.0;
	public static double dealssearchradius = 25.0;
	public static String mSearchBookID = "";
	public static String mSearchBookCity = "";
	public static boolean mIsLocationServiceOff = false;
	/**
	 * The weather stays null until MainActivity's weather fetch succeeds, and it is only assigned
	 * on the UI thread.
	 */
	public static WeatherItem HOME_WEATHER_ITEM;
	public static String APP_SELECTED_AIRPORT_CODE = "";
	public static String APP_SELECTED_AIRPORT_NAME = "";

	//+============================================================================
	//|   [User state]
	//+============================================================================
	public static GlobalLoginUser mLoginGlobalUser = new GlobalLoginUser();
	/**
	 * setGlobalUser resets this to false.
	 */
	public static boolean LOGIN_USER_HAS_GOT_FAVORITES = false;
	public static FavoritesList mFavoriteList = new FavoritesList();
	public static FavoriteImprintCouponList mFavoriteImprintCouponList = new FavoriteImprintCouponList();
	public static SearchHistoryList mImprintSearchHistoryList = new SearchHistoryList();
	public static String mSearchKeyword = "";
	/**
	 * MainActivity.searchKeyword raises this flag and ListMapActivity.onResume clears it;
	 * ListMapActivity rebuilds its results only while the flag is set.
	 */
	public static boolean mRefreshSearch = false;
	// 0-list view, 1-map view
	public static int mImprintViewModeType = 0;
	public static int mPageSearchOptionType = 0;
	public static boolean REFRESH_REDEEM_DEAL = false;
	public static boolean mDealNotificationClicked = false;
	public static boolean mProfileNeedLocationLooped = false;
	/**
	 * MainActivity.onResume clears this flag and then empties the search keyword and the search
	 * box.
	 */
	public static boolean needToRestoreHomeScreen = false;
	/**
	 * MainActivity.onResume reads and clears this flag, then finishes.
	 */
	public static boolean APPLICATION_FORCE_CLOSE = false;
	public static boolean mHasNotificationPermission = false;

	/**
	 * The enum keys mTrackers, so getTracker builds at most one tracker per name.
	 */
	public enum TrackerName {
		APP_TRACKER
	}

	/**
	 * The field is static so the static save methods can write without a Context. It is null until
	 * onCreate runs.
	 */
	private static SharedPreferences mPreferences;
	/**
	 * getTracker fills this map lazily, guarded by its synchronized lock.
	 */
	private final HashMap<TrackerName, Tracker> mTrackers = new HashMap<TrackerName, Tracker>();

	@Override
	public void onCreate() {
		super.onCreate();
		// This must come first, because every preference read below and every later save goes
		// through it.
		mPreferences = getSharedPreferences("MyGlobalApp", MODE_PRIVATE);

		// This runs after the build subclass has made its assignments, so the build's own sort
		// index replaces the 0 default.
		SETTING_NOTIFICATION_DEFAULT_VIEW = mDefaultSortOptionIndex;
		// All three faces come from the system sans-serif family, in normal, bold and italic.
		mOpenSanstf = Typeface.create(Typeface.SANS_SERIF, Typeface.NORMAL);
		mOpenSansBoldtf = Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD);
		mOpenSansItalictf = Typeface.create(Typeface.SANS_SERIF, Typeface.ITALIC);
		// The entry is keyed by whatever START_SEARCH_LOCATION holds at this point; a later change
		// to that field no longer matches it.
		GLOBAL_DEFAULT_HEADERL_LOGOS.put(START_SEARCH_LOCATION, R.drawable.logo);

		// What the user saved last time
		mLoginGlobalUser = new GlobalLoginUser();
		// Missing keys read as 0 on a fresh install. A BusinessID above 0 is what adds Admin to
		// the side menu.
		mLoginGlobalUser.setUserID(mPreferences.getInt("UserID", 0));
		mLoginGlobalUser.setBusinessID(mPreferences.getInt("BusinessID", 0));
		// Each default is the field's current value, so on a fresh install the build's settings
		// stay.
		mHasNotificationPermission = mPreferences.getBoolean("DealNotification", mHasNotificationPermission);
		mImprintViewModeType = mPreferences.getInt("ImprintViewMode", mImprintViewModeType);
		mSearchKeyword = mPreferences.getString("SearchKeyword", mSearchKeyword);
		APP_SELECTED_AIRPORT_CODE = mPreferences.getString("AirportCode", APP_SELECTED_AIRPORT_CODE);
		APP_SELECTED_AIRPORT_NAME = mPreferences.getString("AirportName", APP_SELECTED_AIRPORT_NAME);
		// The lists start empty, so the saved entries are the only ones they hold.
		mFavoriteList = new FavoritesList();
		mFavoriteImprintCouponList = new FavoriteImprintCouponList();
		mImprintSearchHistoryList = new SearchHistoryList();
		// One try covers all three lists. A malformed entry, such as a favourite without
		// "distance", stops the reading there: the favourites read so far are kept, and the coupon
		// and history lists stay empty.
		try {
			// An absent key yields "[]", which decodes to an empty list.
			JSONArray savedList = new JSONArray(mPreferences.getString("FavoriteList", "[]"));
			for (int i = 0; i < savedList.length(); i++) {
				JSONObject o = savedList.getJSONObject(i);
				// The keys and the argument order mirror saveFavoriteList. The number keys are
				// required, while the text keys may be missing.
				mFavoriteList.add(new FavoriteItem(str(o, "name"), str(o, "street"), str(o, "cityStateZip"),
						str(o, "phone"), o.getDouble("distance"), str(o, "imageURL"), o.getInt("rating"),
						str(o, "comment"), o.getLong("dateStamp"), o.getInt("userID"), o.getInt("favoriteID"),
						str(o, "searchUrl")));
			}
			savedList = new JSONArray(mPreferences.getString("FavoriteCouponList", "[]"));
			for (int i = 0; i < savedList.length(); i++) {
				JSONObject o = savedList.getJSONObject(i);
				// The 25 values come in the order saveFavoriteCouponList writes them. hasQR,
				// sponsored and loginRequired must be stored as booleans.
				mFavoriteImprintCouponList.add(new FavoriteImprintCoupon(str(o, "name"), str(o, "heading"),
						str(o, "phone"), str(o, "street"), str(o, "cityState"), str(o, "geoLocation"),
						o.getInt("couponID"), o.getInt("coupontypeID"), str(o, "headline"), str(o, "description"),
						str(o, "startDate"), str(o, "expireDate"), o.getDouble("width"), o.getDouble("height"),
						str(o, "couponURL"), str(o, "couponType"), o.getBoolean("hasQR"), str(o, "searchcity"),
						str(o, "lastmodified"), o.getBoolean("sponsored"), o.getDouble("distance"),
						o.getInt("subLevel"), o.getBoolean("loginRequired"), o.getInt("redeemedLevel"),
						o.getInt("userID")));
			}
			savedList = new JSONArray(mPreferences.getString("SearchHistoryList", "[]"));
			for (int i = 0; i < savedList.length(); i++) {
				JSONObject o = savedList.getJSONObject(i);
				// Only saveSearchKeyword writes history entries, newest first.
				mImprintSearchHistoryList.add(new SearchHistory(o.getInt("userID"), str(o, "word"),
						str(o, "city"), str(o, "postTime")));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The method is synchronized so that two threads asking at once cannot both create a tracker
	 * for the same name.
	 */
	public synchronized Tracker getTracker(TrackerName trackerId) {
		if (!mTrackers.containsKey(trackerId)) {
			GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
			// The tracking id string resource is found by name through IP_Methods.getResId rather
			// than through a generated R field.
			mTrackers.put(trackerId, analytics.newTracker(getString(IP_Methods.getResId(this, "string", "ga_trackingId"))));
		}
		return mTrackers.get(trackerId);
	}

	//+============================================================================
	//|   [Saved state]
	//+============================================================================
	public static void setGlobalUser(GlobalLoginUser user) {
		// The shared user object itself is replaced, but only its user and business IDs are
		// persisted.
		mLoginGlobalUser = user;
		// The next visit to the favourites fetches the new user's list.
		LOGIN_USER_HAS_GOT_FAVORITES = false;
		// apply updates the in-memory preferences at once and writes them to disk in the
		// background.
		mPreferences.edit().putInt("UserID", user.getUserID()).putInt("BusinessID", user.getBusinessID()).apply();
	}

	public static void setImprintViewMode() {
		// This saves the field's current value, so callers must set mImprintViewModeType before
		// calling; the same holds for the two methods below.
		mPreferences.edit().putInt("ImprintViewMode", mImprintViewModeType).apply();
	}

	public static void setDealNotification() {
		mPreferences.edit().putBoolean("DealNotification", mHasNotificationPermission).apply();
	}

	public static void setSelectedAirport() {
		mPreferences.edit().putString("AirportCode", APP_SELECTED_AIRPORT_CODE)
				.putString("AirportName", APP_SELECTED_AIRPORT_NAME).apply();
	}

	/** Saves the keyword and puts it, with the user, the home city and the date, at the head of the search history. */
	public static void saveSearchKeyword() {
		// Each call adds a new entry at index 0, even for a keyword already in the list, so a
		// repeated search appears more than once. The time is kept to the minute.
		mImprintSearchHistoryList.add(0, new SearchHistory(mLoginGlobalUser.getUserID(), mSearchKeyword,
				mDefaultHomeLocationString, new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(new Date())));
		// The whole history is re-encoded on every save.
		JSONArray savedList = new JSONArray();
		// A JSONException stops encoding at that entry, and the shorter array is still saved
		// below.
		try {
			for (SearchHistory h : mImprintSearchHistoryList)
				savedList.put(new JSONObject().put("userID", h.getUserID()).put("word", h.getWord())
						.put("city", h.getCity()).put("postTime", h.getPostTime()));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The keyword and the history go out in one edit.
		mPreferences.edit().putString("SearchKeyword", mSearchKeyword)
				.putString("SearchHistoryList", savedList.toString()).apply();
	}

	public static void saveFavoriteList(FavoritesList list) {
		JSONArray savedList = new JSONArray();
		try {
			// A field with a null value drops out of its object, and onCreate reads it back as
			// null. A NaN or infinite distance makes put throw, so that favourite and every later
			// one are left out of the saved array.
			for (FavoriteItem f : list)
				savedList.put(new JSONObject().put("name", f.getName()).put("street", f.getStreet())
						.put("cityStateZip", f.getCityStateZip()).put("phone", f.getPhone())
						.put("distance", f.getDistance()).put("imageURL", f.getImageURL()).put("rating", f.getRating())
						.put("comment", f.getComment()).put("dateStamp", f.getDateStamp()).put("userID", f.getUserID())
						.put("favoriteID", f.getFavoriteID()).put("searchUrl", f.getSearchUrl()));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Only the stored copy changes here; mFavoriteList is not touched.
		mPreferences.edit().putString("FavoriteList", savedList.toString()).apply();
	}

	public static void saveFavoriteCouponList(FavoriteImprintCouponList list) {
		JSONArray savedList = new JSONArray();
		try {
			// This writes the same 25 keys that onCreate reads, and a null text value is left out
			// and reads back as null.
			for (FavoriteImprintCoupon c : list)
				savedList.put(new JSONObject().put("name", c.getName()).put("heading", c.getHeading())
						.put("phone", c.getPhone()).put("street", c.getStreet()).put("cityState", c.getCityState())
						.put("geoLocation", c.getGeoLocation()).put("couponID", c.getCouponID())
						.put("coupontypeID", c.getCoupontypeID()).put("headline", c.getHeadline())
						.put("description", c.getDescription()).put("startDate", c.getStartDate())
						.put("expireDate", c.getExpireDate()).put("width", c.getWidth()).put("height", c.getHeight())
						.put("couponURL", c.getCouponURL()).put("couponType", c.getCouponType())
						.put("hasQR", c.isHasQR()).put("searchcity", c.getSearchcity())
						.put("lastmodified", c.getLastmodified()).put("sponsored", c.isSponsored())
						.put("distance", c.getDistance()).put("subLevel", c.getSubLevel())
						.put("loginRequired", c.isLoginRequired()).put("redeemedLevel", c.getRedeemedLevel())
						.put("userID", c.getUserID()));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Like saveFavoriteList, this leaves the in-memory mFavoriteImprintCouponList as it is.
		mPreferences.edit().putString("FavoriteCouponList", savedList.toString()).apply();
	}

	// A key saved with a null value is left out of the JSON and reads back as null.
	private static String str(JSONObject o, String key) throws JSONException {
		// An absent key also gives null here, where getString would throw.
		return o.isNull(key) ? null : o.getString(key);
	}

	//+============================================================================
	//|   [Search]
	//+============================================================================
	/**
	 * The listing search for a business by name, in the city given or else at home; ListMapActivity
	 * shows its results.
	 */
	public static String CreateImprintCategoryListURL(String businessName, String city) {
		try {
			// A null or empty city falls back to the home location string.
			String place = (city != null && city.length() > 0) ? city : mDefaultHomeLocationString;
			// With businessName "car wash", city "New York" and the defaults, the query holds
			// f=ps20, pa=New-York, go=car%20wash, lat:39781700, lon:-89650100 and rad:10.000000.
			// Only spaces in the place become hyphens; its other characters pass through
			// unencoded. URLEncoder turns a literal plus into %2B first, so the replaceAll changes
			// only encoded spaces. Locale.US keeps the decimal point.
			return String.format(Locale.US, "%s/callback?gp=%s&f=ps%d&pa=%s&s=-20&go=%s&p=0&k=lat:%d;lon:%d;rad:%f",
					SearchServerURL, DomainDeviceID, MY_PAGE_SIZE,
					place.replace(" ", "-"),
					URLEncoder.encode(businessName, ENCODING_CHARSET).replaceAll("\\+", "%20"),
					mDefaultHomeLocationLatitudeE6, mDefaultHomeLocationLongitudeE6, aroundmesearchradius);
		} catch (Exception e) {
			// Any exception is printed and null is returned, and ListMapActivity passes that null
			// on as its SearchURL argument.
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Opens a tapped banner: a "Go to URL" banner shows its link in the app or the browser, any
	 * other opens its deal.
	 */
	public static void searchImprintBanner(ImprintADDeal banner, Activity activity) {
		// The action match ignores case. A null action, or an empty or null weblink, goes to the
		// deal screen instead.
		if ("Go to URL".equalsIgnoreCase(banner.getAction()) && banner.getWeblink() != null
				&& banner.getWeblink().length() > 0) {
			// With this setting on, the link opens inside ImprintWebsiteViewActivity; otherwise it
			// opens in whatever app handles the URL.
			if (SETTING_SHOW_BANNER_WEBLINK_IN_FRAME) {
				// The title falls back from the name to the headline to the link itself, so a
				// banner with an empty name and a null headline shows its URL as the title.
				String title = banner.getName();
				if (title == null || title.length() == 0) title = banner.getHeadline();
				if (title == null || title.length() == 0) title = banner.getWeblink();
				// The kind "Online" makes ImprintWebsiteViewActivity load the content as an
				// address rather than render it as HTML.
				ImprintAccessory accessory = new ImprintAccessory("Online", title, 0, "profile_web",
						"profile_option_bg", banner.getWeblink());
				Intent intent = new Intent(activity, ImprintWebsiteViewActivity.class);
				Bundle bundle = accessory.toBundle();
				bundle.putStringArrayList("WebFileURLList", null);
				intent.putExtras(bundle);
				activity.startActivity(intent);
			} else {
				activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(banner.getWeblink())));
			}
		} else {
			// Every other banner opens DealRedeemActivity with the banner's own bundle.
			Intent intent = new Intent(activity, DealRedeemActivity.class);
			intent.putExtras(banner.toBundle());
			activity.startActivity(intent);
		}
	}

	/** Ratings of the listings from startIndex on; no service of this app serves them, so each keeps its 0. */
	public static void modifyRateImprintList(ArrayList<Imprint> list, int startIndex) {
	}
}
