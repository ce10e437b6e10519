/*
 * Stores and reads wholesale markets in the "market" table of the local SQLite file opened through
 * DBHelper. The read methods run raw SQL through NBSSQLiteInstrumentation, keep only rows with
 * status 1, and map each row with readMarket. replaceMarket writes a whole row and fills
 * location_id from the finest region id that is above 0.
 */
package com.cyrotec.app.mass.database.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.networkbench.agent.impl.instrumentation.NBSSQLiteInstrumentation;
import com.cyrotec.app.mass.database.DBHelper;
import com.cyrotec.app.mass.database.dao.interfaces.IWholesaleMarketDao;
import com.cyrotec.app.mass.database.entity.WholesaleMarket;

import java.util.ArrayList;
import java.util.List;

public class WholesaleMarketDao implements IWholesaleMarketDao {
	private static final int DB_VERSION = 2;
	public static final String TABLE_NAME = "market";
	private DBHelper dbHelper;

	private WholesaleMarketDao() {
		dbHelper = new DBHelper("ymt360_locality.db", DB_VERSION);
	}

	/**
	 * 根据市场id查询
	 *
	 * @param id
	 *            市场id
	 * @return
	 */
	@Override
	public WholesaleMarket queryMarketById(int id) {
		WholesaleMarket market = null;
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		String sql = "select * from " + TABLE_NAME + " where status = 1 and id = ?";
		// The int is bound as a string argument, so the id needs no quoting inside the SQL.
		String[] args = new String[] { id + "" };
		Cursor cursor = NBSSQLiteInstrumentation.rawQuery(db, sql, args);
		try {
			if (cursor != null && cursor.getCount() > 0) {
				// The loop body breaks after one pass, so only the first matching row is read.
				// With no rows, market stays null, and any exception inside the try is swallowed,
				// which also gives null.
				while (cursor.moveToFirst()) {
					market = readMarket(cursor);
					break;
				}
			}
		} catch (Exception e) {
		} finally {
			cursor.close();
		}

		return market;
	}

	/**
	 * 根据父级id查询
	 *
	 * @param upid
	 *            父级id
	 * @return
	 */
	@Override
	public List<WholesaleMarket> queryMarketsByUpid(int upid) {
		List<WholesaleMarket> markets = new ArrayList<WholesaleMarket>();
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		String sql = "select * from " + TABLE_NAME + " where upid = " + upid + " and status = 1 order by name";

		Cursor cursor = NBSSQLiteInstrumentation.rawQuery(db, sql, null);
		try {
			if (cursor != null) {
				// moveToNext starts before the first row, so every row is read and an empty result
				// gives an empty list. An exception in the middle of the loop returns the rows
				// read so far.
				while (cursor.moveToNext()) {

					WholesaleMarket market = readMarket(cursor);
					markets.add(market);
				}
			}
		} catch (Exception e) {
		} finally {
			cursor.close();
		}
		return markets;
	}

	/**
	 * cursor to object
	 *
	 * @param cursor
	 */
	private WholesaleMarket readMarket(Cursor cursor) {

		WholesaleMarket market = new WholesaleMarket();
		// Columns are looked up by name, so the select * result must include id, upid, name and
		// alias_name.
		int id = cursor.getInt(cursor.getColumnIndex("id"));
		int upid = cursor.getInt(cursor.getColumnIndex("upid"));
		String name = cursor.getString(cursor.getColumnIndex("name"));
		String alias_name = cursor.getString(cursor.getColumnIndex("alias_name"));
		market.setId(id);
		market.setUpid(upid);
		// level is always set to 0 rather than read from the row.
		market.setLevel(0);
		market.setName(name);
		market.setAlias_name(alias_name);
		return market;
	}

	@Override
	public long replaceMarket(int id, int upid, String name, String aliasName, int provinceId, int cityId, int countId, int status) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();

		ContentValues values = new ContentValues();
		values.put("id", id);
		values.put("upid", upid);
		values.put("name", name);
		values.put("alias_name", aliasName);
		values.put("province_id", provinceId);
		values.put("city_id", cityId);
		values.put("county_id", countId);
		values.put("status", status);
		// 取最细一级的有效地区id
		int location_id = 0;
		// County wins over city and city wins over province, counting only ids above 0. For
		// example, county 0, city 12 and province 3 give 12. If all three are 0 or below,
		// location_id stays 0.
		if (countId > 0) {
			location_id = countId;
		} else if (cityId > 0) {
			location_id = cityId;
		} else if (provinceId > 0) {
			location_id = provinceId;
		}
		values.put("location_id", location_id);
		values.put("level", 0);
		// A REPLACE inserts the row, or replaces an existing row that conflicts with it on a
		// unique key.
		return NBSSQLiteInstrumentation.replace(db, TABLE_NAME, null, values);
	}

	/**
	 * 根据省份id查询市场列表
	 * 
	 * @return
	 */
	@Override
	public ArrayList<WholesaleMarket> queryMarketsListByProvinceId(int provinceId) {
		ArrayList<WholesaleMarket> list = new ArrayList<WholesaleMarket>();
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor cursor = null;
		String sql = "select * from " + WholesaleMarketDao.TABLE_NAME + " where province_id = "
				+ provinceId + " and status = 1 order by name";
		cursor = NBSSQLiteInstrumentation.rawQuery(db, sql, null);
		try {

			if (cursor != null) {
				while (cursor.moveToNext()) {
					WholesaleMarket market = readMarket(cursor);
					list.add(market);
				}
			}
		} catch (Exception ex) {

		} finally {
			if (cursor != null) {
				cursor.close();
			}

		}
		return list;
	}
}
