/*
 * Describes how a tag is shown: short and full names, title, text and background colours, icons,
 * ids and a target URL. By default it shows white text on a #00ac8b background.
 */
package com.cyrotec.app.mass.apiEntity;

import android.text.TextUtils;

public class YmtTagEntity {
    public String name_short = "";
    private String name_full = "";
    public String title;//金牌供应商、诚信供应商等
    public String desc = "";
    public String color = "#ffffff";//该tag文字颜色(白色)
    public String bg = "#00ac8b";//该tag背景色
    public String icon = "";//tag的小图标
    public String icon_full = "";//tag的详细的介绍大图
    public int type_id;//tag的id类型
    public int  group_id;
    public String unauth_bg;//标识灰色未认证的背景
    public String big_icon;//详情页的认证图标
    public String unauth_big_icon;//详情页的认证图标灰色
    public String target_url;

    public String getNameFull() {
        // TextUtils.isEmpty treats null and "" alike, so either one falls back to name_short,
        // which may itself be empty.
        return TextUtils.isEmpty(name_full) ? name_short : name_full;
    }
}
