package com.lorsalin.sudoku;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.content.Context;

import java.util.Calendar;

import org.junit.Test;

public class MyActivityTest extends AppHost {
    @Test
    public void launchSetsUpTheApp() {
        launch();
        AlarmManager alarms = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
        assertNotNull(shadowOf(alarms).peekNextScheduledAlarm());
        assertNotNull(activity.getSystemService(NotificationManager.class).getNotificationChannel("Lorsalin Sudoku Notification Channel ID"));
        String today = "saved_launch_time_" + Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
        assertFalse(activity.getSharedPreferences("sudoku", Context.MODE_PRIVATE).getString(today, "").isEmpty());
        assertTrue(told().contains("callBillingSupportNotification(true)"));
    }
}
