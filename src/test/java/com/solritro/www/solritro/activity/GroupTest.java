/*
 * Tests group chats end to end: creating a group from MainActivity's menu, the group profile
 * opened from its chat room, leaving a group, admin-only actions, and members the server refuses.
 * Each test first calls signInWithContacts, which signs in, sets db and stores two phone contacts.
 * Screens are then built one after another from the intents the previous screen started. Outcomes
 * are checked both in the local SQLiteHandler and on the server through serverMembers.
 * groupProfile needs db to be set, and it leaves room and profileIntent behind so a test can later
 * hand the profile's result back to the room.
 */
package com.solritro.www.solritro.activity;

import static com.solritro.www.solritro.activity.MediaTest.click;
import static com.solritro.www.solritro.activity.MediaTest.withText;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.solritro.www.solritro.AppTest;
import com.solritro.www.solritro.R;
import com.solritro.www.solritro.app.AppConfig;
import com.solritro.www.solritro.app.AppController;
import com.solritro.www.solritro.data.Contact;
import com.solritro.www.solritro.helper.SQLiteHandler;
import com.solritro.www.solritro.helper.SessionManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicInteger;

/** On a tall screen, so that every member row is on it. */
@Config(qualifiers = "h1000dp")
public class GroupTest extends AppTest {
    /**
     * User ids of three people in the test data. RAVI comes from MediaTest so both classes mean
     * the same user. ASHA is the receiver in serverMembers and the admin of group 1 in the
     * member-side tests.
     */
    private static final String ASHA = "d0c7a1e5f2b01", RAVI = MediaTest.RAVI, MEERA = "d0c7c3a7b4d03";
    /**
     * Only signInWithContacts sets this, and groupProfile and the assertions read it, so every
     * test calls signInWithContacts before anything else.
     */
    private SQLiteHandler db;

    /** Signs in and stores the phone contacts Ravi and Meera, as the contact import does. */
    private String signInWithContacts(String phone) throws Exception {
        // The returned id is the signed-in user's, which the tests pass as group admin or check
        // admin rights against.
        String me = signInAs(phone);
        db = SQLiteHandler.getInstance(app);
        // Stored after sign-in as phone, display name and user id. The group screens list these
        // two as pickable contacts and match member rows against them.
        db.addContactPhoneNameId("5550100202", "Dr. Ravi Varma", RAVI);
        db.addContactPhoneNameId("5550100203", "Dr. Meera Thomas", MEERA);
        return me;
    }

    private static String text(Activity activity, int id) {
        // The view must be a TextView, or the cast throws ClassCastException.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The row of the list that shows this name. */
    private static View row(RecyclerView list, String name) {
        // The name must be on screen. Otherwise withText returns null and the loop's getParent
        // call throws NullPointerException.
        View view = withText(list, name);
        // Climbs from the matching text view until its parent is the RecyclerView itself, so the
        // result is a whole row and callers can find its checkbox or picture.
        while (view.getParent() != list) {
            view = (View) view.getParent();
        }
        return view;
    }

    private String serverMembers(String group) throws Exception {
        // Returns the raw response body, so callers check membership with contains on a user id
        // rather than by parsing the body.
        return post("get_group_members.php", "receiver", ASHA, "group", group);
    }

    /** The room of group 1 and the intent it opened the group's profile with. */
    private ChatRoomActivity room;
    /**
     * Kept because receiveResult matches the result to the intent the room started for result.
     */
    private Intent profileIntent;

    /** Opens the room of group 1 as the chat list does, then its profile from the toolbar picture. */
    private ActivityController<EditProfileGroup> groupProfile() {
        // Builds the chat room from group 1's stored entry, with the permissions MediaTest.room
        // grants.
        room = MediaTest.room(db.getGroupForChatRoom("1"));
        room.findViewById(R.id.toolbar_logo).performClick();
        // Consumes the started intent, so each call to groupProfile sees only the profile launch
        // just made.
        profileIntent = shadowOf(room).getNextStartedActivityForResult().intent;
        // setup takes the activity through create, start and resume, so the member list begins
        // loading at once.
        return Robolectric.buildActivity(EditProfileGroup.class, profileIntent).setup();
    }

    @Test
    public void aNewGroupIsCreatedWithItsMembersAndItsRoomOpens() throws Exception {
        // Signs in with a phone number that is not among the stored contacts, so the creator is
        // not a pickable contact.
        String me = signInWithContacts("5550100201");
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(main.get()).clickMenuItem(R.id.action_new_group);
        // The menu item started NewGroup; the test builds it from that intent, as the system
        // would.
        NewGroup newGroup = Robolectric.buildActivity(NewGroup.class, shadowOf(main.get()).getNextStartedActivity()).setup().get();
        ((EditText) newGroup.findViewById(R.id.groupName)).setText("Night Shift");
        RecyclerView contacts = newGroup.findViewById(R.id.members_view);
        // Waits for the contact rows, which load after setup; two rows means only the two stored
        // contacts are offered.
        assertTrue(waitFor(() -> contacts.getChildCount() == 2));
        // Ticks only MEERA, so the checks below can tell a chosen member from an unchosen one.
        row(contacts, "Dr. Meera Thomas").findViewById(R.id.cb_customRow_id).performClick();
        click(newGroup, "Create group");

        // The new group is expected under id "2". Both conditions follow the server's answer: the
        // screen closes and the one chosen member is stored.
        assertTrue(waitFor(() -> newGroup.isFinishing() && db.getGroupMembersList("2").size() == 1));
        assertEquals("Night Shift", db.getGroupName("2"));
        // The creator is recorded as admin, but the member list checked below holds only the
        // chosen member.
        assertTrue(db.isGroupAdmin("2", me));
        assertEquals(MEERA, db.getGroupMembersList("2").get(0).getUid());
        assertTrue(serverMembers("2").contains(MEERA));
        // Proves the unticked contact was not sent to the server.
        assertFalse(serverMembers("2").contains(RAVI));

        // Pausing and resuming MainActivity reloads its lists, so the new group shows up.
        main.pause().resume();
        ((TabLayout) main.get().findViewById(R.id.tabs)).getTabAt(1).select();
        View chats = main.get().getWindow().getDecorView();
        assertTrue(waitFor(() -> withText(chats, "Night Shift") != null));
        withText(chats, "Night Shift").performClick();
        // The chat row started ChatRoomActivity; its toolbar title is the group's name.
        ChatRoomActivity room = Robolectric.buildActivity(ChatRoomActivity.class, shadowOf(main.get()).getNextStartedActivity()).setup().get();
        assertEquals("Night Shift", text(room, R.id.toolbar_title));
    }

    @Test
    public void theAdminSeesTheMembersAddsOneAndChangesTheGroupPhotoAndStatus() throws Exception {
        String me = signInWithContacts("5550100201");
        // Stores group 1 locally with the signed-in user as admin; its members come from the
        // server.
        db.addGroup("Kerala Doctors", "1", me);
        ActivityController<EditProfileGroup> controller = groupProfile();
        EditProfileGroup profile = controller.get();
        assertEquals("Kerala Doctors", text(profile, R.id.edit_profilename));
        RecyclerView members = profile.findViewById(R.id.membersListView);
        // Three rows, one of them "Support Desk", which is not a stored contact, so the list must
        // come from the server.
        assertTrue(waitFor(() -> members.getChildCount() == 3 && withText(members, "Support Desk") != null));
        // Tapping a member's picture opens a dialog showing the phone stored for that contact.
        row(members, "Dr. Ravi Varma").findViewById(R.id.img).performClick();
        assertEquals("5550100202", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.textViewPhone)).getText().toString());
        // Tapping exit as admin is refused with a toast instead of a confirmation.
        profile.findViewById(R.id.exitGroup).performClick();
        assertEquals("Admin can't exit from group", ShadowToast.getTextOfLatestToast());

        profile.findViewById(R.id.addNewMembers).performClick();
        // The add screen was started for result from the profile.
        NewGroupMember add = Robolectric.buildActivity(NewGroupMember.class, shadowOf(profile).getNextStartedActivityForResult().intent).setup().get();
        RecyclerView choices = add.findViewById(R.id.members_view);
        // Only one choice is offered: of the two stored contacts, RAVI is already a member, so
        // only MEERA remains.
        assertTrue(waitFor(() -> choices.getChildCount() == 1));
        row(choices, "Dr. Meera Thomas").findViewById(R.id.cb_customRow_id).performClick();
        click(add, "Add members");
        // Four members is the three already shown plus MEERA.
        assertTrue(waitFor(() -> add.isFinishing() && db.getGroupMembersList("1").size() == 4));
        assertTrue(serverMembers("1").contains(MEERA));
        // Resuming the profile reloads its member list, so the new member shows.
        controller.pause().resume();
        assertTrue(waitFor(() -> withText(members, "Dr. Meera Thomas") != null));

        ImageView photo = profile.findViewById(R.id.edit_profilephoto);
        // The photo the profile loads from the server first has come.
        assertTrue(waitFor(() -> photo.getDrawable() != null && photo.getDrawable().getClass() != BitmapDrawable.class));
        photo.performClick();
        Dialog choice = ShadowDialog.getLatestDialog();
        // On a phone a dialog without its screen's window token cannot show.
        assertNotNull(choice.getWindow().getAttributes().token);
        // The gallery button starts the pick that pickAndCrop answers.
        choice.findViewById(R.id.button_gallery).performClick();
        File cropped = MediaTest.pickAndCrop(profile);
        // The crop itself, not the photo the profile loaded from the server first.
        assertTrue(waitFor(() -> photo.getDrawable() != null && photo.getDrawable().getClass() == BitmapDrawable.class));
        // The server copy of group 1's photo must match the crop byte for byte.
        assertArrayEquals(Files.readAllBytes(cropped.toPath()), MediaTest.get(AppConfig.URL_PROFILE_PHOTO_URL + "grp1.jpg"));
        // Changing the group photo must leave the user's own profile picture in SessionManager
        // unset.
        assertNull(new SessionManager(app).getProfilePicture());

        profile.findViewById(R.id.edit_status).performClick();
        Intent edit = shadowOf(profile).getNextStartedActivityForResult().intent;
        StatusActivityGroup status = Robolectric.buildActivity(StatusActivityGroup.class, edit).setup().get();
        ((EditText) status.findViewById(R.id.emojicon_edit_text)).setText("On call tonight");
        status.findViewById(R.id.submit_btn).performClick();
        // Hands the status screen's result code and intent back to the profile, as the system
        // would on finishing.
        shadowOf(profile).receiveResult(edit, shadowOf(status).getResultCode(), shadowOf(status).getResultIntent());
        assertEquals("On call tonight", text(profile, R.id.status));
        assertEquals("On call tonight", db.getGroupStatus("1"));

        // A plain RESULT_OK from the profile must not close the room while the user is still in
        // the group; the leaving test closes it with the same result.
        shadowOf(room).receiveResult(profileIntent, Activity.RESULT_OK, null);
        assertFalse(room.isFinishing());
    }

    @Test
    public void aMemberLeavesTheGroupAndItsRoomCloses() throws Exception {
        // Signs in with the phone stored for RAVI; the server check below shows the leaving member
        // is RAVI.
        signInWithContacts("5550100202");
        // ASHA is admin, so the signed-in user is a plain member and exit is allowed.
        db.addGroup("Kerala Doctors", "1", ASHA);
        EditProfileGroup profile = groupProfile().get();
        profile.findViewById(R.id.exitGroup).performClick();
        // Exit only asks; this second button confirms.
        profile.findViewById(R.id.confirmExitGroup).performClick();
        assertTrue(waitFor(profile::isFinishing));
        // Leaving removes the group locally as well as on the server.
        assertFalse(db.isGroupExists("1"));
        assertFalse(serverMembers("1").contains(RAVI));
        shadowOf(room).receiveResult(profileIntent, Activity.RESULT_OK, null);
        // Once the group is gone, the same result that left the admin's room open closes this one.
        assertTrue(room.isFinishing());
    }

    @Test
    public void onlyTheAdminAddsMembersAndMembersNotInContactsOpenAsUnknown() throws Exception {
        signInWithContacts("5550100202");
        // Adds the admin as a stored contact, so one member row matches a contact and "Support
        // Desk" does not.
        db.addContactPhoneNameId("5550100201", "Dr. Asha Menon", ASHA);
        db.addGroup("Kerala Doctors", "1", ASHA);
        ActivityController<EditProfileGroup> controller = groupProfile();
        EditProfileGroup profile = controller.get();
        RecyclerView members = profile.findViewById(R.id.membersListView);
        // The member list loads from the server; three rows are expected.
        assertTrue(waitFor(() -> members.getChildCount() == 3));
        profile.findViewById(R.id.addNewMembers).performClick();
        assertEquals("Only admin can add", ShadowToast.getTextOfLatestToast());
        // First the list as the server sent it, then as stored, reloaded on resume.
        for (int pass = 0; pass < 2; pass++) {
            row(members, "Dr. Asha Menon").findViewById(R.id.txttitle).performClick();
            // A member who is a stored contact opens with isNewContact false.
            assertFalse(shadowOf(profile).getNextStartedActivity().<Contact>getParcelableExtra("Contact").isNewContact());
            row(members, "Support Desk").findViewById(R.id.txttitle).performClick();
            // A member who is not a stored contact opens with isNewContact true.
            assertTrue(shadowOf(profile).getNextStartedActivity().<Contact>getParcelableExtra("Contact").isNewContact());
            // Resuming reloads the list from storage. The wait lets the new rows lay out before
            // the second pass taps them.
            controller.pause().resume();
            assertTrue(waitFor(() -> !members.isLayoutRequested()));
        }
    }

    @Test
    public void aGroupOrMemberTheServerRefusesIsNotStoredAndCreatingCanBeRetried() throws Exception {
        signInWithContacts("5550100201");
        // A contact whose id the server refuses as a group member.
        db.addContactPhoneNameId("5550100299", "Old Colleague", "0ld5ta1e");
        AtomicInteger answered = new AtomicInteger();
        // Counts every finished request on the app's request queue. The waits below use these
        // counts to know when the server has answered.
        AppController.getInstance().getRequestQueue().addRequestFinishedListener(request -> answered.incrementAndGet());
        // Built with no intent, the way the other tests reach the screen but without going through
        // MainActivity.
        NewGroup newGroup = Robolectric.buildActivity(NewGroup.class).setup().get();
        // Each empty check shows its own toast, with no request sent.
        click(newGroup, "Create group");
        assertEquals("Group name required", ShadowToast.getTextOfLatestToast());
        // An em space passes the app's blank-name check but not the server's.
        EditText name = newGroup.findViewById(R.id.groupName);
        name.setText("\u2003");
        click(newGroup, "Create group");
        // The name now passes, so the check moves on to the member selection.
        assertEquals("Select atleast single contact", ShadowToast.getTextOfLatestToast());
        RecyclerView contacts = newGroup.findViewById(R.id.members_view);
        // Three rows now, counting the extra contact added above.
        assertTrue(waitFor(() -> contacts.getChildCount() == 3));
        row(contacts, "Dr. Meera Thomas").findViewById(R.id.cb_customRow_id).performClick();
        row(contacts, "Old Colleague").findViewById(R.id.cb_customRow_id).performClick();
        click(newGroup, "Create group");
        // One request finishes: the create request, which the server refuses because of the name.
        assertTrue(waitFor(() -> answered.get() == 1));
        assertEquals("Group name is empty", ShadowToast.getTextOfLatestToast());
        // After the refusal the create button stays visible so the user can try again.
        assertEquals(View.VISIBLE, newGroup.findViewById(R.id.createGroup).getVisibility());
        // A refused create stores no group.
        assertFalse(db.isGroupExists("2"));

        name.setText("Ward 4");
        click(newGroup, "Create group");
        // Four counts the earlier refused request plus three more for this attempt.
        assertTrue(waitFor(() -> answered.get() == 4));
        // The server refused the extra contact, so only MEERA is stored as a member.
        assertEquals(1, db.getGroupMembersList("2").size());
        assertEquals(MEERA, db.getGroupMembersList("2").get(0).getUid());

        // Opens the add screen straight for group 2 through the Group_ID extra.
        NewGroupMember add = Robolectric.buildActivity(NewGroupMember.class, new Intent().putExtra("Group_ID", "2")).setup().get();
        click(add, "Add members");
        // With nothing ticked, the message goes to the infoAlert view rather than a toast.
        assertEquals("Select atleast one contact", text(add, R.id.infoAlert));
        RecyclerView choices = add.findViewById(R.id.members_view);
        // Two choices: the stored contacts minus MEERA, who is already a member.
        assertTrue(waitFor(() -> choices.getChildCount() == 2));
        row(choices, "Old Colleague").findViewById(R.id.cb_customRow_id).performClick();
        click(add, "Add members");
        // One more request finishes, and the server refuses the member.
        assertTrue(waitFor(() -> answered.get() == 5));
        assertEquals(1, db.getGroupMembersList("2").size());
        // The refused member is stored neither locally nor on the server.
        assertFalse(serverMembers("2").contains("0ld5ta1e"));
    }
}
