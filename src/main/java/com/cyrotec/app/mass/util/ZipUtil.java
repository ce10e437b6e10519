/*
 * Extracts zip archives into folders and packs a folder's content into an archive. unZip passes
 * each entry name to PatchUtil.checkEntryPath before creating any folder or file for it. ZipFolder
 * walks the tree recursively through addToZip, naming entries relative to the root. Both paths
 * stream their bytes through the shared copy helper, which leaves the closing of its streams to
 * the caller.
 */
package com.cyrotec.app.mass.util;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

/**
 * Unzips archives into folders and zips folders into archives.
 */
public class ZipUtil {

    /**
     * Same as unZip, with the archive first.
     */
    public static void unZipFiles(String zip, String dir) throws IOException {
        // unZip takes the destination first, so the two arguments are swapped here.
        unZip(dir, zip);
    }

    /**
     * Extracts every entry of zip below destDir, creating the folders it needs.
     */
    public static void unZip(String destDir, String zip) throws IOException {
        File dest = new File(destDir);
        dest.mkdirs();
        ZipFile zipFile = new ZipFile(zip);
        try {
            Enumeration<? extends ZipEntry> entries = zipFile.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                File out = new File(dest, entry.getName());
                // This runs before any mkdirs or write for the entry, so anything
                // PatchUtil.checkEntryPath throws for a name stops extraction before that name
                // touches the disk; the finally block still closes the archive.
                PatchUtil.checkEntryPath(dest.getPath() + File.separator, entry.getName());
                if (entry.isDirectory()) {
                    out.mkdirs();
                    continue;
                }
                // Archives need not contain folder entries, so each file creates its own parent
                // folders.
                out.getParentFile().mkdirs();
                InputStream in = zipFile.getInputStream(entry);
                OutputStream os = new FileOutputStream(out);
                try {
                    copy(in, os);
                } finally {
                    in.close();
                    os.close();
                }
            }
        } finally {
            // Reached even when an entry fails; files extracted before the failure stay on disk.
            zipFile.close();
        }
    }

    /**
     * Zips the content of dir (not dir itself) into zip, with entry names relative to dir.
     */
    public static void ZipFolder(String dir, String zip) throws Exception {
        ZipOutputStream zos = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(zip)));
        try {
            File root = new File(dir);
            File[] children = root.listFiles();
            if (children == null) {
                throw new IOException("not a folder: " + dir);
            }
            for (File child : children) {
                // Naming starts at the child, so dir's own name is not part of any entry:
                // dir/a/b.txt is stored as "a/b.txt".
                addToZip(zos, child, child.getName());
            }
        } finally {
            zos.close();
        }
    }

    /**
     * Entry names are built with '/' rather than File.separator, because zip entry names use
     * forward slashes.
     */
    private static void addToZip(ZipOutputStream zos, File file, String name) throws IOException {
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            // A null listing (unreadable folder) is handled like an empty one and stored as a bare
            // folder entry.
            if (children == null || children.length == 0) {
                // an empty folder is kept as its own entry
                zos.putNextEntry(new ZipEntry(name + "/"));
                zos.closeEntry();
                return;
            }
            for (File child : children) {
                addToZip(zos, child, name + "/" + child.getName());
            }
            return;
        }
        zos.putNextEntry(new ZipEntry(name));
        InputStream in = new BufferedInputStream(new FileInputStream(file));
        try {
            copy(in, zos);
        } finally {
            in.close();
        }
        zos.closeEntry();
    }

    /**
     * Neither stream is closed here; ZipOutputStream in particular has to stay open for the
     * entries that follow.
     */
    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int len;
        while ((len = in.read(buffer)) != -1) {
            out.write(buffer, 0, len);
        }
    }
}
