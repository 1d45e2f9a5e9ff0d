/*
 * Calls each FirebaseProxy entry point after launch and checks what reaches Robolectric's log.
 * Crashlytics output appears under the FirebaseCrashlytics tag, which crashlytics() reads.
 * Analytics events are plain lines found by logged(), which leaves that tag out. The
 * crashlyticsPutKey calls must stay in this order, because the filtered list is compared in order.
 */
package com.lorsalin.sudoku;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

public class FirebaseProxyTest extends AppHost {
    private static List<String> crashlytics() {
        // Returns only the message texts, in the order they were logged.
        return ShadowLog.getLogsForTag("FirebaseCrashlytics").stream().map(line -> line.msg).collect(Collectors.toList());
    }

    @Test
    public void reportsReachTheDeviceLog() {
        launch();
        FirebaseProxy.logError("bad move");
        assertTrue(crashlytics().contains("log E/com.lorsalin.sudoku: bad move"));
        FirebaseProxy.logException(new IllegalStateException("boom"));
        // The exception travels as the log line's throwable, not in its text, so the check reads
        // the throwable's message.
        assertTrue(ShadowLog.getLogsForTag("FirebaseCrashlytics").stream().anyMatch(line -> line.throwable != null && "boom".equals(line.throwable.getMessage())));
        FirebaseProxy.analyticsReportLevelStart("easy", 1, 2);
        assertTrue(logged("event level_start") && logged("level_name=easy") && logged("input_mode=1") && logged("selected_theme=2"));
        FirebaseProxy.analyticsReportLevelEnd("easy", 6);
        // A count of 6 must report solved_more_than_five as true.
        assertTrue(logged("event level_end") && logged("solved_more_than_five=true"));
        FirebaseProxy.analyticsCustomEvent("hint", "cell", "a1");
        assertTrue(logged("event hint cell=a1"));
        FirebaseProxy.crashlyticsPutKey("s", "v");
        FirebaseProxy.crashlyticsPutKey("b", true);
        FirebaseProxy.crashlyticsPutKey("d", 1.5);
        FirebaseProxy.crashlyticsPutKey("f", 2.5f);
        FirebaseProxy.crashlyticsPutKey("i", 3);
        FirebaseProxy.crashlyticsPutKey("l", 4L);
        // Each overload must print its value in Java's usual text form: 1.5 for the double, 2.5
        // for the float, 4 for the long.
        assertEquals(Arrays.asList("key s=v", "key b=true", "key d=1.5", "key f=2.5", "key i=3", "key l=4"),
                crashlytics().stream().filter(msg -> msg.startsWith("key ")).collect(Collectors.toList()));
        assertEquals("Test Crash", assertThrows(RuntimeException.class, FirebaseProxy::makeCrash).getMessage());
    }
}
