package com.solritro.www.solritro.helper;

import static org.junit.Assert.assertEquals;

import com.solritro.www.solritro.AppTest;
import com.solritro.www.solritro.data.Contact;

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
        long seen = db.addChat(1, "uidM", "me", "5550100203", "TEXT", "old", "MESSAGE_RECEIVER_ONHOLD", "2020-01-01 10:00:00", "PERSONAL", "uidM", "5550100203");
        db.addChat(2, "uidM", "me", "5550100203", "TEXT", "older", "MESSAGE_RECEIVER_ONHOLD", "2020-01-01 09:00:00", "PERSONAL", "uidM", "5550100203");
        db.addChat(3, "uidX", "me", "5550100999", "IMAGE", "x.jpg", "MESSAGE_RECEIVER_ONHOLD", "2020-01-01 11:00:00", "PERSONAL", "uidX", "5550100999");
        db.addChat(0, "me", "uidR", "5550100202", "TEXT", "queued", "MESSAGE_INQUEUE", "", "PERSONAL", "uidR", "5550100201");

        List<String> rows = new ArrayList<>();
        for (Contact contact : db.getContactRecent("me")) {
            rows.add(contact.getName() + ":" + contact.getStatus());
        }
        assertEquals("[Ravi:queued, Unknown:Image, Meera:older, Team:null]", rows.toString());
        assertEquals(2, db.countNonReadMessages("uidM", "PERSONAL"));
        db.moveChatBin("" + seen);
        assertEquals(1, db.countNonReadMessages("uidM", "PERSONAL"));
        assertEquals(1, db.getBinItems().size());
    }
}
