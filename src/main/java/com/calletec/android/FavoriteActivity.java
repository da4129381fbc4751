/*
 * Shows the signed-in user's saved businesses, saved deals and past searches as switchable tabs
 * inside a right-side menu drawer, and opens a detail screen for the row that is tapped. onCreate
 * attaches the drawer and wires the views through onInitialization. Each onResume rebuilds all
 * three list adapters from the global lists in MyGlobalApp, filtered by the current user ID where
 * noted, and fetches the favorites from the server once per login through mFavoriteGetTask.
 * Tapping a favorite runs getBusinessImprintData on a worker thread, stores the result in
 * myImprint and posts mPopImprintProfile to the UI thread to open the profile; tapping a deal
 * calls getADBannerForID and opens a link or the redeem screen. Deletions edit the shared global
 * lists and save them; deleting a favorite also notifies the server through mFavoriteDeleteTask.
 */
package com.calletec.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.GestureDetector.OnGestureListener;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.calletec.android.IP_Classes.ViewCouponListHolder;
import com.calletec.android.IP_Classes.ViewFavoriteListHolder;
import com.calletec.android.IP_Classes.ViewHistoryListHolder;
import com.lorbelix.tracking.android.Lorbelix;
import com.lorbelix.tracking.android.LorbelixEvent;
import com.lorbelix.tracking.android.LorbelixTracker;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

import net.simonvt.menudrawer.MenuDrawer;
import net.simonvt.menudrawer.Position;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The activity is its own gesture listener and touch listener, so a single GestureDetector
 * receives events from the window, the tab buttons and the three list views, and a left-to-right
 * fling on any of them closes the screen.
 */
public class FavoriteActivity extends Activity implements OnGestureListener, OnTouchListener {
	
	//Declare Google Analytics Tracker
	private boolean mEnableGoogleAnalytics = false;
	/**
	 * Stays null unless onCreate enables analytics; every send in this class is guarded by
	 * mEnableGoogleAnalytics, so the two must be changed together.
	 */
	private Tracker mTracker = null;
	private FirebaseAnalytics mFirebaseAnalytics;
	
	private ListView favoriteBusinessListView;
	private ListView favoriteDealListView;
	private ListView favoriteEventListView;
	private ListView favoriteHistoryListView;
	private ListView mDrawerListView;

	LayoutInflater mGlobalInflater;
	SharedPreferences mGlobalPrefs;
	AlertDialog internetConnectionAlertDialog;
	boolean isRetrievingData = false;
	LinearLayout mBannerBottomPanel;
	LinearLayout mRefineMenuLayout;
	
	private GestureDetector mGestureDetector;
	
	private ImageButton mSettingButton;
	ProgressBar mProgressbar;
	
	/**
	 * Refers to the same object as MyGlobalApp.mFavoriteList once it is assigned in onResume or
	 * after the fetch, so a change made through either name shows through the other.
	 */
	public FavoritesList mUserFavoriteList;
	
	/**
	 * Created with the activity on the UI thread, so the runnables that the worker thread in the
	 * favorite click posts here run on the UI thread, where dialogs and views may be touched.
	 */
	private Handler mGlobalDataHandler = new Handler();
	/**
	 * Written by the worker thread in ImprintFavoriteListAdapter.onItemClick and read by
	 * mPopImprintProfile after it is posted; null means the last lookup found nothing or failed.
	 */
	Imprint myImprint;
	/**
	 * Stored profile URL of the last tapped favorite, as kept in the favorite item; it is passed
	 * on to the profile screen together with the imprint.
	 */
	String myImprintCategoryURL;

	/**
	 * Selected tab: 0 history, 1 deals, 2 favorites, 3 events. onResume and the four tab button
	 * handlers both map this value to the highlighted button and the visible list.
	 */
	int mFavoriteTabIndex;
	
	ImageView mSkickyLogoImageView;
	ImageView mStickyDrawermenuToggle;
	ImageView mStickyHeaderSearch;
	
	String mDataRetrievedURL;

	Button historyeButton;
	Button delasButton;
	Button businessButton;
	Button eventsButton;	
	ImageView favoritebackbutton;
	private TextView mFavoriteTitleTextView;
	
	/**
	 * Rebuilt on each onResume, and the business adapter again after the favorites fetch; the
	 * delete handlers call notifyDataSetChanged through these fields, so they must refer to the
	 * adapter currently bound to each list.
	 */
	ImprintFavoriteListAdapter		isImprintListAdapter;
	SearchHistoryListAdapter		isSearchHistoryListAdapter;
	CouponFavoriteListAdapter		isDealListAdapter;

	DrawerListAdapter				mDrawerListViewArrayAdapter;
	/**
	 * Owns the activity content: the layout is installed through the drawer rather than
	 * setContentView, so every findViewById lookup depends on the drawer being attached first.
	 */
	public MenuDrawer 				mDrawer;	
	RelativeLayout 					mStickyHeaderLayout;
	ImageView 						mDrawermenuToggle;
	
	/**
	 * Order matters here: analytics is set up, the drawer attaches and installs the content
	 * layout, onInitialization then finds views in that layout, and only after that can the
	 * connection check use mProgressbar.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// getResId looks the string up by its resource name; a result of zero or less means no
		// such resource, and analytics stays disabled.
		int trackingId = IP_Methods.getResId(this, "string", "ga_trackingId");
		if (trackingId > 0) {
			String trackingNumber = getApplication().getResources().getString(trackingId);
			// Analytics is enabled only for a non-empty id that also differs from the single
			// literal value rejected here; otherwise mTracker remains null.
			if (trackingNumber != null && trackingNumber.length()>0 && !trackingNumber.equalsIgnoreCase("UA-00000000-0")) {
				mEnableGoogleAnalytics = true;
				mTracker = ((MyGlobalApp)this.getApplication()).getTracker(MyGlobalApp.TrackerName.APP_TRACKER);
			}
		}
		mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
		
		// Right-side drawer; the menu layout contains drawer_listView, which onInitialization
		// binds to DrawerListAdapter.
		mDrawer = MenuDrawer.attach(this, Position.RIGHT);
		mDrawer.setDropShadowEnabled(false);
		mDrawer.setMenuView(R.layout.menu_drawer);
		mDrawer.setContentView(R.layout.activity_favorite);
		
		 // permitAll disables the thread-policy checks, which lets network calls made on the UI
		 // thread, such as the ad request behind a deal click, run without StrictMode stopping
		 // them.
		 if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) 	{
	         StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
	         StrictMode.setThreadPolicy(policy);
		 }
		
		// Activity-private preferences; in this class only the selected tab index is written to
		// them, under LSFavoriteTabIndex.
		mGlobalPrefs = getPreferences(Context.MODE_PRIVATE);
		
		Bundle mapBundle = getIntent().getExtras();
	
		// getExtras returns null when the starting intent has no extras, so callers must supply a
		// bundle; when the key is absent the favorites tab, index 2, is selected.
		mFavoriteTabIndex = mapBundle.getInt("InfoFavoriteTabIndex",  2);
		
		// Built once here and reused; the isShowing check at the call site keeps a second copy
		// from being stacked on top of the first.
		internetConnectionAlertDialog  	= new AlertDialog.Builder(this)
            .setTitle("Network Connection Required")
            .setMessage("Ensure that airplane mode is turned off or Wi-Fi is enabled.")            
            .setIcon(R.drawable.ic_bullet_key_permission)
            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    dialog.dismiss();
                }
            })
            .create();	
		
		// Must run before the connection check below, which hides mProgressbar on the offline
		// path.
		onInitialization();

		// When offline only the dialog is shown and the spinner hidden; onResume still builds the
		// lists from local data. Portrait is requested only on the online path here, while
		// onConfigurationChanged requests it on every configuration change.
		if(!checkInternetConnection())	{
			try {
				// Showing a dialog can throw if the window is no longer usable, so the call is
				// wrapped and any failure ignored; isFinishing keeps the dialog off a closing
				// activity.
				if(!internetConnectionAlertDialog.isShowing() && !isFinishing()) internetConnectionAlertDialog.show();
			} catch (Exception ex) {}
			mProgressbar.setVisibility(View.INVISIBLE);
			
		} else {
			
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			
		}
	}
	
	/**
	 * Reports start and stop to GoogleAnalytics only when onCreate found a usable tracking id; the
	 * two calls must stay paired under the same flag.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		if (mEnableGoogleAnalytics) {
			GoogleAnalytics.getInstance(this).reportActivityStart(this);
		}
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		if (mEnableGoogleAnalytics) {
			GoogleAnalytics.getInstance(this).reportActivityStop(this);
		}
	}
	
    @Override
    protected void onPause() {
    	super.onPause();
    }
	
	/**
	 * Rebuilds everything visible from global state each time the screen returns: the header logo
	 * size, the drawer items, the three adapters and the tab state, so changes made on other
	 * screens appear here. super.onResume is called at the end; the framework only requires that
	 * it be called.
	 */
	@Override
	protected void onResume() {
		
		// A Lorbelix view event is sent on every resume when a tracking domain is configured.
		if (MyGlobalApp.mLorbelixTrackDomain != null && MyGlobalApp.mLorbelixTrackDomain.length()>0) {
			LorbelixTracker tracker = Lorbelix.getInstance(this).getTracker(MyGlobalApp.mLorbelixTrackDomain);
			
			LorbelixEvent event = new LorbelixEvent("appview");
			event.setEventProperty("view", "FavoriteActivity");
			event.setEventProperty("title", "Favorite Activity");
			event.setEventProperty("domain", "app.example");
			event.setEventProperty("version", "android");
			tracker.trackEvent(event);
		}
		
		// The logo gets a fixed height of App_Logo_Height scaled by density and a width that keeps
		// the image's aspect ratio. Example: App_Logo_Height 40 at density 2 with a 300x100 bitmap
		// gives height 80 and width 300*40*2/100 = 240 pixels.
		RelativeLayout.LayoutParams llp = (RelativeLayout.LayoutParams)mSkickyLogoImageView.getLayoutParams();
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		llp.height = (int)(MyGlobalApp.App_Logo_Height * dm.density);
		if (MyGlobalApp.SETTING_COMPANY_IMAGE != null && MyGlobalApp.SETTING_COMPANY_IMAGE.length()>0) {
			// Names found in GLOBAL_BAKEDIN_IMAGES map to bundled drawables, which are decoded
			// here only to read their size; any other value is treated as a URL and loaded with
			// Glide.
			if (MyGlobalApp.GLOBAL_BAKEDIN_IMAGES.containsKey(MyGlobalApp.SETTING_COMPANY_IMAGE)) {
				Bitmap bmpMain = BitmapFactory.decodeResource(getResources(), MyGlobalApp.GLOBAL_BAKEDIN_IMAGES.get(MyGlobalApp.SETTING_COMPANY_IMAGE));
				llp.width = (int)(bmpMain.getWidth() * MyGlobalApp.App_Logo_Height * dm.density / bmpMain.getHeight());					
				mSkickyLogoImageView.setImageResource(MyGlobalApp.GLOBAL_BAKEDIN_IMAGES.get(MyGlobalApp.SETTING_COMPANY_IMAGE));
			} else {
				// Glide delivers the bitmap later, so the callback recomputes width and height and
				// applies the layout params again, after the synchronous setLayoutParams below has
				// already run with only the height changed.
				Glide.with(FavoriteActivity.this).asBitmap().load(MyGlobalApp.SETTING_COMPANY_IMAGE).into(new SimpleTarget<Bitmap>() {
				    @Override
				    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
				    	mSkickyLogoImageView.setImageBitmap(resource);
						RelativeLayout.LayoutParams llp = (RelativeLayout.LayoutParams)mSkickyLogoImageView.getLayoutParams();
						llp.width = (int)(resource.getWidth() * MyGlobalApp.App_Logo_Height * dm.density / resource.getHeight());
						llp.height = (int)(MyGlobalApp.App_Logo_Height * dm.density);
						mSkickyLogoImageView.setLayoutParams(llp);
				    }	    
				});
			}
		} else {
			// Without a company image, the default logo is picked from
			// GLOBAL_DEFAULT_HEADERL_LOGOS by START_SEARCH_LOCATION and sized the same way.
			Bitmap bmpMain = BitmapFactory.decodeResource(getResources(), MyGlobalApp.GLOBAL_DEFAULT_HEADERL_LOGOS.get(MyGlobalApp.START_SEARCH_LOCATION));
			llp.width = (int)(bmpMain.getWidth() * MyGlobalApp.App_Logo_Height * dm.density / bmpMain.getHeight());
			mSkickyLogoImageView.setImageResource(MyGlobalApp.GLOBAL_DEFAULT_HEADERL_LOGOS.get(MyGlobalApp.START_SEARCH_LOCATION));
		}
		mSkickyLogoImageView.setLayoutParams(llp);

		try		{
			// Copies into ArrayLists because Arrays.asList returns a fixed-size list that cannot
			// grow or shrink; the edited arrays are stored back into the MyGlobalApp fields.
			ArrayList<Integer> imageObjects = new ArrayList<Integer>(Arrays.asList(MyGlobalApp.mDrawerImageIcons));
			ArrayList<String> textObjects = new ArrayList<String>(Arrays.asList(MyGlobalApp.mDrawerItems));
			
			// A user with a business ID gets a blank separator row (icon 0) followed by Admin,
			// both appended to the end; the contains check keeps repeated resumes from appending
			// them twice.
			if (MyGlobalApp.mLoginGlobalUser.getBusinessID()>0) {	
				if (textObjects.contains("Admin") == false) {
					textObjects.add("");
					imageObjects.add(0);
					textObjects.add("Admin");
					imageObjects.add(R.drawable.slide_menu_admin);
					MyGlobalApp.mDrawerItems = textObjects.toArray(new String[0]);
					MyGlobalApp.mDrawerImageIcons = imageObjects.toArray(new Integer[0]);
				}
			} else if (textObjects.contains("Admin")) {
				textObjects.remove(textObjects.size()-1);
				imageObjects.remove(imageObjects.size()-1);
				textObjects.remove(textObjects.size()-1);
				imageObjects.remove(imageObjects.size()-1);
				MyGlobalApp.mDrawerItems = textObjects.toArray(new String[0]);
				MyGlobalApp.mDrawerImageIcons = imageObjects.toArray(new Integer[0]);
			}

			// Logged on every resume, so each return to this screen counts as another view in both
			// analytics services.
			Bundle bundle = new Bundle();
			bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "screen");
			bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "FavoriteActivity");
			mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.VIEW_ITEM, bundle);
			if (mEnableGoogleAnalytics) {
				mTracker.setScreenName("FavoriteActivity");
				mTracker.send(new HitBuilders.ScreenViewBuilder().build());
			}
		} catch (Exception ex) {ex.printStackTrace();}
		// Refreshes the drawer list after its item arrays may have been rewritten above.
		mDrawerListViewArrayAdapter.notifyDataSetChanged();

		int userID;
		
		//Search History related
		FavoriteImprintCouponList tempCouponList = new FavoriteImprintCouponList ();
		SearchHistoryList tempHistoryList = new SearchHistoryList ();
		// Keeps only history entries whose user ID equals the logged-in user's ID; entries stored
		// for other user IDs are left out of this screen.
		for (int i=0; i<MyGlobalApp.mImprintSearchHistoryList.size(); i++) {
			SearchHistory cSearchHistory = MyGlobalApp.mImprintSearchHistoryList.get(i);
			userID = cSearchHistory.getUserID();
			if (userID == MyGlobalApp.mLoginGlobalUser.getUserID()) tempHistoryList.add(cSearchHistory);
		}

		//Add Coupons to display
		FavoriteImprintCoupon myCoupon;
		// Same user filter for saved deals. tempCouponList is a separate list, which is why the
		// deal delete handler removes the entry from the global list and from this list in two
		// steps.
		for (int i=0; i<MyGlobalApp.mFavoriteImprintCouponList.size(); i++) {
			myCoupon = MyGlobalApp.mFavoriteImprintCouponList.get(i);
			userID = myCoupon.getUserID();
			if (userID == MyGlobalApp.mLoginGlobalUser.getUserID()) tempCouponList.add(myCoupon);
		}
		
		//History List View Population
		isSearchHistoryListAdapter = new SearchHistoryListAdapter (tempHistoryList);
        // Each list view gets its adapter as both data source and item click handler, and the
        // activity as touch listener so swipes over the list reach the gesture detector.
        isSearchHistoryListAdapter.notifyDataSetChanged();
		favoriteHistoryListView.setOnItemClickListener(isSearchHistoryListAdapter);
		favoriteHistoryListView.setAdapter(isSearchHistoryListAdapter);
		favoriteHistoryListView.setOnTouchListener(this);		
		favoriteHistoryListView.requestLayout();	
		
		//Coupon List View Population
		isDealListAdapter = new CouponFavoriteListAdapter (tempCouponList);
		isDealListAdapter.notifyDataSetChanged();
		favoriteDealListView.setOnItemClickListener(isDealListAdapter);
		favoriteDealListView.setAdapter(isDealListAdapter);
		favoriteDealListView.setOnTouchListener(this);		
		favoriteDealListView.requestLayout();	
		

		//Favorite Business List View Population
		if (MyGlobalApp.mLoginGlobalUser.getUserID() > 0 && !MyGlobalApp.LOGIN_USER_HAS_GOT_FAVORITES) {
			// The flag is set before the request starts, so later resumes use the global list even
			// while the fetch is running or after it failed; the global list is first replaced by
			// an empty one that onPostExecute fills.
			MyGlobalApp.LOGIN_USER_HAS_GOT_FAVORITES = true;
			
			MyGlobalApp.mFavoriteList  = new FavoritesList();

			// Example: with PUB_ID 7, APP_ID 3 and user 42 the query appended to FavoritesURL is
			// ?action=get&pubid=7&appid=3&userid=42.
			String url = String.format("%s?action=get&pubid=%d&appid=%d&userid=%d", 
					MyGlobalApp.FavoritesURL,
					MyGlobalApp.PUB_ID,
					MyGlobalApp.APP_ID,
					MyGlobalApp.mLoginGlobalUser.getUserID());
			
			// The business list has no adapter on this path until onPostExecute builds and binds
			// one.
			mFavoriteGetTask  task = new mFavoriteGetTask();
			task.execute(new String[] {url});	

		} else {

			// Not filtered by user: the adapter receives the global list object itself, so the
			// delete handler's removal from the global list also removes the row.
			mUserFavoriteList = MyGlobalApp.mFavoriteList;
			isImprintListAdapter = new ImprintFavoriteListAdapter (mUserFavoriteList);
		    isImprintListAdapter.notifyDataSetChanged();
			favoriteBusinessListView.setOnItemClickListener(isImprintListAdapter);
			favoriteBusinessListView.setAdapter(isImprintListAdapter);
			favoriteBusinessListView.setOnTouchListener(this);		
			favoriteBusinessListView.requestLayout();	
		}
		
		//Tab bar 
		try		{
			// Restores the tab from mFavoriteTabIndex to match the four tab handlers: 1 deals, 2
			// favorites, 3 events with every list hidden and the title left unchanged, any other
			// value history. The empty catch keeps an exception here from ending onResume before
			// super.onResume runs.
			if (1 == mFavoriteTabIndex) {
				historyeButton.setBackgroundResource(R.drawable.sort_button_bg);
				delasButton.setBackgroundResource(R.drawable.sort_button_focus_bg);
				businessButton.setBackgroundResource(R.drawable.sort_button_bg);
				eventsButton.setBackgroundResource(R.drawable.sort_button_bg);
				favoriteDealListView.setVisibility(View.VISIBLE);
				favoriteBusinessListView.setVisibility(View.GONE);
				favoriteHistoryListView.setVisibility(View.GONE);				
				// PUB_ID 1015 labels the deals tab as notifications here, in onInitialization and
				// in the deal delete prompt.
				if (1015 == MyGlobalApp.PUB_ID) {
					mFavoriteTitleTextView.setText("Notifications");
				} else
					mFavoriteTitleTextView.setText("Deals");
			} else if (2 == mFavoriteTabIndex) {
				historyeButton.setBackgroundResource(R.drawable.sort_button_bg);
				delasButton.setBackgroundResource(R.drawable.sort_button_bg);
				businessButton.setBackgroundResource(R.drawable.sort_button_focus_bg);
				eventsButton.setBackgroundResource(R.drawable.sort_button_bg);
				favoriteDealListView.setVisibility(View.GONE);
				favoriteBusinessListView.setVisibility(View.VISIBLE);	
				favoriteHistoryListView.setVisibility(View.GONE);				
				mFavoriteTitleTextView.setText("Favorites");
			} else if (3 == mFavoriteTabIndex) {
				historyeButton.setBackgroundResource(R.drawable.sort_button_bg);
				delasButton.setBackgroundResource(R.drawable.sort_button_bg);
				businessButton.setBackgroundResource(R.drawable.sort_button_bg);
				eventsButton.setBackgroundResource(R.drawable.sort_button_focus_bg);
				favoriteDealListView.setVisibility(View.GONE);
				favoriteBusinessListView.setVisibility(View.GONE);
				favoriteHistoryListView.setVisibility(View.GONE);			
			} else {
				historyeButton.setBackgroundResource(R.drawable.sort_button_focus_bg);
				delasButton.setBackgroundResource(R.drawable.sort_button_bg);
				businessButton.setBackgroundResource(R.drawable.sort_button_bg);
				eventsButton.setBackgroundResource(R.drawable.sort_button_bg);
				favoriteDealListView.setVisibility(View.GONE);
				favoriteBusinessListView.setVisibility(View.GONE);	
				favoriteHistoryListView.setVisibility(View.VISIBLE);		
				mFavoriteTitleTextView.setText("History");				
			}
		}
		catch (Exception e)
		{
		}		
		
		if (MyGlobalApp.mProfileNeedLocationLooped) {
			MyGlobalApp.mProfileNeedLocationLooped = false;
		}
		
		// Called last; the framework only checks that super.onResume is called during onResume.
		super.onResume();
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
	}
	
	/**
	 * System.gc only requests a collection; nothing else is released here.
	 */
	@Override
	protected void onDestroy() {
		System.gc();
		super.onDestroy();
	}
	
	/**
	 * Runs for configuration changes the activity handles itself; it requests portrait again and
	 * then sets or clears fullscreen from the orientation now in effect.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {

		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		
		// Reads the current resource configuration rather than newConfig; landscape sets
		// FLAG_FULLSCREEN, any other orientation clears it.
		int orientation = getResources().getConfiguration().orientation;
		if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
		} else {
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);	
		}
	
		super.onConfigurationChanged(newConfig);
	}
	
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		// The tab index is kept in preferences rather than in the instance bundle; commit writes
		// synchronously before returning.
		SharedPreferences.Editor editor = mGlobalPrefs.edit();
		editor.putInt("LSFavoriteTabIndex", mFavoriteTabIndex);
		editor.commit();
		// Always call the superclass so it can save the view hierarchy state
		super.onSaveInstanceState(savedInstanceState);
	}	
	
	/**
	 * Back finishes the activity directly and consumes the key event, after logging when analytics
	 * is on and hiding the spinner.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK)
		{
			if (mEnableGoogleAnalytics) {
				mTracker.send(new HitBuilders.EventBuilder().setCategory("Keycode Category").setAction("Click").setLabel("Go Back").build());
			}
			
			mProgressbar.setVisibility(View.INVISIBLE);
			finish();
			return true;
		}
		else	return super.onKeyDown(keyCode, event);
	}

	/**
	 * Finds and wires every view in the drawer's content layout. The three list views are found
	 * last, after the tab handlers that use them are created; the handlers read those fields only
	 * when clicked, so the order holds as long as no click arrives before this method returns.
	 */
	private void onInitialization()	{
		DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);

		// get a reference to the inflater for this instance of this activity
		mGlobalInflater = (LayoutInflater) this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		mProgressbar = (ProgressBar) findViewById(R.id.progressbar_large);
		mProgressbar.setVisibility(View.INVISIBLE);
		
		// One detector is shared by onTouchEvent and onTouch; the activity serves as both its
		// context and its listener.
		mGestureDetector		 = new GestureDetector(this, this);
				
		//Drawer side panel control---------------Start----------------
		mDrawerListView = (ListView) findViewById(R.id.drawer_listView);
		mDrawerListViewArrayAdapter = new DrawerListAdapter(this, mDrawer);
		mDrawerListView.setOnItemClickListener(mDrawerListViewArrayAdapter);
		mDrawerListView.setAdapter(mDrawerListViewArrayAdapter);
		mDrawerListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}
		});	
		//Drawer side panel control---------------End----------------		

		mBannerBottomPanel =(LinearLayout)findViewById(R.id.banner_bottom_panel);
		
		mRefineMenuLayout  = (LinearLayout)findViewById(R.id.refineMenuLayout);
		
		// Color.parseColor throws on a string it does not recognise; the try then leaves the
		// layout's default background in place.
		if (MyGlobalApp.SETTING_BOOTTRAP_COLOR_GRAY_DARK != null && MyGlobalApp.SETTING_BOOTTRAP_COLOR_GRAY_DARK.length()>0) {
			try {mRefineMenuLayout.setBackgroundColor(Color.parseColor(MyGlobalApp.SETTING_BOOTTRAP_COLOR_GRAY_DARK));} catch (Exception ex) {}
		}
		// Setting a click listener makes the layout clickable, so taps on it are consumed there
		// instead of reaching views beneath it.
		mRefineMenuLayout.setOnClickListener(new OnClickListener()	{
			@Override
			public void onClick(View arg0) {
			}
		});				
		
		// The back image finishes the screen without the analytics event that the Back key sends.
		favoritebackbutton		= (ImageView)		findViewById(R.id.favoritebackbutton);
		favoritebackbutton.setOnClickListener(new OnClickListener()	{
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});		
		//***********************
		mFavoriteTitleTextView = (TextView)findViewById(R.id.imprint_favorite_Title);
		mFavoriteTitleTextView.setTypeface(MyGlobalApp.mOpenSansBoldtf);
		//***********************
		
		mStickyHeaderLayout	= (RelativeLayout)findViewById(R.id.StickyheaderLayout);
		if (MyGlobalApp.SETTING_HEADER_BG_COLOR != null && MyGlobalApp.SETTING_HEADER_BG_COLOR.length()>0) {
			try {mStickyHeaderLayout.setBackgroundColor(Color.parseColor(MyGlobalApp.SETTING_HEADER_BG_COLOR));} catch (Exception ex) {}
		}
		mStickyHeaderSearch = (ImageView) findViewById(R.id.StickyimageViewSearch);
		mSkickyLogoImageView = (ImageView) findViewById(R.id.StickyimageViewLogo);
		// The logo returns to MainActivity; FLAG_ACTIVITY_CLEAR_TOP closes the activities above an
		// existing MainActivity in the task, this one included, instead of stacking a new copy.
		mSkickyLogoImageView.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View arg0) {
				if (mEnableGoogleAnalytics) {
					mTracker.send(new HitBuilders.EventBuilder().setCategory("Header Logo").setAction("Click").setLabel("").build());
				}
				mProgressbar.setVisibility(View.INVISIBLE);
				Intent myIntent = new Intent(FavoriteActivity.this, MainActivity.class);
				myIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);		
				startActivity(myIntent);
			}
		});
		mStickyHeaderSearch.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View arg0) {				
			}
		});

		mStickyDrawermenuToggle = (ImageView) findViewById(R.id.StickyimageViewMenu);
		mStickyDrawermenuToggle.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View arg0) {
				// Opens the right-side drawer attached in onCreate.
				mDrawer.openMenu();
			}
		});
		
		historyeButton					= (Button)		findViewById(R.id.favoriteHistoryButton);
		delasButton 					= (Button)    	findViewById(R.id.favoriteDealsButton);				
		businessButton 					= (Button)    	findViewById(R.id.favoriteBusinessButton);
		eventsButton 					= (Button)    	findViewById(R.id.favoriteEventsButton);
		
		// SETTING_DISABLE_DEAL hides only the deals button; the deal list itself is still built in
		// onResume.
		if (MyGlobalApp.SETTING_DISABLE_DEAL) delasButton.setVisibility(View.GONE);
		else delasButton.setVisibility(View.VISIBLE);
		businessButton.setText("Favorites");
		mFavoriteTitleTextView.setText("Favorites");
		
		if (1015 == MyGlobalApp.PUB_ID) {
			delasButton.setText("Notifications");
		} else
			delasButton.setText("Deals");
		
		// Each of the four tab handlers does the same steps: set the index, log the click,
		// highlight only its own button, set the title, save the index in preferences and show
		// only its list. Keep them and the tab switch in onResume consistent when changing a tab.
		historyeButton.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View arg0) {
				mFavoriteTabIndex = 0;
				if (mEnableGoogleAnalytics) {
					mTracker.send(new HitBuilders.EventBuilder().setCategory("Button Category").setAction("Click").setLabel("History").build());	
				}
				historyeButton.setBackgroundResource(R.drawable.sort_button_focus_bg);
				delasButton.setBackgroundResource(R.drawable.sort_button_bg);
				businessButton.setBackgroundResource(R.drawable.sort_button_bg);
				eventsButton.setBackgroundResource(R.drawable.sort_button_bg);
				mFavoriteTitleTextView.setText("History");
				
				SharedPreferences.Editor editor = mGlobalPrefs.edit();
				editor.putInt("LSFavoriteTabIndex", mFavoriteTabIndex);
				editor.commit();				
				
				favoriteDealListView.setVisibility(View.GONE);
				favoriteBusinessListView.setVisibility(View.GONE);
				favoriteHistoryListView.setVisibility(View.VISIBLE);				
			}
		});		
		// Button touches are forwarded to the gesture detector; onTouch returns false for a plain
		// tap because onDown and onSingleTapUp return false, so the click listener still fires.
		historyeButton.setOnTouchListener(this);
		
		
		delasButton.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View arg0) {
				mFavoriteTabIndex = 1;
				if (mEnableGoogleAnalytics) {
					mTracker.send(new HitBuilders.EventBuilder().setCategory("Button Category").setAction("Click").setLabel("Deal").build());	
				}
				historyeButton.setBackgroundResource(R.drawable.sort_button_bg);
				delasButton.setBackgroundResource(R.drawable.sort_button_focus_bg);
				businessButton.setBackgroundResource(R.drawable.sort_button_bg);	
				eventsButton.setBackgroundResource(R.drawable.sort_button_bg);	
				
				if (1015 == MyGlobalApp.PUB_ID) {
					mFavoriteTitleTextView.setText("Notifications");
				} else
					mFavoriteTitleTextView.setText("Deals");
				
				SharedPreferences.Editor editor = mGlobalPrefs.edit();
				editor.putInt("LSFavoriteTabIndex", mFavoriteTabIndex);
				editor.commit();
					
				favoriteDealListView.setVisibility(View.VISIBLE);
				favoriteBusinessListView.setVisibility(View.GONE);
				favoriteHistoryListView.setVisibility(View.GONE);
			}
		});
		
		delasButton.setOnTouchListener(this);


		businessButton.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View arg0) {
				mFavoriteTabIndex = 2;
				if (mEnableGoogleAnalytics) {
					mTracker.send(new HitBuilders.EventBuilder().setCategory("Button Category").setAction("Click").setLabel("Business").build());	
				}	
				historyeButton.setBackgroundResource(R.drawable.sort_button_bg);
				delasButton.setBackgroundResource(R.drawable.sort_button_bg);
				businessButton.setBackgroundResource(R.drawable.sort_button_focus_bg);		
				eventsButton.setBackgroundResource(R.drawable.sort_button_bg);	
				mFavoriteTitleTextView.setText("Favorites");
				
				SharedPreferences.Editor editor = mGlobalPrefs.edit();
				editor.putInt("LSFavoriteTabIndex", mFavoriteTabIndex);
				editor.commit();				
				
				favoriteDealListView.setVisibility(View.GONE);
				favoriteBusinessListView.setVisibility(View.VISIBLE);		
				favoriteHistoryListView.setVisibility(View.GONE);				
			}
		});
		
		businessButton.setOnTouchListener(this);
		
		
		eventsButton.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View arg0) {
				// The events tab has no list of its own here: all three lists are hidden and the
				// title is left as it was.
				mFavoriteTabIndex = 3;
				if (mEnableGoogleAnalytics) {
					mTracker.send(new HitBuilders.EventBuilder().setCategory("Button Category").setAction("Click").setLabel("Event").build());	
				}					
				historyeButton.setBackgroundResource(R.drawable.sort_button_bg);
				delasButton.setBackgroundResource(R.drawable.sort_button_bg);
				businessButton.setBackgroundResource(R.drawable.sort_button_bg);	
				eventsButton.setBackgroundResource(R.drawable.sort_button_focus_bg);	
				
				SharedPreferences.Editor editor = mGlobalPrefs.edit();
				editor.putInt("LSFavoriteTabIndex", mFavoriteTabIndex);
				editor.commit();				
				
				favoriteDealListView.setVisibility(View.GONE);
				favoriteBusinessListView.setVisibility(View.GONE);
				favoriteHistoryListView.setVisibility(View.GONE);				
			}
		});
		
		eventsButton.setOnTouchListener(this);
				
		//Tab list views
		favoriteHistoryListView = (ListView) findViewById(R.id.history_listView);
		favoriteDealListView = (ListView) findViewById(R.id.deal_listView);
		favoriteBusinessListView = (ListView) findViewById(R.id.favorite_listView);
		
	}

	/**
	 * Runs on the worker thread started by a favorite click. Downloads the listing search at url,
	 * picks the first listing whose trimmed name equals imprintName ignoring case, and turns its
	 * fields and its el element array into an Imprint. Returns null when lct reports no listings,
	 * when no name matches, when every matching listing yields no element, or on any exception,
	 * such as a network failure or a missing required key.
	 */
	public Imprint	getBusinessImprintData(String imprintName, String url) 	{

		int i;
		int k;
		int m;
		int dd;
 
		try	{
			
			URLConnection connection;
			// Both timeouts come from SETTING_HTTP_TIME_OUT_IN_MILLISECONDS; a timeout throws and
			// ends in the catch at the bottom, which returns null.
			connection = new URL(url).openConnection();
			connection.setConnectTimeout(MyGlobalApp.SETTING_HTTP_TIME_OUT_IN_MILLISECONDS);
			connection.setReadTimeout(MyGlobalApp.SETTING_HTTP_TIME_OUT_IN_MILLISECONDS);
	
			InputStream response = connection.getInputStream();
			String jString = IP_Methods.convertStreamToString(response,MyGlobalApp.ENCODING_CHARSET); 
			JSONObject rootObj = new JSONObject(jString);
			
			// lct is required: getInt throws when the key is absent, so such a response also
			// returns null.
			int dataFound = rootObj.getInt("lct");
			if (dataFound <= 0) 	{
				return null;
			}
			
			JSONArray rootLstArray = rootObj.getJSONArray("l");
	
			// Side effect: a non-null pubid in the response overwrites the global API_PUB_ID,
			// which the logo host choice below reads.
			if (rootObj.has("pubid") && !rootObj.isNull("pubid")) {
				MyGlobalApp.API_PUB_ID = rootObj.getInt("pubid");
			}
			
			for (i = 0; i < rootLstArray.length(); i++) {
				JSONObject rootLstObject = rootLstArray.getJSONObject(i);
				
				// &nbsp; entities become spaces before the comparison, so a stored name
				// Blue&nbsp;Cafe matches a requested Blue Cafe.
				String name = rootLstObject.getString("n").replaceAll("&nbsp;", " ").trim();
				
				if (!imprintName.equalsIgnoreCase(name)) continue;

				String oname = rootLstObject.getString("h").replaceAll("&nbsp;", " ").trim();
				
				boolean verified = false;
				String verfiedStatus;
				// Only the exact string 1 marks the listing as verified; any other value or a
				// missing key leaves it false.
				if (rootLstObject.has("verified") && (verfiedStatus = rootLstObject.getString("verified")) != null && verfiedStatus.equals("1")){
					verified = true;
				}
				
				String listingID = null;
				if (rootLstObject.has("listingid"))
					listingID = rootLstObject.getString("listingid");
				
				// Optional numeric keys keep these defaults when absent: listing type -1, paid 0,
				// section 0.
				int listingType = -1;
				if (rootLstObject.has("e"))
					listingType = rootLstObject.getInt("e");
				
				int isPaid = 0;
				if (rootLstObject.has("s"))
					isPaid = rootLstObject.getInt("s");
				
				int sectionID = 0;
				if (rootLstObject.has("id"))
					sectionID = rootLstObject.getInt("id");

				boolean noreview = false;
				if (rootLstObject.has("noreviews")) {
					noreview = rootLstObject.getInt("noreviews") > 0;
				}
				
				double distance;
				// A trailing plus sign is dropped before parsing, so 25+ reads as 25 and is then
				// scaled by mLengthFactor; this value is replaced later by the first element's
				// distance.
				if (rootLstObject.has("d")) {
					String sDistance = rootLstObject.getString("d");							
					if (sDistance.endsWith("+"))
						sDistance = sDistance.substring(0, sDistance.length()-1);
					distance = Double.parseDouble(sDistance) * MyGlobalApp.mLengthFactor;
				} else distance = -1;
				
				ImprintCouponList couponList = new ImprintCouponList();
								
				//Logo is used as the main photo
				String searchUrl;
				// A leading slash is removed first. A logo that is already an absolute URL leaves
				// searchUrl null; otherwise the encoded name goes under an image host chosen by
				// API_PUB_ID, where 3 and 1030 use a separate profile image host.
				if (rootLstObject.has("logo")) {
					String dname = rootLstObject.getString("logo");
					if (dname.startsWith("/")) dname = dname.substring(1);
					if (dname.startsWith("http://") || dname.startsWith("https://")) { 
						searchUrl = null;
					} else if (3 == MyGlobalApp.API_PUB_ID || 1030 == MyGlobalApp.API_PUB_ID) {
						// URLEncoder form-encodes spaces as plus signs, so each plus is then
						// turned into %20: my logo.png becomes my%20logo.png. The same two steps
						// follow every URLEncoder call in this method.
						searchUrl = String.format("http://www.profiles.example/profileimages/%s",URLEncoder.encode(dname,MyGlobalApp.ENCODING_CHARSET).replaceAll("\\+", "%20"));
					} else {
						searchUrl = String.format("%s/sys/%s",MyGlobalApp.SearchImageServerURL,URLEncoder.encode(dname,MyGlobalApp.ENCODING_CHARSET).replaceAll("\\+", "%20"));
					}
				} else	{
					searchUrl = null;
				}					

				//Extra pictures
				ArrayList<String> photoList = new ArrayList<String>(); 
				// A cpns array takes precedence over a single cpn. Absolute URLs are encoded
				// whole; relative names are encoded and placed under SearchImageServerURL/sys/.
				if (!rootLstObject.has("cpns")) {
					if (rootLstObject.has("cpn")) {
						String cpn_item = rootLstObject.getString("cpn");
						if (cpn_item!=null) {
							if (cpn_item.startsWith("http://") || cpn_item.startsWith("https://")) {
								photoList.add(URLEncoder.encode(cpn_item,MyGlobalApp.ENCODING_CHARSET).replaceAll("\\+", "%20"));
							} else {
								photoList.add(String.format("%s/sys/%s",MyGlobalApp.SearchImageServerURL,URLEncoder.encode(cpn_item,MyGlobalApp.ENCODING_CHARSET).replaceAll("\\+", "%20")));
							}
						}
					}						
				} else {
					JSONArray cpnsArray = rootLstObject.getJSONArray("cpns");
					
					for (int cpn = 0; cpn < cpnsArray.length(); cpn++) {
						
						String cpn_item = cpnsArray.getString(cpn);
						
						if (cpn_item!=null) {
							if (cpn_item.startsWith("http://") || cpn_item.startsWith("https://")) {
								photoList.add(URLEncoder.encode(cpn_item,MyGlobalApp.ENCODING_CHARSET).replaceAll("\\+", "%20"));
							} else {
								photoList.add(String.format("%s/sys/%s",MyGlobalApp.SearchImageServerURL,URLEncoder.encode(cpn_item,MyGlobalApp.ENCODING_CHARSET).replaceAll("\\+", "%20")));
							}
						}
					}
				}
				
				// hasPicture depends only on these extra photos, not on the logo.
				boolean hasPicture = photoList.size() > 0;
				
				//menu related
				ArrayList<String> menuList = null;
				// Menus follow the same array-over-single rule, but absolute links are detected
				// with indexOf, so a scheme anywhere in the text counts; menuList stays null when
				// neither key is present.
				if (!rootLstObject.has("menus")) {
					if (rootLstObject.has("menu")) {
						String sMenuItem = rootLstObject.getString("menu");
						if (sMenuItem!=null) {
							menuList = new ArrayList<String> ();
							if  (sMenuItem.indexOf("http://")>-1 || sMenuItem.indexOf("https://")>-1) {
								menuList.add(URLEncoder.encode(sMenuItem,MyGlobalApp.ENCODING_CHARSET).replaceAll("\\+", "%20"));
							} else {
								menuList.add(String.format("%s/sys/%s",MyGlobalApp.SearchImageServerURL,URLEncoder.encode(sMenuItem,MyGlobalApp.ENCODING_CHARSET).replaceAll("\\+", "%20")));
							}
						}
					}
				} else {
					JSONArray menuArray = rootLstObject.getJSONArray("menus");
					menuList = new ArrayList<String> ();
					for (int cpn = 0; cpn < menuArray.length(); cpn++) {
						String menuItem = menuArray.getString(cpn);
						if (menuItem !=null) {
							if  (menuItem.indexOf("http://")>-1 || menuItem.indexOf("https://")>-1) {
								menuList.add(URLEncoder.encode(menuItem,MyGlobalApp.ENCODING_CHARSET).replaceAll("\\+", "%20"));
							} else {
								menuList.add(String.format("%s/sys/%s",MyGlobalApp.SearchImageServerURL,URLEncoder.encode(menuItem,MyGlobalApp.ENCODING_CHARSET).replaceAll("\\+", "%20")));
							}	
						}
					}						
				}
				
				//Imprint Video Link
				boolean isYouTubeVideo = false;
				String videoURL;
				// An uploaded video file takes precedence over a youtube value; only the youtube
				// branch sets isYouTubeVideo.
				if (rootLstObject.has("video")) {
					videoURL = String.format("%s/sys/%s",MyGlobalApp.SearchImageServerURL,URLEncoder.encode(rootLstObject.getString("video"),MyGlobalApp.ENCODING_CHARSET).replaceAll("\\+", "%20"));
				} else if (rootLstObject.has("youtube")) {
					isYouTubeVideo = true;						
					videoURL = URLEncoder.encode(rootLstObject.getString("youtube"),MyGlobalApp.ENCODING_CHARSET).replaceAll("\\+", "%20");						
				} else {
					videoURL = null;
				}
				
				//Sponsor banner fetching
				ArrayList<String> adList = null;
				// Ads come from an ads array, or else from a and then a2; a2 is read only when a
				// exists. adList stays null when none of these keys appears.
				if (!rootLstObject.has("ads")) {
					
					if (rootLstObject.has("a")) {
						String sAdItem = rootLstObject.getString("a");
						if (sAdItem!=null) {
							adList = new ArrayList<String> ();
							if  (sAdItem.startsWith("http://") || sAdItem.startsWith("https://")) {
								adList.add(URLEncoder.encode(sAdItem,MyGlobalApp.ENCODING_CHARSET).replaceAll("\\+", "%20"));
							} else {
								adList.add(String.format("%s/sys/%s",MyGlobalApp.SearchImageServerURL,URLEncoder.encode(sAdItem,MyGlobalApp.ENCODING_CHARSET).replaceAll("\\+", "%20")));
							}
						}
						if (rootLstObject.has("a2")) {
							sAdItem = rootLstObject.getString("a2");
							if (sAdItem!=null) {
								if (adList == null) adList = new ArrayList<String> ();
								if  (sAdItem.startsWith("http://") || sAdItem.startsWith("https://")) {
									adList.add(URLEncoder.encode(sAdItem,MyGlobalApp.ENCODING_CHARSET).replaceAll("\\+", "%20"));
								} else {
									adList.add(String.format("%s/sys/%s",MyGlobalApp.SearchImageServerURL,URLEncoder.encode(sAdItem,MyGlobalApp.ENCODING_CHARSET).replaceAll("\\+", "%20")));
								}
							}
						}							
					}
					
				} else {
					JSONArray adArray = rootLstObject.getJSONArray("ads");
					
					adList = new ArrayList<String> ();
					
					for (int ad = 0; ad < adArray.length(); ad++) {
						
						String ad_item = adArray.getString(ad);
						
						if (ad_item!=null) {
							if (ad_item.startsWith("http://") || ad_item.startsWith("https://")) {
								adList.add(URLEncoder.encode(ad_item,MyGlobalApp.ENCODING_CHARSET).replaceAll("\\+", "%20"));
							} else {
								adList.add(String.format("%s/sys/%s",MyGlobalApp.SearchImageServerURL,URLEncoder.encode(ad_item,MyGlobalApp.ENCODING_CHARSET).replaceAll("\\+", "%20")));
							}
						}
					}
				}

				String description;
				String statement;
				// Newlines become <br> and statement mirrors description; element type 153 can
				// replace both later.
				if (rootLstObject.has("desc")) {
					description = rootLstObject.getString("desc").replaceAll("&nbsp;", " ").replaceAll("\n", "<br>");
					statement = description;
				} else	{
					description = null;
					statement	= null;
				}

				String slogan;
				if (rootLstObject.has("slogan")) 
					slogan = rootLstObject.getString("slogan").replaceAll("&nbsp;","");
				else slogan = null;
				
				String mboardURL;
				// mmp follows the same absolute-or-relative rule as the logo, except that an
				// absolute value is encoded and kept rather than dropped.
				if (rootLstObject.has("mmp")) {
					String mbStr = rootLstObject.getString("mmp");
					if (mbStr.startsWith("http://") || mbStr.startsWith("https://")) { 
						mboardURL = URLEncoder.encode(mbStr,MyGlobalApp.ENCODING_CHARSET).replaceAll("\\+", "%20");
					} else {
						mboardURL = String.format("%s/sys/%s",MyGlobalApp.SearchImageServerURL,URLEncoder.encode(mbStr,MyGlobalApp.ENCODING_CHARSET).replaceAll("\\+", "%20"));
					}
				} else	{
					mboardURL = null;
				}

				//All social media links joined with "|"
				String socialSites = null;
				if (rootLstObject.has("facebook")) {
					socialSites = rootLstObject.getString("facebook");
					if (socialSites!=null) {
						if (!socialSites.startsWith("http://") && !socialSites.startsWith("https://")) {
							if (socialSites.contains("facebook.com")) {
								socialSites = String.format(Locale.getDefault(), "http://%s", socialSites);
							} else socialSites = String.format(Locale.getDefault(), "http://www.facebook.com/%s", socialSites);
						}
					}
				}
				if (rootLstObject.has("twitter")) {
					String strItem = rootLstObject.getString("twitter");
					if (strItem!=null) {
						if (!strItem.startsWith("http://") && !strItem.startsWith("https://")) {
							if (strItem.contains("twitter.com")) {
								strItem = String.format(Locale.getDefault(), "http://%s", strItem);
							} else strItem = String.format(Locale.getDefault(), "http://www.twitter.com/%s", strItem);
						}
						if (socialSites == null) {
							socialSites = strItem;
						} else {
							socialSites  = String.format(Locale.getDefault(), "%s|%s", socialSites, strItem); 
						}
					}
				}
				if (rootLstObject.has("linkedin")) {
					String strItem = rootLstObject.getString("linkedin");
					if (strItem!=null) {
						if (!strItem.startsWith("http://") && !strItem.startsWith("https://")) {
							if (strItem.contains("linkedin.com")) {
								strItem = String.format(Locale.getDefault(), "http://%s", strItem);
							} else strItem = String.format(Locale.getDefault(), "http://www.linkedin.com/%s", strItem);
						}
						if (socialSites == null) {
							socialSites = strItem;
						} else {
							socialSites  = String.format(Locale.getDefault(), "%s|%s", socialSites, strItem); 
						}
					}
				}
				if (rootLstObject.has("instagram")) {
					String strItem = rootLstObject.getString("instagram");
					if (strItem!=null) {
						if (!strItem.startsWith("http://") && !strItem.startsWith("https://")) {
							if (strItem.contains("instagram.com")) {
								strItem = String.format(Locale.getDefault(), "http://%s", strItem);
							} else strItem = String.format(Locale.getDefault(), "http://www.instagram.com/%s", strItem);
						}
						if (socialSites == null) {
							socialSites = strItem;
						} else {
							socialSites  = String.format(Locale.getDefault(), "%s|%s", socialSites, strItem); 
						}
					}
				}
				if (rootLstObject.has("myspace")) {
					String strItem = rootLstObject.getString("myspace");
					if (strItem!=null) {
						if (!strItem.startsWith("http://") && !strItem.startsWith("https://")) {
							if (strItem.contains("myspace.com")) {
								strItem = String.format(Locale.getDefault(), "http://%s", strItem);
							} else strItem = String.format(Locale.getDefault(), "http://www.myspace.com/%s", strItem);
						}
						if (socialSites == null) {
							socialSites = strItem;
						} else {
							socialSites  = String.format(Locale.getDefault(), "%s|%s", socialSites, strItem); 
						}
					}
				}
				
				// An empty string rather than null, because the social element cases below call
				// contains and length on socialSites.
				if (socialSites == null) socialSites = "";	
				
				// Accumulators for the location currently being built; when the address or
				// extra-line case closes a location it passes these lists to the ImprintElement
				// and replaces them with new ones, so finished elements keep the old lists.
				ArrayList<String> phoneList = new ArrayList<String> ();
				ArrayList<String> phoneTagList = new ArrayList<String> ();
				ArrayList<String> imprintExtraLines = new ArrayList<String> ();
				ImprintElementList elementList = new ImprintElementList ();
				ArrayList<String> certificateList = new ArrayList<String>();
				ImprintBannerList listBannerList = new ImprintBannerList();
				ImprintBannerList topBannerList = new ImprintBannerList();
				ImprintBannerList bottomBannerList = new ImprintBannerList();

				String keywords = null;
				String email = null;
				String emailLines = null;
				String web = null;
				String webLines = null;
				boolean hasWebsite = false;
				String descriptionMapMobile = null;
				String facebook = null;
				String twitter = null;
				String linkedin = null;
				String instagram = null;
				String whatsapp = null;

				//Imprint elements ----------- START --------------
				if (rootLstObject.has("el")) {							
					// Walks the el entries as a small state machine keyed on d. An address (3)
					// starts a location and phones (8) attach to it; a new address, or an extra
					// line (12) arriving after phones, closes the current location into
					// elementList. Other types fill profile-wide fields such as banners, email,
					// web, social links and description.
					JSONArray elArray = rootLstObject.getJSONArray("el");
					// Per-location state: distance -1 with NaN coordinates means the location has
					// no usable GPS position.
					double cDistance = -1;
					double cLatitude = Double.NaN;
					double cLongitude = Double.NaN;
					
					String title = null;
					String line = null;
					String phoneTag = null;
					// Index at which the latest element was inserted; trailing extra lines at the
					// end of the array are merged into that element.
					int lastListPosition = -1;
					boolean foundAddress = false;
					// pendingElement is set once phones follow an address or extra line, so the
					// next address or extra line must close the element first.
					boolean pendingElement = false;
					boolean foundExtraLine = false;
					ImprintElement cImprintElement;
					
					for (int pp = 0; pp< elArray.length(); pp++) {
						if (pp == elArray.length()-1) {
							// The last entry only closes the element still being built
							if ((title != null && title.trim().length() != 0) || (line != null && line.trim().length() != 0) || phoneList.size() != 0) {
								cImprintElement = new ImprintElement(name, title, line, imprintExtraLines, phoneList, phoneTagList, cDistance, cLatitude, cLongitude, searchUrl, -1);
								// Insertion keeps elementList ordered by distance, with unknown
								// (-1) entries after located ones: the new element goes before the
								// first element whose distance is -1 or larger, else at the end.
								// Example: distances [2.0, 5.0, -1] and a new 3.0 give [2.0, 3.0,
								// 5.0, -1]. Elements with -1 always go to the end.
								lastListPosition = elementList.size();
								if (cDistance > -1) {
									for (dd=0; dd<elementList.size(); dd++) {
										double eDistance = elementList.get(dd).getDistance();
										if (eDistance == -1 || eDistance > cDistance) {
											lastListPosition = dd;
											break;
										}
									}
								}
								elementList.add(lastListPosition, cImprintElement);
							} else if (imprintExtraLines.size() > 0) {
								// Extra lines with no title, address line or phones are attached
								// to the most recently inserted element, with its existing lines
								// placed first. Example: existing [A1, A2] and pending [B] become
								// [A1, A2, B].
								if (lastListPosition > -1) {
									ImprintElement cElement = elementList.get(lastListPosition);
									ArrayList<String> cExtraLines = cElement.getExtraLineList();
									if (cExtraLines != null) {
										for(k=cExtraLines.size()-1; k>=0; k--) {
											imprintExtraLines.add(0, cExtraLines.get(k));
										}
									}
									cElement.setExtraLineList(imprintExtraLines);
								}
							} else if (pp > 0) {
								// Otherwise, for any array longer than one entry, one element is
								// still added from whatever state remains, which may be empty, so
								// the listing is not skipped by the size check below.
								elementList.add(new ImprintElement(name, title, line, imprintExtraLines, phoneList, phoneTagList, cDistance, cLatitude, cLongitude, searchUrl, -1));
							}
							continue;
						}

						JSONObject eobj = elArray.getJSONObject(pp);
						// d is required on every entry read here; a missing key throws and the
						// whole lookup returns null.
						int elemType = eobj.getInt("d");
						
						switch (elemType) {
							case 2: {	//Phone tag for the next phone numbers
								// The tag applies to the next phone entry only, which clears it
								// after use.
								phoneTag = eobj.getString("t");
								break;
							}
							case 3: {	//Address, starts a new element
								// A second address, or one arriving after phones, first closes the
								// current element with the same distance-ordered insertion and
								// resets the per-location state. The title is not reset because it
								// is overwritten just below.
								if (foundAddress || pendingElement) {
									cImprintElement = new ImprintElement(name, title, line, imprintExtraLines, phoneList, phoneTagList, cDistance, cLatitude, cLongitude, searchUrl, -1);
									lastListPosition = elementList.size();
									if (cDistance > -1) {
										for (dd=0; dd<elementList.size(); dd++) {
											double eDistance = elementList.get(dd).getDistance();
											if (eDistance == -1 || eDistance > cDistance) {
												lastListPosition = dd;
												break;
											}
										}
									}
									elementList.add(lastListPosition, cImprintElement);
									imprintExtraLines = new ArrayList<String> ();
									phoneList = new ArrayList<String> ();
									phoneTagList = new ArrayList<String> ();
									cDistance = -1;
									cLatitude = Double.NaN;
									cLongitude = Double.NaN;
									foundExtraLine = false;
									line = null;
									pendingElement = false;
								}
								
								title = eobj.getString("t");
								if (title != null) {
									// The pattern matches <br> in any letter case. Line breaks
									// become spaces and &nbsp; is removed.
									title = title.replaceAll("<[B|b][R|r]>", " ").replaceAll("&nbsp;","").trim();
								}
								
								if (eobj.has("c")) {
									line = eobj.getString("c").replaceAll("<[B|b][R|r]>", " ").replaceAll("&nbsp;","").trim();
								}
								// GPS text is normalised to lat,lng: 40.7, -74.0 loses its spaces
								// and 40.7 -74.0 has its first space turned into a comma. Text
								// that fails to parse leaves the coordinates NaN and the distance
								// -1.
								if (eobj.has("g")) {
									String sGPS = eobj.getString("g").trim();
									
									if (sGPS.indexOf(",")>-1) {
										sGPS = sGPS.replaceAll(" ", "");
									} else if (sGPS.indexOf(" ")>-1) {
										sGPS = sGPS.replaceFirst(" ", ",").replaceAll(" ", "");
									}
									
									String[] coorList = sGPS.split(",");
									if (coorList.length>1) {
										try {
											cLatitude = Double.parseDouble(coorList[0]);
											cLongitude = Double.parseDouble(coorList[1]);
											// Zero in either coordinate, or a value outside ±90 or
											// ±180, leaves cDistance at -1 although the parsed
											// coordinates are kept. The distance is measured from
											// the default home location, stored in millionths of a
											// degree.
											if (cLatitude != 0 && cLongitude != 0 && cLatitude <= 90 && cLatitude >= -90 && cLongitude <= 180 && cLongitude >= -180) {
												double mLat = (double)MyGlobalApp.mDefaultHomeLocationLatitudeE6 / 1E6;
												double mLng = (double)MyGlobalApp.mDefaultHomeLocationLongitudeE6 / 1E6;
												cDistance = calculateDistance(mLat, mLng, cLatitude, cLongitude);
											}
										} catch (Exception ex) {
										}
									}
								}
								foundAddress = true;
								break;
							}
							case 8: {	//Phone numbers
								// Phones after an address or extra line mark the element as
								// pending, so the next address or extra line closes it.
								if (foundAddress || foundExtraLine) pendingElement = true;
								String phoneText = eobj.getString("t");
								if (phoneText != null) {
									phoneText = phoneText.trim();
									if (phoneText.length() > 0) {
										// The text can hold several numbers separated by commas or
										// semicolons, each optionally prefixed by a tag and colon.
										// Example with phoneTag Main: Office: 1-555-0100; 555-0199
										// yields 555-0100 tagged Office and 555-0199 tagged Main,
										// the leading 1- having been dropped.
										String[] phoneTokens = phoneText.split("[,;]");
										for (int pt = 0; pt < phoneTokens.length; pt++) {
											String cPhone = phoneTokens[pt].trim();
											String cTag;
											int colonIdx = cPhone.indexOf(":");
											if (colonIdx > -1) {
												cTag = cPhone.substring(0, colonIdx);
												cPhone = cPhone.substring(colonIdx + 1).trim();
											} else {
												cTag = phoneTag;
											}
											if (cPhone.length() > 0) {
												if (cPhone.startsWith("1-") || cPhone.startsWith("1 ")) {
													cPhone = cPhone.substring(2).trim();
												}
												phoneList.add(cPhone);
												phoneTagList.add(cTag);
											}
										}
									}
								}
								// A tag from a type 2 entry serves only this one phone entry.
								phoneTag = null;
								break;
							}
							case 12: {	//Extra line
								// An extra line after phones closes the current element and also
								// resets title and address line, so the extra line begins a new
								// element with no address.
								if (pendingElement) {
									cImprintElement = new ImprintElement(name, title, line, imprintExtraLines, phoneList, phoneTagList, cDistance, cLatitude, cLongitude, searchUrl, -1);
									lastListPosition = elementList.size();
									if (cDistance > -1) {
										for (dd=0; dd<elementList.size(); dd++) {
											double eDistance = elementList.get(dd).getDistance();
											if (eDistance == -1 || eDistance > cDistance) {
												lastListPosition = dd;
												break;
											}
										}
									}
									elementList.add(lastListPosition, cImprintElement);
									imprintExtraLines = new ArrayList<String> ();
									phoneList = new ArrayList<String> ();
									phoneTagList = new ArrayList<String> ();
									cDistance = -1;
									cLatitude = Double.NaN;
									cLongitude = Double.NaN;
									foundAddress = false;
									title = null;
									line = null;
									pendingElement = false;
								}
								String extraLine = eobj.getString("t");
								if (extraLine != null) {
									extraLine = extraLine.replaceAll("<[B|b][R|r]>", " ").replaceAll("&nbsp;","").trim();
									if (extraLine.length() > 0) {
										imprintExtraLines.add(extraLine);
									}
								}
								// Lets phones that follow an extra line start a pending element.
								foundExtraLine = true;
								break;
							}
							case 13:
							case 154:
							case 157:
							case 228: {	//Listing banner
								// Listing banners are added only when s is present; w and h are
								// then required, and a missing one throws and ends the lookup with
								// null.
								if (eobj.has("s")) {
									String bannerTitle = eobj.has("t") ? eobj.getString("t") : null;
									String bURL = String.format("%s/sys/%s",MyGlobalApp.SearchImageServerURL,URLEncoder.encode(eobj.getString("s"),MyGlobalApp.ENCODING_CHARSET).replaceAll("\\+", "%20"));
									double width1 = eobj.getDouble("w");
									double height1 = eobj.getDouble("h");			
									listBannerList.add(new ImprintBanner(-1, bannerTitle, -1, bURL, width1, height1, null, null));
								}
								break;
							}
							case 15: {	//Email
								// email keeps the first value while emailLines joins every value
								// with newlines, so two entries give email equal to the first and
								// emailLines holding both on separate lines.
								if (email == null) email = eobj.getString("t");
								if (emailLines == null) {
									emailLines = email;
								} else {
									emailLines = String.format("%s\n%s", emailLines, eobj.getString("t"));
								}
								break;
							}
							case 16: {	//Website or social media link
								// Links are classified by the domain they contain; a link naming
								// none of the social or messaging domains is a website, where web
								// keeps the first one and webLines joins all of them with
								// newlines.
								if (eobj.has("t")) {
									String keyword = eobj.getString("t");
									if (keyword!= null && keyword.length()>0) {
										if (keyword.contains("facebook.com")) {
											if (!keyword.startsWith("http://") && !keyword.startsWith("https://")) {
												facebook = String.format("http://%s", keyword);
											}
											else facebook = keyword;
										} else if (keyword.contains("twitter.com")) {
											if (!keyword.startsWith("http://") && !keyword.startsWith("https://")) {
												twitter = String.format("http://%s", keyword);
											}
											else twitter = keyword;
										} else if (keyword.contains("linkedin.com")) {
											if (!keyword.startsWith("http://") && !keyword.startsWith("https://")) {
												linkedin = String.format("http://%s", keyword);
											}
											else linkedin = keyword;
										} else if (keyword.contains("instagram.com")) {
											if (!keyword.startsWith("http://") && !keyword.startsWith("https://")) {
												instagram = String.format("http://%s", keyword);
											}
											else instagram = keyword;
										} else if (!keyword.contains("whatsapp.com") && !keyword.contains("wa.me")) {
											if (web == null) 
											{
												web = eobj.getString("t");
												hasWebsite = true;
											}
											if (webLines == null) 
											{
												webLines = web;
											}
											else
											{
												webLines = String.format("%s\n%s", webLines, eobj.getString("t"));
											}
										} else {
											if (!keyword.startsWith("http://") && !keyword.startsWith("https://")) {
												whatsapp = String.format("http://%s", keyword);
											}
											else whatsapp = keyword;
										}
									}
								}
								break;
							}
							case 30: {	//Keywords
								String keyword = eobj.getString("t");
								// Duplicates are found by splitting the joined text on a semicolon
								// and space: pizza, pasta, pizza gives pizza; pasta.
								if (keywords == null)
									keywords = keyword;
								else if (!Arrays.asList(keywords.split("; ")).contains(keyword))
									keywords = String.format(Locale.getDefault(), "%s; %s", keywords, keyword);
								break;
							}
							case 31: {	//Slogan or specialties
								String sloganLine = eobj.getString("t").trim();
								// Slogan: Fresh daily; sets slogan to Fresh daily, overriding the
								// top-level slogan; any other line goes to certificateList, with a
								// unique selling proposition prefix renamed to Specialties:.
								if (sloganLine.startsWith("Slogan:"))
								{
									slogan = sloganLine.substring(sloganLine.indexOf(":")+1).trim();
									if (slogan.endsWith(";"))
									{
										slogan = slogan.substring(0,slogan.length()-1).trim();
									}
								} else {
									certificateList.add(sloganLine.replaceFirst("[U|u]nique [S|s]elling [P|p]roposition:", "Specialties:"));
								}
								break;
							}
							case 137:
							case 140:
							case 159: {	//Facebook
								String link = eobj.getString("t");
								// An empty or null link only clears facebook. Otherwise a
								// facebook: prefix is removed, a bare page name becomes a full
								// URL, and the link is added to socialSites unless socialSites
								// already contains facebook.com.
								if (link == null || link.length() <= 0) {
									facebook = link;
								} else {
									if (link.startsWith("facebook:")) {
										link = link.substring(9).trim();
									}
									if (!link.startsWith("http://") && !link.startsWith("https://")) {
										if (!link.startsWith("www.") && !link.startsWith("facebook.com")) {
											link = String.format("http://www.facebook.com/%s", link);
										} else {
											link = String.format("http://%s", link);
										}
									}
									facebook = link;
									if (!socialSites.contains("facebook.com")) {
										if (socialSites.length() == 0) {
											socialSites = link;
										} else {
											socialSites = String.format(Locale.getDefault(), "%s|%s", socialSites, link);
										}
									}
								}
								break;
							}
							case 138:
							case 141: {	//Twitter
								twitter = eobj.getString("t");
								// Same normalisation as the Facebook case, except that twitter
								// keeps the raw value even when it is empty.
								if (twitter != null && twitter.length() > 0) {
									if (twitter.startsWith("twitter:")) {
										twitter = twitter.substring(8).trim();
									}
									if (!twitter.startsWith("http://") && !twitter.startsWith("https://")) {
										if (!twitter.startsWith("www.") && !twitter.startsWith("twitter.com")) {
											twitter = String.format("http://www.twitter.com/%s", twitter);
										} else {
											twitter = String.format("http://%s", twitter);
										}
									}
									if (!socialSites.contains("twitter.com")) {
										if (socialSites.length() == 0) {
											socialSites = twitter;
										} else {
											socialSites = String.format(Locale.getDefault(), "%s|%s", socialSites, twitter);
										}
									}
								}
								break;
							}
							case 142: {	//LinkedIn
								linkedin = eobj.getString("t");
								if (linkedin != null && linkedin.length() > 0) {
									if (linkedin.startsWith("linkedin:")) {
										linkedin = linkedin.substring(9).trim();
									}
									if (!linkedin.startsWith("http://") && !linkedin.startsWith("https://")) {
										if (linkedin.contains("linkedin.com")) {
											linkedin = String.format("http://%s", linkedin);
										} else {
											linkedin = String.format("http://www.linkedin.com/%s", linkedin);
										}
									}
									if (!socialSites.contains("linkedin.com")) {
										if (socialSites.length() == 0) {
											socialSites = linkedin;
										} else {
											socialSites = String.format(Locale.getDefault(), "%s|%s", socialSites, linkedin);
										}
									}
								}
								break;
							}
							case 145: {	//Instagram
								String link = eobj.getString("t");
								if (link == null || link.length() <= 0) {
									instagram = link;
								} else {
									if (link.startsWith("instagram:")) {
										link = link.substring(10).trim();
									}
									if (!link.startsWith("http://") && !link.startsWith("https://")) {
										if (link.contains("instagram.com")) {
											link = String.format("http://%s", link);
										} else {
											link = String.format("http://www.instagram.com/%s", link);
										}
									}
									instagram = link;
									if (!socialSites.contains("instagram.com")) {
										if (socialSites.length() == 0) {
											socialSites = link;
										} else {
											socialSites = String.format(Locale.getDefault(), "%s|%s", socialSites, link);
										}
									}
								}
								break;
							}
							case 147: {	//WhatsApp
								String link = eobj.getString("t");
								if (link == null || link.length() <= 0) {
									whatsapp = link;
								} else {
									if (link.startsWith("whatsapp:")) {
										link = link.substring(9).trim();
									}
									if (!link.startsWith("http://") && !link.startsWith("https://")) {
										if (!link.contains("wa.me") && !link.contains("whatsapp.com")) {
											link = String.format("http://wa.me/%s", link);
										} else {
											link = String.format("http://%s", link);
										}
									}
									whatsapp = link;
									if (!socialSites.contains("wa.me") && !socialSites.contains("whatsapp.com")) {
										if (socialSites.length() == 0) {
											socialSites = link;
										} else {
											socialSites = String.format(Locale.getDefault(), "%s|%s", socialSites, link);
										}
									}
								}
								break;
							}
							case 153: {	//Description
								if (eobj.has("t"))	{
									// Replaces the top-level desc value and statement when the
									// entry has text.
									description = eobj.getString("t").replaceAll("&nbsp;", " ").replaceAll("\n", "<br>");
									statement = description;
								}
								break;
							}
							case 214: {
								if (eobj.has("t")) {
									// Type 214 text is preferred over the slogan as the profile
									// text built further down.
									descriptionMapMobile = eobj.getString("t").replaceAll("&nbsp;", " ").replaceAll("\n", "<br>");
								}
								break;
							}
							case 229: {	//Top banner
								String bannerTitle = eobj.has("t") ? eobj.getString("t") : null;
								// Top and bottom banners read s, w and h unconditionally, so an
								// entry missing any of them throws and the lookup returns null.
								String bURL = String.format("%s/sys/%s",MyGlobalApp.SearchImageServerURL,URLEncoder.encode(eobj.getString("s"),MyGlobalApp.ENCODING_CHARSET).replaceAll("\\+", "%20"));
								double width1 = eobj.getDouble("w");
								double height1 = eobj.getDouble("h");			
								topBannerList.add(new ImprintBanner(-1, bannerTitle, -1, bURL, width1, height1, null, null));
								break;
							}
							case 230: {	//Bottom banner
								String bannerTitle = eobj.has("t") ? eobj.getString("t") : null;
								String bURL = String.format("%s/sys/%s",MyGlobalApp.SearchImageServerURL,URLEncoder.encode(eobj.getString("s"),MyGlobalApp.ENCODING_CHARSET).replaceAll("\\+", "%20"));
								double width1 = eobj.getDouble("w");
								double height1 = eobj.getDouble("h");			
								bottomBannerList.add(new ImprintBanner(-1, bannerTitle, -1, bURL, width1, height1, null, null));
								break;
							}
							default:
								break;
						}
					}
				}
				//Imprint elements ----------- END --------------

				if (emailLines != null && emailLines.length() > 0) {
					// Email and then Web are inserted at index 0, so certificateList ends up as
					// Web, Email, the slogan-section lines, social sites, keywords.
					certificateList.add(0, String.format("Email: %s", emailLines));
				}
				if (webLines != null && webLines.length() > 0) {
					certificateList.add(0, String.format("Web: %s", webLines));
				}
				if (socialSites != null && socialSites.length() > 0) {
					// The label text comes from the SocialMediaSites string resource.
					certificateList.add(String.format("%s: %s", getApplicationContext().getString(R.string.SocialMediaSites), socialSites));
				}
				if (keywords != null && keywords.length() > 0) {
					// The singular label is used unless the joined keywords contain a semicolon.
					if (keywords.contains(";"))
						certificateList.add(String.format(Locale.getDefault(), "Keywords: %s", keywords));
					else
						certificateList.add(String.format(Locale.getDefault(), "Keyword: %s", keywords));
				}

				// Top-level social keys are normalised again here and override the per-network
				// fields set from elements, while socialSites already holds links from both
				// sources.
				if (rootLstObject.has("facebook")) {
					facebook = rootLstObject.getString("facebook");
					if (facebook != null && facebook.length() > 0) {
						if (facebook.startsWith("facebook:")) facebook = facebook.substring(9).trim();
						if (!facebook.startsWith("http://") && !facebook.startsWith("https://")) {
							if (!facebook.startsWith("www.") && !facebook.startsWith("facebook.com")) {
								facebook = String.format("http://www.facebook.com/%s", facebook);
							} else facebook = String.format("http://%s", facebook);
						}
					}
				}
				if (rootLstObject.has("twitter")) {
					twitter = rootLstObject.getString("twitter");
					if (twitter != null && twitter.length() > 0) {
						if (twitter.startsWith("twitter:")) twitter = twitter.substring(8).trim();
						if (!twitter.startsWith("http://") && !twitter.startsWith("https://")) {
							if (!twitter.startsWith("www.") && !twitter.startsWith("twitter.com")) {
								twitter = String.format("http://www.twitter.com/%s", twitter);
							} else twitter = String.format("http://%s", twitter);
						}
					}
				}
				if (rootLstObject.has("linkedin")) {
					linkedin = rootLstObject.getString("linkedin");
					if (linkedin != null && linkedin.length() > 0) {
						if (linkedin.startsWith("linkedin:")) linkedin = linkedin.substring(9).trim();
						if (!linkedin.startsWith("http://") && !linkedin.startsWith("https://")) {
							if (!linkedin.startsWith("www.") && !linkedin.startsWith("linkedin.com")) {
								linkedin = String.format("http://www.linkedin.com/%s", linkedin);
							} else linkedin = String.format("http://%s", linkedin);
						}
					}
				}
				if (rootLstObject.has("instagram")) {
					instagram = rootLstObject.getString("instagram");
					if (instagram != null && instagram.length() > 0) {
						if (instagram.startsWith("instagram:")) instagram = instagram.substring(10).trim();
						if (!instagram.startsWith("http://") && !instagram.startsWith("https://")) {
							if (!instagram.startsWith("www.") && !instagram.startsWith("instagram.com")) {
								instagram = String.format("http://www.instagram.com/%s", instagram);
							} else instagram = String.format("http://%s", instagram);
						}
					}
				}
				if (rootLstObject.has("whatsapp")) {
					whatsapp = rootLstObject.getString("whatsapp");
					if (whatsapp != null && whatsapp.length() > 0) {
						if (whatsapp.startsWith("whatsapp:")) whatsapp = whatsapp.substring(9).trim();
						if (!whatsapp.startsWith("http://") && !whatsapp.startsWith("https://")) {
							if (!whatsapp.startsWith("api.whatsapp.com") && !whatsapp.startsWith("wa.me")) {
								whatsapp = String.format("http://wa.me/%s", whatsapp);
							} else whatsapp = String.format("http://%s", whatsapp);
						}
					}
				}

				//Number the elements that have a location
				int geoIndex = 0;
				// Elements with a positive distance get consecutive indices 0, 1, 2 in list order;
				// since the list is distance-ordered, the nearest located element gets 0.
				for (k = 0; k < elementList.size(); k++) {
					ImprintElement gElement = elementList.get(k);
					if (gElement.getDistance() > 0) {
						gElement.setGeoLocationIndex(geoIndex);
						geoIndex++;
					}
				}

				// A matching listing that produced no element is skipped, and the search continues
				// with the next listing.
				if (elementList.size() <= 0) continue;

				// The first element, which is the nearest located one whenever any has a distance,
				// supplies the summary address, phone, coordinates and distance.
				ImprintElement tElement = elementList.get(0);
				String tStreet = tElement.getStreet();
				String tCityStateZip = tElement.getCityStateZip();
				String tPhone = null;
				
				ArrayList<String> tPhoneList = tElement.getPhoneList();
				if (tPhoneList!=null && tPhoneList.size()>0) {
					// Picks the first number whose tag is not Fax; if every number is a fax, the
					// loop ends on the last one and it is shown with a Fax: prefix. Example: tags
					// [Fax, Main] pick the second number, and a single Fax entry 555-0101 gives
					// Fax: 555-0101.
					String tPhoneTag = null;
					//Take the first number that is not a fax
					for(int ia=0; ia<tPhoneList.size(); ia++) {
						tPhone = tPhoneList.get(ia);
						tPhoneTag = tElement.getPhoneTagList().get(ia);
						if (tPhoneTag == null || !tPhoneTag.equalsIgnoreCase("Fax")) break;
					}
					if (tPhoneTag!=null && tPhoneTag.equalsIgnoreCase("Fax")) {
						tPhone = String.format("Fax: %s", tPhone);
					}
				}
				
				double tLat = Double.NaN;
				double tLng = Double.NaN;
				// Coordinates are passed on only when the element has a distance; otherwise both
				// stay NaN.
				if (tElement.getDistance() > -1) {
					tLat = tElement.getLat();
					tLng = tElement.getLng();
				}
				distance = tElement.getDistance();

				ArrayList<String> keywordList = new ArrayList<String>();
				// Keywords start with h, then add ha and heads entries while skipping
				// case-insensitive duplicates, so Pizza followed by pizza keeps only Pizza.
				if (oname != null && oname.length() > 0) {
					keywordList.add(oname);
				}
				
				if (rootLstObject.has("ha")) {
					JSONArray keyWordArray = rootLstObject.getJSONArray("ha");
					k = 0;
					while (k < keyWordArray.length())	{
						String cKeyword = keyWordArray.getString(k).replaceAll("&nbsp;", " ").trim();
						boolean found = false;
						for (m=0; m<keywordList.size(); m++) {
							if (cKeyword.equalsIgnoreCase(keywordList.get(m))) {
								found = true;
								break;
							}
						}

						if (!found) keywordList.add(cKeyword);
						k += 1;
					}
				}

				if (rootLstObject.has("heads")) {
					JSONArray keyWordArray = rootLstObject.getJSONArray("heads");
					k = 0;
					while (k < keyWordArray.length())	{
						String cKeyword = keyWordArray.getString(k).replaceAll("&nbsp;", " ").trim();
						boolean found = false;
						for (m=0; m<keywordList.size(); m++) {
							if (cKeyword.equalsIgnoreCase(keywordList.get(m))) {
								found = true;
								break;
							}
						}

						if (!found) keywordList.add(cKeyword);
						k += 1;
					}
				}

				// An empty or absent type 214 text falls back to the slogan, which may itself be
				// null.
				String profileText = (descriptionMapMobile != null && descriptionMapMobile.length() != 0) ? descriptionMapMobile : slogan;

				Imprint myImprint = new Imprint(name, keywordList, slogan, description, searchUrl, distance, listingType, listingType, tStreet, tCityStateZip, tPhone, tLat, tLng, hasWebsite, hasPicture, false, false,
						couponList, photoList, statement, adList, web, email, menuList, videoURL, isYouTubeVideo, -1, elementList, certificateList, listBannerList,
						topBannerList, bottomBannerList, null, listingID, mboardURL, verified, null, facebook, twitter, linkedin, instagram, whatsapp, isPaid, sectionID, noreview, profileText);

				// Returns at the first listing whose name matches and which has at least one
				// element.
				return myImprint;
			}
    		return null;
		}catch (Exception ex)
		{
			ex.printStackTrace();
			return null;
		}
	}
	
    /**
     * Touches on the activity's window go to the same detector as touches on the lists and
     * buttons.
     */
    @Override
    public boolean onTouchEvent(MotionEvent me) {
    	return mGestureDetector.onTouchEvent(me);
    }
    
	@Override
	public boolean onDown(MotionEvent arg0) {
		return false;
	}

	/**
	 * Closes the screen on a left-to-right swipe. Vertical travel over 250 px cancels; otherwise
	 * rightward travel over 120 px with horizontal speed above 100 px/s finishes the activity and
	 * consumes the fling. Example: a fast 200 px rightward swipe with 40 px vertical drift closes
	 * the screen, and the same swipe leftward returns false.
	 */
	@Override
	public boolean onFling(MotionEvent event1, MotionEvent event2, float velocityX, float velocityY) {
		try	{
			if (Math.abs(event1.getY() - event2.getY()) > 250.0F) return false;
			if(event1.getX() - event2.getX() > 120.0F && Math.abs(velocityX) > 100.0F) {
			} else if(event2.getX() - event1.getX() > 120.0F && Math.abs(velocityX) > 100.0F) {
				if (mEnableGoogleAnalytics) {
					mTracker.send(new HitBuilders.EventBuilder().setCategory("GestureDetector Category").setAction("onFling").setLabel("Go Back").build());	
				}
				finish();
				return true;
			} else if(event1.getY() - event2.getY() > 120.0F && Math.abs(velocityX) > 100.0F) {
			} else if(event2.getY() - event1.getY() > 120.0F && Math.abs(velocityX) > 100.0F) {
			}			
		}
		catch (Exception e){	}
		
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	/**
	 * Returning the detector's result lets taps pass through, since onDown and onSingleTapUp
	 * return false, while a fling that closes the screen returns true.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return mGestureDetector.onTouchEvent(event);
	}
	
	/**
	 * Posted by the favorite click's worker thread after the lookup, whether or not it succeeded.
	 * With an imprint it opens ProfileActivity carrying the imprint bundle, the favorite's stored
	 * URL and PageSearchType 0; in either case it hides the spinner that the click showed.
	 */
	final Runnable mPopImprintProfile = new Runnable() {
		public void run() {
			if (myImprint != null) {
				Intent i = new Intent(FavoriteActivity.this, ProfileActivity.class);
				
				Bundle imprintBundle = myImprint.toBundle();
				imprintBundle.putString("LoadingImprintCategoryList", myImprintCategoryURL);
				imprintBundle.putInt("PageSearchType", 0);
				
				i.putExtras(imprintBundle);
				startActivity(i);
			}
			
			mProgressbar.setVisibility(View.INVISIBLE);
		}
	};
	
	/**
	 * Online means an active network that is both available and connected; with no active network
	 * the method returns false.
	 */
	private boolean checkInternetConnection()		{
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		
        return cm.getActiveNetworkInfo() != null 
		          && cm.getActiveNetworkInfo().isAvailable() 
		          && cm.getActiveNetworkInfo().isConnected();
	}
	
    /**
     * Flat approximation between two points given in degrees: y is the latitude difference, x the
     * longitude difference scaled by the cosine of the target latitude, and the straight-line
     * length is multiplied by 69.172 and mLengthFactor. Example: from (0,0) to (1,0), y is 1 and x
     * is 0, giving 69.172 times mLengthFactor.
     */
    private double calculateDistance(double sourceLatitude, double sourceLongitude, double targetLatitude, double targerLongitude)
    {

	    double y = targetLatitude - sourceLatitude;
	    double x = (targerLongitude - sourceLongitude) * Math.cos((float)(targetLatitude * Math.PI / 180));
	
	    double distance = Math.sqrt((float)(y*y+x*x)) *69.172 * MyGlobalApp.mLengthFactor;
	    return distance;
    }	
    
	/**
	 * Adapter and click handler for past searches; it holds the user-filtered list built in
	 * onResume.
	 */
	class SearchHistoryListAdapter extends BaseAdapter implements OnItemClickListener {
		private final ArrayList<SearchHistory> mItems;
		private final LayoutInflater mInflater;

		public SearchHistoryListAdapter(ArrayList<SearchHistory> items)	{
			mItems = items;
			mInflater = (LayoutInflater) FavoriteActivity.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

	    @Override
	    public int getCount() 	{
	    	if (mItems == null) return 0;
	        return mItems.size();
	    }

	    /**
	     * getItem returns the position itself rather than the entry; the click handlers in this
	     * class index mItems directly.
	     */
	    @Override
	    public Object getItem(int position) 	{
	        return position;
	    }

	    @Override
	    public long getItemId(int position) 	{
	    	return position;
	    }


	    @Override
	    public View getView(int cPosition, View convertView, ViewGroup parent) 
	    {
			ViewHistoryListHolder holder;

			// Rows are recycled: a new row stores its holder under R.id.tag_search_history and a
			// reused row reads it back, so inflating and tagging must stay together.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.history_list_row, null);
				holder = new ViewHistoryListHolder();
				holder.keywordView = (TextView) convertView.findViewById(R.id.search_keyword);
				holder.addressView = (TextView) convertView.findViewById(R.id.search_city);
				holder.dateView = (TextView) convertView.findViewById(R.id.search_date);
				convertView.setTag(R.id.tag_search_history, holder);
			} else {
				holder = (ViewHistoryListHolder) convertView.getTag(R.id.tag_search_history);
			}

			// For a position outside the list the recycled row keeps whatever text it showed
			// before.
			if (cPosition >= 0 && cPosition < mItems.size())		{
				SearchHistory sHistory = mItems.get(cPosition);
				
				String keyword = sHistory.getWord();
				holder.keywordView.setText(keyword);
				
				String city = sHistory.getCity();	
				holder.addressView.setText(city);
				// The city is set but the view is hidden, so a row shows only the keyword and the
				// time.
				holder.addressView.setVisibility(View.GONE);
				
				String postTime = sHistory.getPostTime();			
				holder.dateView.setText(postTime);
				
			}

			return convertView;
		}

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
			
			// The search reruns through globals: the keyword goes into mSearchKeyword and
			// mRefreshSearch is raised before ListMapActivity starts; the bundle passed along is
			// empty.
			MyGlobalApp.mSearchKeyword = mItems.get(position).getWord();
			MyGlobalApp.mRefreshSearch =  true;
			Intent intent = new Intent(FavoriteActivity.this, ListMapActivity.class);
			Bundle mapBundle = new Bundle();
			
			intent.putExtras(mapBundle);
			startActivity(intent);
		}
	}	
	
	/**
	 * Adapter for saved businesses; its list is the global favorites list object itself, so a
	 * removal through either reference affects both.
	 */
	class ImprintFavoriteListAdapter extends BaseAdapter implements OnItemClickListener {
		private final ArrayList<FavoriteItem> mItems;
		private final LayoutInflater mInflater;

		public ImprintFavoriteListAdapter(ArrayList<FavoriteItem> items)	{
			mItems = items;
			mInflater = (LayoutInflater) FavoriteActivity.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

	    @Override
	    public int getCount() 	{
	    	if (mItems == null) return 0;
	        return mItems.size();
	    }

	    @Override
	    public Object getItem(int position) 	{
	        return position;
	    }

	    @Override
	    public long getItemId(int position) 	{
	    	return position;
	    }


	    @Override
	    public View getView(int cPosition, View convertView, ViewGroup parent) 
	    {
			ViewFavoriteListHolder holder;

			// Same recycling scheme as the history rows, with the holder stored under
			// R.id.tag_favorite.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.favorire_list_row, null);
				holder = new ViewFavoriteListHolder();
				holder.titleView = (TextView) convertView.findViewById(R.id.imprint_title);
				holder.addressView = (TextView) convertView.findViewById(R.id.imprint_address);
				holder.phoneView = (TextView) convertView.findViewById(R.id.imprint_phone);
				holder.deleteButton = (ImageView) convertView.findViewById(R.id.favorite_delete);
				convertView.setTag(R.id.tag_favorite, holder);
			} else {
				holder = (ViewFavoriteListHolder) convertView.getTag(R.id.tag_favorite);
			}

			if (cPosition >= 0 && cPosition < mItems.size())		{
			
				FavoriteItem cFavoriteItem = mItems.get(cPosition);
				
				final String imprintTitle = cFavoriteItem.getName();
				
				holder.titleView.setText(imprintTitle);
				
				//***********************Address
				String address = cFavoriteItem.getStreet();
				// The address joins the street and city line with a space, or uses whichever one
				// exists: A St and B Town give A St B Town.
				if (address == null || address.length()==0) address = cFavoriteItem.getCityStateZip();
				else if (cFavoriteItem.getCityStateZip() !=null && cFavoriteItem.getCityStateZip().length()>0) {
					address = String.format("%s %s", address, cFavoriteItem.getCityStateZip());
				}
				
				ViewGroup.LayoutParams params = holder.addressView.getLayoutParams();	
				
				// Empty fields collapse to height 0 instead of GONE; the height is set back to
				// WRAP_CONTENT when data exists, because a recycled row may arrive collapsed.
				if (address != null && address.length() > 0) {
					holder.addressView.setText(address);
					params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
				} else  params.height = 0; 				
				holder.addressView.setLayoutParams(params);				
				
				
				final String phoneNumber = cFavoriteItem.getPhone();
				params = holder.phoneView.getLayoutParams();
				
				if (phoneNumber != null && phoneNumber.length()>0) {
					holder.phoneView.setText(phoneNumber);
					params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
					//Add phone call option
					holder.phoneView.setOnClickListener(new OnClickListener() {
						// The number is reduced by removing the word Mobile and every character
						// that is not a letter or digit: Mobile (555) 123-4567 becomes 5551234567.
						public void onClick(View v) {
							
							try {
								if (mEnableGoogleAnalytics) {
									mTracker.send(new HitBuilders.EventBuilder().setCategory("Phone Call").setAction("Click").setLabel(phoneNumber).build());
								}
								
								// For PUB_ID 1015 with APP_ID 16 a dialog offers local,
								// international or cancel, and the handler returns without
								// dialing; every other app dials directly below.
								if (1015 == MyGlobalApp.PUB_ID && MyGlobalApp.APP_ID == 16) {
									//Pop phone call options
									if (!isFinishing()) {
										final AlertDialog phoneAlertDialog = new AlertDialog.Builder(FavoriteActivity.this).create();
										phoneAlertDialog.setTitle("Do you want to call ?");	
										phoneAlertDialog.setMessage(phoneNumber);
										
										View ll = getLayoutInflater().inflate(R.layout.phone_option, null);
										Button localCall = (Button)ll.findViewById(R.id.phone_call_local);
										localCall.setOnClickListener(new OnClickListener()	{
											public void onClick(View v) {
												try {
													String phoneNumberCall = phoneNumber.replace("Mobile", "").replaceAll("[^a-zA-Z0-9]", "");

													if (MyGlobalApp.SETTING_CALL_COUNTRY_CODE != null && MyGlobalApp.SETTING_CALL_COUNTRY_CODE.length() > 0) {
														// Local call: a ten-character number that starts
														// with SETTING_CALL_COUNTRY_CODE has that code
														// removed before dialing.
														if (phoneNumberCall.length() == 10 && phoneNumberCall.startsWith(MyGlobalApp.SETTING_CALL_COUNTRY_CODE)) {
															phoneNumberCall = phoneNumberCall.substring(MyGlobalApp.SETTING_CALL_COUNTRY_CODE.length());
														}
													}
													
													if (MyGlobalApp.mLorbelixTrackDomain != null && MyGlobalApp.mLorbelixTrackDomain.length()>0) {
														LorbelixTracker tracker = Lorbelix.getInstance(FavoriteActivity.this).getTracker(MyGlobalApp.mLorbelixTrackDomain);
														
														LorbelixEvent event = new LorbelixEvent("phonecall");
														event.setEventProperty("view", "FavoriteActivity");
														event.setEventProperty("title", imprintTitle);
														event.setEventProperty("domain", "app.example");
														event.setEventProperty("version", "android");
														event.setEventProperty("number", phoneNumberCall);
														tracker.trackEvent(event);
													}
													
													
													startActivityForResult(Intent.parseUri("tel:" + phoneNumberCall, 0), 3456);
													
													Bundle bundle = new Bundle();
													bundle.putString("business_name", imprintTitle);
													bundle.putString("phone_number", phoneNumber);
													mFirebaseAnalytics.logEvent("click_to_call", bundle);

													LogEvent.log(MyGlobalApp.SearchServerURL, MyGlobalApp.DomainDeviceID, 0, 7, "8", "0", phoneNumber);
													phoneAlertDialog.dismiss();
												} catch (Exception ed) {}
											}
										});
										
										Button internationalCall = (Button)ll.findViewById(R.id.phone_call_international);
										internationalCall.setOnClickListener(new OnClickListener()	{
											public void onClick(View v) {
												try {
													String phoneNumberCall = phoneNumber.replace("Mobile", "").replaceAll("[^a-zA-Z0-9]", "");
													
													if (MyGlobalApp.mLorbelixTrackDomain != null && MyGlobalApp.mLorbelixTrackDomain.length()>0) {
														LorbelixTracker tracker = Lorbelix.getInstance(FavoriteActivity.this).getTracker(MyGlobalApp.mLorbelixTrackDomain);
														
														LorbelixEvent event = new LorbelixEvent("phonecall");
														event.setEventProperty("view", "FavoriteActivity");
														event.setEventProperty("title", imprintTitle);
														event.setEventProperty("domain", "app.example");
														event.setEventProperty("version", "android");
														event.setEventProperty("number", phoneNumberCall);
														tracker.trackEvent(event);
													}
													
													// International call: the digits are dialed after
													// SETTING_CALL_INTERNATIONAL_PREFIX, with no
													// country-code removal.
													phoneNumberCall = String.format("tel:%s%s", MyGlobalApp.SETTING_CALL_INTERNATIONAL_PREFIX, phoneNumberCall);
													
													startActivityForResult(Intent.parseUri(phoneNumberCall, 0), 3456);
													
													Bundle bundle = new Bundle();
													bundle.putString("business_name", imprintTitle);
													bundle.putString("phone_number", phoneNumber);
													mFirebaseAnalytics.logEvent("click_to_call", bundle);													
													
													LogEvent.log(MyGlobalApp.SearchServerURL, MyGlobalApp.DomainDeviceID, 0, 7, "8", "0", phoneNumber);
													phoneAlertDialog.dismiss();
												} catch (Exception ed) {}
											}
										});
										
										
										Button cancelCall = (Button)ll.findViewById(R.id.phone_call_cancel);
										cancelCall.setOnClickListener(new OnClickListener()	{
											public void onClick(View v) {
												try {
													phoneAlertDialog.dismiss();
												} catch (Exception ed) {}
											}
										});
										phoneAlertDialog.setView(ll);
										phoneAlertDialog.show();								
									}
									return;
								}
								
								String phoneNumberCall = phoneNumber.replace("Mobile", "").replaceAll("[^a-zA-Z0-9]", "");
								
								// Ten-digit numbers gain a leading 1, except for PUB_ID 1015 with
								// APP_ID 5, 2, 18 or 19. Example: 5551234567 becomes 15551234567.
								if (MyGlobalApp.PUB_ID != 1015 || (MyGlobalApp.APP_ID !=5 && MyGlobalApp.APP_ID !=2 && MyGlobalApp.APP_ID != 18 && MyGlobalApp.APP_ID != 19)) {
								
									//Ten digit numbers get the leading 1
									if (phoneNumberCall.length()==10)  phoneNumberCall = String.format("1%s", phoneNumberCall);
								}
								
								if (MyGlobalApp.mLorbelixTrackDomain != null && MyGlobalApp.mLorbelixTrackDomain.length()>0) {
									LorbelixTracker tracker = Lorbelix.getInstance(FavoriteActivity.this).getTracker(MyGlobalApp.mLorbelixTrackDomain);
									
									LorbelixEvent event = new LorbelixEvent("phonecall");
									event.setEventProperty("view", "FavoriteActivity");
									event.setEventProperty("title", imprintTitle);
									event.setEventProperty("domain", "app.example");
									event.setEventProperty("version", "android");
									event.setEventProperty("number", phoneNumberCall);
									tracker.trackEvent(event);
								}
								
								// With international calling enabled and at least ten characters,
								// the prefix goes in front, after APP_ID 19 drops one leading 0;
								// otherwise a plain tel: URI is built. Example: 15551234567 with
								// prefix P gives tel:P15551234567.
								if (MyGlobalApp.SETTING_CALL_ENABLE_INTERNATIONAL && phoneNumberCall.length()>=10) {
									
									if (MyGlobalApp.APP_ID == 19 && phoneNumberCall.startsWith("0")) phoneNumberCall = phoneNumberCall.substring(1);
									
									phoneNumberCall = String.format("tel:%s%s", MyGlobalApp.SETTING_CALL_INTERNATIONAL_PREFIX, phoneNumberCall);
									
								} else {
									phoneNumberCall = String.format("tel:%s", phoneNumberCall);
								}
								
								// Intent.parseUri turns the tel: text into a view intent for the
								// dialer; any failure, including no activity able to handle it, is
								// swallowed by the empty catch.
								startActivityForResult(Intent.parseUri(phoneNumberCall, 0), 3456);
								
								Bundle bundle = new Bundle();
								bundle.putString("business_name", imprintTitle);
								bundle.putString("phone_number", phoneNumber);
								mFirebaseAnalytics.logEvent("click_to_call", bundle);								
								
								LogEvent.log(MyGlobalApp.SearchServerURL, MyGlobalApp.DomainDeviceID, 0, 7, "8", "0", phoneNumber);
							} catch (Exception ex) {}
						}
					});
				} else {
					params.height = 0;
				}
				holder.phoneView.setLayoutParams(params);				
				
				//***********************
				holder.deleteButton.setOnClickListener(new OnClickListener()	{
					public void onClick(View v) {
						// A new delete listener is set on every bind, so a recycled row always
						// deletes the item it currently shows.
						if(!isFinishing())	{
							
							AlertDialog alertDialog = new AlertDialog.Builder(FavoriteActivity.this).create();
							alertDialog.setMessage("Are you sure to delete this item?");
							
							alertDialog.setButton(AlertDialog.BUTTON_POSITIVE,"Delete", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which)  {
									try {
										
										if (mEnableGoogleAnalytics) {
											mTracker.send(new HitBuilders.EventBuilder().setCategory("Button Category").setAction("Click").setLabel("Delete Favorite Business").build());
										}
										
										FavoriteItem cFavorite;
										// Removes the first global favorite with the same user ID,
										// name and phone, ignoring case, and saves the list. A
										// null name or phone on a compared entry throws into the
										// catch below, which skips the server call and the
										// refresh.
										boolean cFavoriteFound = false;
										
										//remove from the global favorite list
										for (int i=0; i<MyGlobalApp.mFavoriteList.size(); i++) {
											cFavorite = MyGlobalApp.mFavoriteList.get(i);
											if (cFavorite.getUserID() == cFavoriteItem.getUserID() && cFavorite.getName().equalsIgnoreCase(cFavoriteItem.getName()) && cFavorite.getPhone().equalsIgnoreCase(cFavoriteItem.getPhone())) {
												cFavoriteFound = true;
												MyGlobalApp.mFavoriteList.remove(i);
												MyGlobalApp.saveFavoriteList(MyGlobalApp.mFavoriteList);
												break;
											}
										}
										
										// The server delete runs only for a logged-in user and
										// uses the item's favorite ID. When the match above failed
										// the row is removed by position instead; when it
										// succeeded, removing it from the shared global list
										// already removed the row.
										if (MyGlobalApp.mLoginGlobalUser.getUserID() > 0) {

											String url = String.format("%s?pubid=%d&appid=%d&action=delete&userid=%d&favoriteid=%d", 
													MyGlobalApp.FavoritesURL,
													MyGlobalApp.PUB_ID,
													MyGlobalApp.APP_ID,
													MyGlobalApp.mLoginGlobalUser.getUserID(),
													cFavoriteItem.getFavoriteID());
											
											mFavoriteDeleteTask  dtask = new mFavoriteDeleteTask();
											dtask.execute(new String[] {url});		
											
											if (!cFavoriteFound) mItems.remove(cPosition);
										}
										
										// Refreshes through the field, which onResume or the fetch
										// set to the adapter bound to the business list.
										isImprintListAdapter.notifyDataSetChanged();
									} catch (Exception e) {
						                Log.e("Error", e.toString());
					    		    }
			  					   dialog.dismiss();
								}
							});

							alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE,"Cancel", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							});
							alertDialog.show();
						}
					}
				});						

				//***********************
				
			}

			return convertView;
		}

		@Override
		public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
			
			// Shows the spinner, then fetches the full profile on a new thread because
			// getBusinessImprintData performs network I/O; mPopImprintProfile hides the spinner
			// afterward.
			mProgressbar.setVisibility(View.VISIBLE);
			
			final FavoriteItem bImprintBusiness = mItems.get(position);
			if (mEnableGoogleAnalytics) {
				mTracker.send(new HitBuilders.EventBuilder().setCategory("AdapterView Category").setAction("ItemClick").setLabel("SearchFavoriteListView").build());	
			}
			new Thread() {
			    public void run() {
			    	try
			    	{
			    		// The stored profile URL is URL-decoded before the request, while
			    		// myImprintCategoryURL keeps the stored form.
			    		String searchURL = URLDecoder.decode(bImprintBusiness.getSearchUrl(), MyGlobalApp.ENCODING_CHARSET);
						myImprint = getBusinessImprintData(bImprintBusiness.getName(), searchURL);
			    		
						myImprintCategoryURL = bImprintBusiness.getSearchUrl();
						
			    		// After a failed lookup the notice is posted first; mPopImprintProfile is
			    		// still posted afterward and, with myImprint null, only hides the spinner.
			    		if (myImprint==null && !isFinishing())		{
			    			// Dialogs must be created on the UI thread
			    			mGlobalDataHandler.post(new Runnable() {
			    				public void run() {
						    		AlertDialog obAlertDialog = new AlertDialog.Builder(FavoriteActivity.this).create();
						    		obAlertDialog.setMessage("This Imprint does not exist any more!");
						    		obAlertDialog.setButton(AlertDialog.BUTTON_POSITIVE,"OK", new DialogInterface.OnClickListener() {
						    			public void onClick(DialogInterface dialog, int which)  {
						    				dialog.dismiss();
						    			}
						    		});					
							   		obAlertDialog.show();	
			    				}
			    			});
			    		}
			    	} catch (Exception ex) {
			    		ex.printStackTrace();
			    	}
			    	// Posted even after an exception, so the spinner is hidden on every path
			    	// through this thread.
			    	mGlobalDataHandler.post(mPopImprintProfile);
			    }
			}.start();
			
		}
	}
	
	
	/**
	 * Adapter for saved deals; its list is the filtered list built in onResume, separate from the
	 * global one, so a deletion updates both lists explicitly.
	 */
	class CouponFavoriteListAdapter extends BaseAdapter implements OnItemClickListener {
		private final ArrayList<FavoriteImprintCoupon> mItems;
		private final LayoutInflater mInflater;
		
		public CouponFavoriteListAdapter(ArrayList<FavoriteImprintCoupon> items)	{
			mItems = items;
			mInflater = (LayoutInflater) FavoriteActivity.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

	    @Override
	    public int getCount() 	{

	    	if (mItems == null) return 0;
	        return mItems.size();
	    }

	    @Override
	    public Object getItem(int position) 	{
	        return position;
	    }

	    @Override
	    public long getItemId(int position) 	{
	    	return position;
	    }


	    @Override
	    public View getView(int cPosition, View convertView, ViewGroup parent) 
	    {
			ViewCouponListHolder holder;

			// Same recycling scheme, with the holder stored under R.id.tag_coupon.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.favorite_deal_list_row, null);
				holder = new ViewCouponListHolder();
				holder.titleView = (TextView) convertView.findViewById(R.id.imprint_title);
				holder.headlineView = (TextView) convertView.findViewById(R.id.coupon_headline);	
				holder.categoryView = (TextView) convertView.findViewById(R.id.imprint_category);
				holder.imprintDistanceView = (TextView) convertView.findViewById(R.id.imprint_distance);		
				holder.deleteButton = (ImageView) convertView.findViewById(R.id.favorite_coupon);
				convertView.setTag(R.id.tag_coupon, holder);
			} else {
				holder = (ViewCouponListHolder) convertView.getTag(R.id.tag_coupon);
			}

			if (cPosition >= 0 && cPosition < mItems.size())		{
				
				FavoriteImprintCoupon cImprintCoupon = mItems.get(cPosition);
				String title = cImprintCoupon.getName();
				
				holder.titleView.setText(title);
									
				//***********************
				String headline = cImprintCoupon.getHeadline();
				ViewGroup.LayoutParams params = holder.headlineView.getLayoutParams();
					
				// Headline and category collapse to height 0 when empty and are restored to
				// WRAP_CONTENT for recycled rows.
				if (headline !=null && headline.length()>0) {
					holder.headlineView.setText(headline);
					params.height = ViewGroup.LayoutParams.WRAP_CONTENT;  
				} else {
					params.height = 0;
				}
				holder.headlineView.setLayoutParams(params);		
				
				//**********************
				String category = cImprintCoupon.getHeading();							
				params = holder.categoryView.getLayoutParams();
					
				if (category !=null && category.length()>0) {
					holder.categoryView.setText(category);
					params.height = ViewGroup.LayoutParams.WRAP_CONTENT;  
				} else {
					params.height = 0;
				}
				holder.categoryView.setLayoutParams(params);		
				
				//********************** distance
				double distance = cImprintCoupon.getDistance();	
				params = holder.imprintDistanceView.getLayoutParams();			
				
				// A negative distance hides the view by giving it zero size. Otherwise the value
				// gets 0.005 added and is shown with one decimal, in miles below 5000 or
				// kilometres below 8046.72, with a capped label above those. Example: 2.347
				// becomes 2.352 and shows 2.4 mi, where plain formatting would show 2.3 mi.
				if (distance<0) {
					params.width = 0;
					params.height = 0;
				} else {
					String distanceStr;
					if (MyGlobalApp.mShowDistanceMile) {
						if (distance>=0 && distance<5000) {
							distanceStr = String.format("%.1f mi", distance + 0.005);
						} else distanceStr = "5000+ mi";
					} else {
						if (distance >= 0 && distance < 8046.72) {
							distanceStr = String.format("%.1f km", distance + 0.005);
						} else distanceStr = "8046+ km";
					}
							
					holder.imprintDistanceView.setText(distanceStr);
					params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
					params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
				}
				holder.imprintDistanceView.setLayoutParams(params);		
				
				//***********************
				holder.deleteButton.setOnClickListener(new OnClickListener()	{
					public void onClick(View v) {
						// The prompt says notification instead of deal for PUB_ID 1015.
						if(!isFinishing())	{
							String question;
							if (1015 == MyGlobalApp.PUB_ID) {
								question = "Are you sure to delete this notification?";
							} else
								question = "Are you sure to delete this deal?";
							AlertDialog alertDialog = new AlertDialog.Builder(FavoriteActivity.this).create();
							alertDialog.setMessage(question);
							alertDialog.setButton(AlertDialog.BUTTON_POSITIVE,"Delete", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which)  {
									try { 

										if (mEnableGoogleAnalytics) {
											mTracker.send(new HitBuilders.EventBuilder().setCategory("Button Category").setAction("Click").setLabel("Delete Deal").build());
										}
										//Remove from the global list
										FavoriteImprintCoupon cCoupon;
										// Matches by user ID and coupon ID, removes the first
										// match from the global list and saves it; the row is then
										// removed by position from this adapter's own list.
										for (int i=0; i<MyGlobalApp.mFavoriteImprintCouponList.size(); i++) {
											cCoupon = MyGlobalApp.mFavoriteImprintCouponList.get(i);
											if (cCoupon.getUserID() == cImprintCoupon.getUserID() && cCoupon.getCouponID() == cImprintCoupon.getCouponID()) {
												MyGlobalApp.mFavoriteImprintCouponList.remove(i);
												MyGlobalApp.saveFavoriteCouponList(MyGlobalApp.mFavoriteImprintCouponList);
												break;
											}
										}										
										
										//Remove from the current list
										mItems.remove(cPosition);

										isDealListAdapter.notifyDataSetChanged();
										
									} catch (Exception e) {
						                Log.e("Error", e.toString());
					    		    }
			  					   dialog.dismiss();
								}
							});
							alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE,"Cancel", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							});
							alertDialog.show();
						}
     				}
     			});						

			}

			return convertView;
		}

		@Override
		public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
			FavoriteImprintCoupon cImprintCoupon = mItems.get(position);
			if (mEnableGoogleAnalytics) {
				mTracker.send(new HitBuilders.EventBuilder().setCategory("AdapterView Category").setAction("ItemClick").setLabel("SearchCouponListView").build());	
			}
			// Only deals with a positive coupon id open, and only while the server still returns
			// their ad. The ad lookup runs on the UI thread.
			if (cImprintCoupon.getCouponID() > 0) {
				ImprintADDeal adDeal = getADBannerForID(cImprintCoupon.getCouponID());
				if (adDeal == null) return;

				// Logs the opening with the ad's name before choosing where to go.
				LogEvent.log(MyGlobalApp.SearchServerURL, MyGlobalApp.DomainDeviceID, 0, 7, "191", "0", adDeal.getName());
				
				// A Go to URL action with a non-empty link opens the link, inside
				// ImprintWebsiteViewActivity when SETTING_SHOW_BANNER_WEBLINK_IN_FRAME is set or
				// in the system browser otherwise; every other action opens DealRedeemActivity
				// with the deal bundle.
				if ("Go to URL".equalsIgnoreCase(adDeal.getAction()) && adDeal.getWeblink() != null && adDeal.getWeblink().length()>0) {
					if (MyGlobalApp.SETTING_SHOW_BANNER_WEBLINK_IN_FRAME) {
						String webLinkTitle = adDeal.getName();
						
						// The page title falls back from the ad name to its headline and then to
						// the link itself.
						if (webLinkTitle == null || webLinkTitle.length()==0) webLinkTitle = adDeal.getHeadline();
						if (webLinkTitle == null || webLinkTitle.length()==0) webLinkTitle = adDeal.getWeblink();
						ImprintAccessory accessory = new ImprintAccessory("Online", webLinkTitle, 0, "profile_web", "profile_option_bg", adDeal.getWeblink());			
						Intent i = new Intent(FavoriteActivity.this, ImprintWebsiteViewActivity.class);
						Bundle imprintAccessoryBundle = accessory.toBundle();
						imprintAccessoryBundle.putStringArrayList("WebFileURLList", null);
						i.putExtras(imprintAccessoryBundle);
						startActivity(i);
					} else {
						Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(adDeal.getWeblink()));
						startActivity(browserIntent );
					}

				} else {
					Intent i = new Intent(FavoriteActivity.this, DealRedeemActivity.class);
					i.putExtras(adDeal.toBundle());
					startActivity(i);	
				}
			}
		}
	}
	
	/**
	 * Fetches one ad by its ID and maps the first entry of the ads array into an ImprintADDeal.
	 * Returns null for an empty array or on any exception, such as a network failure or a missing
	 * ads, adid, adtype, searchcities or lastmodified key, which are read without has checks.
	 */
	public ImprintADDeal	getADBannerForID(int bannerID) 	{
		try
		{					
			JSONArray rootLstArray;

			// The query carries the pub, search app and ad IDs, the deal key, the device's
			// ANDROID_ID, device type 21 followed directly by &userid=N for a logged-in user, and
			// view set to mImprintViewModeType plus 2. Example: user 42 with view mode 1 adds
			// &userid=42 and view=3.
			String searchURL = String.format("%s?action=get&pubid=%d&appid=%d&adid=%d&key=%s&deviceid=%s&devicetype=21%s&view=%d", MyGlobalApp.FavoriteAdsURL, MyGlobalApp.PUB_ID, MyGlobalApp.SEARCH_APP_ID, bannerID, MyGlobalApp.mDealSearchKey, Settings.Secure.getString(getContentResolver(),Settings.Secure.ANDROID_ID),MyGlobalApp.mLoginGlobalUser.getUserID()>0? String.format("&userid=%d", MyGlobalApp.mLoginGlobalUser.getUserID()):"",MyGlobalApp.mImprintViewModeType + 2);
	    	HttpURLConnection stageConnection = (HttpURLConnection) new URL(searchURL).openConnection();
	    	
	    	stageConnection.setConnectTimeout(MyGlobalApp.SETTING_HTTP_TIME_OUT_IN_MILLISECONDS);
	    	stageConnection.setReadTimeout(MyGlobalApp.SETTING_HTTP_TIME_OUT_IN_MILLISECONDS);
			
	    	stageConnection.setRequestProperty( "Content-Type", "application/x-www-form-urlencoded");
	    	stageConnection.setRequestMethod("GET");
	    	
	    	stageConnection.connect();

			InputStream response = stageConnection.getInputStream();
			
			String jString = null;

			jString = IP_Methods.convertStreamToString(response,MyGlobalApp.ENCODING_CHARSET); 
			
			JSONObject json = new JSONObject(jString);
				
			rootLstArray = json.getJSONArray("ads");
			
			if (rootLstArray != null && rootLstArray.length()>0)
			{
				JSONObject item = rootLstArray.getJSONObject(0);
				int _id = 0;
				if (item.has("id")) _id = item.getInt("id");
				
				int _headingid = 0;
				if (item.has("headingid")) _headingid = item.getInt("headingid");
				
				int _bookid = 0;
				if (item.has("bookid")) _bookid = item.getInt("bookid");
				
				String _name = null;
				// &nbsp; is removed outright here, not replaced by a space as in
				// getBusinessImprintData.
				if (item.has("name")) _name = item.getString("name").replaceAll("&nbsp;", "").trim();
				
				String _heading = null;
				if (item.has("heading")) _heading = item.getString("heading").replaceAll("&nbsp;", "").trim();

				String _phone = null;
				if (item.has("phone")) _phone = item.getString("phone");

				String _headline = null;
				if (item.has("headline")) _headline = item.getString("headline");
				
				String _copyText = null;
				if (item.has("copytext")) _copyText = item.getString("copytext");
				
				String _effectiveStartTime = null;
				if (item.has("startdate")) _effectiveStartTime = item.getString("startdate");
				
				String _effectiveEndTime = null;
				if (item.has("enddate")) _effectiveEndTime = item.getString("enddate");
				
				int _adid = 0;
				_adid = item.getInt("adid");
				
				int _adtypeid = -1;
				if (item.has("adtypeid")) _adtypeid = item.getInt("adtypeid");
				
				String _adtype = item.getString("adtype");
				
				boolean _hasQrCode = false;
				if (item.has("hasqr")) _hasQrCode = item.getInt("hasqr") > 0;
				
				
				boolean _featuredImprint = false;
				if (item.has("sponsored")) _featuredImprint = item.getInt("sponsored") > 0;
				
				String _geoLocations = null;
				_geoLocations = item.getString("searchcities");

				String _postTime = item.getString("lastmodified");
				
				double _distance = -1;
				if (item.has("distance")) _distance = item.getDouble("distance");
				
				String _street = null;
				if (item.has("address")) _street = item.getString("address");
				
				String _city = null;
				if (item.has("city")) _city = item.getString("city");
				
				String _state = null;
				if (item.has("state"))  _state = item.getString("state");
				
				// The location line is city and state joined by a space, or whichever one exists.
				String _copyLocation = _city;
				
				if (_copyLocation==null || _copyLocation.length()==0) {
					_copyLocation = _state;
				} else if (_state!=null && _state.length()>0) {
					_copyLocation = String.format("%s %s", _city, _state);
				}
				
				double qLatitude = Double.NaN;
				if (item.has("lat")) qLatitude = item.getDouble("lat");
				
				double qLongitude = Double.NaN;
				if (item.has("lng")) qLongitude = item.getDouble("lng");
				
				String _geoLocation = null;
				int _geoIndex = -1;
				
				// A geo string and index 0 are set only with a non-negative distance and both
				// coordinates present; Locale.US keeps the decimal separator a dot, as in
				// 40.700000,-74.000000.
				if (_distance >= 0 && !Double.isNaN(qLatitude) && !Double.isNaN(qLongitude)) {
					_geoLocation  = String.format(Locale.US, "%f,%f", qLatitude, qLongitude);
					_geoIndex = 0;
				} 
				
				boolean _loginRequired = false;
				if (item.has("loginrequired")) _loginRequired = item.getInt("loginrequired")>0;
				
				// Both levels read the same level key; without it the redeem level defaults to 1
				// and the buy level to 0.
				int _redeemLevelID = 1;
				if (item.has("level")) _redeemLevelID = item.getInt("level");
				
				int _buyLevelID = 0;
				if (item.has("level")) _buyLevelID = item.getInt("level");				

				String _photoURL = null;

				if (item.has("imagehref")) {
				
					_photoURL = item.getString("imagehref");
					
					if (_photoURL!=null) {
						// A relative image path is placed under a fixed https host, and absolute
						// URLs from the listed hosts are rewritten to that same host.
						if (_photoURL.startsWith("https://") == false &&  _photoURL.startsWith("http://") == false) _photoURL = String.format("https://apiv2.directory.example/%s", _photoURL);
						else _photoURL = _photoURL.replace("http://www.listings.example", "https://apiv2.directory.example").replace("https://www.listings.example", "https://apiv2.directory.example").replace("http://listings.example", "https://apiv2.directory.example"); 
					}
				}

				int _photoWidth = -1;            		
				if (item.has("width")) _photoWidth = item.getInt("width");
				
				int _photoHeight = -1;            			
				if (item.has("height")) _photoHeight = item.getInt("height");

				String _action = null;
				if (item.has("action")) _action = item.getString("action");

				String _weblink = null;
				if (item.has("url")) _weblink = item.getString("url");
				
				return new ImprintADDeal(_name, _heading, _phone, _street, _copyLocation, _geoLocation, _adid, _adtypeid, _headline, _copyText, 
										_effectiveStartTime, _effectiveEndTime, _photoWidth, _photoHeight, _photoURL, _adtype, _hasQrCode,
										_geoLocations, _postTime, _featuredImprint, _distance, _redeemLevelID, _loginRequired, _buyLevelID,
										_id, _headingid, _bookid, qLatitude, qLongitude, _geoIndex, _action, _weblink);
			}
			else return null;
		} catch(Exception ex) {
			ex.printStackTrace();
		}
		
		return null;
	}
	
	/**
	 * Downloads the user's favorites off the UI thread; onPostExecute then fills the global list
	 * on the UI thread, saves it and binds the business list.
	 */
	private class mFavoriteGetTask extends AsyncTask<String, Void, JSONObject> {
		@Override
		protected JSONObject doInBackground(String... uri) {
			JSONObject json = null;
			
			try
			{
				URLConnection connection = null;
			    connection = new URL(uri[0]).openConnection();

			    connection.setConnectTimeout(MyGlobalApp.SETTING_HTTP_TIME_OUT_IN_MILLISECONDS);
			    connection.setReadTimeout(MyGlobalApp.SETTING_HTTP_TIME_OUT_IN_MILLISECONDS);
			    InputStream response = connection.getInputStream();
			    
				String jString = null;

				jString = IP_Methods.convertStreamToString(response,MyGlobalApp.ENCODING_CHARSET); 
			
				json = new JSONObject(jString);
			}
			catch(Exception ex)
			{
				// Any failure yields null, which onPostExecute treats as status 0.
				return null;
			}
			return json;
		}

		@Override
		protected void onPostExecute(JSONObject json)	{
			
    		try	{
				// Only status 1 adds entries; any other status, or a null result, still saves and
				// binds the global list that onResume emptied, so the tab shows no favorites.
				int status = json!=null? json.getInt("status") : 0;
				
        		if (1 == status) {

        			JSONArray favoritesArray = json.getJSONArray("favorites");
        			
        			if (favoritesArray.length() > 0) {
        				
	        			for (int i = 0; i < favoritesArray.length(); i++) {
	        				
	        				JSONObject cObject = favoritesArray.getJSONObject(i);
	        				// favoriteid and datestamp arrive as strings and are parsed; a
	        				// malformed value throws into the empty catch, which skips saving and
	        				// binding, leaving the entries added so far only in memory.
	        				int fid = Integer.parseInt(cObject.getString("favoriteid"));
	        				
	        				String name = cObject.getString("name").replaceAll("&nbsp;", "").trim();
	        				String fullAddress = cObject.getString("address").replaceAll("&nbsp;", "").trim();
	        				
	        				String street = null, cityStateZip = null;
	        				
	        				if (fullAddress!=null && fullAddress.length()>0) {
	        					// The address is split on a literal pipe: A St|B Town gives street
	        					// A St and city line B Town, and text without a pipe becomes the
	        					// street alone.
	        					String[] addrList = fullAddress.split("\\|");
	        					
	        					if (addrList!=null && addrList.length>0) {
	        						if (addrList.length == 1) {
	        							street = addrList[0].trim();
	        						} else {
	            						street = addrList[0].trim();
	            						cityStateZip = addrList[1].trim();
	        						}
	        					}
	        				}
	        				
	        				String phone = cObject.getString("phone");
	        				String searchURL = cObject.getString("profile");
	        				long favDate = Long.parseLong(cObject.getString("datestamp"));
	        				
	        				// Each item is stamped with the logged-in user's ID, which the delete
	        				// handler compares when matching.
	        				FavoriteItem fItem = new FavoriteItem(name, street, cityStateZip, phone, -1, null, 0, null, favDate, MyGlobalApp.mLoginGlobalUser.getUserID(), fid, searchURL);
	        				MyGlobalApp.mFavoriteList.add(fItem);
	        			}
        			}
        			
        		}
        		
        		MyGlobalApp.saveFavoriteList(MyGlobalApp.mFavoriteList);
        		
    			mUserFavoriteList = MyGlobalApp.mFavoriteList;
    			isImprintListAdapter = new ImprintFavoriteListAdapter (mUserFavoriteList);
    		    isImprintListAdapter.notifyDataSetChanged();
    			favoriteBusinessListView.setOnItemClickListener(isImprintListAdapter);
    			favoriteBusinessListView.setAdapter(isImprintListAdapter);
    			favoriteBusinessListView.setOnTouchListener(FavoriteActivity.this);		
    			favoriteBusinessListView.requestLayout();	
    		} catch (Exception ex) {}
    		
	        mProgressbar.setVisibility(View.INVISIBLE);
		}	
	};
	
	
	/**
	 * Sends the delete request off the UI thread and reports the server's answer in a dialog.
	 */
	private class mFavoriteDeleteTask extends AsyncTask<String, Void, JSONObject> {
		@Override
		protected JSONObject doInBackground(String... uri) {
			JSONObject json = null;
			
			try
			{
				URLConnection connection = null;
			    connection = new URL(uri[0]).openConnection();

			    connection.setConnectTimeout(MyGlobalApp.SETTING_HTTP_TIME_OUT_IN_MILLISECONDS);
			    connection.setReadTimeout(MyGlobalApp.SETTING_HTTP_TIME_OUT_IN_MILLISECONDS);
			    InputStream response = connection.getInputStream();
			    
				String jString = null;

				jString = IP_Methods.convertStreamToString(response,MyGlobalApp.ENCODING_CHARSET); 
			
				json = new JSONObject(jString);
			}
			catch(Exception ex)
			{
				return null;
			}
			return json;
		}

		@Override
		protected void onPostExecute(JSONObject json)	{
			
    		try	{

    			// Status 0 shows the first entry of errors, and any other status reports success.
    			// errors must be present even on success; a missing key or a null result throws,
    			// and the catch skips the dialog.
    			int status = json.getInt("status");
    			JSONArray messageArray = json.getJSONArray("errors");
				
    			if (0 == status) {
		            if(!isFinishing())	{
		        		AlertDialog cAlertDialog = new AlertDialog.Builder(FavoriteActivity.this).create();
		        		cAlertDialog.setTitle("Delete Error");
		        		cAlertDialog.setMessage(messageArray.getString(0));
		        		cAlertDialog.setButton(AlertDialog.BUTTON_POSITIVE,"OK", new DialogInterface.OnClickListener() {
		        			public void onClick(DialogInterface dialog, int which)  {
		        				dialog.dismiss();
		        			}
		        		});					
		        		cAlertDialog.show();	
		            }
    			} else {
		            if(!isFinishing())	{
		        		AlertDialog cAlertDialog = new AlertDialog.Builder(FavoriteActivity.this).create();
		        		cAlertDialog.setMessage("Deleted successfully!");
		        		cAlertDialog.setButton(AlertDialog.BUTTON_POSITIVE,"OK", new DialogInterface.OnClickListener() {
		        			public void onClick(DialogInterface dialog, int which)  {
		        				dialog.dismiss();
		        			}
		        		});					
		        		cAlertDialog.show();	
		            }
    			}
    		} catch (Exception ex) {}
    		
	        // The spinner is hidden whatever the outcome of the request.
	        mProgressbar.setVisibility(View.INVISIBLE);
		}	
	};
	
}
