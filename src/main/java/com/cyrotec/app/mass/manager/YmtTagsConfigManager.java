/*
 * Keeps the tag configuration. saveYmtTags fetches it from the server; on status 0 it caches the
 * result in memory, stores it as JSON in app preferences and records the given version timestamp.
 * getYmtTags serves the in-memory copy and reloads it from the stored JSON when the cache is
 * empty, for example after a process restart. The lookup methods search its lists either by type
 * or by group and type id.
 */
package com.cyrotec.app.mass.manager;

import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation;
import com.cyrotec.app.applicaiton.BaseYMTApp;
import com.cyrotec.app.entityApi.YmtTagApi;
import com.cyrotec.app.fetchers.DataResponse;
import com.cyrotec.app.manager.BaseUpdateConfigDataManager;
import com.cyrotec.app.mass.apiEntity.YmtTagEntity;

import java.util.ArrayList;

public class YmtTagsConfigManager {

    /**
     * These type values select which list getYmtTagById scans; the logistics and other lists have
     * no constant and are searched only by getYmtTagByGroupIdAndTypeId.
     */
    public static final int YMT_TAG_TYPE_USER_CERT = 1;
    public static final int YMT_TAG_TYPE_USER_PRIVILEGE = 2;
    public static final int YMT_TAG_TYPE_USER_MEDAL = 3;
    public static final int YMT_TAG_TYPE_OPERATION = 4;
    public static final int YMT_TAG_TYPE_BUSINESS = 5;

    private static YmtTagsConfigManager instance;

    private YmtTagsConfigManager() {
    }

    public static YmtTagsConfigManager getInstance() {
        if (instance == null) {
            instance = new YmtTagsConfigManager();
        }
        return instance;
    }

    /**
     * Null until saveData2SP runs or stored JSON is parsed successfully.
     */
    private YmtTagApi.YmtTagsConfigResponse cachedTags;

    /**
     * 标签获取
     */
    public void saveYmtTags(final long ts) {
        YmtTagApi.YmtTagsConfigRequest request = new YmtTagApi.YmtTagsConfigRequest();

        // The fetch runs on the calling thread and blocks until the response arrives.
        DataResponse dataResponse = BaseYMTApp.apiManager.fetchSynchronized(request);

        // A failed request or a non-zero status leaves the cache, the stored JSON and the version
        // unchanged.
        if (dataResponse.success && dataResponse.responseData != null) {
            YmtTagApi.YmtTagsConfigResponse response = (YmtTagApi.YmtTagsConfigResponse) dataResponse.responseData;
            if (response.getStatus() == 0) {
                saveData2SP(response);
                SharedPreferences sp = BaseUpdateConfigDataManager.getInstance().getConfigDataVersionSP();
                SharedPreferences.Editor editor = sp.edit();
                // The version is written only after saveData2SP has stored the data it belongs to.
                editor.putLong(BaseUpdateConfigDataManager.YMT_TAGS_VERSION, ts).commit();
            }
        }
    }

    /**
     * A null response is ignored; the cache is set before the preferences, so getYmtTags returns
     * the new tags without reparsing.
     */
    public void saveData2SP(YmtTagApi.YmtTagsConfigResponse response) {
        if (response != null) {
            cachedTags = response;

            String str = serializeTags(response);
            BaseYMTApp.getApp().getAppPrefs().setYmtTags(str);

        }
    }

    /**
     * Malformed JSON makes Gson throw; the exception is swallowed and null is returned.
     */
    private YmtTagApi.YmtTagsConfigResponse parseTags(final String jsonStr) {
        YmtTagApi.YmtTagsConfigResponse tagsConfigResponse = null;
        Gson gson = new Gson();
        try {
            tagsConfigResponse = (YmtTagApi.YmtTagsConfigResponse) (!(gson instanceof Gson)
                    ? gson.fromJson(jsonStr, YmtTagApi.YmtTagsConfigResponse.class)
                    : NBSGsonInstrumentation.fromJson(gson, jsonStr, YmtTagApi.YmtTagsConfigResponse.class));
        } catch (Exception e) {

        }
        return tagsConfigResponse;
    }

    private String serializeTags(YmtTagApi.YmtTagsConfigResponse response) {
        Gson gson = new Gson();
        String jsonStr = !(gson instanceof Gson) ? gson.toJson(response) : NBSGsonInstrumentation.toJson(gson, response);
        return jsonStr;
    }

    /**
     * When the stored JSON is empty or cannot be parsed, the cache stays null and every later call
     * reads the preferences again.
     */
    public YmtTagApi.YmtTagsConfigResponse getYmtTags() {
        if (cachedTags == null) {
            String jsonStr = BaseYMTApp.getApp().getAppPrefs().getYmtTags();
            if (!TextUtils.isEmpty(jsonStr)) {
                YmtTagApi.YmtTagsConfigResponse response = parseTags(jsonStr);
                if (response != null) {
                    cachedTags = response;
                }
            }
        }
        return cachedTags;
    }

    /**
     * An unknown type, for example 6, leaves list null and returns null; otherwise the first entry
     * with a matching type_id is returned.
     */
    public YmtTagEntity getYmtTagById(int type, int type_id) {

        if (getYmtTags() == null) {
            return null;
        }
        ArrayList<YmtTagEntity> list = null;
        switch (type) {
            case YMT_TAG_TYPE_USER_CERT:
                list = getYmtTags().user_cert_tags;
                break;
            case YMT_TAG_TYPE_USER_PRIVILEGE:
                list = getYmtTags().user_privilege_tags;
                break;
            case YMT_TAG_TYPE_USER_MEDAL:
                list = getYmtTags().user_medal_tags;
                break;
            case YMT_TAG_TYPE_OPERATION:
                list = getYmtTags().operation_tags;
                break;
            case YMT_TAG_TYPE_BUSINESS:
                list = getYmtTags().business_tags;
                break;
        }
        if (list == null || list.size() <= 0) {
            return null;
        }

        for (YmtTagEntity entity : list) {
            if (entity.type_id == type_id) {
                return entity;
            }
        }


        return null;
    }


    /**
     * Searches seven lists in a fixed order and returns the first hit, so a tag present in two
     * lists comes from the earlier one; null when none matches or no tags are loaded.
     */
    public YmtTagEntity getYmtTagByGroupIdAndTypeId(int group_id, int type_id) {

        if (getYmtTags() == null) {
            return null;
        }

        ArrayList<YmtTagEntity> list = null;
        YmtTagEntity tagEntity = null;
        list = getYmtTags().user_cert_tags;
        tagEntity = findTagInList(list, group_id, type_id);
        if (tagEntity != null) {
            return tagEntity;
        }
        list = getYmtTags().user_privilege_tags;
        tagEntity = findTagInList(list, group_id, type_id);
        if (tagEntity != null) {
            return tagEntity;
        }
        list = getYmtTags().user_medal_tags;
        tagEntity = findTagInList(list, group_id, type_id);
        if (tagEntity != null) {
            return tagEntity;
        }
        list = getYmtTags().operation_tags;
        tagEntity = findTagInList(list, group_id, type_id);
        if (tagEntity != null) {
            return tagEntity;
        }
        list = getYmtTags().business_tags;
        tagEntity = findTagInList(list, group_id, type_id);
        if (tagEntity != null) {
            return tagEntity;
        }

        list = getYmtTags().logistics_tags;
        tagEntity = findTagInList(list, group_id, type_id);
        if (tagEntity != null) {
            return tagEntity;
        }

        list = getYmtTags().other_tags;
        tagEntity = findTagInList(list, group_id, type_id);
        if (tagEntity != null) {
            return tagEntity;
        }


        return null;
    }

    /**
     * A null or empty list returns null at once.
     */
    private YmtTagEntity findTagInList(ArrayList<YmtTagEntity> list, int group_id, int type_id) {
        if (list == null || list.size() <= 0) {
            return null;
        }
        for (YmtTagEntity entity : list) {
            if (entity.group_id != group_id) {
                return null;
            }
            if (entity.type_id == type_id) {
                return entity;
            }
        }
        return null;
    }

}
