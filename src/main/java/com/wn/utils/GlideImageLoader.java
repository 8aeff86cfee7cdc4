package com.wn.utils;

import android.widget.ImageView;

import com.bumptech.glide.Glide;

/**
 * Loads a picture from a path or URL into a view through Glide.
 */
public class GlideImageLoader {

    public static void load(ImageView imageView, String path) {
        // The load is tied to the view's context, and a newer load into the same view replaces an
        // earlier one.
        Glide.with(imageView.getContext()).load(path).into(imageView);
    }
}
