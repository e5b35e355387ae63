/*
 * Fills a ListView with feed posts. Each row shows the poster's name, a timestamp, optional status
 * text, an optional clickable link, a circular profile photo and an optional post image. getView
 * looks up the row views on every call, hides the status, link and image views when the item has
 * no value for them, and fetches the profile photo with Picasso while bypassing its memory and
 * network caches. An options button opens a popup menu; choosing Delete posts the user id from
 * SessionManager and the post id to AppConfig.URL_DELETE_POST_ITEM, and on success notifies the
 * hosting PostActivity through onDeletePost.
 */
package com.solritro.www.solritro.helper;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import com.solritro.www.solritro.R;
import com.solritro.www.solritro.activity.PostActivity;
import com.solritro.www.solritro.app.AppConfig;
import com.solritro.www.solritro.app.AppController;
import com.solritro.www.solritro.data.FeedItem;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.pkmmte.view.CircularImageView;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import java.util.List;

import org.apache.http.Header;

/**
 * Adapter class for feed listview
 */
public class FeedListAdapter extends BaseAdapter {
    private Activity activity;
    private LayoutInflater inflater;
    private List<FeedItem> feedItems;

    /**
     * Volley's image loader, shared through the AppController singleton and passed to
     * FeedImageView together with each post image address.
     */
    com.android.volley.toolbox.ImageLoader imageLoader = AppController.getInstance()
            .getImageLoader();

    private SessionManager sessionManager;
    Typeface typeface;

    public FeedListAdapter(Activity activity, List<FeedItem> feedItems) {
        this.activity = activity;
        this.feedItems = feedItems;
        // The session manager supplies the profile id that is sent with delete requests.
        this.sessionManager = new SessionManager(activity);
        this.typeface = Typeface.createFromAsset(activity.getAssets(), "fonts/NexaBold.otf");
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
        // The row id is just the row's position, so ids are not stable when items are added or
        // removed.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        // The inflater is created on the first getView call and kept for later rows.
        if (inflater == null)
            inflater = (LayoutInflater) activity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A recycled row is reused as it is, and only a new row is inflated. The code below sets
        // the content or visibility of each view, so a reused row shows only the current item's
        // values.
        if (convertView == null)
            convertView = inflater.inflate(R.layout.user_feed_list, null);



        TextView name = (TextView) convertView.findViewById(R.id.name);
        name.setTypeface(this.typeface);

        TextView timestamp = (TextView) convertView
                .findViewById(R.id.timestamp);
        timestamp.setTypeface(this.typeface);

        TextView statusMsg = (TextView) convertView
                .findViewById(R.id.txtStatusMsg);
        statusMsg.setTypeface(this.typeface);

        TextView url = (TextView) convertView.findViewById(R.id.txtUrl);

        CircularImageView profilePic = (CircularImageView) convertView
                .findViewById(R.id.profilePic);
        FeedImageView feedImageView = (FeedImageView) convertView
                .findViewById(R.id.feedImage1);

        ImageView feedOptions = (ImageView) convertView
                .findViewById(R.id.feedOptions);

        // Declared final so the anonymous listeners below can capture it.
        final FeedItem item = feedItems.get(position);

        name.setText(item.getName());

        timestamp.setText(item.getTimeStamp());

        // Check for empty status message
        if (!TextUtils.isEmpty(item.getStatus())) {
            statusMsg.setText(item.getStatus());
            statusMsg.setVisibility(View.VISIBLE);
        } else {
            // status is empty, remove from view
            statusMsg.setVisibility(View.GONE);
        }

        // Checking for null feed url
        if (item.getUrl() != null) {
            // The URL is HTML-escaped before it goes into both the href and the link text, so
            // quotes or angle brackets cannot break the generated markup. For example, a&b becomes
            // a&amp;b and is displayed as a&b.
            String safeUrl = TextUtils.htmlEncode(item.getUrl());
            url.setText(Html.fromHtml("<a href=\"" + safeUrl + "\">"
                    + safeUrl + "</a> "));

            // Making url clickable
            url.setMovementMethod(LinkMovementMethod.getInstance());
            url.setVisibility(View.VISIBLE);
        } else {
            // url is null, remove from the view
            url.setVisibility(View.GONE);
        }

        // user profile pic
        Picasso.with(parent.getContext()).load(AppConfig.URL_PROFILE_PHOTO_URL + item.getProfilePic() + ".jpg").memoryPolicy(MemoryPolicy.NO_CACHE).networkPolicy(NetworkPolicy.NO_CACHE).placeholder(R.drawable.one).error(R.drawable.one).into(profilePic);
        // Feed image
        if (item.getImge() != null && !item.getImge().trim().isEmpty() ) {
            // Only a non-null image name that is not blank after trimming reaches this line. The
            // address is AppConfig.URL_POST_THUMB followed by that name; for example, a name of
            // p1.jpg becomes URL_POST_THUMB followed by p1.jpg.
            feedImageView.setImageUrl(AppConfig.URL_POST_THUMB + item.getImge(),
                    imageLoader);
            feedImageView.setVisibility(View.VISIBLE);
            // Both observer callbacks are empty, so the success or failure of the load changes
            // nothing in the row.
            feedImageView
                    .setResponseObserver(new FeedImageView.ResponseObserver() {
                        @Override
                        public void onError() {
                        }

                        @Override
                        public void onSuccess() {
                        }
                    });
        } else {
            feedImageView.setVisibility(View.GONE);
        }


        feedOptions.setOnClickListener( new View.OnClickListener() {
            public void onClick(View v) {

                // A new popup is built on each tap and anchored to the tapped options icon.
                PopupMenu popup = new PopupMenu(parent.getContext(), v);
                MenuInflater inflater = popup.getMenuInflater();

                inflater.inflate(R.menu.feed_pop_menu, popup.getMenu());
                popup.show();

                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem menuItem) {

                        // The item is matched by its displayed title, so this check depends on the
                        // menu text being exactly Delete. Any other item does nothing here.
                        if ( menuItem.getTitle().equals("Delete")) {


                            // A new AsyncHttpClient is created for each delete. The request runs
                            // asynchronously, and the handler below reports the result.
                            AsyncHttpClient client = new AsyncHttpClient();

                            RequestParams params = new RequestParams();
                            params.put("userId", sessionManager.getProfileUuid());
                            params.put("postId", item.getId());


                            client.post(AppConfig.URL_DELETE_POST_ITEM, params, new AsyncHttpResponseHandler() {
                                @Override
                                public void onSuccess(int statusCode, Header[] headers, byte[] response) {



                                    try {

                                        // The toast runs before the cast, so it still appears when
                                        // the activity is not a PostActivity. In that case the
                                        // ClassCastException is caught and onDeletePost is
                                        // skipped.
                                        Toast.makeText(activity, "Post deleted.", Toast.LENGTH_SHORT).show();
                                        ((PostActivity) activity).onDeletePost();

                                    } catch (Exception e) {

                                    }


                                }

                                @Override
                                public void onProgress(int bytesWritten, int totalSize) {

                                }

                                @Override
                                public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                                    // A failed request only shows this toast; the feed list is not
                                    // changed.
                                    Toast.makeText(activity, "Retry later.", Toast.LENGTH_SHORT).show();

                                }
                            });

                        }

                        // Returning false reports that this listener did not consume the menu
                        // click.
                        return false;
                    }
                });
            }
        });
        return convertView;
    }

}
