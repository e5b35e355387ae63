/*
 * Opens the app after a short delay and first sets up background work for Doctor, Pharma and
 * Hospital profiles. It schedules a one-off and a periodic GcmNetworkManager task for
 * NetworkActivated, fetches and registers a Firebase token when none is stored, and copies device
 * contacts with phone numbers into the local database. The contact import needs permission; when
 * that must be asked for, onRequestPermissionsResult opens MainActivity in place of the delayed
 * runnable. After the import, AsyncContactTask starts MediService and NetworkActivated. Other
 * categories skip all of this and go to UserActivity after 500 ms.
 */
package com.solritro.www.solritro.activity;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.support.annotation.Nullable;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.solritro.www.solritro.R;
import com.solritro.www.solritro.app.AppConfig;
import com.solritro.www.solritro.app.AppController;
import com.solritro.www.solritro.helper.MarshMallowPermission;
import com.solritro.www.solritro.helper.SQLiteHandler;
import com.solritro.www.solritro.helper.SessionManager;
import com.solritro.www.solritro.service.MediService;
import com.solritro.www.solritro.service.NetworkActivated;
import com.google.android.gms.gcm.GcmNetworkManager;
import com.google.android.gms.gcm.OneoffTask;
import com.google.android.gms.gcm.PeriodicTask;
import com.google.android.gms.gcm.Task;
import com.google.firebase.iid.FirebaseInstanceId;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SplashScreen extends Activity{
    /**
     * Delay in milliseconds before the next screen opens: 750 here, and 500 for categories other
     * than the three handled in onCreate.
     */
    private static int SPLASH_TIME_OUT = 750;
    private Context context;
    private SessionManager session;
    private GcmNetworkManager mGcmNetworkManager;

    //Tags for PeriodicTask & OneoffTask
    public static final String TASK_TAG_PERIODIC = "restart_task";
    public static final String TASK_TAG_WIFIORNET = "network_available";

    private MarshMallowPermission marshMallowPermission;
    /**
     * Chosen in onCreate before either the delayed runnable or onRequestPermissionsResult can read
     * it, since the permission answer arrives only after onCreate returns.
     */
    private Intent start_intent;
    /** Set once contact permission is asked for: the next screen then waits for the answer. */
    private boolean askedForContacts;

    @Override
    protected void  onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this.getApplicationContext();
        setContentView(R.layout.activity_splash);

        session = new SessionManager(getApplicationContext());

        try {
            // If this fails the field stays null, so the schedule calls below throw into their own
            // catch and no tasks are scheduled.
            mGcmNetworkManager = GcmNetworkManager.getInstance(this);
        }catch (Exception e){
            Toast.makeText(context,"dsfdds",Toast.LENGTH_SHORT).show();
        }
        String cat = session.getProfileCategory();

        if(cat.equals("Doctor") || cat.equals("Pharma") || cat.equals("Hospital")) {
            try {
                // Runs once within 0 to 30 seconds, only while a network connection is up;
                // setUpdateCurrent(false) keeps an already scheduled task with the same tag
                // instead of replacing it.
                OneoffTask networkTask = new OneoffTask.Builder()
                        .setService(NetworkActivated.class)
                        .setExecutionWindow(0L, 30L)
                        .setTag(TASK_TAG_WIFIORNET)
                        .setUpdateCurrent(false)
                        .setRequiredNetwork(Task.NETWORK_STATE_CONNECTED)
                        .setRequiresCharging(false)
                        .build();
                mGcmNetworkManager.schedule(networkTask);

                // Repeats every 300 seconds, five minutes, with up to 10 seconds of flex;
                // setPersisted(true) asks for it to survive a device reboot.
                PeriodicTask restartTask = new PeriodicTask.Builder()
                        .setService(NetworkActivated.class)
                        .setPeriod(60 * 5)
                        .setFlex(10)
                        .setTag(TASK_TAG_PERIODIC)
                        .setPersisted(true)
                        .build();
                mGcmNetworkManager.schedule(restartTask);
            } catch (Exception e) {
                Toast.makeText(context, "dsfdds", Toast.LENGTH_SHORT).show();
            }
            // An empty stored id counts as missing, the same as null, so a token is fetched again.
            if (session.getFirebaseId() == null || session.getFirebaseId().isEmpty()) {
                try {
                    new FirebaseTokenTask().execute("");
                }catch (Exception e) {
                }
            }
            marshMallowPermission = new MarshMallowPermission(SplashScreen.this);

            // Called before the askedForContacts test below, since this call is what sets the flag
            // when permission is missing.
            startContactService();

            start_intent = new Intent(this, MainActivity.class);
        }
        else{
            // No background tasks, token fetch or contact import run for these profiles.
            start_intent = new Intent(this,UserActivity.class);
            SPLASH_TIME_OUT = 500;
        }

        // Fires after the delay whether or not the contact import or token fetch has finished.
        // Those tasks keep running after this screen closes. When contact permission was asked
        // for, onRequestPermissionsResult opens the next screen instead.
        if (!askedForContacts) {
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    // This method will be executed once the timer is over
                    startActivity(start_intent);

                    // close this activity
                    finish();
                }
            }, SPLASH_TIME_OUT);
        }
    }

    /**
     * With permission, the import runs on a background thread. Without it, the flag is set before
     * the request so onCreate skips the timer. Any exception is swallowed, and if it comes before
     * the flag is set, the timer still opens the next screen.
     */
    private void startContactService(){
        try{
            if (marshMallowPermission.checkPermissionForContact()) {
                new AsyncContactTask(getApplicationContext()).execute("");
            }else{
                askedForContacts = true;
                marshMallowPermission.requestPermissionForContact();
            }
        }
        catch (Exception e){

        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {

            // Request code 0 is handled as the contact request. The import starts only when the
            // first two requested permissions were granted; the next screen opens either way.
            case 0:
                // grantResults lines up with the permissions in the request, so both of the first
                // two must be granted. startContactService then finds the permission held and
                // starts the import.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                    startContactService();
                }
                startActivity(start_intent);
                finish();
                break;
        }
    }

    /**
     * An inner class, so it shares the activity's session field and calls the activity's
     * startService once the import is done.
     */
    public class AsyncContactTask extends AsyncTask<String, Void, String> {

        private Context context;
        private SessionManager sessionManager;
        private SQLiteHandler db;
        String lastSynced;
        List<String> phone_init;

        public AsyncContactTask(Context context) {
            this.context = context;
            // Assigns the activity's session field, which doInBackground then reads.
            session = new SessionManager(this.context);
            db = SQLiteHandler.getInstance(context);
        }

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected String doInBackground(String... url) {
            try {
                // With no stored token, the Firebase instance id is deleted and a new token
                // requested, and the session is left marked unregistered with an empty id.
                if (session.getFirebaseId() == null || session.getFirebaseId().isEmpty()) {
                    FirebaseInstanceId.getInstance().deleteInstanceId();
                    FirebaseInstanceId.getInstance().getToken();
                    session.setFirebaseId("");
                    session.setRegistered(false);
                }
            }catch (Exception e){}
            lastSynced = "0";
            phone_init = new ArrayList<String>();

            // A fixed entry is added before any device contact, only when isInsertUpdate returns 0
            // for it, and is then marked with sync value "-1" like the imported numbers.
            String phoneNumber = "5550100123";
            if (!phone_init.contains(phoneNumber.trim()) && db.isInsertUpdate(phoneNumber.trim()) == 0) {
                db.addContactPhoneAndName(phoneNumber.trim(), "Eira Plus");
                db.updateContactSync(phoneNumber.trim(), "-1");
            }

            ContentResolver contentResolver = context.getContentResolver();
            // Reads every contact, ordered by display name with localized collation ascending;
            // each contact's numbers come from a second query below.
            Cursor cursor = contentResolver.query(ContactsContract.Contacts.CONTENT_URI, null, null, null, ContactsContract.Contacts.DISPLAY_NAME + " COLLATE LOCALIZED ASC");
            if (cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    // HAS_PHONE_NUMBER is read as text and parsed, and only contacts with a value
                    // above 0 get the per-contact phone query.
                    int hasPhoneNumber = Integer.parseInt(cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER)));
                    if (hasPhoneNumber > 0) {
                        String id = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));
                        String name = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                        ArrayList<String> phoneNumbers = new ArrayList<String>();
                        // Selects all phone rows whose CONTACT_ID equals this contact's id, passed
                        // as a bound argument rather than pasted into the selection.
                        Cursor phoneCursor = contentResolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[]{id}, null);
                        while (phoneCursor.moveToNext()) {
                            String phoneNumber1 = phoneCursor.getString(phoneCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                            phoneNumbers.add(phoneNumber1);
                        }
                        phoneCursor.close();
                        try {
                            if (phoneNumbers.size() > 0) {
                                for (int i = 0; i < phoneNumbers.size(); i++) {
                                    // Strips everything but digits, then keeps the last ten. For
                                    // example, "+12 3456-789012" becomes "123456789012" and then
                                    // "3456789012", which drops a leading country prefix.
                                    phoneNumber = phoneNumbers.get(i).replaceAll("[^0-9]", "");
                                    // numbers shorter than 10 digits are skipped
                                    if (phoneNumber.length() < 10) {
                                        continue;
                                    }
                                    phoneNumber = phoneNumber.substring(phoneNumber.length() - 10);
                                    // A number is added with this contact's name only when
                                    // isInsertUpdate returns 0 for it, and the "-1" sync value is
                                    // set right after the insert.
                                    if (!phone_init.contains(phoneNumber.trim()) && phoneNumber.length() == 10 && db.isInsertUpdate(phoneNumber.trim()) == 0) {
                                        db.addContactPhoneAndName(phoneNumber.trim(), name);
                                        db.updateContactSync(phoneNumber.trim(), "-1");
                                    }
                                }
                            }
                        } catch (Exception e) {

                        }
                    }
                }
            }
            cursor.close();
            return "Executed";
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                Intent mediIntent = new Intent(SplashScreen.this, MediService.class);
                startService(mediIntent);
            }catch (Exception e){}
            try {
                Intent networkIntent = new Intent(SplashScreen.this,NetworkActivated.class);
                networkIntent.putExtra("caller","SPLASH_CALL_INIT");
                startService(networkIntent);
            }catch (Exception e){
            }

        }

        @Override
        protected void onProgressUpdate(Void... values) {
        }
    }

    /**
     * Fetches the Firebase token off the main thread, stores it in the session, then posts it with
     * the profile uuid to the server.
     */
    public class FirebaseTokenTask extends AsyncTask<String, Void, String> {

        private SessionManager session;
        private SQLiteHandler db;

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected String doInBackground(String... url) {
            try {
                // Uses the activity's application context saved in onCreate, since this task has
                // no context of its own.
                session = new SessionManager(context);
                db = SQLiteHandler.getInstance(context);
                String token = FirebaseInstanceId.getInstance().getToken();
                // With no token the method returns early, but onPostExecute still runs and posts
                // whatever id the session already holds.
                if (token == null) {
                    Log.e("alex tc", "no token");
                    return "Executed";
                }
                Log.e("alex tk", "token received");

                session.setFirebaseId(token);
                session.setRegistered(true);

            }
            catch (Exception e){
                Log.e("alex tc",e.getMessage());
            }
            return "Executed";
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                String tag_string_req = "REGISTER_FIREBASE";
                StringRequest strReq = new StringRequest(com.android.volley.Request.Method.POST,
                        AppConfig.REGISTER_FIREBASE_URL, new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        // Only a body of "success", ignoring case and surrounding whitespace,
                        // updates the local record with the token and uuid; any other body and any
                        // Volley error are ignored.
                        if(response.trim().equalsIgnoreCase("success")){
                            db.updateFirebaseId(session.getFirebaseId(), session.getProfileUuid());
                        }

                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                }) {

                    @Override
                    protected Map<String, String> getParams() throws AuthFailureError {
                        Map<String, String> params = new HashMap<String, String>();
                        params.put("firebase_id", session.getFirebaseId());
                        params.put("uuid", session.getProfileUuid());

                        return params;
                    }

                };
                AppController.getInstance().addToRequestQueue(strReq, tag_string_req);
            }catch (Exception e){}
        }

        @Override
        protected void onProgressUpdate(Void... values) {
        }
    }
}
