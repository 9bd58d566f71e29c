/*
 * Loads an image from a URL into an ImageView with Picasso, shows a circular placeholder while it
 * loads, and crops the result to a circle through CircleTransform, which hands the bitmap to
 * Common.createCircleBitmap.
 */
package com.torromex.vksociallibrary.model.helper;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.torromex.vksociallibrary.Common;
import com.torromex.vksociallibrary.R;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

public class DownloadHelper {

    private static final String LOG_TAG = DownloadHelper.class.getSimpleName();

    public static void downloadCircleImageIntoView(String urlStr, final ImageView imageView) {
        // Picasso takes its context from the target view, so the view must already exist when this
        // is called.
        Picasso.with(imageView.getContext()).load(urlStr).placeholder(R.drawable.placeholder_circle).transform(new CircleTransform()).into(imageView);
    }

    public static class CircleTransform implements Transformation {

        @Override
        public Bitmap transform(Bitmap source) {
            return Common.createCircleBitmap(source);
        }

        @Override
        public String key() {
            // Picasso uses this key to tell transformed results apart in its cache, so it must not
            // clash with another transformation's key.
            return "circle";
        }
    }

}
