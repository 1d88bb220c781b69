/*
 * Flushes ClientAPI's offline buffer when a sync broadcast arrives, but only once BootstrapService
 * reports the bootstrap as finished. On Android 6.0 and later it also skips the flush while the
 * device is in Doze idle mode, re-arming the sync alarms through TNUtil instead so the work is
 * retried later.
 */
package br.com.valsatro.app.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.PowerManager;
import android.util.Log;

import br.com.valsatro.app.ValsaTroApplication;
import br.com.valsatro.app.activity.data.BootstrapService;
import br.com.valsatro.app.api.ClientAPI;

public class SyncReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("TN-Sync", "SyncReceiver");

        // doesn't sync if bootstrap isn't finished
        if (!BootstrapService.isFinished())
            return;

        // isDeviceIdleMode exists only from API 23, hence the guard; older versions flush without
        // any idle check.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
            PowerManager pm = (PowerManager) ValsaTroApplication.context.getSystemService(Context.POWER_SERVICE);

            if (!pm.isDeviceIdleMode()) {
                ClientAPI.syncOfflineBuffer();
                Log.d("TN-Sync", "syncOfflineBuffer");
            } else {
                TNUtil.initSyncAlarms();
            }
        } else {
            ClientAPI.syncOfflineBuffer();
        }
    }
}
