/*
 * Shows the results of a deal search either as a scrolling list or as a map of pins drawn from 26
 * icons, and lets the user switch between the two. A search builds a query URL from the sort
 * option, keyword, radius, home location and page number, fetches it on a worker thread, parses
 * the JSON into ImprintADDeal objects and posts them through mAppDataHandler to the main thread,
 * where mDealListFinishUpdateResults rebuilds the list adapter and the markers. Reaching the end
 * of the list requests the next page by rewriting the page parameter of the stored URL. Tapping a
 * marker's info window fetches and parses the business listing before opening its profile, while
 * tapping a row logs the click and opens the deal's web link or its redemption screen.
 * mImprintCouponList, isRetrievingData, mSelectedCouponIndex and several static settings on
 * MyGlobalApp are shared by these paths.
 */
package com.calletec.android;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.provider.Settings;
import android.speech.RecognizerIntent;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnKeyListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMap.InfoWindowAdapter;
import com.google.android.gms.maps.GoogleMap.OnInfoWindowClickListener;
import com.google.android.gms.maps.GoogleMap.OnMarkerClickListener;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.VisibleRegion;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.lorbelix.tracking.android.Lorbelix;
import com.lorbelix.tracking.android.LorbelixEvent;
import com.lorbelix.tracking.android.LorbelixTracker;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;

import net.simonvt.menudrawer.MenuDrawer;
import net.simonvt.menudrawer.Position;

import org.json.JSONArray;
import org.json.JSONObject;

public class DealListMapActivity extends FragmentActivity implements OnTouchListener, TouchableWrapper.UpdateMapAfterUserInterection, OnMapReadyCallback{
	/**
	 * Guards every use of mTracker below; it turns true in onCreate only when the tracking id
	 * resource passes the checks there, and mTracker is assigned only in that same branch, so
	 * mTracker stays null whenever this is false.
	 */
	private boolean mEnableGoogleAnalytics = false;
	private FirebaseAnalytics mFirebaseAnalytics;
	private Tracker mTracker = null;
	ProgressBar mProgressbar;
	public MenuDrawer mDrawer;
	LayoutInflater mAppInflater;
	SharedPreferences mAppPrefs;
	/**
	 * Created in onCreate on the main thread, so runnables posted to it from the fetch and profile
	 * threads run on the main thread, in the order they were posted.
	 */
	private Handler mAppDataHandler;
	private Handler mGlobalDataHandler = new Handler();
	/**
	 * Deals of the current search in server order. Marker indices, mSelectedCouponIndex and the
	 * info-window click all index into this list, and the fetch thread replaces it only by posting
	 * through mAppDataHandler.
	 */
	ArrayList<ImprintADDeal> mImprintCouponList;
	/**
	 * Copy of mImprintCouponList handed to the list adapter; searchDealListResult clears
	 * mImprintCouponList in place, so an adapter sharing that list would lose its rows as soon as
	 * a new search starts.
	 */
	ArrayList<ImprintADDeal> mAdapterImprintCouponList;
	CouponSearchListAdapter islAdapter;
	DrawerListAdapter mDrawerListViewArrayAdapter;
	
    /**
     * Maps each placed marker to the position of its deal in mImprintCouponList, while
     * imprintIndexMarkerMap holds the reverse. Both are emptied wherever the map's markers are
     * cleared, so neither points at a removed marker.
     */
    HashMap<Marker, Integer> marker2ImprintMap;
    LinearLayout subHeaderMenuView;
	LinearLayout mRefineContainerLayout;
	LinearLayout mSearchContainerLayout;
	EditText mSearchKeyworkEditText;
	DisplayMetrics mScreenMetrics;
	ImageView mDrawermenuToggle;
	ImageView mMapListflipButton;
	AlertDialog internetConnectionAlertDialog;
	AlertDialog locationAlertDialog;
	AlertDialog locationNoResultAlertDialog;
	ImageView mRefinesearchbutton,mRefineclosebutton;
	RelativeLayout mapviewContainerLayout;
	
	LinearLayout mRefineMenuLayout, mRefineSortSubMenuLayout;
	LinearLayout mBannerBottomPanel;
	TextView mRefineTitleTextView,mRefinesearchTextView;
	TextView mRelevanceDealsTextview;
	TextView mNearbyDealsTextview;
	TextView mAZDealsTextview;
	ImageView mDealshowallbuton, mDealGoSearchbuton, mDealGobackButton;
	
	ImageView mMapMicButton2;
	ImageView mSkickyLogoImageView;
	ImageView mStickyDrawermenuToggle;
	ImageView mStickyHeaderSearch;
	RelativeLayout mStickyHeaderLayout;
	RelativeLayout mViewContainerLayout;
	private ListView dealimprintSearchListView;
	private ListView mDrawerListView;

	public Drawable mEditTextDrawablRight;
	private boolean mIsSearchListScrollable = true;
	/**
	 * Row heights keyed by list position, recorded by getScroll each time a row is the first
	 * visible one; positions never seen at the top have no entry and add nothing to the scroll
	 * estimate.
	 */
	private Hashtable<Integer, Integer> listViewItemHeights = new Hashtable<Integer, Integer>();
	final int OFFSET_Y_DELTA = 20;
	/**
	 * Estimated scroll offset at the last header show or hide decision; onScroll measures movement
	 * from here and moves it only when one of its branches acts.
	 */
	int mScrollTopPosition = 0;

	/**
	 * mSelectedCouponIndex is -1 when no deal is selected; scrolling sets it to the row taken as
	 * current and marker taps set it to the marker's deal. mPrevScrolledDealIndex is the row the
	 * list is restored to after new results are bound.
	 */
	int mSelectedCouponIndex = -1, mPrevScrolledDealIndex = 0, mSelectAnnotationIndex = -1;
	/**
	 * False after each new search, which lets createMapView fit the camera to the markers; the
	 * camera listener sets it true on the next camera change, after which map moves are measured
	 * against the stored center.
	 */
	boolean mIsBoxSearch = false;
	/**
	 * Visible map corners in microdegrees, degrees times 1e6 truncated to int; for example 40.7128
	 * degrees is stored as 40712800.
	 */
	int mTopRightLatitudeE6;
	int mTopRightLongitudeE6;
	int mBottomLeftLatitudeE6;
	int mBottomLeftLongitudeE6;
	
	int mMapcenterLatitudeE6;
	int mMapcenterLongitudeE6;
	
	/**
	 * Null until onMapReady delivers the map; createMapView, onUpdateMapAfterUserInterection and
	 * the list/map flip button check it before use.
	 */
	private GoogleMap googleMapView = null;
	/**
	 * Camera target kept as the reference point; the camera listener runs a map update once the
	 * current target lies more than 100 dp from it on screen.
	 */
	LatLng gMapCenterPosition = null;
	
	/**
	 * dataAnnotationNumber hands out a geoIndex to each geo-located deal and keeps counting across
	 * pages; searchDealListResult resets it and currentPageNumber to 0 for a new query, and paging
	 * increases currentPageNumber by one.
	 */
	int dataAnnotationNumber = 0, currentPageNumber=0;
	/**
	 * Total deals the server reports for the query, read from numads; the list asks for another
	 * page only while this exceeds the number of deals held.
	 */
	int mMaxTotalDealCount;
	int fetchedAnnotationNumber = 0, fetchedPageNumber =0;
	/**
	 * True from the moment a fetch thread starts until mDealListFinishUpdateResults runs; while
	 * set, scrolling does not request another page and searchDealListResult returns without
	 * fetching.
	 */
	boolean isRetrievingData = false;
	
	boolean mInputAnimationTop = false;
	int mHeaderHeight = 0;
	boolean mIsStickyHeader = false;
	private boolean mIsListAnimating = false, mIsSearchAnimating = false;
	/**
	 * Only 2 changes the sort parameter, to alpha; 0 and 1 both send distance, and 0 additionally
	 * adds the radius and requires location services.
	 */
	private int mRefineOptionIndex = 0;
	/**
	 * When true, searchDealListResult leaves out both the keyword and the radius; the buttons,
	 * keys and voice result that start a search reset it to false first.
	 */
	boolean mShowAllClicked = false;
	boolean isFirstBound = true; 

    /**
     * URL of the current query; paging rewrites its page parameter in place and fetches it again.
     */
    String mDataRetrievedURL;
	/**
	 * Written by the profile lookup thread and read by mPopImprintProfile, which that thread posts
	 * only after the write.
	 */
	Imprint myImprint;
	
    /**
     * 26 pin icons; a deal's geoIndex picks one, wrapping with modulo 26, so geoIndex 27 uses the
     * second icon.
     */
    private int markerReSurceIDs[] = {R.drawable.pin_a,R.drawable.pin_b,R.drawable.pin_c,R.drawable.pin_d,R.drawable.pin_e,R.drawable.pin_f,R.drawable.pin_g,R.drawable.pin_h,R.drawable.pin_i,R.drawable.pin_j,R.drawable.pin_k,R.drawable.pin_l,R.drawable.pin_m,R.drawable.pin_n,R.drawable.pin_o,R.drawable.pin_p,R.drawable.pin_q,R.drawable.pin_r,R.drawable.pin_s,R.drawable.pin_t,R.drawable.pin_u,R.drawable.pin_v,R.drawable.pin_w,R.drawable.pin_x,R.drawable.pin_y,R.drawable.pin_z};
	SparseArray<Marker> imprintIndexMarkerMap;
    /**
     * Marker whose info window the last tap opened; tapping that marker again closes the window
     * instead of reopening it.
     */
    Marker lastOpened = null;
    /**
     * Zoom at the reference camera position, -1 before the first one is taken; a later zoom
     * differing by at least 0.5 counts as a user zoom.
     */
    private float previousZoomLevel = -1.0f;
    /**
     * Set by the camera listener once a zoom change of at least 0.5 levels is seen, and cleared
     * only when onUpdateMapAfterUserInterection runs.
     */
    private boolean isZooming = false;

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);        
        // The title feature must be requested before any content is set, which happens when the
        // drawer sets the content view below.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Landscape runs fullscreen and portrait keeps the status bar; onConfigurationChanged
        // applies the same rule.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

		// Kept for the camera listener, which scales its 100 dp movement threshold by this
		// density.
		mScreenMetrics = new DisplayMetrics();
		((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(mScreenMetrics);
		
		mEditTextDrawablRight = ContextCompat.getDrawable(this, R.drawable.cross_x);
		mEditTextDrawablRight.setBounds(0, 0, mEditTextDrawablRight.getIntrinsicWidth(), mEditTextDrawablRight.getIntrinsicHeight());

		mAppInflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
		mAppPrefs = getPreferences(MODE_PRIVATE);
		mAppDataHandler = new Handler();
		marker2ImprintMap = new HashMap<Marker, Integer>();
		imprintIndexMarkerMap = new SparseArray<Marker>();
		mImprintCouponList = new ArrayList<ImprintADDeal>();
		mAdapterImprintCouponList = new ArrayList<ImprintADDeal>();

	    // The drawer owns the content view, so every findViewById below resolves views from
	    // activity_deals and the right-side menu_drawer layout.
	    mDrawer = MenuDrawer.attach(this, Position.RIGHT);
        mDrawer.setDropShadowEnabled(false);
        mDrawer.setMenuView(R.layout.menu_drawer);
        mDrawer.setContentView(R.layout.activity_deals);

        // Replaces this thread's StrictMode policy with one that permits all operations, so disk
        // or network work on the main thread is not reported; the same is done again at the end of
        // onCreate.
        if(android.os.Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD){
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }
        
        //init tracker for google analytics
		int trackingid = IP_Methods.getResId(this, "string", "ga_trackingId");
    	// A resource id above 0 is taken to mean the tracking id string exists; the id is then
    	// read and checked before analytics is turned on.
    	if(trackingid > 0 ){
    		String trackingId = getApplication().getResources().getString(trackingid);
    		if(trackingId!=null && trackingId.length()>0 && !trackingId.equalsIgnoreCase("UA-00000000-0")) {
            	mEnableGoogleAnalytics = true;
            	mTracker = ((MyGlobalApp)getApplication()).getTracker(MyGlobalApp.TrackerName.APP_TRACKER);
            }
    	}
    	mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
    	
        mProgressbar = (ProgressBar) findViewById(R.id.progressbar_large);
        mProgressbar.setVisibility(View.INVISIBLE);
        
        mDrawerListView = (ListView) findViewById(R.id.drawer_listView);
        // The adapter doubles as the item click listener, so drawer row taps are handled by the
        // same object that supplies the rows.
        mDrawerListViewArrayAdapter = new DrawerListAdapter(this, mDrawer);
        mDrawerListView.setOnItemClickListener(mDrawerListViewArrayAdapter);
        mDrawerListView.setAdapter(mDrawerListViewArrayAdapter);
        mDrawerListView.setOnScrollListener(new OnScrollListener(){
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {
			}
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}
        });
        
		// Built once and reused; updateResponseSearchResultDataAsyn shows it only when it is not
		// already showing and the activity is not finishing, so repeated failed fetches do not
		// stack dialogs.
		internetConnectionAlertDialog = new AlertDialog.Builder(this)
           .setTitle(R.string.NetworkConnectionRequired)
           .setMessage(getApplicationContext().getString(R.string.EnsureWiFi))
           .setIcon(R.drawable.ic_bullet_key_permission)
		   .setPositiveButton("OK", new DialogInterface.OnClickListener(){
				public void onClick(DialogInterface dialog, int whichButton){
				   dialog.dismiss();
				}
		   }).create();
	
		//set default sort option index: 0-nearby, 1-relevance, 2-A-Z
		mRefineOptionIndex = MyGlobalApp.SETTING_NOTIFICATION_DEFAULT_VIEW;
		mShowAllClicked = false;
		isFirstBound = true;
		// Bundle.getInt returns 0 for a missing key, so only an explicit value of 1 forces the
		// nearby sort and marks the notification as clicked; any other value keeps the default
		// from settings.
		try{
			Intent intent = getIntent();
			Bundle bundle = intent.getExtras();
			if(bundle!=null){
				if(1 == bundle.getInt("CouponSortOptionIndex")){
					mRefineOptionIndex = 0;
					MyGlobalApp.mDealNotificationClicked = true;
				}
			}
		}catch(Exception e){
		}
		
    	mBannerBottomPanel = (LinearLayout) findViewById(R.id.banner_bottom_panel);
    	
		//init submenu panel
        ViewStub vsSubSearchMenu = (ViewStub) findViewById(R.id.vsSubSearchMenuView);
        // Inflating replaces the stub with its layout; a ViewStub can be inflated only once, so
        // this is the one place it happens.
        subHeaderMenuView = (LinearLayout) vsSubSearchMenu.inflate();
		mRefineMenuLayout = (LinearLayout) subHeaderMenuView.findViewById(R.id.refineMenuLayout);
        // The theme color is optional; Color.parseColor throws on a malformed string, which is
        // caught so the layout keeps its default background.
        if (MyGlobalApp.SETTING_BOOTTRAP_COLOR_GRAY_DARK != null && MyGlobalApp.SETTING_BOOTTRAP_COLOR_GRAY_DARK.length() > 0) {
        	try{
        		mRefineMenuLayout.setBackgroundColor(Color.parseColor(MyGlobalApp.SETTING_BOOTTRAP_COLOR_GRAY_DARK));
        	}catch(Exception e){}
        }
        // An empty click listener makes the panel clickable, so taps on it are consumed instead of
        // reaching the views underneath.
        mRefineMenuLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		mRefineContainerLayout =  (LinearLayout) subHeaderMenuView.findViewById(R.id.refine_detail_layout);
		mRefineContainerLayout.setVisibility(View.GONE);
		mRefineContainerLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
        mRefineSortSubMenuLayout =  (LinearLayout) subHeaderMenuView.findViewById(R.id.refineSortSubLayout);
        // Opening the sort panel changes the layout, which can fire the list's onScroll; clearing
        // mIsSearchListScrollable makes that one callback return early, and onScroll sets the flag
        // back.
        mRefineSortSubMenuLayout.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				mIsSearchListScrollable = false;
				mRefineContainerLayout.setVisibility(View.VISIBLE);
				mRefinesearchbutton.setImageResource(R.drawable.refine_up_arrow);
			}
        });
        mDealGobackButton = (ImageView) subHeaderMenuView.findViewById(R.id.deal_gobackButton);
        mDealGobackButton.setOnClickListener(new OnClickListener() {
		@Override
		public void onClick(View v) {
				finish();
			}
        });
        mRefinesearchbutton = (ImageView) subHeaderMenuView.findViewById(R.id.refinesearchbutton);
        mRefinesearchbutton.setImageResource(R.drawable.refine_down_arrow);
        mRefinesearchTextView = (TextView) subHeaderMenuView.findViewById(R.id.refinesearch_textview);
        mRefinesearchTextView.setTypeface(MyGlobalApp.mOpenSansBoldtf);

		mSearchContainerLayout = (LinearLayout) findViewById(R.id.search_container_layout);
        if (MyGlobalApp.SETTING_BOOTTRAP_COLOR_GRAY_DARK != null && MyGlobalApp.SETTING_BOOTTRAP_COLOR_GRAY_DARK.length() > 0) {
        	try{
        		mSearchContainerLayout.setBackgroundColor(Color.parseColor(MyGlobalApp.SETTING_BOOTTRAP_COLOR_GRAY_DARK));
        	}catch(Exception e){}
        }
		mViewContainerLayout = (RelativeLayout) findViewById(R.id.dealSearchContainerView);
		mSearchKeyworkEditText=(EditText) findViewById(R.id.search_keyword_textfield);
		mSearchKeyworkEditText.setTypeface(MyGlobalApp.mOpenSanstf);
		mSearchKeyworkEditText.setHint(MyGlobalApp.SETTING_WHAT_PLACE_HOLDER_TEXT);
		//select the whole input text while keyboard is popped
		mSearchKeyworkEditText.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus)
						mSearchKeyworkEditText.selectAll();
			}
        });
		mSearchKeyworkEditText.setOnKeyListener(new OnKeyListener(){
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the ACTION_DOWN of Enter runs the search, so one key press triggers one
                // search; returning true consumes the key so it is not passed on to the text
                // field.
                if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)) {
                	mSearchKeyworkEditText.clearFocus();
                	hideKeyboard();
        			mRefineContainerLayout.setVisibility(View.GONE);
        			mRefinesearchbutton.setImageResource(R.drawable.refine_down_arrow);   
        			mShowAllClicked = false;
        			searchDealListResult();        			
                    return true;
                }
                return false;
			}
		});
		
		//start the mic to ask the recognizer to process speech into text
        mMapMicButton2 = (ImageView) findViewById(R.id.mapmicbutton2);
        //check to see if a recognition activity is present
        try {
			// The mic button gets a listener only if some activity can handle speech recognition;
			// otherwise it is disabled, and a failure in the check leaves it as the layout set it.
			PackageManager pm = getPackageManager();
			if(pm != null){
			    List<ResolveInfo> activities = pm.queryIntentActivities(new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH), 0);
			    if (activities.size() > 0) {
			    	mMapMicButton2.setOnClickListener(new OnClickListener() {
		                @Override
			    		public void onClick(View v) {
		                	mProgressbar.setVisibility(View.VISIBLE);
				    		// The worker thread only posts mVoiceRecognitionTask back to the main
				    		// handler, so the recognizer is started from the main thread; its
				    		// result arrives in onActivityResult.
				    		new Thread() { 
								public void run() { 
						            mAppDataHandler.post(mVoiceRecognitionTask);
								}
				    		}.start();
			    		}
			    	});
			    } else {
			    	mMapMicButton2.setEnabled(false);		        
			    }
			}else{
				mMapMicButton2.setEnabled(false);
			}
		} catch (Exception e) {
		}  
		
		mDealshowallbuton = (ImageView) findViewById(R.id.dealshowallbuton);
		mDealshowallbuton.setOnClickListener(new OnClickListener() {
		    public void onClick(View v) {
		    	// Show-all drops the keyword and the radius, and moves the nearby sort to
		    	// relevance, so the search is not refused when location services are off.
		    	mShowAllClicked = true;
		    	mSearchKeyworkEditText.setText("");
		    	//switch the nearby sort option to relevance
		    	if(mRefineOptionIndex == 0) {
		    		mRefineOptionIndex = 1;
			        mRelevanceDealsTextview.setTextColor(Color.parseColor("#337ab7"));
			        mRefinesearchTextView.setText("Sort: Relevance");
				    mNearbyDealsTextview.setTextColor(Color.parseColor("#666666"));
				    mAZDealsTextview.setTextColor(Color.parseColor("#666666"));
		    	}		        				
				mRefineContainerLayout.setVisibility(View.GONE);
				mRefinesearchbutton.setImageResource(R.drawable.refine_down_arrow);   
    			searchDealListResult();		        	
		    }
		});
		
		mDealGoSearchbuton = (ImageView) findViewById(R.id.btnStickysearchgoIcon3);
		mDealGoSearchbuton.setOnClickListener(new OnClickListener() {
		    public void onClick(View v) {
	    			mShowAllClicked = false;
	    			mRefineContainerLayout.setVisibility(View.GONE);
	    			mRefinesearchbutton.setImageResource(R.drawable.refine_down_arrow);   
	    			searchDealListResult();
		    }
		});
		
		mapviewContainerLayout = (RelativeLayout) findViewById(R.id.mapview_container_layout);
		try {
			// If inflating the map layout throws, the container stays empty and googleMapView is
			// left null, which the flip button then reports.
			View googlemapLayout = mAppInflater.inflate(R.layout.fragment_googlemap, null);	            			
			mapviewContainerLayout.addView(googlemapLayout);
		}catch (Error e){
        }catch (Exception e){
        	e.printStackTrace();
        }
		
		dealimprintSearchListView = (ListView) findViewById(R.id.deal_listView);
		mMapListflipButton = (ImageView) subHeaderMenuView.findViewById(R.id.maplistflipButton);
		//view mode: 0-list view, 1-map view
	    mMapListflipButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
		    		// Switching from list to map is refused while no map is available; switching
		    		// back to the list is always allowed.
		    		if(MyGlobalApp.mImprintViewModeType == 0 && (googleMapView == null)){
						Toast.makeText(getApplicationContext(), "Sorry! unable to create maps", Toast.LENGTH_SHORT).show();
						return;
		    		}
	    			if(MyGlobalApp.mImprintViewModeType == 0){
	    				MyGlobalApp.mImprintViewModeType = 1;
	        			mMapListflipButton.setImageResource(R.drawable.view_selector_map);   
	        			mapviewContainerLayout.setVisibility(View.VISIBLE);
	        			dealimprintSearchListView.setVisibility(View.INVISIBLE);
	    				// On entering map mode only the marker of the selected deal shows its info
	    				// window; every other placed marker has its window hidden.
	    				for(int id = 0; id < imprintIndexMarkerMap.size(); id++){
	    					Marker marker = imprintIndexMarkerMap.valueAt(id);
	    			        if(mSelectedCouponIndex == imprintIndexMarkerMap.keyAt(id)){
	    			    		marker.showInfoWindow();
	    			        }else{
	    			        	marker.hideInfoWindow();
	    			        }
	    				}
	    			}else{
	    				MyGlobalApp.mImprintViewModeType = 0;
	        			mMapListflipButton.setImageResource(R.drawable.view_selector_list);  
	        			mapviewContainerLayout.setVisibility(View.INVISIBLE);
	        			dealimprintSearchListView.setVisibility(View.VISIBLE);
	        			// Returning to the list scrolls to the deal selected on the map, if any.
	        			if(mSelectedCouponIndex >= 0 ) {
	        				dealimprintSearchListView.setSelection(mSelectedCouponIndex);
	        			}
	    			}
		    		// Persists the new mode through MyGlobalApp, the same value onCreate reads
		    		// below to pick the initial view.
		    		MyGlobalApp.setImprintViewMode();
		        }
		});
        // The initial view follows the saved mode: 0 shows the list with the map hidden, any other
        // value shows the map.
        if(MyGlobalApp.mImprintViewModeType == 0 ){
        	mMapListflipButton.setImageResource(R.drawable.view_selector_list);   
			mapviewContainerLayout.setVisibility(View.INVISIBLE);
        	dealimprintSearchListView.setVisibility(View.VISIBLE);
        }else{
        	mMapListflipButton.setImageResource(R.drawable.view_selector_map);   
			mapviewContainerLayout.setVisibility(View.VISIBLE);
        	dealimprintSearchListView.setVisibility(View.INVISIBLE);
        }
	    mRefineclosebutton = (ImageView) subHeaderMenuView.findViewById(R.id.refineclosebutton);
        mRefineclosebutton.setOnClickListener(new OnClickListener() {
		@Override
		public void onClick(View v) {
				mRefineContainerLayout.setVisibility(View.GONE);
				mRefinesearchbutton.setImageResource(R.drawable.refine_down_arrow);   
			}
        });
        mRefineTitleTextView = (TextView) subHeaderMenuView.findViewById(R.id.dealtitle_textview);
        mRefineTitleTextView.setTypeface(MyGlobalApp.mOpenSansBoldtf);
        
        mNearbyDealsTextview = (TextView) subHeaderMenuView.findViewById(R.id.nearbydeals_textview);  
        mRelevanceDealsTextview = (TextView) subHeaderMenuView.findViewById(R.id.relevantdeals_textview);  
        mAZDealsTextview = (TextView) subHeaderMenuView.findViewById(R.id.azdeals_textview);  
        mNearbyDealsTextview.setTypeface(MyGlobalApp.mOpenSansBoldtf);
        mRelevanceDealsTextview.setTypeface(MyGlobalApp.mOpenSansBoldtf);
        mAZDealsTextview.setTypeface(MyGlobalApp.mOpenSansBoldtf);
        // Highlights the active sort label in #337ab7 and greys the other two; any index other
        // than 0 or 1 is shown as A-Z.
        if(mRefineOptionIndex	== 0) {
            mNearbyDealsTextview.setTextColor(Color.parseColor("#337ab7"));
	        mRefinesearchTextView.setText("Sort: Nearby");
            mRelevanceDealsTextview.setTextColor(Color.parseColor("#666666"));
            mAZDealsTextview.setTextColor(Color.parseColor("#666666"));
        }else if(1	== mRefineOptionIndex) {
            mRelevanceDealsTextview.setTextColor(Color.parseColor("#337ab7"));
            mRefinesearchTextView.setText("Sort: Relevance");
            mNearbyDealsTextview.setTextColor(Color.parseColor("#666666"));
            mAZDealsTextview.setTextColor(Color.parseColor("#666666"));
        }else {
        	mAZDealsTextview.setTextColor(Color.parseColor("#337ab7"));
            mRefinesearchTextView.setText("Sort: A-Z");
            mNearbyDealsTextview.setTextColor(Color.parseColor("#666666"));
            mRelevanceDealsTextview.setTextColor(Color.parseColor("#666666"));            	
        }
        mNearbyDealsTextview.setOnClickListener(new OnClickListener() {
	 		@Override
	 		public void onClick(View v) {
	 	        // The flag follows location services, so nearby sort is refused only while they are off.
	 	        MyGlobalApp.mIsLocationServiceOff = !IP_Methods.isLocationEnabled(DealListMapActivity.this);
         		if(MyGlobalApp.mIsLocationServiceOff ){
         			if(!isFinishing()){
                        final AlertDialog alertDialog = new AlertDialog.Builder(DealListMapActivity.this).create();
                        alertDialog.setMessage("Your location was not found. All distance-based features have been turned off. Please turn Location Services on!");
                        alertDialog.setButton(Dialog.BUTTON_POSITIVE,"OK",new DialogInterface.OnClickListener() {
                                 @Override
                                 public void onClick(final DialogInterface dialog, final int which) {alertDialog.dismiss();}
                        });
                        alertDialog.show();
                        mProgressbar.setVisibility(View.INVISIBLE);	
                        return;
         			}
         		}
         		mRefineOptionIndex = 0;
         		mShowAllClicked = false;
         		if(mRefineOptionIndex	== 0) {
         			mRefinesearchTextView.setText("Sort: Near by");
				}else if(2	== mRefineOptionIndex) {
					mRefinesearchTextView.setText("Sort: A-Z");
				}else {
					mRefinesearchTextView.setText("Sort: Relevance");
				}         		
	            mNearbyDealsTextview.setTextColor(Color.parseColor("#337ab7"));
	            mRelevanceDealsTextview.setTextColor(Color.parseColor("#666666"));
	            mAZDealsTextview.setTextColor(Color.parseColor("#666666"));
	            mRefineContainerLayout.setVisibility(View.GONE);
	            mRefinesearchbutton.setImageResource(R.drawable.refine_down_arrow);
				searchDealListResult();
	 		}
        });
        mRelevanceDealsTextview.setOnClickListener(new OnClickListener() {
         		@Override
         		public void onClick(View v) {
         			// Selecting relevance updates the summary and label colors, closes the panel
         			// and reruns the search from page 0 with show-all off.
         			mRefineOptionIndex = 1;
         			if(mRefineOptionIndex	== 0) {
         				mRefinesearchTextView.setText("Sort: Near by");
             		}else if(2	== mRefineOptionIndex) {
             			mRefinesearchTextView.setText("Sort: A-Z");
             		}else {
             			mRefinesearchTextView.setText("Sort: Relevance");
             		}
	                mRelevanceDealsTextview.setTextColor(Color.parseColor("#337ab7"));
	                mNearbyDealsTextview.setTextColor(Color.parseColor("#666666"));
	                mAZDealsTextview.setTextColor(Color.parseColor("#666666"));
	                mShowAllClicked = false;
	                mRefineContainerLayout.setVisibility(View.GONE);
	                mRefinesearchbutton.setImageResource(R.drawable.refine_down_arrow);
        			searchDealListResult();
         		}
        });
        mAZDealsTextview.setOnClickListener(new OnClickListener() {
         		@Override
         		public void onClick(View v) {
         			// Selecting A-Z works like relevance but makes the next query sort
         			// alphabetically.
         			mRefineOptionIndex = 2;
         			if(mRefineOptionIndex	== 0) {
         				mRefinesearchTextView.setText("Sort: Near by");
             		}else if(2	== mRefineOptionIndex) {
             			mRefinesearchTextView.setText("Sort: A-Z");
             		}else {
             			mRefinesearchTextView.setText("Sort: Relevance");
             		}
         			mAZDealsTextview.setTextColor(Color.parseColor("#337ab7"));
         			mNearbyDealsTextview.setTextColor(Color.parseColor("#666666"));
         			mRelevanceDealsTextview.setTextColor(Color.parseColor("#666666"));
	                mShowAllClicked = false;
	                mRefineContainerLayout.setVisibility(View.GONE);
	                mRefinesearchbutton.setImageResource(R.drawable.refine_down_arrow);
         			searchDealListResult();
         		}
        });

        //sticky header layout
        mStickyHeaderLayout = (RelativeLayout) findViewById(R.id.StickyheaderLayout);
        if (MyGlobalApp.SETTING_HEADER_BG_COLOR != null && MyGlobalApp.SETTING_HEADER_BG_COLOR.length() > 0) {
        	try{
                mStickyHeaderLayout.setBackgroundColor(Color.parseColor(MyGlobalApp.SETTING_HEADER_BG_COLOR));
        	}catch(Exception e){}
        }
        mStickyHeaderSearch = (ImageView) findViewById(R.id.StickyimageViewSearch);
        mSkickyLogoImageView = (ImageView) findViewById(R.id.StickyimageViewLogo);
        mSkickyLogoImageView.setOnClickListener(new OnClickListener(){		
 			public void onClick(View v){
 				// The hit is sent only when analytics was enabled in onCreate, which is also the
 				// only case where mTracker is set.
 				if(mEnableGoogleAnalytics){
 					mTracker.send(new HitBuilders.EventBuilder()
 		    					.setCategory("Header Logo")
 		    					.setAction("Click")
 		    					.setLabel("")
 		    					.build());
 				}
				mProgressbar.setVisibility(View.INVISIBLE);
 				Intent intent = new Intent(DealListMapActivity.this, MainActivity.class);
                // FLAG_ACTIVITY_CLEAR_TOP finishes the activities above an existing MainActivity
                // in the task, this one included, instead of stacking a new copy on top.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
 			}
        });
        
        mIsListAnimating = false;
    	mIsSearchAnimating = false;
		dealimprintSearchListView.setOnScrollListener(new OnScrollListener(){
			// First visible position that last triggered a page load; the same position cannot
			// trigger a second load.
			private int priorFirst=-1;
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
		        // Skips the one callback caused by opening the sort panel and re-arms the check.
		        if(!mIsSearchListScrollable){
		        	mIsSearchListScrollable = true;
		        	return;
		        }
		        // Returns when no row is visible or the visible count exceeds the total.
		        if(visibleItemCount < 1 || visibleItemCount > totalItemCount)
		        	return;
		        
				int scrollY = 0;
				try{
					//this is how you can get the top deal no
			        scrollY = view.getChildAt(0).getTop();
				}catch (Exception e) {
				}

				try{
					DisplayMetrics metrics = new DisplayMetrics();
				    getWindowManager().getDefaultDisplay().getMetrics(metrics);
	            
				    //obtain scroll threshold
			        if(scrollY < (int) (metrics.density * -10)){
			        	mSelectedCouponIndex = firstVisibleItem+1;
			        }else{
			        	mSelectedCouponIndex = firstVisibleItem;
			        }
			        
			        // deltaY is positive when the list moved down since the last decision. Hiding
			        // needs any downward move, while showing needs an upward move of at least 20
			        // dp, -40 px at density 2, so small jitters do not flicker the header.
			        // mIsListAnimating stops a second animation from starting before the first one
			        // ends.
			        int scroll = getScroll();
			        int deltaY = scroll - mScrollTopPosition;
			        int nScrollOffset = (int) (metrics.density * -20);
		            if(mSelectedCouponIndex>0){
						if (deltaY > 0){
							mScrollTopPosition = scroll;
				            if (subHeaderMenuView.getVisibility() != View.GONE && !mIsListAnimating) {
				            	mIsListAnimating = true;
				                Animation anim = AnimationUtils.loadAnimation(DealListMapActivity.this, R.anim.slide_bottom_top);
				                anim.setAnimationListener(new AnimationListener() {
						              @Override public void onAnimationStart(Animation paramAnimation) { }
						              @Override public void onAnimationRepeat(Animation paramAnimation) { }
				                      @Override
				                      public void onAnimationEnd(Animation paramAnimation) {
				                    	  // The visibility change waits for the animation to end;
				                    	  // it also closes the refine panel and resets its arrow,
				                    	  // because that panel lives inside the header.
				                    	  runOnUiThread(new Runnable() {
					                          @Override
					                          public void run() {
					                        	  subHeaderMenuView.setVisibility(View.GONE);
					    	                	  mRefineContainerLayout.setVisibility(View.GONE);
					    	                	  mRefinesearchbutton.setImageResource(R.drawable.refine_down_arrow);   
					                        	  mIsListAnimating = false;
					                          }
					                      });
				                      }
				                });
				                subHeaderMenuView.startAnimation(anim);						    
				            }
		                }else if (deltaY <= nScrollOffset){
							mScrollTopPosition = scroll;
				            if (subHeaderMenuView.getVisibility() != View.VISIBLE && !mIsListAnimating) {
				            	mIsListAnimating = true;
				                Animation anim = AnimationUtils.loadAnimation(DealListMapActivity.this, R.anim.slide_top_bottom);
				                anim.setAnimationListener(new AnimationListener() {
						              @Override public void onAnimationStart(Animation paramAnimation) { }
						              @Override public void onAnimationRepeat(Animation paramAnimation) { }
				                      @Override
				                      public void onAnimationEnd(Animation paramAnimation) {
				                    	  runOnUiThread(new Runnable() {
					                          @Override
					                          public void run() {
					                        	  subHeaderMenuView.setVisibility(View.VISIBLE);
					                        	  mIsListAnimating = false;
					                          }
					                      });
				                      }
				                });
				                subHeaderMenuView.startAnimation(anim);						    
				            }
		                }
					}else{
						mScrollTopPosition = scroll;
			            if (subHeaderMenuView.getVisibility() != View.VISIBLE) {
			            	if(!mIsListAnimating){
				            	mIsListAnimating = true;
					            Animation anim = AnimationUtils.loadAnimation(DealListMapActivity.this, R.anim.slide_top_bottom);
					            anim.setAnimationListener(new AnimationListener() {
							              @Override public void onAnimationStart(Animation paramAnimation) { }
							              @Override public void onAnimationRepeat(Animation paramAnimation) { }
					                      @Override
					                      public void onAnimationEnd(Animation paramAnimation) {
					                    	  runOnUiThread(new Runnable() {
						                          @Override
						                          public void run() {
						                        	    subHeaderMenuView.clearAnimation();
						                        	    subHeaderMenuView.setVisibility(View.VISIBLE);
						                        	    mIsListAnimating = false;
						                          }
						                      });
					                      }
					            });
					            subHeaderMenuView.startAnimation(anim);						    
			            	}
			            }else{
							subHeaderMenuView.clearAnimation();
			            }
					}	
					mPrevScrolledDealIndex = mSelectedCouponIndex;
					mSelectAnnotationIndex = -1;
					
			        // Requests the next page only when the server reports more deals than are
			        // held, the last row is visible, this first position has not triggered before
			        // and no fetch is running.
			        if(mMaxTotalDealCount > mImprintCouponList.size() && firstVisibleItem+visibleItemCount >= totalItemCount && firstVisibleItem != priorFirst && !isRetrievingData){
			        	priorFirst = firstVisibleItem;
			        	mProgressbar.setVisibility(View.VISIBLE);       
			            // The page parameter is swapped with a regular expression over the whole
			            // URL, so &p=0 becomes &p=1; the list is disabled until the finish
			            // runnable re-enables it a second after binding.
			            String oldPageParam = "&p="+Integer.toString(currentPageNumber);
				        currentPageNumber++;
			            fetchedAnnotationNumber = 0;
			            fetchedPageNumber = 0;
	                	String newPageParam = "&p="+Integer.toString(currentPageNumber);
	    				mDataRetrievedURL=	mDataRetrievedURL.replaceAll(oldPageParam, newPageParam);
	    				dealimprintSearchListView.setEnabled(false);
	    				updateResponseSearchResultDataAsyn(mDataRetrievedURL);
						return;	
			        }        
				} catch (Exception e) {
	    			e.printStackTrace();
				}
			}
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}
			      
        }); 

    	mSearchContainerLayout.setVisibility(View.INVISIBLE);		
    	mStickyHeaderSearch.setOnClickListener(new OnClickListener(){		// add onClickListener to search "icon" in HeaderLayout:
 			public void onClick(View v){
 				mSearchContainerLayout.clearAnimation();
 				// Hiding waits for the slide-up to finish before setting INVISIBLE, whereas
 				// showing makes the panel visible first so the slide-down can be seen.
 				if(mSearchContainerLayout.getVisibility() == View.VISIBLE) { 
	    				Animation anim = AnimationUtils.loadAnimation(DealListMapActivity.this, R.anim.slide_bottom_top);
	    	                anim.setAnimationListener(new AnimationListener() {
	    	                    @Override
	    	                    public void onAnimationStart(final Animation animation) { }
	    	                    @Override
	    	                    public void onAnimationRepeat(final Animation animation) {}
	    	                    @Override
	    	                    public void onAnimationEnd(final Animation animation) {
	    	                        runOnUiThread(new Runnable() {
	    	                            @Override
	    	                            public void run() {
	    	                            	mSearchContainerLayout.setVisibility(View.INVISIBLE);	
	    	                            }
	    	                        });
	    	                    }
	    	                });
	    	                mSearchContainerLayout.startAnimation(anim);
 				}else{	
	    				mSearchContainerLayout.setVisibility(View.VISIBLE);
		                Animation anim = AnimationUtils.loadAnimation(DealListMapActivity.this, R.anim.slide_top_bottom);
		                mSearchContainerLayout.startAnimation(anim);						    
 				}
 			}
        });
        
    	mStickyDrawermenuToggle = (ImageView) findViewById(R.id.StickyimageViewMenu);
    	mStickyDrawermenuToggle.setOnClickListener(new OnClickListener(){
 			public void onClick(View v) {
             	mDrawer.openMenu();
 			}
    	});

        if(android.os.Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD){
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }
        mShowAllClicked = false;
        MyGlobalApp.REFRESH_REDEEM_DEAL = true;
        // Locks the activity to portrait; onConfigurationChanged reapplies the same lock.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    @Override
    public void onNewIntent(Intent intent) {
		// Applies the same rule as onCreate to an intent delivered to this running instance; it
		// changes only the sort index and the global flag, not the labels or the shown results.
		try{
			Bundle bundle = intent.getExtras();
			if(bundle!=null){
				if(1 == bundle.getInt("CouponSortOptionIndex")){
					mRefineOptionIndex = 0;
					MyGlobalApp.mDealNotificationClicked = true;
				}
			}
		}catch(Exception e){
		}
    }

	@Override
	protected void onStart() {
	    super.onStart();
		// Starts analytics activity reporting, paired with reportActivityStop in onStop, and only
		// when analytics was enabled.
		if(mEnableGoogleAnalytics){
			GoogleAnalytics.getInstance(this).reportActivityStart(this);
		}
	}	

	@SuppressLint("ShowToast")
	@Override
	protected void onResume() {
	    super.onResume();
	    // Requests the map on each resume while googleMapView is still null; once onMapReady has
	    // stored it, initilizeMap does nothing.
	    initilizeMap();
	    rebrandAppLogo();

	    //passing data to lorbelix		
		try{
			// The Lorbelix view event is sent only when a track domain is configured.
			if(MyGlobalApp.mLorbelixTrackDomain !=null && MyGlobalApp.mLorbelixTrackDomain.length()>0){
				LorbelixTracker lorbelixTracker = Lorbelix.getInstance(this).getTracker(MyGlobalApp.mLorbelixTrackDomain);
	            LorbelixEvent evt = new LorbelixEvent("appview");
	            evt.setEventProperty("view", "DealListMapActivity");
	            evt.setEventProperty("title", "Deal List Map Activity");
	            evt.setEventProperty("domain", "app.example");		
	            evt.setEventProperty("version", "android");
	            lorbelixTracker.trackEvent(evt);
			}
			
			List<Integer> nvdrawerImageIconList = new ArrayList<Integer>(Arrays.asList(MyGlobalApp.mDrawerImageIcons));
			List<String> nvdrawerItemList = new ArrayList<String>(Arrays.asList(MyGlobalApp.mDrawerItems));
			// Logged-in business users get a blank separator entry and an Admin entry appended,
			// with matching icons at the same positions; for example [Home, Deals] becomes [Home,
			// Deals, "", Admin].
			if(MyGlobalApp.mLoginGlobalUser.getBusinessID()	>0 ){			
				//add admin control after login
				if(!nvdrawerItemList.contains("Admin")){
					nvdrawerItemList.add("");
					nvdrawerImageIconList.add(0);
					nvdrawerItemList.add("Admin");
					nvdrawerImageIconList.add(R.drawable.slide_menu_admin);
					MyGlobalApp.mDrawerItems = nvdrawerItemList.toArray(new String[0]);
					MyGlobalApp.mDrawerImageIcons = nvdrawerImageIconList.toArray(new Integer[0]);
				}
			}else{
				//remove admin control after logout
				if(nvdrawerItemList.contains("Admin")){
					nvdrawerItemList.remove(nvdrawerItemList.size() - 1);
					nvdrawerImageIconList.remove(nvdrawerImageIconList.size() -1 );		    	 			
					nvdrawerItemList.remove(nvdrawerItemList.size() - 1);
					nvdrawerImageIconList.remove(nvdrawerImageIconList.size() -1 );
					MyGlobalApp.mDrawerItems = nvdrawerItemList.toArray(new String[0]);
					MyGlobalApp.mDrawerImageIcons = nvdrawerImageIconList.toArray(new Integer[0]);
				}
			}
			Bundle bundle = new Bundle();
			bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "screen");
		    bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "DealListMapActivity");
			mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.VIEW_ITEM, bundle);
			if(mEnableGoogleAnalytics){
				mTracker.setScreenName("DealListMapActivity");
				mTracker.send(new HitBuilders.ScreenViewBuilder().build());
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		// Refreshes the drawer rows, which may have just gained or lost the Admin entries.
		mDrawerListViewArrayAdapter.notifyDataSetChanged();

		// onCreate sets this flag, so the first resume runs the search; later resumes search again
		// only when the flag has been set true again.
		if(MyGlobalApp.REFRESH_REDEEM_DEAL){
			MyGlobalApp.REFRESH_REDEEM_DEAL = false;
			searchDealListResult();
		}
	}

	@Override public void onWindowFocusChanged(boolean hasFocus) {
	    super.onWindowFocusChanged(hasFocus);
	}
	
	@Override
	protected void onStop() {
		if(mEnableGoogleAnalytics){
			GoogleAnalytics.getInstance(this).reportActivityStop(this);
		}		
		//reset the refine and search panels
		mRefineContainerLayout.setVisibility(View.GONE);
		mRefinesearchbutton.setImageResource(R.drawable.refine_down_arrow);   
		if(mSearchContainerLayout.getVisibility()	== View.VISIBLE) {
		    InputMethodManager inputManager = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);        
		    inputManager.hideSoftInputFromWindow(mSearchKeyworkEditText.getWindowToken(), 0);
			mSearchContainerLayout.setVisibility(View.INVISIBLE);
			mViewContainerLayout.setVisibility(View.VISIBLE);
		}
		super.onStop();
	}
    
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
	    // The portrait lock is reapplied before the fullscreen flag is chosen from the current
	    // orientation, the same rule onCreate uses.
	    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	    //check for orientation
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
	    super.onConfigurationChanged(newConfig);
	}

	//handler to listen to the response from the speech recognition activity
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 1234 is the request code mVoiceRecognitionTask passes to startActivityForResult;
		// cancelled or other results go straight to the superclass.
		if (requestCode == 1234 && resultCode == RESULT_OK){
			//the returned data in this case is a list of possible results, the first being the most likely
		    ArrayList<String> results = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
		    // The recognizer's first candidate is taken; runs of spaces collapse to one and the
		    // text is lowercased with the default locale, so "Pizza  Places" becomes "pizza
		    // places".
		    String text = results.get(0).replaceAll(" +", " ");
		    text = text.toLowerCase(Locale.getDefault());
		    MyGlobalApp.mSearchKeyword = text;
		    mSearchKeyworkEditText.setText(text);
	    	MyGlobalApp.saveSearchKeyword();
		    mSearchKeyworkEditText.clearFocus();
		    hideKeyboard();
	    	
		    // Searches only for a non-empty keyword, with show-all turned off so the keyword is
		    // actually sent.
		    if(MyGlobalApp.mSearchKeyword !=null && MyGlobalApp.mSearchKeyword.length()>0){
		    	mShowAllClicked = false;
		    	searchDealListResult();
		    }
		}
		super.onActivityResult(requestCode, resultCode, data);
   }
   
	  @Override
	  public boolean onKeyDown(int keyCode, KeyEvent event) {
		    // Back first closes the refine panel; if the search panel is open it only closes that
		    // panel and consumes the key.
		    if (keyCode == KeyEvent.KEYCODE_BACK) {
				mRefineContainerLayout.setVisibility(View.GONE);
				mRefinesearchbutton.setImageResource(R.drawable.refine_down_arrow);    				   
		    	if(mSearchContainerLayout.getVisibility()	== View.VISIBLE) {
				    InputMethodManager inputManager = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);        
				    inputManager.hideSoftInputFromWindow(mSearchKeyworkEditText.getWindowToken(), 0);
					mSearchContainerLayout.setVisibility(View.INVISIBLE);
					mViewContainerLayout.setVisibility(View.VISIBLE);
					return true;
		    	}else{
		    		// Otherwise map mode is reverted and saved as list mode before finishing, so
		    		// the next visit opens on the list.
		    		if(1 == MyGlobalApp.mImprintViewModeType){
			    		MyGlobalApp.mImprintViewModeType = 0;
			    		mMapListflipButton.setImageResource(R.drawable.view_selector_list);   
			    		mapviewContainerLayout.setVisibility(View.INVISIBLE);
			    		dealimprintSearchListView.setVisibility(View.VISIBLE);   		
			    		MyGlobalApp.setImprintViewMode();
		    		}
			    	finish();
			        return true;
		    	}
		    }else if(keyCode==KeyEvent.KEYCODE_SEARCH){
    			mShowAllClicked = false;
    			searchDealListResult();
		    }
	        return super.onKeyDown(keyCode, event);
	  }	

    /**
     * Looks up the platform's status bar height dimension by name; 0 is returned when the resource
     * is not found.
     */
    public int getStatusBarHeight() {
        int result = 0;
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }
	  
	public void updateResponseSearchResultDataAsyn(final String reponseUrl) {
		
        // Without a connection the dialog is shown, the spinner hidden and the list re-enabled,
        // and isRetrievingData is left as it was, so the next search or page load is not held back
        // by this attempt.
        if(!checkInternetConnection()){
			try{
		           if(!internetConnectionAlertDialog.isShowing() && !isFinishing()){
		        	   internetConnectionAlertDialog.show();
		           }
			}catch(Exception e){}
			mProgressbar.setVisibility(View.INVISIBLE);
			dealimprintSearchListView.setEnabled(true);
        	return;
        }
        isRetrievingData = true;
		// The fetch runs on its own thread; getResponseDealResultData posts the new list first and
		// this thread then posts the finish runnable, so both run on the main thread in that
		// order.
		new Thread() { 
			public void run() { 
				try {
					getResponseDealResultData(reponseUrl);
					mAppDataHandler.post(mDealListFinishUpdateResults);
				} catch (Exception e) {
					mProgressbar.setVisibility(View.INVISIBLE);
				}
			}
		}.start();
    }	
    	    
    final Runnable mPopImprintProfile = new Runnable() {
		@Override
		public void run() {
			// When the lookup found no matching listing, no screen opens and only the spinner is
			// hidden.
			if (myImprint != null) {
		      	Intent intent = new Intent(DealListMapActivity.this, ProfileActivity.class);
				Bundle bundle = myImprint.toBundle();
				bundle.putInt("PageSearchType", 0);
			    intent.putExtras(bundle);
			 	startActivity(intent);	
			}
		 	mProgressbar.setVisibility(View.INVISIBLE);
		}
    };

    //handle voice recognizer process
    final Runnable mVoiceRecognitionTask = new Runnable() {
		@Override
		public void run() {
        	//create an intent that can start the speech recognizer activity
    		Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
    		// Free-form language model with an example prompt; the request code ties the result to
    		// onActivityResult.
    		intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
    		intent.putExtra(RecognizerIntent.EXTRA_PROMPT, String.format(Locale.getDefault(), "Example: %s", "Restaurants"));
    		//listen for results
    		startActivityForResult(intent, 1234);
    		mProgressbar.setVisibility(View.INVISIBLE);
		}
    };  
    
    final Runnable mDealListFinishUpdateResults = new Runnable(){
      @Override public void run(){
    	// Cleared first so a scroll during binding can request the next page again.
    	isRetrievingData = false;
    	mAdapterImprintCouponList.clear();
    	mAdapterImprintCouponList = new ArrayList<ImprintADDeal>(mImprintCouponList);
    	//obtain adapter and push new data into the adapter
        islAdapter = new CouponSearchListAdapter(mAdapterImprintCouponList);
        islAdapter.notifyDataSetChanged();

        //set item listener
        dealimprintSearchListView.setOnItemClickListener(islAdapter);

        //attach the adapter to the list
        dealimprintSearchListView.setAdapter(islAdapter);
        // onTouch returns false, so touches still reach the list's own scrolling and clicks.
        dealimprintSearchListView.setOnTouchListener(DealListMapActivity.this);
        dealimprintSearchListView.requestLayout();
        
       	// Markers are rebuilt around the selected deal, or from the start of the list when nothing
       	// is selected.
       	createMapView(mImprintCouponList, mSelectedCouponIndex); 
        // The list is re-enabled one second later, without holding the main thread.
        mAppDataHandler.postDelayed(new Runnable() {
           public void run() {
              dealimprintSearchListView.setEnabled(true);
           }
        }, 1000);
        
		// The view mode is reapplied because searchDealListResult hid the list while fetching.
		if(MyGlobalApp.mImprintViewModeType == 0){
	        mMapListflipButton.setImageResource(R.drawable.view_selector_list);   
			mapviewContainerLayout.setVisibility(View.INVISIBLE);
	    	dealimprintSearchListView.setVisibility(View.VISIBLE);
		}else{
	        mMapListflipButton.setImageResource(R.drawable.view_selector_map);   
			mapviewContainerLayout.setVisibility(View.VISIBLE);
	    	dealimprintSearchListView.setVisibility(View.INVISIBLE);
		}
		// Restores the row the user had scrolled to; it is 0 after a new search.
		dealimprintSearchListView.setSelection(mPrevScrolledDealIndex);
		// An empty result in list mode gets a message: nearby searches are told nothing is around
		// them, others that nothing was found, with the wording chosen by PUB_ID. After a
		// non-nearby empty result, OK reopens the search panel.
		if(MyGlobalApp.mImprintViewModeType == 0 && (mImprintCouponList == null || mImprintCouponList.size() == 0) ){
			String rekeywordAlertMessage =  mRefineOptionIndex == 0 ?(MyGlobalApp.PUB_ID == 1015? "No notifications around me\nPlease try it later." : "No deals around me\nPlease try it later.") : (MyGlobalApp.PUB_ID == 1015? "No notifications found!\nPlease try it again." : "No deals found!\nPlease try it again.");
			if(!isFinishing()){
	            final AlertDialog alertDialog = new AlertDialog.Builder(DealListMapActivity.this).create();
	            alertDialog.setMessage(rekeywordAlertMessage);
	            alertDialog.setButton(Dialog.BUTTON_POSITIVE,"OK",new DialogInterface.OnClickListener() {
	                     @Override public void onClick(final DialogInterface dialog, final int which) {
	                    	 alertDialog.dismiss(); 
	                    	 if(mRefineOptionIndex>0) mStickyHeaderSearch.performClick(); 
	                    }
	            });
	            alertDialog.show();
			}
		}
		mProgressbar.setVisibility(View.INVISIBLE);
      }
    };

	/**
	 * Runs on the fetch thread and writes mMaxTotalDealCount there. The deals are parsed into a
	 * list of their own, which replaces mImprintCouponList on the main thread only when at least
	 * one ad arrives, so an empty page keeps what is already held.
	 */
	public void getResponseDealResultData(String reponseUrl){
		ArrayList<ImprintADDeal> fetchedCouponList = null;
		try {
	        URL url = new URL(reponseUrl);
	        HttpURLConnection urlConnection;
			urlConnection = (HttpURLConnection) url.openConnection();
	        // Connect and read timeouts use the same setting, so a stalled server ends in an
	        // exception that leaves mImprintCouponList as it was.
	        urlConnection.setConnectTimeout(MyGlobalApp.SETTING_HTTP_TIME_OUT_IN_MILLISECONDS);
	        urlConnection.setReadTimeout(MyGlobalApp.SETTING_HTTP_TIME_OUT_IN_MILLISECONDS);
	        urlConnection.setRequestMethod("GET");

	        urlConnection.connect();
	        InputStream inputStream = urlConnection.getInputStream();
	        // The whole body is read into a string with the configured charset before the
	        // connection is closed.
	        String dataRetrieved = IP_Methods.convertStreamToString(inputStream, MyGlobalApp.ENCODING_CHARSET);
	        urlConnection.disconnect();
	        JSONObject jObject = new JSONObject(dataRetrieved);
	        // "numads", "ads", "adid", "adtype" and "lastmodified" are required. A missing one
	        // throws, parsing stops, and the ads parsed so far become the list.
	        mMaxTotalDealCount = jObject.getInt("numads");
	        JSONArray annotations = jObject.getJSONArray("ads");	
			// An empty ads array leaves fetchedCouponList null, so nothing replaces the list held.
			if (annotations != null && annotations.length() > 0){
				fetchedCouponList = new ArrayList<ImprintADDeal>();
		        for (int i = 0; i < annotations.length(); i++) {
		        	JSONObject annotation = annotations.getJSONObject(i);
		        	int id = 0;
		        	// Optional fields fall back to 0, null, -1 or false when absent, so a deal
		        	// with only the required keys still parses.
		        	if(annotation.has("id"))
		        		id = annotation.getInt("id");
		        	int headingId = 0;
		        	if(annotation.has("headingid"))
		        		headingId = annotation.getInt("headingid");
		        	int bookid = 0;
		        	if(annotation.has("bookid"))
	        			bookid = annotation.getInt("bookid");
		        	String businessName = null;
		        	if(annotation.has("name"))
		        		businessName = annotation.getString("name").replaceAll("&nbsp;", "").trim();
		        	String category_name = null;
		        	if(annotation.has("heading"))
		        		category_name = annotation.getString("heading").replaceAll("&nbsp;", "").trim();
		        	String phone_number = null;
		        	if(annotation.has("phone"))
		        		phone_number = annotation.getString("phone");
		            String headline = null;
		        	if(annotation.has("headline"))
		            	headline = annotation.getString("headline");
		            String description = null;
		        	if(annotation.has("copytext"))
		            	description = annotation.getString("copytext");
		        	String startDate = null;
		        	if(annotation.has("startdate"))
		        		startDate = annotation.getString("startdate");
		        	String expireDate = null;
		        	if(annotation.has("enddate"))
		        		expireDate = annotation.getString("enddate");
					int couponId = annotation.getInt("adid");
		        	int couponTypeId = -1;
		        	if(annotation.has("adtypeid"))
		        		couponTypeId = annotation.getInt("adtypeid");
		        	String couponType = annotation.getString("adtype");
		        	boolean hasQR = false;
		        	if(annotation.has("hasqr"))
		        		hasQR = annotation.getInt("hasqr")>0;
		            boolean bSponsored = false;
		            if(annotation.has("sponsored") )
		            	bSponsored = (annotation.getInt("sponsored") > 0);
		            String searchcity =null;
		            if(annotation.has("searchcities"))
		            	searchcity = annotation.getString("searchcities");
		            // When searchcities is missing or empty, book is used instead, and a book
		            // value of NONE in any letter case counts as no city.
		            if((searchcity == null || searchcity.length()== 0) && annotation.has("book")){
		            	searchcity = annotation.getString("book");
		            	if( searchcity !=null && searchcity.equalsIgnoreCase("NONE") ) searchcity = null;
		            }
		            
		            String lastmodified = annotation.getString("lastmodified");
		            double distance = -1.0;
		            if(annotation.has("distance"))
		            	distance = annotation.getDouble("distance");

		        	String streetAddress=null;
		    		if(annotation.has("address"))
		    			streetAddress = annotation.getString("address");
		    		
					String city=null;
					if(annotation.has("city"))
						city = annotation.getString("city");
					String state=null;
					if(annotation.has("state"))
						state = annotation.getString("state");
					// City and state merge into one string: city Springfield with state IL gives
					// "Springfield IL", a city alone stays as is, and with no city the state is
					// left unchanged.
					if(city!=null && city.length()!=0){
						if(state!=null && state.length()>0)
							state = String.format("%s %s", city, state);
						else
							state = city;
					}
					
		    		double lat = Double.NaN;
		    		if(annotation.has("lat"))
		    			lat = annotation.getDouble("lat");
		    		double lng = Double.NaN;
		    		if(annotation.has("lng"))
		    			lng = annotation.getDouble("lng");		
		
		        	String geoLocation = null;
		        	int geoIndex = -1;
		        	// A deal gets a map position only with a non-negative distance and both
		        	// coordinates present. Locale.US keeps a decimal point in the text, and
		        	// geoIndex takes the next number from dataAnnotationNumber, so with three
		        	// deals where the second lacks a distance the indices are 0, -1 and 1.
		        	if (distance >= 0 && !Double.isNaN(lat) && !Double.isNaN(lng) ) {
		        		geoLocation = String.format(Locale.US, "%f,%f",lat,lng);
		        		geoIndex = dataAnnotationNumber++;
		        	}
		        	boolean bloginrequired = false;
		        	if(annotation.has("loginrequired"))
		        		bloginrequired = (annotation.getInt("loginrequired")>0);
		        	// Both the level and the redeemed level read the same level key, with defaults
		        	// 1 and 0 when it is absent.
		        	int loglevel = 1;
		        	if(annotation.has("level"))
		        		loglevel = annotation.getInt("level");
		        	int redeemedLevel = 0;
		        	if(annotation.has("level"))
		        		redeemedLevel = annotation.getInt("level");
		        	
		    		String headerlogo = null;
		    		// A relative image path is prefixed with the API host; absolute URLs on the
		    		// listed listing hosts are rewritten to that host, and any other absolute URL
		    		// is kept unchanged.
		    		if(annotation.has("imagehref")) {
		    			headerlogo = annotation.getString("imagehref");
						if (!headerlogo.startsWith("https://") && !headerlogo.startsWith("http://")) {
							headerlogo = String.format("https://api.example/%s", headerlogo);
						} else {
		    				headerlogo = headerlogo.replace("http://www.listings.example", "https://api.example");
		    				headerlogo = headerlogo.replace("https://www.listings.example", "https://api.example");
		    				headerlogo = headerlogo.replace("http://listings.example", "https://api.example");
		    			}
		    		}
		    		
		    		int width = -1;
		    		if(annotation.has("width"))
		    			width = annotation.getInt("width");
		    		int height = -1;
		    		if(annotation.has("height"))
		    			height = annotation.getInt("height");

					String action = null;
					if(annotation.has("action"))
						action = annotation.getString("action");
					String weblink = null;
					if(annotation.has("url"))
						weblink = annotation.getString("url");
		    		
                    // The constructor takes a long positional argument list in ImprintADDeal's
                    // parameter order; several neighbouring arguments share a type, so a swapped
                    // pair would still compile.
                    ImprintADDeal cur = new ImprintADDeal(businessName, category_name, phone_number, streetAddress, state, geoLocation, couponId, couponTypeId, headline, description, startDate, expireDate, width, height, headerlogo, couponType, hasQR, searchcity, lastmodified, bSponsored, distance, loglevel, bloginrequired, redeemedLevel, id, headingId, bookid, lat, lng, geoIndex, action, weblink);		           			
                    fetchedCouponList.add(cur);           			
		        }
			}
	    } catch (Exception e)	{
			e.printStackTrace();
	    }
		if (fetchedCouponList != null) {
			// Posted before the finish runnable, so the list is in place when that runs.
			final ArrayList<ImprintADDeal> couponList = fetchedCouponList;
			mAppDataHandler.post(new Runnable() {
				public void run() {
					mImprintCouponList = couponList;
				}
			});
		}
	}
		
	public void searchDealListResult(){
		try{
	        mSearchKeyworkEditText.clearFocus();
	        hideKeyboard();
			// The location flag is refreshed on every search; a nearby search with location off
			// shows a message and stops before any state is reset, unless the activity is
			// finishing, in which case the search goes on.
			MyGlobalApp.mIsLocationServiceOff = !IP_Methods.isLocationEnabled(this);
			if(mRefineOptionIndex == 0 && MyGlobalApp.mIsLocationServiceOff ){
				mProgressbar.setVisibility(View.VISIBLE);		
				if(!isFinishing()){
	               final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
	               alertDialog.setMessage("Your location was not found. All distance-based features have been turned off. Please turn Location Services on!");
	               alertDialog.setButton(Dialog.BUTTON_POSITIVE,"OK",new DialogInterface.OnClickListener() {
	                    @Override public void onClick(final DialogInterface dialog, final int which) {
	                    	alertDialog.dismiss(); 
	                    }
	               });
		           alertDialog.show(); 
		           mProgressbar.setVisibility(View.INVISIBLE);		
		           return;
				}
			}
			mProgressbar.setVisibility(View.VISIBLE);		
		    mSearchContainerLayout.setVisibility(View.INVISIBLE);
		    mViewContainerLayout.setVisibility(View.VISIBLE);
		    // A new search starts over: page and geo numbering go back to 0, the camera will fit
		    // the new markers, and no deal is selected.
		    currentPageNumber = 0;
		    dataAnnotationNumber = 0;
		    mIsBoxSearch = false;
		    mIsListAnimating = false;
		    mIsSearchAnimating = false;
		    mSelectedCouponIndex = -1;
		    mPrevScrolledDealIndex = 0;
		    // The old list object is emptied and a new one started; the adapter is unaffected
		    // because it holds its own copy.
		    if(mImprintCouponList!=null)
		    	mImprintCouponList.clear();
		    mImprintCouponList = new ArrayList<ImprintADDeal>();
		    
			String username = "";
			// The user id is sent only for a logged-in user.
			if(MyGlobalApp.mLoginGlobalUser.getUserID()>0)
				username = String.format("&userid=%d", MyGlobalApp.mLoginGlobalUser.getUserID()); 	        	
	        String sortparams="distance";	
	        String searchParameters = "";
	        String searchcityspecification = "";
	    	
	    	if(!mShowAllClicked){	
				// Radius and keyword are added only outside show-all, the radius only for the
				// nearby sort with a positive value. Locale.US prints six decimals with a point,
				// so 5.0 becomes &radius=5.000000.
				if(mRefineOptionIndex == 0 && MyGlobalApp.dealssearchradius > 0.0) {
					searchcityspecification = String.format(Locale.US, "&radius=%f", MyGlobalApp.dealssearchradius);
				}	        	
				String businessName = mSearchKeyworkEditText.getText().toString();
				if(businessName !=null && businessName.length()>0){
					// The keyword is trimmed and URL-encoded, so "thai food" is sent as thai+food.
					searchParameters = String.format("&search=%s", URLEncoder.encode(businessName.trim(), MyGlobalApp.ENCODING_CHARSET));	        	       
				}
	    	}
	    	
	    	if(2 == mRefineOptionIndex ){
	    		sortparams="alpha";    	
	    	}
	    	
	    	// Home location is stored in microdegrees and sent in degrees; 40712800 becomes
	    	// lat=40.712800.
	    	String geoLocationString = String.format(Locale.US, "&lat=%f&lng=%f", (double)MyGlobalApp.mDefaultHomeLocationLatitudeE6 / 1e6, (double)MyGlobalApp.mDefaultHomeLocationLongitudeE6 / 1e6);
	    	// The page here is always 0; on-scroll paging replaces only the p parameter of this
	    	// stored URL.
	    	mDataRetrievedURL = String.format(Locale.getDefault(), "%s?action=get&adtypeid=2&pubid=%d&appid=%d%s&sort=%s%s%s&key=%s%s&n=100000&p=%d", MyGlobalApp.DealsAdsURL, MyGlobalApp.PUB_ID, MyGlobalApp.SEARCH_APP_ID, username, sortparams, geoLocationString, searchcityspecification, MyGlobalApp.mDealSearchKey, searchParameters, currentPageNumber); 
			
	    	dealimprintSearchListView.setVisibility(View.INVISIBLE);
	    	// While another fetch is running the list stays hidden and nothing is fetched; the URL
	    	// just built stays in mDataRetrievedURL.
	    	if(isRetrievingData) {
	        	mProgressbar.setVisibility(View.INVISIBLE);
	    		return;
	    	}
	    	dealimprintSearchListView.setEnabled(false);
			//passing deal search keyword to lorbelix		
			if(MyGlobalApp.mLorbelixTrackDomain !=null && MyGlobalApp.mLorbelixTrackDomain.length()>0){
				LorbelixTracker lorbelixTracker = Lorbelix.getInstance(this).getTracker(MyGlobalApp.mLorbelixTrackDomain);
	            LorbelixEvent evt = new LorbelixEvent("search");
	            evt.setEventProperty("view", "DealListMapActivity");
	            evt.setEventProperty("title", "Deal for "+mSearchKeyworkEditText.getText().toString());
	            evt.setEventProperty("city", MyGlobalApp.mDefaultHomeLocationString);
	            evt.setEventProperty("url", mDataRetrievedURL);
	            evt.setEventProperty("domain", "app.example");		
	            evt.setEventProperty("version", "android");
	            lorbelixTracker.trackEvent(evt);
			}
			updateResponseSearchResultDataAsyn(mDataRetrievedURL);	
		}catch(Exception e){
        	// Any failure, including an unsupported charset during URL encoding, hides the spinner
        	// and abandons the search.
        	mProgressbar.setVisibility(View.INVISIBLE);
		}
	}

	private boolean checkInternetConnection(){
	    ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
	    try{
	        // Connected means an active network that is both available and connected; no active
	        // network returns false.
	        if (cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isAvailable() && cm.getActiveNetworkInfo().isConnected()) {
	            return true;
	        }
	    }catch( NullPointerException ex){}
	    return false;
	}

    private void createMap() {
        try {
            googleMapView.setMapType(GoogleMap.MAP_TYPE_NORMAL);
            // Clearing the map removes all markers, so both marker maps are emptied with it to
            // keep them matching.
            googleMapView.clear();
            marker2ImprintMap.clear();
            imprintIndexMarkerMap.clear();
            // The my-location layer needs the location permission; without it the map is set up
            // the same, with no my-location dot.
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                    || ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)
                googleMapView.setMyLocationEnabled(true);
            googleMapView.getUiSettings().setZoomControlsEnabled(true);
            googleMapView.getUiSettings().setMyLocationButtonEnabled(true);
            googleMapView.getUiSettings().setCompassEnabled(true);
            googleMapView.getUiSettings().setRotateGesturesEnabled(false);
            googleMapView.getUiSettings().setZoomGesturesEnabled(true);
            // Starts at the home location and the default zoom; createMapView later fits the
            // camera to the markers when a result arrives.
            CameraPosition cameraPosition = new CameraPosition.Builder().target(new LatLng((double) MyGlobalApp.mDefaultHomeLocationLatitudeE6 / 1E6, (double) MyGlobalApp.mDefaultHomeLocationLongitudeE6 / 1E6)).zoom(MyGlobalApp.Map_ZOoom_Default_Level).build();
            googleMapView.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));     
            // The camera listener decides when map moves and zooms count as user interaction.
            googleMapView.setOnCameraChangeListener(getCameraChangeListener());

            googleMapView.setOnMarkerClickListener(new OnMarkerClickListener() {
				@Override
				public boolean onMarkerClick(Marker marker) {
			        // A tap on the marker whose window is open closes it and clears lastOpened; a
			        // tap on another marker closes the old window and opens the new one. Returning
			        // true stops the map's default handling, so the camera does not recenter on
			        // the marker.
			        if (lastOpened != null) {
			            // close the info window
			        	lastOpened.hideInfoWindow();
			        	// is the marker the same marker that was already open
			            if (lastOpened.equals(marker)) {
			                // Nullify the lastOpened object
			            	lastOpened = null;
			                // Return so that the info window isn't opened again
			                return true;
			            }
			        }
			        // The selected deal follows the tapped marker when the marker is one of the
			        // placed deals.
			        if(marker2ImprintMap.get(marker)!=null) mSelectedCouponIndex = marker2ImprintMap.get(marker);
			        marker.showInfoWindow();
			        // Re-assign the last opened such that we can close it later
			        lastOpened = marker;

			        return true;
				}      	
            });
            
            googleMapView.setInfoWindowAdapter(new CustomInfoWindowAdapter());
            googleMapView.setOnInfoWindowClickListener(new OnInfoWindowClickListener() {
				@Override
				public void onInfoWindowClick(Marker marker) {
					// The deal behind the window is looked up by the marker's index, and the
					// selection moves to it.
					mSelectedCouponIndex = (int) marker2ImprintMap.get(marker);
					final ImprintADDeal mImprintCoupon = mImprintCouponList.get(mSelectedCouponIndex);
					mSelectAnnotationIndex = -1;
					// The profile shows the business's own listing, looked up by the deal's name off
					// the main thread; mPopImprintProfile opens it and hides the spinner.
					mProgressbar.setVisibility(View.VISIBLE);
					new Thread() {
						public void run() {
							myImprint = getBusinessImprintData(mImprintCoupon.getName(), MyGlobalApp.CreateImprintCategoryListURL(mImprintCoupon.getName(), null));
							mAppDataHandler.post(mPopImprintProfile);
						}
					}.start();
				}
			});
        } catch (Error e) {      	
        } catch (Exception e) {
      	  e.printStackTrace();            
        }			
    }
    
    @SuppressLint("NewApi") 
	private void initilizeMap() {
		try {
	        // Asks for the map only while none is held; getMapAsync later calls onMapReady on this
	        // activity.
	        if (googleMapView == null) {
	            SupportMapFragment smf = (SupportMapFragment)getSupportFragmentManager().findFragmentById(R.id.googlemapview);
	            if(smf!=null){
	            	//make the map surface background transparent
	            	ViewGroup mapParentView = (ViewGroup) smf.getView();
	            	// Map surfaces are made transparent before the map loads.
	            	setMapTransparent(mapParentView);
	            	smf.getMapAsync(this);
	            }	
			}
		}catch (Error e){
        }catch (Exception e){
          	e.printStackTrace();
        }
    }
    
	@Override
    public void onMapReady(GoogleMap googleMap) {
		// Stores the map for createMapView and the camera code, then configures it through
		// createMap.
		googleMapView = googleMap;
		if(googleMapView==null)
			Toast.makeText(getApplicationContext(), "Sorry! unable to create maps", Toast.LENGTH_SHORT).show();
        createMap();
    }    

    private void createMapView(ArrayList<ImprintADDeal> mItems, int selectedIndex){
		// Without a map there is nothing to draw; the results still bind to the list.
		if(googleMapView==null) return;
		// The window starts 5 deals before the selection and spans 20, shifted back when it would
		// pass the end: with 60 deals and selection 50 it starts at 45, would end at 65, and moves
		// back to 40; with no selection it starts at 0.
		int fromOffset = selectedIndex - 5;
		if(fromOffset	< 0)
			fromOffset = 0; 
		int toOffset = fromOffset + 20;
        try {
			if(toOffset > mItems.size()){
				fromOffset = fromOffset - (toOffset - mItems.size());
			}
			if(fromOffset	< 0)
				fromOffset = 0;
            googleMapView.clear();
            marker2ImprintMap.clear();
            imprintIndexMarkerMap.clear();
            int absoluteIndex = fromOffset;
			LatLngBounds latlngBounds = null;
			//place at most 20 markers, skipping deals without a geo location
			int markerCount = 0;
			// Up to 20 markers are placed; deals without a geoIndex are skipped, so the scan may
			// run past the 20-item window until 20 markers are placed or the list ends.
			for(; markerCount < 20 && absoluteIndex < mItems.size(); absoluteIndex++){
				ImprintADDeal mImprintCoupon = mItems.get(absoluteIndex);
				int geoLocationIndex = mImprintCoupon.getGeoLocationIndex();
				if (mImprintCoupon != null && geoLocationIndex > -1) {
           			int idex = geoLocationIndex;
           			if(idex>25) idex %= 26;
           			int resID= markerReSurceIDs[idex];
           			markerCount++;
           			String snippet = null;
           			String couponStreet          				= mImprintCoupon.getStreet();
           			String couponCityState       			= mImprintCoupon.getCityState();
           			// The snippet joins street and city-state on two lines, or uses whichever one
           			// exists.
           			if(couponStreet != null && couponStreet.length()!=0){
           				if(couponCityState != null && couponCityState.length()!=0)
           					snippet = String.format("%s\n%s", couponStreet, couponCityState);
           				else
           					snippet = couponStreet;
           			}else{
           				snippet = couponCityState;
           			}
           			MarkerOptions mMarkerOptions = new MarkerOptions().position(new LatLng(mImprintCoupon.getLatitude(), mImprintCoupon.getLongitude())).title(mImprintCoupon.getName()).snippet(snippet);
           			mMarkerOptions.icon(BitmapDescriptorFactory.fromResource(resID));
           			Marker marker = googleMapView.addMarker(mMarkerOptions);
					// Both maps record the deal's position in mItems, which is mImprintCouponList
					// when called from the finish runnable.
					marker2ImprintMap.put(marker, absoluteIndex);
					imprintIndexMarkerMap.put(absoluteIndex, marker);
					// The bounds start at the first placed marker and grow to include each later
					// one.
					if(latlngBounds == null){
						LatLng latlng = new LatLng(mImprintCoupon.getLatitude(), mImprintCoupon.getLongitude());
						latlngBounds = new LatLngBounds(latlng, latlng);					
					}else{
						latlngBounds = latlngBounds.including(new LatLng(mImprintCoupon.getLatitude(), mImprintCoupon.getLongitude()));
					}
				}
			}

	  		// The camera fits all placed markers with 50 px padding only until the user has moved
	  		// the map after the search.
	  		if(!mIsBoxSearch && latlngBounds != null){   
	            googleMapView.moveCamera(CameraUpdateFactory.newLatLngBounds(latlngBounds, 50));
	  		}
 
		}catch (Error e){
        }catch (Exception e){
          	e.printStackTrace();
        }	
	}        

	private void setMapTransparent(ViewGroup group) {
	    // Walks the view tree depth first and gives each SurfaceView found a transparent
	    // background.
	    int childCount = group.getChildCount();
	    for (int i = 0; i < childCount; i++) {
	        View child = group.getChildAt(i);
	        if (child instanceof ViewGroup) {
	            setMapTransparent((ViewGroup) child);
	        } else if (child instanceof SurfaceView) {
	            child.setBackgroundColor(Color.TRANSPARENT);
	        }
	    }
	}    

	@Override
	public void onUpdateMapAfterUserInterection() {
		if(googleMapView==null)return;

		try{
			// The current camera becomes the new reference for the camera listener, and the zoom
			// flag is cleared so the next update needs a fresh zoom or move.
			isZooming = false;
			previousZoomLevel = googleMapView.getCameraPosition().zoom;
			gMapCenterPosition = googleMapView.getCameraPosition().target;
			VisibleRegion visibleRegion =googleMapView.getProjection().getVisibleRegion();
			double bottomLeftLongitude = visibleRegion.latLngBounds.southwest.longitude;
			double topRightLatitude = visibleRegion.latLngBounds.northeast.latitude;
			double topRightLongitude = visibleRegion.latLngBounds.northeast.longitude;
			double bottomLeftLatitude = visibleRegion.latLngBounds.southwest.latitude;
			Log.e("Map Moving", String.format(Locale.US, "mapcenter: %f,  %f" , gMapCenterPosition.latitude, gMapCenterPosition.longitude));
			Log.e("Map Moving", String.format(Locale.US, "map bottom left: %f,  %f" , bottomLeftLatitude, bottomLeftLongitude));
			Log.e("Map Moving", String.format(Locale.US, "map top rigth: %f,  %f" , topRightLatitude, topRightLongitude));
			// Corners are converted to microdegrees by truncation toward zero, so -73.98765432
			// becomes -73987654.
			mBottomLeftLatitudeE6 = (int) (bottomLeftLatitude * 1e6);
			mBottomLeftLongitudeE6 = (int) (bottomLeftLongitude* 1e6);
			mTopRightLatitudeE6 = (int) (topRightLatitude * 1e6);
			mTopRightLongitudeE6 = (int) (topRightLongitude * 1e6);		 
			searchImprintResultForBox(mBottomLeftLatitudeE6, mBottomLeftLongitudeE6, mTopRightLatitudeE6, mTopRightLongitudeE6);			
		}catch (Error e){
        }catch (Exception e){
        	e.printStackTrace();
        }
	}
	
	public GoogleMap.OnCameraChangeListener getCameraChangeListener() {
		return new GoogleMap.OnCameraChangeListener()
	        {
				@Override
				public void onCameraChange(CameraPosition position) {
					try{
				        // The first camera change seen only records the current center and zoom as
				        // the reference.
				        if(gMapCenterPosition == null){
				        	gMapCenterPosition = googleMapView.getCameraPosition().target;
				        	previousZoomLevel = googleMapView.getCameraPosition().zoom;
							Log.e("Reset map zoom", "======================================");
			        		return;
				        }
				        
			        	// After a new search the next change is recorded as the reference and
			        	// turns box mode on, so it does not trigger an update itself.
			        	if(!mIsBoxSearch){
				        	gMapCenterPosition = googleMapView.getCameraPosition().target;
				        	previousZoomLevel = googleMapView.getCameraPosition().zoom;
			        		mIsBoxSearch = true;
							Log.e("Reset map box zoom", "======================================");
			        		return;
			        	}
			        	
			        	Projection projection = googleMapView.getProjection();
			        	Point mapCenterCoor = projection.toScreenLocation(googleMapView.getCameraPosition().target);
			        	Point mapMapViewCoor = projection.toScreenLocation(gMapCenterPosition);
			        	// The reference center and the current center are compared in screen
			        	// pixels; a move of over 100 dp on either axis, 300 px at density 3,
			        	// triggers an update.
			        	double marginPixels = mScreenMetrics.density * 100.0f;
			        	double deltaX = Math.abs(mapCenterCoor.x - mapMapViewCoor.x);
			        	double deltaY = Math.abs(mapCenterCoor.y - mapMapViewCoor.y);
						Log.e("map zoom", previousZoomLevel+" : "+ position.zoom);
						Log.e("map move", deltaX+" : "+deltaY);
			        	
					    if(deltaX > marginPixels || deltaY > marginPixels){
							onUpdateMapAfterUserInterection();
							return;
					    }
					    
				        // A zoom that differs from the reference by 0.5 levels or more sets
				        // isZooming, which triggers an update below.
				        if(previousZoomLevel > 0 && previousZoomLevel != position.zoom){    
				        	if(Math.abs(position.zoom - previousZoomLevel) >= 0.5){
				        		isZooming = true;
				        	}
						}
						if(isZooming){
							onUpdateMapAfterUserInterection();
							return;
						}
					   
					}catch (Error e){
		            }catch (Exception e){
		            	e.printStackTrace();
		            }
				}
		};
	}

	public void rebrandAppLogo(){
		try{
	    	RelativeLayout.LayoutParams mRelativeLogoParams = (RelativeLayout.LayoutParams) mSkickyLogoImageView.getLayoutParams();  

			final DisplayMetrics final_dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(final_dm);        	
	        // The logo height is App_Logo_Height in dp, and the width keeps the image's aspect
	        // ratio: a 300 by 100 image at height 40 and density 2 is 80 px high and 240 px wide.
	        mRelativeLogoParams.height = (int) (MyGlobalApp.App_Logo_Height * final_dm.density);  		        
			
			if (MyGlobalApp.SETTING_COMPANY_IMAGE != null && MyGlobalApp.SETTING_COMPANY_IMAGE.length()>0 ) {                
				// A company image named in the baked-in table comes from resources; any other
				// value is loaded by Glide, and the size is set when the bitmap arrives.
				if (MyGlobalApp.GLOBAL_BAKEDIN_IMAGES.containsKey(MyGlobalApp.SETTING_COMPANY_IMAGE)){
					Bitmap bitmap = BitmapFactory.decodeResource(this.getResources(), MyGlobalApp.GLOBAL_BAKEDIN_IMAGES.get(MyGlobalApp.SETTING_COMPANY_IMAGE));
					mRelativeLogoParams.width = (int) (bitmap.getWidth() * MyGlobalApp.App_Logo_Height * final_dm.density/bitmap.getHeight());
					mSkickyLogoImageView.setImageResource(MyGlobalApp.GLOBAL_BAKEDIN_IMAGES.get(MyGlobalApp.SETTING_COMPANY_IMAGE));	        	        
				}else{
					Glide.with(this).asBitmap().load(MyGlobalApp.SETTING_COMPANY_IMAGE).into(new SimpleTarget<Bitmap>() {
						@Override
						public void onResourceReady(Bitmap loadedImage, Transition<? super Bitmap> transition) {
				            mSkickyLogoImageView.setImageBitmap(loadedImage);
	
				            //resize the header logo after loading
				        	RelativeLayout.LayoutParams mRelativeParams = (RelativeLayout.LayoutParams) mSkickyLogoImageView.getLayoutParams();  
							
							int width = (int) (loadedImage.getWidth() * MyGlobalApp.App_Logo_Height * final_dm.density/loadedImage.getHeight());
				            int height = (int) (MyGlobalApp.App_Logo_Height * final_dm.density);
				        	mRelativeParams.width = width;
				        	mRelativeParams.height = height;
				        	mSkickyLogoImageView.setLayoutParams(mRelativeParams);   		
		       		}
		        });
				}
			}else{
				// With no company image the default logo for the start location is used.
				Bitmap bitmap = BitmapFactory.decodeResource(this.getResources(), MyGlobalApp.GLOBAL_DEFAULT_HEADERL_LOGOS.get(MyGlobalApp.START_SEARCH_LOCATION));
				mRelativeLogoParams.width = (int) (bitmap.getWidth() * MyGlobalApp.App_Logo_Height * final_dm.density/bitmap.getHeight());
				mSkickyLogoImageView.setImageResource(MyGlobalApp.GLOBAL_DEFAULT_HEADERL_LOGOS.get(MyGlobalApp.START_SEARCH_LOCATION));	        	        
			}
        	// Applies the height, and the width when already known; in the Glide case the width is
        	// set later in onResourceReady.
        	mSkickyLogoImageView.setLayoutParams(mRelativeLogoParams);   		
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Fills one inflated view with the marker's title and snippet; the same view is reused for
	 * every marker.
	 */
	private class CustomInfoWindowAdapter implements InfoWindowAdapter {

			private View view;
	
			public CustomInfoWindowAdapter() {
			    view = getLayoutInflater().inflate(R.layout.custom_marker_info_window,null);
			}
	
			@Override
			public View getInfoContents(Marker marker) {
			    	String title = marker.getTitle();
			    	TextView titleUi = ((TextView) view.findViewById(R.id.title));
			    	titleUi.setTypeface(MyGlobalApp.mOpenSansBoldtf);
				    if (title != null) 
				    	titleUi.setText(title);
				    else
				    	titleUi.setText("");
				    
				    String snippet = marker.getSnippet();
				    TextView snippetUi = ((TextView) view.findViewById(R.id.snippet));
					snippetUi.setTypeface(MyGlobalApp.mOpenSanstf);
				    if (snippet != null) 
					    snippetUi.setText(snippet);
				    else
					    snippetUi.setText("");
				    
				    return view;
			}
	
		    @Override
		    public View getInfoWindow(final Marker marker) {
				// Returning null keeps the map's default window frame and uses getInfoContents for
				// the body.
				return null;
			}	
    }	
	
    /**
     * Estimates the list's scroll offset as how far the first visible row is scrolled under the
     * top plus the cached heights of all earlier rows. With rows 0 and 1 cached at 100 px and row
     * 2 first with top -30, the result is 230. With no child rows this throws, and onScroll's try
     * block catches it.
     */
    private int getScroll() {
        View c = dealimprintSearchListView.getChildAt(0);
        int scrollY = -c.getTop();
        // The current first row's height is cached so later estimates can include it.
        listViewItemHeights.put(dealimprintSearchListView.getFirstVisiblePosition(), c.getHeight());
        for (int i = 0; i < dealimprintSearchListView.getFirstVisiblePosition(); ++i) {
            if (listViewItemHeights.get(i) != null) // (this is a sanity check)
                scrollY += listViewItemHeights.get(i); //add all heights of the views that are gone
        }
        return scrollY;
    }

    /**
     * Returns false so the list still handles every touch itself.
     */
    @Override
	public boolean onTouch(View paramView, MotionEvent paramMotionEvent) {
		return false;
	}
	
	private void hideKeyboard(){
    	InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		mgr.hideSoftInputFromWindow(mSearchKeyworkEditText.getWindowToken(), 0);
	}	

	/**
	 * Runs on the worker thread started from the info-window click. Returns the first listing
	 * whose name equals businessName ignoring case, or null when none matches, the count is not
	 * positive or anything throws.
	 */
	public Imprint getBusinessImprintData(String businessName, String url){
		try{	
	        URL myurl = new URL(url);
	        URLConnection urlConnection = myurl.openConnection();
	        urlConnection.setConnectTimeout(MyGlobalApp.SETTING_HTTP_TIME_OUT_IN_MILLISECONDS);
	        urlConnection.setReadTimeout(MyGlobalApp.SETTING_HTTP_TIME_OUT_IN_MILLISECONDS);
	        InputStream inputStream = urlConnection.getInputStream();
	        String dataRetrieved = IP_Methods.convertStreamToString(inputStream, MyGlobalApp.ENCODING_CHARSET);
	        JSONObject jObject = new JSONObject(dataRetrieved);
	        int listingCount = jObject.getInt("lct");
	        // A non-positive listing count means no listing, so null is returned before the array
	        // is read.
	        if(listingCount <= 0) return null;
			JSONArray annotations = jObject.getJSONArray("l");	
			// A non-null pubid updates the global API_PUB_ID, which then chooses the logo host
			// below.
			if(jObject.has("pubid") && !jObject.isNull("pubid"))
				MyGlobalApp.API_PUB_ID = jObject.getInt("pubid");
        	
	        for (int numlisting = 0; numlisting<annotations.length(); numlisting++) {
	        	JSONObject annotation = annotations.getJSONObject(numlisting);        	
	        	String busiName = annotation.getString("n").replaceAll("&nbsp;", " ").trim();
	        	// Listings with a different name are skipped before anything else is parsed.
	        	if( !businessName.equalsIgnoreCase(busiName) ) continue;
	        	String headings = annotation.getString("h").replaceAll("&nbsp;", " ").trim();		        	
            	boolean bVerified = false;
            	if(annotation.has("verified") ){
					String buf = annotation.getString("verified");
	    			bVerified = null != buf && buf.equals("1");
            	}
	        	String listingidstr = null;
	        	if(annotation.has("listingid"))
	        		listingidstr = annotation.getString("listingid");
	        	int stateCode = -1;
	        	if(annotation.has("e"))
	        		stateCode = annotation.getInt("e");
	            int sectionID = 0;
	        	if(annotation.has("s"))
	            	sectionID = annotation.getInt("s");
	            int busiID = 0;
	        	if(annotation.has("id"))
	            	busiID = annotation.getInt("id");		    	        	
	            boolean noreviews = false;
	        	if(annotation.has("noreviews"))
	            	noreviews = annotation.getInt("noreviews") > 0;
            	double ranking = -1;
            	if(annotation.has("d")) {
            		String rankingString = annotation.getString("d");		   
            		// A trailing plus is dropped before parsing, so 12.5+ becomes 12.5, which is
            		// then scaled by mLengthFactor.
            		if(rankingString.endsWith("+")) rankingString = rankingString.substring(0, rankingString.length()-1);
            		ranking = Double.parseDouble(rankingString);
            		ranking *= MyGlobalApp.mLengthFactor;
                }

            	//only relative logo paths are turned into an image URL
            	String logoURL= null;
		        if(annotation.has("logo") ){
            		String buf = annotation.getString("logo");	
            		// A leading slash is removed, and two API_PUB_ID values pick a different host.
            		// URLEncoder turns a space into a plus and a slash into %2F, and the plus is
            		// then replaced, so a/b c.png is sent as a%2Fb%20c.png.
            		if(buf.startsWith("/")) buf = buf.substring(1);
	           		if( !(buf.startsWith("http://") || buf.startsWith("https://") )){
	           			if(3==MyGlobalApp.API_PUB_ID || 1030==MyGlobalApp.API_PUB_ID){
	           				logoURL = String.format("http://www.profiles.example/profileimages/%s", URLEncoder.encode(buf, MyGlobalApp.ENCODING_CHARSET).replaceAll("\\+", "%20"));		
        				}else{
        					logoURL = String.format("%s/sys/%s", MyGlobalApp.SearchImageServerURL, URLEncoder.encode(buf, MyGlobalApp.ENCODING_CHARSET).replaceAll("\\+", "%20"));
        				}	    						
	           		}
	            }   	            
	            ImprintCouponList cCouponList = new ImprintCouponList();
	            ArrayList<String> cpnList = new ArrayList<String>();
	            // A cpns array gives several coupon images; otherwise a single cpn gives one.
	            // Relative paths are prefixed with the image server and /sys/.
	            if(annotation.has("cpns") ){
            		JSONArray children = annotation.getJSONArray("cpns");
					for (int i = 0; i < children.length(); i++) {
						String buf = children.getString(i);
						if(buf == null ) continue;
        				String cpnURL = null;
						boolean isHttp = (buf.startsWith("http://") || buf.startsWith("https://") );
        				if(isHttp){
        					cpnURL = URLEncoder.encode(buf, MyGlobalApp.ENCODING_CHARSET).replaceAll("\\+", "%20");
        				}else{
        					cpnURL = String.format("%s/sys/%s", MyGlobalApp.SearchImageServerURL, URLEncoder.encode(buf, MyGlobalApp.ENCODING_CHARSET).replaceAll("\\+", "%20"));
        				}
        				cpnList.add(cpnURL); 		
					}
				}else if(annotation.has("cpn") ){
            		String buf = annotation.getString("cpn");	
				   	if( buf != null ){
            			String cpnURL = null;
			    		boolean isHttp = (buf.startsWith("http://") || buf.startsWith("https://") );
        				if(isHttp){
        					cpnURL = URLEncoder.encode(buf, MyGlobalApp.ENCODING_CHARSET).replaceAll("\\+", "%20");
        				}else{
        					cpnURL = String.format("%s/sys/%s", MyGlobalApp.SearchImageServerURL, URLEncoder.encode(buf, MyGlobalApp.ENCODING_CHARSET).replaceAll("\\+", "%20"));
        				}
			    		cpnList.add(cpnURL);
				   	}
	            }
            	// hasCoupon is true when at least one coupon image was found.
            	boolean hasCoupon = (cpnList.size()>0);
				
				ArrayList<String> menuImageList= null;
	            if(annotation.has("menus")){
            		JSONArray categories = annotation.getJSONArray("menus");
            		menuImageList = new ArrayList<String>();
					for (int i = 0; i < categories.length(); i++) {
						String buf = categories.getString(i);
						if(buf == null){
	        				continue;
	        			}
        				String menuURL = null;
        				if(buf.indexOf("http://") > -1){
        					menuURL = URLEncoder.encode(buf, MyGlobalApp.ENCODING_CHARSET).replaceAll("\\+", "%20");
        				}else{
        					menuURL = String.format("%s/sys/%s", MyGlobalApp.SearchImageServerURL, URLEncoder.encode(buf, MyGlobalApp.ENCODING_CHARSET).replaceAll("\\+", "%20"));
        				}
        				menuImageList.add(menuURL);  		
					}
				}else if(annotation.has("menu")){
            		String buf = annotation.getString("menu");
            		if(buf != null){
            			String menuURL = null;
		    			if(buf.indexOf("http://") > -1){
		    				menuURL = URLEncoder.encode(buf, MyGlobalApp.ENCODING_CHARSET).replaceAll("\\+", "%20");
		    			}else{
        					menuURL = String.format("%s/sys/%s", MyGlobalApp.SearchImageServerURL, URLEncoder.encode(buf, MyGlobalApp.ENCODING_CHARSET).replaceAll("\\+", "%20"));
						}
        				menuImageList = new ArrayList<String>();
        				menuImageList.add(menuURL);
		    		}		
	            }
	            
	            String videoURL= null;
	        	boolean isYoutube = false;		
	        	// video is a server path; youtube is used as given, URL-encoded, and sets
	        	// isYoutube.
	        	if(annotation.has("video")) {
	        		String buf = annotation.getString("video");
        			videoURL = String.format("%s/sys/%s", MyGlobalApp.SearchImageServerURL, URLEncoder.encode(buf, MyGlobalApp.ENCODING_CHARSET).replaceAll("\\+", "%20"));
	        	}else if(annotation.has("youtube")) {
	        		String buf = annotation.getString("youtube");
            		isYoutube = true;	    				
	        		videoURL = URLEncoder.encode(buf, MyGlobalApp.ENCODING_CHARSET).replaceAll("\\+", "%20");
	        	}	            
	            
            	ArrayList<String> adURLs= null;
	            // An ads array takes precedence; otherwise a and the optional a2 each add one
	            // image.
	            if(annotation.has("ads")) {
            		JSONArray categories = annotation.getJSONArray("ads");
            		adURLs = new ArrayList<String>();
					for (int i = 0; i < categories.length(); i++) {
						String buf = categories.getString(i);
						if(buf == null ) continue;
						String adURL = null;
						if(buf.startsWith("http://") || buf.startsWith("https://") ){
							adURL = URLEncoder.encode(buf, MyGlobalApp.ENCODING_CHARSET).replaceAll("\\+", "%20");
	    				}else{
        					adURL = String.format("%s/sys/%s", MyGlobalApp.SearchImageServerURL, URLEncoder.encode(buf, MyGlobalApp.ENCODING_CHARSET).replaceAll("\\+", "%20"));
	    				}
						adURLs.add(adURL);
					}
				}else if(annotation.has("a")) {
            		String buf = annotation.getString("a");
            		if(buf != null ){
            			adURLs = new ArrayList<String>();
            			String adURL = null;
    					if(buf.startsWith("http://") || buf.startsWith("https://") ){
    						adURL = URLEncoder.encode(buf, MyGlobalApp.ENCODING_CHARSET).replaceAll("\\+", "%20");
		    			}else{
        					adURL = String.format("%s/sys/%s", MyGlobalApp.SearchImageServerURL, URLEncoder.encode(buf, MyGlobalApp.ENCODING_CHARSET).replaceAll("\\+", "%20"));
		    			}
    					adURLs.add(adURL);
            		}
            		if(annotation.has("a2")) {
            			String buf2 = annotation.getString("a2");
            			if(buf2 != null ){
			    			if(adURLs == null) adURLs = new ArrayList<String>();
	    					String adURL2 = null;
	    					if(buf2.startsWith("http://") || buf2.startsWith("https://") ){
	    						adURL2 = URLEncoder.encode(buf2, MyGlobalApp.ENCODING_CHARSET).replaceAll("\\+", "%20");
			    			}else{
	        					adURL2 = String.format("%s/sys/%s", MyGlobalApp.SearchImageServerURL, URLEncoder.encode(buf2, MyGlobalApp.ENCODING_CHARSET).replaceAll("\\+", "%20"));
			    			}
	    					adURLs.add(adURL2);
            			}
            		}
				}

	            String description = null;	            				            			
	            if(annotation.has("desc"))
	            	description = annotation.getString("desc").replaceAll("&nbsp;", " ").replaceAll("\n", "<br>");
            	String sloganstr = null;	            				            			
	            if(annotation.has("slogan"))
	            	sloganstr = annotation.getString("slogan").replaceAll("&nbsp;", "");
	            String logo = null;	            				            			
	            if(annotation.has("mmp")){
	            	String buf = annotation.getString("mmp");
            		boolean isHttp = (buf.startsWith("http://") || buf.startsWith("https://") );
    				if(isHttp){
	    				logo = URLEncoder.encode(buf, MyGlobalApp.ENCODING_CHARSET).replaceAll("\\+", "%20");
	    			}else{	
    					logo = String.format("%s/sys/%s", MyGlobalApp.SearchImageServerURL, URLEncoder.encode(buf, MyGlobalApp.ENCODING_CHARSET).replaceAll("\\+", "%20"));
	    			}
	            }	

	            //collect the social media sites as a "|" separated list
	            String socialSites = null;
	            String[] socialKeys = {"facebook", "twitter", "linkedin", "instagram", "myspace"};
	            for(String key : socialKeys){
	            	if(!annotation.has(key)) continue;
	            	String site = annotation.getString(key);
	            	if(site == null) continue;
	            	if(!(site.startsWith("http://") || site.startsWith("https://"))){
	            		if(site.contains(key + ".com"))
	            			site = String.format(Locale.getDefault(), "http://%s", site);
	            		else
	            			site = String.format(Locale.getDefault(), "http://www.%s.com/%s", key, site);
	            	}
	            	if(socialSites == null)
	            		socialSites = site;
	            	else
	            		socialSites = String.format(Locale.getDefault(), "%s|%s", socialSites, site);
	            }
	            // An empty string rather than null, so the element cases below can test and append
	            // to it.
	            if(socialSites == null) socialSites = "";

	            ImprintElementList dataElemList = new ImprintElementList();
	            ArrayList<String> extraList = new ArrayList<String>();
	            ImprintBannerList bannerList = new ImprintBannerList();
	            ImprintBannerList bannerADList = new ImprintBannerList();
	            ImprintBannerList bannerEndList = new ImprintBannerList();
	            String keywords = null;
	            String firstEmail = null;
	            boolean hasWebsite = false;
	            String emails = null;
	            String websites = null;
	            String firstWebsite = null;
	            String tagsURL = null;
	            String facebookURL = null;
	            String twitterURL = null;
	            String linkedInURL = null;
	            String instagramURL = null;
	            String whatsappURL = null;

            	// The el entries are records tagged by a numeric d code. Address, phone and
            	// extra-line records accumulate into a pending element, which is pushed into
            	// dataElemList when the next address or extra line starts and at the last index.
            	if(annotation.has("el")) {
	                JSONArray categories = annotation.getJSONArray("el");
	                double rankingDistance = -1;
	                double previousLatitude = Double.NaN;
	                double previousLongtitue = Double.NaN;
	                String streetAddress = null;
	                String cityStateZipcode = null;
	                ArrayList<String> phoneNumberString = new ArrayList<String>();
	                ArrayList<String> phoneNumberTagString = new ArrayList<String>();
	                ArrayList<String> extraLineList = new ArrayList<String>();
	                boolean hasAddress = false;
	                boolean hasPendingElement = false;
	                boolean hasExtraLines = false;
	                String phoneLabel = null;
	                int insertIndex = -1;
	                for (int i = 0; i < categories.length(); i++) {
	                	// At the last index the entry itself is not decoded; that step only
	                	// flushes what the earlier entries gathered.
	                	if(i != categories.length() - 1){
	                		JSONObject category = categories.getJSONObject(i);
			        		int cat = category.getInt("d");
			        		switch(cat) {
			        		case 2:
			        			//label for the following phone numbers
			        			phoneLabel = category.getString("t");
			        			break;
			        		case 3:
			        		{
			        			//a new address starts: push the pending element into the list
			        			if(hasAddress || hasPendingElement){
			        				ImprintElement elem = new ImprintElement(busiName, streetAddress, cityStateZipcode, extraLineList, phoneNumberString, phoneNumberTagString, rankingDistance, previousLatitude, previousLongtitue, logoURL, -1);
			        				insertIndex = dataElemList.size();
			        				if(rankingDistance > -1){
				        				for(int j=0; j<dataElemList.size(); j++){
				        					double dist = dataElemList.get(j).getDistance();
				        					if(dist==-1 || dist>rankingDistance){
				        						insertIndex = j;
				        						break;
				        					}
				        				}
			        				}
			        				dataElemList.add(insertIndex, elem);
			        				extraLineList = new ArrayList<String>();
			        				phoneNumberString = new ArrayList<String>();
			        				phoneNumberTagString = new ArrayList<String>();
			        				rankingDistance = -1;
			        				previousLatitude = Double.NaN;
			        				previousLongtitue = Double.NaN;
			        				hasExtraLines = false;
			        				cityStateZipcode = null;
			        				hasPendingElement = false;
			        			}
			        			streetAddress = category.getString("t");
			        			if(streetAddress != null)
			        				streetAddress = streetAddress.replaceAll("<[B|b][R|r]>", " ").replaceAll("&nbsp;", "").trim();
			        			if(category.has("c"))
			        				cityStateZipcode = category.getString("c").replaceAll("<[B|b][R|r]>", " ").replaceAll("&nbsp;", "").trim();
			        			if(category.has("g")){
			        				// Coordinates arrive as lat,lng or lat lng: spaces are removed
			        				// around a comma, or else the first space becomes the comma,
			        				// so 40.7 -74.0 becomes 40.7,-74.0.
			        				String geos = category.getString("g").trim();
			        				if(geos.indexOf(",") > -1)
			        					geos = geos.replaceAll(" ", "");
			        				else if(geos.indexOf(" ") > -1)
			        					geos = geos.replaceFirst(" ", ",").replaceAll(" ", "");
			        				String[] latlong = geos.split(",");
			        				if(latlong.length > 1){
			        					try{
			        						previousLatitude = Double.parseDouble(latlong[0]);
			        						previousLongtitue = Double.parseDouble(latlong[1]);
			        						// A distance is kept only for nonzero coordinates
			        						// inside the valid ranges; a parse failure leaves
			        						// rankingDistance at -1.
			        						if(previousLatitude != 0 && previousLongtitue != 0 && previousLatitude <= 90 && previousLatitude >= -90 && previousLongtitue <= 180 && previousLongtitue >= -180){
			        							int defaultLatiE6 = MyGlobalApp.mDefaultHomeLocationLatitudeE6;
			        							int defaultLongiE6 = MyGlobalApp.mDefaultHomeLocationLongitudeE6;
			        							rankingDistance = calculateDistance((double)defaultLatiE6/1e6, (double)defaultLongiE6/1e6, previousLatitude, previousLongtitue);
			        						}
			        					}catch (Exception e) {}
			        				}
			        			}
			        			hasAddress = true;
			        			break;
			        		}
			        		case 8:
			        		{
			        			//phone numbers separated by "," or ";", optionally prefixed with "label:"
			        			if(hasAddress || hasExtraLines) hasPendingElement = true;
			        			String phones = category.getString("t");
			        			if(phones != null){
			        				String trimmedPhones = phones.trim();
			        				if(trimmedPhones.length() > 0){
			        					// Each part may carry a label before a colon, else the
			        					// record label is used, and a leading 1- or 1 and space is
			        					// dropped: Main: 1-555-0100; Fax: 555-0101 gives 555-0100
			        					// tagged Main and 555-0101 tagged Fax.
			        					String[] phoneParts = trimmedPhones.split("[,;]");
			        					// A string of only separators splits into nothing, so the
			        					// whole string is kept as one part.
			        					if(phoneParts.length == 0) phoneParts = new String[]{trimmedPhones};
			        					for(String part : phoneParts){
			        						String number = part.trim();
			        						String phnTag;
			        						int colonIndex = number.indexOf(":");
			        						if(colonIndex > -1){
			        							phnTag = number.substring(0, colonIndex);
			        							number = number.substring(colonIndex + 1).trim();
			        						}else{
			        							phnTag = phoneLabel;
			        						}
			        						if(number.length() > 0){
			        							if(number.startsWith("1-") || number.startsWith("1 "))
			        								number = number.substring(2).trim();
			        							phoneNumberString.add(number);
			        							phoneNumberTagString.add(phnTag);
			        						}
			        					}
			        				}
			        			}
			        			phoneLabel = null;
			        			break;
			        		}
			        		case 12:
			        		{
			        			// An extra line after a pending element starts a new one and also
			        			// clears the address, unlike the address case.
			        			if(hasPendingElement){
			        				ImprintElement elem = new ImprintElement(busiName, streetAddress, cityStateZipcode, extraLineList, phoneNumberString, phoneNumberTagString, rankingDistance, previousLatitude, previousLongtitue, logoURL, -1);
			        				insertIndex = dataElemList.size();
			        				if(rankingDistance > -1){
				        				for(int j=0; j<dataElemList.size(); j++){
				        					double dist = dataElemList.get(j).getDistance();
				        					if(dist==-1 || dist>rankingDistance){
				        						insertIndex = j;
				        						break;
				        					}
				        				}
			        				}
			        				dataElemList.add(insertIndex, elem);
			        				extraLineList = new ArrayList<String>();
			        				phoneNumberString = new ArrayList<String>();
			        				phoneNumberTagString = new ArrayList<String>();
			        				rankingDistance = -1;
			        				previousLatitude = Double.NaN;
			        				previousLongtitue = Double.NaN;
			        				hasAddress = false;
			        				streetAddress = null;
			        				cityStateZipcode = null;
			        				hasPendingElement = false;
			        			}
			        			String line = category.getString("t");
			        			if(line != null){
			        				line = line.replaceAll("<[B|b][R|r]>", " ").replaceAll("&nbsp;", "").trim();
			        				if(line.length() > 0) extraLineList.add(line);
			        			}
			        			hasExtraLines = true;
			        			break;
			        		}
			        		case 13:
			        		case 154:
			        		case 157:
			        		case 228:
			        		{
			        			// These codes each add a banner to bannerList; s, w and h are
			        			// required, so a missing one makes the whole lookup return null
			        			// through the catch below.
			        			String adStringDescription = category.has("t")? category.getString("t") : null;
			        			String adImageURL = String.format("%s/sys/%s", MyGlobalApp.SearchImageServerURL, URLEncoder.encode(category.getString("s"), MyGlobalApp.ENCODING_CHARSET).replaceAll("\\+", "%20"));
			        			double imageWidth = category.getDouble("w");
			        			double imageHeight = category.getDouble("h");
			        			bannerList.add(new ImprintBanner(-1, adStringDescription, -1, adImageURL, imageWidth, imageHeight, null, null));
			        			break;
			        		}
			        		case 15:
			        			// The first email is kept on its own and all emails join with
			        			// newlines.
			        			if(firstEmail == null) firstEmail = category.getString("t");
			        			if(emails == null) emails = firstEmail;
			        			else emails = String.format("%s\n%s", emails, category.getString("t"));
			        			break;
			        		case 16:
			        		{
			        			if(category.has("t")){
			        				// Website records are sorted by host: the known social hosts
			        				// fill their own URL, messenger links fill whatsappURL, and
			        				// everything else joins websites, the first becoming
			        				// firstWebsite.
			        				String site = category.getString("t");
			        				if(site != null && site.length() > 0){
			        					boolean isHttp = (site.startsWith("http://") || site.startsWith("https://"));
			        					if(site.contains("facebook.com")){
			        						facebookURL = isHttp ? site : String.format("http://%s", site);
			        					}else if(site.contains("twitter.com")){
			        						twitterURL = isHttp ? site : String.format("http://%s", site);
			        					}else if(site.contains("linkedin.com")){
			        						linkedInURL = isHttp ? site : String.format("http://%s", site);
			        					}else if(site.contains("instagram.com")){
			        						instagramURL = isHttp ? site : String.format("http://%s", site);
			        					}else if(!site.contains("whatsapp.com") && !site.contains("wa.me")){
			        						if(firstWebsite == null){
			        							firstWebsite = category.getString("t");
			        							hasWebsite = true;
			        						}
			        						if(websites == null) websites = firstWebsite;
			        						else websites = String.format("%s\n%s", websites, category.getString("t"));
			        					}else{
			        						whatsappURL = isHttp ? site : String.format("http://%s", site);
			        					}
			        				}
			        			}
			        			break;
			        		}
			        		case 30:
			        		{
			        			// A keyword equal to one already listed is not added again.
			        			String keyword = category.getString("t");
			        			// Keywords join with a semicolon and space; adding b to a; b
			        			// leaves it as is, while adding c gives a; b; c.
			        			if(keywords == null) keywords = keyword;
			        			else if(!Arrays.asList(keywords.split("; ")).contains(keyword)) keywords = String.format(Locale.getDefault(), "%s; %s", keywords, keyword);
			        			break;
			        		}
			        		case 31:
			        		{
				        		String text = category.getString("t").trim();
			        			// A Slogan: line replaces the slogan, minus a trailing semicolon;
			        			// other lines go to extraList with the Unique Selling Proposition
			        			// prefix renamed to Specialties.
			        			if(text.startsWith("Slogan:")){
			        				sloganstr = text.substring(text.indexOf(":")+1).trim();
			        				if(sloganstr.endsWith(";"))
			        					sloganstr = sloganstr.substring(0, sloganstr.length() - 1).trim();
		        				}else{
		        					extraList.add(text.replaceFirst("[U|u]nique [S|s]elling [P|p]roposition:", "Specialties:"));
			            		}
			        			break;
			        		}
			        		case 137:
			        		case 140:
			        		case 159:
			        		{
			        			String id = category.getString("t");
			        			if(id != null && id.length() > 0){
			        				// Handles are turned into a full URL and added to socialSites
			        				// only when no link to that host is there already.
			        				if (id.startsWith("facebook:")) id = id.substring(9).trim();
			        				if (!(id.startsWith("http://") || id.startsWith("https://"))) {
			        					if (!(id.startsWith("www.") || id.startsWith("facebook.com"))) 
			        						id = String.format("http://www.facebook.com/%s", id);
			        					else 
			        						id = String.format("http://%s", id);
			        				}
			        				if(!socialSites.contains("facebook.com")){
			        					if(socialSites.length() == 0) socialSites = id;
			        					else socialSites = String.format(Locale.getDefault(), "%s|%s", socialSites, id);
			        				}
			        			}
			        			facebookURL = id;
			        			break;
			        		}
			        		case 138:
			        		case 141:
			        		{
			        			twitterURL = category.getString("t");
			        			if(twitterURL != null && twitterURL.length() > 0){
			        				if (twitterURL.startsWith("twitter:")) twitterURL = twitterURL.substring(8).trim();
			        				if (!(twitterURL.startsWith("http://") || twitterURL.startsWith("https://"))) {
			        					if (!(twitterURL.startsWith("www.") || twitterURL.startsWith("twitter.com"))) 
			        						twitterURL = String.format("http://www.twitter.com/%s", twitterURL);
			        					else 
			        						twitterURL = String.format("http://%s", twitterURL);
			        				}
			        				if(!socialSites.contains("twitter.com")){
			        					if(socialSites.length() == 0) socialSites = twitterURL;
			        					else socialSites = String.format(Locale.getDefault(), "%s|%s", socialSites, twitterURL);
			        				}
			        			}
			        			break;
			        		}
			        		case 142:
			        		{
			        			linkedInURL = category.getString("t");
			        			if(linkedInURL != null && linkedInURL.length() > 0){
			        				if (linkedInURL.startsWith("linkedin:")) linkedInURL = linkedInURL.substring(9).trim();
			        				if (!(linkedInURL.startsWith("http://") || linkedInURL.startsWith("https://"))) {
			        					if (linkedInURL.contains("linkedin.com")) 
			        						linkedInURL = String.format("http://%s", linkedInURL);
			        					else 
			        						linkedInURL = String.format("http://www.linkedin.com/%s", linkedInURL);
			        				}
			        				if(!socialSites.contains("linkedin.com")){
			        					if(socialSites.length() == 0) socialSites = linkedInURL;
			        					else socialSites = String.format(Locale.getDefault(), "%s|%s", socialSites, linkedInURL);
			        				}
			        			}
			        			break;
			        		}
			        		case 145:
			        		{
			        			String id = category.getString("t");
			        			if(id != null && id.length() > 0){
			        				if (id.startsWith("instagram:")) id = id.substring(10).trim();
			        				if (!(id.startsWith("http://") || id.startsWith("https://"))) {
			        					if (id.contains("instagram.com")) 
			        						id = String.format("http://%s", id);
			        					else 
			        						id = String.format("http://www.instagram.com/%s", id);
			        				}
			        				if(!socialSites.contains("instagram.com")){
			        					if(socialSites.length() == 0) socialSites = id;
			        					else socialSites = String.format(Locale.getDefault(), "%s|%s", socialSites, id);
			        				}
			        			}
			        			instagramURL = id;
			        			break;
			        		}
			        		// Overrides the desc field read earlier.
			        		case 153:
			        			if(category.has("t"))
			        				description = category.getString("t").replaceAll("&nbsp;", " ").replaceAll("\n", "<br>");
			        			break;
			        		// Preferred over the slogan as the tagline at the end.
			        		case 214:
			        			if(category.has("t"))
			        				tagsURL = category.getString("t").replaceAll("&nbsp;", " ").replaceAll("\n", "<br>");
			        			break;
			        		case 229:
			        		{
			        			String adStringDescription = category.has("t")? category.getString("t") : null;
			        			String adImageURL = String.format("%s/sys/%s", MyGlobalApp.SearchImageServerURL, URLEncoder.encode(category.getString("s"), MyGlobalApp.ENCODING_CHARSET).replaceAll("\\+", "%20"));
			        			double imageWidth = category.getDouble("w");
			        			double imageHeight = category.getDouble("h");
			        			bannerADList.add(new ImprintBanner(-1, adStringDescription, -1, adImageURL, imageWidth, imageHeight, null, null));
			        			break;
			        		}
			        		case 230:
			        		{
			        			String adStringDescription = category.has("t")? category.getString("t") : null;
			        			String adImageURL = String.format("%s/sys/%s", MyGlobalApp.SearchImageServerURL, URLEncoder.encode(category.getString("s"), MyGlobalApp.ENCODING_CHARSET).replaceAll("\\+", "%20"));
			        			double imageWidth = category.getDouble("w");
			        			double imageHeight = category.getDouble("h");
			        			bannerEndList.add(new ImprintBanner(-1, adStringDescription, -1, adImageURL, imageWidth, imageHeight, null, null));
			        			break;
			        		}
			        		default:
			        			break;
			        		}
	                	}else{
	                		//last entry: add the remaining data, so be it
	                		if((streetAddress != null && streetAddress.trim().length() != 0) || (cityStateZipcode != null && cityStateZipcode.trim().length() != 0) || phoneNumberString.size() != 0){
	                			ImprintElement elem = new ImprintElement(busiName, streetAddress, cityStateZipcode, extraLineList, phoneNumberString, phoneNumberTagString, rankingDistance, previousLatitude, previousLongtitue, logoURL, -1);
	                			insertIndex = dataElemList.size();
	                			if(rankingDistance > -1){
			        				for(int j=0; j<dataElemList.size(); j++){
			        					double dist = dataElemList.get(j).getDistance();
			        					if(dist==-1 || dist>rankingDistance){
			        						insertIndex = j;
			        						break;
			        					}
			        				}
	                			}
	                			dataElemList.add(insertIndex, elem);
	                		}else if(extraLineList.size() > 0){
	                			//append the remaining lines to the last inserted element
	                			if(insertIndex > -1){
	                				ImprintElement lastElem = dataElemList.get(insertIndex);
	                				ArrayList<String> existingLines = lastElem.getExtraLineList();
	                				if(existingLines != null){
	                					for(int j = existingLines.size() - 1; j >= 0; j--){
	                						extraLineList.add(0, existingLines.get(j));
	                					}
	                				}
	                				lastElem.setExtraLineList(extraLineList);
	                			}
	                		}else if(i > 0){
	                			dataElemList.add(new ImprintElement(busiName, streetAddress, cityStateZipcode, extraLineList, phoneNumberString, phoneNumberTagString, rankingDistance, previousLatitude, previousLongtitue, logoURL, -1));
	                		}
	                	}
	                }
            	}

            	// Web ends up before Email at the top of extraList because each is inserted at
            	// index 0, while social sites and keywords go at the end; one keyword is labeled
            	// Keyword, several Keywords.
            	if(emails != null && emails.length() > 0)
            		extraList.add(0, String.format("Email: %s", emails));
            	if(websites != null && websites.length() > 0)
            		extraList.add(0, String.format("Web: %s", websites));
            	if(socialSites != null && socialSites.length() > 0)
            		extraList.add(String.format("%s: %s", getApplicationContext().getString(R.string.SocialMediaSites), socialSites));
            	if(keywords != null && keywords.length() > 0)
            		extraList.add(keywords.contains(";") ? String.format(Locale.getDefault(), "Keywords: %s", keywords) : String.format(Locale.getDefault(), "Keyword: %s", keywords));

            	// Top-level social fields override any URL taken from the el records.
            	if(annotation.has("facebook")){
            		facebookURL = annotation.getString("facebook");
            		if(facebookURL != null && facebookURL.length() > 0){
            			if (facebookURL.startsWith("facebook:")) facebookURL = facebookURL.substring(9).trim();
            			if (!(facebookURL.startsWith("http://") || facebookURL.startsWith("https://"))) {
            				if (!(facebookURL.startsWith("www.") || facebookURL.startsWith("facebook.com"))) 
            					facebookURL = String.format("http://www.facebook.com/%s", facebookURL);
            				else 
            					facebookURL = String.format("http://%s", facebookURL);
            			}
            		}
            	}
            	if(annotation.has("twitter")){
            		twitterURL = annotation.getString("twitter");
            		if(twitterURL != null && twitterURL.length() > 0){
            			if (twitterURL.startsWith("twitter:")) twitterURL = twitterURL.substring(8).trim();
            			if (!(twitterURL.startsWith("http://") || twitterURL.startsWith("https://"))) {
            				if (!(twitterURL.startsWith("www.") || twitterURL.startsWith("twitter.com"))) 
            					twitterURL = String.format("http://www.twitter.com/%s", twitterURL);
            				else 
            					twitterURL = String.format("http://%s", twitterURL);
            			}
            		}
            	}
            	if(annotation.has("linkedin")){
            		linkedInURL = annotation.getString("linkedin");
            		if(linkedInURL != null && linkedInURL.length() > 0){
            			if (linkedInURL.startsWith("linkedin:")) linkedInURL = linkedInURL.substring(9).trim();
            			if (!(linkedInURL.startsWith("http://") || linkedInURL.startsWith("https://"))) {
            				if (!(linkedInURL.startsWith("www.") || linkedInURL.startsWith("linkedin.com"))) 
            					linkedInURL = String.format("http://www.linkedin.com/%s", linkedInURL);
            				else 
            					linkedInURL = String.format("http://%s", linkedInURL);
            			}
            		}
            	}
            	if(annotation.has("instagram")){
            		instagramURL = annotation.getString("instagram");
            		if(instagramURL != null && instagramURL.length() > 0){
            			if (instagramURL.startsWith("instagram:")) instagramURL = instagramURL.substring(10).trim();
            			if (!(instagramURL.startsWith("http://") || instagramURL.startsWith("https://"))) {
            				if (!(instagramURL.startsWith("www.") || instagramURL.startsWith("instagram.com"))) 
            					instagramURL = String.format("http://www.instagram.com/%s", instagramURL);
            				else 
            					instagramURL = String.format("http://%s", instagramURL);
            			}
            		}
            	}
            	// Bare messenger handles get the short-link host in front.
            	if(annotation.has("whatsapp")){
            		whatsappURL = annotation.getString("whatsapp");
            		if(whatsappURL != null && whatsappURL.length() > 0){
            			if (whatsappURL.startsWith("whatsapp:")) whatsappURL = whatsappURL.substring(9).trim();
            			if (!(whatsappURL.startsWith("http://") || whatsappURL.startsWith("https://"))) {
            				if (!(whatsappURL.startsWith("api.whatsapp.com") || whatsappURL.startsWith("wa.me"))) 
            					whatsappURL = String.format("http://wa.me/%s", whatsappURL);
            				else 
            					whatsappURL = String.format("http://%s", whatsappURL);
            			}
            		}
            	}

            	//number the elements that have a distance for the map markers
            	int geoIndex = 0;
            	// Elements with a positive distance are numbered 0, 1, 2 in list order for the
            	// pins; the rest keep -1.
            	for(int i = 0; i < dataElemList.size(); i++){
            		ImprintElement elem = dataElemList.get(i);
            		if(elem.getDistance() > 0.0){
            			elem.setGeoLocationIndex(geoIndex);
            			geoIndex++;
            		}
            	}
            	// A listing with no element is skipped and the search moves on to the next listing
            	// with the same name.
            	if(dataElemList.size() <= 0) continue;

            	//the first element supplies the main address, phone and location
            	ImprintElement firstElem = dataElemList.get(0);
            	String firstStreet = firstElem.getStreet();
            	String firstCityStateZip = firstElem.getCityStateZip();
            	String firstPhone = null;
            	double firstLatitude = Double.NaN;
            	double firstLongitude = Double.NaN;
            	ArrayList<String> phoneList = firstElem.getPhoneList();
            	// The main phone is the first number not tagged Fax; if every number is a fax, the
            	// last one is used with a Fax: prefix. Tags Fax, Main give Main's number.
            	if(phoneList != null && phoneList.size() > 0){
            		String phoneTag = null;
            		for(int i = 0; i < phoneList.size(); i++){
            			firstPhone = phoneList.get(i);
            			phoneTag = firstElem.getPhoneTagList().get(i);
            			if(phoneTag == null || !phoneTag.equalsIgnoreCase("Fax")) break;
            		}
            		if(phoneTag != null && phoneTag.equalsIgnoreCase("Fax"))
            			firstPhone = String.format("Fax: %s", firstPhone);
            	}
            	// Coordinates are taken only from an element that has a distance.
            	if(firstElem.getDistance() > -1.0){
            		firstLatitude = firstElem.getLat();
            		firstLongitude = firstElem.getLng();
            	}

            	// The main heading comes first; ha and heads entries are added unless equal,
            	// ignoring case, to one already listed.
            	ArrayList<String> headingList = new ArrayList<String>();
            	if(headings != null && headings.length() > 0) headingList.add(headings);
            	String[] headingKeys = {"ha", "heads"};
            	for(String key : headingKeys){
            		if(!annotation.has(key)) continue;
            		JSONArray headingArray = annotation.getJSONArray(key);
            		for(int j = 0; j < headingArray.length(); j++){
            			String detail = headingArray.getString(j).replaceAll("&nbsp;", " ").trim();
            			boolean addHeading = true;
            			for(int k = 0; k < headingList.size(); k++){
            				if(detail.equalsIgnoreCase(headingList.get(k))){
            					addHeading = false;
            					break;
            				}
            			}
            			if(addHeading) headingList.add(detail);
            		}
            	}

            	// The tags text is the tagline when present, otherwise the slogan.
            	String tagline = (tagsURL == null || tagsURL.length() == 0) ? sloganstr : tagsURL;
	        	return new Imprint(busiName, headingList, sloganstr, description, logoURL, ranking, stateCode, stateCode, firstStreet, firstCityStateZip, firstPhone, firstLatitude, firstLongitude, hasWebsite, hasCoupon, false, false, cCouponList, cpnList, description, adURLs, firstWebsite, firstEmail, menuImageList, videoURL, isYoutube, -1, dataElemList, extraList, bannerList, bannerADList, bannerEndList, null, listingidstr, logo, bVerified, null, facebookURL, twitterURL, linkedInURL, instagramURL, whatsappURL, sectionID, busiID, noreviews, tagline);
		    }
		}catch (Exception e) {
			e.printStackTrace();
		}          	        		 
		return null;
	}	

	/**
	 * Flat-earth approximation: the longitude difference is scaled by the cosine of the second
	 * latitude, the distance in degrees is turned into miles at 69.172 per degree, then scaled by
	 * mLengthFactor. Points one degree of latitude apart give 69.172 times the factor.
	 */
	private double calculateDistance(double lati1, double longi1, double lati2, double longi2){
		double deltaLatitude = lati2 - lati1;
		double deltaLongitude = (longi2 - longi1) * Math.cos((float) (lati2 * Math.PI / 180.0));
		return Math.sqrt((float) (deltaLatitude * deltaLatitude + deltaLongitude * deltaLongitude)) * 69.172 * MyGlobalApp.mLengthFactor;	//miles
	}	

	public void searchImprintResultForBox(int bottomLeftLatitude, int bottomLeftLongitude, int topRightLatitude, int topRightLongitude) {
	}

	/**
	 * Binds the deal list to rows and handles row taps; the list it holds is the copy made in
	 * mDealListFinishUpdateResults.
	 */
	class CouponSearchListAdapter extends BaseAdapter implements OnItemClickListener {
	    private final ArrayList<ImprintADDeal> mItems;
	    private final LayoutInflater mInflater;
	
	    public CouponSearchListAdapter(ArrayList<ImprintADDeal> items){
	    	mItems = items;
	    	mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    }
		@Override
		public int getCount() {
			if(mItems== null) return 0;
	        return mItems.size();
		}	
		@Override
		public Object getItem(int position) {
	        return position;
		}		
		@Override
		public long getItemId(int position) {
	        return position;
		}
		
		@SuppressLint("SimpleDateFormat") 
		@Override
		public View getView(final int position, View convertView, ViewGroup parent){
		    IP_Classes.ViewCouponListHolder holder;
	
		    // Row views are reused; the holder is stored under the tag_coupon key so the child
		    // views are looked up once per row view.
		    if (convertView == null) {
		        convertView = mInflater.inflate(R.layout.deal_list_row, null);
		        holder = new IP_Classes.ViewCouponListHolder();
	            holder.titleView = (TextView) convertView.findViewById(R.id.imprint_Title_TextView);
	            holder.headlineView = (TextView) convertView.findViewById(R.id.coupon_headline);
	            holder.descriptionView = (TextView) convertView.findViewById(R.id.coupon_description);
		        holder.expirationDateView = (TextView) convertView.findViewById(R.id.coupon_expirationdate);
		        holder.imprintDistanceView = (TextView) convertView.findViewById(R.id.imprint_Distance_TextView);
		        holder.categoryView = (TextView) convertView.findViewById(R.id.imprint_category);
		        holder.couponView = (ImageView) convertView.findViewById(R.id.imprint_coupon);
		        holder.saveButton = (ImageView) convertView.findViewById(R.id.imprint_coupon_save);
		        convertView.setTag(R.id.tag_coupon, holder);
		    }else{
		        holder = (IP_Classes.ViewCouponListHolder) convertView.getTag(R.id.tag_coupon);
			}
		    if(position >=0 && position < mItems.size()){
		        final ImprintADDeal cImprintCoupon = mItems.get(position);
	
		        holder.headlineView.setTypeface(MyGlobalApp.mOpenSansBoldtf);
        	    ViewGroup.LayoutParams headlineParams = holder.headlineView.getLayoutParams();
	        		String headLine = cImprintCoupon.getHeadline();
		        if (headLine == null || headLine.length() <= 0){
	        			// An empty headline collapses the view to zero height; a reused row with a
	        			// headline restores WRAP_CONTENT.
	        			headlineParams.height = 0;
		        }else{
	                holder.headlineView.setText(headLine);
	                headlineParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		        }
	            holder.headlineView.setLayoutParams(headlineParams);   
		        
		        holder.descriptionView.setTypeface(MyGlobalApp.mOpenSanstf);    	    
		        String description = cImprintCoupon.getDescription();
		        if (description == null || description.length() <= 0){
	    				holder.descriptionView.setVisibility(View.GONE);
		        }else{
	    				holder.descriptionView.setText(description);
	    				holder.descriptionView.setVisibility(View.VISIBLE);
	    				holder.descriptionView.requestLayout();
		        }
	            holder.expirationDateView.setTypeface(MyGlobalApp.mOpenSansItalictf);
	            String expDate = cImprintCoupon.getExpireDate();
	            if (expDate == null || expDate.length() <= 0){
		        		holder.expirationDateView.setVisibility(View.GONE);
	            }else{
			        	//format the expiration date
						try{
					        // Dates arrive as yyyy-MM-dd and are shown as Expires MMM dd, yyyy; if
					        // parsing fails, the raw text is shown.
					        SimpleDateFormat fetchExpDateFormatter1 = new SimpleDateFormat("yyyy-MM-dd");
		
					        SimpleDateFormat displayDateFormatter = new SimpleDateFormat("MMM dd, yyyy");
					        Date parsedExpDate = fetchExpDateFormatter1.parse(expDate);		     
					        expDate = String.format("Expires %s", displayDateFormatter.format(parsedExpDate));
					     }catch(Exception e){
					        	e.printStackTrace();
					     }            	
	                holder.expirationDateView.setText(expDate);
	                holder.expirationDateView.setVisibility(View.VISIBLE);
	            }  
		        
		        holder.titleView.setTypeface(MyGlobalApp.mOpenSansBoldtf);
		        if ((cImprintCoupon.getName() == null) || (cImprintCoupon.getName().length() <= 0)){
		            holder.titleView.setVisibility(View.GONE);
		        }else{
			        holder.titleView.setVisibility(View.VISIBLE);
			        holder.titleView.setText(cImprintCoupon.getName());
		        }
	
		        String mCategory = cImprintCoupon.getHeading();
		        holder.categoryView.setTypeface(MyGlobalApp.mOpenSansBoldtf);		            
	        		ViewGroup.LayoutParams categoryParams = holder.categoryView.getLayoutParams();
	        		if (mCategory == null || mCategory.length() <= 0){
	            			categoryParams.height = 0;
	        		}else{
	    		            holder.categoryView.setText(mCategory);
	    		            categoryParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
	        		}
	                holder.categoryView.setLayoutParams(categoryParams);   
		        
		        holder.imprintDistanceView.setTypeface(MyGlobalApp.mOpenSansBoldtf);
		        double cImprintDist = cImprintCoupon.getDistance();
		        if (cImprintDist < 0.00f){
		            holder.imprintDistanceView.setVisibility(View.GONE);
		        }else{
		        	    String cImprintDistance;
		        	    // The distance is shown with two decimals after adding 0.005, so 1.234
		        	    // shows as 1.24; from 5000 in miles or 8046.72 in km on, only a capped
		        	    // label is shown. The unit follows mShowDistanceMile and the value is not
		        	    // converted here.
		        	    if (MyGlobalApp.mShowDistanceMile){
		        	    		if (cImprintDist < 5000.0d){
		        	    			cImprintDistance = String.format("%.2f mi", cImprintDist + 0.005d);
		        	    		}else{
		        	    			cImprintDistance = "5000+ mi";
		        	    		}
		        	    }else if (cImprintDist < 8046.72d){
		        	    		cImprintDistance = String.format("%.2f km", cImprintDist + 0.005d);
		        	    }else{
		        	    		cImprintDistance = "8046+ km";
		        	    }
		            holder.imprintDistanceView.setText(cImprintDistance);
		            holder.imprintDistanceView.setVisibility(View.VISIBLE);
		        }
  			holder.saveButton.setVisibility(View.VISIBLE);
  			holder.saveButton.setOnClickListener(new OnClickListener(){
  				@Override
  				public void onClick(View arg0) {
  					// Any saved copy of the same deal for the same user is removed first, going
  					// backwards so removals do not skip entries; the new copy goes to the front
  					// and the whole list is saved.
  					for(int i= MyGlobalApp.mFavoriteImprintCouponList.size()-1; i>=0; i--){
  						FavoriteImprintCoupon coupon = MyGlobalApp.mFavoriteImprintCouponList.get(i);
  						if(coupon.getCouponID() == cImprintCoupon.getCouponID() && coupon.getUserID()==MyGlobalApp.mLoginGlobalUser.getUserID()){
    						MyGlobalApp.mFavoriteImprintCouponList.remove(i);
  						}
  					}
  					FavoriteImprintCoupon coupon = new FavoriteImprintCoupon(cImprintCoupon.getName(), cImprintCoupon.getHeading(),cImprintCoupon.getPhone(), cImprintCoupon.getStreet(), 
	  					cImprintCoupon.getCityState(), cImprintCoupon.getGeoLocation(), cImprintCoupon.getCouponID(), cImprintCoupon.getCoupontypeID(), cImprintCoupon.getHeadline(), cImprintCoupon.getDescription(), 
	  					cImprintCoupon.getStartDate(), cImprintCoupon.getExpireDate(), 0.0, 0.0, "", cImprintCoupon.getCouponType(), cImprintCoupon.isHasQR(), 
	  					cImprintCoupon.getSearchcity(), cImprintCoupon.getLastmodified(), cImprintCoupon.isSponsored(), cImprintCoupon.getDistance(),cImprintCoupon.getSubLevel(),cImprintCoupon.isLoginRequired(),cImprintCoupon.getRedeemedLevel(), 
	  					MyGlobalApp.mLoginGlobalUser.getUserID());
  					MyGlobalApp.mFavoriteImprintCouponList.add(0, coupon);
  					MyGlobalApp.saveFavoriteCouponList(MyGlobalApp.mFavoriteImprintCouponList);
  					
  					if(!isFinishing()){
  						final AlertDialog alertDialog = new AlertDialog.Builder(DealListMapActivity.this).create();
  						alertDialog.setMessage("Saved successfully!");
  						alertDialog.setButton(Dialog.BUTTON_POSITIVE,"OK",new DialogInterface.OnClickListener() {
  							@Override
  							public void onClick(final DialogInterface dialog, final int which) {alertDialog.dismiss(); }
  						});
  						alertDialog.show();
  					}
  				}
  			});
  			DisplayMetrics mScreenMetrics= new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(mScreenMetrics);
			int extraPadding = (int) (mScreenMetrics.density * 8);
			int extralastPadding = (int) (mScreenMetrics.density * 8);
			int couponTopOffset = (int) (mScreenMetrics.density * 8);
			// The first row gets 44 dp of top padding and the rest 8 dp.
			convertView.setPadding(extraPadding, position == 0 ? ((int) (mScreenMetrics.density * 44)) : couponTopOffset, extraPadding, extralastPadding);	
		}

		return (convertView);
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	    ImprintADDeal cImprintCoupon = mItems.get(position);
		try{
	        // View and click events carry the deal id and the device's Android ID; a failure there
	        // is logged and the tap still proceeds.
	        String android_id = Settings.Secure.getString(getContentResolver(),Settings.Secure.ANDROID_ID);
			BannerEvent.log(MyGlobalApp.mDealSearchKey, MyGlobalApp.PUB_ID, cImprintCoupon.getCouponID(), "log-view", 2, android_id, MyGlobalApp.mLoginGlobalUser.getUserID(), MyGlobalApp.SEARCH_APP_ID);
			BannerEvent.logClick(MyGlobalApp.mDealSearchKey, MyGlobalApp.PUB_ID, cImprintCoupon.getCouponID(), 2, android_id, MyGlobalApp.mLoginGlobalUser.getUserID(), MyGlobalApp.SEARCH_APP_ID);
            LogEvent.log(MyGlobalApp.SearchServerURL, MyGlobalApp.DomainDeviceID, 0, 7, "191", "0", cImprintCoupon.getName());		
		}catch(Exception e){
			e.printStackTrace();
		}
		//record ads in firebase
      	Bundle bundle = new Bundle();
		bundle.putString("banner_clicks", cImprintCoupon.getName());
		mFirebaseAnalytics.logEvent("banner_clicks", bundle);
    	          	
		// The Go to URL action with a link opens it either inside the app or in an external
		// browser, depending on SETTING_SHOW_BANNER_WEBLINK_IN_FRAME; any other deal opens the
		// redemption screen with the deal's bundle.
		if("Go to URL".equalsIgnoreCase(cImprintCoupon.getAction()) && cImprintCoupon.getWeblink()!=null && cImprintCoupon.getWeblink().length()>0 ){
			Bundle bundle1 = new Bundle();
			bundle1.putString("business_name", cImprintCoupon.getName());
			bundle1.putString("url", cImprintCoupon.getWeblink());
			mFirebaseAnalytics.logEvent("web_clicks", bundle1);
			if(MyGlobalApp.SETTING_SHOW_BANNER_WEBLINK_IN_FRAME){		//OPEN WEBPAGE AS INAPP viewer
					String webURLName = cImprintCoupon.getName();
					// The page title falls back from name to headline to the link itself.
					if(webURLName == null || webURLName.length()==0) webURLName = cImprintCoupon.getHeadline();
					if(webURLName == null || webURLName.length()==0) webURLName = cImprintCoupon.getWeblink();
				ImprintAccessory superItem = new ImprintAccessory(	"Online",
																	webURLName,
																	0,
																	"profile_web",
																	"profile_option_bg",
																	cImprintCoupon.getWeblink() ); 
				Intent itemintent = new Intent(DealListMapActivity.this, ImprintWebsiteViewActivity.class);
				Bundle mybundle = superItem.toBundle();
				ArrayList<String> websitelist = null;
				mybundle.putStringArrayList("WebFileURLList", websitelist);
				itemintent.putExtras(mybundle);
			 	startActivity(itemintent);		
			}else{
				Intent launchBrowser = new Intent(Intent.ACTION_VIEW, Uri.parse(cImprintCoupon.getWeblink()));
				startActivity(launchBrowser);
			}	
			
	}else{
			Intent siteIntent = new Intent(DealListMapActivity.this, DealRedeemActivity.class);
                 Bundle bundle2 = cImprintCoupon.toBundle();
                 siteIntent.putExtras(bundle2);
                 startActivity(siteIntent); 
	    	}
		}
	}	
}
