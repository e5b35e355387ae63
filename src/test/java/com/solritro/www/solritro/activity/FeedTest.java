/*
 * Drives the feed screens against the test backend: MainActivity's Feed tab, the user's own posts
 * in PostActivity opened through the action_my_posts menu item, PostNew for writing a post, and
 * FeedDetailView for one post. Each test signs in as a phone whose server account has a known
 * number of posts, then waits on the main looper until the lists fill. Rows are built by asking
 * the adapter for a fresh view at a position, so a check does not depend on which rows are laid
 * out.
 */
package com.solritro.www.solritro.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.solritro.www.solritro.AppTest;
import com.solritro.www.solritro.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;


public class FeedTest extends AppTest {

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** Whether the view shows a served 32 px picture. */
    private static boolean shows32pxPicture(View view, int id) {
        Drawable picture = ((ImageView) view.findViewById(id)).getDrawable();
        return picture instanceof BitmapDrawable && ((BitmapDrawable) picture).getBitmap() != null
                && ((BitmapDrawable) picture).getBitmap().getWidth() == 32;
    }

    private ListView feedTab(MainActivity main) {
        // Takes the first fragment's root view as the feed list, which relies on the Feed tab's
        // fragment being listed first.
        return (ListView) main.getSupportFragmentManager().getFragments().get(0).getView();
    }

    private ActivityController<PostActivity> myPosts() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(main).clickMenuItem(R.id.action_my_posts);
        // PostActivity is built from the intent the menu click started, so it gets the extras the
        // app itself puts there.
        return Robolectric.buildActivity(PostActivity.class, shadowOf(main).getNextStartedActivity()).setup();
    }

    @Test
    public void myPostsListsANewPostAndDeletesOneFromItsMenu() throws Exception {
        String uid = signInAs("5550100201");
        ActivityController<PostActivity> posts = myPosts();
        final ListView list = (ListView) posts.get().findViewById(R.id.feed_list);
        // This account starts with two posts, the newest first.
        assertTrue(waitFor(() -> list.getCount() == 2));
        // With a null convertView, getView inflates and binds a new row for position 0.
        assertEquals("Clinic closed on Monday for a conference.", text(list.getAdapter().getView(0, null, list), R.id.txtStatusMsg));

        posts.get().findViewById(R.id.AddPost).performClick();
        PostNew postNew = Robolectric.buildActivity(PostNew.class, shadowOf(posts.get()).getNextStartedActivity()).setup().get();
        ((EditText) postNew.findViewById(R.id.status)).setText("Flu shots from Monday");
        postNew.findViewById(R.id.post).performClick();
        assertTrue(waitFor(postNew::isFinishing));
        // The test relies on pause and resume to reload the list, then sizes the list by hand
        // before reading it. The new post is expected on top, with three in all.
        posts.pause().resume();
        list.layout(0, 0, 480, 800);
        assertTrue(waitFor(() -> list.getCount() == 3
                && text(list.getAdapter().getView(0, null, list), R.id.txtStatusMsg).equals("Flu shots from Monday")));

        list.getAdapter().getView(0, null, list).findViewById(R.id.feedOptions).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        // The first item of the options popup is run through its listener, and the test expects a
        // delete.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().getItem(0));
        assertTrue(waitFor(() -> list.getCount() == 2));
        assertEquals("Post deleted.", ShadowToast.getTextOfLatestToast());
        // The deletion is checked on the server as well, through my_feed.php.
        assertFalse(post("my_feed.php", "userid", uid).contains("Flu shots"));
    }

    @Test
    public void feedTabListsEveryonesPostsNewestFirstAndOpensOne() throws Exception {
        signInAs("5550100204");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("Feed", ((TabLayout) main.findViewById(R.id.tabs)).getTabAt(0).getText());
        final ListView list = feedTab(main);
        // This account sees everyone's posts, four in all, newest first.
        assertTrue(waitFor(() -> list.getCount() == 4));
        final View first = list.getAdapter().getView(0, null, list);
        assertEquals("Dr. Asha Menon", text(first, R.id.name));
        assertEquals("Clinic closed on Monday for a conference.", text(first, R.id.txtStatusMsg));
        assertEquals("Free diabetes screening camp this Saturday.", text(list.getAdapter().getView(3, null, list), R.id.txtStatusMsg));
        // Both the poster's picture and the post's image must arrive and decode to 32 px wide
        // bitmaps.
        assertTrue(waitFor(() -> shows32pxPicture(first, R.id.profilePic) && shows32pxPicture(first, R.id.feedImage1)));

        first.findViewById(R.id.feedImage1).performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        // Tapping a post's image opens its detail with the image shown.
        FeedDetailView detail = Robolectric.buildActivity(FeedDetailView.class, open).setup().get();
        assertEquals("Clinic closed on Monday for a conference.", text(detail.getWindow().getDecorView(), R.id.txtStatusMsg));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.feedImage1).getVisibility());

        // Tapping the text of the third post opens a post without an image, so its image view is
        // GONE.
        list.getAdapter().getView(2, null, list).findViewById(R.id.txtStatusMsg).performClick();
        detail = Robolectric.buildActivity(FeedDetailView.class, shadowOf(main).getNextStartedActivity()).setup().get();
        assertEquals("City Care Hospital", text(detail.getWindow().getDecorView(), R.id.name));
        // The trailing space is part of the expected text.
        assertEquals("http://www.citycare.example.com ", text(detail.getWindow().getDecorView(), R.id.txtUrl));
        assertEquals(View.GONE, detail.findViewById(R.id.feedImage1).getVisibility());
    }

    @Test
    public void noPostsYetAndAnEmptyPostRefused() throws Exception {
        signInAs("5550100203");
        ActivityController<PostActivity> posts = myPosts();
        TextView empty = (TextView) posts.get().findViewById(R.id.empty_list_view);
        // An account with no posts shows the empty-list text instead of rows.
        assertTrue(waitFor(() -> empty.getText().toString().equals("-- Sorry you have no published posts. --")));
        assertEquals(View.VISIBLE, empty.getVisibility());

        PostNew postNew = Robolectric.buildActivity(PostNew.class).setup().get();
        ((EditText) postNew.findViewById(R.id.status)).setText("  ");
        postNew.findViewById(R.id.post).performClick();
        assertTrue(waitFor(() -> "Status is empty".equals(ShadowToast.getTextOfLatestToast())));
        // A blank post is refused with a toast, and PostNew stays open.
        assertFalse(postNew.isFinishing());
    }

    @Test
    public void serverUnreachable() throws Exception {
        signInAs("5550100201");
        // The server is stopped after sign-in, so every request fails. Both lists stay empty and
        // show the toast.
        server.stop();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(waitFor(() -> "Network unavailable".equals(ShadowToast.getTextOfLatestToast())));
        assertEquals(0, feedTab(main).getCount());
        // Reset so that the second wait sees PostActivity's own toast and not MainActivity's.
        ShadowToast.reset();
        ListView list = (ListView) Robolectric.buildActivity(PostActivity.class).setup().get().findViewById(R.id.feed_list);
        assertTrue(waitFor(() -> "Network unavailable".equals(ShadowToast.getTextOfLatestToast())));
        assertEquals(0, list.getCount());
    }
}
