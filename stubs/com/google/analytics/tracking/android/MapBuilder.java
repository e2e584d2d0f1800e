package com.google.analytics.tracking.android;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Google Analytics v3 SDK's MapBuilder (the hit builder of an analytics service
 * that is not rebuilt here): only the members the settings tabs call; it builds an empty map.
 */
public class MapBuilder {

    public static MapBuilder createEvent(String category, String action, String label, Long value) {
        return new MapBuilder();
    }

    public static MapBuilder createTiming(String category, Long intervalInMilliseconds, String name, String label) {
        return new MapBuilder();
    }

    public Map<String, String> build() {
        return new HashMap<String, String>();
    }
}
