/*
 * Shows one checkbox bound to the static MyGlobalApp.mHasNotificationPermission flag. The view
 * opens showing the flag's value. Each tick or untick writes the flag, calls
 * MyGlobalApp.setDealNotification and, when the host is MainContainerActivity, makes that
 * activity's drawer list redraw.
 */
package com.calletec.android;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import androidx.fragment.app.Fragment;

/**
 * The user settings MyGlobalApp saves: deal notifications (the side menu then shows Minimize in
 * place of Exit).
 */
public class FragmentSettings extends Fragment {
	CheckBox mDealNotificationCheckBox;

	public static Fragment newInstance() {
		return new FragmentSettings();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View settingsView = inflater.inflate(R.layout.fragment_settings, container, false);
		mDealNotificationCheckBox = (CheckBox) settingsView.findViewById(R.id.settingsDealNotificationCheckBox);
		// The checkbox is filled in before the listener is attached, so showing the saved value
		// does not itself run setDealNotification.
		mDealNotificationCheckBox.setChecked(MyGlobalApp.mHasNotificationPermission);
		mDealNotificationCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				MyGlobalApp.mHasNotificationPermission = isChecked;
				MyGlobalApp.setDealNotification();
				// instanceof is also false when the fragment is detached and getActivity returns
				// null, so no cast is tried then.
				if (getActivity() instanceof MainContainerActivity) {
					((MainContainerActivity) getActivity()).mDrawerListViewArrayAdapter.notifyDataSetChanged();
				}
			}
		});
		return settingsView;
	}
}
