/*
 * Runs a combined search for one query and shows the matches in separate titled sections of a
 * single screen. Local contacts are searched first from the SQLite store, then a chain of
 * form-encoded POST requests runs one at a time in a fixed order: journals, library, drugs,
 * diseases, legal, conferences and doctors. Each of the first six steps starts the next one from
 * both its success and its error listener, so one failing step does not stop the rest. Two fields
 * carry state along the chain. boolFound records whether any section had results, and
 * searchContactUid holds the contact uids so the doctor step can drop repeats. When the doctor
 * step ends, it uses boolFound to decide whether the not-found label is shown.
 */
package com.solritro.www.solritro.activity;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.solritro.www.solritro.R;
import com.solritro.www.solritro.app.AppConfig;
import com.solritro.www.solritro.app.AppController;
import com.solritro.www.solritro.data.Articles;
import com.solritro.www.solritro.data.Conferences;
import com.solritro.www.solritro.data.Contact;
import com.solritro.www.solritro.data.Diseases;
import com.solritro.www.solritro.data.Drugs;
import com.solritro.www.solritro.data.Legal;
import com.solritro.www.solritro.data.Library;
import com.solritro.www.solritro.data.Search;
import com.solritro.www.solritro.helper.ArticleAdapter;
import com.solritro.www.solritro.helper.ConferenceAdapter;
import com.solritro.www.solritro.helper.ContactAdapter;
import com.solritro.www.solritro.helper.DiseaseAdapter;
import com.solritro.www.solritro.helper.DrugAdapter;
import com.solritro.www.solritro.helper.LegalAdapter;
import com.solritro.www.solritro.helper.LibraryAdapter;
import com.solritro.www.solritro.helper.SQLiteHandler;
import com.solritro.www.solritro.helper.SearchAdapter;
import com.solritro.www.solritro.helper.SessionManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each result section has its own title view, which is made visible only when that section has at
 * least one match. The query heading in textView reads "Searching ..." while the chain runs and is
 * replaced by the final "Search results" text.
 */
public class SearchResult extends AppCompatActivity  {
    /**
     * Used only for the local contact section; the other sections look up their RecyclerView
     * inside their own response handler.
     */
    private RecyclerView recyclerView;
    private ContactAdapter adapter;
    /**
     * The contacts that db.searchContact returned, which the ContactAdapter displays.
     */
    private ArrayList<Contact> phoneList;
    /**
     * The application context. The conference error toast uses it, so that toast does not depend
     * on this activity's window.
     */
    private Context context;
    /**
     * Uids of the contacts found locally. It is filled in onCreate before the request chain
     * starts, and searchDoctors reads it at the end of the chain to skip doctors already shown as
     * contacts.
     */
    private ArrayList<String> searchContactUid;
    private TextView textView,notFound;
    private Typeface typeface;
    /**
     * Becomes true as soon as any section, local or remote, has at least one match; nothing sets
     * it back to false after onCreate. searchDoctors reads it at the end of the chain to show or
     * hide notFound.
     */
    private boolean boolFound;
    private SessionManager sessionManager;
    private SQLiteHandler db;
    /**
     * journals holds the last journal array. The library, drug, disease, legal and conference
     * handlers all store their parsed arrays in books, so books only ever holds the array from the
     * most recent of those responses.
     */
    private JSONArray journals = null,books = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_result);
        // The contact search below reads through this handler synchronously on the main thread,
        // before any network request starts.
        db = SQLiteHandler.getInstance(SearchResult.this);
        sessionManager = new SessionManager(SearchResult.this);
        searchContactUid = new ArrayList<>();
        context = getApplicationContext();
        typeface = Typeface.createFromAsset(getAssets(), "fonts/NexaBold.otf");
        textView  = (TextView) findViewById(R.id.searchQuery);
        notFound = (TextView)findViewById(R.id.searchNotFound);
        notFound.setTypeface(typeface);
        String queryKey =null;
        String gSearch = null;
        String query = null;
        // The flag is reset on every creation, including a restore, so results from an earlier
        // instance never hide the not-found label.
        boolFound = false;

        try
        {
            // On a fresh start the query comes from the intent. If the intent has no extras, query
            // stays null and no search runs.
            if (savedInstanceState == null) {
                Bundle extras = getIntent().getExtras();
                if (extras == null) {
                    query= null;
                } else {
                    // If the extras lack Search_QUERY, query is null and the toLowerCase call
                    // below throws. The catch then shows the exception message in a toast, and
                    // because query is still null, nothing is searched.
                    query = extras.getString("Search_QUERY");
                    // Every search, local and remote, uses this lowercased key. For example,
                    // "Fever" is searched as "fever".
                    queryKey = query.toLowerCase();
                    gSearch = extras.getString("Search_TYPE");
                    // This temporary heading stays on screen until the doctor step, or a
                    // conference parse failure, replaces it with the final results text.
                    textView.setText("Searching "+queryKey);
                    textView.setTypeface(typeface);
                }
            } else {
                // The restored query was saved lowercased by onSaveInstanceState. gSearch stays
                // null here, so it falls back to Search_ALL below.
                query = (String) savedInstanceState.getSerializable("Search_QUERY");
                // The restored value was already lowercased when it was saved, so it can serve as
                // the search key as it is.
                queryKey = query;
            }
        } catch (Exception e)
        {
            // Any exception while reading the extras or the saved state is reported here. After
            // that, onCreate continues with whatever query value was set before the failure.
            Toast.makeText(SearchResult.this, "Search "+e.getMessage(), Toast.LENGTH_SHORT).show();
        }
        // When there is no query, the heading and every section are left as they are, and no
        // request is sent.
        if (query != null){
            // default search type
            if(gSearch == null || gSearch.isEmpty())
                gSearch = "Search_ALL";
            // Only the Search_ALL type runs the searches. Any other non-empty Search_TYPE value
            // leaves the screen without results and sends no request.
            if(gSearch.equals("Search_ALL")){
                //search contact
                phoneList = new ArrayList<Contact>();
                // An empty result list leaves boolFound false and the contact section untouched.
                ArrayList<Contact> contactsFound = db.searchContact(queryKey);
                if(contactsFound.size() >0){
                    // The uids are recorded before the network chain starts, so searchContactUid
                    // is complete by the time searchDoctors filters against it.
                    for(Contact c:contactsFound){
                        searchContactUid.add(c.getUid());
                    }
                    phoneList.addAll(contactsFound);
                    boolFound = true;
                }
                // At this point boolFound can only be true because contacts were found, since it
                // was reset to false a few lines earlier.
                if(boolFound){
                    TextView tv = (TextView) findViewById(R.id.titleContact);
                    tv.setVisibility(View.VISIBLE);
                    tv.setTypeface(typeface);
                    recyclerView = (RecyclerView) findViewById(R.id.my_recycler_view);
                    recyclerView.addItemDecoration(new DividerItemDecoration(getApplicationContext()));
                    recyclerView.setItemAnimator(new DefaultItemAnimator());
                    recyclerView.setLayoutManager(new LinearLayoutManager(SearchResult.this));
                    adapter = new ContactAdapter(SearchResult.this,phoneList);
                    recyclerView.setAdapter(adapter);
                }
                // The remote chain starts whether or not contacts were found. Each step hands the
                // same lowercased key to the next.
                searchArticle(queryKey);
            }
        }
    }

    /** Saves the query as the search ran it, lowercased, for the restore path in onCreate. */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The value is read from the intent rather than from the running search, so a restore
        // searches the original query again, lowercased.
        String query = getIntent().getStringExtra("Search_QUERY");
        outState.putSerializable("Search_QUERY", query == null ? null : query.toLowerCase());
    }

    /**
     * Sends Search_Word to search_journal.php. A successful response is parsed from its "journals"
     * array, where each item must have id, title, authors, category, description, email, thumb and
     * pdf. Because any missing key throws JSONException, one bad item drops the whole journal
     * section. The next step, searchLibrary, runs in every case.
     */
    private void searchArticle(final String queryKey)
    {
        String  tag_string_req = "SEARCH_ARTICLE";
        StringRequest strReq = new StringRequest(Request.Method.POST,
                AppConfig.URL +  "search_journal.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                JSONObject jsonObject;
                try {
                    jsonObject = new JSONObject(response);
                    // If the response has no "journals" key, or is not valid JSON, control jumps
                    // to the catch block and the section stays hidden.
                    journals = jsonObject.getJSONArray("journals");
                    ArrayList<Articles> journalList = new ArrayList<>();
                    for (int i = 0; i < journals.length(); i++) {
                        JSONObject item = journals.getJSONObject(i);
                        String id = item.getString("id");
                        String title = item.getString("title");
                        String authors = item.getString("authors");
                        String category = item.getString("category");
                        String description = item.getString("description");
                        String email = item.getString("email");
                        String cover = item.getString("thumb");
                        String pdf = item.getString("pdf");
                        Articles journal = new Articles(id,  title, authors,
                                category, description, email,  cover,  pdf);
                        journalList.add(journal);
                    }
                    // An empty array leaves the section hidden and boolFound unchanged, so an
                    // earlier contact match still counts.
                    if(journalList.size() > 0) {
                        boolFound = true;
                        TextView tv = (TextView) findViewById(R.id.titleArticle);
                        tv.setVisibility(View.VISIBLE);
                        tv.setTypeface(typeface);
                        ArticleAdapter journalAdapter = new ArticleAdapter(SearchResult.this, journalList);
                        RecyclerView myView2 = (RecyclerView) findViewById(R.id.recycler_view_journal);
                        myView2.setAdapter(journalAdapter);
                        myView2.setLayoutManager(new LinearLayoutManager(SearchResult.this));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // This call is placed after the try/catch, so the chain continues after a parse
                // failure as well as after success.
                searchLibrary(queryKey);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A failed request adds nothing to this section, shows no message, and passes
                // control on to the library search.
                searchLibrary(queryKey);
            }
        })
        {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError
            {
                // Volley sends this map as the form-encoded body of the POST. Every step in the
                // chain sends the same single Search_Word field.
                Map<String, String> params = new HashMap<String, String>();
                params.put("Search_Word",queryKey);
                return params;
            }
        };
        // The tag is stored with the request in the shared application queue. Only one request
        // from this chain is queued at a time, because each next step is started from the previous
        // step's listener.
        AppController.getInstance().addToRequestQueue(strReq,tag_string_req);
    }
    /**
     * Second step. It POSTs the key to search_library.php and reads the "library" array, where
     * each item needs id, name, cover and pdf. It shows the library section when there is at least
     * one book and then always moves on to searchDrug.
     */
    private void searchLibrary(final String queryKey)
    {
        String  tag_string_req = "SEARCH_LLIBRARY";
        StringRequest strReq = new StringRequest(Request.Method.POST,
                AppConfig.URL +  "search_library.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                JSONObject jsonObject;
                try {
                    jsonObject = new JSONObject(response);
                    // The array is stored in the shared books field and read back from there in
                    // the loop below.
                    books = jsonObject.getJSONArray("library");
                    ArrayList<Library> bookList = new ArrayList<>();
                    for (int i = 0; i < books.length(); i++) {
                        JSONObject item = books.getJSONObject(i);
                        String id = item.getString("id");
                        String name = item.getString("name");
                        String cover = item.getString("cover");
                        String pdf = item.getString("pdf");
                        Library book = new Library(id,  name, cover,  pdf);
                        bookList.add(book);
                    }
                    if(bookList.size() > 0) {
                        boolFound = true;
                        TextView tv = (TextView) findViewById(R.id.titleLibrary);
                        tv.setVisibility(View.VISIBLE);
                        tv.setTypeface(typeface);
                        LibraryAdapter bookAdapter = new LibraryAdapter(SearchResult.this, bookList);
                        RecyclerView myRecyclerView = (RecyclerView) findViewById(R.id.book_recycler_view);
                        myRecyclerView.setAdapter(bookAdapter);
                        myRecyclerView.setLayoutManager(new LinearLayoutManager(SearchResult.this));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Runs after both success and a parse failure; the error listener below makes the
                // same call.
                searchDrug(queryKey);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                searchDrug(queryKey);
            }
        })
        {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError
            {
                Map<String, String> params = new HashMap<String, String>();
                params.put("Search_Word",queryKey);
                return params;
            }
        };
        AppController.getInstance().addToRequestQueue(strReq,tag_string_req);
    }

    /**
     * Third step. It POSTs to search_drug.php and reads the "drugs" array, where each item needs
     * the twelve text keys read below plus thumb. It then continues to searchDisease.
     */
    private void searchDrug(final String queryKey)
    {
        String  tag_string_req = "SEARCH_DRUG";
        StringRequest strReq = new StringRequest(Request.Method.POST,
                AppConfig.URL +  "search_drug.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                JSONObject jsonObject;
                try {
                    jsonObject = new JSONObject(response);
                    books = jsonObject.getJSONArray("drugs");
                    ArrayList<Drugs> drugList = new ArrayList<Drugs>();
                    for(int i= 0; i < books.length(); i++){
                        JSONObject item = books.getJSONObject(i);
                        String category = item.getString("category");
                        String som = item.getString("som");
                        String brand = item.getString("brand");
                        String company = item.getString("company");
                        String ingredient = item.getString("ingredient");
                        String dosagePrice = item.getString("dosage_price");
                        String description = item.getString("description");
                        String dossage = item.getString("dossage");
                        String indication = item.getString("indication");
                        String contraIndication = item.getString("contra_indication");
                        String drug_interaction = item.getString("drug_interaction");
                        String precaution = item.getString("precaution");
                        String thumb = item.getString("thumb");
                        Drugs drug = new Drugs(category,som,brand,company,ingredient,dosagePrice,description,dossage,
                                indication,contraIndication,drug_interaction,precaution, AppConfig.URL + "container/drugs/"+thumb);
                        drugList.add(drug);
                    }
                    if(drugList.size() > 0) {
                        boolFound = true;
                        TextView tv = (TextView) findViewById(R.id.titleDrug);
                        tv.setVisibility(View.VISIBLE);
                        tv.setTypeface(typeface);
                        DrugAdapter drugAdpater = new DrugAdapter(SearchResult.this, drugList);
                        RecyclerView myRecyclerView = (RecyclerView) findViewById(R.id.recycler_view_drug);
                        myRecyclerView.setAdapter(drugAdpater);
                        myRecyclerView.setLayoutManager(new LinearLayoutManager(SearchResult.this));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The disease step starts here after a success or a parse failure, and from the
                // error listener after a failed request.
                searchDisease(queryKey);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                searchDisease(queryKey);
            }
        })
        {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError
            {
                Map<String, String> params = new HashMap<String, String>();
                params.put("Search_Word",queryKey);
                return params;
            }
        };
        AppController.getInstance().addToRequestQueue(strReq,tag_string_req);
    }
    /**
     * Fourth step. It POSTs to search_disease.php and reads the "diseases" array, where each item
     * needs title, description, symptoms, tests, medicine, precaution, thumb and pdf. It then
     * continues to searchLeagal.
     */
    private void searchDisease(final String queryKey)
    {
        String  tag_string_req = "SEARCH_DISEASE";
        StringRequest strReq = new StringRequest(Request.Method.POST,
                AppConfig.URL +  "search_disease.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                JSONObject jsonObject;
                try {
                    jsonObject = new JSONObject(response);
                    books = jsonObject.getJSONArray("diseases");
                    ArrayList<Diseases> diseaseList = new ArrayList<Diseases>();
                    for(int i= 0; i < books.length(); i++){
                        JSONObject item = books.getJSONObject(i);
                        String title = item.getString("title");
                        String description = item.getString("description");
                        String symptoms = item.getString("symptoms");
                        String tests = item.getString("tests");
                        String medicine = item.getString("medicine");
                        String precaution = item.getString("precaution");
                        String thumb = item.getString("thumb");
                        String pdf = item.getString("pdf");
                        // The thumb value is passed to Diseases exactly as the server sent it,
                        // with no base address added.
                        Diseases disease = new Diseases(title,description,symptoms,tests,medicine,precaution,thumb,pdf);
                        diseaseList.add(disease);
                    }
                    if(diseaseList.size() > 0) {
                        boolFound = true;
                        TextView tv = (TextView) findViewById(R.id.titleDisease);
                        tv.setVisibility(View.VISIBLE);
                        tv.setTypeface(typeface);
                        DiseaseAdapter diseaseAdpater = new DiseaseAdapter(SearchResult.this, diseaseList);
                        RecyclerView myRecyclerView = (RecyclerView) findViewById(R.id.recycler_view_disease);
                        myRecyclerView.setAdapter(diseaseAdpater);
                        myRecyclerView.setLayoutManager(new LinearLayoutManager(SearchResult.this));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Any outcome of this step leads on to the legal search.
                searchLeagal(queryKey);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                searchLeagal(queryKey);
            }
        })
        {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError
            {
                Map<String, String> params = new HashMap<String, String>();
                params.put("Search_Word",queryKey);
                return params;
            }
        };
        AppController.getInstance().addToRequestQueue(strReq,tag_string_req);
    }
    /**
     * Fifth step. It POSTs to search_legal.php and reads the "legal" array, where each item needs
     * only name and pdf. It then continues to searchConference.
     */
    private void searchLeagal(final String queryKey)
    {
        String  tag_string_req = "SEARCH_DISEASE";
        StringRequest strReq = new StringRequest(Request.Method.POST,
                AppConfig.URL +  "search_legal.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                JSONObject jsonObject;
                try {
                    jsonObject = new JSONObject(response);
                    books = jsonObject.getJSONArray("legal");
                    ArrayList<Legal> leagalList = new ArrayList<>();
                    for(int i= 0; i < books.length(); i++)
                    {
                        JSONObject item = books.getJSONObject(i);
                        // The id comes from the item's position in the response, not from the
                        // server, and starts at 1. For example, the third item gets id "3".
                        String id = (1+i)+"";
                        String name = item.getString("name");
                        String pdf = item.getString("pdf");
                        Legal legal = new Legal(id,  name, pdf);
                        leagalList.add(legal);
                    }
                    if(leagalList.size() > 0) {
                        boolFound = true;
                        TextView tv = (TextView) findViewById(R.id.titleLegal);
                        tv.setVisibility(View.VISIBLE);
                        tv.setTypeface(typeface);
                        LegalAdapter leagalAdpater = new LegalAdapter(SearchResult.this, leagalList);
                        RecyclerView myRecyclerView = (RecyclerView) findViewById(R.id.recycler_view_legal);
                        myRecyclerView.setAdapter(leagalAdpater);
                        myRecyclerView.setLayoutManager(new LinearLayoutManager(SearchResult.this));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The conference step runs after both success and a parse failure.
                searchConference(queryKey);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                searchConference(queryKey);
            }
        })
        {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError
            {
                Map<String, String> params = new HashMap<String, String>();
                params.put("Search_Word",queryKey);
                return params;
            }
        };
        AppController.getInstance().addToRequestQueue(strReq,tag_string_req);
    }
    /**
     * A failed conference request shows a toast; like the earlier steps it goes on to the doctors.
     */
    private void searchConference(final String queryKey)
    {
        // Sends to search_conference.php and reads the "conferences" array, where each item needs
        // the ten keys read below.
        String  tag_string_req = "SEARCH_CONFERENC";
        final StringRequest strReq = new StringRequest(Request.Method.POST,
                AppConfig.URL +  "search_conference.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                JSONObject jsonObject;
                try {
                    jsonObject = new JSONObject(response);
                    books = jsonObject.getJSONArray("conferences");
                    ArrayList<Conferences> conferenceList = new ArrayList<Conferences>();
                    for(int i= 0; i < books.length(); i++){
                        JSONObject item = books.getJSONObject(i);
                        String id = item.getString("id");
                        String title = item.getString("title");
                        String organizer = item.getString("organizer");
                        String venue = item.getString("venue");
                        String period = item.getString("period");
                        String description = item.getString("description");
                        String contact_person = item.getString("contact_person");
                        String contact_no = item.getString("contact_no");
                        String thumb = item.getString("thumb");
                        String pdf = item.getString("pdf");
                        Conferences conference = new Conferences(id,title,organizer,venue,period,description,contact_person,contact_no,thumb,pdf);
                        conferenceList.add(conference);
                    }
                    if(conferenceList.size() > 0)
                    {
                        boolFound = true;
                        TextView tv = (TextView) findViewById(R.id.titleConference);
                        tv.setVisibility(View.VISIBLE);
                        tv.setTypeface(typeface);
                        ConferenceAdapter conferenceAdapter = new ConferenceAdapter(SearchResult.this, conferenceList);
                        RecyclerView myRecyclerView = (RecyclerView) findViewById(R.id.recycler_view_conference);
                        myRecyclerView.setAdapter(conferenceAdapter);
                        myRecyclerView.setLayoutManager(new LinearLayoutManager(SearchResult.this));
                    }
                } catch (JSONException e) {
                    // A parse failure in this step sets the heading to its final form early. For
                    // example, the key "fever" shows "Search results 'FEVER'". The doctor step
                    // still runs next and, on success, writes the same text again.
                    textView.setText("Search results '" + queryKey.toUpperCase() + "'");
                }
                // After success or a parse failure, control passes to the final doctor step.
                searchDoctors(queryKey);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // This is the only step before the last that reports a failed request to the user.
                // The chain still goes on to the doctor search.
                Toast.makeText(context, "Network problem", Toast.LENGTH_LONG).show();
                searchDoctors(queryKey);
            }
        })
        {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError
            {
                Map<String, String> params = new HashMap<String, String>();
                params.put("Search_Word",queryKey);
                return params;
            }
        };
        AppController.getInstance().addToRequestQueue(strReq,tag_string_req);
    }
    /**
     * Last step. It POSTs to search_doctor_mtheo.php and reads the "doctor" array, keeping only
     * the doctors whose unique_id is not among the local contacts. It sets the final heading and
     * decides the not-found label from boolFound, which by now reflects every earlier step,
     * because each step starts only after the previous one has ended.
     */
    private void searchDoctors(final String queryKey)
    {
        String  tag_string_req = "req_register";
        StringRequest strReq = new StringRequest(Request.Method.POST,
                AppConfig.URL +  "search_doctor_mtheo.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                JSONObject jsonObject;
                // The list is created before parsing, so doctors added before a failing item stay
                // in the list. The section already shows them, because the adapter is set inside
                // the loop.
                ArrayList<Search> doctorsList = new ArrayList<Search>();
                try {
                    jsonObject = new JSONObject(response);
                    JSONArray doctors = jsonObject.getJSONArray("doctor");
                    for(int i= 0; i < doctors.length(); i++){
                        JSONObject item = doctors.getJSONObject(i);
                        // skip doctors already listed among the local contacts
                        if(!searchContactUid.contains(item.getString("unique_id"))){
                            // Each item must have all twelve keys read here. A missing key throws,
                            // which ends the loop and jumps to the catch block.
                            Search doctor = new Search(item.getString("name")
                                    ,item.getString("email"),item.getString("qualification"),item.getString("role")
                                    ,item.getString("phone"),item.getString("landphone"),item.getString("system_of_medicine")
                                    ,item.getString("address1"),item.getString("address2")
                                    ,item.getString("consulting_time"),item.getString("experience"),item.getString("unique_id")
                            );
                            doctorsList.add(doctor);
                        }
                        // This check runs inside the loop, so after each kept doctor the section
                        // gets a new adapter over the list built so far. For example, with three
                        // doctors of whom one is already a contact, the adapter is set twice, and
                        // the last one covers both kept doctors.
                        if(doctorsList.size() > 0) {
                            boolFound = true;
                            TextView tv = (TextView) findViewById(R.id.titleDoctor);
                            tv.setVisibility(View.VISIBLE);
                            tv.setTypeface(typeface);
                            SearchAdapter doctorAdapter = new SearchAdapter(SearchResult.this, doctorsList);
                            RecyclerView myRecyclerView = (RecyclerView) findViewById(R.id.recycler_view_doctor);
                            myRecyclerView.setAdapter(doctorAdapter);
                            myRecyclerView.setLayoutManager(new LinearLayoutManager(SearchResult.this));
                        }
                    }
                    // The heading shows the lowercased key in upper case. For example, a query of
                    // "Fever" displays as "Search results 'FEVER'".
                    textView.setText("Search results '" + queryKey.toUpperCase() + "'");
                    // notFound is shown only if no section found anything, counting the local
                    // contacts and all seven remote steps.
                    if(!boolFound){
                        notFound.setVisibility(View.VISIBLE);
                    }else{
                        notFound.setVisibility(View.GONE);
                    }
                } catch (JSONException e) {
                    // After a parse failure the heading is not updated here, but the not-found
                    // decision is still made, so the screen never stays without an outcome.
                    if(!boolFound){
                        notFound.setVisibility(View.VISIBLE);
                    }else{
                        notFound.setVisibility(View.GONE);
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                String message = null;
                // The toast text depends on the VolleyError subclass; every other kind of failure
                // is shown as "Retry".
                if (error instanceof NetworkError) {
                    message = "Network unavailable";
                } else if (error instanceof AuthFailureError) {
                    message = "Authentication problems";
                } else {
                    message = "Retry";
                }
                Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
                // Even when the last request fails, the results already shown by earlier sections
                // still keep notFound hidden.
                if(!boolFound){
                    notFound.setVisibility(View.VISIBLE);
                }else{
                    notFound.setVisibility(View.GONE);
                }
            }
        })
        {
            @Override
            protected Map<String, String> getParams()
            {
                Map<String, String> params = new HashMap<String, String>();
                // This is the same single form field that every earlier step sends, holding the
                // lowercased key.
                params.put("Search_Word",queryKey);
                return params;
            }
        };
        AppController.getInstance().addToRequestQueue(strReq,tag_string_req);
    }
}
