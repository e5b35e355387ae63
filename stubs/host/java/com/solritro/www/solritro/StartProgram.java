/*
 * The host that stands for the phone when the program is started on its own: it starts the
 * backend's replacement (stubs/server) on port 8080, launches SplashScreen under Robolectric,
 * follows it to the screen it opens, answering each permission request as a user tapping Allow
 * would, and prints that screen. The phone's contacts app is an empty stand-in (PhoneBook): it holds
 * no contacts yet. With -Dphone=<number> it first signs in through UserActivity's "Sign in" menu. Run:
 *   mvn -B test -Dtest=StartProgram -Dsurefire.failIfNoSpecifiedTests=false [-Dphone=5550100200]
 */
package com.solritro.www.solritro;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.support.v7.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.solritro.www.solritro.activity.SplashScreen;
import com.solritro.www.solritro.activity.UserActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class StartProgram {

    @Test
    public void start() throws Exception {
        BackendServer server = BackendServer.start(8080);
        try {
            Robolectric.setupContentProvider(PhoneBook.class, ContactsContract.AUTHORITY);
            Activity screen = follow(allow(Robolectric.buildActivity(SplashScreen.class).setup().get()));
            String phone = System.getProperty("phone");
            if (phone != null && screen instanceof UserActivity) {
                shadowOf(screen).clickMenuItem(R.id.action_sign_in);
                AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
                ((EditText) dialog.findViewById(R.id.phone)).setText(phone);
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
                for (long deadline = System.currentTimeMillis() + 10_000; System.currentTimeMillis() < deadline
                        && shadowOf(screen).peekNextStartedActivity() == null; Thread.sleep(10)) {
                    shadowOf(Looper.getMainLooper()).idle();
                }
                screen = follow(screen);
            }
            System.out.println("Screen: " + screen.getClass().getName());
            print(screen.getWindow().getDecorView(), "  ");
        } finally {
            server.stop();
        }
    }

    /** Runs the screen's delays and opens the app's activity it starts, if any. */
    private static Activity follow(Activity screen) {
        for (Intent next = nextScreen(screen); next != null; next = nextScreen(screen)) {
            screen = allow(Robolectric.buildActivity(loadClass(next), next).setup().get());
        }
        return screen;
    }

    /** Answers the screen's permission request, if it made one, as a user tapping Allow would. */
    private static Activity allow(Activity screen) {
        ShadowActivity.PermissionsRequest asked = shadowOf(screen).getLastRequestedPermission();
        if (asked != null) {
            shadowOf(screen.getApplication()).grantPermissions(asked.requestedPermissions);
            screen.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                    new int[asked.requestedPermissions.length]);
        }
        return screen;
    }

    private static Intent nextScreen(Activity screen) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        for (Intent next = shadowOf(screen).getNextStartedActivity(); next != null; next = shadowOf(screen).getNextStartedActivity()) {
            if (next.getComponent() != null) {
                return next;
            }
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> loadClass(Intent intent) {
        try {
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The phone's contacts app, holding no contacts yet: every query answers with an empty cursor. */
    public static class PhoneBook extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            return new MatrixCursor(new String[]{ContactsContract.Contacts._ID});
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent);
            }
        }
    }
}
