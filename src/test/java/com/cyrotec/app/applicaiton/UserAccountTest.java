/*
 * Gives UserAccount a user id and an encrypted session key in the form the server sends, saves the
 * account, and reads it back through a new UserAccount over fresh preferences. The notification
 * center shows which event each change raises. A first id raises EVENT_ID_CHANGED. A new key for
 * the same id raises only EVENT_SESSION_KEY_CHANGED and leaves the phone number in place.
 */
package com.cyrotec.app.applicaiton;

import com.cyrotec.app.wuliu.AppTestBase;

import org.junit.Test;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The user account, its session key from the server's secure_info, saved and restored.
 */
public class UserAccountTest extends AppTestBase {

    /**
     * Event names heard by the observer that observe registers, in the order they arrive.
     */
    private final List<String> events = new ArrayList<>();

    @Test
    public void accountWithTheServersSessionKeyIsSavedAndRestored() throws Exception {
        // Registered before the first reset, so the id change is heard.
        observe(UserAccount.EVENT_ID_CHANGED);
        byte[] sessionKey = "session-key-of-user-10086".getBytes(StandardCharsets.UTF_8);

        assertTrue(app.userAccount.resetUserIdAndSessionKey("10086", secureInfo(sessionKey)));
        app.userAccount.setPhoneNumber("13800138000");
        app.userAccount.save();

        // Built over new preferences with the same app info and notification center, so everything
        // it reports must come from saved state.
        UserAccount restored = new UserAccount(app.appInfo, new BaseAppPreferences(app), app.notificationCenter);
        assertTrue(restored.accountExists());
        assertEquals("10086", restored.getUserId());
        assertArrayEquals(sessionKey, restored.getSessionKey());
        assertEquals("13800138000", restored.getPhoneNumber());
        // Only the id event is observed here, so a single element means that event fired exactly
        // once.
        assertEquals(List.of(UserAccount.EVENT_ID_CHANGED), events);
    }

    @Test
    public void aNewSessionKeyForTheSameUserKeepsTheAccount() throws Exception {
        app.userAccount.resetUserIdAndSessionKey("10086", secureInfo(new byte[]{1, 2, 3}));
        app.userAccount.setPhoneNumber("13800138000");
        app.userAccount.save();
        // Observation starts after the first account is saved, so only the event from the second
        // reset is recorded.
        observe(UserAccount.EVENT_SESSION_KEY_CHANGED);

        // The same user id with a different key still returns true.
        assertTrue(app.userAccount.resetUserIdAndSessionKey("10086", secureInfo(new byte[]{4, 5, 6})));
        app.userAccount.save();
        assertEquals("13800138000", app.userAccount.getPhoneNumber());
        assertArrayEquals(new byte[]{4, 5, 6}, app.userAccount.getSessionKey());
        assertEquals(List.of(UserAccount.EVENT_SESSION_KEY_CHANGED), events);
    }

    private void observe(String event) {
        app.notificationCenter.addObserver((name, info) -> events.add(name), event);
    }

    /**
     * secure_info as the server makes it: a random IV and the session key under AES-CBC with the
     * first 16 bytes of AppInfo.f(), Base64 encoded.
     */
    private String secureInfo(byte[] sessionKey) throws Exception {
        // A new 16-byte random IV for each call, the AES block size that CBC requires.
        byte[] iv = new byte[16];
        new SecureRandom().nextBytes(iv);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        // Arrays.copyOf cuts the key material down to 16 bytes, which gives an AES-128 key.
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(Arrays.copyOf(app.appInfo.f(), 16), "AES"), new IvParameterSpec(iv));
        byte[] encrypted = cipher.doFinal(sessionKey);
        // The IV followed directly by the ciphertext is a layout the account must decode, since
        // the restored key matches the original bytes.
        byte[] combined = Arrays.copyOf(iv, iv.length + encrypted.length);
        System.arraycopy(encrypted, 0, combined, iv.length, encrypted.length);
        return Base64.getEncoder().encodeToString(combined);
    }
}
