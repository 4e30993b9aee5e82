/*
 * Lazily builds one RequestQueue with a disk cache in the "volley" folder of the app's cache
 * directory, plus an ImageLoader backed by LruBitmapCache. getInstance builds them on the first
 * call and returns the same object afterwards, ignoring the context passed on later calls.
 */
package com.selvivio.directory.app.util;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.ImageLoader;

import java.io.File;

/**
 * One Volley request queue and image loader for the whole app, built on the application context.
 */
public class MySingleton {

    private static MySingleton instance;
    private final RequestQueue requestQueue;
    private final ImageLoader imageLoader;

    private MySingleton(Context context) {
        File cacheDir = new File(context.getApplicationContext().getCacheDir(), "volley");
        requestQueue = new RequestQueue(new DiskBasedCache(cacheDir), new BasicNetwork(new HurlStack()));
        // Volley runs no queued request until the queue is started, so this must follow
        // construction.
        requestQueue.start();
        imageLoader = new ImageLoader(requestQueue, new LruBitmapCache());
    }

    /**
     * Synchronized so two threads making the first call cannot create two queues.
     */
    public static synchronized MySingleton getInstance(Context context) {
        if (instance == null) {
            instance = new MySingleton(context);
        }
        return instance;
    }

    public ImageLoader getImageLoader() {
        return imageLoader;
    }
}
