/*
 * Reads and writes the product table of a local SQLite category and product database opened
 * through DBHelper. Each read method opens the readable database and runs one select through
 * NBSSQLiteInstrumentation.rawQuery, maps rows to Product with toProduct, and closes the cursor in
 * a finally block. Listing queries keep only status = 1 rows, highest display_order first; the ABC
 * variants instead bucket rows by the first letter of pinyin_s. On failure a method either logs a
 * db_fetch_error LogEntity or stays silent, then returns what it has: a partial or empty list, an
 * empty map, "", null, -1 or false. replaceProduct is the one write path.
 */
package com.cyrotec.app.mass.database.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.networkbench.agent.impl.instrumentation.NBSSQLiteInstrumentation;
import com.cyrotec.app.applicaiton.BaseYMTApp;
import com.cyrotec.app.entity.LogEntity;
import com.cyrotec.app.mass.database.DBHelper;
import com.cyrotec.app.mass.database.dao.interfaces.ICategoryDao;
import com.cyrotec.app.mass.database.dao.interfaces.IProductDao;
import com.cyrotec.app.mass.database.entity.Product;
import com.cyrotec.app.mass.pluginConnector.ImplFactory;
import com.cyrotec.app.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ProductDao implements IProductDao {
    /**
     * Table name shared by every SQL string built in this class, including the sqlite_master
     * existence check.
     */
    public static final String productTableName = "product";
    private DBHelper dbHelper;
    /**
     * Schema version handed to DBHelper together with the database file name.
     */
    private static final int dbVersion = 3;

    /**
     * Private constructor; it binds the DBHelper to the product database file at dbVersion.
     */
    private ProductDao(){
        dbHelper = new DBHelper("ymt360_category_product.db",
                dbVersion);
    }

    @Override
    public List<Product> queryAllProducts() {
        List<Product> list = new ArrayList<Product>();
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor = null;
        try {
            // status = 1 filters to the rows every listing query treats as active, and
            // display_order desc puts the largest order value first; a null cursor simply leaves
            // the list empty.
            cursor = NBSSQLiteInstrumentation.rawQuery(db, "select * from " + productTableName + " where status = 1 order by display_order desc", null);
            if(cursor != null){
                while (cursor.moveToNext()) {
                    list.add(toProduct(cursor));
                }
            }

        } catch (Exception e) {
            // The timestamp is in seconds (currentTimeMillis / 1000), and the list returned after
            // an error still holds any rows mapped before the failure.
            LogEntity logEntity = new LogEntity("db_fetch_error", null, null, null, "queryAllProducts error: " + e.getMessage(), null, System.currentTimeMillis() / 1000L);
            BaseYMTApp.getApp().getYmtLogger().log(logEntity);
        }
        finally {
            if(cursor != null) cursor.close();
        }
        return list;
    }

    @Override
    public List<Product> queryAllLevel3Products() {
        Cursor cursor = null;
        List<Product> list = new ArrayList<Product>();
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        try {
            // Selects the active rows whose upid is 0; the category-based level 3 queries below
            // apply the same upid = 0 filter.
            cursor = NBSSQLiteInstrumentation.rawQuery(db, "select * from " + productTableName + " where upid = 0 and status = 1 order by display_order desc", null);
            if(cursor != null){
                while (cursor.moveToNext()) {
                    list.add(toProduct(cursor));
                }
            }
        } catch (Exception e) {
            // query errors yield the products read so far
        }
        finally {
            if(cursor != null) cursor.close();
        }
        return list;
    }

    @Override
    public List<Product> query4LevelProductsByUpid(long upid) {
        Cursor cursor = null;
        List<Product> list = new ArrayList<Product>();
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        try {
            // upid is a long concatenated straight into the SQL, so only a number reaches the
            // query text; for example upid 42 returns the active rows whose upid column is 42.
            cursor = NBSSQLiteInstrumentation.rawQuery(db, "select * from " + productTableName + " where upid = " + upid + " and status = 1 order by display_order desc", null);
            if(cursor != null){
                while (cursor.moveToNext()) {
                    list.add(toProduct(cursor));
                }
            }
        } catch (Exception e) {
            // query errors yield the products read so far
        } finally {
            if(cursor != null)
                cursor.close();
        }
        return list;
    }

    @Override
    public List<Product> queryLevel3ProductsByLevel1CategoryId(long level1CategoryId) {
        Cursor cursor = null;
        List<Product> list = new ArrayList<Product>();
        // The IN list is built from the ids that queryAllSecondLevelCategoryIdsByUpid returns for
        // level1CategoryId, joined with ",", so the result depends on the category data that
        // ICategoryDao, resolved through ImplFactory, reads.
        List<Integer> categoryIds = ImplFactory.getImpl(ICategoryDao.class).queryAllSecondLevelCategoryIdsByUpid(level1CategoryId);
        String sCategoryId = StringUtil.listToString(categoryIds, ",");
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        try {
            // There is no null check on the cursor here; a null cursor throws inside the try and
            // the silent catch returns the empty list.
            cursor = NBSSQLiteInstrumentation.rawQuery(db, "select * from " + productTableName + " where upid = 0 and status = 1" + " and category_id in ( " + sCategoryId + ") order by display_order desc", null);
            while(cursor.moveToNext()){
                list.add(toProduct(cursor));
            }
        } catch (Exception e) {
            // query errors yield the products read so far
        }
        finally {
            if(cursor != null) cursor.close();
        }
        return list;
    }

    @Override
    public List<Product> queryLevel3ProductsByLevel2CategoryId(long categoryId) {
        Cursor cursor = null;
        List<Product> list = new ArrayList<Product>();
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        try {
            // Same filter as queryAllLevel3Products, narrowed to a single category_id.
            cursor = NBSSQLiteInstrumentation.rawQuery(db, "select * from " + productTableName + " where upid = 0 and category_id = " + categoryId + " and status = 1 order by display_order desc", null);
            if(cursor != null){
                while(cursor.moveToNext()){
                    list.add(toProduct(cursor));
                }
            }
        } catch (Exception e) {
            // query errors yield the products read so far
        }
        finally {
            if(cursor != null) cursor.close();
        }
        return list;
    }

    @Override
    public Map<String, List<Product>> queryLevel3ProductsByLevel2CategoryIdWithABC(long categoryId) {
        Map<String, List<Product>> productWithABC = new HashMap<>();
        Cursor cursor = null;
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        try {
            cursor = NBSSQLiteInstrumentation.rawQuery(db, "select * from " + productTableName + " where upid = 0 and category_id = " + categoryId + " and status = 1 order by display_order desc", null);
            // The pinyin_s index is looked up once before the loop and reused for every row.
            int pinyinColumnIndex = cursor.getColumnIndex("pinyin_s");
            while(cursor.moveToNext()){
                // group products by the upper-cased first letter of pinyin_s
                String pinyin = cursor.getString(pinyinColumnIndex);
                if (!TextUtils.isEmpty(pinyin)) {
                    // Example: pinyin_s "baicai" gives the key "B"; rows whose pinyin_s is null or
                    // empty are left out of the map entirely. Each bucket keeps the cursor's
                    // display_order descending order, but the HashMap gives no order to its keys.
                    String startWith = pinyin.substring(0, 1).toUpperCase();
                    if (productWithABC.containsKey(startWith)) {
                        productWithABC.get(startWith).add(toProduct(cursor));
                    } else {
                        List<Product> products = new ArrayList<>();
                        products.add(toProduct(cursor));
                        productWithABC.put(startWith, products);
                    }
                }
            }
        } catch (Exception e) {
            // Logged failures return the map as filled so far.
            LogEntity logEntity = new LogEntity("db_fetch_error", null, null, null, "queryLevel3ProductsByLevel2CategoryIdWithABC error： " + e.getMessage(), null, System.currentTimeMillis() / 1000L);
            BaseYMTApp.getApp().getYmtLogger().log(logEntity);
        }
        finally {
            if(cursor != null) cursor.close();
        }
        return productWithABC;
    }

    @Override
    public Map<String, List<Product>> queryLevel3ProductsByLevel2CategoryIdWithABCInList(long categoryId, List<Integer> productIds) {
        Map<String, List<Product>> productWithABC = new HashMap<>();
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        // productIds are joined with "," into an id IN list; apart from that extra restriction the
        // query and grouping match queryLevel3ProductsByLevel2CategoryIdWithABC.
        String productIdsString = StringUtil.listToString(productIds, ",");

        Cursor cursor = null;
        try {
            String query = "select * from " + productTableName + " where upid = 0 and category_id = " + categoryId + " and status = 1" + " and id in ( "
                    + productIdsString + ") order by display_order desc";
            cursor = NBSSQLiteInstrumentation.rawQuery(db, query, null);
            int pinyinColumnIndex = cursor.getColumnIndex("pinyin_s");
            while(cursor.moveToNext()){
                // group products by the upper-cased first letter of pinyin_s
                String pinyin = cursor.getString(pinyinColumnIndex);
                if (!TextUtils.isEmpty(pinyin)) {
                    String startWith = pinyin.substring(0, 1).toUpperCase();
                    if (productWithABC.containsKey(startWith)) {
                        productWithABC.get(startWith).add(toProduct(cursor));
                    } else {
                        List<Product> products = new ArrayList<>();
                        products.add(toProduct(cursor));
                        productWithABC.put(startWith, products);
                    }
                }
            }
        } catch (Exception e) {
            LogEntity logEntity = new LogEntity("db_fetch_error", null, null, null, "queryLevel3ProductsByLevel2CategoryIdWithABCInList error： " + e.getMessage(), null, System.currentTimeMillis() / 1000L);
            BaseYMTApp.getApp().getYmtLogger().log(logEntity);
        }
        finally {
            if(cursor != null) cursor.close();
        }
        return productWithABC;
    }

    @Override
    public String queryProductNameById(long productId) {
        Cursor cursor = null;
        // Returns "" when no row has this id or the query fails; unlike the list queries there is
        // no status filter.
        String product = "";
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        try {
            cursor = NBSSQLiteInstrumentation.rawQuery(db, "select name from " + productTableName + " where id = " + productId, null);
            if(cursor != null && cursor.getCount() > 0){
                cursor.moveToFirst();
                product = cursor.getString(0);
            }
        } catch (Exception e) {
            LogEntity logEntity = new LogEntity("db_fetch_error", null, null, null, "queryLevel3ProductsByLevel2CategoryIdWithABC error： " + e.getMessage(), null, System.currentTimeMillis() / 1000L);
            BaseYMTApp.getApp().getYmtLogger().log(logEntity);
        }
        finally {
            if(cursor != null) cursor.close();
        }
        return product;
    }

    @Override
    public Product queryProductByName(String productName) {
        Cursor cursor = null;
        Product product = null;
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        try {
            // The name is bound as a parameter rather than concatenated, and String.valueOf turns
            // a null name into the text "null". Only the first matching row is mapped, and status
            // is not checked.
            cursor = NBSSQLiteInstrumentation.rawQuery(db, "select * from " + productTableName + " where name = ?", new String[]{String.valueOf(productName)});
            if(cursor != null && cursor.getCount() > 0){
                cursor.moveToFirst();
                product = toProduct(cursor);
            }
        } catch (Exception e) {
            LogEntity logEntity = new LogEntity("db_fetch_error", null, null, null, "queryProductByName error： " + e.getMessage(), null, System.currentTimeMillis() / 1000L);
            BaseYMTApp.getApp().getYmtLogger().log(logEntity);
            e.printStackTrace();
            product = null;
        }
        finally {
            if(cursor != null) cursor.close();
        }
        return product;
    }

    @Override
    public int queryUpidById(long productId) {
        Cursor cursor = null;
        // -1 is returned both when the id is absent and when the query throws, so callers cannot
        // tell the two apart.
        int upid = -1;
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        try {
            cursor = NBSSQLiteInstrumentation.rawQuery(db, "select upid from " + productTableName + " where id = " + productId, null);
            if(cursor != null && cursor.getCount() > 0){
                cursor.moveToFirst();
                upid = cursor.getInt(0);
            }
        } catch (Exception e) {
            upid = -1;
        }
        finally {
            if(cursor != null) cursor.close();
        }
        return upid;
    }

    @Override
    public Product queryProductById(long productId) {
        Cursor cursor = null;
        Product product = null;
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        try {
            // Unlike queryProductNameById and queryUpidById, this requires status = 1, so an
            // inactive product yields null.
            cursor = NBSSQLiteInstrumentation.rawQuery(db, "select * from " + productTableName + " where id = " + productId + " and status = 1 order by display_order desc", null);
            if(cursor != null){
                // moveToFirst returns false on an empty result, which leaves product null.
                if (cursor.moveToFirst()) {
                    product = toProduct(cursor);
                }
            }
        } catch (Exception e) {
            LogEntity logEntity = new LogEntity("db_fetch_error", null, null, null, "queryProductById error: " + e.getMessage(), null, System.currentTimeMillis() / 1000L);
            BaseYMTApp.getApp().getYmtLogger().log(logEntity);
            product = null;
        }
        finally {
            if(cursor != null) cursor.close();
        }
        return product;
    }

    /**
     * Columns are looked up by name, so the column order of select * doesn't matter; status is
     * read by no column lookup here and is never copied into the Product.
     */
    private Product toProduct(Cursor cursor) {
        final Product product = new Product();
        final long id = cursor.getLong(cursor.getColumnIndex("id"));
        final String name = cursor.getString(cursor.getColumnIndex("name"));
        final long upid = cursor.getLong(cursor.getColumnIndex("upid"));
        final String pinyin_s = cursor.getString(cursor.getColumnIndex("pinyin_s"));
        final String pinyin_a = cursor.getString(cursor.getColumnIndex("pinyin_a"));
        final long category_id = cursor.getLong(cursor.getColumnIndex("category_id"));
        final long display_order = cursor.getLong(cursor.getColumnIndex("display_order"));

        product.setId(id);
        product.setName(name);
        product.setUpid(upid);
        product.setPinyin_s(pinyin_s);
        product.setPinyin_a(pinyin_a);
        product.setCategory_id(category_id);
        product.setDisplay_order(display_order);
        return product;
    }

    @Override
    public long replaceProduct(long id, String name, String pinyin_s,
                               String pinyin_a, long upid, long category_id,
                               long display_order, int status) {
        // Writes go through the writable database; replace removes any existing row that conflicts
        // on a primary or unique key before inserting these values.
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("id", id);
        values.put("name", name);
        values.put("upid", upid);
        values.put("pinyin_s", pinyin_a);
        values.put("pinyin_a", pinyin_s);
        values.put("category_id", category_id);
        values.put("display_order", display_order);
        values.put("status", status);
        return NBSSQLiteInstrumentation.replace(db, productTableName, null, values);
    }


    @Override
    public boolean isProductTableExisting() {
        Cursor cursor = null;
        try {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            // sqlite_master lists schema objects, so any row of type 'table' with this name means
            // the table exists; any exception is reported as false.
            cursor = NBSSQLiteInstrumentation.rawQuery(db, "select * from sqlite_master where type = 'table' and name = '" + productTableName + "'", null);
            if(cursor != null && cursor.getCount() > 0){
                return true;
            }
        } catch (Exception e) {
            return false;
        }
        finally {
            if(cursor != null) cursor.close();
        }
        return false;
    }

}
