/*
 * Encrypts and decrypts strings with AES in CBC mode and no cipher padding. The key, a fixed IV
 * and the plaintext are each zero-padded to the block size by padToBlockSize, and the ciphertext
 * is returned as trimmed Base64. Decryption reverses these steps and trims the result, which
 * strips the zero fill. Any exception in either direction is printed and yields "". The class also
 * builds a device key from the MD5 hex of the stored "imei" preference.
 */
package com.cyrotec.app.mass.util;

import android.text.TextUtils;
import android.util.Base64;

import com.cyrotec.app.applicaiton.BaseYMTApp;

import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AESToolsUtil {
    private static final String IV_SEED = "AESAPPCLIENT_KEY";
    private static final String DEFAULT_KEY = "YOUR_16_BYTE_KEY";
    /**
     * With NoPadding, doFinal accepts only input whose length is a multiple of the block size, so
     * every input is passed through padToBlockSize first.
     */
    private static final String CIPHER_TRANSFORMATION = "AES/CBC/NoPadding";

    /**
     * 加密
     */
    public static String encrypt(String content) {
        return encrypt(content, DEFAULT_KEY);
    }

    /**
     * 加密
     */
    public static String encrypt(String content, String key) {
        String encryptAES = "";
        try {
            Cipher cipher = Cipher.getInstance(CIPHER_TRANSFORMATION);
            int blockSize = cipher.getBlockSize();

            // The key is padded to a multiple of 16, so a 1-16 byte key becomes 16 bytes and a
            // 17-32 byte key becomes 32; a longer key gives a length AES rejects at init, and the
            // method then returns "".
            byte[] finalKey = padToBlockSize(key, blockSize);
            SecretKeySpec secretKeySpec = new SecretKeySpec(finalKey, "AES");

            IvParameterSpec iv = new IvParameterSpec(padToBlockSize(IV_SEED, blockSize));
            cipher.init(Cipher.ENCRYPT_MODE, secretKeySpec, iv);

            byte[] encrypted = cipher.doFinal(padToBlockSize(content, blockSize));
            byte[] encryptedString = Base64.encode(encrypted, Base64.DEFAULT);
            String str = new String(encryptedString);
            // trim removes the trailing line break that Base64.DEFAULT adds; line breaks inside
            // long output stay.
            encryptAES = str.trim();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return encryptAES;
    }

    /**
     * 解密
     */
    public static String decrypt(String encryptContent) {
        return decrypt(encryptContent, DEFAULT_KEY);
    }

    /**
     * 解密
     */
    public static String decrypt(String encryptContent, String key) {
        String decryptAES = "";
        try {
            Cipher cipher = Cipher.getInstance(CIPHER_TRANSFORMATION);
            int blocksize = cipher.getBlockSize();

            byte[] finalKey = padToBlockSize(key, blocksize);
            SecretKeySpec secretKeySpec = new SecretKeySpec(finalKey, "AES");

            IvParameterSpec iv = new IvParameterSpec(padToBlockSize(IV_SEED, blocksize));
            cipher.init(Cipher.DECRYPT_MODE, secretKeySpec, iv);

            byte[] temp = Base64.decode(encryptContent, Base64.DEFAULT);
            byte[] encrypted = cipher.doFinal(temp);
            // new String uses the default charset, matching the getBytes call in padToBlockSize.
            String originalString = new String(encrypted);

            // trim removes the trailing zero bytes added as padding, since it drops every leading
            // and trailing char up to a space; real leading or trailing whitespace in the original
            // content is lost as well.
            decryptAES = originalString.trim();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return decryptAES;
    }

    // 用0补齐到blockSize的整数倍
    private static byte[] padToBlockSize(String key, int blockSize) {
        byte[] keyb = key.getBytes();

        byte[] finalKey;
        if (keyb.length % blockSize != 0) {
            // For example, 20 bytes with block size 16 become 20 + (16 - 4) = 32.
            int totalBytes = keyb.length + (blockSize - keyb.length % blockSize);
            finalKey = new byte[totalBytes];
        } else {
            // Exact multiples, including an empty string, are copied with no padding.
            finalKey = new byte[keyb.length];
        }
        // New arrays are zero-filled, so the tail past the copied bytes is the zero padding.
        System.arraycopy(keyb, 0, finalKey, 0, keyb.length);
        return finalKey;
    }

    /**
     * 获取设备的key: imei的MD5
     * 将 a 替换成 %
     * 将 e 替换成 =
     */
    public static String  getDeviceKey() {
        // The imei preference defaults to "" when absent, and that value is hashed like any other.
        String  key = string2MD5( BaseYMTApp.getApp().getAppPrefs().getSharedBasePrefs().getString("imei", ""));

        // string2MD5 returns "" only when the MD5 algorithm is unavailable.
        if (!TextUtils.isEmpty(key)) {//防止null.replace();
            key = key.replace( "a", "%");
            key = key.replace( "e", "=");
        }

        return key;
    }

    public static String string2MD5(String inStr) {
        MessageDigest md5;
        try {
            md5 = MessageDigest.getInstance("MD5");
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }

        // Each char is cast to a byte, which keeps only its low 8 bits instead of encoding it, so
        // chars above 255 collide with lower ones; null input throws here.
        char[] cs = inStr.toCharArray();
        byte[] temp = new byte[cs.length];
        for (int i = 0; i < cs.length; i++) {
            temp[i] = (byte) cs[i];
        }

        byte[] digest;
        digest = md5.digest(temp);
        StringBuffer hexString = new StringBuffer();
        for (int i = 0; i < digest.length; i++) {
            // Masking with 0xff turns a negative byte into 0-255, so -1 becomes 255 and prints as
            // "ff".
            int val = ((int) digest[i]) & 0xff;
            // Values below 16 get a leading zero, so 10 prints as "0a" and the result is always 32
            // hex chars.
            if (val < 16) {
                hexString.append("0");
            }
            hexString.append(Integer.toHexString(val));
        }
        String outStr = hexString.toString();
        return outStr;
    }
}
