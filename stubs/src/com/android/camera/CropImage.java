/*
 * Extras other than aspectX, aspectY, outputX, outputY and return-data are ignored here. An
 * "output" Uri is never written, and options such as circleCrop have no effect, unlike the
 * gallery's activity, which saves the crop to that Uri and honours those options.
 */
package com.android.camera;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Stand-in for the platform gallery's CropImage activity, without its UI: it reads the image at
 * the intent's data Uri, cuts the centre to the asked aspectX:aspectY, scales it to
 * outputX x outputY and, when "return-data" is asked, returns the Bitmap as the "data" extra with
 * RESULT_OK. An image that cannot be read gives RESULT_CANCELED.
 */
public class CropImage extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent request = getIntent();
        Bitmap source = decode(request.getData());
        if (source == null) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }

        int width = source.getWidth();
        int height = source.getHeight();
        int aspectX = request.getIntExtra("aspectX", 0);
        int aspectY = request.getIntExtra("aspectY", 0);
        if (aspectX > 0 && aspectY > 0) {
            if ((long) width * aspectY > (long) height * aspectX) {
                width = height * aspectX / aspectY;
            } else {
                height = width * aspectY / aspectX;
            }
        }
        Bitmap cropped = Bitmap.createBitmap(source, (source.getWidth() - width) / 2,
                (source.getHeight() - height) / 2, width, height);

        int outputX = request.getIntExtra("outputX", 0);
        int outputY = request.getIntExtra("outputY", 0);
        if (outputX > 0 && outputY > 0) {
            cropped = Bitmap.createScaledBitmap(cropped, outputX, outputY, true);
        }

        Intent result = new Intent();
        if (request.getBooleanExtra("return-data", false)) {
            result.putExtra("data", cropped);
        }
        setResult(RESULT_OK, result);
        finish();
    }

    private Bitmap decode(Uri uri) {
        try {
            InputStream in = "file".equals(uri.getScheme()) ? new FileInputStream(uri.getPath())
                    : getContentResolver().openInputStream(uri);
            try {
                return BitmapFactory.decodeStream(in);
            } finally {
                in.close();
            }
        } catch (IOException e) {
            return null;
        }
    }
}
