/*
 * Models an update check. UpdateRequest sends the host and plugin version numbers, the install
 * channel and a fixed app id. UpdateResponse exposes the reply: its flags are ints where 1 means
 * true, and the host and plugin sides each have a full-package url and md5 plus a patch url and
 * md5.
 */
package com.cyrotec.app.mass.api;

import android.text.TextUtils;

import com.cyrotec.app.applicaiton.BaseYMTApp;
import com.cyrotec.app.entity.ApkInfo;
import com.cyrotec.app.mass.pluginConnector.YmtRequest;
import com.cyrotec.app.mass.pluginConnector.YmtResponse;
import com.cyrotec.app.mass.util.ChannelUtil;

import java.util.List;

public class UpdateAPI {

    public static class UpdateResponse extends YmtResponse {

        int is_host_force;
        String host_release_note;
        String host_patch_url;
        String host_patch_md5;
        String host_url;
        String host_md5;

        public int getIs_plugin_wait() {
            return is_plugin_wait;
        }

        public void setIs_plugin_wait(int is_plugin_wait) {
            this.is_plugin_wait = is_plugin_wait;
        }

        int is_plugin_wait;

        public String getHost_release_note() {
            return host_release_note;
        }

        public String getHost_patch_url() {
            return host_patch_url;
        }

        public String getHost_patch_md5() {
            return host_patch_md5;
        }

        public String getHost_url() {
            return host_url;
        }

        public String getHost_md5() {
            return host_md5;
        }

        /**
         * 1 means a forced host update; isForceHost below tests this same value.
         */
        public boolean isHostForce(){
            return is_host_force==1;
        }

        public boolean isPlugin(){
            // True when either plugin_url or plugin_patch_url is non-empty; TextUtils.isEmpty
            // counts null and "" as empty, so both must be missing to get false.
            return !(TextUtils.isEmpty(plugin_url) && TextUtils.isEmpty(plugin_patch_url));
        }
        public boolean isForceHost(){return is_host_force == 1;}

        //是否致命错误
        int fatal = 1;
        //是否插件需要升级
        int is_plugin;
        //是否差异化升级
        int is_delta;

        String plugin_patch_url;

        String plugin_patch_md5;

        String plugin_url;

        String plugin_md5;

        /**
         * Stores the flag in the 1/0 form that isDelta reads.
         */
        public void setIs_delta(boolean is_delta){
            this.is_delta = is_delta ? 1 : 0;
        }

        public String getPlugin_patch_url(){
            return plugin_patch_url;
        }

        public String getPlugin_patch_md5(){
            return plugin_patch_md5;
        }

        public String getPlugin_url(){
            return plugin_url;
        }

        public String getPlugin_md5(){
            return plugin_md5;
        }

        /**
         * fatal starts at 1, so this reports true until the field is given some other value.
         */
        public boolean isFatal(){
            return fatal == 1;
        }

        public boolean isDelta(){
            return is_delta == 1;
        }

    }

    public static class UpdateRequest extends YmtRequest{
        int main_version;
        int plugin_version;
        /**
         * Evaluated each time a request is constructed, reading the channel through the
         * application context held by BaseYMTApp.
         */
        String main_channel = ChannelUtil.getChannel(BaseYMTApp.getContext());
        /**
         * The same for every request; the constructor does not set it.
         */
        int app_id = 2;

        /**
         * Copies the two version numbers into the serialized fields, while main_channel and app_id
         * come from their initializers.
         */
        public UpdateRequest(int hostVersion, int pluginVersion, List<ApkInfo> pluginList) {
            main_version = hostVersion;
            plugin_version = pluginVersion;

        }
    }
}
