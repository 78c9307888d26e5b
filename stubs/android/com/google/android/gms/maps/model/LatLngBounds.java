// Stand-in for play-services-maps (see com.google.android.gms.maps.MapFragment): the place search's bounds,
// which the app leaves empty (null).
package com.google.android.gms.maps.model;

public final class LatLngBounds {
    private LatLngBounds() {
    }
}
