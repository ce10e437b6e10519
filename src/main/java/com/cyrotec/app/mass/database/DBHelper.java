/*
 * Base SQLite helper that creates one table from a column list given at construction, and formats
 * and parses dates in one shared pattern. The database file is named after the table and opened
 * through YmtDBHelper's connection cache. onCreate builds the table under the alternate name when
 * one is set. Constructors without columns create no table, so those helpers only open an existing
 * file. A process-wide instance can be fetched via getInstance; it is created once, with the first
 * arguments given.
 */
package com.cyrotec.app.mass.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.networkbench.agent.impl.instrumentation.NBSSQLiteInstrumentation;
import com.cyrotec.app.applicaiton.BaseYMTApp;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 本地数据库助手类 父类。
 *
 */
public class DBHelper extends YmtDBHelper {
	private final String tableName;
	private final String columns;
	private final String extraColumns;

	public static String DATE_PATTERN = "yyyy-MM-dd HH:mm:ss";
	/**
	 * One SimpleDateFormat is shared by all helpers, and SimpleDateFormat is not thread-safe, so
	 * format and parse lock on it.
	 */
	private static final DateFormat dateFormat = new SimpleDateFormat(DATE_PATTERN, Locale.CHINA);
    private String alternateTableName = null;

	private static DBHelper instance = null;
	private static boolean initialized = false;

	/**
	 * Lazy creation checked twice around the lock: the first caller's table name and version fix
	 * the instance, and later arguments have no effect.
	 */
	public static DBHelper getInstance(String tableName, int dbVersion) {
		if (instance == null) {
			synchronized (DBHelper.class) {
				if (instance == null) {
					instance = new DBHelper(tableName, dbVersion);
				}
			}
		}
		return instance;
	}

	public static DBHelper getInstance(String tableName, String alternateTableName, int dbVersion) {

		if (instance == null) {
			synchronized (DBHelper.class) {
				if (instance == null) {
					instance = new DBHelper(tableName, dbVersion);
				}
			}
		}
		return instance;
	}

	/**
	 * The database file name is the table name, so each table lives in its own file.
	 */
	public DBHelper(Context context, String tableName, int dbVersion, String columns, String extraColumns) {
		super(context,tableName,null,dbVersion);

		this.tableName = tableName;
		this.columns = columns;
		this.extraColumns = extraColumns;
	}

	public DBHelper(Context context, String tableName, int dbVersion, String columns) {
		super(context,tableName,null,dbVersion);
		this.tableName = tableName;
		this.columns = columns;
		this.extraColumns = null;
	}

	public DBHelper(Context context, String tableName, String alternateTableName, int dbVersion, String columns) {
		super(context,tableName,null,dbVersion);
		this.alternateTableName = alternateTableName;

		this.tableName = tableName;
		this.columns = columns;
		this.extraColumns = null;
	}
	
	/**
	 * Uses the application context and no column list, so onCreate creates nothing for this
	 * helper.
	 */
	public DBHelper(String tableName, int dbVersion) {
		super(BaseYMTApp.getContext(),tableName,null,dbVersion);
		this.tableName = tableName;
		this.columns = null;
		this.extraColumns = null;
	}
	
	public DBHelper(String tableName, String alternateTableName, int dbVersion) {
		super(BaseYMTApp.getContext(),tableName,null,dbVersion);
		this.tableName = tableName;
		this.alternateTableName = alternateTableName;

		this.columns = null;
		this.extraColumns = null;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		if (columns != null) {
	        if (alternateTableName == null) {
	            // Example: columns "id INTEGER, name TEXT" with extraColumns "note TEXT" gives
	            // CREATE TABLE IF NOT EXISTS t (id INTEGER, name TEXT, note TEXT).
	            final String createSQL = "CREATE TABLE IF NOT EXISTS " + tableName
						+ " (" + columns + ( extraColumns != null ? ", " + extraColumns : "") + ")";
				if(!(db instanceof SQLiteDatabase)){db.execSQL(createSQL); }else{NBSSQLiteInstrumentation.execSQL((SQLiteDatabase) db, createSQL); }
	        } else {
	            // With an alternate name the table is created under that name, while the file
	            // keeps tableName.
	            final String createSQL = "CREATE TABLE IF NOT EXISTS " + alternateTableName
						+ " (" + columns + ( extraColumns != null ? ", " + extraColumns : "") +  ")";
				if(!(db instanceof SQLiteDatabase)){db.execSQL(createSQL); }else{NBSSQLiteInstrumentation.execSQL((SQLiteDatabase) db, createSQL); }
	        }
        }
	}
	
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		
	}
	

	@Override
	protected String getTableName() {
		return tableName;
	}

	public String format(Date date) {
		synchronized (dateFormat) { return dateFormat.format(date); }
	}

	/**
	 * Returns null for null input or for text not matching yyyy-MM-dd HH:mm:ss; the parse error is
	 * only printed.
	 */
	public Date parse(String str) {
		Date date = null;
		if (str != null) {
			try {
				synchronized (dateFormat) { date = dateFormat.parse(str); }
			} catch (ParseException e) {
				e.printStackTrace();
			}

		}
		return date;
	}
}
