/*
 * Shows one conference, passed to this activity in its launching intent as a Parcelable under the
 * key "Conference", as an HTML page in a WebView, and offers its PDF for download. onCreate reads
 * the parcel and trims each field. For each non-empty field it appends a styled label and value,
 * then loads the markup. Clicking the PDF label calls download with the conference's PDF name and
 * its id parsed to an int for the notification id. download checks that the local target stays
 * inside the conference folder and fetches the file asynchronously, updating a progress
 * notification. On success it copies the temporary download into place and makes the notification
 * open it as a PDF.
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
import com.solritro.www.solritro.data.Conferences;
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

public class ConfrencesViewMore extends AppCompatActivity {
    /**
     * Filled from the intent in onCreate and read again later by the PDF click handler, so the
     * click sees the same parcel that built the page.
     */
    private Conferences conferences;
    /**
     * Application context taken in onCreate; download uses it for toasts, the notification service
     * and the response handler, so download relies on onCreate having run first.
     */
    private Context context;
    /**
     * pdf is the clickable download label and pdf_text its companion view; both are hidden
     * together when the conference has no PDF name.
     */
    private TextView pdf,pdf_text;
    
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_conference_more);
        
        context=getApplicationContext();
        
        
        try {
            // getExtras returns null when the intent carries no extras, and a missing or
            // wrong-typed entry also fails here; every such failure goes to the catch, which only
            // shows a toast.
            conferences = getIntent().getExtras().getParcelable("Conference");
        }catch (Exception e){
            Toast.makeText(this, "DFSDFSDF -- "+ e.getMessage(), Toast.LENGTH_SHORT).show();
        }
        
        pdf = (TextView) findViewById(R.id.pdf);
        pdf_text = (TextView) findViewById(R.id.pdf_text);

        String title,organizer,period,description,venue,contact_person,contact_no,thumb;
        
        // Values are trimmed so that whitespace-only fields count as empty in the equals("") tests
        // that decide which sections appear.
        title = conferences.getTitle().trim();
        organizer = conferences.getOrganizer().trim();
        description = conferences.getDescription().trim();
        venue = conferences.getVenue().trim();
        period = conferences.getPeriod().trim();
        
        contact_person = conferences.getContact_person().trim();
        contact_no = conferences.getContact_no().trim();
        
        
        
        // An empty thumbnail name falls back to the error image URL; otherwise the name is
        // appended to the cover base, e.g. "a.jpg" becomes URL_CONERENCE_COVER + "a.jpg".
        if(conferences.getThumb().trim().equals(""))
            thumb = AppConfig.URL_ERROR_IMAGE;
        else
            thumb = AppConfig.URL_CONERENCE_COVER+conferences.getThumb().trim();
        
        String html="";
        
         // The title is always emitted, centred and bold, and shows "NA" when empty, so the page
         // never lacks a heading.
         html += "<p " +
                "style='text-align:center; line-height: 20px; font-weight: bold; color: #000099 '>" +
                 (title.equals("")?"NA":title) +"</p>";
        
        // The thumbnail sits in its own paragraph, floated right at a fixed 100 by 100 pixels with
        // padding.
        html += "<p style=" +
                "'text-align:justify; " +
                "line-height: 20px; '>" +
                "<img src='"+thumb+"' " +
                "style='float:right; " +
                "height: 100px; " +
                "width: 100px; " +
                "overflow: hidden; " +
                "padding:10px' ></p>";
        
    
        
        // Each block below adds a bold label paragraph and a value paragraph only when its trimmed
        // value is non-empty, so missing fields leave no orphan heading; values are concatenated
        // without escaping, so any tags inside them render as HTML.
        html = html +  (organizer.equals("")?
                "" :    "<p " +
                        "style='" +
                        "text-align:justify; " +
                        "line-height: 20px; "+
                        "font-weight: bold "+"'>"+
                        "Organizer</p>"+
                        
                        "<p " +
                        "style='" +
                        "text-align:justify; " +
                        "line-height: 20px; '>"+
                        organizer+
                        "</p>");
       
        html = html +  (period.equals("")?
                "" :    "<p " +
                "style='" +
                "text-align:justify; " +
                "line-height: 20px; "+
                "font-weight: bold "+"'>"+
                "Period</p>"+

                "<p " +
                "style='" +
                "text-align:justify; " +
                "line-height: 20px; '>"+
                period +
                "</p>");
        
        html = html +  (venue.equals("")?
                "" :    "<p " +
                "style='" +
                "text-align:justify; " +
                "line-height: 20px; "+
                "font-weight: bold "+"'>"+
                "Venue</p>"+

                "<p " +
                "style='" +
                "text-align:justify; " +
                "line-height: 20px; '>"+
                venue+
                "</p>");
                
        html = html +  (description.equals("")?
                "" :    "<p " +
                "style='" +
                "text-align:justify; " +
                "line-height: 20px; "+
                "font-weight: bold "+"'>"+
                "Description</p>"+

                "<p " +
                "style='" +
                "text-align:justify; " +
                "line-height: 20px; '>"+
                description+
                "</p>");
               
        
        html = html + (contact_person.equals("")?
                "" :    "<p " +
                "style='" +
                "text-align:justify; " +
                "line-height: 20px; "+
                "font-weight: bold "+"'>"+
                "Contact Person</p>"+

                "<p " +
                "style='" +
                "text-align:justify; " +
                "line-height: 20px; '>"+
                contact_person+
                "</p>");
        
        html = html + (contact_no.equals("")?
                "" :    "<p " +
                "style='" +
                "text-align:justify; " +
                "line-height: 20px; "+
                "font-weight: bold "+"'>"+
                "Contact number</p>"+

                "<p " +
                "style='" +
                "text-align:justify; " +
                "line-height: 20px; '>"+
                contact_no+
                "</p>");
        
       
        
        WebView myWebView = (WebView) this.findViewById(R.id.para1);
        ProgressBar loading = (ProgressBar) findViewById(R.id.loadingBar);
        myWebView.setWebViewClient(new AppWebViewClients(loading));
        // The markup is loaded as UTF-8 HTML with null base and history URLs, so the page has no
        // base for relative links and the image src is used as built above.
        myWebView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
        
        
        
        pdf.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The conference id doubles as the notification id, so repeated downloads of the
                // same conference update one notification; a non-numeric id makes parseInt throw
                // inside the click handler.
                ConfrencesViewMore.this.download(conferences.getPdf(),Integer.parseInt(conferences.getId()));
            }
        });
        
        // Unlike the text fields, the PDF name is not trimmed here, so only an exactly empty name
        // hides the download views.
        if(conferences.getPdf().equals("")) {
            pdf.setVisibility(View.GONE);
            pdf_text.setVisibility(View.GONE);
        }
    }
    
    
    /**
     * pdf_name is appended both to the remote PDF base URL and to the local conference folder;
     * notification_id is the id that every progress and completion update reuses.
     */
    public void download(String pdf_name,final int notification_id) {
        Toast.makeText(context, "File downloading..", Toast.LENGTH_SHORT).show();
        final NotificationManager mNotifyManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // One builder is shared by all callbacks of this download, so progress and completion
        // change the same notification content.
        final android.support.v4.app.NotificationCompat.Builder mBuilder = new android.support.v4.app.NotificationCompat.Builder(context);
        mBuilder.setContentTitle("Download")
                .setContentText("Download in progress")
                .setSmallIcon(R.drawable.ic_file_download_white);
        AsyncHttpClient client = new AsyncHttpClient();
        String url = AppConfig.URL_CONERENCE_PDF+pdf_name;
        // The local path is plain concatenation; the check below resolves it and stops unless it
        // still lies within the folder, e.g. a name of "../x.pdf" resolves to the folder's parent
        // and is rejected.
        String file_path =AppConfig.FOLDER_APP_CONFERENCE + pdf_name;
        
        final File myFile = new File(file_path);
        try {
            if (!isInsideFolder(AppConfig.FOLDER_APP_CONFERENCE, myFile)) {
                Toast.makeText(context, "Invalid file name", Toast.LENGTH_SHORT).show();
                return;
            }
        } catch (IOException e) {
            Toast.makeText(context, "Invalid file name", Toast.LENGTH_SHORT).show();
            return;
        }
        // Creates any missing parent folders before the copy opens myFile; the boolean result is
        // not checked, so a failure surfaces as an exception during the copy.
        myFile.getParentFile().mkdirs();
        
        // The handler downloads into a temporary file, which is handed to onSuccess or onFailure.
        client.get(url, new FileAsyncHttpResponseHandler(context) {
            
            @Override
            public void onSuccess(int statusCode, Header[] headers, File file) {
                // Streams start null so the cleanup below can tell which of them were opened
                // before a failure.
                InputStream in = null;
                OutputStream out = null;
                try {
                    // Copy the downloaded temp file into the app folder
                    try {
                        in = new FileInputStream(file);
                        out = new FileOutputStream(myFile);
                        byte[] buf = new byte[1024];
                        int len;
                        // Copies in 1 KB chunks until read returns -1 at end of file.
                        while ((len = in.read(buf)) > 0) {
                            out.write(buf, 0, len);
                        }
                    } catch (Throwable t) {
                        // Closes whichever streams were opened and rethrows, so the outer catch
                        // reports the error in a toast and no notification update is posted.
                        if (in != null) in.close();
                        if (out != null) out.close();
                        throw t;
                    }
                    in.close();
                    out.close();
                    mBuilder.setContentText("Download complete");
                    // Removes the progress bar
                    mBuilder.setProgress(0, 0, false);
                    Intent i = new Intent();
                    i.setAction(Intent.ACTION_VIEW);
                    
                    i.setDataAndType(Uri.fromFile(myFile), "application/pdf");

                    PendingIntent pIntent = PendingIntent.getActivity(ConfrencesViewMore.this.context, 0, i, 0);
                    mBuilder.setContentIntent(pIntent);
                    // Posting under the same id as the progress updates replaces the progress
                    // notification with the completed one.
                    mNotifyManager.notify(notification_id, mBuilder.build());
                    
                } catch (Exception e) {
                    Toast.makeText(ConfrencesViewMore.this.context, "dfgfd "+  e.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
    
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable error, File file) {
                // On failure the partial target and the temporary file are only scheduled for
                // deletion when the VM exits, not removed now, and nothing is shown to the user.
                if(myFile.isFile()){
                    myFile.deleteOnExit();
                }
                file.deleteOnExit();
            }
    
            @Override
            public void onProgress(int bytesWritten, int totalSize) {
                super.onProgress(bytesWritten, totalSize);
                
                // The product uses a long so bytesWritten * 100 cannot overflow int for large
                // files; e.g. 512000 of 2048000 bytes gives 25, and an unknown or zero total gives
                // 0.
                int per = totalSize > 0 ? (int) (bytesWritten * 100L / totalSize) : 0;
                
                // Errors while posting a progress update are swallowed so they cannot interrupt
                // the download.
                try {
                    mBuilder.setProgress(100, per, false);
    
                    mNotifyManager.notify(notification_id, mBuilder.build());
                }catch (Exception e){
                    
                }
            }
    
    
        });
        
        
    }
    
    /**
     * Canonical paths resolve "." and ".." segments and symbolic links before comparing; the
     * trailing separator stops a sibling such as "/data/conf2/x.pdf" from matching a base of
     * "/data/conf".
     */
    private static boolean isInsideFolder(String folder, File file) throws IOException {
        String base = new File(folder).getCanonicalPath();
        if (!base.endsWith(File.separator)) {
            base = base + File.separator;
        }
        return file.getCanonicalPath().startsWith(base);
    }
    
}
