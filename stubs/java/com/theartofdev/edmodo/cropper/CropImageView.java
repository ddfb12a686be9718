/*
 * Unlike the library's result, this keeps only the Uri and error.
 */
package com.theartofdev.edmodo.cropper;

import android.net.Uri;

import java.io.Serializable;

/**
 * Stand-in for Android-Image-Cropper's CropImageView: the guideline option and the crop result.
 */
public class CropImageView {

    public enum Guidelines { OFF, ON_TOUCH, ON }

    public static class CropResult implements Serializable {
        private final String uri;
        private final Exception error;

        CropResult(Uri uri, Exception error) {
            this.uri = uri == null ? null : uri.toString();
            this.error = error;
        }

        public Uri getUri() {
            return uri == null ? null : Uri.parse(uri);
        }

        public Exception getError() {
            return error;
        }
    }
}
