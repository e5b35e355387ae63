/*
 * Entry point for cropping. activity(uri).start(activity) launches CropImageActivity with the Uri
 * as the intent data, and getActivityResult reads the returned intent back into a Uri and an
 * error. The builder holds only the Uri, and each start() call opens a new crop screen. Callers
 * must match request code 203 in onActivityResult and then check the result code.
 */
package com.solritro.www.solritro.cropper;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

/**
 * Crops a picture in CropImageActivity. The result comes back to onActivityResult under request
 * code 203: RESULT_OK with the file:// Uri of the JPEG written, or 204 with the error.
 */
public final class CropImage {
    public static final int CROP_IMAGE_ACTIVITY_REQUEST_CODE = 203;
    public static final int CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE = 204;
    static final String CROP_IMAGE_EXTRA_ERROR = "CROP_IMAGE_EXTRA_ERROR";

    public static ActivityBuilder activity(Uri uri) {
        return new ActivityBuilder(uri);
    }

    public static ActivityResult getActivityResult(Intent data) {
        // Returns null when the result intent is null, such as when the crop screen closes without
        // setting a result. Otherwise the Uri or the error may be null, depending on which path
        // ended the activity.
        return data == null ? null : new ActivityResult(data.getData(), (Exception) data.getSerializableExtra(CROP_IMAGE_EXTRA_ERROR));
    }

    public static final class ActivityBuilder {
        private final Uri uri;

        ActivityBuilder(Uri uri) {
            this.uri = uri;
        }

        public void start(Activity activity) {
            activity.startActivityForResult(new Intent(activity, CropImageActivity.class).setData(uri), CROP_IMAGE_ACTIVITY_REQUEST_CODE);
        }
    }

    public static final class ActivityResult {
        private final Uri uri;
        private final Exception error;

        ActivityResult(Uri uri, Exception error) {
            this.uri = uri;
            this.error = error;
        }

        public Uri getUri() {
            return uri;
        }

        public Exception getError() {
            return error;
        }
    }
}
