/*
 * Signs a NetworkRequest's URL with an HMAC-SHA1 mac. populateURL first lets the parent build
 * urlString, then hashes that URL joined with the user id, app version, app type and a fixed
 * suffix, followed by the request body when there is one, and appends the result as the mac query
 * parameter. A non-empty secret key from the constructor is required, or no URL is built. The two
 * getString overloads do the hashing and URL-safe Base64 encoding.
 */
package com.cyrotec.app.fetchers.api;

import android.net.Uri;
import android.text.TextUtils;

import com.cyrotec.app.applicaiton.BaseYMTApp;
import com.cyrotec.app.entity.Param;
import com.cyrotec.app.fetchers.network.NetworkRequest;
import com.cyrotec.app.util.LogUtil;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.apache.http.message.BasicNameValuePair;
import org.bouncycastle.util.encoders.UrlBase64;

public class AuthenticatedRequest extends NetworkRequest {
    /**
     * Must be non-empty by the time populateURL runs.
     */
    private byte[] secretKey;
    private static final String HMAC_SHA1_ALGORITHM = "HmacSHA1";

    /**
     * AuthenticatedRequest
     *
     * @param secretKey byte[]
     * @param method    int
     * @param param     Param
     */
    public AuthenticatedRequest(byte[] secretKey, int method, Param param) {
        super(method, param);
        this.secretKey = secretKey;
    }

    /**
     * Returns the URL-safe Base64 of the HMAC-SHA1 of str under key, or null when both inputs are
     * null or when the algorithm, key or encoding step fails.
     */
    public String getString(byte[] str, byte[] key) {
        if (str == null && key == null) return null;
        StringBuffer result = null;
        try {
            SecretKeySpec signingKey = new SecretKeySpec(key,
                    HMAC_SHA1_ALGORITHM);
            Mac mac = Mac.getInstance(HMAC_SHA1_ALGORITHM);
            mac.init(signingKey);
            byte[] rawHmac = mac.doFinal(str);
            String string = new String(UrlBase64.encode(rawHmac),
                    "ASCII");

            string = string.replace("%3D", ".");

            result = new StringBuffer();
            result.append(string);
        } catch (final NoSuchAlgorithmException nsae) {
            LogUtil.e(AuthenticatedRequest.class.getName(), nsae.toString());

        } catch (final UnsupportedEncodingException uee) {
            LogUtil.e(AuthenticatedRequest.class.getName(), uee.toString());

        } catch (final InvalidKeyException ike) {
            LogUtil.e(AuthenticatedRequest.class.getName(), ike.toString());
        }

        return result == null ? null : result.toString();
    }


    /**
     * Hashes str followed by name when name is given, else str alone; populateURL passes the
     * request body as name. Unlike the two-argument overload, no %3D replacement is done.
     */
    public String getString(byte[] str, byte[] name, byte[] key) {
        if (str == null && key == null) return null;
        StringBuffer result = null;
        try {
            byte[] compare;
            if (name != null) {
                // Plain concatenation: for example 10 bytes of signed text and 4 body bytes form a
                // 14-byte input.
                compare = new byte[str.length
                        + name.length];
                System.arraycopy(str, 0, compare, 0, str.length);
                System.arraycopy(name, 0, compare, str.length, name.length);
                SecretKeySpec signingKey = new SecretKeySpec(key,
                        HMAC_SHA1_ALGORITHM);
                Mac mac = Mac.getInstance(HMAC_SHA1_ALGORITHM);
                mac.init(signingKey);
                byte[] rawHmac = mac.doFinal(compare);
                String string = new String(UrlBase64.encode(rawHmac),
                        "ASCII");
                result = new StringBuffer();
                result.append(string);
            } else {
                SecretKeySpec signingKey = new SecretKeySpec(key,
                        HMAC_SHA1_ALGORITHM);
                Mac mac = Mac.getInstance(HMAC_SHA1_ALGORITHM);
                mac.init(signingKey);
                byte[] rawHmac = mac.doFinal(str);
                String string = new String(UrlBase64.encode(rawHmac),
                        "ASCII");
                result = new StringBuffer();
                result.append(string);
            }
        } catch (final NoSuchAlgorithmException nsae) {
            LogUtil.e(AuthenticatedRequest.class.getName(), nsae.toString());

        } catch (final UnsupportedEncodingException uee) {
            LogUtil.e(AuthenticatedRequest.class.getName(), uee.toString());

        } catch (final InvalidKeyException ike) {
            LogUtil.e(AuthenticatedRequest.class.getName(), ike.toString());
        }

        return result == null ? null : result.toString();
    }

    @Override
    public void populateURL(Uri.Builder builder, ArrayList<BasicNameValuePair> queryParams) throws IllegalArgumentException,
            UnsupportedEncodingException {
        // Checked before the parent builds anything, so a missing key leaves urlString untouched.
        if (secretKey == null || secretKey.length == 0)
            throw new IllegalArgumentException("secretKey missing");

        // The parent fills urlString, which is the text that gets signed.
        super.populateURL(builder, queryParams);

        StringBuilder val = new StringBuilder(urlString);

        byte[] body = null;


        if (param != null) {
            // Raw data takes priority; content is used only when data is null and content is
            // non-empty, converted with the platform default charset.
            if (param.data == null) {
                if (!TextUtils.isEmpty(param.content)) {
                    body = param.content.getBytes();
                }
            } else {
                body = param.data;
            }
        }

        String userId = BaseYMTApp.getApp().userAccount.getUserId();

        // The signed text is url:userId:appVersion:appType:app:, with an empty userId when none is
        // set; the body bytes are appended after it by getString.
        String tmp = val.toString() + ":" + (userId == null ? "" : userId) + ":" + BaseYMTApp.getApp().appInfo.getAppVersion() + ":" + BaseYMTApp.getApiManager().clientConfig.getAppType() + ":app:";
        // Only a leading https is turned into http, so an https URL and its http twin produce the
        // same mac.
        if (tmp.startsWith("https")) {
            tmp = tmp.replaceFirst("https", "http");
        }
        String mac = getString(tmp.getBytes(), body, secretKey);
        if (mac == null)
            throw new IllegalArgumentException(
                    "Could not construct a mac for this url: "
                            + val.toString());

        // Any = in the mac is percent-encoded as %3D before being appended.
        mac = mac.replace("=", "%3D");
        // Joined with & when the URL already has query parameters, otherwise starts the query with
        // ?.
        if (queryParams != null && queryParams.size() > 0) {
            urlString += "&mac=" + mac;
        } else {
            urlString += "?mac=" + mac;
        }

    }

    /**
     * Builds the URL as NetworkRequest does, with no mac, for a subclass that adds its own.
     */
    protected void populateUnsignedURL(Uri.Builder builder, ArrayList<BasicNameValuePair> queryParams) throws UnsupportedEncodingException {
        super.populateURL(builder, queryParams);
    }

}
