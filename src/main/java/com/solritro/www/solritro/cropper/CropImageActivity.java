/*
 * Lets the user frame part of a picture and returns that part as a JPEG file. onCreate decodes the
 * picture through load, which may downscale it, and gives the bitmap to CropView, which keeps the
 * picture's on-screen rectangle and the movable frame in view coordinates. crop() turns the frame
 * back into bitmap pixels with getCropRect and cuts from that same decoded bitmap, so the output
 * size follows the downscaled copy rather than the file. Any failure while loading or cropping
 * ends the activity through finishWithError.
 */
package com.solritro.www.solritro.cropper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Shows the picture of the intent's data Uri with a crop frame: dragging inside the frame moves it,
 * dragging a corner resizes it. "Crop" writes the framed part as a JPEG in the cache folder.
 */
public class CropImageActivity extends Activity {
    private Bitmap bitmap;
    private CropView cropView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the Uri cannot be opened or decoded, the activity finishes at once, before any view
        // exists, and returns the error code.
        try {
            bitmap = load(getIntent().getData());
        } catch (Exception e) {
            finishWithError(e);
            return;
        }
        cropView = new CropView(this);
        cropView.setImageBitmap(bitmap);
        Button crop = new Button(this);
        crop.setText("Crop");
        crop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                crop();
            }
        });
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(Color.BLACK);
        layout.addView(cropView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        layout.addView(crop, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        setContentView(layout);
    }

    /** Decodes the picture, halved until its longer side is at most 2048 pixels. */
    private Bitmap load(Uri uri) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        decode(uri, options);
        options.inJustDecodeBounds = false;
        options.inSampleSize = 1;
        // inSampleSize grows only in powers of two. For example, a 5000-pixel side gives 5000 at
        // 1, then 2500 at 2, then 1250 at 4, which stops the loop. If the bounds pass fails,
        // BitmapFactory leaves outWidth and outHeight at -1, the loop never runs, and the second
        // decode returns null, which raises the IOException below.
        while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > 2048) {
            options.inSampleSize *= 2;
        }
        Bitmap decoded = decode(uri, options);
        if (decoded == null) {
            throw new IOException("Not a picture: " + uri);
        }
        return decoded;
    }

    private Bitmap decode(Uri uri, BitmapFactory.Options options) throws IOException {
        // A fresh stream is opened on each call because the bounds pass consumes the first one.
        InputStream in = getContentResolver().openInputStream(uri);
        try {
            return BitmapFactory.decodeStream(in, null, options);
        } finally {
            in.close();
        }
    }

    private void crop() {
        try {
            Rect r = cropView.getCropRect(bitmap);
            // The same cache file is overwritten by every crop, so a Uri returned earlier points
            // at the newest crop after each run.
            File out = new File(getCacheDir(), "cropped.jpg");
            FileOutputStream stream = new FileOutputStream(out);
            try {
                // getCropRect has already clamped the rectangle to the bitmap's bounds before it
                // is cut here; the JPEG quality is 90 out of 100.
                Bitmap.createBitmap(bitmap, r.left, r.top, r.width(), r.height()).compress(Bitmap.CompressFormat.JPEG, 90, stream);
            } finally {
                stream.close();
            }
            setResult(RESULT_OK, new Intent().setData(Uri.fromFile(out)));
            finish();
        } catch (Exception e) {
            finishWithError(e);
        }
    }

    private void finishWithError(Exception e) {
        setResult(CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE, new Intent().putExtra(CropImage.CROP_IMAGE_EXTRA_ERROR, e));
        finish();
    }

    static class CropView extends ImageView {
        private static final float MIN_SIZE = 50, CORNER_REACH = 60;
        /** Where the picture and the frame lie in the view. */
        private final RectF image = new RectF(), frame = new RectF();
        private final Paint paint = new Paint();
        /** The corner being dragged (0 top left, 1 top right, 2 bottom left, 3 bottom right), or -1 to move the frame. */
        private int corner;
        private float lastX, lastY;

        CropView(Context context) {
            super(context);
            setScaleType(ScaleType.FIT_CENTER);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(4);
            paint.setColor(Color.WHITE);
        }

        @Override
        protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
            super.onLayout(changed, left, top, right, bottom);
            // This runs only on a size change. The drawable's intrinsic size is mapped through the
            // FIT_CENTER matrix to where the picture lies in the view, and the frame starts a
            // tenth in from each side, so a picture shown at 1000 by 600 gets an 800 by 480 frame.
            // A new layout resets any frame the user moved.
            if (changed) {
                image.set(0, 0, getDrawable().getIntrinsicWidth(), getDrawable().getIntrinsicHeight());
                getImageMatrix().mapRect(image);
                frame.set(image);
                frame.inset(image.width() / 10, image.height() / 10);
            }
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            canvas.drawRect(frame, paint);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            float x = event.getX(), y = event.getY();
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                corner = -1;
                // All four corners are tested without stopping, so when several lie within reach
                // of a small frame, the highest index wins. Even indices are left edges, and
                // indices under 2 are top edges.
                for (int i = 0; i < 4; i++) {
                    if (Math.hypot(x - (i % 2 == 0 ? frame.left : frame.right), y - (i < 2 ? frame.top : frame.bottom)) < CORNER_REACH) {
                        corner = i;
                    }
                }
            } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                // The delta is measured from the last event, and lastX/lastY are updated on every
                // event including the press, so the first move is measured from the touch-down
                // point.
                float dx = x - lastX, dy = y - lastY;
                if (corner < 0) {
                    // Each delta is clamped so the frame cannot leave the picture. For example,
                    // with frame.right at 900, image.right at 950 and dx at 80, the frame moves by
                    // 50.
                    frame.offset(Math.max(image.left - frame.left, Math.min(image.right - frame.right, dx)),
                            Math.max(image.top - frame.top, Math.min(image.bottom - frame.bottom, dy)));
                } else {
                    if (corner % 2 == 0) {
                        // A dragged edge stays inside the picture and at least MIN_SIZE from the
                        // opposite edge.
                        frame.left = Math.max(image.left, Math.min(frame.right - MIN_SIZE, frame.left + dx));
                    } else {
                        frame.right = Math.min(image.right, Math.max(frame.left + MIN_SIZE, frame.right + dx));
                    }
                    if (corner < 2) {
                        frame.top = Math.max(image.top, Math.min(frame.bottom - MIN_SIZE, frame.top + dy));
                    } else {
                        frame.bottom = Math.min(image.bottom, Math.max(frame.top + MIN_SIZE, frame.bottom + dy));
                    }
                }
                invalidate();
            }
            lastX = x;
            lastY = y;
            return true;
        }

        /** The frame in the bitmap's pixels. */
        Rect getCropRect(Bitmap bitmap) {
            // The scale is bitmap pixels per view pixel. With a 1250-pixel-wide bitmap shown 625
            // wide it is 2, so a frame edge 50 view pixels right of the picture's edge maps to
            // column 100. The intersect below trims any rounding that runs past the bitmap's
            // bounds.
            float scaleX = bitmap.getWidth() / image.width(), scaleY = bitmap.getHeight() / image.height();
            Rect r = new Rect(Math.round((frame.left - image.left) * scaleX), Math.round((frame.top - image.top) * scaleY),
                    Math.round((frame.right - image.left) * scaleX), Math.round((frame.bottom - image.top) * scaleY));
            r.intersect(0, 0, bitmap.getWidth(), bitmap.getHeight());
            return r;
        }
    }
}
