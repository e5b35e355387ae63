/*
 * Shows and edits one group's profile screen (name, status, photo and member list, plus adding
 * members and leaving the group), all keyed by a groupId read from the launching intent or from
 * saved state. onCreate sets up shared helpers and calls loadActivity, which fills the views from
 * local SQLite tables and then calls getGroupMembers. getGroupMembers fetches members over Volley,
 * rewrites the local member rows and binds them to the RecyclerView. A photo change runs through
 * changeProfilePic, an external camera or gallery activity, the cropper, and then attachImage,
 * which uploads the cropped file with AsyncHttpClient; onActivityResult routes each step by
 * request code. memberList and groupMemberAdapter are shared between the network callback and
 * onResume, which reloads the list from SQLite each time the screen resumes.
 */
package com.solritro.www.solritro.activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.solritro.www.solritro.R;
import com.solritro.www.solritro.app.AppConfig;
import com.solritro.www.solritro.app.AppController;
import com.solritro.www.solritro.cropper.CropImage;
import com.solritro.www.solritro.data.Contact;
import com.solritro.www.solritro.helper.GroupMemberAdapter;
import com.solritro.www.solritro.helper.MarshMallowPermission;
import com.solritro.www.solritro.helper.SQLiteHandler;
import com.solritro.www.solritro.helper.SessionManager;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.Base64;
import com.loopj.android.http.RequestParams;
import com.pkmmte.view.CircularImageView;
import com.squareup.picasso.OkHttpDownloader;
import com.squareup.picasso.Picasso;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EditProfileGroup extends AppCompatActivity {


    /**
     * Request codes for startActivityForResult. onActivityResult matches PICK_FROM_CAMERA,
     * PICK_FROM_GALLERY and SET_STATUS_CHANGE, while crop results come back under the cropper's
     * own CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE.
     */
    private static int CROP_PICTURE = 2;
    private static int PICK_FROM_GALLERY = 3;
    private static int SET_GROUP_MEMBER_CHANGE = 5;
    private static int SET_STATUS_CHANGE = 4;
    private static int PICK_FROM_CAMERA = 1;

    /**
     * Application context, used for toasts, Picasso and the FileProvider lookup; activity is this
     * instance, kept for use inside anonymous listeners such as finish and adapter construction.
     */
    private Context context;
    private Activity activity;
    private SQLiteHandler sqLiteHandler;
    private RecyclerView membersListView;

    /**
     * Progress dialog for a picture upload: attachImage shows it and each upload outcome hides it.
     * changeProfilePic declares a local dialog of the same name that shadows this field.
     */
    private ProgressDialog dialog=null;
    /**
     * Path of the camera output file, set both before launching the camera and again on its result
     * so the two always name the same file.
     */
    private String filepath;

    private ImageView profilePic;


    private TextView profileStatus;

    private TextView profileName;

    private GroupMemberAdapter groupMemberAdapter;
    /**
     * Single list object shared with the adapter: getGroupMembers appends to it, and onResume
     * clears and refills it in place.
     */
    private ArrayList<Contact> memberList;
    /**
     * Loaded in loadActivity; it allows adding members only for admins and exiting only for
     * non-admins.
     */
    private boolean isGroupAdmin;
private String groupStatus;
    private String groupId;


    private Uri picUri;
    private SessionManager session;
    private Picasso picasso;
    /**
     * Holds the group row reloaded after the status screen returns; only its status is read.
     */
    private Contact contact=null;

    private MarshMallowPermission marshMallowPermission;





    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        activity=this;
        context=getApplicationContext();
        memberList=new ArrayList<>();
        marshMallowPermission=new MarshMallowPermission(this);
        sqLiteHandler=SQLiteHandler.getInstance(this);
        dialog=new ProgressDialog(this);
        dialog.setMessage("Image setting...");
        dialog.setCancelable(false);
        // Picasso backed by an OkHttp downloader whose disk cache size limit is set to
        // Integer.MAX_VALUE bytes.
        picasso=new Picasso.Builder(context).downloader(new OkHttpDownloader(context,Integer.MAX_VALUE)).build();


        Bundle b = getIntent().getExtras();

        // getExtras returns null when the intent carries no extras, so getString throws and the
        // saved state is used instead. If extras exist but lack Group_ID, groupId becomes null
        // without reaching the fallback.
        try {
            groupId = b.getString("Group_ID");
        }catch(Exception e){
            if(savedInstanceState!=null){

                groupId=savedInstanceState.getString("Group_ID");
            }


        }

        // Every later query uses groupId, so it must be set before this call.
        loadActivity();


    }
    /**
     * Builds the screen from local data: group name, status and the admin flag for the current
     * profile come from SQLite, and the photo comes from the server by a URL built from groupId.
     * All view wiring sits in one try with an empty catch, so a failure partway leaves later
     * listeners unset, but getGroupMembers still runs afterwards.
     */
    public void loadActivity(){


        setContentView(R.layout.activity_edit_profile_group);

        session=new SessionManager(getApplicationContext());
        sqLiteHandler=SQLiteHandler.getInstance(this);

        String prof_name=sqLiteHandler.getGroupName(groupId);
         groupStatus=sqLiteHandler.getGroupStatus(groupId);
        try {
            isGroupAdmin = sqLiteHandler.isGroupAdmin(groupId, session.getProfileUuid());


            profileName=(TextView) findViewById(R.id.edit_profilename);
            profileName.setText((prof_name==null?"":prof_name));

            profileStatus=(TextView) findViewById(R.id.status);
            // A null status and an empty status both display as an empty string.
            profileStatus.setText((groupStatus==null? "" : (groupStatus.equals("")?"" : groupStatus)));

            CircularImageView image=(CircularImageView)findViewById(R.id.edit_profilephoto);

            // For groupId 42 the URL ends in grp42.jpg; the same drawable is shown while loading
            // and on any load error.
            picasso.load(AppConfig.URL_PROFILE_PHOTO_URL+"grp" + groupId+".jpg").placeholder(R.drawable.one)

                    .error(R.drawable.one)
                    .into(image);

//************************** status initialize  **************************************
            final ImageView statusImageButton = (ImageView) findViewById(R.id.edit_status);
            statusImageButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(EditProfileGroup.this, StatusActivityGroup.class);
                    i.putExtra("Group_ID", groupId);
                    // The return from the status screen is handled in onActivityResult, which
                    // rereads the status from SQLite whatever the result code.
                    startActivityForResult(i, SET_STATUS_CHANGE);
                }
            });
//*************************************

//***************** add new members *********************************
            final ImageView addNewMembersImageButton = (ImageView) findViewById(R.id.addNewMembers);
            addNewMembersImageButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {

                    if (isGroupAdmin) {
                        Intent i = new Intent(EditProfileGroup.this, NewGroupMember.class);
                        i.putExtra("Group_ID", groupId);
                        // onActivityResult has no branch for this code; on return, onResume
                        // reloads the member list from the local table instead.
                        startActivityForResult(i, SET_GROUP_MEMBER_CHANGE);
                    }else{
                        Toast.makeText(context, "Only admin can add", Toast.LENGTH_LONG).show();
                    }
                }

            });
//****************** exit from group ***********************

            final ImageView exitGroupImageButton = (ImageView) findViewById(R.id.exitGroup);
            // Confirmation button revealed only when a non-admin taps the exit icon; this button
            // is what sends the exit request.
            final Button exitGroupButton = (Button) findViewById(R.id.confirmExitGroup);

            // A successful response removes the group locally and closes the screen, unless its
            // error flag is set. On a network error nothing happens and the screen stays open.
            exitGroupButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {

                    StringRequest strReq = new StringRequest(Request.Method.POST,
                            AppConfig.URL_EXIT_GROUP_MEMBERS, new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {

                            Log.e("anoop delete",response);
                            try {
                                JSONObject jObj = new JSONObject(response);
                                if (jObj.getBoolean("error")) {
                                    Toast.makeText(context, jObj.optString("error_msg"), Toast.LENGTH_LONG).show();
                                    return;
                                }
                            } catch (JSONException e) {
                                // A reply without the flag still counts as done.
                            }

                            sqLiteHandler.deleteGroup(groupId);
                            activity.finish();



                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError volleyError) {

                        }
                    }) {
                        @Override
                        protected Map<String, String> getParams() throws AuthFailureError {
                            Map<String, String> params = new HashMap<String, String>();
                            // Same receiver and group parameters as the member-list request.
                            params.put("receiver", session.getProfileUuid());
                            params.put("group", groupId);
                            return params;
                        }
                    };


                    AppController.getInstance().addToRequestQueue(strReq, "EXIT_GROUP_MEMBER");
                }
            });

            // First step of leaving: a non-admin gets the confirm button revealed, while an admin
            // only gets a toast.
            exitGroupImageButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (!isGroupAdmin) {
                        exitGroupButton.setVisibility(View.VISIBLE);
                    }else{
                        Toast.makeText(context, "Admin can't exit from group", Toast.LENGTH_LONG).show();
                    }

                }
            });
        }catch(Exception e){}


        // Runs even if the view setup above failed; it clears and then refills the local member
        // rows.
        getGroupMembers(groupId);

    }
    /**
     * Opens a two-button chooser, and each button dismisses it first. Missing permissions are only
     * requested here, so after granting them the user has to choose the source again.
     */
    public void changeProfilePic(View view){
        final Dialog dialog=new Dialog(this);
        dialog.setContentView(R.layout.profile_image_dialog);
        dialog.setTitle("Edit profile picture");
       dialog.show();

        ImageButton b = (ImageButton) dialog.findViewById(R.id.button_camera);
        b.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
                // Only one permission request is made per tap. A user lacking both permissions
                // taps three times: the first asks for the camera, the second for storage, and the
                // third launches the camera.
                if(!marshMallowPermission.checkPermissionForCamera()){
                    marshMallowPermission.requestPermissionForCamera();
                }
                else if(!marshMallowPermission.checkPermissionForExternalStorage()){
                    marshMallowPermission.requestPermissionForExternalStorage();
                }
                else {
                    // The camera always writes to the same fixed file, overwriting any earlier
                    // capture; deleteOnExit only schedules removal for when the VM exits.
                    filepath = AppConfig.FOLDER_APP + "test.jpg";
                    File del = new File(filepath);
                    del.deleteOnExit();

                    File file = new File(filepath);
                    // Creates the app folder so the camera has a directory to write into.
                    file.getParentFile().mkdirs();

                    Uri outputFileUri = null;
                    // Up to API 19 a plain file Uri is passed. Later versions get a content Uri
                    // from a FileProvider whose authority is the package name plus .provider,
                    // which must match a provider declared with that authority.
                    if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
                        outputFileUri = Uri.fromFile(file);
                    } else {
                        outputFileUri = FileProvider.getUriForFile(
                                context,
                                context.getApplicationContext()
                                        .getPackageName() + ".provider", file);

                    }
                    Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);
                    startActivityForResult(cameraIntent, PICK_FROM_CAMERA);
                }
            }
        });

        b = (ImageButton) dialog.findViewById(R.id.button_gallery);
        b.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if(!marshMallowPermission.checkPermissionForExternalStorage()){
                    marshMallowPermission.requestPermissionForExternalStorage();
                }
                else {
                    // ACTION_PICK over external images returns a content Uri in data.getData(),
                    // which is handled under PICK_FROM_GALLERY.
                    Intent galleryIntent = new Intent(Intent.ACTION_PICK,
                            android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

                    startActivityForResult(galleryIntent, PICK_FROM_GALLERY);
                }
            }
        });


    }



    /**
     * Routes each returned activity by request code: camera and gallery results go to the cropper,
     * a crop result goes to attachImage, and a status-screen return refreshes the status text.
     * Cancelled camera and gallery picks match no branch and do nothing; any exception is shown as
     * a toast.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        try {

            if (requestCode == PICK_FROM_CAMERA && resultCode == RESULT_OK) {

                // Rebuilds the fixed capture path rather than reading data, since with
                // EXTRA_OUTPUT the camera may return no intent data. This also covers a filepath
                // field lost to recreation.
                filepath = AppConfig.FOLDER_APP + "test.jpg";
                File f = new File(filepath);
                if (f.exists()) {
                     cropImage(Uri.fromFile(f));

                }
            } else if (requestCode == PICK_FROM_GALLERY && resultCode == RESULT_OK

                    && null != data) {
                // A gallery result without a Uri is ignored.
                if (data.getData() != null) {
                    Uri uri = data.getData();

                    cropImage(uri);
                }
            } else if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
                // result of the crop activity
                CropImage.ActivityResult result = CropImage.getActivityResult(data);

                // result is read only on RESULT_OK, so a cancelled crop leaves the current photo
                // unchanged.
                if (resultCode == RESULT_OK) {
                    Uri resultUri = result.getUri();
                    attachImage(resultUri);
                }

            }else if(requestCode==SET_STATUS_CHANGE){
                // Runs for any result code, so returning from the status screen without saving
                // just redisplays the stored status.
                contact = sqLiteHandler.getGroupForChatRoom(groupId);
                profileStatus.setText(contact.getStatus());
            }
        }catch(Exception e){
            Toast.makeText(this, "on ar " + e.getMessage(), Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Starts the cropper activity, whose result returns under CROP_IMAGE_ACTIVITY_REQUEST_CODE.
     */
    void cropImage(Uri uri){
        try {
                CropImage.activity(uri).start(this);
        }catch(Exception e){
            Toast.makeText(this, "Error  " + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * Uploads the cropped image as multipart form data with user_id, group_id and fileToUpload.
     * The Uri's path must name an existing local file; otherwise the progress dialog is hidden and
     * nothing is sent. When the server reports success, the new photo is shown straight from the
     * local file; when it reports an error, its message is toasted.
     */
    public void attachImage(final Uri picUri) {
        try {
            dialog.show();
            final SessionManager session = new SessionManager(getApplicationContext());
            AsyncHttpClient client = new AsyncHttpClient();
            RequestParams params = new RequestParams();

            params.put("user_id", session.getProfileUuid());
            params.put("group_id", groupId);
            File myFile = new File(picUri.getPath());
            if (myFile.exists()) {
                try {
                    // If the file vanishes between the existence check and this call, the error is
                    // toasted and the post still goes ahead without the file.
                    params.put("fileToUpload", myFile);
                } catch (FileNotFoundException e) {
                    Toast.makeText(this, "myFile " + e.getMessage(), Toast.LENGTH_SHORT).show();
                }

                client.post(AppConfig.URL_PROFILE_GROUP_PHOTO_UPLOAD, params, new AsyncHttpResponseHandler() {

                    @Override
                    public void onProgress(int bytesWritten, int totalSize) {
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                        try {
                            // called when response HTTP status is "200 OK"
                            String s = new String(response, "UTF-8");
                            JSONObject jsonObject = new JSONObject(s);
                            // getBoolean throws if error is absent; the outer catch then hides the
                            // dialog and reports the picture as not updated.
                            boolean err = jsonObject.getBoolean("error");
                            if (!err) {
                                // The failure branch sets RESULT_CANCELED.
                                setResult(RESULT_OK);
                                // The cropped image is re-encoded as JPEG at quality 100 and
                                // Base64 with DEFAULT flags, then decoded back for display.
                                Bitmap myImg = BitmapFactory.decodeFile(picUri.getPath());
                                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                                myImg.compress(Bitmap.CompressFormat.JPEG, 100, stream);
                                byte[] byteArray = stream.toByteArray();
                                String encoded= Base64.encodeToString(byteArray,Base64.DEFAULT);
                                try {
                                    CircularImageView profilePhoto = (CircularImageView) findViewById(R.id.edit_profilephoto);
                                    String profileImage = encoded;

                                    // encoded comes from a JPEG compression of the decoded file,
                                    // so the fallback drawable applies only if that encoding
                                    // yields an empty string.
                                    if (profileImage != null && !profileImage.isEmpty()) {

                                        byte[]  encodeByte= android.util.Base64.decode(profileImage,android.util.Base64.DEFAULT);
                                        Bitmap bitmap= BitmapFactory.decodeByteArray(encodeByte, 0, encodeByte.length);


                                        profilePhoto.setImageBitmap(bitmap);

                                    } else {
                                        profilePhoto.setImageResource(R.drawable.one);
                                    }


                                }catch(Exception e){Toast.makeText(context, "profile err "+ e.getMessage(), Toast.LENGTH_SHORT).show();}

                            } else {
                                Toast.makeText(context, jsonObject.getString("error_msg"), Toast.LENGTH_SHORT).show();
                            }
                            dialog.hide();
                        }catch (Exception e){dialog.hide(); Toast.makeText(context, "Picture not updated", Toast.LENGTH_SHORT).show();}
                    }

                    // Covers a non-2xx status or a network failure: it logs any body, sets the
                    // activity result to cancelled and hides the dialog, with no toast.
                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                        try {
                            if (errorResponse != null) {
                                String s = new String(errorResponse, "UTF-8");
                                Log.e("anoop EPG", s);
                            }
                            setResult(RESULT_CANCELED);
                            dialog.hide();
                        }catch(Exception ecc){}
                    }
                });
            } else {
                dialog.hide();
            }
        } catch (Exception e) {
            Toast.makeText(context, "AI " + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * Cancels the progress dialog so it does not outlive the activity window.
     */
    @Override
    protected void onDestroy(){
        super.onDestroy();
        if(dialog!=null)
            dialog.cancel();
        setResult(RESULT_OK);
    }



    /**
     * Clears the group's local member rows before the request, so the table ends up holding only
     * what the server returns. The add button stays hidden until a response arrives. Each member
     * in member_items is stored locally and appended to memberList, and the seventh Contact
     * argument carries whether the member is absent from the local contacts.
     */
    private void getGroupMembers(final String groupId) {
        final ImageView addNewMembersImageButton = (ImageView) findViewById(R.id.addNewMembers);

        final TextView statusMembersTextView = (TextView) findViewById(R.id.statusMembersLoading);

        final SessionManager session = new SessionManager(getApplicationContext());
        session.getProfileUuid();
        final Context context = getApplicationContext();


        sqLiteHandler.cleanGroupMembers(groupId);

        addNewMembersImageButton.setVisibility(View.GONE);

        StringRequest strReq = new StringRequest(Request.Method.POST,
                AppConfig.URL_GET_GROUP_MEMBERS, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                try {
                    Log.e("anoop EPG",response);
                    JSONObject jObj = new JSONObject(response);
                    JSONArray items = jObj.getJSONArray("member_items");
                    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    String name;
                    String UserId;
                    String phone;
                    String email;
                    String status;
                    // A JSONException on any item ends the loop; members stored before it stay in
                    // both the table and memberList.
                    for (int i = 0; i < items.length(); i++) {
                        JSONObject jsonObject = items.getJSONObject(i);



                        name = jsonObject.getString("name");
                        UserId = jsonObject.getString("unique_id");
                        phone = jsonObject.getString("phone");
                        email = jsonObject.getString("email");
                        status = jsonObject.getString("status");
                        boolean isContactMine = sqLiteHandler.isContactExists(UserId);

                        // A member whose unique_id matches a saved contact gets that contact's
                        // local id; an unknown member gets 0.
                        int contactId=isContactMine? sqLiteHandler.getContactId(UserId):0;

                        Contact contact = new Contact(contactId, name, phone, status, false, UserId, !isContactMine, "");
                        sqLiteHandler.addGroupMember(groupId, contact);
                        memberList.add(contact);

                    }


                }catch (JSONException e){
                    e.printStackTrace();

                }
                // The list view is configured after data arrives, and also after a JSON failure,
                // so whatever was parsed is still shown.
                try{
                    //remove loading text

                    statusMembersTextView.setVisibility(View.GONE);
                    addNewMembersImageButton.setVisibility(View.VISIBLE);
                    membersListView = (RecyclerView) findViewById(R.id.membersListView);
                    DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(context);
                    membersListView.addItemDecoration(dividerItemDecoration);
                    membersListView.setItemAnimator(new DefaultItemAnimator());

                    membersListView.setLayoutManager(new LinearLayoutManager(context));
                    // With no members, no new adapter is built and the field's current value is
                    // set instead: the adapter created in onResume if that ran first, otherwise
                    // null.
                    if(memberList.size()>0)
                    {
                        groupMemberAdapter = new GroupMemberAdapter( activity, memberList);
                    }

                    membersListView.setAdapter(groupMemberAdapter);
                }catch(Exception e){
                    statusMembersTextView.setText("Member access error");
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network error the add button stays hidden and the loading view shows this
                // message.
                statusMembersTextView.setText("Network problem");
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("receiver", session.getProfileUuid());
                params.put("group", groupId);
                return params;
            }
        };

        AppController.getInstance().addToRequestQueue(strReq, "GET_GROUP_MEMBERS");


    }

    /**
     * Reloads memberList in place from the local member table each time the screen resumes,
     * including after returning from adding members. Before the first members response
     * membersListView is still null, so setAdapter throws and the empty catch absorbs it, leaving
     * the new adapter stored for getGroupMembers.
     */
    @Override
    public void onResume() {
        super.onResume();

        try {
            memberList.clear();
            memberList.addAll(sqLiteHandler.getGroupMembersList(groupId));
            if (groupMemberAdapter == null) {
                groupMemberAdapter = new GroupMemberAdapter(activity, memberList);

                membersListView.setAdapter(groupMemberAdapter);
            } else {

                groupMemberAdapter.notifyDataSetChanged();
            }
        }catch(Exception e){
        }

    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Saved so that onCreate can recover groupId when the recreating intent has no extras.
        outState.putString("Group_ID",groupId);

        // Always call the superclass so it can save the view hierarchy state
        super.onSaveInstanceState(outState);
    }
    /**
     * Runs after onCreate, so it overwrites groupId with the saved value even when the intent
     * supplied one; by then loadActivity has already run with the earlier value.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);


        // Restore state members from saved instance
        groupId = savedInstanceState.getString("Group_ID");


    }

}
