/*
 * Shows a doctor's profile and lets the user change its picture. Name, status, email and picture
 * come from SessionManager, and the professional fields come from the local SQLiteHandler row. A
 * new picture goes through changeProfilePic, then the camera or gallery, onActivityResult,
 * cropImage, the crop activity, onActivityResult again, and finally attachImage, which uploads the
 * file and, on success, stores the image in the session as Base64 and redraws it. Status and
 * professional edits launch other activities; when they return, the status text is reread, or the
 * whole layout is rebuilt by loadActivity. The progress dialog and the camera file path are shared
 * between these steps.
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
import com.solritro.www.solritro.data.DoctorProfile;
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

public class EditProfileDoctor extends AppCompatActivity {

    /**
     * Kept so anonymous listeners and HTTP callbacks can reach the activity, because inside them
     * `this` is the listener object.
     */
    private Context context = this;
    private MarshMallowPermission marshMallowPermission;
    private String filepath;
    /**
     * Request codes that tell results apart in onActivityResult. Crop results are matched by
     * CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE in a later branch, so a code here equal to it
     * would be taken by the earlier branch instead.
     */
    private static int PICK_FROM_CAMERA = 1, CROP_PICTURE = 2, PICK_FROM_GALLERY = 3, SET_STATUS_CHANGE = 4, SET_PROFESSIONAL_CHANGE = 5;
    private SessionManager session;
    private ImageView profilePic;
    private TextView profileName, profileStatus;
    private Uri picUri;
    /**
     * Created once in onCreate and shown during uploads, so attachImage depends on onCreate having
     * run; every exit path of the upload is expected to hide it again.
     */
    private ProgressDialog dialog = null;
    private SQLiteHandler sqLiteHandler;
    /**
     * Copies of the stored professional profile, refilled on each loadActivity call; all become
     * empty strings when no profile row exists.
     */
    private String qualification, role, system_of_medicine, address1, address2, experience, consulting_time, awards;
    private String dob, doi, dow, club, other, v_own, v_make, landline;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        marshMallowPermission = new MarshMallowPermission(this);

        sqLiteHandler = SQLiteHandler.getInstance(this);

        dialog = new ProgressDialog(this);
        dialog.setMessage("Image setting...");
        // Not cancelable, so the user cannot dismiss it while an upload is in flight; only
        // attachImage's paths hide it.
        dialog.setCancelable(false);
        loadActivity();
    }

    /**
     * Calls setContentView every time, so calling it again after a professional edit rebuilds
     * every view and listener from the current session and database state.
     */
    public void loadActivity() {
        setContentView(R.layout.activity_edit_profile_doctor);
        session = new SessionManager(getApplicationContext());
        sqLiteHandler = SQLiteHandler.getInstance(this);
        String name = session.getProfileName();
        String status = session.getProfileStatus();
        // A failure while filling name, status, picture or the status listener only shows a toast;
        // the method then continues with email and the professional fields.
        try {
            //set name
            profileName = (TextView) findViewById(R.id.edit_profilename);
            profileName.setText(name == null ? "" : name);
            //set status
            profileStatus = (TextView) findViewById(R.id.status);
            // Null or empty status falls back to the default status string resource.
            profileStatus.setText(status == null || status.equals("") ? getResources().getString(R.string.default_profile_status) : status);


            //set profile pic
            CircularImageView profilePic = (CircularImageView) findViewById(R.id.edit_profilephoto);
            String temp = session.getProfilePicture();
            if (temp == null || temp.isEmpty()) {
                profilePic.setImageResource(R.drawable.one);
            } else {
                try {
                    // The session picture is treated as Base64-encoded image bytes; a decode
                    // exception drops to the placeholder drawable below.
                    byte[] imageAsBytes = Base64.decode(temp, Base64.DEFAULT);
                    profilePic.setImageBitmap(BitmapFactory.decodeByteArray(imageAsBytes, 0, imageAsBytes.length));
                } catch (Exception e) {
                    profilePic.setImageResource(R.drawable.one);
                }
            }

            //set status listener
            ImageView imageView = (ImageView) findViewById(R.id.edit_status);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(EditProfileDoctor.this, StatusActivity.class);
                    // On return, onActivityResult rereads the status from the session whatever the
                    // result code is, so the child activity is expected to have saved it there.
                    startActivityForResult(i, SET_STATUS_CHANGE);
                }
            });

        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), "Load activity" + e.getMessage(), Toast.LENGTH_LONG).show();
        }

        TextView email = (TextView) findViewById(R.id.email);
        email.setText(session.getProfileEmail());

        DoctorProfile doctorProfile = sqLiteHandler.getDoctorProfData();
        // Without a stored profile every field is set to "", so the text views below are cleared
        // instead of keeping layout defaults.
        if (doctorProfile == null) {
            qualification = "";
            role = "";
            system_of_medicine = "";
            address1 = "";
            address2 = "";
            consulting_time = "";
            experience = "";
            awards = "";
            dob = "";
            doi = "";
            dow = "";
            v_own = "";
            v_make = "";
            landline = "";
            club = "";
            other = "";
        } else {
            qualification = doctorProfile.getQualification();
            role = doctorProfile.getRole();
            system_of_medicine = doctorProfile.getSystem_of_medicine();
            address1 = doctorProfile.getAddress1();
            address2 = doctorProfile.getAddress2();
            consulting_time = doctorProfile.getConsulting_time();
            experience = doctorProfile.getExperience();
            awards = doctorProfile.getAwards();
            dob = doctorProfile.getDob();
            doi = doctorProfile.getDoi();
            dow = doctorProfile.getDow();
            v_own = doctorProfile.getVehicle_own();
            v_make = doctorProfile.getVehicle_make();
            landline = doctorProfile.getLandphone();
            club = doctorProfile.getClub_memberships();
            other = doctorProfile.getOther_memberships();
        }

        TextView qual = (TextView) findViewById(R.id.qualification);
        qual.setText(qualification);
        TextView rol = (TextView) findViewById(R.id.role);
        rol.setText(role);
        TextView som = (TextView) findViewById(R.id.som);
        som.setText(system_of_medicine);
        TextView add1 = (TextView) findViewById(R.id.address1);
        add1.setText(address1);
        TextView add2 = (TextView) findViewById(R.id.address2);
        add2.setText(address2);
        TextView consulting = (TextView) findViewById(R.id.consultation_time);
        consulting.setText(consulting_time);
        TextView exp = (TextView) findViewById(R.id.experience);
        exp.setText(experience);
        TextView aw = (TextView) findViewById(R.id.awards);
        aw.setText(awards);
        TextView dateob = (TextView) findViewById(R.id.dob);
        dateob.setText(dob);
        TextView dateof = (TextView) findViewById(R.id.doi);
        dateof.setText(doi);
        TextView dateow = (TextView) findViewById(R.id.dow);
        dateow.setText(dow);
        TextView vo = (TextView) findViewById(R.id.v_own);
        vo.setText(v_own);
        TextView vm = (TextView) findViewById(R.id.v_make);
        vm.setText(v_make);
        TextView land = (TextView) findViewById(R.id.landline);
        land.setText(landline);
        TextView cmb = (TextView) findViewById(R.id.club_membership);
        cmb.setText(club);
        TextView other_me = (TextView) findViewById(R.id.other_memberships);
        other_me.setText(other);

        ImageView editProfessional = (ImageView) findViewById(R.id.edit_professional);
        editProfessional.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Intent i = new Intent(EditProfileDoctor.this, SetDoctorProfile.class);
                    // On return, the SET_PROFESSIONAL_CHANGE branch calls loadActivity regardless
                    // of result code, reloading all fields from the database.
                    startActivityForResult(i, SET_PROFESSIONAL_CHANGE);
                } catch (Exception e) {
                    Toast.makeText(EditProfileDoctor.this, "Error is " + e.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    public void changeProfilePic(View v) {
        // This local dialog is the camera/gallery chooser and shadows the progress dialog field;
        // the listeners dismiss only the chooser.
        final Dialog dialog = new Dialog(context);
        dialog.setContentView(R.layout.profile_image_dialog);
        dialog.setTitle("Edit profile picture");
        dialog.show();
        ImageButton camera = (ImageButton) dialog.findViewById(R.id.button_camera);
        ImageButton gallery = (ImageButton) dialog.findViewById(R.id.button_gallery);

        camera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Camera permission is checked first, then storage. If either is missing, it is
                // requested and no capture starts on this tap, so the user has to choose the
                // camera again after granting.
                if (!marshMallowPermission.checkPermissionForCamera()) {
                    marshMallowPermission.requestPermissionForCamera();
                } else {
                    if (!marshMallowPermission.checkPermissionForExternalStorage()) {
                        marshMallowPermission.requestPermissionForExternalStorage();
                    } else {
                        // Fixed file name: every capture writes to the same path, and
                        // onActivityResult rebuilds this exact path to find the photo.
                        filepath = AppConfig.FOLDER_APP + "test.jpg";
                        File file_check = new File(filepath);
                        // deleteOnExit only schedules deletion when the VM exits; any earlier
                        // test.jpg is still there when the camera writes.
                        file_check.deleteOnExit();

                        File file = new File(filepath);
                        // Creates the app folder so the camera app has somewhere to write the
                        // output file.
                        file.getParentFile().mkdirs();
                        Uri outputFileUri;

                        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
                            outputFileUri = Uri.fromFile(file);
                        } else {
                            outputFileUri = FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName() + ".provider", file);
                        }
                        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);
                        startActivityForResult(intent, PICK_FROM_CAMERA);
                    }
                }
            }
        });

        gallery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dialog.dismiss();
                // The gallery path needs only storage permission; as with the camera, a missing
                // permission is requested and the pick does not start on this tap.
                if (!marshMallowPermission.checkPermissionForExternalStorage()) {
                    marshMallowPermission.requestPermissionForExternalStorage();
                } else {
                    Intent intent = new Intent(
                            Intent.ACTION_PICK,
                            android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    startActivityForResult(intent, PICK_FROM_GALLERY);
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            // The camera writes to EXTRA_OUTPUT and returns no data URI, so the file is located by
            // path; if the camera saved nothing, nothing is cropped.
            if (requestCode == PICK_FROM_CAMERA && resultCode == RESULT_OK) {
                filepath = AppConfig.FOLDER_APP + "test.jpg";
                File file_check = new File(filepath);
                if (file_check.exists()) {
                    cropImage(Uri.fromFile(file_check));
                }
            } else if (requestCode == PICK_FROM_GALLERY && resultCode == RESULT_OK && data != null && data.getData() != null) {
                    Uri picUri = data.getData();
                    cropImage(picUri);
            } else if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
                // result of the crop activity
                CropImage.ActivityResult result = CropImage.getActivityResult(data);
                if (resultCode == RESULT_OK) {
                    Uri resultUri = result.getUri();
                    attachImage(resultUri);
                }
            }
            else if(requestCode == SET_STATUS_CHANGE)
            {
                // Same fallback rule as loadActivity: null or empty status shows the default
                // string.
                String status = session.getProfileStatus();
                profileStatus.setText(status == null || status.equals("") ? getResources().getString(R.string.default_profile_status) : status);
            }
            else if(requestCode == SET_PROFESSIONAL_CHANGE)
            {
                loadActivity();
            }
        } catch (Exception e) {
            // Any exception from these branches ends in a short toast, and the activity stays as
            // it was.
            Toast.makeText(this, "on ar " + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    void cropImage(Uri picUri) {
        try {
            // Starts the crop screen; its result comes back to onActivityResult under
            // CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE.
            CropImage.activity(picUri).start(this);
        } catch (Exception e) {
            Toast.makeText(this, "Error  " + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Uploads the cropped image with the user id. picUri.getPath() is used as a local file path,
     * so the URI must point to a file on disk. When that file does not exist, no request is made
     * and the dialog is hidden again.
     */
    public void attachImage(final Uri picUri) {
        try {
            // Shown before any checks, so the no-file branch, onFailure and both onSuccess
            // outcomes each hide it.
            dialog.show();
            final SessionManager sessionManager = new SessionManager(getApplicationContext());
            AsyncHttpClient client = new AsyncHttpClient();
            RequestParams params = new RequestParams();
            // Sent as a form field alongside the file part named fileToUpload.
            params.put("user_id", sessionManager.getProfileUuid());
            final File myFile = new File(picUri.getPath());
            if (myFile.exists()) {
                try {
                    // put(File) declares FileNotFoundException; after the exists() check it is
                    // unlikely, and if it happens only a toast is shown and the request is still
                    // posted.
                    params.put("fileToUpload", myFile);
                } catch (FileNotFoundException ff) {
                    Toast.makeText(this, "myFile " + ff.getMessage(), Toast.LENGTH_SHORT).show();
                }

                // The post is asynchronous; attachImage returns at once, and the dialog stays
                // visible until a callback hides it.
                client.post(AppConfig.URL_PROFILE_PHOTO_UPLOAD, params, new AsyncHttpResponseHandler() {
                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                        try {
                            // setResult only records the result for whoever started this activity;
                            // the activity is not finished.
                            setResult(RESULT_CANCELED);
                            dialog.hide();
                        } catch (Exception e) {

                        }
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                        try {
                            // The body is parsed as a JSON object with a boolean "error" and, when
                            // it is true, an "error_msg" string.
                            String s = new String(responseBody, "UTF-8");
                            String TAG_ERROR = "error";

                            JSONObject jsonObject = new JSONObject(s);
                            // getBoolean throws if "error" is missing or not a boolean. The outer
                            // catch then hides the dialog and says so, leaving the session picture
                            // unchanged.
                            boolean error = jsonObject.getBoolean(TAG_ERROR);

                            if (!error) {
                                setResult(RESULT_OK);
                                // Re-reads the cropped file and re-encodes it as quality-100 JPEG
                                // before Base64. Encoding uses the HTTP library's Base64 class and
                                // decoding uses android.util.Base64, both with DEFAULT flags.
                                // DEFAULT wraps lines, so 300,000 JPEG bytes become 400,000 Base64
                                // characters plus a newline every 76.
                                Bitmap bitmap = BitmapFactory.decodeFile(picUri.getPath());

                                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
                                byte[] byte_array = stream.toByteArray();

                                String imageInlineString = com.loopj.android.http.Base64.encodeToString(byte_array, com.loopj.android.http.Base64.DEFAULT);
                                sessionManager.addProfile(imageInlineString);

                                try {
                                    // Redraws by reading the picture back from the session, using
                                    // the same decode path as loadActivity.
                                    CircularImageView profilePic = (CircularImageView) findViewById(R.id.edit_profilephoto);
                                    String temp = sessionManager.getProfilePicture();
                                    if (temp == null || temp.isEmpty()) {
                                        profilePic.setImageResource(R.drawable.one);
                                    } else {
                                        byte[] imageAsBytes = Base64.decode(temp, Base64.DEFAULT);
                                        profilePic.setImageBitmap(BitmapFactory.decodeByteArray(imageAsBytes, 0, imageAsBytes.length));
                                    }
                                } catch (Exception e) {
                                    Toast.makeText(context, "profile err " + e.getMessage(), Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                // With error true, the server's message is shown and the session
                                // picture is left unchanged; a missing error_msg throws into the
                                // catch below.
                                Toast.makeText(context, jsonObject.getString("error_msg"), Toast.LENGTH_SHORT).show();
                            }
                            dialog.hide();
                        } catch (Exception e) {
                            dialog.hide();
                            Toast.makeText(context, "Picture not updated", Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onProgress(int bytesWritten, int totalSize) {

                    }
                });

            } else {
                // Without a local file no request is sent and no message is shown; the dialog just
                // closes.
                dialog.hide();
            }

        } catch (Exception e) {
            Toast.makeText(context, "AI " + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }
}
