package com.calletec.android;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;

import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class FragmentAroundMe extends Fragment {
    private ListView imprintSearchListView;
    //hashtable to hold the height of each row
    private Hashtable<Integer, Integer> listViewItemHeights = new Hashtable<Integer, Integer>();
    LayoutInflater mGlobalInflater; //global layout inflater
    private Handler mGlobalDataHandler;
    ArrayList<ImprintADDeal> mImprintADBannerList;

    /**
     * Flat-earth approximation for short distances: the longitude difference is scaled by
     * cos(latitude) so it is comparable to latitude degrees, then the degree distance is converted
     * at 69.172 miles per degree and scaled by MyGlobalApp.mLengthFactor. Example: dlat = 1, dlong
     * = 0 gives 69.172 * mLengthFactor.
     */
    private double calculateDistance(double pointALat, double pointALong, double pointBLat, double pointBLong) {
        // The number of kilometers per degree = 6371 / 180 * pi
        // or 69.172 miles per degree.
        double dlong = pointBLong - pointALong;
        double dlat = pointBLat - pointALat;
        // Converts the latitude to radians for Math.cos. The float casts here and in the sqrt drop
        // precision to about 7 significant digits.
        dlong *= Math.cos((float) (pointBLat * Math.PI / 180.0));

        return (Math.sqrt((float) (dlong * dlong + dlat * dlat)) * 69.172 *
                MyGlobalApp.mLengthFactor);
    }

    /**
     * Fetches deals for every imprint from aStartIndex to the end in one POST and attaches them to
     * those imprints. Result entry i is applied to searchImprintList.get(i + aStartIndex), so the
     * server must answer in the same order as the names were sent. Any exception ends the whole
     * update silently, leaving the imprints handled so far updated and the rest untouched.
     */
    public void modifyDealsImrpintList( ArrayList<Imprint> searchImprintList,int aStartIndex) {
        // Stays empty when aStartIndex is at or past the end of the list, and the request is then
        // sent with an empty names value.
        String namesString = "";
        try {
            for (int i=aStartIndex;i<searchImprintList.size(); i++) {
                Imprint aImprint = searchImprintList.get(i);
                if (namesString.length() == 0) {
                    // URLEncoder turns spaces into '+'. Replacing it with %20 keeps spaces
                    // unambiguous. A literal '+' in a name is already encoded as %2B, so it is not
                    // affected.
                    namesString = URLEncoder.encode(aImprint.getName(), MyGlobalApp.ENCODING_CHARSET).replaceAll("\\+", "%20");
                } else {
                    // Names are joined with ';' in list order, for example "A%20B;C".
                    namesString = String.format("%s;%s", namesString,
                            URLEncoder.encode(aImprint.getName(), MyGlobalApp.ENCODING_CHARSET).replaceAll("\\+", "%20"));
                }
            }
            String postParams = String.format("names=%s", namesString);
            // Locale.US keeps '.' as the decimal separator for %f. The home location is stored in
            // millionths of a degree: 45123456 becomes 45.123456.
            String urlString = String.format(Locale.US, "%s?action=get&adtypeid=2&pubid=%d&appid=%d&userid=%d&lat=%f&lng=%f&key=%s&n=100000", "https://api.directory.example/api/ads/index.php",
                    MyGlobalApp.PUB_ID, MyGlobalApp.SEARCH_APP_ID, MyGlobalApp.mLoginGlobalUser.getUserID(), MyGlobalApp.mDefaultHomeLocationLatitudeE6 / 1000000.0, MyGlobalApp.mDefaultHomeLocationLongitudeE6 / 1000000.0, MyGlobalApp.mDealSearchKey);

            URL url = new URL(urlString);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setConnectTimeout(MyGlobalApp.SETTING_HTTP_TIME_OUT_IN_MILLISECONDS);
            connection.setReadTimeout(MyGlobalApp.SETTING_HTTP_TIME_OUT_IN_MILLISECONDS);
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            connection.setRequestMethod("POST");
            OutputStreamWriter out = new OutputStreamWriter(
                    connection.getOutputStream());
            out.write(postParams);
            out.flush();
            out.close();

            String response = IP_Methods.convertStreamToString(connection.getInputStream(), MyGlobalApp.ENCODING_CHARSET);
            JSONObject jsonObj = new JSONObject(response);
            String status = jsonObj.getString("status");
            JSONArray jsonArray = null;
            if (status.equalsIgnoreCase("success")) {
                // A missing "result" throws inside getJSONArray and is handled by the outer catch,
                // so the null test only guards the empty case.
                if ((jsonArray = jsonObj.getJSONArray("result")) != null && jsonArray.length() > 0) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        // Throws if the server returns more entries than names were sent. The
                        // outer catch then ends the loop.
                        Imprint cImprint =  searchImprintList.get(i+aStartIndex);
                        ImprintCouponList couponList = new ImprintCouponList();
                        JSONArray couponJsonArray = jsonArray.getJSONArray(i);
                        for (int j = 0; j < couponJsonArray.length(); j++) {
                            JSONObject couponJsonObj = couponJsonArray.getJSONObject(j);
                            String couponName = couponJsonObj.getString("name").replaceAll("&nbsp;", "").trim();
                            String couponBrandName = couponJsonObj.getString("heading").replaceAll("&nbsp;", "").trim();
                            String couponPhone = couponJsonObj.getString("phone");
                            // Optional fields fall back to null or -1 when absent. Fields read
                            // with getString are required, and a missing one aborts the whole
                            // batch.
                            String couponDesc1 = couponJsonObj.has("headline") ? couponJsonObj.getString("headline") : null;
                            String couponDesc2 = couponJsonObj.has("copytext") ? couponJsonObj.getString("copytext") : null;
                            String couponStartDate = couponJsonObj.getString("startdate");
                            String couponEndDate = couponJsonObj.getString("expirationdate");
                            int couponID = couponJsonObj.has("dealid") ? couponJsonObj.getInt("dealid") : -1;
                            int couponTypeID = couponJsonObj.has("dealtypeid") ? couponJsonObj.getInt("dealtypeid") : -1;
                            String couponImageURL = couponJsonObj.getString("dealtype");
                            boolean hasCouponBarCode = couponJsonObj.has("hasqr") ? couponJsonObj.getInt("hasqr") > 0 : false;
                            boolean isCouponSponsored = couponJsonObj.has("sponsored") ? couponJsonObj.getInt("sponsored") > 0 : false;
                            String searchCityState = couponJsonObj.has("searchcities") ? couponJsonObj.getString("searchcities") : null;
                            // When no search cities are given, the "book" value is used instead,
                            // and the literal "NONE" is treated as no value.
                            if (searchCityState == null || searchCityState.length() == 0) {
                                if (couponJsonObj.has("book")) {
                                    String book = couponJsonObj.getString("book");
                                    if (book != null && book.equalsIgnoreCase("NONE")) {
                                        book = null;
                                    }
                                    searchCityState = book;
                                }
                            }
                            String lastModifiedDate = couponJsonObj.getString("lastmodified");
                            double apiDistance = couponJsonObj.has("distance") ? couponJsonObj.getDouble("distance") : -1;
                            String couponAddress = couponJsonObj.getString("address");
                            String couponCity = couponJsonObj.getString("city");
                            String couponState = couponJsonObj.getString("state");
                            // Builds a "City State" label, or uses only the state when the city is
                            // empty.
                            if (couponCity == null || couponCity.length() == 0) {
                                couponCity = couponState;
                            } else if (couponState != null && couponState.length() > 0) {
                                couponCity = String.format("%s %s", couponCity, couponState);
                            }
                            String couponLat = couponJsonObj.getString("lat");
                            String couponLng = couponJsonObj.getString("lng");
                            String couponLatLng = null;
                            // A coordinate string is kept only when the server reported a
                            // distance, so a coupon without a distance never carries a location.
                            if (apiDistance >= 0) {
                                if (couponLat != null && couponLng != null) {
                                    couponLatLng = String.format("%s,%s", couponLat, couponLng);
                                }
                            }
                            boolean isLoginRequired = couponJsonObj.has("loginrequired") ? couponJsonObj.getInt("loginrequired") > 0 : false;
                            // The same "level" field feeds both values. When it is absent, the
                            // level defaults to 1 and the API version to 0.
                            int couponLevel = couponJsonObj.has("level") ? couponJsonObj.getInt("level") : 1;
                            int couponApiVersion = couponJsonObj.has("level") ? couponJsonObj.getInt("level") : 0;
                            couponList.add(new ImprintCoupon(couponName, couponBrandName, couponPhone,
                                    couponAddress, couponCity, couponLatLng, couponID, couponTypeID,
                                    couponDesc1, couponDesc2, couponStartDate, couponEndDate,
                                    0, 0, "", couponImageURL, hasCouponBarCode, searchCityState, lastModifiedDate, isCouponSponsored, apiDistance, couponLevel, isLoginRequired, couponApiVersion));
                        }

                        // Only ever sets the flag to true. An imprint that had coupons before
                        // keeps the flag even when its new list is empty.
                        if (couponList.size() > 0)
                            cImprint.setHasCoupon(true);

                        cImprint.setCouponList(couponList);
                        }
                    }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    /**
     * Needs the fragment to be attached, because getActivity() is dereferenced. The network must
     * be both available and connected.
     */
    private boolean checkInternetConnection() {
        // get Connectivity Manager object to check connection
        ConnectivityManager cm =
                (ConnectivityManager) this.getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);

        // Check for network connections
        if (cm.getActiveNetworkInfo() != null &&
                cm.getActiveNetworkInfo().isAvailable() &&
                cm.getActiveNetworkInfo().isConnected()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Estimates the list's vertical scroll offset: the hidden part of the first visible row plus
     * the cached heights of all rows above it. Rows never displayed have no cached height and
     * count as 0, so the value can be too small after a fast jump. Requires at least one child
     * view.
     */
    private int getScroll() {
        View v = imprintSearchListView.getChildAt(0);
        int scrollY = -(v.getTop());
        // Records the height of the current first row so that later calls can sum it once it
        // scrolls away.
        listViewItemHeights.put(imprintSearchListView.getFirstVisiblePosition(), v.getHeight());

        for (int i = 0; i < imprintSearchListView.getFirstVisiblePosition(); ++i) {
            if (listViewItemHeights.get(i) != null) // (this is a sanity check)
                scrollY += listViewItemHeights.get(i); //add all heights of the views that are gone
        }

        return scrollY;
    }
    //for banner blinking
    private void ShowBannerCircularPost() {
        // Rotation is scheduled only when there are at least two banners to alternate.
        if (mImprintADBannerList != null && mImprintADBannerList.size() > 1) {//once there are more than 1
            // Removes any pending callback first, so repeated calls keep at most one scheduled
            // rotation.
            HideBannerCircularPost();
            // Next banner change after 4.5 seconds.
            mGlobalDataHandler.postDelayed(mBannerUpdateResults, 4500);
        }
    }
    private void HideBannerCircularPost() {
        mGlobalDataHandler.removeCallbacks(mBannerUpdateResults);
    }
    final Runnable mBannerUpdateResults;
    /**
     * Item lookup returns the position itself rather than an Imprint.
     */
    class ImprintSearchListAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {
        private final ArrayList<Imprint> mItems;
        private final LayoutInflater mInflater;
        private boolean isImageLogoBefore;

        public ImprintSearchListAdapter(ArrayList<Imprint> items, boolean imageLogo) {
            mItems = items;
            mInflater = (LayoutInflater) getActivity().getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
            this.isImageLogoBefore = imageLogo;
        }

        @Override
        public int getCount() {
            return mItems == null ? 0 : mItems.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }
    }
   class SearchBannerListAdapter extends BaseAdapter {
        private final ArrayList<ImprintADDeal> mItems;
        private final LayoutInflater mInflater;

        public SearchBannerListAdapter(ArrayList<ImprintADDeal> items) {
            mItems = items;
            mInflater = (LayoutInflater) getActivity().getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return mItems == null ? 0 : mItems.size();
        }

        @Override
        public Object getItem(int position) {
            return mItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            if (view == null) {
                // Inflated without a parent, so layout parameters from the XML root are not
                // applied to the row itself.
                view = mInflater.inflate(R.layout.ad_banner_view_layout, null);
            }
            // Positions outside the list return null instead of a view.
            if (position >= 0 && position < mItems.size()) {
                ImprintADDeal cImprintADBanner = (ImprintADDeal) getItem(position);
                ImageView aImageView = (ImageView) view.findViewById(R.id.ADBannerImageView);
                ImageView aHImageView = (ImageView) view.findViewById(R.id.ADHBannerImageView);
                TextView cHeadline = (TextView) view.findViewById(R.id.coupon_headline);
                TextView cDesc = (TextView) view.findViewById(R.id.coupon_description);
                cHeadline.setTypeface(MyGlobalApp.mOpenSansBoldtf);
                cDesc.setTypeface(MyGlobalApp.mOpenSanstf);
                DisplayMetrics displayMetrics = new DisplayMetrics();
                getActivity().getWindowManager().getDefaultDisplay()
                        .getMetrics(displayMetrics);
                //image view height;
                int imageHeight = 0;
                boolean useVerticalLayour=true;
                //calculate image view first
                if(cImprintADBanner.getCouponURL()!=null&&cImprintADBanner.getCouponURL().length()!=0) {
                    double imageRatio = ((double) cImprintADBanner.getWidth()) * 1.0 / ((double)cImprintADBanner.getHeight());
                    float pixelUnitWidth = displayMetrics.density;
                    // A width-to-height ratio above 2 is a wide strip. It spans the shorter screen
                    // side so that it fits in either orientation. Example: 1080 px width and ratio
                    // 4 gives a height of 270 px.
                    if (imageRatio > 2.0) {//vertical ratio
                        useVerticalLayour = true;
                        double width = displayMetrics.widthPixels;
                        if (displayMetrics.widthPixels > displayMetrics.heightPixels) {
                            width = displayMetrics.heightPixels;
                        }
                        double height = width / imageRatio;
                        imageHeight = (int) (height);
                        aImageView.setVisibility(View.VISIBLE);
                        aHImageView.setVisibility(View.GONE);
                        LinearLayout.LayoutParams params =
                                (LinearLayout.LayoutParams) aImageView.getLayoutParams();
                        params.height = imageHeight;
                        params.topMargin = 0;
                        aImageView.setLayoutParams(params);
                        Glide.with(getActivity()).load(cImprintADBanner.getCouponURL()).into(aImageView);
                    } else {//horizontal ratio
                        useVerticalLayour = false;
                        // Other images are capped at 60 dp of height. Example: density 3 gives 180
                        // px, and ratio 1.5 gives 120 px. With a ratio below 1, width/ratio
                        // exceeds the cap, so the height stays at 180.
                        imageHeight  = (int) (pixelUnitWidth *60.0F);
                        double imgHeight = imageHeight/imageRatio;
                        if ((int) (imgHeight) <= imageHeight){
                            imageHeight = (int) (imgHeight);;
                        }
                        aImageView.setVisibility(View.GONE);
                        aHImageView.setVisibility(View.VISIBLE);

                        LinearLayout.LayoutParams params =
                                (LinearLayout.LayoutParams)aHImageView.getLayoutParams();
                        params.height = imageHeight;
                        aHImageView.setLayoutParams(params);

                        Glide.with(getActivity()).load(cImprintADBanner.getCouponURL()).into(aHImageView);
                    }

                }else{
                    // Banners without an image URL show text only, and both image views are
                    // hidden.
                    aImageView.setVisibility(View.GONE);
                    aHImageView.setVisibility(View.GONE);
                }
                //second  calculate text height accordingly

                cHeadline.setText(cImprintADBanner.getHeadline());
                cDesc.setText(cImprintADBanner.getDescription());

                // Text is measured against the full screen width, with no allowance for padding,
                // and an unbounded height. This gives the natural wrapped height of each text.
                int screenWidthNoPadding = (int) (displayMetrics.widthPixels);
                int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(
                        screenWidthNoPadding, View.MeasureSpec.AT_MOST);
                int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(
                        0, View.MeasureSpec.UNSPECIFIED);
                cHeadline.measure(widthMeasureSpec, heightMeasureSpec);
                cDesc.measure(widthMeasureSpec, heightMeasureSpec);

                int headlineHeight = cHeadline.getMeasuredHeight();
                // A zero measured width means no text was laid out, so no height is reserved for
                // it.
                if(cHeadline.getMeasuredWidth()==0) {
                    headlineHeight = 0;
                }
                int descHeight = cDesc.getMeasuredHeight();
                if(cDesc.getMeasuredWidth()==0) {
                    descHeight = 0;
                }

                LinearLayout.LayoutParams params2 = (LinearLayout.LayoutParams)cHeadline.getLayoutParams();
                params2.height = headlineHeight;
                cHeadline.setLayoutParams(params2);

                LinearLayout.LayoutParams params4 = (LinearLayout.LayoutParams)cDesc.getLayoutParams();
                params4.height = descHeight;
                cDesc.setLayoutParams(params4);

                return view;
            }
            return null;
        }
    }
/**
 * Returns the pixel height that a banner row will need, using the same rules as getView. In the
 * wide-image layout, image and texts stack, so their heights are added. Otherwise they sit side by
 * side, so the taller of the image and the two texts together is used. Needs an attached activity
 * and mGlobalInflater.
 */
public int getADBannerHight(ImprintADDeal cImprintADBanner){
        View view = mGlobalInflater.inflate(R.layout.ad_banner_view_layout, null);
    TextView cHeadline = (TextView) view.findViewById(R.id.coupon_headline);
    TextView cDesc = (TextView) view.findViewById(R.id.coupon_description);
    cHeadline.setTypeface(MyGlobalApp.mOpenSansBoldtf);
    cDesc.setTypeface(MyGlobalApp.mOpenSanstf);
    DisplayMetrics displayMetrics = new DisplayMetrics();
    getActivity().getWindowManager().getDefaultDisplay()
            .getMetrics(displayMetrics);
    //image view height;
    int totalHeight = 0;
    int imageHeight = 0;
    boolean useVerticalLayour=true;
    //calculate image view first
    if(cImprintADBanner.getCouponURL()!=null&&cImprintADBanner.getCouponURL().length()!=0) {
        double imageRatio = ((double) cImprintADBanner.getWidth()) * 1.0 / ((double)cImprintADBanner.getHeight());
        float pixelUnitWidth = displayMetrics.density;
        if (imageRatio > 2.0) {//vertical ratio
            useVerticalLayour = true;
            double width = displayMetrics.widthPixels;
            if (displayMetrics.widthPixels > displayMetrics.heightPixels) {
                width = displayMetrics.heightPixels;
            }
            double height = width / imageRatio;
            imageHeight = (int) (height);

        } else {//horizontal ratio
            useVerticalLayour = false;
            imageHeight  = (int) (pixelUnitWidth *60.0F);
            double imgHeight = imageHeight/imageRatio;
            if ((int) (imgHeight) <= imageHeight){
                imageHeight = (int) (imgHeight);
                ;

            }
        }

    }
    // A banner with no image URL contributes 0 px for the image.
    totalHeight = 0 + imageHeight;
    //second  calculate text height accordingly
    cHeadline.setText(cImprintADBanner.getHeadline());
    cDesc.setText(cImprintADBanner.getDescription());
    int screenWidthNoPadding = (int) (displayMetrics.widthPixels);
    int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(
            screenWidthNoPadding, View.MeasureSpec.AT_MOST);
    int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(
            0, View.MeasureSpec.UNSPECIFIED);
    cHeadline.measure(widthMeasureSpec, heightMeasureSpec);
    cDesc.measure(widthMeasureSpec, heightMeasureSpec);

    int headlineHeight = cHeadline.getMeasuredHeight();
    if(cHeadline.getMeasuredWidth()==0) {
        headlineHeight = 0;
    }
    int descHeight = cDesc.getMeasuredHeight();
    if(cDesc.getMeasuredWidth()==0) {
        descHeight = 0;
    }
    // Example for the side-by-side case: a 120 px image with 50 + 40 px of text gives 120, while
    // 150 px of text would give 150.
    if(useVerticalLayour){
        totalHeight += headlineHeight + descHeight;
    }else{
        int max = 0;
        if (totalHeight < headlineHeight + descHeight) {
            max = headlineHeight + descHeight;
        } else {
            max = totalHeight;
        }
        totalHeight = max;
    }

return totalHeight;
}


}
