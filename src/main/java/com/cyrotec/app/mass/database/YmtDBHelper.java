/*
 * Base for the app's SQLite helpers that caches one readable and one writable connection per
 * getTableName key, in maps shared across all subclasses. Each getter returns the cached database
 * while it is open. On first use, or after the database has been closed, it asks SQLiteOpenHelper
 * for a new one and stores it.
 */
package com.cyrotec.app.mass.database;

import android.annotation.TargetApi;
import android.content.Context;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;

import java.util.HashMap;
import java.util.Map;

public abstract class YmtDBHelper extends SQLiteOpenHelper {

    /**
     * Subclasses return the cache key, and two helpers returning the same key share one cached
     * connection.
     */
    protected abstract String getTableName();

    public YmtDBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public YmtDBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version, DatabaseErrorHandler errorHandler) {
        super(context, name, factory, version, errorHandler);
    }

    static Map<String,SQLiteDatabase> readableDatabases = new HashMap<>();
    static Map<String,SQLiteDatabase> writableDatabases = new HashMap<>();


    @Override
    public synchronized SQLiteDatabase getReadableDatabase() {
        // Locks on YmtDBHelper itself, so helpers of every subclass take turns on the cache.
        synchronized (YmtDBHelper.class) {
            SQLiteDatabase database = readableDatabases.get(getTableName());
            // A closed database is replaced rather than returned, so a caller closing its copy
            // does not break later callers.
            if (database == null || !database.isOpen()) {
                database = super.getReadableDatabase();
                readableDatabases.put(getTableName(), database);
            }
            return database;
        }
    }

    @Override
    public SQLiteDatabase getWritableDatabase() {
        // Writable connections use their own map but the same class lock as getReadableDatabase.
        synchronized (YmtDBHelper.class) {
            SQLiteDatabase database = writableDatabases.get(getTableName());
            if (database == null || !database.isOpen()) {
                database = super.getWritableDatabase();
                writableDatabases.put(getTableName(), database);
            }
            return database;
        }
    }


}
