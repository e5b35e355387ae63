/*
 * Builds the search form from layout() and starts the screen returned by searchIntent(), two hooks
 * that subclasses override for other forms and result lists. Once location permission is held,
 * fillPlace reads a position and asks LocationAddress for its address. The address arrives through
 * a Handler and fills the place field. A search sends the query and the place, and sends the
 * coordinates only if the place still equals that looked-up address.
 */
package com.solritro.www.solritro.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import com.solritro.www.solritro.R;
import com.solritro.www.solritro.helper.LocationAddress;
import com.solritro.www.solritro.service.AppLocationService;

/**
 * Asks what to look for and where, with the place filled from the current position when one is
 * known, and lists the doctors of the chosen system of medicine nearest to it.
 */
public class SearchDoctor extends AppCompatActivity {
    private EditText query, location;
    /**
     * Empty coordinates mean no position is known; address stays null until the lookup answers.
     */
    private String latitude = "", longitude = "", address;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(layout());
        query = (EditText) findViewById(R.id.query);
        location = (EditText) findViewById(R.id.location);
        // When permission is already granted the field is filled at once; otherwise the permission
        // callback fills it after the user answers.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            fillPlace();
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 0);
        }
        findViewById(R.id.button_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String place = location.getText().toString().trim();
                // The position goes only with the address found for it, not with a typed place.
                boolean found = place.equals(address);
                // If the user leaves the looked-up place untouched, the coordinates go along;
                // after any edit, or before the lookup answers (a null address equals no text),
                // they are sent empty.
                startActivity(searchIntent().putExtra("Query", query.getText().toString().trim())
                        .putExtra("Location", place)
                        .putExtra("Latitude", found ? latitude : "").putExtra("Longitude", found ? longitude : ""));
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // fillPlace runs for any answer, granted or refused, and for any request code.
        fillPlace();
    }

    /** Takes the GPS position, else the network one, and puts its address in the place field. */
    private void fillPlace() {
        AppLocationService appLocationService = new AppLocationService(this);
        // GPS is asked first, and the network provider only when GPS gives no location.
        Location loc = appLocationService.getLocation(LocationManager.GPS_PROVIDER);
        if (loc == null) {
            loc = appLocationService.getLocation(LocationManager.NETWORK_PROVIDER);
        }
        if (loc != null) {
            // The coordinates are stored before the address arrives, but a search pressed in
            // between still sends none, because the place cannot yet equal address.
            latitude = String.valueOf(loc.getLatitude());
            longitude = String.valueOf(loc.getLongitude());
            LocationAddress.getAddressFromLocation(loc.getLatitude(), loc.getLongitude(), this, new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    // The Handler is created on the main thread in both callers, so the field is
                    // set on the UI thread.
                    address = msg.getData().getString("address").trim();
                    location.setText(address);
                }
            });
        }
    }

    /**
     * SearchHospital and SearchMedicals override this to use activity_search.
     */
    int layout() {
        return R.layout.activity_search_doctor;
    }

    Intent searchIntent() {
        // The system of medicine is read from the spinner at the moment of search.
        return new Intent(this, DoctorsList.class)
                .putExtra("SOM", ((Spinner) findViewById(R.id.som)).getSelectedItem().toString());
    }
}
