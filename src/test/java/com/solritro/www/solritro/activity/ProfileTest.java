/*
 * Robolectric tests drive the profile screens of each account type from MainActivity's Profile
 * menu: picking, cropping and uploading a photo, posting a status, editing doctor or hospital
 * details, and the failure paths. The helpers chain screens the way the app does. openProfile
 * starts the screen the menu picks, openFrom opens a sub-screen by clicking one of its views, and
 * returnTo hands the sub-screen's result back so the profile screen refreshes. Each test checks
 * the outcome in up to four places: the shown views, SessionManager, the SQLite tables and the
 * server's answers through post.
 */
package com.solritro.www.solritro.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.solritro.www.solritro.AppTest;
import com.solritro.www.solritro.R;
import com.solritro.www.solritro.app.AppConfig;
import com.solritro.www.solritro.cropper.CropImageActivity;
import com.solritro.www.solritro.helper.SQLiteHandler;
import com.solritro.www.solritro.helper.SessionManager;
import com.solritro.www.solritro.service.MediService;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class ProfileTest extends AppTest {
    /**
     * Built from AppTest's app when each test instance is created, so every test reads and writes
     * the same local database the screens use.
     */
    private final SQLiteHandler db = SQLiteHandler.getInstance(app);

    /**
     * Casts without checking, so the id must belong to a TextView or a subclass such as EditText.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** MainActivity's menu "Profile": checks which screen it starts and opens it. */
    private <T extends Activity> T openProfile(Class<T> screen) {
        // setup() runs the activity through create, start and resume, so its options menu exists
        // before the click.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(main).clickMenuItem(R.id.action_profile);
        Intent intent = shadowOf(main).getNextStartedActivity();
        // The class is checked before the screen is built, so a menu that routes an account type
        // to the wrong screen fails here rather than later on a missing view.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Clicks a view of the screen and opens the screen it starts for a result. */
    private <T extends Activity> T openFrom(Activity from, int id, Class<T> screen) {
        from.findViewById(id).performClick();
        // The intent is taken from the clicking screen's own record of started activities, so it
        // is the one started for a result that returnTo later answers.
        return Robolectric.buildActivity(screen, shadowOf(from).getNextStartedActivity()).setup().get();
    }

    /** Gives the closed screen's result back to the screen that started it. */
    private static void returnTo(Activity from, Activity closed) {
        // Passing the closed screen's own starting intent lets Robolectric match it to the request
        // code it was started with; with any other intent, onActivityResult would never reach the
        // profile screen.
        shadowOf(from).receiveResult(closed.getIntent(), shadowOf(closed).getResultCode(), shadowOf(closed).getResultIntent());
    }

    /** Fetches the signed-in account's profile into the database, as MediService does at launch. */
    private void syncProfile() throws Exception {
        // Flags 0 and start id 1 stand for a single ordinary start of the service.
        Robolectric.buildService(MediService.class, new Intent(app, MediService.class)).create().startCommand(0, 1);
        // Either table may receive the row depending on the account type, so the wait ends as soon
        // as one of them is filled.
        assertTrue(waitFor(() -> db.getDoctorProfData() != null || db.getHospitalProfData() != null));
    }

    private static JSONObject serverProfile(String uid) throws Exception {
        // The server wraps the profile in a "data" object, so only that inner object is returned.
        return new JSONObject(post("get_profile_info.php", "CONTACT_uuid", uid)).getJSONObject("data");
    }

    /** Picks a 200x100 picture in the gallery and crops it with the cropper's frame. */
    private File pickAndCrop(Activity profile) throws Exception {
        // The storage permission is granted before the photo is clicked, so the gallery path runs
        // without a permission request.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File picked = new File(app.getCacheDir(), "picked.jpg");
        try (FileOutputStream out = new FileOutputStream(picked)) {
            // A blank 200x100 bitmap is saved as a JPEG at quality 90; its width is later compared
            // against the shown photo.
            Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        profile.findViewById(R.id.edit_profilephoto).performClick();
        // The photo click shows a source dialog, and its gallery button starts the pick.
        ShadowDialog.getLatestDialog().findViewById(R.id.button_gallery).performClick();
        Intent pick = shadowOf(profile).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // Answers the pick with the file's URI, as a gallery app would, which makes the profile
        // screen start the cropper next.
        shadowOf(profile).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        CropImageActivity crop = Robolectric.buildActivity(CropImageActivity.class, shadowOf(profile).getNextStartedActivity()).setup().get();
        ((ViewGroup) ((ViewGroup) crop.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(1).performClick();
        returnTo(profile, crop);
        // The cropper's result URI points to the cropped file on disk; its bytes are later
        // compared with the uploaded photo.
        return new File(shadowOf(crop).getResultIntent().getData().getPath());
    }

    @Test
    public void aGalleryPhotoIsCroppedUploadedShownAndKeptInTheSession() throws Exception {
        // The returned uid names the photo on the server, as in the URL below.
        String uid = signInAs("5550100201");
        EditProfileDoctor profile = openProfile(EditProfileDoctor.class);
        File cropped = pickAndCrop(profile);
        SessionManager session = new SessionManager(app);
        // The upload is asynchronous, so the session's picture is awaited rather than read at
        // once.
        assertTrue(waitFor(() -> session.getProfilePicture() != null));
        ImageView photo = (ImageView) profile.findViewById(R.id.edit_profilephoto);
        // The shown bitmap is 160 pixels wide, not the picked 200, so the view holds the processed
        // picture rather than the gallery file.
        assertEquals(160, ((BitmapDrawable) photo.getDrawable()).getBitmap().getWidth());
        try (InputStream in = new URL(AppConfig.URL_PROFILE_PHOTO_URL + uid + ".jpg").openStream()) {
            // The server's file must match the cropped file byte for byte, so the app uploads the
            // crop unchanged.
            assertTrue(Arrays.equals(Files.readAllBytes(cropped.toPath()), in.readAllBytes()));
        }
        assertEquals(Activity.RESULT_OK, shadowOf(profile).getResultCode());
    }

    @Test
    public void aNewStatusIsPostedKeptAndShown() throws Exception {
        String uid = signInAs("5550100204");
        // Seeds the local user row with a status, which the hospital screen shows before any edit.
        db.addUser("City Care Hospital", "", "5550100204", "Hospital", uid, "24x7 emergency care", "", "");
        EditProfileHospital profile = openProfile(EditProfileHospital.class);
        assertEquals("24x7 emergency care", text(profile, R.id.status));
        StatusActivity status = openFrom(profile, R.id.edit_status, StatusActivity.class);
        assertEquals("24x7 emergency care", text(status, R.id.emojicon_edit_text));
        ((EditText) status.findViewById(R.id.emojicon_edit_text)).setText("Open all night \uD83D\uDE00");
        status.findViewById(R.id.submit_btn).performClick();
        // The status screen finishes only after the server accepts the post, so finishing is the
        // sign of success.
        assertTrue(waitFor(status::isFinishing));
        returnTo(profile, status);
        assertEquals("Open all night \uD83D\uDE00", text(profile, R.id.status));
        assertEquals("Open all night \uD83D\uDE00", new SessionManager(app).getProfileStatus());
        try (Cursor c = db.getReadableDatabase().rawQuery("select profile_status from user", null)) {
            assertTrue(c.moveToFirst());
            assertEquals("Open all night \uD83D\uDE00", c.getString(0));
        }
        // The server is checked through its login answer, which carries the stored status.
        assertTrue(post("login.php", "phone", "5550100204").contains("Open all night \uD83D\uDE00"));
    }

    @Test
    public void aDoctorEditsDetailsWithTheDatePickerAndKeepsTheStoredChoices() throws Exception {
        String uid = signInAs("5550100202");
        syncProfile();
        EditProfileDoctor profile = openProfile(EditProfileDoctor.class);
        // The experience value comes from the server profile that syncProfile stored locally.
        assertEquals("8", text(profile, R.id.experience));
        SetDoctorProfile edit = openFrom(profile, R.id.edit_professional, SetDoctorProfile.class);
        ((EditText) edit.findViewById(R.id.qualification)).setText("BAMS, MD, PhD");
        long now = SystemClock.uptimeMillis();
        // The date field reacts to a touch-down, not a click, so a raw ACTION_DOWN at (1,1) is
        // dispatched.
        edit.findViewById(R.id.dob).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        // The picker is a dialog fragment added by a transaction, so its tag is awaited before
        // use.
        assertTrue(waitFor(() -> edit.getSupportFragmentManager().findFragmentByTag("Date Picker") != null));
        DatePickerDialog picker = (DatePickerDialog) ((DialogFragment) edit.getSupportFragmentManager().findFragmentByTag("Date Picker")).getDialog();
        // DatePicker months count from zero, so month 10 is November and the field must read
        // 21/11/1984.
        picker.updateDate(1984, 10, 21);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(waitFor(() -> text(edit, R.id.dob).equals("21/11/1984")));
        edit.findViewById(R.id.button_submit).performClick();
        assertTrue(waitFor(edit::isFinishing));
        assertEquals("Updated successfully", ShadowToast.getTextOfLatestToast());
        returnTo(profile, edit);
        assertEquals("BAMS, MD, PhD", text(profile, R.id.qualification));
        assertEquals("21/11/1984", text(profile, R.id.dob));
        // Experience and system of medicine were not touched in the form, so these checks prove
        // the submit keeps the stored values rather than clearing them.
        assertEquals("8", text(profile, R.id.experience));
        assertEquals("Ayurveda", text(profile, R.id.som));
        JSONObject server = serverProfile(uid);
        assertEquals("BAMS, MD, PhD", server.getString("qualification"));
        assertEquals("8", server.getString("experience"));
        assertEquals("Ayurveda", server.getString("system_of_medicine"));
        assertEquals("BAMS, MD, PhD", db.getDoctorProfData().getQualification());
    }

    /** The phone's geocoder, knowing one place. */
    @Implements(Geocoder.class)
    public static class KnownPlace {
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int max) {
            Address address = new Address(Locale.getDefault());
            address.setAddressLine(0, "5 Fort Road");
            address.setLocality("Kochi");
            address.setAdminArea("Kerala");
            address.setPostalCode("682001");
            return Collections.singletonList(address);
        }
    }

    @Test
    @Config(shadows = KnownPlace.class)
    public void withNoStoredAddressTheDevicePositionFillsItAndIsPosted() throws Exception {
        String uid = signInAs("5550100201");
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(9.95);
        here.setLongitude(76.25);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        // Built with no intent and with no stored doctor profile, so the form has no address of
        // its own and falls back to the device position.
        SetDoctorProfile edit = Robolectric.buildActivity(SetDoctorProfile.class).setup().get();
        // The address line, locality, admin area and postal code are joined with ", " into the
        // field.
        assertEquals("5 Fort Road, Kochi, Kerala, 682001", text(edit, R.id.address1));
        edit.findViewById(R.id.button_submit).performClick();
        assertTrue(waitFor(edit::isFinishing));
        assertEquals("5 Fort Road, Kochi, Kerala, 682001", serverProfile(uid).getString("address1"));
        // Coordinates are stored as strings, so 9.95 is compared as "9.95".
        assertEquals("9.95", db.getDoctorProfData().getLatitude());
        assertEquals("76.25", serverProfile(uid).getString("longitude"));
    }

    @Test
    public void aHospitalEditsItsDetailsAndKeepsItsStoredTpa() throws Exception {
        String uid = signInAs("5550100205");
        syncProfile();
        EditProfileHospital profile = openProfile(EditProfileHospital.class);
        assertEquals("No", text(profile, R.id.tpa));
        SetHospitalProfile edit = openFrom(profile, R.id.edit_professional, SetHospitalProfile.class);
        // The address shown comes from the server profile fetched by syncProfile.
        assertEquals("90 Shoranur Road, Thrissur, Kerala 680020", text(edit, R.id.address));
        ((EditText) edit.findViewById(R.id.contact_no)).setText("4872440399");
        edit.findViewById(R.id.button_submit).performClick();
        assertTrue(waitFor(edit::isFinishing));
        returnTo(profile, edit);
        assertEquals("4872440399", text(profile, R.id.contact_no));
        assertEquals("No", text(profile, R.id.tpa));
        assertEquals("4872440399", db.getHospitalProfData().getContact_no());
        assertEquals("No", serverProfile(uid).getString("tpa"));
        assertEquals("4872440399", serverProfile(uid).getString("contact_no"));
        // Blanks the stored coordinates directly in SQLite before the form is opened again from
        // the profile.
        db.getWritableDatabase().execSQL("UPDATE hospital_prof_data SET longitude = '', latitude = ''");
        // With coordinates cleared, the reopened form must still select the stored TPA value "No".
        assertEquals("No", ((Spinner) openFrom(profile, R.id.edit_professional, SetHospitalProfile.class).findViewById(R.id.tpa)).getSelectedItem());
    }

    @Test
    public void aPharmaAccountOpensEditProfile() throws Exception {
        signInAs("5550100206");
        // A pharma account is routed to the generic EditProfile screen, not a doctor or hospital
        // one.
        EditProfile profile = openProfile(EditProfile.class);
        assertEquals("Harbour Medicals", text(profile, R.id.edit_profilename));
        assertEquals("Open till 11 PM", text(profile, R.id.edit_profileStatus));
        profile.findViewById(R.id.edit_profileStatus).performClick();
        assertEquals(StatusActivity.class.getName(), shadowOf(profile).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void anEmptyStatusIsPostedAndTheProfileShowsTheDefault() throws Exception {
        String uid = signInAs("5550100206");
        EditProfile profile = openProfile(EditProfile.class);
        StatusActivity status = openFrom(profile, R.id.edit_profileStatus, StatusActivity.class);
        ((EditText) status.findViewById(R.id.emojicon_edit_text)).setText("");
        status.findViewById(R.id.submit_btn).performClick();
        assertTrue(waitFor(status::isFinishing));
        returnTo(profile, status);
        assertEquals("", new SessionManager(app).getProfileStatus());
        // The session keeps the empty string while the screen falls back to the default status
        // resource.
        assertEquals(app.getString(R.string.default_profile_status), text(profile, R.id.edit_profileStatus));
        assertTrue(post("login.php", "phone", "5550100206").contains("\"status\":\"\""));
    }

    @Test
    public void aRefusedEditShowsTheServersMessageAndStoresNothing() throws Exception {
        // The uid is put straight into the session without signInAs, so the server does not know
        // this user.
        new SessionManager(app).addUser("Dr. Gone", "", "5550100299", "Doctor", "d0c7-gone", "", "", "");
        SetDoctorProfile edit = openFrom(openProfile(EditProfileDoctor.class), R.id.edit_professional, SetDoctorProfile.class);
        edit.findViewById(R.id.button_submit).performClick();
        assertTrue(waitFor(() -> "Unknown user".equals(ShadowToast.getTextOfLatestToast())));
        // A refused submit keeps the form open and stores no doctor row.
        assertFalse(edit.isFinishing());
        assertNull(db.getDoctorProfData());
    }

    @Test
    public void aFailedUploadStoresNoPicture() throws Exception {
        new SessionManager(app).addUser("Dr. Gone", "", "5550100299", "Doctor", "d0c7-gone", "", "", "");
        EditProfileDoctor profile = openProfile(EditProfileDoctor.class);
        for (int i = 0; i < 2; i++) {
            // refused by the server for an unknown user, then no server at all
            pickAndCrop(profile);
            // An upload shows a ProgressDialog, which must be dismissed whether the server refuses
            // it or cannot be reached.
            assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
            assertTrue(waitFor(() -> !ShadowDialog.getLatestDialog().isShowing()));
            // Stopping the server makes the second pass meet no server at all.
            server.stop();
        }
        // Neither failed upload may leave a picture in the session.
        assertNull(new SessionManager(app).getProfilePicture());
    }

    @Test
    public void aCroppedPictureNoLongerOnDiskLeavesNoDialogUp() throws Exception {
        signInAs("5550100201");
        Uri gone = Uri.fromFile(new File(app.getCacheDir(), "gone.jpg"));
        // attachImage is given the URI of a file that was never written; every profile screen must
        // end with its latest dialog dismissed.
        Robolectric.buildActivity(EditProfile.class).setup().get().attachImage(gone);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        Robolectric.buildActivity(EditProfileDoctor.class).setup().get().attachImage(gone);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        Robolectric.buildActivity(EditProfileHospital.class).setup().get().attachImage(gone);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // EditProfileGroup is built with a "Group_ID" extra for the group it shows.
        Robolectric.buildActivity(EditProfileGroup.class, new Intent().putExtra("Group_ID", "1")).setup().get().attachImage(gone);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
