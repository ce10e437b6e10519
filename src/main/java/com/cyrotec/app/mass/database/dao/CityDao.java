/*
 * Reads a region hierarchy from the `city` table of a local SQLite database, where each row has an
 * id, a parent id (`upid`), a name and a numeric level (1 for provinces, 3 for counties). The list
 * queries and the single-row lookups open a readable database from the shared helper and map rows
 * to `City` through `cursorToCity`. The name-building methods chain those lookups. Every query
 * method is read-only, and most turn failures into an empty, null, zero or partial result instead
 * of throwing.
 */
package com.cyrotec.app.mass.database.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.networkbench.agent.impl.instrumentation.NBSSQLiteInstrumentation;
import com.cyrotec.app.BuildConfig;
import com.cyrotec.app.mass.database.DBHelper;
import com.cyrotec.app.mass.database.dao.interfaces.ICityDao;
import com.cyrotec.app.mass.database.entity.City;
import com.cyrotec.app.mass.database.entity.LocationEntity;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.regex.Pattern;

public class CityDao implements ICityDao {

    private static final int DB_VERSION = 2;
    /**
     * Each instance builds its own helper for the named database file at schema version 2.
     */
    private DBHelper dbHelper = new DBHelper("ymt360_locality.db", DB_VERSION);
    public static final String TABLE_NAME = "city";
    public static final String COLUMN_ID = "id";
    public static final String COLUMN_UPID = "upid";
    public static final String COLUMN_NAME = "name";
    public static final String COLUMN_LEVEL = "level";

    /**
     * The constructor is private, so only code inside this class can create instances.
     */
    private CityDao() {

    }

    /**
     * 获取所有省份
     *
     * @return 省份集合
     */
    @Override
    public List<City> getProvinces() {
        List<City> cityList = new ArrayList<>();
        String sql = "select * from " + TABLE_NAME + " where level=1 ORDER BY id";
        City city = null;
        Cursor cursor = null;
        SQLiteDatabase db = null;
        try {
            db = dbHelper.getReadableDatabase();
            // The query selects every column, so `cursorToCity` can find all four fields by name.
            cursor = NBSSQLiteInstrumentation.rawQuery(db, sql, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    city = cursorToCity(cursor);
                    cityList.add(city);
                }
            }
        } catch (Exception e) {
            // On failure the method returns the provinces read so far. The `finally` block still
            // runs and closes the cursor again.
            if (cursor != null) {
                cursor.close();
            }
            return cityList;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return cityList;
    }

    /**
     * 根据省份ID获取城市
     *
     * @param pid 省份ID
     * @return 城市集合
     */
    @Override
    public List<City> getCities(int pid) {
        List<City> cityList = new ArrayList<City>();
        // `pid` is an int and is joined into the SQL text as digits. There is no level filter, so
        // children of any level under that parent are returned, ordered by id.
        String sql = "select * from " + TABLE_NAME + " where upid= " + pid + " ORDER BY id";
        City city = null;
        Cursor cursor = null;
        SQLiteDatabase db;
        try {
            db = dbHelper.getReadableDatabase();
            cursor = NBSSQLiteInstrumentation.rawQuery(db, sql, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    city = cursorToCity(cursor);
                    cityList.add(city);
                }
            }
        } catch (Exception e) {
            if (cursor != null) {
                cursor.close();
            }
            return cityList;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return cityList;
    }

    /**
     * 根据城市ID获取区县
     *
     * @param cid 城市ID
     * @return 区县集合
     */
    @Override
    public List<City> getCounties(int cid) {
        List<City> countyList = new ArrayList<>();
        // This adds `level=3` to the parent filter, so rows under `cid` at other levels are left
        // out.
        String sql = "select * from " + TABLE_NAME + " where level=3 and upid= " + cid + " ORDER BY id";
        City city = null;
        Cursor cursor = null;
        SQLiteDatabase db;
        try {
            db = dbHelper.getReadableDatabase();
            cursor = NBSSQLiteInstrumentation.rawQuery(db, sql, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    city = cursorToCity(cursor);
                    countyList.add(city);
                }
            }
        } catch (Exception e) {
            if (cursor != null) {
                cursor.close();
            }
            return countyList;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return countyList;
    }

    @Override
    public City getCountyByName(City parentCity, String childName) {
        City city = null;
        if (parentCity != null && !TextUtils.isEmpty(childName)){
            Cursor cursor = null;
            // The child is looked for one level below its parent. For example, a level-2 parent
            // with id 7 matches rows where `upid=7`, `level=3` and the name is equal.
            int level = parentCity.getLevel() + 1;
            int pid = parentCity.getId();
            try{
                SQLiteDatabase db = dbHelper.getReadableDatabase();
                String[] args;
                args = new String[]{"" + pid, "" + level, childName};
                cursor = NBSSQLiteInstrumentation.query(db,TABLE_NAME, null, "upid=? AND level=? AND name=?", args,null, null, null);
                if (cursor != null){
                    // If no row matches, the cursor stays before the first row. `cursorToCity`
                    // then throws when it reads, the catch absorbs it, and the result stays null.
                    // With several matches, the first row returned is used.
                    cursor.moveToFirst();
                    city = cursorToCity(cursor);
                }
            }catch (Exception e){
                if (cursor != null) {
                    cursor.close();
                }
            }finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return city;
    }

    /**
     * The cursor must already sit on a row that has all four columns. Columns are looked up by
     * literal names that equal the `COLUMN_*` constants.
     */
    private City cursorToCity(Cursor cursor) {
        City city = new City();
        int columnIndex = cursor.getColumnIndex("id");
        city.setId(cursor.getInt(columnIndex));
        columnIndex = cursor.getColumnIndex("upid");
        city.setUpid(cursor.getInt(columnIndex));
        columnIndex = cursor.getColumnIndex("name");
        city.setName(cursor.getString(columnIndex));
        columnIndex = cursor.getColumnIndex("level");
        city.setLevel(cursor.getInt(columnIndex));
        return city;
    }


    /**
     * 获取直辖市ID集合
     *
     * @return 直辖市ID集合
     */
    @Override
    public List<String> getMunicipalitiesId() {
        List<String> municipalCityIdList = new ArrayList<>();
        // The six names have no administrative suffix and are matched exactly. Ids come back as
        // strings in whatever order SQLite returns them.
        String sql = "select id from " + TABLE_NAME + " where name in ('北京','上海','天津','重庆','香港','澳门')";
        Cursor cursor = null;
        SQLiteDatabase db;
        try {
            db = dbHelper.getReadableDatabase();
            cursor = NBSSQLiteInstrumentation.rawQuery(db, sql, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    municipalCityIdList.add(cursor.getInt(0) + "");
                }
            }
        } catch (Exception e) {
            if (cursor != null) {
                cursor.close();
            }
            return municipalCityIdList;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return municipalCityIdList;
    }

    /**
     * 获取指定地址全称
     *
     * @param entity 省、市、县id
     * @return 直接拼接的地址全称字符串
     */
    @Override
    public String getLocationFullName(LocationEntity entity) {
        StringBuilder locationBuilder = new StringBuilder();
        // The parts are joined with no separator. An id with no row adds an empty string, so a
        // missing city still gives the province and county names.
        locationBuilder.append(getLocationName(entity.getProvince_id()));
        locationBuilder.append(getLocationName(entity.getCity_id()));
        locationBuilder.append(getLocationName(entity.getCounty_id()));
        return locationBuilder.toString();
    }

    @Override
    public String getLocationFullName(int county_id) {

        StringBuilder locationBuilder = new StringBuilder();
        City child = getLocationById(county_id);
        if (child == null)
            return "";
        // The loop walks up through `upid`, putting each name at the front, and stops at a level-1
        // row. For example, county (3), then its city (2), then its province (1) gives province +
        // city + county. Each parent along the way must exist, because the result of every lookup
        // is dereferenced without a check.
        while (child.getLevel() != 1) {
            locationBuilder.insert(0, child.getName());
            child = getLocationById(child.getUpid());
        }
        locationBuilder.insert(0, child.getName());
        getLocationById(child.getUpid());
        return locationBuilder.toString();
    }

    @Override
    public City getLocationById(int cid) {
        Cursor cursor = null;
        City city = null;
        try {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            String[] args;
            args = new String[]{"" + cid};
            cursor = NBSSQLiteInstrumentation.query(db,TABLE_NAME, null, "id = ?", args, null, null, null);
            // If no row has this id, or the query fails, the method returns null.
            if (cursor != null && cursor.moveToFirst()) {
                city = cursorToCity(cursor);
            }
        } catch (Exception e) {
            if (BuildConfig.DEBUG) e.printStackTrace();
        } finally {
            if (cursor != null) cursor.close();
        }
        return city;
    }

    @Override
    public int getUpidById(int child_id) {
        Cursor cursor = null;
        // The result is 0 when the id has no row or the query fails, so callers cannot tell that
        // case apart from a stored parent id of 0.
        int parent_id = 0;
        try {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            String[] args;
            args = new String[]{"" + child_id};
            cursor = NBSSQLiteInstrumentation.query(db,TABLE_NAME, null, "id = ?", args, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                parent_id = cursor.getInt(cursor.getColumnIndex("upid"));
            }
        } catch (Exception e) {
            if (BuildConfig.DEBUG) e.printStackTrace();
        } finally {
            if (cursor != null) cursor.close();
        }
        return parent_id;
    }

    /**
     * `Pattern.matches` needs the whole input to match, so only the exact four full names with the
     * trailing city character match. Longer strings that contain them do not.
     */
    public static final String MUNICIPALITY_PATTERN = "(北京市)|(上海市)|(天津市)|(重庆市)";

    @Override
    public City getLocationByName(String name) {
        Cursor cursor = null;
        City city = null;
        if (TextUtils.isEmpty(name)){
            return city;
        }
        String newName = name;
        if (Pattern.matches(MUNICIPALITY_PATTERN,name)){
            // This drops the trailing character so that, for example, `北京市` becomes `北京`, the form
            // stored in the table and used in `getMunicipalitiesId`.
            newName = name.substring(0, name.length() - 1);
        }
        try {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            String[] args;
            args = new String[]{newName};
            // Only exact name equality is tested. If several rows share a name, the first row
            // returned wins, and the query gives no ordering.
            cursor = NBSSQLiteInstrumentation.query(db,TABLE_NAME, null, "name = ?", args, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                city = cursorToCity(cursor);
            }
        } catch (Exception e) {
            if (BuildConfig.DEBUG) e.printStackTrace();
        } finally {
            if (cursor != null) cursor.close();
        }
        return city;
    }

    /**
     * 获取指定id的地址名称
     *
     * @param id id
     * @return 地址名称
     */
    @Override
    public String getLocationName(int id) {
        // This call is outside any try block, so a failure to open the database reaches the
        // caller. Only reading the value is guarded.
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor;
        String[] columns;
        String[] args;
        // An empty string is returned when the id has no row, which lets
        // `getLocationFullName(LocationEntity)` add nothing for that part.
        String name = "";
        columns = new String[]{"name"};
        args = new String[]{"" + id};
        cursor = NBSSQLiteInstrumentation.query(db,TABLE_NAME, columns, "id=?", args,null, null, null);
        if (cursor != null && cursor.moveToFirst()) {
            try {
                name = cursor.getString(0);
            } catch (Exception e) {
                if (BuildConfig.DEBUG) e.printStackTrace();
            } finally {
                cursor.close();
            }
        } else if (cursor != null) {
            cursor.close();
        }
        return name;
    }

    /**
     * 获取指定id集合的地址名称集合
     *
     * @param ids id集合
     * @return <id,地址名称>集合
     */
    @Override
    public LinkedHashMap<Integer, String> getLocationNames(Integer[] ids) {
        // A `LinkedHashMap` keeps the ids in the order they were asked for. A repeated id keeps
        // its first position, and its value is written again. Ids with no row are left out of the
        // map.
        LinkedHashMap<Integer, String> locations = new LinkedHashMap<>();
        Cursor cursor = null;
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        // All lookups run inside one transaction on the same connection.
        db.beginTransaction();
        try {
            // Each element is unboxed to an int, so a null element throws. The catch then ends the
            // loop and returns the names gathered so far.
            for (int id : ids) {
                Cursor cursor1;
                String[] columns = new String[]{"name"};
                String[] args = new String[]{"" + id};
                cursor1 = NBSSQLiteInstrumentation.query(db,TABLE_NAME, columns,"id=?", args,null, null, null);
                // The cursor from the previous pass is closed before it is replaced, so at most
                // one cursor is open at a time. The `finally` block closes the last one.
                if (cursor != null)
                    cursor.close();
                cursor = cursor1;
                if (cursor1.moveToFirst()) {
                    locations.put(id, cursor1.getString(0));
                }
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            if (BuildConfig.DEBUG) e.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
            // If an exception skipped `setTransactionSuccessful`, the transaction ends without
            // being marked successful. This method writes nothing inside it.
            db.endTransaction();
        }
        return locations;
    }
}
