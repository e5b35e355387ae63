/*
 * Searches for hospitals near a location and lists the results. onCreate reads the query, the
 * location and the coordinates from the launch intent and sets up a vertical RecyclerView, then
 * parseJsonFeed posts those values with Volley. The reply's "activity_search_result" array is
 * turned into SearchHospital items, which a new SearchHospitalAdapter shows. A failed request only
 * shows a toast naming the kind of error.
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
import com.solritro.www.solritro.helper.SearchHospitalAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HospitalsList extends AppCompatActivity{

    /**
     * Holds the result array from the most recent reply.
     */
    private JSONArray searches;
    /**
     * Created empty in onCreate and filled by the response callback; the adapter is given this
     * same list.
     */
    private ArrayList<com.solritro.www.solritro.data.SearchHospital> searchList;
    private RecyclerView recyclerView;
    private SearchHospitalAdapter adapter;

    /**
     * The coordinates are kept as strings and sent as form parameters exactly as they arrived.
     */
    private String longitude;
    private String latitude;
    private String query;
    private String location;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_doctors_list);

        // Extras are read on every creation: a recreated activity gets its intent again.
        Bundle extras = getIntent().getExtras();
        // getString returns null for a key the intent did not carry.
        longitude = extras.getString("Longitude");
        latitude= extras.getString("Latitude");
        query = extras.getString("Query");
        location=extras.getString("Location");

        try{
            searchList = new ArrayList<com.solritro.www.solritro.data.SearchHospital>();
            recyclerView = (RecyclerView) findViewById(R.id.recycler_view_search);

            recyclerView.addItemDecoration(new DividerItemDecoration(getApplicationContext()));
            recyclerView.setItemAnimator(new DefaultItemAnimator());
            recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));

        }catch (Exception e){
            Toast.makeText(this,"SDS "+e.getMessage(),Toast.LENGTH_SHORT).show();
        }

        // The request is sent only after the list view exists, because the response callback sets
        // the adapter on it.
        parseJsonFeed();

    }

    private void parseJsonFeed(){


        // A form-encoded POST; Volley delivers both callbacks on the main thread, so they may
        // update views directly.
        StringRequest strReq = new StringRequest(Request.Method.POST,
                AppConfig.URL_NORMALUSER_SEARCH_NEAR_H, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {

                try {
                    JSONObject jObj = new JSONObject(response);
                    // A reply without this key throws a JSONException, and nothing is added to the
                    // list.
                    searches = jObj.getJSONArray("activity_search_result");

                    for (int j = 0; j < searches.length();j++) {

                        JSONObject currentSearch = searches.getJSONObject(j);

                        // All thirteen keys must be present; a missing one throws and ends the
                        // loop, while items added before it stay in the list.
                        com.solritro.www.solritro.data.SearchHospital item = new com.solritro.www.solritro.data.SearchHospital(currentSearch.getString("name"),
                                currentSearch.getString("email"),currentSearch.getString("phone"),currentSearch.getString("contact"),
                                currentSearch.getString("contact_no"),currentSearch.getString("fax"),currentSearch.getString("website"),
                                currentSearch.getString("services"), currentSearch.getString("address"),
                                currentSearch.getString("tpa"),currentSearch.getString("specialities"),
                                currentSearch.getString("amenities"),currentSearch.getString("unique_id"));

                        searchList.add(item);
                    }

                } catch (JSONException e) {
                    // Parse errors are only logged, so the adapter below is still set with
                    // whatever was parsed, possibly nothing.
                    e.printStackTrace();
                }
                // A new adapter is built for each reply and gets the same list object.
                adapter = new SearchHospitalAdapter(getApplicationContext(),searchList);
                recyclerView.setAdapter(adapter);
                adapter.notifyDataSetChanged();

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                String message = null;
                // A NetworkError and an AuthFailureError each get their own message; every other
                // failure, such as a timeout or a server error, shows "Retry".
                if (error instanceof NetworkError) {
                    message = "Network unavailable";
                } else if (error instanceof AuthFailureError) {
                    message = "Authentication problems";
                }else{
                    message= "Retry";
                }

                Toast.makeText(getApplicationContext(),message, Toast.LENGTH_LONG).show();
            }
        }){

            @Override
            protected Map<String, String> getParams() {
                // Posting parameters to upper part -> post url
                Map<String, String> params = new HashMap<String, String>();
                // Volley calls this when it builds the request body, so it reads the fields as
                // they are at send time.
                params.put("query",query);
                params.put("longitude",longitude);
                params.put("latitude",latitude);
                params.put("location",location);

                return params;
            }

        };

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(strReq,"req_register");

    }

}
