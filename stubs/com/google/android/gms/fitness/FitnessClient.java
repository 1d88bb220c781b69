/* Stand-in for Google Fit's service connection (Google Fit, a device service, is not served here):
   the client that GoogleApiClient builds for Fitness.HISTORY_API; it connects at once, without
   Google Play services. */
package com.google.android.gms.fitness;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.Feature;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.api.internal.ConnectionCallbacks;
import com.google.android.gms.common.api.internal.OnConnectionFailedListener;
import com.google.android.gms.common.internal.BaseGmsClient;
import com.google.android.gms.common.internal.ClientSettings;
import com.google.android.gms.common.internal.IAccountAccessor;

import java.io.FileDescriptor;
import java.io.PrintWriter;
import java.util.Collections;
import java.util.Set;

class FitnessClient implements Api.Client {

    static class Builder extends Api.AbstractClientBuilder<FitnessClient, Api.ApiOptions.NoOptions> {
        @Override
        public FitnessClient buildClient(Context context, Looper looper, ClientSettings settings,
                Api.ApiOptions.NoOptions options, ConnectionCallbacks callbacks,
                OnConnectionFailedListener failedListener) {
            // Settings, options and the failure listener are dropped, so unlike the real Fitness
            // client, this stub never fails a connection.
            return new FitnessClient(looper, callbacks);
        }
    }

    private final Handler handler;
    private final ConnectionCallbacks callbacks;
    private volatile boolean connected;

    private FitnessClient(Looper looper, ConnectionCallbacks callbacks) {
        this.handler = new Handler(looper);
        this.callbacks = callbacks;
    }

    /** Reports the connection on the client's looper, as a bound service would. */
    @Override public void connect(final BaseGmsClient.ConnectionProgressReportCallbacks progress) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                connected = true;
                progress.onReportServiceBinding(ConnectionResult.RESULT_SUCCESS);
                callbacks.onConnected(null);
            }
        });
    }

    @Override public void disconnect(String reason) { connected = false; }
    @Override public void disconnect() { connected = false; }
    @Override public boolean isConnected() { return connected; }
    /**
     * This gives false even while the posted connect is pending, unlike a real client, which
     * reports that it is connecting until it binds.
     */
    @Override public boolean isConnecting() { return false; }
    @Override public void getRemoteService(IAccountAccessor accessor, Set<Scope> scopes) { }
    @Override public boolean requiresSignIn() { return false; }
    @Override public void onUserSignOut(BaseGmsClient.SignOutCallbacks signOutCallbacks) { signOutCallbacks.onSignOutComplete(); }
    @Override public boolean requiresAccount() { return false; }
    /**
     * Unlike the real client, nothing here binds to Google Play services or needs sign-in or an
     * account.
     */
    @Override public boolean requiresGooglePlayServices() { return false; }
    @Override public boolean providesSignIn() { return false; }
    @Override public Intent getSignInIntent() { return null; }
    @Override public void dump(String prefix, FileDescriptor fd, PrintWriter writer, String[] args) { }
    @Override public IBinder getServiceBrokerBinder() { return null; }
    @Override public Feature[] getRequiredFeatures() { return new Feature[0]; }
    @Override public String getEndpointPackageName() { return "com.google.android.gms"; }
    @Override public int getMinApkVersion() { return 0; }
    @Override public Feature[] getAvailableFeatures() { return new Feature[0]; }
    @Override public Set<Scope> getScopesForConnectionlessNonSignIn() { return Collections.emptySet(); }
    @Override public String getLastDisconnectMessage() { return null; }
}
