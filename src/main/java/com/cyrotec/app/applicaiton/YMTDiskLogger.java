/*
 * Stores log entries as JSON text in a local SQLite table and uploads them in batches on a worker
 * thread. addLog writes each entry with the current time. When the insert fails, it keeps the
 * entry in the in-memory pendingLogs list instead. enqueueLogs appends entries to that list and
 * starts a PersistThread if none is running. That thread sends the pending entries together with
 * up to 200 of the oldest stored rows in one request and, only on success, removes both from their
 * stores.
 */
package com.cyrotec.app.applicaiton;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteFullException;
import android.database.sqlite.SQLiteOpenHelper;

import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSSQLiteInstrumentation;
import com.cyrotec.app.entity.LogEntity;
import com.cyrotec.app.entityApi.LogApi;
import com.cyrotec.app.fetchers.DataResponse;
import com.cyrotec.app.fetchers.network.NetworkRequest;
import com.cyrotec.app.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Disk logger manager, create db table and store logs
 *
 */
public class YMTDiskLogger {

    /**
     * Entries not yet on disk or waiting for upload. The list itself is the lock for every access
     * from addLog, enqueueLogs and the worker thread.
     */
    private List<LogEntity> pendingLogs;
    NetworkRequest networkRequest;
    YMTLogger logger;
    String domain;
    /**
     * Set by enqueueLogs just before it may start a worker, and cleared when a worker begins its
     * pass.
     */
    private Boolean persistScheduled;

    private static final String databaseName = "logs";
    private static final String tableName = "ymtlogs";
    private static final String timestampColumn = "timestamp";
    private static final String dataColumn = "data";
    private static final String logUrlPath = "/ymtlog";
    private static final String httpProtocol = "http";
    private static final int databaseVersion = 1;
    private DatabaseHelper databaseHelper;

    /**
     * One upload pass: snapshot the in-memory queue, read stored rows, upload both, then clean up
     * only if the server accepted the batch.
     */
    class PersistThread extends Thread {
        @Override
        public void run() {
            if (persistScheduled) {
                persistScheduled = false;
            }
            ArrayList<LogEntity> logs = new ArrayList<LogEntity>();
            // 复制当前的队列
            ArrayList<LogEntity> capturedQueue = new ArrayList<LogEntity>();
            // Copies under the lock so other threads can keep adding. Entries added after this
            // point are not in capturedQueue, so they survive the removeAll below and wait for a
            // later pass.
            synchronized (pendingLogs) {
                capturedQueue.addAll(pendingLogs);
            }
            for (LogEntity log : capturedQueue) {
                logs.add(log);
            }

            // Reads at most the 200 oldest stored rows, ordered by timestamp. Index 0 is timestamp,
            // 1 is data and 2 is rowid, which orders rows that share a timestamp.
            // After the loop, lastTimestamp and lastRowId identify the last row read.
            Cursor cursor = NBSSQLiteInstrumentation.query(database, tableName, new String[]{timestampColumn, dataColumn, "rowid"}, null, null, null, null, timestampColumn + ", rowid", String.valueOf(200));
            long lastTimestamp = 0;
            long lastRowId = 0;
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    lastTimestamp = cursor.getLong(0);
                    lastRowId = cursor.getLong(2);
                    String dataStr = cursor.getString(1);
                    // A row whose text fails to parse is skipped, but it still advanced
                    // lastTimestamp and lastRowId, so it is deleted with the rest after a
                    // successful upload.
                    try {
                        JSONObject data = NBSJSONObjectInstrumentation.init(dataStr);
                        LogEntity log = new LogEntity();
                        log.populateUsingJSONObject(data);
                        logs.add(log);
                    } catch (JSONException e) {
                        // 针对put进去的Log数据出现为空的异常情况，暂不做处理
                        continue;
                    }
                }
                cursor.close();
            }

            // An empty list returns false, so a pass with nothing to send deletes nothing and
            // clears nothing from memory.
            boolean posted = uploadLogs(logs);
            if (posted) {
                synchronized (pendingLogs) {
                    pendingLogs.removeAll(capturedQueue);
                }
                try {
                    // Deletes every stored row up to the last row read, in timestamp then rowid
                    // order. If no rows were read, lastTimestamp is 0 and nothing matches, since
                    // rows carry currentTimeMillis values.
                    NBSSQLiteInstrumentation.delete(database, tableName, timestampColumn + " < ? OR (" + timestampColumn + " = ? AND rowid <= ?)", new String[]{String.valueOf(lastTimestamp), String.valueOf(lastTimestamp), String.valueOf(lastRowId)});
                } catch (SQLiteFullException e) {
                    // A full disk during the delete is only printed; the rows stay stored and can
                    // be read and sent again in a later pass.
                    e.printStackTrace();
                }
            }
            // Clearing the field lets the next enqueueLogs call start a new worker.
            persistThread = null;
        }

        /**
         * Log上传到服务器，返回是否成功
         *
         * @return boolean
         */
        private boolean uploadLogs(ArrayList<LogEntity> list) {
            // Success needs a response flagged successful whose UpLogResponse status is 0. A null
            // response, missing data or any other status counts as failure, and the caller then
            // keeps everything.
            if (list == null || list.size() == 0)
                return false;
            LogApi.UpLogRequest request = new LogApi.UpLogRequest(list);
            // Blocks this worker thread until the request completes, which keeps the network call
            // off the threads that add logs.
            DataResponse dataResponse = BaseYMTApp.getApp().apiManager.fetchSynchronized(request);
            if (dataResponse != null) {
                if (dataResponse.success && dataResponse.responseData != null) {
                    LogApi.UpLogResponse data = (LogApi.UpLogResponse) dataResponse.responseData;
                    return (data != null && data.getStatus() == 0);
                }
            }
            return false;
        }
    }

    private SQLiteDatabase database;
    private PersistThread persistThread;
    /**
     * Opens the database at once, so construction can throw SQLException from getWritableDatabase.
     */
    public YMTDiskLogger(YMTLogger _logger, Context context, String _domain) {
        logger = _logger;
        domain = _domain;
        pendingLogs = new ArrayList<LogEntity>();
        open(context);
    }

    public void close() {
        databaseHelper.close();
    }

    /**
     * Replaces both the helper and the database handle, so it can reopen the database after close.
     */
    public YMTDiskLogger open(Context context) throws SQLException {
        databaseHelper = new DatabaseHelper(context);
        database = databaseHelper.getWritableDatabase();
        return this;
    }

    /**
     * Null entries are ignored. When serialization throws JSONException, the entry is dropped
     * after its stack trace is printed.
     */
    public void addLog(LogEntity log) {
        if (log == null) {
            return;
        }
        try {
            JSONObject json = log.toJSONObject();
            String jsonStr = "";
            if (json instanceof JSONObject) {
                jsonStr = NBSJSONObjectInstrumentation.toString((JSONObject) json);
            } else {
                jsonStr = json.toString();
            }
            LogUtil.d("Logger", "log info: " + jsonStr);
            ContentValues values = new ContentValues();
            // The insert time in milliseconds orders rows for the upload query; it is separate
            // from any time stored inside the entry.
            values.put(timestampColumn, System.currentTimeMillis());
            values.put(dataColumn, jsonStr);
            long result = NBSSQLiteInstrumentation.insert(database, tableName, null, values);
            // insert returns -1 on failure. The entry is then kept in memory so a later persist
            // pass can send it.
            if (result == -1) {
                synchronized (pendingLogs) {
                    pendingLogs.add(log);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Takes a raw list whose elements end up in a LogEntity list. Any exception, for example from
     * a null list, is printed and swallowed.
     */
    public void enqueueLogs(List logs) {
        try {
            synchronized (pendingLogs) {
                pendingLogs.addAll(logs);
            }
            persistScheduled = true;
            // Only one worker is started from here at a time. While one runs, new entries stay in
            // pendingLogs for its snapshot if it has not taken one yet, or else for a later pass.
            if (persistThread == null) {
                persistThread = new PersistThread();
                persistThread.start();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A database helper class
     */
    private static class DatabaseHelper extends SQLiteOpenHelper {

        /**
         * Raising databaseVersion makes onUpgrade drop the table, losing every stored row.
         */
        DatabaseHelper(Context context) {
            super(context, databaseName, null, databaseVersion);
        }

        private void createTable(SQLiteDatabase db) {
            NBSSQLiteInstrumentation.execSQL(db, "CREATE TABLE IF NOT EXISTS " + tableName + " (" + timestampColumn + " INTEGER NOT NULL, " + dataColumn
                    + " TEXT NOT NULL)");
        }

        private void dropTable(SQLiteDatabase db) {
            NBSSQLiteInstrumentation.execSQL(db, "DROP TABLE IF EXISTS " + tableName);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            createTable(db);
        }

        @Override
        public void onOpen(SQLiteDatabase db) {
            // Recreates the table on each writable open in case it is missing; with IF NOT EXISTS
            // this does nothing otherwise.
            if (!db.isReadOnly()) {
                createTable(db);
            }
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            LogUtil.w(YMTDiskLogger.class.getName(), "Upgrading log database from version " + oldVersion + " to " + newVersion
                    + ", which will destroy all old data");
            dropTable(db);
            onCreate(db);
        }
    }

}
