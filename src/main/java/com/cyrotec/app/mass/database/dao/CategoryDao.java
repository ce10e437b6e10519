/*
 * Serves a two-level category tree from the category table of ymt360_category_product.db, where
 * upid 0 marks a first-level row and any other upid names the parent's id. Most reads build a raw
 * SELECT, run it through NBSSQLiteInstrumentation, usually filter on status 1 and sort by
 * display_order descending, then map rows with cursorToCategory or read column 0.
 * queryFirstLevelCategoryIdIdByProductId also reads the product table in the same file and chains
 * into queryCategoryIdByStandardProductId. queryThreeProductWithSecondName pairs each child
 * category with products from an IProductDao that ImplFactory supplies.
 */
package com.cyrotec.app.mass.database.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.networkbench.agent.impl.instrumentation.NBSSQLiteInstrumentation;
import com.cyrotec.app.applicaiton.BaseYMTApp;
import com.cyrotec.app.entity.LogEntity;
import com.cyrotec.app.mass.database.DBHelper;
import com.cyrotec.app.mass.database.dao.interfaces.ICategoryDao;
import com.cyrotec.app.mass.database.dao.interfaces.IProductDao;
import com.cyrotec.app.mass.database.entity.Category;
import com.cyrotec.app.mass.database.entity.Product;
import com.cyrotec.app.mass.pluginConnector.ImplFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 操作category表的Dao
 */

public class CategoryDao implements ICategoryDao {

    private DBHelper dbHelper;

    public static final String TABLE_NAME = "category";

    private static final int dbVersion = 3;

    /**
     * The constructor is private, so only this class can call new; the helper is bound to this
     * file name and to dbVersion 3.
     */
    private CategoryDao() {
        dbHelper = new DBHelper("ymt360_category_product.db", dbVersion);
    }

    /**
     * 查询所有的的大类
     *
     * @return 所有的大类
     */
    @Override
    public List<Category> queryAllFirstLevelCategories() {
        List<Category> categories = new ArrayList<Category>();
        Cursor cursor = null;
        try {
            SQLiteDatabase database = dbHelper.getReadableDatabase();
            // upid 0 selects first-level rows, and status 1 hides every other status. On error the
            // exception is logged and rows read so far are kept.
            String sql = "select * from " + TABLE_NAME + " where upid = 0 and status = 1 order by display_order desc";
            // This test is true for any non-null handle, so the query runs through the
            // instrumentation wrapper; the else branch is the plain call.
            if (database instanceof SQLiteDatabase)
                cursor = NBSSQLiteInstrumentation.rawQuery((SQLiteDatabase) database, sql, null);
            else
                cursor = database.rawQuery(sql, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {

                    Category category = cursorToCategory(cursor);
                    categories.add(category);
                }
            }
        } catch (Exception e) {
            LogEntity logEntity = new LogEntity("db_fetch_error",
                    null, null, null, "queryAllFirstLevelCategories error: " + e.getMessage(), null, System.currentTimeMillis() / 1000);
            BaseYMTApp.getApp().getYmtLogger().log(logEntity);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return categories;
    }

    /**
     * 根据upid查询所有二级类目
     *
     * @param upid 一级id
     * @return category的List
     */
    @Override
    public List<Category> queryAllSecondLevelCategoriesByUpid(long upid) {
        List<Category> categories = new ArrayList<Category>();
        Cursor cursor = null;
        // An upid of 0 returns an empty list without touching the database, so first-level rows
        // cannot be fetched here. Errors are swallowed without logging, and rows read before them
        // are kept.
        if (upid != 0) {
            try {
                SQLiteDatabase database = dbHelper.getReadableDatabase();
                String sql = "select * from " + TABLE_NAME + " where upid = " + upid + " and status = 1 order by display_order desc";
                if (database instanceof SQLiteDatabase)
                    cursor = NBSSQLiteInstrumentation.rawQuery((SQLiteDatabase) database, sql, null);
                else
                    cursor = database.rawQuery(sql, null);
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        Category category = cursorToCategory(cursor);
                        categories.add(category);
                    }
                }
            } catch (Exception e) {

            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return categories;
    }

    /**
     * 根据upid查询二级类目ID列表
     *
     * @return 二级类目ID列表
     */
    @Override
    public List<Integer> queryAllSecondLevelCategoryIdsByUpid(long upid){
        List<Integer> categoryIds = new ArrayList<Integer>();
        Cursor cursor = null;
        if (upid != 0) {
            try {
                SQLiteDatabase database = dbHelper.getReadableDatabase();
                String sql = "select id from " + TABLE_NAME + " where upid = " + upid + " and status = 1 order by display_order desc";
                if (database instanceof SQLiteDatabase)
                    cursor = NBSSQLiteInstrumentation.rawQuery((SQLiteDatabase) database, sql, null);
                else
                    cursor = database.rawQuery(sql, null);
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        // Column 0 is the only selected column, id, read here as an int.
                        categoryIds.add(cursor.getInt(0));
                    }
                }
            } catch (Exception e) {
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return categoryIds;
    }

    /**
     * 查询所有二级级分类
     *
     * @param upid 一级id
     * @return category的List
     */
    @Override
    public List<Category> querySecondLevelCategoriesByUpid(long upid) {
        List<Category> categories = new ArrayList<Category>();
        // Unlike queryAllSecondLevelCategoriesByUpid there is no upid guard, so upid 0 returns the
        // first-level categories in the same order as queryAllFirstLevelCategories. The database
        // is opened outside the try, so a failure to open reaches the caller.
        SQLiteDatabase database = dbHelper.getReadableDatabase();
        Cursor cursor = null;
        try {
            String sql = "select * from " + TABLE_NAME + " where upid = " + upid + " and status = 1 order by display_order desc";
            if (database instanceof SQLiteDatabase)
                cursor = NBSSQLiteInstrumentation.rawQuery((SQLiteDatabase) database, sql, null);
            else
                cursor = database.rawQuery(sql, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    Category category = cursorToCategory(cursor);
                    categories.add(category);
                }
            }
        } catch (Exception e) {

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return categories;
    }


    /**
     * 根据名称查品类id
     *
     * @param categoryStandardName category 标准名称
     * @return id
     */
    @Override
    public long queryCategoryIdByName(String categoryStandardName) {
        long id = -1;
        Cursor cursor = null;
        SQLiteDatabase database = dbHelper.getReadableDatabase();
        try {
            // The name is bound through the ? argument rather than concatenated. upid=0 limits
            // matches to first-level rows, with no status filter. If several rows share the name,
            // only the first row is read, so the one with the highest display_order wins.
            String sql = "select id from " + TABLE_NAME + " where name = ? and upid=0" + " order by display_order desc";
            String[] args = new String[]{categoryStandardName};
            if (database instanceof SQLiteDatabase)
                cursor = NBSSQLiteInstrumentation.rawQuery((SQLiteDatabase) database, sql, args);
            else
                cursor = database.rawQuery(sql, args);
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                id = cursor.getLong(0);
            }
        } catch (Exception e) {
            LogEntity logEntity = new LogEntity("db_fetch_error",
                    null, null, null, "queryCategoryIdByName error: " + e.getMessage(), null, System.currentTimeMillis() / 1000);
            BaseYMTApp.getApp().getYmtLogger().log(logEntity);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return id;
    }

    @Override
    public String queryCategoryNameById(long id) {
        String name = null;
        Cursor cursor = null;
        try {
            SQLiteDatabase database = dbHelper.getReadableDatabase();
            // There is no status filter, so inactive categories are still named. The result is
            // null when no row matches or when an error occurs, and errors are swallowed.
            String sql = "select name from " + TABLE_NAME + " where id = " + id + " order by display_order desc";
            if (database instanceof SQLiteDatabase)
                cursor = NBSSQLiteInstrumentation.rawQuery((SQLiteDatabase) database, sql, null);
            else
                cursor = database.rawQuery(sql, null);
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                name = cursor.getString(0);
            }
        } catch (Exception e) {

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return name;
    }

    @Override
    public long queryCategoryIdByStandardProductId(long standardProductId) {
        long categoryId = -1;

        Cursor cursor = null;
        try {
            SQLiteDatabase database = dbHelper.getReadableDatabase();

            // Reads the upid of the row with this id, which is its parent's id. A first-level row
            // yields 0 and a missing row yields -1.
            String sql = "select upid from " + CategoryDao.TABLE_NAME + " where id = " + standardProductId + " order by display_order desc";
            if (database instanceof SQLiteDatabase)
                cursor = NBSSQLiteInstrumentation.rawQuery((SQLiteDatabase) database, sql, null);
            else
                cursor = database.rawQuery(sql, null);

            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                categoryId = cursor.getLong(0);
            }
        } catch (Exception e) {

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return categoryId;
    }

    @Override
    public long queryFirstLevelCategoryIdIdByProductId(long productId) {
        long firstLevelCategoryId = -1;

        Cursor cursor = null;
        try {
            SQLiteDatabase database = dbHelper.getReadableDatabase();

            // Step one reads category_id for the product from the product table in the same
            // database file.
            String sql = "select category_id from product where id = " + productId + " order by display_order desc";
            if (database instanceof SQLiteDatabase)
                cursor = NBSSQLiteInstrumentation.rawQuery((SQLiteDatabase) database, sql, null);
            else
                cursor = database.rawQuery(sql, null);

            long categoryId;
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                categoryId = cursor.getLong(0);
            } else {
                categoryId = -1;
            }

            // Step two maps that category to its parent. For example, product 42 with category_id
            // 7, where category 7 has upid 3, yields 3. A missing product or a category_id of 0 or
            // below yields -1 without a second query. The inner call opens and closes its own
            // cursor while this one is still open.
            if (categoryId > 0) {
                firstLevelCategoryId = queryCategoryIdByStandardProductId(categoryId);
            } else {
                firstLevelCategoryId = -1;
            }

        } catch (Exception e) {
            LogEntity logEntity = new LogEntity("db_fetch_error",
                    null, null, null, "queryFirstLevelCategoryIdIdByProductId error: " + e.getMessage(), null, System.currentTimeMillis() / 1000);
            BaseYMTApp.getApp().getYmtLogger().log(logEntity);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return firstLevelCategoryId;
    }

    @Override
    public Category queryCategoryById(long id) {
        Category category = null;
        Cursor cursor = null;
        try {
            SQLiteDatabase database = dbHelper.getReadableDatabase();
            // Because of the status 1 filter, an inactive id gives null just as a missing one
            // does. moveToFirst returns false on an empty cursor, so no mapping happens then.
            String sql = "select * from " + TABLE_NAME + " where id = " + id + " and status = 1 order by display_order desc";
            if (database instanceof SQLiteDatabase)
                cursor = NBSSQLiteInstrumentation.rawQuery((SQLiteDatabase) database, sql, null);
            else
                cursor = database.rawQuery(sql, null);

            if (cursor != null && cursor.moveToFirst()) {
                category = cursorToCategory(cursor);
            }
        } catch (Exception e) {
            LogEntity logEntity = new LogEntity("db_fetch_error",
                    null, null, null, "queryCategoryById error: " + e.getMessage(), null, System.currentTimeMillis() / 1000);
            BaseYMTApp.getApp().getYmtLogger().log(logEntity);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return category;

    }

    /**
     * Maps one full row, so it is only called on cursors from select * queries. A missing column
     * makes getColumnIndex return -1 and the getter throw. status is not copied into the entity.
     */
    private Category cursorToCategory(Cursor cursor) {
        Category category = new Category();
        long id = cursor.getLong(cursor.getColumnIndex("id"));
        String name = cursor.getString(cursor.getColumnIndex("name"));
        long upid = cursor.getLong(cursor.getColumnIndex("upid"));
        String pinyin_s = cursor.getString(cursor.getColumnIndex("pinyin_s"));
        String pinyin_a = cursor.getString(cursor.getColumnIndex("pinyin_a"));
        long display_order = cursor.getLong(cursor.getColumnIndex("display_order"));
        category.setId(id);
        category.setName(name);
        category.setUpid(upid);
        category.setPinyin_s(pinyin_s);
        category.setPinyin_a(pinyin_a);
        category.setDisplay_order(display_order);
        return category;
    }

    /**
     * 插入或更新Category
     *
     * @param id            id
     * @param name          名称
     * @param pinyin_a      拼音全拼
     * @param pinyin_s      拼音简拼
     * @param upid          上级id
     * @param display_order 显示顺序
     * @param status        状态
     */
    @Override
    public long replaceCategory(long id, String name, String pinyin_a,
                             String pinyin_s, long upid, long display_order, int status) {
        // The writable database is opened outside any try block, so its exceptions reach the
        // caller.
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("id", id);
        values.put("name", name);
        values.put("upid", upid);
        values.put("pinyin_s", pinyin_s);
        values.put("pinyin_a", pinyin_a);
        values.put("display_order", display_order);
        values.put("status", status);

        long ret = -1;
        // REPLACE removes a row that clashes on a unique constraint and then inserts this one. The
        // result is the new row ID, or -1 if the insert fails.
        if (db instanceof SQLiteDatabase)
            ret = NBSSQLiteInstrumentation.replace((SQLiteDatabase) db, CategoryDao.TABLE_NAME, null, values);
        else
            ret = db.replace(CategoryDao.TABLE_NAME, null, values);
        return ret;
    }

    /**
     * 将三级之间产品带着二级类目名并装成map返回
     *
     * @return map
     */
    @Override
    public Map<String, List<Product>> queryThreeProductWithSecondName(String upid) {
        Map<String, List<Product>> threeProduct = new HashMap<String, List<Product>>();
        Cursor cursor = null;
        // upid is a string concatenated into the SQL, and null returns an empty map. Keys are
        // child category names, and each value is the product list fetched by that child's id. A
        // repeated name overwrites the earlier entry, so the child with the lower display_order
        // wins, and the HashMap keeps no order. Errors, including those from productDao inside the
        // loop, are swallowed and leave the map as built so far.
        if (upid != null) {
            IProductDao productDao = ImplFactory.getImpl(IProductDao.class);
            SQLiteDatabase database = dbHelper.getReadableDatabase();
            try {
                String sql = "select * from " + TABLE_NAME + " where upid = " + upid + " and status = 1 order by display_order desc";
                if (database instanceof SQLiteDatabase)
                    cursor = NBSSQLiteInstrumentation.rawQuery((SQLiteDatabase) database, sql, null);
                else
                    cursor = database.rawQuery(sql, null);
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        String name =
                                cursor.
                                        getString(cursor.getColumnIndex("name"));

                        long id
                                = cursor.
                                getLong(cursor.getColumnIndex("id"));
                        threeProduct.put(name, productDao.queryLevel3ProductsByLevel2CategoryId(id));

                    }
                }
            } catch (Exception e) {

            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return threeProduct;
    }

    /**
     * 是否存在category表
     *
     * @return 有，返回ture，否则返回false
     */
    @Override
    public boolean isCategoryTableExisting() {
        Cursor cursor = null;
        try {
            SQLiteDatabase database = dbHelper.getReadableDatabase();
            // sqlite_master lists schema objects, so a row with type 'table' and name 'category'
            // means the table exists. The finally block still closes the cursor after either
            // return, and any error yields false.
            String sql = "select * from sqlite_master where type = 'table' and name = 'category'";
            if (database instanceof SQLiteDatabase)
                cursor = NBSSQLiteInstrumentation.rawQuery((SQLiteDatabase) database, sql, null);
            else
                cursor = database.rawQuery(sql, null);
            if (cursor != null && cursor.getCount() > 0) {
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            return false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }
}
