/*
 * Shows a list of Library books as RecyclerView rows with a cover image and a name, and starts a
 * PDF download when either one is tapped. download() first checks that the local target path stays
 * inside the app's library folder. It then fetches the PDF with AsyncHttpClient into a temporary
 * file, and copies that file to the target path. One notification, keyed by the book's numeric id,
 * shows the progress and then offers to open the finished PDF. The font is loaded once in the
 * constructor and reused by every row.
 */
package com.solritro.www.solritro.helper;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.solritro.www.solritro.R;
import com.solritro.www.solritro.app.AppConfig;
import com.solritro.www.solritro.data.Library;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.FileAsyncHttpResponseHandler;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

import org.apache.http.Header;

public class LibraryAdapter extends RecyclerView.Adapter<LibraryAdapter.myViewHolder>{

    /**
     * Read directly by getItemCount and onBindViewHolder, so the adapter position is an index into
     * this list.
     */
    private List<Library> books;
    private Context context;
    private final LayoutInflater inflater;
    Typeface typeface;

    public LibraryAdapter(Context context, List<Library> books) {
        this.inflater=LayoutInflater.from(context);
        this.books=books;
        this.context=context;
        // Loaded once here so each bind reuses the same Typeface instead of reading the font asset
        // for every row.
        typeface = Typeface.createFromAsset(context.getAssets(), "fonts/NexaBold.otf");
    }

    @Override
    public LibraryAdapter.myViewHolder onCreateViewHolder(ViewGroup p, int vtype){
        // attachToRoot is false because RecyclerView attaches the row itself; the parent is passed
        // only to supply layout params.
        View view=inflater.inflate(R.layout.library_row, p, false);
        return new myViewHolder(view);
    }

    @Override
    public void onBindViewHolder(myViewHolder holder, int pos){

        // Declared final so both click listeners below can capture the book for this row.
        final Library book=books.get(pos);

        // The cover URL is the base URL followed by the cover name. fit() scales the image to the
        // ImageView's bounds, and the wallpaper drawable is shown if loading fails.
        Picasso.with(context).load(AppConfig.URL_LIBRARY_COVER+book.getCover()).fit().centerInside().error(R.drawable.wallpaper).into(holder._imgview);
        holder._imgview.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // Tapping the cover and tapping the name do the same thing.
                download(book);
            }
        });

        holder._name.setText(book.getName());
        holder._name.setTypeface(typeface);
        holder._name.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                download(book);
            }
        });
    }

    @Override
    public int getItemCount() {
        return books.size();
    }


    /**
     * Looks up the row's views once so later binds don't call findViewById again.
     */
    public class myViewHolder extends RecyclerView.ViewHolder{
        ImageView _imgview;
        TextView _name;

        public myViewHolder(View itemView) {
            super(itemView);
            _imgview=itemView.findViewById(R.id.img_book);
            _name=itemView.findViewById(R.id.text_name);
        }
    }

    /**
     * Called from the row's click listeners on the UI thread; the network and file work continue
     * in the handler callbacks after this method returns.
     */
    public void download(Library book)
    {
        // Used as the notification id, so progress updates and the completion message replace one
        // another in a single notification; a non-numeric id throws NumberFormatException here.
        final int id=Integer.parseInt(book.getId());

        Context context = this.context;
        Toast toast = Toast.makeText(context, "File downloading..", Toast.LENGTH_SHORT);
        toast.show();


        final NotificationManager mNotifyManager = (NotificationManager) context.getSystemService(context.NOTIFICATION_SERVICE);
        final android.support.v4.app.NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context);

        mBuilder
                .setContentTitle("Download")
                .setContentText("Download in progress")
                .setSmallIcon(R.drawable.ic_file_download_white);

        AsyncHttpClient client =new AsyncHttpClient();

        // The same pdf name forms both this local path and the remote URL below.
        String path2 = AppConfig.FOLDER_APP_LIBRARY + book.getPdf();

        final File myFile = new File(path2);
        // Runs before any directory is created or request sent, so a rejected name causes no file
        // or network activity.
        if (!isInsideLibraryFolder(myFile)) {
            Toast.makeText(context, "Invalid file name", Toast.LENGTH_SHORT).show();
            return;
        }
        myFile.getParentFile().mkdirs();

        // FileAsyncHttpResponseHandler writes the response body to a temporary file and passes
        // that file to onSuccess.
        client.get(AppConfig.URL_LIBRARY_PDF+book.getPdf(),new FileAsyncHttpResponseHandler(context) {

            @Override
            public void onSuccess(int statusCode, Header[] headers, File file) {
                int count;

                InputStream input=null;
                OutputStream output=null;
                try
                {
                    input = new FileInputStream(file);
                    output = new FileOutputStream(myFile);
                    byte data[] = new byte[1024];

                    // Copies in 1024-byte chunks until read returns -1 at the end of the temp
                    // file.
                    while ((count = input.read(data)) > 0) {

                        output.write(data, 0, count);
                    }

                    // closing streams
                    input.close();
                    output.close();

                    mBuilder.setContentText("Download complete");
                    // Removes the progress bar
                    mBuilder.setProgress(0, 0, false);
                    Intent intent = new Intent();
                    intent.setAction(android.content.Intent.ACTION_VIEW);
                    Uri uri=Uri.fromFile(myFile);
                    // ACTION_VIEW with the PDF MIME type lets the system choose a viewer when the
                    // notification is tapped.
                    intent.setDataAndType(uri, "application/pdf");
                    PendingIntent contentIntent = PendingIntent.getActivity(context, 0, intent, 0);
                    mBuilder.setContentIntent(contentIntent);
                    mNotifyManager.notify(id, mBuilder.build());
                }catch (Exception e){
                    // The copy error's message is kept unless closing fails as well, for example
                    // when a stream is still null because opening it threw; in that case the close
                    // error's message is shown.
                    String message = e.getMessage();
                    try {
                        // closing streams after a failed copy
                        input.close();
                        output.close();
                    } catch (Exception closeError) {
                        message = closeError.getMessage();
                    }
                    Toast.makeText(context,"dfgfd "+message,Toast.LENGTH_SHORT).show();
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable e, File errorResponse)
            {
                // Both the partial destination file and the temp response are only marked for
                // deletion when the JVM exits.
                if(myFile.isFile()){
                    myFile.deleteOnExit();
                }
                errorResponse.deleteOnExit();
            }
            @Override
            public void onProgress(int bytesWritten, int totalSize) {
                super.onProgress(bytesWritten, totalSize);

                // Multiplying by 100L works in long so large sizes can't overflow int; e.g.
                // 30,000,000 bytes × 100 exceeds 2,147,483,647, and 512 of 2048 bytes gives 25.
                int progress=(int)((bytesWritten*100L)/totalSize);

                // Notification errors are swallowed so they can't interrupt the download.
                try {
                    mBuilder.setProgress(100, progress, false);
                    mNotifyManager.notify(id, mBuilder.build());
                }catch (Exception e){

                }

            }
        });
    }

    /**
     * Canonical paths resolve ".." segments and symlinks, so a name like "../x.pdf" resolves
     * outside the base folder and is rejected.
     */
    private boolean isInsideLibraryFolder(File file) {
        try {
            String basePath = new File(AppConfig.FOLDER_APP_LIBRARY).getCanonicalPath();
            // The trailing separator stops a sibling folder that shares the prefix from passing;
            // e.g. base "/a/lib" would otherwise accept "/a/library/x.pdf".
            if (!basePath.endsWith(File.separator)) {
                basePath = basePath + File.separator;
            }
            return file.getCanonicalPath().startsWith(basePath);
        } catch (IOException e) {
            // If either path can't be resolved, the file counts as outside the folder.
            return false;
        }
    }
}
