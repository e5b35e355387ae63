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
import com.solritro.www.solritro.data.Drugs;
import com.solritro.www.solritro.helper.DrugAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The drugs matching the "Search_QUERY" submitted in Drug's search box.
 */
public class SearchDrugResult extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_result);
        final String query = getIntent().getStringExtra("Search_QUERY");
        final TextView textView = (TextView) findViewById(R.id.searchQuery);
        textView.setText("Searching " + query);

        StringRequest strReq = new StringRequest(Request.Method.POST, AppConfig.URL + "search_drug.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        ArrayList<Drugs> drugList = new ArrayList<>();
                        try {
                            JSONArray drugs = new JSONObject(response).getJSONArray("drugs");
                            for (int i = 0; i < drugs.length(); i++) {
                                JSONObject c = drugs.getJSONObject(i);
                                drugList.add(new Drugs(c.getString("category"), c.getString("som"), c.getString("brand"),
                                        c.getString("company"), c.getString("ingredient"), c.getString("dosage_price"),
                                        c.getString("description"), c.getString("dossage"), c.getString("indication"),
                                        c.getString("contra_indication"), c.getString("drug_interaction"),
                                        c.getString("precaution"), AppConfig.URL + "container/drugs/" + c.getString("thumb")));
                            }
                        } catch (JSONException e) {
                            drugList.clear();
                        }
                        textView.setText("Search results '" + query.toUpperCase() + "'");
                        if (drugList.size() > 0) {
                            findViewById(R.id.titleDrug).setVisibility(View.VISIBLE);
                            RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recycler_view_drug);
                            recyclerView.setAdapter(new DrugAdapter(SearchDrugResult.this, drugList));
                            recyclerView.setLayoutManager(new LinearLayoutManager(SearchDrugResult.this));
                        } else {
                            findViewById(R.id.searchNotFound).setVisibility(View.VISIBLE);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Toast.makeText(SearchDrugResult.this, "Internet required", Toast.LENGTH_LONG).show();
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("Search_Word", query);
                return params;
            }
        };
        AppController.getInstance().addToRequestQueue(strReq, "SEARCH_DRUG");
    }
}
