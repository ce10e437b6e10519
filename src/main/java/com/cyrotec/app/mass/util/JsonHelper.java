package com.cyrotec.app.mass.util;

import com.google.gson.Gson;
import com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation;

/**
 * Gson conversions between objects and JSON text.
 */
public class JsonHelper {

    public static String obj2json(Object obj) {
        Gson gson = new Gson();
        return NBSGsonInstrumentation.toJson(gson, obj);
    }

    /**
     * Returns null for null, empty or malformed JSON.
     */
    public static <T> T json2obj(String json, Class<T> clazz) {
        if (json == null) {
            return null;
        }
        try {
            Gson gson = new Gson();
            return NBSGsonInstrumentation.fromJson(gson, json, clazz);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
