// Stand-in for Google Analytics (play-services-analytics-impl is not served): hands out trackers,
// which record the hits they are given and send nothing.
package com.google.android.gms.analytics;

import android.content.Context;

public class GoogleAnalytics {
    private static GoogleAnalytics instance;

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) instance = new GoogleAnalytics();
        return instance;
    }

    /** A tracker configured by the given XML resource (its settings are not read here). */
    public Tracker newTracker(int configResId) {
        return new Tracker();
    }
}
