/*
 * Holds one changed blacklist account. It has getters only, so Gson sets its fields by reflection,
 * and a key missing from the JSON leaves the field at 0 or null.
 */
package com.cyrotec.app.entity;

/**
 * One changed blacklist account from the server, read by Gson.
 */
public class BlacklistAccountsUpdateEntity {
    private long id;
    private String phone;
    private String name;
    private String addr;
    /**
     * Under Gson's default naming the field names are the JSON keys, so renaming report_num or any
     * other field stops it from being filled.
     */
    private int report_num;
    private int type;
    private int status;
    private long version;

    public long getId() {
        return id;
    }

    public String getPhone() {
        return phone;
    }

    public String getName() {
        return name;
    }

    public String getAddr() {
        return addr;
    }

    public int getReport_num() {
        return report_num;
    }

    public int getType() {
        return type;
    }

    public int getStatus() {
        return status;
    }

    public long getVersion() {
        return version;
    }
}
