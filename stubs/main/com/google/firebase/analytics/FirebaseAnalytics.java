/*
 * Stand-in for Firebase Analytics, which needs Google's servers: every event is written with its
 * parameters to the device log.
 */
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

public final class FirebaseAnalytics {
    public static final class Event {
        public static final String LEVEL_START = "level_start";
        public static final String LEVEL_END = "level_end";
    }

    public static final class Param {
        public static final String LEVEL_NAME = "level_name";
    }

    private static final FirebaseAnalytics INSTANCE = new FirebaseAnalytics();

    public static FirebaseAnalytics getInstance(Context context) {
        return INSTANCE;
    }

    public void logEvent(String name, Bundle params) {
        StringBuilder line = new StringBuilder("event " + name);
        // A null params throws here, unlike Firebase, which also accepts events without
        // parameters.
        for (String key : params.keySet())
            line.append(' ').append(key).append('=').append(params.get(key));
        Log.i("FirebaseAnalytics", line.toString());
    }
}
