/*
 * Shows one image from the Images container full screen, with no title bar, in a TouchImageView
 * that zooms up to 3x. The image id comes as an intent extra under IMG_ID_PARAM. Without it the
 * activity closes at once; otherwise the shared image fetcher loads the image into the view at the
 * size given by getOptimalScreenSize.
 */
package com.pelrilor.activities;

import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import com.pelrilor.R;
import com.pelrilor.TouchImageView;
import com.pelrilor.data.base.GetImageRequest;
import com.pelrilor.data.base.ImageKey;
import com.pelrilor.enumeration.ImageContainer;
import com.pelrilor.provider.MemoryProvider;

public class ImageViewerActivity extends SherlockImageCacheActivity
{
    public static String IMG_ID_PARAM = "com.noctoornus.param.imageId";

    private final MemoryProvider mMemoryProvider;

    public ImageViewerActivity()
    {
        // The shared MemoryProvider singleton, which supplies the container Sas for the image key.
        mMemoryProvider = MemoryProvider.getInstance();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Window features must be requested before content is set, so this comes before
        // setContentView.
        requestWindowFeature((long) Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        TouchImageView touchImageView = new TouchImageView(this);
        touchImageView.setBackgroundColor(getResources().getColor(R.color.MainBackgroundBrush));
        touchImageView.setMaxZoom(3f);
        setContentView(touchImageView);
        String imageId = getIntent().getExtras().getString(IMG_ID_PARAM);
        if (imageId == null)
        {
            // Returns right after finish so no image load is started without an id.
            finish();
            return;
        }
        ImageKey key = new ImageKey(ImageContainer.Images, mMemoryProvider.getContainerSas(ImageContainer.Images), imageId);
        GetImageRequest request = new GetImageRequest(key, getOptimalScreenSize());
        mImageFetcher.loadImage(request, touchImageView);
    }
}
