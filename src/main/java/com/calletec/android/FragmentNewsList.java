/*
 * Shows a scrollable list of news items handed in through the fragment's arguments, under a header
 * whose color and title come from the app's global settings. newInstance packs the list, the
 * scroll view flag and a height into a Bundle, and onCreate reads them back into fields.
 * onCreateView builds the views, installs a touch listener that forwards events to a gesture
 * detector on the host MainActivity, and posts mNewsUpdateResults to attach the adapter
 * afterwards. The inner adapter binds each NewsItem to a row and, on a click, logs analytics
 * events and opens a web view activity for the item's link.
 */
package com.calletec.android;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class FragmentNewsList extends Fragment {
    /* News List */
    LayoutInflater mInflater;
    ListView mNewsListView;
    /**
     * List taken from the arguments; it stays null when no arguments were set, which the adapter's
     * getCount treats as an empty list.
     */
    ArrayList<NewsItem> mNewsList;
    LinearLayout mNewsHeaderContainer;
    TextView mLocalNewstitleTextView;
    ImageView newsOrderImageView;

    // Firebase Event
    private FirebaseAnalytics mFirebaseAnalytics;
    /**
     * Created in onCreateView on the UI thread and used only to post mNewsUpdateResults, so the
     * adapter is attached after onCreateView has returned.
     */
    private Handler mAppDataHandler;

    /**
     * Chooses which MainActivity gesture detector receives the list's touches (grid when true,
     * wheel when false) and which log tag onItemClick writes.
     */
    boolean isInsideScrollview = false;
    /**
     * Fixed list height in pixels applied in onCreateView; 0 or less keeps the height from the
     * layout.
     */
    int iListViewmaxHeight = 0;

    /**
     * Create a new instance of FragmentNewsList, providing
     * the news list, the scroll view flag and the list view max height as arguments.
     */
    public static FragmentNewsList newInstance(ArrayList<NewsItem> newsList, boolean isInsideScrollView, int ListViewmaxHeight) {
        // The keys written here must match the ones onCreate reads; putParcelableArrayList
        // requires NewsItem to be Parcelable.
        FragmentNewsList f = new FragmentNewsList();

        Bundle args = new Bundle();

        args.putParcelableArrayList("LSGlobalNewsList", newsList);
        args.putBoolean("LSNewsInsideScrollview", isInsideScrollView);
        args.putInt("LSNewsListViewmaxheight", ListViewmaxHeight);
        f.setArguments(args);

        return f;
    }

    @Override
    public void onCreate(final android.os.Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Get arguments
        Bundle args = getArguments();
        // Without arguments the fields keep their defaults: a null list, false for the flag and 0
        // for the height.
        if (args != null) {
            mNewsList = getArguments().getParcelableArrayList("LSGlobalNewsList");
            isInsideScrollview = getArguments().getBoolean("LSNewsInsideScrollview", false);
            iListViewmaxHeight = getArguments().getInt("LSNewsListViewmaxheight", 0);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mInflater = inflater;
        mAppDataHandler = new Handler();
        View newsView = inflater.inflate(R.layout.news_list, container, false);

        // Firebase Event Log
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());

        // Display News list
        mNewsHeaderContainer = (LinearLayout) newsView.findViewById(R.id.newsHeaderContainer);
        // A color string that Color.parseColor rejects is ignored, leaving the header with the
        // layout's own background.
        if (MyGlobalApp.SETTING_BOOTTRAP_COLOR_GRAY_DARK != null && MyGlobalApp.SETTING_BOOTTRAP_COLOR_GRAY_DARK.length() > 0) {
            try {
                mNewsHeaderContainer.setBackgroundColor(Color.parseColor(MyGlobalApp.SETTING_BOOTTRAP_COLOR_GRAY_DARK));
            } catch (Exception e) {
            }
        }

        newsOrderImageView = (ImageView) newsView.findViewById(R.id.newordButton);
        mLocalNewstitleTextView = (TextView) newsView.findViewById(R.id.localnewsTitleText);
        // Title font and text come from global settings; onResume sets the text again, so a title
        // changed while the fragment was paused is shown on return.
        mLocalNewstitleTextView.setTypeface(MyGlobalApp.mOpenSansBoldtf);
        mLocalNewstitleTextView.setText(MyGlobalApp.SETTING_NEWS_TITLE);

        mNewsListView = (ListView) newsView.findViewById(R.id.news_listView);
        mNewsListView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // On ACTION_DOWN the parent is asked not to intercept, so the list scrolls itself
                // even inside an enclosing scroll view, and the host's swipe flag is cleared in
                // either branch; ACTION_UP hands interception back to the parent.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        if (isInsideScrollview)
                            ((MainActivity) getActivity()).mIsViewSwipeRight = false;
                        else
                            ((MainActivity) getActivity()).mIsViewSwipeRight = false;
                        v.getParent().requestDisallowInterceptTouchEvent(true);
                        break;
                    case MotionEvent.ACTION_UP:
                        // Allow ScrollView to intercept touch events.
                        v.getParent().requestDisallowInterceptTouchEvent(false);
                       break;
                }
                // Handle ListView touch events.
                if (isInsideScrollview)
                    ((MainActivity) getActivity()).mGridGestureDetector.onTouchEvent(event);
                else
                    ((MainActivity) getActivity()).mWheelGestureDetector.onTouchEvent(event);

                // Every event is also fed to the chosen MainActivity gesture detector; returning
                // false lets the ListView still process the event for scrolling and item clicks.
                // The casts require the host activity to be a MainActivity.
                return false;
            }
        });

        // Overrides the layout height with the pixel value from the arguments; requestLayout makes
        // the new height take effect.
        if (iListViewmaxHeight > 0) {
            ViewGroup.LayoutParams plistParams = mNewsListView.getLayoutParams();
            plistParams.height = iListViewmaxHeight;
            mNewsListView.requestLayout();
        }

        // The list ignores clicks while disabled, until mNewsUpdateResults runs from the handler
        // queue and enables it again.
        mNewsListView.setEnabled(false);
        mAppDataHandler.post(mNewsUpdateResults);
        return newsView;
    }

    @Override
    public void onResume() {
        mLocalNewstitleTextView.setText(MyGlobalApp.SETTING_NEWS_TITLE);

        // The screen view event is wrapped so that an analytics failure is only printed and never
        // stops onResume.
        try {
            Bundle eventParams = new Bundle();
            eventParams.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "screen");
            eventParams.putString(FirebaseAnalytics.Param.ITEM_NAME, "NewssActivity");
            mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.VIEW_ITEM, eventParams);
        } catch (Exception e) {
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
        super.onDestroy();
    }

    // Attaches the adapter to the list and enables it
    final Runnable mNewsUpdateResults = new Runnable() {
        // The adapter also serves as the item click listener; the scroll listener has empty
        // callbacks.
        public void run() {
            NewsListAdapter adapter = new NewsListAdapter(mNewsList);
            mNewsListView.setOnItemClickListener(adapter);
            mNewsListView.setAdapter(adapter);
            mNewsListView.setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                }
            });

            mNewsListView.setEnabled(true);
        }
    };

    /**
     * Binds mItems to news_row views, keeping each row's child views in a holder stored under the
     * tag_news key so recycled rows skip the findViewById calls.
     */
    class NewsListAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {
        private final ArrayList<NewsItem> mItems;
        private final LayoutInflater mInflater;

        public NewsListAdapter(ArrayList<NewsItem> list) {
            mItems = list;
            mInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            // A null list counts as zero rows, so getView is never asked for a row in that case.
            return mItems == null ? 0 : mItems.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position, not the NewsItem; onItemClick reads mItems directly by
            // position instead.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            IP_Classes.ViewNewsListHolder holder;
            // A new row is inflated and its holder attached only when there is no recycled view;
            // otherwise the holder is read back from the same tag key.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.news_row, null);

                holder = new IP_Classes.ViewNewsListHolder();

                holder.logoView = (ImageView) convertView.findViewById(R.id.newsImageView);
                holder.titleTextView = (TextView) convertView.findViewById(R.id.NewsTitleText);
                holder.sourceTextView = (TextView) convertView.findViewById(R.id.NewsSourceText);
                holder.pubDateTextView = (TextView) convertView.findViewById(R.id.newspubdateView);
                holder.descriptionView = (TextView) convertView.findViewById(R.id.newsDescriptionText);

                convertView.setTag(R.id.tag_news, holder);
            } else {
                holder = (IP_Classes.ViewNewsListHolder) convertView.getTag(R.id.tag_news);
            }

            // Guards against a position outside the list, in which case the row is returned with
            // whatever it showed before.
            if ((position >= 0) && (position < mItems.size())) {
                final NewsItem newsItem = mItems.get(position);

                try {
                    // Rows with an image URL get a sized image view filled by Glide; the else
                    // branch hides it, which matters because a recycled row may still be visible
                    // from an earlier item.
                    if (newsItem.getImageURL() != null && newsItem.getImageURL().length() > 0) {
                        DisplayMetrics displaymetrics = new DisplayMetrics();
                        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);

                        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.logoView.getLayoutParams();
                        int imageWidth = 0, imageHeight = 0;
                        // Sizes are in dp scaled by the screen density; at density 2.0 the
                        // GuamFoodie case gives 160 by (int)(320/3) = 106 pixels, the other case
                        // 160 by 160.
                        if (MyGlobalApp.START_SEARCH_LOCATION.equalsIgnoreCase("GuamFoodie")) {
                            imageWidth = (int) (80 * displaymetrics.density);
                            imageHeight = (int) (160 * displaymetrics.density / 3);
                        } else {
                            imageWidth = (int) (80 * displaymetrics.density);
                            imageHeight = (int) (80 * displaymetrics.density);
                        }
                        params.width = imageWidth;
                        params.height = imageHeight;
                        holder.logoView.setLayoutParams(params);
                        holder.logoView.setVisibility(View.VISIBLE);

                        Glide.with(getActivity()).load(newsItem.getImageURL()).into(holder.logoView);
                    } else {
                        holder.logoView.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } catch (OutOfMemoryError ee) {
                    // Running out of memory while loading the image leaves the row without it; the
                    // rest of the row is still bound below.
                    System.gc();
                }

                holder.titleTextView.setTypeface(MyGlobalApp.mOpenSansBoldtf);
                // A fixed blue is used when the running package name matches; otherwise the global
                // link color is used if it is set and parses.
                if (getActivity().getPackageName().equalsIgnoreCase("com.surfyellow.www"))
                    holder.titleTextView.setTextColor(Color.parseColor("#3399ff"));
                else if (MyGlobalApp.SETTING_BOOTTRAP_COLOR_GLOBAL_LINK != null && MyGlobalApp.SETTING_BOOTTRAP_COLOR_GLOBAL_LINK.length() > 0)
                    try {
                        holder.titleTextView.setTextColor(Color.parseColor(MyGlobalApp.SETTING_BOOTTRAP_COLOR_GLOBAL_LINK));
                    } catch (Exception e) {
                    }

                holder.sourceTextView.setTypeface(MyGlobalApp.mOpenSanstf);
                // Source, date and description text share the global text color, and a value that
                // fails to parse is ignored.
                if (MyGlobalApp.SETTING_TEXT_COLOR != null && MyGlobalApp.SETTING_TEXT_COLOR.length() > 0) {
                    try {
                        holder.sourceTextView.setTextColor(Color.parseColor(MyGlobalApp.SETTING_TEXT_COLOR));
                    } catch (Exception e) {
                    }
                }

                holder.pubDateTextView.setTypeface(MyGlobalApp.mOpenSanstf);
                holder.descriptionView.setTypeface(MyGlobalApp.mOpenSanstf);
                if (MyGlobalApp.SETTING_TEXT_COLOR != null && MyGlobalApp.SETTING_TEXT_COLOR.length() > 0) {
                    try {
                        holder.pubDateTextView.setTextColor(Color.parseColor(MyGlobalApp.SETTING_TEXT_COLOR));
                        holder.descriptionView.setTextColor(Color.parseColor(MyGlobalApp.SETTING_TEXT_COLOR));
                    } catch (Exception e) {
                    }
                }

                // Html.fromHtml renders any markup in the title as styled text instead of showing
                // the tags.
                holder.titleTextView.setText(Html.fromHtml(newsItem.getTitle()));

                // Visibility is set on both branches so a recycled row never shows the previous
                // item's source.
                if ((newsItem.getSource() != null) && (newsItem.getSource().length() != 0)) {
                    holder.sourceTextView.setVisibility(View.VISIBLE);
                    holder.sourceTextView.setText(newsItem.getSource());
                } else
                    holder.sourceTextView.setVisibility(View.GONE);

                if ((newsItem.getPubDate() != null)) {
                    try {

                        holder.pubDateTextView.setVisibility(View.VISIBLE);
                        // Pattern gives the full weekday and month names, a two-digit day, a
                        // four-digit year and 12-hour time with seconds and an AM/PM marker, in
                        // the default locale.
                        SimpleDateFormat beforeSDF = new SimpleDateFormat("EEEE, MMMM dd, yyyy hh:mm:ss a");
                        String dateString = beforeSDF.format(newsItem.getPubDate());
                        holder.pubDateTextView.setText(dateString);
                    } catch (Exception e) {
                    }
                } else
                    holder.pubDateTextView.setVisibility(View.GONE);

                // An empty or null description hides its view; requestLayout re-measures the row
                // after the new text is set.
                if ((newsItem.getDescription() != null) && (newsItem.getDescription().length() != 0)) {
                    holder.descriptionView.setVisibility(View.VISIBLE);
                    holder.descriptionView.setText(Html.fromHtml(newsItem.getDescription()));
                    holder.descriptionView.requestLayout();
                } else
                    holder.descriptionView.setVisibility(View.GONE);
            }

            return convertView;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The log lines only record the host mode and whether a swipe was flagged; opening the
            // link does not depend on them.
            try {
                if (isInsideScrollview) {
                    if (!((MainActivity) getActivity()).mIsViewSwipeRight)
                        Log.e("Reading News", "================= Grid");
                    else
                        Log.e("Just list Swipe", "================= Grid");
                } else {
                    if (!((MainActivity) getActivity()).mIsViewSwipeRight)
                        Log.e("Reading News", "================= Wheel");
                    else
                        Log.e("Just list Swipe", "================= Wheel");
                }

                // The click position indexes mItems directly, matching getItemId, which returns
                // the position.
                NewsItem newsItem = mItems.get(position);
                String newsLink = newsItem.getTitleLink();
                // Items without a link do nothing on click. For the rest, one event records the
                // title and URL, a second counts the click.
                if (newsLink != null && newsLink.length() > 0) {
                    // Firebase event
                    Bundle webParams = new Bundle();
                    webParams.putString("business_name", MyGlobalApp.SETTING_NEWS_TITLE);
                    webParams.putString("url", newsLink);
                    mFirebaseAnalytics.logEvent("web_clicks", webParams);

                    Bundle newsParams = new Bundle();
                    newsParams.putString("news_clicks", "1");
                    mFirebaseAnalytics.logEvent("news_clicks", newsParams);

                    // The accessory is built from the news title and link and turned into the
                    // intent's extras with toBundle, together with a null WebFileURLList entry,
                    // for ImprintWebsiteViewActivity.
                    ImprintAccessory accser = new ImprintAccessory("Online", MyGlobalApp.SETTING_NEWS_TITLE, 0, "profile_web", "profile_option_bg", newsLink);
                    Intent intent = new Intent(getActivity(), ImprintWebsiteViewActivity.class);
                    Bundle extras = accser.toBundle();
                    extras.putStringArrayList("WebFileURLList", null);
                    intent.putExtras(extras);
                    getActivity().startActivity(intent);
                }
            } catch (Exception ee) {
                // Any exception here, including a host activity that is not a MainActivity, is
                // printed and the click is ignored.
                ee.printStackTrace();
            }
        }
    }
}
