/*
 * Gives fragments an ImageFetcher backed by the image cache kept in their activity's fragment
 * manager, plus display sizes at which to request images.
 */
package com.pelrilor;

import android.os.Bundle;
import android.util.DisplayMetrics;

import com.actionbarsherlock.app.SherlockFragment;
import com.pelrilor.cache.ImageCache;
import com.pelrilor.cache.ImageFetcher;
import com.pelrilor.provider.MemoryProvider;

/**
 * Fragment with an image fetcher on its activity's image cache.
 */
public class ImageCacheSherlockFragment extends SherlockFragment {

    protected ImageFetcher mImageFetcher;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Because the activity's fragment manager is used, this finds the same retained cache as
        // anything else that looks it up there, so they share one memory cache.
        mImageFetcher = new ImageFetcher(ImageCache.findOrCreateCache(getActivity().getSupportFragmentManager(),
                new ImageCache.ImageCacheParams(getActivity(), MemoryProvider.IMAGE_CACHE_DIR)));
    }

    /** Size for full screen images: the longer side of the display, in pixels. */
    protected int getOptimalScreenSize() {
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // For a 720 by 1280 display this is 1280 in either orientation.
        return Math.max(metrics.widthPixels, metrics.heightPixels);
    }

    protected int getDisplayWidth() {
        // Unlike getOptimalScreenSize, this value changes with orientation.
        return getResources().getDisplayMetrics().widthPixels;
    }
}
