/*
 * Keeps a blacklist of accounts keyed by phone number, held in a bundled database file and in a
 * memory cache. copyDatabaseFromResources installs the bundled file once, tracked by a file
 * version in DBPrefrences. updateFromServer sends the stored table version, writes the returned
 * rows through the blacklist DAO, advances that version and then rebuilds the cache. findByPhone
 * answers lookups from the cache, filling it on first use.
 */
package com.cyrotec.app.mass.database.manager;

import com.cyrotec.app.R;
import com.cyrotec.app.applicaiton.BaseYMTApp;
import com.cyrotec.app.entity.BlacklistAccountsUpdateEntity;
import com.cyrotec.app.entity.LogEntity;
import com.cyrotec.app.fetchers.DataResponse;
import com.cyrotec.app.mass.api.BaseUpdateDataApi;
import com.cyrotec.app.mass.database.DBPrefrences;
import com.cyrotec.app.mass.database.dao.interfaces.IBlacklistAccountsDao;
import com.cyrotec.app.mass.database.entity.BlacklistAccount;
import com.cyrotec.app.mass.pluginConnector.ImplFactory;
import com.cyrotec.app.util.FileStorageUtil;
import com.cyrotec.app.util.LogUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 黑名单更新版本号记录在DBPrefrences中
 */
public class BlacklistAccountsManager {

    public static final String BLACKLIST_DB_NAME = "ymt360_blacklist_accounts.db";

    private static BlacklistAccountsManager instance;
    //手机号和黑名单账户对应
    private Map<String, BlacklistAccount> accountsByPhone;

    private BlacklistAccountsManager(){

    }

    public static BlacklistAccountsManager getInstance(){
        if(null == instance){
            instance = new BlacklistAccountsManager();
        }
        return instance;
    }

    /**
     * 检测是否需要copy数据库文件
     * @return true - 需要copy
     */
    private boolean isDbCopyNeeded() {
        long version = DBPrefrences.getInstance(BaseYMTApp.getContext()).getBlacklistLocalDbFileVersion();
        // A stored version below 1 means the bundled file has not yet been copied successfully.
        if (version < 1) {
            return true;
        }
        return false;
    }

    /**
     * copy raw资源（失败时assets）下的数据库文件到/data/包/database/目录下
     */
    public void copyDatabaseFromResources() {
        if (isDbCopyNeeded()) {
            String databasePath = BaseYMTApp.getContext().getDatabasePath(BLACKLIST_DB_NAME).getAbsolutePath();
            // The parent folder is taken by cutting the path at its last slash, so it can be
            // created here if the app has no database folder yet.
            String parentDir = databasePath.substring(0, databasePath.lastIndexOf("/"));
            File dir = new File(parentDir);
            File file = new File(databasePath);
            // An existing file counts as ready and goes straight to the copy; only a missing file
            // is created first.
            boolean success = file.exists();
            if (!success) {
                boolean dirReady = dir.exists() || dir.mkdirs();
                if (dirReady) {
                    try {
                        // An IOException here leaves success false, so no copy is tried and the
                        // version stays unset for the next call.
                        success = file.createNewFile();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } else {
                    LogUtil.wmx(BLACKLIST_DB_NAME+ "数据库文件夹创建失败");
                }
            }

            if (success) {
                boolean copied = false;
                try {
                    // The raw resource is tried first; any Throwable from it, not only an
                    // IOException, switches to the assets entry of the same file name.
                    copied = FileStorageUtil.copyFile(BaseYMTApp.getContext().getResources()
                            .openRawResource(R.raw.ymt360_blacklist_accounts), file);
                } catch (Throwable e) {
                    //resource 读取失败，读取assets目录
                    try {
                        copied = FileStorageUtil.copyFile(BaseYMTApp.getContext().getAssets().open(
                                BLACKLIST_DB_NAME), file);
                    } catch (IOException e1) {
                        e1.printStackTrace();
                    }
                }
                // Set only once a copy was written whole, so a failed copy is attempted again.
                if (copied) {
                    DBPrefrences.getInstance(BaseYMTApp.getContext()).setBlacklistLocalDbFileVersion(1); //下次不copy
                    LogUtil.wmx(BLACKLIST_DB_NAME+ "数据库文件夹创建成功");
                }
            }
        }
    }

    /**
     * 从服务器更新数据库
     */
    public void updateFromServer() {
        long version = DBPrefrences.getInstance(BaseYMTApp.getContext())
                .getBlacklistTableUpdateVersion();

        // The stored table version goes into the request; it only changes after saveUpdates
        // finishes its loop.
        BaseUpdateDataApi.UpdateBlacklistDBRequest request = new BaseUpdateDataApi.UpdateBlacklistDBRequest(version);

        DataResponse dataResponse = BaseYMTApp.apiManager.fetchSynchronized(request);
        if(dataResponse != null && dataResponse.success) {
           BaseUpdateDataApi.UpdateBlacklistDBResponse response = (BaseUpdateDataApi.UpdateBlacklistDBResponse) dataResponse.responseData;
            if(null != response){
                int responseStatus = response.getStatus();
                // Only status 0 leads to saving; any other value is logged and the stored version
                // stays as it was.
                if (responseStatus == 0) {
                    try {
                        // If saveUpdates throws partway, rows already replaced stay written but
                        // the version is not saved, so the next update sends the old version
                        // again.
                        saveUpdates(response.getResult());
                    } catch (Exception e) {
                        LogUtil.wmx("更新数据库请求错误：responseStatus=" + responseStatus
                                + " version=" + version);

                        LogEntity logEntity = new LogEntity("db_update_error", null, null, null,
                                "更新blacklist数据库错误：version="+version+", e:"+e.getMessage(), null,
                                System.currentTimeMillis() / 1000);

                        BaseYMTApp.getApp().getYmtLogger().log(logEntity);
                    }
                } else {
                    LogUtil.wmx("更新数据库请求错误：responseStatus=" + responseStatus);
                }
            }
        }else{
            LogUtil.wmx("更新数据库请求错误：dataResponse.success=false");
        }

        //更新后重新加载缓存
        reloadAccountCache();
    }

    /**
     * 保存更新到数据库
     */
    private void saveUpdates(ArrayList<BlacklistAccountsUpdateEntity> updates) {
        if(null!=updates){
            // The saved version is the last entry's in list order, not the highest. An empty list
            // keeps the saved one.
            long version = DBPrefrences.getInstance(BaseYMTApp.getContext()).getBlacklistTableUpdateVersion();
            for (BlacklistAccountsUpdateEntity updateEntity : updates) {
                version = updateEntity.getVersion();
                long rowId = ImplFactory.getImpl(IBlacklistAccountsDao.class).replaceBlacklistAccount(updateEntity.getId(),
                        updateEntity.getPhone(), updateEntity.getName(), updateEntity.getAddr(), updateEntity.getReport_num(), updateEntity.getType(),
                        updateEntity.getStatus());
                // A rowId of 0 or less is only logged; the loop goes on and the version still
                // moves past that entry, so the next request does not start before it.
                if (rowId <= 0) {
                    LogUtil.wmx("更新blacklist数据库错误：version=" + version);
                    LogEntity logEntity = new LogEntity("db_update_error", null, null, null,
                            "更新blacklist数据库错误：version=" + version+"，rowId<=0",null,
                            System.currentTimeMillis() / 1000);
                    BaseYMTApp.getApp().getYmtLogger().log(logEntity);
                }else{
                    LogUtil.ld("更新blacklist数据库成功：version=" +version+"  --" + rowId);
                }
            }
            DBPrefrences.getInstance(BaseYMTApp.getContext()).setBlacklistTableUpdateVersion(version);
        }
    }

    /**
     * 缓存加载
     */
    private void reloadAccountCache(){
        List<BlacklistAccount> accts = ImplFactory.getImpl(IBlacklistAccountsDao.class).queryAllBlacklistAccounts();
        // An empty result leaves the previous map in place, or null if none was loaded, so
        // findByPhone keeps querying the DAO on each call until rows exist.
        if(accts.size() > 0) {
            accountsByPhone = new HashMap<String, BlacklistAccount>();
            for (BlacklistAccount acct : accts) {
                accountsByPhone.put(acct.getPhone(), acct);
            }
        }
    }

    /**
     * 默认首次加载所有黑名单到缓存；
     */
    public BlacklistAccount findByPhone(String phone) {
        BlacklistAccount account = null;

        if(null == accountsByPhone){//如果未加载，则加载一遍账户
            reloadAccountCache();
        }
        if(null != accountsByPhone && accountsByPhone.size() > 0){//无账户则不必再查询
            account=accountsByPhone.get(phone);
        }

        return account;
    }

}
