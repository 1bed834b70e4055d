/*
 * Gives activities an ImageFetcher on the retained image cache in their own fragment manager, plus
 * display sizes at which to request images; the cache outlives configuration changes.
 */
package com.pelrilor.activities;

import android.os.Bundle;
import android.util.DisplayMetrics;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.pelrilor.cache.ImageCache;
import com.pelrilor.cache.ImageFetcher;
import com.pelrilor.provider.MemoryProvider;

/**
 * Activity with an image fetcher on the app's image cache.
 */
public class SherlockImageCacheActivity extends SherlockFragmentActivity {

    protected ImageFetcher mImageFetcher;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The params are used only when the fragment manager holds no cache yet; a recreated
        // activity gets back the retained one.
        mImageFetcher = new ImageFetcher(ImageCache.findOrCreateCache(getSupportFragmentManager(),
                new ImageCache.ImageCacheParams(this, MemoryProvider.IMAGE_CACHE_DIR)));
    }

    /** Size for full screen images: the longer side of the display, in pixels. */
    protected int getOptimalScreenSize() {
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // For a 720 by 1280 screen this is 1280 in either orientation.
        return Math.max(metrics.widthPixels, metrics.heightPixels);
    }

    protected int getDisplayWidth() {
        return getResources().getDisplayMetrics().widthPixels;
    }
}
