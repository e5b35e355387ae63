/*
 * Synchronises chat data with the server in the background, either when started directly or when
 * run as a scheduled GCM task. onStartCommand picks between sending only locally pending messages
 * (caller CHAT_ROOM_TEXT_INIT) and a full pass. onRunTask runs the full pass for the two
 * SplashScreen task tags. The full pass, makeOperations, fetches new groups, fetches waiting
 * messages, sends pending messages, then purges chats in the bin, and the failure of one step does
 * not stop the rest. The two fetches only queue Volley requests, so their stores, notifications
 * and local broadcasts happen after makeOperations has returned.
 */
package com.solritro.www.solritro.service;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.solritro.www.solritro.R;
import com.solritro.www.solritro.activity.MainActivity;
import com.solritro.www.solritro.activity.SplashScreen;
import com.solritro.www.solritro.app.AppConfig;
import com.solritro.www.solritro.app.AppController;
import com.solritro.www.solritro.data.MemberChat;
import com.solritro.www.solritro.helper.SQLiteHandler;
import com.solritro.www.solritro.helper.SessionManager;
import com.solritro.www.solritro.helper.Utils;
import com.google.android.gms.gcm.GcmNetworkManager;
import com.google.android.gms.gcm.GcmTaskService;
import com.google.android.gms.gcm.TaskParams;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NetworkActivated extends GcmTaskService {
    /**
     * Action strings are prefixed with the class name, so receivers registered with
     * LocalBroadcastManager match only this service's events.
     */
    public static String PROGRESS_UPDATE_NEW_MESSAGE_ACTION = NetworkActivated.class.getName() + ".new_message_reached";
    public static String PROGRESS_UPDATE_COMPLETE_MESSAGE_ACTION = NetworkActivated.class.getName() + ".message_delivered";
    /**
     * Assigned in getWaitingMessages before that method's request is queued, so the response
     * listener always finds it set.
     */
    private LocalBroadcastManager mBroadcastManager;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Bundle extras = intent.getExtras();
        // A missing extras bundle runs the full pass.
        if(extras != null)
            try {
                // With no "caller" extra, getString returns null and equals throws, so the catch
                // runs the full sync. Any caller other than CHAT_ROOM_TEXT_INIT runs it too.
                if(extras.getString("caller").equals("CHAT_ROOM_TEXT_INIT")){
                    sendWaitingMessages();
                }else{
                    makeOperations();
                }
            }catch (Exception e){
                makeOperations();
            }
        else{
            makeOperations();
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public int onRunTask(TaskParams taskParams) {
        // Both known tags run the same full pass and report success at once, even though the
        // fetches are still queued. Any other tag reports failure.
        String tag = taskParams.getTag();
        switch (tag) {
            case SplashScreen.TASK_TAG_WIFIORNET:
                makeOperations();
                return GcmNetworkManager.RESULT_SUCCESS;
            case SplashScreen.TASK_TAG_PERIODIC:
                makeOperations();
                return GcmNetworkManager.RESULT_SUCCESS;
            default:
                return GcmNetworkManager.RESULT_FAILURE;
        }
    }
    private void makeOperations(){
        // Each step is bracketed by the AppController syncing flags. For the two fetches, the
        // bracket covers only queuing the request, not its reply.
        AppController.setActivitySincingStart();
        // Each step swallows its own exception, so the next step still runs.
        try{getWaitingGroups();}catch (Exception e){}
        AppController.setActivitySincingOver();
        AppController.setActivitySincingStart();
        try{getWaitingMessages();}catch (Exception e){}
        AppController.setActivitySincingOver();
        AppController.setActivitySincingStart();
        try{sendWaitingMessages();}catch (Exception e){}
        AppController.setActivitySincingOver();
        try{
            // stopSelf shares cleanBin's try, but cleanBin catches its own exceptions, so the stop
            // is reached.
            cleanBin();
            stopSelf();
        }catch (Exception e){}
    }

    private void sendWaitingMessages(){
        final Context context = getApplicationContext();
        final SessionManager session = new SessionManager(context);
        final SQLiteHandler db = SQLiteHandler.getInstance(context);

        try {
            // Reads the messages this user has written that are still pending.
            ArrayList<MemberChat> chats = db.getPendingMessages(session.getProfileUuid());
            Log.e("ChatSync","size is " + chats.size());
            if(chats.size() > 0){
                // Pending messages are sent in the order they were written.
                for (int i = 0; i < chats.size(); i++) {
                    MemberChat chat = chats.get(i);
                    // The chat type is mapped to a case number. Only "TEXT" maps to 0; every other
                    // type keeps -1 and is skipped, so it remains pending.
                    int pos = -1;
                    String type = chat.getType();
                    switch (type) {
                        case "TEXT":
                            pos = 0;
                            break;
                    }
                    switch (pos) {
                        case 0: //text
                            // Hands the message's ids, parties, content, category and phone,
                            // together with the db and context, to Utils.sendChatText, which
                            // performs the actual send.
                            Utils.sendChatText(
                                    chat.getChat_id(),
                                    chat.getSender(),
                                    chat.getReceiver(),
                                    chat.getContent(),chat.getCategory(),db,context,chat.getPhone());
                            break;
                    }
                }
            }
        } catch (Exception e) {
            Log.e("ChatSync",e.getMessage());
        }

    }

    private void getWaitingMessages(){
        final Context context = getApplicationContext();
        final SessionManager session = new SessionManager(context);
        final SQLiteHandler db = SQLiteHandler.getInstance(context);
        mBroadcastManager = LocalBroadcastManager.getInstance(this);

        // Tag used to cancel the request
        String tag_string_req = "GET_WAITING_CHAT_ITEMS";
        StringRequest strReq = new StringRequest(Request.Method.POST,
                AppConfig.URL_GET_WAITING_CHAT, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jObj = new JSONObject(response);

                    // The reply must contain a "chatroom_items" array. Without one, the
                    // JSONException is caught and nothing is stored.
                    JSONArray chatroom_items = jObj.getJSONArray("chatroom_items");
                    String id,sender,receiver,content,type,time,delivery_status,category,group_number,phone;
                    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    for (int i = 0; i < chatroom_items.length(); i++) {
                        JSONObject objectedItem = chatroom_items.getJSONObject(i);

                        id = objectedItem.getString("id");
                        sender = objectedItem.getString("sender");
                        receiver= objectedItem.getString("receiver");
                        content= objectedItem.getString("content");
                        type= objectedItem.getString("type");
                        time= objectedItem.getString("time");
                        delivery_status= objectedItem.getString("delivery_status");
                        phone = objectedItem.getString("phone");
                        category = objectedItem.getString("category");
                        group_number = objectedItem.getString("group_number");
                        phone = objectedItem.getString("phone");

                        // A group message whose group is not stored yet triggers another group
                        // fetch. That fetch is only queued, so the message is stored now, before
                        // its group row arrives.
                        if(category.equals("GROUP") && (!db.isGroupExists(group_number))){
                            getWaitingGroups();
                        }
                        // Checking the server id keeps an item that the server returns again on a
                        // later poll from being stored or notified twice.
                        if(!db.isChatExists(id)){
                            // The message is stored as MESSAGE_RECEIVER_ONHOLD, and the same
                            // status is reported back through Utils.update_message_status.
                            db.addChat(Integer.parseInt(id),
                                    sender,receiver,phone,type,content,  "MESSAGE_RECEIVER_ONHOLD","" + time,category,group_number,phone);
                            Utils.update_message_status(
                                    sender,receiver,id, "MESSAGE_RECEIVER_ONHOLD"
                            );
                            // Worked example: a message of type "IMAGE" gives the text "You have
                            // new image message".
                            sendNotification("solritro new message","You have new " + type.toLowerCase() + " message");
                            try {
                                Intent localIntent = new Intent();
                                localIntent.setAction(PROGRESS_UPDATE_NEW_MESSAGE_ACTION);
                                // Receivers registered for this action are told to reload. A
                                // failure here is swallowed, so the loop moves on to the next
                                // item.
                                mBroadcastManager.sendBroadcast(localIntent);
                            }catch (Exception e){}
                        }

                    }

                } catch (JSONException e) {
                    // JSON error
                }

            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

            }
        }) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                // Asks only for items whose receiver is the signed-in user's uuid.
                params.put("receiver",session.getProfileUuid());
                return params;
            }

        };

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(strReq, tag_string_req);
    }




    private void cleanBin(){
        final Context context = getApplicationContext();
        final SessionManager session = new SessionManager(context);
        final SQLiteHandler db = SQLiteHandler.getInstance(context);
        try {
            String type;
            // Bin items are walked from the last to the first.
            ArrayList<MemberChat> chats = db.getBinItems();
            if(chats.size() > 0){
                for (int i = chats.size() -1 ; i >= 0; i--) {
                    MemberChat chat = chats.get(i);
                    int pos = -1;
                    String file_path="";
                    type = chat.getType();

                    // An IMAGE path is built under the image folder and a VIDEO path under the
                    // video folder. Any other type keeps file_path empty, so no media file is
                    // named.
                    switch (type) {
                        case "IMAGE":
                            pos = 0;
                            break;
                        case "VIDEO":
                            pos = 1;
                            break;
                    }
                    switch (pos) {
                        case 0: //image
                            file_path = AppConfig.FOLDER_APP_IMAGE + chat.getContent();
                            break;

                        case 1: //video
                            file_path = AppConfig.FOLDER_APP_VIDEO + chat.getContent();
                            break;
                    }

                    // The local file is deleted only when the count that isFileNeedMore returns
                    // for this content is at most 1.
                    if(db.isFileNeedMore(chat.getContent()) <= 1){
                        //delete it
                        File localTempLocation = new File(file_path);
                        localTempLocation.delete();
                    }

                    // When this user was the receiver, deletion goes through Utils.deleteChat with
                    // the server message id; a chat this user sent is only cleared from the local
                    // bin.
                    if(chat.getReceiver().equals(session.getProfileUuid())){
                        Utils.deleteChat(session.getProfileUuid(),chat.getMessage_id(),chat.getChat_id(),db);
                    }else{
                        //delete own chat
                        db.cleanChatBin(chat.getChat_id());
                    }
                }
            }
        }catch (Exception e){}
    }

    public void initChannels(Context context) {
        // Notification channels exist only from API 26 on, so older devices return early.
        if (Build.VERSION.SDK_INT < 26) {
            return;
        }
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // The id "default" must match the channel id given to the builder in sendNotification.
        // Creating a channel whose id already exists does not add a second channel.
        NotificationChannel channel = new NotificationChannel("default",
                "Channel name",
                NotificationManager.IMPORTANCE_DEFAULT);
        channel.setDescription("Channel description");
        notificationManager.createNotificationChannel(channel);
    }
    private void sendNotification(String title, String messageBody) {
        try {
            Intent intent = new Intent(this, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // Request code 0 with FLAG_UPDATE_CURRENT makes every notification reuse one
            // PendingIntent, and each tap opens MainActivity with CLEAR_TOP.
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT);

            Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            Context context = getApplicationContext();
            initChannels(context);
            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context,"default")
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setContentTitle(title)
                    .setContentText(title + ", " + messageBody)
                    .setAutoCancel(true)
                    .setSound(defaultSoundUri)
                    .setLights(Color.RED, 3000, 3000)
                    .setContentIntent(pendingIntent);

            NotificationManager notificationManager =
                    (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

            // Every message uses the fixed id 101, so each new-message notification replaces the
            // previous one instead of stacking.
            notificationManager.notify(101 /* ID of notification */, notificationBuilder.build());

        }catch (Exception e){

        }
    }

    private void getWaitingGroups(){
        final Context context = getApplicationContext();
        final SessionManager session = new SessionManager(context);
        final SQLiteHandler db = SQLiteHandler.getInstance(context);

        // Tag used to cancel the request
        String tag_string_req = "GET_WAITING_GROUP_ITEMS";
        StringRequest strReq = new StringRequest(Request.Method.POST,
                AppConfig.URL_GET_WAITING_GROUP, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jObj = new JSONObject(response);

                    // The reply must contain a "group_items" array; otherwise the exception is
                    // caught and printed and nothing is stored.
                    JSONArray group_items = jObj.getJSONArray("group_items");
                    String id,name,creator;
                    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    for (int i = 0; i < group_items.length(); i++) {
                        JSONObject objectedItem = group_items.getJSONObject(i);
                        id = objectedItem.getString("id");
                        name= objectedItem.getString("name");
                        creator= objectedItem.getString("creator_id");
                        // Only groups whose id is not already stored are added, so repeated polls
                        // do not create duplicate group rows.
                        if(!db.isGroupExists(id))
                            db.addGroup(name,id,creator);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

            }
        }) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                // Asks for groups waiting for the signed-in user's uuid.
                params.put("receiver",session.getProfileUuid());
                return params;
            }

        };

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(strReq, tag_string_req);
    }

}
