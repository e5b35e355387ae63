/*
 * Shows the posts returned for the signed-in profile and lets the user open a screen to write a
 * new one. onCreate sets up the list, its empty-state view and a toolbar whose AddPost button
 * opens PostNew. onResume clears the list and calls parseJsonFeed, which posts the profile id and
 * rebuilds the shared feedItems list from the reply's "feed" array before notifying the adapter.
 * chatTimeIST turns each raw timestamp into display text shifted by a fixed five and a half hours.
 * onDeletePost reruns the same refresh.
 */
package com.solritro.www.solritro.activity;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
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
import com.solritro.www.solritro.data.FeedItem;
import com.solritro.www.solritro.helper.FeedListAdapter;
import com.solritro.www.solritro.helper.SessionManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PostActivity extends AppCompatActivity {
    private static final String TAG = PostActivity.class.getSimpleName();
    private ListView listView;
    private FeedListAdapter listAdapter;
    private List<FeedItem> feedItems;
    private SessionManager sessionManager;
    private TextView emptyTextView;
    private Typeface typeface;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created before the layout so getParams can read the profile id whenever a fetch runs.
        sessionManager = new SessionManager(getApplicationContext());
        setContentView(R.layout.post_my_article);
        // Typeface of the empty list text
        typeface = Typeface.createFromAsset(getAssets(), "fonts/NexaBold.otf");
        // Toolbar
        try {
            // Any exception in toolbar setup, for example a missing toolbar or AddPost view, is
            // swallowed so the list still loads without it.
            initToolBar();
        }catch (Exception e){
        }

        listView = (ListView) findViewById(R.id.feed_list);
        emptyTextView = (TextView) findViewById(R.id.empty_list_view);
        emptyTextView.setTypeface(typeface);
        // The list shows this view whenever the adapter has no items; its text is replaced only
        // when a fetch returns an empty feed.
        listView.setEmptyView(emptyTextView);
        feedItems = new ArrayList<FeedItem>();
        // The adapter is built over this list, and every fetch updates the same list in place
        // before notifying the adapter.
        listAdapter = new FeedListAdapter(this, feedItems);

        try {
            listView.setAdapter(listAdapter);
        }catch (Exception e){

        }
    }

    private void initToolBar() {

        Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);


        // Opening PostNew does not refresh anything here; the list is refetched by onResume when
        // the user returns.
        Button post = (Button)findViewById(R.id.AddPost);
        post.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try{
                    Intent intent = new Intent(getApplicationContext(), PostNew.class);
                    startActivity(intent);
                }catch (Exception e){

                }
            }
        });
    }
    /**
     * Parses "yyyy-MM-dd HH:mm:ss" in the device's default zone, adds a fixed 330 minutes and
     * formats the day, month and 12-hour time; any parse failure returns "".
     */
    static String chatTimeIST(String time){
        String timeProcessed ="";
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            Date date = simpleDateFormat.parse(time);
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            // (5 * 60 + 30) = 330 minutes, and 330 * 60000 = 19,800,000 ms. A stored 20:00
            // therefore becomes 01:30 on the next day.
            long newTime = calendar.getTimeInMillis() + (((5 * 60) + 30) * 60000);
            Date datetime = new Date(newTime);

            SimpleDateFormat month_date = new SimpleDateFormat("MMM");
            String month_name = month_date.format(datetime);

            SimpleDateFormat day_date = new SimpleDateFormat("dd");
            String day = day_date.format(datetime);

            // "hh" is the 12-hour clock and "a" adds the AM/PM marker, so a shifted 14:45 gives
            // hours "02", mins "45" and marker "PM".
            SimpleDateFormat hour_date = new SimpleDateFormat("hh");
            String hours = hour_date.format(datetime);

            SimpleDateFormat minute_date = new SimpleDateFormat("mm");
            String mins = minute_date.format(datetime);

            SimpleDateFormat marker_date = new SimpleDateFormat("a");
            String marker = marker_date.format(datetime);

            // Result shape is "<dd> <MMM>, hh:mm a"; for example, a stored 09:15:00 ends with
            // "02:45 PM".
            timeProcessed = day + " "+ month_name +", "+ hours + ":" + mins + " " + marker;
        }catch (Exception e){

        }
        return timeProcessed;
    }
    private void parseJsonFeed() {

        // Posts the profile id to URL_MY_FEED; the reply's "feed" array replaces the list
        // contents.
        StringRequest strReq = new StringRequest(Request.Method.POST,
                AppConfig.URL_MY_FEED, new Response.Listener<String>() {
            /**
             * Called when a response is received.
             *
             * @param response
             */
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject obj = new JSONObject(response);

                    // If "feed" is missing, the JSONException is thrown before clear(), so the
                    // list keeps whatever it held.
                    JSONArray feedArray = obj.getJSONArray("feed");
                    feedItems.clear();
                    for (int i = 0; i < feedArray.length(); i++) {
                        JSONObject feedObj = (JSONObject) feedArray.get(i);

                        FeedItem item = new FeedItem();
                        // id, name, status, profilePic and timeStamp are required fields; a
                        // missing one throws and ends parsing at that entry.
                        item.setId(feedObj.getInt("id"));
                        item.setName(feedObj.getString("name"));

                        // Image might be null sometimes
                        String image = feedObj.isNull("image") ? null : feedObj
                                .getString("image");
                        item.setImge(image);
                        item.setStatus(feedObj.getString("status"));
                        item.setProfilePic(feedObj.getString("profilePic"));
                        // The raw server time is stored only in converted form; an unparseable
                        // value leaves "" as the timestamp.
                        item.setTimeStamp(chatTimeIST(feedObj.getString("timeStamp")));

                        // url might be null sometimes
                        String feedUrl = feedObj.isNull("url") ? null : feedObj
                                .getString("url");
                        item.setUrl(feedUrl);

                        feedItems.add(item);
                    }
                    // Reached only when the array was empty, since any parsed entry was added
                    // above.
                    if(feedItems.size()<=0){
                        emptyTextView.setText("-- Sorry you have no published posts."+" --");
                    }
                    // notify data changes to list adapater
                    listAdapter.notifyDataSetChanged();
                } catch (JSONException e) {
                     e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {

            /**
             * Callback method that an error has been occurred with the
             * provided error code and optional user-readable message.
             *
             * @param error
             */
            @Override
            public void onErrorResponse(VolleyError error) {
                // NetworkError and AuthFailureError get their own text; every other error shows
                // "Retry".
                String message = null;
                if (error instanceof NetworkError) {
                    message = "Network unavailable";
                } else if (error instanceof AuthFailureError) {
                    message = "Authentication problems";
                } else {
                    message = "Retry";
                }
                Toast.makeText(PostActivity.this.getApplicationContext(),
                        message, Toast.LENGTH_LONG).show();
            }
        }){

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                // The only parameter sent; the server selects the posts by this profile id.
                params.put("userid", sessionManager.getProfileUuid());
                return params;
            }
        };


        AppController.getInstance().addToRequestQueue(strReq,
                "req_register");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Cleared before refetching, and the list told so; each response then fills it anew, so
        // answers to several fetches do not append duplicate posts.
        feedItems.clear();
        listAdapter.notifyDataSetChanged();
        parseJsonFeed();
    }

    /**
     * Refreshes by running onResume's clear-and-fetch directly, without any lifecycle change.
     */
    public void onDeletePost(){
        onResume();
    }
}
