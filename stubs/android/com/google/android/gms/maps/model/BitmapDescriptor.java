// Stand-in for play-services-maps (see com.google.android.gms.maps.MapFragment): a marker's image.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
}
