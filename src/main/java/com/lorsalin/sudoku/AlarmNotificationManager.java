/*
 * Schedules an exact wake-up alarm for the next notification time from SettingsManager, and when
 * that alarm's broadcast comes back it posts a notification that opens MyActivity with a
 * sudoku-of-the-day extra. onReceive re-arms the alarm before anything else, so each firing
 * schedules the next one, and BootReceiver calls setupAlarm too. createNotificationChannel
 * registers the channel whose ID the notification builder uses on API 26+, and
 * systemNotificationsEnabled reports whether the user has blocked the app's notifications or that
 * channel. The channel methods need a live MyActivity instance: without one, the first does
 * nothing and the second reports true.
 */
package com.lorsalin.sudoku;

import android.app.AlarmManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import java.util.Calendar;

public class AlarmNotificationManager extends BroadcastReceiver
{
    /**
     * The alarm intent carries this action both when probing for an existing PendingIntent and
     * when creating one, so the two lookups match the same PendingIntent.
     */
    private static final String ACTION_LORSALIN_SUDOKU_ALARM_RECEIVER = "com.lorsalin.sudoku.sudoku_of_the_day_alarm_receiver";
    /**
     * Shared by the builder in onReceive, createNotificationChannel and
     * systemNotificationsEnabled; on API 26+ a notification posted to a channel ID that was never
     * registered is not shown.
     */
    private static final String SUDOKU_OF_THE_DAY_NOTIFICATION_CHANNEL_ID = "Lorsalin Sudoku Notification Channel ID";

    @Override
    public void onReceive(Context context, Intent intent)
    {
        // Re-arming comes first so the next alarm is set even when notifications are turned off in
        // settings; setExact fires only once, so skipping this would end the chain.
        setupAlarm(context);

        if (SettingsManager.getNotificationsEnable(context)) {
            Intent startActivityIntent = new Intent(context, MyActivity.class);
            startActivityIntent.putExtra("com.lorsalin.sudoku.startSudokuOfTheDay", 1);

            // FLAG_ONE_SHOT lets this PendingIntent be used only once, which is enough for a
            // single tap on the notification.
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, startActivityIntent, PendingIntent.FLAG_ONE_SHOT);

            NotificationCompat.Builder sudokuOfTheDayNotificationBuilder = new NotificationCompat.Builder(context, SUDOKU_OF_THE_DAY_NOTIFICATION_CHANNEL_ID)
                    .setSmallIcon(R.drawable.ic_notification)
                    .setContentTitle(context.getString(R.string.sudoku_of_the_day_notification_title))
                    .setContentText(context.getString(R.string.sudoku_of_the_day_notification_content))
                    .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                    .setDefaults(NotificationCompat.DEFAULT_LIGHTS | NotificationCompat.DEFAULT_SOUND)
                    .setContentIntent(pendingIntent)
                    .setAutoCancel(true);

            // The fixed notification ID below makes each new notification replace one still
            // showing instead of stacking a second.
            NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);

            // notificationId is a unique int for each notification that you must define
            notificationManager.notify(290876, sudokuOfTheDayNotificationBuilder.build());
        }
    }

    /**
     * Builds a broadcast intent aimed at this receiver, logs whether a matching PendingIntent
     * already exists, then creates or reuses it and sets an exact RTC_WAKEUP alarm; because the
     * PendingIntent is equal each time, the new alarm replaces any earlier one instead of adding
     * another.
     */
    public static void setupAlarm(Context context)
    {
        FirebaseProxy.logMessage("AlarmNotificationManager.setupAlarm");

        Intent intent = new Intent(context, AlarmNotificationManager.class);
        intent.setAction(ACTION_LORSALIN_SUDOKU_ALARM_RECEIVER);

        // FLAG_NO_CREATE returns null rather than creating anything, so this is only a probe, and
        // its result is used just for the log line below.
        PendingIntent pending = PendingIntent.getBroadcast(context, 0,
                intent, PendingIntent.FLAG_NO_CREATE);

        boolean alarmUp = (pending != null);

        FirebaseProxy.logMessage("AlarmNotificationManager.setupAlarm alarmUp = " + alarmUp);

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Flags 0 create the PendingIntent or return the existing equal one, which is what lets
        // setExact replace a pending alarm.
        pending = PendingIntent.getBroadcast(context, 0, intent, 0);

        // Wall-clock milliseconds since the epoch, as RTC_WAKEUP expects; a time already past
        // makes the alarm fire right away.
        long alarmTime = SettingsManager.getNextNotificationTime(context);
        try {
            if (alarmManager != null) {
                alarmManager.setExact(AlarmManager.RTC_WAKEUP, alarmTime, pending);
            }
        } catch (NullPointerException ex)
        {
            // ignored, the alarm is simply not scheduled
        }

        // The activity check only gates logging of the readable alarm time; scheduling has already
        // happened above.
        MyActivity myActivity = MyActivity.getInstance();

        if (myActivity != null) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(alarmTime);

            FirebaseProxy.logMessage("AlarmNotificationManager.setupAlarm alarm settled to " + calendar.getTime());
        }
    }

    /**
     * Registers the channel with a localized name and description taken from the running activity;
     * if there is no activity, or the API is below 26, nothing is registered.
     */
    public static void createNotificationChannel()
    {
        MyActivity activity = MyActivity.getInstance();

        // Create the NotificationChannel, but only on API 26+ because
        // the NotificationChannel class is new and not in the support library
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && activity != null) {
            CharSequence name = activity.getString(R.string.sudoku_of_the_day_notification_channel_name);
            String description = activity.getString(R.string.sudoku_of_the_day_notification_channel_description);

            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel channel = new NotificationChannel(SUDOKU_OF_THE_DAY_NOTIFICATION_CHANNEL_ID, name, importance);

            channel.setDescription(description);

            // Register the channel with the system; you can't change the importance
            // or other notification behaviors after this
            NotificationManager notificationManager = activity.getSystemService(NotificationManager.class);
            if (notificationManager != null) {

                try {
                    notificationManager.createNotificationChannel(channel);
                } catch (NullPointerException npe)
                {
                    // ignored, the channel is simply not created
                }
            }
        }
    }

    /**
     * Returns false when app notifications are blocked as a whole, or on API 26+ when this
     * channel's importance is IMPORTANCE_NONE; returns true when there is no activity, the channel
     * does not exist yet, or a NullPointerException occurs.
     */
    public static boolean systemNotificationsEnabled()
    {
        MyActivity activity = MyActivity.getInstance();

        if (activity != null) {

            NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(activity);
            boolean notificationsEnabled = notificationManagerCompat.areNotificationsEnabled();

            FirebaseProxy.logMessage("AlarmNotificationManager.systemNotificationsEnabled() NotificationManagerCompat.areNotificationsEnabled() = " + notificationsEnabled);

            if (!notificationsEnabled) {
                return false;
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationManager notificationManager = activity.getSystemService(NotificationManager.class);
                // Stays null if the channel was never created, and the method then falls through
                // to true.
                NotificationChannel notificationChannel = null;
                try {
                    if (notificationManager != null) {
                        notificationChannel = notificationManager.getNotificationChannel(SUDOKU_OF_THE_DAY_NOTIFICATION_CHANNEL_ID);
                    }
                    if (notificationChannel != null) {
                        int importance = notificationChannel.getImportance();

                        FirebaseProxy.logMessage("AlarmNotificationManager.systemNotificationsEnabled() NotificationChannel.getImportance() = " + importance);

                        return importance != NotificationManager.IMPORTANCE_NONE;
                    }
                } catch (NullPointerException npe)
                {
                    // ignored, notifications are treated as enabled
                }
            }
        }

        // Reached with no activity, below API 26, or when the channel was not found.
        return true;
    }
}
