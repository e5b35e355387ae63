/*
 * Lists contacts as targets for forwarding a set of chat messages, showing each contact's name,
 * stored chat status and profile photo. Tapping a row's name or status stores every message as a
 * new queued chat for that contact through SQLiteHandler.addChat with status "MESSAGE_INQUEUE". It
 * then opens ChatRoomActivity for that contact and finishes the activity that hosts the list.
 */
package com.solritro.www.solritro.helper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.solritro.www.solritro.R;
import com.solritro.www.solritro.activity.ChatRoomActivity;
import com.solritro.www.solritro.app.AppConfig;
import com.solritro.www.solritro.data.ChatMessage;
import com.solritro.www.solritro.data.Contact;

import java.util.ArrayList;
import java.util.List;

public class ChatForwardAdapter extends RecyclerView.Adapter<ChatForwardAdapter.ContactHolder> {

    private Context mContext;
    public ImageLoader imageLoader;
    private ArrayList<ChatMessage> messages;

    private Cursor cursor;
    private SessionManager sessionManager;
    /**
     * The logged-in user's uid from SessionManager, stored as the sender of every forwarded
     * message.
     */
    private String my_uid;
    private SQLiteHandler sqLiteHandler;

    List<Contact> contacts;


    //Constructor
    public ChatForwardAdapter(Context mContext, List<Contact> contacts, ArrayList<ChatMessage> messages) {
        this.mContext = mContext;
        this.contacts = contacts;
        this.imageLoader = new ImageLoader(mContext);
        this.messages = messages;
        sessionManager = new SessionManager(this.mContext);
        sqLiteHandler = SQLiteHandler.getInstance(mContext);
        my_uid = sessionManager.getProfileUuid();
    }


    @Override
    public ContactHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.contact_rows, parent, false);
        ContactHolder viewHolder = new ContactHolder(view);
        return viewHolder;
    }

    @Override
    public int getItemCount() {
        return contacts.size();
    }

    @Override
    public void onBindViewHolder(ContactHolder holder, int position) {
        final Contact contact = contacts.get(position);
        String number = contact.getPhoneNumber();
        String name = contact.getName();
        String uid = contact.getUid();
        String chat_category = "PERSONAL";
        // A group is recognised only by the exact placeholder phone number "This is a Group";
        // every other contact is treated as personal.
        if(contact.getPhoneNumber().equals("This is a Group")) {
            chat_category = "GROUP";
        }
        final String category = chat_category;
        String chatStatusText = sqLiteHandler.getChatStatusText(uid,category);
        // The default profile status fills in only for personal chats; a group with no stored
        // status text keeps a null or empty status line.
        if((chatStatusText==null||chatStatusText.equals("")) && category.equals("PERSONAL")) {
            chatStatusText = mContext.getResources().getString(R.string.default_profile_status);
        }
        final String statusText = chatStatusText;
        holder._title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    for (ChatMessage chat : messages){
                        // One queued chat row is added per message, in list order, copying only
                        // the type and message text. An empty message list adds nothing and simply
                        // opens the chat room.
                        sqLiteHandler.addChat(-1,my_uid,uid,"",chat.getType(),chat.getMessage(),"MESSAGE_INQUEUE","",category,uid,sessionManager.getProfilePhone());
                    }
                    Intent chatUserIntent = new Intent(mContext, ChatRoomActivity.class);
                    chatUserIntent.putExtra("Contact", contact);
                    v.getContext().startActivity(chatUserIntent);
                    ((Activity) v.getContext()).finish();
                } catch (Exception ignored) {

                }
            }
        });
        // The status line runs the same forwarding steps as the title, so tapping either part of
        // the row forwards the messages.
        holder._status.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    for (ChatMessage chat : messages){
                        sqLiteHandler.addChat(-1,my_uid,uid,"",chat.getType(),chat.getMessage(),"MESSAGE_INQUEUE","",category,uid,sessionManager.getProfilePhone());
                    }
                    Intent chatUserIntent = new Intent(mContext, ChatRoomActivity.class);
                    chatUserIntent.putExtra("Contact", contact);
                    v.getContext().startActivity(chatUserIntent);
                    ((Activity) v.getContext()).finish();
                } catch (Exception ignored) {

                }
            }
        });

        holder._status.setText(statusText);
        holder._title.setText(name);
        // The profile photo URL is the base URL plus the contact uid plus ".jpg", with a "grp"
        // prefix for a group, as in the chat list.
        imageLoader.DisplayImage(AppConfig.URL_PROFILE_PHOTO_URL + (category.equals("GROUP") ? "grp" : "") + uid + ".jpg", holder._imgview);
    }


    /**
     * Holds the row's photo, title and status views, found once when the row is inflated, so
     * binding does not search the layout again.
     */
    public static class ContactHolder extends RecyclerView.ViewHolder {
        ImageView _imgview;
        TextView _title, _status;

        public ContactHolder(View itemView) {
            super(itemView);
            _imgview = (ImageView) itemView.findViewById(R.id.img);
            _title = (TextView) itemView.findViewById(R.id.txttitle);
            _status = (TextView) itemView.findViewById(R.id.txtdesc);
        }
    }

}
