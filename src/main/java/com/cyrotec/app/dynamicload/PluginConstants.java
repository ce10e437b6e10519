/*
 * Fixed strings: stub activity class names, whose nested-class suffixes are Standard, SingleTop,
 * SingleTask and SingleInstance, plus two plugin package names.
 */
package com.cyrotec.app.dynamicload;

/**
 * 与插件相关的常量
 */
public final class PluginConstants {

    /**
     * 占坑Activity的包名前缀
     */
    public static final String stubPrefix = "com.cyrotec.app.dynamicload.stub.";

    /**
     * 以下是占坑的Activity的类名
     */
    public static final String standardStub = "com.cyrotec.app.dynamicload.stub.ActivityStub$Standard";
    /**
     * Each stub name begins with stubPrefix followed by ActivityStub$.
     */
    public static final String singleTopStub = "com.cyrotec.app.dynamicload.stub.ActivityStub$SingleTop";
    public static final String singleTaskStub = "com.cyrotec.app.dynamicload.stub.ActivityStub$SingleTask";
    public static final String singleInstanceStub = "com.cyrotec.app.dynamicload.stub.ActivityStub$SingleInstance";

    public static final String pluginPackagePrefix = "com.cyrotec.app.ymtplugin";

    /**
     * This name begins with pluginPackagePrefix.
     */
    public static final String pluginPackage = "com.cyrotec.app.ymtplugin.plugin";
}
