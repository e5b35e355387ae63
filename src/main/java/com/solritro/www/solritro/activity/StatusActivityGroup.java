/*
 * Loads the group's status from SQLiteHandler into an emoji-enabled field and connects the emoji
 * panel to it. On submit it writes the text back under the same group id and closes with
 * RESULT_OK. Nothing is sent to a server, so the caller learns of the change only from the result
 * code.
 */
package com.solritro.www.solritro.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;

import com.solritro.www.solritro.Actions.EmojIconActions;
import com.solritro.www.solritro.EmojiHelper.EmojiconEditText;
import com.solritro.www.solritro.R;
import com.solritro.www.solritro.helper.SQLiteHandler;

/**
 * Edits the status of the group in extra "Group_ID" with the emoji keyboard. The status is kept in
 * the local groups table and the screen closes with RESULT_OK.
 */
public class StatusActivityGroup extends AppCompatActivity {
    private EmojIconActions emojIcon;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.set_status);

        final SQLiteHandler db = SQLiteHandler.getInstance(getApplicationContext());
        final String groupId = getIntent().getStringExtra("Group_ID");
        final EmojiconEditText emojiconEditText = (EmojiconEditText) findViewById(R.id.emojicon_edit_text);
        emojiconEditText.setText(db.getGroupStatus(groupId));

        emojIcon = new EmojIconActions(this, findViewById(R.id.root_view), emojiconEditText, (ImageView) findViewById(R.id.emoji_btn));
        // This call is what makes the emoji button respond; the constructor only builds the panel.
        emojIcon.ShowEmojIcon();
        findViewById(R.id.submit_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is saved exactly as shown, untrimmed and possibly empty.
                db.updateGroupStatus(groupId, emojiconEditText.getText().toString());
                // Leaving with back skips the save and keeps the default canceled result.
                setResult(RESULT_OK);
                finish();
            }
        });
    }
}
