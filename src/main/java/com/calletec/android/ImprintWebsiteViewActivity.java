/*
 * Reads an ImprintAccessory from the launching intent's extras and shows it full screen under a
 * bold title. Its content is either fetched as a web address or rendered as inline HTML.
 */
package com.calletec.android;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

/**
 * Shows the page an ImprintAccessory bundle describes: a web address ("Online"), or the inline
 * HTML of About Us / Contact Us / Legal.
 */
public class ImprintWebsiteViewActivity extends Activity {
	WebView mWebView;
	TextView mTitleTextView;
	ImprintAccessory mAccessory;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_web);

		mAccessory = ImprintAccessory.fromBundle(getIntent().getExtras());

		mTitleTextView = (TextView) findViewById(R.id.webTitleText);
		mTitleTextView.setTypeface(MyGlobalApp.mOpenSansBoldtf);
		// An accessory with no title shows its kind instead, so an untitled Online page is headed
		// "Online".
		mTitleTextView.setText(mAccessory.getTitle() != null ? mAccessory.getTitle() : mAccessory.getKind());

		mWebView = (WebView) findViewById(R.id.webView);
		mWebView.setWebViewClient(new WebViewClient());
		mWebView.getSettings().setJavaScriptEnabled(true);
		// The kind match ignores case, so "online" also loads as an address. Every other kind is
		// drawn as HTML with no base URL.
		if (mAccessory.getKind().equalsIgnoreCase("Online")){
			mWebView.loadUrl(mAccessory.getContent());
		}else{
			mWebView.loadDataWithBaseURL(null, mAccessory.getContent(), "text/html", MyGlobalApp.ENCODING_CHARSET, null);
		}
	}
}
