/*
 * Shows a map centred on the device's network location and returns that position to the caller.
 * When the map is ready, fetchCurrentLocation asks for fine location if neither fine nor coarse is
 * granted, then subscribes to network-provider updates. Each update places a marker and moves the
 * camera there. Register location returns the last latitude and longitude with RESULT_OK, and
 * Cancel finishes with RESULT_CANCELED.
 */
package com.branerix.ln.resourceassignments.activities;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.branerix.ln.resourceassignments.AnalyticsService;
import com.branerix.ln.resourceassignments.R;
import com.branerix.ln.resourceassignments.utils.Utils;

public class MapsActivity extends BaseActivity implements OnMapReadyCallback, View.OnClickListener {

    private GoogleMap mMap;
    private CameraPosition cameraPosition;
    private LocationManager locationManager;
    /** Removed at destroy, so no update reaches a finished screen. */
    private LocationListener locationListener;
    /**
     * Last reported coordinates. Both stay 0.0 until the first update, and that is what Register
     * location returns if pressed earlier.
     */
    double latitude;
    double longitude;
    private LatLng latLng;
    private MarkerOptions marker;
    private static final String TAG = "MapsActivity";
    private Button registerLocation, cancel;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_maps);
        Utils.trackLogThread("Maps Activity");
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        // getMapAsync calls onMapReady later, and location fetching starts there, so mMap is set
        // before any update uses it.
        mapFragment.getMapAsync(this);
        registerLocation = findViewById(R.id.registerLocation);
        registerLocation.setOnClickListener(this);
        cancel = findViewById(R.id.cancel);
        cancel.setOnClickListener(this);
        AnalyticsService.getInstance().trackPage("Map View Screen - Android",getLifecycle());
    }


    /**
     * Request code that links the permission prompt to onRequestPermissionsResult.
     */
    private static final int PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION = 256;

    private void fetchCurrentLocation() {

        try {

            Utils.trackLogThread("fetch current location called");

            locationManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
            // Prompts only on API 23 and above when both fine and coarse are denied. It asks for
            // fine only and returns; onRequestPermissionsResult retries after a grant.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(MapsActivity.this,
                        new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                        PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION);
                return;
            }
            showProgress();
            // Updates arrive at most every 1000 ms and after a move of at least 1 metre. The
            // listener is kept in the field so onDestroy can remove it.
            locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 1000, 1, locationListener = new LocationListener() {
                @Override
                public void onLocationChanged(Location location) {
                    Utils.trackLogThread("IN ON LOCATION CHANGE, latitude=" + location.getLatitude() + ", longitude="
                            + location.getLongitude());
                    latitude = location.getLatitude();
                    longitude = location.getLongitude();
                    latLng = new LatLng(latitude, longitude);
                    marker = new MarkerOptions().position(latLng).title(getResources().getString(R.string.youAreHere));
                    marker.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_ROSE));
                    mMap.addMarker(marker);
                    cameraPosition = new CameraPosition.Builder().target(new LatLng(latitude, longitude)).build();
                    CameraUpdate update = CameraUpdateFactory.newLatLng(new LatLng(latitude, longitude));
                    // The camera jumps to the point and then animates to zoom level 15. Disabling
                    // all gestures keeps the view fixed on the shown location.
                    CameraUpdate zoom = CameraUpdateFactory.zoomTo(15);
                    mMap.moveCamera(update);
                    mMap.animateCamera(zoom);
                    mMap.getUiSettings().setAllGesturesEnabled(false);
                    mMap.setMapType(GoogleMap.MAP_TYPE_TERRAIN);
                    dismissProgress();
                }

                @Override
                public void onStatusChanged(String provider, int status, Bundle extras) {
                    dismissProgress();
                }

                @Override
                public void onProviderEnabled(String provider) {
                    dismissProgress();
                }

                @Override
                public void onProviderDisabled(String provider) {
                    dismissProgress();
                }
            });
        } catch (Exception e) {
            // Any exception in this method hides progress and shows a short toast.
            dismissProgress();
            Toast.makeText(this, "unable to fetch location", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        if (locationManager != null && locationListener != null) {
            locationManager.removeUpdates(locationListener);
        }
        super.onDestroy();
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        Utils.trackLogThread("on Maps Ready called");
        mMap = googleMap;
        fetchCurrentLocation();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {
            case PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION: {
                // Retries only when the first result is granted. A denial leaves the map without a
                // location, and no further prompt follows.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    fetchCurrentLocation();
                }
            }
        }
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.cancel:
                Utils.trackLogThread("Clicked Cancel");
                setResult(RESULT_CANCELED);
                finish();
                break;
            case R.id.registerLocation:
                Utils.trackLogThread("Clicked Register location");
                AnalyticsService.getInstance().trackPageEvent("Register Location clicked- Android");
                // Reuses the launching intent as the result, so the caller gets back its own
                // extras plus latitude and longitude.
                Intent intent = getIntent();
                intent.putExtra("latitude", latitude);
                intent.putExtra("longitude", longitude);
                setResult(RESULT_OK, intent);
                finish();
                break;
        }
    }
}
