/*
 * Carries client configuration as public fields: mostly strings plus one long interval, with no
 * logic. Being Serializable, it can be written out and read back whole with standard Java
 * serialization.
 */
package com.cyrotec.app.mass.apiEntity;

import java.io.Serializable;

public class ClientConfigEntity implements Serializable {
    public String logistics_helper_url;//[string类型]物流后台详情地址
    public String feed_back_page;//[string类型]帮助与反馈
    public String help_center;//[string类型]帮助中心
    public String service_phone;//[string类型]客服电话
    public long online_stat_interval;//[long类型]用户在线时间的上传间隔
    public String share_app_icon;//[string类型]当用户的分享渠道为Card时传给服务器的url
    public String my_privileges_url;
    public String qupai_configs;
    public String agriculture_resource_user_tags;
    public String score_shop;
}
