/*
 * Loads an image address into an ImageView with Glide, showing the same drawable while loading and
 * when loading fails; the second form also applies a bitmap transformation.
 */
package com.belnedor.newzealand.ypylibs.imageloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;

public final class GlideImageLoader {
    public static void displayImage(Context context, ImageView imageView, String url, int placeholder) {
        // Glide.with ties the request to the lifecycle of the given context.
        Glide.with(context).load(url).placeholder(placeholder).error(placeholder).into(imageView);
    }

    public static void displayImage(Context context, ImageView imageView, String url,
                                    Transformation<Bitmap> transform, int placeholder) {
        Glide.with(context).load(url).transform(transform).placeholder(placeholder).error(placeholder).into(imageView);
    }
}
