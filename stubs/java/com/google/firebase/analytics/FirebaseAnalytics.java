// Stand-in for Firebase Analytics (not served by Maven Central). An analytics service: it only writes
// each logged event to the log, and sends nothing. getInstance never returns null.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

public final class FirebaseAnalytics {
    private static FirebaseAnalytics instance;

    public static final class Event {
        public static final String VIEW_ITEM = "view_item";
        public static final String SEARCH = "search";
    }

    public static final class Param {
        public static final String ITEM_CATEGORY = "item_category";
        public static final String ITEM_NAME = "item_name";
        public static final String SEARCH_TERM = "search_term";
    }

    private FirebaseAnalytics() {
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    public void logEvent(String name, Bundle params) {
        StringBuilder line = new StringBuilder(name);
        if (params != null) {
            for (String key : params.keySet()) {
                line.append(' ').append(key).append('=').append(params.get(key));
            }
        }
        Log.i("FirebaseAnalytics", line.toString());
    }
}
