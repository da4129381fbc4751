// Stand-in for Google Analytics (Play services; not served by Maven Central). An analytics service:
// it only writes what it is told to the log, and sends nothing.
package com.google.android.gms.analytics;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

public final class GoogleAnalytics {
    static final String TAG = "GoogleAnalytics";
    private static GoogleAnalytics instance;

    private GoogleAnalytics() {
    }

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    public Tracker newTracker(String trackingId) {
        return new Tracker(trackingId);
    }

    public void reportActivityStart(Activity activity) {
        Log.i(TAG, "activity start " + activity.getClass().getSimpleName());
    }

    public void reportActivityStop(Activity activity) {
        Log.i(TAG, "activity stop " + activity.getClass().getSimpleName());
    }
}
