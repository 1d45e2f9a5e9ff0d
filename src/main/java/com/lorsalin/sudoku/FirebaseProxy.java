/*
 * Sends log lines to Logcat under one tag and to the Crashlytics log, and ignores the
 * IllegalStateException thrown when Crashlytics is not available. The analytics methods use a
 * FirebaseAnalytics instance that init() creates from MyActivity, so init() must run before any of
 * them. The crashlyticsPutKey overloads set Crashlytics custom keys that differ only in value
 * type, and makeCrash throws an uncaught exception on the UI thread.
 */
package com.lorsalin.sudoku;

import android.os.Bundle;
import android.util.Log;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.Calendar;

public class FirebaseProxy
{
    /**
     * Null until init() runs; every analytics method dereferences it.
     */
    private static FirebaseAnalytics m_firebaseAnalytics = null;

    public static void logMessage(String logMessage)
    {
        Log.d("com.lorsalin.sudoku", logMessage);

        try {
            FirebaseCrashlytics.getInstance().log("com.lorsalin.sudoku " + logMessage);

        } catch (IllegalStateException illegalStateException) {
            // Crashlytics is not available; ignored
        }
    }

    public static void logError(String message) {

        Log.e("com.lorsalin.sudoku", message);

        try {
            // The Crashlytics log has no levels, so the "E/" prefix is what marks these lines as
            // errors there.
            FirebaseCrashlytics.getInstance().log("E/com.lorsalin.sudoku: " + message);

        } catch (IllegalStateException illegalStateException) {
            // Crashlytics is not available; ignored
        }
    }

    public static void logException(Exception exception) {

        Log.e("com.lorsalin.sudoku", "exception", exception);

        try {
            // Recorded as a non-fatal exception, alongside the local stack trace logged above.
            FirebaseCrashlytics.getInstance().recordException(exception);

        } catch (IllegalStateException illegalStateException) {
            // Crashlytics is not available; ignored
        }
    }

    /**
     * Needs MyActivity.getInstance() to return the running activity, which is passed as the
     * context.
     */
    public static void init()
    {
        m_firebaseAnalytics = FirebaseAnalytics.getInstance(MyActivity.getInstance());

        logMessage("FirebaseProxy.init()");
    }

    public static void analyticsReportLevelStart(String levelName, int inputMode, int selectedTheme)
    {
        logMessage("FirebaseProxy.analyticsReportLevelStart: '" + levelName +
                "' inputMode = " + inputMode + " selectedTheme = " + selectedTheme);

        Bundle params = new Bundle();

        params.putString(FirebaseAnalytics.Param.LEVEL_NAME, levelName);
        // Local hour 0 to 23, stored as a string, like the other custom parameters.
        params.putString("hour_of_day", String.valueOf(Calendar.getInstance().get(Calendar.HOUR_OF_DAY)));
        params.putString("input_mode", String.valueOf(inputMode));
        params.putString("selected_theme", String.valueOf(selectedTheme));

        m_firebaseAnalytics.logEvent(FirebaseAnalytics.Event.LEVEL_START, params);
    }

    public static void analyticsReportLevelEnd(String levelName, long solvedSudokuNumber)
    {
        logMessage("FirebaseProxy.analyticsReportLevelEnd: '" + levelName + "' solvedSudokuNumber = " + solvedSudokuNumber);

        Bundle params = new Bundle();

        params.putString(FirebaseAnalytics.Param.LEVEL_NAME, levelName);
        params.putString("hour_of_day", String.valueOf(Calendar.getInstance().get(Calendar.HOUR_OF_DAY)));
        // A strict comparison: 5 solved gives "false", 6 gives "true".
        params.putString("solved_more_than_five", (solvedSudokuNumber > 5) ? "true" : "false");

        m_firebaseAnalytics.logEvent(FirebaseAnalytics.Event.LEVEL_END, params);
    }

    public static void analyticsCustomEvent(String eventName, String paramName, String paramValue)
    {
        logMessage("FirebaseProxy.analyticsCustomEvent: '" + eventName +
                "' paramName = '" + paramName + "' paramValue = '" + paramValue + "'");

        Bundle params = new Bundle();

        // Carries a single parameter; the event name is passed to Firebase as given.
        params.putString(paramName, paramValue);

        m_firebaseAnalytics.logEvent(eventName, params);
    }

    public static void makeCrash()
    {
        logMessage("FirebaseProxy.makeCrash");

        Runnable myRunnable = new Runnable() {
            public void run() {
                // Nothing catches this, so it ends the app on the UI thread and reaches
                // Crashlytics as a crash.
                throw new RuntimeException("Test Crash");
            }
        };

        MyActivity.getInstance().runOnUiThread(myRunnable);
    }

    /**
     * Each overload wraps the same call in the same catch, so a missing Crashlytics instance never
     * propagates to the caller.
     */
    public static void crashlyticsPutKey(String key, String value)
    {
        try {
            FirebaseCrashlytics.getInstance().setCustomKey(key, value);

        } catch (IllegalStateException illegalStateException) {
            // Crashlytics is not available; ignored
        }
    }

    public static void crashlyticsPutKey(String key, boolean value)
    {
        try {
            FirebaseCrashlytics.getInstance().setCustomKey(key, value);

        } catch (IllegalStateException illegalStateException) {
            // Crashlytics is not available; ignored
        }
    }

    public static void crashlyticsPutKey(String key, double value)
    {
        try {
            FirebaseCrashlytics.getInstance().setCustomKey(key, value);

        } catch (IllegalStateException illegalStateException) {
            // Crashlytics is not available; ignored
        }
    }

    public static void crashlyticsPutKey(String key, float value)
    {
        try {
            FirebaseCrashlytics.getInstance().setCustomKey(key, value);

        } catch (IllegalStateException illegalStateException) {
            // Crashlytics is not available; ignored
        }
    }

    public static void crashlyticsPutKey(String key, int value)
    {
        try {
            FirebaseCrashlytics.getInstance().setCustomKey(key, value);

        } catch (IllegalStateException illegalStateException) {
            // Crashlytics is not available; ignored
        }
    }

    public static void crashlyticsPutKey(String key, long value)
    {
        try {
            FirebaseCrashlytics.getInstance().setCustomKey(key, value);

        } catch (IllegalStateException illegalStateException) {
            // Crashlytics is not available; ignored
        }
    }
}
