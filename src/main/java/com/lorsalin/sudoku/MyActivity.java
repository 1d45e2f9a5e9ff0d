/*
 * Hosts the Qt game screen and connects Android lifecycle events to the app's helper managers and
 * to the game layer reached through CallProxy. onCreate stores the activity in a static field, and
 * every static method below depends on that field. Static entry points post window, toast and
 * navigation work to the UI thread. onResume and needStartSudokuOfTheDay() share a flag saying
 * whether the activity was opened to show the sudoku of the day. Each CallProxy call that can fail
 * to link is wrapped, so a missing native binding never stops a lifecycle step.
 */
package com.lorsalin.sudoku;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import java.util.Calendar;

import org.qtproject.qt5.android.bindings.QtActivity;

public class MyActivity extends QtActivity {

    /**
     * Created in onCreate and destroyed in onDestroy; the null check there covers a destroy that
     * comes before creation finished.
     */
    private BillingManager m_billingManager = null;
    /**
     * Set in onCreate and never cleared, so the static helpers reach the most recently created
     * activity; they return early or fail while it is still null.
     */
    private static MyActivity instance = null;

    /**
     * True when the current launch intent asked for the sudoku of the day and the game call to
     * show it has not yet succeeded.
     */
    private static boolean needStartSudokuOfTheDay = false;

    /**
     * Starts false, so the back key is consumed silently until EnableBackButton is called.
     */
    private static boolean mBackButtonEnable = false;

    private static String packageName = "";
    private static String versionName = "";

    public static MyActivity getInstance() {
        return instance;
    }

    /**
     * Order matters: instance must be set before SoundManager.init, which reads assets through
     * getInstance(). Package info is read once into static fields for logging and for building the
     * store page URI.
     */
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        instance = this;

        FirebaseProxy.init();
        FirebaseProxy.logMessage("MyActivity onCreate");

        try{
            PackageInfo pInfo  = getPackageManager().getPackageInfo(getPackageName(),0);
            versionName = pInfo.versionName;
            packageName = pInfo.packageName;
            FirebaseProxy.logMessage("MyActivity onCreate versionName = " + versionName);
            FirebaseProxy.logMessage("MyActivity onCreate packageName = " + packageName);
        } catch(PackageManager.NameNotFoundException | RuntimeException ex){
            FirebaseProxy.logException(ex);
        }

        AlarmNotificationManager.createNotificationChannel();
        AlarmNotificationManager.setupAlarm(this);

        SettingsManager.logLaunchTimes(this);
        SettingsManager.registerLaunch(this);

        // Reset here so an intent left from an earlier instance cannot start the daily puzzle;
        // onResume decides the real value.
        needStartSudokuOfTheDay = false;
        SoundManager.init();

        // Reports "disabled" when the system blocks notifications, otherwise the app's own
        // "on"/"off" setting.
        if (!AlarmNotificationManager.systemNotificationsEnabled())
            FirebaseProxy.analyticsCustomEvent("show_daily_notifications", "status", "disabled");
        else
            FirebaseProxy.analyticsCustomEvent("show_daily_notifications", "status", SettingsManager.getNotificationsEnable(this) ? "on" : "off");

        m_billingManager = new BillingManager();

        AdManager.init();
    }

    /**
     * Stops the game's activity timer, pauses music, then asks the game to save the sudoku of the
     * day before ads pause. An UnsatisfiedLinkError from either native call is ignored so the rest
     * of the pause still runs.
     */
    @Override
    public void onPause() {
        FirebaseProxy.logMessage("MyActivity onPause");

        try {
            CallProxy.stopActivityFilterTimer();
        } catch (java.lang.UnsatisfiedLinkError ex) {
        }
        SoundManager.onPause();
        try {
            CallProxy.callSaveSudokuOfTheDay();
        } catch (java.lang.UnsatisfiedLinkError ex) {
        }
        AdManager.onPause();
        super.onPause();
    }

    /**
     * Re-applies keep-screen-on, which also restarts the activity timer, then checks the launch
     * intent for the daily-puzzle request.
     */
    @Override
    public void onResume() {
        super.onResume();

        FirebaseProxy.logMessage("MyActivity onResume");
        addKeepScreenOnFlag();

        SoundManager.onResume();

        needStartSudokuOfTheDay = false;
        Intent intent = getIntent();
        if (intent != null) {
            Bundle bundle = getIntent().getExtras();
            if (bundle != null) {
                // A missing key reads as 0, which counts as no request.
                needStartSudokuOfTheDay = bundle.getInt("com.lorsalin.sudoku.startSudokuOfTheDay") != 0;
                // The extra is removed so a later resume of the same intent does not open the
                // daily puzzle again.
                intent.removeExtra("com.lorsalin.sudoku.startSudokuOfTheDay");

                if (needStartSudokuOfTheDay) {
                    FirebaseProxy.logMessage("MyActivity onResume: bundle.getInt('com.lorsalin.sudoku.startSudokuOfTheDay') != 0");
                    Calendar rightNow = Calendar.getInstance();
                    FirebaseProxy.analyticsCustomEvent("resumeFromNotification", "hour_of_day", String.valueOf(rightNow.get(Calendar.HOUR_OF_DAY)));
                }
            }
        }
        FirebaseProxy.logMessage("MyActivity onResume needStartSudokuOfTheDay = " + needStartSudokuOfTheDay);

        if (needStartSudokuOfTheDay) {
            try {
                FirebaseProxy.logMessage("MyActivity onResume CallProxy.callShowSudokuOfTheDay()");
                // If this native call is not linked, the flag stays true, so the game can still
                // see the request through needStartSudokuOfTheDay().
                CallProxy.callShowSudokuOfTheDay();
                needStartSudokuOfTheDay = false;
            } catch (java.lang.UnsatisfiedLinkError ex) {
            }

        }

        AdManager.onResume();
    }

    @Override
    public void onDestroy() {
        if (m_billingManager != null) {
            m_billingManager.destroy();
        }
        AdManager.onDestroy();
        super.onDestroy();
    }

    /**
     * The flag is added on the UI thread because window flags may only change there. The activity
     * timer is started in the same runnable, so it always follows the flag. Does nothing if no
     * activity exists yet.
     */
    public static void addKeepScreenOnFlag() {
        if (instance != null) {

            instance.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    FirebaseProxy.logMessage("MyActivity addKeepScreenOnFlag() getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)");
                    instance.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

                    try {
                        FirebaseProxy.logMessage("MyActivity addKeepScreenOnFlag() CallProxy.startActivityFilterTimer()");
                        CallProxy.startActivityFilterTimer();
                    } catch (java.lang.UnsatisfiedLinkError ex) {
                    }
                }
            });
        }
    }

    /**
     * Clears the flag on the UI thread and, unlike addKeepScreenOnFlag, leaves the activity timer
     * alone.
     */
    public static void clearKeepScreenOnFlag() {
        if (instance != null) {

            instance.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    FirebaseProxy.logMessage("MyActivity clearKeepScreenOnFlag() getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)");
                    instance.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                }
            });
        }
    }

    /**
     * The back key is always consumed, so the system never closes the activity on it. It reaches
     * the game only after EnableBackButton; other keys go to the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mBackButtonEnable) {
                FirebaseProxy.logMessage("MyActivity onKeyDown keyCode == KeyEvent.KEYCODE_BACK");
                CallProxy.callBackPressedNotification();
            }
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Replaces the stored intent so the next onResume reads the daily-puzzle extra from the new
     * notification rather than the old one.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        FirebaseProxy.logMessage("MyActivity onNewIntent");
        if (intent != null) setIntent(intent);
    }

    /**
     * Exceptions from the Qt base handler are swallowed. Ads are told to relayout only for real
     * portrait or landscape values, not undefined ones.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        try {
            super.onConfigurationChanged(newConfig);
        } catch (Exception ex) {
        }
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE || newConfig.orientation == Configuration.ORIENTATION_PORTRAIT)
            AdManager.onConfigurationChanged();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        FirebaseProxy.logMessage("MyActivity onActivityResult requestCode = " + requestCode);
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Returns the display density, for example 2.0 on a screen at twice the baseline density. Any
     * exception, including one from a null instance, is logged and gives 0.
     */
    static public float GetDevicePixelRatio() {
        try {
            DisplayMetrics metrics = instance.getResources().getDisplayMetrics();
            FirebaseProxy.logMessage("MyActivity GetDevicePixelRatio metrics.density = " + metrics.density);
            return metrics.density;
        } catch (Exception ex) {
            FirebaseProxy.logException(ex);
        }
        return 0;
    }

    /**
     * Lets the game ask whether the current launch wants the daily puzzle; the value comes from
     * the last onResume.
     */
    public static boolean needStartSudokuOfTheDay() {
        FirebaseProxy.logMessage("MyActivity::needStartSudokuOfTheDay() result = " + needStartSudokuOfTheDay);
        return needStartSudokuOfTheDay;
    }

    /**
     * Opens the store page for the package name read in onCreate. Returns false when no app can
     * handle the market scheme.
     */
    private static boolean showApplicationPage() {
        try {
            instance.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
            return true;
        } catch (android.content.ActivityNotFoundException ex) {
            FirebaseProxy.logMessage("MyActivity showApplicationPage ActivityNotFoundException = " + ex.getMessage());
            FirebaseProxy.logException(ex);
            return false;
        }
    }

    /**
     * Offers a plain-text download link through the system share chooser. When no app can receive
     * it, the failure is only logged.
     */
    private static void shareGooglePlayStoreLink() {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, "https://puzzle-game.example/download_app");
        try {
            instance.startActivity(shareIntent);
        } catch (android.content.ActivityNotFoundException ex) {
            FirebaseProxy.logMessage("MyActivity shareGooglePlayStoreLink ActivityNotFoundException = " + ex.getMessage());
            FirebaseProxy.logException(ex);
        }
    }

    /**
     * Hides the navigation bar in sticky immersive mode, so a swipe reveals it briefly and it
     * hides again.
     */
    public static void hideSystemUi() {
        FirebaseProxy.logMessage("MyActivity hideSystemUi");
        instance.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                instance.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
            }
        });
    }

    /**
     * The flag is written on the UI thread, the same thread onKeyDown reads it on.
     */
    public static void EnableBackButton() {
        FirebaseProxy.logMessage("MyActivity.EnableBackButton");
        instance.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mBackButtonEnable = true;
            }
        });
    }

    /**
     * Finishing is posted to the UI thread; the null check guards the time between posting and
     * running.
     */
    public static void finishApplication() {
        FirebaseProxy.logMessage("MyActivity.finishApplication");
        instance.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (instance != null) {
                    instance.finish();
                }
            }
        });
    }

    /**
     * Moves the whole task to the back instead of finishing, so the game state stays in memory.
     */
    public static void moveActivityToBackground() {
        FirebaseProxy.logMessage("MyActivity.moveActivityToBackground");
        instance.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (instance != null) {
                    instance.moveTaskToBack(true);
                }
            }
        });
    }

    /**
     * With no activity it reports true, matching the default SettingsManager uses when nothing is
     * stored.
     */
    public static boolean getNotificationsEnable() {
        if (instance != null)
            return SettingsManager.getNotificationsEnable(instance);
        else
            return true;
    }

    /**
     * With no activity the change is dropped without a message.
     */
    public static void setNotificationsEnable(boolean enable) {
        if (instance != null)
            SettingsManager.setNotificationsEnable(instance, enable);
    }

    /**
     * A true durationLong gives LENGTH_LONG, otherwise LENGTH_SHORT. The toast is built on the UI
     * thread, where instance is checked again.
     */
    public static void showToastMessage(final String message, final boolean durationLong) {
        if (instance != null) {
            instance.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (instance != null)
                        Toast.makeText(instance, message, durationLong ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
                }
            });
        }
    }
}
