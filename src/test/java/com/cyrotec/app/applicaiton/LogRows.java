package com.cyrotec.app.applicaiton;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The rows YMTDiskLogger keeps in the logs database, read with a connection of their own.
 */
public final class LogRows {
    private LogRows() {
    }

    /**
     * The logs (LogEntity JSON) of one action, oldest first.
     */
    public static List<JSONObject> of(Context context, String action) throws Exception {
        List<JSONObject> rows = new ArrayList<>();
        SQLiteDatabase db = SQLiteDatabase.openDatabase(context.getDatabasePath("logs").getPath(), null, SQLiteDatabase.OPEN_READONLY);
        try (Cursor cursor = db.rawQuery("SELECT data FROM ymtlogs ORDER BY timestamp", null)) {
            while (cursor.moveToNext()) {
                JSONObject row = new JSONObject(cursor.getString(0));
                if (action.equals(row.optString("action"))) {
                    rows.add(row);
                }
            }
        } finally {
            db.close();
        }
        return rows;
    }
}
