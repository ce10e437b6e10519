package com.cyrotec.app.wuliu.entity;

/**
 * One page's configuration, an element of PageConfigApi's result.
 */
public class PageConfigEntity {
    public String page_id;
    public int platform_id;
    public String config;
}
