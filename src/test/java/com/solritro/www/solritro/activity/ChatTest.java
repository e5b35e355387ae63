/*
 * Drives the chat screens against the test backend. text() posts messages straight to the server,
 * sync() pulls them into the local SQLiteHandler store by running NetworkActivated, and the result
 * is read back through MainActivity's Chats and Contacts tabs, ChatRoomActivity, ChatForward and
 * DoShare. rows() and bubbles() flatten a list's laid-out rows into one string, so a single
 * comparison inside waitFor covers order, text and unread badges together. Messages the app queues
 * for sending reach the server only when runServices runs the services the app started.
 */
package com.solritro.www.solritro.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.ContactsContract;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.solritro.www.solritro.AppTest;
import com.solritro.www.solritro.R;
import com.solritro.www.solritro.app.AppConfig;
import com.solritro.www.solritro.data.Contact;
import com.solritro.www.solritro.helper.ContactAdapter;
import com.solritro.www.solritro.helper.GroupMemberAdapter;
import com.solritro.www.solritro.helper.SQLiteHandler;
import com.solritro.www.solritro.service.MediService;
import com.solritro.www.solritro.service.NetworkActivated;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.BaseCursor;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ChatTest extends AppTest {
    /**
     * Server-side uids of other accounts. They are used as senders and receivers and compared with
     * the uids the app stores.
     */
    private static final String RAVI = "d0c7b2f6a3c02", MEERA = "d0c7c3a7b4d03", DESK = "5e7a1b2c3d4f9";
    /**
     * Uid of the signed-in account, as the server returned it in signInAs.
     */
    private String me;
    private SQLiteHandler db;

    @Before
    public void signIn() throws Exception {
        // JUnit runs the superclass's @Before first, so the server from AppTest is already up when
        // signInAs posts to it.
        me = signInAs("5550100201");
        db = SQLiteHandler.getInstance(app);
        // Granted up front, so that code checking these permissions in the rooms and in DoShare
        // finds them granted.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** Runs the services the app started, as the phone would. */
    @SuppressWarnings("unchecked")
    private void runServices() throws Exception {
        // getNextStartedService takes each intent off the queue. Services started while one runs
        // are queued too and picked up by the same loop, which stops once the queue is empty.
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            // The class comes from the intent's component, so any service the app starts can run
            // here. Each one gets create and a single startCommand with flags 0 and start id 1.
            Robolectric.buildService((Class<? extends Service>) Class.forName(intent.getComponent().getClassName()), intent)
                    .create().startCommand(0, 1);
        }
    }

    /** The background sync, as its scheduled task runs it. */
    private void sync() {
        // A fresh service instance is used for each call. It is created and given one start
        // command.
        Robolectric.buildService(NetworkActivated.class, new Intent(app, NetworkActivated.class)).create().startCommand(0, 1);
    }

    /**
     * Sends a text as the given sender, with an empty chatId and phone. It returns the server's
     * message_id, which the tests later use to look for the local row.
     */
    private static int text(String from, String to, String category, String message) throws Exception {
        return new JSONObject(post("send_chat_text.php", "chatId", "", "sender", from, "receiver", to,
                "message", message, "type", "TEXT", "category", category, "phone", "")).getInt("message_id");
    }

    /** The server's answer, for use in waitFor. */
    private static String server(String endpoint, String... keysAndValues) {
        // waitFor takes a BooleanSupplier, which can't throw checked exceptions, so a failed
        // request is rethrown unchecked.
        try {
            return post(endpoint, keysAndValues);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * setup runs the lifecycle up to a resumed, visible activity. A null intent is passed when
     * MainActivity is opened plainly.
     */
    private static <T extends Activity> T open(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * The Contact goes under the "Contact" extra, the key the Chats tab is seen to use in
     * ChatTabsTest.
     */
    private ChatRoomActivity room(Contact contact) {
        return open(ChatRoomActivity.class, new Intent(app, ChatRoomActivity.class).putExtra("Contact", contact));
    }

    /** The list of MainActivity's tab (1 Chats, 2 Contacts). */
    private static RecyclerView tab(MainActivity main, int index) {
        ((TabLayout) main.findViewById(R.id.tabs)).getTabAt(index).select();
        // Fragments are searched only after the tab is selected. If neither kind is present, the
        // method returns null.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            // Index 1 wants ChatRooms; any other index is taken as the Contacts tab.
            if (index == 1 ? f instanceof ChatRooms : f instanceof ContactsTab) {
                return f.getView().findViewById(R.id.my_recycler_view);
            }
        }
        return null;
    }

    /** Each row's title, description and unread badge when shown. */
    private static String rows(RecyclerView list) {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Only laid-out children are read, so rows that are not laid out are missing from the
            // string. The badge is looked up by id and may be absent from a row. For example,
            // title Ravi, description Two and a visible badge showing 2 give "Ravi: Two (2)",
            // while an empty description gives "Kerala Doctors: ".
            View row = list.getChildAt(i), badge = row.findViewById(R.id.count_liner_layout);
            s.append(((TextView) row.findViewById(R.id.txttitle)).getText()).append(": ")
                    .append(((TextView) row.findViewById(R.id.txtdesc)).getText())
                    .append(badge != null && badge.getVisibility() == View.VISIBLE
                            ? " (" + ((TextView) row.findViewById(R.id.unread_count)).getText() + ")" : "").append("\n");
        }
        return s.toString();
    }

    /** The room's bubbles: "> text" for the user's own, "< text" for received ones. */
    private static String bubbles(ListView list) {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // A visible statuson view marks the user's own message; any other row counts as
            // received.
            s.append(row.findViewById(R.id.statuson).getVisibility() == View.VISIBLE ? "> " : "< ")
                    .append(((TextView) row.findViewById(R.id.singleMessage)).getText()).append("\n");
        }
        return s.toString();
    }

    private static int statusIcon(ListView list, int row) {
        // Returns the resource the status drawable was created from: ic_offline_pin right after
        // sending, and ic_done once the send service has run.
        return shadowOf(((ImageView) list.getChildAt(row).findViewById(R.id.statuson)).getDrawable()).getCreatedFromResId();
    }

    /** Clicks the view showing this text (a button, an action mode's item, a row's title). */
    private static boolean click(View view, String text) {
        // Depth-first, in child order. The first TextView whose text is exactly equal gets the
        // click, and its performClick result is returned.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view.performClick();
        }
        // A view that is not a ViewGroup skips the loop and returns false.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (click(((ViewGroup) view).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    /** Long-presses a bubble and picks the action mode's item. */
    private static void select(ChatRoomActivity room, int row, String action) {
        ListView list = room.findViewById(R.id.chatList);
        // The list's long-click listener is called directly. The action mode it opens has its
        // items in the window, so the search below starts at the decor view.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(row), row, 0);
        // Fails the test if no view in the window shows the action's text.
        assertTrue(click(room.getWindow().getDecorView(), action));
    }

    @Test
    public void contactsTabListsMembersThenOthersAndOpensAMembersRoom() throws Exception {
        // Three saved phones. MediService is expected to mark two of them as members.
        for (String phone : new String[]{"5550100201", "5550100202", "5550109999"}) {
            db.addContactPhoneAndName(phone, "Saved " + phone);
            db.updateContactSync(phone, "-1");
        }
        // MediService is run by hand with its own intent, before any activity exists.
        Robolectric.buildService(MediService.class, new Intent(app, MediService.class)).create().startCommand(0, 1);
        assertTrue(waitFor(() -> db.getContactAllPersonalMembers().size() == 2));

        MainActivity main = open(MainActivity.class, null);
        RecyclerView contacts = tab(main, 2);
        // Members come first, with the server's name and status. A phone without an account keeps
        // its saved name and "Not a member yet". The exact match allows only these two rows, so
        // the user's own phone is not listed.
        assertTrue(waitFor(() -> rows(contacts).equals(
                "Dr. Ravi Varma: Ayurveda for everyday health\nSaved 5550109999: Not a member yet\n")));
        click(contacts.getChildAt(1), "Saved 5550109999");
        // Tapping a non-member starts no activity.
        assertNull(shadowOf(main).getNextStartedActivity());
        click(contacts.getChildAt(0), "Dr. Ravi Varma");
        // The started intent is used as it is, so this checks the extras the Contacts tab puts in
        // it.
        ChatRoomActivity room = open(ChatRoomActivity.class, shadowOf(main).getNextStartedActivity());
        assertEquals("Dr. Ravi Varma", ((TextView) room.findViewById(R.id.toolbar_title)).getText().toString());
        // The unknown-number bar is hidden for a saved member; the unknown-sender test expects it
        // visible.
        assertEquals(View.GONE, room.findViewById(R.id.unknown_number).getVisibility());
    }

    @Test
    public void chatsTabListsNewestConversationFirstWithUnreadCountsAndEmptyGroups() throws Exception {
        // Only RAVI is tied to a saved contact, so MEERA's chat stays "Unknown".
        db.addContactPhoneNameId("5550100202", "Ravi", RAVI);
        text(RAVI, me, "PERSONAL", "One");
        text(RAVI, me, "PERSONAL", "Two");
        text(MEERA, me, "PERSONAL", "Three");
        sync();
        // The test adds no group itself, so group 1 has to come from the server during the sync.
        assertTrue(waitFor(() -> db.countNonReadMessages(MEERA, "PERSONAL") == 1 && db.isGroupExists("1")));

        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        RecyclerView chats = tab(main.get(), 1);
        // Three was sent last, so its chat leads with 1 unread. Ravi follows with 2 unread. The
        // group has no messages, so it shows an empty description and no badge.
        assertTrue(waitFor(() -> rows(chats).equals("Unknown: Three (1)\nRavi: Two (2)\nKerala Doctors: \n")));

        text(RAVI, me, "PERSONAL", "Four");
        sync();
        assertTrue(waitFor(() -> db.countNonReadMessages(RAVI, "PERSONAL") == 3));
        // The test relies on pause and resume to refresh the tab. Four is now newest, so Ravi
        // moves up with 3 unread.
        main.pause().resume();
        assertTrue(waitFor(() -> rows(chats).equals("Ravi: Four (3)\nUnknown: Three (1)\nKerala Doctors: \n")));
    }

    @Test
    public void chatRoomShowsSendsReceivesAndDeletesTexts() throws Exception {
        db.addContactPhoneNameId("5550100202", "Ravi", RAVI);
        // No sync runs before the room opens, so this first bubble has to come from the room's own
        // loading.
        int first = text(RAVI, me, "PERSONAL", "Hi Asha");
        // Ravi is the only saved contact, so get(0) is his.
        ChatRoomActivity room = room(db.getContactAllPersonalMembers().get(0));
        ListView list = room.findViewById(R.id.chatList);
        assertTrue(waitFor(() -> bubbles(list).equals("< Hi Asha\n")));

        ((EditText) room.findViewById(R.id.emojicon_edit_text)).setText("Hello Ravi");
        room.findViewById(R.id.submit_btn).performClick();
        assertTrue(waitFor(() -> bubbles(list).equals("< Hi Asha\n> Hello Ravi\n")));
        // Right after the send the status icon is ic_offline_pin. It turns to ic_done only after
        // runServices delivers the message.
        assertEquals(R.drawable.ic_offline_pin, statusIcon(list, 1));
        runServices();
        assertTrue(waitFor(() -> statusIcon(list, 1) == R.drawable.ic_done));
        // The server now holds the sent text waiting for RAVI.
        assertTrue(post("get_waiting_chat.php", "receiver", RAVI).contains("Hello Ravi"));

        text(RAVI, me, "PERSONAL", "How are you?");
        sync();
        // An open room shows a newly synced message without being reopened.
        assertTrue(waitFor(() -> bubbles(list).equals("< Hi Asha\n> Hello Ravi\n< How are you?\n")));

        // Row 1 is long-pressed and Back is sent. The Delete below must then remove row 0 alone,
        // since "Hello Ravi" is still expected afterwards.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(1), 1, 0);
        room.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        room.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        select(room, 0, "Delete");
        // The bubble goes at once. The local row and the server's copy go only after the next
        // sync.
        assertTrue(waitFor(() -> bubbles(list).equals("> Hello Ravi\n< How are you?\n")));
        sync();
        assertTrue(waitFor(() -> !db.isChatExists("" + first)));
        // Checked once, without waitFor, since the local row is already gone by now.
        assertTrue(!server("get_chat.php", "receiver", me, "sender", RAVI).contains("Hi Asha"));
    }

    @Test
    public void unknownSenderIsBlockedOrAddedAsContact() throws Exception {
        // Neither sender is a saved contact, so both chats show as Unknown.
        text(DESK, me, "PERSONAL", "Need help?");
        text(MEERA, me, "PERSONAL", "Buy now");
        sync();
        assertTrue(waitFor(() -> db.countNonReadMessages(MEERA, "PERSONAL") == 1));
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        RecyclerView chats = tab(main.get(), 1);
        // Buy now was sent last, so its chat is first. startsWith leaves any later rows unchecked.
        assertTrue(waitFor(() -> rows(chats).startsWith("Unknown: Buy now (1)\nUnknown: Need help? (1)\n")));

        click(chats.getChildAt(0), "Unknown");
        ChatRoomActivity spam = open(ChatRoomActivity.class, shadowOf(main.get()).getNextStartedActivity());
        // The header shows a phone number for the sender, although no saved contact holds it.
        assertEquals("Unknown contact 5550100203", ((TextView) spam.findViewById(R.id.mobile_number)).getText().toString());
        click(spam.findViewById(R.id.unknown_number), "Block");
        // Blocking closes the room and clears the chat's last text locally.
        assertTrue(spam.isFinishing());
        assertEquals("", db.getChatStatusText(MEERA, "PERSONAL"));

        click(chats.getChildAt(1), "Unknown");
        ChatRoomActivity room = open(ChatRoomActivity.class, shadowOf(main.get()).getNextStartedActivity());
        assertEquals(View.VISIBLE, room.findViewById(R.id.unknown_number).getVisibility());
        click(room.findViewById(R.id.unknown_number), "Add");
        // Add starts an insert screen for a result, filled with the sender's number.
        Intent insert = shadowOf(room).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_INSERT, insert.getAction());
        assertEquals("5550100123", insert.getStringExtra(ContactsContract.Intents.Insert.PHONE));
        Uri saved = Uri.parse("content://com.android.contacts/contacts/lookup/desk/7");
        shadowOf(app.getContentResolver()).setCursor(saved, new BaseCursor() {
            public boolean moveToFirst() { return true; }
            public int getColumnIndex(String column) { return 0; }
            public String getString(int column) { return "Help Desk"; }
            public void close() { }
        });
        // Returning RESULT_OK with the saved contact's uri makes the room show the new name and
        // store DESK as a contact.
        shadowOf(room).receiveResult(insert, Activity.RESULT_OK, new Intent().setData(saved));
        assertEquals("Help Desk", ((TextView) room.findViewById(R.id.toolbar_title)).getText().toString());
        assertEquals(View.GONE, room.findViewById(R.id.unknown_number).getVisibility());
        // DESK is now the only personal member, under the uid its message came from.
        assertEquals(DESK, db.getContactAllPersonalMembers().get(0).getUid());

        // The open room marks its messages read, so the count falls to 0.
        assertTrue(waitFor(() -> db.countNonReadMessages(DESK, "PERSONAL") == 0));
        main.pause().resume();
        // The blocked chat no longer has a row. Help Desk shows without a badge, followed by the
        // group from the sync.
        assertTrue(waitFor(() -> rows(chats).equals("Help Desk: Need help?\nKerala Doctors: \n")));
    }

    @Test
    public void selectedMessagesAreForwardedToAContactAndToAGroup() throws Exception {
        db.addContactPhoneNameId("5550100202", "Ravi", RAVI);
        db.addContactPhoneNameId("5550100203", "Meera", MEERA);
        db.addGroup("Kerala Doctors", "1", me);
        text(RAVI, me, "PERSONAL", "Case notes");
        // get(1) is the contact whose room holds Ravi's message, as the wait below requires.
        ChatRoomActivity room = room(db.getContactAllPersonalMembers().get(1));
        ListView list = room.findViewById(R.id.chatList);
        assertTrue(waitFor(() -> bubbles(list).equals("< Case notes\n")));
        // The forward intent is reused below for both targets, so each pass forwards the same
        // selection.
        select(room, 0, "Forward");
        Intent forward = shadowOf(room).getNextStartedActivity();

        for (String target : new String[]{"Meera", "Kerala Doctors"}) {
            ChatForward chooser = open(ChatForward.class, forward);
            RecyclerView targets = chooser.findViewById(R.id.my_recycler_view);
            // endsWith leaves the leading row unchecked. The third row's image must also be loaded
            // before a target is clicked.
            assertTrue(waitFor(() -> rows(targets).endsWith("\nRavi: Case notes\nKerala Doctors: \n")
                    && ((ImageView) targets.getChildAt(2).findViewById(R.id.img)).getDrawable() != null));
            click(targets, target);
            // Picking a target closes the chooser and starts that chat's room.
            assertTrue(chooser.isFinishing());
            room = open(ChatRoomActivity.class, shadowOf(chooser).getNextStartedActivity());
            assertEquals(target, ((TextView) room.findViewById(R.id.toolbar_title)).getText().toString());
        }
        // After the loop, room is the group's room.
        ListView group = room.findViewById(R.id.chatList);
        assertTrue(waitFor(() -> bubbles(group).equals("> Case notes\n")));
        runServices();
        assertTrue(waitFor(() -> statusIcon(group, 0) == R.drawable.ic_done));
        // Meera's copy is asked for as a personal chat from me. The group's copy is asked for with
        // sender "1", the group id, and receiver DESK.
        assertTrue(waitFor(() -> server("get_chat.php", "receiver", MEERA, "sender", me).contains("Case notes")
                && server("get_chat.php", "receiver", DESK, "sender", "1").contains("Case notes")));
    }

    @Test
    public void textAndPictureSharedFromAnotherAppGoToTheChosenChat() throws Exception {
        db.addContactPhoneNameId("5550100202", "Ravi", RAVI);
        db.addGroup("Kerala Doctors", "1", me);
        DoShare share = open(DoShare.class, new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, "See the new guidelines"));
        // DoShare does not stay open: it finishes after starting ChatForward.
        assertTrue(share.isFinishing());
        ChatForward chooser = open(ChatForward.class, shadowOf(share).getNextStartedActivity());
        click(chooser.findViewById(R.id.my_recycler_view), "Ravi");
        // Choosing Ravi stores the shared text as his chat's last text at once, with no sync.
        assertEquals("See the new guidelines", db.getChatStatusText(RAVI, "PERSONAL"));

        // A picture another app offers through its content provider (the app's own stands for it).
        File photo = new File(Environment.getExternalStorageDirectory(), "Solritro/photo.jpg");
        photo.getParentFile().mkdirs();
        Files.write(photo.toPath(), new byte[]{1, 2, 3});
        Uri stream = FileProvider.getUriForFile(app, "com.solritro.www.solritro.provider", photo);
        share = open(DoShare.class, new Intent(Intent.ACTION_SEND).setType("image/jpeg").putExtra(Intent.EXTRA_STREAM, stream));
        chooser = open(ChatForward.class, shadowOf(share).getNextStartedActivity());
        click(chooser.findViewById(R.id.my_recycler_view), "Kerala Doctors");
        // The picture goes to group 1 with last text "Image". Its content names a copy in
        // FOLDER_APP_IMAGE that ends in the original name and has the same bytes.
        assertEquals("Image", db.getChatStatusText("1", "GROUP"));
        String name = db.getChatRoom("1", "GROUP").get(0).getContent();
        assertTrue(name.endsWith("photo.jpg"));
        assertArrayEquals(new byte[]{1, 2, 3}, Files.readAllBytes(new File(AppConfig.FOLDER_APP_IMAGE, name).toPath()));

        // A stream that can't be opened is skipped; the others still go.
        Uri gone = FileProvider.getUriForFile(app, "com.solritro.www.solritro.provider", new File(photo.getParentFile(), "gone.mp4"));
        // Cleared so that the checks below see only activities these shares start.
        shadowOf(app).clearNextStartedActivities();
        for (String type : new String[]{"image/jpeg", "video/mp4"}) {
            share = open(DoShare.class, new Intent(Intent.ACTION_SEND).setType(type).putExtra(Intent.EXTRA_STREAM, gone));
            // With a single unopenable stream, nothing is started.
            assertNull(shadowOf(share).getNextStartedActivity());
            share = open(DoShare.class, new Intent(Intent.ACTION_SEND_MULTIPLE).setType(type)
                    .putParcelableArrayListExtra(Intent.EXTRA_STREAM, new ArrayList<>(Arrays.asList(gone, stream))));
            // Of two streams only the readable one reaches Message_LIST. The loop checks this for
            // an image type and for a video type.
            assertEquals(1, ((List<?>) shadowOf(share).getNextStartedActivity().getSerializableExtra("Message_LIST")).size());
        }
    }

    @Test
    public void receivedMessagesGoFromOnHoldToViewedBlankTextsAreIgnoredGroupSendersShow() throws Exception {
        db.addContactPhoneNameId("5550100202", "Ravi", RAVI);
        db.addGroup("Kerala Doctors", "1", me);
        int id = text(RAVI, me, "PERSONAL", "Lab results ready");
        sync();
        // After the sync the message is unread here, and the server marks it on hold for the
        // receiver.
        assertTrue(waitFor(() -> db.countNonReadMessages(RAVI, "PERSONAL") == 1
                && server("get_chat.php", "receiver", me, "sender", RAVI).contains("MESSAGE_RECEIVER_ONHOLD")));

        ChatRoomActivity room = room(db.getContactAllPersonalMembers().get(0));
        ListView list = room.findViewById(R.id.chatList);
        // Opening the room reads it: the unread count falls to 0 and the server marks it viewed.
        assertTrue(waitFor(() -> db.countNonReadMessages(RAVI, "PERSONAL") == 0
                && server("get_chat.php", "receiver", me, "sender", RAVI).contains("MESSAGE_RECEIVER_VIEWED")));
        ((EditText) room.findViewById(R.id.emojicon_edit_text)).setText("   ");
        room.findViewById(R.id.submit_btn).performClick();
        // A blank text is not sent. The field is cleared, no bubble or local row is added and the
        // received message stays.
        assertEquals("", ((EditText) room.findViewById(R.id.emojicon_edit_text)).getText().toString());
        assertEquals("< Lab results ready\n", bubbles(list));
        assertEquals(1, db.getChatRoom(RAVI, "PERSONAL").size());
        assertTrue(db.isChatExists("" + id));

        // Sent to group 1 in the GROUP category, with Ravi as sender.
        text(RAVI, "1", "GROUP", "Meeting at 5");
        ChatRoomActivity group = room(db.getGroupForChatRoom("1"));
        ListView groupList = group.findViewById(R.id.chatList);
        assertTrue(waitFor(() -> bubbles(groupList).equals("< Meeting at 5\n")));
        // Group bubbles name the sender, here by his saved contact name.
        assertEquals("Ravi", ((TextView) groupList.getChildAt(0).findViewById(R.id.group_sender)).getText().toString());
    }

    @Test
    public void unreadBadgeFollowsTheChatARecycledRowShows() throws Exception {
        db.addContactPhoneNameId("5550100202", "Ravi", RAVI);
        db.addContactPhoneNameId("5550100203", "Meera", MEERA);
        text(RAVI, me, "PERSONAL", "Unread");
        sync();
        assertTrue(waitFor(() -> db.countNonReadMessages(RAVI, "PERSONAL") == 1));
        MainActivity main = open(MainActivity.class, null);
        RecyclerView chats = tab(main, 1);
        assertTrue(waitFor(() -> rows(chats).startsWith("Ravi: Unread (1)\n")));
        // Binding row 0's holder to position 1, a chat without unread messages, must hide the
        // badge it showed for Ravi, as happens when RecyclerView recycles a row.
        RecyclerView.ViewHolder row = chats.findViewHolderForAdapterPosition(0);
        chats.getAdapter().onBindViewHolder(row, 1);
        assertEquals(View.GONE, row.itemView.findViewById(R.id.count_liner_layout).getVisibility());

        GroupMemberAdapter members = new GroupMemberAdapter(main, Arrays.asList(
                db.getContactAllPersonalMembers().get(1), db.getContactAllPersonalMembers().get(0)));
        // chats serves only as the parent for inflation. The same holder is bound first to Ravi's
        // contact, which has one unread, and then to Meera's.
        row = members.onCreateViewHolder(chats, 0);
        members.onBindViewHolder((GroupMemberAdapter.ContactHolder) row, 0);
        assertEquals(View.VISIBLE, row.itemView.findViewById(R.id.count_liner_layout).getVisibility());
        members.onBindViewHolder((GroupMemberAdapter.ContactHolder) row, 1);
        assertEquals(View.GONE, row.itemView.findViewById(R.id.count_liner_layout).getVisibility());
    }

    @Test
    public void aMemberWithNoStatusShowsTheDefaultStatus() {
        // The contact has no status, so its description falls back to default_profile_status.
        ContactAdapter adapter = new ContactAdapter(app, Arrays.asList(new Contact(1, "Ravi", "5550100202", null, true, RAVI, false, "")));
        ContactAdapter.ContactHolder row = adapter.onCreateViewHolder(new FrameLayout(app), 0);
        adapter.onBindViewHolder(row, 0);
        assertEquals(app.getString(R.string.default_profile_status), ((TextView) row.itemView.findViewById(R.id.txtdesc)).getText().toString());
    }

    @Test
    public void reopeningAChatRoomStartsNoMoreImageLoaderThreads() {
        db.addContactPhoneNameId("5550100202", "Ravi", RAVI);
        // The first room is finished before the count, so any loader thread it left is already
        // counted.
        room(db.getContactAllPersonalMembers().get(0)).finish();
        long loaders = Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().equals("Picasso-Dispatcher")).count();
        room(db.getContactAllPersonalMembers().get(0));
        // Threads are counted by the Picasso-Dispatcher name; opening a second room must not add
        // one.
        assertEquals(loaders, Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().equals("Picasso-Dispatcher")).count());
    }
}
