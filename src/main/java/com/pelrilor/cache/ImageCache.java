/*
 * Holds decoded bitmaps in an LruCache bounded by bytes and names the disk files that downloaded
 * images live in. findOrCreateCache keeps the instance in a RetainFragment under TAG, so later
 * calls with the same fragment manager, after recreation too, get the same cache. The disk
 * directory is created on construction and emptied by clearCache.
 */
package com.pelrilor.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.util.LruCache;

import java.io.File;

/**
 * Memory (LruCache) and disk cache of images. One instance per activity, kept across configuration
 * changes in a retained fragment.
 */
public class ImageCache {
    private static final String TAG = "ImageCache";

    private final File mDiskCacheDir;
    private final LruCache<String, Bitmap> mMemoryCache;

    public static class ImageCacheParams {
        /**
         * A directory named by uniqueName inside the app's cache directory.
         */
        public final File diskCacheDir;

        public ImageCacheParams(Context context, String uniqueName) {
            diskCacheDir = new File(context.getCacheDir(), uniqueName);
        }
    }

    private ImageCache(ImageCacheParams params) {
        mDiskCacheDir = params.diskCacheDir;
        mDiskCacheDir.mkdirs();
        // an eighth of the heap, in bytes
        mMemoryCache = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                // Each bitmap counts its byte size: 300 by 200 in ARGB_8888 is 1200 bytes per row
                // times 200 rows, so 240000.
                return bitmap.getRowBytes() * bitmap.getHeight();
            }
        };
    }

    /**
     * Returns the cache kept in the fragment manager, or creates it with the given params.
     */
    public static ImageCache findOrCreateCache(FragmentManager fm, ImageCacheParams params) {
        RetainFragment fragment = (RetainFragment) fm.findFragmentByTag(TAG);
        // The fragment is added without a UI; commitAllowingStateLoss lets this run even after the
        // state was saved.
        if (fragment == null) {
            fragment = new RetainFragment();
            fm.beginTransaction().add(fragment, TAG).commitAllowingStateLoss();
        }
        // A retained fragment keeps mCache across recreation, so only the first call builds the
        // cache and the params of later calls are ignored.
        if (fragment.mCache == null) {
            fragment.mCache = new ImageCache(params);
        }
        return fragment.mCache;
    }

    public Bitmap getBitmapFromMemCache(String key) {
        return mMemoryCache.get(key);
    }

    public void addBitmapToMemCache(String key, Bitmap bitmap) {
        mMemoryCache.put(key, bitmap);
    }

    /** The disk file of an image, whether it exists yet or not. */
    public File getDiskCacheFile(String key) {
        // Every character except letters, digits, underscore, dot and hyphen becomes an
        // underscore, so "a/b c.png" gives "a_b_c.png".
        return new File(mDiskCacheDir, key.replaceAll("[^\\w.-]", "_"));
    }

    public void clearCache() {
        mMemoryCache.evictAll();
        // listFiles gives null when the directory cannot be listed, and then only memory is
        // cleared.
        File[] files = mDiskCacheDir.listFiles();
        if (files != null) {
            for (File f : files) {
                f.delete();
            }
        }
    }

    public static class RetainFragment extends Fragment {
        private ImageCache mCache;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Retaining keeps this fragment, and so its cache, through configuration changes.
            setRetainInstance(true);
        }
    }
}
