/*
 * Stores app settings and a per-weekday history of launch times in one private SharedPreferences
 * file, and uses that history to choose when the next daily notification fires. registerLaunch
 * records the first launch of each calendar day as milliseconds since local midnight, keeping the
 * last three for that weekday. getNextNotificationTime reads tomorrow's weekday history and
 * schedules at the median of those times, or at 20:00 when there is none. logLaunchTimes only
 * turns the stored history into readable log lines.
 */
package com.lorsalin.sudoku;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;

class SettingsManager {

    /**
     * Every method opens this same file, so all keys below share one namespace.
     */
    private static final String SHARED_PREFERENCES_NAME = "sudoku";
    private static final String NOTIFICATIONS_ENABLE_KEY = "notifications_enable";
    private static final String LAUNCH_TIME_KEY = "launch_time";
    /**
     * The weekday number from Calendar is appended, for example "saved_launch_time_2". The value
     * is up to SAVED_LAUNCH_TIME_COUNT millisecond-of-day values joined by "::".
     */
    private static final String SAVED_LAUNCH_TIME_KEY = "saved_launch_time_";
    private static final int SAVED_LAUNCH_TIME_COUNT = 3;
    private static final int DEFAULT_NOTIFICATION_HOUR = 20;

    /**
     * Builds one log line for each of the keys ending 1 (Sunday) through 7 (Saturday), the
     * Calendar.DAY_OF_WEEK values that registerLaunch stores under, turning each stored value into
     * hours:minutes:seconds.millis.
     */
    static void logLaunchTimes(Context context) {
        FirebaseProxy.logMessage("SettingsManager.logLaunchTimes()");
        SharedPreferences sharedPreferences = context.getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);

        for (int dayOfWeek = Calendar.SUNDAY; dayOfWeek <= Calendar.SATURDAY; dayOfWeek++) {
            String savedLaunchTimeStr = sharedPreferences.getString(SAVED_LAUNCH_TIME_KEY + dayOfWeek, "");
            StringBuilder resultStr = new StringBuilder();

            if (savedLaunchTimeStr.length() > 0) {
                String[] parts = savedLaunchTimeStr.split("::");
                for (int i = 0; i < parts.length; i++) {
                    try {
                        int time = Integer.parseInt(parts[i]);
                        // The separator depends on position, so a part that fails to parse still
                        // leaves its ", " before the next one.
                        if (i > 0) resultStr.append(", ");
                        // Splits millis-of-day into units. For example, 54123456 gives millis 456,
                        // then 54123 seconds: seconds 3, 902 minutes: minutes 2, hours 15, logged
                        // as "15:2:3.456" with no zero padding.
                        int millis = time % 1000;
                        time /= 1000;
                        int seconds = time % 60;
                        time /= 60;
                        int minutes = time % 60;
                        time /= 60;
                        int hours = time;
                        resultStr.append(hours);
                        resultStr.append(":");
                        resultStr.append(minutes);
                        resultStr.append(":");
                        resultStr.append(seconds);
                        resultStr.append(".");
                        resultStr.append(millis);
                    } catch (NumberFormatException ex) {
                    }
                }
            }
            FirebaseProxy.logMessage("Day " + dayOfWeek + " launch times: " + resultStr);
        }
    }

    static boolean getNotificationsEnable(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
        // Defaults to true when the key has never been written.
        boolean notificationsEnable = sharedPreferences.getBoolean(NOTIFICATIONS_ENABLE_KEY, true);

        FirebaseProxy.logMessage("SettingsManager.getNotificationsEnable() returns " + notificationsEnable);
        return notificationsEnable;
    }

    static void setNotificationsEnable(Context context, boolean enable) {
        FirebaseProxy.logMessage("SettingsManager.setNotificationsEnable(" + enable + ")");

        SharedPreferences sharedPreferences = context.getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();

        editor.putBoolean(NOTIFICATIONS_ENABLE_KEY, enable);
        // commit writes synchronously, so the new value is on disk before the method returns.
        editor.commit();
    }

    /**
     * Records at most one launch per calendar day, storing the time of day of that day's first
     * launch under the current weekday's key.
     */
    static void registerLaunch(Context context) {
        Calendar now = Calendar.getInstance();
        // Time of day in milliseconds, for example 15:02:03.456 gives (15*3600 + 2*60 + 3)*1000 +
        // 456 = 54123456.
        long nowTime = now.get(Calendar.HOUR_OF_DAY) * 3600 + now.get(Calendar.MINUTE) * 60 + now.get(Calendar.SECOND);
        nowTime *= 1000;
        nowTime += now.get(Calendar.MILLISECOND);

        FirebaseProxy.logMessage("SettingsManager.registerLaunch() today is: " + now.getTime() + " nowTime is: " + now.get(Calendar.HOUR_OF_DAY) + ":" + now.get(Calendar.MINUTE) + ":" + now.get(Calendar.SECOND) + "." + now.get(Calendar.MILLISECOND));

        // Removing the time fields leaves local midnight, which identifies the day in
        // LAUNCH_TIME_KEY.
        now.set(Calendar.HOUR_OF_DAY, 0);
        now.set(Calendar.MINUTE, 0);
        now.set(Calendar.SECOND, 0);
        now.set(Calendar.MILLISECOND, 0);

        FirebaseProxy.logMessage("SettingsManager.registerLaunch() stripped today is: " + now.getTime());

        SharedPreferences sharedPreferences = context.getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
        long launchTime = sharedPreferences.getLong(LAUNCH_TIME_KEY, 0);
        Calendar launchCalendar = Calendar.getInstance();
        launchCalendar.clear();
        launchCalendar.setTimeInMillis(launchTime);
        FirebaseProxy.logMessage("SettingsManager.registerLaunch() launchTime = " + launchCalendar.getTime());

        // LAUNCH_TIME_KEY holds the midnight of the last recorded day, so later launches on the
        // same day return here and change nothing.
        if (now.getTimeInMillis() == launchTime) {
            FirebaseProxy.logMessage("SettingsManager.registerLaunch() Today is already registered.");
            return;
        }

        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putLong(LAUNCH_TIME_KEY, now.getTimeInMillis());

        StringBuilder savedLaunchTimeStr = new StringBuilder(sharedPreferences.getString(SAVED_LAUNCH_TIME_KEY + now.get(Calendar.DAY_OF_WEEK), ""));
        // An empty string splits into one empty part, which is why the empty case is tested on the
        // string length and not on parts.length.
        String[] parts = savedLaunchTimeStr.toString().split("::");

        FirebaseProxy.logMessage("SettingsManager.registerLaunch() savedLaunchTimeStr = " + savedLaunchTimeStr);

        if (savedLaunchTimeStr.length() == 0) {
            savedLaunchTimeStr = new StringBuilder(String.valueOf(nowTime));
        } else if (parts.length < SAVED_LAUNCH_TIME_COUNT) {
            savedLaunchTimeStr.append("::").append(nowTime);
        } else {
            // Drop the oldest entry and keep the next ones
            savedLaunchTimeStr = new StringBuilder();
            // With three stored entries "a::b::c" this keeps "b::c" and appends the new time,
            // giving "b::c::now", so at most SAVED_LAUNCH_TIME_COUNT entries are kept.
            for (int i = 1; i < SAVED_LAUNCH_TIME_COUNT; i++)
                savedLaunchTimeStr.append(i == 1 ? "" : "::").append(parts[i]);
            savedLaunchTimeStr.append("::").append(nowTime);
        }
        FirebaseProxy.logMessage("SettingsManager.registerLaunch() savedLaunchTimeStr = " + savedLaunchTimeStr);

        editor.putString(SAVED_LAUNCH_TIME_KEY + now.get(Calendar.DAY_OF_WEEK), savedLaunchTimeStr.toString());
        editor.commit();
    }

    // Returns notification time in UTC timezone
    static long getNextNotificationTime(Context context) {
        FirebaseProxy.logMessage("SettingsManager.getNextNotificationTime()");

        Calendar now = Calendar.getInstance();
        Calendar notificationTime = Calendar.getInstance();

        // Moved one day ahead only to choose tomorrow's weekday history. The fields are reset just
        // below.
        notificationTime.add(Calendar.DAY_OF_MONTH, 1);
        SharedPreferences sharedPreferences = context.getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
        String savedLaunchTimeStr = sharedPreferences.getString(SAVED_LAUNCH_TIME_KEY + notificationTime.get(Calendar.DAY_OF_WEEK), "");

        // Date has no time information. Reset time fields
        notificationTime.clear();
        // The date is rebuilt from now, so the time of day comes only from the median added next.
        notificationTime.set(Calendar.YEAR, now.get(Calendar.YEAR));
        notificationTime.set(Calendar.MONTH, now.get(Calendar.MONTH));
        notificationTime.set(Calendar.DAY_OF_MONTH, now.get(Calendar.DAY_OF_MONTH));

        // Adding milliseconds from midnight lets Calendar carry into hours; a median of 54000000
        // gives 15:00.
        notificationTime.add(Calendar.MILLISECOND, getMedian(savedLaunchTimeStr));

        // The day is added last, so the result is tomorrow at the median time. For example, with
        // no history it is tomorrow at 20:00 local time.
        notificationTime.add(Calendar.DAY_OF_MONTH, 1);

        FirebaseProxy.logMessage("SettingsManager.getNextNotificationTime() notificationTime = (" + notificationTime.getTime() + ") now = (" + now.getTime() + ")");

        return notificationTime.getTimeInMillis();
    }

    /**
     * Returns the median millisecond-of-day of the stored times. Parts that fail to parse are
     * skipped, and with nothing usable it falls back to DEFAULT_NOTIFICATION_HOUR, which is
     * 72000000 ms.
     */
    private static int getMedian(String launchTimesStr) {
        FirebaseProxy.logMessage("SettingsManager.getMedian() launchTimesStr = " + launchTimesStr);

        if (launchTimesStr.length() == 0) {
            FirebaseProxy.logMessage("SettingsManager.getMedian() returns " + DEFAULT_NOTIFICATION_HOUR * 3600 * 1000);
            return DEFAULT_NOTIFICATION_HOUR * 3600 * 1000;
        }

        String[] parts = launchTimesStr.split("::");
        ArrayList<Integer> times = new ArrayList<>();
        for (String part : parts) {
            try {
                int time = Integer.parseInt(part);
                times.add(time);
            } catch (NumberFormatException ignore) {
            }
        }

        if (times.size() == 0) {
            FirebaseProxy.logMessage("SettingsManager.getMedian() times.size() == 0 and returns " + DEFAULT_NOTIFICATION_HOUR * 3600 * 1000);
            return DEFAULT_NOTIFICATION_HOUR * 3600 * 1000;
        }

        if (times.size() == 1) {
            FirebaseProxy.logMessage("SettingsManager.getMedian() times.size() == 1 and returns " + times.get(0));
            return times.get(0);
        }

        Collections.sort(times);

        // For an even count the two middle values are averaged with integer division. For example,
        // 36000000 and 72000000 give 54000000, which is 15:00.
        if (times.size() % 2 == 0) {
            int median = (times.get(times.size() / 2 - 1) + times.get(times.size() / 2)) / 2;
            FirebaseProxy.logMessage("SettingsManager.getMedian() times.size() % 2 == 0 and returns " + median);
            return median;
        }

        FirebaseProxy.logMessage("SettingsManager.getMedian() returns " + times.get(times.size() / 2));
        return times.get(times.size() / 2);
    }
}
