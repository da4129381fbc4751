// Stand-in for the Lorbelix tracking SDK (not served by any registry): logs each tracked event.
package com.lorbelix.tracking.android;

import android.util.Log;

public final class LorbelixTracker {
    private final String domain;

    LorbelixTracker(String domain) {
        this.domain = domain;
    }

    public void trackEvent(LorbelixEvent event) {
        Log.i("Lorbelix", domain + " " + event);
    }
}
