/*
 * Lazily created wrapper that takes MySingleton's ImageLoader once and returns that same loader,
 * so images loaded through either class share one queue and bitmap cache.
 */
package com.selvivio.directory.app.util.imageLoader;

import android.content.Context;

import com.android.volley.toolbox.ImageLoader;
import com.selvivio.directory.app.util.MySingleton;

/**
 * Image loading entry point of the screens; shares MySingleton's queue and bitmap cache.
 */
public class VolleySingleton {

    private static VolleySingleton instance;
    private final ImageLoader imageLoader;

    private VolleySingleton(Context context) {
        imageLoader = MySingleton.getInstance(context).getImageLoader();
    }

    /**
     * Only the first call's context is used; later calls return the existing instance.
     */
    public static synchronized VolleySingleton getInstance(Context context) {
        if (instance == null) {
            instance = new VolleySingleton(context);
        }
        return instance;
    }

    public ImageLoader getImageLoader() {
        return imageLoader;
    }
}
