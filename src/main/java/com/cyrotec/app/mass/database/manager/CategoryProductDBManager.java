/*
 * Keeps a bundled category and product database file on the device and brings its two tables up to
 * a server version page by page. prepareDatabase copies the packaged file from raw resources, or
 * from assets if that fails, when the recorded file version is below 43 or isDatabaseReady finds
 * something missing, and it resets both table versions to fixed seed values. updateCategoryData
 * and updateProductData each read their stored table version and fetch one page of up to 500 rows
 * from it. They hand the page to a save method, which writes the rows, advances the stored version
 * and sets an abort flag, and then they call themselves again.
 */
package com.cyrotec.app.mass.database.manager;

import com.cyrotec.app.R;
import com.cyrotec.app.applicaiton.BaseYMTApp;
import com.cyrotec.app.entity.CategoryProductDBUpdateEntity;
import com.cyrotec.app.entity.LogEntity;
import com.cyrotec.app.fetchers.DataResponse;
import com.cyrotec.app.mass.api.BaseUpdateDataApi;
import com.cyrotec.app.mass.database.DBPrefrences;
import com.cyrotec.app.mass.database.dao.interfaces.ICategoryDao;
import com.cyrotec.app.mass.database.dao.interfaces.IProductDao;
import com.cyrotec.app.mass.database.entity.Product;
import com.cyrotec.app.mass.pluginConnector.ImplFactory;
import com.cyrotec.app.util.FileStorageUtil;
import com.cyrotec.app.util.LogUtil;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 类目数据库和品种数据库管理类
 */
public class CategoryProductDBManager {
    /**
     * 数据库文件名
     */
    public static final String DB_FILE_NAME = "ymt360_category_product.db";

    /**
     * 分页同步类目数据库时，每次同步数据量
     */
    public static final int CATEGORY_BATCH_SIZE = 500;
    /**
     * 分页同步品种数据库时，每次同步数据量
     */
    public static final int PRODUCT_BATCH_SIZE = 500;

    /**
     * Created on the first getInstance call and then reused, so the two abort flags below are
     * shared by every caller.
     */
    private static CategoryProductDBManager instance;


    /**
     * 是否中止分页同步类目数据库
     */
    private boolean categorySyncAborted = false;

    /**
     * 是否中止分页同步品种数据库
     */
    private boolean productSyncAborted = false;

    private CategoryProductDBManager() {

    }

    public static CategoryProductDBManager getInstance() {
        if (instance == null) {
            instance = new CategoryProductDBManager();
        }
        return instance;
    }

    /**
     * 预置数据库文件，只在数据库文件版本过旧或者数据库不可用时覆盖数据库文件
     * 如果数据库可用，则不做任何操作
     */
    public void prepareDatabase() {
        // The work is skipped only when the recorded file version is at least 43 and the
        // directory, the file and both tables exist. For example, version 43 with a missing
        // category table still re-copies the file.
        if (!(BaseYMTApp.getApp().getAppPrefs().getLocalProductsDBFileVersion() >= 43L && isDatabaseReady())) {
            //准备数据库文件夹
            String dbFileAbsPath = BaseYMTApp.getContext().getDatabasePath(DB_FILE_NAME).getAbsolutePath();
            // Cuts the path at its last separator to get the containing directory, e.g.
            // .../databases/<name>.db becomes .../databases.
            String dbDirAbsPath = dbFileAbsPath.substring(0, dbFileAbsPath.lastIndexOf(File.separator));
            File dbDir = new File(dbDirAbsPath);
            File dbFile = new File(dbFileAbsPath);
            // An existing file is kept and then overwritten by the copy. The directory and an
            // empty file are created first only when the file is absent.
            boolean isCreatedOK = dbFile.exists();
            if (!isCreatedOK) {
                if (dbDir.exists() ? true : dbDir.mkdirs()) {
                    try {
                        isCreatedOK = dbFile.createNewFile();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } else {
                    LogUtil.wmx(DB_FILE_NAME + "数据库文件夹创建失败");
                }
            }

            //准备数据库文件
            if (isCreatedOK) {
                /* 优先从raw复制 */
                try {
                    // Any Throwable from the raw copy, including a missing resource, falls through
                    // to a copy from assets under the same file name.
                    FileStorageUtil.copyFile(BaseYMTApp.getContext().getResources().openRawResource(R.raw.ymt360_category_product), dbFile);
                } catch (Throwable e) {
                    e.printStackTrace();
                    /* 从raw中无法读取，从assets中读取 */
                    try {
                        FileStorageUtil.copyFile(BaseYMTApp.getContext().getAssets().open(DB_FILE_NAME), dbFile);
                    } catch (IOException e1) {
                        e1.printStackTrace();
                    }
                }

                /* 更新版本到43，并重置数据库表格的同步版本 */
                BaseYMTApp.getApp().getAppPrefs().setLocalProductsDBFileVersion(43L);
                // The table versions are reset to fixed seed values, so the next sync asks for
                // pages starting from them rather than from the versions recorded for the replaced
                // file.
                DBPrefrences.getInstance(BaseYMTApp.getContext()).setCategoryDbVersion(1461147276L);
                DBPrefrences.getInstance(BaseYMTApp.getContext()).setProductDbVersion(1461837480L);

                LogUtil.wmx(DB_FILE_NAME + "数据库文件夹创建成功");
            } else {
                // Reached only when the file was missing and could not be created. The unchecked
                // exception goes back to the caller, which includes the retry paths in
                // saveCategories and saveProducts.
                throw new RuntimeException("数据库文件不存在 并且 创建失败");
            }
        }
    }

    /**
     * Checks the directory and the file on disk before asking the product and category DAOs about
     * their tables. Because && short-circuits, the DAO queries run only when both paths exist.
     */
    private boolean isDatabaseReady() {
        String dbFileAbsPath = BaseYMTApp.getContext().getDatabasePath(DB_FILE_NAME).getAbsolutePath();
        String dbDirAbsPath = dbFileAbsPath.substring(0, dbFileAbsPath.lastIndexOf(File.separator));
        File dbDir = new File(dbDirAbsPath);
        File dbFile = new File(dbFileAbsPath);
        return dbDir.exists()
                && dbFile.exists()
                && ImplFactory.getImpl(IProductDao.class).isProductTableExisting()
                && ImplFactory.getImpl(ICategoryDao.class).isCategoryTableExisting();
    }

    /**
     * 更新category表
     *
     * @param newerVersion     目标版本
     * @param isOldSyncAborted 上一次同步是否已经终止
     */
    public void updateCategoryData(final long newerVersion, final boolean isOldSyncAborted) {
        // Passing true starts a new run by clearing a flag that an earlier run left set. The
        // recursive calls pass false, so an abort set during this run is respected.
        if (isOldSyncAborted) {
            categorySyncAborted = false;
        }
        LogUtil.wmx("检查category数据表是否需要更新");
        long currentVersion = DBPrefrences.getInstance(BaseYMTApp.getContext()).getCategoryDbVersion();
        // Paging continues while the stored version is below the target and no abort is set. For
        // example, with stored 100 and target 900, one page from 100 is saved and the stored
        // version moves to the last saved row's version. The recursive call then re-reads it.
        if (currentVersion < newerVersion && !categorySyncAborted) {
            final BaseUpdateDataApi.UpdateCategoryDBRequest request = new BaseUpdateDataApi.UpdateCategoryDBRequest(currentVersion, CATEGORY_BATCH_SIZE);
            DataResponse response = BaseYMTApp.apiManager.fetchSynchronized(request);
            // A failed request or a non-zero status returns without recursing and without touching
            // the flag. The stored version stays where the last saved page left it.
            if (response != null && response.success) {
                BaseUpdateDataApi.UpdateCategoryDBResponse result = (BaseUpdateDataApi.UpdateCategoryDBResponse) response.responseData;
                if (result != null && result.getStatus() == 0) {
                    saveCategories(currentVersion, newerVersion, result.getResult());
                    //分页更新,直到更新到和后端库一致
                    updateCategoryData(newerVersion, false);
                }
            }
        }
    }

    /**
     * 存储类目数据
     *
     * @param dbVersion     当前版本
     * @param targetVersion 目标版本
     * @param categories    本页的类目数据
     */
    private void saveCategories(long dbVersion, final long targetVersion, List<CategoryProductDBUpdateEntity.CategoryDBUpdateEntity> categories) {
        // dbVersion starts at the version the page was requested from and moves forward row by
        // row. After a failure it therefore holds the version of the last row stored.
        boolean errorHappened = false;
        ICategoryDao categoryDao = ImplFactory.getImpl(ICategoryDao.class);
        for (CategoryProductDBUpdateEntity.CategoryDBUpdateEntity category : categories) {
            long newVersion = category.getVersion();
            try {
                // A non-negative result from replaceCategory counts as a stored row.
                if (categoryDao.replaceCategory(category.getId(), category.getName(), category.getQuanpin(), category.getJianpin(),
                        category.getUpid(), category.getDisplay_order(), category.getStatus()) >= 0) {
                    LogUtil.wmx("更新category数据库成功：version=" + newVersion);
                    dbVersion = newVersion;
                } else {
                    // A negative result with the database missing leads to a re-copy of the
                    // bundled file and one retry of the same row. If the database is present, the
                    // row is counted as an error.
                    if (!isDatabaseReady()) {
                        //更新asset文件
                        DBPrefrences.getInstance(BaseYMTApp.getContext()).setLocalProductsDBFileVersion(0L);
                        // prepareDatabase re-copies only when its own check fails. If it throws
                        // because the file cannot be created, the catch below turns that into an
                        // error.
                        prepareDatabase();
                        //重试
                        if (categoryDao.replaceCategory(category.getId(), category.getName(), category.getQuanpin(), category.getJianpin(),
                                category.getUpid(), category.getDisplay_order(), category.getStatus()) < 0) {
                            errorHappened = true;
                            LogUtil.wmx("更新category数据库错误：version=" + newVersion);
                            LogEntity entity = new LogEntity("db_update_error", null, null, null, "更新category数据库错误(数据库文件不存在并已重试)：version=" + newVersion + "，rowId<0", null, System.currentTimeMillis() / 1000);
                            BaseYMTApp.getApp().getYmtLogger().log(entity);
                        } else {
                            // After a successful retry on a freshly copied file, the version drops
                            // back to the category seed that prepareDatabase writes. The next page
                            // is then requested from that seed.
                            dbVersion = 1461147276;
                        }
                    } else {
                        errorHappened = true;
                        LogUtil.wmx("更新category数据库错误：version=" + newVersion);
                        LogEntity entity = new LogEntity("db_update_error", null, null, null, "更新category数据库错误(数据库文件已存在)：version=" + newVersion + "，rowId<0", null, System.currentTimeMillis() / 1000);
                        BaseYMTApp.getApp().getYmtLogger().log(entity);
                    }
                    // The retry and the error branches both end the page here. The remaining rows
                    // are left for the next request, which starts at dbVersion.
                    break;
                }
            } catch (Exception e) {
                // An exception from the DAO or from prepareDatabase also ends the page and sets
                // the abort flag.
                e.printStackTrace();
                errorHappened = true;
                break;
            }
        }
        // Written once per page, after the loop, whether or not an error occurred.
        DBPrefrences.getInstance(BaseYMTApp.getContext()).setCategoryDbVersion(dbVersion);

        // If dbVersion passes the target without equalling it, the flag stays false and the
        // version check in updateCategoryData ends the paging. An empty page ends it too, since
        // asking again from the same version would bring the same empty page.
        categorySyncAborted = errorHappened || dbVersion == targetVersion || categories.isEmpty();
    }

    /**
     * 更新product表
     *
     * @param newerVersion     目标版本
     * @param isOldSyncAborted 上一次同步是否已经终止
     */
    public void updateProductData(final long newerVersion, final boolean isOldSyncAborted) {
        // Same contract as in updateCategoryData: true clears the abort flag from an earlier run,
        // and the recursive calls pass false.
        if (isOldSyncAborted) {
            productSyncAborted = false;
        }

        long currentVersion = DBPrefrences.getInstance(BaseYMTApp.getContext()).getProductDbVersion();
        // Same paging loop as for categories, over the product table's own stored version and
        // abort flag.
        if (currentVersion < newerVersion && !productSyncAborted) {
            final BaseUpdateDataApi.UpdateProductDBRequest request = new BaseUpdateDataApi.UpdateProductDBRequest(currentVersion, PRODUCT_BATCH_SIZE);
            DataResponse response = BaseYMTApp.apiManager.fetchSynchronized(request);
            if (response != null && response.success) {
                BaseUpdateDataApi.UpdateProductDBResponse result = (BaseUpdateDataApi.UpdateProductDBResponse) response.responseData;
                if (result != null && result.getStatus() == 0) {
                    saveProducts(currentVersion, newerVersion, result.getResult());
                    //分页更新,直到更新到和后端库一致
                    updateProductData(newerVersion, false);
                }
            }
        }
    }

    /**
     * 存储产品数据
     *
     * @param currentVersion 当前版本
     * @param newerVersion   目标版本
     * @param products       本页的产品数据
     */
    private void saveProducts(long currentVersion, final long newerVersion, List<CategoryProductDBUpdateEntity.ProductDBUpdateEntity> products) {
        // currentVersion follows the last stored product's version, just as dbVersion does in
        // saveCategories.
        boolean errorHappened = false;
        IProductDao productDao = ImplFactory.getImpl(IProductDao.class);
        for (CategoryProductDBUpdateEntity.ProductDBUpdateEntity product : products) {
            long newVersion = product.getVersion();
            try {
                // Only a result above 0 counts as stored here, so a result of 0 goes to the
                // failure branch.
                if (productDao.replaceProduct(product.getId(), product.getName(), product.getQuanpin(),
                        product.getJianpin(), product.getUpid(), product.getCategory_id(), product.getDisplay_order(), product.getStatus()) > 0) {
                    LogUtil.wmx("更新product数据库成功：version=" + newVersion);
                    currentVersion = newVersion;
                } else {
                    // When the database is missing, the file version is set to 0 so that
                    // prepareDatabase re-copies, and then the row is retried once. A retry result
                    // of 0 is not below 0, so it takes the success branch.
                    if (!isDatabaseReady()) {
                        //更新asset文件
                        BaseYMTApp.getApp().getAppPrefs().setLocalProductsDBFileVersion(0L);
                        prepareDatabase();
                        //重试
                        if (productDao.replaceProduct(product.getId(), product.getName(), product.getQuanpin(),
                                product.getJianpin(), product.getUpid(), product.getCategory_id(), product.getDisplay_order(), product.getStatus()) < 0) {
                            errorHappened = true;
                            LogUtil.wmx("更新product数据库错误：version=" + newVersion);
                            LogEntity entity = new LogEntity("db_update_error", null, null, null, "更新product数据库错误(数据库文件不存在并已重试)：version=" + newVersion + "，rowId<0", null, System.currentTimeMillis() / 1000);
                            BaseYMTApp.getApp().getYmtLogger().log(entity);
                        } else {
                            // Falls back to the product seed version that prepareDatabase writes.
                            currentVersion = 1461837480;
                        }
                    } else {
                        errorHappened = true;
                        LogUtil.wmx("更新product数据库错误：version=" + newVersion);
                        LogEntity entity = new LogEntity("db_update_error", null, null, null, "更新product数据库错误(数据库文件已存在并)：version=" + newVersion + "，rowId<0", null, System.currentTimeMillis() / 1000);
                        BaseYMTApp.getApp().getYmtLogger().log(entity);
                    }
                    break;
                }
            } catch (Exception e) {
                e.printStackTrace();
                errorHappened = true;
                break;
            }
        }
        // Written once per page, after the loop, including after a break.
        DBPrefrences.getInstance(BaseYMTApp.getContext()).setProductDbVersion(currentVersion);

        // As with categories, overshooting the target leaves the flag false and the version check
        // stops the paging, and an empty page ends it.
        productSyncAborted = errorHappened || currentVersion == newerVersion || products.isEmpty();
    }

    /**
     * 按display_order降序排序，display_order相同时按id升序
     *
     * @param productEntities 待排序的产品
     * @return 排序后的同一列表
     */
    public static List<Product> sortProducts(List<Product> productEntities) {
        // Sorts the given list in place: higher display_order comes first, and for equal
        // display_order the lower id comes first. For example, (order 5, id 2), (order 5, id 1),
        // (order 9, id 3) becomes id 3, id 1, id 2.
        Collections.sort(productEntities, new Comparator<Product>() {
            @Override
            public int compare(Product first, Product second) {
                return first.getDisplay_order() < second.getDisplay_order() || first.getDisplay_order() == second.getDisplay_order() && first.getId() > second.getId() ? 1 : -1;
            }
        });

        return productEntities;
    }
}
