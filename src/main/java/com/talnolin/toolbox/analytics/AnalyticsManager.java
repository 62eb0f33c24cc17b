package com.talnolin.toolbox.analytics;

import android.util.Log;

/**
 * Tracks the tool screens' events: each event is written to the log.
 */
public class AnalyticsManager {
    private static final AnalyticsManager INSTANCE = new AnalyticsManager();

    public static AnalyticsManager getInstance() {
        return INSTANCE;
    }

    public void trackEvent(String name) {
        Log.i("Analytics", name);
    }
}
