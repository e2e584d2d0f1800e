package com.google.analytics.tracking.android;

import android.content.Context;

import java.util.Map;

/**
 * Stand-in for the Google Analytics v3 SDK's EasyTracker (an analytics service that is not
 * rebuilt here): only the members the settings tabs call, and sending a hit does nothing.
 */
public class EasyTracker {

    private static EasyTracker instance;

    public static EasyTracker getInstance(Context context) {
        if (instance == null) {
            instance = new EasyTracker();
        }
        return instance;
    }

    public void send(Map<String, String> params) {
    }
}
