/*
 * Lists diseases fetched page by page from the server. onCreate starts a load at once, and each
 * swipe refresh calls refreshContent again. refreshContent posts the current page number through
 * the shared Volley queue, parses the "diseases" array into Diseases objects and puts a new
 * adapter on the RecyclerView when the page is non-empty. The page counter advances on every
 * successful response, so each refresh fetches the next page instead of reloading the first. The
 * search action sends a submitted query to SearchDiseaseResult and clears the search box.
 */
package com.solritro.www.solritro.activity;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.util.Log;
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
import com.solritro.www.solritro.data.Diseases;
import com.solritro.www.solritro.helper.DiseaseAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Disease extends AppCompatActivity {
    private static final String TAG_DISEASES = "diseases";
    /**
     * Holds the array from the latest response and is overwritten on each one.
     */
    private JSONArray diseases = null;
    private SearchView.OnQueryTextListener queryTextListener;
    private SearchView searchView = null;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private static String url = AppConfig.URL+"disease.php";
    /**
     * Starts at 1 in onCreate and advances only in onResponse; getParams reads it when the request
     * body is built, so two refreshes sent before a reply both ask for the same page.
     */
    private int page;
    private ArrayList<Diseases> diseasesList;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The whole setup is wrapped, so a failure here only shows its message in a toast.
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_disease);

            page = 1;

            mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.activity_main_swipe_refresh_layout);
            // The first load starts before the refresh listener is attached; its response still
            // calls setRefreshing(false).
            refreshContent();

            mSwipeRefreshLayout.setOnRefreshListener(
                    new SwipeRefreshLayout.OnRefreshListener() {
                        @Override
                        public void onRefresh() {
                            refreshContent();

                        }
                    }
            );


        }catch (Exception e){
            Toast.makeText(this,e.getMessage(), Toast.LENGTH_SHORT).show();
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.sub_search_toolbar, menu);

        MenuItem item = menu.findItem(R.id.action_search);

        SearchManager searchManager = (SearchManager) this.getSystemService(Context.SEARCH_SERVICE);

        if (item != null) {
            searchView = (SearchView) item.getActionView();
        }

        if (searchView != null) {
            // Ties the search box to this activity's searchable configuration.
            searchView.setSearchableInfo(searchManager.getSearchableInfo(this.getComponentName()));

            queryTextListener = new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String query) {


                    try {
                        // The query and a type tag go to the result activity as string extras.
                        Intent intent = new Intent(Disease.this, SearchDiseaseResult.class);
                        intent.putExtra("Search_QUERY",query);
                        intent.putExtra("Search_TYPE","Search_DISEASE");
                        startActivity(intent);
                        // Clearing the text and focus leaves an empty, unfocused box when the user
                        // comes back.
                        searchView.setQuery("",false);
                        searchView.clearFocus();
                    }catch (Exception e){
                        Toast.makeText(Disease.this, "SDF "+e.getMessage(), Toast.LENGTH_SHORT).show();
                    }


                    // Returning true marks the submit as handled, so SearchView does not also
                    // start its default search.
                    return true;
                }


                @Override
                public boolean onQueryTextChange(String newText) {
                    // Typing does nothing; only a submitted query starts a search.
                    return true;
                }
            };
            searchView.setOnQueryTextListener(queryTextListener);
        }
        return super.onCreateOptionsMenu(menu);
    }
    private void refreshContent(){
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // The page advances before parsing, so even an unparseable reply moves on;
                        // e.g. the reply to page 1 sets page to 2 and the next refresh posts
                        // page=2.
                        page++;
                        mSwipeRefreshLayout.setRefreshing(false);
                        // A fresh list per response means only the latest page is shown; earlier
                        // pages are not kept.
                        diseasesList = new ArrayList<Diseases>();
                        try{
                            JSONObject jObj = new JSONObject(response);
                            // A reply without a "diseases" key throws JSONException here and is
                            // reported as "End of records..".
                            diseases = jObj.getJSONArray(TAG_DISEASES);


                            for(int i = 0; i < diseases.length(); i++){
                                JSONObject c = diseases.getJSONObject(i);
                                // Every field is required; a missing key in any entry throws and
                                // discards the whole page.
                                String title = c.getString("title");
                                String description = c.getString("description");
                                String symptoms = c.getString("symptoms");
                                String tests = c.getString("tests");
                                String medicine = c.getString("medicine");
                                String precaution = c.getString("precaution");
                                String thumb = c.getString("thumb");
                                String pdf = c.getString("pdf");

                                Diseases p = new Diseases(title,description,symptoms,tests,medicine,precaution,thumb,pdf);
                                diseasesList.add(p);

                            }


                            // An empty page leaves the previous adapter and its rows on screen.
                            if(diseasesList.size()>0) {
                                DiseaseAdapter adapter = new DiseaseAdapter(Disease.this, diseasesList);
                                RecyclerView recyclerView = (RecyclerView) Disease.this.findViewById(R.id.recycler_view_disease);
                                recyclerView.setAdapter(adapter);
                                recyclerView.setLayoutManager(new LinearLayoutManager(Disease.this));


                            }
                        }catch (JSONException e){
                            Toast.makeText(Disease.this,"End of records..", Toast.LENGTH_SHORT).show();
                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // On a network error the spinner stops and page is unchanged, so the next
                        // refresh retries the same page.
                        mSwipeRefreshLayout.setRefreshing(false);
                        Toast.makeText(Disease.this, "Internet required", Toast.LENGTH_LONG).show();
                    }
                }) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();

                // Sent as a form field with the page as a decimal string.
                params.put("page", ""+page);

                return params;
            }




        };
        Log.d("Page number is ",""+page);
        // Queued with the tag "GET_ARTICLE" through the shared AppController.
        AppController.getInstance().addToRequestQueue(stringRequest,"GET_ARTICLE");

    }

}
