/*
 * Tests the medical library screens reached from MainActivity's menu and search box. These cover
 * the article, conference, disease and drug lists, paging by swipe, searches, detail pages shown
 * in a WebView, and PDF downloads. A global search covering every kind is tested as well. Screens
 * are chained through helpers: menu and search start a screen, started builds it from the launched
 * intent, rows waits for a list and reads its texts, and open taps a row and builds its detail
 * page. swipe waits for the server's answer and download waits for the file and its notification.
 * The expected texts are the server's test data.
 */
package com.solritro.www.solritro.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.solritro.www.solritro.AppTest;
import com.solritro.www.solritro.R;
import com.solritro.www.solritro.app.AppConfig;
import com.solritro.www.solritro.app.AppController;
import com.solritro.www.solritro.data.Conferences;
import com.solritro.www.solritro.helper.ConferenceAdapter;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The medical library and search, from MainActivity's menu; a tall screen lays out every row. */
@Config(qualifiers = "w400dp-h2000dp")
public class LibraryTest extends AppTest {

    private MainActivity main() throws Exception {
        // Every test begins here, so the library screens run for a signed-in user.
        signInAs("5550100201");
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Starts the screen the activity asked for. */
    private static Activity started(Activity from) throws Exception {
        // Consumes the next started intent, so each intent is built into an activity only once.
        Intent intent = shadowOf(from).getNextStartedActivity();
        // Loads the class named in the intent's component, so one helper serves every screen; a
        // class that is not an Activity fails in asSubclass.
        return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
                .setup().get();
    }

    private static Activity menu(Activity from, int item) throws Exception {
        // Runs the activity's options-menu handler for this item, which starts the screen.
        shadowOf(from).clickMenuItem(item);
        return started(from);
    }

    private static <T extends View> T find(View view, Class<T> type) {
        // Depth-first: the loop runs only while the view itself does not match and is a group with
        // children left, and it returns the first match in child order.
        for (int i = 0; !type.isInstance(view) && view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        // Returns the view itself when it matches, or null when nothing in this subtree does.
        return type.isInstance(view) ? type.cast(view) : null;
    }

    private static Activity search(Activity from, String query) throws Exception {
        // Submitting with true fires the query listener, which starts the search screen that
        // started then builds.
        find(from.getWindow().getDecorView(), SearchView.class).setQuery(query, true);
        return started(from);
    }

    /** Swipes the list down and waits for the server's answer. */
    private void swipe(Activity a) throws Exception {
        // The refresh listener is a private field of SwipeRefreshLayout, read by reflection and
        // called directly, as a finished swipe gesture would call it.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        // An array so the lambda can change the count.
        int[] finished = {0};
        // Counts any request that finishes. The wait ends at the first one, whether it succeeded
        // or failed.
        AppController.getInstance().getRequestQueue().addRequestFinishedListener(request -> finished[0]++);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(a.findViewById(R.id.activity_main_swipe_refresh_layout))).onRefresh();
        assertTrue(waitFor(() -> finished[0] > 0));
    }

    /** The texts of the views with this id in the rows of the list, once it has that many rows. */
    private List<String> rows(Activity a, int list, int text, int count) throws Exception {
        RecyclerView recycler = (RecyclerView) a.findViewById(list);
        // The wait's result is ignored: if the count is never reached, the rows present are read
        // and the caller's assertion on the texts reports it.
        waitFor(() -> recycler.getChildCount() == count);
        List<String> texts = new ArrayList<>();
        // Reads only laid-out children; the tall screen in @Config makes every row a child.
        for (int i = 0; i < recycler.getChildCount(); i++) {
            texts.add(((TextView) recycler.getChildAt(i).findViewById(text)).getText().toString());
        }
        return texts;
    }

    private static Activity open(Activity a, int list, int position, int view) throws Exception {
        ((RecyclerView) a.findViewById(list)).getChildAt(position).findViewById(view).performClick();
        return started(a);
    }

    private static String page(Activity a) {
        // The detail screens load their HTML into the para1 WebView; this returns the data of the
        // last such load.
        return shadowOf((WebView) a.findViewById(R.id.para1)).getLastLoadDataWithBaseURL().data;
    }

    /** Clicks the link and waits for the file and a "Download complete" notification. */
    private void download(View link, String file) throws Exception {
        link.performClick();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The file path is the assertion message, so a failure names the file. Both a non-empty
        // file and the notification must appear.
        assertTrue(file, waitFor(() -> new File(file).length() > 0 && shadowOf(manager).getAllNotifications().stream()
                .anyMatch(n -> "Download complete".equals(String.valueOf(shadowOf(n).getContentText())))));
    }

    @Test
    public void articlesPageBySearchDetailAndPdf() throws Exception {
        Activity articles = menu(main(), R.id.action_articles);
        // The first page has five rows.
        assertEquals("Antibiotic Stewardship in Hospitals", rows(articles, R.id.recycler_view_journal, R.id.title, 5).get(4));
        // The swipe replaces the list with the next page, here two rows.
        swipe(articles);
        assertEquals("[Sleep and Heart Health, Dengue Fever: Early Warning Signs]",
                rows(articles, R.id.recycler_view_journal, R.id.title, 2).toString());

        // Searching is done from the articles screen and opens a new screen with only the matches.
        Activity found = search(articles, "Cardiology");
        assertEquals("[Hypertension: New Guidelines Explained, Sleep and Heart Health]",
                rows(found, R.id.recycler_view_journal, R.id.title, 2).toString());
        Activity article = open(found, R.id.recycler_view_journal, 0, R.id.title);
        assertTrue(page(article).contains("S. Nair"));
        download(article.findViewById(R.id.pdf), AppConfig.FOLDER_APP_ARTICLE + "art2.pdf");
        // a destination that can't be written says so
        File pdf = new File(AppConfig.FOLDER_APP_ARTICLE + "art2.pdf");
        // Putting a directory where the PDF was makes the path unwritable. Both the delete and
        // mkdir must succeed for the check below to mean anything.
        assertTrue(pdf.delete() && pdf.mkdir());
        article.findViewById(R.id.pdf).performClick();
        // A second tap on the same link now ends with a toast instead of a file.
        assertTrue(waitFor(() -> "Download failed".equals(ShadowToast.getTextOfLatestToast())));
    }

    @Test
    public void conferencesDetailAndPdf() throws Exception {
        Activity conferences = menu(main(), R.id.action_conferences);
        assertEquals("[Kerala Cardiology Summit 2024, National Ayurveda Conference, Paediatrics Update Workshop]",
                rows(conferences, R.id.recycler_view_conference, R.id.title, 3).toString());
        // Tapping the thumbnail, not only the title, opens the detail page.
        Activity conference = open(conferences, R.id.recycler_view_conference, 0, R.id.thumb);
        assertTrue(page(conference).contains("Heart Care Society"));
        download(conference.findViewById(R.id.pdf), AppConfig.FOLDER_APP_CONFERENCE + "conf1.pdf");
        // a conference without a brochure shows no link
        conference = open(conferences, R.id.recycler_view_conference, 1, R.id.title);
        assertEquals(View.GONE, conference.findViewById(R.id.pdf).getVisibility());
        assertEquals(View.GONE, conference.findViewById(R.id.pdf_text).getVisibility());
    }

    @Test
    public void diseasesSearchDetailAndPdf() throws Exception {
        Activity diseases = menu(main(), R.id.action_diseases);
        assertEquals("[Diabetes Mellitus, Dengue, Asthma]", rows(diseases, R.id.recycler_view_disease, R.id.title, 3).toString());
        Activity found = search(diseases, "fever");
        // "fever" finds Dengue although its title lacks the word, so the search matches more than
        // titles.
        assertEquals("[Dengue]", rows(found, R.id.recycler_view_disease, R.id.title, 1).toString());
        Activity disease = open(found, R.id.recycler_view_disease, 0, R.id.title);
        assertTrue(page(disease).contains("NS1 antigen"));
        download(disease.findViewById(R.id.pdf), AppConfig.FOLDER_APP_DISEASE + "dis2.pdf");
        // a disease without a PDF shows no link
        disease = open(diseases, R.id.recycler_view_disease, 2, R.id.title);
        assertEquals(View.GONE, disease.findViewById(R.id.pdf).getVisibility());
    }

    @Test
    public void drugsSearchAndDetail() throws Exception {
        Activity drugs = menu(main(), R.id.action_drugs);
        assertEquals("Feverin 500", rows(drugs, R.id.recycler_view_drug, R.id.brand_name, 5).get(0));
        Activity found = search(drugs, "coastal");
        // "coastal" appears in neither brand name, so the drug search also matches other fields.
        assertEquals("[Amlopress 5, Cetrizin 10]", rows(found, R.id.recycler_view_drug, R.id.brand_name, 2).toString());
        Activity drug = open(found, R.id.recycler_view_drug, 1, R.id.brand_name);
        assertTrue(page(drug).contains("Cetirizine 10 mg"));
    }

    @Test
    public void pastTheLastPageTheListStaysAndAQueryWithNoMatchSaysSo() throws Exception {
        Activity drugs = menu(main(), R.id.action_drugs);
        rows(drugs, R.id.recycler_view_drug, R.id.brand_name, 5);
        // The second page holds one drug.
        swipe(drugs);
        assertEquals("[Cetrizin 10]", rows(drugs, R.id.recycler_view_drug, R.id.brand_name, 1).toString());
        // Swiping past the last page keeps the list as it was instead of emptying it.
        swipe(drugs);
        assertEquals("[Cetrizin 10]", rows(drugs, R.id.recycler_view_drug, R.id.brand_name, 1).toString());

        Activity found = search(drugs, "zzz");
        // With no match, the not-found view shows.
        assertTrue(waitFor(() -> found.findViewById(R.id.searchNotFound).getVisibility() == View.VISIBLE));
        // The label shows the query upper-cased, in quotes.
        assertEquals("Search results 'ZZZ'", ((TextView) found.findViewById(R.id.searchQuery)).getText().toString());
        // The drug list's heading is hidden.
        assertEquals(View.GONE, found.findViewById(R.id.titleDrug).getVisibility());
    }

    @Test
    public void withTheServerUnreachableListsAndSearchesSayInternetRequired() throws Exception {
        Activity diseases = menu(main(), R.id.action_diseases);
        rows(diseases, R.id.recycler_view_disease, R.id.title, 3);
        // After stopping the server, requests fail.
        server.stop();
        swipe(diseases);
        // swipe has already waited for the failed request, so the toast is there at once.
        assertEquals("Internet required", ShadowToast.getTextOfLatestToast());
        // Cleared so the next wait sees only a toast raised by the search.
        ShadowToast.reset();
        Activity found = search(diseases, "fever");
        assertTrue(waitFor(() -> "Internet required".equals(ShadowToast.getTextOfLatestToast())));
        // The label keeps its searching text because no results came.
        assertEquals("Searching fever", ((TextView) found.findViewById(R.id.searchQuery)).getText().toString());
    }

    @Test
    public void globalSearchListsEachKindOpensItsPagesAndDownloadsBooksAndLegalDocuments() throws Exception {
        // Searching from MainActivity marks the search as Search_ALL, covering every kind.
        Activity found = search(main(), "G");
        assertEquals("Search_ALL", found.getIntent().getStringExtra("Search_TYPE"));
        // The label changes to results only once the search has finished.
        assertTrue(waitFor(() -> ((TextView) found.findViewById(R.id.searchQuery)).getText().toString().equals("Search results 'G'")));
        assertEquals(4, rows(found, R.id.recycler_view_journal, R.id.title, 4).size());
        assertEquals("[Diabetes Mellitus, Dengue, Asthma]", rows(found, R.id.recycler_view_disease, R.id.title, 3).toString());
        assertEquals(5, rows(found, R.id.recycler_view_drug, R.id.brand_name, 5).size());
        assertEquals("[Kerala Cardiology Summit 2024, Paediatrics Update Workshop]",
                rows(found, R.id.recycler_view_conference, R.id.title, 2).toString());
        assertEquals("[Pharmacology Pocket Guide]", rows(found, R.id.book_recycler_view, R.id.text_name, 1).toString());
        assertEquals("[1. Drug Storage and Dispensing Guidelines]", rows(found, R.id.recycler_view_legal, R.id.text_name, 1).toString());
        // Doctors are searched too and appear in their own list.
        assertEquals("[Dr. Asha Menon]", rows(found, R.id.recycler_view_doctor, R.id.title, 1).toString());
        // lists, links and pages are parallel arrays: the list, the view to tap in its first row,
        // and the detail screen expected. Their indexes must stay aligned.
        int[] lists = {R.id.recycler_view_journal, R.id.recycler_view_disease, R.id.recycler_view_drug, R.id.recycler_view_conference,
                R.id.recycler_view_doctor};
        int[] links = {R.id.title, R.id.title, R.id.brand_name, R.id.title, R.id.title};
        Class<?>[] pages = {ArticlesViewMore.class, DiseaseViewMore.class, DrugViewMore.class, ConfrencesViewMore.class,
                DoctorsDetails.class};
        for (int i = 0; i < lists.length; i++) {
            assertEquals(pages[i], open(found, lists[i], 0, links[i]).getClass());
        }
        // Book and legal rows download their PDF on tap instead of opening a page.
        download(((RecyclerView) found.findViewById(R.id.book_recycler_view)).getChildAt(0).findViewById(R.id.text_name),
                AppConfig.FOLDER_APP_LIBRARY + "lib2.pdf");
        download(((RecyclerView) found.findViewById(R.id.recycler_view_legal)).getChildAt(0).findViewById(R.id.text_name),
                AppConfig.FOLDER_APP_LEGAL + "legal3.pdf");
    }

    @Test
    public void globalSearchWithNoMatchOrNoServerEndsWithNothingFound() throws Exception {
        MainActivity main = main();
        Activity none = search(main, "zzz");
        assertTrue(waitFor(() -> none.findViewById(R.id.searchNotFound).getVisibility() == View.VISIBLE));
        assertEquals("Search results 'ZZZ'", ((TextView) none.findViewById(R.id.searchQuery)).getText().toString());
        // recreate rebuilds the activity as a configuration change would; the not-found state must
        // come back afterwards.
        ActivityController<SearchResult> rotated = Robolectric.buildActivity(SearchResult.class, none.getIntent()).setup().recreate();
        assertTrue(waitFor(() -> rotated.get().findViewById(R.id.searchNotFound).getVisibility() == View.VISIBLE));
        // With the server stopped, the global search still ends in not found, and its toast text
        // differs from the list screens' "Internet required".
        server.stop();
        Activity unreachable = search(main, "fever");
        // the failed conference search goes on to the doctors like every other step
        assertTrue(waitFor(() -> unreachable.findViewById(R.id.searchNotFound).getVisibility() == View.VISIBLE));
        assertEquals("Network unavailable", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aConferenceWithNoVenueShowsNoVenue() {
        // Binds one row straight through the adapter, with a FrameLayout as parent and no activity
        // or server.
        ConferenceAdapter adapter = new ConferenceAdapter(app, Arrays.asList(new Conferences("1", "Summit", "Society", null, "May", "", "", "", "c.jpg", "")));
        ConferenceAdapter.myViewHolder row = adapter.onCreateViewHolder(new FrameLayout(app), 0);
        adapter.onBindViewHolder(row, 0);
        assertEquals(View.GONE, row.itemView.findViewById(R.id.venue).getVisibility());
    }
}
