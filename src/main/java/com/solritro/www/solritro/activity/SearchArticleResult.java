/*
 * Posts the query as Search_Word to AppConfig.URL plus an endpoint and reads the array stored
 * under a key in the JSON reply. The adapter method turns that array into a RecyclerView adapter.
 * Subclasses pass their endpoint, key, section and list ids to the protected constructor and
 * override adapter for their own row type. A non-empty array shows the section and the list, while
 * an empty array or an unreadable reply shows the not-found view. A failed request only shows a
 * toast.
 */
package com.solritro.www.solritro.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.solritro.www.solritro.R;
import com.solritro.www.solritro.app.AppConfig;
import com.solritro.www.solritro.app.AppController;
import com.solritro.www.solritro.data.Articles;
import com.solritro.www.solritro.helper.ArticleAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The articles matching the "Search_QUERY" submitted in Article's search box. The disease and
 * drug searches are the same screen over their own endpoint, answer key, section and adapter.
 */
public class SearchArticleResult extends AppCompatActivity {
    /**
     * These four are set once by the constructor chain, which ties each class to one endpoint, one
     * answer key and one pair of views.
     */
    private final String endpoint;
    private final String key;
    private final int section;
    private final int list;

    /**
     * The platform creates the activity through this public no-argument constructor, and it
     * selects the journal search.
     */
    public SearchArticleResult() {
        this("search_journal.php", "journals", R.id.titleArticle, R.id.recycler_view_journal);
    }

    protected SearchArticleResult(String endpoint, String key, int section, int list) {
        this.endpoint = endpoint;
        this.key = key;
        this.section = section;
        this.list = list;
    }

    /** The adapter showing the matches the server answered. */
    protected RecyclerView.Adapter adapter(JSONArray items) throws JSONException {
        ArrayList<Articles> journalList = new ArrayList<>();
        for (int i = 0; i < items.length(); i++) {
            JSONObject c = items.getJSONObject(i);
            // Every element must carry all eight string fields; a missing one throws
            // JSONException, and the caller then shows the not-found view.
            journalList.add(new Articles(c.getString("id"), c.getString("title"), c.getString("authors"),
                    c.getString("category"), c.getString("description"), c.getString("email"),
                    c.getString("thumb"), c.getString("pdf")));
        }
        return new ArticleAdapter(this, journalList);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_result);
        // Read once and captured by both the listener and getParams, so the heading and the POST
        // body use the same value.
        final String query = getIntent().getStringExtra("Search_QUERY");
        final TextView textView = (TextView) findViewById(R.id.searchQuery);
        textView.setText("Searching " + query);

        StringRequest strReq = new StringRequest(Request.Method.POST, AppConfig.URL + endpoint,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // A null adapter means nothing to show, which covers both an empty array
                        // and a reply that fails to parse.
                        RecyclerView.Adapter adapter = null;
                        try {
                            JSONArray items = new JSONObject(response).getJSONArray(key);
                            // An adapter is built only when there is at least one match, so an
                            // empty array leads to the not-found branch.
                            if (items.length() > 0) {
                                adapter = adapter(items);
                            }
                        } catch (JSONException e) {
                            adapter = null;
                        }
                        // The heading switches from "Searching" to the results title whatever the
                        // outcome.
                        textView.setText("Search results '" + query.toUpperCase() + "'");
                        if (adapter != null) {
                            findViewById(section).setVisibility(View.VISIBLE);
                            RecyclerView recyclerView = (RecyclerView) findViewById(list);
                            recyclerView.setAdapter(adapter);
                            // LinearLayoutManager with its defaults lays the matches out as one
                            // vertical list.
                            recyclerView.setLayoutManager(new LinearLayoutManager(SearchArticleResult.this));
                        } else {
                            findViewById(R.id.searchNotFound).setVisibility(View.VISIBLE);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Toast.makeText(SearchArticleResult.this, "Internet required", Toast.LENGTH_LONG).show();
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("Search_Word", query);
                return params;
            }
        };
        // The tag includes the key, so it is SEARCH_journals here and SEARCH_diseases for the
        // disease search.
        AppController.getInstance().addToRequestQueue(strReq, "SEARCH_" + key);
    }
}
