/*
 * Takes content shared into the app from other apps and hands it to ChatForward as a list of chat
 * messages. onCreate picks a handler from the intent action and MIME type, then finishes at once,
 * so this activity never stays on screen. Shared text becomes one TEXT message. Each shared image
 * or video stream is copied byte by byte into the app's image or video folder under a
 * timestamp-prefixed name and becomes an IMAGE or VIDEO message. The media handlers collect these
 * messages in the shared messageListForward field and pass it under the "Message_LIST" extra.
 */
package com.solritro.www.solritro.activity;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.OpenableColumns;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.util.Log;

import com.solritro.www.solritro.R;
import com.solritro.www.solritro.app.AppConfig;
import com.solritro.www.solritro.data.ChatMessage;
import com.solritro.www.solritro.data.Contact;
import com.solritro.www.solritro.helper.ChatForwardAdapter;
import com.solritro.www.solritro.helper.SQLiteHandler;
import com.solritro.www.solritro.helper.SessionManager;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;

public class DoShare extends AppCompatActivity {

    /**
     * Holds the messages built by the media handlers and is passed whole to ChatForward. It is
     * recreated in each onCreate, so a new share never carries items from an earlier one.
     */
    private ArrayList messageListForward;
    private ChatForwardAdapter adapter;
    private RecyclerView recyclerView;
    private ArrayList<Contact> memberList;
    private SQLiteHandler sqLiteHandler;
    /**
     * Supplies the profile phone stored on every message and the profile uuid used for text
     * messages.
     */
    private SessionManager session;
    /**
     * Category stamped on every message built here; onCreate sets it before any handler reads it.
     */
    private String category;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.template);

        messageListForward=new ArrayList();
        Intent intent = getIntent();

        session = new SessionManager(this);
        String action = intent.getAction();
        String type = intent.getType();
        category="PERSONAL";
        Log.e("DoShare","Iside create "+type+"");
        // The null check on type guards the startsWith calls below. Any other action, or a type no
        // branch matches, reaches finish() without launching anything.
        if (Intent.ACTION_SEND.equals(action) && type != null) {
            // Only the exact type "text/plain" is treated as text; other text types such as
            // "text/html" fall through unhandled.
            if ("text/plain".equals(type)) {
                handleSendText(intent); // Handle text being sent
            } else if (type.startsWith("image/")) {
                handleSendImage(intent); // Handle single image being sent
            }else if (type.startsWith("video/")) {
                handleSendVideo(intent); // Handle single video being sent
            }
        } else if (Intent.ACTION_SEND_MULTIPLE.equals(action) && type != null) {
            if (type.startsWith("image/")) {
                handleSendMultipleImages(intent); // Handle multiple images being sent
            }else if (type.startsWith("video/")) {
                handleSendMultileVideo(intent); // Handle multiple videos being sent
            }
        }
        // Runs right after the handler returns. Any ChatForward already started by the handler
        // keeps running after this activity closes.
        finish();

    }

    /**
     * Strips any directory part from a provider-supplied display name so the copy lands directly
     * in the app folder, e.g. "a/b/photo.jpg" becomes "photo.jpg". A null name stays null, and
     * concatenating it later yields the text "null".
     */
    private static String baseName(String displayName) {
        return displayName == null ? null : new File(displayName).getName();
    }

    /**
     * Wraps the shared text in a one-element list built locally rather than in messageListForward,
     * then opens ChatForward with it. A missing EXTRA_TEXT launches nothing.
     */
    void handleSendText(Intent intent) {
        String sharedText = intent.getStringExtra(Intent.EXTRA_TEXT);
        if (sharedText != null) {
            ArrayList messageList = new ArrayList();
            // Unlike the media messages, which pass "" in this slot, the text message carries the
            // sender's profile uuid.
            ChatMessage message = new ChatMessage(false, sharedText, "", "", "TEXT", "", session.getProfileUuid(),"", "-100",category,session.getProfilePhone());
            messageList.add(message);
            if (messageList.size() > 0) {
                Intent cht = new Intent(getApplicationContext(), ChatForward.class);
                cht.putExtra("Message_LIST", messageList);
                startActivity(cht);

            }
       }
    }

    /**
     * Copies one shared image into AppConfig.FOLDER_APP_IMAGE, adds an IMAGE message to
     * messageListForward and opens ChatForward. If the descriptor cannot be opened or is invalid,
     * nothing is copied or launched.
     */
    void handleSendImage(Intent intent) {
        Uri imageUri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
        if (imageUri != null) {
            FileDescriptor fileDescriptor = null;
            try {
                    // An open failure is only logged; a null fileDescriptor copies nothing.
                    fileDescriptor = getContentResolver().openFileDescriptor(imageUri, "r").getFileDescriptor();
                } catch (Exception e) {
                    Log.e("DoShare",e.getMessage());
                }

            // The provider's metadata row supplies the display name used for the local file.
            // moveToFirst must run before getString can read the row.
            Cursor returnCursor =getContentResolver().query(imageUri, null, null, null, null);
            int nameIndex = returnCursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
            int sizeIndex = returnCursor.getColumnIndex(OpenableColumns.SIZE);
            returnCursor.moveToFirst();


            if(fileDescriptor != null && fileDescriptor.valid()) {
                // getTimeInMillis returns epoch milliseconds whatever the calendar's zone, so the
                // prefix separates copies made at different milliseconds. For example, a time of
                // "12345" and the name "photo.jpg" give "12345photo.jpg".
                String Time = "" + Calendar.getInstance(TimeZone.getTimeZone("GMT+1:00")).getTimeInMillis();
                String filename=Time + baseName(returnCursor.getString(nameIndex));
                try {
                    Log.e("DoShare",filename);
                    File file = new File(AppConfig.FOLDER_APP_IMAGE + filename);
                    // Creates the image folder if it does not exist yet; otherwise
                    // FileOutputStream could not create the file.
                    file.getParentFile().mkdirs();
                    InputStream inStream = null;
                    OutputStream outStream = null;
                    try {
                        inStream = new FileInputStream(fileDescriptor);
                        outStream = new FileOutputStream(file);
                        byte[] buffer = new byte[1024];
                        int length;
                        // Reads at most 1024 bytes per pass and writes exactly the count read. The
                        // loop stops once read returns -1 at end of stream.
                        while ((length = inStream.read(buffer)) > 0) {
                            outStream.write(buffer, 0, length);
                        }

                    } catch(Exception e){
                        Log.e("DoShare copy e",e.getMessage());
                        if (outStream != null) {
                            outStream.close();
                        }
                        if (inStream != null) {
                            inStream.close();
                        }
                    }

                    // The message text is the generated file name only, not the full path, with
                    // type IMAGE.
                    messageListForward.add(new ChatMessage(false, filename, "", "", "IMAGE", "", "","", "-100",category,session.getProfilePhone()));
                    } catch (IOException e) {
                        Log.e("DoS ..",e.getMessage());
                    }
                if (messageListForward.size() > 0) {
                    Log.e("anoop",messageListForward.size()+"");
                    Intent cht = new Intent(getApplicationContext(), ChatForward.class);
                    cht.putExtra("Message_LIST", messageListForward);
                    startActivity(cht);

                }
            }

        }
    }

    /**
     * Copies each shared image the same way as handleSendImage. Null URIs and URIs whose
     * descriptor fails to open are skipped silently, and the rest are still processed.
     */
    void handleSendMultipleImages(Intent intent) {
        ArrayList<Uri> imageUris = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        if (imageUris != null) {
            for (Uri imageUri : imageUris) {

                if(imageUri!=null) {
                    FileDescriptor fileDescriptor = null;
                    try {
                        fileDescriptor = getContentResolver().openFileDescriptor(imageUri, "r").getFileDescriptor();
                    } catch (Exception e) {

                    }
                    Cursor returnCursor = getContentResolver().query(imageUri, null, null, null, null);
                    int nameIndex = returnCursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                    int sizeIndex = returnCursor.getColumnIndex(OpenableColumns.SIZE);
                    returnCursor.moveToFirst();
                    if (fileDescriptor != null && fileDescriptor.valid()) {

                        // Each item takes its own timestamp, so names from different milliseconds
                        // differ even when display names repeat.
                        String Time = "" + Calendar.getInstance(TimeZone.getTimeZone("GMT+1:00")).getTimeInMillis();
                        try {

                            String filename = Time + baseName(returnCursor.getString(nameIndex));

                            File file = new File(AppConfig.FOLDER_APP_IMAGE + filename);
                            file.getParentFile().mkdirs();
                            InputStream inStream = null;
                            OutputStream outStream = null;
                            try {

                                inStream = new FileInputStream(fileDescriptor);
                                outStream = new FileOutputStream(file);
                                byte[] buffer = new byte[1024];
                                int length;
                                while ((length = inStream.read(buffer)) > 0) {
                                    outStream.write(buffer, 0, length);
                                }
                            } catch (Exception e) {
                                if (outStream != null) {
                                    outStream.close();
                                }
                                if (inStream != null) {
                                    inStream.close();
                                }
                            }
                            messageListForward.add(new ChatMessage(false, filename, "", "", "IMAGE", "", "","", "-100",category,session.getProfilePhone()));
                        } catch (IOException e) {
                            Log.e("DoS ..", e.getMessage());
                        }
                    }

                }
            }
            // ChatForward is started once after the loop with every item collected. If no item was
            // copied, nothing is launched.
            if (messageListForward.size() > 0) {
                Intent cht = new Intent(getApplicationContext(), ChatForward.class);
                cht.putExtra("Message_LIST", messageListForward);
                startActivity(cht);

            }
        }
    }


    /**
     * Same flow as handleSendImage, but the copy goes to AppConfig.FOLDER_APP_VIDEO and the
     * message type is VIDEO. Open failures are ignored without logging.
     */
    void handleSendVideo(Intent intent) {
        Uri videoUri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
        if (videoUri != null) {
            FileDescriptor fileDescriptor=null;
            try {
                fileDescriptor = getContentResolver().openFileDescriptor(videoUri, "r").getFileDescriptor();
            }catch (Exception e){

            }
            Cursor returnCursor =  getContentResolver().query(videoUri, null, null, null, null);
            int nameIndex = returnCursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
            int sizeIndex = returnCursor.getColumnIndex(OpenableColumns.SIZE);
            returnCursor.moveToFirst();
            if(fileDescriptor != null && fileDescriptor.valid()) {
                String Time = "" + Calendar.getInstance(TimeZone.getTimeZone("GMT+1:00")).getTimeInMillis();
                try {
                    String filename=Time + baseName(returnCursor.getString(nameIndex));
                    File file = new File(AppConfig.FOLDER_APP_VIDEO + filename);
                    // Creates the video folder before the output file is opened.
                    file.getParentFile().mkdirs();
                    InputStream inStream = null;
                    OutputStream outStream = null;
                    try {
                        inStream = new FileInputStream(fileDescriptor);
                        outStream = new FileOutputStream(file);
                        byte[] buffer = new byte[1024];
                        int length;
                        while ((length = inStream.read(buffer)) > 0) {
                            outStream.write(buffer, 0, length);
                        }
                    } catch (Exception e) {
                        if (outStream != null) {
                            outStream.close();
                        }
                        if (inStream != null) {
                            inStream.close();
                        }
                    }
                    // Added after the copy attempt even if it failed partway. An IOException from
                    // closing skips this line.
                    messageListForward.add(new ChatMessage(false, filename, "", "", "VIDEO", "", "","", "-100",category,session.getProfilePhone()));

                } catch (IOException e) {
                    Log.e("DoS ..",e.getMessage());
                }
                if (messageListForward.size() > 0) {
                    Intent cht = new Intent(getApplicationContext(), ChatForward.class);
                    cht.putExtra("Message_LIST", messageListForward);
                    startActivity(cht);

                }
            }

        }
    }

    /**
     * Loop version of handleSendVideo. Each valid URI is copied into the video folder, and one
     * ChatForward launch carries all collected VIDEO messages.
     */
    void handleSendMultileVideo(Intent intent){
        ArrayList<Uri> videoUris = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        if (videoUris != null) {
            for (Uri videoUri : videoUris) {
                if (videoUri != null) {
                    FileDescriptor fileDescriptor=null;
                    try {
                        fileDescriptor = getContentResolver().openFileDescriptor(videoUri, "r").getFileDescriptor();
                    }catch (Exception e){

                    }
                    Cursor returnCursor = getContentResolver().query(videoUri, null, null, null, null);
                    int nameIndex = returnCursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                    int sizeIndex = returnCursor.getColumnIndex(OpenableColumns.SIZE);
                    returnCursor.moveToFirst();

                    if (fileDescriptor != null && fileDescriptor.valid()) {

                        String Time = "" + Calendar.getInstance(TimeZone.getTimeZone("GMT+1:00")).getTimeInMillis();
                        try {
                            String filename = Time + baseName(returnCursor.getString(nameIndex));

                            File file = new File(AppConfig.FOLDER_APP_VIDEO + filename);
                            file.getParentFile().mkdirs();
                            InputStream inStream = null;
                            OutputStream outStream = null;
                            try {
                                inStream = new FileInputStream(fileDescriptor);
                                outStream = new FileOutputStream(file);
                                byte[] buffer = new byte[1024];
                                int length;
                                while ((length = inStream.read(buffer)) > 0) {
                                    outStream.write(buffer, 0, length);
                                }
                            } catch (Exception e) {
                                if (outStream != null) {
                                    outStream.close();
                                }
                                if (inStream != null) {
                                    inStream.close();
                                }
                            }
                            messageListForward.add(new ChatMessage(false, filename, "", "", "VIDEO", "", "","", "-100",category,session.getProfilePhone()));
                        } catch (IOException e) {
                            Log.e("DoS ..",e.getMessage());
                        }
                    }

                }
            }

            // Launches only if at least one video produced a message.
            if (messageListForward.size() > 0) {
                Log.e("anoop",messageListForward.size()+"");
                Intent cht = new Intent(getApplicationContext(), ChatForward.class);
                cht.putExtra("Message_LIST", messageListForward);
                startActivity(cht);

            }

        }
    }




}
