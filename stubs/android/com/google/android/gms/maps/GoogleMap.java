// Stand-in for play-services-maps (see MapFragment): keeps the markers and the camera's target, and shows the
// markers on the fragment's plain view.
package com.google.android.gms.maps;

import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {
    public static final int MAP_TYPE_NORMAL = 1;

    public interface OnMapClickListener {
        void onMapClick(LatLng point);
    }

    public interface OnMapLongClickListener {
        void onMapLongClick(LatLng point);
    }

    TextView view;
    private final List<MarkerOptions> markers = new ArrayList<>();
    private final UiSettings settings = new UiSettings();
    private LatLng target = new LatLng(0, 0);
    private OnMapClickListener clickListener;

    GoogleMap() {
    }

    public UiSettings getUiSettings() {
        return settings;
    }

    public void setMapType(int type) {
    }

    public void setMyLocationEnabled(boolean enabled) {
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        clickListener = listener;
    }

    public void setOnMapLongClickListener(OnMapLongClickListener listener) {
    }

    public void addMarker(MarkerOptions marker) {
        markers.add(marker);
        show();
    }

    public void clear() {
        markers.clear();
        show();
    }

    public void moveCamera(CameraUpdate update) {
        target = update.target;
    }

    public void animateCamera(CameraUpdate update) {
        target = update.target;
    }

    void click() {
        if (clickListener != null) clickListener.onMapClick(target);
    }

    private void show() {
        StringBuilder text = new StringBuilder();
        for (MarkerOptions m : markers)
            text.append("\u25CF ").append(m.getPosition().latitude).append(", ").append(m.getPosition().longitude)
                    .append(m.getTitle() == null ? "" : "  " + m.getTitle()).append('\n');
        if (view != null) view.setText(text);
    }
}
