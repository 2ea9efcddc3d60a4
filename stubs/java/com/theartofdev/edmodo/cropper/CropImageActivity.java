package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Small working replacement for android-image-cropper's crop screen: it shows a progress wheel
 * while, on a background thread, it decodes the picture at the source Uri, crops the largest
 * centred rectangle of the asked aspect ratio (the whole picture when none is asked), writes it as
 * a JPEG in the cache dir and returns RESULT_OK with its file:// Uri; RESULT_CANCELED when the
 * picture can't be read. The user adjusts nothing.
 */
public class CropImageActivity extends Activity {

    /** Pictures are decoded at most this many pixels on a side, to keep large photos in memory. */
    private static final int MAX_DECODE_SIZE = 2048;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(Color.BLACK);
        root.addView(new ProgressBar(this), new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        setContentView(root);

        final Intent intent = getIntent();
        final Uri source = intent.getParcelableExtra(CropImage.EXTRA_SOURCE);
        final int aspectX = intent.getIntExtra(CropImage.EXTRA_ASPECT_X, 0);
        final int aspectY = intent.getIntExtra(CropImage.EXTRA_ASPECT_Y, 0);
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Uri result = crop(source, aspectX, aspectY);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (result == null) {
                            setResult(RESULT_CANCELED);
                        } else {
                            setResult(RESULT_OK, new Intent().putExtra(CropImage.EXTRA_RESULT, result));
                        }
                        finish();
                    }
                });
            }
        }).start();
    }

    /** The cropped picture's file Uri, or null when the source can't be read or written. */
    private Uri crop(Uri source, int aspectX, int aspectY) {
        try {
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            try (InputStream in = open(source)) {
                BitmapFactory.decodeStream(in, null, bounds);
            }
            if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
                return null;
            }
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 1;
            while (Math.max(bounds.outWidth, bounds.outHeight) / options.inSampleSize > MAX_DECODE_SIZE) {
                options.inSampleSize *= 2;
            }
            Bitmap picture;
            try (InputStream in = open(source)) {
                picture = BitmapFactory.decodeStream(in, null, options);
            }
            if (picture == null) {
                return null;
            }

            int width = picture.getWidth();
            int height = picture.getHeight();
            if (aspectX > 0 && aspectY > 0) {
                if ((long) width * aspectY > (long) height * aspectX) {
                    width = Math.max(1, (int) ((long) height * aspectX / aspectY));
                } else {
                    height = Math.max(1, (int) ((long) width * aspectY / aspectX));
                }
            }
            Bitmap cropped = Bitmap.createBitmap(picture,
                    (picture.getWidth() - width) / 2, (picture.getHeight() - height) / 2, width, height);

            File file = new File(getCacheDir(), "cropped_" + System.currentTimeMillis() + ".jpg");
            try (OutputStream out = new FileOutputStream(file)) {
                cropped.compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            return Uri.fromFile(file);
        } catch (IOException | SecurityException e) {
            return null;
        }
    }

    private InputStream open(Uri source) throws IOException {
        if (ContentResolver.SCHEME_FILE.equals(source.getScheme())) {
            return new FileInputStream(source.getPath());
        }
        InputStream in = getContentResolver().openInputStream(source);
        if (in == null) {
            throw new IOException("no stream for " + source);
        }
        return in;
    }
}
