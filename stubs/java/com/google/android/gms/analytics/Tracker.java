// Stand-in for Google Analytics (Play services; not served by Maven Central): logs each hit it is sent.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public final class Tracker {
    private final String trackingId;
    private String screenName;

    Tracker(String trackingId) {
        this.trackingId = trackingId;
    }

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public void send(Map<String, String> hit) {
        Map<String, String> sent = new HashMap<String, String>(hit);
        if (screenName != null) {
            sent.put("screen", screenName);
        }
        Log.i(GoogleAnalytics.TAG, trackingId + " " + sent);
    }
}
