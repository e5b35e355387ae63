/*
 * Shows NormalUserFragment in the container and a menu whose sign-in item opens a dialog with a
 * phone field. The number is posted to the login URL. If the reply's error flag is true, its
 * error_msg is shown. Otherwise the user object is stored both in SessionManager and in the local
 * SQLite users, the session is marked logged in, and SplashScreen starts while this activity
 * finishes. A parse failure and a request error both show "Network unavailable".
 */
package com.solritro.www.solritro.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.InputType;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.solritro.www.solritro.R;
import com.solritro.www.solritro.app.AppConfig;
import com.solritro.www.solritro.app.AppController;
import com.solritro.www.solritro.helper.SQLiteHandler;
import com.solritro.www.solritro.helper.SessionManager;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Home of everyone not signed in as a Doctor, Pharma or Hospital account: the searches of
 * NormalUserFragment. Its menu signs in by phone number.
 */
public class UserActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The fragment is added only on a fresh start; after recreation the fragment manager
        // restores it, and adding it again would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.container, new NormalUserFragment()).commit();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.user_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_sign_in) {
            final EditText phone = new EditText(this);
            // Giving the field an id lets its text be saved and restored along with the dialog's
            // views.
            phone.setId(R.id.phone);
            // The phone input type brings up a numeric phone keypad.
            phone.setInputType(InputType.TYPE_CLASS_PHONE);
            new AlertDialog.Builder(this)
                    .setTitle(R.string.sign_in)
                    .setView(phone)
                    .setPositiveButton(R.string.sign_in, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The number is trimmed before sending; an empty one is still posted.
                            signIn(phone.getText().toString().trim());
                        }
                    })
                    .show();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /** Posts the phone number; a known account is stored as the signed-in user. */
    private void signIn(final String phone) {
        StringRequest strReq = new StringRequest(Request.Method.POST, AppConfig.URL_LOGIN, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jObj = new JSONObject(response);
                    // A missing error flag throws JSONException and is reported as "Network
                    // unavailable".
                    if (jObj.getBoolean("error")) {
                        Toast.makeText(getApplicationContext(), jObj.getString("error_msg"), Toast.LENGTH_LONG).show();
                        return;
                    }
                    // All seven user fields are read with getString before either store is
                    // written, so any missing one aborts with nothing stored.
                    JSONObject user = jObj.getJSONObject("user");
                    String name = user.getString("name");
                    String email = user.getString("email");
                    String category = user.getString("category");
                    String uid = user.getString("uid");
                    String status = user.getString("status");
                    String createdAt = user.getString("created_at");
                    SessionManager session = new SessionManager(getApplicationContext());
                    // Both stores get the same eight values, the last one an empty string; the
                    // phone stored is the server's, not the number typed.
                    session.addUser(name, email, user.getString("phone"), category, uid, status, createdAt, "");
                    SQLiteHandler.getInstance(getApplicationContext()).addUser(name, email, user.getString("phone"), category, uid, status, createdAt, "");
                    // The session is marked logged in only after both stores hold the user.
                    session.setLogin(true);
                    startActivity(new Intent(UserActivity.this, SplashScreen.class));
                    // finish removes this screen, so back does not return to the signed-out home.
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
                params.put("phone", phone);
                return params;
            }
        };
        // Tagged LOGIN; each confirm of the dialog queues a separate request.
        AppController.getInstance().addToRequestQueue(strReq, "LOGIN");
    }
}
