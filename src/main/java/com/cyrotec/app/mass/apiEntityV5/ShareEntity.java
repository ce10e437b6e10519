package com.cyrotec.app.mass.apiEntityV5;

/**
 * What the server gives to share: title, summary, image and the page the share links to.
 */
public class ShareEntity {
    public String title;
    public String summary;
    public String imgUrl;
    public String targetUrl;
}
