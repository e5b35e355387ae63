/*
 * Shows a hospital user's profile and lets them change it: name, status, email and picture come
 * from the session, and the hospital fields come from the local SQLite store. loadActivity builds
 * the whole screen and runs again when the hospital-details editor returns, so every field is
 * re-read from storage. A picture change goes from changeProfilePic through a camera or gallery
 * intent to onActivityResult, then cropImage and the crop activity, then attachImage. attachImage
 * uploads the cropped file and, on a success reply, stores it Base64-encoded in the session and
 * redraws the circular image. The camera path needs the same fixed file path before capture and
 * after it.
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
import com.solritro.www.solritro.data.HospitalProfile;
import com.solritro.www.solritro.helper.MarshMallowPermission;
import com.solritro.www.solritro.helper.SQLiteHandler;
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

public class EditProfileHospital extends AppCompatActivity {

    /**
     * Both views are kept as fields because onActivityResult refreshes the status text after
     * StatusActivity returns.
     */
    private TextView profileName,profileStatus;
    private SQLiteHandler sqLiteHandler;
    private SessionManager session;

    /**
     * Holds the activity itself, so the anonymous listeners and upload callbacks can build dialogs
     * and toasts without qualifying this.
     */
    private Context context= this;
    /**
     * Created once in onCreate and shared with attachImage, which shows it before an upload; the
     * upload callbacks hide it.
     */
    private ProgressDialog dialog=null;

    /**
     * Request codes passed to startActivityForResult; onActivityResult tells the returning screens
     * apart only by these values, so they must stay distinct.
     */
    private final static int SET_PROFESSIONAL_CHANGE=5;

    private final static int SET_STATUS_CHANGE=4;

    private String address;
    private String specialities;
    private String amenities;
    private String services;
    private String tpa;
    private String contact;
    private String contact_no;
    private String fax;
    private String website;
    private String email;

    private final static int PICK_FROM_CAMERA=1;
    private final static int CROP_PICTURE=2;
    private final static int PICK_FROM_GALLERY=3;

    /**
     * Written before the camera is launched and rebuilt to the same value when its result arrives.
     */
    private String filepath;
    private Uri picUri;
    private ImageView profilePic;

    private MarshMallowPermission marshMallowPermission;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Used in changeProfilePic to check camera and storage permissions before any picker is
        // launched.
        marshMallowPermission = new MarshMallowPermission(this);
        sqLiteHandler=SQLiteHandler.getInstance(this);
        // The dialog cannot be cancelled, so the user cannot dismiss it while an upload is
        // running.
        dialog=new ProgressDialog(this);
        dialog.setMessage("Image setting...");
        dialog.setCancelable(false);

        loadActivity();
     }

    public void loadActivity(){
        // Each call inflates a fresh view tree, so every view lookup and click listener below is
        // set up again.
        setContentView(R.layout.activity_edit_profile_hospital);

        session = new SessionManager(getApplicationContext());

        String aboutMe,name;
        name=session.getProfileName();
        aboutMe=session.getProfileStatus();

        //profile name
        try {
            profileName=(TextView) findViewById(R.id.edit_profilename);
            // A missing name is shown as an empty field.
            profileName.setText(name != null? name:"");

            profileStatus= (TextView) findViewById(R.id.status);
            // A null or empty status falls back to the default status string resource.
            profileStatus.setText(aboutMe!=null && !aboutMe.equals("") ?aboutMe: getResources().getString(R.string.default_profile_status));
            //profile photo

            try {
                CircularImageView profileImage=(CircularImageView) findViewById(R.id.edit_profilephoto);

                // The picture is stored as a Base64 string of JPEG bytes, the form attachImage
                // writes after a successful upload.
                String imageEncodeedString= session.getProfilePicture();

                if (imageEncodeedString==null || imageEncodeedString.isEmpty()) {
                    profileImage.setImageResource(R.drawable.one);
                }else{
                    // The string is turned back into bytes and then into a bitmap; a bad Base64
                    // string throws and is caught just below.
                    byte[] imageAsBytes = Base64.decode(imageEncodeedString,Base64.DEFAULT);
                    profileImage.setImageBitmap(BitmapFactory.decodeByteArray(imageAsBytes, 0, imageAsBytes.length));
                }

            }catch (Exception e){
                // This inner catch keeps a picture failure from skipping the status click listener
                // set up after it.
                Toast.makeText(this,"profile err "+e.getMessage(),Toast.LENGTH_SHORT).show();
            }

            ImageView r= (ImageView) findViewById(R.id.edit_status);
            r.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent setStatus=new Intent(EditProfileHospital.this, StatusActivity.class);
                    // When StatusActivity returns, whatever its result code, onActivityResult
                    // re-reads the status from the session.
                    startActivityForResult(setStatus, SET_STATUS_CHANGE);
                }
            });

        }catch (Exception e){
            Toast.makeText(getApplicationContext(),"Load activity"+e.getMessage(), Toast.LENGTH_LONG).show();
        }

        TextView tv_email=(TextView) findViewById(R.id.email);

        tv_email.setText(session.getProfileEmail());

        HospitalProfile hospitalProfile=sqLiteHandler.getHospitalProfData();
        // With no stored hospital row, every field is set to the empty string, so the screen shows
        // blanks.
        if(hospitalProfile==null){
            address="";
            specialities="";
            amenities="";
            services="";
            tpa="";
            contact="";
            contact_no="";
            fax="";
            website="";
        }else{
            address=hospitalProfile.getAddress();
            specialities=hospitalProfile.getSpecialities();
            amenities=hospitalProfile.getAmenities();
            services=hospitalProfile.getServices();
            tpa=hospitalProfile.getTpa();
            contact=hospitalProfile.getContact();
            contact_no=hospitalProfile.getContact_no();
            fax=hospitalProfile.getFax();
            website=hospitalProfile.getWebsite();
        }

        TextView eaddress,especialities,eamenities,eservices,etpa,econtact,econtact_no,efax,ewebsite;

        eaddress= (TextView) findViewById(R.id.address);
        especialities=(TextView) findViewById(R.id.specialities);
        eamenities=(TextView) findViewById(R.id.amenities);
        eservices=(TextView) findViewById(R.id.services);
        etpa=(TextView) findViewById(R.id.tpa);
        econtact=(TextView) findViewById(R.id.contact);
        econtact_no=(TextView) findViewById(R.id.contact_no);
        efax=(TextView) findViewById(R.id.fax);
        ewebsite=(TextView) findViewById(R.id.website);

        eaddress.setText(address);
        especialities.setText(specialities);
        eamenities.setText(amenities);
        eservices.setText(services);
        etpa.setText(tpa);
        econtact.setText(contact);
        econtact_no.setText(contact_no);
        efax.setText(fax);
        ewebsite.setText(website);


        ImageView editProfessional=(ImageView) findViewById(R.id.edit_professional);

        editProfessional.setOnClickListener( new View.OnClickListener(){
            @Override
            public void onClick(View view) {

                try{

                    Intent intent=new Intent(EditProfileHospital.this,SetHospitalProfile.class);
                    // When this editor returns, whatever its result code, onActivityResult calls
                    // loadActivity, so every field is read from storage again.
                    startActivityForResult(intent, SET_PROFESSIONAL_CHANGE);

                }catch (Exception e){
                    Toast.makeText(EditProfileHospital.this,"Error is "+e.getMessage(),Toast.LENGTH_SHORT).show();
                }
            }});

    }

    public void changeProfilePic(View v){


        // This local chooser dialog hides the progress-dialog field inside this method; each
        // button dismisses it before doing anything else.
        final Dialog dialog = new Dialog(context);
        dialog.setContentView(R.layout.profile_image_dialog);
        dialog.setTitle("Edit profile picture");
        dialog.show();

        ImageButton cameraImgBtn=(ImageButton) dialog.findViewById(R.id.button_camera);
        cameraImgBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

                // The camera path needs camera permission first, then storage permission; when
                // either is missing this tap only requests it and launches nothing.
                if(!marshMallowPermission.checkPermissionForCamera())
                    marshMallowPermission.requestPermissionForCamera();
                else
                if(!marshMallowPermission.checkPermissionForExternalStorage())
                    marshMallowPermission.requestPermissionForExternalStorage();
                else{
                    // The camera writes to this fixed name in the app folder, and onActivityResult
                    // rebuilds the same path to find the photo, so the two must match.
                    filepath= AppConfig.FOLDER_APP+"test.jpg";
                    File file = new File(filepath);
                    // Creates the app folder if it is missing so that the camera has a place to
                    // write the file.
                    file.getParentFile().mkdirs();
                    Uri outputFileUri = null;
                    // KitKat and older get a plain file URI; newer versions get a FileProvider
                    // content URI whose authority is the package name plus ".provider".
                    if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
                        outputFileUri = Uri.fromFile(file);
                    } else {
                        outputFileUri = FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName() + ".provider", file);
                    }
                    Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    // The camera saves the full image to this URI, so the result Intent's data is
                    // not used for the photo.
                    i.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);
                    startActivityForResult(i,PICK_FROM_CAMERA);
                }

            }
        });

        ImageButton galleryImgBtn=(ImageButton) dialog.findViewById(R.id.button_gallery);
        galleryImgBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

                if(!marshMallowPermission.checkPermissionForExternalStorage())
                    marshMallowPermission.requestPermissionForExternalStorage();
                else{
                    // The picked image comes back as a content URI in the result's data.
                    Intent i = new Intent(Intent.ACTION_PICK,
                            android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    startActivityForResult(i, PICK_FROM_GALLERY);
                }
            }
        });

    }

    /**
     * Dispatches on the request code; every branch runs inside one try, so any failure ends as a
     * short toast.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        try {
            // A cancelled capture is ignored; the existence check covers a camera that returned OK
            // without writing the file.
            if (requestCode == PICK_FROM_CAMERA && resultCode == RESULT_OK) {
                filepath = AppConfig.FOLDER_APP + "test.jpg";
                File file = new File(filepath);
                if (file.exists()) {
                    Uri path = Uri.fromFile(file);
                    cropImage(path);
                }
            } else if (requestCode == PICK_FROM_GALLERY && resultCode == RESULT_OK) {

                if (data != null && data.getData() != null) {
                    Uri path = data.getData();
                    cropImage(path);
                }

            } else if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
                // result of the crop activity
                CropImage.ActivityResult result = CropImage.getActivityResult(data);
                if (resultCode == RESULT_OK) {
                    Uri resultUri = result.getUri();
                    attachImage(resultUri);
                }
            } else if (requestCode ==SET_STATUS_CHANGE){

                // Runs whatever StatusActivity returned, re-reading the status from the session.
                String aboutMe=session.getProfileStatus();
                profileStatus.setText(aboutMe!=null && !aboutMe.equals("") ?aboutMe: getResources().getString(R.string.default_profile_status));
            } else if (requestCode == SET_PROFESSIONAL_CHANGE)
                loadActivity();


        }catch (Exception e){
            Toast.makeText(this,"on ar "+e.getMessage(),Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Opens the crop screen on the given image; its result comes back to onActivityResult under
     * CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE.
     */
    void cropImage(Uri path) {

        try {

            CropImage.activity(path)
                    .start(this);

        } catch (Exception e) {
            Toast.makeText(this, "Error  " + e.getMessage(), Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Posts the cropped image as multipart data, "user_id" plus "fileToUpload", to the upload URL,
     * then updates the stored and displayed picture when the server reports success.
     */
    public void attachImage(final Uri picUri){
        try {
            dialog.show();

            // This local session hides the field and is the one the response callbacks use to
            // store the new picture.
            final SessionManager session = new SessionManager(getApplicationContext());
            AsyncHttpClient client = new AsyncHttpClient();
            RequestParams params = new RequestParams();

            params.put("user_id", session.getProfileUuid());
            // The URI's path is read as a local file path, so this only finds a file when the crop
            // result is a file URI; otherwise the dialog is hidden again.
            File myFile = new File(picUri.getPath());
            if(myFile.exists()){

                try {
                    // If the file cannot be opened here, a toast is shown and the request is still
                    // posted without the file part.
                    params.put("fileToUpload", myFile);
                }catch(FileNotFoundException e) {
                    Toast.makeText(this, "myFile " + e.getMessage(), Toast.LENGTH_SHORT).show();
                }

                client.post(AppConfig.URL_PROFILE_PHOTO_UPLOAD, params, new AsyncHttpResponseHandler() {
                            @Override
                            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                                try {
                                    // The reply body is read as UTF-8 text and parsed as a JSON
                                    // object.
                                    String content = new String(responseBody, "UTF-8");
                                    JSONObject jsonResponse = new JSONObject(content);
                                    // The server signals failure with an "error" flag in the JSON
                                    // body. A successful HTTP response with error true leaves the
                                    // stored picture unchanged and shows the server's message.
                                    if (!jsonResponse.getBoolean("error")) {

                                        // RESULT_OK tells a calling activity that the upload
                                        // succeeded.
                                        EditProfileHospital.this.setResult(RESULT_OK);

                                        // The cropped file is read again from disk and re-encoded
                                        // as a JPEG at quality 100, so the session keeps a
                                        // full-quality copy.
                                        Bitmap bm=BitmapFactory.decodeFile(picUri.getPath());
                                        //create string to store

                                        ByteArrayOutputStream baos=new ByteArrayOutputStream();
                                        bm.compress(Bitmap.CompressFormat.JPEG, 100, baos); //bm is the bitmap object
                                        byte[] byteArrayImage=baos.toByteArray();

                                        // Encoded with the loopj Base64 helper and the platform
                                        // DEFAULT flag, and decoded later with the platform Base64
                                        // class when the screen is drawn.
                                        String encodedImage= com.loopj.android.http.Base64.encodeToString(byteArrayImage,Base64.DEFAULT);
                                        session.addProfile(encodedImage);

                                        try {
                                            // Redraws the picture from the value just stored, with
                                            // the same fallback to the default drawable that
                                            // loadActivity uses.
                                            CircularImageView profileImage = (CircularImageView) EditProfileHospital.this.findViewById(R.id.edit_profilephoto);

                                            String imageEncodeedString = session.getProfilePicture();
                                            if (imageEncodeedString == null || imageEncodeedString.isEmpty()) {
                                                profileImage.setImageResource(R.drawable.one);
                                            } else {
                                                byte[] imageAsBytes = Base64.decode(imageEncodeedString, Base64.DEFAULT);
                                                profileImage.setImageBitmap(BitmapFactory.decodeByteArray(imageAsBytes, 0, imageAsBytes.length));
                                            }
                                        } catch (Exception e) {
                                            Toast.makeText(context, "profile err " + e.getMessage(), Toast.LENGTH_SHORT).show();
                                        }

                                    } else {
                                        // When the error flag is set, the server's "error_msg"
                                        // text is shown.
                                        Toast.makeText(context, jsonResponse.getString("error_msg"), Toast.LENGTH_SHORT).show();
                                    }
                                    // Reached on both success and server-reported error, so the
                                    // dialog is hidden either way.
                                    dialog.hide();
                                } catch (Exception e) {
                                    // A body that is not JSON or has no "error" key ends up here.
                                    dialog.hide();
                                    Toast.makeText(context, "Picture not updated", Toast.LENGTH_SHORT).show();
                                }

                            }
                            @Override
                            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

                                try {
                                    String errorMessage = new String(responseBody, "UTF-8");

                                    // RESULT_CANCELED tells a calling activity that the upload
                                    // failed.
                                    EditProfileHospital.this.setResult(RESULT_CANCELED);

                                    // Both the normal path and the catch hide the dialog, so a
                                    // failed upload does not leave the spinner showing.
                                    dialog.hide();
                                } catch (Exception e) {
                                    dialog.hide();
                                }

                            }
                            @Override
                            public void onProgress(int bytesWritten, int totalSize) {

                            }
                        }
                );
            } else {
                // When no local file matches the URI's path, nothing is posted and the dialog
                // closes at once.
                dialog.hide();
            }

        } catch(Exception e){
            Toast.makeText(context, "AI "+e.getMessage(),Toast.LENGTH_SHORT).show();
        }
    }

}
