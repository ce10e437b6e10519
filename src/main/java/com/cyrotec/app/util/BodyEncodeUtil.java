package com.cyrotec.app.util;

import com.cyrotec.app.applicaiton.BaseYMTApp;

import java.io.UnsupportedEncodingException;

/**
 * Encodes a POST body the way the api entity's xEncode asks (sent along as the X-Encode header).
 */
public class BodyEncodeUtil {
    private static final int ENCODE_AES = 1;

    /**
     * 0 returns the content as it is. 1 AES-encodes it with the session key, the same encoding a
     * response marks with "Encode: 1", and returns the Base64 text. Content that cannot be encoded
     * (no session key yet) and other values return the content as it is.
     */
    public static String bodyEncode(String content, int xEncode) {
        if (content == null || xEncode != ENCODE_AES) {
            return content;
        }
        try {
            byte[] encoded = SecurityUtil.aesEncode(content.getBytes("UTF-8"),
                    BaseYMTApp.getApp().userAccount.getSessionKey());
            if (encoded != null) {
                return new String(encoded, "UTF-8");
            }
        } catch (UnsupportedEncodingException e) {
            LogUtil.net(e.toString());
        }
        return content;
    }
}
