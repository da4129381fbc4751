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
import java.util.Hashtable;

/**
 * Fragment listing nearby imprints with a rotating or stacked ad banner header above the list.
 */
public class FragmentAroundMe extends Fragment {
	private FirebaseAnalytics mFirebaseAnalytics;

	ArrayList<ImprintADDeal> mImprintADBannerList;

	LinearLayout subHeaderMenuView;
	LinearLayout mRefineMenuLayout;
	LinearLayout mAroundmeContainer;
	private ImageView bannerImgView1;
	private ImageView bannerImgView2;
	private ImageView bannerImgView3;
	private LinearLayout mBannerLayoutContainer;
	TextView mRefineTitleTextView;
	InfoPages_ViewFlipper bannerViewFlipper;
	
	String mDataRetrievedURL;
	String mBannerDataRetrievedURL;
	LayoutInflater mGlobalInflater;
	SharedPreferences mGlobalPrefs;
	Imprint myBannerImprint;
	ProgressBar mProgressbar;
    ArrayList<Imprint> mImprintList;
    TextView mDataproviderTextview;
    String mDataProviderName;
    
    private boolean mEnableGoogleAnalytics = false;
	private Tracker mTracker = null;
	private boolean mIsListAnimating = false;
    private Hashtable<Integer, Integer> listViewItemHeights = new Hashtable<Integer, Integer>();
    final int OFFSET_Y_DELTA = 20;
	ImageView mAroundmeGobackButton;
	TextView mAroundMeNOResulttextView;   //for display no search results list
	
    int mScrollTopPosition = 0;
	private boolean mIsSearchListScrollable = true;
	ImprintSearchListAdapter islAdapter;
	
    private ListView imprintSearchListView;
    ArrayList<Imprint>  mAdapterImprintList;
    
    int mSelectedImprintIndex = -1;
    int mPrevScrolledImprintIndex = 0;
    int mFlingElementListIndex = 0;
    
    int dataAnnotationNumber=0 ;
	int currentPageNumber = 0;
	boolean isRetrievingData = false;
	boolean isonlyOneTimeSearch = false;

	AlertDialog mNoLocationAlert;
	AlertDialog internetConnectionAlertDialog;
	int mMaxTotalImprintCount;

	int mBannerIndex = -1;
	int mHeaderbannerheight = 0;
	ImprintBannerList mImprintBannerList;
	int mMaxBannerHeight = 0;

	public static FragmentAroundMe newInstance() {
		FragmentAroundMe myFragment = new FragmentAroundMe();
		return myFragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	private Handler mGlobalDataHandler = new Handler();


	final Runnable mDismissLocationRunnable = new Runnable() {
		public void run() {
			if (mNoLocationAlert.isShowing()) {
				mNoLocationAlert.dismiss();
			}
		}
	};

	/**
	 * Advances the banner flipper one step and keeps mBannerIndex as the list index of the banner
	 * now shown.
	 */
	final Runnable mBannerUpdateResults = new Runnable() {
		@Override
		public void run() {
			if(mImprintADBannerList!=null && mImprintADBannerList.size()>1){
				int listSize = mImprintADBannerList.size();
				// With exactly two banners the flipper just toggles between children 0 and 1:
				// going back from 1 keeps the unused third child from being shown.
				if(listSize==2 && mBannerIndex>0){
					bannerViewFlipper.showPrevious();
					mBannerIndex = 0;
				}else{
					// With three or fewer banners the three views already hold every banner from
					// the initial load, so flipping alone cycles them and no reload is needed.
					if(listSize>3){
						DisplayMetrics dm2 = new DisplayMetrics();
						getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm2);

						// preload the banner two steps ahead into the flipper child that comes after the next one
						int childNo = bannerViewFlipper.getDisplayedChild();
						// The flipper holds three image views, so (childNo+2)%3 is the view that
						// will show two flips from now; e.g. showing child 2 gives child 1. It is
						// filled now so its image can load before it appears.
						int nextChildNo = (childNo+2)%3;
						// Banner indices wrap over the whole list while flipper children wrap over
						// three; e.g. with 5 banners and mBannerIndex 4 this preloads banner 1.
						int bannerIndex = (mBannerIndex+2)%listSize;
						int bannerWidth = 0;
						if(MyGlobalApp.mBannerImageScaleToFit){
							bannerWidth = dm2.widthPixels;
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
					bannerViewFlipper.showNext();
					mBannerIndex = mBannerIndex+1;
					mBannerIndex = mBannerIndex % listSize;
				}
				// Reschedules itself every 4.5 seconds only while more than one banner exists;
				// with zero or one banner the rotation stops and is not posted again.
				mGlobalDataHandler.postDelayed(this, 4500);
			}
		}
	};

	/**
	 * Runs on the main thread once imprint data has been fetched: fills the data provider label,
	 * rebuilds the banner header and replaces the list adapter.
	 */
	final Runnable mImprintListFinishUpdateResults = new Runnable() {
		public void run() {
			isRetrievingData = false;
			if (mDataProviderName != null && mDataProviderName.length() > 0) {
				mDataproviderTextview.setVisibility(View.VISIBLE);
				mDataproviderTextview.setText(String.format("Data provided by %s", mDataProviderName));
			} else {
				mDataproviderTextview.setVisibility(View.GONE);
			}

			// Both heights are recomputed from the current banner list on every refresh, so they
			// start from zero.
			mHeaderbannerheight = 0;
			mMaxBannerHeight = 0;

			DisplayMetrics dm2 = new DisplayMetrics();
			getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm2);
			
			mBannerLayoutContainer.removeAllViews();
			// In this mode every banner is stacked as its own view in the container instead of
			// being rotated in the flipper.
			if(MyGlobalApp.mShowBannerPosition>=2 && !MyGlobalApp.mShowTopBannerHorizontalOrVertical){
				SearchBannerListAdapter bannerAdapter = new SearchBannerListAdapter(
						mImprintADBannerList);
				for (int i = 0; i < bannerAdapter.getCount(); i++) {
					final ImprintADDeal cImprintADBanner = (ImprintADDeal) bannerAdapter.getItem(i);
					mHeaderbannerheight += getADBannerHight(cImprintADBanner);
					View v = bannerAdapter.getView(i, null, mBannerLayoutContainer);
					v.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							try {
								String android_id = Settings.Secure.getString(getActivity().getContentResolver(),Settings.Secure.ANDROID_ID);
								BannerEvent.logClick(MyGlobalApp.mDealSearchKey, MyGlobalApp.PUB_ID, cImprintADBanner.getCouponID(), 2, android_id, MyGlobalApp.mLoginGlobalUser.getUserID(),MyGlobalApp.SEARCH_APP_ID);
							}catch (Exception e){
								e.printStackTrace();
							}
							// The surrounding branch already fixes this condition as false, so the
							// circular post is never hidden from these stacked banners.
							if(!(MyGlobalApp.mShowBannerPosition>=2 && !MyGlobalApp.mShowTopBannerHorizontalOrVertical)) {
								HideBannerCircularPost();
							}
							MyGlobalApp.searchImprintBanner(cImprintADBanner, getActivity());
						}
					});
					mBannerLayoutContainer.addView(v);
				}
			}else {
				RelativeLayout.LayoutParams bannerLayoutParams = (RelativeLayout.LayoutParams) bannerViewFlipper.getLayoutParams();
				mBannerIndex = 0;
				bannerImgView1.setImageBitmap(null);
				bannerImgView2.setImageBitmap(null);
				bannerImgView3.setImageBitmap(null);
				if (mImprintADBannerList != null && mImprintADBannerList.size() > 0) {
					int bannerWidth;
					boolean isVerticalBannerExisted = false;
					if (MyGlobalApp.mBannerImageScaleToFit) {
						bannerWidth = dm2.widthPixels;
					} else {
						bannerWidth = 0;
					}
					// Default banner height is 60 dp in pixels; the tallest scaled banner only
					// replaces it when it is smaller.
					int bannerHeight = (int) (60 * (dm2.density));
					for (int i = 0; i < mImprintADBannerList.size(); i++) {
						ImprintADDeal theBannerADDeal = mImprintADBannerList.get(i);
						int tempBannerHeight = 0;
						if (theBannerADDeal.getWidth() > 0 && theBannerADDeal.getHeight() > 0) {
							double bannerscale = 1.0 * theBannerADDeal.getWidth() / (theBannerADDeal.getHeight());
							// Height that keeps the banner's aspect ratio at full screen width;
							// e.g. a 320x50 banner on a 1080 px screen gives 1080 / 6.4 = 168 px.
							tempBannerHeight = (int) (dm2.widthPixels / bannerscale);
							// A portrait banner (wider than tall is false) is cut to a third of
							// its scaled height so it does not fill the screen.
							if(MyGlobalApp.mShowBannerPosition>=2 && bannerscale<1.0) {
								tempBannerHeight = tempBannerHeight/3;
								isVerticalBannerExisted = true;
							}
							if (tempBannerHeight > mMaxBannerHeight) {
								mMaxBannerHeight = tempBannerHeight;
							}
						}
					}
					if (mMaxBannerHeight < bannerHeight) {
						bannerHeight = mMaxBannerHeight;
					}
					// When a portrait banner exists its reduced height wins even above 60 dp;
					// otherwise the header is capped at the smaller of 60 dp and the tallest
					// banner.
					if (isVerticalBannerExisted) {
						bannerHeight = mMaxBannerHeight;
					} else {
						mMaxBannerHeight = bannerHeight;
					}
					if(MyGlobalApp.mShowTopBannerHorizontalOrVertical){
						bannerViewFlipper.setBackgroundResource(0);
						mHeaderbannerheight = mMaxBannerHeight;
					}

					// Only the first three banners are loaded here, one per flipper view; later
					// ones are fetched by the rotation runnable as it advances.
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
					bannerLayoutParams.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
					bannerViewFlipper.setLayoutParams(bannerLayoutParams);
					// Animations are cleared before jumping to child 0 so the reset does not play
					// a transition, then set again for rotation.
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
					ShowBannerCircularPost();
				} else {
					// No banners: the flipper is collapsed to zero height instead of hidden.
					bannerLayoutParams.height = 0;
					bannerViewFlipper.setLayoutParams(bannerLayoutParams);
				}
			}

			// Logo space is reserved in rows only when the option is on and at least one imprint
			// has a non-empty logo.
			boolean bHasLogoExist = false;
			if(MyGlobalApp.mShowIconInList) {
				for (Imprint cImprint : mImprintList) {
					if (cImprint.getImageLogo() != null && cImprint.getImageLogo().length() > 0) {
						bHasLogoExist = true;
						break;
					}
				}
			}

			mAdapterImprintList.clear();
			// The adapter gets its own copy, so later changes to mImprintList do not alter the
			// shown rows until the next refresh.
			mAdapterImprintList = new ArrayList<Imprint>(mImprintList);
			islAdapter = new ImprintSearchListAdapter(mAdapterImprintList, bHasLogoExist);
			islAdapter.notifyDataSetChanged();
			imprintSearchListView.setOnItemClickListener(islAdapter);
			imprintSearchListView.setAdapter(islAdapter);
			imprintSearchListView.requestLayout();
			try {
				// This sleep runs on the thread that runs the handler, blocking it for one second
				// before the list is enabled.
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			imprintSearchListView.setEnabled(true);
			if(mImprintList.size()>0){
				imprintSearchListView.setVisibility(View.VISIBLE);
				mAroundMeNOResulttextView.setVisibility(View.GONE);
			}else{
				imprintSearchListView.setVisibility(View.GONE);
				mAroundMeNOResulttextView.setVisibility(View.VISIBLE);
			}
			// Restores the scroll position saved before the refresh so paging does not jump the
			// list back to the top.
			imprintSearchListView.setSelection(mPrevScrolledImprintIndex);
			// The empty-result alert is skipped when the activity is finishing, since a dialog
			// cannot be shown on a closing window.
			if ((mImprintList == null || mImprintList.size() == 0)&& !getActivity().isFinishing()) {
				final AlertDialog clearMRUListAlert = new AlertDialog.Builder(getActivity()).create();
				clearMRUListAlert.setTitle(R.string.NoSearchResults);
				clearMRUListAlert.setMessage(getActivity().getApplicationContext().getString(R.string.EnterKeywordName));
				clearMRUListAlert.setButton(AlertDialog.BUTTON_POSITIVE,"OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,int which) {
						dialog.dismiss();
					}
				});
				clearMRUListAlert.show();
			}
			
			mProgressbar.setVisibility(View.INVISIBLE);
		}
	};
	


}
