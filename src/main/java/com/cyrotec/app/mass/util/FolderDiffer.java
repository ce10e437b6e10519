package com.cyrotec.app.mass.util;

import com.google.gson.Gson;
import com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Writes the differences between two folder trees into a PatchUtil's patch file, in the layout
 * PatchUtil.applyPatch reads: a 4-byte header length, the JSON list of entries, then the data.
 * Entry names are paths relative to the roots and start with a separator.
 */
public class FolderDiffer {

    /**
     * Records what turns oldDir into newDir: deletions first (so a path that changes between file
     * and folder is removed before it is added again), then added folders and files and patched
     * files in tree order. Files whose MD5 is unchanged are left out.
     */
    public static void diffFolder(String newDir, String oldDir, PatchUtil patchUtil) throws IOException, InterruptedException {
        if (!new File(newDir).isDirectory() || !new File(oldDir).isDirectory()) {
            throw new IOException("not a folder: " + newDir + " or " + oldDir);
        }
        recordDeletions(newDir, oldDir, "", patchUtil);
        recordChanges(newDir, oldDir, "", patchUtil);
        writeHeader(patchUtil);
    }

    private static void recordDeletions(String newDir, String oldDir, String relative, PatchUtil patchUtil) throws IOException {
        File[] oldChildren = new File(oldDir + relative).listFiles();
        if (oldChildren == null) {
            throw new IOException("cannot list " + oldDir + relative);
        }
        for (File oldChild : oldChildren) {
            String childPath = relative + File.separator + oldChild.getName();
            File newChild = new File(newDir + childPath);
            if (!newChild.exists() || newChild.isDirectory() != oldChild.isDirectory()) {
                // a deleted folder goes with everything in it
                patchUtil.makeDel(childPath);
            } else if (oldChild.isDirectory()) {
                recordDeletions(newDir, oldDir, childPath, patchUtil);
            }
        }
    }

    private static void recordChanges(String newDir, String oldDir, String relative, PatchUtil patchUtil)
            throws IOException, InterruptedException {
        File[] newChildren = new File(newDir + relative).listFiles();
        if (newChildren == null) {
            throw new IOException("cannot list " + newDir + relative);
        }
        for (File newChild : newChildren) {
            String childPath = relative + File.separator + newChild.getName();
            File oldChild = new File(oldDir + childPath);
            boolean inOld = oldChild.exists() && oldChild.isDirectory() == newChild.isDirectory();
            if (newChild.isDirectory()) {
                if (!inOld) {
                    patchUtil.makePatch(newChild, childPath);
                }
                recordChanges(newDir, oldDir, childPath, patchUtil);
            } else if (!inOld) {
                patchUtil.makePatch(newChild, childPath);
            } else if (!ZpathMD5Util.getFileMD5String(newChild).equals(ZpathMD5Util.getFileMD5String(oldChild))) {
                patchUtil.makePatch(oldDir, newDir, childPath);
            }
        }
    }

    /**
     * Puts the header in front of the data that makePatch and makeDel appended to the patch file.
     * The entries' start offsets count from the end of the header, as applyPatch expects.
     */
    private static void writeHeader(PatchUtil patchUtil) throws IOException {
        // applyPatch decodes the header with the default charset
        byte[] head = NBSGsonInstrumentation.toJson(new Gson(), patchUtil.patchEntities).getBytes();
        File data = patchUtil.patchFile;
        File withHead = new File(data.getParent(), data.getName() + "_head_temp");
        DataOutputStream out = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(withHead)));
        InputStream in = new FileInputStream(data);
        try {
            out.writeInt(head.length);
            out.write(head);
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
        } finally {
            in.close();
            out.close();
        }
        if (!data.delete() || !withHead.renameTo(data)) {
            throw new IOException("cannot write patch file " + data);
        }
    }
}
