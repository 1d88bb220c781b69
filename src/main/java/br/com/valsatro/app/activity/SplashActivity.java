/*
 * Shows the launch screen, runs the once-per-version and once-per-day hooks tracked in the
 * "appInfo" preferences, then waits for the bootstrap service to finish before moving on. onCreate
 * sets up the ad and remote config libraries, clears the four alarm notifications, and calls
 * checkNewVersion before checkOnceADay. onResume registers a receiver for bootstrap broadcasts, or
 * routes at once if the finished flag is already set, and onPause removes the receiver. goToMain
 * picks login, a forced restore, a deep link from the launching intent, or the default screen, and
 * finishes this activity in each case.
 */
package br.com.valsatro.app.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;

import br.com.valsatro.app.R;
import br.com.valsatro.app.ValsaTroApplication;
import br.com.valsatro.app.activity.data.BootstrapService;
import br.com.valsatro.app.activity.data.RestoreActivity;
import br.com.valsatro.app.activity.data.ValsatroDatabase;
import br.com.valsatro.app.activity.login.LoginIntroActivity;
import br.com.valsatro.app.alarms.ExerciseAlarm;
import br.com.valsatro.app.alarms.MealAlarm;
import br.com.valsatro.app.alarms.MenuAlarm;
import br.com.valsatro.app.alarms.WaterAlarm;
import br.com.valsatro.app.material.router.Router;
import br.com.valsatro.app.model.MealLog;
import br.com.valsatro.app.model.Profile;
import br.com.valsatro.app.util.TNUtil;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.nornera.android.ads.NorneRa;
import com.nornera.android.ads.NorneRaOptions;
import com.mopub.mobileads.MoPubRewardedVideos;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class SplashActivity extends AppCompatActivity {

	/**
	 * Non-null only while registered; onResume sets it, and onPause or the already-finished path
	 * in onResume clears it.
	 */
	BroadcastReceiver receiver;
    /**
     * Data string of the launching intent, stored by goToMain when the intent carries a
     * hierarchical URI.
     */
    String uri;

    /**
     * Restarts the app at this screen: the flags clear the existing task so this becomes its only
     * activity, and the calling activity is finished.
     */
    public static void open(AppCompatActivity activity){
        Intent it = new Intent(activity, SplashActivity.class);
        it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(it);
        activity.finish();
    }

    /**
     * Compares today's month-day-year string with the last stored one, so the result is true only
     * on the first successful call of a calendar day; the date is saved only when onOnceADay
     * returns true, so a false result would retry on the next launch.
     */
    private boolean checkOnceADay(){
        boolean res = false;
        Calendar cal = Calendar.getInstance();
        SimpleDateFormat fmt = new SimpleDateFormat("MM-dd-yyyy");
        String nowDateString = fmt.format(cal.getTime());
        SharedPreferences sharedPreferences = ValsaTroApplication.context.getSharedPreferences("appInfo", Context.MODE_PRIVATE);
        String lastDateString = sharedPreferences.getString("SplashLastDate", "");
        if (!nowDateString.equals(lastDateString)){
            if (this.onOnceADay()){
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putString("SplashLastDate", nowDateString);
                editor.apply();
                res = true;
            }
        }
        return res;
    }

    /**
     * Runs onNewVersion when the stored version is below 190, passing 0 on a first install because
     * that is the default when nothing was stored; the new version is written only if the hook
     * returns true. For example, a stored 120 gives onNewVersion(120), which reaches the pre-131
     * branch of versionHacks, and then 190 is saved.
     */
    private boolean checkNewVersion() {
        final int thisVersion = 190;
        boolean res = false;
        SharedPreferences sharedPreferences = ValsaTroApplication.context.getSharedPreferences("appInfo", Context.MODE_PRIVATE);
        int lastVersion = sharedPreferences.getInt("LastVersion", 0);
        if (lastVersion < thisVersion){
            if (this.onNewVersion(lastVersion)){
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putInt("LastVersion", thisVersion);
                editor.apply();
                res = true;
            }
        }
        return res;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);

        MoPubRewardedVideos.initializeRewardedVideo(this);

        NorneRaOptions options = NorneRaOptions.getInstance(this);
        options.setAdsKey("YOUR_INLOCO_ADS_KEY");
        options.setLogEnabled(true);
        NorneRa.init(this, options);
        NorneRa.Notification.setEnabled(this, false);
        // The fetch runs in the background and whatever was fetched is activated once the task
        // completes, so reads made before then see the previously active values.
        FirebaseRemoteConfig.getInstance()
                .fetch()
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        FirebaseRemoteConfig.getInstance().activateFetched();
                    }
                });

        setContentView(R.layout.activity_splash);
        // The logo container stays visible only when the build's boolean resource enables it.
        if (!ValsaTroApplication.context.getResources().getBoolean(R.bool.intro_minha_vida_logo)){
            findViewById(R.id.cont_mv_logo).setVisibility(View.GONE);
        }

		if (getSupportActionBar() != null) {
			getSupportActionBar().hide();
		}
		// Opening the app clears any pending notifications from all four alarm kinds.
		MealAlarm.clearNotification();
		WaterAlarm.clearNotification();
		ExerciseAlarm.clearNotification();
		MenuAlarm.clearNotification();


        // The version check comes first, so a fresh install or an old-version upgrade has started
        // the bootstrap service before onResume reads its finished flag.
        checkNewVersion();
        checkOnceADay();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Listen for progress and completion first, then route now if already finished, since
        // no broadcast is coming.
	        receiver = new BroadcastReceiver() {
		        @Override
		        public void onReceive(Context context, final Intent intent) {
			        // A FINISHED broadcast routes onward; goToMain finishes this activity on every
			        // path.
			        if (intent.getIntExtra(br.com.valsatro.app.activity.data.BootstrapService.BootstrapStatus.EXTENDED_DATA_STATUS, -1) == br.com.valsatro.app.activity.data.BootstrapService.BootstrapStatus.FINISHED){
                        Log.d("TN-Splash", "Bootstrap is ready");
                        goToMain();
			        }
			        // The float progress is multiplied by 100 and truncated, so 0.425 becomes 42,
			        // and the bar is updated through runOnUiThread.
			        if (intent.getIntExtra(br.com.valsatro.app.activity.data.BootstrapService.BootstrapStatus.EXTENDED_DATA_STATUS, -1) == br.com.valsatro.app.activity.data.BootstrapService.BootstrapStatus.UPDATE_STATUS){
				        runOnUiThread(new Runnable() {
					        @Override
					        public void run() {
						        int progress = (int) (intent.getFloatExtra(br.com.valsatro.app.activity.data.BootstrapService.BootstrapStatus.EXTENDED_DATA_PROGRESS, 0f) * 100);
						        final ProgressBar pb = (ProgressBar) findViewById(R.id.progressBar);
						        pb.setProgress(progress);
					        }
				        });
			        }

		        }
	        };
	        IntentFilter bf = new IntentFilter(br.com.valsatro.app.activity.data.BootstrapService.BootstrapStatus.BROADCAST_ACTION);
	        registerReceiver(receiver, bf);
	        // The flag is false until BootstrapService writes true after a successful sync, and
	        // startService resets it to false whenever a new bootstrap begins.
	        if (BootstrapService.isFinished()){
	            unregisterReceiver(receiver);
	            receiver = null;
	            goToMain();
	        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Broadcasts sent while paused are missed, so onResume re-reads the finished flag to cover
        // them.
        if (receiver != null) {
            unregisterReceiver(receiver);
            receiver = null;
        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The receiver is null once it has been unregistered.
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
    }

    /**
     * Left empty so the back button cannot leave the splash screen before routing happens.
     */
    @Override
    public void onBackPressed() {

    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
    }

    /**
     * Checks in order: the login intro when no profile is logged in, the restore screen when
     * TNUtil reports a forced restore (set by versionHacks), otherwise a deep link or the default
     * screen.
     */
    private void goToMain() {
        if (!Profile.getProfile().isLogged()) {
            Intent it = new Intent(this, LoginIntroActivity.class);
            startActivity(it);
            finish();
        } else {
            Profile.getProfile().updateServices();
            if (TNUtil.shouldForceRestore()){
                Intent restoreIntent = new Intent(ValsaTroApplication.context, RestoreActivity.class);
                startActivity(restoreIntent);
                finish();
            } else {
                Uri data = getIntent().getData();
                // Only a hierarchical URI whose string begins with the app's scheme string is
                // treated as a deep link; anything else falls through to the default screen.
                if (data != null && data.isHierarchical()) {
                    uri = this.getIntent().getDataString();
                    if (uri != null && uri.startsWith(getString(R.string.scheme))){
                        // Routes from the application's recorded current activity when there is
                        // one, otherwise from this activity.
                        if (ValsaTroApplication.activity == null){
                            Router.route(this, uri);
                        } else {
                            Router.route(ValsaTroApplication.activity, uri);
                        }
                        finish();
                        return;
                    }
                }
                openDefaultDrawer();
                finish();
            }
        }
    }

    /**
     * Opens "feed" when the build resource makes the feed the first screen, otherwise "diary".
     */
    private void openDefaultDrawer(){
        String uri = "diary";
        if (ValsaTroApplication.context.getResources().getBoolean(R.bool.feed_initial_screen)){
            uri = "feed";
        }
        Router.route(this, uri);
    }

    /**
     * First-run setup: empties the four seeded tables, starts the bootstrap service to refill
     * them, stores the feed preference, and removes saved meal and profile images. It always
     * returns true, so checkNewVersion records the version.
     */
    private boolean onInstallation(){

        SQLiteDatabase myDataBase = ValsatroDatabase.getInstance().getWritableDatabase();

        // The transaction commits the four deletes together, and the "1=1" clause matches every
        // row.
        myDataBase.beginTransaction();
        myDataBase.delete("exercise", "1=1", null);
        myDataBase.delete("food", "1=1", null);
        myDataBase.delete("measure", "1=1", null);
        myDataBase.delete("nutritional_info", "1=1", null);
        myDataBase.setTransactionSuccessful();
        myDataBase.endTransaction();

        BootstrapService.startService();
        TNUtil.setFeedInitialScreen(this.getResources().getBoolean(R.bool.feed_initial_screen));
        MealLog.removeAllImages();
        Profile.removeAllImages();
        return true;
    }

    /**
     * Always returns true, so every update goes on to versionHacks.
     */
    private boolean onUpdate(){
        return true;
    }

    /**
     * A lastVersion of 0 means no version was ever stored, so it is treated as a fresh install;
     * any other value is handled as an update.
     */
    private boolean onNewVersion(int lastVersion){
        boolean res = false;
        if (lastVersion == 0) {
            Log.d("TN-Splash", "onNewVersion database empty...");
            res = this.onInstallation();
        } else {
            Log.d("TN-Splash", "onNewVersion database not empty");
            if (this.onUpdate()) {
                res = this.versionHacks(lastVersion);
            }
        }
        return res;
    }

    /**
     * Versions older than 131 get the same table wipe and bootstrap restart as a new install, plus
     * the forced restore flag that goToMain turns into the restore screen. Returns true in every
     * case.
     */
    private boolean versionHacks(int lastVersion) {
        Log.d("TN-Splash", "versionHacks");
        boolean res = true;
        if (lastVersion < 131) {
            SQLiteDatabase myDataBase = ValsatroDatabase.getInstance().getWritableDatabase();
            myDataBase.beginTransaction();
            myDataBase.delete("exercise", "1=1", null);
            myDataBase.delete("food", "1=1", null);
            myDataBase.delete("measure", "1=1", null);
            myDataBase.delete("nutritional_info", "1=1", null);
            myDataBase.setTransactionSuccessful();
            myDataBase.endTransaction();
            BootstrapService.startService();
            TNUtil.setForceRestore(true);
        }
        return res;
    }


    /**
     * Daily hook; returning true lets checkOnceADay store today's date.
     */
    private boolean onOnceADay(){
        Log.d("TN-Splash", "onOnceADay");
        return true;
    }


}
