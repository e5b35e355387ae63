/*
 * Sends chat actions to the server through the app's shared Volley queue and updates the local
 * chat store when the server agrees. Each public method fills a parameter map and hands it to
 * post, whose listener runs only for a JSON reply with error false. Failed requests and unreadable
 * replies end with no callback, so the local rows stay as they were.
 */
package com.solritro.www.solritro.helper;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.solritro.www.solritro.app.AppConfig;
import com.solritro.www.solritro.app.AppController;
import com.solritro.www.solritro.service.NetworkActivated;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Chat calls to the server, each posted to its own endpoint.
 */
public class Utils {

    /** Posts the params; the listener gets the answer only when it says "error": false. */
    private static void post(String url, final Map<String, String> params, String tag, final Response.Listener<JSONObject> listener) {
        // Volley delivers this response on the main thread, so the database calls in the listeners
        // below run there too.
        StringRequest strReq = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jObj = new JSONObject(response);
                    // A reply without an error key makes getBoolean throw, which ends in the catch
                    // like any unreadable reply.
                    if (!jObj.getBoolean("error")) {
                        listener.onResponse(jObj);
                    }
                } catch (JSONException e) {
                    // not an answer
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        }) {
            // Volley calls getParams when it builds the form body, so the map is sent as POST
            // fields.
            @Override
            protected Map<String, String> getParams() {
                return params;
            }
        };
        AppController.getInstance().addToRequestQueue(strReq, tag);
    }

    /**
     * Sends a queued text. The server's message id is stored, the row becomes MESSAGE_DELIVERED
     * and an open chat room is told through the local broadcast with the "CHAT_ID".
     */
    public static void sendChatText(final String chatId, String sender, String receiver, String content, String category,
                                    final SQLiteHandler db, final Context context, String phone) {
        // The type is always TEXT here; the other values are sent as given.
        Map<String, String> params = new HashMap<String, String>();
        params.put("chatId", chatId);
        params.put("sender", sender);
        params.put("receiver", receiver);
        params.put("message", content);
        params.put("type", "TEXT");
        params.put("category", category);
        params.put("phone", phone);
        post(AppConfig.URL_SEND_CHAT_TEXT, params, "SEND_CHAT_TEXT", new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jObj) {
                try {
                    // If the reply has no message_id, getString throws first, so the id and status
                    // are left unchanged and no broadcast goes out.
                    db.updateChatMessageId(chatId, jObj.getString("message_id"));
                    db.updateDeliveryStatus("MESSAGE_DELIVERED", chatId);
                    // LocalBroadcastManager reaches only receivers in this app that are registered
                    // for this action.
                    Intent localIntent = new Intent(NetworkActivated.PROGRESS_UPDATE_COMPLETE_MESSAGE_ACTION);
                    // chatId must be a decimal integer, e.g. "17" goes out as 17; a
                    // NumberFormatException here is not a JSONException, so the catch below does
                    // not stop it.
                    localIntent.putExtra("CHAT_ID", Integer.parseInt(chatId));
                    LocalBroadcastManager.getInstance(context).sendBroadcast(localIntent);
                } catch (JSONException e) {
                    // no message id
                }
            }
        });
    }

    /** Tells the server the message reached this device. */
    public static void update_message_status(String sender, String receiver, String messageId, String status) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("sender", sender);
        params.put("receiver", receiver);
        params.put("message_id", messageId);
        params.put("status", status);
        // The reply is only checked for error; nothing local changes.
        post(AppConfig.URL_MESSAGE_RECEIVED, params, "MESSAGE_RECEIVED", new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jObj) {
            }
        });
    }

    /** Tells the server the message was seen; the row then leaves the unread count. */
    public static void update_message_status_viewed(String senderId, String receiverId, String messageId, final String chatId,
                                                    final SQLiteHandler db) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("sender", senderId);
        params.put("receiver", receiverId);
        params.put("message_id", messageId);
        post(AppConfig.URL_MESSAGE_VIEWED, params, "MESSAGE_VIEWED", new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jObj) {
                // Runs only after the server accepts; a failed call leaves the row's status as it
                // was.
                db.updateDeliveryStatus("MESSAGE_DELIVERED", chatId);
            }
        });
    }

    /** Deletes a received message on the server, then the binned row. */
    public static void deleteChat(String uid, String messageId, final String chatId, final SQLiteHandler db) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("uid", uid);
        params.put("message_id", messageId);
        post(AppConfig.URL_DELETE_CHAT, params, "DELETE_CHAT", new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jObj) {
                // The row is cleaned only after the server confirms the delete, so a failed call
                // leaves it in the bin.
                db.cleanChatBin(chatId);
            }
        });
    }
}
