/*
 * Keeps one cached object per class, keyed by the class's fully qualified name, in an in-memory
 * map. Unless the entry is memory-only, it is also written as Gson JSON to the app preferences, so
 * it can be read back after a restart. Each object is wrapped in a CacheEntity that carries its
 * maximum age and storage mode. getCacheObj tries the map first and falls back to preferences only
 * when the map has no entry for the class. The single instance is created lazily without locking.
 */
package com.cyrotec.app.mass.manager;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation;
import com.cyrotec.app.applicaiton.BaseYMTApp;
import com.cyrotec.app.mass.apiEntity.CacheEntity;

import java.util.HashMap;
import java.util.Map;

/***
 * 该manager主要用于缓存Object（Cache模型对象）,并支持在下次应用启动时缓存数据对象
 */

public class CacheJsonManager {
    private static CacheJsonManager instance;
    private Map<String, CacheEntity> cacheMap = new HashMap<String, CacheEntity>();
    public static final int FASTMAXCACHETIME = 60;
    /**
     * Used whenever a caller passes a maximum age of zero or less; its unit is whatever
     * CacheEntity.isCacheTimeOut applies.
     */
    private final int DEFAULT_CACHE_TIME = 60 * 24;
    /**
     * Storage mode meaning memory only; UNUSED_ZERO is the mode that also writes to preferences.
     */
    public static final int HEIGTHCACHE = 1;
    private final int UNUSED_ZERO = 0;

    private CacheJsonManager() {
        init();
    }

    public static CacheJsonManager getInstance() {
        if (instance == null) {
            instance = new CacheJsonManager();
        }
        return instance;
    }

    private void init() {
    }


    /**
     * 根据obj的当前缓存机制自动保存到SP还是Map里
     */

    public void saveCacheObj(Object obj) {
        // A class with no earlier entry falls back to 0 and 0, meaning the default age and storage
        // in both preferences and memory; a null obj passes through and is ignored by the
        // three-argument overload.
        int isHeightCache = 0;
        long maxCacheTime = 0;
        if (obj != null && cacheMap.containsKey(obj.getClass().getName()) && cacheMap.get(obj.getClass().getName()) != null) {
            isHeightCache = cacheMap.get(obj.getClass().getName()).isHeigthCache;
            maxCacheTime = cacheMap.get(obj.getClass().getName()).maxCacheTime;
        }
        saveCacheObj(obj, maxCacheTime, isHeightCache);
    }


    /**
     * 保存Object对象到缓存里
     *
     * @param obj
     * @param isHeightCache [0:同时缓存到SP和内存里，1:只缓存到内存里]
     */
    public void saveCacheObj(Object obj, int isHeightCache) {
        saveCacheObj(obj, 0, isHeightCache);
    }

    /**
     * 保存Object对象到缓存里
     *
     * @param obj
     * @param maxCacheTime  最大缓存时间 maxCacheTime<=0:表示使用默认的缓存时间
     * @param isHeightCache [0:同时缓存到SP和内存里，1:只缓存到内存里]
     */
    public void saveCacheObj(Object obj, long maxCacheTime, int isHeightCache) {
        if (obj == null) return;

        Gson gson = new Gson();
        if (maxCacheTime <= 0) {
            // 使用默认的缓存时间
            maxCacheTime = DEFAULT_CACHE_TIME;
        }
        // For example, 2 or -1 become 0, so the entry is also persisted.
        if (isHeightCache > HEIGTHCACHE || isHeightCache < UNUSED_ZERO) {// 超出范围时按0处理
            isHeightCache = UNUSED_ZERO;
        }
        CacheEntity cacheEntity = new CacheEntity(maxCacheTime, isHeightCache, obj);
        if (isHeightCache != HEIGTHCACHE) {//若isHeightCache为1，则缓存数据只在cacheMap里
            String info = "";
            if (!(gson instanceof Gson)) {
                info = gson.toJson(cacheEntity);
            } else {
                info = NBSGsonInstrumentation.toJson((Gson) gson, cacheEntity);
            }
            // If serialization yields nothing, the method returns before the map is updated, so
            // neither store changes.
            if (TextUtils.isEmpty(info)) return;

            // Stored under the runtime class name, so getCacheObj finds it only when asked with
            // that exact class, not a supertype.
            BaseYMTApp.getApp().getAppPrefs().setString(obj.getClass().getName(), info);
        }
        cacheMap.put(obj.getClass().getName(), cacheEntity);
    }

    /**
     * 从缓存Map里或SP里获取MODEL实体对象
     */
    public <T> T getCacheObj(Class<T> cacheClass) {
        if (cacheClass == null) return null;
        // A map entry shadows preferences. Once a class is in the map, an expired entry returns
        // null without reading preferences and stays in the map.
        if (cacheMap.containsKey(cacheClass.getName())) {
            CacheEntity cacheEntity = cacheMap.get(cacheClass.getName());
            if (cacheEntity != null && cacheEntity.obj != null && !cacheEntity.isCacheTimeOut()) {
                cacheMap.put(cacheClass.getName(), cacheEntity);
                try {
                    return (T) cacheEntity.obj;
                } catch (Exception e) {
                    cacheMap.remove(cacheClass.getName());
                    return null;
                }
            }
        } else {
            String info = BaseYMTApp.getApp().getAppPrefs().getStringFromBaseSP(cacheClass.getName());
            if (TextUtils.isEmpty(info)) return null;
            try {
                Gson gson = new Gson();
                CacheEntity cacheEntity = null;
                if (!(gson instanceof Gson)) {
                    cacheEntity = gson.fromJson(info, CacheEntity.class);
                } else {
                    cacheEntity = NBSGsonInstrumentation.fromJson((Gson) gson, info, CacheEntity.class);
                }
                // Expired or empty entries read from preferences are neither returned nor put into
                // the map.
                if (cacheEntity != null && cacheEntity.obj != null && !cacheEntity.isCacheTimeOut()) {
                    // Gson reads the Object field back as a map: make it the cached class again
                    cacheEntity.obj = NBSGsonInstrumentation.fromJson(gson, NBSGsonInstrumentation.toJson(gson, cacheEntity.obj), cacheClass);
                    cacheMap.put(cacheClass.getName(), cacheEntity);
                    return (T) cacheEntity.obj;
                }
            } catch (Exception e) {
                // 解析失败时视为无缓存
            }
        }
        return null;
    }

    /**
     * 清理指定的缓存
     */
    public void clearCacheObj(Class cacheClass) {
        if (cacheClass != null) {
            if (cacheMap.containsKey(cacheClass.getName())) {
                cacheMap.remove(cacheClass.getName());
            }
            BaseYMTApp.getApp().getAppPrefs().setString(cacheClass.getName(), null);
        }
    }

    /**
     * 清理所有的缓存
     */
    public void clearAllCache() {
        // Only keys currently in cacheMap are cleared from preferences; values persisted by an
        // earlier run and not yet read back in this run stay stored.
        for (Map.Entry<String, CacheEntity> entry : cacheMap.entrySet()) {
            BaseYMTApp.getApp().getAppPrefs().setString(entry.getKey(), null);
        }
        cacheMap.clear();
    }
}
