package com.calletec.android;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.analytics.FirebaseAnalytics;
import java.util.ArrayList;

public class FragmentAroundMe extends Fragment {

	SharedPreferences mGlobalPrefs;

	LinearLayout subHeaderMenuView;
	private ListView imprintSearchListView;

	private LinearLayout mBannerLayoutContainer;

	private ImageView bannerImgView1;
	private ImageView bannerImgView2;
	private ImageView bannerImgView3;

	InfoPages_ViewFlipper bannerViewFlipper;
	TextView mDataproviderTextview;
    LinearLayout mAroundmeContainer;

	TextView mRefineTitleTextView;
    LinearLayout mRefineMenuLayout;

	TextView mAroundMeNOResulttextView;

	private boolean mEnableGoogleAnalytics = false;
	private Tracker mTracker = null;

	private FirebaseAnalytics mFirebaseAnalytics;

	ArrayList<Imprint> mImprintList;
	ArrayList<Imprint> mAdapterImprintList;
	ArrayList<ImprintADDeal> mImprintADBannerList;
	ProgressBar mProgressbar;

    AlertDialog mNoLocationAlert;
    final Runnable mDismissLocationRunnable;

	ImageView mAroundmeGobackButton;

	LayoutInflater mGlobalInflater;

    private boolean mIsListAnimating = false;

	String mDataRetrievedURL;
	int mMaxTotalImprintCount;
    boolean isonlyOneTimeSearch;
	boolean isRetrievingData;

	int currentPageNumber;

	int mPrevScrolledImprintIndex;
	int mSelectedImprintIndex;

    int mScrollTopPosition;

	private boolean mIsSearchListScrollable;

	private Handler mGlobalDataHandler;

   	AlertDialog internetConnectionAlertDialog;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		View rootView = inflater.inflate(R.layout.aroundme, container, false);
		
		// Analytics is enabled only when the ga_trackingId resource exists, is non-empty, and
		// differs from the literal checked below.
		int resId = IP_Methods.getResId(getActivity(),"string", "ga_trackingId");
		if (resId>0){
			String gAnalyticsId = getActivity().getResources().getString(resId);
			if ((gAnalyticsId !=null)&&(gAnalyticsId.length()>0))
			{
				if (!gAnalyticsId.equalsIgnoreCase("UA-00000000-0"))
				{
					mEnableGoogleAnalytics = true;
					MyGlobalApp application = (MyGlobalApp)getActivity().getApplication();
					mTracker = application.getTracker(MyGlobalApp.TrackerName.APP_TRACKER);
				}
			}
		}
		
		mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
		
		// Preferences are private to the hosting activity.
		mGlobalPrefs = getActivity().getPreferences(Context.MODE_PRIVATE);
		mGlobalInflater = (LayoutInflater) getActivity().getSystemService( Context.LAYOUT_INFLATER_SERVICE);

		// Built once per view; it is shown below only when there is no connection.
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
	
        mNoLocationAlert = new AlertDialog.Builder(getActivity()).create();
        mNoLocationAlert
                .setMessage("Your location was not found. All distance-based features including this tab have been turned off. Please turn Location Services on!");
        mNoLocationAlert.setButton(AlertDialog.BUTTON_POSITIVE, "OK",
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Dismissing by hand cancels the pending timed dismissal so it does not
                        // fire on a closed dialog.
                        mGlobalDataHandler
                                .removeCallbacks(mDismissLocationRunnable);
                        dialog.dismiss();
                    }

                });

        // Reset for each new view, so the search runs once per created view and not on every
        // resume.
        isonlyOneTimeSearch = false;

		DisplayMetrics metrics = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);


		mImprintList = new ArrayList<Imprint>();
		mAdapterImprintList = new ArrayList<Imprint>();
		mImprintADBannerList = new ArrayList<ImprintADDeal>();


		mProgressbar = (ProgressBar) rootView.findViewById(R.id.progressbar_large);
		mProgressbar.setVisibility(View.INVISIBLE);
        subHeaderMenuView = (LinearLayout) rootView.findViewById(R.id.aroundmeHeaderContainer);
		mDataproviderTextview = (TextView)rootView.findViewById(R.id.dataprovider_textview);
		mDataproviderTextview.setTypeface(MyGlobalApp.mOpenSansBoldtf);

		mBannerLayoutContainer = (LinearLayout) rootView.findViewById(R.id.banner_layout_container);
        mRefineMenuLayout = (LinearLayout)rootView.findViewById(R.id.refineMenuLayout);

        if (MyGlobalApp.SETTING_BOOTTRAP_COLOR_GRAY_DARK != null && MyGlobalApp.SETTING_BOOTTRAP_COLOR_GRAY_DARK.length() > 0)
        {
            try
            {
                // An unparsable colour string is ignored, and the layout keeps its default
                // background.
                mRefineMenuLayout.setBackgroundColor(Color.parseColor(MyGlobalApp.SETTING_BOOTTRAP_COLOR_GRAY_DARK));

            } catch (Exception e) {
            }
        }

        // An empty listener still makes the layout clickable, so taps on it are consumed.
        mRefineMenuLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

            }
        });

        mAroundmeGobackButton = (ImageView) rootView.findViewById(R.id.aroundme_gobackButton);
        mAroundmeGobackButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                // The progress bar is hidden before the activity closes.
                mProgressbar.setVisibility(View.INVISIBLE);
                getActivity().finish();
            }
        });

		mRefineTitleTextView = (TextView)rootView.findViewById(R.id.aroundmetitle_textview);
		mRefineTitleTextView.setTypeface(MyGlobalApp.mOpenSansBoldtf);

        mAroundmeContainer = (LinearLayout)rootView.findViewById(R.id.aroundme_container);

		mAroundMeNOResulttextView = (TextView)rootView.findViewById(R.id.aroundme_no_result);

		imprintSearchListView = (ListView) rootView.findViewById(R.id.imprintSearch_listView);

		imprintSearchListView.setOnScrollListener(new OnScrollListener() {

			// priorFirst belongs to this listener. It starts at -1 so the first position at the
			// end of the list can trigger paging.
			private int priorFirst = -1;
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

				// The first onScroll after the listener is attached is swallowed. It only arms
				// mIsSearchListScrollable, so the callback ListView fires on layout cannot move
				// the header or trigger paging.
				if (!mIsSearchListScrollable)
				{
					mIsSearchListScrollable = true;
					return;
				}
				if (visibleItemCount < 1)
				{
					return;
				}
				
				// Every row fits on screen, so there is nothing to scroll and no next page to ask
				// for.
				if (visibleItemCount>= totalItemCount)
				{
					return;
				}
			
                // If there is no first child, the offset stays 0 and the row counts as not
                // scrolled past.
                int firstVisibleItemPos = 0;
                try {
                    firstVisibleItemPos = view.getChildAt(0).getTop();
                } catch (Exception e) {
                }
                try {
                	DisplayMetrics metrics = new DisplayMetrics();
            		getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
            		
            		// If the first row's top edge is more than 10dp above the list's top, that row
            		// counts as scrolled past and the next row becomes the selected one. For
            		// example, at density 2.0 the threshold is -20px, so a top of -25 selects
            		// firstVisibleItem+1.
            		if (firstVisibleItemPos < (int)(-metrics.density * 10.0f)) {
                        mSelectedImprintIndex = firstVisibleItem+1;
                    } else {
                        mSelectedImprintIndex = firstVisibleItem;
                    }				
					
                    if (!MyGlobalApp.mStickyHeadbanners)
                    {
                    	
                    	// getScroll gives the current scroll offset. The difference from
                    	// mScrollTopPosition decides whether the header slides up or down.
                    	int currentScrollPosition = getScroll();
                    	
                    	int currentScrollDiff = currentScrollPosition - mScrollTopPosition;
                    	// The header reappears only after the list scrolls back by at least 20dp.
                    	// At density 3.0 this is -60px. The asymmetry with the "up" test, which
                    	// fires on any positive diff, keeps small jitters from toggling the
                    	// header.
                    	int minheight = (int)(-20f * metrics.density);
                    	
                    	if (mSelectedImprintIndex > 0)
                    	{
                    		if (currentScrollDiff > 0)   //up                          		
                    		{
                    			mScrollTopPosition = currentScrollPosition;
                    			// mIsListAnimating lets only one slide animation run at a time. It
                    			// is cleared only in onAnimationEnd, so a new slide cannot start
                    			// until the current one finishes.
                    			if ((subHeaderMenuView.getVisibility()!= View.GONE ) && (!mIsListAnimating))
                        		{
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
        									// Visibility changes only after the slide ends, so the
        									// header stays laid out while it animates out.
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
                    		
                    		// While the first row is selected, the header is always brought back.
                    		// The scroll baseline is reset so the next up or down test measures
                    		// from here.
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
                    			// The header is already visible, so any leftover slide animation
                    			// is dropped to keep it in place.
                    			subHeaderMenuView.clearAnimation();
                    		}
                    	}
                    	
                    }

                    // Stored after the header logic, so the next scroll event sees this event's
                    // selection.
                    mPrevScrolledImprintIndex = mSelectedImprintIndex;
                    
                    // near the end of the list: request the next result page
                    if ((mMaxTotalImprintCount>mImprintList.size()) && (firstVisibleItem + visibleItemCount >= totalItemCount
                                    && (firstVisibleItem != priorFirst) && (!isRetrievingData))) {
                                // Remembering the position stops repeated onScroll calls at the
                                // same spot from requesting the same page twice.
                                priorFirst = firstVisibleItem;

                                mProgressbar.setVisibility(View.VISIBLE);

                                // The URL must contain "&p=<current page>" for the next page to be
                                // substituted. For example, with currentPageNumber 2, "&p=2"
                                // becomes "&p=3" and the counter moves to 3 before the request is
                                // sent.
                                String strCurrentPageNumber = "&p=" + currentPageNumber;
                                currentPageNumber += 1;
                                String strNextPageNumber = "&p=" + currentPageNumber;

                                mDataRetrievedURL = mDataRetrievedURL.replaceAll(strCurrentPageNumber, strNextPageNumber);

                                // The list stays disabled while the next page loads, and the
                                // progress bar is shown above it.
                                imprintSearchListView.setEnabled(false);
                                updateResponseSearchResultDataAsyn(mDataRetrievedURL);
                                // Returning here skips the rest of the callback once a page
                                // request has started.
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

		// The banner flipper is inflated only for these settings. A position below 2 uses the
		// bottom stub, and otherwise the top stub is used.
		if ((MyGlobalApp.mShowBannerPosition<2) || (MyGlobalApp.mShowTopBannerHorizontalOrVertical))
		{
			
			if (MyGlobalApp.mShowBannerPosition<2)
			{
				ViewStub stubBottom = (ViewStub) rootView.findViewById(R.id.vsBannerViewFlipperBottom);
				bannerViewFlipper = (InfoPages_ViewFlipper)stubBottom.inflate();
			} else {
				ViewStub stubTop = (ViewStub) rootView.findViewById(R.id.vsBannerViewFlipperTop);
				bannerViewFlipper = (InfoPages_ViewFlipper)stubTop.inflate();
				
			}
			
			// Keeps drawing caches for animations, so banner transitions do not rebuild them each
			// flip.
			bannerViewFlipper.setPersistentDrawingCache(ViewGroup.PERSISTENT_ANIMATION_CACHE);

			bannerImgView1 = (ImageView) bannerViewFlipper.findViewById(R.id.bannerImageView1);
			bannerImgView2 = (ImageView) bannerViewFlipper.findViewById(R.id.bannerImageView2);
			bannerImgView3 = (ImageView) bannerViewFlipper.findViewById(R.id.bannerImageView3);

			RelativeLayout.LayoutParams lyParam = (RelativeLayout.LayoutParams)bannerViewFlipper.getLayoutParams();
			// The flipper starts collapsed at zero height.
			lyParam.height = 0;
			bannerViewFlipper.setLayoutParams(lyParam);

			bannerImgView1.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					// Each image view defaults to its own slot: 0, 1 or 2. A tag of the form
					// "b<n>" overrides it, so "b4" selects banner 4. A tag with a non-numeric
					// suffix keeps the default.
					int bindex = 0;

					try {
						String strIndex = (String) bannerImgView1.getTag(R.id.tag_banner_touch).toString();

						if (strIndex.startsWith("b")){
							bindex = Integer.parseInt(strIndex.substring(1));
						}

					} catch(NumberFormatException nfe) {
					}

					// bindex must be a valid position in mImprintADBannerList.
					ImprintADDeal representedBanner  = mImprintADBannerList.get(bindex);

		            // Click logging failures are caught so the banner search below still runs.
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

					MyGlobalApp.searchImprintBanner(representedBanner, getActivity());
				}
			});

			bannerImgView2.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					int bindex = 1;

					try {
						String strIndex = (String) bannerImgView2.getTag(R.id.tag_banner_touch).toString();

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

					int bindex = 2;

					try {
						String strIndex = (String) bannerImgView3.getTag(R.id.tag_banner_touch).toString();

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

		boolean hasInternetConnection = checkInternetConnection();

		if (!hasInternetConnection){

           	 // The dialog is shown only if it is not already up and the activity is not finishing.
           	 // Showing a dialog on a finishing activity can throw, and the catch absorbs any
           	 // remaining failure.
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

	@Override
	public void onResume() {

		// When the no-location flag is set, the alert is shown and a dismissal is scheduled after
		// 6000 ms. In that case no search runs on this resume.
		if (MyGlobalApp.mHasShownNoLocationAlert)
		{
			if (!mNoLocationAlert.isShowing()) {
				if (!getActivity().isFinishing()) {
					mNoLocationAlert.show();
					mGlobalDataHandler.postDelayed(mDismissLocationRunnable,6000);
				}
			}
		} else {
			// The search starts on the first resume of this view only. Later resumes keep the
			// loaded list.
			if (!isonlyOneTimeSearch)
			{
				isonlyOneTimeSearch = true;
				searchImprintResult();
			}
		}
		
		// Analytics failures are caught so they cannot stop the fragment from resuming.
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
		
		// super.onResume runs last, after the search and analytics calls.
		super.onResume();
	}

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

	@Override
	public void onActivityResult( int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

}
