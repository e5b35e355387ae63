/*
 * The same screen as SearchArticleResult, pointed at the drug endpoint and the "drugs" key and
 * shown in the drug section and list. Each array element becomes a Drugs built from twelve string
 * fields in the order given below plus an image URL, and the list is wrapped in a DrugAdapter.
 */
package com.solritro.www.solritro.activity;

import android.support.v7.widget.RecyclerView;

import com.solritro.www.solritro.R;
import com.solritro.www.solritro.app.AppConfig;
import com.solritro.www.solritro.data.Drugs;
import com.solritro.www.solritro.helper.DrugAdapter;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The drugs matching the "Search_QUERY" submitted in Drug's search box.
 */
public class SearchDrugResult extends SearchArticleResult {

    public SearchDrugResult() {
        super("search_drug.php", "drugs", R.id.titleDrug, R.id.recycler_view_drug);
    }

    @Override
    protected RecyclerView.Adapter adapter(JSONArray items) throws JSONException {
        ArrayList<Drugs> drugList = new ArrayList<>();
        for (int i = 0; i < items.length(); i++) {
            JSONObject c = items.getJSONObject(i);
            // thumb holds a file name, which is turned into a URL under AppConfig.URL plus
            // container/drugs/; any missing field throws JSONException, and the parent then shows
            // the not-found view.
            drugList.add(new Drugs(c.getString("category"), c.getString("som"), c.getString("brand"),
                    c.getString("company"), c.getString("ingredient"), c.getString("dosage_price"),
                    c.getString("description"), c.getString("dossage"), c.getString("indication"),
                    c.getString("contra_indication"), c.getString("drug_interaction"),
                    c.getString("precaution"), AppConfig.URL + "container/drugs/" + c.getString("thumb")));
        }
        return new DrugAdapter(this, drugList);
    }
}
