/*
 * Lets the user pick a place on a Google map, or shows a preset place read-only, depending on the
 * "editable" extra. Startup checks Play services and loads the map asynchronously. onMapReady then
 * asks for coarse location permission when needed, and map setup runs either there or in
 * onRequestPermissionsResult with the same steps. A map tap (enabled only in editable mode)
 * reverse-geocodes the point, and a submitted search forward-geocodes text; both store
 * selectedLatLng and address, which the accept button returns to the caller as extras. Without a
 * preset point, LocationFinder is started with this activity as its LocationCallback, and a fix
 * arrives in onLocationFound.
 */
package com.bellarel.app;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.view.MenuItemCompat;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.io.IOException;
import java.util.List;

import task.BackgroundTask;
import task.LocationFinder;
import util.AppLog;
import util.LocationCallback;
import util.StringUtils;

@SuppressLint("NewApi")
public class BuscarLocalizacion extends AppCompatActivity implements
        OnMapReadyCallback,
        GoogleMap.OnMapClickListener,
        GoogleMap.OnMapLongClickListener,
        LocationCallback,
        SearchView.OnQueryTextListener
{
    private GoogleMap map;
    private MapFragment mapFragment;
    /**
     * The chosen point returned on accept. It is null until a tap, a search result or a location
     * fix sets it.
     */
    private LatLng selectedLatLng = null;
    /**
     * The preset point from the extras. 0.0 for both means there is no preset, which triggers a
     * device location lookup instead of a fixed marker.
     */
    private double latitude, longitude;
    /**
     * True unless the "editable" extra says otherwise. False turns the screen into a viewer whose
     * accept button opens an external map app.
     */
    private boolean editable;
    private SearchView searchView;
    private Activity activity;
    private LinearLayout acceptLayout;
    private TextView addressTextView, subtitleTextView;
    /**
     * Text shown on screen and returned as "direccion". It starts from the extra and is replaced
     * by each geocoded result.
     */
    private String address;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.buscar_localizacion_activity);

        editable = true;

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getResources().getString(R.string.mapa));

        activity = this;

        // Extras are read in order inside one try. If getExtras is null, or latitud or longitud is
        // not a parseable string (getString gives null for a non-string value, and parseDouble
        // rejects it), every extra after that point keeps its default.
        try {
            Bundle bundle = getIntent().getExtras();
            if (bundle.containsKey("latitud")) {
                latitude = Double.parseDouble(bundle.getString("latitud"));
            }
            if (bundle.containsKey("longitud")) {
                longitude = Double.parseDouble(bundle.getString("longitud"));
            }
            if (bundle.containsKey("editable")) {
                editable = bundle.getBoolean("editable");
            }
            if (bundle.containsKey("direccion")) {
                address = bundle.getString("direccion");
            }

        } catch (Exception e) {}
        AppLog.log("datoslocalizacion", latitude+" "+longitude);

        addressTextView = findViewById(R.id.direccion);
        subtitleTextView = findViewById(R.id.direccion_subtitulo);
        acceptLayout = findViewById(R.id.aceptar);
        acceptLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // In read-only mode the preset point is handed to any app that handles geo: URIs;
                // the q parameter asks that app to place a pin there.
                if (!editable) {
                    startActivity(new Intent(android.content.Intent.ACTION_VIEW,
                            Uri.parse("geo:"+latitude+","+longitude+"?q="+latitude+","+longitude)));
                }else{
                    // Requires selectedLatLng to be set before accept is pressed.
                    Intent intent = new Intent();
                    intent.putExtra("direccion", address);

                    String lat = selectedLatLng.latitude+"";
                    String lon = selectedLatLng.longitude+"";
                    // Coordinates are cut to their first 9 characters: 40.41677543 becomes
                    // 40.416775 and -3.7037902 becomes -3.703790. A shorter string such as 40.5
                    // makes substring throw. The catch then writes both full strings, overwriting
                    // any truncated latitud already put.
                    try {
                        intent.putExtra("latitud", lat.substring(0, 9) + "");
                        intent.putExtra("longitud", lon.substring(0, 9) + "");
                    }catch (Exception e){
                        intent.putExtra("latitud", lat + "");
                        intent.putExtra("longitud", lon+ "");
                    }
                    // RESULT_OK, with direccion, latitud and longitud as strings, goes back to the
                    // activity that started this one for a result.
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }
        });

        // Play services are checked before the map is requested. If they fail, a resolvable error
        // shows a dialog and getMapAsync is never called, so onMapReady is not triggered from
        // here.
        final GoogleApiAvailability availability = GoogleApiAvailability.getInstance();
        mapFragment = (MapFragment) getFragmentManager().findFragmentById(R.id.map);
        int result = availability.isGooglePlayServicesAvailable(getApplicationContext());
        if (result == ConnectionResult.SUCCESS) {
            // onMapReady runs once the map has loaded.
            mapFragment.getMapAsync(this);
        } else {
            if (availability.isUserResolvableError(result)) {
                availability.getErrorDialog(this, result, 1972)
                        .show();
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.buscar_localizacion_activity, menu);

        final MenuItem searchItem = menu.findItem(R.id.action_search);
        searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
        // Keeps the search field expanded in the action bar instead of collapsed to an icon.
        searchView.setIconifiedByDefault(false);
        if (searchView != null)
        {
            // Colours of the search text field
            final TextView searchTextView = (EditText) searchView.findViewById(R.id.search_src_text);
            searchTextView.setHintTextColor(Color.LTGRAY);
            searchTextView.setTextColor(ContextCompat.getColor(this, R.color.blanco));
            searchView.setQueryHint(getResources().getString((R.string.ejemplo_lugar)));

            // Only submits reach the geocoder, because onQueryTextChange ignores typing.
            searchView.setOnQueryTextListener(this);
        }
        searchView.setSubmitButtonEnabled(false);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    @SuppressLint("MissingPermission")
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Request code 1 matches the coarse location request made in onMapReady.
        switch (requestCode) {
            case 1: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Repeats the setup from the else branch of onMapReady, so the two must be
                    // changed together. If permission is denied, nothing is set up: no tap
                    // listeners, no marker and no location lookup.
                    if (map != null) {
                        if (editable) {
                            map.setOnMapClickListener(this);
                            map.setOnMapLongClickListener(this);
                            map.setMyLocationEnabled(true);
                        }
                        // 0.0 for both coordinates means no preset point, so the device position
                        // is looked up instead.
                        if (latitude == 0.0 && longitude == 0.0) {
                            new LocationFinder(this, this).start();
                        } else {
                            final MarkerOptions markerOptions = new MarkerOptions();
                            markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.marker_maps));
                            markerOptions.position(new LatLng(latitude, longitude));
                            markerOptions.draggable(false);
                            map.addMarker(markerOptions);

                            map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(latitude, longitude), 12f));

                            // Read-only mode shows the address bar at once with a prompt, since no
                            // tap will ever reveal it.
                            if (!editable) {
                                acceptLayout.setVisibility(View.VISIBLE);
                                addressTextView.setText(address);
                                subtitleTextView.setText(getString(R.string.pulsa_mapas));
                            }
                        }
                    }
                    return;
                }
            }
        }
    }

    @Override
    public void onMapReady(GoogleMap map) {
        // Stores the map. The handlers below check map for null because they can run before it is
        // set.
        this.map = map;
        this.map.getUiSettings().setMapToolbarEnabled(false);
        this.map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        this.map.getUiSettings().setMapToolbarEnabled(false);
        this.map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        // Location setup runs only with Play services. It also needs coarse location permission,
        // except to show a preset point read-only; without it, setup is deferred to
        // onRequestPermissionsResult.
        if (checkGooglePlayServices()) {
            // For example, editable false with a preset of 40.4, -3.7 goes straight to the else
            // branch without permission. Editable false with 0.0, 0.0 still asks, because the
            // device position is needed.
            if (ContextCompat.checkSelfPermission(activity,
                    Manifest.permission.ACCESS_COARSE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED && (editable || latitude == 0.0 && longitude == 0.0)) {
                // When the system says a rationale should be shown, a custom yes/no dialog
                // explains why. Only its yes box sends the permission request; no just closes the
                // dialog and leaves the map without setup.
                if (ActivityCompat.shouldShowRequestPermissionRationale(activity,
                        Manifest.permission.ACCESS_COARSE_LOCATION)) {

                    final Dialog dialog = new Dialog(BuscarLocalizacion.this);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(R.layout.popup_pregunta);
                    dialog.setCancelable(true);
                    TextView title = dialog.findViewById(R.id.titulo_popup);
                    title.setText(getString(R.string.atencion));
                    TextView msg = dialog.findViewById(R.id.mensaje_popup);
                    msg.setText(R.string.msg_permiso_localizacion);
                    FrameLayout noBox = (FrameLayout) dialog.findViewById(R.id.no);
                    final TextView no = (TextView) dialog.findViewById(R.id.txt_bt_no);
                    noBox.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                    no.setTextColor(getResources().getColor(R.color.grisSilverChalice));
                    FrameLayout siBox = (FrameLayout) dialog.findViewById(R.id.si);
                    siBox.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            ActivityCompat.requestPermissions(activity,
                                    new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, 1);
                        }
                    });
                    dialog.show();
                } else {
                    // Asks directly; the answer arrives in onRequestPermissionsResult with code 1.
                    ActivityCompat.requestPermissions(activity,
                            new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, 1);
                }
            } else {
                // Reached with permission granted, or in read-only mode with a preset point. In
                // the read-only case editable is false, so setMyLocationEnabled, which needs the
                // permission, is not called.
                if (editable) {
                    map.setOnMapClickListener(this);
                    map.setOnMapLongClickListener(this);
                    map.setMyLocationEnabled(true);
                }
                if (latitude == 0.0 && longitude == 0.0) {
                    new LocationFinder(this, this).start();
                } else {
                    final MarkerOptions markerOptions = new MarkerOptions();
                    markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.marker_maps));
                    markerOptions.position(new LatLng(latitude, longitude));
                    markerOptions.draggable(false);
                    map.addMarker(markerOptions);

                    map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(latitude, longitude), 12f));

                    if (!editable) {
                        acceptLayout.setVisibility(View.VISIBLE);
                        addressTextView.setText(address);
                        subtitleTextView.setText(getString(R.string.pulsa_mapas));
                    }
                }
            }
        }

    }

    /**
     * Forward-geocodes the submitted text to at most one address, clears the map and marks the
     * result as the new selection.
     */
    private class GeocodeTask extends BackgroundTask<String, Void, List<Address>> {

        @Override
        protected List<Address> doInBackground(String... params) {
            Geocoder geocoder = new Geocoder(getBaseContext());
            List<Address> addresses = null;
            try {
                // An IOException leaves addresses null, which onPostExecute reports as no results.
                addresses = geocoder.getFromLocationName(params[0], 1);
            } catch (IOException e) {
                e.printStackTrace();
            }
            return addresses;
        }

        @Override
        protected void onPostExecute(List<Address> addresses) {
            // An empty list is not null, so it clears the map and shows no toast, leaving the
            // earlier selection in place.
            if (addresses == null) {
                Toast.makeText(getBaseContext(), getString(R.string.noresultados), Toast.LENGTH_SHORT).show();
            } else if (map != null) {
                map.clear();
                for (int i = 0; i < addresses.size(); i++) {
                    Address address = addresses.get(i);
                    LatLng latLng = new LatLng(address.getLatitude(), address.getLongitude());
                    String addressText = "";
                    if (StringUtils.isNotEmpty(address.getAddressLine(1))) {
                        addressText =  ", " + address.getAddressLine(1);
                    }
                    if (StringUtils.isNotEmpty(address.getAddressLine(2))) {
                        addressText = addressText + ", " + address.getAddressLine(2);
                    }
                    addressText = String.format("%s%s",address.getMaxAddressLineIndex() >= 0 ? address.getAddressLine(0) : "", addressText);

                    MarkerOptions markerOptions = new MarkerOptions();
                    markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.marker_maps));
                    markerOptions.position(latLng);
                    markerOptions.title(addressText);
                    // Each result replaces selectedLatLng and address, so with several results the
                    // last would win, while the camera moves only to the first.
                    selectedLatLng = latLng;
                    map.addMarker(markerOptions);
                    acceptLayout.setVisibility(View.VISIBLE);
                    if (i == 0) {
                        map.animateCamera(CameraUpdateFactory.newLatLng(latLng));
                    }

                    BuscarLocalizacion.this.address = addressText;
                    addressTextView.setText(addressText);
                }
            }
        }
    }

    /**
     * Returns true only when Play services are usable. Otherwise it shows the resolution dialog if
     * the error is resolvable, or logs and finishes the activity if the device cannot use them.
     */
    private boolean checkGooglePlayServices() {
        final GoogleApiAvailability availability = GoogleApiAvailability.getInstance();
        int result = availability.isGooglePlayServicesAvailable(this);
        if (result != ConnectionResult.SUCCESS) {
            if (availability.isUserResolvableError(result)) {
                availability.getErrorDialog(this, result, 1972)
                        .show();
            } else {
                AppLog.log("This device is not supported.");
                finish();
            }
            return false;
        }
        return true;
    }

    @Override
    public boolean onQueryTextSubmit(String query)
    {
        // Null or empty text is ignored; text made only of spaces is still sent to the geocoder.
        if (!(query == null || query.equals(""))) {
            new GeocodeTask().execute(query);
        }
        return false;
    }

    @Override
    public void onMapClick(final LatLng latLng)
    {
        // Reverse-geocodes the point to at most one address off the UI thread, then shows it,
        // marks the point and makes it the selection. selectedLatLng and address change only when
        // an address comes back.
        if (map != null) {
            AppLog.log("New marker added@" + latLng.toString());
            // The old marker is removed at once, before the lookup. If the lookup then fails, the
            // previous selectedLatLng and address remain even though no marker shows.
            map.clear();

            new BackgroundTask<Void, Void, List<Address>>() {
                @Override
                protected List<Address> doInBackground(Void... params) {
                    Geocoder geocoder = new Geocoder(getBaseContext());
                    List<Address> addresses = null;
                    try {
                        // Asks for at most one address at the tapped coordinates; any exception
                        // leaves the list null.
                        addresses = geocoder.getFromLocation(
                                latLng.latitude,
                                latLng.longitude, 1);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return addresses;
                }

                @Override
                protected void onPostExecute(List<Address> addresses) {
                    if (addresses == null) {
                        Toast.makeText(getBaseContext(), getString(R.string.noresultados), Toast.LENGTH_SHORT).show();
                    } else {
                        // Each returned address updates the address text and accept bar and adds a
                        // marker. With maxResults 1 there is at most one pass, and an empty list
                        // changes nothing.
                        for (int i = 0; i < addresses.size(); i++) {
                            Address address = addresses.get(i);
                            String addressText = "";
                            if (StringUtils.isNotEmpty(address.getAddressLine(1))) {
                                addressText =  ", " + address.getAddressLine(1);
                            }
                            if (StringUtils.isNotEmpty(address.getAddressLine(2))) {
                                addressText = addressText + ", " + address.getAddressLine(2);
                            }
                            addressText = String.format("%s%s",address.getMaxAddressLineIndex() >= 0 ? address.getAddressLine(0) : "", addressText);
                            AppLog.log("asdsadsa",addressText+"");
                            BuscarLocalizacion.this.address = addressText;
                            addressTextView.setText(addressText);
                            acceptLayout.setVisibility(View.VISIBLE);

                            // The marker sits at the tapped point, not at the geocoded address's
                            // own coordinates.
                            MarkerOptions markerOptions = new MarkerOptions();
                            markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.marker_maps));
                            markerOptions.position(latLng);
                            markerOptions.draggable(false);
                            map.addMarker(markerOptions);

                            selectedLatLng = latLng;
                        }
                    }
                }
            }.execute();
        }
    }

    @Override
    public void onMapLongClick(LatLng latLng)
    {
        if (map != null) {
            // A long press only pans the camera to the point; it changes neither the marker nor
            // the selection.
            map.animateCamera(CameraUpdateFactory.newLatLng(latLng));
        }
    }

    @Override
    public void onLocationFound(android.location.Location location)
    {
        // Centres the map at zoom 12 on the fix, replaces any marker and selects the point, but
        // leaves the address and the accept bar unchanged.
        if (map != null) {
            map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(location.getLatitude(), location.getLongitude()), 12f));
            map.clear();


            com.google.android.gms.maps.model.LatLng latLng = new com.google.android.gms.maps.model.LatLng(location.getLatitude(), location.getLongitude());
            MarkerOptions markerOptions = new MarkerOptions();
            markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.marker_maps));
            markerOptions.position(latLng);
            markerOptions.draggable(false);
            map.addMarker(markerOptions);

            selectedLatLng = latLng;

        }
    }

    @Override
    public void onNothing() {}

    @Override
    public boolean onQueryTextChange(String query) {
        // Typing never triggers geocoding.
        return false;
    }

}
