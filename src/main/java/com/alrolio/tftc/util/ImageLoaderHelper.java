package com.alrolio.tftc.util;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

public class ImageLoaderHelper {

    // Shows the image at url, with the placeholder while it loads and when it can't be had.
    public static void displayImage(Context context, String url, ImageView imageView, int placeholderRes) {
        Glide.with(context).load(url)
                .apply(new RequestOptions().placeholder(placeholderRes).error(placeholderRes))
                .into(imageView);
    }
}
