/*
 * Shows contacts in a RecyclerView with a name, a status and a profile photo, and treats members
 * differently from non-members. For members, an empty status is replaced with a default string,
 * tapping the name or status opens ChatRoomActivity with the Contact as the "Contact" extra, and
 * tapping the photo opens a dialog built by loadPhoto. Non-members get a fixed status text, no
 * name or status click action, and a photo tap that does nothing. Photos are loaded by Picasso
 * from an address built from the contact's uid.
 */
package com.solritro.www.solritro.helper;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.solritro.www.solritro.R;
import com.solritro.www.solritro.activity.ChatRoomActivity;
import com.solritro.www.solritro.app.AppConfig;
import com.solritro.www.solritro.data.Contact;
import com.squareup.picasso.Picasso;

import java.util.List;

public class ContactAdapter extends RecyclerView.Adapter<ContactAdapter.ContactHolder> {

    Context mContext;
    List<Contact> contacts;
    Cursor cursor;
    public ImageLoader imageLoader;
    Typeface typeface;

    /**
     * Loads the font once. Within this class it is applied only to the name and phone texts of the
     * photo dialog.
     */
    public ContactAdapter(Context context, List<Contact> contacts) {
        this.mContext = context;
        this.contacts = contacts;
        this.imageLoader = new ImageLoader(mContext);
        this.typeface = Typeface.createFromAsset(context.getAssets(), "fonts/NexaBold.otf");
    }

    @Override
    public ContactHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.contact_rows, parent, false);
        ContactHolder contactHolder = new ContactHolder(view);
        return contactHolder;
    }

    @Override
    public int getItemCount() {
        return contacts.size();
    }

    @Override
    public void onBindViewHolder(ContactHolder holder, int position) {

        // The fields are read into final locals so the anonymous click listeners below can capture
        // them.
        final Contact contact = contacts.get(position);
        final String phone = contact.getPhoneNumber();
        final String name = contact.getName();
        String status = contact.getStatus();
        final String uid = contact.getUid();
        final boolean member_now = contact.getMemberNow();
        if(member_now) {

            // Both null and an empty string fall back to the default_profile_status resource, so a
            // member row never shows a blank status.
            if (status==null || status.equals("")) {

                status=mContext.getResources().getString(R.string.default_profile_status);
            }

            holder._title.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    try {

                        Intent i = new Intent(mContext, ChatRoomActivity.class);
                        i.putExtra("Contact", contact);
                        // The activity is started from the clicked view's context. A failure is
                        // caught and reported in a toast rather than thrown.
                        v.getContext().startActivity(i);

                    } catch (Exception e) {
                        Toast.makeText(v.getContext(), "Call chat room :" + e.getMessage(), Toast.LENGTH_SHORT).show();
                    }


                }
            });

            holder._status.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    try {

                        Intent i = new Intent(mContext, ChatRoomActivity.class);
                        i.putExtra("Contact", contact);
                        v.getContext().startActivity(i);



                    } catch (Exception e) {
                        Toast.makeText(v.getContext(), "Call chat room :" + e.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                }
            });

        }else{

            // Clearing the listeners matters because holders are recycled. Without this, a
            // non-member row that reuses a member's holder would still open that member's chat.
            status=mContext.getResources().getString(R.string.default_non_profile_status);
            holder._title.setOnClickListener(null);
            holder._status.setOnClickListener(null);
        }



        holder._status.setText(status);
        holder._title.setText(name);


        // For a uid of 42, this gives URL_PROFILE_PHOTO_URL followed by 42.jpg.
        String imgUrl = AppConfig.URL_PROFILE_PHOTO_URL + uid + ".jpg";

        // Picasso shows R.drawable.one while loading and when the load fails, passes the result
        // through CircleTransform, and skips the fade-in.
        Picasso.with(mContext).load(imgUrl).placeholder(R.drawable.one).transform(new CircleTransform()).noFade().error(R.drawable.one).into(holder._imgview);

        // A final copy of the holder's view, needed because the listener cannot capture the
        // non-final holder parameter.
        final ImageView tempImageView = holder._imgview;

        holder._imgview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The listener is set on every row, but only members open the dialog. This check
                // uses the value captured when the row was bound.
                if (member_now) {
                    loadPhoto(tempImageView, contact);
                }
            }
        });
    }

    /**
     * Shows the contact's profile photo, name and phone number in a dialog
     */
    private void loadPhoto(ImageView photo, Contact contact) {

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(mContext);

        // mContext must be an Activity, because the next line casts it to one to look up
        // layout_root. Any other context makes that cast throw ClassCastException.
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.profile_intro_dialog,
                (ViewGroup) ((Activity) mContext).findViewById(R.id.layout_root));
        ImageView fullImage = (ImageView) layout.findViewById(R.id.fullimage);

        TextView textViewName = (TextView) layout.findViewById(R.id.textViewName);
        TextView textViewPhone = (TextView) layout.findViewById(R.id.textViewPhone);

        textViewName.setTypeface(typeface);
        textViewPhone.setTypeface(typeface);

        // Reuses the drawable the row shows at the moment of the tap, which is R.drawable.one
        // while Picasso is still loading or after a failed load.
        fullImage.setImageDrawable(photo.getDrawable());
        textViewName.setText(contact.getName());
        textViewPhone.setText(contact.getPhoneNumber());


        alertDialog.setView(layout);
        // The Close button only dismisses the dialog.
        alertDialog.setPositiveButton("Close", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        alertDialog.create();
        alertDialog.show();

    }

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
