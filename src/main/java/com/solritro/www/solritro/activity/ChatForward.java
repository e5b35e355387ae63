/*
 * Lists every contact in the local database so that the chat messages passed in can be forwarded
 * to one of them. The contacts and the message list under "Message_LIST" both go to
 * ChatForwardAdapter.
 */
package com.solritro.www.solritro.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.solritro.www.solritro.R;
import com.solritro.www.solritro.data.ChatMessage;
import com.solritro.www.solritro.data.Contact;
import com.solritro.www.solritro.helper.ChatForwardAdapter;
import com.solritro.www.solritro.helper.SQLiteHandler;
import com.solritro.www.solritro.helper.SessionManager;

import java.util.ArrayList;

public class ChatForward extends AppCompatActivity
{

    private SQLiteHandler sqLiteHandler ;
    private SessionManager session ;
    private ArrayList<Contact> memberList ;
    private ChatForwardAdapter adapter ;

    RecyclerView recyclerView ;

    @Override
    protected void onCreate( @Nullable Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );
        setContentView( R.layout.contacts );

        sqLiteHandler = SQLiteHandler.getInstance( this );
        session = new SessionManager( this );
        // Reads all contacts at once, before the intent extras are checked.
        memberList = sqLiteHandler.getContactAllMembers();

        recyclerView = (RecyclerView) findViewById ( R.id.my_recycler_view );
        recyclerView.addItemDecoration( new DividerItemDecoration( getApplicationContext() ) );
        recyclerView.setItemAnimator( new DefaultItemAnimator() );
        recyclerView.setLayoutManager( new LinearLayoutManager( ChatForward.this ) );

        Bundle bundle = getIntent().getExtras();
        if( bundle != null )
        {
            if ( bundle.containsKey( "Message_LIST" ) )
            {
                ArrayList<ChatMessage> messageList = bundle.getParcelableArrayList( "Message_LIST" );

                // An adapter is built only when there is at least one contact and the extra held a
                // list; otherwise a null adapter is set and the list stays empty.
                if( memberList.size() > 0 && messageList != null )
                    adapter = new ChatForwardAdapter( this , memberList , messageList );

                recyclerView.setAdapter( adapter );
            }
        }
    }
}
