/*
 * Runs one conversation screen, either with a single person or with a group, as chosen by a marker
 * in the contact passed through the launching intent. Messages are read from the local SQLite
 * store first; newer ones are then fetched from the server and inserted locally before being
 * shown. Outgoing text, images and videos are saved to the store with a queued status and picked
 * up by the NetworkActivated service. Camera, gallery, cropper and contact-editor results all come
 * back through onActivityResult, which copies media into app folders under names built from the
 * new row id. A local broadcast receiver, registered in onCreate and removed in onDestroy, feeds
 * transfer progress and delivery events back into the visible rows, and a contextual action mode
 * deletes or forwards selected messages.
 */
package com.solritro.www.solritro.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.solritro.www.solritro.Actions.EmojIconActions;
import com.solritro.www.solritro.EmojiHelper.EmojiconEditText;
import com.solritro.www.solritro.R;
import com.solritro.www.solritro.app.AppConfig;
import com.solritro.www.solritro.app.AppController;
import com.solritro.www.solritro.cropper.CropImage;
import com.solritro.www.solritro.data.ChatMessage;
import com.solritro.www.solritro.data.Contact;
import com.solritro.www.solritro.data.MemberChat;
import com.solritro.www.solritro.helper.ChatArrayAdapter;
import com.solritro.www.solritro.helper.CircleTransform;
import com.solritro.www.solritro.helper.MarshMallowPermission;
import com.solritro.www.solritro.helper.SQLiteHandler;
import com.solritro.www.solritro.helper.SessionManager;
import com.solritro.www.solritro.helper.UriManager;
import com.solritro.www.solritro.service.DownloadingService;
import com.solritro.www.solritro.service.NetworkActivated;
import com.solritro.www.solritro.service.UploadingService;
import com.squareup.picasso.OkHttpDownloader;
import com.squareup.picasso.Picasso;

import io.codetail.animation.SupportAnimator;
import io.codetail.animation.ViewAnimationUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChatRoomActivity extends AppCompatActivity {

    private ChatArrayAdapter chatArrayAdapter;
    private ListView listView;
    /**
     * Messages the user has selected for the action mode. It is a set, so toggling the same
     * message twice removes it instead of adding a duplicate. Its size is the count shown in the
     * mode title.
     */
    private Set<ChatMessage> chatMessageList = new HashSet<ChatMessage>();
    /**
     * Adapter positions of the selected rows, kept in step with chatMessageList by selectMessage
     * and cleared with it when the mode ends.
     */
    private Set<Integer> listPositionList = new HashSet<>();

    /**
     * Rows last read from the local store by loadChatItems. Each call replaces the whole list.
     */
    private ArrayList<MemberChat> chatList;

    private Context context;

    private SupportAnimator mAnimator;
    private LinearLayout mRevealView;
    /**
     * Tracks the attachment reveal panel. It starts hidden and becomes visible during the first
     * press of addItems. mPressed stays true from that press until the reverse animation ends, so
     * the next press closes the panel instead of opening it again.
     */
    private boolean hidden = true;
    private boolean mPressed = false;


    private boolean emptyBlock = false;

    private ActionMode actionMode = null;
    private LinearLayout unknown_area = null;


    private Contact contact;
    private ListView mListView;

    private EmojIconActions emojIcon;

    private String my_uid;

    /**
     * Set in onCreate to "GROUP" or "PERSONAL". It is passed into every stored row and every
     * ChatMessage, and loadProfilePic reads it to build the picture URL.
     */
    private String category = null;

    /**
     * Uid of the other side of the chat, a person or a group, copied from the contact in
     * initToolBar. It is used as the receiver of outgoing rows and as the sender filter for the
     * server fetch.
     */
    private String room_uid;
    private MarshMallowPermission marshMallowPermission;
    /**
     * Request codes for startActivityForResult. Each value is distinct so that onActivityResult
     * can tell which launched screen is returning.
     */
    private static int PICK_FROM_CAMERA = 1, CROP_PICTURE = 2, SET_STATUS_CHANGE = 4, REQUEST_VIDEO_CAPTURE = 5, REQUEST_GALLERY_VIDEO = 6, PUT_CONTACT_REQUEST = 7, PICK_FROM_GALLERY = 3, INTENT_PROFILE_GROUP_EDIT = 101;

    private SessionManager sessionManager = null;

    private ImageView profileImage = null;

    private String profilePicture = "";
    /**
     * Static, so one image loader and its disk cache are shared by every instance of this screen
     * across the process.
     */
    private static Picasso picasso = null;

    /**
     * Path of the media file most recently prepared or copied. The camera capture and its result
     * both use the fixed test.jpg path, so only one capture can be pending at a time.
     */
    private String filepath;

    /**
     * Limit in megabytes. Byte checks use MAX_FILE_SIZE * 1024 * 1024, which is 10,485,760 bytes
     * for 10.
     */
    private static final int MAX_FILE_SIZE = 10;

    private Typeface typeface;

    private SQLiteHandler db;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The steps run in a fixed order. The contact must be read before category is set, and
        // category must be set before initToolBar, because loadProfilePic builds its URL from
        // category and room_uid. Any exception in this setup is shown as a toast instead of ending
        // the screen.
        super.onCreate(savedInstanceState);
        try {
            marshMallowPermission = new MarshMallowPermission(this);
            db=SQLiteHandler.getInstance(getApplicationContext());
            setContentView(R.layout.activity_chat_room);
            context = getApplicationContext();
            Bundle extras = getIntent().getExtras();
            sessionManager = new SessionManager(context);
            // The launching intent must carry a Parcelable under "Contact". Without it this line
            // throws and the rest of setup is skipped, but the receiver below is still registered.
            contact = extras.getParcelable("Contact");

            // The second argument is the disk cache size cap in bytes, set here to the largest
            // int. The loader is built once and shared by every chat screen.
            if (picasso == null) {
                picasso = new Picasso.Builder(context)
                        .downloader(new OkHttpDownloader(context, Integer.MAX_VALUE))
                        .build();
            }

            // A contact whose phone number field holds this exact literal is treated as a group.
            // Any other value makes the chat personal.
            if (contact.getPhoneNumber().equals("This is a Group")) {
                category = "GROUP";
            } else {
                category = "PERSONAL";
            }
            listView = (ListView) findViewById(R.id.chatList);
            chatArrayAdapter = new ChatArrayAdapter(getApplicationContext(), R.layout.activity_chat_singlemessage);
            mRevealView = (LinearLayout) findViewById(R.id.reveal_items);
            mRevealView.setVisibility(View.GONE);


            typeface = Typeface.createFromAsset(getAssets(), "fonts/NexaBold.otf");

            initToolBar();


            // For a number not saved on the device, a banner offering to add or block it is shown.
            // The name returned by the contact editor hides it again in onActivityResult.
            if (contact.isNewContact()) {
                unknown_area = (LinearLayout) findViewById(R.id.unknown_number);
                unknown_area.setVisibility(View.VISIBLE);
                TextView mobile_number = (TextView) findViewById(R.id.mobile_number);
                mobile_number.setText("Unknown contact " + contact.getPhoneNumber());
                mobile_number.setTypeface(typeface);
            }


            // mListView is the same list as listView. The receiver and progress methods read it to
            // find visible rows.
            mListView = listView;


            // setChatArea only loads messages and wires the list once both the camera and storage
            // permissions are granted. Otherwise it requests them, and onRequestPermissionsResult
            // calls it again.
            setChatArea();
        } catch (Exception e) {
            Toast.makeText(context, "Type " + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
        // Kept outside the try block so progress and message broadcasts are received even when
        // part of the setup above failed.
        registerReceiver();
    }

    /**
     * Returns the live on-screen row for an adapter position, or builds a fresh detached view
     * through the adapter when the row is scrolled off. For example, with first visible position 5
     * and 4 children, positions 5 to 8 are live, so position 7 gives child 2, while position 12
     * gets a new view.
     */
    private View getViewByPosition(int pos, ListView listView) {
        final int firstListItemPosition = listView.getFirstVisiblePosition();
        final int lastListItemPosition = firstListItemPosition + listView.getChildCount() - 1;

        if (pos < firstListItemPosition || pos > lastListItemPosition)
            return listView.getAdapter().getView(pos, null, listView);
        else {
            final int childIndex = pos - firstListItemPosition;
            return listView.getChildAt(childIndex);
        }
    }

    /**
     * Callbacks for the contextual bar shown while messages are selected. It swaps the app toolbar
     * out while the mode is active and restores it when the mode is destroyed.
     */
    private ActionMode.Callback mActionModeCallback = new ActionMode.Callback() {
        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            actionMode = mode;
            actionMode.setTitle("Selected " + chatMessageList.size());
            actionMode.getMenuInflater().inflate(R.menu.chat_menu, menu);

            //Hiding the toolbar and showing action bar
            Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
            toolbar.setVisibility(View.GONE);
            // A mode started with nothing selected ends at once. Returning false here cancels the
            // mode.
            if (chatMessageList.size() > 0) {
                return true;
            } else {
                actionMode.finish();
                return false;
            }

        }


        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // Returning false tells the framework the menu did not change, so the inflated items
            // stay as they are.
            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            switch (item.getItemId()) {
                case R.id.delete:
                    // Each selected message is moved to the bin in the database and removed from
                    // the adapter. A failure on one message is shown as a toast and the loop goes
                    // on with the rest.
                    for (ChatMessage message : chatMessageList) {
                        try {
                            db.moveChatBin(message.getChatId());
                            chatArrayAdapter.remove(message);
                        } catch (Exception e) {
                            Toast.makeText(context, "SM1 " + e.getMessage(), Toast.LENGTH_LONG).show();
                        }
                    }

                    chatMessageList.clear();
                    chatArrayAdapter.notifyDataSetInvalidated();
                    break;

                case R.id.forward:

                    // The set is copied into an ArrayList, which can be put into the intent as an
                    // extra. Nothing is started when the selection is empty.
                    ArrayList<ChatMessage> chats = new ArrayList<ChatMessage>();
                    for (ChatMessage message : chatMessageList) {
                        chats.add(message);
                    }

                    if (chats.size() > 0) {
                        Intent intent = new Intent(getApplicationContext(), ChatForward.class);
                        intent.putExtra("Message_LIST", chats);
                        startActivity(intent);
                    }
                    break;
            }
            // Both actions end the mode, which runs onDestroyActionMode to restore the toolbar and
            // clear the selection.
            actionMode.finish();
            return false;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            //Hiding the action bar and showing toolbar
            Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
            toolbar.setVisibility(View.VISIBLE);
            // Dismissing the mode drops the selection and its highlight.
            for (ChatMessage message : chatMessageList) {
                message.setSelected(false);
            }
            chatMessageList.clear();
            listPositionList.clear();
            chatArrayAdapter.notifyDataSetChanged();
            actionMode = null;
        }
    };


    /**
     * Toggles one row in or out of the selection and keeps the action mode in step with it. The
     * row is highlighted through its view, so the view passed in must be the row itself.
     */
    public void selectMessage(View view, int position) {
        ChatMessage post = chatArrayAdapter.getItem(position);

        // When the tap lands on an image inside a row, the image view's tag holds the row view,
        // and the highlight is applied to that row instead.
        if (view instanceof ImageView) {
            view = (View) view.getTag();
        }

        try {
            if (chatMessageList.contains(post)) {
                chatMessageList.remove(post);
                listPositionList.remove(position);
                view.setSelected(false);
                view.setBackgroundColor(Color.TRANSPARENT);
            } else {
                chatMessageList.add(post);
                listPositionList.add(position);
                view.setSelected(true);
                view.setBackgroundColor(ContextCompat.getColor(context, R.color.selected_item));
            }
        } catch (Exception e) {

        }
        // The first toggle starts the mode; later ones update it, and end it once the selection
        // has become empty.
        if (actionMode == null) {
            startActionMode(mActionModeCallback);
        } else if (chatMessageList.isEmpty()) {
            actionMode.finish();
        } else {
            actionMode.setTitle("Selected " + chatMessageList.size());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Any selection from before the pause is dropped, and an open mode is closed, because
        // loadChatItems rebuilds the adapter with new message objects.
        chatMessageList.clear();

        if (actionMode != null) {
            actionMode.finish();
        }
        loadChatItems();

        // The service is only started when there is at least one message on screen. It is started
        // with the same caller tag that the send button uses.
        if (chatArrayAdapter != null && chatArrayAdapter.getCount() > 0) {
            chatArrayAdapter.notifyDataSetChanged();
            try {
                Intent intent = new Intent(ChatRoomActivity.this, NetworkActivated.class);
                intent.putExtra("caller", "CHAT_ROOM_TEXT_INIT");
                startService(intent);
            } catch (Exception e) {
            }
        }


    }

    @Override
    protected void onPause() {
        super.onPause();
        if (chatArrayAdapter != null && chatArrayAdapter.getCount() > 0) {
            chatArrayAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with registerReceiver in onCreate. The flag inside makes a second call do nothing.
        unregisterReceiver();
    }


    /**
     * Sets the toolbar as the action bar with an up arrow, and shows the contact name and picture.
     * For groups, tapping the picture opens the group editor, whose result is handled in
     * onActivityResult. It also runs again after a new contact is saved, so the title shows the
     * new name.
     */
    private void initToolBar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        if (getIntent().getExtras() != null) {
            TextView textTitle = (TextView) toolbar.findViewById(R.id.toolbar_title);
            textTitle.setText(contact.getName());
            // room_uid is first assigned here, so initToolBar must run before anything that reads
            // room_uid, such as loadChatItems.
            room_uid = contact.getUid();
            profileImage = (ImageView) toolbar.findViewById(R.id.toolbar_logo);
            if (category == "GROUP") {
                profileImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(ChatRoomActivity.this, EditProfileGroup.class);
                        intent.putExtra("Group_ID", contact.getUid());
                        intent.putExtra("Group_STATUS", contact.getStatus());
                        try {
                            startActivityForResult(intent, INTENT_PROFILE_GROUP_EDIT);
                        } catch (Exception e) {
                            Toast.makeText(context, e.getMessage(), Toast.LENGTH_LONG).show();
                        }
                    }
                });

            }

            loadProfilePic();
        }
    }

    /**
     * Group pictures are named with a "grp" prefix and personal ones are named by the uid alone.
     * For uid 42 these give "grp42.jpg" and "42.jpg" under the profile photo URL. The same default
     * drawable is used as the placeholder and on any load error.
     */
    void loadProfilePic() {
        if (category.equals("GROUP")) {
            profilePicture = AppConfig.URL_PROFILE_PHOTO_URL + "grp" + room_uid + ".jpg";
        } else {
            profilePicture = AppConfig.URL_PROFILE_PHOTO_URL + room_uid + ".jpg";
        }


        try {
            picasso.load(profilePicture).placeholder(R.drawable.one).transform(new CircleTransform()).error(R.drawable.one).into(profileImage);
        } catch (Exception ex) {

            profileImage.setImageResource(R.drawable.one);
        }
    }

    /**
     * Formats a "yyyy-MM-dd HH:mm:ss" string as day, short month name, and 12-hour time with AM or
     * PM. An empty string means the current moment. For example, a time of 14:05:00 on the 3rd of
     * a March becomes "03 Mar, 02:05 PM". A parse failure shows a toast and returns "".
     */
    String chatTime(String time) {
        SimpleDateFormat dt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        String date;
        try {
            Date date2 = new Date();
            if (time.equals("")) {
                date2 = new Date();
            } else {
                date2 = dt.parse(time);
            }
            // Each part comes from its own formatter so the parts can be joined in a custom order.
            // "hh" gives 01 to 12, never 00.
            SimpleDateFormat simpm = new SimpleDateFormat("MMM");
            String month_name = simpm.format(date2);

            SimpleDateFormat simpD = new SimpleDateFormat("dd");
            String new_date = simpD.format(date2);

            SimpleDateFormat simpLT = new SimpleDateFormat("hh");
            String new_hore = simpLT.format(date2);

            SimpleDateFormat simpInt = new SimpleDateFormat("mm");
            String new_minuts = simpInt.format(date2);

            SimpleDateFormat simpRT = new SimpleDateFormat("a");
            String new_amp = simpRT.format(date2);

            date = new_date + " " + month_name + ", " + new_hore + ":" + new_minuts + " " + new_amp;
        } catch (Exception ex) {
            Toast.makeText(context, "Er3 " + ex.getMessage(), Toast.LENGTH_LONG).show();
            date = "";
        }

        return date;
    }

    /**
     * Works like chatTime, but first shifts the parsed time forward by 330 minutes (19,800,000
     * ms). For example, a stored clock time of 20:00:00 is shown as 01:30 AM on the next day.
     * Unlike chatTime, it has no empty-string case, so "" fails to parse and returns "".
     */
    String chatTimeIST(String time) {
        SimpleDateFormat dt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        String date;
        try {
            Date date2 = dt.parse(time);

            Calendar cal = Calendar.getInstance();
            cal.setTime(date2);

            long mlSeconds = cal.getTimeInMillis();

            // Shift by +5:30
            Date dt2 = new Date(mlSeconds + (330 * 60000));

            SimpleDateFormat simpm = new SimpleDateFormat("MMM");
            String month_name = simpm.format(dt2);

            SimpleDateFormat simpD = new SimpleDateFormat("dd");
            String new_date = simpD.format(dt2);

            SimpleDateFormat simpLT = new SimpleDateFormat("hh");
            String new_hore = simpLT.format(dt2);

            SimpleDateFormat simpInt = new SimpleDateFormat("mm");
            String new_minuts = simpInt.format(dt2);

            SimpleDateFormat simpRT = new SimpleDateFormat("a");
            String new_amp = simpRT.format(dt2);

            date = new_date + " " + month_name + ", " + new_hore + ":" + new_minuts + " " + new_amp;
        } catch (Exception ex) {
            Toast.makeText(context, "Er2 " + ex.getMessage(), Toast.LENGTH_SHORT).show();
            date = "";
        }
        return date;
    }

    /**
     * Rebuilds the adapter from the local store, then asks the server for newer messages, which
     * are added as they arrive. Exceptions from either step are ignored, so a failing database
     * read still lets the server fetch run.
     */
    public void loadChatItems() {
        if (chatArrayAdapter != null && chatArrayAdapter.getCount() > 0) {
            chatArrayAdapter.clear();
        }
        try {
            chatList = db.getChatRoom(room_uid, category);


            for (MemberChat chat : chatList) {

                boolean left = false;
                String name = "";
                // A row is drawn on the left, as incoming, when its receiver is the signed-in
                // user. Every other row is drawn on the right as sent by this user.
                if (chat.getReceiver().equals(sessionManager.getProfileUuid())) {
                    left = true;
                    name = db.getNameFromUid(room_uid);
                } else {
                    left = false;
                    name = sessionManager.getProfileName();
                }

                String datetimeSt = chat.getTimeStamp();
                ChatMessage chatMessage;

                // Stored timestamps are shown through chatTimeIST. Messages composed on this
                // screen use chatTime("") instead, which has no shift.
                chatMessage = new ChatMessage(left, chat.getContent(), chatTimeIST(datetimeSt), chat.getDelivery_status(), chat.getType(), chat.getChat_id(), chat.getSender(), chat.getReceiver(), chat.getMessage_id(), category, chat.getPhone());
                chatArrayAdapter.add(chatMessage);
            }
        } catch (Exception e) {
        }
        try {
            chatLatest(room_uid);
        } catch (Exception e) {
        }

    }

    /**
     * Posts the signed-in uid as receiver and this room's uid as sender to the chat endpoint, then
     * walks the returned "chatroom_items" array. Each item whose id is not already stored is
     * inserted with status MESSAGE_RECEIVER_ONHOLD and appended to the adapter. Network errors are
     * ignored.
     */
    private void chatLatest(final String chatroom) {
        SessionManager session = new SessionManager(getApplicationContext());
        my_uid = session.getProfileUuid();
        Context context = getApplicationContext();
        StringRequest strReq = new StringRequest(Request.Method.POST,
                AppConfig.URL_GET_CHAT, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jObj = new JSONObject(response);
                    JSONArray jArr = jObj.getJSONArray("chatroom_items");
                    SimpleDateFormat dt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    for (int i = 0; i < jArr.length(); i++) {
                        JSONObject obj = jArr.getJSONObject(i);

                        String chat_id = obj.getString("id");
                        String contentSender = obj.getString("sender");
                        String contentReceiver = obj.getString("receiver");
                        String chat_message = obj.getString("content");
                        String type = obj.getString("type");
                        String timeSt = obj.getString("time");
                        String chatCategory = obj.getString("category");
                        String group = obj.getString("group_number");
                        String phone = obj.getString("phone");
                        String delstatus = obj.getString("delivery_status");

                        // The server id is used as the duplicate check, so running the fetch
                        // again, as each onResume does, never adds a stored message twice.
                        if (!db.isChatExists(chat_id)) {
                            // The server id is parsed as an int and stored with the row. A
                            // non-numeric id throws here, and the JSON catch does not handle that
                            // exception.
                            long new_chat_id = db.addChat(Integer.parseInt(chat_id), contentSender, contentReceiver, "", type, chat_message, "MESSAGE_RECEIVER_ONHOLD", timeSt, chatCategory, group, phone);
                            boolean left = false;

                            // As in loadChatItems, a message is incoming when its receiver is
                            // the signed-in user.
                            if (contentReceiver.equals(my_uid)) {
                                left = true;
                            }

                            try {
                                // The adapter row is built with the new local row id as its chat
                                // id and the server id as its message id. It takes this screen's
                                // category rather than the item's category field.
                                ChatMessage chatMessage = new ChatMessage(left, chat_message, chatTimeIST(timeSt), "MESSAGE_RECEIVER_ONHOLD", type, new_chat_id + "", contentSender, contentReceiver, chat_id, category, phone);
                                chatArrayAdapter.add(chatMessage);
                            } catch (Exception e) {
                            }

                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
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

                // Only these two keys are sent, read when Volley builds the request body.
                params.put("receiver", session.getProfileUuid());
                params.put("sender", chatroom);


                return params;
            }

        };
        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(strReq, "GET_CHAT_ITEMS");

    }


    /**
     * Opens or closes the attachment panel with a circular reveal that lasts 400 ms. The first
     * press plays the reveal from the panel's top edge. The next press plays it in reverse and
     * hides the panel once the animation ends. A press that arrives while the animation is still
     * running is ignored, and the panel stays in its current state.
     */
    public void addItems(View v) {
        if (!mPressed) {
            mPressed = true;
            // The centre x is left plus right, not their average. For a panel spanning 0 to 400
            // the reveal starts at x 800. The radius is the larger side, so a 400 by 120 panel
            // grows to 400.
            int cx = (mRevealView.getLeft() + mRevealView.getRight());
            int cy = mRevealView.getTop();
            int radius = Math.max(mRevealView.getWidth(), mRevealView.getHeight());
            mAnimator = ViewAnimationUtils.createCircularReveal(mRevealView, cx, cy, 0, radius);
            mAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
            mAnimator.setDuration(400);
            if (hidden) {
                mRevealView.setVisibility(View.VISIBLE);
                mAnimator.start();
                hidden = false;
            }
        } else {
            // reverse() returns a new animator, which is stored so the next open press has one to
            // start from. The listener is added only to the reversed animator.
            if (mAnimator != null && !mAnimator.isRunning()) {
                mAnimator = mAnimator.reverse();
                mAnimator.addListener(new SupportAnimator.AnimatorListener() {
                    @Override
                    public void onAnimationStart() {

                    }

                    @Override
                    public void onAnimationEnd() {
                        mRevealView.setVisibility(View.GONE);
                        hidden = true;
                        mPressed = false;
                    }

                    @Override
                    public void onAnimationCancel() {

                    }

                    @Override
                    public void onAnimationRepeat() {

                    }
                });
                mAnimator.start();

            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The camera wrote its picture to the fixed test.jpg path given in imageFromCammera. That
        // file goes to the cropper only if it exists. The crop result comes back under the
        // cropper's request code further down.
        if (requestCode == PICK_FROM_CAMERA && resultCode == RESULT_OK) {              //Camera result
            try {
                filepath = AppConfig.FOLDER_APP_IMAGE + "test.jpg";
                final File file = new File(filepath);

                if (file.exists()) {
                    cropImage(Uri.fromFile(file));
                }
            } catch (Exception ex) {
            }


        } else if (requestCode == PICK_FROM_GALLERY && resultCode == RESULT_OK && data != null && data.getData() != null) { //Gallery request
            try {
                Uri chosenImageUri = data.getData();
                cropImage(chosenImageUri);

            } catch (Exception e) {
            }
        } else if (requestCode == REQUEST_VIDEO_CAPTURE && resultCode == RESULT_OK) {
            // Copies the captured video out of the returned content URI into video.mp4 in 1 KB
            // chunks. It inserts a queued VIDEO row to get an id, and then checks the size. A file
            // within the limit is renamed to the id followed by "video.mp4", so row 57 gives
            // "57video.mp4". A larger file brings up an alert, and the new row is discarded.
            try {
                long new_chat_id = 0;

                filepath = AppConfig.FOLDER_APP_VIDEO + "video.mp4";
                File file = new File(filepath);
                File fl = new File(file.getParent());
                fl.mkdirs();

                AssetFileDescriptor videoAsset = getContentResolver().openAssetFileDescriptor(data.getData(), "r");
                FileInputStream fis = videoAsset.createInputStream();
                FileOutputStream fos = new FileOutputStream(file);
                byte[] buf = new byte[1024];
                int len;
                while ((len = fis.read(buf)) > 0) {
                    fos.write(buf, 0, len);
                }
                fis.close();
                fos.close();

                // The row is inserted before the size check because the final file name is built
                // from its id.
                new_chat_id = db.addChat(0, my_uid, room_uid, contact.getPhoneNumber(), "VIDEO", "", "MESSAGE_INQUEUE", "", category, room_uid, sessionManager.getProfilePhone());

                file = new File(AppConfig.FOLDER_APP_VIDEO + "video.mp4");
                long length = file.length();
                long sizeInMb = length / 1024 / 1024;
                if (length <= MAX_FILE_SIZE * 1024 * 1024) {
                    file.renameTo(new File(AppConfig.FOLDER_APP_VIDEO + new_chat_id + "video.mp4"));
                    db.updateChatMessageContent("" + new_chat_id, new_chat_id + "video.mp4");

                    ChatMessage chatMessage = new ChatMessage(false, new_chat_id + "video.mp4", chatTime(""), "MESSAGE_INQUEUE", "VIDEO", "" + new_chat_id, my_uid, room_uid, "0", category, sessionManager.getProfilePhone());

                    // An empty adapter is attached to the list again when its first item is added.
                    // Otherwise the list is told the data changed, and the scroll to the last row
                    // is posted so it runs after the new row is laid out.
                    if (chatArrayAdapter.isEmpty()) {
                        chatArrayAdapter.add(chatMessage);
                        listView.setAdapter(chatArrayAdapter);
                    } else {
                        chatArrayAdapter.add(chatMessage);
                        chatArrayAdapter.notifyDataSetChanged();

                        listView.post(new Runnable() {
                            @Override
                            public void run() {
                                listView.setSelection(chatArrayAdapter.getCount() - 1);
                            }
                        });
                    }
                } else {
                    openAlert("The media file that you have selected is larger than " + MAX_FILE_SIZE + " MB. Unable to send file. [Test limit.. open more soon]");
                    db.cleanChatBin("" + new_chat_id);
                }
            } catch (Exception ex) {
            }
        } else if (requestCode == REQUEST_GALLERY_VIDEO && resultCode == RESULT_OK) {
            // Reads the picked video through its resolved file path. It checks the size before
            // inserting anything, so an oversized pick never creates a row. The file is copied to
            // the video folder as the row id followed by the original name, for example
            // "57clip.mp4", and that name is stored as the row content.
            try {
                Uri video_uri = data.getData();
                String video_path = UriManager.getPath(this, video_uri);
                File file = new File(video_path);
                if (file.exists() && file.isFile()) {
                    long length = file.length();
                    long sizeInMb = length / 1024 / 1024;

                    if (length <= MAX_FILE_SIZE * 1024 * 1024) {
                        long new_chat_id = db.addChat(0, my_uid, room_uid, contact.getPhoneNumber(), "VIDEO", "", "MESSAGE_INQUEUE", "", category, room_uid, sessionManager.getProfilePhone());
                        filepath = AppConfig.FOLDER_APP_VIDEO + new_chat_id + file.getName();

                        File video_file = new File(filepath);
                        File fl = new File(video_file.getParent());
                        fl.mkdirs();

                        FileInputStream fis = new FileInputStream(file);
                        FileOutputStream fos = new FileOutputStream(video_file);
                        byte[] buf = new byte[1024];
                        int len;
                        while ((len = fis.read(buf)) > 0) {
                            fos.write(buf, 0, len);
                        }
                        fis.close();
                        fos.close();

                        db.updateChatMessageContent("" + new_chat_id, new_chat_id + file.getName());
                        ChatMessage chatMessage = new ChatMessage(false, new_chat_id + "" + file.getName(), chatTime(""), "MESSAGE_INQUEUE", "VIDEO", "" + new_chat_id, my_uid, room_uid, "0", category, sessionManager.getProfilePhone());

                        if (chatArrayAdapter.isEmpty()) {
                            chatArrayAdapter.add(chatMessage);
                            listView.setAdapter(chatArrayAdapter);
                        } else {
                            chatArrayAdapter.add(chatMessage);
                            chatArrayAdapter.notifyDataSetChanged();

                            listView.post(new Runnable() {
                                @Override
                                public void run() {
                                    listView.setSelection(chatArrayAdapter.getCount() - 1);
                                }
                            });
                        }
                    } else {
                        openAlert("The media file that you have selected is larger than " + MAX_FILE_SIZE + " MB. Unable to send file. [Test limit.. open more soon]");
                    }
                }
            } catch (Exception ex) {
            }
        } else if (requestCode == PUT_CONTACT_REQUEST && resultCode == RESULT_OK) {
            // The contact editor returns the URI of the saved contact. If it has a display name,
            // this chat's contact is stored as a known name and the unknown-number banner is
            // hidden.
            try {
                String new_name = retrieveContactName(data.getData());
                if (new_name != null) {
                    contact.setNewContact(false);
                    contact.setName(new_name);
                    db.addContactPhoneNameId(contact.getPhoneNumber(), new_name, contact.getUid());
                    initToolBar();
                    if (unknown_area != null)
                        unknown_area.setVisibility(View.GONE);
                }
            } catch (Exception e) {

            }


        } else if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            // Stores a cropped image. A queued IMAGE row is inserted, and the crop output is
            // copied to the image folder as the row id plus the source extension, so row 57 with
            // "x.png" gives "57.png". The row's content is then set to that name. If the copy
            // throws an IOException, the new row is discarded.
            try {
                CropImage.ActivityResult result = CropImage.getActivityResult(data);
                if (resultCode == RESULT_OK) {
                    Uri resultUri = result.getUri();
                    long new_chat_id = 0;


                    new_chat_id = db.addChat(0, my_uid, room_uid, contact.getPhoneNumber(), "IMAGE", "", "MESSAGE_INQUEUE", "", category, room_uid, sessionManager.getProfilePhone());

                    File source = new File(resultUri.getPath());
                    if (source.exists()) {
                        // The extension includes its dot and is taken from the last dot in the
                        // whole path.
                        String extension = source.getAbsolutePath().substring(source.getAbsolutePath().lastIndexOf("."));
                        String new_path = AppConfig.FOLDER_APP_IMAGE + new_chat_id + extension;
                        File destination = new File(new_path);
                        File fl = new File(destination.getParent());
                        fl.mkdirs();

                        try {
                            copy(source, destination);

                            db.updateChatMessageContent("" + new_chat_id, new_chat_id + extension);

                            ChatMessage chatMessage = new ChatMessage(false, new_chat_id + extension, chatTime(""), "MESSAGE_INQUEUE", "IMAGE", "" + new_chat_id, my_uid, room_uid, "0", category, sessionManager.getProfilePhone());

                            if (chatArrayAdapter.isEmpty()) {
                                chatArrayAdapter.add(chatMessage);
                                listView.setAdapter(chatArrayAdapter);
                            } else {
                                chatArrayAdapter.add(chatMessage);
                                chatArrayAdapter.notifyDataSetChanged();

                                listView.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        listView.setSelection(chatArrayAdapter.getCount() - 1);
                                    }
                                });
                            }
                        } catch (IOException copy_ex) {
                            db.cleanChatBin("" + new_chat_id);
                        }
                    }

                } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                    // The crop error is read but not shown, so a failed crop adds nothing.
                    Exception error = result.getError();
                }
            } catch (Exception e) {
            }
        } else if (requestCode == INTENT_PROFILE_GROUP_EDIT) {
            // When the group is gone after editing (the user left it), the screen closes with
            // RESULT_OK. Otherwise only the picture is reloaded.
            String groupId = contact.getUid();
            if (!db.isGroupExists(groupId)) {
                setResult(RESULT_OK);
                finish();
            } else {
                loadProfilePic();
            }
        }
    }

    /**
     * Copies a file byte for byte in 1 KB chunks. The nested finally blocks close both streams
     * even when the copy fails, and the IOException still reaches the caller.
     */
    public static void copy(File src, File dst) throws IOException {
        InputStream in = new FileInputStream(src);
        try {
            OutputStream out = new FileOutputStream(dst);
            try {
                // Transfer bytes from in to out
                byte[] buf = new byte[1024];
                int len;
                while ((len = in.read(buf)) > 0) {
                    out.write(buf, 0, len);
                }
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }
    }


    /**
     * Launches the cropper for the given image. Its result arrives in onActivityResult with
     * CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE.
     */
    void cropImage(Uri chosenImageUri) {
        try {
            CropImage.activity(chosenImageUri)
                    .start(this);
        } catch (Exception e) {
            Toast.makeText(context, "Crop image " + e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Wires the emoji keyboard to the input field and sets up the send button. It is called from
     * setChatArea once the permissions are granted, so before that, sending does nothing.
     */
    private void initChatControll() {

        final EmojiconEditText emojiconEditText = (EmojiconEditText) findViewById(R.id.emojicon_edit_text);
        View rootView = findViewById(R.id.parent_rootview);
        ImageView emojiImageView = (ImageView) findViewById(R.id.emoji_btn);
        ImageView submitButton = (ImageView) findViewById(R.id.submit_btn);

        // The three strings are colour values passed on to EmojIconActions.
        emojIcon = new EmojIconActions(this, rootView, emojiconEditText, emojiImageView, "#495C66", "#DCE1E2", "#E6EBEF");
        emojIcon.ShowEmojIcon();

        emojIcon.setKeyboardListener(new EmojIconActions.KeyboardListener() {
            @Override
            public void onKeyboardOpen() {
            }

            @Override
            public void onKeyboardClose() {
            }
        });

        submitButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // The field is cleared before the check, so input made only of spaces is discarded
                // without sending anything.
                String message = emojiconEditText.getText().toString().trim();
                emojiconEditText.setText("");
                if (!message.equals("")) {
                    // The row is stored as MESSAGE_INQUEUE, and the status shown is read back from
                    // the database for the new id. The NetworkActivated service is then started
                    // with the "CHAT_ROOM_TEXT_INIT" caller tag.
                    long id = db.addChat(0, my_uid, room_uid, contact.getPhoneNumber(), "TEXT", message, "MESSAGE_INQUEUE", "", category, room_uid, sessionManager.getProfilePhone());
                    ChatMessage chatMessage = new ChatMessage(false, message, chatTime(""), db.getChatStatus(id + ""), "TEXT", id + "", my_uid, room_uid, "0", category, sessionManager.getProfilePhone());

                    if (chatArrayAdapter.isEmpty()) {
                        chatArrayAdapter.add(chatMessage);
                        listView.setAdapter(chatArrayAdapter);
                    } else {
                        chatArrayAdapter.add(chatMessage);
                        chatArrayAdapter.notifyDataSetChanged();
                    }
                    try {
                        Intent intent = new Intent(ChatRoomActivity.this, NetworkActivated.class);
                        intent.putExtra("caller", "CHAT_ROOM_TEXT_INIT");
                        startService(intent);
                    } catch (Exception ex) {
                    }
                }
            }
        });
    }

    /**
     * Returns the display name of the first row the URI points to, or null when the query returns
     * no rows.
     */
    private String retrieveContactName(Uri uri) {
        String name = null;
        Cursor cursor = getContentResolver().query(uri, null, null, null, null);
        if (cursor.moveToFirst()) {
            name = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
        }
        cursor.close();
        return name;
    }


    /**
     * Each tap requests only the first missing permission: camera, then storage. So the user may
     * need up to three taps before the camera opens. addItems runs at the end of every path,
     * toggling the attachment panel.
     */
    public void imageFromCammera(View view) {
        if (!marshMallowPermission.checkPermissionForCamera()) {
            marshMallowPermission.requestPermissionForCamera();
        } else {
            if (!marshMallowPermission.checkPermissionForExternalStorage()) {
                marshMallowPermission.requestPermissionForExternalStorage();
            } else {
                filepath = AppConfig.FOLDER_APP_IMAGE + "test.jpg";

                File f = new File(filepath);
                // Marks the file for deletion on JVM exit; the directories are created so the
                // camera has a folder to write into.
                f.deleteOnExit();

                File file = new File(filepath);
                File fl = new File(file.getParent());
                fl.mkdirs();
                Uri outputFileUri = null;
                // Up to KitKat the camera receives a plain file URI. Newer versions receive a
                // FileProvider content URI with the authority package name plus ".provider", which
                // must match the provider declared for the app.
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
                    outputFileUri = Uri.fromFile(file);
                } else {
                    outputFileUri = FileProvider.getUriForFile(
                            context,
                            context.getApplicationContext()
                                    .getPackageName() + ".provider", file);
                }

                Intent cameraIntent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
                cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);
                startActivityForResult(cameraIntent, PICK_FROM_CAMERA);
            }
        }
        addItems(view);
    }

    /**
     * Opens the image picker. The panel toggles only when the picker actually opens; a permission
     * request leaves it as it is.
     */
    public void imageFromGallery(View view) {
        if (!marshMallowPermission.checkPermissionForExternalStorage()) {
            marshMallowPermission.requestPermissionForExternalStorage();
        } else {
            Intent i = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

            startActivityForResult(i, PICK_FROM_GALLERY);
            addItems(view);
        }
    }


    /**
     * Starts video capture at high quality, with a size limit of MAX_FILE_SIZE * 1024 * 1024 bytes
     * (10,485,760 for 10 MB). The panel toggles whether or not the capture screen starts, because
     * addItems also runs in the catch.
     */
    public void videoFromCamera(View view) {
        if (!marshMallowPermission.checkPermissionForCamera()) {
            marshMallowPermission.requestPermissionForCamera();
        } else {
            if (!marshMallowPermission.checkPermissionForExternalStorage()) {
                marshMallowPermission.requestPermissionForExternalStorage();
            } else {
                try {
                    Intent takeVideoIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
                    takeVideoIntent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
                    // The long literals keep the multiplication in long arithmetic.
                    takeVideoIntent.putExtra(MediaStore.EXTRA_SIZE_LIMIT, MAX_FILE_SIZE * 1024L * 1024L);
                    addItems(view);
                    startActivityForResult(takeVideoIntent, REQUEST_VIDEO_CAPTURE);
                } catch (Exception e) {
                    addItems(view);
                }
            }
        }
    }


    /**
     * Opens a chooser for any app that returns a video. As in videoFromCamera, the panel toggles
     * on both the success and the failure path.
     */
    public void videoFromGallery(View view) {
        if (!marshMallowPermission.checkPermissionForExternalStorage()) {
            marshMallowPermission.requestPermissionForExternalStorage();
        } else {
            try {
                Intent intent = new Intent();
                intent.setType("video/*");
                intent.setAction(Intent.ACTION_GET_CONTENT);
                addItems(view);
                startActivityForResult(Intent.createChooser(intent, "Complete action using"), REQUEST_GALLERY_VIDEO);
            } catch (Exception e) {
                addItems(view);
            }
        }
    }


    /**
     * Toggles the attachment panel without opening anything.
     */
    public void cancelAttachment(View view) {
        addItems(view);
    }


    /**
     * Opens the system contact editor with this chat's number filled in. The extra asks the editor
     * to return here after saving, and the result is handled under PUT_CONTACT_REQUEST.
     */
    public void addNewContact(View view) {
        Intent i = new Intent(Intent.ACTION_INSERT);
        i.setType(ContactsContract.RawContacts.CONTENT_TYPE);
        i.putExtra(ContactsContract.Intents.Insert.PHONE, contact.getPhoneNumber());
        i.putExtra("finishActivityOnSaveCompleted", true);
        startActivityForResult(i, PUT_CONTACT_REQUEST);
    }

    /**
     * Discards the stored messages for this contact's uid and closes the screen. If the database
     * call throws, the screen stays open.
     */
    public void blockNewContact(View view) {
        try {
            db.discardMesage(contact.getUid());
            finish();
        } catch (Exception e) {

        }
    }




    /**
     * True between registerReceiver and unregisterReceiver. It guards against unregistering a
     * receiver that was never registered.
     */
    private boolean mReceiversRegistered;

    /**
     * Unregisters first, so calling this twice never leaves two registrations. The filter covers
     * upload and download progress plus two message events from NetworkActivated.
     * LocalBroadcastManager delivers only broadcasts sent within this app process.
     */
    private void registerReceiver() {
        unregisterReceiver();
        IntentFilter progressFilter = new IntentFilter();
        progressFilter.addAction(DownloadingService.PROGRESS_UPDATE_ACTION);
        progressFilter.addAction(UploadingService.PROGRESS_UPDATE_ACTION);
        progressFilter.addAction(NetworkActivated.PROGRESS_UPDATE_COMPLETE_MESSAGE_ACTION);
        progressFilter.addAction(NetworkActivated.PROGRESS_UPDATE_NEW_MESSAGE_ACTION);
        LocalBroadcastManager.getInstance(this).registerReceiver(mProgressReceiver, progressFilter);
        mReceiversRegistered = true;
    }

    private void unregisterReceiver() {
        if (mReceiversRegistered) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(mProgressReceiver);
            mReceiversRegistered = false;
        }
    }

    /**
     * Routes each broadcast by its action. Download and upload progress arrive either as one value
     * or as parallel arrays when "oneshot" is true. A new-message event reloads everything, and a
     * completion event marks one message as delivered. Any exception is swallowed, so a bad extra
     * drops that one event.
     */
    private final BroadcastReceiver mProgressReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {

                if (intent.getAction().equals(DownloadingService.PROGRESS_UPDATE_ACTION)) {
                    if (intent.getBooleanExtra("oneshot", false)) {
                        int[] progresses = intent.getIntArrayExtra("progress");
                        int message_position[] = intent.getIntArrayExtra("position");
                        onProgressUpdateOneShot(message_position, progresses);
                    } else {
                        // A missing "position" extra defaults to -1, and that broadcast is
                        // ignored. A missing progress extra also defaults to -1, which row updates
                        // treat as the idle state.
                        int progress = intent.getIntExtra("progress", -1);
                        int message_position = intent.getIntExtra("position", -1);
                        if (message_position == -1)
                            return;
                        onProgressUpdate(message_position, progress);
                    }
                }

                if (intent.getAction().equals(UploadingService.PROGRESS_UPDATE_ACTION)) {
                    if (intent.getBooleanExtra("oneshot", false)) {
                        int[] progresses = intent.getIntArrayExtra("progress");
                        int message_position[] = intent.getIntArrayExtra("position");
                        onProgressUpdateOneShot(message_position, progresses);
                    } else {
                        int progress = intent.getIntExtra("progress", -1);
                        int message_position = intent.getIntExtra("position", -1);
                        if (message_position == -1)
                            return;
                        onProgressUpdate(message_position, progress);
                    }
                }
                if (intent.getAction().equals(NetworkActivated.PROGRESS_UPDATE_NEW_MESSAGE_ACTION)) {

                    // Any open selection is cleared because the adapter is rebuilt with new
                    // objects. Notifying the observer then scrolls to the last row.
                    chatMessageList.clear();
                    loadChatItems();

                    if (chatArrayAdapter != null && chatArrayAdapter.getCount() > 0) {
                        chatArrayAdapter.notifyDataSetChanged();
                    }

                }
                if (intent.getAction().equals(NetworkActivated.PROGRESS_UPDATE_COMPLETE_MESSAGE_ACTION)) {


                    // CHAT_ID is the local row id. The model is always set to MESSAGE_DELIVERED,
                    // but the tick is drawn only when that row is on screen. Off-screen rows pick
                    // up the new status when the adapter next draws them.
                    int chat_id = intent.getIntExtra("CHAT_ID", -1);
                    if (chat_id >= 0) {

                        int position = chatArrayAdapter.getItemPositionFromValue("" + chat_id);
                        if (position >= 0) {

                            ChatMessage chatMessage = chatArrayAdapter.getChatMessageFromValue(chat_id + "");
                            ListView listView = mListView;
                            int visiblePosition = listView.getFirstVisiblePosition();
                            int lastPosition = listView.getLastVisiblePosition();
                            chatMessage.setStatuson("MESSAGE_DELIVERED");
                            if (position >= visiblePosition && position <= lastPosition) {
                                View view = mListView.getChildAt(position - visiblePosition);
                                ImageView doneIcon = view.findViewById(R.id.statuson);
                                doneIcon.setImageResource(R.drawable.ic_done);
                            }
                        }
                    }

                }
            } catch (Exception ex) {

            }

        }
    };

    /**
     * chatId is matched through getItemPositionFromValue; position is the adapter position. The
     * model is always updated, but only a row currently on screen is redrawn. For example,
     * position 12 with first visible position 9 redraws child 3.
     */
    protected void onProgressUpdate(int chatId, int progress) {
        if (chatId < 0)
            return;

        int position = chatArrayAdapter.getItemPositionFromValue("" + chatId);
        if (position >= 0) {
            ChatMessage chatMessage = chatArrayAdapter.getChatMessageFromValue(chatId + "");

            ListView listView = mListView;
            int visiblePosition = listView.getFirstVisiblePosition();
            int lastPosition = listView.getLastVisiblePosition();
            // Values above 100 are stored as 100, so 120 counts as done and shows the completed
            // state. Negative values pass through unchanged.
            chatMessage.setProgress(progress > 100 ? 100 : progress);
            if (position >= visiblePosition && position <= lastPosition) {
                View v = mListView.getChildAt(position - visiblePosition);

                // Incoming rows have a download button and outgoing rows an upload button, so each
                // side needs its own updater.
                if (chatMessage.isLeft()) {
                    ChatMessage mess = chatArrayAdapter.getItem(position);
                    updateRowDownloading(mess, v);
                } else {
                    ChatMessage mess = chatArrayAdapter.getItem(position);
                    updateRowUploading(mess, v);
                }
            }
        }

    }

    /**
     * Pairs the ids and progress values by index. For ids {4, 9} and progress {50, 100}, message 4
     * moves to 50 and message 9 completes. A progress array shorter than the id array throws out
     * of the loop.
     */
    protected void onProgressUpdateOneShot(int values[], int progresses[]) {
        for (int i = 0; i < values.length; i++) {
            onProgressUpdate(values[i], progresses[i]);
        }
    }


    /**
     * Redraws an outgoing row from the stored progress. At 100 it hides all transfer controls and
     * marks the message delivered with a tick. At -1 it shows the upload button again. Any other
     * value shows the bar and hides the button.
     */
    private void updateRowUploading(ChatMessage message, View view) {
        int progress = message.getProgress();
        ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        ImageButton cancel = (ImageButton) view.findViewById(R.id.cancel);
        ImageButton upload = (ImageButton) view.findViewById(R.id.upload);
        progressBar.setProgress(progress);
        if (progress == 100) {
            upload.setVisibility(View.GONE);
            cancel.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
            message.setStatuson("MESSAGE_DELIVERED");
            message.setProcessingStatus("");
            ImageView doneIcon = view.findViewById(R.id.statuson);
            doneIcon.setImageResource(R.drawable.ic_done);
        } else if (progress == -1) {
            message.setProcessingStatus("");
            upload.setVisibility(View.VISIBLE);
            cancel.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);

        } else {
            progressBar.setVisibility(View.VISIBLE);
            upload.setVisibility(View.GONE);

        }
    }

    /**
     * Redraws an incoming row from the stored progress, with the same three states as
     * updateRowUploading. When a transfer completes, it also loads the downloaded image, or a
     * frame from the downloaded video, into the row's image view.
     */
    private void updateRowDownloading(ChatMessage message, View view) {
        int progress = message.getProgress();
        ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        ImageButton cancel = (ImageButton) view.findViewById(R.id.cancel);
        ImageButton download = (ImageButton) view.findViewById(R.id.download);
        progressBar.setProgress(progress);
        if (progress == 100) {
            download.setVisibility(View.GONE);
            cancel.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);

            message.setStatuson("MESSAGE_DELIVERED");
            message.setProcessingStatus("");
            ImageView doneIcon = view.findViewById(R.id.statuson);
            doneIcon.setImageResource(R.drawable.ic_done);

            if (message.getType().equals("IMAGE")) {
                ImageView iView = (ImageView) view.findViewById(R.id.image_item);
                // The message text holds the file name inside the app image folder. The picture is
                // loaded only when that file exists, and is centre-cropped to 267 by 201.
                String filepath = AppConfig.FOLDER_APP_IMAGE + message.getMessage();
                File file = new File(filepath);
                if (file.isFile() && file.exists()) {
                    Uri outputFileUri = null;
                    if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
                        outputFileUri = Uri.fromFile(file);
                    } else {
                        outputFileUri = FileProvider.getUriForFile(
                                context,
                                context.getApplicationContext()
                                        .getPackageName() + ".provider", file);
                    }
                    picasso.load(outputFileUri).placeholder(R.drawable.wallpaper).resize(267, 201).centerCrop().into(iView);
                }
            }

            if (message.getType().equals("VIDEO")) {

                ImageView thumbnailView = (ImageView) view.findViewById(R.id.image_item);
                try {
                    // Frame extraction is posted to the list's message queue so it runs after the
                    // current redraw. If the frame is null, a wallpaper drawable is shown instead.
                    listView.post(new Runnable() {
                        @Override
                        public void run() {
                            String newfilepath = AppConfig.FOLDER_APP_VIDEO + message.getMessage();
                            File newfile = new File(newfilepath);

                            if (newfile.isFile() && newfile.exists()) {
                                Uri outputFileUri = null;
                                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
                                    outputFileUri = Uri.fromFile(newfile);
                                } else {
                                    outputFileUri = FileProvider.getUriForFile(
                                            context,
                                            context.getApplicationContext()
                                                    .getPackageName() + ".provider", newfile);
                                }
                                Bitmap thumbnail = getVideoFrame(outputFileUri);
                                if (thumbnail == null) {
                                    Picasso.with(context).load(R.drawable.wallpaper).resize(267, 201).centerCrop().into(thumbnailView);
                                } else {
                                    thumbnailView.setImageBitmap(thumbnail);
                                }
                            }
                        }
                    });
                } catch (Exception ex) {
                    picasso.load(R.drawable.wallpaper).resize(267, 201).centerCrop().into(thumbnailView);
                }
            }
        } else if (progress == -1) {
            message.setProcessingStatus("");
            download.setVisibility(View.VISIBLE);
            cancel.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);

        } else {
            progressBar.setVisibility(View.VISIBLE);
            download.setVisibility(View.GONE);


        }
    }

    /**
     * Requests the camera and storage permissions in turn; only once both are granted does it load
     * messages, attach the adapter, wire selection and scrolling, and set up the input controls.
     */
    public void setChatArea() {
        if (!marshMallowPermission.checkPermissionForCamera()) {
            marshMallowPermission.requestPermissionForCamera();
        } else {
            if (!marshMallowPermission.checkPermissionForExternalStorage()) {
                marshMallowPermission.requestPermissionForExternalStorage();
            } else {
                //adding the users and setting the list
                loadChatItems();

                // Attached even when empty, so messages fetched or received later show too.
                listView.setAdapter(chatArrayAdapter);

                //Long click listener for displaying the delete and forward option in actionbar
                listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                    @Override
                    public boolean onItemLongClick(AdapterView adapterView, View view, int position, long id) {
                        // Returning true consumes the long press, so it does not also count as a
                        // click.
                        selectMessage(view, position);
                        return true;
                    }
                });

                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // A plain tap toggles selection only while some message is already
                        // selected; otherwise taps are left to the row views.
                        if (chatMessageList.size() > 0) {
                            selectMessage(view, position);
                        }
                    }

                });

                // Select the last row so it will scroll into view...

                chatArrayAdapter.registerDataSetObserver(new DataSetObserver() {
                    @Override
                    public void onChanged() {
                        super.onChanged();
                        listView.setSelection(chatArrayAdapter.getCount() - 1);

                    }
                });

                initChatControll();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // Only request code 0 is handled. The chat area is set up only when the first two results
        // are both granted, and any other outcome leaves the screen without its list wiring.
        switch (requestCode) {
            case 0: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {

                    setChatArea();
                }
                return;
            }
        }
    }


    /**
     * Shows a message dialog whose single CLOSE button just dismisses it.
     */
    public void openAlert(String message) {
        AlertDialog.Builder a_builder = new AlertDialog.Builder(this);
        a_builder.setMessage(message)
                .setPositiveButton("CLOSE", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });
        AlertDialog alert = a_builder.create();
        alert.show();
    }


    /**
     * Returns a frame from a random point before the reported duration, taken as the frame closest
     * to that time. It returns null when the source cannot be read, the duration is missing or not
     * a number, or the duration is zero, because each of these throws and the exception is
     * swallowed.
     */
    private Bitmap getVideoFrame(Uri videoPath) {
        Bitmap bitmap = null;
        try {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            retriever.setDataSource(this, videoPath);
            final String time = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            final long duration = Long.parseLong(time);
            Random rand = new Random();
            // The -5 and +5 cancel, so the bound is the duration itself. For a duration of 8000
            // the value falls in 0 to 7999.
            long ra_m = rand.nextInt((int) duration - 5 + 5);
            synchronized (this) {
                bitmap = retriever.getFrameAtTime(ra_m, MediaMetadataRetriever.OPTION_CLOSEST);
            }
            try {
                retriever.release();
            } catch (Exception ex) {
            }
        } catch (final Exception e) {
        }
        return bitmap;
    }
}
