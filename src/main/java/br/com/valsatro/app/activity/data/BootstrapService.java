/*
 * Runs the bootstrap sync as an IntentService and reports progress and completion through
 * broadcasts, which SplashActivity listens for. startService sets the in-progress flag and clears
 * the finished flag before starting the service, and run flips both flags once
 * syncBootstrapBySqlFile returns. The broadcast action, extra keys and status codes are the
 * constants in BootstrapStatus.
 */
package br.com.valsatro.app.activity.data;

import android.app.IntentService;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import br.com.valsatro.app.ValsaTroApplication;
import br.com.valsatro.app.util.SyncManager;

import net.grandcentrix.tray.AppPreferences;

import retrofit.RetrofitError;

public class BootstrapService extends IntentService {
    /**
     * Holds the two bootstrap flags that startService and run write and that isFinished and
     * isInProgress read.
     */
    public static AppPreferences appPreferences = new AppPreferences(ValsaTroApplication.context);
    public static void startService() {
        appPreferences.put("bootstrap-inprogress", true);
        appPreferences.put("bootstrap-finished", false);
        Intent mServiceIntent = new Intent(ValsaTroApplication.context, BootstrapService.class);
        mServiceIntent.setData(Uri.parse("Criando servico de bootstrap"));
        ValsaTroApplication.context.startService(mServiceIntent);
    }

    public BootstrapService() {
        super("BootstrapService");
    }

    public static boolean isFinished(){
        return appPreferences.getBoolean("bootstrap-finished", false);

    }
    public static boolean isInProgress(){
        return appPreferences.getBoolean("bootstrap-inprogress", false);
    }
    @Override
    protected void onHandleIntent(Intent workIntent) {
        this.run();
    }
    /**
     * Each progress callback from the sync becomes an UPDATE_STATUS broadcast carrying the float
     * progress. The flags are set to finished before the FINISHED broadcast, so a listener that
     * checks isFinished then sees true. A RetrofitError is only logged, which leaves in-progress
     * true and finished false.
     */
    public void run() {
        try {
            long beforeTime = System.currentTimeMillis();
	        SyncManager.syncBootstrapBySqlFile(new SyncManager.StatusUpdateListener() {
		        @Override
		        public void onStatusUpdateListener(float progress) {
			        Intent localIntent =
					        new Intent();
			        localIntent.setAction(BootstrapStatus.BROADCAST_ACTION);
			        localIntent.putExtra(BootstrapStatus.EXTENDED_DATA_STATUS, BootstrapStatus.UPDATE_STATUS);
			        localIntent.putExtra(BootstrapStatus.EXTENDED_DATA_PROGRESS, progress);
			        sendBroadcast(localIntent);
		        }
	        });

            appPreferences.put("bootstrap-finished", true);
            appPreferences.put("bootstrap-inprogress", false);
            Log.d("TN-BOOTSTRAP", "Bootstrap time: "+(System.currentTimeMillis() - beforeTime));
            Intent localIntent =
                    new Intent();
            localIntent.setAction(BootstrapStatus.BROADCAST_ACTION);
            localIntent.putExtra(BootstrapStatus.EXTENDED_DATA_STATUS, BootstrapStatus.FINISHED);
            sendBroadcast(localIntent);
        } catch (RetrofitError e) {
            Log.e("TN-BOOTSTRAP", e.getMessage());
        }
    }

	/**
	 * Constants shared by the broadcasts sent here and the receiver in SplashActivity.
	 */
	public final class BootstrapStatus {


		// Defines a custom Intent action
		public static final String BROADCAST_ACTION =
				"br.com.valsatro.app.activity.data.BootstrapService.BROADCAST";

		// Defines the key for the status "extra" in an Intent
		public static final String EXTENDED_DATA_STATUS =
				"br.com.valsatro.app.activity.data.BootstrapService.STATUS";
		public static final String EXTENDED_DATA_PROGRESS =
				"br.com.valsatro.app.activity.data.BootstrapService.PROGRESS";

		/**
		 * Values of the status extra: FINISHED triggers routing and UPDATE_STATUS carries
		 * progress.
		 */
		public static final int FINISHED = 0;
		public static final int UPDATE_STATUS = 1;

	}
}
