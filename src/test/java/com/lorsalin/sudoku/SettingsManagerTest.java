/*
 * Tests how SettingsManager turns the stored launch history into the next notification time, and
 * how it records launches. The history lives in the sudoku preferences under saved_launch_time_
 * followed by the weekday number, as milliseconds since midnight joined by "::". historyKey and
 * tomorrowAt build the key and the expected time from the real clock, so the tests hold on any
 * day.
 */
package com.lorsalin.sudoku;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Calendar;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class SettingsManagerTest extends AppHost {
    private final Context app = RuntimeEnvironment.getApplication();
    private final SharedPreferences preferences = app.getSharedPreferences("sudoku", Context.MODE_PRIVATE);

    /**
     * An offset of 1 gives tomorrow's weekday, the day the next notification falls on.
     */
    private static String historyKey(int daysFromToday) {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, daysFromToday);
        return "saved_launch_time_" + day.get(Calendar.DAY_OF_WEEK);
    }

    private static long tomorrowAt(int millisOfDay) {
        Calendar time = Calendar.getInstance();
        // Gives midnight at the start of tomorrow. Calendar is lenient, so day 31 plus 1 rolls
        // over into the next month.
        time.set(time.get(Calendar.YEAR), time.get(Calendar.MONTH), time.get(Calendar.DAY_OF_MONTH) + 1, 0, 0, 0);
        // A millisecond value above 999 is normalised as well, so 72000000 adds 20 hours.
        time.set(Calendar.MILLISECOND, millisOfDay);
        return time.getTimeInMillis();
    }

    private long nextWithHistory(String history) {
        preferences.edit().putString(historyKey(1), history).commit();
        return SettingsManager.getNextNotificationTime(app);
    }

    @Test
    public void nextNotificationIsTomorrowAtTheMedianOfItsWeekday() {
        // Today's entry (10:00) must not affect tomorrow. With nothing stored for tomorrow,
        // 72000000 (20:00) is expected.
        preferences.edit().putString(historyKey(0), "36000000").commit();
        assertEquals(tomorrowAt(72000000), SettingsManager.getNextNotificationTime(app));
        // The unreadable "x" is skipped. The rest sort to 40, 50 and 60 million, so the median is
        // 50000000.
        assertEquals(tomorrowAt(50000000), nextWithHistory("60000000::x::40000000::50000000"));
        // With two values, the median is their mean: (72000000 + 36000000) / 2 = 54000000.
        assertEquals(tomorrowAt(54000000), nextWithHistory("72000000::36000000"));
        // A history with no readable value gives the same time as no history at all.
        assertEquals(tomorrowAt(72000000), nextWithHistory("x"));
    }

    @Test
    public void launchIsRecordedOncePerDayKeepingTheLastThree() {
        preferences.edit().putString(historyKey(0), "1::2::3").commit();
        SettingsManager.registerLaunch(app);
        String history = preferences.getString(historyKey(0), "");
        // The oldest of the three entries is dropped and today's time is appended.
        assertTrue(history, history.matches("2::3::\\d+"));
        SettingsManager.registerLaunch(app);
        // A second launch on the same day must leave the history unchanged.
        assertEquals(history, preferences.getString(historyKey(0), ""));
    }

    @Test
    public void saturdayLaunchesAreLoggedUnderDaySeven() {
        preferences.edit().putString("saved_launch_time_7", "54123456").commit();
        launch();
        // 54123456 ms is 15 h (54000000) plus 123456, which is 2 min (120000) and 3.456 s. The
        // time is printed without zero padding. Day 7 is Saturday.
        assertTrue(logged("Day 7 launch times: 15:2:3.456"));
    }
}
