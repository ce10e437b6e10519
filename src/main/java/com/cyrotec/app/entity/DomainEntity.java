package com.cyrotec.app.entity;

/**
 * One entry of the config's sub_domains, read by Gson: the domain's name, its proxy key, the api
 * version and the host for each package type.
 */
public class DomainEntity {
    private String name;
    private String key;
    private String api_ver;
    private String online;
    private String test_domain;
    private String dev_domain;

    public String getName() {
        return name;
    }

    public String getKey() {
        return key;
    }

    public String getApi_ver() {
        return api_ver;
    }

    public String getOnline() {
        return online;
    }

    public String getTest_domain() {
        return test_domain;
    }

    public String getDev_domain() {
        return dev_domain;
    }

    @Override
    public String toString() {
        return "DomainEntity{name=" + name + ", key=" + key + ", api_ver=" + api_ver + ", online=" + online
                + ", test_domain=" + test_domain + ", dev_domain=" + dev_domain + "}";
    }
}
