/*
 * Edits a hospital's profile. Values saved locally through SQLiteHandler fill the form, and an
 * empty address is prefilled by reverse-geocoding the device's GPS or network location. The submit
 * button passes the trimmed text of each field to updateData, together with the tpa choice and the
 * coordinates held in fields. updateData posts them with Volley. On a success reply the server's
 * copy of the profile is stored through SQLiteHandler and the screen closes; otherwise a toast
 * explains, and the progress dialog covers the length of each request.
 */
package com.solritro.www.solritro.activity;

import android.app.ProgressDialog;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.solritro.www.solritro.R;
import com.solritro.www.solritro.app.AppConfig;
import com.solritro.www.solritro.app.AppController;
import com.solritro.www.solritro.data.HospitalProfile;
import com.solritro.www.solritro.helper.SQLiteHandler;
import com.solritro.www.solritro.helper.SessionManager;
import com.solritro.www.solritro.service.AppLocationService;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own spinner listener, so onItemSelected keeps the tpa field in step with the
 * chosen item; that field, not the spinner, is what submit sends.
 */
public class SetHospitalProfile extends AppCompatActivity implements AdapterView.OnItemSelectedListener{
    private SessionManager sessionManager;
    private SQLiteHandler sqLiteHandler;

    private ProgressDialog pDialog;
    private EditText inputAddress, inputSpecialities, inputAmenities, inputContact, inputContact_no, inputFax, inputWebsite, inputServices;
    private Spinner inputTpa;
    /**
     * These hold the stored values only long enough to fill the views. The click handler reads
     * fresh text from the views, so of these only tpa, longitude and latitude reach the server.
     */
    private String address, specialities, amenities, tpa, contact, contact_no, fax, website, services;
    /**
     * Boxed values that String.valueOf in the click handler turns into text, for example 20.5
     * becomes "20.5"; 0.0 stands for no known position.
     */
    private Double longitude, latitude;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        pDialog = new ProgressDialog(this);
        // Not cancelable, so the user cannot dismiss it while a request is in flight; only
        // hideDialog removes it.
        pDialog.setCancelable(false);

        try {
            sessionManager = new SessionManager(this);
            sqLiteHandler = SQLiteHandler.getInstance(SetHospitalProfile.this);
            HospitalProfile hospitalProfile = sqLiteHandler.getHospitalProfData();

            // A null result is treated as no saved profile, so every text field starts empty and
            // the location lookup below will run.
            if (hospitalProfile == null) {
                address = "";
                specialities = "";
                amenities = "";
                services = "";
                tpa = "";
                contact = "";
                contact_no = "";
                fax = "";
                website = "";
                longitude = 0.0;
                latitude = 0.0;
            } else {
                address = hospitalProfile.getAddress();
                specialities = hospitalProfile.getSpecialities();
                amenities = hospitalProfile.getAmenities();
                services = hospitalProfile.getServices();
                tpa = hospitalProfile.getTpa();
                contact = hospitalProfile.getContact();
                contact_no = hospitalProfile.getContact_no();
                fax = hospitalProfile.getFax();
                website = hospitalProfile.getWebsite();
                // Coordinates are stored as strings. An empty or non-numeric one counts as no fix,
                // 0.0, as with no stored profile, and the views below are still bound.
                try {
                    longitude = Double.parseDouble(hospitalProfile.getLongitude());
                    latitude = Double.parseDouble(hospitalProfile.getLatitude());
                } catch (Exception e) {
                }
            }


            // The layout is set only after the values are loaded, and each view must be found
            // before setText is called on it.
            setContentView(R.layout.set_hospital_profile);
            inputAddress = (EditText) findViewById(R.id.address);
            inputSpecialities = (EditText) findViewById(R.id.specialities);
            inputAmenities = (EditText) findViewById(R.id.amenities);
            inputServices = (EditText) findViewById(R.id.services);
            inputTpa = (Spinner) findViewById(R.id.tpa);
            inputContact = (EditText) findViewById(R.id.contact);
            inputContact_no = (EditText) findViewById(R.id.contact_no);
            inputFax = (EditText) findViewById(R.id.fax);
            inputWebsite = (EditText) findViewById(R.id.website);

            inputAddress.setText(address);
            inputSpecialities.setText(specialities);
            inputAmenities.setText(amenities);
            inputServices.setText(services);
            inputContact.setText(contact);
            inputContact_no.setText(contact_no);
            inputFax.setText(fax);
            inputWebsite.setText(website);

            // The spinner starts at the stored value (position 0, "Yes", when none). tpa is then
            // set by onItemSelected.
            inputTpa.setOnItemSelectedListener(this);

            List<String> categories = new ArrayList<String>();
            categories.add("Yes");
            categories.add("No");

            ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item,categories);
            dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

            inputTpa.setAdapter(dataAdapter);
            // indexOf gives 0 for "Yes", 1 for "No" and -1 for anything else, such as an empty
            // string. Math.max clamps -1 to 0, so setSelection never gets a negative position.
            inputTpa.setSelection(Math.max(0, categories.indexOf(tpa)));
        }catch (Exception e){
            // Any failure while loading or binding shows a brief toast with the exception's
            // message; onCreate then goes on to the location lookup and the submit button.
            Toast.makeText(SetHospitalProfile.this, "E11 " + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
        // Runs only when no address was stored, so a saved address is never replaced by the
        // device's position.
        if(address.equals("") ){
            try {
                AppLocationService appLocationService = new AppLocationService(SetHospitalProfile.this);

                // GPS wins whenever it returns a fix. The network reading is used only when GPS
                // gave null, so with GPS null and network at 10.0, 20.0, those become the
                // coordinates.
                Location gpsLocation = appLocationService.getLocation(LocationManager.GPS_PROVIDER);
                if (gpsLocation != null) {
                    latitude = gpsLocation.getLatitude();
                    longitude = gpsLocation.getLongitude();
                }
                Location nwLocation = appLocationService.getLocation(LocationManager.NETWORK_PROVIDER);
                if (gpsLocation == null && nwLocation != null) {
                    latitude = nwLocation.getLatitude();
                    longitude = nwLocation.getLongitude();
                }

                // Both values must be non-zero before geocoding. With no fix from either provider,
                // the stored or default 0.0 skips the lookup and the field stays empty.
                if (latitude != 0.0 && longitude != 0.0) {
                    Geocoder geocoder = new Geocoder(SetHospitalProfile.this, Locale.getDefault());
                    try {
                        // Asks for at most one result. An empty list makes get(0) throw, and the
                        // outer catch reports it as a toast instead of filling the field.
                        List<Address> listAddresses = geocoder.getFromLocation(latitude, longitude, 1);

                        String address1 = listAddresses.get(0).getAddressLine(0);
                        String city = listAddresses.get(0).getLocality();
                        String state = listAddresses.get(0).getAdminArea();
                        String country = listAddresses.get(0).getCountryName();
                        String postalCode = listAddresses.get(0).getPostalCode();
                        String knownName = listAddresses.get(0).getFeatureName();

                        // Joins the street line, city, state and postal code with commas; a
                        // missing part appears as the text "null" because of string concatenation.
                        inputAddress.setText(address1+", "+city+", "+state+", "+postalCode);
                    } catch (IOException e) {

                    }
                }
            }catch (Exception e){
                Toast.makeText(SetHospitalProfile.this, "Eeeee "+e.getMessage(), Toast.LENGTH_SHORT).show();
            }
        }

        Button bttn_next = (Button) findViewById(R.id.button_submit);
        bttn_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The session's profile uuid is what goes out under the hospital_id key.
                String uuid = sessionManager.getProfileUuid();
                String address = inputAddress.getText().toString().trim();
                String specialities = inputSpecialities.getText().toString().trim();
                String amenities = inputAmenities.getText().toString().trim();
                String services = inputServices.getText().toString().trim();
                String contact = inputContact.getText().toString().trim();
                String contact_no = inputContact_no.getText().toString().trim();
                String fax = inputFax.getText().toString().trim();
                String website = inputWebsite.getText().toString().trim();

                // View text is trimmed before sending, so "  Cardiology " goes out as
                // "Cardiology". tpa and both coordinates come from the activity's fields rather
                // than the views.
                updateData(uuid,address,specialities,amenities,services,contact,contact_no,fax,website,tpa,""+String.valueOf(longitude),""+String.valueOf(latitude));
            }
        });
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Only the view with id tpa is handled; any other adapter view, or an item other than
        // "Yes" or "No", leaves tpa unchanged.
        switch (((Spinner) parent).getId()) {
            case R.id.tpa:
                switch (parent.getItemAtPosition(position).toString()) {
                    case "Yes":
                        tpa = "Yes";
                        break;
                    case "No":
                        tpa = "No";
                        break;
                }
                break;
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }

    /**
     * The arguments are final because the anonymous request reads them later in getParams, when
     * Volley builds the POST body; the request runs only after it is added to the shared queue at
     * the end.
     */
    private void updateData(final String hospital_id, final String address, final String specialities, final String amenities, final String services, final String contact, final String contact_no,
                          final String fax, final String website,final String tpa,final String longitude, final String latitude) {
        String tag_string_req = "req_register";
        pDialog.setMessage("Updating ... ");
        showDialog();

        StringRequest strReq = new StringRequest(Request.Method.POST, AppConfig.URL_EDIT_HOSPITAL_PROF_DATA, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                hideDialog();

                try {
                    // Expects an object with a boolean "error". When it is false, "data" must
                    // carry all eleven profile keys; when it is true, "error_msg" holds the text
                    // to show.
                    JSONObject jObj = new JSONObject(response);
                    boolean error = jObj.getBoolean("error");
                    if (!error) {
                        JSONObject details = jObj.getJSONObject("data");
                        String address = details.getString("address");
                        String specialities = details.getString("specialities");
                        String amenities = details.getString("amenities");
                        String services = details.getString("services");
                        String contact = details.getString("contact");
                        String contact_no = details.getString("contact_no");
                        String fax = details.getString("fax");
                        String website = details.getString("website");
                        String tpa = details.getString("tpa");
                        String longitude = details.getString("longitude");
                        String latitude = details.getString("latitude");

                        // The values stored locally are those the server returned, not the ones
                        // typed, so the next visit shows the server's copy.
                        sqLiteHandler.addHospitalProfileData(address,specialities,amenities,services,contact,contact_no,fax,website,tpa,longitude,latitude);
                        Toast.makeText(getApplicationContext(), "Updated successfully", Toast.LENGTH_LONG).show();
                        // The screen closes only on success; on a server error it stays open with
                        // the typed values so the user can submit again.
                        finish();
                    } else {
                        String errorMsg = jObj.getString("error_msg");
                        Toast.makeText(getApplicationContext(), errorMsg, Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    // A reply that is not the expected JSON, or that lacks a key, is only logged;
                    // the dialog is already hidden and the user sees no message.
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                String message = null;
                // NetworkError and AuthFailureError get their own messages; every other Volley
                // failure, such as a timeout or a server error, shows "Retry".
                if (error instanceof NetworkError) {
                    message = "Network unavailable";
                } else if (error instanceof AuthFailureError) {
                    message = "Authentication problems";
                } else {
                    message="Retry";
                }
                Toast.makeText(getApplicationContext(),message, Toast.LENGTH_LONG).show();
                hideDialog();
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("hospital_id", hospital_id);
                params.put("address", address);
                params.put("specialities", specialities);
                params.put("amenities", amenities);
                params.put("services", services);
                params.put("contact", contact);
                params.put("contact_no", contact_no);
                params.put("fax", fax);
                params.put("website", website);
                params.put("tpa", tpa);
                params.put("longitude", longitude);
                params.put("latitude", latitude);
                return params;
            }

        };
        AppController.getInstance().addToRequestQueue(strReq, tag_string_req);
    }

    /**
     * The isShowing checks let these be called in any order, or twice, without showing a second
     * dialog or dismissing one that is not up.
     */
    private void showDialog() {
        if (!pDialog.isShowing())
            pDialog.show();
    }

    private void hideDialog() {
        if (pDialog.isShowing())
            pDialog.dismiss();
    }

}
