package com.google.firebase.o;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Heartbeat storage: remembers in SharedPreferences when each SDK's heartbeat, and the global one,
 * was last sent, and answers whether one is due (at most one a day).
 */
class g {

    private static final long DAY_MILLIS = 24 * 60 * 60 * 1000L;
    private static final String GLOBAL = "fire-global";
    private static g instance;
    private final SharedPreferences preferences;

    private g(Context context) {
        preferences = context.getSharedPreferences("FirebaseAppHeartBeat", Context.MODE_PRIVATE);
    }

    static synchronized g a(Context context) {
        if (instance == null) {
            instance = new g(context);
        }
        return instance;
    }

    synchronized boolean d(String sdk, long millis) {
        return due(sdk, millis);
    }

    synchronized boolean c(long millis) {
        return due(GLOBAL, millis);
    }

    // A heartbeat is due when none was sent for this key, or the last one is a day old; a due one
    // counts as sent now.
    private boolean due(String key, long millis) {
        if (preferences.contains(key) && millis - preferences.getLong(key, -1) < DAY_MILLIS) {
            return false;
        }
        preferences.edit().putLong(key, millis).apply();
        return true;
    }
}
