/*
 * Keeps one Matrix as the image matrix and changes only that. Pinch and double tap go through
 * zoom, which tracks mZoom, and one-finger drags translate the matrix. After every change, clamp
 * shifts the image so it stays centred or covers the view. Setting an image or changing size calls
 * fit, which resets mZoom to 1 and fits the image to the view.
 */
package com.pelrilor;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * ImageView that fits its image and lets it be zoomed (pinch, double tap) up to the max zoom and
 * dragged.
 */
public class TouchImageView extends ImageView {

    private final Matrix mMatrix = new Matrix();
    /**
     * Upper limit for mZoom; setMaxZoom does not change a zoom that is already applied.
     */
    private float mMaxZoom = 3f;
    private float mZoom = 1f; // relative to the fitted size
    /**
     * Position of the tracked finger at the last event, which is the base for the next drag step.
     */
    private float mLastX, mLastY;
    private final ScaleGestureDetector mScaleDetector;
    private final GestureDetector mGestureDetector;

    public TouchImageView(Context context) {
        super(context);
        // The MATRIX scale type makes the view draw with the matrix set by setImageMatrix instead
        // of its own scaling.
        setScaleType(ScaleType.MATRIX);
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                zoom(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // Double tap toggles: any zoom above the fit goes back to it, otherwise the image
                // zooms straight to the maximum around the tap.
                if (mZoom > 1f)
                    fit();
                else
                    zoom(mMaxZoom, e.getX(), e.getY());
                return true;
            }
        });
    }

    public void setMaxZoom(float maxZoom) {
        mMaxZoom = maxZoom;
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        fit();
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        fit();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fit();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Both detectors see every event before the drag handling, so a pinch in progress blocks
        // the drag below.
        mScaleDetector.onTouchEvent(event);
        mGestureDetector.onTouchEvent(event);
        int index = 0;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                // Only a single finger outside a pinch drags the image, by the distance moved
                // since the last event.
                if (!mScaleDetector.isInProgress() && event.getPointerCount() == 1) {
                    mMatrix.postTranslate(event.getX() - mLastX, event.getY() - mLastY);
                    clamp();
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // go on from a finger that stays down
                index = event.getActionIndex() == 0 ? 1 : 0;
                break;
        }
        // These lines run for every action, so ACTION_DOWN sets the start of a drag, and lifting
        // one finger hands over to the finger still down.
        mLastX = event.getX(index);
        mLastY = event.getY(index);
        return true;
    }

    private void fit() {
        Drawable d = getDrawable();
        // Before layout the width is 0; onSizeChanged calls fit again once the view has a size.
        if (d == null || getWidth() == 0)
            return;
        mZoom = 1f;
        mMatrix.setRectToRect(new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()),
                new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
        setImageMatrix(mMatrix);
    }

    private void zoom(float factor, float focusX, float focusY) {
        // The new zoom is held between 1 and mMaxZoom, and the matrix is scaled by its ratio to
        // the old zoom: with mZoom 2, factor 2 and max 3, the zoom becomes 3 and the matrix scales
        // by 1.5 around the focus.
        float zoom = Math.max(1f, Math.min(mMaxZoom, mZoom * factor));
        mMatrix.postScale(zoom / mZoom, zoom / mZoom, focusX, focusY);
        mZoom = zoom;
        clamp();
    }

    // Keeps the image over the view: centred where smaller than it, edges not pulled inside.
    private void clamp() {
        Drawable d = getDrawable();
        if (d == null)
            return;
        // Maps the image's own bounds through the matrix to find where it is drawn now.
        RectF r = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        mMatrix.mapRect(r);
        mMatrix.postTranslate(offset(r.left, r.right, getWidth()), offset(r.top, r.bottom, getHeight()));
        setImageMatrix(mMatrix);
    }

    /**
     * Returns the shift for one axis. If the image is smaller than the view it is centred: size
     * 100 with 10..70 gives 10, so 20..80. If it is larger, a gap at the start is closed first,
     * else one at the end: -50..80 gives 20, so -30..100.
     */
    private static float offset(float start, float end, float size) {
        if (end - start <= size)
            return (size - end - start) / 2;
        if (start > 0)
            return -start;
        return end < size ? size - end : 0;
    }
}
