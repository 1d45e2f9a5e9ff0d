/*
 * Checks MyActivity's lifecycle and its static bridge methods. Each test launches through AppHost,
 * then drives the ActivityController (pause, resume, newIntent, configurationChange, destroy) or
 * calls the statics directly, always after launch. Effects are read from the CallProxy calls in
 * told(), from Robolectric's shadows of the alarm manager, activity, toasts and window, from the
 * shared preferences named sudoku, and from log lines.
 */
package com.lorsalin.sudoku;

import static android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

public class MyActivityTest extends AppHost {
    private boolean keepsScreenOn() {
        // Masks the window's flags, so the result ignores every other flag that is set.
        return (activity.getWindow().getAttributes().flags & FLAG_KEEP_SCREEN_ON) != 0;
    }

    private static Intent fromNotification() {
        // An explicit intent whose extra is set to 1, the same extra the notification's tap intent
        // must carry.
        return new Intent(RuntimeEnvironment.getApplication(), MyActivity.class).putExtra("com.lorsalin.sudoku.startSudokuOfTheDay", 1);
    }

    @Test
    public void launchSetsUpTheApp() {
        launch();
        AlarmManager alarms = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
        assertNotNull(shadowOf(alarms).peekNextScheduledAlarm());
        assertNotNull(activity.getSystemService(NotificationManager.class).getNotificationChannel("Lorsalin Sudoku Notification Channel ID"));
        // Launch history is keyed by weekday. Calendar.DAY_OF_WEEK runs from 1 for Sunday to 7 for
        // Saturday, so today's key ends in that number.
        String today = "saved_launch_time_" + Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
        assertFalse(activity.getSharedPreferences("sudoku", Context.MODE_PRIVATE).getString(today, "").isEmpty());
        assertTrue(told().contains("callBillingSupportNotification(true)"));
        assertTrue(BillingManager.isBillingSupported());
        assertFalse(BillingManager.hasActiveSubscription());
        assertTrue(logged("event show_daily_notifications status=on"));
    }

    @Test
    public void pauseAndResume() {
        launch();
        // Music is started so that pause has something to stop and resume has something to
        // restart.
        SoundManager.playMusic("tone.wav", true);
        // The flag is cleared first, so the later check proves that resume sets it again.
        MyActivity.clearKeepScreenOnFlag();
        told().clear();
        controller.pause();
        // The exact order is checked: the filter timer stops before the sudoku of the day is
        // saved.
        assertEquals(Arrays.asList("stopActivityFilterTimer()", "callSaveSudokuOfTheDay()"), told());
        assertFalse(SoundManager.mediaPlayer.isPlaying());
        assertTrue(logged("banner paused"));
        controller.resume();
        assertTrue(told().contains("startActivityFilterTimer()"));
        assertTrue(SoundManager.mediaPlayer.isPlaying());
        assertTrue(keepsScreenOn());
        assertTrue(logged("banner resumed"));
    }

    @Test
    public void notificationOpensTheSudokuOfTheDayOnce() {
        launch(fromNotification());
        assertEquals(1, Collections.frequency(told(), "callShowSudokuOfTheDay()"));
        assertFalse(MyActivity.needStartSudokuOfTheDay());
        controller.pause().resume();
        // A plain pause and resume must not show it again.
        assertEquals(1, Collections.frequency(told(), "callShowSudokuOfTheDay()"));
        // A fresh notification intent delivered through newIntent must show it a second time.
        controller.pause().newIntent(fromNotification()).resume();
        assertEquals(2, Collections.frequency(told(), "callShowSudokuOfTheDay()"));
    }

    @Test
    public void backKeyReachesTheGameOnlyWhenEnabled() {
        // Forced off before launch, so the first key press finds the back button disabled.
        ReflectionHelpers.setStaticField(MyActivity.class, "mBackButtonEnable", false);
        launch();
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // The key is reported as handled either way. Only the press after EnableBackButton may
        // reach the game.
        assertTrue(activity.dispatchKeyEvent(back));
        assertFalse(told().contains("callBackPressedNotification()"));
        MyActivity.EnableBackButton();
        assertTrue(activity.dispatchKeyEvent(back));
        assertTrue(told().contains("callBackPressedNotification()"));
    }

    @Test
    public void configurationChangeAndDestroy() {
        launch();
        AdManager.showBannerAd();
        idle();
        // Counted before the change, so the check below proves that exactly one more interstitial
        // was loaded.
        long interstitials = logs("interstitial loaded");
        // "+land" adds landscape to the current qualifiers. On the default phone-sized screen, the
        // banner must then be hidden.
        RuntimeEnvironment.setQualifiers("+land");
        controller.configurationChange();
        idle();
        assertEquals(View.INVISIBLE, banner().getVisibility());
        assertEquals(interstitials + 1, logs("interstitial loaded"));
        controller.pause().stop().destroy();
        // The billing stub logs "connection ended" from endConnection, so destroying the activity
        // must end the billing connection.
        assertTrue(logged("connection ended"));
        assertTrue(logged("banner destroyed"));
    }

    @Test
    public void windowFlagsAndPixelRatio() {
        launch();
        MyActivity.clearKeepScreenOnFlag();
        assertFalse(keepsScreenOn());
        MyActivity.addKeepScreenOnFlag();
        assertTrue(keepsScreenOn());
        MyActivity.hideSystemUi();
        // Exactly these two flags, and no others, must be set on the decor view.
        assertEquals(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY, activity.getWindow().getDecorView().getSystemUiVisibility());
        // With a delta of 0, the ratio must equal the density exactly.
        assertEquals(activity.getResources().getDisplayMetrics().density, MyActivity.GetDevicePixelRatio(), 0);
    }

    @Test
    public void moveToBackgroundAndFinish() {
        launch();
        MyActivity.moveActivityToBackground();
        assertTrue(shadowOf(activity).isTaskMovedToBack());
        MyActivity.finishApplication();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void notificationsSettingIsStored() {
        launch();
        assertTrue(MyActivity.getNotificationsEnable());
        MyActivity.setNotificationsEnable(false);
        assertFalse(MyActivity.getNotificationsEnable());
        assertFalse(activity.getSharedPreferences("sudoku", Context.MODE_PRIVATE).getBoolean("notifications_enable", true));
    }

    @Test
    public void toastsShortAndLong() {
        launch();
        MyActivity.showToastMessage("Solved!", true);
        assertEquals("Solved!", ShadowToast.getTextOfLatestToast());
        assertEquals(Toast.LENGTH_LONG, ShadowToast.getLatestToast().getDuration());
        MyActivity.showToastMessage("Hint", false);
        assertEquals(Toast.LENGTH_SHORT, ShadowToast.getLatestToast().getDuration());
    }

    @Test
    public void storePageAndShareLink() {
        launch();
        // showApplicationPage is private, so it is called by reflection. It must return true when
        // it can start an activity for the market URI.
        assertTrue(ReflectionHelpers.<Boolean>callStaticMethod(MyActivity.class, "showApplicationPage"));
        assertEquals(Uri.parse("market://details?id=com.lorsalin.sudoku"), shadowOf(activity).getNextStartedActivity().getData());
        ReflectionHelpers.callStaticMethod(MyActivity.class, "shareGooglePlayStoreLink");
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("https://puzzle-game.example/download_app", share.getStringExtra(Intent.EXTRA_TEXT));
        // With checkActivities(true), Robolectric throws ActivityNotFoundException for intents
        // that no activity resolves. With no store app present, showApplicationPage must then
        // return false.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        assertFalse(ReflectionHelpers.<Boolean>callStaticMethod(MyActivity.class, "showApplicationPage"));
    }
}
