/*
 * Refreshes the signed-in user's profile from the server, then refreshes the stored phone
 * contacts, then starts NetworkActivated. onHandleIntent builds the SessionManager and calls
 * doUpdateProfile, which only queues a Volley POST. Both of that request's listeners call
 * doUpdateContact, so the contact pass runs whether or not the profile fetch succeeds.
 * doUpdateContact queues one lookup for each contact not stamped on the current day, records the
 * run in the sync table and starts NetworkActivated. All stamps and day comparisons in one service
 * instance use the single instant captured when the service was constructed.
 */
package com.solritro.www.solritro.service;

import android.app.IntentService;
import android.content.Intent;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.solritro.www.solritro.app.AppConfig;
import com.solritro.www.solritro.app.AppController;
import com.solritro.www.solritro.data.Contact;
import com.solritro.www.solritro.helper.SQLiteHandler;
import com.solritro.www.solritro.helper.SessionManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class MediService extends IntentService {

    private SessionManager sessionManager;

    /**
     * Captured once at construction. Every contact stamp written in this instance, and the
     * sync-table value, use this same instant.
     */
    private long lastSynced = (new Date()).getTime();
    /**
     * Holds the run's own day. It is compared against each contact's stamp by day of year and
     * year.
     */
    private Calendar currentTime = Calendar.getInstance();
    /**
     * Shared scratch calendar that is overwritten with each contact's stamp just before the day
     * comparison. Its initial value is never read.
     */
    private Calendar previousTime;


    /**
     * Counts contacts walked so far, not contacts answered. When it reaches nosContactSize, the
     * session is marked INIT_SYNC_COMPLETED.
     */
    private int nosContactFinished;
    private int nosContactSize;


    public MediService() {
        super("MediService");
        // Pins currentTime to exactly lastSynced, so the stamps written later and the sync-table
        // value are the same number.
        currentTime.setTimeInMillis(lastSynced);
        previousTime = Calendar.getInstance();

        nosContactFinished = 0;
        nosContactSize = 0;
    }
    @Override
    public void onCreate() {
        super.onCreate();
    }
    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        // Built before the profile request, because that request's getParams and both of its
        // listeners read the profile uuid and category from it.
        sessionManager = new SessionManager(getApplicationContext());
        doUpdateProfile();
        // Both requests are only queued at this point. The service asks to stop before the profile
        // reply arrives and before the contact pass runs.
        stopSelf();
    }


    private void doUpdateProfile(){
        // Shared database handle, captured by the response listener that writes the profile rows.
        final SQLiteHandler db = SQLiteHandler.getInstance(getApplicationContext());
        // Tag used to cancel the request
        String tag_string_req = "GET_MEMBER_DETAILS";

        StringRequest strReq = new StringRequest(Request.Method.POST,
                AppConfig.URL_GET_PROFILE_INFO, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jObj = new JSONObject(response);
                    boolean error = jObj.getBoolean("error");

                    // Check for error node in json
                    if (!error) {
                        // The session's profile category decides which fields are read from
                        // "data". This Doctor branch has its own try, so a missing field skips
                        // only the doctor write and the method still reaches the contact pass.
                        if(sessionManager.getProfileCategory().equals("Doctor")){
                            //Doctor
                            try{
                                JSONObject user = jObj.getJSONObject("data");
                                String qualification = user.getString("qualification");
                                String role = user.getString("role");
                                String system_of_medicine = user.getString("system_of_medicine");
                                String address1 = user.getString("address1");
                                String address2 = user.getString("address2");
                                String consulting_time = user.getString("consulting_time");
                                String experience = user.getString("experience");
                                String awards = user.getString("awards");
                                String dob = user.getString("dob");
                                String doi = user.getString("doi");
                                String dow = user.getString("dow");
                                String vehicle_own = user.getString("vehicle_own");
                                String vehicle_make = user.getString("vehicle_make");
                                String landphone = user.getString("landphone");
                                String club_memberships = user.getString("club_memberships");
                                String other_memberships = user.getString("other_memberships");
                                String longitude = user.getString("longitude");
                                String latitude = user.getString("latitude");

                                db.addDoctorProfileData(qualification,
                                        role,
                                        system_of_medicine,
                                        address1,
                                        address2,
                                        consulting_time,
                                        experience,
                                        awards,
                                        dob,
                                        doi,
                                        dow,
                                        vehicle_make,
                                        vehicle_own,
                                        landphone,
                                        club_memberships,
                                        other_memberships,
                                        longitude,
                                        latitude);
                            }catch (Exception e){

                            }
                        }
                        // The Hospital branch has no inner try. A missing key jumps to the outer
                        // catch, which skips both the database write and the toast.
                        if(sessionManager.getProfileCategory().equals("Hospital")){
                            JSONObject user = jObj.getJSONObject("data");
                            String address = user.getString("address");
                            String specialities = user.getString("specialities");
                            String amenities = user.getString("amenities");
                            String services = user.getString("services");
                            String  contact= user.getString("contact");
                            String contact_no = user.getString("contact_no");
                            String fax = user.getString("fax");
                            String website = user.getString("website");
                            String tpa = user.getString("tpa");
                            String longitude = user.getString("longitude");
                            String latitude = user.getString("latitude");

                            db.addHospitalProfileData(
                                    address,
                                    specialities,
                                    amenities,
                                    services,
                                    contact,
                                    contact_no,
                                    fax,
                                    website,
                                    tpa,
                                    longitude,
                                    latitude
                            );

                            // Only the hospital path shows a confirmation; the doctor path writes
                            // silently.
                            Toast.makeText(getApplicationContext(),"Updated successfully",Toast.LENGTH_LONG).show();
                        }
                    }

                } catch (Exception e) {
                    // JSON error
                }
                // Sits after the try, so the contact pass runs after any reply: success, an
                // "error" flag of true, or a reply that cannot be parsed.
                doUpdateContact();
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                if (error instanceof NetworkError) {
                } else if (error instanceof AuthFailureError) {
                }
                // A failed request also leads on to the contact pass, so contact sync never
                // depends on the profile fetch.
                doUpdateContact();
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                // Volley calls getParams when it builds the POST body, so the uuid and category
                // are read from the session at send time.
                params.put("CONTACT_uuid", sessionManager.getProfileUuid());
                params.put("CONTACT_type", sessionManager.getProfileCategory());
                params.put("CONTACT_mode","SELF_SYNC");

                return params;
            }

        };

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(strReq, tag_string_req);
    }
    /**
     * Walks every stored contact and queues one lookup for each contact not stamped today.
     * Afterwards it starts NetworkActivated; by then the requests are queued but not yet
     * answered.
     */
    private void doUpdateContact(){

        final SQLiteHandler db = SQLiteHandler.getInstance(getApplicationContext());
        // With no stored contacts, the loop body never runs. INIT_SYNC_COMPLETED is then not set
        // and no sync row is written, but NetworkActivated is still started.
        ArrayList<Contact> contacts = db.getContactsAll();
        nosContactSize = contacts.size();
        for (final Contact contact:
                contacts) {

            long lastSyncTimeStamp = 0;
            try{
                // A missing or non-numeric stamp leaves 0, the epoch, which is then compared by
                // day like any other stamp.
                lastSyncTimeStamp = Long.parseLong(contact.getLastSync());
            }catch (Exception e){
            }
            // Incremented before any request is queued for this contact. With 3 contacts, the
            // completion flag is set on the third iteration, while replies may still be pending.
            nosContactFinished++;
            if(nosContactSize == nosContactFinished){
                //set network actions as finished
                sessionManager.setContactSyncInit("INIT_SYNC_COMPLETED");
            }
            // Tag used to cancel the request
            String tag_string_req = "GET_MEMBER_DETAILS";
            // Worked example: a stamp from 23:50 on one day, compared with a run at 00:10 the next
            // day, gives a different DAY_OF_YEAR, so the contact is looked up. The same day of
            // year in a different year is also looked up.
            previousTime.setTimeInMillis(lastSyncTimeStamp);
            // Only contacts not synced today are queried again
            if(currentTime.get(Calendar.DAY_OF_YEAR) != previousTime.get(Calendar.DAY_OF_YEAR)
                    || currentTime.get(Calendar.YEAR) != previousTime.get(Calendar.YEAR)){
                // Each request captures its own final contact, so every reply updates the contact
                // it was sent for.
                StringRequest strReq = new StringRequest(Request.Method.POST,
                        AppConfig.URL_SETUP_CONTACT, new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jObj = new JSONObject(response);
                            boolean error = jObj.getBoolean("error");
                            // Check for error node in json
                            if (!error) {
                                // Name, status and uid are copied only when the server reports the
                                // number as a "member". Otherwise the contact keeps its stored
                                // details.
                                if(jObj.getBoolean("member")){
                                    JSONObject user = jObj.getJSONObject("user");
                                    String status = user.getString("status");
                                    String name = user.getString("name");
                                    String uid = user.getString("uid");
                                    contact.setName(name);
                                    contact.setStatus(status);
                                    contact.setMemberNow(true);
                                    contact.setUid(uid);
                                    contact.setLastSync("" + currentTime.getTimeInMillis());
                                    db.updateContact(contact);
                                }
                            }
                        } catch (Exception e) {
                            // JSON error
                        } finally {
                            // Runs for every parsed or unparsable reply. Even a non-member is
                            // stamped with the run's instant, so it is not looked up again until a
                            // later day. A network failure goes to the error listener instead,
                            // leaves the stamp unchanged, and the contact is retried on the next
                            // run.
                            contact.setLastSync("" + currentTime.getTimeInMillis());
                            db.updateContact(contact);
                        }
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (error instanceof NetworkError) {
                        } else if (error instanceof AuthFailureError) {
                        }
                    }
                }) {

                    @Override
                    protected Map<String, String> getParams() {
                        Map<String, String> params = new HashMap<String, String>();
                        // The only key the lookup sends is the contact's stored phone number.
                        params.put("CONTACT_phonenumber", contact.getPhoneNumber());
                        return params;
                    }

                };

                // Adding request to request queue
                AppController.getInstance().addToRequestQueue(strReq, tag_string_req);
            }
            // Written on every iteration with the same value, so after the loop the row holds
            // lastSynced whatever the number of contacts.
            db.updateSyncItem("USER_CONTACT","SYNC_STATUS_RUN","" + lastSynced);

        }

        // This intent carries no extras, so NetworkActivated's onStartCommand takes the
        // null-extras branch and runs its full makeOperations pass.
        startService(new Intent(this,NetworkActivated.class));
    }
}
