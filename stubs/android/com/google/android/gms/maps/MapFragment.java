// Stand-in for Play services' map fragment (play-services-maps): its map is drawn by the Play services app,
// which a phone has and this host has not. A plain view lists the markers; a tap on it is a click on the map
// at the camera's target. Only the members the app calls.
package com.google.android.gms.maps;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class MapFragment extends Fragment {

    private final GoogleMap map = new GoogleMap();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TextView view = new TextView(inflater.getContext());
        view.setBackgroundColor(0xFFE8E4D8);
        view.setTextColor(0xFF424242);
        view.setPadding(24, 24, 24, 24);
        view.setOnClickListener(v -> map.click());
        map.view = view;
        return view;
    }

    public void getMapAsync(final OnMapReadyCallback callback) {
        new android.os.Handler(android.os.Looper.getMainLooper()).post(() -> callback.onMapReady(map));
    }
}
