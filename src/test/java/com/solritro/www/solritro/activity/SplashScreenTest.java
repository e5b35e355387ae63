/*
 * Checks where SplashScreen routes after its delay and how the contact import it triggers fills
 * the local database. routeFromSplash lets one second of main-looper time pass so the delayed
 * start fires, then reads the class the splash started. PhoneContacts replaces the contacts
 * provider with three fixed entries, and it must be registered before the splash launches because
 * the import reads from it. Calling SessionManager.addUser beforehand makes the splash take the
 * signed-in route.
 */
package com.solritro.www.solritro.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;

import com.solritro.www.solritro.AppTest;
import com.solritro.www.solritro.StartProgram;
import com.solritro.www.solritro.data.Contact;
import com.solritro.www.solritro.helper.SQLiteHandler;
import com.solritro.www.solritro.helper.SessionManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;
import java.util.Map;
import java.util.TreeMap;

public class SplashScreenTest extends AppTest {

    /**
     * If the splash started nothing within the second, getNextStartedActivity returns null and the
     * getComponent call throws.
     */
    private String routeFromSplash() {
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return shadowOf(splash).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void freshInstallOpensUserActivity() {
        assertEquals(UserActivity.class.getName(), routeFromSplash());
    }

    @Test
    public void signedInHospitalAskedForContactsOpensMainActivityOnceAllowedAndImports() throws Exception {
        Robolectric.setupContentProvider(PhoneContacts.class, ContactsContract.AUTHORITY);
        // With a signed-in Hospital profile and no granted permissions, the splash asks for
        // contacts access before opening any screen.
        new SessionManager(app).addUser("City Care", "care@example.org", "5550100300", "Hospital", "uid-h", "", "2020-01-01", "");
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The first started intent is the permission request itself, not a screen; the null check
        // that follows shows the splash starts nothing more until it gets an answer.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(splash).getNextStartedActivity().getAction());
        assertNull("waits for the answer", shadowOf(splash).getNextStartedActivity());

        ShadowActivity.PermissionsRequest asked = shadowOf(splash).getLastRequestedPermission();
        // Permissions are granted on the application, and a zero array is passed, which is
        // PERMISSION_GRANTED for each one, so later permission checks agree with the callback's
        // results.
        shadowOf(app).grantPermissions(asked.requestedPermissions);
        splash.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[asked.requestedPermissions.length]);
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        // Three rows are expected; the next test breaks that same count down by number. The import
        // finishes asynchronously, hence the wait.
        assertTrue(waitFor(() -> SQLiteHandler.getInstance(app).getContactsAll().size() == 3));
    }

    /** Phone contacts as the system's provider gives them: id, name and numbers. */
    public static class PhoneContacts extends StartProgram.PhoneBook {
        /**
         * Each row holds an id, a display name, then one or more numbers. Cy's second number has
         * the same last ten digits as Ann's "+44 20 7946 0018", namely 2079460018, and Bob's
         * number has only five digits; the import test relies on both.
         */
        static final String[][] CONTACTS = {
                {"1", "Ann", "+44 20 7946 0018"},
                {"2", "Bob", "12345"},
                {"3", "Cy", "(555) 010-0999", "2079460018"},
        };

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // The Contacts URI returns every contact with HAS_PHONE_NUMBER set to "1". Any other
            // URI is treated as the phone-number query for the contact whose id is args[0].
            if (uri.equals(ContactsContract.Contacts.CONTENT_URI)) {
                MatrixCursor cursor = new MatrixCursor(new String[]{ContactsContract.Contacts._ID,
                        ContactsContract.Contacts.DISPLAY_NAME, ContactsContract.Contacts.HAS_PHONE_NUMBER});
                for (String[] c : CONTACTS) {
                    cursor.addRow(new Object[]{c[0], c[1], "1"});
                }
                return cursor;
            }
            MatrixCursor cursor = new MatrixCursor(new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER});
            for (String[] c : CONTACTS) {
                // The id check sits in the loop condition, so a non-matching contact adds no rows;
                // numbers start at index 2. A query without selection args would throw here.
                for (int i = 2; c[0].equals(args[0]) && i < c.length; i++) {
                    cursor.addRow(new Object[]{c[i]});
                }
            }
            return cursor;
        }
    }

    @Test
    public void contactImportKeepsTheLastTenDigitsOfEachNumberOnce() throws Exception {
        // Granting both permissions up front lets the splash go straight to its route and the
        // import, without a permission request.
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS);
        Robolectric.setupContentProvider(PhoneContacts.class, ContactsContract.AUTHORITY);
        new SessionManager(app).addUser("Dr Rao", "rao@example.org", "5550100200", "Doctor", "uid-d", "", "2020-01-01", "");
        routeFromSplash();

        SQLiteHandler db = SQLiteHandler.getInstance(app);
        Map<String, String> stored = new TreeMap<>();
        // Polls for up to ten seconds. Each round idles the main looper so posted callbacks run,
        // then rebuilds the map from scratch so it reflects the table as it is now.
        for (long deadline = System.currentTimeMillis() + 10_000; stored.size() < 3 && System.currentTimeMillis() < deadline; ) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            stored.clear();
            for (Contact contact : db.getContactsAll()) {
                stored.put(contact.getPhoneNumber(), contact.getName());
            }
        }
        // Ann keeps 2079460018 even though Cy lists it too, and Cy is stored as 5550100999 from
        // "(555) 010-0999". Bob's five-digit number yields no row. Eira Plus does not appear in
        // the provider's contacts.
        Map<String, String> expected = new TreeMap<>();
        expected.put("5550100123", "Eira Plus");
        expected.put("2079460018", "Ann");
        expected.put("5550100999", "Cy");
        assertEquals(expected, stored);
    }
}
