package com.cyrotec.app.mass.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * File and folder copying and deletion.
 */
public class FileUtil {

    /**
     * Copies the file srcPath to destPath, creating destPath's folders. An existing destPath is
     * replaced only when overwrite is true. Returns whether the copy was made.
     */
    public static boolean copyFile(String srcPath, String destPath, boolean overwrite) {
        File src = new File(srcPath);
        File dest = new File(destPath);
        if (!src.isFile()) {
            return false;
        }
        if (dest.exists()) {
            if (!overwrite) {
                return false;
            }
            delDir(dest);
        }
        File parent = dest.getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        try {
            InputStream in = new FileInputStream(src);
            try {
                OutputStream out = new FileOutputStream(dest);
                try {
                    byte[] buffer = new byte[8192];
                    int len;
                    while ((len = in.read(buffer)) != -1) {
                        out.write(buffer, 0, len);
                    }
                } finally {
                    out.close();
                }
            } finally {
                in.close();
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Deletes the file, or the folder with everything in it.
     */
    public static void delDir(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delDir(child);
            }
        }
        file.delete();
    }

    /**
     * Copies everything in the folder srcPath into destPath, creating it. Files already in destPath
     * are replaced only when overwrite is true. Returns false as soon as one copy fails.
     */
    public static boolean copyDirectory(String srcPath, String destPath, boolean overwrite) {
        File[] children = new File(srcPath).listFiles();
        File dest = new File(destPath);
        dest.mkdirs();
        if (children == null || !dest.isDirectory()) {
            return false;
        }
        for (File child : children) {
            String target = destPath + File.separator + child.getName();
            boolean copied = child.isDirectory() ? copyDirectory(child.getAbsolutePath(), target, overwrite)
                    : copyFile(child.getAbsolutePath(), target, overwrite);
            if (!copied) {
                return false;
            }
        }
        return true;
    }

    /**
     * Returns the file path that the media provider keeps for a content uri of an image, or null.
     */
    public static String getImageFilePathName(Uri uri, Context context) {
        String[] projection = {MediaStore.Images.Media.DATA};
        Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null);
        if (cursor == null) {
            return null;
        }
        try {
            int column = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
            return column >= 0 && cursor.moveToFirst() ? cursor.getString(column) : null;
        } finally {
            cursor.close();
        }
    }
}
