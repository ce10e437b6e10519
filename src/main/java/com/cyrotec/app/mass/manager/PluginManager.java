/*
 * Checks for, downloads, verifies and installs updates to the host APK and to the set of plugin
 * APKs, and gives callers fragments and intents from the loaded plugins. checkUpdate builds a
 * request from the host versionCode, the plugin set version and the MD5 of each loaded plugin, and
 * UpdateResponseHandler chooses between a host update and a plugin update. Host updates try a
 * binary patch first and fall back to the full APK; plugin updates try a folder patch first and
 * fall back to a full archive; each download is MD5-checked. Plugin files are unpacked into a temp
 * sibling directory, renamed over pluginDir, and loaded through PluginHelper. init must run before
 * setPluginDir or any update call, because those read the stored context and helper. State shared
 * across calls: the updateInProgress flag, cleared by completeUpatePlugin, the last
 * updateResponse, and the cached siteJson/packagesJson.
 */
package com.cyrotec.app.mass.manager;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.cyrotec.app.BaseAppConstants;
import com.cyrotec.app.applicaiton.BaseYMTApp;
import com.cyrotec.app.dynamicload.ICrashHandler;
import com.cyrotec.app.dynamicload.IOnActivityNotFoundListener;
import com.cyrotec.app.dynamicload.PluginHelper;
import com.cyrotec.app.dynamicload.core.PluginPackage;
import com.cyrotec.app.entity.ApkInfo;
import com.cyrotec.app.fetchers.api.IAPIRequest;
import com.cyrotec.app.fetchers.api.IAPIResponse;
import com.cyrotec.app.mass.api.UpdateAPI;
import com.cyrotec.app.mass.pluginConnector.API;
import com.cyrotec.app.mass.pluginConnector.APICallback;
import com.cyrotec.app.mass.pluginConnector.HoldedFragment;
import com.cyrotec.app.mass.pluginConnector.HostSupportManager;
import com.cyrotec.app.mass.pluginConnector.interfaces.IHostSupport;
import com.cyrotec.app.mass.util.ApkUtils;
import com.cyrotec.app.mass.util.DeltaUpdateUtil;
import com.cyrotec.app.mass.util.DialogHelper;
import com.cyrotec.app.mass.util.FileUtil;
import com.cyrotec.app.mass.util.ZipUtil;
import com.cyrotec.app.mass.util.ZpathMD5Util;
import com.cyrotec.app.util.MemoryManager;
import com.cyrotec.app.util.StreamUtils;
import com.cyrotec.app.util.ToastUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Lazily created singleton. It is also registered as PluginHelper's activity-not-found listener
 * and passes each miss along its own listener chain.
 */
public class PluginManager implements IOnActivityNotFoundListener{

    /**
     * Passed as the "ref" query parameter on the first download attempt; UPDATE_ERROR marks a
     * retry of the full package after a patch or download failed.
     */
    private static final String UPDATE_NORMAL = "update_normal";
    private static final String UPDATE_ERROR = "update_error";
    private static final String SITE_JSON_NAME = "site.json";
    private static final String PACKAGES_KEY = "packages";
    private static final String VERSION_KEY = "version";
    private static final String PLUGIN_DIR_NAME = "plugin";
    private static final String PLUGIN_SITE_JSON_PATH = PLUGIN_DIR_NAME + "/" + SITE_JSON_NAME;
    /**
     * Static, so every instance shares it. setPluginDir may point it at external storage, and the
     * install methods delete it and rename a new directory into its path.
     */
    static File pluginDir;
    /**
     * 30 * 1024 * 1024 = 31,457,280 bytes of free internal storage; below this, setPluginDir may
     * move the plugin directory to external storage.
     */
    private static final int MIN_FREE_SPACE = 30 * 1024 * 1024; // 最低空间。

    /**
     * Always true, because getInstance sets it on creation; it is only read through
     * is_need_wait().
     */
    private boolean is_need_wait = true;
    /**
     * The plugin archive or plugin patch is downloaded to this fixed path, and the file is deleted
     * before each download.
     */
    private final String pluginUpdatePath = BaseAppConstants.YMT_DIRECTORY + "pluginUpdate";
    private final String hostPatchPath = BaseAppConstants.YMT_DIRECTORY + "mhostpatch";
    /**
     * Bound to the main looper, so posted runnables can show toasts and dialogs from download
     * callbacks.
     */
    Handler handler = new Handler(Looper.getMainLooper());
    Context context;
    /**
     * The name is the MD5 of a fixed string plus ".apk", so it stays the same across runs and a
     * completed download can be reused by checkHostUpdate for up to 24 hours.
     */
    final File hostDownloadFile =new File(BaseAppConstants.YMT_DIRECTORY, ZpathMD5Util.getMD5("http://s2.app.example/app_vendor_stable.apk".getBytes())+".apk");

    /**
     * Cached contents of site.json, loaded from pluginDir or from assets. Its "version" is the
     * plugin set version, and packagesJson holds its "packages" object.
     */
    private JSONObject siteJson;
    private JSONObject packagesJson;

    /**
     * Set once a verified host APK sits in hostDownloadFile, from a full download, a patch or a
     * reused file.
     */
    boolean hostDownloaded;
    private boolean hostUpdateAvailable;
    /**
     * True only while extractAssetPlugins rewrites pluginDir, so getPluginInfo reads site.json
     * from assets during that time.
     */
    private boolean assetCopying;

    private PluginHelper pluginHelper;

    /**
     * 是否已经在检查更新
     */
    private boolean updateInProgress;

    /**
     * Reused after the network call by doHintInstallApk and by its cancel button, which carries on
     * with the plugin update.
     */
    UpdateAPI.UpdateResponse updateResponse;//记录最近一次的更新数据

    /**
     * Written on the main thread by the runnable the constructor posts, so it reads false until
     * that runnable has run. It gates the test toasts and the 10 MiB space check before plugin
     * downloads.
     */
    boolean toastEnabled;

    /**
     * Called each time completeUpatePlugin runs, and by checkUpdate when a check is already in
     * progress.
     */
    UpdatePluginListener updateListener;

    private final List<IOnActivityNotFoundListener> activityNotFoundListeners = new ArrayList<>();//添加全局的activityNotFoundListener

    /**
     * Handles the update API reply. On an error status it falls back to the app version check and
     * ends the plugin update. A host update takes priority: the plugin flag is cleared (once when
     * is_plugin_wait is 0, once more when it is 1) and the plugin update is left to the dialog's
     * cancel button. For example, is_plugin_wait=1 with no host URL does not complete here, and
     * handleUpdateResponse completes later. is_plugin_wait=0 with no host URL completes here at
     * once and again when the plugin download ends.
     */
    private class UpdateResponseHandler extends APICallback{
        @Override
        public void completedResponse(IAPIRequest request, IAPIResponse response) {
            final UpdateAPI.UpdateResponse updateResponse = (UpdateAPI.UpdateResponse)response;
            if(response.isStatusError()){
                umengUpdate();
                PluginManager.getInstance().completeUpatePlugin();
                return;
            }

            PluginManager.this.updateResponse = updateResponse;

            if(updateResponse.getIs_plugin_wait() != 1){
                PluginManager.getInstance().completeUpatePlugin();
            }
            //同时更新的时候，等待主程序更新完成后更新插件
            if(!TextUtils.isEmpty(updateResponse.getHost_url()) || !TextUtils.isEmpty(updateResponse.getHost_patch_url())){
                if(toastEnabled)
                showTestToast("主程序更新。。。");
                if(updateResponse.getIs_plugin_wait() == 1)
                    PluginManager.getInstance().completeUpatePlugin();
                checkHostUpdate(updateResponse);
                return;
            }
            if(toastEnabled)
            showTestToast("插件更新。。。");
            handleUpdateResponse(updateResponse);
        }
    }

    /**
     * Prefers the plugin patch URL over the full URL. When neither is set there is nothing to
     * install, and the update is marked complete at once.
     */
    private void handleUpdateResponse(UpdateAPI.UpdateResponse updateResponse) {

        if (!TextUtils.isEmpty(updateResponse.getPlugin_patch_url()) || !TextUtils.isEmpty(updateResponse.getPlugin_url())) {

            // Threads are compared by name. Off the main thread, the call sleeps 3000 ms before it
            // starts the download; on the main thread it starts right away.
            Thread newThread = Thread.currentThread();
            Thread mainThread = Looper.getMainLooper().getThread();
            if(!newThread.getName().equals(mainThread.getName())){
                SystemClock.sleep(3000);
            }

            if(!TextUtils.isEmpty(updateResponse.getPlugin_patch_url())){//增量更新
                this.downloadPluginPatch(updateResponse);
            }else{
                this.downloadFullPlugin(updateResponse,UPDATE_NORMAL);
            }
        }else{
            getInstance().completeUpatePlugin();
        }
    }

    /**
     * Full-archive path. The archive is unpacked into "<pluginDir>_alltemp", which the prefix
     * cleanup in installFullPlugin deletes later.
     */
    private void downloadFullPlugin(final UpdateAPI.UpdateResponse updateResponse, String update_flag) {
        File downloadFile = new File(pluginUpdatePath);
        if (downloadFile.exists()) {
            downloadFile.delete();
        }
        final File tempDir = new File(pluginDir.getAbsolutePath()+"_alltemp");

        downloadPluginFull(updateResponse.getPlugin_url(), updateResponse, downloadFile, tempDir, update_flag);
    }

    /**
     * Patch path. The patched tree is written to "<pluginDir>_difftemp", which also matches the
     * "<name>_" cleanup after install.
     */
    private void downloadPluginPatch(UpdateAPI.UpdateResponse updateResponse) {
        File downloadFile = new File(pluginUpdatePath);
        if (downloadFile.exists()) {
            downloadFile.delete();
        }
        final File tempDir = new File(pluginDir.getAbsolutePath()+"_difftemp");

        downloadPluginDelta(updateResponse.getPlugin_patch_url(), updateResponse, downloadFile, tempDir);
    }

    /**
     * Marks a host update as pending and reuses an existing download when it can. 24 * 60 * 60 *
     * 1000 = 86,400,000 ms, so a file modified within the last day is a candidate. It is reused if
     * its MD5 matches host_md5, or if the last successful patch recorded this response's patch
     * MD5. It must also be an archive of this same package with a higher versionCode. Any
     * exception, for example when the archive cannot be parsed, falls through to a fresh download.
     */
    private void checkHostUpdate(final UpdateAPI.UpdateResponse updateResponse){
        this.updateResponse = updateResponse;
        hostUpdateAvailable = true;
        if (hostDownloadFile.exists() && (System.currentTimeMillis() - hostDownloadFile.lastModified() <= 24 * 60 * 60 * 1000)) {
            try {
                if(ZpathMD5Util.getFileMD5String(hostDownloadFile).equals(updateResponse.getHost_md5())
                || BaseYMTApp.getApp().getAppPrefs().getLastPatchSuccessMd5().equals(updateResponse.getHost_patch_md5())) {
                    if(toastEnabled)
                    showTestToast("已有更新不需要下载。。。");

                    PackageManager pm = context.getPackageManager();
                    PackageInfo dlPackageInfo = pm.getPackageArchiveInfo(hostDownloadFile.getAbsolutePath(), PackageManager.GET_ACTIVITIES);
                    PackageInfo curPackageInfo = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES);
                    if (context.getPackageName().equals(dlPackageInfo.packageName) && dlPackageInfo.versionCode > curPackageInfo.versionCode) {//比当前安装的版本新，才更新
                        hostDownloaded = true;
                        doHintInstallApk();
                        return;
                    }
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }

        if(toastEnabled)
        showTestToast("下载更新。。。");

        // is_delta is set only from whether a host patch URL is present; the patch is tried first,
        // and any failure on that path switches to the full APK with UPDATE_ERROR.
        updateResponse.setIs_delta(TextUtils.isEmpty(updateResponse.getHost_patch_url()) ? false : true );
        if(updateResponse.isDelta()){//先尝试patch，如果出错再走全量包。
            downloadHostPatch(updateResponse);
        }else {
            downloadHostApk(updateResponse,UPDATE_NORMAL);
        }
    }
    /**
     * Downloads the full host APK, deleting any old copy first. On completion, a missing file or
     * an MD5 that differs from host_md5 sends the flow back through checkHostUpdate, which starts
     * a new download. Only a verified file sets hostDownloaded and leads to the install prompt.
     */
    final void downloadHostApk(final UpdateAPI.UpdateResponse updateResponse,String ref) {
        if(hostDownloadFile.exists()){
            hostDownloadFile.delete();
        }
        String downloadUrl = appendUpdateParams(updateResponse.getHost_url(),ref);
        YMTDownloadManager.getInstance().download(downloadUrl, hostDownloadFile, new YMTDownloadManager.OnDownloadListener() {
            @Override
            public void onStart() {

            }

            @Override
            public void onReceiving(int current, int total) {

            }

            @Override
            public void onFail() {
                DialogHelper.dismissDialog();
            }

            @Override
            public void onComplete() {
					/* 在apk下载完成后校验文件是否完整 */
                try {
                    if(!hostDownloadFile.exists() || !ZpathMD5Util.getFileMD5String(hostDownloadFile).equals(updateResponse.getHost_md5())){//主程序文件不存在或者md5不一致，再次尝试下载。
                        checkHostUpdate(updateResponse);
                        return;
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    return;
                }
                DialogHelper.dismissDialog();
                hostDownloaded = true;

                // The install dialog needs the UI thread, so the prompt is posted to the
                // main-looper handler instead of being shown from the download callback.
                handler.post(new Runnable(){

                    @Override
                    public void run() {
                        showTestToast("下载完成。。。");

                        doHintInstallApk();
                    }

                });
            }
        },false);
    }

    /**
     * Downloads the host patch to hostPatchPath. A failed download, a missing file, a wrong MD5 or
     * an IOException each fall back to downloadHostApk with UPDATE_ERROR.
     */
    private void downloadHostPatch(final UpdateAPI.UpdateResponse updateResponse) {
        final File patchFile = new File(hostPatchPath);
        if (patchFile.exists()) {
            patchFile.delete();
        }
        YMTDownloadManager.getInstance().download(updateResponse.getHost_patch_url(), patchFile, new YMTDownloadManager.OnDownloadListener() {
            @Override
            public void onStart() {

            }

            @Override
            public void onReceiving(int current, int total) {

            }

            @Override
            public void onFail() {
                downloadHostApk(updateResponse,UPDATE_ERROR);
            }

            @Override
            public void onComplete() {
					/* 在apk下载完成后校验文件是否完整 */
                try {
                    if(!patchFile.exists() || !ZpathMD5Util.getFileMD5String(patchFile).equals(updateResponse.getHost_patch_md5())){//文件不存在或者md5不一致，改为下载全量包。
                        showTestToast("patch md5校验失败。。。走全量");
                        downloadHostApk(updateResponse,UPDATE_ERROR);
                        return;
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    downloadHostApk(updateResponse,UPDATE_ERROR);
                    return;
                }
                DialogHelper.dismissDialog();
                applyHostPatch(patchFile, updateResponse);
            }
        },false);
    }

    /**
     * Rebuilds the new host APK from the installed one. The installed APK (sourceDir) is copied to
     * "oldapk", the patch is applied into "newapk", and the result is moved to hostDownloadFile.
     * It is synchronized so that two patch completions cannot share these fixed paths at the same
     * time.
     */
    private synchronized void applyHostPatch(File patch,UpdateAPI.UpdateResponse updateResponse) {
        final String oldApkPath = BaseAppConstants.YMT_DIRECTORY + "oldapk";

        FileUtil.copyFile(context.getApplicationInfo().sourceDir, oldApkPath, true);
        final File newApk = new File(BaseAppConstants.YMT_DIRECTORY + "newapk");
        try {
            DeltaUpdateUtil.patchApk(oldApkPath, newApk.getAbsolutePath(), patch.getAbsolutePath());
        } catch (Throwable e) {
            e.printStackTrace();
            showTestToast("差分失败。。。走全量" + e.getMessage());
            downloadHostApk(updateResponse, UPDATE_ERROR);
            return;
        }

        boolean isSuccess = true;
        if(hostDownloadFile.exists()) {
            hostDownloadFile.delete();
        }
        // renameTo returns false when the move cannot be done, for example across file systems, so
        // a copy is tried before falling back to the full download.
        isSuccess = newApk.renameTo(hostDownloadFile);
        if(!isSuccess) {
            isSuccess = FileUtil.copyFile(newApk.getAbsolutePath(),hostDownloadFile.getAbsolutePath(), true);
        }
        if(!isSuccess){
            showTestToast("差分失败。。。走全量");
            downloadHostApk(updateResponse, UPDATE_ERROR);
            return;
        }
        // checkHostUpdate compares this stored MD5 with the next response's host_patch_md5, so the
        // same patch is not downloaded and applied again.
        BaseYMTApp.getApp().getAppPrefs().setLastPatchSuccessMd5(updateResponse.getHost_patch_md5());//记录差分成功的md5，防止重复下载增量。
        hostDownloaded = true;
        // The install prompt is shown one second later, on the main-looper handler.
        handler.postDelayed(new Runnable(){
            @Override
            public void run() {
                doHintInstallApk();
            }
        }, 1000);
    }

    public File getHostDownloadPath() {
        return hostDownloadFile;
    }

    public static PluginManager mInstance;

    /**
     * The instance is created on the first call and shared after that; is_need_wait is reset to
     * true only at creation.
     */
    public static PluginManager getInstance() {
        if(mInstance ==null) {
            mInstance = new PluginManager();
            mInstance.is_need_wait = true;
        }
        return mInstance;
    }

    /**
     * The posted runnable reads the package type on the main thread. Type 2 turns off the test
     * toasts, and any other type turns them on.
     */
    private PluginManager() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                toastEnabled = BaseYMTApp.apiManager.getPackageType()!=2;
            }
        });
    }

    /**
     * Stores the context and sets up PluginHelper. The crash handler returns the app's debug flag
     * for every exception, and this manager is registered to receive activities that cannot be
     * found. Returns this so the calls can be chained.
     */
    public PluginManager init(Context context){
        this.context = context;
        this.pluginHelper = PluginHelper.getInstance().init(context);

        pluginHelper.setCrashHandler(new ICrashHandler() {//HOOK异常处理逻辑
            @Override
            public boolean handleException(Throwable e) {
                return BaseYMTApp.getApp().isDebug();
            }
        });

        pluginHelper.setActivityNotFoundListener(this);//尝试再次寻找
        return this;
    }

    public void checkHook(Activity targetActivity){
        PluginHelper.getInstance().checkHook(targetActivity);
    }

    /**
     * Loads site.json from pluginDir on first use. Any failure, such as a missing file or a null
     * parse result, gives 0.
     */
    public int getPluginVersion() {
        int version = 0;
        try {
            if (siteJson == null)
                siteJson = loadSiteJson(pluginDir);
            version = siteJson.optInt(VERSION_KEY);
        } catch (Exception e) {
            version = 0;
        }
        return version;
    }

    /**
     * Requires packagesJson to have been loaded by loadSiteJson. optString returns an empty string
     * when the key is absent.
     */
    public String getPluginPackage(String key) {
        return packagesJson.optString(key);
    }

    public boolean isDownloadHostApk(){
        return hostDownloaded;
    }


    public PluginManager setHostSupport(IHostSupport hostSupport){
        HostSupportManager.setHostSupport(hostSupport);
        return this;
    }

    /**
     * 设置到指定的插件目录
     */
    public PluginManager setPluginDir(final File pluginDir) {
        // Stores the directory, then loads plugins on a background thread.
        this.pluginDir = pluginDir;

        // Runs only when internal free space is under 30 MiB. If a stale plugin set is present, it
        // is deleted and the method runs again. The deleted directory then lists no files, so the
        // second pass goes straight to the external-storage check.
        if(MemoryManager.getAvailableInternalMemorySize() < MIN_FREE_SPACE){//内部存储空间不足
            if (pluginDir.listFiles() != null && pluginDir.listFiles().length > 0 && isPluginUpdateNeeded()) {//如果需要更新，则重装。
                FileUtil.delDir(pluginDir);
                return setPluginDir(pluginDir);
            }

            // For example, with 20 MiB internal and 100 MiB external free, plugins go to
            // YMT_DIRECTORY/<same name>. With both under 30 MiB, a toast is shown and no plugins
            // are loaded.
            if(MemoryManager.getAvailableExternalMemorySize() > MIN_FREE_SPACE){//外部存储空间充足
                PluginManager.this.pluginDir = new File(BaseAppConstants.YMT_DIRECTORY, pluginDir.getName());
            }else{
                ToastUtil.show("剩余空间不足,无法解压资源,请清理");
                return this;
            }
        }
        new Thread() {
            public void run() {
                // Locks the current pluginDir object. installPluginPatch locks the same object, so
                // a patch cannot rewrite the directory while it is being filled and loaded.
                synchronized (PluginManager.this.pluginDir) {//检查目录
                    initPlugins(PluginManager.this.pluginDir);
                    System.out.println("copy Done!");
                }
            }
        }.start();
        return this;
    }

    /**
     * Downloads a plugin patch, then verifies and applies it. The 10 * 1024 * 1024 = 10,485,760
     * byte external-space check runs only when toastEnabled is true. A failed download ends the
     * update without trying the full archive.
     */
    private void downloadPluginDelta(final String url, final UpdateAPI.UpdateResponse updateResponse, final File downloadFile, final File tempDir) {
        showTestToast("差分更新下载。。。");
        if (TextUtils.isEmpty(url)) {
            return;
        }
        if (toastEnabled && MemoryManager.getAvailableExternalMemorySize() < 10 * 1024 * 1024) {
            showTestToast("内存不足");
            PluginManager.getInstance().completeUpatePlugin();
            return;
        }
        YMTDownloadManager.getInstance().download(url, downloadFile, new YMTDownloadManager.OnDownloadListener() {
            @Override
            public void onStart() {
                showTestToast("差分开始下载。。。");
            }

            @Override
            public void onReceiving(int current, int total) {

            }

            @Override
            public void onFail() {
                PluginManager.getInstance().completeUpatePlugin();
                showTestToast("差分下载失败。。。");
            }

            @Override
            public void onComplete() {
                showTestToast("差分下载完成。。。");
                installPluginPatch(url, updateResponse, tempDir, downloadFile);
            }
        }, false);
    }

    /**
     * Same flow for the full archive, but an empty URL ends the update at once, and the URL gets
     * the ref and version query parameters. downloadUrl is passed on to installFullPlugin.
     */
    private void downloadPluginFull(String url, final UpdateAPI.UpdateResponse updateResponse, final File downloadFile, final File tempDir, String ref) {
        showTestToast("全量更新下载。。。");
        if (TextUtils.isEmpty(url)) {
            PluginManager.getInstance().completeUpatePlugin();
            return;
        }
        if (toastEnabled && MemoryManager.getAvailableExternalMemorySize() < 10 * 1024 * 1024) {
            showTestToast("内存不足");
            PluginManager.getInstance().completeUpatePlugin();
            return;
        }
        final String downloadUrl = appendUpdateParams(url, ref);
        YMTDownloadManager.getInstance().download(downloadUrl, downloadFile, new YMTDownloadManager.OnDownloadListener() {
            @Override
            public void onStart() {
                showTestToast("全量开始下载。。。");
            }

            @Override
            public void onReceiving(int current, int total) {

            }

            @Override
            public void onFail() {
                PluginManager.getInstance().completeUpatePlugin();
                showTestToast("全量下载失败。。。");
            }

            @Override
            public void onComplete() {
                showTestToast("全量下载完成。。。");
                installFullPlugin(downloadUrl, updateResponse, tempDir, downloadFile);
            }
        }, false);
    }

    /**
     * 在下载地址后拼接来源、主程序版本和插件版本参数
     */
    private String appendUpdateParams(String url, String ref) {
        // Always adds "?", so the URL must not already carry a query. For example, "<url>" with
        // ref update_normal, version name 1.2.3 and plugin version 5 becomes
        // "<url>?ref=update_normal&cur_main_ver=1.2.3&cur_plugin_ver=5". Any exception returns the
        // URL unchanged.
        try {
            StringBuffer buffer = new StringBuffer(url);
            // Package type 2 reports the release version name; every other type reports the plain
            // version name.
            String cur_main_ver = BaseYMTApp.apiManager.getPackageType() != 2 ? BaseYMTApp.getApp().appInfo.getVersionName()
                    : BaseYMTApp.getApp().appInfo.getReleaseVersionName();
            if (siteJson == null) {
                getPluginInfo();
            }
            // If the plugin directory gave no site.json, the copy bundled in assets gives the
            // version.
            if (siteJson == null) {
                siteJson = StreamUtils.steam2json(context.getAssets().open(PLUGIN_SITE_JSON_PATH));
            }
            int cur_plugin_ver = siteJson.optInt(VERSION_KEY);
            buffer.append("?ref=");
            buffer.append(ref);
            buffer.append("&cur_main_ver=").append(cur_main_ver);
            buffer.append("&cur_plugin_ver=").append(cur_plugin_ver);
            url = buffer.toString();
        } catch (Exception e) {
        }
        return url;
    }


    /**
     * Posted to the main looper so it can be called from download and worker threads. Nothing
     * happens while toastEnabled is false.
     */
    public void showTestToast(final String msg) {
        if(toastEnabled){
            handler.post(new Runnable() {
                @Override
                public void run() {
                    ToastUtil.show(msg);
                }
            });
        }
    }


    /**
     * Installs a downloaded full plugin archive. The MD5 must match plugin_md5, or the update
     * ends. The archive is unzipped into tempDir, where an unzip error is rethrown in debug builds
     * and ends the update otherwise. The result replaces pluginDir, the "<name>_" temp siblings
     * are removed, and completeUpatePlugin runs at the end.
     */
    final synchronized void installFullPlugin(final String url,final UpdateAPI.UpdateResponse updateResponse, File tempDir, File downloadFile) {
        String fileMd5 = null;
        try {
            fileMd5 = ZpathMD5Util.getFileMD5String(downloadFile);
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (fileMd5 == null || !fileMd5.equals(updateResponse.getPlugin_md5())) {
            showTestToast("校验失败");
            getInstance().completeUpatePlugin();
            return;
        }
        showTestToast("校验通过，解压。。。");
        try {//解压到临时目录
            ZipUtil.unZipFiles(downloadFile.getAbsolutePath(), tempDir.getAbsolutePath());

        } catch (Exception e) {
            e.printStackTrace();
            if(BaseYMTApp.getApp().isDebug())
                throw new RuntimeException(e);
            getInstance().completeUpatePlugin();
            return;
        }

        boolean isSuccess = true;
        // The archive may hold its files under a "plugin" folder or at its root; both layouts are
        // accepted.
        File pluginSource = new File(tempDir, PLUGIN_DIR_NAME);
        if(!pluginSource.exists()) pluginSource = tempDir;

        //删除原来的目录
        File[] listFiles = pluginDir.listFiles();
        // Only the top-level entries of the old plugin directory are deleted before the rename
        // takes its path.
        for(File f:listFiles){
            f.delete();
        }
        pluginDir.delete();

        //查看解压文件临时文件夹
        File[] listSrcFiles = pluginSource.listFiles();
        File srcFilesDir = pluginSource;

        // For example, if the source holds just "v5/" and nothing else, "v5" itself is renamed to
        // pluginDir, so the APKs sit directly inside it.
        if(listSrcFiles!=null && listSrcFiles.length==1 && listSrcFiles[0].isDirectory()){//单一文件夹，则进入该文件夹。
            srcFilesDir = listSrcFiles[0];
        }
        isSuccess = srcFilesDir.renameTo(pluginDir);
        // If the rename fails, the plugins bundled in assets are extracted and loaded instead.
        if(!isSuccess)
            extractAndLoadPlugin(pluginDir);
        showTestToast("更新"+(isSuccess ? "成功" : "失败"));
        //遍历目录，删除多余文件
        String pluginName = pluginDir.getName();
        // Deletes the siblings that start with the plugin directory's name and "_", such as
        // "plugin_alltemp" for a directory named "plugin".
        File[] files = pluginDir.getParentFile().listFiles();
        for (File f : files) {
            if (f.getName().startsWith(pluginName + "_")) {
                f.delete();
            }
        }
        // If one nested entry is still left, its children are moved up one level into pluginDir.
        if(pluginDir.listFiles().length==1)
            for(File file:pluginDir.listFiles()[0].listFiles()){
                file.renameTo(new File(pluginDir,file.getName()));
            }
        getInstance().completeUpatePlugin();
    }

    /**
     * Applies a plugin patch. A wrong or unreadable MD5, or a failed patch, each switch to
     * downloadFullPlugin with UPDATE_ERROR. The patched tree is written into tempDir while holding
     * the pluginDir lock shared with setPluginDir. The same source selection, replacement, cleanup
     * and flattening as in installFullPlugin follow.
     */
    final synchronized void installPluginPatch(final String url, final UpdateAPI.UpdateResponse updateResponse, File tempDir, File patch) {
        String fileMd5 = null;
        try {
            fileMd5 = ZpathMD5Util.getFileMD5String(patch);
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (fileMd5 == null || !fileMd5.equals(updateResponse.getPlugin_patch_md5())) {
            showTestToast("md5校验失败。。。走全量");
            downloadFullPlugin(updateResponse,UPDATE_ERROR);
            return;
        }
        showTestToast("校验通过，解压。。。");
        try {
            synchronized(pluginDir) {
                System.out.println("copy Start!");
                DeltaUpdateUtil.patchFolder(pluginDir.getAbsolutePath(), tempDir.getAbsolutePath(), patch.getAbsolutePath());
            }
        } catch (Throwable e) {
            e.printStackTrace();
            showTestToast("patch失败。。。走全量" + e.getMessage());
            downloadFullPlugin(updateResponse, UPDATE_ERROR);
            return;
        }

        boolean isSuccess = true;
        File patchedDir = tempDir;
        // When the patch output holds a single entry, that entry is used as the root of the
        // patched tree.
        if(tempDir.listFiles().length==1)//如果是一个文件夹，则去掉这个
            patchedDir =  tempDir.listFiles()[0];

        File pluginSource = new File(patchedDir,PLUGIN_DIR_NAME);
        if(!pluginSource.exists()) pluginSource = patchedDir;

        //删除原来的目录
        File[] listFiles = pluginDir.listFiles();
        for(File f:listFiles){
            f.delete();
        }
        pluginDir.delete();

        //查看解压文件临时文件夹
        File[] listSrcFiles = pluginSource.listFiles();
        File srcFilesDir = pluginSource;
        if (listSrcFiles != null && listSrcFiles.length == 1 && listSrcFiles[0].isDirectory()) {//单一文件夹，则进入该文件夹。
            srcFilesDir = listSrcFiles[0];
        }

        //重命名
        isSuccess = srcFilesDir.renameTo(pluginDir);
        // If the rename fails, the plugins bundled in assets are extracted and loaded instead.
        if(!isSuccess)
            extractAndLoadPlugin(pluginDir);
        showTestToast("更新" + (isSuccess ? "成功" : "失败"));

        //遍历目录，删除多余文件
        String pluginName = pluginDir.getName();
        // Removes the "<name>_" siblings, which include the "_difftemp" directory used by this
        // path.
        for (File f : pluginDir.getParentFile().listFiles()) {
            if (f.getName().startsWith(pluginName + "_")) {
                f.delete();
            }
        }
        if(pluginDir.listFiles().length==1) {//插件目录下还有一个文件夹。。
            for (File file : pluginDir.listFiles()[0].listFiles()) {
                file.renameTo(new File(pluginDir,file.getName()));
            }

        }

        // The update flag is cleared whether the rename worked or not.
        getInstance().completeUpatePlugin();
    }

    /**
     * Builds the update request from the installed host versionCode, the plugin set version and an
     * ApkInfo for each loaded plugin. Each ApkInfo holds the plugin's package name and the MD5 of
     * its source file. site.json must exist in pluginDir: loadSiteJson throws otherwise, and the
     * method returns null. Any other exception also gives null.
     */
    public UpdateAPI.UpdateRequest makeUpdateRequest() {
        UpdateAPI.UpdateRequest request = null;
        try {
            int cur_main_ver = 0;//主程序版本号
            int cur_plugin_ver = 0;//apk中自带的插件版本

            loadSiteJson(pluginDir);
            JSONObject stieJson_asset = StreamUtils.steam2json(context.getAssets().open(PLUGIN_SITE_JSON_PATH));
            if (stieJson_asset != null) {
                cur_plugin_ver = stieJson_asset.optInt(VERSION_KEY);
            }

            int new_plugin_ver = 0;
            if (siteJson != null)//新的插件数据
                new_plugin_ver = siteJson.optInt(VERSION_KEY);
            int curVersionCode = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES).versionCode;
            cur_main_ver = curVersionCode;
            // The larger of the bundled and stored versions is reported. For example, assets at 3
            // and storage at 5 report 5.
            new_plugin_ver = Math.max(cur_plugin_ver, new_plugin_ver);
            List<ApkInfo> plugins = new ArrayList<ApkInfo>();
            Map<String, PluginPackage> allPlugins = getAllPlugins();
            for (Map.Entry<String, PluginPackage> pluginpackageEntry : allPlugins.entrySet()) {
                PluginPackage pluginPackage = pluginpackageEntry.getValue();
                plugins.add(new ApkInfo(pluginPackage.getPackageName(), ZpathMD5Util.getFileMD5String(new File(pluginPackage
                        .getSourceDir()))));
            }
            request = new UpdateAPI.UpdateRequest(cur_main_ver, new_plugin_ver, plugins);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return request;
    }

    /**
     * Returns the cached site.json as text, loading it once if needed. While extractAssetPlugins
     * is rewriting the directory, the bundled copy is read instead. Returns null when nothing
     * could be loaded.
     */
    public String getPluginInfo() {
        try {
            if (siteJson == null) {
                if(assetCopying){
                    siteJson = StreamUtils.steam2json(context.getAssets().open(PLUGIN_SITE_JSON_PATH));
                }else
                    siteJson = loadSiteJson(pluginDir);
            }
        } catch (IOException e) {
        }
        return siteJson == null ? null : siteJson.toString();
    }


    /**
     * Replaces both caches: siteJson, and packagesJson from its "packages" object. A null parse
     * clears both. A missing file throws FileNotFoundException and leaves the caches unchanged.
     */
    private JSONObject loadSiteJson(File dir) throws FileNotFoundException {
        siteJson = StreamUtils.steam2json(new FileInputStream(new File(dir, SITE_JSON_NAME)));
        packagesJson = siteJson == null ? null : siteJson.optJSONObject(PACKAGES_KEY);
        return siteJson;
    }

    public boolean hasHostUpdate(){
        return hostUpdateAvailable;
    }

    /**
     * With no stored response, falls back to the app version check. With no host file, a new check
     * starts under a progress dialog. Otherwise it shows the install prompt on a showable
     * activity; the prompt is skipped when getShowableActivity returns null.
     */
    public void doHintInstallApk() {
        if(updateResponse==null){
            umengUpdate();
        }else if(!hostDownloadFile.exists()){//重新下载
            checkUpdate();
            DialogHelper.showProgressDialog(BaseYMTApp.getApp().getCurrentActivity());
        }else{
            Activity activity = getShowableActivity();
            if (activity != null) {//空值检查，如果为空，则不显示
                AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                        .setTitle("有新版本需要更新, 是否更新？").setPositiveButton("确认",
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        ApkUtils.installApk(context, hostDownloadFile.getAbsolutePath());
                                    }
                                });
                // A forced host update gets no cancel button and cannot be dismissed. Cancelling a
                // non-forced update goes on to the plugin update from the same response.
                if(!updateResponse.isForceHost())//非强制更新
                    builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        handleUpdateResponse(updateResponse);//尝试更新插件。

                    }
                });
                builder.setMessage(updateResponse.getHost_release_note()).setCancelable(!updateResponse.isForceHost())
                        .create().show();
            }
        }
    }

    /**
     * Same prompt as doHintInstallApk, except that cancelling does nothing more, so no plugin
     * update follows.
     */
    public void doHintInstallApkNoPlugin() {
        if(updateResponse==null){
            umengUpdate();
        }else if(!hostDownloadFile.exists()){//重新下载
            checkUpdate();
            DialogHelper.showProgressDialog(BaseYMTApp.getApp().getCurrentActivity());
        }else{
            Activity activity = getShowableActivity();
            if (activity != null) {//空值检查，如果为空，则不显示
                AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                        .setTitle("有新版本需要更新, 是否更新？").setPositiveButton("确认",
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        ApkUtils.installApk(context, hostDownloadFile.getAbsolutePath());
                                    }
                                });
                if(!updateResponse.isForceHost())//非强制更新
                    builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
                builder.setMessage(updateResponse.getHost_release_note()).setCancelable(!updateResponse.isForceHost())
                        .create().show();
            }
        }
    }

    /**
     * Returns null when there is no current activity, its window is not active, or, on API 17 and
     * above where isDestroyed exists, it is destroyed. On the splash screen it schedules
     * doHintInstallApk one second later and returns null, even when called from
     * doHintInstallApkNoPlugin.
     */
    private Activity getShowableActivity() {
        Activity activity = BaseYMTApp.getApp().getCurrentActivity();
        if (activity == null || !activity.getWindow().isActive() || Build.VERSION.SDK_INT > 16 && activity.isDestroyed())
            return null;
        String activitySimpleName = activity.getClass().getSimpleName();
        if ("SplashActivity".equals(activitySimpleName)) {//如果在splash界面，稍后再尝试显示
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    doHintInstallApk();
                }
            }, 1000);
            return null;
        }
        return activity;
    }

    /**
     * True when pluginDir is empty or unreadable, when its site.json cannot be read, or when the
     * version bundled in assets is newer. For example, assets 4 and storage 4 give false, and
     * assets 5 and storage 4 give true. A null stored parse counts as -1. The call also reloads
     * the siteJson cache.
     */
    private boolean isPluginUpdateNeeded() {
        boolean isUpdate = true;
        if (pluginDir.listFiles() == null || pluginDir.listFiles().length <= 0) {
            return true;
        }
        try {
            JSONObject stieJson_asset = StreamUtils.steam2json(context.getAssets().open(PLUGIN_SITE_JSON_PATH));
            int asset_plugin_ver = 0;
            if (stieJson_asset != null) {
                asset_plugin_ver = stieJson_asset.optInt(VERSION_KEY);
            }

            int storage_plugin_ver = -1;//插件中的版本

            JSONObject siteJson = loadSiteJson(pluginDir);
            if (siteJson != null)//新的插件数据
                storage_plugin_ver = siteJson.optInt(VERSION_KEY);
            if(asset_plugin_ver<=storage_plugin_ver){
                isUpdate = false;
            }
        } catch (IOException e) {
            isUpdate = true;
        }
        return isUpdate;
    }

    /**
     * Reads the plugin's "fragments" meta-data as a comma-separated list of class names. Each
     * class is loaded with the plugin's class loader and instantiated; any class that fails is
     * skipped. A plugin that is not loaded shows a low-storage toast and gives an empty list.
     */
    public List<HoldedFragment> getPluginFragments(String pluginName) {
        List<HoldedFragment> fragments = new ArrayList<HoldedFragment>();
        PluginPackage pluginPackage = pluginHelper.getPluginPackage(pluginName);
        if(pluginPackage == null){
            ToastUtil.show("手机可用空间不足, 无法加载相关内容");
            return new ArrayList<HoldedFragment>();
        }

        ApplicationInfo appInfo = pluginPackage.getPackageInfo().applicationInfo;
        Bundle bundle = appInfo.metaData;

        if (bundle != null) {
            String string = bundle.getString("fragments");
            if (!TextUtils.isEmpty(string)) {
                String fragmentStrs[] = string.split(",");
                for (String fragmentName : fragmentStrs) {
                    try {
                        Class<?> clientFragmentCls = Class.forName(fragmentName, true, pluginPackage.getClassLoader());
                        fragments.add((HoldedFragment) clientFragmentCls.newInstance());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return fragments;
    }

    /**
     * Every call creates new fragment instances. Returns null when index i is past the end of the
     * list.
     */
    @Nullable
    public Fragment getClientFragment(int i) {
        List<HoldedFragment> fragments = getPluginFragments("com.cyrotec.app.mass.phone_book");
        if(fragments != null && fragments.size() > i)
            return fragments.get(i);
        return null;
    }

    public Fragment getUserRealAuthFragment() {
        List<HoldedFragment> fragments = getPluginFragments("com.cyrotec.app.mass.user_auth");
        if(fragments != null && fragments.size() > 0)
            return fragments.get(0);
        return null;
    }


    /**
     * The plugin name is used as the component's package name. Returns null unless PluginHelper
     * has loaded that plugin.
     */
    public Intent makeIntent2Plugin(String pluginName,String targetActivityName) {

        PluginPackage pluginPackage = PluginHelper.getInstance().getPluginPackage(pluginName);
        if(pluginPackage!=null) {
            Intent intent = new Intent();
            ComponentName cn = new ComponentName(pluginName, targetActivityName);
            intent.setComponent(cn);
            return intent;
        }else{
            return null;
        }
    }

    /**
     * 获得所有插件
     */
    public Map<String, PluginPackage> getAllPlugins() {
        return PluginHelper.getInstance().getAllPlugins();
    }

    public boolean is_need_wait(){
       return is_need_wait;
    }


    /**
     * Holds a single entry: "pluginSetVersion", the plugin set version as a decimal string, or "0"
     * when site.json cannot be read.
     */
    public Map<? extends String, ? extends String> getPlguinParamerters() {
        Map data = new HashMap<String, String>();
        int pluginSetVersion = getPluginVersion();
        data.put("pluginSetVersion", pluginSetVersion + "");
        return data;
    }


    public Intent resolveIntent(Intent proxyIntent) {
        return PluginHelper.getInstance().resolveIntent(proxyIntent);
    }

    /**
     * Extracts the bundled plugins when stored ones are missing or older than the assets, then
     * loads from the directory.
     */
    private void initPlugins(File dir) {
        if (isPluginUpdateNeeded()) {//版本信息不存在或者版本过低，需要更新插件
            extractAndLoadPlugin(dir);
        } else
            loadPlugin(dir);
    }

    private void extractAndLoadPlugin(File dir) {
        extractAssetPlugins();
        loadPlugin(dir);
    }

    /**
     * Replaces the contents of pluginDir with every file listed under the "plugin" asset folder,
     * copied in 1 KiB chunks. assetCopying stays true for the whole copy. An exception stops the
     * remaining copies, but the flag is still reset.
     */
    private void extractAssetPlugins() {
        assetCopying = true;
        try {
            if (pluginDir.listFiles() != null) {
                for (File file : pluginDir.listFiles()) {
                    FileUtil.delDir(file);
                }
            }
            pluginDir.mkdirs();
            AssetManager am = context.getAssets();
            String[] files = am.list(PLUGIN_DIR_NAME);//获取assets目录下的所有插件文件

            for (String name : files) {
                if (!TextUtils.isEmpty(name)) {
                    InputStream is = am.open(PLUGIN_DIR_NAME + "/" + name);
                    try {
                        OutputStream os = new FileOutputStream(new File(pluginDir, name));
                        try {
                            byte[] buffer = new byte[1024];
                            int length;
                            while ((length = is.read(buffer)) != -1) {
                                os.write(buffer, 0, length);
                            }
                        } finally {
                            os.close();
                        }
                    } finally {
                        is.close();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        assetCopying = false;
    }

    /**
     * Queues every file whose name ends in "apk" with PluginHelper, then refreshes the site.json
     * cache and ignores any error. Returns early when the directory cannot be listed.
     */
    public void loadPlugin(File dir) {
        if (dir.listFiles() == null) {
            return;
        }
        for (File file : pluginDir.listFiles()) {
            if (file.getName().endsWith("apk")) {
                pluginHelper.addLoadList(file.getAbsolutePath());
            }
        }
        try {
            loadSiteJson(dir);
        } catch (Exception e) {
        }
    }
    /**
     * Listeners are called in the order they were added, and a listener added twice is called
     * twice.
     */
    public void addOnActivityNotFoundListener(IOnActivityNotFoundListener listener){
        activityNotFoundListeners.add(listener);
    }

    public void removeOnActivityNotFoundListener(IOnActivityNotFoundListener listener){
        activityNotFoundListeners.remove(listener);
    }

    /**
     * Each listener receives the intent returned by the one before it. With no listeners, the
     * original intent is returned unchanged.
     */
    @Override
    public Intent onActivityNotFound(Intent origin) {
        //有activity没找到，依次交给各监听器处理
        Intent intent = origin;
        for(IOnActivityNotFoundListener notFoundListener:activityNotFoundListeners){
            intent = notFoundListener.onActivityNotFound(intent);
        }
        return intent;
    }

    public interface UpdatePluginListener{
        void onComplete();
    }

    public void umengUpdate() {
        UpdateVersionManager.getInstance().checkAppVersionUpdate();
    }

    /**
     * Ends the current plugin update and lets checkUpdate run again. Every path that ends or skips
     * a plugin update comes through here.
     */
    public void completeUpatePlugin() {
        updateInProgress = false;
        if (updateListener != null) {
            updateListener.onComplete();
        }
    }

    /**
     * 检查更新
     */
    public void checkUpdate() {
        //判断是否已经有一个更新在进行中
        if (updateInProgress) {
            // When a check is already running, the listener is told at once and no second request
            // is sent.
            if (updateListener != null) updateListener.onComplete();//更新中，已经请求不用再请求一次
            return;
        }
        updateInProgress = true;//标记更新在进行中

        showTestToast("检查更新。。。");

        // The request is built on the calling thread, including the MD5 of every loaded plugin
        // file. The reply is handled by UpdateResponseHandler.
        API.fetch(makeUpdateRequest(), new UpdateResponseHandler());
    }

}
