/*
 * Fetches contact photos by phone number off the main thread and caches them in memory, keyed by
 * number. It returns the placeholder right away, and the callback later receives the real photo on
 * the main thread.
 */
package com.dravilix.calltracerandlocationtracker.lookup;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

/** Loads contact photos by number in the background and keeps them in memory. */
public class ContactImageLoader {

    public interface ImageCallback {
        void onImageLoaded(Drawable drawable, String number);
    }

    private final Context context;
    private final Drawable placeholder;
    /**
     * A miss is never stored, so numbers with no photo are looked up again on every call.
     */
    private final Map<String, Drawable> cache = new HashMap<>();
    /**
     * Cache writes and callbacks are posted here, so the map is only changed on the main thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public ContactImageLoader(Context context, Drawable placeholder) {
        this.context = context;
        this.placeholder = placeholder;
    }

    /**
     * Returns the cached photo of number, or the placeholder while the contact's photo loads;
     * callback gets the photo on the main thread once it is loaded.
     */
    public Drawable loadDrawable(final String number, final ImageCallback callback) {
        Drawable cached = cache.get(number);
        if (cached != null) return cached;
        // AsyncTask.execute runs on the shared serial executor, so photos load one at a time in
        // call order. Two calls for the same number before it is cached start two loads.
        AsyncTask.execute(() -> {
            Uri uri = ContactLookup.getPhotoUriByNumber(context, number);
            // With no contact photo the callback is never called, and the placeholder stays.
            if (uri == null) return;
            try (InputStream in = context.getContentResolver().openInputStream(uri)) {
                // A stream that cannot be decoded gives null, so nothing is cached and nothing is
                // called back.
                Drawable photo = Drawable.createFromStream(in, uri.toString());
                if (photo != null) mainHandler.post(() -> {
                    cache.put(number, photo);
                    callback.onImageLoaded(photo, number);
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
        return placeholder;
    }
}
