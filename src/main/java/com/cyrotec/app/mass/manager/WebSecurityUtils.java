/*
 * Signs a web URL with HMAC-SHA1 over a colon-joined string of URL, user, code, sequence, session
 * id and 100, and returns the result as URL-safe Base64 text.
 */
package com.cyrotec.app.mass.manager;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.bouncycastle.util.encoders.UrlBase64;

public class WebSecurityUtils {

	private static final String HMAC_ALGORITHM = "HmacSHA1";
	/**
	 * WebViewController sends this as the X-Type header; the signed string uses the literal 100,
	 * which equals it.
	 */
	public static final int WEB_AUTH_TYPE=100;;

	public static String genarateMacForWebURL(String url, String uid,
			String code, String sid, String seq, byte[] sessionKey) {
		String mac = null;
		// The order is url, uid, code, seq, sid, 100, so seq comes before sid even though the
		// parameters list them the other way; a null argument is formatted as "null".
		String plain = String.format("%s:%s:%s:%s:%s:%d", url, uid, code, seq,
				sid, 100);
		// A null key returns null without any signing.
		if (sessionKey != null) {
			try {
				SecretKeySpec key = new SecretKeySpec(sessionKey, HMAC_ALGORITHM);
				Mac macForGen = Mac.getInstance(HMAC_ALGORITHM);
				macForGen.init(key);

				// getBytes uses the platform default charset.
				byte[] rawMac = macForGen.doFinal(plain.getBytes());

				// Any of the three caught exceptions gives null; other exceptions pass to the
				// caller.
				mac = new String(UrlBase64.encode(rawMac),"ASCII");
			} catch (NoSuchAlgorithmException ex) {
				mac = null;
			} catch (UnsupportedEncodingException e) {
				mac = null;
			} catch (InvalidKeyException e) {
				mac = null;
			}
		}
		return mac;
	}
}
