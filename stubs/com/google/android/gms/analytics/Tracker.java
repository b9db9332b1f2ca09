// Plain stand-in for Google Analytics' tracker, an analytics service that these machines can't reach:
// it keeps the values that set() and setScreenName() give it and writes each hit that send() sends,
// with those values, to the log.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;
import java.util.TreeMap;

public class Tracker {

    private final String trackingId;
    private final Map<String, String> values = new TreeMap<String, String>();

    Tracker(String trackingId) {
        this.trackingId = trackingId;
    }

    /** Crash reports go nowhere from here, so there is nothing to switch on. */
    public void enableExceptionReporting(boolean enable) {
    }

    public void set(String key, String value) {
        values.put(key, value);
    }

    public void setScreenName(String screenName) {
        set("screenName", screenName);
    }

    public void send(Map<String, String> hit) {
        Map<String, String> sent = new TreeMap<String, String>(values);
        sent.putAll(hit);
        Log.i("Tracker", trackingId + " sent " + sent);
    }
}
