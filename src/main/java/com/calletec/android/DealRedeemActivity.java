package com.calletec.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.text.SimpleDateFormat;
import java.util.Locale;

import org.json.JSONObject;

/**
 * Shows the deal handed over as ImprintADDeal.toBundle() (from DealListMapActivity and FavoriteActivity).
 * Redeem sends action=redeem to the ads API; on success MyGlobalApp.REFRESH_REDEEM_DEAL makes the deal
 * list search again when it resumes.
 */
public class DealRedeemActivity extends Activity {
	ImprintADDeal mDeal;
	Button mRedeemButton;
	private Handler mAppDataHandler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.deal_redeem);
		mDeal = ImprintADDeal.fromBundle(getIntent().getExtras());

		((TextView) findViewById(R.id.redeem_name)).setText(mDeal.getName());
		((TextView) findViewById(R.id.redeem_headline)).setText(mDeal.getHeadline());
		((TextView) findViewById(R.id.redeem_description)).setText(mDeal.getDescription());
		String expDate = mDeal.getExpireDate();
		if (expDate != null && expDate.length() > 0) {
			// Same "Expires MMM dd, yyyy" text as the deal list rows; the raw text if it does not parse.
			try {
				expDate = String.format("Expires %s", new SimpleDateFormat("MMM dd, yyyy", Locale.US).format(new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(expDate)));
			} catch (Exception e) {
			}
			((TextView) findViewById(R.id.redeem_expirationdate)).setText(expDate);
		}
		if (mDeal.getCouponURL() != null && mDeal.getCouponURL().length() > 0) {
			Glide.with(this).load(mDeal.getCouponURL()).into((ImageView) findViewById(R.id.redeem_image));
		}

		mRedeemButton = (Button) findViewById(R.id.redeem_button);
		mRedeemButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mRedeemButton.setEnabled(false);
				new Thread() {
					public void run() {
						final JSONObject reply = redeemDeal();
						mAppDataHandler.post(new Runnable() {
							@Override
							public void run() {
								showRedeemResult(reply);
							}
						});
					}
				}.start();
			}
		});
	}

	/**
	 * Sends the redemption on the calling thread. Returns the server's reply, or null if the request fails.
	 */
	JSONObject redeemDeal() {
		try {
			String redeemURL = String.format(Locale.US, "%s?action=redeem&adid=%d&userid=%d", MyGlobalApp.DealsAdsURL, mDeal.getCouponID(), MyGlobalApp.mLoginGlobalUser.getUserID());
			return new JSONObject(IP_Methods.getResponseText(redeemURL));
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	void showRedeemResult(JSONObject reply) {
		mRedeemButton.setEnabled(true);
		String message = getString(R.string.NetworkConnectionRequired);
		if (reply != null) {
			message = reply.optString("message");
			if (reply.optInt("status") == 1) {
				MyGlobalApp.REFRESH_REDEEM_DEAL = true;
			}
		}
		if (!isFinishing()) {
			final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
			alertDialog.setMessage(message);
			alertDialog.setButton(Dialog.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(final DialogInterface dialog, final int which) {
					alertDialog.dismiss();
				}
			});
			alertDialog.show();
		}
	}
}
