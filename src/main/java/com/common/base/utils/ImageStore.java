package com.common.base.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Saves bitmaps as JPEG files in the app's external Pictures folder and hands them to the media
 * scanner. Runs on the calling thread.
 */
public class ImageStore {

    /**
     * Writes name + "_" + the current millis + ".jpg", e.g. "evf_1700000000000.jpg". Returns
     * false when there is no bitmap, no external folder, or the write fails.
     */
    public static boolean saveImage(Context context, String name, Bitmap bitmap) {
        if (bitmap == null) return false;
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (dir == null) return false;
        if (!dir.exists() && !dir.mkdirs()) return false;
        File file = new File(dir, name + "_" + System.currentTimeMillis() + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out)) return false;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        MediaScannerConnection.scanFile(context, new String[]{file.getAbsolutePath()},
                new String[]{"image/jpeg"}, null);
        return true;
    }

    public static boolean saveToGallery(Context context, String name, Bitmap bitmap) {
        return saveImage(context, name, bitmap);
    }
}
