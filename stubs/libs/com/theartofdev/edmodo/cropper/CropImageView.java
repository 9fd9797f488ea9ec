/*
 * Stand-in for the image cropper library's CropImageView (package com.theartofdev.edmodo.cropper),
 * which no registry here serves. Only the types the app names: Guidelines (the app passes ON) and
 * CropResult, the result read through getUri() and getError().
 */
package com.theartofdev.edmodo.cropper;

import android.net.Uri;

public class CropImageView {

    public enum Guidelines {
        ON
    }

    public static class CropResult {

        private final Uri mUri;
        private final Exception mError;

        CropResult(Uri uri, Exception error) {
            mUri = uri;
            mError = error;
        }

        /** The uri of the cropped picture. */
        public Uri getUri() {
            return mUri;
        }

        /** Why the crop failed, or null. */
        public Exception getError() {
            return mError;
        }
    }
}
