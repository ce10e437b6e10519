/*
 * Reads and writes entries of the "blacklist" table in the ymt360_blacklist_accounts.db file
 * through a DBHelper that each instance owns. queryAllBlacklistAccounts runs a raw SELECT for rows
 * with status 1 and maps each row through cursorToAccount into a BlacklistAccount.
 * replaceBlacklistAccount writes one row with SQLite REPLACE semantics. Both go through
 * NBSSQLiteInstrumentation, which wraps the standard SQLiteDatabase calls.
 */
package com.cyrotec.app.mass.database.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.networkbench.agent.impl.instrumentation.NBSSQLiteInstrumentation;
import com.cyrotec.app.applicaiton.BaseYMTApp;
import com.cyrotec.app.entity.LogEntity;
import com.cyrotec.app.mass.database.DBHelper;
import com.cyrotec.app.mass.database.dao.interfaces.IBlacklistAccountsDao;
import com.cyrotec.app.mass.database.entity.BlacklistAccount;

import java.util.ArrayList;
import java.util.List;

public class BlacklistAccountsDao implements IBlacklistAccountsDao {

    private DBHelper dbHelper;

    public static final String TABLE_NAME = "blacklist";

    private static final int dbVersion = 3;

    /**
     * The constructor is private, so only this class can call new; the helper is bound to this
     * file name and to dbVersion 3.
     */
    private BlacklistAccountsDao(){
        dbHelper = new DBHelper("ymt360_blacklist_accounts.db", dbVersion);
    }

    @Override
    public List<BlacklistAccount> queryAllBlacklistAccounts() {
        List<BlacklistAccount> blacklistAccounts = new ArrayList<BlacklistAccount>();
        Cursor cursor = null;
        try {
            SQLiteDatabase database = dbHelper.getReadableDatabase();
            // The status constant is concatenated into the SQL text, so no bind arguments are
            // passed.
            String sql = "select * from " + TABLE_NAME + " where status = " + 1;
            if (database instanceof SQLiteDatabase)
                cursor = NBSSQLiteInstrumentation.rawQuery((SQLiteDatabase) database, sql, null);
            else
                cursor = database.rawQuery(sql, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    BlacklistAccount blacklistAccount = cursorToAccount(cursor);
                    blacklistAccounts.add(blacklistAccount);
                }
            }
        } catch (Exception e) {
            // Any failure, including a missing column in cursorToAccount, is logged with a
            // timestamp in whole seconds, and rows read before it stay in the returned list.
            LogEntity logEntity = new LogEntity("db_fetch_error",
                    null, null, null, "queryAllBlacklistAccounts error: " + e.getMessage(), null, System.currentTimeMillis() / 1000);
            BaseYMTApp.getApp().getYmtLogger().log(logEntity);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return blacklistAccounts;
    }

    /**
     * The writable database is opened outside any try block, so its exceptions reach the caller.
     * REPLACE removes a row that clashes on a unique constraint and then inserts this one; the
     * result is the new row ID, or -1 if the insert fails.
     */
    @Override
    public long replaceBlacklistAccount(long id, String phone, String name, String addr,
                                        int report_num, int type, int status) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("id", id);
        values.put("phone", phone);
        values.put("name", name);
        values.put("addr", addr);
        values.put("report_num", report_num);
        values.put("type", type);
        values.put("status", status);

        long ret = -1;
        if (db instanceof SQLiteDatabase)
            ret = NBSSQLiteInstrumentation.replace((SQLiteDatabase) db, BlacklistAccountsDao.TABLE_NAME, null, values);
        else
            ret = db.replace(BlacklistAccountsDao.TABLE_NAME, null, values);
        return ret;
    }

    /**
     * getColumnIndex returns -1 for a missing column and the getter then throws; status is not
     * copied into the entity.
     */
    private BlacklistAccount cursorToAccount(Cursor cursor) {
        BlacklistAccount blacklistAccount = new BlacklistAccount();
        long id = cursor.getLong(cursor.getColumnIndex("id"));
        String name = cursor.getString(cursor.getColumnIndex("name"));
        String addr =
                cursor.getString(
                        cursor.getColumnIndex("addr"));
        String phone =
                cursor.getString(
                        cursor.getColumnIndex("phone"));
        int report_num = cursor.getInt(cursor.getColumnIndex("report_num"));
        int type = cursor.getInt(cursor.getColumnIndex("type"));
        blacklistAccount.setId(id);
        blacklistAccount.setName(name);
        blacklistAccount.setAddr(addr);
        blacklistAccount.setReport_num(report_num);
        blacklistAccount.setType(type);
        blacklistAccount.setPhone(phone);
        return blacklistAccount;
    }
}
