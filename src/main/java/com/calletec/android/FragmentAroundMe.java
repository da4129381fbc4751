/*
 * Searches for businesses near the stored home location, downloads paged results and ad banners on
 * a worker thread, and shows them in a list with a banner header. onResume calls
 * searchImprintResult. That builds the page-0 URL and hands it to
 * updateResponseSearchResultDataAsyn. The worker thread runs getResponseSearchResultData, which
 * fills mImprintList and mImprintBannerList, and then the ad loaders, which fill
 * mImprintADBannerList. It then posts mImprintListFinishUpdateResults to mGlobalDataHandler, and
 * that runnable rebuilds the banner area and the list adapter. Scrolling near the end of the list
 * rewrites the page number in the URL and repeats the load; isRetrievingData keeps loads from
 * overlapping. mBannerUpdateResults reposts itself to rotate banners until HideBannerCircularPost
 * removes it.
 */
package com.calletec.android;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.analytics.FirebaseAnalytics;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import com.google.android.gms.analytics.HitBuilders;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Locale;
import org.json.JSONArray;
import org.json.JSONObject;
import android.util.Log;
import com.lorbelix.tracking.android.Lorbelix;
import com.lorbelix.tracking.android.LorbelixEvent;
import com.lorbelix.tracking.android.LorbelixTracker;
import android.net.ConnectivityManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import com.bumptech.glide.Glide;
import java.io.OutputStreamWriter;
import android.widget.Button;

/**
 * Fragment for the around-me list. Most fields are shared between the main thread and the loader
 * thread: the worker replaces mImprintList, mImprintBannerList and mImprintADBannerList and sets
 * the paging counters, then the main-thread runnable reads them. Because of that, the worker's
 * writes happen before the post to mGlobalDataHandler, and the main thread only touches the views.
 */
public class FragmentAroundMe extends Fragment {
	/**
	 * Set in onCreateView and used to log the screen view, the search, calls and web clicks.
	 */
	private FirebaseAnalytics mFirebaseAnalytics;

	/**
	 * Banner deals for the current result set. The worker thread rebuilds it on every page load.
	 * Its indexes are what the "b<index>" tags on the flipper image views refer to, and its size
	 * drives the rotation in mBannerUpdateResults.
	 */
	ArrayList<ImprintADDeal> mImprintADBannerList;

	/**
	 * Header block that the scroll listener slides out and back in when head banners are not
	 * sticky.
	 */
	LinearLayout subHeaderMenuView;
	LinearLayout mRefineMenuLayout;
	LinearLayout mAroundmeContainer;
	private ImageView bannerImgView1;
	private ImageView bannerImgView2;
	private ImageView bannerImgView3;
	/**
	 * Holds the stacked banner views used when banners sit below the header and the top flipper is
	 * off. It is emptied and refilled on each load.
	 */
	private LinearLayout mBannerLayoutContainer;
	TextView mRefineTitleTextView;
	/**
	 * Rotating three-child banner flipper, inflated from one of two ViewStubs in onCreateView. In
	 * the stacked-banner mode it is never inflated and stays null, and so do the three image
	 * views, so every use of it sits behind the same mode test.
	 */
	InfoPages_ViewFlipper bannerViewFlipper;
	
	/**
	 * URL of the page being loaded. It carries the page as "&p=N", which the scroll listener
	 * rewrites to request the next page.
	 */
	String mDataRetrievedURL;
	String mBannerDataRetrievedURL;
	LayoutInflater mGlobalInflater;
	SharedPreferences mGlobalPrefs;
	Imprint myBannerImprint;
	ProgressBar mProgressbar;
    /**
     * Parsed listings. On page 0 the worker thread replaces it with a new list, and later pages
     * append to it. The adapter gets a copy of it, made in the finish runnable.
     */
    ArrayList<Imprint> mImprintList;
    TextView mDataproviderTextview;
    /**
     * Provider credit read from the "by" key of the first page only. A non-empty value shows the
     * credit line and adds 22dp to the first row's top padding.
     */
    String mDataProviderName;
    
    private boolean mEnableGoogleAnalytics = false;
	private Tracker mTracker = null;
	/**
	 * True while the header slide animation runs, so the scroll listener does not start a second
	 * slide before the first one sets the final visibility.
	 */
	private boolean mIsListAnimating = false;
    //hashtable to hold the height of each row
    private Hashtable<Integer, Integer> listViewItemHeights = new Hashtable<Integer, Integer>();
    final int OFFSET_Y_DELTA = 20;
	ImageView mAroundmeGobackButton;
	TextView mAroundMeNOResulttextView;   //for display no search results list
	
    /**
     * Estimated scroll offset (from getScroll) at the moment the header was last shown or hidden.
     * The scroll listener measures movement from here.
     */
    int mScrollTopPosition = 0;
	/**
	 * One-shot switch. A phone tap clears it so that the next onScroll call only sets it back to
	 * true and returns, leaving the header and paging alone for that call.
	 */
	private boolean mIsSearchListScrollable = true;
	ImprintSearchListAdapter islAdapter;
	
    private ListView imprintSearchListView;
    /**
     * The list the adapter shows. It is a shallow copy of mImprintList taken on the main thread,
     * so later appends by the worker thread do not change the adapter's data behind its back.
     */
    ArrayList<Imprint>  mAdapterImprintList;
    
    /**
     * Index of the row treated as the top of the list, counting a row as gone once more than 10dp
     * of it has scrolled off. A click also sets it to the clicked position.
     */
    int mSelectedImprintIndex = -1;
    /**
     * Top row recorded while scrolling. The finish runnable passes it to setSelection so the list
     * keeps its place after a next-page reload; page 0 resets it to 0.
     */
    int mPrevScrolledImprintIndex = 0;
    int mFlingElementListIndex = 0;
    
    /**
     * Running counter for map annotation numbers. It is handed to listings whose first element has
     * a distance and to ad deals with coordinates, and it is reset at the start of a search and on
     * page 0.
     */
    int dataAnnotationNumber=0 ;
	/**
	 * Zero-based result page. onScroll increments it just before rewriting "&p=" in the URL, and
	 * searchImprintResult resets it to 0.
	 */
	int currentPageNumber = 0;
	/**
	 * Set on the main thread just before the loader thread starts and cleared by the finish
	 * runnable. While true, searchImprintResult returns at once and the scroll listener asks for
	 * no further page.
	 */
	boolean isRetrievingData = false;
	/**
	 * Makes onResume start the search once per created view. onCreateView clears it, so returning
	 * to a resumed fragment does not search again.
	 */
	boolean isonlyOneTimeSearch = false;

	AlertDialog mNoLocationAlert;
	AlertDialog internetConnectionAlertDialog;
	/**
	 * Total result count reported by the server ("lct"). Paging continues while mImprintList is
	 * smaller than this. An empty page sets it to the current list size, which stops further
	 * requests.
	 */
	int mMaxTotalImprintCount;

	/**
	 * Index in mImprintADBannerList of the banner on screen. The finish runnable resets it to 0
	 * and each rotation step advances it modulo the list size.
	 */
	int mBannerIndex = -1;
	/**
	 * Height in pixels of the banner area above the list. getView adds it to the first row's top
	 * padding so the first listing is not covered by the banners.
	 */
	int mHeaderbannerheight = 0;
	ImprintBannerList mImprintBannerList;
	/**
	 * Height used for banner bitmaps, computed in the finish runnable from the banners' aspect
	 * ratios. The rotation step reuses it when it preloads images.
	 */
	int mMaxBannerHeight = 0;

	/**
	 * Sets no arguments, so searchImprintResult falls back to the URL it builds itself. A caller
	 * that wants another listing URL must supply it as the "SearchURL" argument.
	 */
	public static FragmentAroundMe newInstance() {
		FragmentAroundMe myFragment = new FragmentAroundMe();
		return myFragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	/**
	 * Handler() binds to the looper of the thread that constructs the fragment. Worker results,
	 * the banner rotation and the delayed list enabling are all posted through it so they run on
	 * that thread.
	 */
	private Handler mGlobalDataHandler = new Handler();


	/**
	 * Posted 6 seconds after the location alert is shown, so the alert closes by itself. The
	 * alert's OK button removes this callback.
	 */
	final Runnable mDismissLocationRunnable = new Runnable() {
		public void run() {
			if (mNoLocationAlert.isShowing()) {
				mNoLocationAlert.dismiss();
			}
		}
	};

	/**
	 * One rotation step, rescheduled every 4.5 seconds while there are at least two banners. With
	 * two banners it toggles between the first two children. With three it walks the children in
	 * order. With more than three, the three image views act as a ring: before flipping, the child
	 * after the next one is loaded with the banner two places ahead.
	 */
	final Runnable mBannerUpdateResults = new Runnable() {
		@Override
		public void run() {
			// With no banners or with one, the step neither flips nor reposts, so the rotation
			// stops until ShowBannerCircularPost starts it again.
			if(mImprintADBannerList!=null && mImprintADBannerList.size()>1){
				int listSize = mImprintADBannerList.size();
				// Two banners: from index 1 it flips back to child 0; from index 0 the else branch
				// below flips forward. This makes the pair alternate without loading into the
				// third view.
				if(listSize==2 && mBannerIndex>0){
					bannerViewFlipper.showPrevious();
					mBannerIndex = 0;
				}else{
					if(listSize>3){
						DisplayMetrics metrics = new DisplayMetrics();
						getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);

						// preload the banner two steps ahead into the flipper child that comes after the next one
						int childNo = bannerViewFlipper.getDisplayedChild();
						int nextChildNo = (childNo+2)%3;
						// Example with five banners: after the initial load children 0, 1 and 2
						// hold banners 0, 1 and 2. On the second tick (child 1, index 1) child 0
						// is reloaded with banner 3, and the flipper then shows child 2. On the
						// third tick child 1 gets banner 4, and so on around the list.
						int bannerIndex = (mBannerIndex+2)%listSize;
						int bannerWidth = 0;
						if(MyGlobalApp.mBannerImageScaleToFit){
							bannerWidth = metrics.widthPixels;
						}
						try {
							if(nextChildNo==0){
								bannerImgView1.setTag( R.id.tag_banner_touch, "b" + bannerIndex);
								BitmapManager.INSTANCE.loadBitmap(mImprintADBannerList.get(bannerIndex).getCouponURL(), bannerImgView1, bannerWidth, mMaxBannerHeight, true,null);
							}else if(nextChildNo==1) {
								bannerImgView2.setTag( R.id.tag_banner_touch, "b" + bannerIndex);
								BitmapManager.INSTANCE.loadBitmap(mImprintADBannerList.get(bannerIndex).getCouponURL(), bannerImgView2, bannerWidth, mMaxBannerHeight, true,null);
							}else{
								bannerImgView3.setTag( R.id.tag_banner_touch, "b" + bannerIndex);
								BitmapManager.INSTANCE.loadBitmap(mImprintADBannerList.get(bannerIndex).getCouponURL(), bannerImgView3, bannerWidth, mMaxBannerHeight, true,null);
							}
						}catch(Exception ex){
							ex.printStackTrace();
						}catch(OutOfMemoryError oe){
							System.gc();
						}
					}
					// Advances the index modulo the list size. Example: with 5 banners, index 4
					// goes to 0, in step with the child that was preloaded with banner 0 two ticks
					// earlier.
					bannerViewFlipper.showNext();
					mBannerIndex = mBannerIndex+1;
					mBannerIndex = mBannerIndex % listSize;
				}
				// Reschedules itself. HideBannerCircularPost removes the pending step, and
				// ShowBannerCircularPost removes it before posting a new one, so only one step is
				// queued at a time.
				mGlobalDataHandler.postDelayed(this, 4500);
			}
		}
	};

	/**
	 * Runs on the handler's thread after the worker finishes a page. It clears the loading flag,
	 * shows the provider credit, and rebuilds the banner area as either stacked views or the
	 * flipper. It then builds a new adapter over a copy of mImprintList, shows the list or the
	 * no-result text and alert, and hides the progress bar.
	 */
	final Runnable mImprintListFinishUpdateResults = new Runnable() {
		public void run() {
			// Cleared here rather than in the worker, so the scroll listener cannot ask for the
			// next page before this page's rows are in the adapter.
			isRetrievingData = false;
			if (mDataProviderName != null && mDataProviderName.length() > 0) {
				mDataproviderTextview.setVisibility(View.VISIBLE);
				mDataproviderTextview.setText(String.format("Data provided by %s", mDataProviderName));
			} else {
				mDataproviderTextview.setVisibility(View.GONE);
			}

			// Both heights are recomputed below from the current banner list. Without this reset
			// they would keep values from the previous load.
			mHeaderbannerheight = 0;
			mMaxBannerHeight = 0;

			DisplayMetrics metrics = new DisplayMetrics();
			getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
			
			mBannerLayoutContainer.removeAllViews();
			// Stacked mode. Each banner becomes a full view in mBannerLayoutContainer, and their
			// measured heights add up to the header height. The flipper fields are null in this
			// mode, so only this branch may run for it.
			if(MyGlobalApp.mShowBannerPosition>=2 && !MyGlobalApp.mShowTopBannerHorizontalOrVertical){
				SearchBannerListAdapter bannerAdapter = new SearchBannerListAdapter(
						mImprintADBannerList);
				for (int i = 0; i < bannerAdapter.getCount(); i++) {
					final ImprintADDeal cImprintADBanner = (ImprintADDeal) bannerAdapter.getItem(i);
					// getADBannerHight measures the same layout and sizes that
					// SearchBannerListAdapter.getView applies. That keeps the first row's padding
					// equal to the stacked banners' real height.
					mHeaderbannerheight += getADBannerHight(cImprintADBanner);
					View v = bannerAdapter.getView(i, null, mBannerLayoutContainer);
					v.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							try {
								// Click logging is wrapped in its own try, so a failure there
								// still lets the tap open the banner.
								String android_id = Settings.Secure.getString(getActivity().getContentResolver(),Settings.Secure.ANDROID_ID);
								BannerEvent.logClick(MyGlobalApp.mDealSearchKey, MyGlobalApp.PUB_ID, cImprintADBanner.getCouponID(), 2, android_id, MyGlobalApp.mLoginGlobalUser.getUserID(),MyGlobalApp.SEARCH_APP_ID);
							}catch (Exception e){
								e.printStackTrace();
							}
							// Inside the stacked branch this test is false, so a tap here does not
							// cancel the rotation callback.
							if(!(MyGlobalApp.mShowBannerPosition>=2 && !MyGlobalApp.mShowTopBannerHorizontalOrVertical)) {
								HideBannerCircularPost();
							}
							MyGlobalApp.searchImprintBanner(cImprintADBanner, getActivity());
						}
					});
					mBannerLayoutContainer.addView(v);
				}
			}else {
				// Flipper mode. The flipper's parent is a RelativeLayout, which is why the params
				// are cast to that type.
				RelativeLayout.LayoutParams bannerLayoutParams = (RelativeLayout.LayoutParams) bannerViewFlipper.getLayoutParams();
				// Starts again from the first banner and clears all three image views, so banners
				// from the previous result set do not appear while the new bitmaps load.
				mBannerIndex = 0;
				bannerImgView1.setImageBitmap(null);
				bannerImgView2.setImageBitmap(null);
				bannerImgView3.setImageBitmap(null);
				if (mImprintADBannerList != null && mImprintADBannerList.size() > 0) {
					int bannerWidth;
					boolean isVerticalBannerExisted = false;
					if (MyGlobalApp.mBannerImageScaleToFit) {
						bannerWidth = metrics.widthPixels;
					} else {
						bannerWidth = 0;
					}
					// Default cap of 60dp. Example: at density 2 the cap is 120 px.
					int bannerHeight = (int) (60 * (metrics.density));
					for (int i = 0; i < mImprintADBannerList.size(); i++) {
						ImprintADDeal theBannerADDeal = mImprintADBannerList.get(i);
						int tempBannerHeight = 0;
						// Height a banner would have at full screen width. Example: a 320x50
						// banner on a 1080 px wide screen has scale 6.4, giving 168 px. A 300x600
						// banner (scale 0.5) gives 2160 px, cut to 720 px when banners sit below
						// the header, and it marks the set as having a tall banner. Banners
						// without both dimensions are ignored.
						if (theBannerADDeal.getWidth() > 0 && theBannerADDeal.getHeight() > 0) {
							double bannerscale = 1.0 * theBannerADDeal.getWidth() / (theBannerADDeal.getHeight());
							tempBannerHeight = (int) (metrics.widthPixels / bannerscale);
							if(MyGlobalApp.mShowBannerPosition>=2 && bannerscale<1.0) {
								tempBannerHeight = tempBannerHeight/3;
								isVerticalBannerExisted = true;
							}
							if (tempBannerHeight > mMaxBannerHeight) {
								mMaxBannerHeight = tempBannerHeight;
							}
						}
					}
					// Picks the final height. Without tall banners both values become min(60dp,
					// tallest), e.g. min(120, 168) = 120 px. With a tall banner both become the
					// tallest value. If no banner had dimensions the height ends at 0.
					if (mMaxBannerHeight < bannerHeight) {
						bannerHeight = mMaxBannerHeight;
					}
					if (isVerticalBannerExisted) {
						bannerHeight = mMaxBannerHeight;
					} else {
						mMaxBannerHeight = bannerHeight;
					}
					// The top flipper sits over the list, so its height becomes the first row's
					// extra padding and its background is removed.
					if(MyGlobalApp.mShowTopBannerHorizontalOrVertical){
						bannerViewFlipper.setBackgroundResource(0);
						mHeaderbannerheight = mMaxBannerHeight;
					}

					// Only the first three banners are loaded here, one per child; the loop stops
					// at index 3. Each view is tagged "b<index>" so its click handler and the
					// rotation know which deal it shows.
					for (int i = 0; i < mImprintADBannerList.size(); i++) {
						try {
							if (i == 0) {
								bannerImgView1.setTag( R.id.tag_banner_touch, "b" + i);
								BitmapManager.INSTANCE.loadBitmap(mImprintADBannerList.get(i).getCouponURL(), bannerImgView1, bannerWidth, bannerHeight, true,null);
							} else if (i == 1) {
								bannerImgView2.setTag( R.id.tag_banner_touch, "b" + i);
								BitmapManager.INSTANCE.loadBitmap(mImprintADBannerList.get(i).getCouponURL(), bannerImgView2, bannerWidth, bannerHeight, true,null);
							} else if (i == 2) {
								bannerImgView3.setTag( R.id.tag_banner_touch, "b" + i);
								BitmapManager.INSTANCE.loadBitmap(mImprintADBannerList.get(i).getCouponURL(), bannerImgView3, bannerWidth, bannerHeight, true,null);
							} else {
								break;
							}
						} catch (Exception ex) {
							ex.printStackTrace();
						} catch (OutOfMemoryError oe) {
							System.gc();
						}
					}
					// Undoes the zero height set in onCreateView, now that there is something to
					// show.
					bannerLayoutParams.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
					bannerViewFlipper.setLayoutParams(bannerLayoutParams);
					// Animations are removed before jumping to child 0, so the reset is not
					// animated. They are then set from mShowBannerAnimationOption: 2 fades, 1
					// slides right, any other value slides left.
					bannerViewFlipper.setInAnimation(null);
					bannerViewFlipper.setOutAnimation(null);
					bannerViewFlipper.setDisplayedChild(mBannerIndex);
					if (2 == MyGlobalApp.mShowBannerAnimationOption) {
						bannerViewFlipper.setInAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.fade_in));
						bannerViewFlipper.setOutAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out));
					} else if (1 == MyGlobalApp.mShowBannerAnimationOption) {
						bannerViewFlipper.setInAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.slide_right_in));
						bannerViewFlipper.setOutAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.slide_right_out));
					} else {
						bannerViewFlipper.setInAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.slide_left_in));
						bannerViewFlipper.setOutAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.slide_left_out));
					}
					// Starts rotating only if there are at least two banners; it checks that
					// itself.
					ShowBannerCircularPost();
				} else {
					// No banners: the flipper is collapsed to zero height instead of being hidden,
					// and the header height stays 0.
					bannerLayoutParams.height = 0;
					bannerViewFlipper.setLayoutParams(bannerLayoutParams);
				}
			}

			// True if rows show icons and at least one listing has a logo. The adapter uses it to
			// reserve the logo column in rows without a logo when mAlignIconSpaceBefore is set,
			// keeping titles aligned.
			boolean bHasLogoExist = false;
			if(MyGlobalApp.mShowIconInList) {
				for (Imprint cImprint : mImprintList) {
					if (cImprint.getImageLogo() != null && cImprint.getImageLogo().length() > 0) {
						bHasLogoExist = true;
						break;
					}
				}
			}

			// The adapter gets a fresh shallow copy and a new adapter is built for every page, so
			// its data cannot change while the worker thread appends to mImprintList.
			mAdapterImprintList.clear();
			mAdapterImprintList = new ArrayList<Imprint>(mImprintList);
			islAdapter = new ImprintSearchListAdapter(mAdapterImprintList, bHasLogoExist);
			islAdapter.notifyDataSetChanged();
			// The adapter doubles as the row click listener and opens the profile for the tapped
			// listing.
			imprintSearchListView.setOnItemClickListener(islAdapter);
			imprintSearchListView.setAdapter(islAdapter);
			imprintSearchListView.requestLayout();
			// The list is enabled one second later, without holding the main thread.
			mGlobalDataHandler.postDelayed(new Runnable() {
				public void run() {
					imprintSearchListView.setEnabled(true);
				}
			}, 1000);
			// An empty result hides the list and shows the no-result text; otherwise the reverse.
			if(mImprintList.size()>0){
				imprintSearchListView.setVisibility(View.VISIBLE);
				mAroundMeNOResulttextView.setVisibility(View.GONE);
			}else{
				imprintSearchListView.setVisibility(View.GONE);
				mAroundMeNOResulttextView.setVisibility(View.VISIBLE);
			}
			// Restores the row recorded while scrolling. After a next-page load this keeps the
			// view where the user was; after a new search the value is 0.
			imprintSearchListView.setSelection(mPrevScrolledImprintIndex);
			// The no-results alert is shown only when the list is empty and the activity is not
			// finishing, since a dialog needs a live window.
			if ((mImprintList == null || mImprintList.size() == 0)&& !getActivity().isFinishing()) {
				final AlertDialog noResultsAlert = new AlertDialog.Builder(getActivity()).create();
				noResultsAlert.setTitle(R.string.NoSearchResults);
				noResultsAlert.setMessage(getActivity().getApplicationContext().getString(R.string.EnterKeywordName));
				noResultsAlert.setButton(AlertDialog.BUTTON_POSITIVE,"OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,int which) {
						dialog.dismiss();
					}
				});
				noResultsAlert.show();
			}
			
			// Hidden last, after the views are updated; the same field is also hidden on every
			// failure path.
			mProgressbar.setVisibility(View.INVISIBLE);
		}
	};
	



	/**
	 * Inflates the layout and wires up everything except the data. It sets analytics, builds the
	 * connectivity and location dialogs, and installs the scroll listener. It inflates the banner
	 * flipper from the matching ViewStub, attaches its click handlers, and warns if offline. The
	 * search itself starts in onResume.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		View rootView = inflater.inflate(R.layout.aroundme, container, false);
		
		// The tracking id resource is looked up by name, so a build may leave it out; a result of
		// 0 means it is absent and analytics stay off.
		int resId = IP_Methods.getResId(getActivity(),"string", "ga_trackingId");
		if (resId>0){
			String gAnalyticsId = getActivity().getResources().getString(resId);
			if ((gAnalyticsId !=null)&&(gAnalyticsId.length()>0))
			{
				// An id equal to UA-00000000-0 also leaves tracking off, so mTracker stays null
				// and every use of it is guarded by mEnableGoogleAnalytics.
				if (!gAnalyticsId.equalsIgnoreCase("UA-00000000-0"))
				{
					mEnableGoogleAnalytics = true;
					MyGlobalApp application = (MyGlobalApp)getActivity().getApplication();
					mTracker = application.getTracker(MyGlobalApp.TrackerName.APP_TRACKER);
				}
			}
		}
		
		mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
		
		mGlobalPrefs = getActivity().getPreferences(Context.MODE_PRIVATE);
		mGlobalInflater = (LayoutInflater) getActivity().getSystemService( Context.LAYOUT_INFLATER_SERVICE);

		// Built once and reused. Each place that shows it checks isShowing first, so repeated
		// offline checks do not stack dialogs.
		internetConnectionAlertDialog = new AlertDialog.Builder(getActivity())
				  .setTitle(R.string.NetworkConnectionRequired)
				  .setMessage(getActivity().getString(R.string.EnsureWiFi))
				  .setIcon(R.drawable.ic_bullet_key_permission)
				  .setPositiveButton("OK",
				     new DialogInterface.OnClickListener() {
				         @Override
						public void onClick(DialogInterface dialog, int which) {
				        	 dialog.dismiss();
				       }
				   }).create();
	
        // Shown by onResume when location services are off. Its OK button removes the pending
        // auto-dismiss so the timer does not fire after the user has closed it.
        mNoLocationAlert = new AlertDialog.Builder(getActivity()).create();
        mNoLocationAlert
                .setMessage("Your location was not found. All distance-based features including this tab have been turned off. Please turn Location Services on!");
        mNoLocationAlert.setButton(AlertDialog.BUTTON_POSITIVE, "OK",
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mGlobalDataHandler
                                .removeCallbacks(mDismissLocationRunnable);
                        dialog.dismiss();
                    }

                });

        // Allows exactly one search in the next onResume for this view.
        isonlyOneTimeSearch = false;

		DisplayMetrics metrics = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);


		// All three lists start empty rather than null, so the scroll listener and the finish
		// runnable can call size() before the first load finishes.
		mImprintList = new ArrayList<Imprint>();
		mAdapterImprintList = new ArrayList<Imprint>();
		mImprintADBannerList = new ArrayList<ImprintADDeal>();


		mProgressbar = (ProgressBar) rootView.findViewById(R.id.progressbar_large);
		// Hidden until a search starts; searchImprintResult and onScroll show it, and the finish
		// runnable and error paths hide it.
		mProgressbar.setVisibility(View.INVISIBLE);
        subHeaderMenuView = (LinearLayout) rootView.findViewById(R.id.aroundmeHeaderContainer);
		mDataproviderTextview = (TextView)rootView.findViewById(R.id.dataprovider_textview);
		mDataproviderTextview.setTypeface(MyGlobalApp.mOpenSansBoldtf);

		mBannerLayoutContainer = (LinearLayout) rootView.findViewById(R.id.banner_layout_container);
        mRefineMenuLayout = (LinearLayout)rootView.findViewById(R.id.refineMenuLayout);

        // The theme color is optional. An unparsable value is ignored and the layout keeps its own
        // background.
        if (MyGlobalApp.SETTING_BOOTTRAP_COLOR_GRAY_DARK != null && MyGlobalApp.SETTING_BOOTTRAP_COLOR_GRAY_DARK.length() > 0)
        {
            try
            {
                mRefineMenuLayout.setBackgroundColor(Color.parseColor(MyGlobalApp.SETTING_BOOTTRAP_COLOR_GRAY_DARK));

            } catch (Exception e) {
            }
        }

        // An empty click listener makes the bar clickable, so taps on it are consumed by the bar
        // and do nothing.
        mRefineMenuLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

            }
        });

        mAroundmeGobackButton = (ImageView) rootView.findViewById(R.id.aroundme_gobackButton);
        mAroundmeGobackButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                mProgressbar.setVisibility(View.INVISIBLE);
                // Finishes the hosting activity, which closes this screen along with the fragment.
                getActivity().finish();
            }
        });

		mRefineTitleTextView = (TextView)rootView.findViewById(R.id.aroundmetitle_textview);
		mRefineTitleTextView.setTypeface(MyGlobalApp.mOpenSansBoldtf);

        mAroundmeContainer = (LinearLayout)rootView.findViewById(R.id.aroundme_container);

		mAroundMeNOResulttextView = (TextView)rootView.findViewById(R.id.aroundme_no_result);

		imprintSearchListView = (ListView) rootView.findViewById(R.id.imprintSearch_listView);

		// Does three jobs on every scroll callback. It tracks which row is at the top, slides the
		// header out or back in when head banners are not sticky, and asks for the next page when
		// the last row comes into view.
		imprintSearchListView.setOnScrollListener(new OnScrollListener() {

			// First visible row at the last page request. A request needs a different first row,
			// so repeated callbacks at the same spot ask only once.
			private int priorFirst = -1;
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

				// Consumes the one-shot flag set by a phone tap: this callback does nothing and
				// the next one runs normally.
				if (!mIsSearchListScrollable)
				{
					mIsSearchListScrollable = true;
					return;
				}
				if (visibleItemCount < 1)
				{
					return;
				}
				
				// When every row fits on screen nothing can scroll, so neither the header logic
				// nor paging runs from here.
				if (visibleItemCount>= totalItemCount)
				{
					return;
				}
			
                int firstVisibleItemPos = 0;
                try {
                    // Top of the first visible child, which is negative once it has partly
                    // scrolled off. If there is no child the exception leaves 0.
                    firstVisibleItemPos = view.getChildAt(0).getTop();
                } catch (Exception e) {
                }
                try {
                	DisplayMetrics metrics = new DisplayMetrics();
            		getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
            		
            		// More than 10dp of the top row hidden counts as the next row. Example at
            		// density 2: the threshold is -20 px, so a top of -25 selects firstVisibleItem
            		// + 1.
            		if (firstVisibleItemPos < (int)(-metrics.density * 10.0f)) {
                        mSelectedImprintIndex = firstVisibleItem+1;
                    } else {
                        mSelectedImprintIndex = firstVisibleItem;
                    }				
					
                    if (!MyGlobalApp.mStickyHeadbanners)
                    {
                    	
                    	// Absolute offset estimated from the row heights seen so far; see
                    	// getScroll.
                    	int currentScrollPosition = getScroll();
                    	
                    	int currentScrollDiff = currentScrollPosition - mScrollTopPosition;
                    	// Threshold for showing the header again, -20dp. Example at density 3: the
                    	// list must move back 60 px from the recorded position before the header
                    	// slides in. Any upward movement hides it, so small jitters do not toggle
                    	// it.
                    	int minheight = (int)(-20f * metrics.density);
                    	
                    	// Below the first row the header follows the scroll direction. At the top
                    	// (else branch) it is always brought back.
                    	if (mSelectedImprintIndex > 0)
                    	{
                    		if (currentScrollDiff > 0)   //up                          		
                    		{
                    			// Records the new baseline on every upward move, so the threshold
                    			// for showing it again is measured from the lowest point reached.
                    			mScrollTopPosition = currentScrollPosition;
                    			if ((subHeaderMenuView.getVisibility()!= View.GONE ) && (!mIsListAnimating))
                        		{
                    				// Set before the animation starts and cleared in its end
                    				// callback, so a burst of scroll events starts only one slide.
                    				mIsListAnimating = true;
                        			final Animation animSlideUp = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_bottom_top);
                        			animSlideUp.setAnimationListener(new AnimationListener() {
        								
        								@Override
        								public void onAnimationStart(Animation paramAnimation) {
        									
        								}
        								
        								@Override
        								public void onAnimationRepeat(Animation paramAnimation) {
        									
        								}
        								
        								@Override
        								public void onAnimationEnd(Animation paramAnimation) {
        									// Visibility changes only when the slide ends. Setting
        									// GONE earlier would collapse the header before the
        									// animation had played.
        									getActivity().runOnUiThread(new Runnable() {
        										@Override
        								        public void run() {
        											subHeaderMenuView.setVisibility(View.GONE);
        											mIsListAnimating = false;
        								        }
        								    });
        								}
        							});
                        			subHeaderMenuView.startAnimation(animSlideUp);
                        		} 
                    			
                    		} else if  (currentScrollDiff <=  minheight)   //down                       			
                    		{
                    			// Resets the baseline so the next hide is measured from here.
                    			mScrollTopPosition = currentScrollPosition;
								
								if ((subHeaderMenuView.getVisibility()!= View.VISIBLE) && (!mIsListAnimating))
								{
									mIsListAnimating = true;
									final Animation animSlideDown = AnimationUtils.loadAnimation(getActivity(),R.anim.slide_top_bottom);
									animSlideDown.setAnimationListener(new AnimationListener() {
										
										@Override
										public void onAnimationStart(Animation paramAnimation) {
											
										}
										
										@Override
										public void onAnimationRepeat(Animation paramAnimation) {
											
										}
										
										@Override
										public void onAnimationEnd(Animation paramAnimation) {
											getActivity().runOnUiThread(new Runnable() {
												@Override
										        public void run() {
													subHeaderMenuView.setVisibility(View.VISIBLE);
													mIsListAnimating = false;
										        }
										    });
										}
									});

									subHeaderMenuView.startAnimation(animSlideDown);
								}
                    		}                  		

                    	} else {
                    		
                    		// Back at the first row: the baseline follows the scroll, and a hidden
                    		// header slides back in unless a slide is already running.
                    		mScrollTopPosition = currentScrollPosition;
                    		if (subHeaderMenuView.getVisibility()!= View.VISIBLE)
                    		{
                    			if (!mIsListAnimating)
                    			{
	                    			mIsListAnimating = true;
									final Animation animSlideDown = AnimationUtils.loadAnimation(getActivity(),R.anim.slide_top_bottom);
									animSlideDown.setAnimationListener(new AnimationListener() {
										
										@Override
										public void onAnimationStart(Animation paramAnimation) {
											
										}
										
										@Override
										public void onAnimationRepeat(Animation paramAnimation) {
											
										}
										
										@Override
										public void onAnimationEnd(Animation paramAnimation) {
											getActivity().runOnUiThread(new Runnable() {
												@Override
										        public void run() {
													subHeaderMenuView.setVisibility(View.VISIBLE);
													mIsListAnimating = false;
										        }
										    });
										}
									});

									subHeaderMenuView.startAnimation(animSlideDown);
                    			}
                    		} else {
                    			// Header already visible at the top: any animation still attached
                    			// to it is cleared.
                    			subHeaderMenuView.clearAnimation();
                    		}
                    	}
                    	
                    }

                    // Recorded on every scroll so that a page reload can restore the position.
                    mPrevScrolledImprintIndex = mSelectedImprintIndex;
                    
                    // near the end of the list: request the next result page
                    if ((mMaxTotalImprintCount>mImprintList.size()) && (firstVisibleItem + visibleItemCount >= totalItemCount
                                    && (firstVisibleItem != priorFirst) && (!isRetrievingData))) {
                                // Marks this first row as used, so the same position does not ask
                                // again even after the load finishes.
                                priorFirst = firstVisibleItem;

                                mProgressbar.setVisibility(View.VISIBLE);

                                // Rewrites the page marker in the URL. Example: with
                                // currentPageNumber 0, "&p=0" becomes "&p=1" and the counter is
                                // now 1. A URL supplied through the "SearchURL" argument must
                                // carry "&p=N" with N equal to currentPageNumber for this to
                                // advance.
                                String strCurrentPageNumber = "&p=" + currentPageNumber;
                                currentPageNumber += 1;
                                String strNextPageNumber = "&p=" + currentPageNumber;

                                mDataRetrievedURL = mDataRetrievedURL.replaceAll(strCurrentPageNumber, strNextPageNumber);

                                // The list stays disabled during the load. It is enabled again one
                                // second after the results arrive, or at once when the
                                // connectivity check fails.
                                imprintSearchListView.setEnabled(false);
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

		// The flipper exists only when banners sit at the bottom or the top flipper option is on.
		// The finish runnable tests the same condition before it touches the flipper.
		if ((MyGlobalApp.mShowBannerPosition<2) || (MyGlobalApp.mShowTopBannerHorizontalOrVertical))
		{
			
			// A position below 2 uses the bottom stub; otherwise the top stub is used because of
			// the horizontal-or-vertical option.
			if (MyGlobalApp.mShowBannerPosition<2)
			{
				ViewStub stubBottom = (ViewStub) rootView.findViewById(R.id.vsBannerViewFlipperBottom);
				bannerViewFlipper = (InfoPages_ViewFlipper)stubBottom.inflate();
			} else {
				ViewStub stubTop = (ViewStub) rootView.findViewById(R.id.vsBannerViewFlipperTop);
				bannerViewFlipper = (InfoPages_ViewFlipper)stubTop.inflate();
				
			}
			
			// Keeps drawing caches for animations, which the flipper uses on every rotation.
			bannerViewFlipper.setPersistentDrawingCache(ViewGroup.PERSISTENT_ANIMATION_CACHE);

			bannerImgView1 = (ImageView) bannerViewFlipper.findViewById(R.id.bannerImageView1);
			bannerImgView2 = (ImageView) bannerViewFlipper.findViewById(R.id.bannerImageView2);
			bannerImgView3 = (ImageView) bannerViewFlipper.findViewById(R.id.bannerImageView3);

			RelativeLayout.LayoutParams lyParam = (RelativeLayout.LayoutParams)bannerViewFlipper.getLayoutParams();
			// Collapsed until a load provides banners; the finish runnable sets WRAP_CONTENT or
			// keeps 0.
			lyParam.height = 0;
			bannerViewFlipper.setLayoutParams(lyParam);

			// The tag "b<n>" set when the bitmap was loaded names the deal shown. Example: "b3"
			// opens deal 3 even though this is the first child. A tag with a non-numeric suffix
			// keeps the child's own index, 0.
			bannerImgView1.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					int bindex = 0;

					try {
						String strIndex = bannerImgView1.getTag(R.id.tag_banner_touch).toString();

						if (strIndex.startsWith("b")){
							bindex = Integer.parseInt(strIndex.substring(1));
						}

					} catch(NumberFormatException nfe) {
					}

					// The tag's index is used directly in the current banner list.
					ImprintADDeal representedBanner  = mImprintADBannerList.get(bindex);

		            try {
		            String androidId= Settings.Secure.getString(getActivity().getContentResolver(), Settings.Secure.ANDROID_ID);
		            // Logged with the same fixed value 2 as in the stacked banner views. A failure
		            // here is printed and the banner still opens.
		            BannerEvent.logClick(MyGlobalApp.mDealSearchKey, MyGlobalApp.PUB_ID, representedBanner.getCouponID(), 2, androidId, MyGlobalApp.mLoginGlobalUser.getUserID(), MyGlobalApp.SEARCH_APP_ID);
		            } catch (Exception e) {
		            e.printStackTrace();
		            }

					// Stops the rotation before opening the banner, so the flipper does not keep
					// changing behind the opened banner.
					if ((MyGlobalApp.mShowBannerPosition<2) || (MyGlobalApp.mShowTopBannerHorizontalOrVertical))
					{
						HideBannerCircularPost();
					}

					MyGlobalApp.searchImprintBanner(representedBanner, getActivity());
				}
			});

			bannerImgView2.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					// Default is this child's position, 1, used when the tag has a non-numeric
					// suffix.
					int bindex = 1;

					try {
						String strIndex = bannerImgView2.getTag(R.id.tag_banner_touch).toString();

						if (strIndex.startsWith("b")){
							bindex = Integer.parseInt(strIndex.substring(1));
						}

					} catch(NumberFormatException nfe) {
					}

					ImprintADDeal representedBanner  = mImprintADBannerList.get(bindex);

		            try {
		            String androidId= Settings.Secure.getString(getActivity().getContentResolver(), Settings.Secure.ANDROID_ID);
		            BannerEvent.logClick(MyGlobalApp.mDealSearchKey, MyGlobalApp.PUB_ID, representedBanner.getCouponID(), 2, androidId, MyGlobalApp.mLoginGlobalUser.getUserID(), MyGlobalApp.SEARCH_APP_ID);
		            } catch (Exception e) {
		            e.printStackTrace();
		            }

					if ((MyGlobalApp.mShowBannerPosition<2) || (MyGlobalApp.mShowTopBannerHorizontalOrVertical))
					{
						HideBannerCircularPost();
					}

					MyGlobalApp.searchImprintBanner(representedBanner,getActivity());

				}
			});

			bannerImgView3.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					// Default is this child's position, 2, used when the tag has a non-numeric
					// suffix.
					int bindex = 2;

					try {
						String strIndex = bannerImgView3.getTag(R.id.tag_banner_touch).toString();

						if (strIndex.startsWith("b")){
							bindex = Integer.parseInt(strIndex.substring(1));
						}

					} catch(NumberFormatException nfe) {
					}

					ImprintADDeal representedBanner  = mImprintADBannerList.get(bindex);

		            try {
		            String androidId= Settings.Secure.getString(getActivity().getContentResolver(), Settings.Secure.ANDROID_ID);
		            BannerEvent.logClick(MyGlobalApp.mDealSearchKey, MyGlobalApp.PUB_ID, representedBanner.getCouponID(), 2, androidId, MyGlobalApp.mLoginGlobalUser.getUserID(), MyGlobalApp.SEARCH_APP_ID);
		            } catch (Exception e) {
		            e.printStackTrace();
		            }

					if ((MyGlobalApp.mShowBannerPosition<2) || (MyGlobalApp.mShowTopBannerHorizontalOrVertical))
					{
						HideBannerCircularPost();
					}

					MyGlobalApp.searchImprintBanner(representedBanner,getActivity());

				}
			});
		}

		// Only a warning at creation time. The search in onResume still runs, and
		// updateResponseSearchResultDataAsyn checks again and stops there if still offline.
		boolean hasInternetConnection = checkInternetConnection();

		if (!hasInternetConnection){

           	 try{
                if (!internetConnectionAlertDialog.isShowing()) {
                	if (!getActivity().isFinishing())
                	{
                		internetConnectionAlertDialog.show();
                	}
                } 
                 } catch (Exception e){	
            }
		}

		return rootView;
	}

	/**
	 * When location services are off, shows the location alert for up to 6 seconds and does not
	 * search. Otherwise runs the search once per created view. It then logs a screen view to
	 * Firebase and, when enabled, to Google Analytics; failures there are printed and ignored.
	 */
	@Override
	public void onResume() {

		// This global flag is also refreshed by every row bind in getView, so it reflects the
		// setting as of the last bind or earlier code.
		if (MyGlobalApp.mIsLocationServiceOff)
		{
			if (!mNoLocationAlert.isShowing()) {
				if (!getActivity().isFinishing()) {
					mNoLocationAlert.show();
					mGlobalDataHandler.postDelayed(mDismissLocationRunnable,6000);
				}
			}
		} else {
			if (!isonlyOneTimeSearch)
			{
				isonlyOneTimeSearch = true;
				searchImprintResult();
			}
		}
		
		try {
 		   Bundle firebaseBundle = new Bundle();
 		   firebaseBundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "screen"); 
 		   firebaseBundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "AroundmeActivity");
 		   mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.VIEW_ITEM, firebaseBundle);
 		   
 			if (mEnableGoogleAnalytics){
 				mTracker.setScreenName("AroundActivity");
 				mTracker.send(new HitBuilders.ScreenViewBuilder().build() );
 			}
 		} catch (Exception e){
			e.printStackTrace();
		}
		
		super.onResume();
	}

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

	@Override
	public void onDestroy() {
		// The banner rotation ends with the fragment.
		HideBannerCircularPost();
		super.onDestroy();
	}

	@Override
	public void onActivityResult( int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

    /**
     * Starts loading one page on a new thread. If offline, it shows the connection dialog, hides
     * the progress bar, re-enables the list and returns without setting isRetrievingData, so a
     * later scroll can try again. Otherwise the worker fetches and parses the page, rebuilds the
     * banner deals and posts mImprintListFinishUpdateResults.
     */
    public void updateResponseSearchResultDataAsyn(final String reponseUrl) {
		if(!checkInternetConnection())
		{
			//Display the internet connection failed dialog.
			
            try {
        		if (!internetConnectionAlertDialog.isShowing() && !getActivity().isFinishing()) {
        			internetConnectionAlertDialog.show();
        		}

            } catch (Exception e) {

            }
			mProgressbar.setVisibility(View.INVISIBLE);
			imprintSearchListView.setEnabled(true);
			return;
		}

		// Set on the calling thread before the thread starts, so a scroll event that arrives
		// straight after already sees a load in progress.
		isRetrievingData = true; 

		// Fire off a thread to do some work that we shouldn't do directly in the UI thread
		Thread t = new Thread() {
			public void run() {
				// Download the search result and banner data and check for exceptions
				try {
		    		// Read after onScroll has already incremented the page. Example: page 2 with a
		    		// page size of 20 gives 40. It is passed with the list to
		    		// MyGlobalApp.modifyRateImprintList.
		    		int offsetNum = currentPageNumber * MyGlobalApp.MY_PAGE_SIZE;	        
					getResponseSearchResultData(reponseUrl);
			        
			        if (mImprintADBannerList != null)
			        	mImprintADBannerList.clear();
			        // A new list replaces the old one, so the deals shown after this load come
			        // only from this page's banner data.
			        mImprintADBannerList = new ArrayList<ImprintADDeal>();
			        int counter = 0;
			        // Number of feed banners to turn into deals. Example: a setting of 3 with 5
			        // feed banners gives 3. A setting of 0 or less, or one above the count, uses
			        // all 5. No feed banner list gives 0.
			        int bannersize = MyGlobalApp.SETTING_BANNER_NUMBERS_WITH_SEARCH;
			        if(mImprintBannerList !=null) {
			        	if(bannersize <= 0 || bannersize > mImprintBannerList.size())
			        		bannersize = mImprintBannerList.size();
			        } else
			        	bannersize = 0;
			        
			        while(counter < bannersize)
			        {
			        	ImprintBanner imprintbanner = mImprintBannerList.get(counter);
			        	// A banner with a positive id is fetched as a full ad deal, which adds at
			        	// most one entry. Any other banner becomes a deal built from the feed data
			        	// alone, with the action "Go to URL" and the banner's web link.
			        	if( imprintbanner.getBannerID() > 0 ){
			        		getADBannerForID(imprintbanner.getBannerID());
			        	}
			        	else{
			        		//Tap The banner will go into websource directly. 
			        		ImprintADDeal adadDeal = new ImprintADDeal(imprintbanner.getName(), null, null, null,
			        		                                           null, null, imprintbanner.getBannerID(), -1, null, null,
			        		                                           null, null, (int)imprintbanner.getWidth(), (int)imprintbanner.getHeight(), imprintbanner.getImageUrl(), null,
			        		                                           false, null, null, false, -1.0, 
			        		                                           -1, false, -1, -1, -1, -1, Double.NaN, Double.NaN, -1, "Go to URL", imprintbanner.getWebLink());
			        		
			        		mImprintADBannerList.add(adadDeal);
			        	}
			        	++ counter;
			        }
			        // Slots left for ads from the CMS: the setting minus the feed banner count.
			        // Example: 4 minus 1 requests 3. A result of 0 or less makes
			        // getADBannerFromCMS return at once. It subtracts the full feed count, not the
			        // capped count used above.
			        int numbanners = MyGlobalApp.SETTING_BANNER_NUMBERS_WITH_SEARCH;
			        if (mImprintBannerList != null)
			        	numbanners -= mImprintBannerList.size();

			        // API_PUB_ID may just have been overwritten by the "pubid" key of this
			        // response, so this test uses the value from the page just parsed.
			        if(MyGlobalApp.PUB_ID==MyGlobalApp.API_PUB_ID || MyGlobalApp.API_PUB_ID == MyGlobalApp.OLD_CMS_PUB_ID)
			        {
			        	getADBannerFromCMS(numbanners);
			        }
			        

			        MyGlobalApp.modifyRateImprintList(mImprintList, offsetNum);
		            // Signal the UI thread on the top
		            mGlobalDataHandler.post(mImprintListFinishUpdateResults);
			        
				} catch (Exception e) {
					// Handle the exception if there was one then get out; views change on the main thread only.
					mGlobalDataHandler.post(new Runnable() {
						public void run() {
							mProgressbar.setVisibility(View.INVISIBLE);
						}
					});
					return;
				}
			}
		};
		// Launch the thread from our UI thread
        t.start();		
	}


    /**
     * Fetches one result page with a blocking GET and parses it. It sets the total count, the
     * provider credit (page 0), the feed banners and the publisher id, then turns each listing
     * into an Imprint appended to mImprintList. Every exception is printed and swallowed. A failed
     * or partial page leaves whatever was parsed so far, and the caller goes on to post the finish
     * runnable.
     */
    public void getResponseSearchResultData(final String urlRequestString) {
        try {
            URL urlRequest = new URL(urlRequestString);
            HttpURLConnection connectToIp = null;

            String responseAroundMe = null;
            connectToIp = (HttpURLConnection) urlRequest.openConnection();
            // Both timeouts come from the shared setting, so a stalled server ends the worker
            // after a bounded wait and the page is dropped.
            connectToIp.setConnectTimeout(MyGlobalApp.SETTING_HTTP_TIME_OUT_IN_MILLISECONDS);
            connectToIp.setReadTimeout(MyGlobalApp.SETTING_HTTP_TIME_OUT_IN_MILLISECONDS);
            connectToIp.setRequestMethod("GET");
            connectToIp.connect();
            InputStream inputStreamIP = null;
            // An error status throws here, and the catch at the end leaves the earlier state
            // unchanged.
            inputStreamIP = connectToIp.getInputStream();
            responseAroundMe = IP_Methods.convertStreamToString(inputStreamIP, MyGlobalApp.ENCODING_CHARSET);

            // ------------------- PARSE THE JSON START -------------------
            // Access all JSON structure for AroundMe
            JSONObject jsonObject = new JSONObject(responseAroundMe);
            // A non-null "notfound" key ends the parse before anything is touched. For a new
            // search the list was already emptied by searchImprintResult, so the screen shows no
            // results.
            if (!jsonObject.isNull("notfound"))
                return;

            // ------------------- GET TOTAL No OF IMPRINTS -------------------
            mMaxTotalImprintCount = jsonObject.getInt("lct");

            // ------------------- GET DATA PROVIDER -------------------
            if (currentPageNumber == 0) {
                final String KEY_DATA_PROVIDER = "by";
                mDataProviderName = "";
                if (jsonObject.has(KEY_DATA_PROVIDER))
                    mDataProviderName = jsonObject.getString(KEY_DATA_PROVIDER);
            }

            // ------------------- GET BANNERS U AFTER LOGO -------------------
            if(mImprintBannerList != null) {
                mImprintBannerList.clear();
            } else {
                mImprintBannerList = new ImprintBannerList();
            }

            // The key for the feed banner array comes from a string resource, so each build can
            // name its own key.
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
                        // Relative banner path placed under "/sys/" on the image server.
                        // URLEncoder turns spaces into "+", so those become "%20" for a URL path;
                        // slashes are encoded too. Example: "ads/my ad.png" becomes
                        // "ads%2Fmy%20ad.png".
                        banIMG = String.format(Locale.getDefault(), "%s/sys/%s",
                                MyGlobalApp.SearchImageServerURL,
                                URLEncoder.encode(jsonItem.getString("ban"), MyGlobalApp.ENCODING_CHARSET)
                                        .replaceAll("\\+", "%20"));
                    }
                    // Banners without "ban", or with an empty path, are skipped.
                    if (banIMG == null)
                        continue;
                    if (banIMG.length() != 0) {
                        // Width and height default to -1 when absent, which the banner sizing code
                        // treats as unknown dimensions.
                        double w = -1, h = -1;
                        if (jsonItem.has("w"))
                            w = jsonItem.getDouble("w");

                        if (jsonItem.has("h"))
                            h = jsonItem.getDouble("h");

                        String link = null;
                        if (jsonItem.has("link")) {
                            link = jsonItem.getString("link");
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

            // Overwrites the global publisher id for the rest of the app. The logo host choice
            // further down this parse reads the new value.
            if (jsonObject.has("pubid") && !jsonObject.isNull("pubid"))
                MyGlobalApp.API_PUB_ID = jsonObject.getInt("pubid");

            // ------------------- IF THIS IS FIRST PAGE CLEAR ALL -------------------
            if (currentPageNumber == 0) {
                if (mImprintList != null)
                    mImprintList.clear();

                mImprintList = new ArrayList<Imprint>();
                dataAnnotationNumber = 0;
                mSelectedImprintIndex = -1;
                mPrevScrolledImprintIndex = 0;
            }

            // A total of 0 or less means no listings, so the parse stops. On page 0 the list stays
            // empty and the no-result alert follows.
            if (mMaxTotalImprintCount <= 0)
                return;

            // ------------------- GET ARRAY -------------------
            final String KEY_ALL_IMPRINTS = "l";
            JSONArray allJSONImprints = jsonObject.getJSONArray(KEY_ALL_IMPRINTS);
            // An empty page sets the total to what is already loaded, so onScroll stops asking for
            // more.
            if (allJSONImprints == null || allJSONImprints.length() == 0)
                mMaxTotalImprintCount = mImprintList.size();

            // Set when the previous listing had a one-character heading. It persists across loop
            // passes and decides how the next duplicate name is handled.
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
                // Only the entry directly before is compared, case-insensitively. Example: "Acme"
                // under heading "A" followed by "acme": since newHeadingFound is 1, the earlier
                // entry is removed and this one kept. With the flag at 0 the earlier one stays and
                // this one is marked as a duplicate.
                if (mImprintList.size() > 0) {
                    Imprint prevImprint = mImprintList.get(mImprintList.size() - 1);
                    //look to see if we have the same name
                    if (prevImprint.getName().equalsIgnoreCase(imprintName)) {
                        imprintAlreadyFound = true;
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
                // A one-character heading on a duplicate drops the new entry entirely and clears
                // the flag. On a new name it sets the flag for the next entry. A longer heading
                // clears the flag, and an entry without "h" leaves it unchanged.
                if (jsonImprint.has(KEY_HEADING)) {
                    imprintHeading = jsonImprint.getString(KEY_HEADING).replaceAll("&nbsp;", " ").trim();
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
                // Verified only when the value is the string "1"; anything else counts as
                // unverified.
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
                    // Ids above 100000 produce a heading image URL under the current publisher id.
                    // Smaller ids leave the URL null.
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
                    // A trailing "+" is dropped before parsing. Example: "12.5+" gives 12.5, then
                    // it is multiplied by mLengthFactor. A value that is not a number throws and
                    // ends the parse for the rest of the page.
                    String distStr = jsonImprint.getString(KEY_IMPRINT_DISTANCE);
                    // remove trailing plus
                    if (distStr.endsWith("+"))
                        distStr = distStr.substring(0, distStr.length() - 1);
                    imprintDistance = Double.parseDouble(distStr);
                    imprintDistance *= MyGlobalApp.mLengthFactor;
                }

                // Starts empty; this parse adds no coupons to it.
                ImprintCouponList imprintCouponList = new ImprintCouponList();
                String imprintLogoURL = null;
                final String KEY_IMPRINT_LOGO = "logo";
                if (jsonImprint.has(KEY_IMPRINT_LOGO)) {
                    String logoStr = jsonImprint.getString(KEY_IMPRINT_LOGO);
                    if (logoStr.startsWith("/"))
                        logoStr = logoStr.substring(1);
                    // Only relative logo paths are turned into a logo URL
                    if (!logoStr.startsWith("http://") && !logoStr.startsWith("https://")) {
                        // The logo host depends on the publisher id just read from the response:
                        // ids 3 and 1030 use the profile image site, all others the search image
                        // server. In both cases the path is encoded with spaces as "%20".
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

                // The coupon flag depends only on coupon URLs found in this listing.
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
                            if (menuURL.indexOf("http://") > -1 || menuURL.indexOf("https://") > -1) {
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
                        if (menuURL.indexOf("http://") > -1 || menuURL.indexOf("https://") > -1) {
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
                // A "video" path is placed on the image server. Without it, a "youtube" value is
                // URL-encoded as given and marked as a YouTube video. "video" takes precedence
                // when both exist.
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
                // The "ads" array takes precedence over "a". "a2" is read only in the "a" branch
                // and is appended after it, so a listing has at most two adverts from the
                // single-value keys.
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
                    // Non-breaking spaces become spaces and newlines become "<br>". A type 153
                    // element in the element list replaces this value later.
                    fullDescription = jsonImprint.getString(KEY_FULL_DESCRIPTION);
                    if (fullDescription != null) {
                        fullDescription = fullDescription.replaceAll("&nbsp;", " ");
                        fullDescription = fullDescription.replaceAll("\n", "<br>");
                    }
                }

                String businessSlogan = null;
                final String KEY_SLOGAN = "slogan";
                if (jsonImprint.has(KEY_SLOGAN)) {
                    // Here "&nbsp;" is removed rather than turned into a space. A specialty
                    // element starting with "Slogan:" replaces this value.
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
                        // Pipes become newlines for the mobile text.
                        mobileDescription = mobileDescription.replaceAll("\\|", "\n");
                    }
                }

                String mobileMiniProfileUrl = null;
                final String KEY_MOB_MINI_PROFILE_URL = "mmp";
                if (jsonImprint.has(KEY_MOB_MINI_PROFILE_URL)) {
                    String acURL = jsonImprint.getString(KEY_MOB_MINI_PROFILE_URL);
                    // Absolute mini-profile URLs are URL-encoded whole; relative ones go under
                    // "/sys/" on the image server.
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

                // An empty string rather than null, because the element handlers below call
                // contains() and length() on it.
                if (strSocialMediaSites == null)
                    strSocialMediaSites = "";

                //------------------------------------------------------
                //------------- SOCIAL MEDIA STR END -------------------
                //------------------------------------------------------

                // Process Element List
                // ADDRESS
                String addressLine1 = null, addressLine2 = null;
                String addressLabel = null;
                double imprintLatitude = Double.NaN, imprintLongitude = Double.NaN;
                ArrayList<String> otherLineList = new ArrayList<String>();
                double latelemToOriginDistance = -1;
                ArrayList<String> phoneList = new ArrayList<String>();
                ArrayList<String> phoneTagList = new ArrayList<String>();
                boolean addressAlreadyFound = false;
                boolean phoneExists = false;
                boolean otherLinesFound = false;
                // Position where the last element was inserted. Trailing extra lines at the end of
                // the array are merged into that element; -1 means none was inserted.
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

                    for (int j = 0; j < imprintElemArray.length(); j++) {
                        // The last entry is not parsed; it only closes the element still being collected
                        if (j == imprintElemArray.length() - 1) {
                            // The last entry closes the open location. It needs an address line or
                            // a phone; otherwise trailing extra lines join the previous element.
                            // If there is neither, an element is still added whenever the array
                            // has more than one entry.
                            if ((addressLine1 != null && addressLine1.trim().length() != 0) ||
                                    (addressLine2 != null && addressLine2.trim().length() != 0) ||
                                    (phoneList.size() != 0)) {
                                ImprintElement imprintElement = new ImprintElement(imprintName,
                                        addressLine1, addressLine2, otherLineList, phoneList,
                                        phoneTagList, latelemToOriginDistance, imprintLatitude,
                                        imprintLongitude, imprintLogoURL, -1);

                                // Keep the elements sorted by distance
                                vectorInsertionIndex = imprintElemList.size();
                                // Inserted before the first element whose distance is unknown (-1)
                                // or larger. New elements with unknown distance go to the end.
                                // Example: distances [0.5, 2.0, -1] with a new 1.2 gives index 1.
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
                                        // Walking the old lines backwards while inserting at the
                                        // front keeps their order. Example: old [a, b] and new [c]
                                        // give [a, b, c].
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
                        // "d" is read without a presence check. An entry without it throws, which
                        // ends the parse for the rest of the page.
                        int elemType = jsonImprintElem.getInt("d");
                        if (elemType == 2) {
                            // A type 2 entry holds a label for the next phone entry only; the
                            // phone handler clears it afterwards.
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

                                // Resets the per-location state after closing it. addressLine1 and
                                // addressAlreadyFound are not reset because this entry's own
                                // address follows at once. The extra-line flag is cleared so that
                                // a later phone needs a new address or extra line to count.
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
                                // Coordinates may be "lat,lon" with spaces or "lat lon". Example:
                                // "18.01, -76.79" and "18.01 -76.79" both become "18.01,-76.79".
                                String locationStr = jsonImprintElem.getString(KEY_GEOLOCATION).trim();
                                if(locationStr.indexOf(",") > -1)
                                    locationStr = locationStr.replaceAll(" ", "");
                                else if(locationStr.indexOf(" ") > -1)
                                    locationStr = locationStr.replaceFirst(" ", ",").replaceAll(" ", "");

                                String[] listingLatLonStr = locationStr.split(",");
                                if (listingLatLonStr.length > 1) {
                                    try {
                                        imprintLatitude = Double.parseDouble(listingLatLonStr[0]);
                                        imprintLongitude = Double.parseDouble(listingLatLonStr[1]);
                                        // Distance is computed only for in-range, non-zero
                                        // coordinates, measured from the home location stored in
                                        // millionths of a degree. Example: 18010000 becomes 18.01.
                                        // With a zero coordinate the parsed values are kept but
                                        // the distance stays -1.
                                        if (imprintLatitude != 0 && imprintLongitude != 0 &&
                                                imprintLatitude <= 90 &&
                                                imprintLatitude >= -90 &&
                                                imprintLongitude <= 180 &&
                                                imprintLongitude >= -180) {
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
                            // A phone counts as closing material only after an address or extra
                            // line. A phone at the very start of a location does not make the next
                            // extra line start a new element.
                            if (addressAlreadyFound || otherLinesFound)
                                phoneExists = true;
                            String phone = jsonImprintElem.getString("t");
                            if (phone != null) {
                                phone = phone.trim();
                                if (phone.length() > 0) {
                                    // A phone string may hold several numbers split by commas or
                                    // semicolons, each optionally "Label: number". Example: "Main:
                                    // 1-555-0100, Fax: 555-0101" gives "555-0100" tagged "Main"
                                    // and "555-0101" tagged "Fax". Numbers without a label take
                                    // the pending type 2 label.
                                    String[] phoneTokens = phone.split("[,;]");
                                    String phoneAddressLabel;
                                    String phoneNumber;
                                    // -1 means the whole string is used as a single phone number
                                    int phoneTokenIndex = -1;
                                    // A split of a non-empty string returns no tokens only when
                                    // every token is empty. Example: "," splits to nothing, so the
                                    // single -1 pass keeps "," as the number.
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
                                            // A leading "1-" or "1 " is cut off, so the stored
                                            // number has no leading 1; the dialer adds it back for
                                            // 10-digit numbers.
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
                                // Closes the location that already has a phone. Unlike the address
                                // case, the address lines are cleared too, because the extra line
                                // starts a location without an address.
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
                                // Same cleanup as address lines: any-case "<br>" becomes a space
                                // and "&nbsp;" is removed. Empty results are not stored.
                                otherLine = otherLine.replaceAll("<[B|b][R|r]>", " ").replaceAll("&nbsp;", "").trim();
                                if (otherLine.length() > 0)
                                    otherLineList.add(otherLine);
                            }
                            // Lets a following phone count as closing material for this location.
                            otherLinesFound = true;
                        } else if (elemType == 214) {
                            final String KEY_B_PRODUCT_MAP = "t";
                            if (jsonImprintElem.has(KEY_B_PRODUCT_MAP))
                                descriptionMapMobile = jsonImprintElem.getString(KEY_B_PRODUCT_MAP).replaceAll("&nbsp;", " ").replaceAll("\n", "<br>");
                        } else if (elemType == 15) {
                            // The first email is kept as the main address, and all of them are
                            // collected one per line. Example: "a@x" then "b@x" give main "a@x"
                            // and list "a@x\nb@x".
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
                            // "Slogan: text;" replaces the slogan, minus the trailing semicolon.
                            // Other specialties keep their text, with a leading "Unique Selling
                            // Proposition:" in any of the matched letter cases replaced by
                            // "Specialties:".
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
                            // Keywords are joined with "; " and an exact repeat is skipped.
                            // Example: "pizza", "bar", "pizza" gives "pizza; bar".
                            if (imprintKeywords == null)
                                imprintKeywords = keyword;
                            else if (!Arrays.asList(imprintKeywords.split("; ")).contains(keyword))
                                imprintKeywords = String.format(Locale.getDefault(), "%s; %s", imprintKeywords, keyword);
                        } else if (elemType == 142) {
                            businessLinkedIn = jsonImprintElem.getString("t");
                            if (businessLinkedIn != null && businessLinkedIn.length() > 0) {
                                // Strips the "linkedin:" prefix, adds a scheme or the site root,
                                // and appends to the social list only if no LinkedIn link is there
                                // yet. Social keys on the listing itself come first, so they win.
                                if (businessLinkedIn.startsWith("linkedin:"))
                                    businessLinkedIn = businessLinkedIn.substring(9).trim();
                                if (!businessLinkedIn.startsWith("http://") && !businessLinkedIn.startsWith("https://")) {
                                    if(businessLinkedIn.contains("linkedin.com"))
                                        businessLinkedIn = String.format("http://%s", businessLinkedIn);
                                    else
                                        businessLinkedIn = String.format("http://www.linkedin.com/%s", businessLinkedIn);
                                }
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
                                    // Same rules as the Facebook case: the prefix is removed, bare
                                    // names go under the site root, and the link is added to the
                                    // social list only if none is there yet.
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
                                    // A value naming the Instagram domain only gets a scheme
                                    // added; a bare name goes under the site root.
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
                            // Types 13, 154, 157 and 228 add a main banner only when an image path
                            // "s" exists. Its "w" and "h" are read without checks, so a banner
                            // missing either throws and ends the page parse.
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
                            // Type 229 banners go to the bottom list. "s", "w" and "h" are read
                            // without presence checks, so one missing key throws and ends the
                            // parse for the rest of the page.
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
                            // Type 230 banners go to the specialty image list, with the same
                            // required keys as type 229.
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
                                // Replaces the description read from "desc", with the same
                                // "&nbsp;" and newline handling.
                                fullDescription = jsonImprintElem.getString("t");
                                if (fullDescription != null) {
                                    fullDescription = fullDescription.replaceAll("&nbsp;", " ");
                                    fullDescription = fullDescription.replaceAll("\n", "<br>");
                                }
                            }
                        }
                    }
                }

                // Both are inserted at index 0, so the final order is the website line, the email
                // line, the specialties in parse order, then social sites and keywords at the end.
                if(businessEmailList != null && businessEmailList.length() > 0)
                    customSpecialties.add(0, String.format("Email: %s", businessEmailList));

                if(businessEcommSiteLink != null && businessEcommSiteLink.length() > 0)
                    customSpecialties.add(0, String.format("Web: %s", businessEcommSiteLink));

                if(strSocialMediaSites != null && strSocialMediaSites.length() > 0)
                    customSpecialties.add(String.format("%s: %s", getActivity().getString(R.string.SocialMediaSites), strSocialMediaSites));

                if(imprintKeywords != null && imprintKeywords.length() > 0) {
                    // A single keyword is labelled "Keyword:", several (joined with ";")
                    // "Keywords:".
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
                            // A bare number goes under the WhatsApp short-link host. Values
                            // already starting with either WhatsApp host only get a scheme.
                            if (!businessWhatsapp.startsWith("api.whatsapp.com") && !businessWhatsapp.startsWith("wa.me"))
                                businessWhatsapp = String.format("http://wa.me/%s", businessWhatsapp);
                            else
                                businessWhatsapp = String.format("http://%s", businessWhatsapp);
                        }
                    }
                }

                // Number the elements that have a location
                int geoLocationIndex = 0;
                // Only elements with a distance above 0 get an index, in list order. Example:
                // distances [0.4, -1, 2.1] give indexes 0 and 1 to the first and third; the middle
                // one keeps its default.
                for (int k = 0; k < imprintElemList.size(); k++) {
                    ImprintElement imprintElement = imprintElemList.get(k);
                    if (imprintElement.getDistance() > 0) {
                        imprintElement.setGeoLocationIndex(geoLocationIndex);
                        geoLocationIndex++;
                    }
                }

                String imprintStreet = null, imprintCityStateZip = null, imprintPhone = null;
                double imprintLat = Double.NaN, imprintLng = Double.NaN;
                int annotationNumber = -1;
                if (imprintElemList.size() > 0) {
                    ImprintElement firstElement = imprintElemList.get(0);
                    // The first element, which is the nearest one with a known distance, supplies
                    // the summary address and phone shown in the list row.
                    imprintStreet = firstElement.getStreet();
                    imprintCityStateZip = firstElement.getCityStateZip();
                    ArrayList<String> firstPhoneList = firstElement.getPhoneList();
                    if (firstPhoneList != null && firstPhoneList.size() > 0) {
                        String phoneTag = null;
                        // Use the first phone that is not a fax
                        for (int k = 0; k < firstPhoneList.size(); k++) {
                            imprintPhone = firstPhoneList.get(k);
                            phoneTag = firstElement.getPhoneTagList().get(k);
                            if (phoneTag == null || !phoneTag.equalsIgnoreCase("Fax"))
                                break;
                        }
                        // If every phone of the first element is tagged Fax, the loop ends on the
                        // last one and it gets a "Fax: " prefix. The row then shows it in black
                        // with no dialer action.
                        if (phoneTag != null && phoneTag.equalsIgnoreCase("Fax"))
                            imprintPhone = String.format("Fax: %s", imprintPhone);
                    }
                    // Listings whose first element has a distance get its coordinates and the next
                    // annotation number. Others keep NaN and -1.
                    if (firstElement.getDistance() > -1) {
                        imprintLat = firstElement.getLat();
                        imprintLng = firstElement.getLng();
                        annotationNumber = dataAnnotationNumber++;
                    }
                }

                // A listing without any element is never added, whatever other data it carried.
                if (imprintElemList.size() > 0) {
                    // Headings come from the listing's own heading, then "ha", then "heads". A
                    // case-insensitive match keeps only the first spelling seen.
                    ArrayList<String> headingList = new ArrayList<>();
                    if (imprintHeading != null && imprintHeading.length() > 0)
                        headingList.add(imprintHeading);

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

                    // The short text is the mobile map description when one exists, otherwise the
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
            e.printStackTrace();
        }
    }


    // For advertisement deals =========START
    public void getADBannerForID(int adId) {
        try {
            String deviceID = Settings.Secure.getString(getActivity().getContentResolver(),
                    Settings.Secure.ANDROID_ID);
            String userIDStr = "";
            // The user id goes into the query only for a logged-in user, i.e. an id above 0.
            if (MyGlobalApp.mLoginGlobalUser.getUserID() > 0) {
                userIDStr = String.format("&userid=%d", MyGlobalApp.mLoginGlobalUser.getUserID());
            }
            String ADDealsUrl = String.format(
                    "%s?action=get&pubid=%d&appid=%d&adid=%d&key=%s&deviceid=%s&devicetype=21%s&view=%d",
                    MyGlobalApp.AroundMeAdsURL, MyGlobalApp.PUB_ID, MyGlobalApp.SEARCH_APP_ID, adId,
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
            urlConnection.disconnect();
            JSONObject jsonObject = new JSONObject(responseString);
            // "ads" is read without a presence check; if it is missing, no deal is added.
            JSONArray jsonResponseArray = jsonObject.getJSONArray("ads");
            if (jsonResponseArray != null
                    && jsonResponseArray.length() > 0) {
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

                // "adid", "adtype" and "lastmodified" are required; without any of them the deal
                // is skipped.
                int savedAddID = dataObject.getInt("adid");
                int savedAddTypeID = dataObject.has("adtypeid") ? dataObject.getInt("adtypeid") : -1;
                String savedAddType = dataObject.getString("adtype");
                boolean savedHasQr = dataObject.has("hasqr") ? dataObject.getInt("hasqr") > 0 : false;
                boolean savedSponser = dataObject.has("sponsored") ? dataObject.getInt("sponsored") > 0
                        : false;
                String savedCity = dataObject.has("searchcities") ? dataObject
                        .getString("searchcities") : null;
                // Cities fall back from "searchcities" to "book", and a book value of "NONE" (any
                // case) counts as no city.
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
                // Builds "City State", the city alone, or the state alone, which may be null.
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
                // Only deals with a distance of 0 or more and both coordinates get a map title
                // ("lat,lng" in US format) and the next annotation number.
                if (savedDealDistance >= 0 && (!Double.isNaN(currentDealLatitude))
                        && (!Double.isNaN(currentDealLongtitude))) {
                    AnnotationTitle = String.format(Locale.US, "%f,%f", currentDealLatitude,
                            currentDealLongtitude);
                    savedAnnotationNumber = dataAnnotationNumber++;
                }
                boolean isLoginRequired = dataObject.has("loginrequired") ? dataObject.getInt("loginrequired") > 0
                        : false;
                // Without "level" the deal gets level 1, while the reported level stays 0, so the
                // two fields tell a default apart from a real 1.
                int level = dataObject.has("level") ? dataObject.getInt("level") : 1;
                int actualimprintLevel = dataObject.has("level") ? dataObject.getInt("level") : 0;

                String savedimageBannerURL = null;
                if (dataObject.has("imagehref")) {
                    String bannerURL = dataObject
                            .getString("imagehref");
                    // Absolute image URLs have three older host prefixes rewritten to the HTTPS
                    // API host. Relative paths are joined to that host.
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
     * Blocking request for up to nBannerCount CMS ads, run on the loader thread. Every entry of
     * "ads" is parsed the same way as in getADBannerForID and appended to mImprintADBannerList. A
     * count of 0 or less returns without a request. An exception stops at the failing entry, and
     * deals already added stay.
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
            if (MyGlobalApp.PUB_BOOK_ID > 0) {
                bookIDInfoStr = String.format("&bookid=%d", MyGlobalApp.PUB_BOOK_ID);
            }
            String deviceType = "&devicetype=21";

            String adTypeIDString;
            // The option picks which ad type ids the request asks for: four types when it is on,
            // two when it is off.
            if (MyGlobalApp.SETTING_BANNER_SHOWN_OPTION_WITH_SEARCH_FROM_CMS) {
                adTypeIDString = "&adtypeid=3;4;13;15";
            } else {
                adTypeIDString = "&adtypeid=4;15";
            }
            // The request always asks for view 2; the last format argument is an empty string.
            String ADDealsUrl = String.format(
                    "%s?action=get&pubid=%d&appid=%d%s&key=%s&deviceid=%s%s%s&view=2&n=%d%s%s",
                    MyGlobalApp.AroundMeAdsURL, MyGlobalApp.PUB_ID, MyGlobalApp.SEARCH_APP_ID, adTypeIDString,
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
            urlConnection.disconnect();
            JSONObject jsonObject = new JSONObject(responseString);
            JSONArray jsonResponseArray = jsonObject.getJSONArray("ads");
            if (jsonResponseArray != null) {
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

                    int savedAddID = dataObject.getInt("adid");
                    int savedAddTypeID = dataObject.has("adtypeid") ? dataObject.getInt("adtypeid") : -1;
                    String savedAddType = dataObject.getString("adtype");
                    boolean savedHasQr = dataObject.has("hasqr") ? dataObject.getInt("hasqr") > 0 : false;
                    boolean savedSponser = dataObject.has("sponsored") ? dataObject.getInt("sponsored") > 0
                            : false;
                    String savedCity = dataObject.has("searchcities") ? dataObject
                            .getString("searchcities") : null;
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
                    // Same rule as for single ads: a non-negative distance and both coordinates
                    // give a map title and an annotation number.
                    if (savedDealDistance >= 0 && (!Double.isNaN(currentDealLatitude))
                            && (!Double.isNaN(currentDealLongtitude))) {
                        AnnotationTitle = String.format(Locale.US, "%f,%f", currentDealLatitude,
                                currentDealLongtitude);
                        savedAnnotationNumber = dataAnnotationNumber++;
                    }
                    boolean isLoginRequired = dataObject.has("loginrequired") ? dataObject.getInt("loginrequired") > 0
                            : false;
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
        if (isRetrievingData) {
            return;
        }

        MyGlobalApp.mPageSearchOptionType = 0;
        if (MyGlobalApp.mIsLocationServiceOff) {
            // A grey background marks the screen while location services are off.
            mAroundmeContainer.setBackgroundColor(Color.parseColor("#e6e6e6"));
        } else {
            mAroundmeContainer.setBackgroundColor(Color.WHITE);
        }
        try {
            mProgressbar.setVisibility(View.VISIBLE);
            currentPageNumber = 0;
            // Counters are reset here before the worker runs; getResponseSearchResultData resets
            // them again when it parses page 0.
            dataAnnotationNumber = 0;

            if (mImprintList != null) {

                mImprintList.clear();
            }
            // Cleaning up the last list items.
            if (mImprintList != null)
                mImprintList.clear();
            mImprintList = new ArrayList<Imprint>();

            String searchbookcity = null;
            // Every URL starts at "&p=0", which onScroll later rewrites, and passes the home
            // coordinates as integer millionths plus the search radius. Spaces in the location
            // become dashes. Example: "New York" gives "New-York".
            if (!MyGlobalApp.ONE_APP_SETTING && (1015 != MyGlobalApp.PUB_ID)) {
                if (MyGlobalApp.mSearchBookID != null && MyGlobalApp.mSearchBookID.length() > 0) {
                    searchbookcity = MyGlobalApp.mSearchBookCity;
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
                    // Fallback used when no start location is set, with the group and area fixed
                    // in the URL.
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

            // ListMapActivity hosts this fragment for a keyword search and hands over its listing URL.
            if (getArguments() != null)
                mDataRetrievedURL = getArguments().getString("SearchURL", mDataRetrievedURL);

            // ====Firebase Log Start
            Bundle params = new Bundle();
            // Firebase logs every search with the same fixed term.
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

            // The list and the empty-state text are hidden and the list disabled until the finish
            // runnable decides what to show.
            imprintSearchListView.setVisibility(View.GONE);
            mAroundMeNOResulttextView.setVisibility(View.GONE);
            imprintSearchListView.setEnabled(false);
            updateResponseSearchResultDataAsyn(mDataRetrievedURL);
        } catch (Exception ex) {
            mProgressbar.setVisibility(View.INVISIBLE);
        }
    }


    /**
     * Flat-earth approximation: the longitude difference is scaled by the cosine of point B's
     * latitude, the difference is measured in degrees, then multiplied by 69.172 and by
     * mLengthFactor. Example: points one degree of latitude apart on the same meridian give 69.172
     * times the factor.
     */
    private double calculateDistance(double pointALat, double pointALong, double pointBLat, double pointBLong) {
        // The number of kilometers per degree = 6371 / 180 * pi
        // or 69.172 miles per degree.
        double dlong = pointBLong - pointALong;
        double dlat = pointBLat - pointALat;
        dlong *= Math.cos((float) (pointBLat * Math.PI / 180.0));

        return (Math.sqrt((float) (dlong * dlong + dlat * dlat)) * 69.172 *
                MyGlobalApp.mLengthFactor);
    }

    /**
     * Attaches deal coupons to the listings from aStartIndex on. It POSTs their names, URL-encoded
     * and joined with ";", and maps result array i to listing aStartIndex + i, so the server must
     * answer in the same order. The network call blocks, so it must run off the main thread. Any
     * exception is printed and ends the update, leaving listings already updated as they are.
     */
    public void modifyDealsImrpintList( ArrayList<Imprint> searchImprintList,int aStartIndex) {
        String namesString = "";
        try {
            for (int i=aStartIndex;i<searchImprintList.size(); i++) {
                Imprint aImprint = searchImprintList.get(i);
                if (namesString.length() == 0) {
                    namesString = URLEncoder.encode(aImprint.getName(), MyGlobalApp.ENCODING_CHARSET).replaceAll("\\+", "%20");
                } else {
                    namesString = String.format("%s;%s", namesString,
                            URLEncoder.encode(aImprint.getName(), MyGlobalApp.ENCODING_CHARSET).replaceAll("\\+", "%20"));
                }
            }
            String postParams = String.format("names=%s", namesString);
            // Home coordinates are converted from millionths of a degree. Example: 18010000 gives
            // 18.010000.
            String urlString = String.format(Locale.US, "%s?action=get&adtypeid=2&pubid=%d&appid=%d&userid=%d&lat=%f&lng=%f&key=%s&n=100000", MyGlobalApp.AroundMeDealsURL,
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
                if ((jsonArray = jsonObj.getJSONArray("result")) != null && jsonArray.length() > 0) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        // More results than listings throw here, and the catch ends the update.
                        Imprint cImprint =  searchImprintList.get(i+aStartIndex);
                        ImprintCouponList couponList = new ImprintCouponList();
                        JSONArray couponJsonArray = jsonArray.getJSONArray(i);
                        for (int j = 0; j < couponJsonArray.length(); j++) {
                            JSONObject couponJsonObj = couponJsonArray.getJSONObject(j);
                            String couponName = couponJsonObj.getString("name").replaceAll("&nbsp;", "").trim();
                            String couponBrandName = couponJsonObj.getString("heading").replaceAll("&nbsp;", "").trim();
                            String couponPhone = couponJsonObj.getString("phone");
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
                            // Falls back from "searchcities" to "book", treating "NONE" as no
                            // city.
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
                            // Builds "City State", or the state alone when the city is empty.
                            if (couponCity == null || couponCity.length() == 0) {
                                couponCity = couponState;
                            } else if (couponState != null && couponState.length() > 0) {
                                couponCity = String.format("%s %s", couponCity, couponState);
                            }
                            String couponLat = couponJsonObj.getString("lat");
                            String couponLng = couponJsonObj.getString("lng");
                            String couponLatLng = null;
                            // Coordinates are attached only when the deal reports a distance of 0
                            // or more.
                            if (apiDistance >= 0) {
                                if (couponLat != null && couponLng != null) {
                                    couponLatLng = String.format("%s,%s", couponLat, couponLng);
                                }
                            }
                            boolean isLoginRequired = couponJsonObj.has("loginrequired") ? couponJsonObj.getInt("loginrequired") > 0 : false;
                            int couponLevel = couponJsonObj.has("level") ? couponJsonObj.getInt("level") : 1;
                            // As with ads, level defaults to 1, and the other level field to 0
                            // when the key is missing.
                            int couponApiVersion = couponJsonObj.has("level") ? couponJsonObj.getInt("level") : 0;
                            couponList.add(new ImprintCoupon(couponName, couponBrandName, couponPhone,
                                    couponAddress, couponCity, couponLatLng, couponID, couponTypeID,
                                    couponDesc1, couponDesc2, couponStartDate, couponEndDate,
                                    0, 0, "", couponImageURL, hasCouponBarCode, searchCityState, lastModifiedDate, isCouponSponsored, apiDistance, couponLevel, isLoginRequired, couponApiVersion));
                        }

                        // A listing with at least one deal is flagged as having a coupon; its
                        // coupon list is replaced either way.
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
     * True only when the system reports an active network that is both available and connected; no
     * request is made.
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
     * Estimates how far the list has scrolled, in pixels. It adds the hidden part of the first
     * child to the heights of all earlier rows, recorded whenever each one was the first visible
     * row. Rows never recorded count as 0. Example: rows 0 and 1 recorded as 200 and 150, with row
     * 2 on top at -40, give 390. It needs at least one child, which the scroll listener checks.
     */
    private int getScroll() {
        View v = imprintSearchListView.getChildAt(0);
        int scrollY = -(v.getTop());
        listViewItemHeights.put(imprintSearchListView.getFirstVisiblePosition(), v.getHeight());

        for (int i = 0; i < imprintSearchListView.getFirstVisiblePosition(); ++i) {
            if (listViewItemHeights.get(i) != null) // (this is a sanity check)
                scrollY += listViewItemHeights.get(i); //add all heights of the views that are gone
        }

        return scrollY;
    }
    //for banner blinking
    private void ShowBannerCircularPost() {
        // Rotation runs only with at least two banners. Any pending step is removed first, so a
        // reload never leaves two rotations running.
        if (mImprintADBannerList != null && mImprintADBannerList.size() > 1) {//once there are more than 1
            HideBannerCircularPost();
            mGlobalDataHandler.postDelayed(mBannerUpdateResults, 4500);
        }
    }
    /**
     * Removes only the rotation step. Other callbacks on the shared handler, such as the delayed
     * list enabling, are left alone.
     */
    private void HideBannerCircularPost() {
        mGlobalDataHandler.removeCallbacks(mBannerUpdateResults);
    }
    /**
     * Supplies the listing rows and opens a listing's profile on tap. Rows are recycled, so
     * getView sets every optional view to either shown or collapsed on each bind. Most pieces are
     * collapsed through zero layout sizes rather than visibility, so a recycled row cannot keep an
     * icon from the listing it showed before.
     */
    class ImprintSearchListAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {
        private final ArrayList<Imprint> mItems;
        private final LayoutInflater mInflater;
        /**
         * True when some listing in the set has a logo. Rows without one then reserve the 48dp
         * logo column so their titles line up.
         */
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



		@Override
		public View getView(int position, View rowView, ViewGroup parent) {
			IP_Classes.ViewSearchListHolder holder;
			// View-holder pattern: the lookups run once per inflated row and are stored under the
			// tag_search key.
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
			// A position outside the list returns the row unbound.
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
				// With icons on, a logo gives a 48dp square loaded by Glide and 62dp of left
				// padding, which is what the title width below is based on. Without a logo, the
				// old image is cleared so a recycled row does not show it.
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
						System.gc();
					}
				}//End if(MyGlobalApp.mShowIconInList){
				holder.iconView.setLayoutParams(vparams);

				// Negative levels count as 0. For publisher 1015 with app 16, row colours follow
				// the raw level 1 to 4. Elsewhere levels above 2 become 3 and the drawable
				// "premium_bg<level>" is looked up by name. Example: level 5 uses premium_bg3.
				int premiumLevel = cImprint.getPremiumLevel();
				if (premiumLevel < 0)
					premiumLevel = 0;
				holder.iconView.setBackgroundResource(0);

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
							// After an out-of-memory error the background is retried once after a
							// garbage collection request.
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

				// The title may use the width left after the icon padding and 90dp, and 30dp more
				// for the verified mark. Example: a 1080 px screen at density 3 with no logo
				// leaves 1080 - 42 - 270 = 768 px, or 678 px when verified. Longer titles are
				// capped at that width; shorter ones wrap their content.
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
									Intent intent = new Intent(FragmentAroundMe.this.getActivity(), ImprintWebsiteViewActivity.class);
									Bundle mBundle = cImprintAccessory
											.toBundle();
									mBundle.putStringArrayList("WebFileURLList",null);
									mBundle.putBoolean("IsFromMapListView", true);
									intent.putExtras(mBundle);
									FragmentAroundMe.this.getActivity().startActivityForResult(intent,4567);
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
				// The first extra line of the first location is shown only when it contains
				// "supporter of this directory" in any letter case.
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
				// Street and city are collapsed through zero height, so an empty value takes no
				// space and a recycled row's text stays hidden.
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
				// The "p<position>" tag marks which row's phone button this is.
				holder.imprintPhoneButton.setTag(R.id.tag_touch,"p"+position);
				vp=holder.imprintPhoneButton.getLayoutParams();
				if(phone!=null&&phone.length()>0){
					holder.imprintPhoneButton.setText(phone);
					// A "Fax:" entry keeps its text and dials nothing, whatever this recycled row
					// showed before.
					if(phone.startsWith("Fax:")){
						holder.imprintPhoneButton.setTextColor(Color.BLACK);
						holder.imprintPhoneButton.setOnClickListener(null);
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
											// Clears the one-shot flag so the scroll callback
											// caused by the dialog or the call does not move the
											// header or start paging.
											mIsSearchListScrollable=false;//disable scroll when dialog displays
											// Publisher 1015 with app 16 asks through a dialog
											// whether to call locally or internationally, and then
											// returns before the default dialing below.
											if (MyGlobalApp.PUB_ID == 1015 && MyGlobalApp.APP_ID == 16) {
												if (!getActivity().isFinishing()) {
													//Display Dialog
													final AlertDialog phoneDialog = new AlertDialog.Builder(getActivity()).create();
													phoneDialog.setTitle("Do you want to call ?");
													phoneDialog.setMessage(phone);
													View customView = getActivity().getLayoutInflater().inflate(R.layout.phone_option, null);
													Button localCall = (Button) customView.findViewById(R.id.phone_call_local);
													localCall.setOnClickListener(new View.OnClickListener() {
														@Override
														public void onClick(View v) {
															try{
																// Example for the local call with country code "1":
																// "(155) 555-0100" becomes "1555550100". That is 10
																// digits starting with the code, so the code is cut
																// to give "555550100".
																String phonenum = phone.replace("Mobile", "");
																phonenum= phonenum.replaceAll("[^a-zA-Z0-9]", "");//remove other characters
																//Remove country code here,if phone starts with country code and length=10
																if (MyGlobalApp.SETTING_CALL_COUNTRY_CODE != null && MyGlobalApp.SETTING_CALL_COUNTRY_CODE.length()>0) {
																	if (phonenum.length() == 10 && phonenum.startsWith(MyGlobalApp.SETTING_CALL_COUNTRY_CODE)) {
																		phonenum = phonenum.substring(MyGlobalApp.SETTING_CALL_COUNTRY_CODE.length());
																	}
																}
																String url = "tel:" + phonenum;
																// The call is started from the hosting activity with
																// request code 3456.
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
																// The international call puts the configured prefix
																// before the digits, with no country-code trimming.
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
												return;
											}//END if(MyGlobalApp.PUB_ID==1015 && MyGlobalApp.APP_ID==16){

											// Default dialing keeps only letters and digits after
											// removing "Mobile". A 10-digit result gets a leading
											// "1" unless the publisher is 1015 with app 2, 5, 18
											// or 19. Example: "(555) 555-0100" becomes
											// "5555550100", then "15555550100".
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
											// With international calling on, numbers of 10 or more
											// characters get the international prefix; app 19
											// first drops a leading "0". Shorter numbers are
											// dialed as they are.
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
											ex.printStackTrace();
										}


									}});

					}//end of else of //if(phone.startsWith("Fax:")){
					// The phone button takes space only when there is a number; otherwise it
					// collapses to zero height.
					vp.height=ViewGroup.LayoutParams.WRAP_CONTENT;
				}else{//end of if(phone!=null&&phone.length()>0){
					vp.height=0;
				}
				holder.imprintPhoneButton.setLayoutParams(vp);
				//--6.more
				vp=holder.imprintMoreView.getLayoutParams();
				// Counts locations with a street, city or map index. Example: three locations of
				// which two have an address give 2, and the label reads multiple locations with
				// the full element count.
				int extraStreetCount=0;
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
				
				// With a single location but several elements the label offers more details. A
				// single element gets the plain label, but then the view is collapsed below, since
				// it is shown only for more than one element.
				if(extraStreetCount>1){
					moreTitle=String.format("[+] %s (%d)",getActivity().getApplicationContext().getString(R.string.MutipleLocations), cImprint.getElementList().size());
				}else{
					if(cImprint.getElementList().size()>1)
						moreTitle= String.format("[+] %s (%d)",getActivity().getApplicationContext().getString(R.string.MoreDetails), cImprint.getElementList().size());
					else
						moreTitle="[+] More";
				}
					
				holder.imprintMoreView.setText(moreTitle);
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
				// 0.05 is added before formatting to one decimal. Example: 2.34 shows as "2.4 mi".
				// Distances at or above 5000 mi or 8046.72 km (the same 5000 miles) show a capped
				// "5000+" or "8046+". Negative distances are hidden below.
				if(MyGlobalApp.mShowDistanceMile)
				{
					if(distance>=0&&distance<5000){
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
				MyGlobalApp.mIsLocationServiceOff=!IP_Methods.isLocationEnabled(getActivity());
				if(MyGlobalApp.mIsLocationServiceOff==true){
					holder.imprintDistanceView.setVisibility(View.GONE);
				}else{
					// A home location of 0,0 counts as unknown, so no distance is shown.
					if(MyGlobalApp.mDefaultHomeLocationLatitudeE6==0&&MyGlobalApp.mDefaultHomeLocationLongitudeE6==0){
						holder.imprintDistanceView.setVisibility(View.GONE);
					}else{
						holder.imprintDistanceView.setText(distanceText);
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
				ViewGroup.LayoutParams globeparams=holder.globeView.getLayoutParams();
				ViewGroup.LayoutParams adparams=holder.adView.getLayoutParams();
				ViewGroup.LayoutParams couponparams=holder.couponView.getLayoutParams();
				ViewGroup.LayoutParams menuparams=holder.menuView.getLayoutParams();
				ViewGroup.LayoutParams videoparams=holder.videoView.getLayoutParams();
				ViewGroup.LayoutParams emailparams=holder.emailView.getLayoutParams();
				ViewGroup.LayoutParams dailySpecialParams=holder.dailySpecialView.getLayoutParams();
				ViewGroup.LayoutParams happyHourParams=holder.happyHourView.getLayoutParams();
				ViewGroup.LayoutParams drivingParams=holder.drvingDirectionView.getLayoutParams();

				// Each icon gets either WRAP_CONTENT or zero size, so the icon row packs together
				// without gaps.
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
				// All social and special icons are collapsed before the profile scan, so only what
				// this listing's profile lists turns them back on.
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
						// Entries look like "Tag: value;". The tag is the text before the first
						// colon, the trailing ";" is removed and inner ones become " | ". Example:
						// "Daily Specials: Soup;Salad;" shows the daily-special icon. Entries
						// without a colon are ignored.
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
									if(profileTag.equalsIgnoreCase(
											getActivity().getApplicationContext().getString(R.string.SocialMediaSites))){
										// Social site values are split on "|" or newlines, and
										// each part naming one of the four sites shows that site's
										// 20dp icon.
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
				// The decal view takes space only when the listing has decal text.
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
				// The first-line description is shown only when the option is on, the clamped
				// premium level is above 0 and the description is not empty.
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
				// Only the first row gets top padding: 44dp plus the banner header height, plus
				// 22dp when a provider credit is shown. Example at density 2 with a 120 px banner
				// and a credit: 88 + 120 + 44 = 252 px.
				if(position==0){
					verticalPadding=(int)(44*metrics.density+mHeaderbannerheight);

					if(mDataProviderName!=null&&mDataProviderName.length()>0){
						verticalPadding +=(int)(22*metrics.density);
					}
				}
				rowView.setPadding(horPadding, verticalPadding, 0, 0);
				// The "q<position>" tag marks the row itself.
				rowView.setTag(R.id.tag_touch, "q" + position);
			}//Exit If (position >= 0 && position < mItems.size())

			return rowView;
		}

		/**
		 * Stops the banner rotation in flipper mode, records the tapped row and logs the tap if
		 * analytics are on. It then opens the profile screen with the listing's bundle, the
		 * category list URL built from its name and page search type 0. A failure to start it is
		 * printed, and the progress bar is hidden either way.
		 */
		public void onItemClick(AdapterView<?> parent, View v, int position,
								long id) {
			if(MyGlobalApp.mShowBannerPosition<2 || MyGlobalApp.mShowTopBannerHorizontalOrVertical){
				HideBannerCircularPost();
			}

			final Imprint cImprint = mItems.get(position);
			mSelectedImprintIndex=position;

			if(mEnableGoogleAnalytics){
				mTracker.send(new HitBuilders.EventBuilder()
						.setCategory("AdapterView Category")
						.setAction("onItemClick")
						.setLabel("SearchListView")
						.build());
			}

			//display imprint detail
			Intent intent = null;
			try {
				intent = new Intent(FragmentAroundMe.this.getActivity(), ProfileActivity.class);
				//display search layout
				Bundle mBundle = cImprint.toBundle();
				String profile_url=MyGlobalApp.CreateImprintCategoryListURL(cImprint.getName(),null);
				mBundle.putString("LoadingImprintCategoryList", profile_url);
				mBundle.putInt("PageSearchType", 0);
				intent.putExtras(mBundle);
				getActivity().startActivity(intent);

			} catch (Exception e) {
				e.printStackTrace();
			}
			mProgressbar.setVisibility(View.INVISIBLE);
		}

		/**
		 * Takes its inflater from the given context and leaves isImageLogoBefore false, so rows
		 * without a logo reserve no logo column.
		 */
		public ImprintSearchListAdapter(Context context,
										ArrayList<Imprint> items) {
			mItems = items;
			mInflater = LayoutInflater.from(context);
		}


		@Override
		public long getItemId(int position) {
			return position;
		}


    }
   /**
    * Builds one view per banner deal for the stacked banner mode. The sizing matches
    * getADBannerHight, so the first list row's padding fits the stacked banners.
    */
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
                view = mInflater.inflate(R.layout.ad_banner_view_layout, null);
            }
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
                    // Banners more than twice as wide as tall fill the shorter screen side in the
                    // full-width view. Example: 640x100 on a 1080 px portrait screen gives 168 px.
                    // Other banners use the second view, capped at 60dp. Example at density 2:
                    // 300x250 gives 120 / 1.2 = 100 px, while a taller-than-wide banner stays at
                    // 120.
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
                    aImageView.setVisibility(View.GONE);
                    aHImageView.setVisibility(View.GONE);
                }
                //second  calculate text height accordingly

                cHeadline.setText(cImprintADBanner.getHeadline());
                cDesc.setText(cImprintADBanner.getDescription());

                // The text views are measured against the screen width to fix their heights. A
                // view that measures zero width gets zero height, so empty text takes no space.
                int screenWidthNoPadding = displayMetrics.widthPixels;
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

                LinearLayout.LayoutParams headlineParams = (LinearLayout.LayoutParams)cHeadline.getLayoutParams();
                headlineParams.height = headlineHeight;
                cHeadline.setLayoutParams(headlineParams);

                LinearLayout.LayoutParams descParams = (LinearLayout.LayoutParams)cDesc.getLayoutParams();
                descParams.height = descHeight;
                cDesc.setLayoutParams(descParams);

                return view;
            }
            // A position outside the list yields no view.
            return null;
        }
    }
/**
 * Height in pixels one stacked banner will need, computed with the same rules as
 * SearchBannerListAdapter.getView but without loading the image. For wide banners the image and
 * text heights are added; otherwise the taller of the image and the text is used. Example: image
 * 100 px with 40 and 60 px of text gives 200 for a wide banner and 100 otherwise. Each call
 * inflates a new layout.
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
    totalHeight = 0 + imageHeight;
    //second  calculate text height accordingly
    cHeadline.setText(cImprintADBanner.getHeadline());
    cDesc.setText(cImprintADBanner.getDescription());
    int screenWidthNoPadding = displayMetrics.widthPixels;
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
