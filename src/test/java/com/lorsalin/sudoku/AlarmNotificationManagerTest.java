/*
 * Checks the daily alarm and its notification through Robolectric's shadows. The alarm-manager
 * shadow records what was scheduled, fireAlarm sends the scheduled PendingIntent as if the alarm
 * had gone off, and the notification-manager shadow keeps what was posted. Each test arms the
 * alarm first, either with a boot broadcast or with setupAlarm, before firing it or inspecting it.
 * The last test turns the notification channel off between two launches.
 */
package com.lorsalin.sudoku;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

public class AlarmNotificationManagerTest extends AppHost {
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * JUnit makes a new test instance for each test, so these handles belong to that test's
     * application.
     */
    private final ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    private final NotificationManager notifications = app.getSystemService(NotificationManager.class);

    /** Sends the daily alarm's broadcast as the alarm manager does when it goes off. */
    private void fireAlarm() throws Exception {
        // getNextScheduledAlarm takes the alarm out of the shadow's list, so a later peek that
        // finds an alarm shows that a new one was scheduled.
        alarms.getNextScheduledAlarm().operation.send();
        // The broadcast is delivered through the main looper, so the receiver runs only on idle().
        idle();
    }

    @Test
    public void bootReArmsTheDailyAlarm() {
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        idle();
        // peek leaves the alarm in the list, unlike getNextScheduledAlarm.
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
        // The trigger time must equal SettingsManager's computation for the same app at the same
        // moment.
        assertEquals(SettingsManager.getNextNotificationTime(app), alarm.triggerAtTime);
        assertEquals("com.lorsalin.sudoku.sudoku_of_the_day_alarm_receiver", shadowOf(alarm.operation).getSavedIntent().getAction());
    }

    @Test
    public void alarmPostsTheNotificationThatOpensTheSudokuOfTheDay() throws Exception {
        AlarmNotificationManager.setupAlarm(app);
        fireAlarm();
        // A non-null alarm here means that firing armed the next one, because fireAlarm removed
        // the old alarm.
        assertNotNull(alarms.peekNextScheduledAlarm());
        Notification notification = shadowOf(notifications).getNotification(290876);
        assertEquals("Sudoku of the day", shadowOf(notification).getContentTitle());
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MyActivity.class.getName(), tap.getComponent().getClassName());
        // The default of 0 makes a missing extra fail the check.
        assertEquals(1, tap.getIntExtra("com.lorsalin.sudoku.startSudokuOfTheDay", 0));
    }

    @Test
    public void noNotificationWhenTheyAreOff() throws Exception {
        SettingsManager.setNotificationsEnable(app, false);
        AlarmNotificationManager.setupAlarm(app);
        fireAlarm();
        // Even with notifications off, the next alarm is still armed. The test requires only that
        // nothing gets posted.
        assertNotNull(alarms.peekNextScheduledAlarm());
        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
    }

    @Test
    public void channelTurnedOffReportsNotificationsDisabled() {
        launch();
        NotificationChannel channel = notifications.getNotificationChannel("Lorsalin Sudoku Notification Channel ID");
        // A channel set to IMPORTANCE_NONE is how Android represents a channel the user turned
        // off. The second launch must then log the disabled status.
        channel.setImportance(NotificationManager.IMPORTANCE_NONE);
        assertFalse(AlarmNotificationManager.systemNotificationsEnabled());
        launch();
        assertTrue(logged("event show_daily_notifications status=disabled"));
    }
}
