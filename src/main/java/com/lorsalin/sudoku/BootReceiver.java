/*
 * Re-arms the notification alarm whenever this receiver gets a broadcast, ignoring a
 * SecurityException thrown while scheduling.
 */
package com.lorsalin.sudoku;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class BootReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent)
    {
        try {
            AlarmNotificationManager.setupAlarm(context);
        } catch (SecurityException se)
        {
            // scheduling the alarm was denied; ignored
        }
    }
}
