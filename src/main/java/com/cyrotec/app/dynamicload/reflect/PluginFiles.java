/*
 * Copies single files, extracts native libraries from a zip archive, and deletes or reads files
 * for plugin packages. extractLibsFromZip is the only public method: it flattens every file entry
 * under lib/ into one output directory and reports the extracted file names. installNativeLib
 * picks the library copy for the device ABI and copies it through copyFileToPath, which feeds
 * writeStreamToFile. Failures are printed rather than thrown, and an ABI miss is shown as a Toast
 * using PluginHelper's host context, so PluginHelper must be initialized first.
 */
package com.cyrotec.app.dynamicload.reflect;

import android.os.Build;
import android.widget.Toast;

import com.cyrotec.app.dynamicload.PluginHelper;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Set;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * 用于处理插件包的extract related logic。
 */

public final class PluginFiles {


    /**
     * Returns false without writing anything when the source file does not exist; the opened
     * stream is handed to writeStreamToFile, which closes it.
     */
    private static boolean copyFileToPath(String fromPath, String tarPath) {
        boolean result = false;
        try {
            InputStream in = new FileInputStream(new File(fromPath));

            result = writeStreamToFile(in, tarPath);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Takes ownership of in and closes it in every outcome. Creates missing parent directories,
     * then replaces the file's contents in 48 KB chunks; any exception, including a path with no
     * parent directory, is printed and yields false, and a partly written target is left in place.
     */
    private static boolean writeStreamToFile(InputStream in, String tarPath) {
        boolean result = false;
        FileOutputStream out = null;
        try {

            File target = new File(tarPath);

            File parent = target.getParentFile();
            parent.mkdirs();
            target.createNewFile();

            out = new FileOutputStream(target);

            byte[] dataChunk = new byte[1024 * 48];
            int len = 0;
            while ((len = in.read(dataChunk)) != -1) {

                out.write(dataChunk, 0, len);
            }

            out.flush();
            result = true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            try {
                in.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return result;
    }


    /**
     * Copies lib/<abi>/soName from the unpacked package directory srcPath to destDir/lib/soName,
     * choosing the ABI by device preference. It returns true in every case; an ABI miss or a
     * failed copy is reported only by a Toast, and exceptions are printed.
     */
    private static boolean installNativeLib(File srcPath, String soName, String destDir) {
        try {
            boolean matched = false;
            // From API 21 the device lists its ABIs in preference order, so the first ABI whose
            // file exists wins: with arm64-v8a before armeabi-v7a, a package holding both copies
            // the arm64-v8a library.
            if (Build.VERSION.SDK_INT >= 21) {
                // for 64bit compat
                String[] abis = Build.SUPPORTED_ABIS;
                if (abis != null) {
                    for (String abi : abis) {
                        // lib/<abi>/<so-name>
                        String name = "lib" + File.separator + abi + File.separator + soName;
                        File target = new File(srcPath, name);
                        if (target.exists()) {
                            matched = copyFileToPath(target.getAbsolutePath(),
                                    destDir + File.separator + "lib" + File.separator + soName);
                            break;
                        }
                    }
                }
            } else {
                new StringBuilder().append(Build.CPU_ABI).append(Build.CPU_ABI2);
                String name = "lib" + File.separator + Build.CPU_ABI + File.separator + soName;
                File target = new File(srcPath, name);
                // Older devices try CPU_ABI, then CPU_ABI2, then armeabi; the armeabi fallback is
                // tried only when CPU_ABI2 is set.
                if (!target.exists() && Build.CPU_ABI2 != null) {
                    name = "lib" + File.separator + Build.CPU_ABI2 + File.separator + soName;
                    target = new File(srcPath, name);
                    if (!target.exists()) {
                        name = "lib" + File.separator + "armeabi" + File.separator + soName;
                        target = new File(srcPath, name);
                    }
                }
                if (target.exists()) {
                    matched = copyFileToPath(target.getAbsolutePath(),
                            destDir + File.separator + "lib" + File.separator + soName);
                }
            }

            // getHostContext is null before PluginHelper.init, so the helper must already be
            // initialized for this Toast.
            if (!matched) {
                Toast.makeText(PluginHelper.getInstance().getHostContext(), "安装 " + soName + " 失败: NO_MATCHING_ABIS", Toast.LENGTH_LONG).show();

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }


    /*
        @return names of the extracted native libs
     */
    public static Set<String> extractLibsFromZip(String libPath, File outputDirFile) {
        // Returns null, not an empty set, when the archive has no file entries under lib/ or
        // cannot be opened.
        Set<String> extractedSet = null;

        BufferedInputStream bis = null;
        BufferedOutputStream bos = null;
        ZipFile zipFile = null;
        if (!outputDirFile.exists()) {
            outputDirFile.mkdirs();
        }
        outputDirFile.getAbsolutePath();

        try {
            zipFile = new ZipFile(libPath);

            Enumeration e = zipFile.entries();
            while (e.hasMoreElements()) {
                ZipEntry entry = (ZipEntry) e.nextElement();
                String name = entry.getName();
                // Only entries whose path starts with lib/ are extracted; the check uses
                // File.separator, which is / on Android and matches zip entry paths.
                if (name.startsWith("lib" + File.separator)) {
                    if (entry.isDirectory()) {
                        File dir = new File(outputDirFile, name);
                        dir.getAbsolutePath();

                        if (!dir.exists()) {
                            dir.mkdirs();
                        }
                    } else {
                        if (extractedSet == null) {
                            extractedSet = new HashSet<String>(4);
                        }

                        // Keeps only the last path segment with its slash, so
                        // lib/armeabi-v7a/libfoo.so is written as outputDirFile/libfoo.so; entries
                        // with the same file name under several ABIs overwrite each other, and the
                        // last in archive order remains.
                        File entryFile = new File(outputDirFile, name.substring(name.lastIndexOf("/")));
                        entryFile.getAbsolutePath();
                        if (!entryFile.getParentFile().exists()) {
                            entryFile.getParentFile().mkdirs();
                        }
                        entryFile.createNewFile();
                        // Streams are closed and set to null per entry, so the finally block
                        // closes only one left open by an exception.
                        bos = new BufferedOutputStream(new FileOutputStream(entryFile));

                        bis = new BufferedInputStream(zipFile.getInputStream(entry));

                        byte[] dataChunk = new byte[1024 * 2];
                        int len = 0;
                        while ((len = bis.read(dataChunk)) != -1) {

                            bos.write(dataChunk, 0, len);
                            bos.flush();
                        }
                        bos.close();
                        bos = null;

                        bis.close();
                        bis = null;

                        // Records libfoo.so for lib/armeabi-v7a/libfoo.so; a name repeated across
                        // ABIs is stored once.
                        extractedSet.add(name.substring(name.lastIndexOf(File.separator) + 1));
                    }
                }
            }
        } catch (IOException exception) {
            // An I/O error stops the loop, but the set still holds the names extracted before it.
            exception.printStackTrace();
        } finally {
            if (bos != null) {
                try {
                    bos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (bis != null) {
                try {
                    bis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (zipFile != null) {
                try {
                    zipFile.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return extractedSet;
    }

    /**
     * Opens jarFile, looks up the named entry and opens its stream when present; the jar is closed
     * in finally, and a missing entry is not reported.
     */
    private static void checkEntryInJar(String jarFile, String classNameWithPackage) {
        JarFile jarFiles = null;
        try {
            new StringBuilder("readFileFromJar:").append(jarFile).append(" ").append(classNameWithPackage);
            jarFiles = new JarFile(jarFile);
            JarEntry entry = jarFiles.getJarEntry(classNameWithPackage);
            if (entry != null) {
                jarFiles.getInputStream(entry);
            }

        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (jarFiles != null) {
                try {
                    jarFiles.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

    }

    /**
     * Deletes children first so each directory is empty when it is deleted; the return value
     * reflects only the top-level delete, which fails if any child was left behind.
     */
    private static boolean deleteRecursively(File target) {
        if (target.isDirectory()) {
            File[] files = target.listFiles();

            if (files != null && files.length > 0) {
                for (int i = 0; i < files.length; i++) {
                    File file = files[i];

                    deleteRecursively(file);
                }
            }
        }

        return target.delete();
    }

    /**
     * readLine drops line terminators, so the lines a and b come back joined as ab; closing the
     * reader also closes in.
     */
    private static String readStreamAsString(InputStream in) throws IOException {

        InputStreamReader reader = new InputStreamReader(in);
        BufferedReader bReader = new BufferedReader(reader);
        StringBuffer buffer = new StringBuffer();

        String line = null;
        while ((line = bReader.readLine()) != null) {
            buffer.append(line);
        }
        bReader.close();
        reader.close();

        return buffer.toString();
    }

}
