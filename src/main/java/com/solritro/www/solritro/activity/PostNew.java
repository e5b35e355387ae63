/*
 * Reads the status field when Post is pressed and posts it together with the signed-in user's id
 * from SessionManager. The JSON reply carries an error flag. When the flag is true, error_msg is
 * shown and the screen stays open; when it is false, the activity finishes. A reply that is not
 * such JSON and a failed request both show "Network unavailable".
 */
package com.solritro.www.solritro.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.solritro.www.solritro.R;
import com.solritro.www.solritro.app.AppConfig;
import com.solritro.www.solritro.app.AppController;
import com.solritro.www.solritro.helper.SessionManager;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Publishes a status as a new post of the signed-in user, then closes; PostActivity reloads its
 * list when it resumes.
 */
public class PostNew extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_post_new);
    }

    /** The "Post" button (android:onClick in activity_post_new). */
    public void post(View view) {
        // Trimmed and captured as final, so getParams, which Volley runs later, sends exactly this
        // text; an empty status is sent as it is.
        final String status = ((EditText) findViewById(R.id.status)).getText().toString().trim();
        StringRequest strReq = new StringRequest(Request.Method.POST, AppConfig.URL_NEW_POST, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jObj = new JSONObject(response);
                    // getBoolean throws JSONException when the flag is missing, and the catch
                    // below handles that case.
                    if (jObj.getBoolean("error")) {
                        Toast.makeText(getApplicationContext(), jObj.getString("error_msg"), Toast.LENGTH_LONG).show();
                        return;
                    }
                    finish();
                } catch (JSONException e) {
                    Toast.makeText(getApplicationContext(), "Network unavailable", Toast.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(getApplicationContext(), "Network unavailable", Toast.LENGTH_LONG).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                // The user id is read when Volley builds the body, not when the button is pressed.
                params.put("userid", new SessionManager(getApplicationContext()).getProfileUuid());
                params.put("status", status);
                return params;
            }
        };
        // Queued in the app-wide queue under the tag NEW_POST; each press queues a separate
        // request.
        AppController.getInstance().addToRequestQueue(strReq, "NEW_POST");
    }
}
