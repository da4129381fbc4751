package com.calletec.android;

import androidx.fragment.app.Fragment;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Fragment that loads one page of search results and turns the JSON into Imprint objects. Page 0
 * resets the list, while later pages append to mImprintList and carry on the pin numbering in
 * dataAnnotationNumber.
 */
public class FragmentAroundMe extends Fragment {
    int mMaxTotalImprintCount;
    String mDataProviderName;

    int currentPageNumber;

    ArrayList<Imprint> mImprintList;
    ImprintBannerList mImprintBannerList;

    int dataAnnotationNumber;

    int mSelectedImprintIndex;
    int mPrevScrolledImprintIndex;

    /**
     * Blocking HTTP GET plus parse, so it must not run on the main thread. Any exception, whether
     * network, JSON, number format or a detached fragment making getActivity() null, is caught at
     * the end and only printed. The fields are then left as far as parsing got, which means a page
     * can be partly appended.
     */
    public void getResponseSearchResultData(final String urlRequestString) {
        try {
            URL urlRequest = new URL(urlRequestString);
            HttpURLConnection connectToIp = null;

            String responseAroundMe = null;
            connectToIp = (HttpURLConnection) urlRequest.openConnection();
            // The same timeout covers both connect and read, so a slow server can take up to twice
            // this value before failing.
            connectToIp.setConnectTimeout(MyGlobalApp.SETTING_HTTP_TIME_OUT_IN_MILLISECONDS);
            connectToIp.setReadTimeout(MyGlobalApp.SETTING_HTTP_TIME_OUT_IN_MILLISECONDS);
            connectToIp.setRequestMethod("GET");
            connectToIp.connect();
            InputStream inputStreamIP = null;
            inputStreamIP = connectToIp.getInputStream();
            responseAroundMe = IP_Methods.convertStreamToString(inputStreamIP, MyGlobalApp.ENCODING_CHARSET);

            // ------------------- PARSE THE JSON START -------------------
            // Access all JSON structure for AroundMe
            JSONObject jsonObject = new JSONObject(responseAroundMe);
            // A "notfound" key with any non-null value ends parsing before any field is touched,
            // so the previous results stay as they were.
            if (!jsonObject.isNull("notfound"))
                return;

            // ------------------- GET TOTAL No OF IMPRINTS -------------------
            mMaxTotalImprintCount = jsonObject.getInt("lct");

            // ------------------- GET DATA PROVIDER -------------------
            if (currentPageNumber == 0) {
                // The provider name is read only on the first page and is reset to empty there.
                // Later pages keep whatever page 0 set.
                final String KEY_DATA_PROVIDER = "by";
                mDataProviderName = "";
                if (jsonObject.has(KEY_DATA_PROVIDER))
                    mDataProviderName = jsonObject.getString(KEY_DATA_PROVIDER);
            }

            // ------------------- GET BANNERS U AFTER LOGO -------------------
            if(mImprintBannerList != null) {
                // The banner list is rebuilt on every page, so only the banners of the most recent
                // response are kept.
                mImprintBannerList.clear();
            } else {
                mImprintBannerList = new ImprintBannerList();
            }

            // The banner key comes from a string resource, not a literal. getActivity() is null
            // once the fragment is detached, and the resulting exception aborts the whole parse.
            final String KEY_BANNERS_U_AFTER_LOGO = getActivity().getApplicationContext().getString(R.string.bannerNameInFeed);
            if (jsonObject.has(KEY_BANNERS_U_AFTER_LOGO)) {
                JSONArray jsonArray = jsonObject.getJSONArray(KEY_BANNERS_U_AFTER_LOGO);
                for (int bannerCounter = 0; bannerCounter < jsonArray.length(); bannerCounter++) {
                    JSONObject jsonItem = jsonArray.getJSONObject(bannerCounter);

                    //U_After_Logo
                    String banUAfterLogo = null;
                    if (jsonItem.has("name"))
                        banUAfterLogo = jsonItem.getString("name");
                    if (banUAfterLogo != null)
                        banUAfterLogo = banUAfterLogo.replaceAll("&nbsp;", " ").trim();

                    int id = -1;
                    if(jsonItem.has("id"))
                        id = jsonItem.getInt("id");

                    String banIMG = null;
                    if (jsonItem.has("ban")) {
                        // URLEncoder produces form encoding, so spaces become "+". Replacing them
                        // with "%20" makes it a path encoding. Slashes are encoded too, so "a/b
                        // c.png" becomes ".../sys/a%2Fb%20c.png".
                        banIMG = String.format(Locale.getDefault(), "%s/sys/%s",
                                MyGlobalApp.SearchImageServerURL,
                                URLEncoder.encode(jsonItem.getString("ban"), MyGlobalApp.ENCODING_CHARSET)
                                        .replaceAll("\\+", "%20"));
                    }
                    // Banners without a "ban" image are skipped entirely. A non-null banIMG always
                    // contains the server prefix, so the length check below always passes.
                    if (banIMG == null)
                        continue;
                    if (banIMG.length() != 0) {
                        // -1 marks a missing width or height.
                        double w = -1, h = -1;
                        if (jsonItem.has("w"))
                            w = jsonItem.getDouble("w");

                        if (jsonItem.has("h"))
                            h = jsonItem.getDouble("h");

                        String link = null;
                        if (jsonItem.has("link")) {
                            link = jsonItem.getString("link");
                            // Absolute links are kept as they are. Relative ones are encoded and
                            // put under the image server's /sys/ path, in the same way as the
                            // image itself.
                            if (!link.startsWith("http://") && !link.startsWith("https://")) {
                                link = String.format(Locale.getDefault(), "%s/sys/%s",
                                        MyGlobalApp.SearchImageServerURL,
                                        URLEncoder.encode(link, MyGlobalApp.ENCODING_CHARSET)
                                                .replaceAll("\\+", "%20"));
                            }
                        }

                        String listingID = null;
                        if (jsonItem.has("listingid"))
                            listingID = jsonItem.getString("listingid");

                        mImprintBannerList.add(new ImprintBanner(id, banUAfterLogo, -1, banIMG,
                                w, h, link, listingID));
                    }
                }
            }

            // Updates a global that the logo URL choice below depends on, so it must be set before
            // the imprints are parsed.
            if (jsonObject.has("pubid") && !jsonObject.isNull("pubid"))
                MyGlobalApp.API_PUB_ID = jsonObject.getInt("pubid");

            // ------------------- IF THIS IS FIRST PAGE CLEAR ALL -------------------
            if (currentPageNumber == 0) {
                // On the first page the old list is cleared and then replaced, so any other holder
                // of the old list reference sees it empty. The pin counter and selection are reset
                // together with the list.
                if (mImprintList != null)
                    mImprintList.clear();

                mImprintList = new ArrayList<Imprint>();
                dataAnnotationNumber = 0;
                mSelectedImprintIndex = -1;
                mPrevScrolledImprintIndex = 0;
            }

            // A zero or negative total stops here, after the first-page reset, so page 0 ends up
            // with an empty list.
            if (mMaxTotalImprintCount <= 0)
                return;

            // ------------------- GET ARRAY -------------------
            final String KEY_ALL_IMPRINTS = "l";
            // getJSONArray throws when "l" is missing and never returns null, so a missing array
            // aborts through the catch. An empty array caps the total at what has already been
            // loaded.
            JSONArray allJSONImprints = jsonObject.getJSONArray(KEY_ALL_IMPRINTS);
            if (allJSONImprints == null || allJSONImprints.length() == 0)
                mMaxTotalImprintCount = mImprintList.size();

            // Nonzero when the entry just before this one was a one-character heading, which works
            // as a section marker. It decides which copy of a duplicate name survives.
            int newHeadingFound = 0;

            // ------------------- PROCESS 1 IMPRINT AT A TIME -------------------
            for (int imprintCounter = 0; imprintCounter < allJSONImprints.length(); imprintCounter++) {
                JSONObject jsonImprint = allJSONImprints.getJSONObject(imprintCounter);
                final String KEY_IMPRINT_NAME = "n";
                String imprintName = jsonImprint.getString(KEY_IMPRINT_NAME).replaceAll("&nbsp;", " ").trim();

                // Test for duplicate entries: check previous for name match.
                // If a new heading was found, the previous duplicate is replaced by this one,
                // otherwise the previous one is kept.
                boolean imprintAlreadyFound = false;
                // Only the immediately preceding imprint is compared, including the last one from
                // an earlier page, so duplicates that are not adjacent are kept.
                if (mImprintList.size() > 0) {
                    Imprint prevImprint = mImprintList.get(mImprintList.size() - 1);
                    //look to see if we have the same name
                    if (prevImprint.getName().equalsIgnoreCase(imprintName)) {
                        imprintAlreadyFound = true;
                        // When a section marker came between the two entries, the older copy is
                        // dropped along with its pin count, and the new copy is parsed in its
                        // place.
                        if (newHeadingFound != 0) {
                            //Check to see if the older Duplicate IS Map Friendly
                            if (prevImprint.getGeoLocationIndex() >= 0)
                                dataAnnotationNumber--;//remove old duplicate pin
                            //First REMOVE old duplicate
                            mImprintList.remove(mImprintList.size() - 1);
                            //Now let the Current Imprint thru
                            imprintAlreadyFound = false;
                        }
                    }
                }

                String imprintHeading = null;
                final String KEY_HEADING = "h";
                if (jsonImprint.has(KEY_HEADING)) {
                    imprintHeading = jsonImprint.getString(KEY_HEADING).replaceAll("&nbsp;", " ").trim();
                    // A one-character heading is treated as a section marker. If it belongs to a
                    // duplicate that was not replaced, the entry is skipped and the marker is
                    // cleared.
                    if (imprintHeading.length() == 1) {
                        //Don't allow a duplicate header ONLY section
                        if (imprintAlreadyFound) {
                            newHeadingFound = 0;
                            continue;
                        }
                        //Stock this for later
                        newHeadingFound = 1;
                    } else {
                        newHeadingFound = 0;
                    }
                }
                boolean isVerifiedListing = false;
                final String KEY_IS_VERIFIED_LISTING = "verified";
                if (jsonImprint.has(KEY_IS_VERIFIED_LISTING)) {
                    String strVerified = jsonImprint.getString(KEY_IS_VERIFIED_LISTING);
                    if (strVerified != null && strVerified.equals("1"))
                        isVerifiedListing = true;
                }

                String imprintListingID = null;
                final String KEY_LISTING_ID = "listingid";
                if (jsonImprint.has(KEY_LISTING_ID))
                    imprintListingID = jsonImprint.getString(KEY_LISTING_ID);

                String headingCatImage_Url = null;
                final String KEY_CATEGORY_IMG_URL_FOR_MB = "hi";
                if (jsonImprint.has(KEY_CATEGORY_IMG_URL_FOR_MB)) {
                    int imageID = jsonImprint.getInt(KEY_CATEGORY_IMG_URL_FOR_MB);
                    // Only image IDs above 100000 get a heading image URL. Smaller IDs leave it
                    // null.
                    if (imageID > 100000) {
                        headingCatImage_Url = String.format("%s/sys/ld/%d/HEADINGS/%d.png",
                                MyGlobalApp.SearchImageServerURL, MyGlobalApp.PUB_ID, imageID);
                    }
                }

                int imprintElementNum = -1;
                final String KEY_IMPRINT_ELEMENT_NUM = "e";
                if (jsonImprint.has(KEY_IMPRINT_ELEMENT_NUM))
                    imprintElementNum = jsonImprint.getInt(KEY_IMPRINT_ELEMENT_NUM);

                int listingType = 0;
                final String KEY_LISTING_TYPE = "s";
                if (jsonImprint.has(KEY_LISTING_TYPE))
                    listingType = jsonImprint.getInt(KEY_LISTING_TYPE);

                int listingSourceID = 0;
                final String KEY_SOURCE_ID = "id";
                if (jsonImprint.has(KEY_SOURCE_ID))
                    listingSourceID = jsonImprint.getInt(KEY_SOURCE_ID);

                boolean hasReviews = false;
                final String KEY_NO_REVIEWS = "noreviews";
                if (jsonImprint.has(KEY_NO_REVIEWS)) {
                    int nReviews = jsonImprint.getInt(KEY_NO_REVIEWS);
                    hasReviews = nReviews > 0;
                }

                double imprintDistance = -1;
                final String KEY_IMPRINT_DISTANCE = "d";
                if (jsonImprint.has(KEY_IMPRINT_DISTANCE)) {
                    String distStr = jsonImprint.getString(KEY_IMPRINT_DISTANCE);
                    // remove trailing plus
                    if (distStr.endsWith("+"))
                        distStr = distStr.substring(0, distStr.length() - 1);
                    imprintDistance = Double.parseDouble(distStr);
                    imprintDistance *= MyGlobalApp.mLengthFactor;
                }

                ImprintCouponList imprintCouponList = new ImprintCouponList();
                String imprintLogoURL = null;
                final String KEY_IMPRINT_LOGO = "logo";
                if (jsonImprint.has(KEY_IMPRINT_LOGO)) {
                    String logoStr = jsonImprint.getString(KEY_IMPRINT_LOGO);
                    // The leading slash is removed so the path is not doubled after "/sys/".
                    // Absolute logo URLs give a null logo, because only relative paths are turned
                    // into a URL.
                    if (logoStr.startsWith("/"))
                        logoStr = logoStr.substring(1);
                    // Only relative logo paths are turned into a logo URL
                    if (!logoStr.startsWith("http://") && !logoStr.startsWith("https://")) {
                        // These two publisher IDs take their logos from a separate profile image
                        // host. All others use the search image server.
                        if (3 == MyGlobalApp.API_PUB_ID || 1030 == MyGlobalApp.API_PUB_ID)
                            imprintLogoURL = String.format("http://www.directory.example/profileimages/%s",
                                    URLEncoder.encode(logoStr, MyGlobalApp.ENCODING_CHARSET)
                                            .replaceAll("\\+", "%20"));
                        else
                            imprintLogoURL = String.format("%s/sys/%s", MyGlobalApp.SearchImageServerURL,
                                    URLEncoder.encode(logoStr, MyGlobalApp.ENCODING_CHARSET)
                                            .replaceAll("\\+", "%20"));
                    }
                }
                ArrayList<String> couponURLSList = new ArrayList<String>();
                final String KEY_IMPRINT_COUPON = "cpn";
                final String KEY_IMPRINT_COUPON_S = "cpns";
                if (jsonImprint.has(KEY_IMPRINT_COUPON_S)) {
                    JSONArray jsonArray_Coupons = jsonImprint.getJSONArray(KEY_IMPRINT_COUPON_S);
                    for (int couponCounter = 0; couponCounter < jsonArray_Coupons.length(); couponCounter++) {
                        String couponURL = jsonArray_Coupons.getString(couponCounter);
                        if (couponURL != null) {
                            // Absolute coupon URLs are encoded as a whole, with ":" and "/"
                            // escaped, so they come out as a single encoded string and not a
                            // usable URL. Relative ones go under /sys/.
                            if (couponURL.startsWith("http://") || couponURL.startsWith("https://")) {
                                couponURL = URLEncoder.encode(couponURL, MyGlobalApp.ENCODING_CHARSET)
                                        .replaceAll("\\+", "%20");
                            } else {
                                couponURL = String.format("%s/sys/%s",
                                        MyGlobalApp.SearchImageServerURL,
                                        URLEncoder.encode(couponURL, MyGlobalApp.ENCODING_CHARSET)
                                                .replaceAll("\\+", "%20"));
                            }
                            couponURLSList.add(couponURL);
                        }
                    }
                } else if (jsonImprint.has(KEY_IMPRINT_COUPON)) {
                    String couponURL = jsonImprint.getString(KEY_IMPRINT_COUPON);
                    if (couponURL != null) {
                        if (couponURL.startsWith("http://") || couponURL.startsWith("https://"))
                            couponURL = URLEncoder.encode(couponURL, MyGlobalApp.ENCODING_CHARSET).replaceAll("\\+", "%20");
                        else
                            couponURL = String.format("%s/sys/%s",
                                    MyGlobalApp.SearchImageServerURL,
                                    URLEncoder.encode(couponURL, MyGlobalApp.ENCODING_CHARSET)
                                            .replaceAll("\\+", "%20"));
                        couponURLSList.add(couponURL);
                    }
                }

                boolean hasCoupons = (couponURLSList.size() > 0);

                ArrayList<String> menuURLSList = null;
                final String KEY_IMPRINT_MENU = "menu";
                final String KEY_IMPRINT_MENU_S = "menus";
                if (jsonImprint.has(KEY_IMPRINT_MENU_S)) {
                    JSONArray jsonArray_Menu = jsonImprint.getJSONArray(KEY_IMPRINT_MENU_S);
                    menuURLSList = new ArrayList<String>();
                    for (int i = 0; i < jsonArray_Menu.length(); i++) {
                        String menuURL = jsonArray_Menu.getString(i);
                        if (menuURL != null) {
                            if (menuURL.indexOf("http://") > -1) {
                                menuURL = URLEncoder.encode(menuURL, MyGlobalApp.ENCODING_CHARSET)
                                        .replaceAll("\\+", "%20");
                            } else {
                                menuURL = String.format("%s/sys/%s",
                                        MyGlobalApp.SearchImageServerURL, URLEncoder.encode(menuURL,
                                                MyGlobalApp.ENCODING_CHARSET)
                                                .replaceAll("\\+", "%20"));
                            }
                            menuURLSList.add(menuURL);
                        }
                    }
                } else if (jsonImprint.has(KEY_IMPRINT_MENU)) {
                    String menuURL = jsonImprint.getString(KEY_IMPRINT_MENU);
                    if (menuURL != null) {
                        menuURLSList = new ArrayList<String>();
                        if (menuURL.indexOf("http://") > -1) {
                            menuURL = URLEncoder.encode(menuURL, MyGlobalApp.ENCODING_CHARSET)
                                    .replaceAll("\\+", "%20");
                        } else {
                            menuURL = String.format("%s/sys/%s",
                                    MyGlobalApp.SearchImageServerURL, URLEncoder.encode(menuURL,
                                            MyGlobalApp.ENCODING_CHARSET)
                                            .replaceAll("\\+", "%20"));
                        }
                        menuURLSList.add(menuURL);
                    }
                }

                String videosUrl = null;
                Boolean isYouTube = false;
                final String KEY_VIDEO_URL_STR = "video";
                // A hosted "video" takes precedence over "youtube". A YouTube value is only
                // percent-encoded and isYouTube is set.
                if (jsonImprint.has(KEY_VIDEO_URL_STR)) {
                    videosUrl = String.format("%s/sys/%s",
                            MyGlobalApp.SearchImageServerURL,
                            URLEncoder.encode(jsonImprint.getString(KEY_VIDEO_URL_STR),
                                    MyGlobalApp.ENCODING_CHARSET)
                                    .replaceAll("\\+", "%20"));
                } else {
                    final String KEY_YOU_TUBE_STR = "youtube";
                    if (jsonImprint.has(KEY_YOU_TUBE_STR)) {
                        isYouTube = true;
                        videosUrl = URLEncoder.encode(jsonImprint.getString(KEY_YOU_TUBE_STR),
                                MyGlobalApp.ENCODING_CHARSET).replaceAll("\\+", "%20");
                    }
                }

                ArrayList<String> advertUrlList = null;
                final String KEY_ADVERT = "a";
                final String KEY_ADVERT_S = "ads";
                if (jsonImprint.has(KEY_ADVERT_S)) {
                    JSONArray jsonArray_Advert = jsonImprint.getJSONArray(KEY_ADVERT_S);
                    advertUrlList = new ArrayList<String>();
                    for (int j = 0; j < jsonArray_Advert.length(); j++) {
                        String advertUrl = jsonArray_Advert.getString(j);
                        if (advertUrl != null) {
                            if (advertUrl.startsWith("http://") || advertUrl.startsWith("https://")) {
                                advertUrl = URLEncoder.encode(advertUrl, MyGlobalApp.ENCODING_CHARSET)
                                        .replaceAll("\\+", "%20");
                            } else {
                                advertUrl = String.format("%s/sys/%s",
                                        MyGlobalApp.SearchImageServerURL,
                                        URLEncoder.encode(advertUrl, MyGlobalApp.ENCODING_CHARSET)
                                                .replaceAll("\\+", "%20"));
                            }
                            advertUrlList.add(advertUrl);
                        }
                    }
                } else if (jsonImprint.has(KEY_ADVERT)) {
                    String advertUrl = jsonImprint.getString(KEY_ADVERT);
                    if (advertUrl != null) {
                        advertUrlList = new ArrayList<String>();
                        if (advertUrl.startsWith("http://") || advertUrl.startsWith("https://")) {
                            advertUrl = URLEncoder.encode(advertUrl, MyGlobalApp.ENCODING_CHARSET)
                                    .replaceAll("\\+", "%20");
                        } else {
                            String urlPath = "sys/";
                            advertUrl = String.format("%s/%s%s", MyGlobalApp.SearchImageServerURL,
                                    urlPath, URLEncoder.encode(advertUrl, MyGlobalApp.ENCODING_CHARSET)
                                            .replaceAll("\\+", "%20"));
                        }
                        advertUrlList.add(advertUrl);
                    }
                    String KEY_ADVERT2 = "a2";
                    if (jsonImprint.has(KEY_ADVERT2)) {
                        advertUrl = jsonImprint.getString(KEY_ADVERT2);
                        if (advertUrl != null) {
                            if (advertUrlList == null)
                                advertUrlList = new ArrayList<String>();
                            if (advertUrl.startsWith("http://") || advertUrl.startsWith("https://")) {
                                advertUrl = URLEncoder.encode(advertUrl, MyGlobalApp.ENCODING_CHARSET)
                                        .replaceAll("\\+", "%20");
                            } else {
                                String urlPath = "sys/";
                                advertUrl = String.format("%s/%s%s",
                                        MyGlobalApp.SearchImageServerURL, urlPath,
                                        URLEncoder.encode(advertUrl, MyGlobalApp.ENCODING_CHARSET)
                                                .replaceAll("\\+", "%20"));
                            }
                            advertUrlList.add(advertUrl);
                        }
                    }
                }

                String fullDescription = null;
                final String KEY_FULL_DESCRIPTION = "desc";
                if (jsonImprint.has(KEY_FULL_DESCRIPTION)) {
                    fullDescription = jsonImprint.getString(KEY_FULL_DESCRIPTION);
                    if (fullDescription != null) {
                        fullDescription = fullDescription.replaceAll("&nbsp;", " ");
                        // Newlines become <br> because the description is treated as HTML.
                        fullDescription = fullDescription.replaceAll("\n", "<br>");
                    }
                }

                String businessSlogan = null;
                final String KEY_SLOGAN = "slogan";
                if (jsonImprint.has(KEY_SLOGAN)) {
                    businessSlogan = jsonImprint.getString(KEY_SLOGAN);
                    if (businessSlogan != null)
                        businessSlogan = businessSlogan.replaceAll("&nbsp;", "");
                }

                String mobileDescription = null;
                final String KEY_MOB_DESCRIPTION = "mobtext";
                if (jsonImprint.has(KEY_MOB_DESCRIPTION)) {
                    mobileDescription = jsonImprint.getString(KEY_MOB_DESCRIPTION);
                    if (mobileDescription != null) {
                        mobileDescription = mobileDescription.replaceAll("&nbsp;", " ");
                        // "|" separates lines in the mobile text.
                        mobileDescription = mobileDescription.replaceAll("\\|", "\n");
                    }
                }

                String mobileMiniProfileUrl = null;
                final String KEY_MOB_MINI_PROFILE_URL = "mmp";
                if (jsonImprint.has(KEY_MOB_MINI_PROFILE_URL)) {
                    String acURL = jsonImprint.getString(KEY_MOB_MINI_PROFILE_URL);
                    if (acURL.startsWith("http://") || acURL.startsWith("https://")) {
                        acURL = URLEncoder.encode(acURL, MyGlobalApp.ENCODING_CHARSET)
                                .replaceAll("\\+", "%20");
                    } else {
                        acURL = String.format("%s/sys/%s",
                                MyGlobalApp.SearchImageServerURL,
                                URLEncoder.encode(acURL, MyGlobalApp.ENCODING_CHARSET)
                                        .replaceAll("\\+", "%20"));
                    }
                    mobileMiniProfileUrl = acURL;
                }

                //------------------------------------------------------
                //------------- SOCIAL MEDIA STR START -----------------
                //------------------------------------------------------
                String strSocialMediaSites = null;
                final String KEY_FACEBOOK = "facebook";
                if (jsonImprint.has(KEY_FACEBOOK)) {
                    strSocialMediaSites = jsonImprint.getString(KEY_FACEBOOK);
                    if (strSocialMediaSites != null) {
                        if (!strSocialMediaSites.startsWith("http://") && !strSocialMediaSites.startsWith("https://")) {
                            if(strSocialMediaSites.contains("facebook.com"))
                                strSocialMediaSites = String.format(Locale.getDefault(), "http://%s", strSocialMediaSites);
                            else
                                strSocialMediaSites = String.format(Locale.getDefault(), "http://www.facebook.com/%s", strSocialMediaSites);
                        }
                    }
                }
                final String KEY_TWITTER = "twitter";
                if (jsonImprint.has(KEY_TWITTER)) {
                    String twitter = jsonImprint.getString(KEY_TWITTER);
                    if (twitter != null) {
                        if (!twitter.startsWith("http://") && !twitter.startsWith("https://")) {
                            if(twitter.contains("twitter.com"))
                                twitter = String.format(Locale.getDefault(), "http://%s", twitter);
                            else
                                twitter = String.format(Locale.getDefault(), "http://www.twitter.com/%s", twitter);
                        }
                        if (strSocialMediaSites == null)
                            strSocialMediaSites = twitter;
                        else
                            strSocialMediaSites = String.format(Locale.getDefault(),
                                    "%s|%s", strSocialMediaSites, twitter);
                    }
                }
                final String KEY_LINKED_IN = "linkedin";
                if (jsonImprint.has(KEY_LINKED_IN)) {
                    String linkedIn = jsonImprint.getString(KEY_LINKED_IN);
                    if (linkedIn != null) {
                        if (!linkedIn.startsWith("http://") && !linkedIn.startsWith("https://")) {
                            if(linkedIn.contains("linkedin.com"))
                                linkedIn = String.format(Locale.getDefault(), "http://%s", linkedIn);
                            else
                                linkedIn = String.format(Locale.getDefault(), "http://www.linkedin.com/%s", linkedIn);
                        }
                        if (strSocialMediaSites == null)
                            strSocialMediaSites = linkedIn;
                        else
                            strSocialMediaSites = String.format(Locale.getDefault(),
                                    "%s|%s", strSocialMediaSites, linkedIn);
                    }
                }
                final String KEY_INSTAGRAM = "instagram";
                if (jsonImprint.has(KEY_INSTAGRAM)) {
                    String instagram = jsonImprint.getString(KEY_INSTAGRAM);
                    if (instagram != null) {
                        if (!instagram.startsWith("http://") && !instagram.startsWith("https://")) {
                            if(instagram.contains("instagram.com"))
                                instagram = String.format(Locale.getDefault(), "http://%s", instagram);
                            else
                                instagram = String.format(Locale.getDefault(), "http://www.instagram.com/%s", instagram);
                        }
                        if (strSocialMediaSites == null)
                            strSocialMediaSites = instagram;
                        else
                            strSocialMediaSites = String.format(Locale.getDefault(),
                                    "%s|%s", strSocialMediaSites, instagram);
                    }
                }
                final String KEY_MYSPACE = "myspace";
                if (jsonImprint.has(KEY_MYSPACE)) {
                    String myspace = jsonImprint.getString(KEY_MYSPACE);
                    if (myspace != null) {
                        if (!myspace.startsWith("http://") && !myspace.startsWith("https://")) {
                            if(myspace.contains("myspace.com"))
                                myspace = String.format(Locale.getDefault(), "http://%s", myspace);
                            else
                                myspace = String.format(Locale.getDefault(), "http://www.myspace.com/%s", myspace);
                        }
                        if (strSocialMediaSites == null)
                            strSocialMediaSites = myspace;
                        else
                            strSocialMediaSites = String.format(Locale.getDefault(),
                                    "%s|%s", strSocialMediaSites, myspace);
                    }
                }

                // Set to empty instead of null, because the element loop calls contains() and
                // length() on it.
                if (strSocialMediaSites == null)
                    strSocialMediaSites = "";

                //------------------------------------------------------
                //------------- SOCIAL MEDIA STR END -------------------
                //------------------------------------------------------

                // Process Element List
                // ADDRESS
                String addressLine1 = null, addressLine2 = null;
                String addressLabel = null;
                // NaN stands for no coordinates and -1 for no distance. These describe the element
                // currently being collected.
                double imprintLatitude = Double.NaN, imprintLongitude = Double.NaN;
                ArrayList<String> otherLineList = new ArrayList<String>();
                double latelemToOriginDistance = -1;
                ArrayList<String> phoneList = new ArrayList<String>();
                ArrayList<String> phoneTagList = new ArrayList<String>();
                boolean addressAlreadyFound = false;
                boolean phoneExists = false;
                boolean otherLinesFound = false;
                // Index at which the last element was inserted, used to attach trailing extra
                // lines to it. Its value carries over between elements.
                int vectorInsertionIndex = -1;

                String imprintKeywords = null;
                String descriptionMapMobile = null;
                String businessEmail = null, businessEmailList = null;
                String businessWebsite = null, businessEcommSiteLink = null;
                boolean websiteExists = false;
                String businessFaceBook = null, businessTwitter = null, businessLinkedIn = null;
                String businessInstagram = null, businessWhatsapp = null;
                ImprintElementList imprintElemList = new ImprintElementList();
                ArrayList<String> customSpecialties = new ArrayList<>();
                ImprintBannerList specialityImageList = new ImprintBannerList();
                ImprintBannerList mainBannerList = new ImprintBannerList();
                ImprintBannerList bottomBannerList = new ImprintBannerList();

                final String KEY_IMPRINT_ELEMENTS = "el";
                if (jsonImprint.has(KEY_IMPRINT_ELEMENTS)) {
                    JSONArray imprintElemArray = jsonImprint.getJSONArray(KEY_IMPRINT_ELEMENTS);

                    // The elements form a flat stream of typed rows. Address (3), phone (8) and
                    // other-line (12) rows are grouped into ImprintElement blocks, and each new
                    // address, or other lines after a phone, closes the current block.
                    for (int j = 0; j < imprintElemArray.length(); j++) {
                        // The last entry is not parsed; it only closes the element still being collected
                        if (j == imprintElemArray.length() - 1) {
                            // A block that has an address or phones is emitted in sorted position.
                            // Loose extra lines are added to the previously inserted block, and
                            // anything else becomes a block only when at least one row was read.
                            if ((addressLine1 != null && addressLine1.trim().length() != 0) ||
                                    (addressLine2 != null && addressLine2.trim().length() != 0) ||
                                    (phoneList.size() != 0)) {
                                ImprintElement imprintElement = new ImprintElement(imprintName,
                                        addressLine1, addressLine2, otherLineList, phoneList,
                                        phoneTagList, latelemToOriginDistance, imprintLatitude,
                                        imprintLongitude, imprintLogoURL, -1);

                                // Keep the elements sorted by distance
                                vectorInsertionIndex = imprintElemList.size();
                                // Insertion sort by distance. A block with a known distance goes
                                // before the first block that is farther away or has no distance
                                // (-1). Unknown distances go to the end, so [2, 5, -1] plus 3
                                // gives [2, 3, 5, -1].
                                if (latelemToOriginDistance > -1) {
                                    for (int k = 0; k < imprintElemList.size(); k++) {
                                        double imprintElemDistance = imprintElemList.get(k).getDistance();
                                        if (imprintElemDistance == -1 || imprintElemDistance > latelemToOriginDistance) {
                                            vectorInsertionIndex = k;
                                            break;
                                        }
                                    }
                                }
                                imprintElemList.add(vectorInsertionIndex, imprintElement);
                            } else if (otherLineList.size() > 0) {
                                //Since we have some "unknown" info, lets add this to the last inserted element
                                if (vectorInsertionIndex > -1) {
                                    ImprintElement lastImprintElement = imprintElemList.get(vectorInsertionIndex);
                                    ArrayList<String> prevImprintOtherLineList = lastImprintElement.getExtraLineList();
                                    //Add to the front of the other line list
                                    if (prevImprintOtherLineList != null) {
                                        // The earlier lines are prepended in reverse so they keep
                                        // their order ahead of the new ones. For example, [a, b]
                                        // plus [c] becomes [a, b, c].
                                        for (int k = prevImprintOtherLineList.size() - 1; k >= 0; k--)
                                            otherLineList.add(0, prevImprintOtherLineList.get(k));
                                    }
                                    lastImprintElement.setExtraLineList(otherLineList);
                                }
                            } else if (j > 0) {
                                ImprintElement imprintElement = new ImprintElement(imprintName,
                                        addressLine1, addressLine2, otherLineList, phoneList,
                                        phoneTagList, latelemToOriginDistance, imprintLatitude,
                                        imprintLongitude, imprintLogoURL, -1);
                                imprintElemList.add(imprintElement);
                            }
                            break;
                        }

                        JSONObject jsonImprintElem = imprintElemArray.getJSONObject(j);
                        // The row type code "d" picks the branch, and unknown codes are ignored. A
                        // missing "d" throws and aborts the whole response.
                        int elemType = jsonImprintElem.getInt("d");
                        if (elemType == 2) {
                            addressLabel = jsonImprintElem.getString("t");
                        } else if (elemType == 3) {
                            // A new address closes the element collected so far
                            if (addressAlreadyFound || phoneExists) {
                                ImprintElement imprintElement = new ImprintElement(imprintName,
                                        addressLine1, addressLine2, otherLineList, phoneList,
                                        phoneTagList, latelemToOriginDistance, imprintLatitude,
                                        imprintLongitude, imprintLogoURL, -1);

                                vectorInsertionIndex = imprintElemList.size();
                                if (latelemToOriginDistance > -1) {
                                    for (int k = 0; k < imprintElemList.size(); k++) {
                                        double imprintElemDistance = imprintElemList.get(k).getDistance();
                                        if (imprintElemDistance == -1 || imprintElemDistance > latelemToOriginDistance) {
                                            vectorInsertionIndex = k;
                                            break;
                                        }
                                    }
                                }
                                imprintElemList.add(vectorInsertionIndex, imprintElement);

                                otherLineList = new ArrayList<String>();
                                phoneList = new ArrayList<String>();
                                phoneTagList = new ArrayList<String>();
                                addressLine2 = null;
                                imprintLatitude = Double.NaN;
                                imprintLongitude = Double.NaN;
                                phoneExists = false;
                                otherLinesFound = false;
                                latelemToOriginDistance = -1;
                            }
                            addressLine1 = jsonImprintElem.getString("t");
                            if (addressLine1 != null)
                                addressLine1 = addressLine1.replaceAll("<[B|b][R|r]>", " ").replaceAll("&nbsp;", "").trim();

                            if (jsonImprintElem.has("c")) {
                                addressLine2 = jsonImprintElem.getString("c");
                                addressLine2 = addressLine2.replaceAll("<[B|b][R|r]>", " ").replaceAll("&nbsp;", "").trim();
                            }

                            final String KEY_GEOLOCATION = "g";
                            if (jsonImprintElem.has(KEY_GEOLOCATION)) {
                                String locationStr = jsonImprintElem.getString(KEY_GEOLOCATION).trim();
                                // Accepts "lat,lon", "lat, lon" or "lat lon". Spaces are removed,
                                // or the first space becomes the comma, so "45.5 -73.6" becomes
                                // "45.5,-73.6".
                                if(locationStr.indexOf(",") > -1)
                                    locationStr = locationStr.replaceAll(" ", "");
                                else if(locationStr.indexOf(" ") > -1)
                                    locationStr = locationStr.replaceFirst(" ", ",").replaceAll(" ", "");

                                String[] listingLatLonStr = locationStr.split(",");
                                if (listingLatLonStr.length > 1) {
                                    try {
                                        imprintLatitude = Double.parseDouble(listingLatLonStr[0]);
                                        imprintLongitude = Double.parseDouble(listingLatLonStr[1]);
                                        // A distance is computed only for coordinates in range
                                        // that are not zero. Parsed but rejected coordinates stay
                                        // stored with a distance of -1.
                                        if (imprintLatitude != 0 && imprintLongitude != 0 &&
                                                imprintLatitude <= 90 &&
                                                imprintLatitude >= -90 &&
                                                imprintLongitude <= 180 &&
                                                imprintLongitude >= -180) {
                                            // The home location is kept in integer micro-degrees,
                                            // and dividing by 1e6 gives degrees. For example,
                                            // 45500000 becomes 45.5.
                                            latelemToOriginDistance = calculateDistance(
                                                    MyGlobalApp.mDefaultHomeLocationLatitudeE6 / 1e6,
                                                    MyGlobalApp.mDefaultHomeLocationLongitudeE6 / 1e6,
                                                    imprintLatitude, imprintLongitude);
                                        }
                                    } catch (Exception e) {
                                        // We obtained invalid lat/longs, we just leave them as
                                        // they were parsed so far.
                                    }
                                }
                            }
                            addressAlreadyFound = true;
                        } else if (elemType == 8) {
                            // A phone counts toward closing the block only if an address or extra
                            // lines came first. Leading phones stay with whatever follows them.
                            if (addressAlreadyFound || otherLinesFound)
                                phoneExists = true;
                            String phone = jsonImprintElem.getString("t");
                            if (phone != null) {
                                phone = phone.trim();
                                if (phone.length() > 0) {
                                    // Several numbers may be separated by "," or ";". Each can
                                    // carry a "Label:" prefix, and otherwise it uses the pending
                                    // address label, which is cleared after this row. A leading
                                    // "1-" or "1 " is dropped, so "Fax: 1-555 0100" becomes the
                                    // tag "Fax" with the number "555 0100".
                                    String[] phoneTokens = phone.split("[,;]");
                                    String phoneAddressLabel;
                                    String phoneNumber;
                                    // -1 means the whole string is used as a single phone number
                                    int phoneTokenIndex = -1;
                                    if (phoneTokens.length > 0)
                                        phoneTokenIndex = 0;
                                    for (; phoneTokenIndex < phoneTokens.length; phoneTokenIndex++) {
                                        if (phoneTokenIndex == -1)
                                            phoneNumber = phone;
                                        else
                                            phoneNumber = phoneTokens[phoneTokenIndex].trim();
                                        final String PHONE_ADDRESS_LABEL_DELIMITER = ":";
                                        int pos = phoneNumber.indexOf(PHONE_ADDRESS_LABEL_DELIMITER);
                                        if (pos > -1) {
                                            phoneAddressLabel = phoneNumber.substring(0, pos);
                                            phoneNumber = phoneNumber.substring(pos + 1).trim();
                                        } else
                                            phoneAddressLabel = addressLabel;
                                        if (phoneNumber.length() > 0) {
                                            if (phoneNumber.startsWith("1-") || phoneNumber.startsWith("1 "))
                                                phoneNumber = phoneNumber.substring(2).trim();
                                            phoneList.add(phoneNumber);
                                            phoneTagList.add(phoneAddressLabel);
                                        }
                                    }
                                }
                            }
                            addressLabel = null;
                        } else if (elemType == 12) {
                            // Other lines after a phone start a new element
                            if (phoneExists) {
                                ImprintElement imprintElement = new ImprintElement(imprintName,
                                        addressLine1, addressLine2, otherLineList, phoneList,
                                        phoneTagList, latelemToOriginDistance, imprintLatitude,
                                        imprintLongitude, imprintLogoURL, -1);

                                vectorInsertionIndex = imprintElemList.size();
                                if (latelemToOriginDistance > -1) {
                                    for (int k = 0; k < imprintElemList.size(); k++) {
                                        double imprintElemDistance = imprintElemList.get(k).getDistance();
                                        if (imprintElemDistance == -1 || imprintElemDistance > latelemToOriginDistance) {
                                            vectorInsertionIndex = k;
                                            break;
                                        }
                                    }
                                }
                                imprintElemList.add(vectorInsertionIndex, imprintElement);

                                otherLineList = new ArrayList<String>();
                                phoneList = new ArrayList<String>();
                                phoneTagList = new ArrayList<String>();
                                addressLine1 = null;
                                addressLine2 = null;
                                imprintLatitude = Double.NaN;
                                imprintLongitude = Double.NaN;
                                addressAlreadyFound = false;
                                phoneExists = false;
                                latelemToOriginDistance = -1;
                            }
                            String otherLine = jsonImprintElem.getString("t");
                            if (otherLine != null) {
                                otherLine = otherLine.replaceAll("<[B|b][R|r]>", " ").replaceAll("&nbsp;", "").trim();
                                if (otherLine.length() > 0)
                                    otherLineList.add(otherLine);
                            }
                            otherLinesFound = true;
                        } else if (elemType == 214) {
                            final String KEY_B_PRODUCT_MAP = "t";
                            if (jsonImprintElem.has(KEY_B_PRODUCT_MAP))
                                descriptionMapMobile = jsonImprintElem.getString(KEY_B_PRODUCT_MAP).replaceAll("&nbsp;", " ").replaceAll("\n", "<br>");
                        } else if (elemType == 15) {
                            // The first email becomes the main address. Every email, the first
                            // included, is joined by newlines into the list.
                            if (businessEmail == null)
                                businessEmail = jsonImprintElem.getString("t");
                            if (businessEmailList == null) {
                                businessEmailList = businessEmail;
                            } else {
                                businessEmailList = String.format("%s\n%s", businessEmailList, jsonImprintElem.getString("t"));
                            }
                        } else if (elemType == 16) {
                            final String KEY_E_COMMERCE = "t";
                            if (jsonImprintElem.has(KEY_E_COMMERCE)) {
                                String ecommStr = jsonImprintElem.getString(KEY_E_COMMERCE);
                                if (ecommStr != null && ecommStr.length() > 0) {
                                    if (ecommStr.contains("facebook.com")) {
                                        if (!ecommStr.startsWith("http://") && !ecommStr.startsWith("https://"))
                                            ecommStr = String.format("http://%s", ecommStr);
                                        businessFaceBook = ecommStr;
                                    } else if (ecommStr.contains("twitter.com")) {
                                        if (!ecommStr.startsWith("http://") && !ecommStr.startsWith("https://"))
                                            ecommStr = String.format("http://%s", ecommStr);
                                        businessTwitter = ecommStr;
                                    } else if (ecommStr.contains("linkedin.com")) {
                                        if (!ecommStr.startsWith("http://") && !ecommStr.startsWith("https://"))
                                            ecommStr = String.format("http://%s", ecommStr);
                                        businessLinkedIn = ecommStr;
                                    } else if (ecommStr.contains("instagram.com")) {
                                        if (!ecommStr.startsWith("http://") && !ecommStr.startsWith("https://"))
                                            ecommStr = String.format("http://%s", ecommStr);
                                        businessInstagram = ecommStr;
                                    } else if (ecommStr.contains("whatsapp.com") || ecommStr.contains("wa.me")) {
                                        if (!ecommStr.startsWith("http://") && !ecommStr.startsWith("https://"))
                                            ecommStr = String.format("http://%s", ecommStr);
                                        businessWhatsapp = ecommStr;
                                    } else {
                                        if (businessWebsite == null) {
                                            businessWebsite = jsonImprintElem.getString(KEY_E_COMMERCE);
                                            websiteExists = true;
                                        }
                                        if (businessEcommSiteLink == null) {
                                            businessEcommSiteLink = businessWebsite;
                                        } else {
                                            businessEcommSiteLink = String.format("%s\n%s", businessEcommSiteLink, jsonImprintElem.getString(KEY_E_COMMERCE));
                                        }
                                    }
                                }
                            }
                        } else if (elemType == 31) {
                            String specialty = jsonImprintElem.getString("t").trim();
                            // A "Slogan:" specialty replaces the slogan and loses one trailing
                            // ";". Other specialties are kept, with the selling-proposition label
                            // renamed to "Specialties:".
                            if (specialty.startsWith("Slogan:")) {
                                businessSlogan = specialty.substring(specialty.indexOf(":") + 1).trim();
                                if (businessSlogan.endsWith(";"))
                                    businessSlogan = businessSlogan.substring(0, businessSlogan.length() - 1).trim();
                            } else {
                                customSpecialties.add(specialty.replaceFirst("[U|u]nique [S|s]elling [P|p]roposition:",
                                        "Specialties:"));
                            }
                        } else if (elemType == 30) {
                            String keyword = jsonImprintElem.getString("t");
                            if (imprintKeywords == null)
                                imprintKeywords = keyword;
                            else if (!imprintKeywords.contains(keyword))
                                imprintKeywords = String.format(Locale.getDefault(), "%s; %s", imprintKeywords, keyword);
                        } else if (elemType == 142) {
                            businessLinkedIn = jsonImprintElem.getString("t");
                            if (businessLinkedIn != null && businessLinkedIn.length() > 0) {
                                if (businessLinkedIn.startsWith("linkedin:"))
                                    businessLinkedIn = businessLinkedIn.substring(9).trim();
                                if (!businessLinkedIn.startsWith("http://") && !businessLinkedIn.startsWith("https://")) {
                                    if(businessLinkedIn.contains("linkedin.com"))
                                        businessLinkedIn = String.format("http://%s", businessLinkedIn);
                                    else
                                        businessLinkedIn = String.format("http://www.linkedin.com/%s", businessLinkedIn);
                                }
                                // An element social link is added only when that site is not
                                // already in the combined list, so links from the imprint itself
                                // take precedence.
                                if (!strSocialMediaSites.contains("linkedin.com")) {
                                    if (strSocialMediaSites.length() == 0)
                                        strSocialMediaSites = businessLinkedIn;
                                    else
                                        strSocialMediaSites = String.format(Locale.getDefault(),
                                                "%s|%s", strSocialMediaSites, businessLinkedIn);
                                }
                            }
                        } else if (elemType == 137 || elemType == 140 || elemType == 159) {
                            businessFaceBook = jsonImprintElem.getString("t");
                            if (businessFaceBook != null && businessFaceBook.length() > 0) {
                                if (businessFaceBook.startsWith("facebook:"))
                                    businessFaceBook = businessFaceBook.substring(9).trim();
                                if (!businessFaceBook.startsWith("http://") && !businessFaceBook.startsWith("https://")) {
                                    if (!businessFaceBook.startsWith("www.") && !businessFaceBook.startsWith("facebook.com"))
                                        businessFaceBook = String.format("http://www.facebook.com/%s", businessFaceBook);
                                    else
                                        businessFaceBook = String.format("http://%s", businessFaceBook);
                                }
                                if (!strSocialMediaSites.contains("facebook.com")) {
                                    if (strSocialMediaSites.length() == 0)
                                        strSocialMediaSites = businessFaceBook;
                                    else
                                        strSocialMediaSites = String.format(Locale.getDefault(),
                                                "%s|%s", strSocialMediaSites, businessFaceBook);
                                }
                            }
                        } else if (elemType == 138 || elemType == 141) {
                            businessTwitter = jsonImprintElem.getString("t");
                            if (businessTwitter != null && businessTwitter.length() > 0) {
                                if (businessTwitter.startsWith("twitter:"))
                                    businessTwitter = businessTwitter.substring(8).trim();
                                if (!businessTwitter.startsWith("http://") && !businessTwitter.startsWith("https://")) {
                                    if (!businessTwitter.startsWith("www.") && !businessTwitter.startsWith("twitter.com"))
                                        businessTwitter = String.format("http://www.twitter.com/%s", businessTwitter);
                                    else
                                        businessTwitter = String.format("http://%s", businessTwitter);
                                }
                                if (!strSocialMediaSites.contains("twitter.com")) {
                                    if (strSocialMediaSites.length() == 0)
                                        strSocialMediaSites = businessTwitter;
                                    else
                                        strSocialMediaSites = String.format(Locale.getDefault(),
                                                "%s|%s", strSocialMediaSites, businessTwitter);
                                }
                            }
                        } else if (elemType == 145) {
                            businessInstagram = jsonImprintElem.getString("t");
                            if (businessInstagram != null && businessInstagram.length() > 0) {
                                if (businessInstagram.startsWith("instagram:"))
                                    businessInstagram = businessInstagram.substring(10).trim();
                                if (!businessInstagram.startsWith("http://") && !businessInstagram.startsWith("https://")) {
                                    if(businessInstagram.contains("instagram.com"))
                                        businessInstagram = String.format("http://%s", businessInstagram);
                                    else
                                        businessInstagram = String.format("http://www.instagram.com/%s", businessInstagram);
                                }
                                if (!strSocialMediaSites.contains("instagram.com")) {
                                    if (strSocialMediaSites.length() == 0)
                                        strSocialMediaSites = businessInstagram;
                                    else
                                        strSocialMediaSites = String.format(Locale.getDefault(), "%s|%s", strSocialMediaSites, businessInstagram);
                                }
                            }
                        } else if (elemType == 147) {
                            businessWhatsapp = jsonImprintElem.getString("t");
                            if (businessWhatsapp != null && businessWhatsapp.length() > 0) {
                                if (businessWhatsapp.startsWith("whatsapp:"))
                                    businessWhatsapp = businessWhatsapp.substring(9).trim();
                                if (!businessWhatsapp.startsWith("http://") && !businessWhatsapp.startsWith("https://")) {
                                    if(!businessWhatsapp.contains("wa.me") && !businessWhatsapp.contains("whatsapp.com"))
                                        businessWhatsapp = String.format("http://wa.me/%s", businessWhatsapp);
                                    else
                                        businessWhatsapp = String.format("http://%s", businessWhatsapp);
                                }
                                if (!strSocialMediaSites.contains("wa.me") && !strSocialMediaSites.contains("whatsapp.com")) {
                                    if (strSocialMediaSites.length() == 0)
                                        strSocialMediaSites = businessWhatsapp;
                                    else
                                        strSocialMediaSites = String.format(Locale.getDefault(),
                                                "%s|%s", strSocialMediaSites, businessWhatsapp);
                                }
                            }
                        } else if (elemType == 13 || elemType == 154 || elemType == 157 || elemType == 228) {
                            // Main banners are added only when they have an image path "s". The
                            // width and height must be present or the parse aborts, while types
                            // 229 and 230 also require "s".
                            if (jsonImprintElem.has("s")) {
                                String desc = null;
                                if (jsonImprintElem.has("t"))
                                    desc = jsonImprintElem.getString("t");
                                String bannerUrl = String.format("%s/sys/%s",
                                        MyGlobalApp.SearchImageServerURL,
                                        URLEncoder.encode(jsonImprintElem.getString("s"),
                                                MyGlobalApp.ENCODING_CHARSET)
                                                .replaceAll("\\+","%20"));
                                double w = jsonImprintElem.getDouble("w");
                                double h = jsonImprintElem.getDouble("h");
                                mainBannerList.add(new ImprintBanner(-1, desc, -1, bannerUrl,
                                        w, h, null, null));
                            }
                        } else if (elemType == 229) {
                            final String KEY_SPECIALITY_BANNER_IMG = "t";
                            String desc = null;
                            if (jsonImprintElem.has(KEY_SPECIALITY_BANNER_IMG))
                                desc = jsonImprintElem.getString(KEY_SPECIALITY_BANNER_IMG);

                            String bannerUrl = String.format("%s/sys/%s",
                                    MyGlobalApp.SearchImageServerURL,
                                    URLEncoder.encode(jsonImprintElem.getString("s"),
                                    MyGlobalApp.ENCODING_CHARSET)
                                    .replaceAll("\\+","%20"));
                            double w = jsonImprintElem.getDouble("w");
                            double h = jsonImprintElem.getDouble("h");
                            bottomBannerList.add(new ImprintBanner(-1, desc, -1, bannerUrl,
                                    w, h, null, null));
                        } else if (elemType == 230) {
                            final String KEY_C_BANNER_IMG = "t";
                            String desc = null;
                            if (jsonImprintElem.has(KEY_C_BANNER_IMG))
                                desc = jsonImprintElem.getString(KEY_C_BANNER_IMG);

                            String bannerUrl = String.format("%s/sys/%s",
                                    MyGlobalApp.SearchImageServerURL,
                                    URLEncoder.encode(jsonImprintElem.getString("s"),
                                    MyGlobalApp.ENCODING_CHARSET)
                                    .replaceAll("\\+","%20"));
                            double w = jsonImprintElem.getDouble("w");
                            double h = jsonImprintElem.getDouble("h");
                            specialityImageList.add(new ImprintBanner(-1, desc, -1, bannerUrl,
                                    w, h, null, null));
                        } else if (elemType == 153) {
                            if (jsonImprintElem.has("t")) {
                                fullDescription = jsonImprintElem.getString("t");
                                if (fullDescription != null) {
                                    fullDescription = fullDescription.replaceAll("&nbsp;", " ");
                                    fullDescription = fullDescription.replaceAll("\n", "<br>");
                                }
                            }
                        }
                    }
                }

                // Both are inserted at index 0, so the Web line ends up ahead of the Email line at
                // the front of the specialties.
                if(businessEmailList != null && businessEmailList.length() > 0)
                    customSpecialties.add(0, String.format("Email: %s", businessEmailList));

                if(businessEcommSiteLink != null && businessEcommSiteLink.length() > 0)
                    customSpecialties.add(0, String.format("Web: %s", businessEcommSiteLink));

                if(strSocialMediaSites != null && strSocialMediaSites.length() > 0)
                    customSpecialties.add(String.format("%s: %s", getActivity().getString(R.string.SocialMediaSites), strSocialMediaSites));

                if(imprintKeywords != null && imprintKeywords.length() > 0) {
                    if (imprintKeywords.contains(";"))
                        customSpecialties.add(String.format(Locale.getDefault(),
                                "Keywords: %s", imprintKeywords));
                    else
                        customSpecialties.add(String.format(Locale.getDefault(),
                                "Keyword: %s", imprintKeywords));
                }

                // Social media links of the imprint itself replace those found in the elements
                if (jsonImprint.has(KEY_FACEBOOK)) {
                    businessFaceBook = jsonImprint.getString(KEY_FACEBOOK);
                    if (businessFaceBook != null && businessFaceBook.length() > 0) {
                        if (businessFaceBook.startsWith("facebook:"))
                            businessFaceBook = businessFaceBook.substring(9).trim();
                        if (!businessFaceBook.startsWith("http://") && !businessFaceBook.startsWith("https://")) {
                            if (!businessFaceBook.startsWith("www.") && !businessFaceBook.startsWith("facebook.com"))
                                businessFaceBook = String.format("http://www.facebook.com/%s", businessFaceBook);
                            else
                                businessFaceBook = String.format("http://%s", businessFaceBook);
                        }
                    }
                }
                if (jsonImprint.has(KEY_TWITTER)) {
                    businessTwitter = jsonImprint.getString(KEY_TWITTER);
                    if (businessTwitter != null && businessTwitter.length() > 0) {
                        if (businessTwitter.startsWith("twitter:"))
                            businessTwitter = businessTwitter.substring(8).trim();
                        if (!businessTwitter.startsWith("http://") && !businessTwitter.startsWith("https://")) {
                            if (!businessTwitter.startsWith("www.") && !businessTwitter.startsWith("twitter.com"))
                                businessTwitter = String.format("http://www.twitter.com/%s", businessTwitter);
                            else
                                businessTwitter = String.format("http://%s", businessTwitter);
                        }
                    }
                }
                if (jsonImprint.has(KEY_LINKED_IN)) {
                    businessLinkedIn = jsonImprint.getString(KEY_LINKED_IN);
                    if (businessLinkedIn != null && businessLinkedIn.length() > 0) {
                        if (businessLinkedIn.startsWith("linkedin:"))
                            businessLinkedIn = businessLinkedIn.substring(9).trim();
                        if (!businessLinkedIn.startsWith("http://") && !businessLinkedIn.startsWith("https://")) {
                            if (!businessLinkedIn.startsWith("www.") && !businessLinkedIn.startsWith("linkedin.com"))
                                businessLinkedIn = String.format("http://www.linkedin.com/%s", businessLinkedIn);
                            else
                                businessLinkedIn = String.format("http://%s", businessLinkedIn);
                        }
                    }
                }
                if (jsonImprint.has(KEY_INSTAGRAM)) {
                    businessInstagram = jsonImprint.getString(KEY_INSTAGRAM);
                    if (businessInstagram != null && businessInstagram.length() > 0) {
                        if (businessInstagram.startsWith("instagram:"))
                            businessInstagram = businessInstagram.substring(10).trim();
                        if (!businessInstagram.startsWith("http://") && !businessInstagram.startsWith("https://")) {
                            if (!businessInstagram.startsWith("www.") && !businessInstagram.startsWith("instagram.com"))
                                businessInstagram = String.format("http://www.instagram.com/%s", businessInstagram);
                            else
                                businessInstagram = String.format("http://%s", businessInstagram);
                        }
                    }
                }
                final String KEY_WHATSAPP = "whatsapp";
                if (jsonImprint.has(KEY_WHATSAPP)) {
                    businessWhatsapp = jsonImprint.getString(KEY_WHATSAPP);
                    if (businessWhatsapp != null && businessWhatsapp.length() > 0) {
                        if (businessWhatsapp.startsWith("whatsapp:"))
                            businessWhatsapp = businessWhatsapp.substring(9).trim();
                        if (!businessWhatsapp.startsWith("http://") && !businessWhatsapp.startsWith("https://")) {
                            if (!businessWhatsapp.startsWith("api.whatsapp.com") && !businessWhatsapp.startsWith("wa.me"))
                                businessWhatsapp = String.format("http://wa.me/%s", businessWhatsapp);
                            else
                                businessWhatsapp = String.format("http://%s", businessWhatsapp);
                        }
                    }
                }

                // Number the elements that have a location
                int geoLocationIndex = 0;
                for (int k = 0; k < imprintElemList.size(); k++) {
                    ImprintElement imprintElement = imprintElemList.get(k);
                    // The test is strictly greater than zero, so a distance of exactly 0 gets no
                    // index. This index is what the duplicate removal above checks when it
                    // decrements the pin count.
                    if (imprintElement.getDistance() > 0) {
                        imprintElement.setGeoLocationIndex(geoLocationIndex);
                        geoLocationIndex++;
                    }
                }

                String imprintStreet = null, imprintCityStateZip = null, imprintPhone = null;
                double imprintLat = Double.NaN, imprintLng = Double.NaN;
                int annotationNumber = -1;
                // The summary address, phone and position come from the first block, which is the
                // nearest one when distances are known.
                if (imprintElemList.size() > 0) {
                    ImprintElement firstElement = imprintElemList.get(0);
                    imprintStreet = firstElement.getStreet();
                    imprintCityStateZip = firstElement.getCityStateZip();
                    ArrayList<String> firstPhoneList = firstElement.getPhoneList();
                    if (firstPhoneList != null && firstPhoneList.size() > 0) {
                        String phoneTag = null;
                        // Use the first phone that is not a fax
                        for (int k = 0; k < firstPhoneList.size(); k++) {
                            imprintPhone = firstPhoneList.get(k);
                            phoneTag = (String) firstElement.getPhoneTagList().get(k);
                            if (phoneTag == null || !phoneTag.equalsIgnoreCase("Fax"))
                                break;
                        }
                        if (phoneTag != null && phoneTag.equalsIgnoreCase("Fax"))
                            imprintPhone = String.format("Fax: %s", imprintPhone);
                    }
                    if (firstElement.getDistance() > -1) {
                        imprintLat = firstElement.getLat();
                        imprintLng = firstElement.getLng();
                        // Only imprints whose first block has a known distance get a map pin
                        // number. The counter runs across pages.
                        annotationNumber = dataAnnotationNumber++;
                    }
                }

                // Imprints with no elements are dropped and never reach the list.
                if (imprintElemList.size() > 0) {
                    ArrayList<String> headingList = new ArrayList<>();
                    if (imprintHeading != null && imprintHeading.length() > 0)
                        headingList.add(imprintHeading);

                    // Headings come from "h", then "ha", then "heads", de-duplicated
                    // case-insensitively, with the first spelling kept.
                    final String KEY_HEADINGS_A = "ha";
                    if (jsonImprint.has(KEY_HEADINGS_A)) {
                        JSONArray jsonArray_Headings = jsonImprint.getJSONArray(KEY_HEADINGS_A);
                        for (int k = 0; k < jsonArray_Headings.length(); k++) {
                            String heading = jsonArray_Headings.getString(k).replaceAll("&nbsp;", " ").trim();
                            boolean headingExists = false;
                            for (String existingHeading : headingList) {
                                if (heading.equalsIgnoreCase(existingHeading)) {
                                    headingExists = true;
                                    break;
                                }
                            }
                            if (!headingExists)
                                headingList.add(heading);
                        }
                    }

                    final String KEY_HEADINGS = "heads";
                    if (jsonImprint.has(KEY_HEADINGS)) {
                        JSONArray jsonArray_Headings = jsonImprint.getJSONArray(KEY_HEADINGS);
                        for (int k = 0; k < jsonArray_Headings.length(); k++) {
                            String heading = jsonArray_Headings.getString(k).replaceAll("&nbsp;", " ").trim();
                            boolean headingExists = false;
                            for (String existingHeading : headingList) {
                                if (heading.equalsIgnoreCase(existingHeading)) {
                                    headingExists = true;
                                    break;
                                }
                            }
                            if (!headingExists)
                                headingList.add(heading);
                        }
                    }

                    // The short description prefers the element 214 map text and falls back to the
                    // slogan.
                    String shortDescription = descriptionMapMobile != null && descriptionMapMobile.length() != 0
                            ? descriptionMapMobile : businessSlogan;
                    Imprint imprint = new Imprint(imprintName, headingList, businessSlogan, fullDescription,
                            imprintLogoURL, imprintDistance, imprintElementNum, imprintElementNum,
                            imprintStreet, imprintCityStateZip, imprintPhone, imprintLat, imprintLng,
                            websiteExists, hasCoupons, false, false, imprintCouponList, couponURLSList,
                            fullDescription, advertUrlList, businessWebsite, businessEmail, menuURLSList,
                            videosUrl, isYouTube.booleanValue(), annotationNumber, imprintElemList,
                            customSpecialties, mainBannerList, bottomBannerList, specialityImageList,
                            headingCatImage_Url, imprintListingID, mobileMiniProfileUrl, isVerifiedListing,
                            mobileDescription, businessFaceBook, businessTwitter, businessLinkedIn,
                            businessInstagram, businessWhatsapp, listingType, listingSourceID, hasReviews,
                            shortDescription);
                    mImprintList.add(imprint);
                }
            }
        } catch (Exception e) {
            // Failures are only logged. Callers cannot tell a failed parse from an empty result
            // except by the list contents.
            e.printStackTrace();
        }
    }

}
