package com.lorsalin.sudoku;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;

import com.android.billingclient.api.PlayStore;
import com.google.android.gms.ads.AdView;

import java.util.List;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** Does the host's part for the tests: Android starts the app, and the game is told through CallProxy. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppHost {
    protected ActivityController<MyActivity> controller;
    protected MyActivity activity;

    /** Media info for any data source, so that MediaPlayer can play the assets. */
    static void provideMediaInfo() {
        ShadowMediaPlayer.setMediaInfoProvider((DataSource source) -> new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    /** The intent that the launcher sends when the app's icon is tapped. */
    static Intent launchIntent() {
        return RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.lorsalin.sudoku");
    }

    @Before
    public void resetHost() {
        provideMediaInfo();
        PlayStore.products.clear();
        PlayStore.purchases.clear();
        ShadowCallProxy.reset();
    }

    protected MyActivity launch(Intent intent) {
        controller = Robolectric.buildActivity(MyActivity.class, intent).setup();
        activity = controller.get();
        return activity;
    }

    protected MyActivity launch() {
        return launch(launchIntent());
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static List<String> told() {
        return ShadowCallProxy.calls;
    }

    /** Counts the device log's lines that hold the text, leaving out Crashlytics' copies. */
    static long logs(String text) {
        return ShadowLog.getLogs().stream().filter(line -> !line.tag.equals("FirebaseCrashlytics") && line.msg.contains(text)).count();
    }

    static boolean logged(String text) {
        return logs(text) > 0;
    }

    /** The banner that AdManager added to the activity's content. */
    protected AdView banner() {
        ViewGroup content = activity.findViewById(android.R.id.content);
        return (AdView) content.getChildAt(content.getChildCount() - 1);
    }
}
