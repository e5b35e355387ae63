/*
 * Reuses the request and display of SearchArticleResult and changes only the endpoint, the answer
 * key "diseases", the disease section and list, and the row type. Each array element becomes a
 * Diseases built from eight string fields in the order given below, and the list is wrapped in a
 * DiseaseAdapter. A missing field throws JSONException, which the parent turns into the not-found
 * view.
 */
package com.solritro.www.solritro.activity;

import android.support.v7.widget.RecyclerView;

import com.solritro.www.solritro.R;
import com.solritro.www.solritro.data.Diseases;
import com.solritro.www.solritro.helper.DiseaseAdapter;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The diseases matching the "Search_QUERY" submitted in Disease's search box.
 */
public class SearchDiseaseResult extends SearchArticleResult {

    public SearchDiseaseResult() {
        super("search_disease.php", "diseases", R.id.titleDisease, R.id.recycler_view_disease);
    }

    @Override
    protected RecyclerView.Adapter adapter(JSONArray items) throws JSONException {
        ArrayList<Diseases> diseaseList = new ArrayList<>();
        for (int i = 0; i < items.length(); i++) {
            JSONObject c = items.getJSONObject(i);
            diseaseList.add(new Diseases(c.getString("title"), c.getString("description"), c.getString("symptoms"),
                    c.getString("tests"), c.getString("medicine"), c.getString("precaution"),
                    c.getString("thumb"), c.getString("pdf")));
        }
        return new DiseaseAdapter(this, diseaseList);
    }
}
