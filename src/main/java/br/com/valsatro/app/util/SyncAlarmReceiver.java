/*
 * Re-arms the app's sync alarms through TNUtil.initSyncAlarms on every broadcast it gets; the
 * intent is never inspected.
 */
package br.com.valsatro.app.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class SyncAlarmReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("TN-Sync", "SyncAlarmReceiver");
        TNUtil.initSyncAlarms();
    }
}
