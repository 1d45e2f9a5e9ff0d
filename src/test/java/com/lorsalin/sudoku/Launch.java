package com.lorsalin.sudoku;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

/**
 * The start: launches the app as Android does when its icon is tapped, MyActivity from the
 * package's launch intent through create, start and resume, then pause, stop and destroy, and
 * prints the app's log lines. Run with: mvn -q test -Dtest=Launch
 */
public class Launch extends AppHost {
    @Test
    public void run() {
        ShadowLog.stream = System.out;
        launch();
        controller.pause().stop().destroy();
    }
}
