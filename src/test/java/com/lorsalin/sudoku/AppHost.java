package com.lorsalin.sudoku;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.android.billingclient.api.PlayStore;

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

    static boolean logged(String text) {
        return ShadowLog.getLogs().stream().anyMatch(line -> line.msg.contains(text));
    }
}
