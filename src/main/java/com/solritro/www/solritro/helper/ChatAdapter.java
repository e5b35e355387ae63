package com.solritro.www.solritro.helper;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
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

/**
 * Lists recent chats, personal or group, with status text, unread badge and photo. Tapping the
 * name or status opens ChatRoomActivity; tapping the photo shows a detail dialog.
 */
public class ChatAdapter extends RecyclerView.Adapter<ChatAdapter.ContactHolder> {
    Context mContext;
    List<Contact> contacts;
    public ImageLoader imageLoader;
    private SQLiteHandler sqLiteHandler;
    private Typeface typeface;
    private Picasso picasso;
    public ChatAdapter(Context context, List<Contact> contacts) {
        this.mContext = context;
        this.contacts=contacts;
        imageLoader=new ImageLoader(mContext);
        sqLiteHandler = SQLiteHandler.getInstance(mContext);
        typeface = Typeface.createFromAsset(context.getAssets(), "fonts/NexaBold.otf");
        // A private Picasso instance per adapter, whose downloader cache size limit is
        // Integer.MAX_VALUE.
        picasso =new Picasso.Builder(context).downloader(new OkHttpDownloader(mContext,
                Integer.MAX_VALUE)).build();
    }

    @Override
    public ContactHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.chat_recent_rows, parent, false);
        return new ContactHolder(view);
    }


    @Override
    public int getItemCount() {
        return contacts.size();
    }

    @Override
    public void onBindViewHolder(final ContactHolder holder, int position) {
        try {
            final Contact contact = contacts.get(position);
            String number = contact.getPhoneNumber();
            final String name = contact.getName();
            final String uid = contact.getUid();
            // A contact whose phone number equals the literal "This is a Group" is a group; every
            // other contact is personal. The type selects both the database rows read and the
            // photo URL.
            String chat_type = contact.getPhoneNumber().equals("This is a Group")?"GROUP" :"PERSONAL";
            String dbo_profile_status = sqLiteHandler.getChatStatusText(uid, chat_type);
            // Only personal chats fall back to the default status string. A group with a null or
            // empty status keeps it as is.
            if ((dbo_profile_status==null||dbo_profile_status.equals(""))
                    && chat_type.equals("PERSONAL"))
                dbo_profile_status = mContext.getResources().getString(R.string.default_profile_status);
            holder._title.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        Intent i = new Intent(mContext, ChatRoomActivity.class);
                        i.putExtra("Contact", contact);
                        view.getContext().startActivity(i);
                    } catch (Exception e) {
                        Toast.makeText(mContext,"Error is "
                                +e.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                }
            });
            holder._status.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent i = new Intent(mContext, ChatRoomActivity.class);
                    i.putExtra("Contact", contact);
                    view.getContext().startActivity(i);
                }
            });
            holder._status.setText(dbo_profile_status);
            holder._title.setText(name);
            try {
                // Read failures are only logged. The badge shows only when the count is above
                // zero; a recycled row hides it.
                int non_read_messages_count = sqLiteHandler.countNonReadMessages(uid, chat_type);
                if (non_read_messages_count >0) {
                    holder._countMessages.setText(non_read_messages_count + "");
                    holder._countLinearLayout.setVisibility(View.VISIBLE);
                } else {
                    holder._countLinearLayout.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                Log.e("maren inside CAdptr er", e.getMessage());
            }
            // Group photos carry a "grp" prefix. A group uid "42" gives the base URL plus
            // "grp42.jpg"; a personal uid "42" gives "42.jpg".
            String imageNameToFind = (chat_type.equals("GROUP") ?
                    (AppConfig.URL_PROFILE_PHOTO_URL + "grp" + uid + ".jpg") :
                    (AppConfig.URL_PROFILE_PHOTO_URL + uid + ".jpg"));

                    try {
                        // Memory and network caching are both skipped so every bind fetches the
                        // current photo. The same drawable serves as placeholder and error image.
                        picasso.load(imageNameToFind).placeholder(R.drawable.one)
                                .memoryPolicy(MemoryPolicy.NO_CACHE)
                .networkPolicy(NetworkPolicy.NO_CACHE)
                .noFade()
                        .error(R.drawable.one)
                        .into(holder._imgview);
                    } catch (Exception e) {
                        // Falls back to the default drawable if starting the load throws.
                        holder._imgview.setImageResource(R.drawable.one);
                    }
             final ImageView tempImageView = holder._imgview;
                    holder._imgview.setOnClickListener(
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    loadPhoto(tempImageView, contact);
                                }
                            });
        } catch (Exception e) {
            // Any other binding failure shows a toast, and the row may be left partly filled.
            Toast.makeText(mContext, "SDSD --" + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * Shows the contact's name, phone number and current photo in a dialog. mContext must be an
     * Activity because of the cast used to find the dialog root.
     */
    private void loadPhoto(ImageView imageView, Contact contact) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        LayoutInflater inflater =(LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View imageDialog= inflater.
                inflate(R.layout.profile_intro_dialog,
                        (ViewGroup)((Activity)mContext).findViewById(R.id.layout_root));
        ImageView image = (ImageView) imageDialog.findViewById(R.id.fullimage);
        TextView txtName = (TextView) imageDialog.findViewById(R.id.textViewName);
        TextView txtPhone = (TextView) imageDialog.findViewById(R.id.textViewPhone);
        txtName.setTypeface(typeface);
        txtPhone.setTypeface(typeface);
        // Reuses the drawable already on screen, so a photo still loading shows the placeholder;
        // nothing is fetched again.
        image.setImageDrawable(imageView.getDrawable());
        txtName.setText(contact.getName());
        txtPhone.setText(contact.getPhoneNumber());
        builder.setView(imageDialog);
        builder.setPositiveButton(
                "Close",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        builder.create();
        builder.show();
    }


    public static class ContactHolder extends RecyclerView.ViewHolder {
         TextView _title, _status,_countMessages;
         ImageView _imgview;
         LinearLayout _countLinearLayout;
        public ContactHolder(View itemView) {
            super(itemView);
            _imgview = (ImageView) itemView.findViewById(R.id.img);
            _title = (TextView) itemView.findViewById(R.id.txttitle);
            _status = (TextView) itemView.findViewById(R.id.txtdesc);
            _countMessages = (TextView) itemView.findViewById(R.id.unread_count);
            _countLinearLayout=(LinearLayout) itemView.findViewById(R.id.count_liner_layout);
        }
    }
}
