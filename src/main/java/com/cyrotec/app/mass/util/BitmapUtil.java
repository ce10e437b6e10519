package com.cyrotec.app.mass.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.cyrotec.app.BaseAppConstants;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Writes bitmaps to files and makes reduced JPEG copies of pictures for upload.
 */
public class BitmapUtil {

    /**
     * Where compressFile puts its copies; TakePhotoManager points it at the storage it uses.
     */
    public static File compressPicDir = new File(BaseAppConstants.COMPRESSED_IMAGE_DIR);

    /**
     * Longest side of a compressed copy, in pixels.
     */
    private static final int MAX_SIDE = 1280;
    private static final int COMPRESS_QUALITY = 80;

    /**
     * Makes a JPEG copy of the picture at path in compressPicDir, scaled down by powers of two
     * until its longest side is at most MAX_SIDE, keeping the picture's EXIF (orientation).
     *
     * @return the copy, or null when the picture cannot be read or written
     */
    public static File compressFile(String path) {
        if (TextUtils.isEmpty(path) || !new File(path).exists()) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int longest = Math.max(options.outWidth, options.outHeight);
        if (longest <= 0) {
            return null;
        }
        int sampleSize = 1;
        while (longest / sampleSize > MAX_SIDE) {
            sampleSize *= 2;
        }
        options = new BitmapFactory.Options();
        options.inSampleSize = sampleSize;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            return null;
        }
        if (!compressPicDir.exists()) {
            compressPicDir.mkdirs();
        }
        String name = new File(path).getName();
        int dot = name.lastIndexOf('.');
        File out = new File(compressPicDir, (dot > 0 ? name.substring(0, dot) : name) + "_compressed.jpg");
        boolean written = writeJpeg(bitmap, out, COMPRESS_QUALITY);
        bitmap.recycle();
        if (!written) {
            return null;
        }
        ExifUtil.copyExif(path, out.getAbsolutePath());
        return out;
    }

    /**
     * Writes the bitmap to path as a full-quality JPEG.
     *
     * @return the file, or null for a null bitmap or a failed write
     */
    public static File bitmapToFile(Bitmap bitmap, String path) {
        if (bitmap == null || TextUtils.isEmpty(path)) {
            return null;
        }
        File file = new File(path);
        File dir = file.getParentFile();
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }
        return writeJpeg(bitmap, file, 100) ? file : null;
    }

    private static boolean writeJpeg(Bitmap bitmap, File file, int quality) {
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            return bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
