/*
 * Shows conferences fetched page by page from the server by POST, with swipe-to-refresh, the same
 * way the article list works. onCreate sets page to 1 and starts the first fetch, and each swipe
 * fetches again. Every successful response increases page, so the next refresh asks for the next
 * page. A page with at least one entry replaces the RecyclerView contents.
 */
package com.solritro.www.solritro.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.solritro.www.solritro.R;
import com.solritro.www.solritro.app.AppConfig;
import com.solritro.www.solritro.app.AppController;
import com.solritro.www.solritro.data.Conferences;
import com.solritro.www.solritro.helper.ConferenceAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Conference extends AppCompatActivity
{

    /**
     * Built once, when the class is loaded, from the configured server base URL.
     */
    private static String url  =  AppConfig.URL + "conference.php" ;

    private static final String TAG_CONFERENCES = "conferences";
    /**
     * Holds the last parsed "conferences" array and is overwritten by each response.
     */
    private JSONArray conferences = null ;

    private ProgressDialog pDialog ;
    private SwipeRefreshLayout mSwipeRefreshLayout ;
    private ArrayList<Conferences> conferenceList ;
    /**
     * Next page to request. Example: the first load sends page=1, and after its response a swipe
     * sends page=2.
     */
    private int page ;

    @Override
    public void onCreate( Bundle savedInstanceState )
    {
        try
        {
            super.onCreate( savedInstanceState );
            setContentView( R.layout.activity_conference );

            page = 1 ;

            // This must be assigned before refreshContent, because both callbacks stop its
            // spinner.
            mSwipeRefreshLayout = findViewById( R.id.activity_main_swipe_refresh_layout );
            // The first fetch is queued before the refresh listener is attached.
            refreshContent();

            mSwipeRefreshLayout.setOnRefreshListener (
                    new SwipeRefreshLayout.OnRefreshListener()
                    {
                        @Override
                        public void onRefresh()
                        {
                            refreshContent();
                        }
                    }
            );
        }
        catch( Exception e )
        {
            // Any setup failure is shown as a short toast and the activity stays open.
            Toast.makeText( this , e.getMessage() , Toast.LENGTH_SHORT ).show();
        }
    }

    /**
     * Download all conference
     */
    private void refreshContent()
    {
        StringRequest rq = new StringRequest( Request.Method.POST , url ,
                new Response.Listener<String>()
                {
                    @Override
                    public void onResponse(String response)
                    {
                        // Advances before parsing, so even an unparsable or empty response moves
                        // to the next page.
                        page ++ ;
                        mSwipeRefreshLayout.setRefreshing(false);
                        // A fresh list for each response; earlier pages are dropped.
                        conferenceList = new ArrayList<>();
                        try
                        {
                            JSONObject jsonObj = new JSONObject(response);
                            conferences = jsonObj.getJSONArray( TAG_CONFERENCES );

                            // Each entry must have all ten string fields; one missing key throws
                            // JSONException and drops the whole page.
                            for (int i = 0; i < conferences.length(); i++)
                            {
                                JSONObject c = conferences.getJSONObject( i );

                                conferenceList.add( new Conferences (
                                        c.getString( "id" ) ,
                                        c.getString( "title" ),
                                        c.getString( "organizer" ),
                                        c.getString( "venue" ),
                                        c.getString( "period" ),
                                        c.getString( "description" ),
                                        c.getString( "contact_person" ),
                                        c.getString( "contact_no" ),
                                        c.getString( "thumb" ),
                                        c.getString( "pdf" )
                                ));
                            }

                            // An empty page leaves the previously shown adapter in place.
                            if( conferenceList.size() > 0 )
                            {
                                ConferenceAdapter adapter = new ConferenceAdapter( Conference.this , conferenceList );
                                RecyclerView recyclerView = (RecyclerView) findViewById( R.id.recycler_view_conference );
                                recyclerView.setAdapter ( adapter );
                                recyclerView.setLayoutManager( new LinearLayoutManager( Conference.this ) );
                            }
                        }
                        catch( JSONException e )
                        {
                            // Also reached for a non-JSON body or a missing "conferences" key.
                            Toast.makeText( Conference.this, "End of records..", Toast.LENGTH_SHORT).show();
                        }

                    }
                },
                new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error)
                    {
                        // Stops the spinner on any Volley error, such as a timeout or an HTTP
                        // error code.
                        mSwipeRefreshLayout.setRefreshing(false);
                        Toast.makeText( Conference.this , "Internet required" , Toast.LENGTH_LONG).show();
                    }
                }
        )
        {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError
            {
                Map<String, String> hashMap = new HashMap<>();
                // The page number is sent as a decimal string form field, read when Volley builds
                // the body.
                hashMap.put( "page" , page + "" );
                return hashMap;
            }
        };

        // Queued under the same tag string that the article list uses for its requests.
        AppController.getInstance().addToRequestQueue( rq , "GET_ARTICLE");
    }
}
