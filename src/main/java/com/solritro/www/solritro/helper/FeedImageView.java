package com.solritro.www.solritro.helper;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.android.volley.VolleyError;

/**
 * An ImageView that shows a post's picture fetched through the Volley image loader, and tells an
 * observer how the fetch ended.
 */
public class FeedImageView extends ImageView {

    public interface ResponseObserver {
        void onError();

        void onSuccess();
    }

    private ResponseObserver mObserver;
    private com.android.volley.toolbox.ImageLoader.ImageContainer mImageContainer;

    public FeedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setResponseObserver(ResponseObserver observer) {
        mObserver = observer;
    }

    public void setImageUrl(String url, com.android.volley.toolbox.ImageLoader imageLoader) {
        // A recycled row must not get the picture of the post it showed before.
        if (mImageContainer != null) {
            mImageContainer.cancelRequest();
        }
        mImageContainer = imageLoader.get(url, new com.android.volley.toolbox.ImageLoader.ImageListener() {
            @Override
            public void onResponse(com.android.volley.toolbox.ImageLoader.ImageContainer response, boolean isImmediate) {
                setImageBitmap(response.getBitmap());
                if (response.getBitmap() != null && mObserver != null) {
                    mObserver.onSuccess();
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                if (mObserver != null) {
                    mObserver.onError();
                }
            }
        });
    }
}
