/*
 * Builds the home screen inside a right-side MenuDrawer and sends the search box, the category
 * tiles and the two section buttons on to other activities. A typed keyword or a tapped category
 * goes through searchKeyword, which stores it in MyGlobalApp and raises mRefreshSearch for
 * ListMapActivity to act on. Around Me and Deals open MainContainerActivity with a mode string. At
 * start the device's newest location fix becomes the home location, then one background thread
 * fetches news and weather and posts the results back through mAppDataHandler. onResume reacts to
 * flags that the side menu leaves in MyGlobalApp.
 */
package com.calletec.android;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.StateListDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.FragmentActivity;

import net.simonvt.menudrawer.MenuDrawer;
import net.simonvt.menudrawer.Position;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The launcher and home screen: keyword search, the category grid, the entries to Around Me and
 * Deals, the news list and, through the side menu, the home weather.
 */
public class MainActivity extends FragmentActivity {
	/**
	 * onRequestPermissionsResult matches this code, so only this request triggers a fresh location
	 * read.
	 */
	static final int REQUEST_LOCATION_PERMISSION = 4567;
	public MenuDrawer mDrawer;
	DrawerListAdapter mDrawerListViewArrayAdapter;
	EditText mKeywordEditText;
	/**
	 * It is created while the activity is constructed on the main thread, so runnables posted from
	 * the loader thread run on the UI thread.
	 */
	Handler mAppDataHandler = new Handler();

	// Read by FragmentNewsList: its touches go through the detector of the layout it sits in, and a
	// right fling marks the touch as a swipe rather than a read.
	public boolean mIsViewSwipeRight = false;
	/**
	 * This is the same detector instance as mWheelGestureDetector, so touches fed to either one
	 * update the single swipe flag.
	 */
	public GestureDetector mGridGestureDetector;
	public GestureDetector mWheelGestureDetector;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// It is requested before the drawer installs any content, because Android requires window
		// features to be requested before content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		mDrawer = MenuDrawer.attach(this, Position.RIGHT);
		mDrawer.setDropShadowEnabled(false);
		mDrawer.setMenuView(R.layout.menu_drawer);
		// The home layout goes into the drawer's content pane, so the findViewById calls below
		// resolve against it.
		mDrawer.setContentView(R.layout.activity_main);

		ListView drawerListView = (ListView) findViewById(R.id.drawer_listView);
		mDrawerListViewArrayAdapter = new DrawerListAdapter(this, mDrawer);
		// The adapter is also the click listener, so it handles taps on its own rows.
		drawerListView.setOnItemClickListener(mDrawerListViewArrayAdapter);
		drawerListView.setAdapter(mDrawerListViewArrayAdapter);

		// An empty or null header colour keeps the layout's own background. A string that
		// Color.parseColor rejects throws, and it is ignored the same way.
		if (MyGlobalApp.SETTING_HEADER_BG_COLOR != null && MyGlobalApp.SETTING_HEADER_BG_COLOR.length() > 0){
			try{
				findViewById(R.id.StickyheaderLayout).setBackgroundColor(Color.parseColor(MyGlobalApp.SETTING_HEADER_BG_COLOR));
			}catch(Exception ex){ }
		}
		findViewById(R.id.StickyimageViewMenu).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hideKeyboard();
				mDrawer.openMenu();
			}
		});
		findViewById(R.id.StickyimageViewSearch).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				searchKeyword(mKeywordEditText.getText().toString());
			}
		});

		mKeywordEditText = (EditText) findViewById(R.id.homeKeywordEditText);
		mKeywordEditText.setHint(MyGlobalApp.SETTING_WHAT_PLACE_HOLDER_TEXT);
		// The box starts with the keyword that MyGlobalApp.onCreate restored from preferences, or
		// with the last search made.
		mKeywordEditText.setText(MyGlobalApp.mSearchKeyword);
		mKeywordEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// This covers keyboards that send the search action as well as a hardware Enter.
				// Only the key-down half of Enter counts, so the key-up of the same press does not
				// search a second time.
				if (actionId == EditorInfo.IME_ACTION_SEARCH || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN)){
					searchKeyword(v.getText().toString());
					return true;
				}
				return false;
			}
		});
		findViewById(R.id.homeSearchButton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				searchKeyword(mKeywordEditText.getText().toString());
			}
		});

		// mCategoryImageIcons holds two icons per category: the white one shows on the tile, the
		// solid one while it is pressed.
		GridLayout categoryGrid = (GridLayout) findViewById(R.id.homeCategoryGrid);
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Tiles are added in mCategories order. Each tile needs two icons, so mCategoryImageIcons
		// must hold at least twice as many entries as there are categories.
		for (int i = 0; i < MyGlobalApp.mCategories.length; i++){
			// This final copy is captured by the click listener, so each tile searches its own
			// label.
			final String category = MyGlobalApp.mCategories[i];
			View cell = inflater.inflate(R.layout.home_category_item, categoryGrid, false);
			StateListDrawable icon = new StateListDrawable();
			// Tile i uses icon 2i normally and 2i+1 while pressed; for example, the third tile,
			// i=2, uses entries 4 and 5. The pressed state is added first because a
			// StateListDrawable uses the first state that matches, and the empty state matches
			// everything.
			icon.addState(new int[]{android.R.attr.state_pressed}, getResources().getDrawable(MyGlobalApp.mCategoryImageIcons[2 * i + 1]));
			icon.addState(new int[]{}, getResources().getDrawable(MyGlobalApp.mCategoryImageIcons[2 * i]));
			((ImageView) cell.findViewById(R.id.homeCategoryImage)).setImageDrawable(icon);
			((TextView) cell.findViewById(R.id.homeCategoryLabel)).setText(category);
			cell.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					searchKeyword(category);
				}
			});
			categoryGrid.addView(cell);
		}

		((Button) findViewById(R.id.homeAroundMeButton)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The mode string travels as the DefaultFragmentMode extra.
				openSection("Around Me");
			}
		});
		((Button) findViewById(R.id.homeDealsButton)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openSection("Deals");
			}
		});

		GestureDetector.SimpleOnGestureListener swipeListener = new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				// The flag is true only for a mostly horizontal fling to the right. velocityX 900
				// with velocityY -200 gives true; velocityX -900, or 300 against 700, gives false.
				// Every fling rewrites the flag.
				mIsViewSwipeRight = Math.abs(velocityX) > Math.abs(velocityY) && velocityX > 0;
				// Returning false leaves the fling unconsumed, so the touched view still handles
				// the gesture.
				return false;
			}
		};
		mGridGestureDetector = new GestureDetector(this, swipeListener);
		mWheelGestureDetector = mGridGestureDetector;

		if (!hasLocationPermission()){
			// The request is asynchronous. The takeDeviceLocation call just below returns early
			// until the user answers, and onRequestPermissionsResult then calls it again.
			ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, REQUEST_LOCATION_PERMISSION);
		}
		takeDeviceLocation();
		// This runs after takeDeviceLocation so the weather request uses the device fix when one
		// is already available. A permission granted later moves the home location but does not
		// fetch the weather again.
		loadNewsAndWeather();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Returning to the activity refreshes the home location from the newest fix.
		takeDeviceLocation();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (requestCode == REQUEST_LOCATION_PERMISSION){
			// This runs whatever the user chose; without a grant, takeDeviceLocation returns at
			// its first check.
			takeDeviceLocation();
		}
	}

	boolean hasLocationPermission(){
		// Either fine or coarse access is enough.
		return ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
				|| ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
	}

	/**
	 * With location on and the permission granted, the home location that the nearby search, the
	 * deals, the distances and the weather read becomes the device's last known location; without
	 * one, the settings' location stays.
	 */
	void takeDeviceLocation(){
		if (!hasLocationPermission() || !IP_Methods.isLocationEnabled(this)){
			return;
		}
		LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		Location last = null;
		// Only enabled providers are asked, and the fix with the latest time wins. A fix taken an
		// hour ago loses to one taken a minute ago, whichever provider gave it.
		for (String provider : lm.getProviders(true)){
			Location location = lm.getLastKnownLocation(provider);
			if (location != null && (last == null || location.getTime() > last.getTime())){
				last = location;
			}
		}
		// When no provider holds a fix, the home location from the build or from an earlier read
		// stays.
		if (last != null){
			// Degrees are stored as millionths in an int, so 39.7817 becomes 39781700. Even 180
			// degrees, 180000000, fits in an int.
			MyGlobalApp.mDefaultHomeLocationLatitudeE6 = (int) Math.round(last.getLatitude() * 1E6);
			MyGlobalApp.mDefaultHomeLocationLongitudeE6 = (int) Math.round(last.getLongitude() * 1E6);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Exit in the side menu sets APPLICATION_FORCE_CLOSE and returns here with CLEAR_TOP, so the
		// home screen, the last one left, closes the app.
		if (MyGlobalApp.APPLICATION_FORCE_CLOSE){
			// The flag is cleared before finishing so that a later launch in the same process does
			// not close at once.
			MyGlobalApp.APPLICATION_FORCE_CLOSE = false;
			finish();
			return;
		}
		// Home in the side menu asks for a fresh home screen: the last search is cleared.
		if (MyGlobalApp.needToRestoreHomeScreen){
			MyGlobalApp.needToRestoreHomeScreen = false;
			MyGlobalApp.mSearchKeyword = "";
			mKeywordEditText.setText("");
		}
		// A user saved with a business id gets the Admin pair back at the end of the side menu.
		List<String> drawerItems = new ArrayList<String>(Arrays.asList(MyGlobalApp.mDrawerItems));
		// The contains check stops the pair from being appended on every resume, because
		// mDrawerItems is replaced by the longer array once the pair is added.
		if (MyGlobalApp.mLoginGlobalUser.getBusinessID() > 0 && !drawerItems.contains("Admin")){
			List<Integer> drawerIcons = new ArrayList<Integer>(Arrays.asList(MyGlobalApp.mDrawerImageIcons));
			// A blank item with icon 0 precedes Admin. Items and icons are appended together, so
			// index i of one array still matches index i of the other.
			drawerItems.add("");
			drawerIcons.add(0);
			drawerItems.add("Admin");
			drawerIcons.add(R.drawable.slide_menu_admin);
			MyGlobalApp.mDrawerItems = drawerItems.toArray(new String[0]);
			MyGlobalApp.mDrawerImageIcons = drawerIcons.toArray(new Integer[0]);
		}
		// This runs on each resume so the menu shows the Admin pair once it has been added.
		mDrawerListViewArrayAdapter.notifyDataSetChanged();
	}

	/** Runs a business search for the keyword (typed, or a category) in ListMapActivity. */
	void searchKeyword(String keyword){
		// Input of only whitespace, such as "   ", trims to empty and does nothing.
		keyword = keyword.trim();
		if (keyword.length() == 0){
			return;
		}
		hideKeyboard();
		// The keyword is set before saveSearchKeyword, which reads mSearchKeyword for both the
		// saved keyword and the new history entry.
		MyGlobalApp.mSearchKeyword = keyword;
		MyGlobalApp.saveSearchKeyword();
		// ListMapActivity.onResume checks and clears this flag, and it rebuilds its results
		// fragment only when the flag is set.
		MyGlobalApp.mRefreshSearch = true;

		Intent i = new Intent(MainActivity.this, ListMapActivity.class);
		i.putExtras(new Bundle());
		startActivity(i);
	}

	void openSection(String mode){
		Intent i = new Intent(MainActivity.this, MainContainerActivity.class);
		i.putExtra("DefaultFragmentMode", mode);
		startActivity(i);
	}

	void hideKeyboard(){
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		View focusedView = getCurrentFocus();
		// With no focused view there is no window token to hide the keyboard from, so nothing
		// happens.
		if (focusedView != null){
			imm.hideSoftInputFromWindow(focusedView.getWindowToken(), 0);
		}
	}

	/** Fetches the news feed and the weather of the home location off the main thread. */
	void loadNewsAndWeather(){
		// This is a plain thread, not tied to the activity's lifecycle; its results reach the UI
		// only through mAppDataHandler.
		new Thread(new Runnable() {
			public void run() {
				final ArrayList<NewsItem> newsList = new ArrayList<NewsItem>();
				try{
					// Any failure here, whether a network error or bad JSON, is printed and leaves
					// newsList holding whatever items were parsed before it.
					JSONObject json = new JSONObject(IP_Methods.getResponseText(MyGlobalApp.SETTING_NEWS_FEED_URL));
					JSONArray news = json.getJSONArray("news");
					SimpleDateFormat pubDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
					for (int i = 0; i < news.length(); i++){
						JSONObject item = news.getJSONObject(i);
						Date pubDate = null;
						try{
							// A missing or malformed pubdate leaves pubDate null rather than
							// dropping the item.
							pubDate = pubDateFormat.parse(item.optString("pubdate"));
						}catch(Exception ex){ }
						// The title is required. An item without one throws and ends the loop, and
						// the items parsed before it are still shown.
						newsList.add(new NewsItem(item.getString("title"), item.optString("source"), pubDate,
								item.optString("description"), item.optString("link"), item.optString("image")));
					}
				}catch(Exception e){
					e.printStackTrace();
				}
				// The post happens even after a failure, and an empty list shows nothing.
				mAppDataHandler.post(new Runnable() {
					public void run() {
						// The isFinishing check keeps a fragment from being added to a closing
						// activity. commitAllowingStateLoss lets the commit through even if the
						// state was already saved.
						if (newsList.size() > 0 && !isFinishing()){
							// The fragment is given half the screen height, so a 1920-pixel screen
							// passes 960.
							getSupportFragmentManager().beginTransaction()
								.replace(R.id.homeNewsContainer, FragmentNewsList.newInstance(newsList, true, getResources().getDisplayMetrics().heightPixels / 2))
								.commitAllowingStateLoss();
						}
					}
				});

				try{
					// Locale.US keeps a decimal point, and %f prints six decimals. The default
					// home location therefore gives lat=39.781700&lng=-89.650100.
					String weatherURL = String.format(Locale.US, "%s?lat=%f&lng=%f", MyGlobalApp.SETTING_WEATHER_URL,
							MyGlobalApp.mDefaultHomeLocationLatitudeE6 / 1E6, MyGlobalApp.mDefaultHomeLocationLongitudeE6 / 1E6);
					JSONObject json = new JSONObject(IP_Methods.getResponseText(weatherURL));
					// Any status other than 1 leaves the previous weather in place.
					if (json.getInt("status") == 1){
						final WeatherItem weather = new WeatherItem(json.getString("city"), json.getInt("temp"), json.getString("unit"),
								json.getInt("code"), json.optString("icon"));
						mAppDataHandler.post(new Runnable() {
							public void run() {
								// The weather is assigned on the UI thread just before the drawer
								// list is redrawn.
								MyGlobalApp.HOME_WEATHER_ITEM = weather;
								mDrawerListViewArrayAdapter.notifyDataSetChanged();
							}
						});
					}
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		}).start();
	}
}
