/*
 * Creates and applies delta patches between an old and a new APK or plugin folder, timing each
 * stage and printing it to stdout. For APKs, the archives are first unpacked into fixed-name
 * temporary folders, placed beside the target file or beside the patch file. Those folders are
 * then diffed or patched through FolderDiffer and PatchUtil, and the result is re-zipped for
 * patchApk. Calls that share a parent directory reuse the same temporary folder names, so they
 * must not run at the same time.
 */
package com.cyrotec.app.mass.util;

import java.io.File;
import java.io.IOException;

public class DeltaUpdateUtil {
    /**
     * Any earlier output is removed first, whether it is a file or a directory, so the final
     * re-zip writes into an empty path.
     */
    public static void patchApk(String oldApkPath, String targetPath, String patchfile) throws Exception {
        File target = new File(targetPath);
        if (target.isDirectory()) {
            FileUtil.delDir(target);
        } else if (target.exists()) {
            target.delete();
        }
        // The working folder sits next to the target, so the target's directory needs space for a
        // full unpacked copy of the old APK.
        File newfolder = new File(target.getParent() + File.separator + "YMTpatch_tempfloder_newapk");
        if (newfolder.exists()) {
            FileUtil.delDir(newfolder);
        } else {
            newfolder.mkdirs();
        }
        long startfile = System.currentTimeMillis();
        // unZip takes the destination folder first and the archive second.
        ZipUtil.unZip(newfolder.getAbsolutePath(), oldApkPath);
        long endfile = System.currentTimeMillis() - startfile;
        System.out.println("unzip old apk 耗时:" + endfile + "ms");
        long start = System.currentTimeMillis();
        // The patch is applied in place inside the unpacked tree, which is then re-zipped as a
        // whole.
        PatchUtil.applyPatch(newfolder.getAbsolutePath(), patchfile);
        long end = System.currentTimeMillis() - start;
        System.out.println("patch 耗时:" + end + "ms");
        startfile = System.currentTimeMillis();
        ZipUtil.ZipFolder(newfolder.getAbsolutePath(), targetPath);
        endfile = System.currentTimeMillis() - startfile;
        System.out.println("rezip 耗时:" + endfile + "ms");
        // The temporary tree is removed only after the re-zip has finished, because ZipFolder
        // reads from it.
        if (newfolder.exists()) {
            FileUtil.delDir(newfolder);
        }
        newfolder.delete();
        System.out.println("删除临时文件夹");
    }

    /**
     * The old folder is copied under targetPath/plugin, but the patch is applied to targetPath
     * itself, one level above that copy.
     */
    public static void patchFolder(String oldFloderPath, String targetPath, String patchfile) throws Exception {
        File target = new File(targetPath);
        if (target.exists() && target.isDirectory()) {
            FileUtil.delDir(target);
        } else target.mkdir();
        // A failed copy aborts with an IOException before any patching starts.
        if (!FileUtil.copyDirectory(oldFloderPath, targetPath + File.separator + "plugin", true)) {
            throw new IOException("拷贝文件操作失败!请检查路径是否正确及是否空间充足");
        }
        long start = System.currentTimeMillis();
        PatchUtil.applyPatch(targetPath, patchfile);
        long end = System.currentTimeMillis() - start;
        System.out.println("patch 耗时:" + end + "ms");
    }

    public static void diffApk(String oldapk, String newapk, String patchfile) throws IOException,
            InterruptedException {
        File r = new File(patchfile);
        // Both working folders are created next to the patch file, so its parent directory must
        // exist and be writable.
        File tmpNew = new File(r.getParent() + File.separator + "YMTdiff_tempfloder_newapk");
        File tmpOld = new File(r.getParent() + File.separator + "YMTdiff_tempfloder_oldapk");
        if (tmpNew.exists()) {
            FileUtil.delDir(tmpNew);
        } else tmpNew.mkdir();

        if (tmpOld.exists()) {
            FileUtil.delDir(tmpOld);
        } else tmpOld.mkdir();
        System.out.println("newapk unzip start");
        long s = System.currentTimeMillis();
        ZipUtil.unZip(tmpNew.getAbsolutePath(), newapk);
        System.out.println("newapk unzip end");

        long e = System.currentTimeMillis() - s;
        System.out.println("unzip 耗时:" + e + "ms");
        System.out.println("newapk unzip start");
        s = System.currentTimeMillis();
        ZipUtil.unZip(tmpOld.getAbsolutePath(), oldapk);
        e = System.currentTimeMillis() - s;
        System.out.println("newapk unzip end");

        System.out.println("unzip 耗时:" + e + "ms");
        // The PatchUtil bound to patchfile is handed to FolderDiffer.
        PatchUtil util = new PatchUtil(patchfile);

        s = System.currentTimeMillis();
        // The new tree is passed first and the old tree second; diffFolder below keeps the same
        // order.
        FolderDiffer.diffFolder(tmpNew.getAbsolutePath(), tmpOld.getAbsolutePath(), util);
        e = System.currentTimeMillis() - s;
        System.out.println("diff 耗时:" + e + "ms");
        if (tmpNew.exists()) {
            FileUtil.delDir(tmpNew);
        }
        if (tmpOld.exists()) {
            FileUtil.delDir(tmpOld);
        }
        tmpOld.delete();
        tmpNew.delete();
        System.out.println("删除临时文件夹");
    }

    public static void diffFolder(String oldfolder, String newfolder, String patchfile) throws IOException, InterruptedException {
        PatchUtil util = new PatchUtil(patchfile);
        long s = System.currentTimeMillis();
        FolderDiffer.diffFolder(newfolder, oldfolder, util);
        long e = System.currentTimeMillis() - s;
        System.out.println("diff 耗时:" + e + "ms");
    }
}
