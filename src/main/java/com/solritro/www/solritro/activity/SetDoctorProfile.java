/*
 * Lets a doctor view and edit a profile. onCreate loads the stored profile from the local SQLite
 * handler into text fields and two spinners, using empty strings and 0.0 coordinates when no
 * profile is stored. When the loaded first address is empty, it tries a GPS fix and then a network
 * fix, and reverse-geocodes the point into that field. The spinners report their picks through
 * onItemSelected into the systemOfMedicine and experience fields, which the submit handler reads
 * along with the trimmed text of each field. updateData posts everything to the server and, on
 * success, stores the server's returned values locally and closes the screen.
 */
package com.solritro.www.solritro.activity;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.graphics.Typeface;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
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
import com.solritro.www.solritro.data.DoctorProfile;
import com.solritro.www.solritro.helper.DatePickerFragment;
import com.solritro.www.solritro.helper.SQLiteHandler;
import com.solritro.www.solritro.helper.SessionManager;
import com.solritro.www.solritro.service.AppLocationService;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the selection listener for both spinners, which onItemSelected tells apart by view id.
 */
public class SetDoctorProfile extends AppCompatActivity implements AdapterView.OnItemSelectedListener  {
    /**
     * Passed to each date picker method by every caller in this class; each method attaches its
     * date callback only when given this id.
     */
    private static final int DATE_PICKER_ID = 101;
    private SQLiteHandler sqLiteHandler;
    private SessionManager sessionManager;
    /**
     * Shown while the update request runs and hidden by both response callbacks; it is made
     * non-cancelable in onCreate so the user cannot dismiss it while waiting.
     */
    private ProgressDialog pDialog;
    private EditText inputQualification;
    private EditText inputRole;
    private EditText inputAddress1;
    private EditText inputAddress2;
    private EditText inputConsulting_time;
    private EditText inputAwards;
    private EditText inputDob;
    private EditText inputDoi;
    private EditText inputDow;
    private EditText inputV_own;
    private EditText inputV_make;
    private EditText inputLandline;
    private EditText inputClub_membership;
    private EditText inputOther_memberships;
    private Spinner spinner;
    private Spinner spinnerExp;
    /**
     * Values loaded from the stored profile in onCreate, used to seed the fields and spinner
     * selections. The submit handler shadows most of them with locals read from the fields at
     * click time, but it sends the experience, longitude and latitude fields themselves.
     */
    private String qualification;
    private String role;
    private String system_of_medicine;
    private String address1;
    private String address2;
    private String awards;
    private String consulting_time;
    private String experience;
    private String dob;
    private String doi;
    private String dow;
    private String v_own;
    private String v_make;
    private String landline;
    private String club_membership;
    private String other_memberships;
    /**
     * Coordinates sent with the profile. They fall back to 0.0 when the stored value is missing or
     * not numeric, and geocoding is skipped while either one is 0.
     */
    private Double longitude;
    private Double latitude;
    /**
     * Set only by onItemSelected from the som spinner. The submit handler sends this field rather
     * than system_of_medicine, so it carries the current pick and stays null until the spinner
     * first reports a selection.
     */
    private String systemOfMedicine;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.set_doctor_profile);

        // One dialog is built here and reused by showDialog and hideDialog on every submit.
        pDialog = new ProgressDialog(this);
        pDialog.setCancelable(false);

        // Loaded once and shared by the fields that call setTypeface below; the v_own, v_make,
        // landline and membership fields keep the layout's font.
        Typeface typeface=Typeface.createFromAsset(getAssets(),"fonts/NexaBold.otf");

        inputQualification   = (EditText) findViewById(R.id.qualification);
        inputQualification.setTypeface(typeface);
        inputRole   = (EditText) findViewById(R.id.speciality);
        inputRole.setTypeface(typeface);
        inputAddress1   = (EditText) findViewById(R.id.address1);
        inputAddress1.setTypeface(typeface);
        inputAddress2   = (EditText) findViewById(R.id.address2);
        inputAddress2.setTypeface(typeface);
        inputConsulting_time   = (EditText) findViewById(R.id.consulting_time);
        inputConsulting_time.setTypeface(typeface);
        inputAwards   = (EditText) findViewById(R.id.awards);
        inputAwards.setTypeface(typeface);

        spinner   = (Spinner) findViewById(R.id.som);
        spinnerExp   = (Spinner) findViewById(R.id.experience);

        //dob
        inputDob = (EditText) findViewById(R.id.dob);
        // Opens the picker on ACTION_DOWN only, so a single tap opens one picker; returning false
        // lets the EditText still handle the touch itself.
        inputDob.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    showDatePicker(DATE_PICKER_ID);
                }
                return false;
            }
        });
        // TYPE_NULL keeps the soft keyboard from opening for typing, so the picker is the way this
        // field gets filled; doi below is set up the same way.
        inputDob.setInputType(InputType.TYPE_NULL);
        inputDob.setTypeface(typeface);

        //doi
        inputDoi = (EditText) findViewById(R.id.doi);
        inputDoi.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    showDatePickerInsure(DATE_PICKER_ID);
                }
                return false;
            }
        });
        inputDoi.setInputType(InputType.TYPE_NULL);
        inputDoi.setTypeface(typeface);

        //dow
        inputDow = (EditText) findViewById(R.id.dow);
        // Unlike dob and doi, this field opens its picker on click and keeps its input type, so it
        // can also be typed into; this is why the submit handler checks its format before sending.
        inputDow.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick( View view ) {
                showDatePickerWedding(DATE_PICKER_ID);
            }
        });
        inputDow.setTypeface(typeface);

        inputV_own   = (EditText) findViewById(R.id.v_own);
        inputV_make   = (EditText) findViewById(R.id.v_make);
        inputLandline   = (EditText) findViewById(R.id.landline);

        inputClub_membership   = (EditText) findViewById(R.id.club_membership);
        inputOther_memberships   = (EditText) findViewById(R.id.other_memberships);


        // The whole load is wrapped so that any failure shows a short toast instead of ending
        // onCreate; fields filled before the failure keep their values.
        try {
            // session manager
            sessionManager = new SessionManager(SetDoctorProfile.this);
            sqLiteHandler = SQLiteHandler.getInstance(SetDoctorProfile.this);


            // A null result selects the empty defaults below; otherwise every field is copied from
            // the stored profile.
            DoctorProfile doctorProf = sqLiteHandler.getDoctorProfData();

            if (doctorProf == null) {
                qualification = "";
                role = "";
                system_of_medicine = "";
                address1 = "";
                address2 = "";
                consulting_time = "";
                experience = "";
                awards = "";
                dob = "";
                dow = "";
                doi = "";
                v_own = "";
                v_make = "";
                club_membership = "";
                other_memberships = "";
                landline = "";
                longitude = 0.0;
                latitude = 0.0;
            } else {
                qualification = doctorProf.getQualification();
                role = doctorProf.getRole();
                system_of_medicine = doctorProf.getSystem_of_medicine();
                address1 = doctorProf.getAddress1();
                address2 = doctorProf.getAddress2();
                consulting_time = doctorProf.getConsulting_time();
                experience = doctorProf.getExperience();
                awards = doctorProf.getAwards();
                dob = doctorProf.getDob();
                dow = doctorProf.getDow();
                doi = doctorProf.getDoi();
                v_own = doctorProf.getVehicle_own();
                v_make = doctorProf.getVehicle_make();
                club_membership = doctorProf.getClub_memberships();
                other_memberships = doctorProf.getOther_memberships();
                landline = doctorProf.getLandphone();
                // Coordinates are stored as strings. A null value throws NullPointerException and
                // text such as "abc" throws NumberFormatException; both are caught here, and
                // either one resets both coordinates to 0.0.
                try {
                    longitude = Double.parseDouble(doctorProf.getLongitude());
                    latitude = Double.parseDouble(doctorProf.getLatitude());
                }catch (Exception e){
                    longitude = 0.0;
                    latitude = 0.0;
                }
            }

            // Spinners are preset to the loaded profile's values (the first item when not
            // listed). onItemSelected then reports them.
            inputQualification.setText(qualification);
            inputRole.setText(role);
            inputAddress1.setText(address1);
            inputAddress2.setText(address2);
            inputConsulting_time.setText(consulting_time);
            inputAwards.setText(awards);
            inputDob.setText(dob);
            inputDoi.setText(doi);
            inputDow.setText(dow);
            inputV_own.setText(v_own);
            inputV_make.setText(v_make);
            inputLandline.setText(landline);
            inputClub_membership.setText(club_membership);
            inputOther_memberships.setText(other_memberships);

            //som
            List<String> list = new ArrayList<>();
            list.add("Allopathy");
            list.add("Ayurveda");
            list.add("Homeo");
            list.add("Others");
            ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(this,
                    android.R.layout.simple_spinner_item, list);
            dataAdapter
                    .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinner.setAdapter(dataAdapter);
            // For example, a stored value of Homeo gives index 2, while an empty string gives -1,
            // which the max clamps to 0.
            spinner.setSelection(Math.max(0, list.indexOf(system_of_medicine)));
            spinner.setOnItemSelectedListener(this);

            //experience
            spinnerExp.setOnItemSelectedListener(this);
            List<String> listExp = new ArrayList<>();
                // Builds the strings "1" to "50", so position p holds p+1 years. A stored
                // experience of "12" selects index 11, and an empty, non-numeric or out-of-range
                // value selects "1".
                for (Integer j = 1; j<=50;j++ ) {
                    listExp.add(""+j);
                }
            ArrayAdapter<String> dataAdapterExp = new ArrayAdapter<>(this,
                    android.R.layout.simple_spinner_item, listExp);
            dataAdapterExp
                    .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinnerExp.setAdapter(dataAdapterExp);
            spinnerExp.setSelection(Math.max(0, listExp.indexOf(experience)));

        }catch (Exception e){
            Toast.makeText(SetDoctorProfile.this, "E11 "+e.getMessage(), Toast.LENGTH_SHORT).show();
        }

        // Location is looked up only when the loaded first address is empty; the test uses the
        // value loaded from the profile, not the current text of the field.
        if(address1.equals("")){
            try {
                AppLocationService appLocationService = new AppLocationService(SetDoctorProfile.this);

                // GPS is tried first, and the network fix is used only when GPS returned nothing,
                // so a GPS fix takes priority whenever both exist.
                Location loc = appLocationService
                        .getLocation(LocationManager.GPS_PROVIDER);

                if (loc != null) {
                    latitude = loc.getLatitude();
                    longitude = loc.getLongitude();
                }
                Location loc1 = appLocationService.getLocation(LocationManager.NETWORK_PROVIDER);
                if(loc == null && loc1 != null){
                    latitude = loc1.getLatitude();
                    longitude = loc1.getLongitude();
                }

                // Skips geocoding while either coordinate is 0. This covers no stored profile,
                // unparseable stored coordinates and no fix from either provider.
                if(latitude!=0 && longitude!=0) {

                    String addressStr = "";
                    String cityStr = "";
                    String stateStr = "";
                    String countryStr = "";
                    String pinStr = "";
                    String areaStr = "";

                    Geocoder gcd = new Geocoder(SetDoctorProfile.this, Locale.getDefault());
                    List<Address> addresses;
                    try {
                        // Asks for at most one result. An empty list makes get(0) throw
                        // IndexOutOfBoundsException, which this inner catch does not take; the
                        // outer catch absorbs it, leaving the field unchanged.
                        addresses = gcd.getFromLocation(latitude, longitude, 1);
                        addressStr = addresses.get(0).getAddressLine(0);
                        cityStr = addresses.get(0).getLocality();
                        stateStr = addresses.get(0).getAdminArea();
                        countryStr = addresses.get(0).getCountryName();
                        pinStr = addresses.get(0).getPostalCode();
                        areaStr = addresses.get(0).getFeatureName();

                        // Joins the address line, locality, admin area and postal code with commas
                        // into one line of text in the first address field.
                        inputAddress1.setText(addressStr + ", " + cityStr + ", " + stateStr + ", " + pinStr );
                    } catch (IOException e) {
                        // address lookup failed; leave the field as it is
                    }
                }
            }catch (Exception e){
                // location lookup is best effort only
            }
        }

        // Submit button click event
        Button submit = (Button)findViewById(R.id.button_submit) ;
        submit.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                // Identifies the doctor to the server through the session. The other values are
                // read from the fields at click time, so any edits made after loading are what get
                // sent.
                String doctor_id = sessionManager.getProfileUuid();
                // Comes from the spinner callback, not from the loaded profile.
                String system_of_medicine = systemOfMedicine;
                String qualification = inputQualification.getText().toString().trim();
                String role = inputRole.getText().toString().trim();
                String address1 = inputAddress1.getText().toString().trim();
                String address2 = inputAddress2.getText().toString().trim();
                String consulting_time = inputConsulting_time.getText().toString().trim();
                String awards = inputAwards.getText().toString().trim();
                String dob = inputDob.getText().toString().trim();
                String doi = inputDoi.getText().toString().trim();
                String dow = inputDow.getText().toString().trim();

                // Only send the wedding date when it looks like a d/m/yyyy date
                Pattern ptn = Pattern.compile("^(0?[1-9]|[12][0-9]|3[01])[- /.](0?[1-9]|1[012])[- /.](19|20)\\d{2}$");
                if(!ptn.matcher(dow).matches()){
                    dow = "";
                }

                String v_own = inputV_own.getText().toString().trim();
                String v_make = inputV_make.getText().toString().trim();
                String landline = inputLandline.getText().toString().trim();
                String club = inputClub_membership.getText().toString().trim();
                String other = inputOther_memberships.getText().toString().trim();
                // The stored doubles are sent as text, for example "0.0" when no location was
                // found.
                String longitude = ""+String.valueOf(SetDoctorProfile.this.longitude);
                String latitude = ""+String.valueOf(SetDoctorProfile.this.latitude);

                // experience here is the activity field last set by onItemSelected, not a value
                // read from a view.
                updateData(doctor_id, qualification, role, system_of_medicine, address1, address2, consulting_time, experience, awards, dob, dow, doi, v_own, v_make, landline, club, other,longitude,latitude);
            }
        });

    }


    /**
     * Maps any som label other than the first three to Others. For experience it stores the chosen
     * text as is, so position 4 gives "5".
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view,
                               int position, long id) {

        Spinner spinner = (Spinner) parent;
        if(spinner.getId() == R.id.som)
        {
            switch (parent.getItemAtPosition(position).toString()){
                case "Allopathy":
                    systemOfMedicine = "Allopathy";
                    break;
                case "Ayurveda":
                    systemOfMedicine = "Ayurveda";
                    break;
                case "Homeo":
                    systemOfMedicine = "Homeo";
                    break;
                default:
                    systemOfMedicine = "Others";

            }
        }
        else if(spinner.getId() == R.id.experience)
        {
            experience = parent.getItemAtPosition(position).toString();
        }
    }

    /**
     * Nothing needs to change here, so the last reported selections stay in place.
     */
    @Override
    public void onNothingSelected(AdapterView<?> arg0) {
    }

    /**
     * Sends the edited profile to the server and stores the returned profile locally
     * */
    private void updateData(final String doctor_id, final String qualification, final String role, final String system_of_medicine,
                                  final String address1, final String address2, final String consulting_time, final String experience, final String awards,
                                final String dob, final String dow, final String doi, final String v_own, final String v_make, final String landline, final String club, final String other, final String longitude, final String latitude) {
        // Tag used to cancel the request
        String tag_string_req = "req_register";

        // Shows the progress dialog before the request is queued; both the success and the error
        // callbacks hide it again.
        pDialog.setMessage("Updating ... ");
        showDialog();

        // Volley delivers these callbacks on the main thread, so they can update views, show
        // toasts and call finish directly.
        StringRequest strReq = new StringRequest(Request.Method.POST,
                AppConfig.URL_EDIT_DOCTOR_PROF_DATA, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                hideDialog();

                try {
                    // The reply must be a JSON object with a boolean error key. A non-JSON body or
                    // a missing key raises JSONException, whose message appears in a short toast,
                    // and the screen stays open.
                    JSONObject jObj = new JSONObject(response);
                    boolean error = jObj.getBoolean("error");

                    // Check for error node in json
                    if (!error) {
                        // On success, the server's data object is stored rather than the values
                        // that were sent. Every key listed must be present, or getString throws
                        // and nothing is saved.
                        JSONObject jObjData = jObj.getJSONObject("data");

                        String new_qualification = jObjData.getString("qualification");
                        String new_role = jObjData.getString("role");
                        String new_system_of_medicine = jObjData.getString("system_of_medicine");
                        String new_address1 = jObjData.getString("address1");
                        String new_address2 = jObjData.getString("address2");
                        String new_consulting_time = jObjData.getString("consulting_time");
                        String new_experience = jObjData.getString("experience");
                        String new_awards = jObjData.getString("awards");
                        String new_dob = jObjData.getString("dob");
                        String new_doi = jObjData.getString("doi");
                        String new_dow = jObjData.getString("dow");
                        String new_v_own = jObjData.getString("v_own");
                        String new_v_make = jObjData.getString("v_make");
                        String new_landline = jObjData.getString("landline");
                        String new_club = jObjData.getString("club");
                        String new_other = jObjData.getString("other");
                        String new_longitude = jObjData.getString("longitude");
                        String new_latitude = jObjData.getString("latitude");

                        // Store the updated profile locally
                        sqLiteHandler.addDoctorProfileData(
                                new_qualification,
                                new_role,
                                new_system_of_medicine,
                                new_address1,
                                new_address2,
                                new_consulting_time,
                                new_experience,
                                new_awards,
                                new_dob,
                                new_doi,
                                new_dow,
                                new_v_make,
                                new_v_own,
                                new_landline,
                                new_club,
                                new_other,
                                new_longitude,
                                new_latitude
                        );

                        // The screen closes only on success. After a server-reported error it
                        // stays open with the fields intact for another attempt.
                        Toast.makeText(getApplicationContext(), "Updated successfully", Toast.LENGTH_LONG).show();

                        // Close this screen
                        finish();

                    } else {

                        // error_msg is read only when error is true.
                        String errorMsg = jObj.getString("error_msg");
                        Toast.makeText(getApplicationContext(),
                                errorMsg, Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    Toast.makeText(SetDoctorProfile.this, "FDG "+e.getMessage(), Toast.LENGTH_SHORT).show();
                }

            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Any error that is neither a network error nor an authentication failure, such as
                // a timeout or a server error, shows the generic Retry message.
                String err = "Retry";
                if (error instanceof NetworkError) {
                    err = "Network unavailable";
                } else if (error instanceof AuthFailureError) {
                    err = "Authentication problems";
                }
                Toast.makeText(getApplicationContext(),
                        err, Toast.LENGTH_LONG).show();
                hideDialog();
            }
        }) {

            // Volley calls this when building the POST body and form-encodes the map. It reads the
            // final copies captured from updateData's arguments, so later edits to the fields do
            // not affect a queued request.
            @Override
            protected Map<String, String> getParams() {
                // Posting parameters
                Map<String, String> params = new HashMap<>();
                params.put("doctor_id", doctor_id);
                params.put("qualification", qualification);
                params.put("role", role);
                params.put("system_of_medicine", system_of_medicine);
                params.put("address1", address1);
                params.put("address2", address2);
                params.put("consulting_time", consulting_time);
                params.put("experience", experience);
                params.put("awards", awards);
                params.put("dob", dob);
                params.put("dow", dow);
                params.put("doi", doi);
                params.put("v_own", v_own);
                params.put("v_make", v_make);
                params.put("landline", landline);
                params.put("club", club);
                params.put("other", other);
                params.put("longitude", longitude);
                params.put("latitude", latitude);

                return params;
            }

        };


        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(strReq, tag_string_req);
    }

    /**
     * The isShowing guard avoids calling show twice if the dialog is already up.
     */
    private void showDialog() {
        if (!pDialog.isShowing())
            pDialog.show();
    }

    /**
     * The isShowing guard lets both callbacks call this without dismissing a dialog that is
     * already hidden.
     */
    private void hideDialog() {
        if (pDialog.isShowing())
            pDialog.dismiss();
    }

    /**
     * Presets the picker to today's date. The month is Calendar's zero-based value, and onDateSet
     * also receives a zero-based month, hence the +1 in the callbacks.
     */
    private void showDatePicker(int id) {
        DatePickerFragment date = new DatePickerFragment();
        /**
         * Set Up Current Date Into dialog
         */
        Calendar calender = Calendar.getInstance();
        Bundle args = new Bundle();
        args.putInt("year", calender.get(Calendar.YEAR));
        args.putInt("month", calender.get(Calendar.MONTH));
        args.putInt("day", calender.get(Calendar.DAY_OF_MONTH));
        date.setArguments(args);
        /**
         * Set Call back to capture selected date
         */
        if (id == DATE_PICKER_ID) {
            date.setCallBack(dateDOB);
        }
        date.show(getSupportFragmentManager(), "Date Picker");
    }
    /**
     * Works like showDatePicker but routes the chosen date to dateDOW, which fills the dow field.
     */
    private void showDatePickerWedding(int id) {
        DatePickerFragment date = new DatePickerFragment();
        /**
         * Set Up Current Date Into dialog
         */
        Calendar calender = Calendar.getInstance();
        Bundle args = new Bundle();
        args.putInt("year", calender.get(Calendar.YEAR));
        args.putInt("month", calender.get(Calendar.MONTH));
        args.putInt("day", calender.get(Calendar.DAY_OF_MONTH));
        date.setArguments(args);
        /**
         * Set Call back to capture selected date
         */
        if (id == DATE_PICKER_ID) {
            date.setCallBack(dateDOW);
        }
        date.show(getSupportFragmentManager(), "Date Picker");
    }
    /**
     * Works like showDatePicker but routes the chosen date to dateDOI, which fills the doi field.
     */
    private void showDatePickerInsure(int id) {
        DatePickerFragment date = new DatePickerFragment();
        /**
         * Set Up Current Date Into dialog
         */
        Calendar calender = Calendar.getInstance();
        Bundle args = new Bundle();
        args.putInt("year", calender.get(Calendar.YEAR));
        args.putInt("month", calender.get(Calendar.MONTH));
        args.putInt("day", calender.get(Calendar.DAY_OF_MONTH));
        date.setArguments(args);
        /**
         * Set Call back to capture selected date
         */
        if (id == DATE_PICKER_ID) {
            date.setCallBack(dateDOI);
        }
        date.show(getSupportFragmentManager(), "Date Picker");
    }

    /**
     * Writes the date as day/month/year with no zero padding. For example, the fifth day with
     * monthOfYear 2 in 2014 becomes 5/3/2014.
     */
    DatePickerDialog.OnDateSetListener dateDOB = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear,
                              int dayOfMonth) {
            inputDob.setText(String.valueOf(dayOfMonth) + "/" + String.valueOf(monthOfYear + 1)
                    + "/" + String.valueOf(year));
        }
    };

    /**
     * Uses the same format, which passes the submit handler's pattern for years 1900 to 2099; a
     * date picked outside that range is sent as empty.
     */
    DatePickerDialog.OnDateSetListener dateDOW = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear,
                              int dayOfMonth) {
            inputDow.setText(String.valueOf(dayOfMonth) + "/" + String.valueOf(monthOfYear + 1)
                    + "/" + String.valueOf(year));
        }
    };

    /**
     * Uses the same format for the doi field, which, unlike dow, is sent without a format check.
     */
    DatePickerDialog.OnDateSetListener dateDOI = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear,
                              int dayOfMonth) {
            inputDoi.setText(String.valueOf(dayOfMonth) + "/" + String.valueOf(monthOfYear + 1)
                    + "/" + String.valueOf(year));
        }
    };
}
