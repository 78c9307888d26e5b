package util;

import android.location.Location;

/** Receives the result of a task.LocationFinder. */
public interface LocationCallback {

    void onLocationFound(Location location);

    void onNothing();
}
