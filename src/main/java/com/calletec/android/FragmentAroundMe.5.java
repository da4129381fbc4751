package com.calletec.android;
import android.graphics.Color;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.lorbelix.tracking.android.Lorbelix;
import com.lorbelix.tracking.android.LorbelixEvent;
import com.lorbelix.tracking.android.LorbelixTracker;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class FragmentAroundMe extends Fragment {
    TextView mAroundMeNOResulttextView;
    LinearLayout mAroundmeContainer;
    String mDataRetrievedURL;
    ArrayList<Imprint> mImprintList;// search result list;
    ArrayList<ImprintADDeal> mImprintADBannerList;// ad list to hold deals;
    ProgressBar mProgressbar;
    boolean isRetrievingData;

    int currentPageNumber;
    int dataAnnotationNumber;

    private FirebaseAnalytics mFirebaseAnalytics;
    private ListView imprintSearchListView;

    // For advertisement deals =========START
    public void getADBannerForID(int adId) {
        try {
            String deviceID = Settings.Secure.getString(getActivity().getContentResolver(),
                    Settings.Secure.ANDROID_ID);
            String userIDStr = "";
            // The userid parameter is sent only for a logged-in user, meaning a user id greater
            // than 0. Otherwise the placeholder stays empty and the parameter is left out.
            if (MyGlobalApp.mLoginGlobalUser.getUserID() > 0) {
                userIDStr = String.format("&userid=%d", MyGlobalApp.mLoginGlobalUser.getUserID());
            }
            String ADDealsUrl = String.format(
                    "%s?action=get&pubid=%d&appid=%d&adid=%d&key=%s&deviceid=%s&devicetype=21%s&view=%d",
                    "https://apiv2.listings.example/api/ads/index.php", MyGlobalApp.PUB_ID, MyGlobalApp.SEARCH_APP_ID, adId,
                    MyGlobalApp.mDealSearchKey, deviceID, userIDStr, MyGlobalApp.mImprintViewModeType + 2);
            URL url = new URL(ADDealsUrl);
            HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setConnectTimeout(MyGlobalApp.SETTING_HTTP_TIME_OUT_IN_MILLISECONDS);
            urlConnection.setReadTimeout(MyGlobalApp.SETTING_HTTP_TIME_OUT_IN_MILLISECONDS);
            urlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            urlConnection.setRequestMethod("GET");
            urlConnection.connect();
            InputStream inputStream = urlConnection.getInputStream();
            String responseString = IP_Methods.convertStreamToString(inputStream,
                    MyGlobalApp.ENCODING_CHARSET);
            JSONObject jsonObject2 = new JSONObject(responseString);
            // getJSONArray throws when "ads" is missing, so the null check never stops that case;
            // the catch handles it instead. An empty array adds nothing.
            JSONArray jsonResponseArray = jsonObject2.getJSONArray("ads");
            if (jsonResponseArray != null
                    && jsonResponseArray.length() > 0) {
                // Only the first ad is used; any further entries in the response are ignored.
                JSONObject dataObject = jsonResponseArray.getJSONObject(0);
                int savedDealID = dataObject.has("id") ? dataObject.getInt("id") : 0;
                int savedDealHeadingID = dataObject.has("headingid") ? dataObject.getInt("headingid") : 0;
                int savedDealBookID = dataObject.has("bookid") ? dataObject.getInt("bookid") : 0;
                String savedDealCoName = dataObject.has("name") ? dataObject.getString("name")
                        .replaceAll("&nbsp;", "").trim() : null;
                String savedDealHeading = dataObject.has("heading") ? dataObject
                        .getString("heading").replaceAll("&nbsp;", "").trim() : null;
                String savedDealContactPhone = dataObject.has("phone") ? dataObject
                        .getString("phone") : null;
                String savedDealHeadLine = dataObject.has("headline") ? dataObject
                        .getString("headline") : null;
                String savedDealCopyText = dataObject.has("copytext") ? dataObject
                        .getString("copytext") : null;

                String savedStartDate = dataObject.has("startdate") ? dataObject
                        .getString("startdate") : null;
                String savedEndDate = dataObject.has("enddate") ? dataObject.getString("enddate")
                        : null;

                // "adid", "adtype" and "lastmodified" are read without a has() check, so if any of
                // them is absent a JSONException is thrown. That exception skips adding the deal
                // and lands in the catch below.
                int savedAddID = dataObject.getInt("adid");
                int savedAddTypeID = dataObject.has("adtypeid") ? dataObject.getInt("adtypeid") : -1;
                String savedAddType = dataObject.getString("adtype");
                // Flags such as hasqr, sponsored and loginrequired arrive as integers. Any value
                // above 0 counts as true, and a missing flag counts as false.
                boolean savedHasQr = dataObject.has("hasqr") ? dataObject.getInt("hasqr") > 0 : false;
                boolean savedSponser = dataObject.has("sponsored") ? dataObject.getInt("sponsored") > 0
                        : false;
                String savedCity = dataObject.has("searchcities") ? dataObject
                        .getString("searchcities") : null;
                // An empty or absent "searchcities" falls back to "book", and a book value of
                // "NONE" in any letter case is turned back into null, so the deal then carries no
                // city.
                if (savedCity == null || savedCity.length() == 0) {
                    if (dataObject.has("book")) {
                        savedCity = dataObject
                                .getString("book");
                        if (savedCity != null && savedCity.equalsIgnoreCase("NONE")) {
                            savedCity = null;
                        }
                    }
                }
                String savedLastModified = dataObject.getString("lastmodified");
                double savedDealDistance = dataObject.has("distance") ? dataObject
                        .getDouble("distance") : -1;

                String currentDealAddress = dataObject.has("address") ? dataObject
                        .getString("address") : null;
                String currentDealCityName = dataObject.has("city") ? dataObject.getString("city")
                        : null;
                String currentDealStateName = dataObject.has("state") ? dataObject.getString("state")
                        : null;
                String currentDealLocationInfo = null;
                // The location text is "city state" when both are non-empty, the city alone when
                // the state is empty, and otherwise the state, which may itself be null.
                if (currentDealCityName != null && currentDealCityName.length() != 0) {
                    if (currentDealStateName != null && currentDealStateName.length() > 0)
                        currentDealLocationInfo = String.format("%s %s", currentDealCityName,
                                currentDealStateName);
                    else {
                        currentDealLocationInfo = currentDealCityName;
                    }
                } else {
                    currentDealLocationInfo = currentDealStateName;
                }
                double currentDealLatitude = dataObject.has("lat") ? dataObject.getDouble("lat")
                        : Double.NaN;
                double currentDealLongtitude = dataObject.has("lng") ? dataObject.getDouble("lng")
                        : Double.NaN;

                String AnnotationTitle = null;
                int savedAnnotationNumber = -1;
                // A missing "distance" reads as -1 and missing "lat"/"lng" read as NaN, so any one
                // of them absent leaves the deal without an annotation title or number.
                if (savedDealDistance >= 0 && (!Double.isNaN(currentDealLatitude))
                        && (!Double.isNaN(currentDealLongtitude))) {
                    // Locale.US keeps the decimal separator a dot whatever the device locale, so
                    // 18.5 and -77.25 give "18.500000,-77.250000" and the comma is left free to
                    // split the pair.
                    AnnotationTitle = String.format(Locale.US, "%f,%f", currentDealLatitude,
                            currentDealLongtitude);
                    // The annotation counter is shared with the search results and is reset to 0
                    // only in searchImprintResult, so a deal gets a number only when it has a
                    // distance of zero or more and both coordinates. Any other deal keeps -1 and
                    // does not use up a number.
                    savedAnnotationNumber = dataAnnotationNumber++;
                }
                boolean isLoginRequired = dataObject.has("loginrequired") ? dataObject.getInt("loginrequired") > 0
                        : false;
                // Both values come from "level" but default differently when it is absent: the
                // display level falls back to 1, while the actual level falls back to 0.
                int level = dataObject.has("level") ? dataObject.getInt("level") : 1;
                int actualimprintLevel = dataObject.has("level") ? dataObject.getInt("level") : 0;

                String savedimageBannerURL = null;
                if (dataObject.has("imagehref")) {
                    String bannerURL = dataObject
                            .getString("imagehref");
                    if (bannerURL.startsWith("https://")
                            || bannerURL.startsWith("http://")) {
                        savedimageBannerURL = bannerURL;
                        savedimageBannerURL = savedimageBannerURL.replace("http://www.nearbyguide.example", "https://apiv2.listings.example");
                        savedimageBannerURL = savedimageBannerURL.replace("https://www.nearbyguide.example", "https://apiv2.listings.example");
                        savedimageBannerURL = savedimageBannerURL.replace("http://nearbyguide.example", "https://apiv2.listings.example");
                    } else {
                        savedimageBannerURL = String.format("https://apiv2.listings.example/%s", bannerURL);
                    }
                }
                int imageWidth = dataObject.has("width") ? dataObject.getInt("width") : -1;
                int imageHeight = dataObject.has("height") ? dataObject.getInt("height") : -1;

                String imprintButtonAction = null;
                String moreWebPageURL = null;
                if (dataObject.has("action")) {
                    imprintButtonAction = dataObject.getString("action");
                }
                if (dataObject.has("url")) {
                    moreWebPageURL = dataObject.getString("url");
                }

                ImprintADDeal currentImprint = new ImprintADDeal(savedDealCoName, savedDealHeading,
                        savedDealContactPhone, currentDealAddress, currentDealLocationInfo, AnnotationTitle,
                        savedAddID, savedAddTypeID, savedDealHeadLine, savedDealCopyText, savedStartDate,
                        savedEndDate, imageWidth, imageHeight, savedimageBannerURL, savedAddType,
                        savedHasQr, savedCity, savedLastModified, savedSponser, savedDealDistance,
                        level, isLoginRequired, actualimprintLevel, savedDealID, savedDealHeadingID, savedDealBookID, currentDealLatitude,
                        currentDealLongtitude, savedAnnotationNumber, imprintButtonAction, moreWebPageURL);
                mImprintADBannerList.add(currentImprint);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Requests up to nBannerCount ads in one call and appends every returned ad to
     * mImprintADBannerList, in response order. A count of 0 or less returns at once without a
     * request. Like getADBannerForID, it does network I/O and swallows all errors.
     */
    public void getADBannerFromCMS(int nBannerCount) {
        if (nBannerCount <= 0) {
            return;
        }
        try {
            String deviceID = Settings.Secure.getString(getActivity().getContentResolver(),
                    Settings.Secure.ANDROID_ID);
            String userIDStr = "";
            if (MyGlobalApp.mLoginGlobalUser.getUserID() > 0) {
                userIDStr = String.format("&userid=%d", MyGlobalApp.mLoginGlobalUser.getUserID());
            }
            String bookIDInfoStr = "";
            // The bookid parameter is sent only when a publisher book id greater than 0 is set.
            if (MyGlobalApp.PUB_BOOK_ID > 0) {
                bookIDInfoStr = String.format("&bookid=%d", MyGlobalApp.PUB_BOOK_ID);
            }
            String deviceType = "&devicetype=21";

            String adTypeIDString;
            // The ad types requested depend on the CMS banner setting: the wider list is used when
            // it is on, and only types 4 and 15 when it is off.
            if (MyGlobalApp.SETTING_BANNER_SHOWN_OPTION_WITH_SEARCH_FROM_CMS) {
                adTypeIDString = "&adtypeid=3;4;13;15";
            } else {
                adTypeIDString = "&adtypeid=4;15";
            }
            String ADDealsUrl = String.format(
                    "%s?action=get&pubid=%d&appid=%d%s&key=%s&deviceid=%s%s%s&view=2&n=%d%s%s",
                    "https://apiv2.listings.example/api/ads/index.php", MyGlobalApp.PUB_ID, MyGlobalApp.SEARCH_APP_ID, adTypeIDString,
                    MyGlobalApp.mDealSearchKey, deviceID, deviceType, userIDStr, nBannerCount,
                    bookIDInfoStr,"");
            URL url = new URL(ADDealsUrl);
            HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setConnectTimeout(MyGlobalApp.SETTING_HTTP_TIME_OUT_IN_MILLISECONDS);
            urlConnection.setReadTimeout(MyGlobalApp.SETTING_HTTP_TIME_OUT_IN_MILLISECONDS);
            urlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            urlConnection.setRequestMethod("GET");
            urlConnection.connect();
            InputStream inputStream = urlConnection.getInputStream();
            String responseString = IP_Methods.convertStreamToString(inputStream,
                    MyGlobalApp.ENCODING_CHARSET);
            JSONObject jsonObject2 = new JSONObject(responseString);
            JSONArray jsonResponseArray = jsonObject2.getJSONArray("ads");
            if (jsonResponseArray != null) {
                // The server may return fewer ads than were asked for; the loop takes whatever
                // number comes back.
                for (int i = 0; i < jsonResponseArray.length(); i++) {
                    JSONObject dataObject = jsonResponseArray.getJSONObject(i);
                    int savedDealID = dataObject.has("id") ? dataObject.getInt("id") : 0;
                    int savedDealHeadingID = dataObject.has("headingid") ? dataObject.getInt("headingid") : 0;
                    int savedDealBookID = dataObject.has("bookid") ? dataObject.getInt("bookid") : 0;
                    String savedDealCoName = dataObject.has("name") ? dataObject.getString("name")
                            .replaceAll("&nbsp;", "").trim() : null;
                    String savedDealHeading = dataObject.has("heading") ? dataObject
                            .getString("heading").replaceAll("&nbsp;", "").trim() : null;
                    String savedDealContactPhone = dataObject.has("phone") ? dataObject
                            .getString("phone") : null;
                    String savedDealHeadLine = dataObject.has("headline") ? dataObject
                            .getString("headline") : null;
                    String savedDealCopyText = dataObject.has("copytext") ? dataObject
                            .getString("copytext") : null;

                    String savedStartDate = dataObject.has("startdate") ? dataObject
                            .getString("startdate") : null;
                    String savedEndDate = dataObject.has("enddate") ? dataObject.getString("enddate")
                            : null;

                    // "adid", "adtype" and "lastmodified" are required here. If one of them is
                    // missing, the exception ends the whole loop, so the deals already added stay
                    // in the list and the later ones are dropped.
                    int savedAddID = dataObject.getInt("adid");
                    int savedAddTypeID = dataObject.has("adtypeid") ? dataObject.getInt("adtypeid") : -1;
                    String savedAddType = dataObject.getString("adtype");
                    boolean savedHasQr = dataObject.has("hasqr") ? dataObject.getInt("hasqr") > 0 : false;
                    boolean savedSponser = dataObject.has("sponsored") ? dataObject.getInt("sponsored") > 0
                            : false;
                    String savedCity = dataObject.has("searchcities") ? dataObject
                            .getString("searchcities") : null;
                    // The same city fallback as in getADBannerForID: "searchcities" first, then
                    // "book", with "NONE" becoming null.
                    if (savedCity == null || savedCity.length() == 0) {
                        if (dataObject.has("book")) {
                            savedCity = dataObject
                                    .getString("book");
                            if (savedCity != null && savedCity.equalsIgnoreCase("NONE")) {
                                savedCity = null;
                            }
                        }
                    }
                    String savedLastModified = dataObject.getString("lastmodified");
                    double savedDealDistance = dataObject.has("distance") ? dataObject
                            .getDouble("distance") : -1;

                    String currentDealAddress = dataObject.has("address") ? dataObject
                            .getString("address") : null;
                    String currentDealCityName = dataObject.has("city") ? dataObject.getString("city")
                            : null;
                    String currentDealStateName = dataObject.has("state") ? dataObject.getString("state")
                            : null;
                    String currentDealLocationInfo = null;
                    // The same location rule is used here: "city state", or the city alone, or
                    // else the state, which may be null.
                    if (currentDealCityName != null && currentDealCityName.length() != 0) {
                        if (currentDealStateName != null && currentDealStateName.length() > 0)
                            currentDealLocationInfo = String.format("%s %s", currentDealCityName,
                                    currentDealStateName);
                        else {
                            currentDealLocationInfo = currentDealCityName;
                        }
                    } else {
                        currentDealLocationInfo = currentDealStateName;
                    }
                    double currentDealLatitude = Double.NaN;
                    if (dataObject.has("lat"))
                        currentDealLatitude = dataObject.getDouble("lat");
                    double currentDealLongtitude = Double.NaN;
                    if (dataObject.has("lng"))
                        currentDealLongtitude = dataObject.getDouble("lng");

                    String AnnotationTitle = null;
                    int savedAnnotationNumber = -1;
                    if (savedDealDistance >= 0 && (!Double.isNaN(currentDealLatitude))
                            && (!Double.isNaN(currentDealLongtitude))) {
                        // Locale.US is used for the same reason as in getADBannerForID: a
                        // comma-decimal locale would otherwise make the coordinate pair ambiguous.
                        AnnotationTitle = String.format(Locale.US, "%f,%f", currentDealLatitude,
                                currentDealLongtitude);
                        // The same counter as in getADBannerForID: each placed deal takes the next
                        // number, so with three placed deals the numbers are n, n+1 and n+2 after
                        // the current value n.
                        savedAnnotationNumber = dataAnnotationNumber++;
                    }
                    boolean isLoginRequired = dataObject.has("loginrequired") ? dataObject.getInt("loginrequired") > 0
                            : false;
                    // As in getADBannerForID, a missing "level" gives 1 for the display level and
                    // 0 for the actual level.
                    int level = dataObject.has("level") ? dataObject.getInt("level") : 1;
                    int actualimprintLevel = dataObject.has("level") ? dataObject.getInt("level") : 0;

                    String savedimageBannerURL = null;
                    if (dataObject.has("imagehref")) {
                        String bannerURL = dataObject
                                .getString("imagehref");
                        // The same host rewrite and relative-path rule as in getADBannerForID
                        // applies here.
                        if (bannerURL.startsWith("https://")
                                || bannerURL.startsWith("http://")) {
                            savedimageBannerURL = bannerURL;
                            savedimageBannerURL = savedimageBannerURL.replace("http://www.nearbyguide.example", "https://apiv2.listings.example");
                            savedimageBannerURL = savedimageBannerURL.replace("https://www.nearbyguide.example", "https://apiv2.listings.example");
                            savedimageBannerURL = savedimageBannerURL.replace("http://nearbyguide.example", "https://apiv2.listings.example");
                        } else {
                            savedimageBannerURL = String.format("https://apiv2.listings.example/%s", bannerURL);
                        }
                    }
                    int imageWidth = dataObject.has("width") ? dataObject.getInt("width") : -1;
                    int imageHeight = dataObject.has("height") ? dataObject.getInt("height") : -1;

                    String imprintButtonAction = null;
                    String moreWebPageURL = null;
                    if (dataObject.has("action")) {
                        imprintButtonAction = dataObject.getString("action");
                    }
                    if (dataObject.has("url")) {
                        moreWebPageURL = dataObject.getString("url");
                    }

                    ImprintADDeal currentImprint = new ImprintADDeal(savedDealCoName, savedDealHeading,
                            savedDealContactPhone, currentDealAddress, currentDealLocationInfo,
                            AnnotationTitle, savedAddID, savedAddTypeID, savedDealHeadLine, savedDealCopyText,
                            savedStartDate, savedEndDate, imageWidth, imageHeight, savedimageBannerURL,
                            savedAddType, savedHasQr, savedCity, savedLastModified, savedSponser,
                            savedDealDistance, level, isLoginRequired, actualimprintLevel, savedDealID, savedDealHeadingID, savedDealBookID,
                            currentDealLatitude, currentDealLongtitude, savedAnnotationNumber,
                            imprintButtonAction, moreWebPageURL);
                    mImprintADBannerList.add(currentImprint);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    // For advertisement deals =========END

    public void searchImprintResult() {
        // Returns at once while a fetch is in progress, so a second call cannot reset the paging
        // and the list in the middle of a load.
        if (isRetrievingData) {
            return;
        }

        MyGlobalApp.mPageSearchOptionType = 0;
        if (MyGlobalApp.mHasShownNoLocationAlert) {
            mAroundmeContainer.setBackgroundColor(Color.parseColor("#e6e6e6"));
        } else {
            mAroundmeContainer.setBackgroundColor(Color.WHITE);
        }
        try {
            mProgressbar.setVisibility(View.VISIBLE);
            // A new search starts again from page 0 and annotation number 0. Banner deals fetched
            // afterwards go on numbering from this counter.
            currentPageNumber = 0;
            dataAnnotationNumber = 0;

            if (mImprintList != null) {

                mImprintList.clear();
            }
            // Cleaning up the last list items.
            if (mImprintList != null)
                mImprintList.clear();
            // The result list is replaced by a new empty list, so any list an adapter still holds
            // is separate from the new results.
            mImprintList = new ArrayList<Imprint>();

            String searchbookcity = null;
            // The server URL depends on the setup. Without the one-app setting and for any
            // publisher other than 1015, the search uses the selected book id if one is set, or
            // otherwise the default home location as a path. Otherwise it uses the start search
            // location, and when that is empty it uses a fixed Jamaica query.
            if (!MyGlobalApp.ONE_APP_SETTING && (1015 != MyGlobalApp.PUB_ID)) {
                if (MyGlobalApp.mSearchBookID != null && MyGlobalApp.mSearchBookID.length() > 0) {
                    searchbookcity = MyGlobalApp.mSearchBookCity;
                    // Locale.US keeps the radius formatted with a dot. The coordinates are the E6
                    // integer values of the home location, so latitude 18.0 is sent as
                    // lat:18000000.
                    mDataRetrievedURL = String
                            .format(Locale.US,
                                    "%s/callback?gp=%s&f=ps%d&b=%s&s=-20&go=%s&p=0&k=lat:%d;lon:%d;rad:%f",
                                    MyGlobalApp.SearchServerURL, MyGlobalApp.DomainDeviceID,
                                    MyGlobalApp.MY_PAGE_SIZE, MyGlobalApp.mSearchBookID,
                                    URLEncoder.encode("findnearbybusinesses",
                                            MyGlobalApp.ENCODING_CHARSET).replaceAll("\\+","%20"),
                                    MyGlobalApp.mDefaultHomeLocationLatitudeE6,
                                    MyGlobalApp.mDefaultHomeLocationLongitudeE6,
                                    MyGlobalApp.aroundmesearchradius);
                } else {
                    searchbookcity = MyGlobalApp.mDefaultHomeLocationString;
                    mDataRetrievedURL = String
                            .format(Locale.US,
                                    "%s/callback?gp=%s&f=ps%d&pa=%s&s=-20&go=%s&p=0&k=lat:%d;lon:%d;rad:%f",
                                    MyGlobalApp.SearchServerURL, MyGlobalApp.DomainDeviceID,
                                    MyGlobalApp.MY_PAGE_SIZE,
                                    MyGlobalApp.mDefaultHomeLocationString.replace(" ", "-"),
                                    URLEncoder.encode("findnearbybusinesses",
                                            MyGlobalApp.ENCODING_CHARSET).replaceAll("\\+","%20"),
                                    MyGlobalApp.mDefaultHomeLocationLatitudeE6,
                                    MyGlobalApp.mDefaultHomeLocationLongitudeE6,
                                    MyGlobalApp.aroundmesearchradius);
                }
            } else {
                if (MyGlobalApp.START_SEARCH_LOCATION != null
                        && MyGlobalApp.START_SEARCH_LOCATION.length() != 0) {
                    searchbookcity = MyGlobalApp.START_SEARCH_LOCATION;
                    mDataRetrievedURL = String
                            .format(Locale.US,
                                    "%s/callback?gp=%s&f=ps%d&pa=%s&s=-20&go=%s&p=0&k=lat:%d;lon:%d;rad:%f",
                                    MyGlobalApp.SearchServerURL, MyGlobalApp.DomainDeviceID,
                                    MyGlobalApp.MY_PAGE_SIZE,
                                    MyGlobalApp.START_SEARCH_LOCATION.replace(" ", "-"),
                                    URLEncoder.encode("findnearbybusinesses",
                                            MyGlobalApp.ENCODING_CHARSET).replaceAll("\\+","%20"),
                                    MyGlobalApp.mDefaultHomeLocationLatitudeE6,
                                    MyGlobalApp.mDefaultHomeLocationLongitudeE6,
                                    MyGlobalApp.aroundmesearchradius);
                } else {
                    // The fixed query has its own gp value and location and leaves out the device
                    // id.
                    searchbookcity = "Jamaica";
                    mDataRetrievedURL = String
                            .format(Locale.US,
                                    "%s/callback?gp=1015.1&f=ps%d&pa=Jamaica&s=-20&go=%s&p=0&k=lat:%d;lon:%d;rad:%f",
                                    MyGlobalApp.SearchServerURL, MyGlobalApp.MY_PAGE_SIZE,
                                    URLEncoder.encode("findnearbybusinesses",
                                            MyGlobalApp.ENCODING_CHARSET).replaceAll("\\+","%20"),
                                    MyGlobalApp.mDefaultHomeLocationLatitudeE6,
                                    MyGlobalApp.mDefaultHomeLocationLongitudeE6,
                                    MyGlobalApp.aroundmesearchradius);
                }
            }

            // ====Firebase Log Start
            Bundle params = new Bundle();
            params.putString(FirebaseAnalytics.Param.SEARCH_TERM, "findnearbybusinesses");
            mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SEARCH, params);
            // ====Firebase Log END

            Log.e("Find URl", mDataRetrievedURL);
            // The search event is sent to Lorbelix only when a tracking domain is configured.
            // Firebase logs the search on every call.
            if (MyGlobalApp.mLorbelixTrackDomain != null
                    && MyGlobalApp.mLorbelixTrackDomain.length() > 0) {
                LorbelixTracker myLorbelixTracker = Lorbelix.getInstance(getActivity()).getTracker(
                        MyGlobalApp.mLorbelixTrackDomain);
                LorbelixEvent event = new LorbelixEvent("search");
                event.setEventProperty("view", "AroundmeListMapActivity");
                event.setEventProperty("title", "findnearbybusinesses");
                event.setEventProperty("city", searchbookcity);
                event.setEventProperty("url", mDataRetrievedURL);
                event.setEventProperty("domain", "communityapp.example");
                event.setEventProperty("version", "android");
                myLorbelixTracker.trackEvent(event);
            }

            // The list and the no-result text are hidden and the list is disabled before the
            // asynchronous load starts. The loader is expected to show them again.
            imprintSearchListView.setVisibility(View.GONE);
            mAroundMeNOResulttextView.setVisibility(View.GONE);
            imprintSearchListView.setEnabled(false);
            updateResponseSearchResultDataAsyn(mDataRetrievedURL);
        } catch (Exception ex) {
            // On any failure while building the request, only the progress bar is hidden. The list
            // stays hidden, and isRetrievingData is not changed here.
            mProgressbar.setVisibility(View.INVISIBLE);
        }
    }

}
