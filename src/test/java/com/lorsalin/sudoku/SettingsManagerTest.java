package com.lorsalin.sudoku;

import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class SettingsManagerTest extends AppHost {
    @Test
    public void saturdayLaunchesAreLoggedUnderDaySeven() {
        RuntimeEnvironment.getApplication().getSharedPreferences("sudoku", Context.MODE_PRIVATE).edit()
                .putString("saved_launch_time_7", "54123456").commit();
        launch();
        assertTrue(logged("Day 7 launch times: 15:2:3.456"));
    }
}
