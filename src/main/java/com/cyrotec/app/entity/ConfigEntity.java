/*
 * Holds app-wide configuration: the main and app domains with their dev and test variants, backup
 * domains, app type, an automatic re-registration switch and a proxy flag. Both constructors fill
 * the fields by parsing the JSON into a temporary ConfigEntity with Gson and copying its fields
 * across. The domain getters return the dev variant when the app runs in debug mode and that
 * variant is set. More backup domains can be appended later from JSON objects.
 */
package com.cyrotec.app.entity;

import android.content.res.Resources;

import com.google.gson.Gson;
import com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.cyrotec.app.applicaiton.BaseYMTApp;
import com.cyrotec.app.fetchers.api.APIManager;
import com.cyrotec.app.util.LogUtil;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 配置文件描述
 *
 */
public class ConfigEntity {
    private String domain;
    private String domainTest;
    private String domainDev;
    private String appDomain;
    private String appDomainDev;
    private String appDomainTest;
    private Boolean proxy;

    /**
     * 备用域名
     */
    private List<DomainEntity> sub_domains;

    /**
     * APP类型
     */
    private int appType;

    /**
     * 自动重新注册功能开关
     */
    private boolean autoReAuth;

    private int type = 0;

    /**
     * Reads the raw resource first. A JSONException is printed and swallowed, so the object can be
     * left with default fields. type is assigned after loading, whether or not loading succeeded.
     */
    public ConfigEntity(Resources resources, int resourceId, int type) {
        try {
            populateUsingJSONObject(loadDetailsFromFile(resources, resourceId));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        this.type = type;
    }

    /**
     * Unlike the resource constructor, this one wraps any failure in a RuntimeException, so bad
     * input stops construction. It then logs the backup domain list.
     */
    public ConfigEntity(JSONObject jsonObject, int type) {
        try {
            populateUsingJSONObject(jsonObject);
        } catch (Throwable throwable) {
            throw new RuntimeException(throwable);
        }
        LogUtil.i("dev_log", String.valueOf(sub_domains));
        this.type = type;
    }

    public String getAppDomainTest() {
        return appDomainTest;
    }

    public void setAppDomainTest(String appDomainTest) {
        this.appDomainTest = appDomainTest;
    }

    public String getDomainTest() {
        return domainTest;
    }

    public void setDomainTest(String domainTest) {
        this.domainTest = domainTest;
    }

    public Boolean getProxy() {
        return proxy;
    }

    public void setProxy(Boolean proxy) {
        this.proxy = proxy;
    }

    public boolean isAutoReAuth() {
        return autoReAuth;
    }

    public void setAutoReAuth(boolean autoReAuth) {
        this.autoReAuth = autoReAuth;
    }

    public int getAppType() {
        return appType;
    }

    public void setAppType(int appType) {
        this.appType = appType;
    }

    /**
     * The test variant is never chosen here. For example, in debug mode with appDomainDev null,
     * the result falls back to appDomain.
     */
    public String getApp_domain() {

        // debug 环境下优先使用开发域名
        if (BaseYMTApp.getApp().isDebug() && appDomainDev != null) {
            return appDomainDev;
        } else {
            return appDomain;
        }
    }

    public void setApp_domain(String app_domain) {
        this.appDomain = app_domain;
    }

    /**
     * Creates the list lazily. Each call appends one parsed DomainEntity without checking for
     * duplicates.
     */
    public void addDomain(JSONObject json) {
        if (this.sub_domains == null) {
            this.sub_domains = new ArrayList<>();
        }
        Gson gson = new Gson();
        this.sub_domains.add((DomainEntity) NBSGsonInstrumentation.fromJson(gson,
                NBSJSONObjectInstrumentation.toString(json), DomainEntity.class));
    }

    public void addDomains(JSONArray jsonArray) {
        for (int i = 0; i < jsonArray.length(); i++) {
            // optJSONObject gives null for an entry that is not an object, and that null is passed
            // on to addDomain as is.
            addDomain(jsonArray.optJSONObject(i));
        }
    }

    /**
     * Follows the same debug rule as getApp_domain. domainTest is never returned here.
     */
    public String getDomain() {
        // debug 环境下优先使用开发域名
        if (BaseYMTApp.getApp().isDebug() && domainDev != null) {
            return domainDev;
        } else {
            return domain;
        }
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public List<DomainEntity> getSub_domains() {
        return sub_domains;
    }

    public void setSub_domains(List<DomainEntity> sub_domains) {
        this.sub_domains = sub_domains;
    }

    /**
     * 通过json文件填充配置信息
     *
     * @param aJSONObject
     * @throws JSONException
     */
    public void populateUsingJSONObject(JSONObject aJSONObject)
            throws JSONException {
        Gson gson = new Gson();
        ConfigEntity config = (ConfigEntity) NBSGsonInstrumentation.fromJson(gson,
                NBSJSONObjectInstrumentation.toString(aJSONObject), ConfigEntity.class);
        // If Gson produces null, the current fields are left untouched.
        if (config == null) return;
        this.domain = config.domain;
        this.domainTest = config.domainTest;
        this.domainDev = config.domainDev;
        this.appDomain = config.appDomain;
        this.appDomainDev = config.appDomainDev;
        this.appDomainTest = config.appDomainTest;
        this.appType = config.appType;
        this.autoReAuth = config.autoReAuth;
        // This replaces the whole list, dropping any domains added earlier through addDomain.
        this.sub_domains = config.sub_domains;
        this.proxy=config.proxy;
    }

    /**
     * 读取配置文件
     *
     * @param resources
     * @param id
     */
    private JSONObject loadDetailsFromFile(Resources resources, int id) {
        // Returns null when id is 0 or when reading or parsing fails. Each failure is logged under
        // APIManager's class name as the tag.
        JSONObject result = null;
        if (id != 0) {

            StringBuilder sb = new StringBuilder();

            try {
                InputStream in = resources.openRawResource(id);
                InputStreamReader stringReader = new InputStreamReader(in);
                BufferedReader reader = new BufferedReader(stringReader);

                // Lines are joined with no separator. JSON still parses, because line breaks only
                // serve as whitespace between tokens.
                for (String line = null; (line = reader.readLine()) != null; ) {
                    sb.append(line);
                }

                reader.close();

                result = NBSJSONObjectInstrumentation.init(sb.toString());

            } catch (Resources.NotFoundException e) {
                LogUtil.e(APIManager.class.getName(), e.toString());
            } catch (FileNotFoundException e) {
                LogUtil.e(APIManager.class.getName(), e.toString());
            } catch (IOException e) {
                LogUtil.e(APIManager.class.getName(), e.toString());
            } catch (JSONException e) {
                LogUtil.e(APIManager.class.getName(), e.toString());
            }
        }

        return result;
    }
}
