/*
 * Groups version numbers for many configuration sets and resources as public fields, with no logic
 * of its own.
 */
package com.cyrotec.app.mass.apiEntity;

public class UpdateConfigStartupEntity {
    public long seller_main_page;
    public long buyer_main_page;
    public long ymt_tags_config_version;
    /**
     * apk_version and plugin_ver are int, while most other versions are long.
     */
    public int apk_version;
    public long client_config;
    public long webview_dns_config_version;
    public long page_config;
    public long product_version;
    public int plugin_ver;
    public long class_version;
    public long category_version;
    public long splash_version;
    public long bank_version;
    public long news_column_modules_version;
    public long user_guide_version;
    /**
     * This version is a String, unlike its neighbours, so it can't be handled as a number.
     */
    public String webview_resource_cache_version;
    public long wholesale_market_version;
    public long copywriter_version;
    public long chat_complain_reasons_version;
    public long comment_questions_version;
    public long universal_bank_version;
    public long user_identity_categories_version;
    public long supply_purchase_config_version;
}
