package com.calletec.android;

import android.os.Bundle;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

/**
 * Results of a keyword search (MainActivity's search, FavoriteActivity's history): when
 * MyGlobalApp.mRefreshSearch is set, FragmentAroundMe is shown over the listing URL that
 * MyGlobalApp.CreateImprintCategoryListURL builds for MyGlobalApp.mSearchKeyword. A row opens ProfileActivity.
 */
public class ListMapActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_list_map);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (MyGlobalApp.mRefreshSearch) {
			MyGlobalApp.mRefreshSearch = false;
			FragmentAroundMe fragment = FragmentAroundMe.newInstance();
			Bundle args = new Bundle();
			args.putString("SearchURL", MyGlobalApp.CreateImprintCategoryListURL(MyGlobalApp.mSearchKeyword, null));
			fragment.setArguments(args);
			getSupportFragmentManager().beginTransaction().replace(R.id.list_map_container, fragment).commitNow();
			((TextView) findViewById(R.id.aroundmetitle_textview)).setText(MyGlobalApp.mSearchKeyword);
		}
	}
}
