/*
 * Decodes image files at a reduced power-of-two sample size to save memory.
 */
package com.pelrilor.cache;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class ImageResizer {

    /**
     * Decodes the file halving it while both sides stay at least the requested size.
     */
    public static Bitmap decodeSampledBitmapFromFile(String filename, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the dimensions into options.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filename, options);
        options.inSampleSize = 1;
        // For 1000 by 800 asked as 300 by 300, halving gives 500 by 400, still large enough, so
        // the sample size becomes 2; a quarter would be 250 wide, too small.
        while (options.outWidth / (options.inSampleSize * 2) >= reqWidth
                && options.outHeight / (options.inSampleSize * 2) >= reqHeight) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(filename, options);
    }
}
