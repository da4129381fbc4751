package com.calletec.android;

import android.app.AlertDialog;
import android.os.Handler;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;
import java.util.ArrayList;

public class FragmentAroundMe extends Fragment {
    private ListView imprintSearchListView;
    private Handler mGlobalDataHandler;
    ArrayList<Imprint> mImprintList;
    ArrayList<ImprintADDeal> mImprintADBannerList;
    boolean isRetrievingData;
    AlertDialog internetConnectionAlertDialog;
    ProgressBar mProgressbar;
    ImprintBannerList mImprintBannerList;
    int currentPageNumber;
    final Runnable mImprintListFinishUpdateResults;
    /**
     * Loads one page of search results plus its banners on a worker thread and posts
     * mImprintListFinishUpdateResults to the handler when done. With no connection it shows the
     * dialog, hides the progress bar and re-enables the list instead of loading.
     */
    public void updateResponseSearchResultDataAsyn(final String reponseUrl) {
		if(!checkInternetConnection())
		{
			//Display the internet connection failed dialog.
			
            try {
        		// Showing a dialog on a finishing activity throws, so both checks come first; any
        		// exception is swallowed so the offline path still resets the UI below.
        		if (!internetConnectionAlertDialog.isShowing() && !getActivity().isFinishing()) {
        			internetConnectionAlertDialog.show();
        		}

            } catch (Exception e) {

            }
			mProgressbar.setVisibility(View.INVISIBLE);
			imprintSearchListView.setEnabled(true);
			return;
		}

		isRetrievingData = true; 

		// Fire off a thread to do some work that we shouldn't do directly in the UI thread
		Thread t = new Thread() {
			public void run() {
				// Download the search result and banner data and check for exceptions
				try {
		    		// The offset is taken before the download, from the page number as it stands
		    		// when the thread runs.
		    		int offsetNum = currentPageNumber * MyGlobalApp.MY_PAGE_SIZE;	        
					getResponseSearchResultData(reponseUrl);
			        
			        if (mImprintADBannerList != null)
			        	mImprintADBannerList.clear();
			        mImprintADBannerList = new ArrayList<ImprintADDeal>();
			        int counter = 0;
			        int bannersize = MyGlobalApp.SETTING_BANNER_NUMBERS_WITH_SEARCH;
			        if(mImprintBannerList !=null) {
			        	// A zero or negative setting means every banner in mImprintBannerList is
			        	// used, and the count is capped at the list size.
			        	if(bannersize <= 0 || bannersize > mImprintBannerList.size())
			        		bannersize = mImprintBannerList.size();
			        } else
			        	bannersize = 0;
			        
			        while(counter < bannersize)
			        {
			        	ImprintBanner imprintbanner = mImprintBannerList.get(counter);
			        	// Banners with a positive ID are fetched by ID; the others become a plain
			        	// deal that opens the banner's web link.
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
			        // The slots left for the CMS are the setting minus the banner count, which can
			        // be zero or negative.
			        int numbanners = MyGlobalApp.SETTING_BANNER_NUMBERS_WITH_SEARCH;
			        if (mImprintBannerList != null)
			        	numbanners -= mImprintBannerList.size();

			        if(MyGlobalApp.PUB_ID==MyGlobalApp.API_PUB_ID || MyGlobalApp.API_PUB_ID == MyGlobalApp.OLD_CMS_PUB_ID)
			        {
			        	getADBannerFromCMS(numbanners);
			        }
			        

			        MyGlobalApp.modifyRateImprintList(mImprintList, offsetNum);
		            // Signal the UI thread on the top
		            mGlobalDataHandler.post(mImprintListFinishUpdateResults);
			        
				} catch (Exception e) {
					// Handle the exception if there was one then get out
		        	mProgressbar.setVisibility(View.INVISIBLE);
					// On failure the posted callback never runs, so isRetrievingData is not reset
					// here.
					return;
				}
			}
		};
		// Launch the thread from our UI thread
        t.start();		
	}

}
