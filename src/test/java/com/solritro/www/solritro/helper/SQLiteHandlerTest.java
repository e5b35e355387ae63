/*
 * Exercises SQLiteHandler's chat, contact, group and bin queries on a fresh database, and checks
 * the intent behind NotificationHelper's second-channel notification. The first test seeds two
 * contacts, a group and four chats, so a single recent-chats query has to order queued, dated and
 * chat-less entries together.
 */
package com.solritro.www.solritro.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;

import com.solritro.www.solritro.AppTest;
import com.solritro.www.solritro.activity.MainActivity;
import com.solritro.www.solritro.data.Contact;
import com.solritro.www.solritro.data.MemberChat;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class SQLiteHandlerTest extends AppTest {

    @Test
    public void recentChatsListQueuedFirstThenNewestThenSilentGroupsWithUnreadCounts() {
        SQLiteHandler db = SQLiteHandler.getInstance(app);
        db.addContactPhoneNameId("5550100202", "Ravi", "uidR");
        db.addContactPhoneNameId("5550100203", "Meera", "uidM");
        db.addGroup("Team", "5", "me");
        // The row id is kept so this chat can be binned later, showing that binned chats drop out
        // of the unread count.
        long seen = db.addChat(1, "uidM", "me", "5550100203", "TEXT", "old", "MESSAGE_RECEIVER_ONHOLD", "2020-01-01 10:00:00", "PERSONAL", "uidM", "5550100203");
        db.addChat(2, "uidM", "me", "5550100203", "TEXT", "older", "MESSAGE_RECEIVER_ONHOLD", "2020-01-01 09:00:00", "PERSONAL", "uidM", "5550100203");
        db.addChat(3, "uidX", "me", "5550100999", "IMAGE", "x.jpg", "MESSAGE_RECEIVER_ONHOLD", "2020-01-01 11:00:00", "PERSONAL", "uidX", "5550100999");
        db.addChat(0, "me", "uidR", "5550100202", "TEXT", "queued", "MESSAGE_INQUEUE", "", "PERSONAL", "uidR", "5550100201");

        List<String> rows = new ArrayList<>();
        for (Contact contact : db.getContactRecent("me")) {
            rows.add(contact.getName() + ":" + contact.getStatus());
        }
        // Ravi's queued text comes first despite its empty date, and the unknown sender's 11:00
        // image, shown as "Image", comes before Meera. The group, which has no chats, comes last
        // with a null status.
        assertEquals("[Ravi:queued, Unknown:Image, Meera:older, Team:null]", rows.toString());
        // Both of Meera's MESSAGE_RECEIVER_ONHOLD chats count as unread; binning one lowers the
        // count to 1 and adds it to the bin list.
        assertEquals(2, db.countNonReadMessages("uidM", "PERSONAL"));
        db.moveChatBin("" + seen);
        assertEquals(1, db.countNonReadMessages("uidM", "PERSONAL"));
        assertEquals(1, db.getBinItems().size());
    }

    @Test
    public void emptyRoomsReadEmptyAChatKeepsItsCategoryAndPhoneAContactIsMarkedNew() {
        SQLiteHandler db = SQLiteHandler.getInstance(app);
        // A sender or group with no chats gives an empty list here.
        assertEquals(0, db.getChatRoom("uidR", "PERSONAL").size());
        assertEquals(0, db.getChatRoomLive("5", "GROUP").size());
        long id = db.addChat(1, "uidR", "me", "5550100202", "TEXT", "hi", "MESSAGE_DELIVERED", "", "PERSONAL", "uidR", "5550100202");
        MemberChat chat = db.getChat("" + id);
        assertEquals("PERSONAL 5550100202", chat.getCategory() + " " + chat.getPhone());
        db.addContactPhoneNameId("5550100202", "Ravi", "uidR");
        db.updateContactNew("uidR");
        // Ravi is the only contact, so index 0 is his row.
        assertTrue(db.getContactsAll().get(0).isNewContact());
    }

    @Test
    public void aSecondChannelNotificationOpensTheApp() {
        Notification notification = new NotificationHelper(app).getNotification2("Solritro", "New message").build();
        // The PendingIntent's saved intent names MainActivity as the screen opened when the
        // notification is tapped.
        assertEquals(MainActivity.class.getName(), shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
    }
}
