/*
 * A DBHelper whose upgrade discards the pulled_msg table and rebuilds it empty from the
 * constructor's column list.
 */
package com.cyrotec.app.mass.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.networkbench.agent.impl.instrumentation.NBSSQLiteInstrumentation;

public class PollingMsgDBHelper extends DBHelper {

	public PollingMsgDBHelper(Context context, String tableName, int dbVersion, String columns) {
		super(context, tableName, dbVersion, columns);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// From version 1 or 2, any target version triggers a rebuild; from 3, only a move to 4
		// does, and other starting versions keep their data.
		switch(oldVersion){
		case 1:
		case 2:			
			if(!(db instanceof SQLiteDatabase)){db.execSQL("DROP TABLE IF EXISTS pulled_msg"); }else{NBSSQLiteInstrumentation.execSQL((SQLiteDatabase) db, "DROP TABLE IF EXISTS pulled_msg"); }
			onCreate(db);
			break;
		case 3:
			if(newVersion == 4){
				if(!(db instanceof SQLiteDatabase)){db.execSQL("DROP TABLE IF EXISTS pulled_msg"); }else{NBSSQLiteInstrumentation.execSQL((SQLiteDatabase) db, "DROP TABLE IF EXISTS pulled_msg"); }
				onCreate(db);
			}
		}
	}
}
