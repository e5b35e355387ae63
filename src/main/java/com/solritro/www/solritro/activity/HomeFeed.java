/*
 * Shows the feed in a plain ListView whose adapter wraps feedItems, a list this fragment refills
 * in place. On each onResume it posts to the feed URL through the shared Volley queue. The reply
 * replaces the list's contents and the adapter is told to redraw. When the request fails the rows
 * keep their last contents and only a toast appears.
 */
package com.solritro.www.solritro.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import com.android.volley.NetworkError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.solritro.www.solritro.app.AppConfig;
import com.solritro.www.solritro.app.AppController;
import com.solritro.www.solritro.data.FeedItem;
import com.solritro.www.solritro.helper.HomeFeedListAdapter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * MainActivity's "Feed" tab: everyone's posts as the server lists them, newest first, fetched
 * again every time the tab resumes.
 */
public class HomeFeed extends Fragment {
    /**
     * This is the same list object the adapter holds, so it is cleared and refilled but never
     * replaced.
     */
    private List<FeedItem> feedItems = new ArrayList<FeedItem>();
    private HomeFeedListAdapter listAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView listView = new ListView(getActivity());
        listAdapter = new HomeFeedListAdapter(getActivity(), feedItems);
        listView.setAdapter(listAdapter);
        return listView;
    }

    @Override
    public void onResume() {
        super.onResume();
        StringRequest strReq = new StringRequest(Request.Method.POST, AppConfig.URL_FEED, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // The list is cleared before parsing, so a reply that breaks part-way leaves only
                // the items read before the error.
                feedItems.clear();
                try {
                    JSONArray feedArray = new JSONObject(response).getJSONArray("feed");
                    for (int i = 0; i < feedArray.length(); i++) {
                        JSONObject feedObj = feedArray.getJSONObject(i);
                        FeedItem item = new FeedItem();
                        item.setId(feedObj.getInt("id"));
                        item.setName(feedObj.getString("name"));
                        // isNull is true for a missing key or a JSON null, and then the field is
                        // set to null instead of being read with getString.
                        item.setImge(feedObj.isNull("image") ? null : feedObj.getString("image"));
                        item.setStatus(feedObj.getString("status"));
                        item.setProfilePic(feedObj.getString("profilePic"));
                        // The server's timestamp goes through PostActivity.chatTimeIST before it
                        // is stored for display.
                        item.setTimeStamp(PostActivity.chatTimeIST(feedObj.getString("timeStamp")));
                        item.setUrl(feedObj.isNull("url") ? null : feedObj.getString("url"));
                        feedItems.add(item);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // This is called after a parse error too, so the list shows whatever items were
                // read.
                listAdapter.notifyDataSetChanged();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(AppController.getInstance(), error instanceof NetworkError ? "Network unavailable" : "Retry",
                        Toast.LENGTH_LONG).show();
            }
        });
        AppController.getInstance().addToRequestQueue(strReq, "req_feed");
    }
}
