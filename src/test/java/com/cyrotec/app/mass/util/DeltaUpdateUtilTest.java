/*
 * Round-trips delta updates. DeltaUpdateUtil diffs an old and a new plugin folder, and an old and
 * a new zipped APK, into patch files; it then patches the old side, and the result must match the
 * new side file for file. Two more tests show a patch being refused: when the old files differ
 * from those it was made against, the md5 check fails, and when an entry's name leads outside the
 * target folder, applyPatch throws before deleting. The helpers write UTF-8 files, read a folder
 * tree into a sorted map of relative path to text, and pack or unpack such maps as zips.
 */
package com.cyrotec.app.mass.util;

import com.cyrotec.app.wuliu.AppTestBase;

import org.junit.Before;
import org.junit.Test;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Map;
import java.util.TreeMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

public class DeltaUpdateUtilTest extends AppTestBase {
    File root;

    @Before
    public void folders() {
        // Each test's files live in a delta folder under the app's cache directory.
        root = new File(app.getCacheDir(), "delta");
    }

    /**
     * Bytes that bsdiff sees as mostly equal between versions: a long run with the version's mark.
     */
    private static String apk(String mark) {
        StringBuilder text = new StringBuilder();
        // 400 lines, with the mark added at i = 0, 50, …, 350, which is eight lines, so two
        // versions differ only in those lines.
        for (int i = 0; i < 400; i++) {
            text.append("class Plugin").append(i).append(i % 50 == 0 ? mark : "").append(";\n");
        }
        return text.toString();
    }

    private static void write(File file, String text) throws IOException {
        // Creates the parent folders so nested paths such as new/plugin/lib/arm exist before
        // writing.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes("UTF-8"));
    }

    /**
     * Keys are paths relative to dir joined with "/", such as plugin/lib/arm/libpay.so; the
     * TreeMap keeps them sorted, which fixes the entry order when a map is zipped.
     */
    private static Map<String, String> tree(File dir) throws IOException {
        Map<String, String> files = new TreeMap<>();
        for (File file : dir.listFiles()) {
            if (file.isDirectory()) {
                for (Map.Entry<String, String> child : tree(file).entrySet()) {
                    files.put(file.getName() + "/" + child.getKey(), child.getValue());
                }
            } else {
                files.put(file.getName(), new String(Files.readAllBytes(file.toPath()), "UTF-8"));
            }
        }
        return files;
    }

    private static void zip(File zip, Map<String, String> entries) throws IOException {
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            for (Map.Entry<String, String> entry : entries.entrySet()) {
                out.putNextEntry(new ZipEntry(entry.getKey()));
                out.write(entry.getValue().getBytes("UTF-8"));
            }
        }
    }

    private static Map<String, String> unzip(File zip) throws IOException {
        Map<String, String> entries = new TreeMap<>();
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(zip))) {
            // Directory entries are skipped, so the map holds only files, like the maps tree
            // builds.
            for (ZipEntry entry; (entry = in.getNextEntry()) != null; ) {
                if (!entry.isDirectory()) {
                    entries.put(entry.getName(), new String(in.readAllBytes(), "UTF-8"));
                }
            }
        }
        return entries;
    }

    /**
     * Between old and new, shop.apk changes from v1 to v2, chat.apk is dropped, lib/arm/libpay.so
     * is added, and site.json stays the same, so the patch covers a change, a delete, an add and
     * an unchanged file.
     */
    private void pluginSets() throws IOException {
        write(new File(root, "old/plugin/shop.apk"), apk("v1"));
        write(new File(root, "old/plugin/chat.apk"), apk("chat"));
        write(new File(root, "old/plugin/site.json"), "{\"version\": 1}");
        write(new File(root, "new/plugin/shop.apk"), apk("v2"));
        write(new File(root, "new/plugin/lib/arm/libpay.so"), "pay");
        write(new File(root, "new/plugin/site.json"), "{\"version\": 1}");
    }

    @Test
    public void patchesMadeByDiffTurnOldPluginSetsAndApksIntoTheNewOnes() throws Exception {
        pluginSets();
        String patch = new File(root, "patches/plugin.patch").getPath();

        // The diff runs on the parents old and new, while patchFolder gets old/plugin and writes
        // into patched. The comparison below expects patched to hold a plugin folder matching new.
        DeltaUpdateUtil.diffFolder(new File(root, "old").getPath(), new File(root, "new").getPath(), patch);
        DeltaUpdateUtil.patchFolder(new File(root, "old/plugin").getPath(), new File(root, "patched").getPath(), patch);

        assertEquals(tree(new File(root, "new")), tree(new File(root, "patched")));

        Map<String, String> newApk = tree(new File(root, "new/plugin"));
        // Zipping the old and new plugin maps gives two APKs whose entries differ the same way the
        // folders do.
        zip(new File(root, "old.apk"), tree(new File(root, "old/plugin")));
        zip(new File(root, "new.apk"), newApk);
        String apkPatch = new File(root, "patches/apk.patch").getPath();
        DeltaUpdateUtil.diffApk(new File(root, "old.apk").getPath(), new File(root, "new.apk").getPath(), apkPatch);
        DeltaUpdateUtil.patchApk(new File(root, "old.apk").getPath(), new File(root, "out/patched.apk").getPath(), apkPatch);

        assertEquals(newApk, unzip(new File(root, "out/patched.apk")));
    }

    @Test
    public void aPatchForOtherOldFilesFailsItsMd5Check() throws Exception {
        pluginSets();
        String patch = new File(root, "patches/plugin.patch").getPath();
        DeltaUpdateUtil.diffFolder(new File(root, "old").getPath(), new File(root, "new").getPath(), patch);
        // Rewriting shop.apk after the diff makes its md5 differ from the one the patch recorded.
        write(new File(root, "old/plugin/shop.apk"), apk("v0"));

        try {
            DeltaUpdateUtil.patchFolder(new File(root, "old/plugin").getPath(), new File(root, "patched").getPath(), patch);
            fail();
        } catch (IOException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("md5 not match"));
        }
    }

    @Test
    public void aPatchEntryOutsideTheTargetIsRefused() throws Exception {
        File outside = new File(root, "outside.txt");
        write(outside, "keep");
        new File(root, "target").mkdirs();
        File patch = new File(root, "evil.patch");
        // A hand-built patch: a four-byte big-endian length from writeInt, then that many bytes of
        // a JSON list of entries. This one asks to delete a name that climbs out of target.
        byte[] head = "[{\"action\":\"ACTION_DEL\",\"start\":0,\"length\":0,\"name\":\"/../outside.txt\",\"md5String\":\"\"}]".getBytes("UTF-8");
        try (DataOutputStream out = new DataOutputStream(new FileOutputStream(patch))) {
            out.writeInt(head.length);
            out.write(head);
        }

        try {
            PatchUtil.applyPatch(new File(root, "target").getPath(), patch.getPath());
            fail();
        } catch (IOException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("outside"));
        }
        // The outside file still exists, so the check runs before anything is deleted.
        assertTrue(outside.exists());
    }
}
