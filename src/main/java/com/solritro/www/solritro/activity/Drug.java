/*
 * Shows a list of drugs fetched page by page from a server, and hands search queries to another
 * screen. onCreate loads a page at once through refreshContent and wires the pull-to-refresh
 * gesture to call it again. refreshContent posts the current page number with Volley, parses the
 * reply's drugs array into Drugs objects and installs a new DrugAdapter on the recycler view. The
 * page counter is shared by the request parameters and the response handler. The search menu opens
 * SearchDrugResult with the query and a fixed type marker.
 */
package com.solritro.www.solritro.activity;

import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.solritro.www.solritro.R;
import com.solritro.www.solritro.app.AppConfig;
import com.solritro.www.solritro.app.AppController;
import com.solritro.www.solritro.data.Drugs;
import com.solritro.www.solritro.helper.DrugAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Drug extends AppCompatActivity {

    private ProgressDialog pDialog;
    private ArrayList<Drugs> drugList;
    /**
     * Built once when the class loads, from the configured base URL.
     */
    private static String url = AppConfig.URL + "drugs.php";
    private SearchView.OnQueryTextListener queryTextListener;
    /**
     * Holds the array from the most recent parsed reply and is overwritten by each response.
     */
    private JSONArray drugs = null;
    /**
     * Stays null until the options menu is created, so the query listener only exists after that.
     */
    private SearchView searchView = null;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private static final String TAG_DRUGS = "drugs";
    /**
     * Next page number to request. onCreate sets it to 1 and each answered request adds one.
     * Nothing resets it, so every refresh asks for a later page.
     */
    private int page;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        try{
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_drug);
            // Must be set before refreshContent, because getParams reads the counter when the
            // request goes out.
            page = 1;
            mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.activity_main_swipe_refresh_layout);
            refreshContent();
            mSwipeRefreshLayout.setOnRefreshListener(
                    new SwipeRefreshLayout.OnRefreshListener() {
                        @Override
                        public void onRefresh() {
                            refreshContent();
                        }
                    }
            );
        }catch(Exception ex){
        }


    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.sub_search_toolbar, menu);

        MenuItem searchItem = menu.findItem(R.id.action_search);
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        if (searchItem != null) {
            searchView = (SearchView) searchItem.getActionView();
        }
        if (searchView != null) {
            // The SearchManager is only used once a SearchView has been found, so a menu without
            // the action view skips search setup.
            searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
            queryTextListener = new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String query) {
                    try{
                        Intent i = new Intent(Drug.this, SearchDrugResult.class);
                        i.putExtra("Search_QUERY", query);
                        i.putExtra("Search_TYPE", "Search_DRUG");
                        startActivity(i);
                        // Clearing the query and focus after launching the result screen leaves
                        // the toolbar search empty when the user comes back.
                        searchView.setQuery("", false);
                        searchView.clearFocus();
                    }catch(Exception ex){
                        Toast.makeText(Drug.this, "SDF "+ex.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                    return true;
                }
                @Override
                public boolean onQueryTextChange(String newText) {
                    // Typing is consumed without any live filtering; only a submitted query does
                    // anything.
                    return true;
                }
            };
            searchView.setOnQueryTextListener(queryTextListener);
        }

        return super.onCreateOptionsMenu(menu);
    }

    private void refreshContent() {

        final StringRequest req = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Incremented on every answered request, even when parsing then fails or the array
                // is empty; the first reply moves it from 1 to 2.
                page++;
                mSwipeRefreshLayout.setRefreshing(false);
                // A fresh list per response means the screen shows only the latest page, not an
                // accumulation of pages.
                drugList = new ArrayList<Drugs>();
                try {
                    JSONObject jsonObj = new JSONObject(response);
                    // getJSONArray throws JSONException when the key is absent, which the catch
                    // below reports as the end of records.
                    drugs = jsonObj.getJSONArray(TAG_DRUGS);
                    for (int i=0; i < drugs.length(); i++){
                        JSONObject jo = drugs.getJSONObject(i);
                        // Arguments are positional and must follow the Drugs constructor order;
                        // the thumb name becomes a full URL under container/drugs/.
                        Drugs dr = new Drugs(
                                jo.getString("category"),
                                jo.getString("som"),
                                jo.getString("brand"),
                                jo.getString("company"),
                                jo.getString("ingredient"),
                                jo.getString("dosage_price"),
                                jo.getString("description"),
                                jo.getString("dossage"),
                                jo.getString("indication"),
                                jo.getString("contra_indication"),
                                jo.getString("drug_interaction"),
                                jo.getString("precaution"),
                                AppConfig.URL + "container/drugs/"+jo.getString("thumb")
                        );
                        drugList.add(dr);
                    }
                    // An empty array leaves the previously installed adapter in place, so the
                    // earlier page stays on screen.
                    if(drugList.size()>0) {
                        DrugAdapter da = new DrugAdapter(Drug.this, drugList);
                        RecyclerView rv = (RecyclerView) findViewById(R.id.recycler_view_drug);
                        rv.setAdapter(da);
                        rv.setLayoutManager(new LinearLayoutManager(Drug.this));
                    }
                } catch (JSONException e){
                    // Any parse failure lands here, including a bad field in the middle of the
                    // array; items already parsed are then not shown.
                    Toast.makeText(Drug.this,"End of records..",Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network error leaves page unchanged, so the next refresh asks for the same
                // page again.
                mSwipeRefreshLayout.setRefreshing(false);
                Toast.makeText(Drug.this, "Internet required", Toast.LENGTH_LONG).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Volley calls getParams when it builds the request body, so the page value sent
                // is whatever the counter holds at that moment, as the form field page.
                Map<String, String> params = new HashMap<String, String>();
                params.put("page", page+"");
                return params;
            }
        };
        // Queued on the application-wide request queue under a tag, which allows requests to be
        // found or cancelled by that tag.
        AppController.getInstance().addToRequestQueue(req, "GET_ARTICLE");
    }

}
