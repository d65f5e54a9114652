package com.ralvatix.ice.utilities;

import android.content.Context;

import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * Built by the grid adapters before they use Universal Image Loader's singleton: initialises
 * the singleton once, with the default configuration.
 */
public class ImageLoader {

    public ImageLoader(Context context) {
        com.nostra13.universalimageloader.core.ImageLoader loader = com.nostra13.universalimageloader.core.ImageLoader.getInstance();
        if (!loader.isInited()) {
            loader.init(ImageLoaderConfiguration.createDefault(context.getApplicationContext()));
        }
    }
}
