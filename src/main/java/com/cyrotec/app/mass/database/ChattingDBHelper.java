/*
 * A DBHelper whose upgrade drops the voice_search_chat_history table only when going from version
 * 1 straight to 2, then always reruns the parent's table creation.
 */
package com.cyrotec.app.mass.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.networkbench.agent.impl.instrumentation.NBSSQLiteInstrumentation;

public class ChattingDBHelper extends DBHelper {

	public ChattingDBHelper(Context context, String tableName, int dbVersion,
							String columns, String extraColumns) {
		super(context, tableName, dbVersion, columns, extraColumns);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		switch(oldVersion){
		case 1:
			if(newVersion == 2){
				if(!(db instanceof SQLiteDatabase)){db.execSQL("DROP TABLE IF EXISTS voice_search_chat_history"); }else{NBSSQLiteInstrumentation.execSQL((SQLiteDatabase) db, "DROP TABLE IF EXISTS voice_search_chat_history"); }
			}
		}
		// Runs on every upgrade path and recreates the helper's own table only if it is missing,
		// since the statement uses IF NOT EXISTS.
		onCreate(db);		
	}

}
