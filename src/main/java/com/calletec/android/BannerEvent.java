package com.calletec.android;

import java.net.URLEncoder;

/**
 * Logs views and clicks of ads and deals to the ads API under the search server, on a background
 * thread (see LogEvent.send).
 */
public class BannerEvent {

	public static void log(String key, int pubID, int adID, String event, int viewType, String deviceID,
			int userID, int appID) {
		send("log&event=" + event, key, pubID, adID, viewType, deviceID, userID, appID);
	}

	public static void logClick(String key, int pubID, int adID, int viewType, String deviceID, int userID,
			int appID) {
		send("click", key, pubID, adID, viewType, deviceID, userID, appID);
	}

	private static void send(String action, String key, int pubID, int adID, int viewType, String deviceID,
			int userID, int appID) {
		try {
			LogEvent.send(String.format("%s/api/ads/index.php?action=%s&key=%s&pubid=%d&adid=%d&view=%d&deviceid=%s&userid=%d&appid=%d",
					MyGlobalApp.SearchServerURL, action, URLEncoder.encode(String.valueOf(key), MyGlobalApp.ENCODING_CHARSET),
					pubID, adID, viewType, URLEncoder.encode(String.valueOf(deviceID), MyGlobalApp.ENCODING_CHARSET),
					userID, appID));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
