/*
 * Runs a nearby-provider search and lists the results. Search criteria arrive as intent extras and
 * are posted to the search URL through Volley on the AppController queue. The "search_result"
 * array in the response is turned into Search objects and bound to the RecyclerView with a
 * SearchAdapter. A failed request shows a toast that depends on the error type.
 */
package com.solritro.www.solritro.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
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
import com.solritro.www.solritro.data.Search;
import com.solritro.www.solritro.helper.SearchAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DoctorsList extends AppCompatActivity {

    private SearchAdapter adapter;
    private RecyclerView recyclerView;
    /**
     * Search criteria read from the intent in onCreate. getParams reads them again when the
     * request body is built.
     */
    private String latitude,longitude,query,som,location;
    private JSONArray searches;
    /**
     * Filled by onResponse and handed to the adapter; it must exist before the request is issued.
     */
    private ArrayList<Search> searchList;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_doctors_list);

        // Extras are read on every creation: a recreated activity gets its intent again.
        Bundle extras=getIntent().getExtras();
        longitude=extras.getString("Longitude");
        latitude=extras.getString("Latitude");
        query=extras.getString("Query");
        som=extras.getString("SOM");
        location=extras.getString("Location");
        // RecyclerView setup failures are only reported as a toast.
        try{
            searchList = new ArrayList<Search>();
            recyclerView = (RecyclerView) findViewById(R.id.recycler_view_search);
            recyclerView.addItemDecoration(new DividerItemDecoration(getApplicationContext()));
            recyclerView.setItemAnimator(new DefaultItemAnimator());
            recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        }
        catch (Exception e){
            Toast.makeText(DoctorsList.this,"SDS "+e.getMessage(),Toast.LENGTH_SHORT).show();
        }
        // Called last because onResponse adds to searchList and sets the adapter on recyclerView,
        // both of which are prepared above.
        parseJsonFeed();

    }

    /**
     * Builds the POST request with its success, error and parameter callbacks, then queues it.
     * Volley runs the callbacks later, after onCreate has returned.
     */
    private void parseJsonFeed() {
        StringRequest jsonReq = new StringRequest(Request.Method.POST,
                AppConfig.URL_NORMALUSER_SEARCH_NEAR, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jObj = new JSONObject(response);
                    // Every element must have all twelve string keys. getString throws
                    // JSONException on a missing key, which ends the loop; items parsed before
                    // that stay in the list.
                    searches = jObj.getJSONArray("search_result");
                    for (int i = 0; i < searches.length(); i++) {
                        JSONObject object = searches.getJSONObject(i);
                        Search search = new Search(object.getString("name"),
                                object.getString("email"),
                                object.getString("qualification"),
                                object.getString("role"),
                                object.getString("phone"),
                                object.getString("landphone"),
                                object.getString("system_of_medicine"),
                                object.getString("address1"),
                                object.getString("address2"),
                                object.getString("consulting_time"),
                                object.getString("experience"),
                                object.getString("unique_id"));
                        searchList.add(search);

                    }
                }
            catch (JSONException e) {
                    e.printStackTrace();
                }
                // create an Object for Adapter
                adapter = new SearchAdapter(getApplicationContext(), searchList);
                // set the adapter object to the Recyclerview
                recyclerView.setAdapter(adapter);
                // This will notify adapter about the dataChange..
                adapter.notifyDataSetChanged();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // NetworkError and AuthFailureError get their own text; any other error type shows
                // "Retry".
                String message = "Retry";
                if (error instanceof NetworkError) {
                    message = "Network unavailable";
                } else if (error instanceof AuthFailureError) {
                    message = "Authentication problems";
                }
                Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
            }
        })
        {
            @Override
            protected Map<String, String> getParams() {
                // Posting parameters to search url
                Map<String, String> params = new HashMap<String, String>();
                params.put("query", query);
                params.put("longitude", longitude);
                params.put("latitude", latitude);
                params.put("som", som);
                params.put("location", location);
                return params;
            }
        };

        // The request goes on the app-wide queue under the tag "req_register", which can be used
        // to cancel it by tag.
        AppController.getInstance().addToRequestQueue(jsonReq, "req_register");
    }

}
