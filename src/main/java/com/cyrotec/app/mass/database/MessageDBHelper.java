/*
 * Defines and migrates the ymt_message.db schema of four tables. The friends table is keyed by an
 * autoincrement dialog_id, and the message, conversion and sys_tips tables each point back to
 * friends by dialog_id. onCreate builds all four at the current version 5, and onUpgrade applies
 * the stepwise changes that a file at an older version needs. The key returned by getTableName is
 * the file name, so every instance of this helper shares one cached connection per mode.
 */
package com.cyrotec.app.mass.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import com.networkbench.agent.impl.instrumentation.NBSSQLiteInstrumentation;

/**
 * 本地消息数据库创建类,继承自{@link YmtDBHelper},包含好友表,消息表,会话摘要表,系统提示表.
 *
 */
public class MessageDBHelper extends YmtDBHelper implements BaseColumns{

	/**
	 * Raising DATABASE_VERSION makes Android call onUpgrade on existing files, so each raise needs
	 * a matching step there.
	 */
	public static final String DATABASE_NAME = "ymt_message.db";
	public static final int DATABASE_VERSION = 5;
	/**
	 * Column names used to build the SQL below; implementing BaseColumns also brings in _ID and
	 * _COUNT, which no table here declares.
	 */
	public static final String COLUMN_MSG_ID = "msg_id";
	public static final String COLUMN_CONTENT = "content";
	public static final String COLUMN_MSG_TYPE = "msg_type";
	public static final String COLUMN_ACTION_TIME = "action_time";
	public static final String COLUMN_MSG_META = "msg_meta";
	public static final String COLUMN_IS_MINE = "is_mine";
	public static final String COLUMN_STATUS = "status";
	public static final String COLUMN_SUMMARY = "summary";
	public static final String COLUMN_UNREAD_MSG_CNT = "unread_msg_cnt";
	public static final String COLUMN_DIALOG_ID = "dialog_id";
	public static final String COLUMN_CUSTOMER_ID = "customer_id";
	public static final String COLUMN_CUSTOMER_ID_TYPE = "customer_id_type";
	public static final String COLUMN_PEER_NAME = "peer_name";
	public static final String COLUMN_ICON_URL = "icon_url";
	public static final String COLUMN_REMARK = "remark";
	public static final String COLUMN_DESCRIPTION = "description";
	public static final String COLUMN_TIP_TYPE = "tip_type";
	public static final String COLUMN_POSITION = "position";
	public static final String COLUMN_CARD = "card";


	/**
	 * Type suffixes start with a space so they can follow a column name directly.
	 */
	private static final String TEXT_TYPE = " TEXT";
	private static final String INTEGER_TYPE = " INTEGER";
	private static final String COMMA_SEPARATOR = ",";
	/**
	 * 聊天记录好友建表语句
	 */
	private static final String SQL_CREATE_FRIENDS = "CREATE TABLE IF NOT EXISTS "
			+ "friends" + " (" + 
			COLUMN_DIALOG_ID + INTEGER_TYPE + " PRIMARY KEY AUTOINCREMENT" + COMMA_SEPARATOR +
			COLUMN_CUSTOMER_ID + INTEGER_TYPE + COMMA_SEPARATOR +
			COLUMN_CUSTOMER_ID_TYPE + INTEGER_TYPE + COMMA_SEPARATOR +
			COLUMN_PEER_NAME + TEXT_TYPE + COMMA_SEPARATOR +
			COLUMN_ICON_URL +  TEXT_TYPE + COMMA_SEPARATOR + 
			COLUMN_REMARK + TEXT_TYPE + COMMA_SEPARATOR +
			COLUMN_DESCRIPTION + TEXT_TYPE + ")";

	/**
	 * 聊天记录聊天内容建表语句
	 */
	private static final String SQL_CREATE_MESSAGE = "CREATE TABLE IF NOT EXISTS "
			+ "message" +" ("+
			COLUMN_MSG_ID + INTEGER_TYPE + COMMA_SEPARATOR + 
			COLUMN_DIALOG_ID + INTEGER_TYPE + COMMA_SEPARATOR +
			COLUMN_CONTENT +TEXT_TYPE +COMMA_SEPARATOR+
			COLUMN_MSG_TYPE + INTEGER_TYPE + COMMA_SEPARATOR + 
			COLUMN_ACTION_TIME + INTEGER_TYPE + COMMA_SEPARATOR + 
			COLUMN_MSG_META + TEXT_TYPE + COMMA_SEPARATOR + 
			COLUMN_IS_MINE + INTEGER_TYPE+COMMA_SEPARATOR+ 
			COLUMN_STATUS +INTEGER_TYPE+  COMMA_SEPARATOR+ 
			"PRIMARY KEY (" + COLUMN_DIALOG_ID +  COMMA_SEPARATOR +
			COLUMN_ACTION_TIME +  COMMA_SEPARATOR +
			COLUMN_IS_MINE + ")" + COMMA_SEPARATOR + 
			"FOREIGN KEY(" + COLUMN_DIALOG_ID + ")" + 
			" REFERENCES " + "friends" + "(" + COLUMN_DIALOG_ID +")" + 
			")";

	/**
	 * 聊天摘要表建表语句
	 */
	private static final String SQL_CREATE_DESCRIPTION = "CREATE TABLE IF NOT EXISTS "
			+ "conversion" +" ("+
			COLUMN_DIALOG_ID + INTEGER_TYPE + COMMA_SEPARATOR +
			COLUMN_SUMMARY + TEXT_TYPE +COMMA_SEPARATOR+
			COLUMN_MSG_TYPE + INTEGER_TYPE +COMMA_SEPARATOR+
			COLUMN_ACTION_TIME+ INTEGER_TYPE + COMMA_SEPARATOR + 
			COLUMN_UNREAD_MSG_CNT + INTEGER_TYPE + COMMA_SEPARATOR + 
			"PRIMARY KEY (" + COLUMN_DIALOG_ID +")" + COMMA_SEPARATOR +
			"FOREIGN KEY(" + COLUMN_DIALOG_ID + ")" + 
			" REFERENCES " + "friends" + "(" + COLUMN_DIALOG_ID +")" + 
			")";

	/**
	 * 系统提示表建表语句
	 */
	private static final String SQL_CREATE_SYS_TIPS = "CREATE TABLE IF NOT EXISTS "
			+ "sys_tips" +" ("+
			COLUMN_DIALOG_ID+INTEGER_TYPE + COMMA_SEPARATOR +
			COLUMN_MSG_ID+ INTEGER_TYPE + COMMA_SEPARATOR + 
			COLUMN_CONTENT+ TEXT_TYPE + COMMA_SEPARATOR + 
			COLUMN_POSITION+ TEXT_TYPE + COMMA_SEPARATOR + 
			COLUMN_TIP_TYPE + TEXT_TYPE + COMMA_SEPARATOR +
			COLUMN_CARD + TEXT_TYPE + COMMA_SEPARATOR +
			"PRIMARY KEY (" + COLUMN_MSG_ID + COMMA_SEPARATOR +
			COLUMN_CONTENT +  COMMA_SEPARATOR +
			COLUMN_POSITION + COMMA_SEPARATOR +
			COLUMN_TIP_TYPE + ")" + COMMA_SEPARATOR + 
			"FOREIGN KEY(" +COLUMN_DIALOG_ID + ")" + 
			" REFERENCES " + "friends" + "(" + COLUMN_DIALOG_ID +")" + 
			")";

	/**
	 * 好友表升级语句:添加description字段
	 */
	private static final String SQL_UPDATE_DESCRIPTION = "ALTER TABLE " + "friends"
			+ " ADD COLUMN " + COLUMN_DESCRIPTION +" TEXT";

	/**
	 * Adds remark to friends tables created before version 2; onUpgrade runs it ahead of the
	 * description column.
	 */
	private static final String SQL_ADD_COLUMN_REMARK = "ALTER TABLE " + "friends"
			+ " ADD COLUMN " + COLUMN_REMARK +" TEXT";

	/**
	 * 消息提示表升级语句：增加card字段
	 */
	private static final String SQL_UPDATE_SYS_TIPS = "ALTER TABLE " + "sys_tips"
			+ " ADD COLUMN " + COLUMN_CARD + " TEXT";

	/**
	 * Opens ymt_message.db at version 5; Android calls onCreate when the file is missing and
	 * onUpgrade when it is older.
	 */
	public MessageDBHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// friends is created first, since the other three tables reference it.
		if(!(db instanceof SQLiteDatabase)){db.execSQL(SQL_CREATE_FRIENDS); }else{NBSSQLiteInstrumentation.execSQL((SQLiteDatabase) db, SQL_CREATE_FRIENDS); }
		if(!(db instanceof SQLiteDatabase)){db.execSQL(SQL_CREATE_MESSAGE); }else{NBSSQLiteInstrumentation.execSQL((SQLiteDatabase) db, SQL_CREATE_MESSAGE); }
		if(!(db instanceof SQLiteDatabase)){db.execSQL(SQL_CREATE_DESCRIPTION); }else{NBSSQLiteInstrumentation.execSQL((SQLiteDatabase) db, SQL_CREATE_DESCRIPTION); }
		// sys_tips is created with card already in it, so a fresh install needs no ALTER step.
		if(!(db instanceof SQLiteDatabase)){db.execSQL(SQL_CREATE_SYS_TIPS); }else{NBSSQLiteInstrumentation.execSQL((SQLiteDatabase) db, SQL_CREATE_SYS_TIPS); }
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Example: upgrading from 1 runs both ALTERs here, then creates sys_tips below with card
		// included; the oldVersion == 4 step is skipped, so card is not added twice.
		if(oldVersion < 2){
			if(!(db instanceof SQLiteDatabase)){db.execSQL(SQL_ADD_COLUMN_REMARK); }else{NBSSQLiteInstrumentation.execSQL((SQLiteDatabase) db, SQL_ADD_COLUMN_REMARK); }
			if(!(db instanceof SQLiteDatabase)){db.execSQL(SQL_UPDATE_DESCRIPTION); }else{NBSSQLiteInstrumentation.execSQL((SQLiteDatabase) db, SQL_UPDATE_DESCRIPTION); }

		}
		// Files older than 4 get sys_tips in its current form, card column included.
		if(oldVersion < 4){
			if(!(db instanceof SQLiteDatabase)){db.execSQL(SQL_CREATE_SYS_TIPS); }else{NBSSQLiteInstrumentation.execSQL((SQLiteDatabase) db, SQL_CREATE_SYS_TIPS); }
		}
		// Only a version 4 file has sys_tips without card; older files got card from the CREATE
		// above, and an ALTER adding an existing column fails in SQLite.
		if(oldVersion == 4){
			if(!(db instanceof SQLiteDatabase)){db.execSQL(SQL_UPDATE_SYS_TIPS); }else{NBSSQLiteInstrumentation.execSQL((SQLiteDatabase) db, SQL_UPDATE_SYS_TIPS); }
		}
	}

	/**
	 * Returns the file name as the key into YmtDBHelper's connection caches.
	 */
	@Override
	protected String getTableName() {
		return DATABASE_NAME;
	}

}
