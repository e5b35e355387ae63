/*
 * Shows one disease, passed to this activity in its launching intent as a Parcelable under the key
 * "Disease", as an HTML page in a WebView, and offers its PDF for download. onCreate trims each
 * field and appends a bold label and value for each non-empty field, then loads the markup. Only
 * when a PDF name exists does it make the PDF label visible and attach the click. download checks
 * that the local target stays inside the disease folder and fetches the file asynchronously. It
 * updates a notification whose id comes from the current time in seconds, and on success copies
 * the temporary file into place so that tapping the notification opens it as a PDF.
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
import com.solritro.www.solritro.data.Diseases;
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

public class DiseaseViewMore extends AppCompatActivity {
    private Diseases disease;
    private Context context;
    /**
     * The download label; it is made visible and clickable only when the disease has a PDF name.
     */
    private TextView pdf;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_disease_more);
    
        // Application context used by download for toasts, the notification service and the
        // response handler, so download needs onCreate to have run.
        context=getApplicationContext();
    
    
        try {
            // Missing extras or a missing "Disease" entry end in the catch, which only shows a
            // toast.
            disease = getIntent().getExtras().getParcelable("Disease");
        }catch (Exception e){
            Toast.makeText(this, "DFSDFSDF -- "+ e.getMessage(), Toast.LENGTH_SHORT).show();
        }
  
        pdf = (TextView) findViewById(R.id.pdf);
  
        String title,description,symptoms,tests,medicine,precaution,thumb;

        // Trimming makes whitespace-only fields count as empty in the section tests below.
        title = disease.getTitle().trim();
        description = disease.getDescription().trim();
        symptoms = disease.getSymptoms().trim();
        tests = disease.getTests().trim();
        medicine = disease.getMedicine().trim();
        precaution = disease.getPrecaution().trim();
    
        // An empty thumbnail name uses the error image; otherwise the name is appended to the
        // disease cover base URL.
        if(disease.getThumb().trim().equals(""))
            thumb = AppConfig.URL_ERROR_IMAGE;
        else
            thumb = AppConfig.URL_DISEASE_COVER+disease.getThumb().trim();

        String html = "";

        // The title is always emitted, centred and bold, and shows "NA" when empty.
        html+= "<p " +
                "style='text-align:center; line-height: 20px; font-weight: bold; color: #000099 '>" +
                 (title.equals("")?"NA":title) +"</p>";

        // The image is a bare floated-left element rather than wrapped in a paragraph, so the
        // sections below flow around it.
        html += "<img src='"+thumb+"' " +
                "style='float:left; " +
                "height: 100px; " +
                "width: 100px; " +
                "overflow: hidden; " +
                "padding:10px'/>";
    
    
    
        // Each block adds a label and value paragraph only when its value is non-empty; values are
        // inserted without escaping, so tags in them render as HTML.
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

        html = html +  (symptoms.equals("")?
                "" :    "<p " +
                "style='" +
                "text-align:justify; " +
                "line-height: 20px; "+
                "font-weight: bold "+"'>"+
                "Symptoms</p>"+

                "<p " +
                "style='" +
                "text-align:justify; " +
                "line-height: 20px; '>"+
                symptoms+
                "</p>");

        html = html +  (tests.equals("")?
                "" :    "<p " +
                "style='" +
                "text-align:justify; " +
                "line-height: 20px; "+
                "font-weight: bold "+"'>"+
                "Tests</p>"+

                "<p " +
                "style='" +
                "text-align:justify; " +
                "line-height: 20px; '>"+
                tests +
                "</p>");

        html = html +  (medicine.equals("")?
                "" :    "<p " +
                "style='" +
                "text-align:justify; " +
                "line-height: 20px; "+
                "font-weight: bold "+"'>"+
                "Medicine</p>"+

                "<p " +
                "style='" +
                "text-align:justify; " +
                "line-height: 20px; '>"+
                medicine +
                "</p>");
    
        html = html +  (precaution.equals("")?
                "" :    "<p " +
                "style='" +
                "text-align:justify; " +
                "line-height: 20px; "+
                "font-weight: bold "+"'>"+
                "Precaution</p>"+

                "<p " +
                "style='" +
                "text-align:justify; " +
                "line-height: 20px; '>"+
                precaution+
                "</p>");

        WebView myWebView = (WebView) this.findViewById(R.id.para1);

        ProgressBar loading = (ProgressBar) findViewById(R.id.loadingBar);

        myWebView.setWebViewClient(new AppWebViewClients(loading));
        // The markup is loaded as UTF-8 HTML with no base URL, so the thumbnail src is used
        // exactly as built.
        myWebView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
    
        // The PDF name is not trimmed, so only an exactly empty name skips showing and wiring the
        // label.
        if (!disease.getPdf().equals("")){
            pdf.setVisibility(View.VISIBLE);
            pdf.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DiseaseViewMore.this.download(disease.getPdf());
                }
            });
        }
        
    }
    public void download(String pdf_name) {

        // Seconds since the epoch, cast to int when posting; each download gets its own
        // notification unless two start within the same second.
        final long notification_id = System.currentTimeMillis() / 1000L;

        Toast.makeText(context, "File downloading..", Toast.LENGTH_SHORT).show();
        final NotificationManager mNotifyManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        final android.support.v4.app.NotificationCompat.Builder mBuilder = new android.support.v4.app.NotificationCompat.Builder(context);
        mBuilder.setContentTitle("Download")
                .setContentText("Download in progress")
                .setSmallIcon(R.drawable.ic_file_download_white);
        AsyncHttpClient client = new AsyncHttpClient();
        String url = AppConfig.URL_DISEASE_PDF+pdf_name;
        // The local path is plain concatenation; the check below rejects any name that resolves
        // outside the disease folder, such as one starting with "../".
        String file_path =AppConfig.FOLDER_APP_DISEASE + pdf_name;
    
        final File myFile = new File(file_path);
        try {
            if (!isInsideFolder(AppConfig.FOLDER_APP_DISEASE, myFile)) {
                Toast.makeText(context, "Invalid file name", Toast.LENGTH_SHORT).show();
                return;
            }
        } catch (IOException e) {
            Toast.makeText(context, "Invalid file name", Toast.LENGTH_SHORT).show();
            return;
        }
        // Creates missing parent folders before writing; its result is not checked.
        myFile.getParentFile().mkdirs();
    
        // The handler downloads into a temporary file that is passed to onSuccess or onFailure.
        client.get(url, new FileAsyncHttpResponseHandler(context) {
        
            @Override
            public void onSuccess(int statusCode, Header[] headers, File file) {
                InputStream in = null;
                OutputStream out = null;
                try {
                    // Copy the downloaded temp file into the app folder
                    try {
                        in = new FileInputStream(file);
                        out = new FileOutputStream(myFile);
                        byte[] buf = new byte[1024];
                        int len;
                        // Copies in 1 KB chunks until read returns -1.
                        while ((len = in.read(buf)) > 0) {
                            out.write(buf, 0, len);
                        }
                    } catch (Throwable t) {
                        // Closes whichever streams opened and rethrows, so the outer catch shows
                        // the error and no completion notification is posted.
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
                
                    PendingIntent pIntent = PendingIntent.getActivity(DiseaseViewMore.this.context, 0, i, 0);
                    mBuilder.setContentIntent(pIntent);
                    // Posting under the id used for progress replaces the progress notification
                    // with the completed one.
                    mNotifyManager.notify((int)notification_id, mBuilder.build());
                
                } catch (Exception e) {
                    Toast.makeText(DiseaseViewMore.this.context, "dfgfd "+  e.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable error, File file) {
                // The partial file and the temporary download are only scheduled for deletion at
                // VM exit; the user sees no message.
                if(myFile.isFile()){
                    myFile.deleteOnExit();
                }
                file.deleteOnExit();
            }
        
            @Override
            public void onProgress(int bytesWritten, int totalSize) {
                super.onProgress(bytesWritten, totalSize);
            
                // The long product avoids int overflow; e.g. 300 of 1200 bytes gives 25, and an
                // unknown or zero total gives 0.
                int per = totalSize > 0 ? (int) (bytesWritten * 100L / totalSize) : 0;
            
                // Errors while posting progress are swallowed so the download keeps running.
                try {
                    mBuilder.setProgress(100, per, false);
                
                    mNotifyManager.notify((int)notification_id, mBuilder.build());
                }catch (Exception e){
                
                }
            }
        
        
        });
    
    
    }
    
    /**
     * Compares canonical paths, which have "." and ".." resolved; appending the separator keeps a
     * sibling folder sharing the same prefix from passing the check.
     */
    private static boolean isInsideFolder(String folder, File file) throws IOException {
        String base = new File(folder).getCanonicalPath();
        if (!base.endsWith(File.separator)) {
            base = base + File.separator;
        }
        return file.getCanonicalPath().startsWith(base);
    }
}
