/*
 * Checks that a signed-in user sees Chats and Contacts tabs in MainActivity, that a group added to
 * SQLiteHandler before the activity is built shows in the Chats list, and that tapping its title
 * starts ChatRoomActivity for that group. It also checks that the action_new_group menu item
 * starts NewGroup.
 */
package com.solritro.www.solritro.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.solritro.www.solritro.AppTest;
import com.solritro.www.solritro.R;
import com.solritro.www.solritro.data.Contact;
import com.solritro.www.solritro.helper.SQLiteHandler;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

public class ChatTabsTest extends AppTest {

    @Test
    public void signedInDoctorSeesChatsAndContactsTabsAndTheChatList() throws Exception {
        // The account comes from the test backend's login answer. Its uid is passed as addGroup's
        // third argument.
        String uid = signInAs("5550100201");
        SQLiteHandler.getInstance(app).addGroup("Kerala Doctors", "1", uid);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        TabLayout tabs = main.findViewById(R.id.tabs);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < tabs.getTabCount(); i++) {
            titles.add(tabs.getTabAt(i).getText().toString());
        }
        // The message is the list of all tab titles, so a failure shows which tabs there were.
        assertTrue(titles.toString(), titles.contains("Chats") && titles.contains("Contacts"));
        tabs.getTabAt(titles.indexOf("Chats")).select();

        // Of the fragments the manager holds, the last ChatRooms one is kept. If there is none,
        // chats stays null and the next line throws.
        ChatRooms chats = null;
        for (Object fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof ChatRooms) {
                chats = (ChatRooms) fragment;
            }
        }
        RecyclerView list = chats.getView().findViewById(R.id.my_recycler_view);
        // Rows are bound later on the main looper, so the test waits for at least one child before
        // reading row 0.
        waitFor(() -> list.getChildCount() > 0);
        TextView title = list.getChildAt(0).findViewById(R.id.txttitle);
        assertEquals("Kerala Doctors", title.getText().toString());

        title.performClick();
        Intent room = shadowOf(main).getNextStartedActivity();
        assertEquals(ChatRoomActivity.class.getName(), room.getComponent().getClassName());
        // The group's id "1" travels as the uid of the Contact parcel under the "Contact" extra.
        assertEquals("1", room.<Contact>getParcelableExtra("Contact").getUid());

        shadowOf(main).clickMenuItem(R.id.action_new_group);
        assertEquals(NewGroup.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
