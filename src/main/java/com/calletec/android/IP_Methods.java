package com.calletec.android;

import android.content.Context;
import android.location.LocationManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/** Helpers the screens share. */
public class IP_Methods {

	/** Reads the whole stream and decodes it with the given charset. */
	public static String convertStreamToString(InputStream in, String charsetName) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int n;
		while ((n = in.read(buffer)) != -1)
			out.write(buffer, 0, n);
		in.close();
		return out.toString(charsetName);
	}

	/** The id of a resource of this app, or 0 when there is none. */
	public static int getResId(Context ctx, String resType, String resName) {
		return ctx.getResources().getIdentifier(resName, resType, ctx.getPackageName());
	}

	/** True when the GPS or the network location provider is on. */
	public static boolean isLocationEnabled(Context ctx) {
		LocationManager lm = (LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE);
		return lm != null && (lm.isProviderEnabled(LocationManager.GPS_PROVIDER)
				|| lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER));
	}

	/** GETs a URL of the app's API and returns the reply text. */
	static String getResponseText(String url) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setConnectTimeout(MyGlobalApp.SETTING_HTTP_TIME_OUT_IN_MILLISECONDS);
		connection.setReadTimeout(MyGlobalApp.SETTING_HTTP_TIME_OUT_IN_MILLISECONDS);
		try {
			return convertStreamToString(connection.getInputStream(), MyGlobalApp.ENCODING_CHARSET);
		} finally {
			connection.disconnect();
		}
	}
}
