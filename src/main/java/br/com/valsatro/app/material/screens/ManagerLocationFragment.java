package br.com.valsatro.app.material.screens;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import br.com.valsatro.app.activity.diary.ManagerLocationActivity;

/**
 * Base of the screens that need where the user is: GPS state, the location permission, and
 * location updates from the device, each handed to setLocation while the screen is resumed.
 */
public abstract class ManagerLocationFragment extends Fragment {

    private static final int REQUEST_LOCATION = 1010;
    private static final long UPDATE_INTERVAL_MS = 10000;

    /** Updates are wanted whenever the screen shows. */
    protected boolean mRequestingLocationUpdates = true;
    /** The device's location updates; connected while they run. */
    protected final LocationClient mGoogleApiClient = new LocationClient();
    private boolean permissionRequested = false;

    protected abstract void setLocation(Location location);

    @Override
    public void onResume() {
        super.onResume();
        if (mRequestingLocationUpdates && hasPermission(getActivity())) {
            startLocationUpdates();
        }
    }

    @Override
    public void onPause() {
        stopLocationUpdates();
        super.onPause();
    }

    private LocationManager locationManager() {
        Activity activity = getActivity();
        return activity == null ? null : (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
    }

    protected boolean isGPSEnabled() {
        LocationManager manager = locationManager();
        return manager != null && manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    protected void showSettingsGPS() {
        startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
    }

    /** The location here comes from the device itself, so this only asks that its service is there. */
    protected boolean checkPlayServices() {
        return locationManager() != null;
    }

    private static boolean hasPermission(Activity activity) {
        return activity != null && ManagerLocationActivity.checkPermission(activity);
    }

    /** True when the location may be read; otherwise asks the user once for this screen. */
    protected boolean checkPermission(Activity activity) {
        if (hasPermission(activity)) {
            return true;
        }
        if (activity != null && !permissionRequested) {
            permissionRequested = true;
            ActivityCompat.requestPermissions(activity, new String[]{
                    Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, REQUEST_LOCATION);
        }
        return false;
    }

    /** Listens on every enabled provider and hands over the last known location at once. */
    @SuppressWarnings("MissingPermission")
    protected void startLocationUpdates() {
        LocationManager manager = locationManager();
        if (manager == null || !hasPermission(getActivity())) {
            return;
        }
        Location last = null;
        for (String provider : manager.getProviders(true)) {
            manager.requestLocationUpdates(provider, UPDATE_INTERVAL_MS, 0, mGoogleApiClient);
            Location known = manager.getLastKnownLocation(provider);
            if (known != null && (last == null || known.getTime() > last.getTime())) {
                last = known;
            }
        }
        mGoogleApiClient.connected = true;
        if (last != null) {
            setLocation(last);
        }
    }

    protected void stopLocationUpdates() {
        LocationManager manager = locationManager();
        if (manager != null) {
            manager.removeUpdates(mGoogleApiClient);
        }
        mGoogleApiClient.connected = false;
    }

    protected class LocationClient implements LocationListener {
        private boolean connected;

        public boolean isConnected() {
            return connected;
        }

        @Override
        public void onLocationChanged(Location location) {
            setLocation(location);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    }
}
