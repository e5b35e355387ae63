/*
 * Shows the full-size image of one chat message. The "Chat_ID" extra is looked up in the local
 * database, and the message content is used as a file name under the app image folder. The file is
 * loaded with Picasso if it exists, under a toolbar with up navigation.
 */
package com.solritro.www.solritro.activity;

import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.widget.ImageView;
import android.widget.Toast;

import com.solritro.www.solritro.R;
import com.solritro.www.solritro.app.AppConfig;
import com.solritro.www.solritro.data.MemberChat;
import com.solritro.www.solritro.helper.SQLiteHandler;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.io.File;

public class ChatImageViewer extends AppCompatActivity
{

    private SQLiteHandler sqLiteHandler ;
    private String chatId  ;
    private MemberChat memberChat ;

    @Override
    protected void onCreate( @Nullable Bundle savedInstanceState )
    {
        super.onCreate(savedInstanceState);

        setContentView( R.layout.chat_image_viewer ) ;
        // All loading happens inside initToolBar, so any failure there ends in its single toast.
        initToolBar();
    }

    private void initToolBar()
    {
        try
        {
            Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
            setSupportActionBar( toolbar );
            getSupportActionBar().setDisplayHomeAsUpEnabled( true );
            getSupportActionBar().setDisplayShowHomeEnabled( true );

            Bundle bundle = getIntent().getExtras();
            if (bundle != null)
            {
                chatId = bundle.getString( "Chat_ID" );
                sqLiteHandler = SQLiteHandler.getInstance( this );
                memberChat = sqLiteHandler.getChat( chatId );

                Log.e("Chat Id", AppConfig.FOLDER_APP_IMAGE+memberChat.getContent() );

                // The message content is taken as a file name relative to the image folder.
                File file = new File( AppConfig.FOLDER_APP_IMAGE + memberChat.getContent() );
                ImageView imageView = ( ImageView ) findViewById( R.id.imageView );

                // When the file is missing the image view stays empty and no message is shown.
                if (file.isFile() && file.exists() )
                {
                    Uri uri = null;
                    // Up to KitKat a plain file URI is used; newer versions use a content URI from
                    // FileProvider with the authority "<package>.provider". getUriForFile throws
                    // when no matching provider or path is configured, and the catch below reports
                    // that.
                    if ( Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT )
                    {
                        uri = Uri.fromFile( file );
                    }
                    else
                    {
                        uri = FileProvider.getUriForFile( this, getApplicationContext().getPackageName() + ".provider", file );
                    }

                    RequestCreator rc = Picasso.with( this ).load( uri );
                    // fit waits until the view has been measured; centerInside scales the image to
                    // lie within the view and keeps its aspect ratio.
                    rc.fit().centerInside().into( imageView );
                }
            }
        }
        catch ( Exception e )
        {
            Toast.makeText( this , "Error is " + e.getMessage() , Toast.LENGTH_SHORT ).show();
        }

    }
}
