/*
 * Lists Legal documents as numbered rows. On tap, it downloads the document's PDF with
 * AsyncHttpClient, reports progress in a system notification, and copies the result into the app's
 * legal folder. The notification id is the document id, so the progress, completion and failure
 * updates for one document replace each other instead of stacking. On success the notification
 * gets a tap action that opens the copied file through an ACTION_VIEW intent typed
 * application/pdf. The handler downloads into its own file first, and onSuccess copies that file
 * to FOLDER_APP_LEGAL plus the pdf name.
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
import android.widget.TextView;

import com.solritro.www.solritro.R;
import com.solritro.www.solritro.app.AppConfig;
import com.solritro.www.solritro.data.Legal;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.FileAsyncHttpResponseHandler;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

import org.apache.http.Header;

public class LegalAdapter extends RecyclerView.Adapter<LegalAdapter.myViewHolder>{
    private final LayoutInflater inflater;
    private List<Legal> legalDocs;
    private Context context;
    Typeface typeface;

    public LegalAdapter(Context context, List<Legal> legalDocs){
        inflater= LayoutInflater.from(context);
        this.legalDocs=legalDocs;
        this.context=context;
        typeface =   Typeface.createFromAsset(context.getAssets(), "fonts/NexaBold.otf");
    }

    @Override
    public LegalAdapter.myViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.legal_row, parent, false);
        myViewHolder holder=new myViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(LegalAdapter.myViewHolder holder, int position) {
        final Legal legal= legalDocs.get(position);
        // Example: id "3" with name "Privacy" shows "3. Privacy".
        holder._name.setText(legal.getId()+". "+legal.getName());
		holder._name.setTypeface(typeface);

        holder._name.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v){
                // A non-numeric id throws NumberFormatException on tap, before any download
                // starts.
                final int id = Integer.parseInt(legal.getId());
                final NotificationManager mNotifyManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                final NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context);
                mBuilder.setContentTitle("Download")
                        .setContentText("Download in progress")
                        .setSmallIcon(R.drawable.ic_file_download_white);

                AsyncHttpClient client =new AsyncHttpClient();
                final String path= AppConfig.FOLDER_APP_LEGAL + legal.getPdf();
                final File myFile = new File(path);
                // Creates any missing parent folders; the boolean result is not checked.
                myFile.getParentFile().mkdirs();
                // The handler writes the response body to a file of its own and hands that File to
                // onSuccess.
                client.get(AppConfig.URL_LEGAL_PDF + legal.getPdf(), new FileAsyncHttpResponseHandler(context){
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, File file){
                        InputStream inputStream = null;
                        OutputStream output = null;
                        try{
                            inputStream = new FileInputStream(file);
                            output = new FileOutputStream(myFile);
                            // Copies in 1024-byte chunks until read signals end of stream.
                            byte[] buffer = new byte[1024];
                            int length;
                            while ((length = inputStream.read(buffer)) > 0) {
                                output.write(buffer, 0, length);
                            }
                        }catch (Exception e){
                            // copy failed: close what was opened and say so in the notice
                            try{
                                inputStream.close();
                                output.close();
                            }catch (Exception e1){

                            }
                            mBuilder.setContentText("Download failed").setProgress(0, 0, false);
                            mNotifyManager.notify(id, mBuilder.build());
                            // Returning here skips the completion notice and the open action.
                            return;
                        }
                        // The completion notice and open action are posted only if both streams
                        // close without error.
                        try{
                            inputStream.close();
                            output.close();
                            mBuilder.setContentText("Download complete");
                            mBuilder.setProgress(0, 0, false);
                            Intent intent = new Intent();
                            intent.setAction(Intent.ACTION_VIEW);
                            intent.setDataAndType(Uri.fromFile(myFile), "application/pdf");
                            // Every document uses request code 0, but the intents differ by their
                            // file Uri, so each notification keeps its own target.
                            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, 0);
                            mBuilder.setContentIntent(pendingIntent);
                            mNotifyManager.notify(id, mBuilder.build());
                        }catch (Exception e){

                        }

                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable e, File file){
                        // Both files are only marked for deletion when the process exits; nothing
                        // is removed now and no failure notice is posted.
                        if(myFile.isFile()){
                            myFile.deleteOnExit();
                        }
                        file.deleteOnExit();
                    }

                    @Override
                    public void onProgress(int bytesWritten, int totalSize) {
                        super.onProgress(bytesWritten, totalSize);
                        // The multiplication is done in long so that large sizes cannot overflow
                        // int. Example: 512000 of 1024000 bytes gives 50. An unknown total (zero
                        // or negative) gives 0.
                        int progress = totalSize > 0 ? (int)(bytesWritten*100L/totalSize) : 0;
                        try {
                            mBuilder.setProgress(100, progress, false);
                            mNotifyManager.notify(id, mBuilder.build());
                        }catch (Exception e){

                        }

                    }
                });
            }
        });
    }

    @Override
    public int getItemCount() {
        return legalDocs.size();
    }

    /**
     * Holds the single title view, found once per inflated legal_row.
     */
    public class myViewHolder extends RecyclerView.ViewHolder{
        TextView _name;
        public myViewHolder(View itemView) {
            super(itemView);
            _name=(TextView) itemView.findViewById(R.id.text_name);
        }
    }

}
