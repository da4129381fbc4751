package com.calletec.android;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.widget.TextView;

/**
 * The Admin entry of the side menu, shown to a signed-in user who owns a business.
 */
public class AdminPanelActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_admin);

		((TextView) findViewById(R.id.adminBusinessText)).setText(String.format("Business ID: %d\nUser ID: %d",
				MyGlobalApp.mLoginGlobalUser.getBusinessID(), MyGlobalApp.mLoginGlobalUser.getUserID()));
	}
}
