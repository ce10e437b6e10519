/*
 * Reads a whole input stream into memory in 4 KB chunks and decodes it as UTF-8. steam2json builds
 * on steam2String and parses the text with NBSJSONObjectInstrumentation.init.
 */
package com.cyrotec.app.util;

import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads whole streams as UTF-8 text or JSON. Both close the stream and return null on failure.
 */
public class StreamUtils {

    public static String steam2String(InputStream in) {
        if (in == null) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        try {
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            // An unsupported charset raises an IOException subclass, which the catch below turns
            // into null.
            return out.toString("UTF-8");
        } catch (IOException e) {
            LogUtil.e(StreamUtils.class.getName(), e.toString());
            return null;
        } finally {
            // The stream is closed on success and on failure alike, so callers must not use it
            // afterwards. A failed close is only logged and does not change the result.
            try {
                in.close();
            } catch (IOException e) {
                LogUtil.e(StreamUtils.class.getName(), e.toString());
            }
        }
    }

    public static JSONObject steam2json(InputStream in) {
        String text = steam2String(in);
        // A null stream or a read failure stops here without parsing.
        if (text == null) {
            return null;
        }
        try {
            return NBSJSONObjectInstrumentation.init(text);
        } catch (JSONException e) {
            LogUtil.e(StreamUtils.class.getName(), e.toString());
            return null;
        }
    }
}
