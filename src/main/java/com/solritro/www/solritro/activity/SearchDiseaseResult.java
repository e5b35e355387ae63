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
import com.solritro.www.solritro.data.Diseases;
import com.solritro.www.solritro.helper.DiseaseAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The diseases matching the "Search_QUERY" submitted in Disease's search box.
 */
public class SearchDiseaseResult extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_result);
        final String query = getIntent().getStringExtra("Search_QUERY");
        final TextView textView = (TextView) findViewById(R.id.searchQuery);
        textView.setText("Searching " + query);

        StringRequest strReq = new StringRequest(Request.Method.POST, AppConfig.URL + "search_disease.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        ArrayList<Diseases> diseaseList = new ArrayList<>();
                        try {
                            JSONArray diseases = new JSONObject(response).getJSONArray("diseases");
                            for (int i = 0; i < diseases.length(); i++) {
                                JSONObject c = diseases.getJSONObject(i);
                                diseaseList.add(new Diseases(c.getString("title"), c.getString("description"), c.getString("symptoms"),
                                        c.getString("tests"), c.getString("medicine"), c.getString("precaution"),
                                        c.getString("thumb"), c.getString("pdf")));
                            }
                        } catch (JSONException e) {
                            diseaseList.clear();
                        }
                        textView.setText("Search results '" + query.toUpperCase() + "'");
                        if (diseaseList.size() > 0) {
                            findViewById(R.id.titleDisease).setVisibility(View.VISIBLE);
                            RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recycler_view_disease);
                            recyclerView.setAdapter(new DiseaseAdapter(SearchDiseaseResult.this, diseaseList));
                            recyclerView.setLayoutManager(new LinearLayoutManager(SearchDiseaseResult.this));
                        } else {
                            findViewById(R.id.searchNotFound).setVisibility(View.VISIBLE);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Toast.makeText(SearchDiseaseResult.this, "Internet required", Toast.LENGTH_LONG).show();
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("Search_Word", query);
                return params;
            }
        };
        AppController.getInstance().addToRequestQueue(strReq, "SEARCH_DISEASE");
    }
}
