/*
 * Carries a crash's cause and message together with device details. It also has two optional
 * public fields for a plugin crash: the crash info and the crashed plugin's name.
 */
package com.cyrotec.app.entity;

public class CrashEntity {

    public String crash_cause;

    public String crash_msg;

    public DeviceEntity devEntity;

    public String plugin_info;//插件crash的信息

    public String current_plugin;//crash的插件name



    public CrashEntity() {
    }

    public CrashEntity(String crash_cause, String crash_msg,
                       DeviceEntity devEntity) {
        super();
        this.crash_cause = crash_cause;
        this.crash_msg = crash_msg;
        this.devEntity = devEntity;
    }

}
