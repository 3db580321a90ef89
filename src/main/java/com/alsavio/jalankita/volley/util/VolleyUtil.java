/*
 * A lazily created singleton that holds a Volley RequestQueue and an ImageLoader caching bitmaps
 * in memory by URL. getInstance builds it on the first call, and every later call returns that
 * same object whatever Context is passed. The static handleError is independent of the instance
 * and routes a VolleyError to exactly one VolleyErrorHandler callback.
 */
package com.alsavio.jalankita.volley.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.RequestQueue;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

/**
 * One request queue and image loader per process, on the application context.
 */
public class VolleyUtil {
    private static VolleyUtil sInstance;
    private final RequestQueue mRequestQueue;
    private final ImageLoader mImageLoader;

    private VolleyUtil(Context context) {
        // The application context keeps the long-lived queue from holding on to whichever Activity
        // first asked for the instance.
        mRequestQueue = Volley.newRequestQueue(context.getApplicationContext());
        mImageLoader = new ImageLoader(mRequestQueue, new ImageLoader.ImageCache() {
            // sizeOf is not overridden, so this LruCache counts entries: at most 20 bitmaps are
            // kept, and adding a 21st evicts the least recently used one.
            private final LruCache<String, Bitmap> mCache = new LruCache<>(20);

            @Override
            public Bitmap getBitmap(String url) {
                return mCache.get(url);
            }

            @Override
            public void putBitmap(String url, Bitmap bitmap) {
                mCache.put(url, bitmap);
            }
        });
    }

    /**
     * synchronized so two threads making the first call at once cannot build two queues.
     */
    public static synchronized VolleyUtil getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new VolleyUtil(context);
        }
        return sInstance;
    }

    public RequestQueue getRequestQueue() {
        return mRequestQueue;
    }

    public ImageLoader getImageLoader() {
        return mImageLoader;
    }

    /**
     * Calls the one handler method that fits the error's type; a network error other than a
     * missing connection, and any error of no listed type, counts as a connection error.
     */
    public static void handleError(VolleyError error, VolleyErrorHandler handler) {
        // Checked in a fixed order and stops at the first match, so each error produces exactly
        // one callback.
        if (error instanceof NoConnectionError) {
            handler.handlerNoConnectionError();
        } else if (error instanceof TimeoutError) {
            handler.handlerTimeoutError();
        } else if (error instanceof AuthFailureError) {
            handler.handlerAuthFailureError();
        } else if (error instanceof ServerError) {
            handler.handlerServerError();
        } else if (error instanceof ParseError) {
            handler.handlerParseError();
        } else {
            handler.handlerConnectionError();
        }
    }

    /**
     * handleError calls exactly one of these per error; an implementer such as ErrorMessageHandler
     * must supply all six.
     */
    public interface VolleyErrorHandler {
        void handlerConnectionError();

        void handlerServerError();

        void handlerAuthFailureError();

        void handlerParseError();

        void handlerNoConnectionError();

        void handlerTimeoutError();
    }
}
