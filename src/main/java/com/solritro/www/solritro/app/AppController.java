/*
 * The Application subclass exposes itself through a static instance and lazily builds a single
 * Volley request queue, with an image loader layered on that same queue. Callers reach both
 * through getInstance(), which returns null until onCreate has run. The queue and the loader are
 * each created once and then reused.
 */
package com.solritro.www.solritro.app;

import android.app.Application;
import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

/**
 * The application: holds the one Volley request queue and whether a chat sync is queuing.
 */
public class AppController extends Application {
    private static AppController mInstance;
    private static boolean activitySincing;
    private RequestQueue mRequestQueue;
    private ImageLoader mImageLoader;

    @Override
    public void onCreate() {
        super.onCreate();
        mInstance = this;
    }

    public static synchronized AppController getInstance() {
        return mInstance;
    }

    /**
     * The queue is created on first use from the application context, so it outlives any activity;
     * later calls return the same queue.
     */
    public RequestQueue getRequestQueue() {
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        return mRequestQueue;
    }

    /** Loads pictures over the one request queue, keeping the last few in memory. */
    public ImageLoader getImageLoader() {
        if (mImageLoader == null) {
            mImageLoader = new ImageLoader(getRequestQueue(), new ImageLoader.ImageCache() {
                // LruCache counts entries by default, so this cache holds at most twenty bitmaps,
                // whatever their size, and evicts the least recently used.
                private final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(20);

                @Override
                public Bitmap getBitmap(String url) {
                    return cache.get(url);
                }

                @Override
                public void putBitmap(String url, Bitmap bitmap) {
                    cache.put(url, bitmap);
                }
            });
        }
        return mImageLoader;
    }

    public <T> void addToRequestQueue(Request<T> req, String tag) {
        // The tag is set before queuing so that requests sharing a tag can later be cancelled
        // together through the queue.
        req.setTag(tag);
        getRequestQueue().add(req);
    }

    public static void setActivitySincingStart() {
        activitySincing = true;
    }

    public static void setActivitySincingOver() {
        activitySincing = false;
    }
}
