/*
 * displayImage first records the url as the one most lately asked for the view. It then either
 * sets the cached bitmap at once, or shows a grey placeholder and hands the download to a pool of
 * three threads. A finished download is cached by url and posted to the main thread. There it is
 * set only if the view still maps to that url. A failed load caches nothing, so the next call for
 * that url tries again.
 */
package com.garvovex.musicdownplayer.imageloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

// Loads images off the main thread, keeps them in memory and sets them on their views on the main thread.
public class ImageLoader {
    private Map<String, Bitmap> memoryCache = Collections.synchronizedMap(new HashMap<String, Bitmap>());
    /**
     * Keys are held weakly, so views that are no longer referenced elsewhere drop out; the value
     * is the last url asked for that view.
     */
    private Map<ImageView, String> imageViews = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());
    /**
     * At most three downloads run at once; further ones wait in the pool's queue.
     */
    private ExecutorService executorService = Executors.newFixedThreadPool(3);
    private Handler mainHandler;

    public ImageLoader(Context context) {
        mainHandler = new Handler(context.getMainLooper());
    }

    public void displayImage(final String url, final ImageView imageView) {
        // Recorded before the cache check, so a load still running for an earlier url of this view
        // finds a different url and leaves the view alone.
        imageViews.put(imageView, url);
        Bitmap cached = memoryCache.get(url);
        if (cached != null) {
            imageView.setImageBitmap(cached);
            return;
        }
        // The placeholder shows while the image loads, and stays when it fails.
        imageView.setImageDrawable(new ColorDrawable(Color.LTGRAY));
        executorService.submit(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = loadBitmap(url);
                if (bitmap == null) {
                    return;
                }
                // Cached even when the view has moved on, so a later call for this url is served
                // without a download.
                memoryCache.put(url, bitmap);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A recycled row may show another image by now.
                        if (url.equals(imageViews.get(imageView))) {
                            imageView.setImageBitmap(bitmap);
                        }
                    }
                });
            }
        });
    }

    /**
     * Gives null on any exception, such as a malformed url or a failed connection, and when
     * BitmapFactory cannot decode the data; the stream is closed however decoding ends.
     */
    private static Bitmap loadBitmap(String url) {
        try {
            InputStream stream = new URL(url).openStream();
            try {
                return BitmapFactory.decodeStream(stream);
            } finally {
                stream.close();
            }
        } catch (Exception e) {
            return null;
        }
    }
}
