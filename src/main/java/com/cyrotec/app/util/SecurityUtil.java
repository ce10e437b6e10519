package com.cyrotec.app.util;

import java.security.GeneralSecurityException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.bouncycastle.util.encoders.Base64;
import org.bouncycastle.util.encoders.DecoderException;

/**
 * AES for request and response bodies. The first 16 bytes of the key are the AES key; the text
 * form is Base64 of the 16-byte IV followed by the ciphertext, the layout UserAccount reads too.
 */
public class SecurityUtil {
    private static final String CIPHER_TRANSFORMATION = "AES/CBC/PKCS7Padding";
    private static final String AES_ALGORITHM = "AES";
    private static final int AES_KEY_LENGTH = 16;
    private static final int AES_IV_LENGTH = 16;

    /**
     * Returns the Base64 text of IV + ciphertext as ASCII bytes, or null for a missing or short key,
     * missing input or a crypto failure.
     */
    public static byte[] aesEncode(byte[] plain, byte[] key) {
        if (plain == null || key == null || key.length < AES_KEY_LENGTH) {
            return null;
        }
        try {
            byte[] iv = new byte[AES_IV_LENGTH];
            new SecureRandom().nextBytes(iv);
            Cipher cipher = Cipher.getInstance(CIPHER_TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, 0, AES_KEY_LENGTH, AES_ALGORITHM), new IvParameterSpec(iv));
            byte[] encrypted = cipher.doFinal(plain);
            byte[] combined = new byte[AES_IV_LENGTH + encrypted.length];
            System.arraycopy(iv, 0, combined, 0, AES_IV_LENGTH);
            System.arraycopy(encrypted, 0, combined, AES_IV_LENGTH, encrypted.length);
            return Base64.encode(combined);
        } catch (GeneralSecurityException e) {
            LogUtil.e(SecurityUtil.class.getName(), e.toString());
            return null;
        }
    }

    /**
     * Reverses aesEncode: data is the Base64 text of IV + ciphertext. Returns null for a missing or
     * short key, missing or damaged input or a crypto failure.
     */
    public static byte[] aesDecode(byte[] data, byte[] key) {
        if (data == null || key == null || key.length < AES_KEY_LENGTH) {
            return null;
        }
        try {
            byte[] combined = Base64.decode(data);
            if (combined.length <= AES_IV_LENGTH) {
                return null;
            }
            Cipher cipher = Cipher.getInstance(CIPHER_TRANSFORMATION);
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, 0, AES_KEY_LENGTH, AES_ALGORITHM),
                    new IvParameterSpec(combined, 0, AES_IV_LENGTH));
            return cipher.doFinal(combined, AES_IV_LENGTH, combined.length - AES_IV_LENGTH);
        } catch (GeneralSecurityException e) {
            LogUtil.e(SecurityUtil.class.getName(), e.toString());
            return null;
        } catch (DecoderException e) {
            LogUtil.e(SecurityUtil.class.getName(), e.toString());
            return null;
        }
    }
}
