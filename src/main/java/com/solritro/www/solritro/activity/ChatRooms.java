/*
 * Fragment that lists recent conversations for the profile in the current session, read from the
 * local database. onCreate opens the database and session, onActivityCreated sets up the
 * RecyclerView and the first load, and onResume reloads the list with a new adapter. Exceptions in
 * both loading steps are swallowed without any message.
 */
package com.solritro.www.solritro.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.solritro.www.solritro.R;
import com.solritro.www.solritro.data.Contact;
import com.solritro.www.solritro.helper.ChatAdapter;
import com.solritro.www.solritro.helper.SQLiteHandler;
import com.solritro.www.solritro.helper.SessionManager;

import java.util.ArrayList;

public class ChatRooms extends Fragment
{
    private SessionManager session ;
    private SQLiteHandler db ;

    private RecyclerView recyclerView ;
    private ArrayList<Contact> memberList ;
    private ChatAdapter adapter = null ;

    @Override
    public void onCreate( @Nullable Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );

        db = SQLiteHandler.getInstance( getContext() );
        session = new SessionManager( getContext() );
    }

    @Nullable
    @Override
    public View onCreateView( LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState )
    {
        // Inflated with a null parent, so the layout_* attributes of the root view in the XML are
        // not applied.
        return inflater.inflate ( R.layout.chat , null );
    }

    @Override
    public void onActivityCreated( Bundle savedInstanceState )
    {
        super.onActivityCreated( savedInstanceState );

        try
        {
            recyclerView = ( RecyclerView ) getView().findViewById ( R.id.my_recycler_view );
            recyclerView.addItemDecoration( new DividerItemDecoration( getActivity().getApplicationContext() ) );
            recyclerView.setItemAnimator( new DefaultItemAnimator() );
            recyclerView.setLayoutManager( new LinearLayoutManager( getActivity() ) );

            // Recent contacts are looked up by the session's profile UUID.
            memberList = db.getContactRecent( session.getProfileUuid() );

            // With no recent contacts the adapter stays null and the list shows nothing.
            if ( memberList.size() > 0 )
                adapter = new ChatAdapter( getContext(), memberList );

            recyclerView.setAdapter( adapter );
        }
        catch ( Exception e )
        {
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();

        try
        {
            // memberList and recyclerView come from onActivityCreated; if that step failed, the
            // exception here is swallowed and the screen is left as it was.
            memberList.clear();
            memberList.addAll ( db.getContactRecent( session.getProfileUuid() ) );

            // Builds a new adapter on every resume, even when the list is empty.
            adapter = new ChatAdapter ( getContext() , memberList );
            recyclerView.setAdapter( adapter );

        }
        catch ( Exception e )
        {
        }
    }
}
