/*
 * Lets a user claim a listed business. newInstance packs the business into the arguments bundle,
 * onCreateView unpacks it and prefills the name, address and phone, and the claim button runs
 * sendClaim. sendClaim reads the form on the UI thread, sends the request on a new thread, and
 * posts the reply back through mAppDataHandler, which is bound to the thread that creates the
 * fragment. Without a business the form still works and the claim is sent with an empty name.
 */
package com.calletec.android;

import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import org.json.JSONObject;

import java.net.URLEncoder;

/**
 * Shows the business handed to it and sends the user's claim of it to MyGlobalApp.ClaimURL.
 */
public class FragmentClaimView extends Fragment {
	Imprint mImprint;
	EditText mContactEditText;
	EditText mPhoneEditText;
	EditText mEmailEditText;
	Button mClaimButton;
	Handler mAppDataHandler = new Handler();

	public static Fragment newInstance(Imprint imprint) {
		FragmentClaimView f = new FragmentClaimView();
		Bundle args = new Bundle();
		if (imprint != null) {
			// With no business the bundle has no LSClaimImprint entry, and onCreateView then
			// leaves mImprint null.
			args.putBundle("LSClaimImprint", imprint.toBundle());
		}
		f.setArguments(args);
		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (getArguments() != null && getArguments().getBundle("LSClaimImprint") != null) {
			// The business is read back from the arguments each time the view is built, so it is
			// still there after the fragment is recreated.
			mImprint = Imprint.fromBundle(getArguments().getBundle("LSClaimImprint"));
		}
		View claimView = inflater.inflate(R.layout.fragment_claim, container, false);
		mContactEditText = (EditText) claimView.findViewById(R.id.claimContactEditText);
		mPhoneEditText = (EditText) claimView.findViewById(R.id.claimPhoneEditText);
		mEmailEditText = (EditText) claimView.findViewById(R.id.claimEmailEditText);
		if (mImprint != null) {
			((TextView) claimView.findViewById(R.id.claimNameText)).setText(mImprint.getName());
			((TextView) claimView.findViewById(R.id.claimAddressText)).setText(mImprint.getStreet() + "\n" + mImprint.getCityStateZip());
			mPhoneEditText.setText(mImprint.getPhone());
		}
		mClaimButton = (Button) claimView.findViewById(R.id.claimButton);
		mClaimButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendClaim();
			}
		});
		return claimView;
	}

	void sendClaim() {
		// The button stays disabled until the reply is posted back, so repeated taps cannot start
		// overlapping requests.
		mClaimButton.setEnabled(false);
		final String name = mImprint == null ? "" : mImprint.getName();
		// The field text is read here, before the worker starts, so the background thread never
		// touches the views.
		final String contact = mContactEditText.getText().toString().trim();
		final String phone = mPhoneEditText.getText().toString().trim();
		final String email = mEmailEditText.getText().toString().trim();
		new Thread(new Runnable() {
			public void run() {
				JSONObject reply = null;
				try {
					String charset = MyGlobalApp.ENCODING_CHARSET;
					// Each value is URL-encoded, so an ampersand in a contact name cannot split
					// the query. A network or JSON failure leaves reply null.
					reply = new JSONObject(IP_Methods.getResponseText(String.format("%s?action=claim&userid=%d&name=%s&contact=%s&phone=%s&email=%s",
							MyGlobalApp.ClaimURL, MyGlobalApp.mLoginGlobalUser.getUserID(), URLEncoder.encode(name, charset),
							URLEncoder.encode(contact, charset), URLEncoder.encode(phone, charset), URLEncoder.encode(email, charset))));
				} catch (Exception e) {
					e.printStackTrace();
				}
				final JSONObject result = reply;
				mAppDataHandler.post(new Runnable() {
					public void run() {
						// If the fragment was detached while the request ran, the reply is dropped
						// and nothing more happens.
						if (getActivity() == null) {
							return;
						}
						mClaimButton.setEnabled(true);
						// A null reply shows the EnsureWiFi text. Otherwise the server's message
						// is shown, or an empty string if the reply has none.
						new AlertDialog.Builder(getActivity()).setTitle("Claim")
							.setMessage(result == null ? getString(R.string.EnsureWiFi) : result.optString("message"))
							.setPositiveButton("OK", null).show();
					}
				});
			}
		}).start();
	}
}
