/*
 * Lets the user edit their profile status with an emoji keyboard, starting from the status held in
 * the session. Submit posts user_id and status to the status-change URL through AsyncHttpClient.
 * On success, the new status is saved to the session and the local database, RESULT_OK is returned
 * and the screen closes; on failure, a toast chosen by HTTP status code is shown.
 */
package com.solritro.www.solritro.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.solritro.www.solritro.Actions.EmojIconActions;
import com.solritro.www.solritro.EmojiHelper.EmojiconEditText;
import com.solritro.www.solritro.R;
import com.solritro.www.solritro.app.AppConfig;
import com.solritro.www.solritro.helper.SQLiteHandler;
import com.solritro.www.solritro.helper.SessionManager;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;

public class StatusActivity extends AppCompatActivity {
    private EmojIconActions emojIcon;
    private ProgressDialog dialog = null;
    private SessionManager session;
    private SQLiteHandler db;
    /**
     * Reused for every submit; put on the same keys replaces the old values, so each post carries
     * only the latest status and uuid.
     */
    RequestParams params = new RequestParams();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.set_status);

        db = SQLiteHandler.getInstance(getApplicationContext());
        session = new SessionManager(getApplicationContext());

        String status = session.getProfileStatus();
        if (status.equals("") || status == null) {
            status = "";
        }
        final EmojiconEditText emojiconEditText = (EmojiconEditText) findViewById(R.id.emojicon_edit_text);
        emojiconEditText.setText(status);
        final View rootView = findViewById(R.id.root_view);
        final ImageView emojiButton = (ImageView) findViewById(R.id.emoji_btn);
        final ImageView submitButton = (ImageView) findViewById(R.id.submit_btn);

        // Ties the emoji button to the editor inside the root view, and ShowEmojIcon is called
        // once here.
        emojIcon = new EmojIconActions(this, rootView, emojiconEditText, emojiButton);
        emojIcon.ShowEmojIcon();
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String newStatus = emojiconEditText.getText().toString();
                changeStatus(newStatus);
                // The text is read into newStatus before the editor is cleared, so the request is
                // unaffected, but after a failure the user must type the status again.
                emojiconEditText.getText().clear();
            }
        });
        // Built before any tap can reach changeStatus, which shows it at once.
        dialog = new ProgressDialog(this);
        dialog.setMessage("Changing status...");
        dialog.setCancelable(false);
    }

    private void changeEmojiKeyboardIcon(ImageView iconToBeChanged, int drawableResourceId) {
        iconToBeChanged.setImageResource(drawableResourceId);
    }

    public void changeStatus(String newStatus) {
        dialog.show();
        final String uuid = session.getProfileUuid();
        final String status = newStatus;
        final String url = AppConfig.URL_PROFILE_STATUS_CHANGE;
        params.put("user_id", uuid);
        params.put("status",newStatus);
        AsyncHttpClient client = new AsyncHttpClient();
        client.post(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                dialog.hide();
                // The session is updated first and a database failure is swallowed, so the session
                // still holds the new status and the screen still closes.
                session.addProfileStatus(status);
                try {
                    db.updateStatus(status,uuid);
                }catch (Exception e){}
                setResult(Activity.RESULT_OK);
                finish();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  byte[] responseBody, Throwable error) {
                dialog.hide();
                // Only 404 and 500 get their own text; every other code falls into the generic
                // message with the code appended.
                if (statusCode == 404) {
                    Toast.makeText(getApplicationContext(), "Requested resource not found",
                            Toast.LENGTH_LONG).show();
                } else if (statusCode == 500) {
                    Toast.makeText(getApplicationContext(), "Something went wrong at server end",
                            Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(
                            getApplicationContext(),
                            "Error Occured n Most Common Error: n1. Device not connected to Internetn2. Web App is not deployed in App servern3. App server is not runningn HTTP Status code : "
                                    + statusCode, Toast.LENGTH_LONG).show();
                }
            }
        });
    }
}
