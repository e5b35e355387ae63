/*
 * Runs the app's background sync end to end against the backend reached through post. It covers
 * the scheduled sync started from SplashScreen, the queued-text sender, the profile and member
 * refresh, the push-triggered sync and Firebase token registration. Messages are planted on the
 * server through its send endpoint and local state through SQLiteHandler. Services are then
 * started directly with Robolectric, and the tests wait until the database reflects the exchange.
 * runStartedServices plays the system's part by creating each service the app asked to start.
 */
package com.solritro.www.solritro.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;

import com.android.volley.RequestQueue;
import com.google.android.gms.gcm.GcmTaskService;
import com.solritro.www.solritro.AppTest;
import com.solritro.www.solritro.activity.SplashScreen;
import com.solritro.www.solritro.app.AppConfig;
import com.solritro.www.solritro.app.AppController;
import com.solritro.www.solritro.data.Contact;
import com.solritro.www.solritro.helper.SQLiteHandler;
import com.solritro.www.solritro.helper.SessionManager;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

public class SyncTest extends AppTest {
    /**
     * Ravi's uid: sender of the planted messages and receiver of the queued ones.
     */
    private static final String RAVI = "d0c7b2f6a3c02";

    /** Runs the services the app started, as the phone would; returns the last intent. */
    @SuppressWarnings("unchecked")
    private Intent runStartedServices() throws Exception {
        Intent intent, last = null;
        // Each getNextStartedService call consumes one intent, so the loop drains the queue,
        // including services started synchronously by the ones it runs. The result is null if none
        // was started.
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            Class<? extends Service> type = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
            Robolectric.buildService(type, intent).create().startCommand(0, 1);
            last = intent;
        }
        return last;
    }

    private int textFromRavi(String me, String text) throws Exception {
        // Plants a text from Ravi to me on the server and returns the id the server assigns, which
        // the tests then look for in the local database.
        return new JSONObject(post("send_chat_text.php", "chatId", "7", "sender", RAVI, "receiver", me,
                "message", text, "type", "TEXT", "category", "PERSONAL", "phone", "5550100202")).getInt("message_id");
    }

    @Test
    public void scheduledSyncBringsMessagesAndGroupsAndSendsQueuedTexts() throws Exception {
        String me = signInAs("5550100201");
        int messageId = textFromRavi(me, "Hello Asha");
        SQLiteHandler db = SQLiteHandler.getInstance(app);
        // A queued outgoing text, with chat id 0 and MESSAGE_INQUEUE, that the sync should send
        // and mark MESSAGE_DELIVERED.
        long queued = db.addChat(0, me, RAVI, "5550100202", "TEXT", "See you", "MESSAGE_INQUEUE", "", "PERSONAL", RAVI, "5550100201");
        // A real file sits behind the binned image, so the sync's cleanup shows up as the file
        // disappearing.
        File binned = new File(AppConfig.FOLDER_APP_IMAGE + "binned.jpg");
        binned.getParentFile().mkdirs();
        binned.createNewFile();
        db.moveChatBin("" + db.addChat(9, me, RAVI, "5550100202", "IMAGE", "binned.jpg", "MESSAGE_DELIVERED", "", "PERSONAL", RAVI, "5550100201"));

        Robolectric.buildActivity(SplashScreen.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The started service's tag, "network_available", shows that the splash scheduled the
        // one-off sync.
        assertEquals("network_available", runStartedServices().getStringExtra("tag"));

        // The four checks cover the download, the group fetch, sending the queue and emptying the
        // bin. They share one wait because the sync completes them asynchronously.
        assertTrue(waitFor(() -> db.isChatExists("" + messageId) && db.isGroupExists("1")
                && "MESSAGE_DELIVERED".equals(db.getChatStatus("" + queued)) && !binned.exists()));
        // The downloaded text is the only unread chat from Ravi.
        assertEquals(1, db.countNonReadMessages(RAVI, "PERSONAL"));
        // Ravi's waiting list on the server shows that the queued text actually reached it.
        assertTrue(post("get_waiting_chat.php", "receiver", RAVI).contains("See you"));
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(notifications).getAllNotifications().size());

        // Five minutes of looper time lets the periodic task fire; it is tagged "restart_task".
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(300));
        Intent periodic = shadowOf(app).getNextStartedService();
        assertEquals(GcmTaskService.SERVICE_ACTION_EXECUTE_TASK, periodic.getAction());
        assertEquals("restart_task", periodic.getStringExtra("tag"));
    }

    @Test
    public void queuedTextsGoInTheOrderWrittenAndOneTheServerRefusesStaysQueued() throws Exception {
        String me = signInAs("5550100201");
        SQLiteHandler db = SQLiteHandler.getInstance(app);
        // This text is addressed to "nobody" with no phone, and the server refuses it. It is added
        // first, so it is written before "Found".
        long refused = db.addChat(0, me, "nobody", "", "TEXT", "Lost", "MESSAGE_INQUEUE", "", "PERSONAL", "nobody", "5550100201");
        long sent = db.addChat(0, me, RAVI, "5550100202", "TEXT", "Found", "MESSAGE_INQUEUE", "", "PERSONAL", RAVI, "5550100201");
        List<String> queued = new ArrayList<>();
        // Records the body of each SEND_CHAT_TEXT request as it is queued, which gives the send
        // order. A failing getBody is rethrown unchecked because the listener cannot throw checked
        // exceptions.
        AppController.getInstance().getRequestQueue().addRequestEventListener((request, event) -> {
            try {
                if (event == RequestQueue.RequestEvent.REQUEST_QUEUED && "SEND_CHAT_TEXT".equals(request.getTag())) {
                    queued.add(new String(request.getBody(), "UTF-8"));
                }
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        Robolectric.buildService(NetworkActivated.class, new Intent(app, NetworkActivated.class)
                .putExtra("caller", "CHAT_ROOM_TEXT_INIT")).create().startCommand(0, 1);
        assertTrue(waitFor(() -> "MESSAGE_DELIVERED".equals(db.getChatStatus("" + sent))));
        // After the accepted text is delivered, the refused one is still MESSAGE_INQUEUE.
        assertEquals("MESSAGE_INQUEUE", db.getChatStatus("" + refused));
        assertTrue("sent in the order written", queued.get(0).contains("Lost") && queued.get(1).contains("Found"));
    }

    @Test
    public void profileRefreshStoresTheProfileAndMarksContactsThatAreMembers() throws Exception {
        String me = signInAs("5550100201");
        SQLiteHandler db = SQLiteHandler.getInstance(app);
        // Two local contacts are marked with sync value "-1" before the refresh; only 5550100123
        // turns out to be a member.
        for (String phone : new String[]{"5550100123", "5550109999"}) {
            db.addContactPhoneAndName(phone, "Saved " + phone);
            db.updateContactSync(phone, "-1");
        }
        Robolectric.buildService(MediService.class, new Intent(app, MediService.class)).create().startCommand(0, 1);
        assertTrue(waitFor(() -> db.getContactAllPersonalMembers().size() == 1 && db.getDoctorProfData() != null));
        assertEquals("INIT_SYNC_COMPLETED", new SessionManager(app).getSyncContactInit());

        Contact member = db.getContactAllPersonalMembers().get(0);
        assertEquals("5550100123", member.getPhoneNumber());
        // The member row takes its uid and name from the server, replacing the locally saved
        // "Saved 5550100123"; the non-member keeps its saved name.
        assertEquals("5e7a1b2c3d4f9", member.getUid());
        assertEquals("Support Desk", member.getName());
        assertEquals("Saved 5550109999", db.getContactAllNonMembers().get(0).getName());
        // The expected qualification is read from the same profile endpoint, so it is not
        // hard-coded.
        JSONObject profile = new JSONObject(post("get_profile_info.php", "CONTACT_uuid", me,
                "CONTACT_type", "Doctor", "CONTACT_mode", "SELF_SYNC")).getJSONObject("data");
        assertEquals(profile.getString("qualification"), db.getDoctorProfData().getQualification());
        // Once the refresh is done, MediService has started NetworkActivated.
        assertEquals(NetworkActivated.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void aPushMessageStartsTheSync() throws Exception {
        String me = signInAs("5550100201");
        int messageId = textFromRavi(me, "Pushed");
        // The push intent carries a single data extra, "new"; the test checks that it leads to a
        // sync started with caller FIREBASE_CALL_INIT.
        Robolectric.buildService(CustomFirebaseMessagingService.class,
                new Intent("com.google.firebase.MESSAGING_EVENT").putExtra("new", "chat")).create().startCommand(0, 1);
        assertEquals("FIREBASE_CALL_INIT", runStartedServices().getStringExtra("caller"));
        assertTrue(waitFor(() -> SQLiteHandler.getInstance(app).isChatExists("" + messageId)));
    }

    @Test
    public void theFirebaseTokenIsStoredWhenTheServerTakesIt() throws Exception {
        String me = signInAs("5550100201");
        SQLiteHandler db = SQLiteHandler.getInstance(app);
        // A user row for me is added so that the query below can find the token under this uid.
        db.addUser("Dr. Asha Menon", "", "5550100201", "Doctor", me, "", "", "");
        Robolectric.buildActivity(SplashScreen.class).setup();
        SessionManager session = new SessionManager(app);
        // The token counts as stored once the session holds a non-empty id and the user row holds
        // the same one. try-with-resources closes the cursor on every poll.
        assertTrue(waitFor(() -> {
            try (Cursor row = db.getReadableDatabase().rawQuery("select firebase_id from user where uid = ?", new String[]{me})) {
                return row.moveToFirst() && !session.getFirebaseId().isEmpty() && session.getFirebaseId().equals(row.getString(0));
            }
        }));
        // Registering a token for an unknown uuid gets a reply without "success".
        assertFalse(post("register_firebase.php", "firebase_id", "x", "uuid", "unknown").contains("success"));
    }
}
