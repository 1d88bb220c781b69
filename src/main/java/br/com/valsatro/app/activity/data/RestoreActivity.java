/*
 * Shows a waiting screen while RestoreService runs, and reacts to the status broadcasts that
 * service sends. The receiver is registered before the service is started, so the first status
 * sent still arrives, and it is unregistered in onDestroy. On success, on error, or after the
 * success message, openDefaultDrawer routes the user to a start screen and closes this activity.
 */
package br.com.valsatro.app.activity.data;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.multidex.MultiDex;

import br.com.valsatro.app.R;
import br.com.valsatro.app.ValsaTroApplication;
import br.com.valsatro.app.material.router.RouTN;
import br.com.valsatro.app.model.Profile;
import br.com.valsatro.app.mvp.presentation.update_offline.UpdateOfflineDataPreferences;
import br.com.valsatro.app.util.BillingManager;
import br.com.valsatro.app.util.LocaleChangeHelper;

public class RestoreActivity extends AppCompatActivity {

    private BroadcastReceiver receiver;

    @Override
    protected void attachBaseContext(Context newBase) {
        newBase = LocaleChangeHelper.INSTANCE.setLocale(newBase);
        super.attachBaseContext(newBase);
        MultiDex.install(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        setContentView(R.layout.activity_purchase_sucess);
        // The user goes on once RestoreService has brought the account's data back, or has failed;
        // its step texts show meanwhile.
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The status string also serves as display text. FINISHED and ERROR end the screen
                // and PROGRESS is ignored, while any other value is shown in the msg view. ERROR
                // skips the success message and the purchasedRestore flag.
                String status = intent.getStringExtra(RestoreService.RestoreStatus.EXTENDED_DATA_STATUS);
                if (RestoreService.RestoreStatus.FINISHED.equals(status)) {
                    restoreSuccess();
                } else if (RestoreService.RestoreStatus.ERROR.equals(status)) {
                    openDefaultDrawer();
                } else if (!RestoreService.RestoreStatus.PROGRESS.equals(status)) {
                    ((TextView) findViewById(R.id.msg)).setText(status);
                }
            }
        };
        registerReceiver(receiver, new IntentFilter(RestoreService.RestoreStatus.BROADCAST_ACTION));
        startService(new Intent(this, RestoreService.class));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(receiver);
    }

    /**
     * Runs on the UI thread. It resets the layout, shows the success text, and marks the profile
     * as restored before it routes away and finishes.
     */
    public void restoreSuccess(){
        runOnUiThread( () -> {
            setContentView(R.layout.activity_purchase_sucess);
            TextView msgText = (TextView)findViewById(R.id.msg);
            msgText.setText(R.string.restore_sucess);
            Profile.getProfile().purchasedRestore = true;
            openDefaultDrawer();
        });
    }

    /**
     * Builds the route name from a boolean resource ("feed" or "diary"). Non-subscribers are sent
     * to "diet_list" instead, and the route gets an "update_offline/" prefix while offline data is
     * not yet synced. Example: a non-subscriber who has not synced goes to
     * "update_offline/diet_list". The bundle passed along is always empty.
     */
    private void openDefaultDrawer() {
        String frontScreen;
        Resources res  = ValsaTroApplication.context.getResources() ;
        if(res.getBoolean(R.bool.feed_initial_screen)){
            frontScreen="feed";
        }else{
            frontScreen = "diary";
        }

        Bundle bundle = new Bundle();
        if (!BillingManager.userIsSubscriber()){
            frontScreen = "diet_list";
        }

        frontScreen = UpdateOfflineDataPreferences.INSTANCE.getAlreadySynced() ?
                frontScreen : "update_offline/" + frontScreen;

        RouTN.route(this,frontScreen, bundle);
        finish();
    }
}
