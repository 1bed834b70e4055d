/*
 * A bitmap already in the memory cache goes into the ImageView at once. Otherwise the view shows
 * no_image while a shared pool of three daemon threads loads it. The worker reads the disk file,
 * downloading it first if needed, decodes it to the request's size, adds it to the memory cache
 * and posts to the main thread. There mPending decides whether the view still wants the result.
 */
package com.pelrilor.cache;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.pelrilor.R;
import com.pelrilor.data.base.GetImageRequest;
import com.pelrilor.data.base.ImageKey;
import com.pelrilor.workers.GetImageWorker;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Loads blob images into ImageViews: memory cache, then the disk cache, then blob storage
 * (GetImageWorker), decoded to the requested size on a background thread.
 */
public class ImageFetcher {
    /**
     * The pool is static, so all fetchers share these three threads, and daemon threads do not
     * keep the process alive.
     */
    private static final ExecutorService sExecutor = Executors.newFixedThreadPool(3, new ThreadFactory() {
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "ImageFetcher");
            t.setDaemon(true);
            return t;
        }
    });
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final ImageCache mImageCache;
    // The image each view waits for (main thread only), so a recycled row does not get an old image.
    private final Map<ImageView, String> mPending = new WeakHashMap<ImageView, String>();

    public ImageFetcher(ImageCache imageCache) {
        mImageCache = imageCache;
    }

    public void loadImage(final GetImageRequest request, final ImageView imageView) {
        // The memory key is the whole request, while the disk file is named from the image key
        // alone, so requests for the same image at other sizes share one download.
        final String key = request.toString();
        Bitmap bitmap = mImageCache.getBitmapFromMemCache(key);
        if (bitmap != null) {
            // Dropping the pending entry stops an older load still running for this view from
            // overwriting this image.
            mPending.remove(imageView);
            imageView.setImageBitmap(bitmap);
            return;
        }
        mPending.put(imageView, key);
        imageView.setImageResource(R.drawable.no_image);
        sExecutor.execute(new Runnable() {
            public void run() {
                final Bitmap result = fetchBitmap(request);
                if (result != null) {
                    // The result is cached even when the view has moved on, so a later request for
                    // it is a memory hit.
                    mImageCache.addBitmapToMemCache(key, result);
                }
                mHandler.post(new Runnable() {
                    public void run() {
                        if (key.equals(mPending.get(imageView))) {
                            mPending.remove(imageView);
                            // A failed load leaves the no_image placeholder in place.
                            if (result != null) {
                                imageView.setImageBitmap(result);
                            }
                        }
                    }
                });
            }
        });
    }

    private Bitmap fetchBitmap(GetImageRequest request) {
        ImageKey imageKey = request.ImageKey;
        File file = mImageCache.getDiskCacheFile(imageKey.toString());
        if (!file.exists()) {
            File tmp = null;
            try {
                // Downloading into a temp file in the same directory and renaming it only on
                // success keeps a partial download from appearing under the final name.
                tmp = File.createTempFile("download", null, file.getParentFile());
                OutputStream out = new FileOutputStream(tmp);
                boolean ok = GetImageWorker.startToOutput(imageKey.Container, imageKey.ContainerSAS, imageKey.ImageRef, out);
                out.close();
                // A worker failure, an empty file or a failed rename all delete the temp file and
                // return null, so the next request tries again.
                if (!ok || tmp.length() == 0 || !tmp.renameTo(file)) {
                    tmp.delete();
                    return null;
                }
            } catch (Exception e) {
                e.printStackTrace();
                if (tmp != null) {
                    tmp.delete();
                }
                return null;
            }
        }
        return ImageResizer.decodeSampledBitmapFromFile(file.getPath(), request.ImageWidth, request.ImageHeight);
    }
}
