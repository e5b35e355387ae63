/*
 * Shows one feed post that arrives as a Parcelable FeedItem under "ItemView" in the launch intent.
 * It fills in the poster's name, the timestamp, the status text and link when present, the
 * poster's picture and an optional post image. Text uses a custom font loaded from the app's
 * assets, and both pictures are fetched with Picasso from server URLs built from the item's
 * fields.
 */
package com.solritro.www.solritro.activity;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.solritro.www.solritro.R;
import com.solritro.www.solritro.app.AppConfig;
import com.solritro.www.solritro.data.FeedItem;
import com.pkmmte.view.CircularImageView;
import com.squareup.picasso.Picasso;

public class FeedDetailView extends AppCompatActivity{

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feed_viewer);

        // The font is loaded once per creation and applied to every text view this screen makes
        // visible.
        Typeface myCustomFont =Typeface.createFromAsset(getAssets(),"fonts/NexaBold.otf");
        Bundle extras = getIntent().getExtras();
        if (extras == null) {
            // With no extras the layout stays on screen with nothing filled in.
            return;
        } else {

            // The name person
            TextView name = (TextView) findViewById(R.id.name);

            // Time stamp
            TextView timestamp = (TextView) findViewById(R.id.timestamp);

            // The status text
            TextView statusMsg = (TextView) findViewById(R.id.txtStatusMsg);

            // Url link found with  the status, if found with the status
            TextView url = (TextView) findViewById(R.id.txtUrl);

            CircularImageView profilePic = (CircularImageView) findViewById(R.id.profilePic);
            ImageView feedImage1 = (ImageView) findViewById(R.id.feedImage1);

            FeedItem feedItem = extras.getParcelable("ItemView");

            name.setText(feedItem.getName());
            name.setTypeface(myCustomFont);

            timestamp.setText(feedItem.getTimeStamp());
            timestamp.setTypeface(myCustomFont);

            // Chcek for empty status message
            if (!TextUtils.isEmpty(feedItem.getStatus())) {
                statusMsg.setText(feedItem.getStatus());
                statusMsg.setTypeface(myCustomFont);
                statusMsg.setVisibility(View.VISIBLE);
            }


            // Checking for null feed url
            if (feedItem.getUrl() != null) {
                // The URL is wrapped in an anchor tag so that Html.fromHtml produces a link span;
                // the movement method below makes that span respond to taps.
                url.setText(Html.fromHtml("<a href=\"" + feedItem.getUrl() + "\">"
                        + feedItem.getUrl() + "</a> "));

                // Making url clickable
                url.setMovementMethod(LinkMovementMethod.getInstance());
                url.setTypeface(myCustomFont);
                url.setVisibility(View.VISIBLE);
            } else {
                // url is null, remove from the view
                url.setVisibility(View.GONE);
            }

            // user profile pic
            Picasso.with(getApplicationContext()).load(AppConfig.URL_PROFILE_PHOTO_URL + feedItem.getProfilePic()+".jpg")

                    .placeholder(R.drawable.wallpaper)
                    .error(R.drawable.one)
                    .into(profilePic);

            // Feed image
            if (feedItem.getImge() != null && !feedItem.getImge().trim().isEmpty()) {

                // fit() scales to the view's measured size and centerInside() keeps the whole
                // image visible inside it.
                Picasso.with(getApplicationContext()).load(AppConfig.URL_POST_THUMB + feedItem.getImge())
                        .placeholder(R.drawable.wallpaper)
                        .error(R.drawable.wallpaper) //this is optional the image to display while an error occurs
                        .fit()
                        .centerInside()
                        .into(feedImage1);
                feedImage1.setVisibility(View.VISIBLE);

            } else {
                feedImage1.setVisibility(View.GONE);
            }

        }


    }
}
