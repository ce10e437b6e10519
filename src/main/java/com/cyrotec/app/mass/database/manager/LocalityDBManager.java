/*
 * Installs the bundled locality database file and keeps its wholesale market rows up to date.
 * prepareDatabase first deletes an older database stored under a separate name. When the recorded
 * locality file version is below 14, it creates the directory and the file if needed and copies
 * the packaged file from raw resources, or from assets if that fails. Version 14 is recorded only
 * after a copy returns true. updateMarketData makes one request from the stored market version and
 * writes each returned row through the market DAO. It stores the caller's version only if every
 * row was written.
 */
package com.cyrotec.app.mass.database.manager;

import com.cyrotec.app.R;
import com.cyrotec.app.applicaiton.BaseYMTApp;
import com.cyrotec.app.entity.LogEntity;
import com.cyrotec.app.fetchers.DataResponse;
import com.cyrotec.app.mass.api.BaseUpdateDataApi;
import com.cyrotec.app.mass.database.DBPrefrences;
import com.cyrotec.app.mass.database.dao.interfaces.IWholesaleMarketDao;
import com.cyrotec.app.mass.database.entity.WholesaleMarket;
import com.cyrotec.app.mass.pluginConnector.ImplFactory;
import com.cyrotec.app.util.FileStorageUtil;
import com.cyrotec.app.util.LogUtil;

import java.io.File;
import java.io.IOException;
import java.util.List;

/**
 * 地区数据库管理类，数据库由预置的db文件提供
 */
public class LocalityDBManager {

    public static final String LOCALITY_DB_FILE_NAME = "ymt360_locality.db";
    public static final String LEGACY_DB_FILE_NAME = "ymt360.db";
    public static final int DB_VERSION = 1;

    /**
     * Created on the first getInstance call; it holds no other state.
     */
    private static LocalityDBManager instance;

    private LocalityDBManager() {

    }

    public static LocalityDBManager getInstance() {
        if (instance == null) {
            instance = new LocalityDBManager();
        }
        return instance;
    }

    /**
     * 地区数据库文件是否需要更新
     *
     * @return 本地数据库文件版本是否低于14
     */
    private boolean isLocalityDbOutdated() {
        // Stored values 0 through 13 count as outdated, and 14 or more skips the copy.
        return DBPrefrences.getInstance(BaseYMTApp.getContext()).getLocalityDbFileVersion() < 14L;
    }

    /**
     * 覆盖新的地区数据库文件
     */
    public void prepareDatabase() {
        //删除老文件
        boolean legacyDbExist = new File(BaseYMTApp.getContext().getDatabasePath(LEGACY_DB_FILE_NAME).getAbsolutePath()).exists();
        // deleteDatabase is the Context call that removes a named private database along with its
        // companion files. The existence check runs on every call.
        if (legacyDbExist) {
            BaseYMTApp.getContext().deleteDatabase(LEGACY_DB_FILE_NAME);
        }

        //替换新文件
        if (isLocalityDbOutdated()) {
            //创建目录和文件
            String dbFileAbsPath = BaseYMTApp.getContext().getDatabasePath(LOCALITY_DB_FILE_NAME).getAbsolutePath();
            // This splits on a literal slash, e.g. .../databases/<name> gives .../databases.
            String dbDirAbsPath = dbFileAbsPath.substring(0, dbFileAbsPath.lastIndexOf("/"));
            File dbDir = new File(dbDirAbsPath);
            File dbFile = new File(dbFileAbsPath);
            // An existing file is kept and then overwritten by the copy. The directory and an
            // empty file are created only when the file is absent.
            boolean isCreatedOK = dbFile.exists();
            if (!isCreatedOK) {
                if (dbDir.exists() ? true : dbDir.mkdirs()) {
                    try {
                        isCreatedOK = dbFile.createNewFile();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } else {
                    LogUtil.wmx(LOCALITY_DB_FILE_NAME + "数据库文件夹创建失败");
                }
            }

            if (isCreatedOK) {
                /* 优先从raw复制 */
                boolean copied = false;
                try {
                    // Raw is tried first, then assets. Version 14 is recorded only if one copy
                    // succeeds.
                    copied = FileStorageUtil.copyFile(BaseYMTApp.getContext().getResources().openRawResource(R.raw.ymt360_locality), dbFile);
                } catch (Throwable e) {
                    e.printStackTrace();
                    /* 从raw中无法读取，从assets中读取 */
                    try {
                        copied = FileStorageUtil.copyFile(BaseYMTApp.getContext().getAssets().open(LOCALITY_DB_FILE_NAME), dbFile);
                    } catch (IOException e1) {
                        e1.printStackTrace();
                    }
                }
                // If copied is false, the version stays below 14, so the next prepareDatabase call
                // tries the copy again.
                if (copied) {
                    DBPrefrences.getInstance(BaseYMTApp.getContext()).setLocalityDbFileVersion(14L);
                    LogUtil.wmx(LOCALITY_DB_FILE_NAME + "数据库文件夹创建成功");
                }
            } else {
                // Thrown only when the file was missing and could not be created.
                throw new RuntimeException("数据库文件不存在 并且 创建失败");
            }
        }
    }

    /**
     * 更新批发市场数据
     *
     * @param newerVersion 全部保存成功后记录的版本
     */
    public void updateMarketData(final long newerVersion) {
        // Unlike the category and product syncs, this makes a single request with no paging and no
        // comparison against newerVersion.
        long currentVersion = DBPrefrences.getInstance(BaseYMTApp.getContext()).getWholesaleMarketDataVersion();
        final BaseUpdateDataApi.UpdateWholesaleMarketRequest request = new BaseUpdateDataApi.UpdateWholesaleMarketRequest(currentVersion);
        DataResponse response = BaseYMTApp.apiManager.fetchSynchronized(request);
        if (response != null && response.success) {
            BaseUpdateDataApi.UpdateWholesaleMarketResponse result = (BaseUpdateDataApi.UpdateWholesaleMarketResponse) response.responseData;
            // saveMarkets runs only after a zero status. Because of &&, a failed save leaves the
            // stored version unchanged, so the next call asks again from the old version.
            if (result != null && result.getStatus() == 0
                    && saveMarkets(result.getResult())) {
                DBPrefrences.getInstance(BaseYMTApp.getContext()).setWholesaleMarketDataVersion(newerVersion);
            }
        }
    }

    /**
     * Returns true for an empty list. It stops at the first row with a negative row id, or on any
     * exception, and returns false, by which point the earlier rows have already been passed to
     * the DAO.
     */
    private boolean saveMarkets(List<WholesaleMarket> result) {
        boolean success = true;
        try {
            for (final WholesaleMarket market : result) {
                final long newVersion = market.getVersion();
                // The DAO is looked up again for each row.
                long rowId = ImplFactory.getImpl(IWholesaleMarketDao.class).replaceMarket(market.getId(),
                        market.getUpid(), market.getName(), market.getAlias_name(), market.getProvince_id(),
                        market.getCity_id(), market.getCounty_id(), market.getStatus());
                if (rowId < 0) {
                    LogUtil.wmx("更新market数据库错误：version=" + newVersion);
                    LogEntity entity = new LogEntity("db_update_error", null, null, null, "更新market数据库错误：version=" + newVersion + "，rowId<=0", null, System.currentTimeMillis() / 1000);
                    BaseYMTApp.getApp().getYmtLogger().log(entity);
                    success = false;
                    break;
                }
            }
        } catch (Exception e) {
            success = false;
            e.printStackTrace();
        }
        return success;
    }
}
