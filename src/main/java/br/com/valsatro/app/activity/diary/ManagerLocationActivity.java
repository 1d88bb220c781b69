/*
 * Gets one location for a screen and passes it to the subclass's setLocation. In onPostCreate it
 * goes straight to requestLocation when fine or coarse location is granted; otherwise it asks for
 * both and picks up again in onRequestPermissionsResult. requestLocation takes the most recent
 * last-known fix among enabled providers. Failing that, it asks the network provider, else GPS,
 * for a single update through the shared listener, and failing both it passes null. The
 * LocationManager kept by that call lets onDestroy cancel an update still pending.
 */
package br.com.valsatro.app.activity.diary;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

/**
 * Base of the screens that use where the user is. Once the screen is built it asks for the
 * location permission when needed, then hands the newest known fix, or else the next one, to
 * setLocation; null when the permission is refused or no provider is on.
 */
public abstract class ManagerLocationActivity extends AppCompatActivity {

    /**
     * Request code that ties the permission result back to this screen's request; results carrying
     * other codes are ignored.
     */
    private static final int REQUEST_LOCATION = 7340;

    private LocationManager locationManager;

    /**
     * Only onLocationChanged acts; it forwards the single update asked for in requestLocation.
     * onDestroy removes this same instance, so it has to stay one field rather than a new listener
     * per request.
     */
    private final LocationListener listener = new LocationListener() {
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
    };

    public static boolean checkPermission(Context context) {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean checkPermissionCoarseLocation(Context context) {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION)
                == PackageManager.PERMISSION_GRANTED;
    }

    /** The user's location, or null when it can't be had. Runs on the main thread. */
    protected abstract void setLocation(Location location);

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Either grant is enough; only when both are missing does the system dialog open, asking
        // for both at once.
        if (checkPermission(this) || checkPermissionCoarseLocation(this)) {
            requestLocation();
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION}, REQUEST_LOCATION);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != REQUEST_LOCATION) {
            return;
        }
        // Reads the real grants rather than grantResults, so a coarse-only grant still reaches
        // requestLocation; a refusal passes null so the subclass isn't left waiting.
        if (checkPermission(this) || checkPermissionCoarseLocation(this)) {
            requestLocation();
        } else {
            setLocation(null);
        }
    }

    /** getProviders(true) lists only the providers that are on and that the permission allows. */
    @SuppressLint("MissingPermission")
    private void requestLocation() {
        // Kept in the field so onDestroy can remove the listener if a single update is still
        // pending.
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        Location newest = null;
        String live = null;
        for (String provider : locationManager.getProviders(true)) {
            Location location = locationManager.getLastKnownLocation(provider);
            // Keeps the fix with the largest getTime; for example, network at 1000 ms and GPS at
            // 5000 ms gives the GPS fix.
            if (location != null && (newest == null || location.getTime() > newest.getTime())) {
                newest = location;
            }
            // Network wins whenever it is listed, and GPS is taken only while nothing is chosen.
            // So gps then network gives network, and gps alone gives gps; other providers are
            // never picked.
            if (LocationManager.NETWORK_PROVIDER.equals(provider)
                    || (live == null && LocationManager.GPS_PROVIDER.equals(provider))) {
                live = provider;
            }
        }
        if (newest != null) {
            setLocation(newest);
        } else if (live != null) {
            // Delivered on the main looper so that setLocation runs on the main thread, as its
            // contract says.
            locationManager.requestSingleUpdate(live, listener, Looper.getMainLooper());
        } else {
            setLocation(null);
        }
    }

    @Override
    protected void onDestroy() {
        // Null when requestLocation never ran, for example while the permission dialog is still
        // open.
        if (locationManager != null) {
            locationManager.removeUpdates(listener);
        }
        super.onDestroy();
    }
}
