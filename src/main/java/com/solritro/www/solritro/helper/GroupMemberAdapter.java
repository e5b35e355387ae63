/*
 * Binds a list of Contact records into RecyclerView rows, each showing a name, a status text, an
 * unread-message badge and a network photo. For each row the adapter builds a sender type of GROUP
 * or PERSONAL from the contact and passes it, with the uid, to SQLiteHandler for the stored status
 * and unread count. The same sender type also picks the photo URL. Tapping the name or the status
 * opens ChatRoomActivity with the Contact as an extra. Tapping the photo opens a dialog that
 * reuses the row's current image.
 */
package com.solritro.www.solritro.helper;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solritro.www.solritro.R;
import com.solritro.www.solritro.activity.ChatRoomActivity;
import com.solritro.www.solritro.app.AppConfig;
import com.solritro.www.solritro.data.Contact;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.OkHttpDownloader;
import com.squareup.picasso.Picasso;

import java.util.List;

public class GroupMemberAdapter extends RecyclerView.Adapter<GroupMemberAdapter.ContactHolder> {
    Context mContext;
    List<Contact> contacts;
    public ImageLoader imageLoader;
    private SQLiteHandler sqLiteHandler;
    private Typeface typeface;

    /**
     * Static, so all instances of this adapter share one loader, built from the Context of the
     * first adapter constructed.
     */
    private static Picasso picasso;

/**
 * The list is kept by reference, not copied, so callers change it in place. mContext must be an
 * Activity, because loadPhoto casts it to one to find the dialog root.
 */
public  GroupMemberAdapter(Context con,List<Contact> lst)
{

    this.mContext =con;
    this.contacts=lst;
    imageLoader = new ImageLoader(con);
    sqLiteHandler = SQLiteHandler.getInstance(this.mContext);
    typeface = Typeface.createFromAsset(con.getAssets(), "fonts/NexaBold.otf");
    // OkHttpDownloader's second argument is the disk cache size in bytes, so Integer.MAX_VALUE
    // leaves the cache with no practical cap. The loader is built once and shared by every adapter.
    if (picasso == null) {
        picasso = new Picasso.Builder(con).downloader(new OkHttpDownloader(con, Integer.MAX_VALUE)).build();
    }

}

    /**
     * Each new row inflates chat_recent_rows and wraps it in a ContactHolder, so binding never
     * repeats the view lookups.
     */
    @Override
    public ContactHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // create a new view
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.chat_recent_rows, parent, false);
        ContactHolder vh = new ContactHolder(v);
        return vh;
    }

    @Override
    public int getItemCount() {
        return contacts.size();
    }

    @Override
    public void onBindViewHolder(final ContactHolder holder, int position) {

        // This try covers only the work done during binding. If anything throws, a toast shows the
        // message, and the views not yet set keep whatever a recycled row held before.
        try {
            final Contact contact = contacts.get(position);
            contact.getPhoneNumber();
            final String name = contact.getName();
            final String id = contact.getUid();
            final String senderType;

            // A contact whose phone number is exactly this literal text is treated as a group. A
            // null phone number throws here and ends in the outer catch.
            if (contact.getPhoneNumber().equals("This is a Group"))
            {
                senderType = "GROUP";
            }
            else
            {
                senderType = "PERSONAL";
            }

            // STATUS OF USER
            String uStatus = sqLiteHandler.getChatStatusText(id, senderType);


            // A null, empty or whitespace-only status falls back to the default_profile_status
            // string resource.
            if (uStatus == null || uStatus.trim().equals("")) {
                uStatus = mContext.getResources().getString(R.string.default_profile_status);
            }

            // The listener is replaced on every bind and captures this position's contact, so a
            // recycled row never opens the contact it showed before.
            holder._title.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        Intent personalChat = new Intent(mContext, ChatRoomActivity.class);
                        personalChat.putExtra("Contact", contact);
                        view.getContext().startActivity(personalChat);
                    } catch (Exception e) {
                        Toast.makeText(mContext, "Error is " + e.getMessage(), Toast.LENGTH_SHORT).show();
                    }

                }
            });

            // The exception handling around this bind runs only at bind time. A failure from
            // startActivity inside this later click is not caught here.
            holder._status.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    Intent personalChat = new Intent(mContext, ChatRoomActivity.class);
                    personalChat.putExtra("Contact", contact);
                    view.getContext().startActivity(personalChat);

                }
            });

            holder._status.setText(uStatus);
            holder._title.setText(name);

            // If counting fails, the exception is swallowed and the badge keeps the visibility it
            // had before this bind.
            try {

                int unread = sqLiteHandler.countNonReadMessages(id, senderType);
                // The badge shows only when the count is above zero; a recycled row hides it.
                if (unread > 0) {
                    holder._countMessages.setText("" + unread);
                    holder._countLinearLayout.setVisibility(View.VISIBLE);
                } else {
                    holder._countLinearLayout.setVisibility(View.GONE);
                }

            } catch (Exception c) {

            }

            // Example with uid 42: a group loads URL_PROFILE_PHOTO_URL + "grp42.jpg" and a person
            // loads URL_PROFILE_PHOTO_URL + "42.jpg". The request below skips both the memory and
            // the network cache, so every bind fetches the photo again. It shows drawable "one"
            // while loading and on error.
            String imageurl;
            if (senderType.equals("GROUP")) {
                imageurl = AppConfig.URL_PROFILE_PHOTO_URL + "grp" + id + ".jpg";
            } else {
                imageurl = AppConfig.URL_PROFILE_PHOTO_URL + id + ".jpg";
            }
            // insert image
            picasso.load(imageurl).placeholder(R.drawable.one).memoryPolicy(MemoryPolicy.NO_CACHE).networkPolicy(NetworkPolicy.NO_CACHE).error(R.drawable.one).into(holder._imgview);

            // loadPhoto reads the drawable when the user taps, not now. The dialog therefore shows
            // whatever the row displays at that moment, the placeholder included.
            final ImageView tempImageView = holder._imgview;
            holder._imgview.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    loadPhoto(tempImageView,contact);
                }
            });

        } catch (Exception ex) {

            Toast.makeText(mContext, "SDSD --" + ex.getMessage(), Toast.LENGTH_SHORT).show();
        }

    }
    /**
     * Inflates profile_intro_dialog against the layout_root view of the hosting Activity. It fills
     * in the contact's name and phone number; for a group, the phone line shows the marker text.
     */
    private void loadPhoto(ImageView imageView, Contact contact ) {
        android.app.AlertDialog.Builder imageDialog = new android.app.AlertDialog.Builder(mContext);
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.profile_intro_dialog,
                (ViewGroup) ((Activity)mContext).findViewById(R.id.layout_root));
        ImageView image = (ImageView) layout.findViewById(R.id.fullimage);

        TextView textViewName = (TextView) layout.findViewById(R.id.textViewName);
        TextView textViewPhone = (TextView) layout.findViewById(R.id.textViewPhone);

        // settings fonts
        textViewName.setTypeface(typeface);
        textViewPhone.setTypeface(typeface);


        // Reuses the drawable already shown in the row, so opening the dialog makes no new network
        // request.
        image.setImageDrawable(imageView.getDrawable());
        textViewName.setText(contact.getName());
        textViewPhone.setText(contact.getPhoneNumber());
        imageDialog.setView(layout);
        imageDialog.setPositiveButton("Close", new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        imageDialog.create();
        imageDialog.show();
    }


    /**
     * Holds the row's views, found once per inflated row. Each id must exist in chat_recent_rows,
     * or the matching field is null and binding throws.
     */
    public static class ContactHolder  extends RecyclerView.ViewHolder {

        ImageView _imgview;
        TextView _title;
        TextView _status;
        TextView _countMessages;
        LinearLayout _countLinearLayout;

        public ContactHolder(View v)
        {
            super(v);
            _imgview = (ImageView) v.findViewById(R.id.img);
            _title = (TextView) v.findViewById(R.id.txttitle);
            _status = (TextView) v.findViewById(R.id.txtdesc);
            _countMessages = (TextView) v.findViewById(R.id.unread_count);
            _countLinearLayout = (LinearLayout) v.findViewById(R.id.count_liner_layout);
          }

    }
}
