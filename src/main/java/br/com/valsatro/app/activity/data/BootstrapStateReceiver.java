/*
 * Declares a broadcast receiver whose onReceive ignores every intent it gets.
 */
package br.com.valsatro.app.activity.data;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class BootstrapStateReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
	}
}
