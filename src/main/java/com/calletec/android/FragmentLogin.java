/*
 * Signs a user in. The button passes the trimmed user name and the untrimmed password to login,
 * which disables the button, sends the request on a new thread, and posts the parsed reply to
 * onLoginResult on the handler's thread. onLoginResult accepts the reply only when status is 1 and
 * userid is positive. It then stores a new user, tells a MainContainerActivity host about the
 * login, and finishes the host if the fragment was created with closeAfterLogin.
 */
package com.calletec.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import org.json.JSONObject;

import java.net.URLEncoder;

/**
 * Signs a user in against the app's user API (MyGlobalApp.LoginURL). On success the user becomes
 * MyGlobalApp.mLoginGlobalUser and MainContainerActivity's login result (request 7890) updates the
 * side menu.
 */
public class FragmentLogin extends Fragment {
	EditText mUserNameEditText;
	EditText mPasswordEditText;
	Button mLoginButton;
	Handler mAppDataHandler = new Handler();
	boolean mCloseAfterLogin = false;

	public static Fragment newInstance(boolean closeAfterLogin) {
		FragmentLogin f = new FragmentLogin();
		Bundle args = new Bundle();
		args.putBoolean("LSLoginCloseAfterLogin", closeAfterLogin);
		f.setArguments(args);
		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// A missing bundle or key leaves the host open after a successful login.
		mCloseAfterLogin = getArguments() != null && getArguments().getBoolean("LSLoginCloseAfterLogin", false);
		View loginView = inflater.inflate(R.layout.fragment_login, container, false);
		mUserNameEditText = (EditText) loginView.findViewById(R.id.loginUserNameEditText);
		mPasswordEditText = (EditText) loginView.findViewById(R.id.loginPasswordEditText);
		mLoginButton = (Button) loginView.findViewById(R.id.loginButton);
		mLoginButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The password is not trimmed, so leading or trailing spaces are sent as typed.
				login(mUserNameEditText.getText().toString().trim(), mPasswordEditText.getText().toString());
			}
		});
		return loginView;
	}

	void login(final String userName, final String password) {
		mLoginButton.setEnabled(false);
		new Thread(new Runnable() {
			public void run() {
				JSONObject reply = null;
				try {
					// Both values are URL-encoded before they go into the query. A request or JSON
					// parse failure leaves reply null, which onLoginResult shows as the EnsureWiFi
					// message.
					reply = new JSONObject(IP_Methods.getResponseText(String.format("%s?action=login&username=%s&password=%s", MyGlobalApp.LoginURL,
							URLEncoder.encode(userName, MyGlobalApp.ENCODING_CHARSET), URLEncoder.encode(password, MyGlobalApp.ENCODING_CHARSET))));
				} catch (Exception e) {
					e.printStackTrace();
				}
				final JSONObject result = reply;
				mAppDataHandler.post(new Runnable() {
					public void run() {
						onLoginResult(result);
					}
				});
			}
		}).start();
	}

	void onLoginResult(JSONObject reply) {
		// A fragment detached during the request drops the reply before the button or any dialog
		// is touched.
		if (getActivity() == null) {
			return;
		}
		mLoginButton.setEnabled(true);
		// Each condition counts as a failure on its own. For example, status 1 with userid 0 still
		// fails and shows the server's message, or "Log in failed!" when the reply has none.
		if (reply == null || reply.optInt("status") != 1 || reply.optInt("userid") <= 0) {
			new AlertDialog.Builder(getActivity()).setTitle("Log In")
				.setMessage(reply == null ? getString(R.string.EnsureWiFi) : reply.optString("message", "Log in failed!"))
				.setPositiveButton("OK", null).show();
			return;
		}
		GlobalLoginUser globalLoginUser = new GlobalLoginUser();
		globalLoginUser.setUserID(reply.optInt("userid"));
		// optInt gives 0 when the reply has no businessid.
		globalLoginUser.setBusinessID(reply.optInt("businessid"));
		MyGlobalApp.mLoginGlobalUser = globalLoginUser;
		// The new user replaces the static field first and is then passed to setGlobalUser.
		MyGlobalApp.setGlobalUser(MyGlobalApp.mLoginGlobalUser);
		Toast.makeText(getActivity(), "Login successful!", Toast.LENGTH_LONG).show();

		// The host's login result handling adds or removes the Admin entry and redraws the menu.
		Activity host = getActivity();
		if (host instanceof MainContainerActivity) {
			((MainContainerActivity) host).onActivityResult(7890, Activity.RESULT_OK, null);
		}
		if (mCloseAfterLogin) {
			// host cannot be null here, since the method returned early in that case. A host that
			// is not a MainContainerActivity is still finished.
			host.finish();
		}
	}
}
