/*
 * Pairs an installed package's name with its MD5 string, both held in package-private fields.
 */
package com.cyrotec.app.entity;

/**
 * 安装包的包名与MD5
 */

public class ApkInfo {
    String package_name;
    String md5;

    public ApkInfo(String packageName, String md5) {
       this.package_name = packageName;
       this.md5 = md5;
    }
}
