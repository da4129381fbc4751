// Stand-in for the Lorbelix tracking SDK (not served by any registry). A tracking service: its trackers
// only write the events to the log, and send nothing.
package com.lorbelix.tracking.android;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public final class Lorbelix {
    private static Lorbelix instance;
    private final Map<String, LorbelixTracker> trackers = new HashMap<String, LorbelixTracker>();

    private Lorbelix() {
    }

    public static synchronized Lorbelix getInstance(Context context) {
        if (instance == null) {
            instance = new Lorbelix();
        }
        return instance;
    }

    public synchronized LorbelixTracker getTracker(String domain) {
        LorbelixTracker tracker = trackers.get(domain);
        if (tracker == null) {
            tracker = new LorbelixTracker(domain);
            trackers.put(domain, tracker);
        }
        return tracker;
    }
}
