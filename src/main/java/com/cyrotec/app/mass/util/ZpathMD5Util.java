/*
 * Computes MD5 digests of a byte array, or of a file read in 8 KB chunks, and toHex renders each
 * result as 32 lower-case hex characters.
 */
package com.cyrotec.app.mass.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 digests as lower-case hex strings, used for patch entries and downloaded files.
 */
public class ZpathMD5Util {

    public static String getMD5(byte[] data) {
        MessageDigest digest = newDigest();
        return toHex(digest.digest(data));
    }

    public static String getFileMD5String(File file) throws IOException {
        MessageDigest digest = newDigest();
        InputStream in = new FileInputStream(file);
        try {
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                digest.update(buffer, 0, len);
            }
        } finally {
            in.close();
        }
        return toHex(digest.digest());
    }

    private static MessageDigest newDigest() {
        try {
            return MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            // MD5 is a required algorithm on every Java platform, so this only converts the
            // checked exception.
            throw new RuntimeException(e);
        }
    }

    private static String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            // Each byte gives two digits, high nibble first; the 0xf masks undo sign extension, so
            // byte -1 gives "ff" and 0x0a gives "0a" with its leading zero kept.
            sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
        }
        return sb.toString();
    }
}
