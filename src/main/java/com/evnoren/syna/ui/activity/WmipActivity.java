/*
 * Looks up the public address on a worker thread and shows it as text and as a map position.
 * lookup starts IpLookupTask unless one is running; showDetails and showError end a lookup, each
 * clearing busy. The map arrives asynchronously, so both the map callback and showDetails call
 * showPlace, which moves the camera only once googleMap and place are both set, whichever comes
 * last.
 */
package com.evnoren.syna.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;


import base.BaseSettingsActivity;
import com.evnoren.syna.R;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;

import ads.IpLookupTask;

/**
 * What is my IP: the public address with its place and network, and the place on a map.
 */
public class WmipActivity extends BaseSettingsActivity {
    public GoogleMap googleMap;
    public View rootLayout;
    public View bottomPanel;
    public TextView detailsText;
    public LatLng place;
    /**
     * Shared with the worker thread: its busy flag and its activity link are set from here.
     */
    public final IpLookupTask ipLookupTask = new IpLookupTask();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wmip_activity);
        setTitle(R.string.what_is_my_ip);
        rootLayout = findViewById(R.id.wmip_root);
        bottomPanel = findViewById(R.id.wmip_panel);
        detailsText = findViewById(R.id.wmip_details);
        ((MapView) findViewById(R.id.wmip_map)).getMapAsync(map -> {
            googleMap = map;
            showPlace();
        });
        findViewById(R.id.wmip_refresh).setOnClickListener(v -> lookup());
        ipLookupTask.activity = this;
        lookup();
    }

    public void lookup() {
        // While a lookup runs, refresh taps are ignored, so only one thread runs at a time.
        if (ipLookupTask.busy) return;
        ipLookupTask.busy = true;
        detailsText.setText(R.string.what_is_my_ip);
        new Thread(ipLookupTask, "IpLookup").start();
    }

    public void showDetails(IpLookupTask.IpDetails details) {
        ipLookupTask.busy = false;
        StringBuilder text = new StringBuilder();
        line(text, "IP", details.ipAddress);
        line(text, "IPv6", details.traceIp);
        line(text, "Country", details.country);
        line(text, "Region", details.region);
        line(text, "City", details.city);
        line(text, "Postal code", details.postalCode);
        line(text, "Continent", details.continent);
        line(text, "Network", details.organizationName);
        line(text, "ASN", details.autonomousSystemNumber);
        // trim drops the newline after the last line.
        detailsText.setText(text.toString().trim());
        // A null or non-numeric coordinate throws; place becomes null and the map stays where it
        // is.
        try {
            place = new LatLng(Double.parseDouble(details.latitude), Double.parseDouble(details.longitude));
        } catch (Exception ignored) {
            place = null;
        }
        showPlace();
    }

    /** Moves the map to the place once both the map and the place are there. */
    public void showPlace() {
        if (googleMap != null && place != null) {
            // Zoom 10 on the parsed coordinates.
            googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(place, 10f), new MapCameraCallback(this));
        }
    }

    private static void line(StringBuilder text, String label, String value) {
        // Null or empty values leave no line; for example an empty city gives no "City:" line.
        if (value != null && !value.isEmpty()) text.append(label).append(": ").append(value).append('\n');
    }

    public void showError(Exception error) {
        ipLookupTask.busy = false;
        // A null message shows as "Failed: null".
        detailsText.setText("Failed: " + error.getMessage());
    }
}
