/*
 * Hosts a slide-out menu drawer on the right, around a fragment container and a sticky header, and
 * turns string modes into screens through replaceFragments. onCreate reads the starting mode and
 * an optional Imprint from the launching intent, builds the drawer list, wires the header buttons
 * and then calls replaceFragments with forceUpdate true, so the first mode runs even when it
 * matches fragmentMode. replaceFragments either swaps a fragment into R.id.fragment_container and
 * records the new mode in fragmentMode, or starts another activity, in most branches finishing
 * this one first when the current mode is Settings. onResume sizes the header logo from its
 * bitmap's aspect ratio. onActivityResult and logout keep the shared drawer arrays in MyGlobalApp
 * in step with the logged-in user's business ID.
 */
package com.calletec.android;

import android.annotation.SuppressLint;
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
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.parse.ParseFacebookUtils;
import com.lorbelix.tracking.android.Lorbelix;
import com.lorbelix.tracking.android.LorbelixEvent;
import com.lorbelix.tracking.android.LorbelixTracker;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.simonvt.menudrawer.MenuDrawer;
import net.simonvt.menudrawer.Position;

/**
 * Both interfaces are answered without doing their own work: onTouch returns false so touches
 * carry on to normal handling, and map interaction is passed to whatever fragment currently fills
 * the container.
 */
public class MainContainerActivity extends FragmentActivity implements View.OnTouchListener, TouchableWrapper.UpdateMapAfterUserInterection{
    /**
     * Attached on the right in onCreate; the header search button closes it and the menu toggle
     * opens it.
     */
    public MenuDrawer mDrawer;
    
	private ListView mDrawerListView;	
    /**
     * Mode currently shown, taken from the "DefaultFragmentMode" extra. replaceFragments compares
     * it with each new mode, both to skip repeats and to decide whether to finish this activity,
     * and onResume sends it with the tracking event.
     */
    public String fragmentMode;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState); 
		
		// Window features must be requested before any content is added, so this has to come
		// before mDrawer.setContentView below.
		requestWindowFeature(Window.FEATURE_NO_TITLE);		
		// Landscape hides the status bar and portrait shows it; the same test is repeated in
		// onConfigurationChanged.
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);		
		}else{
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}		
		
		Intent intent = getIntent();
		fragmentMode = intent.getStringExtra("DefaultFragmentMode");		
		
		// myImprint stays null when the extra is missing, and that null is what Claim mode hands
		// to FragmentClaimView.
		if (intent.getBundleExtra("ProfileCurrentImprint") != null){
			myImprint =	Imprint.fromBundle(intent.getBundleExtra("ProfileCurrentImprint"));
	    }
				
		mAppInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mAppPrefs = getPreferences(MODE_PRIVATE);  
         
        // The drawer supplies both the menu layout and the content layout, and every findViewById
        // lookup below depends on these two layouts being in place, so these calls must come
        // first.
        mDrawer = MenuDrawer.attach(this, Position.RIGHT);
        
        mDrawer.setDropShadowEnabled(false);
        mDrawer.setMenuView(R.layout.menu_drawer);
        mDrawer.setContentView(R.layout.activity_container);
        	
        // On versions above GINGERBREAD this thread policy permits all operations, so disk or
        // network work done on the main thread is not flagged by StrictMode.
        if (android.os.Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD){
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}		
		
		mDrawerListView = (ListView)findViewById(R.id.drawer_listView);	    
	    // One adapter object serves as both the data source and the item-click listener, and it is
	    // given the drawer as well.
	    mDrawerListViewArrayAdapter = new DrawerListAdapter(this, mDrawer);
	    mDrawerListView.setOnItemClickListener(mDrawerListViewArrayAdapter);            

	    mDrawerListView.setAdapter(mDrawerListViewArrayAdapter);
	    
	    mDrawerListView.setOnScrollListener(
		    	    new AbsListView.OnScrollListener() {	
		    	        @Override
		    	        public void onScrollStateChanged(AbsListView view, int scrollState) {
		    	            
		    	        }	
		    	        @Override
		    	        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {		    	             
		    	            
		    	        }
		    	    });
	    // Built once here and reused; it is only shown when the connection check near the end of
	    // onCreate fails.
	    internetConnectionAlertDialog = new AlertDialog.Builder(this).setTitle(R.string.NetworkConnectionRequired)
				.setMessage(getApplicationContext().getString(R.string.EnsureWiFi))
				.setIcon(R.drawable.ic_bullet_key_permission)
				.setPositiveButton("OK",new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							dialog.dismiss();
						}
		}).create();

        mBannerBottomPanel = (LinearLayout) findViewById(R.id.banner_bottom_panel);
	       
	    mStickyHeaderLayout = (RelativeLayout)findViewById(R.id.StickyheaderLayout);
	    // Color.parseColor throws on a string it cannot read, for example "blue-ish"; the catch
	    // keeps the layout's own background, while a value such as "#336699" is applied.
	    if (MyGlobalApp.SETTING_HEADER_BG_COLOR != null && MyGlobalApp.SETTING_HEADER_BG_COLOR.length() > 0){
	    	try{
	    		mStickyHeaderLayout.setBackgroundColor(Color.parseColor(MyGlobalApp.SETTING_HEADER_BG_COLOR));
	    	}catch(Exception ex){ }
	    }
	    
	    mStickyHeaderSearch = (ImageView)findViewById(R.id.StickyimageViewSearch);	
	    mSkickyLogoImageView = (ImageView)findViewById(R.id.StickyimageViewLogo);
	    // FLAG_ACTIVITY_CLEAR_TOP brings an existing MainActivity in this task to the front and
	    // finishes the activities above it, this one included, instead of stacking a new copy.
	    mSkickyLogoImageView.setOnClickListener(new View.OnClickListener() {
	    	
			@Override
			public void onClick(View v) {
	    		Intent i = new Intent(MainContainerActivity.this, MainActivity.class);
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(i);
	    	}
        });
	    
	    // Does the same as the logo button but closes the drawer first.
	    mStickyHeaderSearch.setOnClickListener(new View.OnClickListener() {
	    	
			@Override
			public void onClick(View v) {
				mDrawer.closeMenu();
	    		Intent i = new Intent(MainContainerActivity.this, MainActivity.class);
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(i);
	    	}
        });
	    	    	    
	    mStickyDrawermenuToggle = (ImageView)findViewById(R.id.StickyimageViewMenu);
	    // The keyboard is hidden only when some view has focus, since the window token comes from
	    // that view; then the drawer opens.
	    mStickyDrawermenuToggle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
	    		InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
	    		View focusedView = getCurrentFocus();
	    		if (focusedView != null){
	    			imm.hideSoftInputFromWindow(focusedView.getWindowToken(), 0);
	    		}
				
	    		mDrawer.openMenu();
	    	}
        });
	    
	    // The dialog is shown only when it is not already up and the activity is not finishing;
	    // the catch covers any failure in showing it.
	    if (!checkInternetConnection()){
			try{
				if (!internetConnectionAlertDialog.isShowing() && !isFinishing()){	
					internetConnectionAlertDialog.show();
				}
	        } 
		    catch (Exception e) { }
		}
		      
	    // forceUpdate true skips the same-mode early return and the addToBackStack calls, so the
	    // first fragment is not put on the back stack.
	    replaceFragments(fragmentMode,true);	    
	    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
	}
	
	@Override
	protected void onResume() {
		// Runs on every return to the screen, so both the tracking event and the logo sizing
		// repeat each time.
		super.onResume();
        // Tracking is skipped when no domain is set. The view and title carry the current mode,
        // for example "MainContainerActivity: Settings".
        if (MyGlobalApp.mLorbelixTrackDomain != null && MyGlobalApp.mLorbelixTrackDomain.length() > 0){
			LorbelixTracker tracker = Lorbelix.getInstance(this).getTracker(MyGlobalApp.mLorbelixTrackDomain);
			
			LorbelixEvent event = new LorbelixEvent("appview");
			event.setEventProperty("view", "MainContainerActivity: " + fragmentMode);
			event.setEventProperty("title", "MainContainerActivity: " + fragmentMode);
			event.setEventProperty("domain", "sampleapp.example");
			event.setEventProperty("version", "android");	
			
			tracker.trackEvent(event);
	    }	    
        
	    // The logo height in pixels is density times App_Logo_Height; for example, density 2.0 and
	    // a height of 30 give 60 px.
	    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mSkickyLogoImageView.getLayoutParams();  
	    // Declared final so the Glide callback below can read the same metrics later.
	    final DisplayMetrics final_dm = new DisplayMetrics(); 
	    getWindowManager().getDefaultDisplay().getMetrics(final_dm);
	    params.height = (int) (final_dm.density * MyGlobalApp.App_Logo_Height);
	    
	    if (MyGlobalApp.SETTING_COMPANY_IMAGE != null && MyGlobalApp.SETTING_COMPANY_IMAGE.length() > 0){
	    	// A baked-in resource is decoded only to read its size. The width keeps the aspect
	    	// ratio at the scaled height: a 300x100 bitmap with height 30 and density 2.0 gives
	    	// 300*30*2.0/100 = 180 px wide and 60 px high.
	    	if (MyGlobalApp.GLOBAL_BAKEDIN_IMAGES.containsKey(MyGlobalApp.SETTING_COMPANY_IMAGE)){
	    		Bitmap bitmap = BitmapFactory.decodeResource(getResources(), MyGlobalApp.GLOBAL_BAKEDIN_IMAGES.get(MyGlobalApp.SETTING_COMPANY_IMAGE));
            	params.width = (int) (bitmap.getWidth()  * MyGlobalApp.App_Logo_Height * final_dm.density / bitmap.getHeight());
	    		mSkickyLogoImageView.setImageResource(MyGlobalApp.GLOBAL_BAKEDIN_IMAGES.get(MyGlobalApp.SETTING_COMPANY_IMAGE));
	    	}else{
	    		
				// Any other value is loaded by Glide as a bitmap. Until onResourceReady fires, the
				// view keeps its previous width with the new height set below; the callback then
				// reads fresh layout params and sets width and height from the loaded bitmap.
				Glide.with(this)
			      .asBitmap()
			      .load(MyGlobalApp.SETTING_COMPANY_IMAGE)
			      .into(new SimpleTarget<Bitmap>() {
				    @Override
				    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
				    	mSkickyLogoImageView.setImageBitmap(resource);
		            	RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mSkickyLogoImageView.getLayoutParams(); 
		            	params.width = (int) (resource.getWidth()  * MyGlobalApp.App_Logo_Height * final_dm.density / resource.getHeight());
		        	    params.height = (int) (final_dm.density * MyGlobalApp.App_Logo_Height);
		        	    mSkickyLogoImageView.setLayoutParams(params);
				    }
				  });
	    	}
 	    }else{
 	    	
    		// With no company image set, the default logo is looked up by START_SEARCH_LOCATION
    		// and sized with the same width formula.
    		Bitmap bitmap = BitmapFactory.decodeResource(getResources(), MyGlobalApp.GLOBAL_DEFAULT_HEADERL_LOGOS.get(MyGlobalApp.START_SEARCH_LOCATION));
    		params.width = (int) (bitmap.getWidth() * MyGlobalApp.App_Logo_Height * final_dm.density / bitmap.getHeight());
    		mSkickyLogoImageView.setImageResource(MyGlobalApp.GLOBAL_DEFAULT_HEADERL_LOGOS.get(MyGlobalApp.START_SEARCH_LOCATION));
 	    }
	    
	    // Applies the height, and the width in the two synchronous branches; the Glide branch sets
	    // its width later in its callback.
	    mSkickyLogoImageView.setLayoutParams(params);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
	}
	
	/**
	 * Android calls this instead of recreating the activity for the configuration changes the
	 * activity declares it handles. Portrait is requested again, then the fullscreen flag and the
	 * window background follow the orientation that resources report.
	 */
	@Override 
	public void onConfigurationChanged(Configuration newConfig) { 
	  	
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);		
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
			getWindow().setBackgroundDrawableResource(R.drawable.intro_horiz);
			
		}else{ 
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			getWindow().setBackgroundDrawableResource(R.drawable.intro);
		} 
	  
	  // pass the new configuration on to the FragmentActivity
	  super.onConfigurationChanged(newConfig);	  
	} 
		
	/**
	 * System.gc only asks the runtime to collect; it need not run straight away or at all.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();	
		
		System.gc();
	}
	
	@SuppressWarnings("deprecation")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		 // Only request code 7890 with RESULT_OK is handled here, and only for a logged-in user
		 // (ID above 0); any other result goes straight to super.
		 if (requestCode == 7890 && resultCode == RESULT_OK) {
			
			 if (MyGlobalApp.mLoginGlobalUser.getUserID() > 0){				 
				try{
					// Arrays.asList gives a fixed-size list that throws on add or remove, so each
					// array is copied into an ArrayList first.
					List<Integer> theImageIcons = new ArrayList<Integer>(Arrays.asList(MyGlobalApp.mDrawerImageIcons));
					List<String> theItems = new ArrayList<String>(Arrays.asList(MyGlobalApp.mDrawerItems));		
					
					// Admin is added with a blank entry and icon 0 in front of it, so both arrays
					// grow by two and stay index-aligned; for example, ["Home","Settings"] becomes
					// ["Home","Settings","","Admin"]. Removal pops the last two entries of each
					// list, which are that same pair when they were appended here or in logout.
					if (MyGlobalApp.mLoginGlobalUser.getBusinessID() > 0){						
						if (!theItems.contains("Admin")){							
							theItems.add("");
							theImageIcons.add(0);
							theItems.add("Admin");
							theImageIcons.add(R.drawable.slide_menu_admin);
							MyGlobalApp.mDrawerItems = theItems.toArray(new String[0]);
							MyGlobalApp.mDrawerImageIcons = theImageIcons.toArray(new Integer[0]);
						}
					}else{
						if (theItems.contains("Admin")){
							theItems.remove(theItems.size() - 1);
							theImageIcons.remove(theImageIcons.size() - 1);
							theItems.remove(theItems.size() - 1);
							theImageIcons.remove(theImageIcons.size() - 1);
							MyGlobalApp.mDrawerItems = theItems.toArray(new String[0]);
							MyGlobalApp.mDrawerImageIcons = theImageIcons.toArray(new Integer[0]);
						}
					}
				}catch (Exception e) {
					e.printStackTrace();
				}
				
				// Tells the drawer adapter its data changed so the list redraws, even when the
				// arrays were left as they were.
				mDrawerListViewArrayAdapter.notifyDataSetChanged();
			 }
	     }else if(requestCode == 6789){
	    	 try{
	    		 ParseFacebookUtils.finishAuthentication(requestCode, resultCode, data);
	    	 }catch(Exception ex){
	    		 
	    	 }
	     }
		 // super runs last for every request code, so FragmentActivity can still pass results on
		 // to its fragments.
		 super.onActivityResult(requestCode, resultCode, data);
	}
		
	
	/**
	 * Back finishes the whole activity directly, so the back-stack entries added in
	 * replaceFragments are not popped one by one.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
			
		if ((keyCode == KeyEvent.KEYCODE_BACK)){
			finish();			
			return true;	
		}		
		 
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * The view's layout params must be MarginLayoutParams or the cast throws. Values are in dp and
	 * are converted per side before requestLayout.
	 */
	private void setAllMargin(View aView, int marginValue) {
	    ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) aView.getLayoutParams();
	    mlp.leftMargin = dipsToPixels(marginValue);
	    mlp.rightMargin = dipsToPixels(marginValue);
	    mlp.topMargin = dipsToPixels(marginValue);
	    mlp.bottomMargin = dipsToPixels(marginValue);
	    aView.requestLayout();
	}
	
	private void setLeftRightMargin(View aView, int marginValue) {
	    ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) aView.getLayoutParams();
	    mlp.leftMargin = dipsToPixels(marginValue);
	    mlp.rightMargin = dipsToPixels(marginValue);	   
	    aView.requestLayout();
	}
	
	private void setBottomMargin(View aView, int marginValue) {
	    ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) aView.getLayoutParams();	  
	    mlp.bottomMargin = dipsToPixels(marginValue);
	    aView.requestLayout();
	}
	
	/**
	 * Rounds half up for positive values: 7 dp at density 1.5 is 10.5 + 0.5 = 11.0, which gives 11
	 * px.
	 */
	private int dipsToPixels(int dips)
	{
	  final float scale = getResources().getDisplayMetrics().density;
	  int pixels = (int) (dips * scale + 0.5f);
	  return pixels;
	}
	
	/**
	 * getIdentifier returns 0 when the platform has no such dimen, and in that case the result
	 * stays 0.
	 */
	public int getStatusBarHeight() {
	      int result = 0;
	      int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
	      if (resourceId > 0) {
	          result = getResources().getDimensionPixelSize(resourceId);
	      }
	      return result;
	 }
	
	/**
	 * True only when an active network exists, is available and is connected. getActiveNetworkInfo
	 * is called up to three times, and a null from any of them, or a null manager, ends in the
	 * catch and gives false.
	 */
	private boolean checkInternetConnection(){
		
		ConnectivityManager conMgr =  (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
		boolean isActive = false;
		
		try{
			if (conMgr.getActiveNetworkInfo() != null
		    	      && conMgr.getActiveNetworkInfo().isAvailable()
		    	      && conMgr.getActiveNetworkInfo().isConnected()) {
		    		isActive = true;
	        } else {
	        	isActive = false;
	        		
	        }
		}catch(NullPointerException npe)
		{
			isActive = false;
		}
		
		return isActive;
	}
	
	/**
	 * Nothing happens when the container is empty or holds a fragment that does not implement the
	 * interface.
	 */
	@Override
	public void onUpdateMapAfterUserInterection() {
		Fragment mapFragment = getSupportFragmentManager().findFragmentById(R.id.fragment_container);			
		
		if(mapFragment instanceof TouchableWrapper.UpdateMapAfterUserInterection){
			((TouchableWrapper.UpdateMapAfterUserInterection) mapFragment).onUpdateMapAfterUserInterection();
		}
	}	
	
	@SuppressLint("DefaultLocale")
	public void replaceFragments(String mode,boolean forceUpdate){
		Fragment SelectedFragment = null;
		
		InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		// The token is the window's own, so the keyboard is hidden whichever view has focus.
		imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
		
		// The keyboard is already hidden by this point, so even a skipped call hides it. This test
		// is case-sensitive while the branches below are not: "settings" while in "Settings" with
		// forceUpdate false is not skipped and rebuilds the fragment.
		if (forceUpdate == false && fragmentMode.equals(mode)){
			return;
		}
		
		// Sets the restore flag before MainActivity is brought back with CLEAR_TOP; fragmentMode
		// is left unchanged.
		if (mode.equalsIgnoreCase("Home")){
			if (fragmentMode.equalsIgnoreCase("Settings")){
				finish();
			}
			
			MyGlobalApp.needToRestoreHomeScreen = true;			
			
			Intent i = new Intent(MainContainerActivity.this, MainActivity.class);
			i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(i);
			 
		}else if (mode.equalsIgnoreCase("Search")){
			if (fragmentMode.equalsIgnoreCase("Settings")){
				finish();
			}
			
			Intent i = new Intent(MainContainerActivity.this, MainActivity.class);
			i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(i);
			 
		}else if (mode.equalsIgnoreCase("Log In")){
			// This branch toggles: a logged-in user (ID above 0) gets a toast and logout with no
			// screen change, otherwise the login fragment is shown.
			if (MyGlobalApp.mLoginGlobalUser.getUserID() > 0){
				Toast.makeText(MainContainerActivity.this, "Logout successful!", Toast.LENGTH_LONG).show();
				logout();
			}else{
				SelectedFragment = FragmentLogin.newInstance(true);
				
				FragmentTransaction tx = getSupportFragmentManager().beginTransaction();
				tx.replace(R.id.fragment_container, SelectedFragment);
				// The login fragment goes on the back stack only for calls that were not forced,
				// such as later drawer choices.
				if (forceUpdate == false){
					tx.addToBackStack(null);
	            }
				tx.commit();
				
				fragmentMode = mode;
			}
		}else if (mode.equalsIgnoreCase("Settings")){
			// Settings never goes on the back stack, whatever forceUpdate is.
			SelectedFragment = FragmentSettings.newInstance();
			
			FragmentTransaction tx = getSupportFragmentManager().beginTransaction();
			tx.replace(R.id.fragment_container, SelectedFragment);
			tx.commit();
			
			fragmentMode = mode;
			
		}else if (mode.equalsIgnoreCase("Deals")){
			if (fragmentMode.equalsIgnoreCase("Settings")){
				finish();
			}
			// DealListMapActivity is started without CLEAR_TOP, and fragmentMode keeps its old
			// value.
			Intent i = new Intent(MainContainerActivity.this, DealListMapActivity.class);
			startActivity(i);
			
		}else if (mode.equalsIgnoreCase("Around Me")){
			// The flag follows location services, so Around Me shows the alert only while they
			// are off.
			MyGlobalApp.mIsLocationServiceOff = !IP_Methods.isLocationEnabled(MainContainerActivity.this);
			
			// With location off, the alert is shown unless the activity is finishing, and the
			// return leaves both the fragment and fragmentMode as they were.
			if (MyGlobalApp.mIsLocationServiceOff){
				if (!isFinishing()){
					AlertDialog alertDialog = new AlertDialog.Builder(MainContainerActivity.this).create();
					alertDialog.setMessage("Your location was not found. All distance-based features have been turned off. Please turn Location Services on!");
					alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {

							dialog.dismiss();    
						}
					});
					alertDialog.show();
				}
				
				return;
			}
			
			SelectedFragment = FragmentAroundMe.newInstance();
			
			FragmentTransaction tx = getSupportFragmentManager().beginTransaction();
			tx.replace(R.id.fragment_container, SelectedFragment);
			if (forceUpdate == false){
				tx.addToBackStack(null);
            }
			tx.commit();
			
			fragmentMode = mode;
			
		}else if (mode.equalsIgnoreCase("Claim")){
			// myImprint may be null here when the launching intent carried no imprint.
			SelectedFragment = FragmentClaimView.newInstance(myImprint);			
			
			FragmentTransaction tx = getSupportFragmentManager().beginTransaction();
			tx.replace(R.id.fragment_container, SelectedFragment);
			if (forceUpdate == false){
				tx.addToBackStack(null);
            }
			tx.commit();
			
			fragmentMode = mode;
		}else if (mode.equalsIgnoreCase("Favorites")){
			// Finishes this activity when the current mode is Favorites or Settings, then opens
			// FavoriteActivity on tab index 2.
			if (fragmentMode.equalsIgnoreCase("Favorites")
                    || fragmentMode.equalsIgnoreCase("Settings")){
				finish();
			}
			Intent i = new Intent(MainContainerActivity.this, FavoriteActivity.class);
			
			Bundle bundle = new Bundle();
			bundle.putInt("InfoFavoriteTabIndex",2);
			i.putExtras(bundle);
			
			startActivity(i);
			
			fragmentMode = "Favorites";
		}else if (mode.equalsIgnoreCase("History")){
			// History opens the same activity on tab index 0 but records the mode as "Favorites",
			// so a later Favorites or History choice finishes this activity first.
			if (fragmentMode.equalsIgnoreCase("Favorites") 
                    || fragmentMode.equalsIgnoreCase("Settings")){
				finish();
			}
			Intent i = new Intent(MainContainerActivity.this, FavoriteActivity.class);
			
			Bundle bundle = new Bundle();
			bundle.putInt("InfoFavoriteTabIndex",0);
			i.putExtras(bundle);
			
			startActivity(i);
			
			fragmentMode = "Favorites";
		}else if (mode.equalsIgnoreCase("Facebook")){
			if (fragmentMode.equalsIgnoreCase("Settings")){
				finish();
			}
			// This and each following link branch up to About Us follow one pattern: build an
			// ImprintAccessory for a fixed page, send its bundle with a null "WebFileURLList" to
			// ImprintWebsiteViewActivity, then log the visit through LogEvent.
			ImprintAccessory webAccessory = new ImprintAccessory("Online","https://www.facebook.com/SampleDir",0,"profile_web","profile_option_bg","https://www.facebook.com/SampleDir");
        	
        	Intent i = new Intent(MainContainerActivity.this, ImprintWebsiteViewActivity.class);
			
			Bundle bundle = webAccessory.toBundle();
			bundle.putStringArrayList("WebFileURLList",null);
			i.putExtras(bundle);		
			
			startActivity(i);
			
			// startActivity only queues the launch, so this log call still runs in the same pass.
			LogEvent.log(MyGlobalApp.SearchServerURL, MyGlobalApp.DomainDeviceID, 0, 7, "140", "0", "https://www.facebook.com/SampleDir");
		}else if (mode.equalsIgnoreCase("Twitter")){
			if (fragmentMode.equalsIgnoreCase("Settings")){
				finish();
			}
			ImprintAccessory webAccessory = new ImprintAccessory("Online","https://twitter.com/SampleDir",0,"profile_web","profile_option_bg","https://twitter.com/SampleDir");
        	
        	Intent i = new Intent(MainContainerActivity.this, ImprintWebsiteViewActivity.class);
			
			Bundle bundle = webAccessory.toBundle();
			bundle.putStringArrayList("WebFileURLList",null);
			i.putExtras(bundle);
			
			startActivity(i);
			
			LogEvent.log(MyGlobalApp.SearchServerURL, MyGlobalApp.DomainDeviceID, 0, 7, "141", "0", "https://twitter.com/SampleDir");
		}else if (mode.equalsIgnoreCase("YouTube")){
			if (fragmentMode.equalsIgnoreCase("Settings")){
				finish();
			}
			ImprintAccessory webAccessory = new ImprintAccessory("Online","SampleDir",0,"profile_web","profile_option_bg","https://www.youtube.com/channel/SAMPLE_CHANNEL_ID");
        	
        	Intent i = new Intent(MainContainerActivity.this, ImprintWebsiteViewActivity.class);
			
			Bundle bundle = webAccessory.toBundle();
			bundle.putStringArrayList("WebFileURLList",null);
			i.putExtras(bundle);
			
			startActivity(i);
			
			LogEvent.log(MyGlobalApp.SearchServerURL, MyGlobalApp.DomainDeviceID, 0, 7, "21", "0", "https://www.youtube.com/channel/SAMPLE_CHANNEL_ID");
		}else if (mode.equalsIgnoreCase("Pinterest")){
			if (fragmentMode.equalsIgnoreCase("Settings")){
				finish();
			}
			ImprintAccessory webAccessory = new ImprintAccessory("Online","https://www.pinterest.com/SampleDir/",0,"profile_web","profile_option_bg","https://www.pinterest.com/SampleDir/");
					
        	Intent i = new Intent(MainContainerActivity.this, ImprintWebsiteViewActivity.class);
			
			Bundle bundle = webAccessory.toBundle();
			bundle.putStringArrayList("WebFileURLList",null);
			i.putExtras(bundle);
			
			startActivity(i);
			
			LogEvent.log(MyGlobalApp.SearchServerURL, MyGlobalApp.DomainDeviceID, 0, 7, "144", "0", "https://www.pinterest.com/SampleDir/");
		}else if (mode.equalsIgnoreCase("Instagram")){
			if (fragmentMode.equalsIgnoreCase("Settings")){
				finish();
			}
			ImprintAccessory webAccessory = new ImprintAccessory("Online","https://www.instagram.com/SampleDir/",0,"profile_web","profile_option_bg","https://www.instagram.com/SampleDir/");
        	
        	Intent i = new Intent(MainContainerActivity.this, ImprintWebsiteViewActivity.class);
			
			Bundle bundle = webAccessory.toBundle();
			bundle.putStringArrayList("WebFileURLList",null);
			i.putExtras(bundle);
			
			startActivity(i);
			
			LogEvent.log(MyGlobalApp.SearchServerURL, MyGlobalApp.DomainDeviceID, 0, 7, "145", "0", "https://www.instagram.com/SampleDir/");
		}else if (mode.equalsIgnoreCase("Hot Guys!")){
			if (fragmentMode.equalsIgnoreCase("Settings")){
				finish();
			}
			ImprintAccessory webAccessory = new ImprintAccessory("Online","SampleDir Hot Guys!",0,"profile_web","profile_option_bg","https://www.pinterest.com/SampleDir/sexy-guys/");
        	
        	Intent i = new Intent(MainContainerActivity.this, ImprintWebsiteViewActivity.class);
			
			Bundle bundle = webAccessory.toBundle();
			bundle.putStringArrayList("WebFileURLList",null);
			i.putExtras(bundle);
			
			startActivity(i);
			
			LogEvent.log(MyGlobalApp.SearchServerURL, MyGlobalApp.DomainDeviceID, 0, 7, "16", "0", "https://www.pinterest.com/SampleDir/sexy-guys/");
		}else if (mode.equalsIgnoreCase("Pet Forum")){
			if (fragmentMode.equalsIgnoreCase("Settings")){
				finish();
			}
			ImprintAccessory webAccessory = new ImprintAccessory("Online","SampleDir Pet Forum",0,"profile_web","profile_option_bg","http://community.sampledir.example/welcometothepetforum");
        	
        	Intent i = new Intent(MainContainerActivity.this, ImprintWebsiteViewActivity.class);
			
			Bundle bundle = webAccessory.toBundle();
			bundle.putStringArrayList("WebFileURLList",null);
			i.putExtras(bundle);
			
			startActivity(i);
			
			LogEvent.log(MyGlobalApp.SearchServerURL, MyGlobalApp.DomainDeviceID, 0, 7, "16", "0", "http://community.sampledir.example/welcometothepetforum");
		}else if (mode.equalsIgnoreCase("Wedding Forum")){
			if (fragmentMode.equalsIgnoreCase("Settings")){
				finish();
			}
			ImprintAccessory webAccessory = new ImprintAccessory("Online","SampleDir Wedding Forum",0,"profile_web","profile_option_bg","http://community.sampledir.example/shareyourweddingphotos2");
        	
        	Intent i = new Intent(MainContainerActivity.this, ImprintWebsiteViewActivity.class);
			
			Bundle bundle = webAccessory.toBundle();
			bundle.putStringArrayList("WebFileURLList",null);
			i.putExtras(bundle);
			
			startActivity(i);
			
			LogEvent.log(MyGlobalApp.SearchServerURL, MyGlobalApp.DomainDeviceID, 0, 7, "16", "0", "http://community.sampledir.example/shareyourweddingphotos2");
		}else if (mode.equalsIgnoreCase("GLPages Things To Do")){
			if (fragmentMode.equalsIgnoreCase("Settings")){
				finish();
			}
			ImprintAccessory webAccessory = new ImprintAccessory("Online","SampleDir Things To Do",0,"profile_web","profile_option_bg","http://community.sampledir.example/thingstodo");
        	
        	Intent i = new Intent(MainContainerActivity.this, ImprintWebsiteViewActivity.class);
			
			Bundle bundle = webAccessory.toBundle();
			bundle.putStringArrayList("WebFileURLList",null);
			i.putExtras(bundle);
			
			startActivity(i);
			
			LogEvent.log(MyGlobalApp.SearchServerURL, MyGlobalApp.DomainDeviceID, 0, 7, "16", "0", "http://community.sampledir.example/thingstodo");
		}else if (mode.equalsIgnoreCase("Gay Events")){
			if (fragmentMode.equalsIgnoreCase("Settings")){
				finish();
			}
			ImprintAccessory webAccessory = new ImprintAccessory("Online","SampleDir Gay Events",0,"profile_web","profile_option_bg","http://www.sampledir.example/gay-events?app=1");
        	
        	Intent i = new Intent(MainContainerActivity.this, ImprintWebsiteViewActivity.class);
			
			Bundle bundle = webAccessory.toBundle();
			bundle.putStringArrayList("WebFileURLList",null);
			i.putExtras(bundle);
			
			startActivity(i);
			
			LogEvent.log(MyGlobalApp.SearchServerURL, MyGlobalApp.DomainDeviceID, 0, 7, "16", "0", "http://www.sampledir.example/gay-events?app=1");
		}else if (mode.equalsIgnoreCase("Privacy Policy")){
			if (fragmentMode.equalsIgnoreCase("Settings")){
				finish();
			}
			ImprintAccessory webAccessory = new ImprintAccessory("Online","SampleDir Privacy Policy",0,"profile_web","profile_option_bg","http://www.sampledir.example/privacy-policy?app=1");
        	
        	Intent i = new Intent(MainContainerActivity.this, ImprintWebsiteViewActivity.class);
			
			Bundle bundle = webAccessory.toBundle();
			bundle.putStringArrayList("WebFileURLList",null);
			i.putExtras(bundle);
			
			startActivity(i);
			
			LogEvent.log(MyGlobalApp.SearchServerURL, MyGlobalApp.DomainDeviceID, 0, 7, "16", "0", "http://www.sampledir.example/privacy-policy?app=1");
		}else if (mode.equalsIgnoreCase("About Us")){
			if (fragmentMode.equalsIgnoreCase("Settings")){
				finish();
			}
			// An empty or null setting is replaced in MyGlobalApp itself, so the default text
			// persists for later calls.
			if (MyGlobalApp.SETTING_ABOUT_TEXT == null || MyGlobalApp.SETTING_ABOUT_TEXT.length() == 0){
				MyGlobalApp.SETTING_ABOUT_TEXT = "About Us";
			}
						
			String aboutString = MyGlobalApp.SETTING_ABOUT_TEXT;
			// Only a literal "<html>" or "<HTML>" counts as a complete page; other text, including
			// "<Html>", is wrapped. The text goes in as a format argument, so percent signs inside
			// it are not read as format codes.
			if (aboutString != null && (aboutString.contains("<html>") || aboutString.contains("<HTML>"))){

			}else{
				// Inside String.format, "%%" produces a literal percent sign, so "100%%" becomes
				// "100%" in the page. %s is replaced with the settings text.
				aboutString = String.format("<!DOCTYPE html><html><meta name=\"viewport\" content=\"width=device-width\"><body style=\"font-size:medium; font-family: 'HelveticaNeue-Light', 'Helvetica Neue Light', 'Helvetica Neue', Helvetica, Arial, 'Lucida Grande', sans-serif; width:100%%;\"><div style=\"margin:10px; text-align:justify;\">%s" +
						"</div>"+
						"</body></html>", aboutString);	
			}
			
			// The accessory is given the full screen width in pixels here, where the link branches
			// pass 0.
			int webWidth = getResources().getDisplayMetrics().widthPixels; 
			ImprintAccessory webAccessory = new ImprintAccessory("About Us",null,webWidth,"profile_web","profile_option_bg",aboutString);
        	
        	Intent i = new Intent(MainContainerActivity.this, ImprintWebsiteViewActivity.class);
			
			Bundle bundle = webAccessory.toBundle();
			bundle.putStringArrayList("WebFileURLList",null);
			// Unlike the link branches, the About, Contact and Legal pages set CLEAR_TOP, so an
			// ImprintWebsiteViewActivity already in the task is reused and those above it are
			// closed.
			i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			i.putExtras(bundle);
			
			startActivity(i);
			
			LogEvent.log(MyGlobalApp.SearchServerURL, MyGlobalApp.DomainDeviceID, 0, 7, "16", "0", "About Content");
		}else if (mode.equalsIgnoreCase("Contact Us")){
			if (fragmentMode.equalsIgnoreCase("Settings")){
				finish();
			}
			// A configured address opens an ACTION_SEND chooser with that recipient. The subject
			// depends on APP_SEARCH_SECTION, compared case-insensitively, and the type is
			// text/html.
			if (MyGlobalApp.SETTING_CONTACT_EMAIL != null && MyGlobalApp.SETTING_CONTACT_EMAIL.length() > 0){

				final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
				
				emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] {MyGlobalApp.SETTING_CONTACT_EMAIL});

				if (MyGlobalApp.APP_SEARCH_SECTION != null && MyGlobalApp.APP_SEARCH_SECTION.equalsIgnoreCase("Foodie")){
					emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Island Eats Mobile App");
				}else{
					emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "About Mobile App");
				}

				emailIntent.setType("text/html");				

				startActivity(Intent.createChooser(emailIntent, getApplicationContext().getString(R.string.emailSend)));
				LogEvent.log(MyGlobalApp.SearchServerURL, MyGlobalApp.DomainDeviceID, 0, 7, "15", "0", MyGlobalApp.SETTING_CONTACT_EMAIL);
			}else{
				// Without an address, the contact text is shown as a page built the same way as
				// About Us.
				if (MyGlobalApp.SETTING_CONTACT_TEXT == null || MyGlobalApp.SETTING_CONTACT_TEXT.length() == 0){
					MyGlobalApp.SETTING_CONTACT_TEXT = "Contact Us";
				}
				
				String contactString = MyGlobalApp.SETTING_CONTACT_TEXT;
				if (contactString != null && (contactString.contains("<html>") || contactString.contains("<HTML>"))){
				
				}else{
					contactString = String.format("<!DOCTYPE html><html><meta name=\"viewport\" content=\"width=device-width\"><body style=\"font-size:medium; font-family: 'HelveticaNeue-Light', 'Helvetica Neue Light', 'Helvetica Neue', Helvetica, Arial, 'Lucida Grande', sans-serif; width:100%%;\"><div style=\"margin:10px; text-align:justify;\">%s" +
							"</div>"+
							"</body></html>", contactString);	
				}
				
				int webWidth = getResources().getDisplayMetrics().widthPixels; 
				ImprintAccessory webAccessory = new ImprintAccessory("Contact Us",null,webWidth,"profile_web","profile_option_bg",contactString);
	        	
	        	Intent i = new Intent(MainContainerActivity.this, ImprintWebsiteViewActivity.class);
				
				Bundle bundle = webAccessory.toBundle();
				bundle.putStringArrayList("WebFileURLList",null);
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				i.putExtras(bundle);
				
				startActivity(i);
				
				LogEvent.log(MyGlobalApp.SearchServerURL, MyGlobalApp.DomainDeviceID, 0, 7, "16", "0", "Contact Content");
			}
		}else if (mode.equalsIgnoreCase("Legal")){
			if (fragmentMode.equalsIgnoreCase("Settings")){
				finish();
			}
			// Legal text follows the About Us steps: default text when empty, HTML wrapping when
			// it is not already a page, and a screen-width page view.
			if (MyGlobalApp.SETTING_TERMS_AND_CONDITIONS == null || MyGlobalApp.SETTING_TERMS_AND_CONDITIONS.length() == 0){
				MyGlobalApp.SETTING_TERMS_AND_CONDITIONS = "Legal";
			}
			
			String legalString = MyGlobalApp.SETTING_TERMS_AND_CONDITIONS;
			if (legalString != null && (legalString.contains("<html>") || legalString.contains("<HTML>"))){
			}else{
				legalString = String.format("<!DOCTYPE html><html><meta name=\"viewport\" content=\"width=device-width\"><body style=\"font-size:medium; font-family: 'HelveticaNeue-Light', 'Helvetica Neue Light', 'Helvetica Neue', Helvetica, Arial, 'Lucida Grande', sans-serif; width:100%%;\"><div style=\"margin:10px; text-align:justify;\">%s" +
						"</div>"+
						"</body></html>", legalString);	
			}
			
        	int webWidth = getResources().getDisplayMetrics().widthPixels; 
			ImprintAccessory webAccessory = new ImprintAccessory("Legal",null,webWidth,"profile_web","profile_option_bg",legalString);
        	
        	Intent i = new Intent(MainContainerActivity.this, ImprintWebsiteViewActivity.class);
			
			Bundle bundle = webAccessory.toBundle();
			bundle.putStringArrayList("WebFileURLList",null);
			i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			i.putExtras(bundle);
			
			startActivity(i);
			
			LogEvent.log(MyGlobalApp.SearchServerURL, MyGlobalApp.DomainDeviceID, 0, 7, "16", "0", "Legal Content");
		}else if (mode.equalsIgnoreCase("Exit")){
			// With notifications off, the selected airport is cleared and saved through
			// setSelectedAirport, the force-close flag is set and MainActivity is brought forward.
			// With them on, the app is only sent to the background.
			if (!MyGlobalApp.mHasNotificationPermission){
				MyGlobalApp.APP_SELECTED_AIRPORT_CODE = "";
				MyGlobalApp.APP_SELECTED_AIRPORT_NAME = "";
				
	            MyGlobalApp.setSelectedAirport();        
	            
				MyGlobalApp.APPLICATION_FORCE_CLOSE = true;
				
				Intent i = new Intent(MainContainerActivity.this, MainActivity.class);
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(i);
			}else{
				minimizeApp();				
			}
		}else if (mode.equalsIgnoreCase("Notifications:")){
			
			// Flips the setting, applies it, marks that the profile location loop is needed and
			// redraws the drawer; the mode string includes its trailing colon, and nothing is
			// navigated.
			MyGlobalApp.mHasNotificationPermission = !MyGlobalApp.mHasNotificationPermission;
			MyGlobalApp.setDealNotification();
			
			MyGlobalApp.mProfileNeedLocationLooped = true;
			mDrawerListViewArrayAdapter.notifyDataSetChanged();
        	
		}else if (mode.equalsIgnoreCase("Admin")){
			if (fragmentMode.equalsIgnoreCase("Settings")){
				finish();
			}
			// Admin opens AdminPanelActivity without CLEAR_TOP.
			Intent i = new Intent(MainContainerActivity.this, AdminPanelActivity.class);	
			startActivity(i);
		}
	}	
	
	/**
	 * Changes only the recorded mode, which then drives the next early-return and finish checks in
	 * replaceFragments and the tracking label in onResume.
	 */
	public void setFragmentsTitle(String mode){
         fragmentMode = mode;
         
	}
	
	public void logout(){
		// A fresh user with ID 0 replaces the global user and is saved through setGlobalUser
		// before the drawer check.
		GlobalLoginUser globalLoginUser = new GlobalLoginUser();
    	globalLoginUser.setUserID(0);
    	MyGlobalApp.mLoginGlobalUser = globalLoginUser;
    	
    	MyGlobalApp.setGlobalUser(MyGlobalApp.mLoginGlobalUser);
		
    	try{
			List<Integer> theImageIcons = new ArrayList<Integer>(Arrays.asList(MyGlobalApp.mDrawerImageIcons));
			List<String> theItems = new ArrayList<String>(Arrays.asList(MyGlobalApp.mDrawerItems));		
			
			// The business-ID check reads the fresh user object, so whether Admin stays depends on
			// the ID it starts with; the add and remove steps match those in onActivityResult and
			// keep both arrays aligned.
			if (MyGlobalApp.mLoginGlobalUser.getBusinessID() > 0){						
				if (!theItems.contains("Admin")){							
					theItems.add("");
					theImageIcons.add(0);
					theItems.add("Admin");
					theImageIcons.add(R.drawable.slide_menu_admin);
					MyGlobalApp.mDrawerItems = theItems.toArray(new String[0]);
					MyGlobalApp.mDrawerImageIcons = theImageIcons.toArray(new Integer[0]);
				}
			}else{
				if (theItems.contains("Admin")){
					theItems.remove(theItems.size() - 1);
					theImageIcons.remove(theImageIcons.size() - 1);
					theItems.remove(theItems.size() - 1);
					theImageIcons.remove(theImageIcons.size() - 1);
					MyGlobalApp.mDrawerItems = theItems.toArray(new String[0]);
					MyGlobalApp.mDrawerImageIcons = theImageIcons.toArray(new Integer[0]);
				}
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
    	
    	mDrawerListViewArrayAdapter.notifyDataSetChanged();
	}
	
   
    
    /**
     * Sends the app to the background by launching the home screen.
     * **/
    
    public void minimizeApp() {
        Intent startMain = new Intent(Intent.ACTION_MAIN);
        startMain.addCategory(Intent.CATEGORY_HOME);
        // FLAG_ACTIVITY_NEW_TASK lets the home screen start in its own task, which leaves this
        // activity where it is in the background.
        startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(startMain);
    }
    
    /**
     * Detaches every background drawable's callback in the view tree so drawables hold no
     * reference back to their views. Children are visited before removeAllViews; removing them
     * first would leave them unvisited.
     */
    private void unbindDrawables(View view) {
        if (view.getBackground() != null) {
            view.getBackground().setCallback(null);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                unbindDrawables(((ViewGroup) view).getChildAt(i));
            }
            ((ViewGroup) view).removeAllViews();
        }
    }
    
    /**
     * Returning false leaves the touch unconsumed, so the view's normal handling still runs.
     */
    @Override 
    public boolean onTouch(View v, MotionEvent event) { 
       return false; 
    } 

	/**
	 * Filled in onCreate from the "ProfileCurrentImprint" bundle extra, otherwise null.
	 */
	public Imprint myImprint = null;	
	
	LayoutInflater mAppInflater;
	SharedPreferences mAppPrefs;
	DrawerListAdapter mDrawerListViewArrayAdapter;
	/**
	 * Shared by onCreate's connection check, so isShowing can prevent a second copy being shown.
	 */
	AlertDialog internetConnectionAlertDialog;
	boolean isRetrievingData = false;
	
	
	/****** Sticky Header Section ******/	
	RelativeLayout mStickyHeaderLayout;
	ImageView mStickyHeaderSearch;		
	/**
	 * The header logo, whose layout params onResume sets from the logo bitmap's size.
	 */
	ImageView mSkickyLogoImageView;
	ImageView mDrawermenuToggle;
	ImageView mStickyDrawermenuToggle;
	
	LinearLayout mBannerBottomPanel;	
	boolean mIsStickyHeader = false;
}
