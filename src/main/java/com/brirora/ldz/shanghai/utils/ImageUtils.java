package com.brirora.ldz.shanghai.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.FileOutputStream;

/**
 * 图片压缩
 */
public class ImageUtils {

    /**
     * Re-encodes the photo at src as a JPEG of the given quality into dest (which may be src).
     * Returns false when the photo can't be read or written.
     */
    public static boolean compressImage(String src, String dest, int quality) {
        // The whole image is decoded before dest is opened, so dest may equal src; opening it
        // truncates the file.
        Bitmap bitmap = BitmapFactory.decodeFile(src);
        if (bitmap == null) {
            return false;
        }
        try (FileOutputStream out = new FileOutputStream(dest)) {
            // quality runs from 0 to 100.
            return bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            // The bitmap is freed on every path and must not be used after this call.
            bitmap.recycle();
        }
    }
}
