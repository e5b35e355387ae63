/*
 * Shows the details of one article passed in by Parcelable, renders its fields as HTML in a
 * WebView, and offers a PDF download. download checks that the target path resolves inside the
 * article folder, then fetches the file with AsyncHttpClient. The bytes are copied into that
 * folder while a notification shows progress. On success the same notification, keyed by the
 * article id, turns into a tap target that opens the PDF.
 */
package com.solritro.www.solritro.activity;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.solritro.www.solritro.R;
import com.solritro.www.solritro.app.AppConfig;
import com.solritro.www.solritro.data.Articles;
import com.solritro.www.solritro.helper.AppWebViewClients;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.FileAsyncHttpResponseHandler;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.http.Header;

public class ArticlesViewMore extends AppCompatActivity
{
    private TextView pdf;
    private Articles articles;
    private Context context ;

    @Override
    protected void onCreate( @Nullable Bundle savedInstanceState )
    {
        super.onCreate(savedInstanceState);
        setContentView( R.layout.activity_article_more ) ;

        // The download callbacks use this application context for toasts, the notification service
        // and the response handler.
        context = getApplicationContext() ;

        try
        {
            // Reads the article stored under the extra key "Article"; a failure here is only
            // reported as a toast.
            articles = getIntent().getExtras().getParcelable("Article");
        }
        catch (Exception e)
        {
            Toast.makeText( this, "DFSDFSDF -- " + e.getMessage() , Toast.LENGTH_SHORT ).show();
        }

        pdf = (TextView) findViewById(R.id.pdf);
        String title = articles.getTitle().trim() ;
        String description = articles.getDescription().trim();
        String authors = articles.getAuthors().trim();
        String category = articles.getCategory().trim();
        String email = articles.getEmail().trim();
        String thumbnail;

        // An empty thumbnail name falls back to the configured error image; otherwise the name is
        // appended to the cover base URL.
        if( articles.getThumb().trim().equals("") )
            thumbnail = AppConfig.URL_ERROR_IMAGE ;
        else
            thumbnail = AppConfig.URL_ARTICLES_COVER + articles.getThumb().trim() ;


        // The HTML is built in a fixed order: title (always), thumbnail floated right, then
        // Authors, Description, Email and Category sections.
        String content ="";
        // An empty title renders as "NA". Example: title "  " trims to "" and shows NA.
        content = content + "<p style='text-align:justify; line-height: 20px; font-weight: bold; color: #000099 '>"       + ( (!title.equals("") ) ? title  : "NA")   + "</p>";

        content = content + "<p style='text-align:justify; line-height: 20px; '>" +
                "<img src='" + thumbnail + "' " +
                "style='float:right; height: 100px; width: 100px; overflow: hidden; padding:10px' " +
                ">" +
                "</p>";

        // Each optional section, heading included, is left out when its trimmed field is empty.
        content = content + ( (!authors.equals("") ) ? "<p style='text-align:justify; line-height: 20px; font-weight: bold '>Author(s)</p><p style='text-align:justify; line-height: 20px; '>" + authors + "</p>" : "" );
        content = content + ( (!description.equals("") ) ? "<p style='text-align:justify; line-height: 20px; font-weight: bold '>Description</p><p style='text-align:justify; line-height: 20px; '>" + description  + "</p>" : "" );
        content = content + ( (!email.equals("") ) ? "<p style='text-align:justify; line-height: 20px; font-weight: bold '>Email</p><p style='text-align:justify; line-height: 20px; '>" + email  + "</p>" : "" );
        content = content + ( (!category.equals("") ) ? "<p style='text-align:justify; line-height: 20px; font-weight: bold '>Category</p><p style='text-align:justify; line-height: 20px; '>" + category  + "</p>" : "" ) ;

        WebView webView1 = ( WebView ) findViewById ( R.id.para1 );
        ProgressBar loadingBar = ( ProgressBar ) findViewById( R.id.loadingBar );
        // The client is given the loading bar from the layout.
        webView1.setWebViewClient ( new AppWebViewClients(loadingBar) );
        // With a null base URL the thumbnail loads only through the absolute URL built above.
        webView1.loadDataWithBaseURL( null , content , "text/html" , "utf-8" , null );

        pdf.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The article id is parsed to an int and used as the notification id, so each
                // article's download gets its own notification; a non-numeric id throws
                // NumberFormatException here.
                download( articles.getPdf() , Integer.parseInt( articles.getId() ) );
            }
        });

        // The download link is hidden when the article has no PDF name.
        if( articles.getPdf().equals("") )
        {
            pdf.setVisibility(View.GONE);

        }
    }

    /**
     * fileName is the PDF name relative to both the server PDF URL and the local article folder;
     * id identifies the notification that is updated during and after the download.
     */
    public void download( String fileName , final int id )
    {
        Toast.makeText( context , "File downloading..", Toast.LENGTH_SHORT ).show();

        final NotificationManager mNotifyManager = (NotificationManager) context.getSystemService( Context.NOTIFICATION_SERVICE );
        // One builder is shared by the progress and success callbacks, and each notify uses the
        // same id, so each update replaces the previous one.
        final NotificationCompat.Builder mBuilder = new NotificationCompat.Builder( context );

        mBuilder.setContentTitle( "Download" )
                .setContentText( "Download in progress" )
                .setSmallIcon( R.drawable.ic_file_download_white);

        AsyncHttpClient client = new AsyncHttpClient();
        // The local path is the folder string with the server-supplied name appended, with no
        // separator added.
        String path = AppConfig.FOLDER_APP_ARTICLE + fileName ;

        final File myFile = new File (  path );
        // Refuses names that resolve outside the folder. Example: with folder "/d/art/", fileName
        // "../x.pdf" resolves to "/d/x.pdf", fails the check, and the method returns without
        // downloading or notifying.
        if ( !isInsideFolder( new File( AppConfig.FOLDER_APP_ARTICLE ) , myFile ) )
        {
            return;
        }
        // Creates the folder, and any subfolder in the name, before the copy opens the output
        // stream.
        myFile.getParentFile().mkdirs();

        // The handler saves the body to a file of its own, passed as response; onSuccess then
        // copies it into myFile.
        client.get ( AppConfig.URL_ARTICLES_PDF + fileName, new FileAsyncHttpResponseHandler( context )
        {
            @Override
            public void onSuccess( int statusCode, Header[] headers, File response )
            {
                InputStream in = null ;
                OutputStream out = null ;

                try
                {
                    try
                    {
                        in = new FileInputStream( response );
                        out = new FileOutputStream( myFile );
                        // Copies in 1 KB chunks; read returns -1 at end of stream, which ends the
                        // loop.
                        byte[] buf = new byte[1024];
                        int len;
                        while ( ( len = in.read( buf ) ) > 0 )
                        {
                            out.write( buf , 0 , len );
                        }
                    }
                    finally
                    {
                        // Both streams are closed even when the copy throws; the exception then
                        // reaches the outer catch.
                        if ( in != null ) in.close();
                        if ( out != null ) out.close();
                    }

                    mBuilder.setContentText( "Download complete" );
                    // A 0/0 non-indeterminate progress removes the progress bar from the
                    // notification.
                    mBuilder.setProgress( 0,0,false );

                    Intent intent = new Intent();
                    intent.setAction( android.content.Intent.ACTION_VIEW );

                    // Points the viewer at the copied file with a PDF MIME type.
                    intent.setDataAndType( Uri.fromFile( myFile ), "application/pdf" );

                    PendingIntent pendingIntent = PendingIntent.getActivity( context, 0, intent, 0 );
                    mBuilder.setContentIntent( pendingIntent );
                    mNotifyManager.notify( id , mBuilder.build() );
                }
                catch (Exception e)
                {
                    // A copy failure shows only a toast; the notification keeps its last progress
                    // text.
                    Toast.makeText( context, "Download failed", Toast.LENGTH_SHORT ).show();
                }
            }

            @Override
            public void onFailure( int statusCode, Header[] headers, Throwable e, File response )
            {
                // deleteOnExit only marks the files for deletion when the VM exits; nothing is
                // removed right away.
                if ( myFile.isFile() )
                    myFile.deleteOnExit();

                response.deleteOnExit();
            }

            @Override
            public void onProgress( int bytesWritten, int totalSize )
            {
                super.onProgress ( bytesWritten, totalSize );
                // Percentage done. Example: 512 of 2048 bytes gives 25. The long multiply keeps
                // bytesWritten * 100 from overflowing int on files above about 21 MB, and an
                // unknown or zero total gives 0.
                int progress = totalSize > 0 ? (int) ( bytesWritten * 100L / totalSize ) : 0;

                try
                {
                    // Errors while posting progress are ignored so they cannot break the download
                    // callback.
                    mBuilder.setProgress( 100, progress, false );
                    mNotifyManager.notify( id , mBuilder.build() );
                }
                catch (Exception e)
                {
                }
            }
        });
    }

    /**
     * Compares canonical paths, which resolve ".." segments and symbolic links. The separator is
     * appended so a sibling such as "/d/artx" does not pass for "/d/art". Any IOException counts
     * as outside.
     */
    private static boolean isInsideFolder( File base , File file )
    {
        try
        {
            String basePath = base.getCanonicalPath();
            String filePath = file.getCanonicalPath();
            String prefix = basePath.endsWith( File.separator ) ? basePath : basePath + File.separator;
            return filePath.startsWith( prefix );
        }
        catch ( IOException e )
        {
            return false;
        }
    }
}
