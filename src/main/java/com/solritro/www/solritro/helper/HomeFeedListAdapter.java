/*
 * Fills a ListView with FeedItem posts using home_feed_list rows: poster name, timestamp, optional
 * status text, optional link, profile photo and optional post image. Rows are reused through
 * convertView, so each branch that hides a view has a partner that shows it again. This keeps a
 * recycled row from showing an earlier item's parts. Tapping the status or the post image opens
 * FeedDetailView with the FeedItem, and tapping the photo opens a dialog with the photo and name.
 * Post images load through AppController's Volley ImageLoader, and profile photos through Picasso.
 */
package com.solritro.www.solritro.helper;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.solritro.www.solritro.R;
import com.solritro.www.solritro.activity.FeedDetailView;
import com.solritro.www.solritro.app.AppConfig;
import com.solritro.www.solritro.app.AppController;
import com.solritro.www.solritro.data.FeedItem;
import com.squareup.picasso.Picasso;

import java.util.List;

public class HomeFeedListAdapter extends BaseAdapter {
    private Activity activity;
    private LayoutInflater inflater;
    private List<FeedItem> feedItems;
    private com.android.volley.toolbox.ImageLoader imageLoader ;
    private  Context mContext;
    private Typeface typeface;


    /**
     * The activity supplies the font asset, the inflater service and the Context used to start
     * FeedDetailView.
     */
    public HomeFeedListAdapter(Activity activity, List<FeedItem> feedItems) {
        this.activity = activity;
        this.feedItems = feedItems;

        typeface =   Typeface.createFromAsset(activity.getAssets(),
                "fonts/NexaBold.otf");

        imageLoader=AppController.getInstance().getImageLoader();
    }

    @Override
    public int getCount() {
        return feedItems.size();
    }

    @Override
    public Object getItem(int location) {
        return feedItems.get(location);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable when items are inserted or
        // removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // The inflater is fetched once, on the first call, and then kept.
        if (inflater == null)
            inflater = (LayoutInflater) activity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    // A new row is inflated only when the ListView has none to recycle.
                    if (convertView == null)
                        convertView = inflater.inflate(R.layout.home_feed_list, null);


        // There is no view holder, so every call repeats these lookups and reapplies the font.
        TextView name = (TextView) convertView.findViewById(R.id.name);
        name.setTypeface(typeface);
        TextView timestamp = (TextView) convertView
                .findViewById(R.id.timestamp);
        timestamp.setTypeface(typeface);

        TextView statusMsg = (TextView) convertView
                .findViewById(R.id.txtStatusMsg);
        statusMsg.setTypeface(typeface);


        TextView url = (TextView) convertView.findViewById(R.id.txtUrl);
        url.setTypeface(typeface);

        final ImageView profilePic2 = (ImageView) convertView.findViewById(R.id.profilePic);

        final FeedImageView feedImageView = (FeedImageView) convertView
                .findViewById(R.id.feedImage1);

        final FeedItem item = feedItems.get(position);

        name.setText(item.getName());

        timestamp.setText(item.getTimeStamp());

        // Chcek for empty status message
        if (!TextUtils.isEmpty(item.getStatus())) {
            statusMsg.setText(item.getStatus());
            statusMsg.setVisibility(View.VISIBLE);



            // The listener is attached only when there is status text. A hidden status keeps any
            // old listener, but a GONE view gets no taps.
            statusMsg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    try
                    {
                        Intent fdetail = new Intent(activity, FeedDetailView.class);
                        fdetail.putExtra("ItemView",item);
                        activity.startActivity(fdetail);

                    }catch (Exception ex)
                    {
                        Toast.makeText(activity,"C1 "+ex.getMessage(),Toast.LENGTH_SHORT).show();
                    }
                }
            });
        } else {
            // status is empty, remove from view
            statusMsg.setVisibility(View.GONE);
        }

        // Checking for null feed url
        if (item.getUrl() != null) {
            // The URL is HTML-escaped before going into the anchor, so a quote cannot end the href
            // early: a"b becomes a&quot;b.
            String safeUrl = TextUtils.htmlEncode(item.getUrl());
            // The same escaped text serves as both href and label. fromHtml turns the entities
            // back, so the user sees the original URL.
            url.setText(Html.fromHtml("<a href=\"" + safeUrl + "\">"
                    + safeUrl + "</a> "));

            // Making url clickable
            url.setMovementMethod(LinkMovementMethod.getInstance());
            url.setVisibility(View.VISIBLE);
        } else {
            // url is null, remove from the view
            url.setVisibility(View.GONE);
        }


        // mContext is set here on every getView, so loadPhoto only works after at least one row is
        // built. Its Activity cast also needs the list's parent to have an Activity context.
        mContext = parent.getContext();
        // Example: a profilePic of "17" loads URL_PROFILE_PHOTO_URL + "17.jpg". Picasso shows
        // drawable "one" while loading and on failure, with no fade-in.
        String imageurl = AppConfig.URL_PROFILE_PHOTO_URL + item.getProfilePic() + ".jpg";
        Picasso.with(mContext).load(imageurl).placeholder(R.drawable.one).noFade().transform(new CircleTransform()).error(R.drawable.one).into(profilePic2);

        profilePic2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadPhoto(profilePic2,item.getName());


            }
        });
        // Feed image
        if (item.getImge() != null && !item.getImge().trim().equals("") ) {



            // Reached only for a non-null, non-blank image name. The full address is
            // URL_POST_THUMB followed by that name.
            feedImageView.setImageUrl(AppConfig.URL_POST_THUMB
                    + item.getImge(), imageLoader);
            feedImageView.setVisibility(View.VISIBLE);
            // Both callbacks are empty, so a load's outcome changes nothing in the row.
            feedImageView
                    .setResponseObserver(new FeedImageView.ResponseObserver() {
                        @Override
                        public void onError() {
                        }

                        @Override
                        public void onSuccess() {
                        }
                    });


            feedImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    try
                    {
                        Intent fdetail = new Intent(activity, FeedDetailView.class);
                        fdetail.putExtra("ItemView",item);
                        activity.startActivity(fdetail);

                    }catch (Exception ex)
                    {
                        Toast.makeText(activity,"C1 "+ex.getMessage(),Toast.LENGTH_SHORT).show();
                    }
                }
            });


        } else {
            // A hidden image keeps any click listener from its last use, but a GONE view receives
            // no taps.
            feedImageView.setVisibility(View.GONE);
        }

        return convertView;
    }
    /**
     * Feed items carry only a name, so the dialog's phone line is cleared rather than left with
     * layout text. The drawable comes from the row, so no new download happens.
     */
    private void loadPhoto(ImageView imageView, String name ) {
        android.app.AlertDialog.Builder imageDialog = new android.app.AlertDialog.Builder(mContext);
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.profile_intro_dialog,
                (ViewGroup) ((Activity)mContext).findViewById(R.id.layout_root));
        ImageView image = (ImageView) layout.findViewById(R.id.fullimage);
        image.getWidth();

        TextView textViewName = (TextView) layout.findViewById(R.id.textViewName);
        TextView textViewPhone = (TextView) layout.findViewById(R.id.textViewPhone);

        // settings fonts
        textViewName.setTypeface(typeface);
        textViewPhone.setTypeface(typeface);

        image.setImageDrawable(imageView.getDrawable());

        textViewName.setText(name);
        textViewPhone.setText("");
        imageDialog.setView(layout);
        imageDialog.setPositiveButton("Close", new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        imageDialog.create();
        imageDialog.show();
    }
}
