// Stand-in for play-services-maps (see MapFragment).
package com.google.android.gms.maps;

public final class UiSettings {
    public void setMapToolbarEnabled(boolean enabled) {
    }
}
