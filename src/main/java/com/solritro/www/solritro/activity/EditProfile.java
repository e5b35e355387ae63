/*
 * Lets the user see and change the profile name display, status text and profile picture kept in
 * SessionManager. loadActivity fills the views from the session, decoding the stored Base64
 * picture, and tapping the status opens StatusActivity, after which the status is reread from the
 * session. changeProfilePic offers camera or gallery; after permission checks both routes return
 * through onActivityResult, which passes the image to the cropper, and the cropped result goes to
 * attachImage. attachImage uploads the file with the user id and, on a success reply, stores the
 * image as Base64 in the session and redraws the picture.
 */
package com.solritro.www.solritro.activity;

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
import android.util.Base64;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.solritro.www.solritro.R;
import com.solritro.www.solritro.app.AppConfig;
import com.solritro.www.solritro.cropper.CropImage;
import com.solritro.www.solritro.helper.MarshMallowPermission;
import com.solritro.www.solritro.helper.SessionManager;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.pkmmte.view.CircularImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;

import org.apache.http.Header;
import org.json.JSONObject;

public class EditProfile extends AppCompatActivity{

    private SessionManager session;
    private Uri picUri;
    private Context context = this;
    private ProgressDialog dialog = null;
    /**
     * Request codes that onActivityResult uses to tell results apart; they must differ from each
     * other and from the cropper's request code.
     */
    private static int PICK_FROM_CAMERA = 1;
    private static int CROP_PICTURE = 2;
    private static int PICK_FROM_GALLERY = 3;
    private static int SET_STATUS_CHANGE = 4;
    private ImageView profilePic;
    private TextView profileName;
    private TextView profileStatus;
    /**
     * Camera output path, set when the capture starts and set again to the same value when the
     * result arrives.
     */
    private String filepath;
    private MarshMallowPermission marshMallowPermission;

    @Override
    protected void onCreate (@Nullable Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        marshMallowPermission = new MarshMallowPermission(this);
        dialog = new ProgressDialog(this);
        dialog.setMessage("Image setting...");
        // Not cancelable, so the user cannot dismiss the progress dialog while an upload is
        // running.
        dialog.setCancelable(false);
        loadActivity();
    }


    public void loadActivity(){
        setContentView(R.layout.activity_edit_profile);
        session = new SessionManager(getApplicationContext());
        String name = session.getProfileName();
        String t = session.getProfileStatus();
        try {
            profileName = (TextView) findViewById(R.id.edit_profilename);
            // A fixed placeholder text is shown when the session has no name.
            profileName.setText( (name == null ? "sds sdsd" : name) );

            profileStatus = (TextView) findViewById(R.id.edit_profileStatus);
            // A null or empty status falls back to the default status string resource.
            profileStatus.setText( (t == null || t.equals("") ? getResources().getString(R.string.default_profile_status) : t) );

            try{
                CircularImageView profilePic = (CircularImageView) findViewById(R.id.edit_profilephoto);
                String profilePictureEncoded64 = session.getProfilePicture();
                if (profilePictureEncoded64 != null && !profilePictureEncoded64.isEmpty()) {
                    // The stored value is the Base64 text written by attachImage, decoded back to
                    // JPEG bytes and then to a bitmap.
                    byte[] decodedString = Base64.decode(profilePictureEncoded64, Base64.DEFAULT);
                    Bitmap decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
                    profilePic.setImageBitmap(decodedByte);
                }else{
                    // With no stored picture the bundled default drawable is shown.
                    profilePic.setImageResource(R.drawable.one);
                }
            } catch(Exception ex) {
                Toast.makeText(EditProfile.this, "profile err "+ex.getMessage(), Toast.LENGTH_SHORT).show();
            }

            profileStatus.setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(EditProfile.this, StatusActivity.class);
                    // The result comes back under SET_STATUS_CHANGE, where the status is reread
                    // from the session whatever the result code.
                    startActivityForResult(intent, SET_STATUS_CHANGE);
                }
            });

        }catch(Exception ex){
            Toast.makeText(getApplicationContext(), "Load activity"+ex.getMessage(), Toast.LENGTH_LONG).show();
        }
    }


    public void changeProfilePic (View v) {
        // A local chooser dialog, separate from the progress dialog field of the same name.
        final Dialog dialog = new Dialog(context);
        dialog.setContentView(R.layout.profile_image_dialog);
        dialog.setTitle("Edit profile picture");
        dialog.show();
        ImageButton b = (ImageButton) dialog.findViewById(R.id.button_camera);
        b.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The chooser closes first, whether the tap leads to a permission request or
                    // to the camera.
                    dialog.dismiss();
                    //check marshmellow
                    if (!marshMallowPermission.checkPermissionForCamera()) {
                        // On this tap only the permission request is made; no capture is started.
                        marshMallowPermission.requestPermissionForCamera();
                    } else {
                        if (!marshMallowPermission.checkPermissionForExternalStorage()) {
                            marshMallowPermission.requestPermissionForExternalStorage();
                        } else {
                                // A fixed file name lets the result handler find the photo at the
                                // same path without reading anything from the returned intent.
                                filepath = AppConfig.FOLDER_APP+"test.jpg";
                                File oldFile = new File(filepath);
                                // deleteOnExit only marks the path for deletion when the VM exits;
                                // it does not remove an existing file now.
                                oldFile.deleteOnExit();
                                File file = new File(filepath);

                                // Creates the app folder if needed so the camera app can write the
                                // file there.
                                file.getParentFile().mkdirs();
                                // Plain file URI up to API 19, FileProvider content URI above
                                Uri outputFileUri  = (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) ? Uri.fromFile(file) : FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName() + ".provider", file);

                                Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                // With EXTRA_OUTPUT the camera writes the image to the given file,
                                // which is why the result handler reads that file.
                                cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);
                                startActivityForResult(cameraIntent, PICK_FROM_CAMERA);
                        }


                    }
                }
            });
        b = (ImageButton) dialog.findViewById(R.id.button_gallery);
            b.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    if (!marshMallowPermission.checkPermissionForExternalStorage()) {
                        // As with the camera, a missing permission only triggers the request on
                        // this tap.
                        marshMallowPermission.requestPermissionForExternalStorage();
                    } else {
                        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                        startActivityForResult(intent, PICK_FROM_GALLERY);
                    }
                }
            });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);


        try {
            // A camera result is taken from the fixed path; if no file exists there, nothing
            // further happens.
            if (requestCode == PICK_FROM_CAMERA && resultCode == RESULT_OK) {
                filepath = AppConfig.FOLDER_APP + "test.jpg";
                File imgFile = new  File(filepath);
                if(imgFile.exists()){
                    // A plain file URI goes to the cropper here at every API level, unlike the
                    // capture intent.
                    Uri outputFileUri = Uri.fromFile(imgFile);
                    cropImage(outputFileUri);
                }
            } else if (requestCode == PICK_FROM_GALLERY && resultCode == RESULT_OK && data != null && data.getData() != null) {
                cropImage(data.getData());
            } else if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
                // result of the crop activity
                CropImage.ActivityResult result = CropImage.getActivityResult(data);
                if (resultCode == RESULT_OK) {
                    attachImage(result.getUri());
                }
            }else if(requestCode == SET_STATUS_CHANGE){
                String t = session.getProfileStatus();
                profileStatus.setText( (t == null || t.equals("") ? getResources().getString(R.string.default_profile_status) : t) );
            }
        } catch (Exception ex){
            Toast.makeText(EditProfile.this, "on ar "+ex.getMessage(), Toast.LENGTH_SHORT ).show();
        }
    }

    void cropImage (Uri imageUri) {
        try {
            // The crop screen's result returns through onActivityResult under CropImage's request
            // code.
            CropImage.activity(imageUri).start(this);
        } catch (Exception ex) {
            Toast.makeText(EditProfile.this, "Error  " + ex.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    public void attachImage(final Uri picUri) {
        try {
            // The progress dialog is shown before the file check; every path below that reaches
            // the network or finds no file hides it again.
            dialog.show();
            // A final local session so the response callbacks can use it.
            final SessionManager session = new SessionManager(getApplicationContext());
            AsyncHttpClient client = new AsyncHttpClient();
            RequestParams params = new RequestParams();
            params.put("user_id", session.getProfileUuid());
            // The URI's path is used as a filesystem path, and nothing is posted unless a file
            // exists there; then the dialog is hidden again.
            File myFile = new File(picUri.getPath());
            if(myFile.exists()) {
                try {
                    // If attaching throws, a toast is shown and the post still goes ahead with
                    // only the user id.
                    params.put("fileToUpload", myFile);
                } catch (FileNotFoundException ex) {
                    Toast.makeText(EditProfile.this,"myFile " + ex.getMessage(), Toast.LENGTH_SHORT).show();
                }
                client.post(AppConfig.URL_PROFILE_PHOTO_UPLOAD, params, new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                        try {
                            // The reply must be JSON with a boolean error field; a missing field
                            // or bad JSON lands in the catch below as Picture not updated.
                            String myres = new String(response, "UTF-8");
                            JSONObject jObj = new JSONObject(myres);
                            if (!jObj.getBoolean("error")) {
                                // Reports success to any caller that started this screen for a
                                // result.
                                setResult(RESULT_OK);
                                // The uploaded file is decoded again, recompressed as JPEG at
                                // quality 100 and Base64-encoded with the DEFAULT flag, the same
                                // flag loadActivity decodes with.
                                Bitmap yourSelectedImage = BitmapFactory.decodeFile(picUri.getPath());
                                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                                yourSelectedImage.compress(Bitmap.CompressFormat.JPEG, 100, stream);
                                byte[] byteArray = stream.toByteArray();
                                String img = "";
                                img = com.loopj.android.http.Base64.encodeToString(byteArray, com.loopj.android.http.Base64.DEFAULT);
                                session.addProfile(img);

                                try{
                                    // Redraws from the value just stored in the session, so the
                                    // picture on screen matches what loadActivity will show next
                                    // time.
                                    CircularImageView profilePic = (CircularImageView) findViewById(R.id.edit_profilephoto);
                                    String profilePictureEncoded64 = session.getProfilePicture();
                                    if (profilePictureEncoded64 != null && !profilePictureEncoded64.isEmpty()) {
                                        byte [] encodeByte= Base64.decode(profilePictureEncoded64,Base64.DEFAULT);
                                        Bitmap bitmap= BitmapFactory.decodeByteArray(encodeByte, 0, encodeByte.length);
                                        profilePic.setImageBitmap(bitmap);
                                    }else{
                                        profilePic.setImageResource(R.drawable.one);
                                    }
                                } catch(Exception ex) {
                                    Toast.makeText(EditProfile.this.context, "profile err "+ex.getMessage(), Toast.LENGTH_SHORT).show();
                                }

                            } else {
                                // A server-side failure shows the server's error_msg text.
                                Toast.makeText(EditProfile.this.context, jObj.getString("error_msg"), Toast.LENGTH_SHORT).show();
                            }
                            dialog.hide();

                        } catch (Exception ex) {
                            dialog.hide();
                            Toast.makeText(EditProfile.this.context, "Picture not updated", Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                        try{
                            // A failed request reports RESULT_CANCELED and hides the dialog
                            // without telling the user.
                            setResult(RESULT_CANCELED);
                            dialog.hide();
                        }catch(Exception ac){

                        }
                    }

                    @Override
                    public void onProgress(int bytesWritten, int totalSize) {

                    }
                });
            } else {
                // No file at the URI path, so nothing is sent and the dialog is hidden again.
                dialog.hide();
            }
        } catch (Exception ac) {
            // An exception here, after the dialog was shown, leaves the dialog on screen and shows
            // a toast.
            Toast.makeText(context, "AI "+ac.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

}
