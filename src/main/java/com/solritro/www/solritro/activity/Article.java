/*
 * Shows a list of journal articles fetched page by page from the server by POST, and a toolbar
 * search box that hands each submitted query to another activity. onCreate sets the page counter
 * to 1 and starts the first fetch; each swipe-to-refresh calls refreshContent again. Every
 * successful response increases page, so each refresh asks the server for the next page. A page
 * that parses to at least one entry replaces what the RecyclerView shows; it is not appended.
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
import com.solritro.www.solritro.data.Articles;
import com.solritro.www.solritro.helper.ArticleAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Article extends AppCompatActivity
{

    /**
     * Built once, when the class is loaded, from the configured server base URL.
     */
    private static String url  =  AppConfig.URL + "journal.php" ;

    private static final String TAG_JOURNALS = "journals";
    /**
     * Holds the last parsed "journals" array and is overwritten by each response.
     */
    private JSONArray journals = null ;

    private SwipeRefreshLayout mSwipeRefreshLayout ;
    private ArrayList<Articles> journalList ;
    /**
     * Next page number to send. Example: the first load sends page=1 and its response moves page
     * to 2, so the next swipe sends page=2.
     */
    private int page ;
    /**
     * Stays null until onCreateOptionsMenu finds the action view of the search menu item.
     */
    private  SearchView searchView = null ;
    private SearchView.OnQueryTextListener queryTextListener ;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        try
        {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_article);

            page = 1 ;
            // This must be assigned before refreshContent, because both response callbacks call
            // setRefreshing on it.
            mSwipeRefreshLayout = findViewById(R.id.activity_main_swipe_refresh_layout);
            // The first fetch is queued before the refresh listener is attached; later fetches
            // come only from swipes.
            refreshContent();

            mSwipeRefreshLayout.setOnRefreshListener (
                    new SwipeRefreshLayout.OnRefreshListener()
                    {
                        @Override
                        public void onRefresh()
                        {
                            // Refresh items
                            refreshContent();
                        }
                    }
            );
        }
        catch( Exception e )
        {
            // Any setup failure is shown as a toast and the activity stays open.
            Toast.makeText( this , e.getMessage() , Toast.LENGTH_LONG ).show();
        }
    }


    /*********************************************************
     *   Search View
     * ******************************************************
     */
    @Override
    public boolean onCreateOptionsMenu( Menu menu )
    {
        getMenuInflater().inflate ( R.menu.sub_search_toolbar , menu );

        // Associate searchable configuration with the SearchView
        MenuItem searchItem = menu.findItem ( R.id.action_search ) ;
        SearchManager searchManager = ( SearchManager ) getSystemService ( Context.SEARCH_SERVICE );

        // The menu item or its action view may be absent; later steps then run only when a
        // SearchView was found.
        if ( searchItem != null )
        {
            searchView = ( SearchView ) searchItem.getActionView ();
        }

        if ( searchView != null )
        {
            // Links the SearchView to this activity's searchable configuration through
            // SearchManager.
            searchView.setSearchableInfo ( searchManager.getSearchableInfo ( getComponentName () ) );

            queryTextListener = new SearchView.OnQueryTextListener ()
            {
                @Override
                public boolean onQueryTextSubmit( String query )
                {
                    try
                    {
                        Intent intent = new Intent ( Article.this , SearchArticleResult.class );
                        intent.putExtra ( "Search_QUERY" , query );
                        intent.putExtra ( "Search_TYPE" , "Search_ARTICLE" );
                        startActivity ( intent );
                        // Clears the box and drops focus, so the search field is empty when the
                        // user comes back from the result screen.
                        searchView.setQuery ( "" , false );
                        searchView.clearFocus ();
                    }
                    catch ( Exception e )
                    {
                        Toast.makeText ( Article.this , "SDF " + e.getMessage () , Toast.LENGTH_SHORT ).show ();
                    }
                    // Returning true marks the submit as handled, so SearchView does not start its
                    // own default search action.
                    return true ;
                }

                @Override
                public boolean onQueryTextChange( String newText )
                {
                    // Typing alone triggers nothing; only a submit starts a search.
                    return true ;
                }
            } ;
            searchView.setOnQueryTextListener ( queryTextListener );
        }
        return super.onCreateOptionsMenu ( menu );
    }

    /**
     * Download all articles
     */
    private void refreshContent()
    {
        StringRequest rqArt = new StringRequest( Request.Method.POST , url ,
            new Response.Listener<String>()
            {
                @Override
                public void onResponse(String response)
                {
                    // The counter advances before parsing, so a response that fails to parse or
                    // holds no entries still moves to the next page.
                    page++;
                    mSwipeRefreshLayout.setRefreshing(false);
                    // A fresh list for each response; earlier pages are not kept.
                    journalList = new ArrayList<>();
                    try
                    {
                        JSONObject jsonObj = new JSONObject(response);
                        // Getting JSON Array node
                        journals = jsonObj.getJSONArray( TAG_JOURNALS );

                        // Each entry must carry all eight string fields; getString throws
                        // JSONException on a missing key, which drops the whole page and leads to
                        // the "End of records.." toast.
                        for (int i = 0; i < journals.length(); i++)
                        {
                             JSONObject c = journals.getJSONObject( i );
                             journalList.add( new Articles(
                                    c.getString( "id" ) ,
                                    c.getString( "title" ) ,
                                    c.getString( "authors" ) ,
                                    c.getString( "category" ) ,
                                    c.getString( "description" ) ,
                                    c.getString( "email" ) ,
                                    c.getString( "thumb" ) ,
                                    c.getString( "pdf" )
                            ) );
                        }

                        // An empty page leaves the adapter set by an earlier response on screen.
                        if ( journalList.size() > 0 )
                        {
                            ArticleAdapter adapter = new ArticleAdapter( Article.this, journalList );
                            RecyclerView recyclerView = ( RecyclerView ) findViewById ( R.id.recycler_view_journal );
                            recyclerView.setAdapter ( adapter );
                            recyclerView.setLayoutManager( new LinearLayoutManager( Article.this ) );
                        }
                    }
                    catch( JSONException e )
                    {
                        // Also reached when the response is not valid JSON or has no "journals"
                        // key.
                        Toast.makeText( Article.this, "End of records..", Toast.LENGTH_SHORT).show();
                    }
                }
            },
            new Response.ErrorListener()
            {
                @Override
                public void onErrorResponse(VolleyError error)
                {
                    // Stops the refresh spinner on any Volley error, including timeouts and HTTP
                    // error codes.
                    mSwipeRefreshLayout.setRefreshing(false);
                    Toast.makeText( Article.this , "Internet required" , Toast.LENGTH_LONG).show();
                }
            }
            )
            {
                @Override
                protected Map<String, String> getParams() throws AuthFailureError
                {
                    Map<String, String> hashMap = new HashMap<>();
                    // The page number is sent as a decimal string form field; getParams reads the
                    // field when Volley builds the request body.
                    hashMap.put( "page" , page + "" );
                    return hashMap;
                }
            };
        // The request is queued under the tag "GET_ARTICLE".
        AppController.getInstance().addToRequestQueue( rqArt , "GET_ARTICLE");
    }
}
