package com.cyrotec.app.util;

import android.os.Environment;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * File helpers for caches, databases copied from resources and logs on the sd card.
 */
public class FileStorageUtil {

    /**
     * Copies the stream into target, creating its folder, and closes the stream. Failures are only
     * logged; true means the whole stream was written.
     */
    public static boolean copyFile(InputStream in, File target) {
        if (in == null || target == null) {
            return false;
        }
        FileOutputStream out = null;
        try {
            File parent = target.getParentFile();
            if (parent != null && !parent.exists()) {
                parent.mkdirs();
            }
            out = new FileOutputStream(target);
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            out.flush();
            return true;
        } catch (IOException e) {
            LogUtil.e(FileStorageUtil.class.getName(), e.toString());
        } finally {
            closeQuietly(in);
            closeQuietly(out);
        }
        return false;
    }

    /**
     * Writes data as the whole content of file, creating its folder. Failures are only logged.
     */
    public static void writeData(File file, byte[] data) {
        if (file == null || data == null) {
            return;
        }
        FileOutputStream out = null;
        try {
            File parent = file.getParentFile();
            if (parent != null && !parent.exists()) {
                parent.mkdirs();
            }
            out = new FileOutputStream(file);
            out.write(data);
            out.flush();
        } catch (IOException e) {
            LogUtil.e(FileStorageUtil.class.getName(), e.toString());
        } finally {
            closeQuietly(out);
        }
    }

    public static byte[] readData(File file) throws IOException {
        FileInputStream in = new FileInputStream(file);
        try {
            byte[] data = new byte[(int) file.length()];
            int off = 0;
            int n;
            while (off < data.length && (n = in.read(data, off, data.length - off)) != -1) {
                off += n;
            }
            return off == data.length ? data : Arrays.copyOf(data, off);
        } finally {
            in.close();
        }
    }

    /**
     * Empties the folder: its files and subfolders go, the folder itself stays, since its
     * callers go on writing into it.
     */
    public static void deleteFoder(File dir) {
        if (dir == null || !dir.exists()) {
            return;
        }
        File[] children = dir.listFiles();
        if (children != null) {
            for (File child : children) {
                if (child.isDirectory()) {
                    deleteFoder(child);
                }
                child.delete();
            }
        }
    }

    public static boolean checkSdcardAvailable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * The files (not folders) directly in dir, by last-modified time: oldest first when ascending,
     * newest first otherwise. A missing folder gives an empty list.
     */
    public static List<File> getFilesSortedByDate(String dir, boolean ascending) {
        List<File> files = new ArrayList<File>();
        File[] listed = new File(dir).listFiles();
        if (listed != null) {
            for (File f : listed) {
                if (f.isFile()) {
                    files.add(f);
                }
            }
        }
        Comparator<File> byDate = new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return Long.compare(a.lastModified(), b.lastModified());
            }
        };
        Collections.sort(files, ascending ? byDate : Collections.reverseOrder(byDate));
        return files;
    }

    public static void closeQuietly(Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException e) {
                LogUtil.e(FileStorageUtil.class.getName(), e.toString());
            }
        }
    }
}
