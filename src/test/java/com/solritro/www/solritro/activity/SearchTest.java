/*
 * Robolectric tests run the doctor, hospital and medicals searches from UserActivity's buttons,
 * through the result lists, to the detail screens and, for a doctor, the chat screen. A shadowed
 * Geocoder and a set last-known GPS position decide the place each search form fills in. Lists are
 * read as the titles of laid-out rows after the server answers. Each search's results are also
 * checked after a rebuild from saved state, after a typed place, with no match and with the server
 * stopped.
 */
package com.solritro.www.solritro.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.os.Bundle;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.solritro.www.solritro.AppTest;
import com.solritro.www.solritro.R;
import com.solritro.www.solritro.data.Contact;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * Applying the shadow at class level gives every test in the class the same geocoder.
 */
@Config(shadows = SearchTest.KochiGeocoder.class)
public class SearchTest extends AppTest {

    /** The phone's geocoder: every position is on MG Road, Kochi. */
    @Implements(Geocoder.class)
    public static class KochiGeocoder {
        /**
         * Coordinates and maxResults are ignored; any position yields one address whose first line
         * is "MG Road, Kochi".
         */
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            Address address = new Address(Locale.getDefault());
            address.setAddressLine(0, "MG Road, Kochi");
            return Collections.singletonList(address);
        }
    }

    /** The phone last knew its GPS position in Kochi. */
    private void inKochi() {
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(9.95);
        here.setLongitude(76.27);
        // Only the GPS provider gets a last-known position; tests that skip this leave the device
        // with no position.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
    }

    /** The screen the last click started, checked to be of that class, running. */
    private <T extends Activity> T next(Class<T> type) {
        // Reads the application's record of started activities, so it finds the screen whichever
        // activity made the click.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** UserActivity's button for that search: the search screen it opens. */
    private SearchDoctor searchScreen(int button, Class<? extends SearchDoctor> type) throws Exception {
        // The location permission is granted before the home screen starts, so the search forms
        // can read the device position when they open.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        UserActivity home = Robolectric.buildActivity(UserActivity.class).setup().get();
        home.findViewById(button).performClick();
        return next(type);
    }

    /** Searches for the query; the list's rows once the server's answer is shown. */
    private RecyclerView search(SearchDoctor form, String query) throws Exception {
        ((EditText) form.findViewById(R.id.query)).setText(query);
        form.findViewById(R.id.button_search).performClick();
        // A SearchHospital form is expected to open HospitalsList; any other form, SearchMedicals
        // included, opens DoctorsList.
        return rows(form instanceof SearchHospital ? next(HospitalsList.class) : next(DoctorsList.class));
    }

    /** The list rebuilt from its saved state, as after a rotation. */
    private RecyclerView recreated(RecyclerView rows) throws Exception {
        Activity list = (Activity) rows.getContext();
        // setup with an empty Bundle gives onCreate a non-null saved state, and reusing the intent
        // rebuilds the same search.
        return rows(Robolectric.buildActivity(list.getClass(), list.getIntent()).setup(new Bundle()).get());
    }

    /** The list's rows once the server's answer is shown. */
    private RecyclerView rows(Activity list) throws Exception {
        RecyclerView rows = (RecyclerView) list.findViewById(R.id.recycler_view_search);
        // The wait's result is not checked, so a timeout falls through to the row checks, which
        // then see no rows.
        waitFor(() -> rows.getAdapter() != null || ShadowToast.getTextOfLatestToast() != null);
        // Measuring and laying out at 480x4000 makes the RecyclerView create row views; without it
        // getChildCount is zero, and a shorter height would drop rows that do not fit.
        rows.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 480, 4000);
        return rows;
    }

    private static List<String> names(RecyclerView rows) {
        List<String> names = new ArrayList<>();
        // Counts only the laid-out children, not the adapter's item count.
        for (int i = 0; i < rows.getChildCount(); i++) {
            names.add(((TextView) rows.getChildAt(i).findViewById(R.id.title)).getText().toString());
        }
        return names;
    }

    private static String text(Activity activity, int id) {
        View view = activity.findViewById(id);
        // isShown also checks the view's ancestors, so a view inside a hidden parent reads as
        // "(hidden)".
        return view.isShown() ? ((TextView) view).getText().toString() : "(hidden)";
    }

    @Test
    public void doctorsNearTheCurrentPlaceThenDetailsThenChat() throws Exception {
        // Sets a doctor's system of medicine to Homeo on the server before the search.
        post("edit_doctor_prof_data.php", "doctor_id", "d0c7b2f6a3c02", "system_of_medicine", "Homeo");
        inKochi();
        SearchDoctor form = searchScreen(R.id.button_doctor, SearchDoctor.class);
        assertTrue(waitFor(() -> text(form, R.id.location).equals("MG Road, Kochi")));
        ((Spinner) form.findViewById(R.id.som)).setSelection(2);
        RecyclerView rows = search(form, "Dr");
        assertEquals(Arrays.asList("Dr. Ravi Varma", "Dr. Meera Thomas"), names(rows));

        // Before sign-in, the details screen is expected to hide contact, experience and chat.
        rows.getChildAt(1).findViewById(R.id.title).performClick();
        DoctorsDetails details = next(DoctorsDetails.class);
        assertEquals(Arrays.asList("Dr. Meera Thomas", "BHMS", "(hidden)", "(hidden)", "Homeo", "(hidden)", "(hidden)", "(hidden)"),
                Arrays.asList(text(details, R.id.title), text(details, R.id.qualification), text(details, R.id.txtContact),
                        text(details, R.id.landphone), text(details, R.id.system_of_medicine), text(details, R.id.experience),
                        text(details, R.id.txtExperience), text(details, R.id.chatDoctor)));

        // After signing in, the thumbnail opens the same doctor's details with the chat button
        // usable.
        signInAs("5550100201");
        rows.getChildAt(1).findViewById(R.id.thumb).performClick();
        details = next(DoctorsDetails.class);
        details.findViewById(R.id.chatDoctor).performClick();
        Intent chat = shadowOf(app).getNextStartedActivity();
        // The chat intent carries the doctor as a Contact parcelable under "Contact".
        assertEquals("d0c7c3a7b4d03", ((Contact) chat.getParcelableExtra("Contact")).getUid());
        assertEquals(ChatRoomActivity.class.getName(), chat.getComponent().getClassName());
    }

    @Test
    public void hospitalsNearTheCurrentPlaceThenDetails() throws Exception {
        inKochi();
        RecyclerView rows = search(searchScreen(R.id.button_hospital, SearchHospital.class), "hospital");
        assertEquals(Arrays.asList("City Care Hospital", "Green Valley Hospital"), names(rows));
        assertEquals(names(rows), names(recreated(rows)));

        rows.getChildAt(0).findViewById(R.id.title).performClick();
        HospitalDetails details = next(HospitalDetails.class);
        assertEquals(Arrays.asList("City Care Hospital", "Cardiology, Orthopaedics, Paediatrics", "Yes", "4842300200", "www.citycare.example.com"),
                Arrays.asList(text(details, R.id.title), text(details, R.id.specialities), text(details, R.id.tpa),
                        text(details, R.id.contact_no), text(details, R.id.website)));
    }

    @Test
    public void medicalsNearTheCurrentPlaceOrATypedOne() throws Exception {
        inKochi();
        SearchDoctor form = searchScreen(R.id.button_medicals, SearchMedicals.class);
        assertTrue(waitFor(() -> text(form, R.id.location).equals("MG Road, Kochi")));
        RecyclerView rows = search(form, "pharmacy");
        assertEquals(Arrays.asList("Harbour Medicals", "Hillside Pharma"), names(rows));
        assertEquals(names(rows), names(recreated(rows)));

        ((EditText) form.findViewById(R.id.location)).setText("Kozhikode");
        // A typed place reverses the order of the same two results, so ordering follows the place
        // searched.
        assertEquals(Arrays.asList("Hillside Pharma", "Harbour Medicals"), names(search(form, "pharmacy")));
    }

    @Test
    public void withoutAPositionThePlaceIsTypedNoMatchListsNothingNoServerToasts() throws Exception {
        SearchDoctor form = searchScreen(R.id.button_hospital, SearchHospital.class);
        // This test never sets a position, so the location field stays empty and must be typed.
        assertEquals("", text(form, R.id.location));
        ((EditText) form.findViewById(R.id.location)).setText("Thrissur");
        assertEquals(Arrays.asList("Green Valley Hospital", "City Care Hospital"), names(search(form, "hospital")));

        assertEquals(Collections.emptyList(), names(search(form, "zzz")));
        // An empty result is not treated as an error, so no toast appears.
        assertEquals(null, ShadowToast.getTextOfLatestToast());

        server.stop();
        // With the server down, the list stays empty and a toast reports the network.
        assertEquals(Collections.emptyList(), names(search(form, "hospital")));
        assertEquals("Network unavailable", ShadowToast.getTextOfLatestToast());
    }
}
