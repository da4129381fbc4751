package com.calletec.android;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Logs a user action on a listing (phone 8, email 15, web 16, social links, deal 191) to the ads
 * API under the search server. The request runs on its own thread; failures are dropped.
 */
public class LogEvent {

	public static void log(String serverURL, String domainDeviceID, int sectionID, int eventType,
			String actionCode, String imprintID, String detail) {
		try {
			send(String.format("%s/api/ads/index.php?action=log&gp=%s&s=%d&t=%d&a=%s&id=%s&d=%s", serverURL,
					URLEncoder.encode(String.valueOf(domainDeviceID), MyGlobalApp.ENCODING_CHARSET), sectionID, eventType,
					actionCode, URLEncoder.encode(String.valueOf(imprintID), MyGlobalApp.ENCODING_CHARSET),
					URLEncoder.encode(String.valueOf(detail), MyGlobalApp.ENCODING_CHARSET)));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** Sends a GET to the URL on a background thread and reads nothing but the status. */
	static void send(final String url) {
		new Thread(new Runnable() {
			public void run() {
				HttpURLConnection conn = null;
				try {
					conn = (HttpURLConnection) new URL(url).openConnection();
					conn.setConnectTimeout(MyGlobalApp.SETTING_HTTP_TIME_OUT_IN_MILLISECONDS);
					conn.setReadTimeout(MyGlobalApp.SETTING_HTTP_TIME_OUT_IN_MILLISECONDS);
					conn.getResponseCode();
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (conn != null)
						conn.disconnect();
				}
			}
		}).start();
	}
}
