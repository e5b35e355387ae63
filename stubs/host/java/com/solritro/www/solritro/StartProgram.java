/*
 * The host that stands for the phone when the program is started on its own: it starts the
 * backend's replacement (stubs/server) on port 8080, launches SplashScreen under Robolectric,
 * follows it to the screen it opens, answering each permission request as a user tapping Allow
 * would, and prints that screen. With -Dphone=<number> it first signs
 * in through UserActivity's "Sign in" menu. Run:
 *   mvn -B test -Dtest=StartProgram -Dsurefire.failIfNoSpecifiedTests=false [-Dphone=5550100200]
 */
package com.solritro.www.solritro;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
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
