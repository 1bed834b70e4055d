/*
 * Bitmap helpers: plain scaling, and drawing text over a drawable into a new bitmap.
 */
package com.pelrilor.data.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

public class ImageHelper {

    public static Bitmap getResizedBitmap(Bitmap bitmap, int newWidth, int newHeight) {
        // Scales to exactly the given size with filtering; the aspect ratio is not kept.
        return Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, true);
    }

    /**
     * Draws the text centred on the drawable (e.g. a count badge) and returns the result.
     */
    public static BitmapDrawable writeOnDrawable(Context context, int drawableId, String text) {
        Drawable background = context.getResources().getDrawable(drawableId);
        // The bitmap is at least 32 pixels high, the text is three quarters of that height, and
        // the width grows to fit the text plus half a height of padding. A height of 32 gives 24
        // px text, and 40 px of text makes the width at least 56.
        int height = Math.max(background.getIntrinsicHeight(), 32);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.BLACK);
        paint.setTypeface(Typeface.DEFAULT_BOLD);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(height * 0.75f);
        int width = Math.max(background.getIntrinsicWidth(), (int) paint.measureText(text) + height / 2);

        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        background.setBounds(0, 0, width, height);
        background.draw(canvas);
        // The ascent is negative, so this baseline puts the middle of the text at the middle of
        // the bitmap.
        canvas.drawText(text, width / 2f, (height - paint.ascent() - paint.descent()) / 2f, paint);
        return new BitmapDrawable(context.getResources(), bitmap);
    }
}
