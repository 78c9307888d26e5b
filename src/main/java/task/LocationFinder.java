/*
 * start looks at the last known fix of each enabled provider and reports the newest one at once.
 * Without one, it asks the network provider, or else GPS, for a single update delivered to
 * onLocationChanged on the main looper. Permission or provider errors are logged and end in
 * onNothing, as does having no enabled provider.
 */
package task;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import util.LocationCallback;

/**
 * Finds the device location once: the last known fix when there is one, else the next update
 * from the network or GPS provider. Tells the callback onNothing when no provider can answer.
 */
public class LocationFinder implements LocationListener {

    private final Context context;
    private final LocationCallback callback;

    public LocationFinder(Context context, LocationCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    @SuppressLint("MissingPermission")
    public void start() {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        try {
            Location best = null;
            for (String provider : manager.getProviders(true)) {
                Location last = manager.getLastKnownLocation(provider);
                // The newest fix by time wins: a network fix from 10 s ago beats a GPS fix from 5
                // minutes ago, whatever their accuracy.
                if (last != null && (best == null || last.getTime() > best.getTime())) {
                    best = last;
                }
            }
            if (best != null) {
                callback.onLocationFound(best);
                // Returning here means onNothing below is reached only when no answer is on its
                // way.
                return;
            }
            for (String provider : new String[]{LocationManager.NETWORK_PROVIDER, LocationManager.GPS_PROVIDER}) {
                if (manager.isProviderEnabled(provider)) {
                    // The network provider is tried before GPS. This object is the listener, so
                    // the answer arrives in onLocationChanged.
                    manager.requestSingleUpdate(provider, this, Looper.getMainLooper());
                    return;
                }
            }
        } catch (SecurityException | IllegalArgumentException e) {
            // SecurityException comes when the location permission is missing; the error is only
            // logged, and onNothing follows.
            util.AppLog.warn("LocationFinder", String.valueOf(e));
        }
        callback.onNothing();
    }

    @Override
    public void onLocationChanged(Location location) {
        callback.onLocationFound(location);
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
