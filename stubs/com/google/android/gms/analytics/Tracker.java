/*
 * Stand-in for Google Analytics' Tracker (play-services-analytics-impl is not served here).
 * A plain stand-in: it keeps the screen name and drops every hit.
 */
package com.google.android.gms.analytics;

import java.util.Map;

public class Tracker {
    private final String trackingId;
    private String screenName;

    Tracker(String trackingId) {
        this.trackingId = trackingId;
    }

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public void send(Map<String, String> hit) {
    }
}
