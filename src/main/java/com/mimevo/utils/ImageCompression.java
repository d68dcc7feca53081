/*
 * Decodes each image through the content resolver, scales it down so its longer side is at most
 * MAX_SIDE, and writes it as a JPEG to the cache directory. execute runs the whole batch on a new
 * background thread and posts a single answer to the main thread: processFinish with an array in
 * the images' order, or onError when not one image could be made.
 */
package com.mimevo.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import com.pelvenor.image.model.ImageEntry;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.Executors;

/**
 * Makes picked images small enough to upload: each becomes a JPEG of at most MAX_SIDE pixels a
 * side in the app's cache. Works off the main thread and answers on it, one result per image
 * (null for one that could not be read).
 */
public class ImageCompression {

    public interface AsyncResponse {
        void processFinish(CompressedImageModel[] response);

        default void onError() {
        }
    }

    /** A compressed image, ready to upload. */
    public static class CompressedImageModel {
        private final File file;

        public CompressedImageModel(File file) {
            this.file = file;
        }

        public File getFile() {
            return file;
        }
    }

    private static final int MAX_SIDE = 1280;

    private final AsyncResponse response;
    private final Context context;

    public ImageCompression(AsyncResponse response, Context context) {
        this.response = response;
        // Keeps the application context, so a pending job does not hold on to an activity.
        this.context = context.getApplicationContext();
    }

    public void execute(final ImageEntry... images) {
        final Handler main = new Handler(Looper.getMainLooper());
        Executors.newSingleThreadExecutor().execute(() -> {
            final CompressedImageModel[] output = new CompressedImageModel[images.length];
            boolean any = false;
            for (int i = 0; i < images.length; i++) {
                output[i] = compress(images[i]);
                // One success is enough for processFinish, and the array may still hold nulls;
                // e.g. two images where the second fails give [file, null].
                any |= output[i] != null;
            }
            // Zero images also count as failed, so an empty call gets onError.
            final boolean failed = !any;
            main.post(() -> {
                if (failed) response.onError();
                else response.processFinish(output);
            });
        });
    }

    private CompressedImageModel compress(ImageEntry image) {
        // The name comes from the current nanosecond time, so each image gets its own file.
        File out = new File(context.getCacheDir(), "compressed_" + System.nanoTime() + ".jpg");
        try (InputStream in = context.getContentResolver().openInputStream(image.getUri())) {
            if (in == null) return null;
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            if (bitmap == null) return null;
            // E.g. a 4000×3000 image gives scale 0.32, hence 1280×960; an image already within
            // 1280 keeps scale 1 and is not resized.
            float scale = Math.min(1f, (float) MAX_SIDE / Math.max(bitmap.getWidth(), bitmap.getHeight()));
            if (scale < 1f) {
                bitmap = Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale),
                        Math.round(bitmap.getHeight() * scale), true);
            }
            try (OutputStream stream = new FileOutputStream(out)) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 80, stream);
            }
            return new CompressedImageModel(out);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
