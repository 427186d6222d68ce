package com.ixrovik.presencepro.widget.image;

import android.content.Context;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * Loads images from URLs into ImageViews, handing on to Universal Image Loader (configured by
 * PPApp; configured here with defaults if it was not).
 */
public class LoadingDialog {

    private final ImageLoader imageLoader;

    public LoadingDialog(Context context) {
        imageLoader = ImageLoader.getInstance();
        if (!imageLoader.isInited()) {
            imageLoader.init(ImageLoaderConfiguration.createDefault(context.getApplicationContext()));
        }
    }

    public void displayImage(String url, ImageView imageView) {
        imageLoader.displayImage(url, imageView);
    }

    public void loadImage(String url, ImageView imageView) {
        imageLoader.displayImage(url, imageView);
    }

    public void stop() {
        imageLoader.stop();
    }
}
