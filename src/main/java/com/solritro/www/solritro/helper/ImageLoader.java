package com.solritro.www.solritro.helper;

import android.content.Context;
import android.widget.ImageView;

import com.solritro.www.solritro.R;
import com.squareup.picasso.Picasso;

/**
 * Loads a picture from its URL into a view, the default avatar standing in until it comes.
 */
public class ImageLoader {
    private final Context context;

    public ImageLoader(Context context) {
        this.context = context;
    }

    public void DisplayImage(String url, ImageView imageView) {
        Picasso.with(context).load(url).placeholder(R.drawable.one).error(R.drawable.one).into(imageView);
    }
}
