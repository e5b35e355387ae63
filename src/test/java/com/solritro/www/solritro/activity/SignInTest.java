/*
 * Drives sign-in and log-out through the app's activities under Robolectric, then checks the
 * session and the local database. signIn opens the sign-in dialog from UserActivity's menu, types
 * the number and presses the positive button. The tests then wait for the asynchronous reply:
 * either a restart through SplashScreen or a toast carrying the server's refusal.
 */
package com.solritro.www.solritro.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.app.AlertDialog;
import android.widget.EditText;

import com.solritro.www.solritro.AppTest;
import com.solritro.www.solritro.R;
import com.solritro.www.solritro.helper.SQLiteHandler;
import com.solritro.www.solritro.helper.SessionManager;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class SignInTest extends AppTest {

    private UserActivity signIn(String phone) {
        UserActivity activity = Robolectric.buildActivity(UserActivity.class).setup().get();
        shadowOf(activity).clickMenuItem(R.id.action_sign_in);
        // The latest dialog is taken right after the menu click, so that click must be what opens
        // the phone dialog.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.phone)).setText(phone);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        return activity;
    }

    @Test
    public void signInStoresTheAccountAndStartsAgain() throws Exception {
        UserActivity activity = signIn("5550100201");
        // The started intent is only peeked while waiting, so the next line can still consume and
        // read it.
        assertTrue(waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null));
        assertEquals(SplashScreen.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        SessionManager session = new SessionManager(app);
        assertEquals("Doctor", session.getProfileCategory());
        assertEquals("d0c7a1e5f2b01", session.getProfileUuid());
        assertTrue(session.isLoggedIn());
    }

    @Test
    public void anUnknownOrEmptyNumberIsRefusedWithTheServersMessage() throws Exception {
        for (String phone : new String[]{"5550199999", ""}) {
            // The expected text comes from the same login endpoint with the same number, so the
            // server's wording is not hard-coded; the empty number goes through the same path.
            String refusal = new JSONObject(post("login.php", "phone", phone)).getString("error_msg");
            signIn(phone);
            assertTrue(waitFor(() -> refusal.equals(ShadowToast.getTextOfLatestToast())));
            // Cleared so the next number cannot match the previous number's toast.
            ShadowToast.reset();
        }
        assertEquals("DEFAULT", new SessionManager(app).getProfileCategory());
    }

    @Test
    public void logOutClearsTheAccountAndStartsAgain() throws Exception {
        signInAs("5550100201");
        SQLiteHandler.getInstance(app).addContactPhoneAndName("5550100202", "Ravi");
        SQLiteHandler.getInstance(app).addGroup("Kerala Doctors", "1", "d0c7b2f6a3c02");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(activity).clickMenuItem(R.id.action_logout);
        // There is no wait here, so log-out must start SplashScreen before the menu click returns.
        assertEquals(SplashScreen.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals("DEFAULT", new SessionManager(app).getProfileCategory());
        assertTrue(SQLiteHandler.getInstance(app).getContactsAll().isEmpty());
        assertFalse(SQLiteHandler.getInstance(app).isGroupExists("1"));
    }
}
